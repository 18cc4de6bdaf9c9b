/*
 * Holds one timestamp column or parameter value in an SsaTimestamp and converts it to and from the
 * JDBC date and time types. Getters first refill s_value through getData from the statement
 * handle, then format or build the requested object, and conversion failures go to s_InvDt.
 * Setters only fill the fields of s_value. setParameterData later sends that value to the
 * statement under the connection mutex, so a setter must come before setParameterData for the
 * value to be bound.
 */
package solid.jdbc;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.SsaTimestamp;

/**
 * JDBC Timestamp type. This class is used by SolidTA to hold and process
 * the SQL_TIMESTAMP_STRUCT type (Timestamp).
 * 
 */


class SolidTTs extends SolidTA
{
  /**
   * Shared calendar that setTimestamp(Timestamp) uses to split a value into fields. setTime(Time)
   * reads its date fields, so a time-only value takes the date of the last Timestamp set through
   * it, or the date this object was built if none was set.
   */
  private Calendar 	     gc = new GregorianCalendar();
  private SsaTimestamp       s_value = new SsaTimestamp();
  private int 		     nanos;
  /**
   * Year minus 1900 and zero-based month, refilled by each getData call in the form the deprecated
   * Timestamp constructor expects.
   */
  private int 		     year = 0;
  private int 		     month = 0;

  SolidTTs(SolidConnection connection, int s_columnnumber_, SSA_STMT stmt)
  {
    super(connection, stmt, s_columnnumber_);
    SolidDriver.println("SolidTTs' Constructor begin ...", 3);
    this.s_columnnumber_ = s_columnnumber_;
  }

  private SsaTimestamp getData() throws SQLException
  {
    try
    {
      // The handler receives s_value and its result replaces s_value. An SsaException is passed to
      // the connection with its own text, state and code, and an IOException with state 08S01.
      s_value = stmtHandler_.GetTimestampData(s_columnnumber_, s_value);
    }
    catch(SsaException e)
    {
      s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    catch(IOException ioe)
    {
      s_connection.s_AddAndThrowError("08S01");  // TCP/IP problem.
    }
    // A stored year Y becomes Y - 1900, and a stored month of 1 becomes 0.
    year = s_value.year - 1900;
    month = s_value.month - 1;
    return s_value;
  }
  
  private void setData() throws SQLException
  {
    try
    {
      //    Multiple threads may be using the same stmtHandler.
      synchronized(s_connection.s_mutex) 
      {
	stmtHandler_.SetTimestampParam(s_columnnumber_, s_value);
      }
    }
    catch(SsaException e)
    {
      s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    catch(IOException ioe)
    {
      // A network failure while binding is reported with HYT00, while reads report 08S01.
      s_connection.s_AddAndThrowError("HYT00");  // TCP/IP problem.
    }
  }
  
  void s_clear()
  {
    s_value = null;
  }

  String getString(SolidResultSet rs) throws SQLException
  {
    getData();
    // The year is left-padded with zeros to at least four digits and the fraction to nine; the
    // other fields get a leading zero below 10. For example, year 987 with fraction 5000 yields
    // "0987-" at the start and ".000005000" at the end.
    String sYear = s_value.year + "";
    while(sYear.length() < 4)
    {
      sYear = "0" + sYear;
    }
    String sMonth = s_value.month < 10 ? "0" : "";
    sMonth = sMonth + s_value.month;

    String sDay = s_value.day < 10 ? "0" : "";
    sDay = sDay + s_value.day;

    String sHour = s_value.hour < 10 ? "0" : "";
    sHour = sHour + s_value.hour;

    String sMin = s_value.minute < 10 ? "0" : "";
    sMin = sMin + s_value.minute;

    String sSec = s_value.second < 10 ? "0" : "";
    sSec = sSec + s_value.second;

    String sFract = s_value.fraction + "";
    while(sFract.length() < 9)
    {
      sFract = "0" + sFract;
    }
    return sYear + "-" + sMonth + "-" + sDay + " " + 
      sHour + ":" + sMin + ":" + sSec + "." + sFract;
  }

  void setString(String value) throws SQLException
  {
    try
    {
      setTimestamp(java.sql.Timestamp.valueOf(value));
    }
    catch(Exception e)
    {
      s_InvDt();
    }
  }

  java.sql.Date getDate(SolidResultSet rs) throws SQLException
  {
    java.sql.Date dateValue = null;

    try
    {
      getData();
      // Month and day are not zero-padded here, and Date.valueOf accepts one- or two-digit month
      // and day. Any exception in the block, including an SQLException from the fetch, is sent to
      // s_InvDt, and dateValue stays null.
      dateValue = java.sql.Date.valueOf(s_value.year + "-"+
				    s_value.month + "-" +
				    s_value.day);
    }
    catch(Exception e)
    {
      s_InvDt();
    }
    return dateValue;
  }

  java.sql.Date getDate(SolidResultSet rs, Calendar cal) throws SQLException
  {
    java.sql.Date dateValue = null;

    try
    {
      getData();
      dateValue = java.sql.Date.valueOf(s_value.year + "-"+
				    s_value.month + "-" +
				    s_value.day);
      // The calendar is only set to the value read; the returned Date is built the same way as in
      // the one-argument form.
      cal.setTime(dateValue);
    }
    catch(Exception e)
    {
      s_InvDt();
    }
    return dateValue;
  }

  java.sql.Time getTime(SolidResultSet rs) throws SQLException
  {
    java.sql.Time timeValue = null;
    try
    {
      getData();
      // Time.valueOf takes the hour, minute and second only, so the stored fraction is dropped.
      timeValue = java.sql.Time.valueOf(s_value.hour + ":" +
				    s_value.minute + ":" +
				    s_value.second);
    }
    catch(Exception e)
    {
      s_InvDt();
    }
    return timeValue;
  }

  java.sql.Time getTime(SolidResultSet rs, Calendar cal) throws SQLException
  {
    java.sql.Time timeValue = null;
    try
    {
      getData();
      timeValue = java.sql.Time.valueOf(s_value.hour + ":" +
				    s_value.minute + ":" +
				    s_value.second);
      cal.setTime(timeValue);
    }
    catch(Exception e)
    {
      s_InvDt();
    }
    return timeValue;
  }

  Timestamp getTimestamp(SolidResultSet rs) throws SQLException
  {
    Timestamp timestampValue = null;
    try
    {
      getData();
      // Uses the year and month that getData has just prepared, and passes the fraction as
      // nanoseconds.
      timestampValue = new Timestamp(year,
				     month,
				     s_value.day,
				     s_value.hour,
				     s_value.minute,
				     s_value.second,
				     s_value.fraction);
      }
    catch(Exception e)
    {
      s_InvDt();
    }
    return timestampValue;
  }

  Timestamp getTimestamp(SolidResultSet rs, Calendar cal) throws SQLException
  {
    Timestamp timestampValue = null;
    try
    {
      getData();
      timestampValue = new Timestamp(year,
				     month,
				     s_value.day,
				     s_value.hour,
				     s_value.minute,
				     s_value.second,
				     s_value.fraction);
      cal.setTime(timestampValue);
    }
    catch(Exception e)
    {
      s_InvDt();
    }
    return timestampValue;
  }

  void setTimestamp(Timestamp value) throws SQLException
  {
    setTimestamp(value, gc);
  }

  /**
   * Fills s_value from the calendar's view of value, so the calendar's time zone decides the
   * fields. The fraction comes from getNanos for a Timestamp, otherwise from milliseconds times
   * 1,000,000, so 250 ms gives 250000000.
   */
  void setTimestamp(java.util.Date value, Calendar cal) throws SQLException
  {
    cal.setTime(value);
    s_value.year = cal.get(Calendar.YEAR);
    // Calendar.MONTH is zero-based, while the stored month runs from 1 to 12.
    s_value.month =
      cal.get(Calendar.MONTH) + 1;
    s_value.day = cal.get(Calendar.DATE);
    s_value.hour = cal.get(Calendar.HOUR_OF_DAY);
    s_value.minute = cal.get(Calendar.MINUTE);
    s_value.second = cal.get(Calendar.SECOND);
    if(value instanceof Timestamp)
    {
      s_value.fraction = ((Timestamp)value).getNanos();
    }
    else
    {
      s_value.fraction =
	cal.get(Calendar.MILLISECOND) * 1000000;
    }
  }

  void setDate(java.sql.Date value) throws SQLException
  {
    // The deprecated Date getters return years since 1900 and a zero-based month. The time fields
    // are zeroed, so the stored value is midnight.
    s_value.year = 1900 + value.getYear();
    s_value.month = value.getMonth() + 1;
    s_value.day = value.getDate();
    s_value.hour = s_value.minute = s_value.second = s_value.fraction = 0;
  }

  void setDate(java.util.Date value, Calendar cal) throws SQLException
  {
    setTimestamp(value, cal);
  }

  void setTime(java.sql.Time value) throws SQLException
  {
    s_value.year = gc.get(Calendar.YEAR);
    s_value.month = gc.get(Calendar.MONTH) + 1;
    s_value.day = gc.get(Calendar.DATE);
    s_value.hour = value.getHours();
    s_value.minute = value.getMinutes();
    s_value.second = value.getSeconds();
    s_value.fraction = 0;
  }

  void setTime(java.util.Date value, Calendar cal) throws SQLException
  {
    cal.setTime(value);
    // Year, month and day are all set to 0, so only the time-of-day fields and the millisecond
    // fraction carry data.
    s_value.year = s_value.month = s_value.day = 0;
    s_value.hour = cal.get(Calendar.HOUR_OF_DAY);
    s_value.minute = cal.get(Calendar.MINUTE);
    s_value.second = cal.get(Calendar.SECOND);
    s_value.fraction = cal.get(Calendar.MILLISECOND) * 1000000;
  }
  
  public void setParameterData() throws SQLException
  {
    // Sends whatever the last setter placed in s_value.
    setData();
    return;
  }

}
