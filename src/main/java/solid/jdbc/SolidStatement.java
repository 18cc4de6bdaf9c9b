/*
 * Runs SQL text on one server statement handle, which is allocated at construction and kept until
 * close. Each execution goes through s_execDirect. Under the connection's mutex it prepares the
 * text, builds one type assigner per result column through dTypeMap, and executes. A row count of
 * -1 becomes a SolidResultSet held in s_resultset, and any other count stays in stmt_rowcount.
 * executeQuery, executeUpdate and execute differ only in which of the two outcomes they accept,
 * and executeBatch replays queued text through executeUpdate. Every path that runs SQL calls s_Chk
 * first, so a closed statement or connection fails before the handle is touched.
 */
package solid.jdbc;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Statement over one server statement handle. Also the base of SolidPreparedStatement, which keeps
 * its parameter assigners in s_parameter_objects (0-based).
 */
public class SolidStatement implements Statement {

	/**
	 * Errors from every method are reported through this connection's s_AddAndThrowError.
	 * Allocating, preparing, executing and freeing the handle all run inside its s_mutex.
	 */
	SolidConnection s_connection;
	/**
	 * Allocated in the constructor and released by close. Each assigner built by dTypeMap uses
	 * this same handle to read columns and send parameters.
	 */
	SSA_STMT s_stmtHandler;
	/** 0 means no limit. */
	int s_maxfieldsize_ = 0;
	/**
	 * Must hold the parameter count before the first parameter lookup in dTypeMap, because that
	 * call sizes s_parameter_objects from it.
	 */
	int param_count_ = 0;
	int col_count_ = 0;
	SolidResultSet s_resultset = null;
	SolidTA[] s_parameter_objects = null;
	/** -1 when the last execution made a result set. */
	int stmt_rowcount = -1;
	/**
	 * Set by addBatch and cleared by clearBatch. executeBatch refuses to run while it is false.
	 */
	boolean is_batch_update = false;
	/**
	 * Queued SQL text in addBatch order; executeBatch runs it front to back.
	 */
	Vector sql_array = new Vector();

	/**
	 * Kept as given. getResultSetType reports anything other than the two scrollable types as
	 * forward-only.
	 */
	int s_resultsettype;
	private int s_concurrency;
	private int s_fetchdirection = ResultSet.FETCH_FORWARD;
	private int s_fetchsize = 0;
	private boolean s_closed = false;

	public SolidStatement(SolidConnection connection, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		s_connection = connection;
		s_resultsettype = resultSetType;
		s_concurrency = resultSetConcurrency;
		try {
			synchronized (s_connection.s_mutex) {
				// Allocation goes through the connection's handle under its mutex, so it cannot
				// interleave with other calls on the same connection.
				s_stmtHandler = s_connection.s_getDbc().AllocStmt();
			}
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}

	/**
	 * The type assigner for column or parameter index (1-based), chosen by its type code. A
	 * parameter's assigner also stands in s_parameter_objects[index - 1].
	 */
	SolidTA dTypeMap(int index, boolean column) throws SQLException {
		SolidColProp prop = null;
		try {
			prop = new SolidColProp(column ? s_stmtHandler.GetColPropertyList(index - 1)
					: s_stmtHandler.GetParamPropertyList(index - 1));
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
		SolidTA ta;
		// Codes -2 to -4 go to the binary assigner, 6 to 8 to the double assigner, and -7, -6, 5
		// and 4 to the int assigner. SolidTW, SolidTDouble, SolidTBin and SolidTC receive the
		// statement and the property list; the others receive only the handle.
		switch (prop.s_ci_sqltype) {
		case -8:
		case -9:
		case -10:
			ta = new SolidTW(s_connection, index, this, prop);
			break;
		case -5:
			ta = new SolidTBigInt(s_connection, index, s_stmtHandler);
			break;
		case 9:
			ta = new SolidTDt(s_connection, index, s_stmtHandler);
			break;
		case 10:
			ta = new SolidTTm(s_connection, index, s_stmtHandler);
			break;
		case 11:
			ta = new SolidTTs(s_connection, index, s_stmtHandler);
			break;
		case -7:
		case -6:
		case 5:
		case 4:
			ta = new SolidTInt(s_connection, index, s_stmtHandler);
			break;
		case 6:
		case 7:
		case 8:
			ta = new SolidTDouble(s_connection, index, this, prop);
			break;
		case -2:
		case -3:
		case -4:
			ta = new SolidTBin(s_connection, index, this, prop);
			break;
		default:
			// 1, 12, -1 and the decimals 2 and 3, which travel as text
			ta = new SolidTC(s_connection, index, this, prop);
		}
		// Parameter assigners are kept so each value can be sent later. The array is created once,
		// sized from param_count_, and never regrown, so index must not exceed param_count_.
		if (!column) {
			if (s_parameter_objects == null)
				s_parameter_objects = new SolidTA[param_count_];
			s_parameter_objects[index - 1] = ta;
		}
		return ta;
	}

	SolidColProp s_createColProp(int column) throws SQLException {
		try {
			// The property list is 0-based, while callers pass 1-based column numbers.
			return new SolidColProp(s_stmtHandler.GetColPropertyList(column - 1));
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
		// Reached only when the error call returns.
		return null;
	}

	int s_getColCount() {
		return col_count_;
	}

	void s_Chk() throws SQLException {
		// The statement's own closed state is checked first, so a closed statement reports D1101
		// even when its connection is also closed.
		if (s_closed)
			s_connection.s_AddAndThrowError("D1101");
		s_connection.s_Chk();
	}

	/**
	 * Prepares and runs sql on this statement's handle; a result set is kept in s_resultset.
	 */
	private void s_execDirect(String sql) throws SQLException {
		s_Chk();
		if (sql == null)
			s_connection.s_AddAndThrowError("D1095");
		// Cleared before anything can fail, so after a failed execution getResultSet returns null
		// rather than the previous result.
		s_resultset = null;
		try {
			SolidTA[] tas;
			// Prepare, column setup and execute run as one unit under the mutex. The assigners
			// read column properties from the freshly prepared handle, so they must be built after
			// Prepare.
			synchronized (s_connection.s_mutex) {
				s_stmtHandler.Prepare(sql, s_maxfieldsize_);
				col_count_ = s_stmtHandler.GetStmtPropertyList().GetIntegerProperty(356, 0);
				// One extra slot lets tas[col] match the 1-based column number, and slot 0 stays
				// null. A statement with no result columns gets an array of length 1.
				tas = new SolidTA[col_count_ + 1];
				for (int col = 1; col <= col_count_; col++)
					tas[col] = dTypeMap(col, true);
				// -1 from Execute marks a result set; any other value is kept as the row count.
				stmt_rowcount = s_stmtHandler.Execute();
			}
			if (stmt_rowcount == -1)
				s_resultset = new SolidResultSet(this, col_count_, tas);
		} catch (SsaException e) {
			// On this SQLSTATE the connection's isClosed flag is set before the error is raised.
			if ("08S01".equals(e.sqlstate))
				s_connection.isClosed = true;
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		s_execDirect(sql);
		// The SQL has already run when D1102 is raised.
		if (s_resultset == null)
			s_connection.s_AddAndThrowError("D1102");
		return s_resultset;
	}

	public int executeUpdate(String sql) throws SQLException {
		s_execDirect(sql);
		// The statement has already run and its result set stays in s_resultset when D1103 is
		// raised.
		if (s_resultset != null)
			s_connection.s_AddAndThrowError("D1103");
		return stmt_rowcount;
	}

	public boolean execute(String sql) throws SQLException {
		s_execDirect(sql);
		return s_resultset != null;
	}

	public ResultSet getResultSet() throws SQLException {
		return s_resultset;
	}

	public int getUpdateCount() throws SQLException {
		// Reports -1 while a result set is current.
		return s_resultset != null ? -1 : stmt_rowcount;
	}

	/**
	 * A statement gives one result; after it there are no more.
	 */
	public boolean getMoreResults() throws SQLException {
		// After this, getResultSet returns null and getUpdateCount returns -1, which is the JDBC
		// signal that no results remain.
		if (s_resultset != null)
			s_resultset.close();
		s_resultset = null;
		stmt_rowcount = -1;
		return false;
	}

	public void addBatch(String sql) throws SQLException {
		s_Chk();
		// The text is stored unchecked. A null entry fails only when executeBatch reaches it,
		// through D1095 in s_execDirect.
		is_batch_update = true;
		sql_array.add(sql);
	}

	public void clearBatch() throws SQLException {
		sql_array.clear();
		is_batch_update = false;
	}

	/**
	 * Runs the batched statements in order. On a failure the exception carries the counts of the
	 * statements done before it.
	 */
	public int[] executeBatch() throws SQLException {
		// is_batch_update decides emptiness, not the vector size. It is false after construction
		// and after every clearBatch.
		if (!is_batch_update)
			throw new BatchUpdateException("Empty batch", "S1010", null);
		int[] update_count = new int[sql_array.size()];
		for (int c = 0; c < update_count.length; c++) {
			try {
				// Each entry runs as a full executeUpdate, so an entry that produces a result set
				// fails with D1103 and ends the batch.
				update_count[c] = executeUpdate((String) sql_array.get(c));
			} catch (SQLException ex) {
				// Only the counts of entries that finished are reported: if the second of three
				// fails, done holds one count. The batch is cleared on failure as well as on
				// success.
				int[] done = new int[c];
				System.arraycopy(update_count, 0, done, 0, c);
				clearBatch();
				throw new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), done);
			}
		}
		clearBatch();
		return update_count;
	}

	public int getMaxFieldSize() throws SQLException {
		return s_maxfieldsize_;
	}

	public void setMaxFieldSize(int max) throws SQLException {
		// 0 is allowed and means no limit. The new value reaches only assigners created
		// afterwards, because SolidTBin copies s_maxfieldsize_ when it is built.
		if (max < 0)
			s_connection.s_InvArg();
		s_maxfieldsize_ = max;
	}

	public void cancel() throws SQLException {
		try {
			// Not taken under the connection mutex, so it does not wait for a call that holds the
			// mutex.
			s_stmtHandler.Cancel();
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}

	public void close() throws SQLException {
		// Repeated calls return at once.
		if (s_closed)
			return;
		// Set before freeing, so the statement counts as closed even if closing the result set or
		// freeing the handle fails.
		s_closed = true;
		if (s_resultset != null)
			s_resultset.close();
		try {
			synchronized (s_connection.s_mutex) {
				s_stmtHandler.FreeStmt(2);
			}
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}

	public Connection getConnection() throws SQLException {
		return s_connection;
	}

	public int getResultSetType() throws SQLException {
		// Any other value, for example an unrecognised code, reports TYPE_FORWARD_ONLY.
		return (s_resultsettype == ResultSet.TYPE_SCROLL_INSENSITIVE
				|| s_resultsettype == ResultSet.TYPE_SCROLL_SENSITIVE) ? s_resultsettype
				: ResultSet.TYPE_FORWARD_ONLY;
	}

	/**
	 * Result sets are read-only.
	 */
	public int getResultSetConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Only the three ResultSet fetch constants pass. The value is only stored and returned by
		// getFetchDirection.
		if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE
				&& direction != ResultSet.FETCH_UNKNOWN)
			s_connection.s_AddAndThrowError("D1104");
		s_fetchdirection = direction;
	}

	public int getFetchDirection() throws SQLException {
		return s_fetchdirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		// 0 is allowed; the value is only stored and returned.
		if (rows < 0)
			s_connection.s_InvArg();
		s_fetchsize = rows;
	}

	public int getFetchSize() throws SQLException {
		return s_fetchsize;
	}

	/**
	 * Rows and query time are not limited; asking for a limit is not supported.
	 */
	public int getMaxRows() throws SQLException {
		return 0;
	}

	public void setMaxRows(int max) throws SQLException {
		// 0 means no limit and is the only value accepted.
		if (max != 0)
			s_connection.nosupp();
	}

	public int getQueryTimeout() throws SQLException {
		return 0;
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		if (seconds != 0)
			s_connection.nosupp();
	}

	/**
	 * Ignored; s_execDirect passes the SQL text to Prepare unchanged.
	 */
	public void setEscapeProcessing(boolean enable) throws SQLException {
	}

	public void setCursorName(String name) throws SQLException {
		s_connection.nosupp();
	}

	public SQLWarning getWarnings() throws SQLException {
		return null;
	}

	public void clearWarnings() throws SQLException {
	}

	/**
	 * Each remaining JDBC method reports not supported through nosupp, and its return is reached
	 * only if that call returns.
	 */
	public boolean getMoreResults(int current) throws SQLException { s_connection.nosupp(); return false; }
	public ResultSet getGeneratedKeys() throws SQLException { s_connection.nosupp(); return null; }
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException { s_connection.nosupp(); return 0; }
	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { s_connection.nosupp(); return 0; }
	public int executeUpdate(String sql, String[] columnNames) throws SQLException { s_connection.nosupp(); return 0; }
	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException { s_connection.nosupp(); return false; }
	public boolean execute(String sql, int[] columnIndexes) throws SQLException { s_connection.nosupp(); return false; }
	public boolean execute(String sql, String[] columnNames) throws SQLException { s_connection.nosupp(); return false; }
	public int getResultSetHoldability() throws SQLException { s_connection.nosupp(); return 0; }
	public boolean isClosed() throws SQLException { s_connection.nosupp(); return false; }
	public void setPoolable(boolean poolable) throws SQLException { s_connection.nosupp(); }
	public boolean isPoolable() throws SQLException { s_connection.nosupp(); return false; }
	public void closeOnCompletion() throws SQLException { s_connection.nosupp(); }
	public boolean isCloseOnCompletion() throws SQLException { s_connection.nosupp(); return false; }
	public <T> T unwrap(Class<T> iface) throws SQLException { s_connection.nosupp(); return null; }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { s_connection.nosupp(); return false; }
}
