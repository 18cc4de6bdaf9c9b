package ssa;

/**
 * The description of a column or parameter: its type code.
 */
class s_AttrType
{
  int s_ci_sqltype;

  s_AttrType(int sqltype)
  {
    s_ci_sqltype = sqltype;
  }
}
