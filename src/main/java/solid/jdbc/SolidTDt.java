/*
 * Reads and writes one date column or parameter as year, month and day fields in s_value, through
 * stmtHandler_. Getters call getData, which refreshes s_value from the server, then format or
 * parse those fields. Setters only fill the fields from a date, timestamp, calendar or text.
 * setParameterData sends the fields through setData while holding the connection mutex.
 */
package solid.jdbc;

import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import ssa.SSA_STMT;
import ssa.SsaDate;
import ssa.SsaException;

/**
 * SolidTDt
 * Date data type access.
 */
class SolidTDt extends SolidTA {
    /**
     * One object reused for reads and writes. GetDateData receives it and returns the value that
     * is stored back.
     */
    private SsaDate s_value;

	SolidTDt(SolidConnection solidconnection, int column, SSA_STMT ssa_stmt)
	{
		super(solidconnection, ssa_stmt, column);
		s_value = new SsaDate();
		s_columnnumber_ = column;
	}

	private SsaDate getData()
	        throws SQLException
	{

		try
		{
			// The current object is passed in, and whatever comes back replaces it.
			s_value = stmtHandler_.GetDateData(s_columnnumber_, s_value);
		}
		catch(SsaException ssaexception)
		{
			s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
		}
		catch(IOException ioexception)
		{
			s_connection.s_AddAndThrowError("08S01");
		}

		return s_value;

	}

	private void setData()
	        throws SQLException
	{

		try
		{
			synchronized(s_connection.s_mutex)
			{
				stmtHandler_.SetDateParam(s_columnnumber_, s_value);
			}
		}
		catch(SsaException ssaexception)
		{
			s_connection.s_AddAndThrowError(ssaexception.errstr, ssaexception.sqlstate, ssaexception.errcode);
		}
		catch(IOException ioexception)
		{
			s_connection.s_AddAndThrowError("HYT00");
		}
		return;

	}

	void s_clear()
	{

	}

	String getString(SolidResultSet solidresultset)
	        throws SQLException
	{

		// Year, month and day are zero-padded to 4, 2 and 2 digits, e.g. year 7 becomes 0007 and
		// month 3 becomes 03.
		String year = "" + getData().year;

		String month, day;
		int len = year.length();
		while (len < 4) {
		    year = "0" + year;
		    len = year.length();
		}

		if(s_value.month < 10)
			month = "0" + s_value.month;
		else
			month = "" + s_value.month;

		if(s_value.day < 10)
			day = "0" + s_value.day;
		else
			day = "" + s_value.day;

		return year + "-" + month + "-" + day;

	}

	void setString(String value)
	        throws SQLException
	{
		try
		{
			// The text must satisfy Date.valueOf. Failures go to s_InvDt, and nothing is sent
			// here.
			setDate(Date.valueOf(value));
			return;
		}
		catch(Exception exception)
		{
			s_InvDt();
		}
		return;

	}


	Date getDate(SolidResultSet solidresultset)
	            throws SQLException
	    {
	            Date date = null;
	            try
	            {
	            	getData();
	                // Month and day may lack leading zeros, because Date.valueOf accepts one-digit
	                // month and day.
	                date = Date.valueOf(s_value.year + "-" + s_value.month + "-" + s_value.day);

	            }
	            catch(Exception exception)
	            {
	                    s_InvDt();
	            }
	            return date;

	            }

	Date getDate(SolidResultSet solidresultset, Calendar cal)
                throws SQLException {
            Date date = null;
            try
            {
                getData();
                date = Date.valueOf(s_value.year + "-" + s_value.month + "-" + s_value.day);
                // The calendar only receives the resulting date, so the date returned is not
                // shifted by the calendar's time zone.
                cal.setTime(date);
            }
            catch(Exception exception)
            {
                    s_InvDt();
            }
            return date;

            }

	void setDate(Date date)
		        throws SQLException
		    {

		         // getYear counts from 1900 and getMonth from 0, hence the two offsets.
		         s_value.year = 1900 + date.getYear();
		         s_value.month = date.getMonth() + 1;
		         s_value.day = date.getDate();

		     }

	public void setDate(java.util.Date date, Calendar cal)
		        throws SQLException
		    {
		         cal.setTime(date);
		         s_value.year = cal.get(Calendar.YEAR);
		         s_value.month = cal.get(Calendar.MONTH) + 1;
		         s_value.day = cal.get(Calendar.DAY_OF_MONTH);

		     }



	 void setTimestamp(Timestamp timestamp)
	            throws SQLException
	    {

	        s_value.year = 1900 + timestamp.getYear();
	        s_value.month = timestamp.getMonth() + 1;
	        s_value.day = timestamp.getDate();

	     }

	 void setTimestamp(Date date, Calendar cal)
             throws SQLException
     {

         cal.setTime(date);
         s_value.year = cal.get(Calendar.YEAR);
         s_value.month = cal.get(Calendar.MONTH) + 1;
         s_value.day = cal.get(Calendar.DAY_OF_MONTH);

      }

	 public void setParameterData() throws SQLException {
		 // Sends the stored fields, so a date set before execution reaches the server only at this
		 // point.
		 this.setData();
	 }
}
