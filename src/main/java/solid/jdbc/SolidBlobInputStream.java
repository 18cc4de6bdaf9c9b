package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * <p>Implements an input stream over a long column value, read chunk by chunk (BLOBSIZE bytes or
 *    characters) through the getter that the type assigner's instance type names: 1 8-bit text,
 *    2 binary, 3 unicode text (one byte a character unless isunicode).</p>
 */
public class SolidBlobInputStream extends InputStream
{
  protected boolean    s_isclosed = false;
  /** Bytes in buf; the length given at construction until the first chunk. */
  protected int        sw_available_;
  protected long       byte_count = 0;
  protected byte[]     buf;
  protected int        index = 0;
  protected boolean    isunicode = false;

  private int          s_columnnumber_;
  private SSA_STMT     stmtHandler_;
  private int          maxfieldsize;
  private SolidTA      ta;

  public SolidBlobInputStream(int s_columnnumber_,
			      SSA_STMT stmtHandler_,
			      int s_columnlen_,
			      int maxfieldsize,
			      SolidTA ta
			      )
  {
    this.s_columnnumber_ = s_columnnumber_;
    this.stmtHandler_ = stmtHandler_;
    this.sw_available_ = s_columnlen_;
    this.maxfieldsize = maxfieldsize;
    this.ta = ta;
  }

  public int read() throws IOException
  {
    if(s_isclosed || sw_available_ == 0)
      return -1;

    if((byte_count % SolidConst.BLOBSIZE) == 0)
    {
      getData((int)byte_count);
      if(buf == null)
        return -1;
      index = 0;
    }
    if(index == sw_available_)
      return -1;

    byte_count++;
    return buf[index++] & 0xff;
  }

  public int available()
  {
    return buf == null ? 0 : sw_available_ - index;
  }

  public void close()
  {
    s_isclosed = true;
  }

  /**
   * Fetches the chunk that begins at position (bytes, or characters of a unicode value) into buf;
   * buf stays null when the server fails.
   */
  void getData(int position)
  {
    buf = null;
    int want = SolidConst.BLOBSIZE;
    if(maxfieldsize > 0 && maxfieldsize - position < want)
      want = Math.max(0, maxfieldsize - position);
    try
    {
      if(ta.getInstanceType() == 3)
      {
        String s = want == 0 ? "" : stmtHandler_.GetUNICODEData(s_columnnumber_, position, want);
        buf = new byte[isunicode ? 2 * s.length() : s.length()];
        for(int i = 0, j = 0; i < s.length(); i++)
        {
          char c = s.charAt(i);
          if(isunicode)
            buf[j++] = (byte)(c >> 8);
          buf[j++] = (byte)c;
        }
        sw_available_ = buf.length;
        return;
      }
      buf = new byte[want];
      int total = ta.getInstanceType() == 2
        ? stmtHandler_.GetBinaryData(s_columnnumber_, position, buf, want)
        : stmtHandler_.Get8BitStringData(s_columnnumber_, position, buf, want);
      sw_available_ = Math.max(0, Math.min(want, total - position));
    }
    catch(SsaException e)
    {
      sw_available_ = 0;
    }
    catch(IOException e)
    {
      sw_available_ = 0;
    }
  }
}
