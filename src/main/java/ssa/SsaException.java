package ssa;

/**
 * An error reported by the server access layer: the server's SQLSTATE, native code and text.
 */
public class SsaException extends Exception
{
  public String errstr;
  public String sqlstate;
  public int    errcode;

  public SsaException(String sqlstate)
  {
    this("SQLSTATE " + sqlstate, sqlstate, 0);
  }

  public SsaException(String errstr, String sqlstate, int errcode)
  {
    super(errstr);
    this.errstr = errstr;
    this.sqlstate = sqlstate;
    this.errcode = errcode;
  }
}
