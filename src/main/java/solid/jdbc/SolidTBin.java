/*
 * Reads and writes binary values, capping reads at the statement's max field size and giving text
 * as hexadecimal. A read first asks the handle for the value's length through getLength. It then
 * fetches that many bytes, or opens a chunked stream when the capped length reaches BLOBSIZE.
 * Parameter setters only store a byte array or a stream with its length. setParameterData then
 * sends the stream, a large array as long data, or a small array in one call.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import ssa.SsaException;

/**
 * Accessor for BINARY, VARBINARY and LONG VARBINARY columns and parameters. Long values are read
 * and sent in BLOBSIZE chunks.
 */
class SolidTBin extends SolidTA {
    private byte[] s_value;
    /**
     * When set, the stream takes priority over s_value in setParameterData.
     */
    private InputStream s_inStream = null;
    private int s_length = 0;
    /**
     * Copied from the statement at construction; 0 means no cap.
     */
    private int maxfieldsize = 0;

    SolidTBin(SolidConnection solidconnection, int column, SolidStatement solidstatement, SolidColProp solidcolprop)
    {
        super(solidconnection, solidstatement.s_stmtHandler, column);
        s_columnlen_ = solidcolprop.s_ci_len;
        maxfieldsize = solidstatement.s_maxfieldsize_;
    }

    int getInstanceType()
    {
        return 2;
    }

    void setMaxFieldSize(int max)
    {
        maxfieldsize = max;
    }

    /**
     * The current value's length, capped at maxfieldsize.
     */
    private int getLength()
        throws SQLException
    {
        try
        {
            // Called with an empty buffer and length 0; the value it returns is taken as the
            // value's full length.
            s_columnlen_ = stmtHandler_.GetBinaryData(s_columnnumber_, 0, new byte[0], 0);
        }
        catch(SsaException ssaexception)
        {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
        // Example: a 5000-byte value with maxfieldsize 1000 reads as 1000 bytes, and with
        // maxfieldsize 0 it stays 5000.
        if(maxfieldsize > 0 && maxfieldsize < s_columnlen_)
            s_columnlen_ = maxfieldsize;
        s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
        return s_columnlen_;
    }

    byte[] getBytes(SolidResultSet solidresultset)
        throws SQLException
    {
        // The buffer has the capped length, so it holds at most maxfieldsize bytes when a cap is
        // set.
        s_columndata_ = new byte[getLength()];
        try
        {
            stmtHandler_.GetBinaryData(s_columnnumber_, 0, s_columndata_, s_columndata_.length);
        }
        catch(SsaException ssaexception)
        {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        }
        catch(IOException ioexception)
        {
            s_connection.s_AddAndThrowError("08S01");
        }
        return s_columndata_;
    }

    /**
     * Two hexadecimal digits a byte.
     */
    String getString(SolidResultSet solidresultset)
        throws SQLException
    {
        byte[] b = getBytes(solidresultset);
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < b.length; i++)
            sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
        return sb.toString().toUpperCase();
    }

    InputStream getBinaryStream(SolidResultSet solidresultset)
        throws SQLException
    {
        // getLength runs first, so s_columnlen_ already holds the capped length passed to the
        // stream.
        if(getLength() >= SolidConst.BLOBSIZE)
            return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);
        return new ByteArrayInputStream(getBytes(solidresultset));
    }

    void setBytes(byte[] value)
        throws SQLException
    {
        s_value = value;
        // Clears any stream, so the latest setter wins.
        s_inStream = null;
    }

    void setString(String value)
        throws SQLException
    {
        // Two hex digits make one byte. An odd length or a non-hex character raises 22005; "0aff"
        // gives {0x0A, (byte)0xFF}, and "" gives an empty array.
        if(value.length() % 2 != 0)
            s_InvAss();
        byte[] b = new byte[value.length() / 2];
        for(int i = 0; i < b.length; i++)
        {
            int hi = Character.digit(value.charAt(2 * i), 16);
            int lo = Character.digit(value.charAt(2 * i + 1), 16);
            if(hi < 0 || lo < 0)
                s_InvAss();
            b[i] = (byte)((hi << 4) | lo);
        }
        setBytes(b);
    }

    void setBinaryStream(InputStream inputstream, int length)
        throws SQLException
    {
        // s_value is left as it is; setParameterData checks the stream first.
        s_inStream = inputstream;
        s_length = length;
    }

    /**
     * Values of BLOBSIZE bytes or more go as long data.
     */
    public void setParameterData()
        throws SQLException
    {
        if(s_inStream != null)
        {
            setData(s_inStream, s_length);
            return;
        }
        // A value of exactly BLOBSIZE bytes already goes as long data.
        if(s_value.length >= SolidConst.BLOBSIZE)
        {
            setData(new ByteArrayInputStream(s_value), s_value.length);
            return;
        }
        try
        {
            synchronized(s_connection.s_mutex)
            {
                stmtHandler_.SetBinaryParam(s_columnnumber_, s_value);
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
