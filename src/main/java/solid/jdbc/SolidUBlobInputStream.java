package solid.jdbc;

import java.io.IOException;

import ssa.SSA_STMT;

/**
 * <p><b><font color="#ff0033">Information:</font></b></p>
 * <p>Implements an input stream of unicode characters. Since a JAVA char is 2 bytes,
 *    and the corresponding SQL_WCHAR take 2 bytes als well, one byte at a time is
 *    returned. The first byte is the MSB of the char.</p>
 */

public class SolidUBlobInputStream extends SolidBlobInputStream
{
  public SolidUBlobInputStream(int s_columnnumber_,
			      SSA_STMT stmtHandler_,
			      int s_columnlen_,
			      int maxfieldsize,
			      SolidTA ta
			      )
  {
    super(
	  s_columnnumber_,
	  stmtHandler_,
	  s_columnlen_,    // there is no actual length!! 
	  maxfieldsize,
	  ta
	  );
    this.isunicode = true;
    SolidDriver.println("SolidUBlobInputStream's constructor begin ... ", 3);
  }
  
  /**
   * @see solid.jdbc.SolidBlobInputStream#read()
   *
   */
  
  public int read() throws IOException
  {
    SolidDriver.println("SolidUBlobInputStream.read begin ...", 3);
    
    if(s_isclosed || sw_available_ == 0)
      return -1;

    // A new chunk is fetched every 16384 bytes, which is 8192 two-byte characters.
    if((byte_count % 16384) == 0)
    {
      buf = null;               // just to be safe
      getRawBytes();
      if(buf == null)
	return -1;
      index = 0;                // place index at begin
    }
    if(index == sw_available_)   
      return -1;

    byte ib = buf[index++];
    byte_count++;
    // Masking keeps bytes of 0x80 and up positive, so -1 still only means end of stream.
    return ib & 0xff;
  }
  
  private byte[] getRawBytes()
  {
    // Two bytes per character, so byte 16384 starts at character 8192.
    getData((int)(byte_count / 2));
    return buf;
  }

}
