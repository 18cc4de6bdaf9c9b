/*
 * Holds a date as year, month and day and sends them over s_Rpc after a null flag and a blob flag,
 * in the order read_value expects.
 */
package ssa;

import java.io.IOException;

/**
 * Dates: 9.
 */
class s_AttrValDate extends s_AttrVal
{
  private int year, month, day;

  s_AttrValDate(s_AttrType satype)
  {
    super(satype);
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue)
    {
      s_isBlob = rpc.s_read_bool();
      year = rpc.s_read_int();
      month = rpc.s_read_int();
      day = rpc.s_read_int();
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
      rpc.s_write_bool(false);
      rpc.s_write_int(year);
      rpc.s_write_int(month);
      rpc.s_write_int(day);
    }
  }

  void s_clear()
  {
    valueUnSet();
    year = month = day = 0;
  }

  /**
   * Does no null check: it returns zeros after s_clear, or the previous row's fields after a null
   * was read.
   */
  SsaDate GetDateData(SsaDate d)
  {
    d.year = year;
    d.month = month;
    d.day = day;
    return d;
  }

  void SetDateParam(SsaDate d)
  {
    year = d.year;
    month = d.month;
    day = d.day;
    valueSet();
  }
}
