/*
 * Holds one 64-bit integer for a column or parameter and moves it over s_Rpc as a null flag, then,
 * if not null, a blob flag and the long.
 */
package ssa;

import java.io.IOException;

/**
 * 64-bit integers: -5.
 */
class s_AttrValBigInt extends s_AttrVal
{
  private long value = 0;

  s_AttrValBigInt(s_AttrType satype)
  {
    super(satype);
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue)
    {
      s_isBlob = rpc.s_read_bool();
      value = rpc.s_read_long();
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
      // The blob flag is always sent false, since this kind has no chunked form.
      rpc.s_write_bool(false);
      rpc.s_write_long(value);
    }
  }

  void s_clear()
  {
    valueUnSet();
    value = 0;
  }

  long Get64BitIntegerData()
  {
    return value;
  }

  void Set64BitIntegerParam(long lparam)
  {
    value = lparam;
    valueSet();
  }
}
