/*
 * Copies one column's or parameter's type, name, length, precision, scale and nullability out of
 * an SSA_PROP into package-visible fields, once, at construction.
 */
package solid.jdbc;

import ssa.SSA_PROP;
import ssa.SsaException;

/**
 * The description of one column or parameter, read from its property list.
 */
class SolidColProp
{
    int     s_ci_sqltype;
    String  s_ci_name;
    int     s_ci_len;
    int     s_ci_precision;
    int     s_ci_scale;
    boolean s_ci_nullable;

    /**
     * An SsaException from any read propagates, so no partly filled description is ever returned.
     */
    SolidColProp(SSA_PROP prop) throws SsaException
    {
        s_ci_sqltype = prop.GetIntegerProperty(363, 0);
        s_ci_name = prop.GetStringProperty(364, 0);
        s_ci_len = prop.GetIntegerProperty(365, 0);
        s_ci_precision = prop.GetIntegerProperty(366, 0);
        s_ci_scale = prop.GetIntegerProperty(367, 0);
        s_ci_nullable = prop.GetBooleanProperty(368, 0);
    }
}
