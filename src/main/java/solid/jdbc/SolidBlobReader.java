package solid.jdbc;

import java.io.IOException;
import java.io.Reader;

import ssa.SSA_STMT;

/**
 * A Reader over a long column value, on the chunked stream of its type: two bytes a character
 * for unicode text, one for 8-bit text.
 */
public class SolidBlobReader extends Reader
{
  private SolidBlobInputStream s_in;
  private boolean              isunicode;

  public SolidBlobReader(int s_columnnumber_,
			 SSA_STMT stmtHandler_,
			 int s_columnlen_,
			 int maxfieldsize,
			 SolidTA ta
			 )
  {
    isunicode = ta.getInstanceType() == 3;
    s_in = isunicode
      ? new SolidUBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, ta)
      : new SolidBlobInputStream(s_columnnumber_, stmtHandler_, s_columnlen_, maxfieldsize, ta);
  }

  public int read(char[] cbuf, int off, int len) throws IOException
  {
    int n = 0;
    while(n < len)
    {
      int c = s_in.read();
      if(c < 0)
        break;
      if(isunicode)
        c = (c << 8) | s_in.read();
      cbuf[off + n++] = (char)c;
    }
    return (n == 0 && len > 0) ? -1 : n;
  }

  public void close()
  {
    s_in.close();
  }
}
