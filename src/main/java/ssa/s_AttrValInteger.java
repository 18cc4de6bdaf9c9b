/*
 * Holds one 32-bit int for the integer kinds and moves it over s_Rpc as a null flag, then, if not
 * null, a blob flag and the int.
 */
package ssa;

import java.io.IOException;

/**
 * Integers: -7, -6, 5, 4.
 */
class s_AttrValInteger extends s_AttrVal
{
  private int value = 0;

  s_AttrValInteger(s_AttrType satype)
  {
    super(satype);
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue)
    {
      s_isBlob = rpc.s_read_bool();
      value = rpc.s_read_int();
    }
  }

  boolean hasOpenBlob()
  {
    return false;
  }

  void write_value(s_Rpc rpc) throws IOException
  {
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue)
    {
      // Always sent false because this kind has no chunked form.
      rpc.s_write_bool(false);
      rpc.s_write_int(value);
    }
  }

  void s_clear()
  {
    valueUnSet();
    value = 0;
  }

  int GetIntegerData()
  {
    return value;
  }

  void SetIntegerParam(int iparam)
  {
    value = iparam;
    valueSet();
  }
}
