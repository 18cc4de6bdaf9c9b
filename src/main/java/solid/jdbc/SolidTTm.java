/*
 * Converts one SQL time column or parameter between the server's hour, minute, second and fraction
 * fields and JDBC String, Time and Timestamp values. Reads go through getData, which refills
 * s_value from the statement before each conversion. Setters only write s_value, and
 * setParameterData later hands it to the statement while holding the connection's mutex. The
 * single s_value is shared by both paths, so a read after a set replaces the pending parameter.
 */
package solid.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.SsaTime;

/**
 * JDBC Time type. This class is used by SolidTA to hold and process
 * the SQL_TIME_STRUCT type (Time).
 */
class SolidTTm extends SolidTA
{
  private SsaTime s_value = new SsaTime();

  SolidTTm(SolidConnection connection, int s_columnnumber_, SSA_STMT stmt)
  {
    super(connection, stmt, s_columnnumber_);
  }

  private SsaTime getData() throws SQLException
  {
    try
    {
      // Keeps the object the call returns rather than assuming the argument was filled in place.
      s_value = stmtHandler_.GetTimeData(s_columnnumber_, s_value);
    }
    catch(SsaException e)
    {
      // Server errors keep their own text, SQLSTATE and native code, while I/O failures below are
      // reported as SQLSTATE 08S01.
      s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    catch(IOException ioe)
    {
      s_connection.s_AddAndThrowError("08S01");  // TCP/IP problem.
    }
    return s_value;
  }

  String getString(SolidResultSet rs) throws SQLException
  {
    getData();
    // Pads each field to two digits and leaves out the fraction: hour 9, minute 5, second 30 gives
    // "09:05:30".
    return (s_value.hour < 10 ? "0" : "") + s_value.hour + ":" +
      (s_value.minute < 10 ? "0" : "") + s_value.minute + ":" +
      (s_value.second < 10 ? "0" : "") + s_value.second;
  }

  void setString(String value) throws SQLException
  {
    try
    {
      // Time.valueOf needs the hh:mm:ss form, so a string without two colons, or null, throws, and
      // any exception becomes s_InvDt.
      setTime(Time.valueOf(value));
    }
    catch(Exception e)
    {
      s_InvDt();
    }
  }

  Time getTime(SolidResultSet rs) throws SQLException
  {
    getData();
    // The deprecated constructor reads the fields in the JVM's default time zone on 1 January
    // 1970, and the fraction is dropped.
    return new Time(s_value.hour, s_value.minute, s_value.second);
  }

  /**
   * The time is read as a wall-clock time in the calendar's time zone.
   */
  Time getTime(SolidResultSet rs, Calendar cal) throws SQLException
  {
    getData();
    // Clearing first drops any milliseconds or other fields left in the caller's calendar, which
    // would otherwise carry into the result.
    cal.clear();
    cal.set(1970, Calendar.JANUARY, 1, s_value.hour, s_value.minute, s_value.second);
    return new Time(cal.getTimeInMillis());
  }

  /**
   * The date part is 1 January 1970.
   */
  Timestamp getTimestamp(SolidResultSet rs) throws SQLException
  {
    getData();
    // Year 70 is 1900+70 and month 0 is January, and the fraction goes in as nanoseconds.
    return new Timestamp(70, 0, 1, s_value.hour, s_value.minute, s_value.second, s_value.fraction);
  }

  void setTime(Time value) throws SQLException
  {
    s_value.hour = value.getHours();
    s_value.minute = value.getMinutes();
    s_value.second = value.getSeconds();
    // Time carries no sub-second part here, so a fraction left from an earlier read or set is
    // cleared.
    s_value.fraction = 0;
  }

  void setTime(java.util.Date value, Calendar cal) throws SQLException
  {
    // The calendar's time zone decides the hour, and the caller's calendar is changed as a side
    // effect.
    cal.setTime(value);
    s_value.hour = cal.get(Calendar.HOUR_OF_DAY);
    s_value.minute = cal.get(Calendar.MINUTE);
    s_value.second = cal.get(Calendar.SECOND);
    s_value.fraction = 0;
  }

  void setTimestamp(Timestamp value) throws SQLException
  {
    // Going through milliseconds keeps only the time of day in the default time zone, and
    // nanoseconds are lost because setTime sets the fraction to 0.
    setTime(new Time(value.getTime()));
  }

  public void setParameterData() throws SQLException
  {
    try
    {
      // Holds the connection's mutex while sending, so calls locked on the same object run one at
      // a time.
      synchronized(s_connection.s_mutex)
      {
        stmtHandler_.SetTimeParam(s_columnnumber_, s_value);
      }
    }
    catch(SsaException e)
    {
      s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    catch(IOException ioe)
    {
      s_connection.s_AddAndThrowError("HYT00");  // TCP/IP problem.
    }
  }
}
