/*
 * Holds a full timestamp as seven int fields and copies them to and from an SsaTimestamp. Over
 * s_Rpc the fields follow the null and blob flags, year first and fraction last, and read_value
 * and write_value must keep that same order.
 */
package ssa;

import java.io.IOException;

/**
 * Timestamps: 11. The fraction is in nanoseconds.
 */
class s_AttrValTimestamp extends s_AttrVal
{
  private int year, month, day, hour, minute, second, fraction;

  s_AttrValTimestamp(s_AttrType satype)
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
      hour = rpc.s_read_int();
      minute = rpc.s_read_int();
      second = rpc.s_read_int();
      // A null read skips all seven fields, so earlier values stay until s_clear or a new set.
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
      // The blob flag is always written false for this kind, whatever read_value stored.
      rpc.s_write_bool(false);
      rpc.s_write_int(year);
      rpc.s_write_int(month);
      rpc.s_write_int(day);
      rpc.s_write_int(hour);
      rpc.s_write_int(minute);
      rpc.s_write_int(second);
      rpc.s_write_int(fraction);
    }
  }

  void s_clear()
  {
    valueUnSet();
    year = month = day = hour = minute = second = fraction = 0;
  }

  SsaTimestamp GetTimestampData(SsaTimestamp ts)
  {
    ts.year = year;
    ts.month = month;
    ts.day = day;
    ts.hour = hour;
    ts.minute = minute;
    ts.second = second;
    ts.fraction = fraction;
    return ts;
  }

  void SetTimestampParam(SsaTimestamp ts)
  {
    year = ts.year;
    month = ts.month;
    day = ts.day;
    hour = ts.hour;
    minute = ts.minute;
    second = ts.second;
    fraction = ts.fraction;
    valueSet();
  }
}
