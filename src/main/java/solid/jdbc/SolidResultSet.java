/*
 * Gives read-only JDBC ResultSet access to the cursor of a statement handle, one row at a time.
 * Every cursor move ends in s_fetch, which calls the handle's next, previous or relative fetch
 * under the connection's s_mutex. s_moveTo turns first, last, absolute, relative and the
 * before/after positions into steps of next() or a single relative fetch, and keeps s_row and
 * s_rowcount in step with the handle. Each column getter first calls s_null, which checks that the
 * set is open and the column is in range and records NULL for wasNull; only then does that
 * column's type assigner read the value. Name getters resolve the name with findColumn, row
 * changes go to s_ReadOnly, and the remaining unsupported features call the connection's nosupp.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Read-only result set over the cursor of a statement handle. Column values are read by the type
 * assigners of the statement (tas, 1-based). A scrollable result set moves with the handle's next,
 * previous and relative fetches, counting rows as it goes.
 */
public class SolidResultSet implements ResultSet {

	/**
	 * Number of columns; valid column numbers run from 1 to this value, checked in s_null and
	 * scanned in findColumn.
	 */
	int s_rs_colcount;
	private SolidStatement s_statement;
	private SolidConnection s_connection;
	/**
	 * Handle of the cursor, taken from the statement; every fetch or free on it here runs inside
	 * the connection's s_mutex.
	 */
	private SSA_STMT s_stmtHandler;
	/**
	 * Type assigners indexed by column number, so the getters never read entry 0; tas[c] turns the
	 * current row's value of column c into the requested Java type.
	 */
	private SolidTA[] tas;
	/**
	 * Column names by number, filled by the first findColumn call; index 0 stays empty.
	 */
	private String[] s_names = null;
	private boolean s_closed = false;
	/**
	 * Set by each s_null call, so wasNull reports on the most recent getter; later moves and close
	 * leave it as it is.
	 */
	private boolean s_wasnull = false;
	/** The current row, 0 before the first, -1 after the last. */
	private int s_row = 0;
	/** The number of rows, known once the last row has been passed; -1 before. */
	private int s_rowcount = -1;
	/**
	 * Stored by setFetchDirection and returned by getFetchDirection; the fetch paths here do not
	 * read it.
	 */
	private int s_fetchdirection = FETCH_FORWARD;
	/**
	 * Fetch size, never negative once set, kept only for getFetchSize.
	 */
	private int s_fetchsize = 0;

	/**
	 * Takes the connection and handle from the statement, so this set reads the cursor that the
	 * statement holds. tas needs at least colcount + 1 entries for the getters to index it by
	 * column number.
	 */
	public SolidResultSet(SolidStatement stmt, int colcount, SolidTA[] tas) {
		s_statement = stmt;
		s_connection = stmt.s_connection;
		s_stmtHandler = stmt.s_stmtHandler;
		s_rs_colcount = colcount;
		this.tas = tas;
	}

	public boolean isClosed() throws SQLException {
		return s_closed;
	}

	/**
	 * Guard run first by the moves and getters; after close it reports D24000.
	 */
	private void s_ChkOpen() throws SQLException {
		if (s_closed)
			s_connection.s_AddAndThrowError("D24000");
	}

	/**
	 * Checks the column number and whether its value is NULL, which wasNull then tells.
	 */
	private boolean s_null(int column) throws SQLException {
		// The open check comes before the range check, so a closed set reports D24000 even for a
		// bad column number.
		s_ChkOpen();
		// Column 0, or a column past the count (for example 5 in a 4-column set), reports D1002
		// before the handle is asked.
		if (column < 1 || column > s_rs_colcount)
			s_connection.s_AddAndThrowError("D1002");
		try {
			s_wasnull = s_stmtHandler.ColumnIsNULL(column);
		} catch (SsaException e) {
			// Server errors keep their own text, state and code; an IOException from the handle
			// becomes 08S01.
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		} catch (IOException e) {
			s_connection.s_AddAndThrowError("08S01");
		}
		return s_wasnull;
	}

	/** how: 0 next, 1 previous, 2 relative by offset. */
	private boolean s_fetch(int how, int offset) throws SQLException {
		try {
			// The mutex serializes this fetch with other calls on the connection that lock
			// s_mutex.
			synchronized (s_connection.s_mutex) {
				if (how == 0)
					return s_stmtHandler.FetchNext();
				if (how == 1)
					return s_stmtHandler.FetchPrev();
				return s_stmtHandler.FetchRelative(offset);
			}
		} catch (SsaException e) {
			// A 08S01 failure also marks the connection closed before the error is reported.
			if ("08S01".equals(e.sqlstate))
				s_connection.isClosed = true;
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
		// Reached only when the error call comes back; the move then counts as failed.
		return false;
	}

	private void s_ChkScroll() throws SQLException {
		s_ChkOpen();
		// The type is read from the statement on each call, and a forward-only set reports D1100
		// for any scroll move.
		if (getType() == TYPE_FORWARD_ONLY)
			s_connection.s_AddAndThrowError("D1100");
	}

	/**
	 * Moves to row target (0 before the first row; past the last row, after it). Forward it steps
	 * with next, backward with one relative fetch.
	 */
	private boolean s_moveTo(int target) throws SQLException {
		// After the last row s_rowcount is known, because next() sets it when it sets -1. A target
		// past the end leaves the cursor where it is. Otherwise one previous fetch puts the handle
		// on the last row, or back before the first when the set is empty (s_rowcount 0).
		if (s_row == -1) {
			if (target > s_rowcount)
				return false;
			s_row = s_fetch(1, 0) ? s_rowcount : 0;
		}
		// Forward moves step with next(), which keeps s_row and s_rowcount right. Example: on row
		// 1 of a 3-row set with target 5, it steps to rows 2 and 3, then the fourth fetch fails,
		// leaving s_rowcount 3, s_row -1 and a result of false.
		if (target > s_row) {
			while (s_row != target)
				if (!next())
					return false;
			return true;
		}
		// Backward moves use one relative fetch by the difference; for example, row 5 to row 2
		// fetches relative -3, and target 0 moves by -s_row to before the first row. s_row takes
		// the target whatever the fetch returns.
		if (target < s_row) {
			boolean on = s_fetch(2, target - s_row);
			s_row = target;
			return on;
		}
		// Same row: true on a row, false before the first.
		return s_row > 0;
	}

	/**
	 * When the count is unknown, it is found by walking to the end, which leaves the cursor after
	 * the last row; callers then move to where they need to be.
	 */
	private int s_rowCount() throws SQLException {
		if (s_rowcount < 0)
			s_moveTo(Integer.MAX_VALUE);
		return s_rowcount;
	}

	/**
	 * A plain forward step that checks only that the set is open, so forward-only sets use it too.
	 */
	public boolean next() throws SQLException {
		s_ChkOpen();
		// After the last row no fetch is issued.
		if (s_row == -1)
			return false;
		if (s_fetch(0, 0)) {
			s_row++;
			return true;
		}
		// The failed fetch comes right after the last row, so the current row number is the count.
		// Example: after rows 1 to 3 the fourth fetch fails and s_rowcount becomes 3; an empty set
		// gives 0.
		s_rowcount = s_row;
		s_row = -1;
		return false;
	}

	public boolean previous() throws SQLException {
		s_ChkScroll();
		if (s_row == 0)
			return false;
		// From after the last row the target is the last row; otherwise it is one row back, so row
		// 1 goes to 0, before the first.
		return s_moveTo(s_row == -1 ? s_rowcount : s_row - 1);
	}

	public boolean first() throws SQLException {
		s_ChkScroll();
		// From before the first row this is one next(); from a later row it is one relative fetch
		// back.
		return s_moveTo(1);
	}

	public boolean last() throws SQLException {
		s_ChkScroll();
		// s_rowCount may first walk to the end; from there s_moveTo lands on the last row with a
		// previous fetch. With no rows the target is 0 and the result is false.
		return s_moveTo(s_rowCount());
	}

	public void beforeFirst() throws SQLException {
		s_ChkScroll();
		s_moveTo(0);
	}

	public void afterLast() throws SQLException {
		s_ChkScroll();
		// Integer.MAX_VALUE is past any count, so s_moveTo steps with next() until rows run out,
		// or returns at once if the cursor is already after the last row.
		s_moveTo(Integer.MAX_VALUE);
	}

	/**
	 * A negative row counts back from the last row, -1 being the last.
	 */
	public boolean absolute(int row) throws SQLException {
		s_ChkScroll();
		// Example with 10 rows: -1 gives 10, -3 gives 8, and -20 gives max(0, -9) = 0, before the
		// first row. A positive row past the end leaves the cursor after the last, and 0 moves it
		// before the first.
		if (row < 0)
			row = Math.max(0, s_rowCount() + 1 + row);
		return s_moveTo(row);
	}

	public boolean relative(int rows) throws SQLException {
		s_ChkScroll();
		// After the last row the position counts as s_rowcount + 1, so with 10 rows relative(-2)
		// goes to row 9. A target below 1 clamps to 0, before the first row.
		int from = s_row == -1 ? s_rowcount + 1 : s_row;
		return s_moveTo(Math.max(0, from + rows));
	}

	public int getRow() throws SQLException {
		s_ChkOpen();
		// Before the first row and after the last row both read as 0.
		return s_row > 0 ? s_row : 0;
	}

	/**
	 * A scrollable result looks one row ahead when the number of rows is not known yet.
	 */
	public boolean isBeforeFirst() throws SQLException {
		s_ChkOpen();
		// Peeks with next() and then s_moveTo(0). With rows, s_row returns to 0 and the count
		// stays unknown. With none, next() sets s_rowcount to 0 and the previous fetch in s_moveTo
		// leaves s_row at 0, so the answer is false. A forward-only set skips the peek and answers
		// true while the count is unknown.
		if (s_row == 0 && s_rowcount < 0 && getType() != TYPE_FORWARD_ONLY) {
			next();
			s_moveTo(0);
		}
		return s_row == 0 && s_rowcount != 0;
	}

	public boolean isAfterLast() throws SQLException {
		s_ChkOpen();
		// An empty set never counts as after its last row, since its s_rowcount is 0.
		return s_row == -1 && s_rowcount > 0;
	}

	public boolean isFirst() throws SQLException {
		s_ChkOpen();
		return s_row == 1;
	}

	/**
	 * Looks one row ahead when the number of rows is not known yet.
	 */
	public boolean isLast() throws SQLException {
		s_ChkOpen();
		// Positions before the first row and after the last row are never the last row.
		if (s_row < 1)
			return false;
		// With an unknown count, a successful next() means more rows follow, and s_moveTo goes
		// back to the saved row by a relative fetch of -1. A failed next() sets s_rowcount to the
		// saved row, and s_moveTo brings the cursor back to it with a previous fetch, so the test
		// below holds.
		if (s_rowcount < 0) {
			int row = s_row;
			if (next()) {
				s_moveTo(row);
				return false;
			}
			s_moveTo(row);
		}
		return s_row == s_rowcount;
	}

	public void close() throws SQLException {
		if (s_closed)
			return;
		// The set is marked closed before the handle is freed, so a second close returns at once
		// even if freeing failed.
		s_closed = true;
		try {
			synchronized (s_connection.s_mutex) {
				// FreeStmt(0) runs under the connection's mutex, like the fetches.
				s_stmtHandler.FreeStmt(0);
			}
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}

	/**
	 * Reports the NULL state of the last column a getter read; it is false until one has been
	 * read.
	 */
	public boolean wasNull() throws SQLException {
		return s_wasnull;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		s_ChkOpen();
		// A new metadata object is built on each call.
		return new SolidResultSetMetaData(this, s_statement);
	}

	/**
	 * Column names are compared ignoring case; an unknown name raises D0022.
	 */
	public int findColumn(String columnName) throws SQLException {
		s_ChkOpen();
		// Names are read once from the statement's column properties and cached for later lookups.
		if (s_names == null) {
			s_names = new String[s_rs_colcount + 1];
			for (int col = 1; col <= s_rs_colcount; col++)
				s_names[col] = s_statement.s_createColProp(col).s_ci_name;
		}
		// A linear, case-insensitive scan: with duplicate names the lowest column number wins, and
		// a null name matches none.
		for (int col = 1; col <= s_rs_colcount; col++)
			if (columnName != null && columnName.equalsIgnoreCase(s_names[col]))
				return col;
		// An unknown name reports D0022; the 0 after it is returned only if that call comes back.
		s_connection.s_AddAndThrowError("D0022");
		return 0;
	}

	/**
	 * Each getter runs s_null first. A NULL value yields null, false or 0 without calling the type
	 * assigner; otherwise tas[c] reads the value of the current row.
	 */
	public String getString(int c) throws SQLException { return s_null(c) ? null : tas[c].getString(this); }
	public boolean getBoolean(int c) throws SQLException { return s_null(c) ? false : tas[c].getBoolean(this); }
	public byte getByte(int c) throws SQLException { return s_null(c) ? 0 : tas[c].getByte(this); }
	public short getShort(int c) throws SQLException { return s_null(c) ? 0 : tas[c].getShort(this); }
	public int getInt(int c) throws SQLException { return s_null(c) ? 0 : tas[c].getInt(this); }
	public long getLong(int c) throws SQLException { return s_null(c) ? 0 : tas[c].getLong(this); }
	public float getFloat(int c) throws SQLException { return s_null(c) ? 0 : tas[c].getFloat(this); }
	public double getDouble(int c) throws SQLException { return s_null(c) ? 0 : tas[c].getDouble(this); }
	/**
	 * The scale is passed on to the assigner, which builds the BigDecimal with it.
	 */
	public BigDecimal getBigDecimal(int c, int scale) throws SQLException { return s_null(c) ? null : tas[c].getBigDecimal(this, scale); }
	public BigDecimal getBigDecimal(int c) throws SQLException { return s_null(c) ? null : tas[c].getBigDecimal(this); }
	public byte[] getBytes(int c) throws SQLException { return s_null(c) ? null : tas[c].getBytes(this); }
	public Date getDate(int c) throws SQLException { return s_null(c) ? null : tas[c].getDate(this); }
	public Date getDate(int c, Calendar cal) throws SQLException { return s_null(c) ? null : tas[c].getDate(this, cal); }
	public Time getTime(int c) throws SQLException { return s_null(c) ? null : tas[c].getTime(this); }
	public Time getTime(int c, Calendar cal) throws SQLException { return s_null(c) ? null : tas[c].getTime(this, cal); }
	public Timestamp getTimestamp(int c) throws SQLException { return s_null(c) ? null : tas[c].getTimestamp(this); }
	public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { return s_null(c) ? null : tas[c].getTimestamp(this, cal); }
	public InputStream getAsciiStream(int c) throws SQLException { return s_null(c) ? null : tas[c].getAsciiStream(this); }
	public InputStream getUnicodeStream(int c) throws SQLException { return s_null(c) ? null : tas[c].getUnicodeStream(this); }
	public InputStream getBinaryStream(int c) throws SQLException { return s_null(c) ? null : tas[c].getBinaryStream(this); }
	public Reader getCharacterStream(int c) throws SQLException { return s_null(c) ? null : tas[c].getCharacterStream(this); }

	/**
	 * The Java object of the column's type code, as getColumnClassName names it.
	 */
	public Object getObject(int c) throws SQLException {
		// NULL is checked first, so no assigner runs for a NULL value.
		if (s_null(c))
			return null;
		// The column's type code from the statement picks the getter. Codes -6, 5 and 4 share
		// getInt, 6 and 8 share getDouble, and primitives are boxed. Codes 2 and 3 give a
		// BigDecimal, 9 to 11 give Date, Time and Timestamp, and -2 to -4 give byte arrays.
		switch (s_statement.s_createColProp(c).s_ci_sqltype) {
		case -7:
			return Boolean.valueOf(tas[c].getBoolean(this));
		case -6:
		case 5:
		case 4:
			return Integer.valueOf(tas[c].getInt(this));
		case -5:
			return Long.valueOf(tas[c].getLong(this));
		case 7:
			return Float.valueOf(tas[c].getFloat(this));
		case 6:
		case 8:
			return Double.valueOf(tas[c].getDouble(this));
		case 2:
		case 3:
			return tas[c].getBigDecimal(this);
		case 9:
			return tas[c].getDate(this);
		case 10:
			return tas[c].getTime(this);
		case 11:
			return tas[c].getTimestamp(this);
		case -2:
		case -3:
		case -4:
			return tas[c].getBytes(this);
		}
		// Any code not listed above reads as a String.
		return tas[c].getString(this);
	}

	/**
	 * Name getters resolve the name with findColumn, which reports D0022 for an unknown name, and
	 * then call the column-number version.
	 */
	public String getString(String n) throws SQLException { return getString(findColumn(n)); }
	public boolean getBoolean(String n) throws SQLException { return getBoolean(findColumn(n)); }
	public byte getByte(String n) throws SQLException { return getByte(findColumn(n)); }
	public short getShort(String n) throws SQLException { return getShort(findColumn(n)); }
	public int getInt(String n) throws SQLException { return getInt(findColumn(n)); }
	public long getLong(String n) throws SQLException { return getLong(findColumn(n)); }
	public float getFloat(String n) throws SQLException { return getFloat(findColumn(n)); }
	public double getDouble(String n) throws SQLException { return getDouble(findColumn(n)); }
	public BigDecimal getBigDecimal(String n, int scale) throws SQLException { return getBigDecimal(findColumn(n), scale); }
	public BigDecimal getBigDecimal(String n) throws SQLException { return getBigDecimal(findColumn(n)); }
	public byte[] getBytes(String n) throws SQLException { return getBytes(findColumn(n)); }
	public Date getDate(String n) throws SQLException { return getDate(findColumn(n)); }
	public Date getDate(String n, Calendar cal) throws SQLException { return getDate(findColumn(n), cal); }
	public Time getTime(String n) throws SQLException { return getTime(findColumn(n)); }
	public Time getTime(String n, Calendar cal) throws SQLException { return getTime(findColumn(n), cal); }
	public Timestamp getTimestamp(String n) throws SQLException { return getTimestamp(findColumn(n)); }
	public Timestamp getTimestamp(String n, Calendar cal) throws SQLException { return getTimestamp(findColumn(n), cal); }
	public InputStream getAsciiStream(String n) throws SQLException { return getAsciiStream(findColumn(n)); }
	public InputStream getUnicodeStream(String n) throws SQLException { return getUnicodeStream(findColumn(n)); }
	public InputStream getBinaryStream(String n) throws SQLException { return getBinaryStream(findColumn(n)); }
	public Reader getCharacterStream(String n) throws SQLException { return getCharacterStream(findColumn(n)); }
	public Object getObject(String n) throws SQLException { return getObject(findColumn(n)); }

	/**
	 * No warnings are kept, so this returns null and clearWarnings has nothing to clear.
	 */
	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	public Statement getStatement() throws SQLException {
		return s_statement;
	}

	public int getType() throws SQLException {
		// The statement is asked on each call, so the scroll checks follow its current result set
		// type.
		return s_statement.getResultSetType();
	}

	public int getConcurrency() throws SQLException {
		// Always read-only, matching the update methods below.
		return CONCUR_READ_ONLY;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Only the three fetch constants are accepted; any other value reports D1104.
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
			s_connection.s_AddAndThrowError("D1104");
		// Reverse or unknown direction needs an open scrollable set, while forward is accepted
		// even on a closed or forward-only set.
		if (direction != FETCH_FORWARD)
			s_ChkScroll();
		s_fetchdirection = direction;
	}

	public int getFetchDirection() throws SQLException {
		return s_fetchdirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		// A negative size is reported through s_InvArg; 0 is allowed.
		if (rows < 0)
			s_connection.s_InvArg();
		s_fetchsize = rows;
	}

	public int getFetchSize() throws SQLException {
		return s_fetchsize;
	}

	/**
	 * No row is ever changed here, so these three answer false.
	 */
	public boolean rowUpdated() throws SQLException { return false; }
	public boolean rowInserted() throws SQLException { return false; }
	public boolean rowDeleted() throws SQLException { return false; }

	/* The result set is read-only: every change raises D1099. */
	private void s_ReadOnly() throws SQLException { s_connection.s_AddAndThrowError("D1099"); }
	public void updateNull(int c) throws SQLException { s_ReadOnly(); }
	public void updateBoolean(int c, boolean x) throws SQLException { s_ReadOnly(); }
	public void updateByte(int c, byte x) throws SQLException { s_ReadOnly(); }
	public void updateShort(int c, short x) throws SQLException { s_ReadOnly(); }
	public void updateInt(int c, int x) throws SQLException { s_ReadOnly(); }
	public void updateLong(int c, long x) throws SQLException { s_ReadOnly(); }
	public void updateFloat(int c, float x) throws SQLException { s_ReadOnly(); }
	public void updateDouble(int c, double x) throws SQLException { s_ReadOnly(); }
	public void updateBigDecimal(int c, BigDecimal x) throws SQLException { s_ReadOnly(); }
	public void updateString(int c, String x) throws SQLException { s_ReadOnly(); }
	public void updateBytes(int c, byte[] x) throws SQLException { s_ReadOnly(); }
	public void updateDate(int c, Date x) throws SQLException { s_ReadOnly(); }
	public void updateTime(int c, Time x) throws SQLException { s_ReadOnly(); }
	public void updateTimestamp(int c, Timestamp x) throws SQLException { s_ReadOnly(); }
	public void updateAsciiStream(int c, InputStream x, int length) throws SQLException { s_ReadOnly(); }
	public void updateBinaryStream(int c, InputStream x, int length) throws SQLException { s_ReadOnly(); }
	public void updateCharacterStream(int c, Reader x, int length) throws SQLException { s_ReadOnly(); }
	public void updateObject(int c, Object x, int scale) throws SQLException { s_ReadOnly(); }
	public void updateObject(int c, Object x) throws SQLException { s_ReadOnly(); }
	public void updateNull(String n) throws SQLException { s_ReadOnly(); }
	public void updateBoolean(String n, boolean x) throws SQLException { s_ReadOnly(); }
	public void updateByte(String n, byte x) throws SQLException { s_ReadOnly(); }
	public void updateShort(String n, short x) throws SQLException { s_ReadOnly(); }
	public void updateInt(String n, int x) throws SQLException { s_ReadOnly(); }
	public void updateLong(String n, long x) throws SQLException { s_ReadOnly(); }
	public void updateFloat(String n, float x) throws SQLException { s_ReadOnly(); }
	public void updateDouble(String n, double x) throws SQLException { s_ReadOnly(); }
	public void updateBigDecimal(String n, BigDecimal x) throws SQLException { s_ReadOnly(); }
	public void updateString(String n, String x) throws SQLException { s_ReadOnly(); }
	public void updateBytes(String n, byte[] x) throws SQLException { s_ReadOnly(); }
	public void updateDate(String n, Date x) throws SQLException { s_ReadOnly(); }
	public void updateTime(String n, Time x) throws SQLException { s_ReadOnly(); }
	public void updateTimestamp(String n, Timestamp x) throws SQLException { s_ReadOnly(); }
	public void updateAsciiStream(String n, InputStream x, int length) throws SQLException { s_ReadOnly(); }
	public void updateBinaryStream(String n, InputStream x, int length) throws SQLException { s_ReadOnly(); }
	public void updateCharacterStream(String n, Reader x, int length) throws SQLException { s_ReadOnly(); }
	public void updateObject(String n, Object x, int scale) throws SQLException { s_ReadOnly(); }
	public void updateObject(String n, Object x) throws SQLException { s_ReadOnly(); }
	/**
	 * Row-level operations, including moving to the insert row or the current row, go through
	 * s_ReadOnly as well.
	 */
	public void insertRow() throws SQLException { s_ReadOnly(); }
	public void updateRow() throws SQLException { s_ReadOnly(); }
	public void deleteRow() throws SQLException { s_ReadOnly(); }
	public void refreshRow() throws SQLException { s_ReadOnly(); }
	public void cancelRowUpdates() throws SQLException { s_ReadOnly(); }
	public void moveToInsertRow() throws SQLException { s_ReadOnly(); }
	public void moveToCurrentRow() throws SQLException { s_ReadOnly(); }

	/**
	 * Features this set does not offer call the connection's nosupp; the value after it is
	 * returned only if that call comes back.
	 */
	public String getCursorName() throws SQLException { s_connection.nosupp(); return null; }
	public Object getObject(int c, Map map) throws SQLException { s_connection.nosupp(); return null; }
	public Ref getRef(int c) throws SQLException { s_connection.nosupp(); return null; }
	public Blob getBlob(int c) throws SQLException { s_connection.nosupp(); return null; }
	public Clob getClob(int c) throws SQLException { s_connection.nosupp(); return null; }
	public Array getArray(int c) throws SQLException { s_connection.nosupp(); return null; }
	public Object getObject(String n, Map map) throws SQLException { s_connection.nosupp(); return null; }
	public Ref getRef(String n) throws SQLException { s_connection.nosupp(); return null; }
	public Blob getBlob(String n) throws SQLException { s_connection.nosupp(); return null; }
	public Clob getClob(String n) throws SQLException { s_connection.nosupp(); return null; }
	public Array getArray(String n) throws SQLException { s_connection.nosupp(); return null; }

	/**
	 * URL, row id, national-character, XML and LOB access, and stream updates with long lengths or
	 * no length, take the nosupp path rather than s_ReadOnly.
	 */
	public java.net.URL getURL(int c) throws SQLException { s_connection.nosupp(); return null; }
	public java.net.URL getURL(String n) throws SQLException { s_connection.nosupp(); return null; }
	public void updateRef(int c, Ref x) throws SQLException { s_connection.nosupp(); }
	public void updateRef(String n, Ref x) throws SQLException { s_connection.nosupp(); }
	public void updateBlob(int c, Blob x) throws SQLException { s_connection.nosupp(); }
	public void updateBlob(String n, Blob x) throws SQLException { s_connection.nosupp(); }
	public void updateClob(int c, Clob x) throws SQLException { s_connection.nosupp(); }
	public void updateClob(String n, Clob x) throws SQLException { s_connection.nosupp(); }
	public void updateArray(int c, Array x) throws SQLException { s_connection.nosupp(); }
	public void updateArray(String n, Array x) throws SQLException { s_connection.nosupp(); }
	public RowId getRowId(int c) throws SQLException { s_connection.nosupp(); return null; }
	public RowId getRowId(String n) throws SQLException { s_connection.nosupp(); return null; }
	public void updateRowId(int c, RowId x) throws SQLException { s_connection.nosupp(); }
	public void updateRowId(String n, RowId x) throws SQLException { s_connection.nosupp(); }
	/**
	 * Holdability is not offered either, and gives 0 if nosupp returns.
	 */
	public int getHoldability() throws SQLException { s_connection.nosupp(); return 0; }
	public void updateNString(int c, String x) throws SQLException { s_connection.nosupp(); }
	public void updateNString(String n, String x) throws SQLException { s_connection.nosupp(); }
	public void updateNClob(int c, NClob x) throws SQLException { s_connection.nosupp(); }
	public void updateNClob(String n, NClob x) throws SQLException { s_connection.nosupp(); }
	public NClob getNClob(int c) throws SQLException { s_connection.nosupp(); return null; }
	public NClob getNClob(String n) throws SQLException { s_connection.nosupp(); return null; }
	public SQLXML getSQLXML(int c) throws SQLException { s_connection.nosupp(); return null; }
	public SQLXML getSQLXML(String n) throws SQLException { s_connection.nosupp(); return null; }
	public void updateSQLXML(int c, SQLXML x) throws SQLException { s_connection.nosupp(); }
	public void updateSQLXML(String n, SQLXML x) throws SQLException { s_connection.nosupp(); }
	public String getNString(int c) throws SQLException { s_connection.nosupp(); return null; }
	public String getNString(String n) throws SQLException { s_connection.nosupp(); return null; }
	public Reader getNCharacterStream(int c) throws SQLException { s_connection.nosupp(); return null; }
	public Reader getNCharacterStream(String n) throws SQLException { s_connection.nosupp(); return null; }
	public void updateNCharacterStream(int c, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateNCharacterStream(String n, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateAsciiStream(int c, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateBinaryStream(int c, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateCharacterStream(int c, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateAsciiStream(String n, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateBinaryStream(String n, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateCharacterStream(String n, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateBlob(int c, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateBlob(String n, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateClob(int c, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateClob(String n, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateNClob(int c, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateNClob(String n, Reader x, long length) throws SQLException { s_connection.nosupp(); }
	public void updateNCharacterStream(int c, Reader x) throws SQLException { s_connection.nosupp(); }
	public void updateNCharacterStream(String n, Reader x) throws SQLException { s_connection.nosupp(); }
	public void updateAsciiStream(int c, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void updateBinaryStream(int c, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void updateCharacterStream(int c, Reader x) throws SQLException { s_connection.nosupp(); }
	public void updateAsciiStream(String n, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void updateBinaryStream(String n, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void updateCharacterStream(String n, Reader x) throws SQLException { s_connection.nosupp(); }
	public void updateBlob(int c, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void updateBlob(String n, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void updateClob(int c, Reader x) throws SQLException { s_connection.nosupp(); }
	public void updateClob(String n, Reader x) throws SQLException { s_connection.nosupp(); }
	public void updateNClob(int c, Reader x) throws SQLException { s_connection.nosupp(); }
	public void updateNClob(String n, Reader x) throws SQLException { s_connection.nosupp(); }
	/**
	 * Typed getObject and the wrapper checks also go through nosupp, so isWrapperFor gives false
	 * if that call returns.
	 */
	public <T> T getObject(int c, Class<T> type) throws SQLException { s_connection.nosupp(); return null; }
	public <T> T getObject(String n, Class<T> type) throws SQLException { s_connection.nosupp(); return null; }
	public <T> T unwrap(Class<T> iface) throws SQLException { s_connection.nosupp(); return null; }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { s_connection.nosupp(); return false; }
}
