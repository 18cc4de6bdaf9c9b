/*
 * Reads and writes one character column or parameter through stmtHandler_. Reads first call
 * isBlob, which asks the server for the current length and caps it at maxfieldsize. Short values
 * are then fetched into a byte array, while long ones are read through stream or reader objects.
 * For SQL_CHAR columns on a connection with useCharPadding set, short results are padded with
 * spaces. Setters only store the value, as text in s_value or as a stream or reader, and check its
 * length; nothing is sent until setParameterData calls one of the setData forms.
 */
package solid.jdbc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.DataTruncation;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import ssa.SsaException;

/**
 * SolidTC
 * Character string data type access.
 */
class SolidTC extends SolidTA {
    /**
     * Holds the pending parameter text, and is also overwritten by getData with the last string
     * read. A read therefore replaces a value that has been set but not yet sent.
     */
    private String s_value;

	/**
	 * Caps how many bytes a read fetches. Zero or a negative value means no cap, because every use
	 * first tests maxfieldsize > 0 or != 0.
	 */
	private int maxfieldsize = 256;

	/**
	 * Set only by the stream and reader setters. setParameterData clears them again after binding.
	 */
	private InputStream s_inStream = null;
	private int s_length = 0;
	private Reader s_Reader = null;

	private String s_stringValue = null;
	/**
	 * Keeps the declared column length from the column properties, because isBlob keeps
	 * overwriting s_columnlen_ with the current value's length. The padding code needs the
	 * declared width.
	 */
	private int s_colmaxlen_ = 0;
	private int s_colsqltype_;

	SolidTC(SolidConnection solidconnection, int column, SolidStatement solidstatement, SolidColProp solidcolprop)
	{
		super(solidconnection, solidstatement.s_stmtHandler, column);
		s_colmaxlen_ = s_columnlen_ = solidcolprop.s_ci_len;
		s_colsqltype_ = solidcolprop.s_ci_sqltype;
		s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
		// If asking the statement for its limit fails, the error is only logged and the default of
		// 256 stays in force.
		try {
		    maxfieldsize = solidstatement.getMaxFieldSize();
		}
		catch (SQLException e) {
		    SolidDriver.println(e, "Exception", 2);
		}
	}

	boolean isBlob()
	        throws SQLException
	{
		// Asks for zero bytes and takes the return value as the current length. The length is
		// capped at maxfieldsize, e.g. 1000 with a limit of 256 gives 256. Readers size their
		// buffers from s_columnlen_, so every read runs this first for the current value.
		byte[] probe = new byte[1];
		try
		{
			s_columnlen_ = stmtHandler_.Get8BitStringData(s_columnnumber_, 0, probe, 0);
			s_columnlen_ = maxfieldsize > 0 && maxfieldsize < s_columnlen_ ? maxfieldsize : s_columnlen_;
		}
		catch(SsaException ssaexception)
		{
			s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
		}
		catch(IOException ioexception)
		{
			s_connection.s_AddAndThrowError("08S01");
		}
		s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
		return s_isBlob_;
	}

	/**
	 * Bytes are turned into text with the platform default charset, and only the first len bytes
	 * count, where len is the count getColumnData returns.
	 */
	private String getData(int position)
	        throws SQLException
	{
		isBlob();
	    int len=getColumnData(position);
	    s_value=new String(s_columndata_, 0, len);
		return s_value;

	}

	private int getColumnData(int position) throws SQLException {
	    int len = -1;
	    // Applies the same cap as isBlob, so the buffer never exceeds maxfieldsize. A reply that
	    // claims more bytes than the buffer holds is clamped to the buffer size.
	    int maxlen = maxfieldsize > 0 && maxfieldsize < s_columnlen_ ? maxfieldsize : s_columnlen_;
	    s_columndata_ = new byte[maxlen];
        try
        {
            len = stmtHandler_.Get8BitStringData(s_columnnumber_, position, s_columndata_, maxlen);
            if(len > maxlen)
                len = maxlen;
        } catch (SsaException ssaexception) {
            s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
        } catch (IOException ioexception) {
            s_connection.s_AddAndThrowError("08S01");
        }

        return len;
	}

	private void setData()
	        throws SQLException
	{

		int remaining = s_value.length();
		// Values at least BLOBSIZE characters long are streamed in pieces, then closed with
		// EndPutLongParamData. For example, a value 2.5 times BLOBSIZE sends two full chunks and
		// then one half-size chunk.
		if(remaining >= SolidConst.BLOBSIZE)
		{
			// Long values are sent in chunks of 8192 characters
			int offset = 0;
			boolean more = true;
			char chars[] = new char[SolidConst.BLOBSIZE];

			try
			{
				while(more)
				{
					if(remaining > SolidConst.BLOBSIZE)
					{
						       s_value.getChars(offset, offset + SolidConst.BLOBSIZE, chars, 0);
						       remaining -= SolidConst.BLOBSIZE;
						       offset += SolidConst.BLOBSIZE;
						       if(remaining == 0)
						              more = false;
					}
					else
					{
						chars = new char[remaining];

						    s_value.getChars(offset, offset + remaining, chars, 0);
						    more = false;
				   }
				    // Each char is cast to byte, which keeps only its low 8 bits, so characters
				    // above 255 do not survive this path.
				    byte chunk[] = new byte[chars.length];
				    for(int l = 0; l < chunk.length; l++)
				        chunk[l] = (byte)chars[l];

				    stmtHandler_.PutLong8BitStringParam(s_columnnumber_, chunk);
				}
				stmtHandler_.EndPutLongParamData(s_columnnumber_);
			}
			catch(SsaException ssaexception)
			{
				s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
			}
			catch(IOException ioexception)
			{
				s_connection.s_AddAndThrowError("HYT00");
			}
	      return;
	    }

		// Short values use getBytes with the platform default charset, unlike the per-char cast in
		// the long path.
		byte bytes[] = s_value.getBytes();
		try
		{
			synchronized(s_connection.s_mutex)
			{
				stmtHandler_.Set8BitStringParam(s_columnnumber_, bytes);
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

	int getInstanceType()
	{
		return 1;
	}

	void setMaxFieldSize(int max)
	{
		maxfieldsize = max;
	}

	private void s_ChkParValue()
	            throws SQLException
	{

	        if(s_value.length() > s_columnlen_)
	        {
	            throw new DataTruncation(s_columnnumber_, true, false, s_value.length(), s_columnlen_);
	        }
	}

	private void s_ChkParValue(int length)
	            throws SQLException
	{

	        if(length > s_columnlen_)
	        {
	            throw new DataTruncation(s_columnnumber_, true, false, length, s_columnlen_);
	        }
	}

	/**
	 * Pads raw bytes with spaces (byte 32) up to the declared width, or up to maxfieldsize if that
	 * is smaller. It applies only to SQL_CHAR columns when the connection enables padding.
	 * Otherwise, or when nothing is missing, it returns s_columndata_ itself.
	 */
	private byte [] getPaddedColumnData(int actualLength) {
        int maxlen;
        int diff;
        byte[] result = s_columndata_;
	    if(s_connection.useCharPadding && s_colsqltype_ == 1 /* SQL_CHAR */) {

	        maxlen = (maxfieldsize != 0 && maxfieldsize < s_colmaxlen_) ? maxfieldsize : s_colmaxlen_;
	        diff = (maxlen - actualLength);

	        if (diff > 0) {
	            result = new byte[maxlen];
	            System.arraycopy(s_columndata_, 0, result, 0, actualLength);
	            for(int i = s_columnlen_; i < maxlen; i++)
	                result[i] = 32;
	        }
	    }
	    return result;
	}

	/**
	 * Padding for strings. For example, in a width-10 CHAR column, "abc" gains 7 spaces to become
	 * a 10-character string, while a string already at or beyond the width is returned unchanged.
	 */
	private String getPaddedColumnString(String string) {
	        int maxlen;
	        int diff;
	        String result = string;
	        if(s_connection.useCharPadding && s_colsqltype_ == 1 /* SQL_CHAR */) {

	            maxlen = (maxfieldsize != 0 && maxfieldsize < s_colmaxlen_) ? maxfieldsize : s_colmaxlen_;
	            diff = (maxlen - result.length());

	            if (diff > 0) {
	                char [] padding = new char[diff];
	                for(int i = 0; i < diff; i++)
	                    padding[i] = 32;
	                result = result + new String(padding);
	            }
	        }
	        return result;
	    }

	String getString(SolidResultSet solidresultset)
	        throws SQLException
	{

		// Long values are read through getLongStream one byte at a time, s_columnlen_ bytes in
		// all. Each byte becomes one char, and no padding is applied on this path.
		if(isBlob())
		{
			char chars [] = null;

			InputStream inputstream = getLongStream(solidresultset);
			chars = new char[s_columnlen_];
			try
			{
				for(int i = 0; i < s_columnlen_; i++)
					chars[i] = (char)inputstream.read();

			}
			catch(IOException ioexception)
			{
				SolidDriver.println(ioexception, "Exception", 2);
				s_connection.s_AddAndThrowError("08S01");

			}
			return new String(chars);

		} else {
		    return getPaddedColumnString(getData(0));
		}
	}

	/**
	 * Only the length is checked here against s_columnlen_. The value reaches the server later,
	 * when setParameterData runs.
	 */
	void setString(String value)
	        throws SQLException
	{

		s_value = value;
		s_ChkParValue();

	}

	boolean getBoolean(SolidResultSet solidresultset)
	        throws SQLException
	{
		// The text must parse as a whole number, so "0" gives false and "7" gives true. Text such
		// as "true" goes to s_InvAss through getLong.
		long l = getLong(solidresultset);
		if(l == 0L)
		            return false;
		else
               return true;

	}

	void setBoolean(boolean flag)
	        throws SQLException
	{

		if(flag)
			s_value = String.valueOf(1);
		else
			s_value = String.valueOf(0);

	}

	byte getByte(SolidResultSet solidresultset)
	        throws SQLException
	{
		// Parses through getLong, bounds the result with s_ChkInt, and then narrows it with a cast
		// that keeps the low bits.
		long l = getLong(solidresultset);
		s_ChkInt(solidresultset, l, 255L);
		return (byte)l;
	}

	void setByte(byte value)
	        throws SQLException
	{

		s_value = String.valueOf(value);
		s_ChkParValue();

	}

	short getShort(SolidResultSet solidresultset)
	        throws SQLException
	{
		long l = getLong(solidresultset);
		s_ChkInt(solidresultset, l, 65535L);
		return (short)l;
	}

	void setShort(short value)
	        throws SQLException
	{

		s_value = String.valueOf(value);
		s_ChkParValue();

	}

	int getInt(SolidResultSet solidresultset)
	        throws SQLException
	{
		long l = getLong(solidresultset);
		s_ChkInt(solidresultset, l, -1L);
		return (int)l;
	}

	void setInt(int value)
	        throws SQLException
	{

		s_value = String.valueOf(value);
		s_ChkParValue();

	}

	long getLong(SolidResultSet solidresultset)
	        throws SQLException
	{

		long l = 0L;
		try
		{
			// Parses unpadded text from getData, so spaces never reach Long.parseLong on this
			// path.
			l = Long.parseLong(getData(0));
		}
		catch(NumberFormatException numberformatexception)
		{
			numberformatexception.printStackTrace();
			s_InvAss();
		}

		return l;

	}

	void setLong(long l)
	        throws SQLException
	{

		s_value = String.valueOf(l);
		s_ChkParValue();

	}

	float getFloat(SolidResultSet solidresultset)
	        throws SQLException
	{

		float f = 0.0F;
		try
		{
			f = Float.valueOf(getData(0)).floatValue();
		}
		catch(Exception exception)
		{
			s_InvAss();
		}
		return f;

	}

	void setFloat(float f)
	        throws SQLException
	{

		s_value = String.valueOf(f);
		s_ChkParValue();

	}

	double getDouble(SolidResultSet solidresultset)
	        throws SQLException
	{

		double d = 0.0D;
		try
		{
			d = Double.valueOf(getData(0)).doubleValue();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			s_InvAss();
		}
		return d;

	}

	void setDouble(double d)
	        throws SQLException
	{

		s_value = String.valueOf(d);
		s_ChkParValue();

	}

	BigDecimal getBigDecimal(SolidResultSet solidresultset, int scale)
	        throws SQLException
	{
		try
		{
			// Rounds half up when the scale shrinks, e.g. "2.345" with scale 2 gives 2.35.
			return (new BigDecimal(getData(0))).setScale(scale, RoundingMode.HALF_UP);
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
		try
		{
			return new BigDecimal(getData(0));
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

		s_value = bigdecimal.toString();
		s_ChkParValue();

	}

	byte[] getBytes(SolidResultSet solidresultset)
	        throws SQLException
	{
		// Padding is applied before the string is converted back to bytes.
		return getPaddedColumnString(getData(0)).getBytes();

	}

	Date getDate(SolidResultSet solidresultset)
 	            throws SQLException
	 {
	        Date date = null;
	         try
	         {
	                 // Date.valueOf needs yyyy-[m]m-[d]d text, and anything else goes to s_InvDt.
	                 date = Date.valueOf(getData(0));
	         }
	         catch(Exception exception)
	         {
	                 s_InvDt();
	         }
	         return date;
	              }

	 void setDate(Date date)
	            throws SQLException
	    {
	            s_value = date.toString();
	            s_ChkParValue();
	    }

	 Time getTime(SolidResultSet solidresultset)
	            throws SQLException
	    {
	    Time time = null;
	             try
	              {
	                time = Time.valueOf(getData(0));
	              }
	              catch(Exception exception)
	              {
	                s_InvDt();
	              }
	                return time;

	            }

	 void setTime(Time time)
	            throws SQLException
	    {
	            s_value = time.toString();
	            s_ChkParValue();
	    }

	 Timestamp getTimestamp(SolidResultSet solidresultset)
	            throws SQLException
	    {

	        Timestamp timestamp = null;
	        try
	        {
	                timestamp = Timestamp.valueOf(getData(0));
	        }
	        catch(Exception exception)
	        {
	                s_InvDt();
	        }
	         return timestamp;
	        }

	 void setTimestamp(Timestamp timestamp)
	            throws SQLException
	    {
	            s_value = timestamp.toString();
	            s_ChkParValue();
	    }

	 InputStream getAsciiStream(SolidResultSet solidresultset)
	        throws SQLException
	 {
		 return getLongStream(solidresultset);

	 }

	 void setAsciiStream(InputStream inputStream, int length)
	        throws SQLException
	 {

		 // Only the declared length is checked against the column length, and the stream is not
		 // read here. setParameterData later passes the stream and this length to setData.
		 s_ChkParValue(length);

		 s_inStream = inputStream;
		 s_length = length;
		}

		void setBinaryStream(InputStream inputstream, int length)
		        throws SQLException
		{

		    s_ChkParValue(length);

		         s_inStream = inputstream;
		         s_length = length;

		  }

		InputStream  getUnicodeStream(SolidResultSet solidresultset)
		        throws SQLException
		{
		 return getLongStream(solidresultset);

		}

		void setUnicodeStream(InputStream inputstream, int len)
		        throws SQLException
		{
		    s_ChkParValue(len);
		    s_inStream = inputstream;
		    s_length = len;
		}

		InputStream getBinaryStream(SolidResultSet solidresultset)
	            throws SQLException
	    {
	     return getLongStream(solidresultset);
	    }


	   public Reader getCharacterStream(SolidResultSet solidresultset)
	   throws SQLException
	            {
		       // Long values get a SolidBlobReader that pulls data in pieces. Short ones are read
		       // whole and padded.
		       if (isBlob())
		            return new SolidBlobReader(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);

		       return new StringReader(getPaddedColumnString(getData(0)));
	            }

	  public void setCharacterStream(Reader reader, int length)
	        throws SQLException
	    {
		    s_ChkParValue(length);
		    s_Reader = reader;
		    s_length = length;

	    }

	   InputStream getLongStream(SolidResultSet solidresultset)
	                   throws SQLException
	           {
	               if (isBlob())
	                return new SolidBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, this);

	               // Fetches the bytes once and pads them before wrapping them. The padding uses
	               // the count returned by getColumnData.
	               return new ByteArrayInputStream(getPaddedColumnData(getColumnData(0)));
	           }

	   /**
	    * A Reader takes precedence over an InputStream, and either one over a value set through
	    * the plain setters. Both are cleared after binding, so a later execution sends s_value
	    * unless a new stream is set.
	    */
	   public void setParameterData() throws SQLException {
	       if(s_inStream == null && s_Reader == null) {
	           setData();
	      } else if(s_Reader == null) {

	          setData(s_inStream, s_length);

	      } else {
	          setData(s_Reader, s_length);
	      }
	      s_Reader = null;
	      s_inStream = null;
    }
}
