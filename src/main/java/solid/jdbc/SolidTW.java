/*
 * Holds a Unicode character column or parameter as a Java String and converts it to and from the
 * other JDBC types by parsing or formatting text. Reads go through getData, which fetches a chunk
 * from the statement handle starting at a character position and trims it to the statement's max
 * field size. Columns whose length reaches BLOBSIZE are treated as blobs and read in chunks or
 * through stream and reader wrappers. Setters either store a string in s_value after a length
 * check, or remember a stream or reader with its length. setParameterData then binds whichever was
 * set.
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
import java.sql.Timestamp;

import ssa.SsaException;

/**
 * JDBC unicode string(WCHAR) type. This class is used by SolidTA to hold and process
 * the SQL_WCHAR/SQL_WVARCHAR/SQL_WLONGVARCHAR type (String).
 * 
 */


class SolidTW extends SolidTA
{
  private String 	       s_value;

  private int 		       s_columnlen_;
  private int 		       s_colmaxlen_;
  private int		       s_colsqltype_;

  /**
   * Zero means no limit: getData and getPaddedColumnString cut or size by it only when it is
   * nonzero. It is taken from the statement at construction, and if that call fails the error is
   * logged and the value stays 0.
   */
  private int 		       maxfieldsize = 0;

  private InputStream          istream;

  /**
   * Pending stream or reader for the next setParameterData, with s_length as its declared length.
   * Both references are cleared after binding.
   */
  private InputStream          s_inStream = null;
  private Reader               s_Reader = null;
  private int                  s_length = 0;
  
  
  SolidTW(SolidConnection connection, 
	  int             s_columnnumber_,
	  SolidStatement  statement,
	  SolidColProp    prop 
      )
  {
    super(connection,
	  statement.s_stmtHandler,
	  s_columnnumber_
	  );
    SolidDriver.println("SolidTW' Consdtructor begin ... ", 3);
    
    s_columnlen_ = prop.s_ci_len;
    s_colmaxlen_ = prop.s_ci_len;
    s_colsqltype_ = prop.s_ci_sqltype;

    // Blob mode is chosen from the declared column length; isBlob can later reset it from the
    // actual data.
    s_isBlob_ = s_columnlen_ >= SolidConst.BLOBSIZE;
    try
    {
      maxfieldsize = statement.getMaxFieldSize();
    }
    catch(SQLException e)
    {
      SolidDriver.println(e, "Exception", 2);
    }
  }

  void setMaxFieldSize(int maxfieldsize)
  {
    this.maxfieldsize = maxfieldsize;
  }

  boolean isBlob()  
       throws SQLException
  {
    try
    {
      // Probes by fetching up to BLOBSIZE characters from position 0, and a result that fills the
      // whole request marks the value as a blob. The probe overwrites s_value.
      s_value = stmtHandler_.GetUNICODEData( 
					    s_columnnumber_,
					    0,
					    SolidConst.BLOBSIZE
					     );
    }
    catch(SsaException e)
    {
      s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    catch(IOException ioe)
    {
      s_connection.s_AddAndThrowError("08S01");  // TCP/IP problem.
    }
    s_isBlob_ = (s_value.length() >= SolidConst.BLOBSIZE);
    return s_isBlob_;
  }

  private String getData(int blobpos) throws SQLException
  {
    SolidDriver.println("SolidTW.getData(int) begin ... ", 4);
    // Blob chunks are fetched BLOBSIZE characters at a time from blobpos, while non-blob columns
    // fetch up to the declared column length.
    int recv_len = s_isBlob_ ? SolidConst.BLOBSIZE : s_columnlen_;
    
    try
    {
      s_value = stmtHandler_.GetUNICODEData(
					    s_columnnumber_,
					    blobpos,
					    recv_len             // length
					    );
    }
    catch(SsaException e)
    {
      s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    catch(IOException ioe)
    {
      s_connection.s_AddAndThrowError("08S01");  // TCP/IP problem.
    }
    int s_valuelen = s_value.length();
    // With maxfieldsize 5, a fetched "abcdefgh" is returned as "abcde", while s_value keeps the
    // full text. A chunk of BLOBSIZE or more that would need cutting is reported as an error
    // instead of being cut.
    if(maxfieldsize == 0 ||  maxfieldsize >= s_valuelen)
      return s_value;
    else
    {
      if(s_valuelen >= SolidConst.BLOBSIZE)
      {
	s_connection.s_AddAndThrowError("Unexpected big buffer.", "0", -1);
      }
      return s_value.substring(0, maxfieldsize);
    }
  }
  
  private void setData() throws SQLException
  {
    try
    {
      synchronized(s_connection.s_mutex) 
      {
	stmtHandler_.SetUNICODEParam(s_columnnumber_, s_value);
      }
    }
    catch(SsaException e)
    {
      s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    catch(IOException ioe)
    {
      // A network failure while binding is reported with HYT00, while reads report 08S01.
      s_connection.s_AddAndThrowError("HYT00");  // TCP/IP problem.
    }
  }

  int getInstanceType() 
  {
    return 3;
  }

  private void s_ChkParValue() throws SQLException
  {
    if(s_value.length() > s_columnlen_)
    {
      // DataTruncation takes a 1-based index, as s_columnnumber_ is.
      throw new DataTruncation(s_columnnumber_, true, false,
			       s_value.length(), s_columnlen_);
    }
  }

  /**
   * Checks a length declared by the caller, in characters, against the column length; the stream
   * itself is not read here.
   */
  private void s_ChkParValue(int length) throws SQLException
  {
    if(length > s_columnlen_)
    {
      throw new DataTruncation(s_columnnumber_, true, false,
			       length, s_columnlen_);
    }
  }
  
  private String getPaddedColumnString(String rawValue) {
	// Padding applies only when the connection enables it and the column's SQL type is -8. With a
	// declared length of 10, "abc" gets 7 trailing spaces; with maxfieldsize 5 it gets 2. Values
	// already at or above the target length are returned unchanged.
	if (s_connection.useCharPadding && s_colsqltype_ == -8) {   // SQL_WCHAR
	    int maxsize;
	    if(maxfieldsize == 0 || maxfieldsize >= s_colmaxlen_) {
	    	maxsize = s_colmaxlen_;
	    }
	    else {
	    	maxsize = maxfieldsize;
	    }
        int spaceCount = maxsize - rawValue.length();
        if (spaceCount > 0) {
            char[] spaceArray = new char[spaceCount];
            for (int i = 0; i < spaceCount; i++) {
              spaceArray[i] = ' ';
            }
            return rawValue + (new String(spaceArray));
        }
	}
    return rawValue;
  }

  String getString(SolidResultSet rs) throws SQLException
  {
    if(s_isBlob_)
    {
      // Chunks are appended until one comes back shorter than BLOBSIZE, and blobpos advances by
      // the characters received. A value that is an exact multiple of BLOBSIZE therefore needs one
      // extra fetch that returns an empty chunk. Blob text is not padded.
      StringBuffer text = new StringBuffer();
      int blobpos = 0;
      int chunk_len = 0;
      do
      {
	getData(blobpos);
	chunk_len = s_value.length();
	if(chunk_len > 0)
	{
	  text.append(s_value);
	  blobpos += chunk_len;
	}
      }while(chunk_len >= SolidConst.BLOBSIZE);
      return text.toString();
    }
    return getPaddedColumnString(getData(0));
  }

  void setString(String value) throws SQLException
  {
    // Strings of BLOBSIZE characters or more are bound as a character stream instead of through
    // s_value; shorter ones are checked against the column length.
    if(value.length() >= SolidConst.BLOBSIZE)
    {
      setCharacterStream(new StringReader(value), value.length());
      return;
    }
    s_value = value;
    s_ChkParValue();
  }

  boolean getBoolean(SolidResultSet rs) throws SQLException
  {
    // Any nonzero numeric text is true. Text that is not a whole number goes to s_InvAss inside
    // getLong.
    long longValue = getLong(rs);
    if(longValue != 0)
      return true;
    else
      return false;
  }

  void setBoolean(boolean value) throws SQLException
  {
    // Stored as "1" or "0", with no length check.
    if(value)
      s_value = String.valueOf(1);
    else
      s_value = String.valueOf(0);
  }

  byte getByte(SolidResultSet rs) throws SQLException
  {
    long value = getLong(rs);
    // The parsed long is passed to s_ChkInt with a limit for each type before the cast narrows it,
    // and the cast keeps only the low 8 bits.
    s_ChkInt(rs, value, 255L);
    return (byte)value;
  }

  void setByte(byte value) throws SQLException
  {
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  short getShort(SolidResultSet rs) throws SQLException
  {
    long value = getLong(rs);
    
    s_ChkInt(rs, value, 65535L);

    return (short)value;
  }

  void setShort(short value) throws SQLException
  {
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  int getInt(SolidResultSet rs) throws SQLException
  {
    long value = getLong(rs);
    s_ChkInt(rs, value, -1L);
    return (int)value;
  }

  void setInt(int value) throws SQLException
  {
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  long getLong(SolidResultSet rs) throws SQLException
  {
    long longValue = 0;
    try
    {
      // Only whole numbers parse here: "12.5" fails and goes to s_InvAss, and 0 is returned if
      // that call returns.
      longValue = Long.parseLong(getData(0));
    }
    catch(NumberFormatException e)
    {
      s_InvAss();
    }
    return longValue;
  }

  void setLong(long value) throws SQLException
  {
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  float getFloat(SolidResultSet rs) throws SQLException
  {
    float floatValue = 0;
    try
    {
      // Float.valueOf trims surrounding whitespace and accepts decimals. Any exception, including
      // an SQLException from the fetch, goes to s_InvAss.
      floatValue = Float.valueOf(getData(0)).floatValue();
    }
    catch(Exception e)
    {
      s_InvAss();
    }
    return floatValue;
  }

  void setFloat(float value) throws SQLException
  {
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  double getDouble(SolidResultSet rs) throws SQLException
  {
    double doubleValue = 0;
    try
    {
      doubleValue = Double.valueOf(getData(0)).doubleValue();
    }
    catch(Exception e)
    {
      s_InvAss();
    }
    return doubleValue;
  }

  void setDouble(double value) throws SQLException
  {
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  BigDecimal getBigDecimal(SolidResultSet rs, int scale) throws SQLException
  {
    try
    {
      // With scale 2, "1.235" gives 1.24 and "1.234" gives 1.23. Only NumberFormatException is
      // sent to s_InvAss; other errors pass to the caller.
      BigDecimal value = new BigDecimal(getData(0));
      // Digits past the scale are rounded half up.
      return value.setScale(scale, RoundingMode.HALF_UP);
    }
    catch(NumberFormatException e)
    {
      s_InvAss();
    }
    return null;
  }

  BigDecimal getBigDecimal(SolidResultSet rs) throws SQLException
  {
    try
    {
      return new BigDecimal(getData(0));
    }
    catch(NumberFormatException e)
    {
      s_InvAss();
    }
    return null;
  }

  void setBigDecimal(BigDecimal value) throws SQLException
  {
    // toString can use exponent notation, such as 1E+10, and that text is what the length check
    // measures.
    s_value = value.toString();
    s_ChkParValue();
  }

  /**
   * Extracts a Unicode string into an array of bytes with the most
   * significant byte of each character first, 2 bytes per character.
   */
  private byte[] getRawBytes(String s)
  {
    StringBuffer buf = new StringBuffer(s);
    byte[] rc = new byte[2*buf.length()];
    int  j=0;
    for (int i=0;i<buf.length();i++){
	char c = buf.charAt(i);
	rc[j++]=(byte)(c>>8);
	rc[j++]=(byte)(255&c);
    }
    return rc;
  }
  
  byte[] getBytes(SolidResultSet rs) throws SQLException
  {
    // Uses the platform default charset, unlike the two-byte form used by getUnicodeStream and
    // getBinaryStream.
    return getPaddedColumnString(getData(0)).getBytes();
  }

  Date getDate(SolidResultSet rs) throws SQLException
  {
    Date dateValue = null;
    try 
    {
      // The text must be in yyyy-[m]m-[d]d form for Date.valueOf; any failure goes to s_InvDt.
      dateValue = Date.valueOf(getData(0));
    }
    catch(Exception e) 
    {
      s_InvDt();
    }
    return dateValue;
  }

  void setDate(Date value) throws SQLException
  {
    // Formats the date as yyyy-mm-dd, which is 10 characters for the length check.
    s_value = String.valueOf(value);
    s_ChkParValue();
  }
  
  java.sql.Time getTime(SolidResultSet rs) throws SQLException
  {
    java.sql.Time timeValue = null;
    try 
    {
      timeValue = java.sql.Time.valueOf(getData(0));
    }
    catch(Exception e) 
    {
      s_InvDt();
    }
    return timeValue;
  }

  void setTime(java.sql.Time value) throws SQLException
  {
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  Timestamp getTimestamp(SolidResultSet rs) throws SQLException
  {
    Timestamp timestampValue = null;

    try 
    {
      timestampValue = Timestamp.valueOf(getData(0));
    }
    catch(Exception e) 
    {
      s_InvDt();
    }
    return timestampValue;
  }

  void setTimestamp(Timestamp value) throws SQLException
  {
    // Timestamp text has the form yyyy-mm-dd hh:mm:ss.f with up to nine fraction digits, so a zero
    // fraction gives 21 characters for the length check.
    s_value = String.valueOf(value);
    s_ChkParValue();
  }

  InputStream getAsciiStream(SolidResultSet rs) throws SQLException
  {
    if(s_isBlob_)
    {
      // Blob streams read the column directly through the handle, not from s_value.
      return new SolidBlobInputStream(
				      s_columnnumber_, 
				      stmtHandler_,
				      -1,
				      maxfieldsize,
				      this);
    }
    else
    {
      return new ByteArrayInputStream(getPaddedColumnString(getData(0)).getBytes());
    }
  }

  void setAsciiStream(InputStream x, int length) throws SQLException
  {
    // The length is counted as characters against the column length, and isunicode marks the
    // stream as single-byte for binding.
    s_ChkParValue(length);
    isunicode = false;

    s_inStream = x;
    s_length = length;
  }

  InputStream getUnicodeStream(SolidResultSet rs) throws SQLException
  {
    if(s_isBlob_)
    {
      return new SolidUBlobInputStream(
				      s_columnnumber_, 
				      stmtHandler_,
				      s_columnlen_, // there is no actual length!! 
				      maxfieldsize,
				      this);
    }
    else
    {
      byte[] rbytes = getRawBytes(getPaddedColumnString(getData(0)));
      return new ByteArrayInputStream(rbytes);
    }
  }

  void setUnicodeStream(InputStream x, int length) throws SQLException
  {
    // The length is in bytes, two per character, so 20 bytes checks 10 characters; odd lengths are
    // refused.
    if( (length % 2) != 0)
      throw new SQLException("Invalid length of Unicode Stream(odd number)");
    s_ChkParValue(length / 2);
    isunicode = true;

    s_inStream = x;
    s_length = length;
  }

  InputStream getBinaryStream(SolidResultSet rs) throws SQLException
  {
    if(s_isBlob_)
    {
      return new SolidBlobInputStream(
				      s_columnnumber_, 
				      stmtHandler_,
				      -1,
				      maxfieldsize,
				      this);
    }
    else
    {
      // Non-blob binary data is the two-byte, high-byte-first form of the padded text.
      byte[] rbytes = getRawBytes(getPaddedColumnString(getData(0)));
      return new ByteArrayInputStream(rbytes);
    }
  }

  void setBinaryStream(InputStream x, int length) throws SQLException
  {
    s_ChkParValue(length);
    isunicode = false;

    s_inStream = x;
    s_length = length;
  }
  
  public Reader getCharacterStream(SolidResultSet rs) throws SQLException
  {
    if(s_isBlob_)
    {
      return new SolidBlobReader(
				      s_columnnumber_, 
				      stmtHandler_,
				      -1,
				      maxfieldsize,
				      this);
    }
    else
    {
      return new StringReader(getPaddedColumnString(getData(0)));
    }

  }

  /**
   * Specifies the contents of a parameter which is to be set to a Reader.
   */
  void setCharacterStream(Reader x, int length) throws SQLException
  {
    s_ChkParValue(length);

    s_Reader = x;
    s_length = length;
  }

  
  public void setParameterData() throws SQLException
  {
    // If both a reader and a stream were set, the reader is used. Clearing both afterwards makes
    // the next execution bind s_value unless a new stream or reader is set.
    if(s_inStream == null && s_Reader == null) //  no stream
    {
      setData();
    }
    else if(s_Reader == null)
    {
      setData(s_inStream, s_length);
    }
    else
    { 
      setData(s_Reader, s_length);      
    }
    s_Reader = null;
    s_inStream = null;
    return;
  }

}
