/*
 * Holds a time of day as hour, minute, second and fraction and copies them to and from an SsaTime.
 * Over s_Rpc the fields follow the null and blob flags, in the same order both ways.
 */
package ssa;

import java.io.IOException;

/**
 * Times: 10. The fraction is in nanoseconds.
 */
class s_AttrValTime extends s_AttrVal
{
  private int hour, minute, second, fraction;

  s_AttrValTime(s_AttrType satype)
  {
    super(satype);
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue)
    {
      s_isBlob = rpc.s_read_bool();
      hour = rpc.s_read_int();
      minute = rpc.s_read_int();
      second = rpc.s_read_int();
      fraction = rpc.s_read_int();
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
      rpc.s_write_int(hour);
      rpc.s_write_int(minute);
      rpc.s_write_int(second);
      rpc.s_write_int(fraction);
    }
  }

  void s_clear()
  {
    valueUnSet();
    hour = minute = second = fraction = 0;
  }

  /**
   * Does no null check, so a null value returns the previous fields, or zeros after s_clear.
   */
  SsaTime GetTimeData(SsaTime t)
  {
    t.hour = hour;
    t.minute = minute;
    t.second = second;
    t.fraction = fraction;
    return t;
  }

  void SetTimeParam(SsaTime t)
  {
    hour = t.hour;
    minute = t.minute;
    second = t.second;
    fraction = t.fraction;
    valueSet();
  }
}
