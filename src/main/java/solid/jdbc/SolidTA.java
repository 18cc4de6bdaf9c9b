/*
 * Base of the per-type assigners that convert between Java values and one column or parameter of a
 * statement handle. Subclasses override only the conversions they support, and each getter and
 * setter left here raises 07006 through s_NoCnv. For a parameter, a setter stores the value in the
 * subclass and setParameterData sends it later. Long values go through the two setData methods,
 * which put chunks via s_putLong or the unicode put and finish with EndPutLongParamData once the
 * loop ends. getInstanceType picks the put call: 2 sends binary, 3 sends unicode text, and any
 * other value sends 8-bit text.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Type assigner: reads one column of the current row, or holds and sends one parameter, in the
 * conversions its type offers. A conversion a type does not offer answers 07006.
 */
abstract class SolidTA
{
    SolidConnection s_connection;
    SSA_STMT stmtHandler_;
    /** 1-based, as the statement handler numbers columns and parameters. */
    int s_columnnumber_;
    /**
     * Length, long-value flag and buffer of the last read, filled by subclasses such as SolidTBin.
     */
    int s_columnlen_;
    boolean s_isBlob_;
    byte[] s_columndata_;
    /** A stream of two bytes a character, high byte first. */
    boolean isunicode = false;

    SolidTA(SolidConnection connection, SSA_STMT stmt, int column)
    {
        s_connection = connection;
        stmtHandler_ = stmt;
        s_columnnumber_ = column;
    }

    /**
     * The error codes are 22005 for a value that cannot be assigned to the type, 22008 for an
     * invalid date or time, and 07006 for an unsupported conversion.
     */
    void s_InvAss() throws SQLException
    {
        s_connection.s_AddAndThrowError("22005");
    }

    void s_InvDt() throws SQLException
    {
        s_connection.s_AddAndThrowError("22008");
    }

    void s_NoCnv() throws SQLException
    {
        s_connection.s_AddAndThrowError("07006");
    }

    /**
     * mask 255 checks a byte, 65535 a short and -1 an int; out of range raises 22003.
     */
    void s_ChkInt(SolidResultSet rs, long value, long mask) throws SQLException
    {
        // The result set argument is not used, and the bounds come from SolidConst. Any mask other
        // than 255 and 65535, such as -1, checks int bounds. Because value is a long, an
        // out-of-range number is caught before the caller narrows it.
        long min = SolidConst.MIN_INT, max = SolidConst.MAX_INT;
        if (mask == 255L) {
            min = SolidConst.MIN_BYTE;
            max = SolidConst.MAX_BYTE;
        } else if (mask == 65535L) {
            min = SolidConst.MIN_SHORT;
            max = SolidConst.MAX_SHORT;
        }
        if (value < min || value > max)
            s_connection.s_AddAndThrowError("22003");
    }

    /** 1 8-bit text, 2 binary, 3 unicode text; 0 for the others. */
    int getInstanceType()
    {
        // Subclasses override this; SolidTBin returns 2.
        return 0;
    }

    /**
     * Does nothing here; SolidTBin keeps the value as its read cap.
     */
    void setMaxFieldSize(int max)
    {
    }

    /**
     * Sends the value stored by the last setter to the handle at this parameter number.
     */
    abstract void setParameterData() throws SQLException;

    /**
     * Sends length bytes of a stream parameter as long data, BLOBSIZE bytes a chunk. A unicode
     * stream gives two bytes a character, high byte first.
     */
    void setData(InputStream in, int length) throws SQLException
    {
        // Unicode text is passed on to the Reader version. A unicode stream decodes two bytes per
        // character, so the count halves: 10 bytes give 5 characters. Otherwise ISO-8859-1 maps
        // each byte to one character and the count stays the same.
        if (getInstanceType() == 3) {
            setData(new InputStreamReader(in, isunicode ? StandardCharsets.UTF_16BE : StandardCharsets.ISO_8859_1),
                    isunicode ? length / 2 : length);
            return;
        }
        try {
            byte[] chunk = new byte[SolidConst.BLOBSIZE];
            // The loop stops after length bytes or at end of stream, whichever comes first;
            // readNBytes returns 0 at end, so a short stream simply sends less. copyOf trims the
            // buffer to the bytes read, so with length BLOBSIZE + 10 the handle gets one full
            // chunk and then one of 10 bytes.
            for (int left = length, n; left > 0 && (n = in.readNBytes(chunk, 0, Math.min(left, chunk.length))) > 0; left -= n)
                s_putLong(Arrays.copyOf(chunk, n));
            // Ends the long value even when length is 0 and no chunk was put.
            stmtHandler_.EndPutLongParamData(s_columnnumber_);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        } catch (IOException e) {
            // A read failure on the caller's stream is reported as HYT00.
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    /**
     * Sends length characters of a Reader parameter as long data, BLOBSIZE characters a chunk;
     * 8-bit text and binary take the low byte of each character.
     */
    void setData(Reader in, int length) throws SQLException
    {
        try {
            char[] chunk = new char[SolidConst.BLOBSIZE];
            // read returns -1 at end of stream, which fails the > 0 test and ends the loop.
            for (int left = length, n; left > 0 && (n = in.read(chunk, 0, Math.min(left, chunk.length))) > 0; left -= n) {
                if (getInstanceType() == 3) {
                    // Unicode text sends each chunk as a String, with no narrowing.
                    stmtHandler_.PutLongUNICODEParam(s_columnnumber_, new String(chunk, 0, n));
                    continue;
                }
                byte[] part = new byte[n];
                // The cast keeps the low 8 bits of each character, so U+00E9 becomes 0xE9 and
                // U+0141 becomes 0x41.
                for (int i = 0; i < n; i++)
                    part[i] = (byte)chunk[i];
                s_putLong(part);
            }
            stmtHandler_.EndPutLongParamData(s_columnnumber_);
        } catch (SsaException e) {
            s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
        } catch (IOException e) {
            s_connection.s_AddAndThrowError("HYT00");
        }
    }

    private void s_putLong(byte[] part) throws SsaException, IOException
    {
        // Binary assigners send raw bytes; every other type sends the bytes as 8-bit string data.
        if (getInstanceType() == 2)
            stmtHandler_.PutLongBinaryParam(s_columnnumber_, part);
        else
            stmtHandler_.PutLong8BitStringParam(s_columnnumber_, part);
    }

    /**
     * Default getters each raise 07006; their return values are reached only if the error call
     * returns.
     */
    String getString(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    boolean getBoolean(SolidResultSet rs) throws SQLException { s_NoCnv(); return false; }
    byte getByte(SolidResultSet rs) throws SQLException { s_NoCnv(); return 0; }
    short getShort(SolidResultSet rs) throws SQLException { s_NoCnv(); return 0; }
    int getInt(SolidResultSet rs) throws SQLException { s_NoCnv(); return 0; }
    long getLong(SolidResultSet rs) throws SQLException { s_NoCnv(); return 0; }
    float getFloat(SolidResultSet rs) throws SQLException { s_NoCnv(); return 0; }
    double getDouble(SolidResultSet rs) throws SQLException { s_NoCnv(); return 0; }
    BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException { s_NoCnv(); return null; }
    BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    byte[] getBytes(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    Date getDate(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    Date getDate(SolidResultSet rs, Calendar cal) throws SQLException { s_NoCnv(); return null; }
    Time getTime(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    Time getTime(SolidResultSet rs, Calendar cal) throws SQLException { s_NoCnv(); return null; }
    Timestamp getTimestamp(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    Timestamp getTimestamp(SolidResultSet rs, Calendar cal) throws SQLException { s_NoCnv(); return null; }
    InputStream getAsciiStream(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    InputStream getUnicodeStream(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    InputStream getBinaryStream(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }
    Reader getCharacterStream(SolidResultSet rs) throws SQLException { s_NoCnv(); return null; }

    /**
     * Default setters each raise 07006, so a subclass supports a setter only by overriding it.
     */
    void setString(String x) throws SQLException { s_NoCnv(); }
    void setBoolean(boolean x) throws SQLException { s_NoCnv(); }
    void setByte(byte x) throws SQLException { s_NoCnv(); }
    void setShort(short x) throws SQLException { s_NoCnv(); }
    void setInt(int x) throws SQLException { s_NoCnv(); }
    void setLong(long x) throws SQLException { s_NoCnv(); }
    void setFloat(float x) throws SQLException { s_NoCnv(); }
    void setDouble(double x) throws SQLException { s_NoCnv(); }
    void setBigDecimal(BigDecimal x) throws SQLException { s_NoCnv(); }
    void setBytes(byte[] x) throws SQLException { s_NoCnv(); }
    void setDate(Date x) throws SQLException { s_NoCnv(); }
    void setDate(java.util.Date x, Calendar cal) throws SQLException { s_NoCnv(); }
    void setTime(Time x) throws SQLException { s_NoCnv(); }
    void setTime(java.util.Date x, Calendar cal) throws SQLException { s_NoCnv(); }
    void setTimestamp(Timestamp x) throws SQLException { s_NoCnv(); }
    void setTimestamp(java.util.Date x, Calendar cal) throws SQLException { s_NoCnv(); }
    void setAsciiStream(InputStream x, int length) throws SQLException { s_NoCnv(); }
    void setUnicodeStream(InputStream x, int length) throws SQLException { s_NoCnv(); }
    void setBinaryStream(InputStream x, int length) throws SQLException { s_NoCnv(); }
    void setCharacterStream(Reader x, int length) throws SQLException { s_NoCnv(); }
}
