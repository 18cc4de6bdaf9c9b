/*
 * Implements a JDBC prepared statement on top of a statement handler. The constructor prepares the
 * SQL, reads the parameter and column counts, and builds one type assigner per parameter and per
 * result column, indexed from 1. Each setter stores its value in that parameter's assigner and
 * records in is_set and is_set_null that the parameter has a value and whether it is NULL.
 * Execution checks that every parameter is set, pushes each value to the handler under the
 * connection mutex, executes, and wraps a result set when the row count is -1. Batches either go
 * to the handler as parameter sets, when it supports them, or are kept as assigner arrays in
 * sql_array and replayed one by one through executeUpdate.
 */
package solid.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;

import ssa.SsaException;

public class SolidPreparedStatement extends SolidStatement implements
		PreparedStatement {

	/**
	 * Type assigners for the result columns, indexed from 1 to col_count_; slot 0 is unused.
	 */
	SolidTA[] col_tas;
	/**
	 * Instance field reused as the loop counter by the constructor and addBatch, so it holds no
	 * lasting state between calls.
	 */
	int index;

	/**
	 * Indexed from 1 like the assigners; is_set must be true for every parameter before execution,
	 * and is_set_null tells s_exec and addBatch whether to send NULL instead of the assigner's
	 * value.
	 */
	boolean[] is_set, is_set_null; // booleans to signify parameters set
	/**
	 * Replaced by a fresh array in addBatch when batches are kept client-side, so later setters do
	 * not overwrite a stored parameter set.
	 */
	protected SolidTA[] param_tas; // type assigner for each parameter

	public SolidPreparedStatement(SolidConnection connection, String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		// Preparation must come first, because the parameter count and column count are read from
		// the handler only after Prepare has run.
		super(connection, resultSetType, resultSetConcurrency);
		s_prepareStmt(sql);
		param_count_ = s_stmtHandler.getParameterCount();
		is_set = new boolean[param_count_ + 1];
		is_set_null = new boolean[param_count_ + 1];
		param_tas = new SolidTA[param_count_ + 1];
		// Builds one assigner per parameter; for 3 parameters the arrays have length 4 and indexes
		// 1 to 3 are filled.
		for (index = 1; index <= param_count_; index++) {
			is_set[index] = false;
			param_tas[index] = dTypeMap(index, false);
		}
	}

	final void s_prepareStmt(String sql) throws SQLException {
		if (sql == null)
			s_connection.s_AddAndThrowError("D1095");
		// Only the Prepare call itself is serialized on the connection mutex; reading properties
		// and building the column assigners happen outside it.
		try {
			synchronized (s_connection.s_mutex) {
				s_stmtHandler.Prepare(sql, s_maxfieldsize_);
			}

			// The column count comes from statement property 356 of the prepared statement and
			// sizes col_tas.
			col_count_ = s_stmtHandler.GetStmtPropertyList()
					.GetIntegerProperty(356, 0);

			col_tas = new SolidTA[col_count_ + 1];
			for (int col = 1; col <= col_count_; col++) {
				col_tas[col] = dTypeMap(col, true);
			}
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}

	public void setMaxFieldSize(int max) throws SQLException {
		// The new limit is also passed to every column assigner, so values read back from results
		// follow the same limit.
		super.setMaxFieldSize(max);
		for (int col = 1; col <= col_count_; col++)
			col_tas[col].setMaxFieldSize(max);
	}

	final void s_exec() throws SQLException {
		// A single unset parameter stops execution before anything is sent; with 2 parameters and
		// only parameter 1 set, the check on p = 1 reports D1105.
		for (int p = 0; p < param_count_; p++) {
			if (!is_set[p + 1])
				s_connection.s_AddAndThrowError("D1105");
		}

		try {
			// Binding and executing share one mutex block, so another statement on the same
			// connection cannot bind or execute in between.
			synchronized (s_connection.s_mutex) {
				for (int p = 0; p < param_count_; p++) {
					// s_parameter_objects[p] is read as the assigner for parameter p + 1;
					// parameters marked NULL are resent through setNull instead.
					if (!is_set_null[p + 1])
						s_parameter_objects[p].setParameterData();
					else
						setNull(p + 1, Types.NULL);
				}

				stmt_rowcount = s_stmtHandler.Execute();
			}

			// A row count of -1 means the statement produced rows, so a result set is built over
			// the prepared column assigners; any other count leaves s_resultset null.
			s_resultset = null;
			if (stmt_rowcount == -1) {
				s_resultset = new SolidResultSet(this, col_count_, col_tas);
			}
		} catch (SsaException e) {
			// SQLSTATE 08S01 marks the connection closed before the error is reported.
			if ("08S01".equals(e.sqlstate))
				s_connection.isClosed = true;
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}

	}

	/* PreparedStatement Methods */
	public ResultSet executeQuery() throws SQLException {
		s_exec();
		// Any count other than -1 means the statement returned no rows, which is reported as
		// D1102.
		if (stmt_rowcount != -1) {
			s_connection.s_AddAndThrowError("D1102");
		}
		if (s_resultset != null)
			return (s_resultset);
		else
			return new SolidResultSet(this, 0, col_tas);
	}

	public int executeUpdate() throws SQLException {
		s_exec();
		// A result set type of 1 from the handler is reported as D1103; when a result set was
		// built, the update count returned is 0.
		if (s_stmtHandler.getRsetType() == 1)
		{
			s_connection.s_AddAndThrowError("D1103");
		}
		if (s_resultset != null)
			return (0);
		return (stmt_rowcount);
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// The handler is told about the NULL at once, and s_exec repeats this call for every
		// parameter flagged NULL, just before execution.
		try {
			s_stmtHandler.SetNullParam(parameterIndex);
		} catch (IOException e) {
			s_connection.s_AddAndThrowError("HYT00");
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}

		// Both flags are set only after the handler call, so a failed handler call leaves the
		// earlier state of this parameter unchanged.
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = true;
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		param_tas[parameterIndex].setBoolean(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		param_tas[parameterIndex].setByte(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		param_tas[parameterIndex].setShort(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		param_tas[parameterIndex].setInt(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		param_tas[parameterIndex].setLong(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		param_tas[parameterIndex].setFloat(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		param_tas[parameterIndex].setDouble(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		// Each reference setter turns a null value into setNull, so the assigner is never given
		// null.
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setBigDecimal(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setString(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setBytes(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setDate(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setTime(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setTimestamp(x);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		// Negative lengths are rejected, and a positive max field size caps the length; with max
		// 100 and length 500 the stream is bound with length 100, while max 0 leaves 500.
		if (length < 0)
			s_connection.s_InvArg();
		if (s_maxfieldsize_ > 0 && s_maxfieldsize_ < length)
			length = s_maxfieldsize_;

		param_tas[parameterIndex].setAsciiStream(x, length);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		if (length < 0)
			s_connection.s_InvArg();
		if (s_maxfieldsize_ > 0 && s_maxfieldsize_ < length)
			length = s_maxfieldsize_;

		param_tas[parameterIndex].setUnicodeStream(x, length);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		if (length < 0)
			s_connection.s_InvArg();
		if (s_maxfieldsize_ > 0 && s_maxfieldsize_ < length)
			length = s_maxfieldsize_;

		param_tas[parameterIndex].setBinaryStream(x, length);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void clearParameters() throws SQLException {
		try {
			// Frees the handler's parameter bindings, then marks every parameter unset, so each
			// must be set again before the next execution.
			s_stmtHandler.FreeStmt(1);
			for (int p = 1; p <= s_stmtHandler.getParameterCount(); p++) {
				is_set[p] = false;
			}
		} catch (SsaException e) {
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		// Dispatch goes by the runtime class of x, in the order shown; a Boolean or a boxed number
		// is unboxed into the primitive setter, and any other object is bound as its toString()
		// text.
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		if (x instanceof String) {
			setString(parameterIndex, (String) x);
			return;
		}
		if (x instanceof java.math.BigDecimal) {
			this.setBigDecimal(parameterIndex, (BigDecimal) x);
			return;
		}
		if (x instanceof java.lang.Boolean) {
			this.setBoolean(parameterIndex, (Boolean) x);
			return;
		}
		if (x instanceof java.lang.Integer) {
			this.setInt(parameterIndex, (Integer) x);
			return;
		}
		if (x instanceof java.lang.Long) {
			this.setLong(parameterIndex, (Long) x);
			return;
		}
		if (x instanceof java.lang.Float) {
			this.setFloat(parameterIndex, (Float) x);
			return;
		}
		if (x instanceof java.lang.Double) {
			this.setDouble(parameterIndex, (Double) x);
			return;
		}
		if (x instanceof byte[]) {
			this.setBytes(parameterIndex, (byte[]) x);
			return;
		}
		if (x instanceof java.sql.Date) {
			this.setDate(parameterIndex, (Date) x);
			return;
		}
		if (x instanceof java.sql.Time) {
			this.setTime(parameterIndex, (Time) x);
			return;
		}
		if (x instanceof java.sql.Timestamp) {
			this.setTimestamp(parameterIndex, (Timestamp) x);
			return;
		}
		this.setString(parameterIndex, x.toString());
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		setObject(parameterIndex, x, targetSqlType, 0);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		setObject(parameterIndex, x, 0);
	}

	public boolean execute() throws SQLException {
		s_exec();
		// True exactly when s_exec built a result set, that is, when the row count was -1.
		if (s_resultset == null)
			return (false);
		else
			return (true);
	}

	public void addBatch() throws SQLException {
		// The batch flag is set before the checks, so executeBatch sees a batch even when this
		// call then reports D1105.
		is_batch_update = true;
		// Check whether Parameters are set
		for (index = 1; index <= param_count_; index++) {
			if (!is_set[index]) {
				s_connection.s_AddAndThrowError("D1105");
			}
		}

		// With handler batch support, each value is pushed now and the handler keeps the parameter
		// set; nothing is kept in sql_array.
		if (s_stmtHandler.supp_exec_batch()) {
			for (index = 1; index <= param_count_; index++) {
				if (is_set_null[index])
					setNull(index, Types.NULL);
				else
					s_parameter_objects[index - 1].setParameterData();
			}
			try {
				s_stmtHandler.addParameterSet();
			} catch (SsaException e) {
				if ("08S01".equals(e.sqlstate))
					s_connection.isClosed = true;
				s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
			}
		} else {
			// keep this parameter set for executeBatch and start a fresh one
			for (index = 1; index <= param_count_; index++) {
				// A null slot marks a NULL parameter in the stored array; executeBatch reads it
				// back into is_set_null.
				if (is_set_null[index])
					s_parameter_objects[index - 1] = null;
			}
			sql_array.add(s_parameter_objects);
			param_tas = new SolidTA[param_count_ + 1];
			s_parameter_objects = null;
			for (index = 1; index < param_tas.length; index++) {
				param_tas[index] = dTypeMap(index, false);
			}
		}
	}

	/**
	 * Runs the batch the handler has collected, holding the connection mutex; a result set type of
	 * 1 turns the D1103 error into a BatchUpdateException with one EXECUTE_FAILED count.
	 */
	private int[] executeBatch_newRPC() throws SQLException {
		int[] update_count = null;

		try {
			synchronized (s_connection.s_mutex) {
				update_count = s_stmtHandler.Execute_batch();
				if (s_stmtHandler.getRsetType() == 1) {
					try {
						s_connection.s_AddAndThrowError("D1103");
					} catch (SQLException e) {
						update_count = new int[1];
						update_count[0] = java.sql.Statement.EXECUTE_FAILED;
						throw new BatchUpdateException(e.getMessage(),
								e.getSQLState(), e.getErrorCode(), update_count);
					}
				}
			}
		} catch (SsaException e) {
			if ("08S01".equals(e.sqlstate))
				s_connection.isClosed = true;
			s_connection.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
		// A missing count array is returned as one EXECUTE_FAILED entry instead of null.
		if (update_count == null) {
			update_count = new int[1];
			update_count[0] = java.sql.Statement.EXECUTE_FAILED;
		}
		return update_count;

	}

	public int[] executeBatch() throws SQLException {
		if (!is_batch_update) {
			// Reached when no addBatch call has happened since the last successful batch.
			throw new BatchUpdateException("Empty batch", "S1010", null);
		}

		if (s_stmtHandler.supp_exec_batch()) {
			// The flag is cleared before the handler runs the batch, so a failure there still
			// leaves the batch flag cleared.
			is_batch_update = false;
			return executeBatch_newRPC();
		}

		// execute the stored parameter sets one by one
		int update_count[], c = 0;
		int size = sql_array.size();
		// One count per stored set; with 3 sets update_count has length 3 and sets run in the
		// order they were added.
		update_count = new int[size];

		while (c < size) {
			// Each set is taken off the front of sql_array and becomes the array s_exec binds
			// from.
			s_parameter_objects = (SolidTA[]) sql_array.remove(0);
			for (int p = 0; p < param_count_; p++) {
				// All flags are restored so the D1105 check in s_exec passes and stored null slots
				// are sent as NULL.
				is_set[p + 1] = true;
				is_set_null[p + 1] = s_parameter_objects[p] == null;
			}
			try {
				update_count[c] = executeUpdate();
			} catch (SQLException ex) {
				// The exception carries the counts of the sets already done; a failure on the
				// third set (c = 2) yields two counts. Sets not yet run stay in sql_array.
				// The setters' assigners are the ones executed next.
				s_parameter_objects = Arrays.copyOfRange(param_tas, 1, param_tas.length);
				int done[] = new int[c];
				while (c > 0) {
					done[c - 1] = update_count[c - 1];
					c--;
				}
				throw new BatchUpdateException(ex.getMessage(),
						ex.getSQLState(), ex.getErrorCode(), done);
			}
			c++;
		}
		// The batch flag is cleared only when every set succeeded, and the setters' assigners are
		// the ones executed again.
		is_batch_update = false;
		s_parameter_objects = Arrays.copyOfRange(param_tas, 1, param_tas.length);
		return update_count;
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		if (reader == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		if (length < 0)
			s_connection.s_InvArg();
		if (s_maxfieldsize_ > 0 && s_maxfieldsize_ < length)
			length = s_maxfieldsize_;

		param_tas[parameterIndex].setCharacterStream(reader, length);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
	}

	public void setArray(int parameterIndex, Array x)
			throws SQLException {
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// After an execution that returned rows, the result set's metadata is used; otherwise the
		// metadata is built from the statement alone, with no result set.
		if (s_resultset != null)
			return s_resultset.getMetaData();
		else
			return new SolidResultSetMetaData(null, this);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setDate(x, cal);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setTime(x, cal);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		if (x == null) {
			setNull(parameterIndex, Types.NULL);
			return;
		}
		param_tas[parameterIndex].setTimestamp(x, cal);
		is_set[parameterIndex] = true;
		is_set_null[parameterIndex] = false;
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		// The type name and SQL type are not passed on; the parameter is bound as NULL in the same
		// way as the two-argument form.
		setNull(parameterIndex, Types.NULL);
	}

	/* Members that only JDBC 3 and 4 demand. */
	public void setURL(int parameterIndex, java.net.URL x) throws SQLException { s_connection.nosupp(); }
	/**
	 * Calls the connection's nosupp handler, then returns null.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException { s_connection.nosupp(); return null; }
	public void setRowId(int parameterIndex, RowId x) throws SQLException { s_connection.nosupp(); }
	public void setNString(int parameterIndex, String value) throws SQLException { s_connection.nosupp(); }
	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { s_connection.nosupp(); }
	public void setNClob(int parameterIndex, NClob value) throws SQLException { s_connection.nosupp(); }
	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { s_connection.nosupp(); }
	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { s_connection.nosupp(); }
	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { s_connection.nosupp(); }
	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { s_connection.nosupp(); }
	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { s_connection.nosupp(); }
	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { s_connection.nosupp(); }
	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { s_connection.nosupp(); }
	public void setClob(int parameterIndex, Reader reader) throws SQLException { s_connection.nosupp(); }
	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { s_connection.nosupp(); }
	public void setNClob(int parameterIndex, Reader reader) throws SQLException { s_connection.nosupp(); }

}
