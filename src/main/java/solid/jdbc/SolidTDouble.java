/*
 * Reads and writes floating-point values through the handle's double calls, keeping the last value
 * read or set in s_value. Integer getters truncate toward zero and then range-check with s_ChkInt.
 * The string and BigDecimal readers format a REAL with float digits. Every parameter setter just
 * converts to double, and setParameterData sends that value.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import ssa.SsaException;

/**
 * Accessor for REAL, FLOAT and DOUBLE columns and parameters, held as a double.
 */
class SolidTDouble extends SolidTA {
    private double s_value = 0;
    private int s_colsqltype_;

    SolidTDouble(SolidConnection solidconnection, int column, SolidStatement solidstatement, SolidColProp solidcolprop)
    {
        super(solidconnection, solidstatement.s_stmtHandler, column);
        // Type code from the column properties; 7 selects float formatting in getString.
        s_colsqltype_ = solidcolprop.s_ci_sqltype;
    }

    private double getData()
        throws SQLException
    {
        try
        {
            s_value = stmtHandler_.GetDoubleData(s_columnnumber_);
        }
        catch(SsaException ssaexception)
        {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
        return s_value;
    }

    /**
     * A REAL is shown with the digits of a float, so 1.1 reads "1.1" and not its double widening.
     */
    String getString(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        return s_colsqltype_ == 7 ? Float.toString((float)s_value) : Double.toString(s_value);
    }

    boolean getBoolean(SolidResultSet solidresultset) throws SQLException { return getData() != 0; }
    float getFloat(SolidResultSet solidresultset) throws SQLException { return (float)getData(); }
    double getDouble(SolidResultSet solidresultset) throws SQLException { return getData(); }

    byte getByte(SolidResultSet solidresultset)
        throws SQLException
    {
        // The cast to long truncates toward zero before the check, so 127.9 is checked as 127 and
        // -3.7 as -3. The returned byte comes from the same truncation.
        s_ChkInt(solidresultset, (long)getData(), 255L);
        return (byte)s_value;
    }

    short getShort(SolidResultSet solidresultset)
        throws SQLException
    {
        s_ChkInt(solidresultset, (long)getData(), 65535L);
        return (short)s_value;
    }

    int getInt(SolidResultSet solidresultset)
        throws SQLException
    {
        s_ChkInt(solidresultset, (long)getData(), -1L);
        return (int)s_value;
    }

    long getLong(SolidResultSet solidresultset)
        throws SQLException
    {
        // Long.MAX_VALUE widens to 2^63 as a double, so any magnitude of 2^63 or more raises
        // 22003.
        if(Math.abs(getData()) >= Long.MAX_VALUE)
            s_connection.s_AddAndThrowError("22003");
        return (long)s_value;
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset)
        throws SQLException
    {
        // Going through getString keeps the printed digits, so a REAL 1.1 gives 1.1 rather than
        // the longer binary expansion.
        return new BigDecimal(getString(solidresultset));
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset, int scale)
        throws SQLException
    {
        // HALF_UP applies to the printed digits: 2.345 at scale 2 gives 2.35, and -2.345 gives
        // -2.35.
        return getBigDecimal(solidresultset).setScale(scale, RoundingMode.HALF_UP);
    }

    void setString(String value)
        throws SQLException
    {
        try
        {
            // parseDouble accepts surrounding whitespace and forms such as "1e3"; any other text
            // raises 22005.
            s_value = Double.parseDouble(value);
        }
        catch(NumberFormatException numberformatexception)
        {
            s_InvAss();
        }
    }

    void setBoolean(boolean flag) throws SQLException { s_value = flag ? 1 : 0; }
    void setByte(byte value) throws SQLException { s_value = value; }
    void setShort(short value) throws SQLException { s_value = value; }
    void setInt(int value) throws SQLException { s_value = value; }
    void setLong(long l) throws SQLException { s_value = l; }
    void setFloat(float f) throws SQLException { s_value = f; }
    void setDouble(double d) throws SQLException { s_value = d; }
    /**
     * doubleValue rounds to the nearest double, so digits beyond double precision are lost.
     */
    void setBigDecimal(BigDecimal bigdecimal) throws SQLException { s_value = bigdecimal.doubleValue(); }

    public void setParameterData()
        throws SQLException
    {
        try
        {
            synchronized(s_connection.s_mutex)
            {
                // Sent under the connection mutex. The value is whatever the last setter stored,
                // or 0 if none ran.
                stmtHandler_.SetDoubleParam(s_columnnumber_, s_value);
            }
        }
        catch(SsaException ssaexception)
        {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception)
        {
            s_connection.s_AddAndThrowError("HYT00");
        }
    }
}
