/*
 * Reads and writes integer values through the handle's integer calls, keeping the last value in
 * s_value. Wider getters return the int directly, and narrower ones range-check it with s_ChkInt
 * first. Setters taking int or narrower types store the value directly. long, float, double and
 * BigDecimal go through setValue, which rejects fractions and values outside the int range before
 * setParameterData sends the value.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Accessor for BIT, TINYINT, SMALLINT and INTEGER columns and parameters, held as an int.
 */
class SolidTInt extends SolidTA {
    private int s_value = 0;

    SolidTInt(SolidConnection solidconnection, int column, SSA_STMT ssa_stmt)
    {
        super(solidconnection, ssa_stmt, column);
    }

    private int getData()
        throws SQLException
    {
        try
        {
            s_value = stmtHandler_.GetIntegerData(s_columnnumber_);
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
     * Stores a whole number that fits an int; a fraction is an error in assignment.
     */
    private void setValue(double d)
        throws SQLException
    {
        // rint leaves whole numbers unchanged, so 2.5 raises 22005 while 3.0 passes.
        if(d != Math.rint(d))
            s_InvAss();
        // Checked as a long before narrowing, so 3e9 raises 22003 instead of wrapping.
        s_ChkInt(null, (long)d, -1L);
        s_value = (int)d;
    }

    String getString(SolidResultSet solidresultset) throws SQLException { return Integer.toString(getData()); }
    boolean getBoolean(SolidResultSet solidresultset) throws SQLException { return getData() != 0; }
    int getInt(SolidResultSet solidresultset) throws SQLException { return getData(); }
    long getLong(SolidResultSet solidresultset) throws SQLException { return getData(); }
    /**
     * Widening to float can round values above 2^24; for example, 16777217 reads as 16777216.
     */
    float getFloat(SolidResultSet solidresultset) throws SQLException { return getData(); }
    double getDouble(SolidResultSet solidresultset) throws SQLException { return getData(); }
    BigDecimal getBigDecimal(SolidResultSet solidresultset) throws SQLException { return BigDecimal.valueOf(getData()); }

    byte getByte(SolidResultSet solidresultset)
        throws SQLException
    {
        // Checked before narrowing, so an out-of-range value raises 22003 instead of wrapping.
        s_ChkInt(solidresultset, getData(), 255L);
        return (byte)s_value;
    }

    short getShort(SolidResultSet solidresultset)
        throws SQLException
    {
        s_ChkInt(solidresultset, getData(), 65535L);
        return (short)s_value;
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset, int scale)
        throws SQLException
    {
        // setScale without a rounding mode only adds zeros when the scale is 0 or more, so 7 at
        // scale 2 gives 7.00. A negative scale that would drop nonzero digits throws
        // ArithmeticException.
        return BigDecimal.valueOf(getData()).setScale(scale);
    }

    void setString(String value)
        throws SQLException
    {
        try
        {
            // Whitespace around the digits is trimmed, so " 42 " gives 42. "4.0" or an
            // out-of-range number raises 22005.
            s_value = Integer.parseInt(value.trim());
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
    void setLong(long l) throws SQLException { setValue(l); }
    void setFloat(float f) throws SQLException { setValue(f); }
    void setDouble(double d) throws SQLException { setValue(d); }

    void setBigDecimal(BigDecimal bigdecimal)
        throws SQLException
    {
        // compareTo ignores scale, so 2.00 passes as 2 while 2.50 raises 22005; setValue then
        // checks the int range.
        if(bigdecimal.compareTo(BigDecimal.valueOf(bigdecimal.longValue())) != 0)
            s_InvAss();
        setValue(bigdecimal.longValue());
    }

    public void setParameterData()
        throws SQLException
    {
        try
        {
            synchronized(s_connection.s_mutex)
            {
                // Sent under the connection mutex, with 0 if no setter ran.
                stmtHandler_.SetIntegerParam(s_columnnumber_, s_value);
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
