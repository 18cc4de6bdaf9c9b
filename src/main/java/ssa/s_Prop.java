/*
 * Reads and writes the properties of a connection, a statement, a column or a parameter. Each
 * typed getter goes through get, and each setter through set. For a connection list (kind 0) that
 * is not connected, these use the values kept in s_Dbc. Otherwise they make one GETPROP or SETPROP
 * exchange on the shared s_Rpc. The getters convert whatever object comes back, so an Integer,
 * Boolean or String answer can be read as any of the three types.
 */
package ssa;

import java.io.IOException;

/**
 * A property list: kind 0 the connection, 1 a statement, 2 column index, 3 parameter index of a
 * statement (0-based). The server answers, except for a connection that is not connected.
 */
class s_Prop implements SSA_PROP
{
  private final s_Dbc dbc;
  private final s_Stmt stmt;
  private final int kind;
  private final int index;

  s_Prop(s_Dbc dbc, s_Stmt stmt, int kind, int index)
  {
    this.dbc = dbc;
    this.stmt = stmt;
    this.kind = kind;
    this.index = index;
  }

  public int GetIntegerProperty(int id, int i) throws SsaException
  {
    Object v = get(id, i);
    if (v instanceof Integer) return (Integer) v;
    // A Boolean counts as 1 or 0. Any other value is trimmed and parsed, so " 42 " gives 42. A
    // null value becomes the text "null", which fails to parse and so gives 07006.
    if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
    try
    {
      return Integer.parseInt(String.valueOf(v).trim());
    }
    catch (NumberFormatException e)
    {
      throw new SsaException("07006");
    }
  }

  public void SetIntegerProperty(int id, int i, int value) throws SsaException
  {
    set(id, i, Integer.valueOf(value));
  }

  public boolean GetBooleanProperty(int id, int i) throws SsaException
  {
    Object v = get(id, i);
    if (v instanceof Boolean) return (Boolean) v;
    if (v instanceof Integer) return (Integer) v != 0;
    // Only the text "true", in any case, gives true, so a null value or the string "1" reads as
    // false.
    return Boolean.parseBoolean(String.valueOf(v));
  }

  public void SetBooleanProperty(int id, int i, boolean value) throws SsaException
  {
    set(id, i, Boolean.valueOf(value));
  }

  public String GetStringProperty(int id, int i) throws SsaException
  {
    Object v = get(id, i);
    return v == null ? null : v.toString();
  }

  private Object get(int id, int i) throws SsaException
  {
    // s_localprop throws 08003 when the id was never set or the connection has been closed, except
    // for id 355.
    if (kind == 0 && !dbc.s_isconnected()) return dbc.s_localprop(id);
    return call(s_Rpc.GETPROP, id, i, null);
  }

  private void set(int id, int i, Object v) throws SsaException
  {
    if (kind == 0 && !dbc.s_isconnected()) dbc.s_setlocalprop(id, v);
    else call(s_Rpc.SETPROP, id, i, v);
  }

  private Object call(int op, int id, int i, Object v) throws SsaException
  {
    s_Rpc r = dbc.s_chk();
    // A connection sends statement id 0. Other kinds send the statement's sid, which stays 0 until
    // Prepare succeeds.
    long sid = kind == 0 ? 0 : stmt.s_sid();
    synchronized (r)
    {
      try
      {
        r.s_begin(op);
        r.s_write_int(kind);
        r.s_write_long(sid);
        // The list's own index plus i is sent, so a column list made for col 3 and read with i 0
        // asks for 3.
        r.s_write_int(index + i);
        r.s_write_int(id);
        if (op == s_Rpc.SETPROP) r.s_write_obj(v);
        r.s_reply();
        // Only GETPROP carries a value after the status; SETPROP returns null.
        return op == s_Rpc.GETPROP ? r.s_read_obj() : null;
      }
      catch (IOException e)
      {
        throw r.s_lost(e);
      }
    }
  }
}
