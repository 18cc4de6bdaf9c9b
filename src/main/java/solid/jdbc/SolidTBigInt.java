/*
 * Reads and writes one 64-bit integer column or parameter through stmtHandler_, with s_value
 * holding the current value. Each getter calls getData to fetch the column into s_value, then
 * converts it. Most setters convert their argument to a long, check it, and send it at once
 * through setData while holding the connection mutex. setParameterData sends whatever s_value
 * holds at that moment. SsaExceptions are passed on with their own error details. IOExceptions
 * become a connection error, with one SQL state for reads and another for writes.
 */
package solid.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.DataTruncation;
import java.sql.SQLException;

import ssa.SSA_STMT;
import ssa.SsaException;

class SolidTBigInt extends SolidTA {
    /**
     * Shared by every getter and setter: getData overwrites it, and setData sends it, so it always
     * holds the most recent value in either direction.
     */
    private long s_value = 0;

    SolidTBigInt(SolidConnection solidconnection, int column, SSA_STMT ssa_stmt)
    {
        super(solidconnection, ssa_stmt, column);
        s_columnnumber_ = column;
    }

    /**
     * Stores the fetched value in s_value as well as returning it. That is why several getters
     * call this, ignore the return value, and read s_value afterwards.
     */
    private long getData()
        throws SQLException
    {
        try
        {
            s_value = stmtHandler_.Get64BitIntegerData(s_columnnumber_);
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
     * The send happens inside the connection's s_mutex block, so it cannot overlap other work on
     * the same connection that holds that lock.
     */
    private void setData()
        throws SQLException
    {
        try
        {
            synchronized(s_connection.s_mutex)
            {
                stmtHandler_.Set64BitIntegerParam(s_columnnumber_, s_value);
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

    /**
     * An inexact value always raises DataTruncation. The float and double setters pass true when
     * the value has no exact long equivalent.
     */
    private void s_ChkParValue(boolean inexact)
        throws SQLException
    {
        long mask = 0L;
        int digits = 19;
        mask = ~mask;
        boolean withinRange = true;
        if(s_value != (s_value & mask))
            withinRange = false;
        if(!withinRange || inexact)
        {
            throw new DataTruncation(s_columnnumber_, true, false, digits, s_columnlen_);
        }
    }

    String getString(SolidResultSet solidresultset)
        throws SQLException
    {
        return Long.toString(getData());
    }

    void setString(String value)
        throws SQLException
    {
        try
        {
            // Text that Long.parseLong rejects, such as "1.5" or "12abc", goes to s_InvAss before
            // any range check or send.
            s_value = Long.parseLong(value);
        }
        catch(Exception exception)
        {
            s_InvAss();
        }
        s_ChkParValue(false);
        setData();
    }

    boolean getBoolean(SolidResultSet solidresultset)
        throws SQLException
    {
        return getData() != 0L;
    }

    void setBoolean(boolean flag)
        throws SQLException
    {
        s_value = flag ? 1L : 0L;
        setData();
    }

    byte getByte(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        s_ChkInt(solidresultset, s_value, 255L);
        // Bounds the value through s_ChkInt before the cast. The cast then keeps only the low 8
        // bits, so the check decides whether the byte matches the stored value.
        return (byte)s_value;
    }

    void setByte(byte value)
        throws SQLException
    {
        s_value = value;
        setData();
    }

    short getShort(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        s_ChkInt(solidresultset, s_value, 65535L);
        return (short)s_value;
    }

    void setShort(short value)
        throws SQLException
    {
        s_value = value;
        s_ChkParValue(false);
        setData();
    }

    int getInt(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        s_ChkInt(solidresultset, s_value, -1L);
        return (int)s_value;
    }

    void setInt(int value)
        throws SQLException
    {
        s_value = value;
        s_ChkParValue(false);
        setData();
    }

    long getLong(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        return s_value;
    }

    void setLong(long value)
        throws SQLException
    {
        s_value = value;
        if(value != s_value)
            s_InvAss();
        s_ChkParValue(false);
        setData();
    }

    float getFloat(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        // Widening to float can round large values, e.g. 123456789 comes back as 123456792.
        return (float)s_value;
    }

    void setFloat(float f)
        throws SQLException
    {
        // The cast truncates toward zero, so 2.75f stores 2 and is inexact. The check then
        // throws before anything is sent.
        boolean inexact = f != (long)f;
        s_value = (long)f;
        s_ChkParValue(inexact);
        setData();
    }

    double getDouble(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        // Returns the long widened to double, which is exact only up to 2^53 in magnitude.
        return s_value;
    }

    void setDouble(double d)
        throws SQLException
    {
        // Out-of-range doubles clamp on the cast, e.g. 1e19 becomes Long.MAX_VALUE. Their
        // comparison then fails, so they are flagged inexact. NaN casts to 0 and is flagged
        // inexact for the same reason.
        boolean inexact = d != (long)d;
        s_value = (long)d;
        s_ChkParValue(inexact);
        setData();
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset, int scale)
        throws SQLException
    {
        getData();
        try
        {
            // setScale is called without a rounding mode, so it only pads, e.g. 42 with scale 2
            // gives 42.00.
            return BigDecimal.valueOf(s_value).setScale(scale);
        }
        catch(NumberFormatException numberformatexception)
        {
            s_InvAss();
        }
        return null;
    }

    BigDecimal getBigDecimal(SolidResultSet solidresultset)
        throws SQLException
    {
        getData();
        try
        {
            return BigDecimal.valueOf(s_value);
        }
        catch(NumberFormatException numberformatexception)
        {
            s_InvAss();
        }
        return null;
    }

    void setBigDecimal(BigDecimal bigdecimal)
        throws SQLException
    {
        // A positive scale only adds a warning. Whether the value is accepted depends on the
        // comparison below. For example, 2.00 warns, truncates to 2, compares equal, and is sent.
        // 2.50 warns, truncates to 2, compares unequal, and goes to s_InvAss.
        if(bigdecimal.scale() > 0)
            s_connection.s_AddWarning("S1094");
        s_value = bigdecimal.longValue();
        if(bigdecimal.compareTo(BigDecimal.valueOf(s_value)) != 0)
            s_InvAss();
        setData();
    }

    public void setParameterData()
        throws SQLException
    {
        // Sends the current s_value again, so the last setter's value is bound on each execution.
        setData();
    }
}
