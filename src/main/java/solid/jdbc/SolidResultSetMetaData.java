package solid.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;

/**
 * Metadata works in two modes: tied to a result set, or taken from a prepared statement when rset
 * is null.
 */
public class SolidResultSetMetaData implements ResultSetMetaData {

	/**
	 * These values match the ResultSetMetaData constants of the same names, which these fields
	 * shadow.
	 */
	int columnNoNulls = 0, columnNullable = 1, columnNullableUnknown = 2;

	private SolidConnection s_connection_;

	private SolidResultSet s_resultset;

	private SSA_STMT stmtHandler_;

	private SSA_PROP s_colproplist_;

	private SolidStatement s_statement_;

	private int s_column_ = -1;

	private SolidColProp s_colprops_ = null;

	public SolidResultSetMetaData(SolidResultSet rset, SolidStatement stmt) {

		s_resultset = rset;

		s_statement_ = stmt;

		s_connection_ = s_statement_.s_connection;

		stmtHandler_ = s_statement_.s_stmtHandler;

	}

	/**
	 * Column properties are reloaded on every call and replace the previous column's cached
	 * values.
	 */
	private void sPropList(int column) throws SQLException {
		s_colprops_ = s_statement_.s_createColProp(column);
		s_column_ = column;
	}

	/**
	 * In both modes a closed connection fails; in result set mode a closed result set fails too.
	 */
	void s_Chk() throws SQLException {
		// Result set mode; the else branch serves the metadata of a PreparedStatement.
		if (s_resultset != null) {
			if (s_resultset.isClosed() || s_connection_.isClosed()) {
				throw new SQLException("ResultSet is  Closed");
			}
		} else {
			// To Check connection status
			if (s_connection_.isClosed()) {
				throw new SQLException("ResultSet is  Closed");
			}
		}
	}

	public int getColumnCount() throws SQLException {

		/*
		 * Return the number of columns in this ResultSet.
		 */

		s_Chk();
		// Result set mode; the else branch serves the metadata of a PreparedStatement.
		if (s_resultset != null)
			return s_resultset.s_rs_colcount;
		else
			return s_statement_.s_getColCount();
	}

	public boolean isAutoIncrement(int column) throws SQLException {

		/*
		 * Is the column automatically numbered, thus read-only?
		 */

		s_Chk();

		try {

			// JDBC columns are 1-based and the property list is 0-based, so column 1 reads entry
			// 0.
			s_colproplist_ = stmtHandler_.GetColPropertyList(column - 1);

			return (s_colproplist_.GetBooleanProperty(376, 0));
		} catch (SsaException e) {

			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);

		}

		return false;

	}

	public boolean isCaseSensitive(int column) throws SQLException {

		/*
		 * Does a column's case matter?
		 */

		s_Chk();

		sPropList(column);

		// Numeric and date/time types report case-insensitive; every other code, including
		// unlisted ones, reports true.
		switch (s_colprops_.s_ci_sqltype) {

			case -6: // TINYINT

			case -5: // BIGINT

			case 2: // NUMERIC

			case 3: // DECIMAL

			case 4: // INTEGER

			case 5: // SMALLINT

			case 6: // FLOAT

			case 7: // REAL

			case 8: // DOUBLE

			case 9: // DATE

			case 10: // TIME

			case 11: // TIMESTAMP
				return false;
		}

		return true;

	}

	public boolean isSearchable(int column) throws SQLException {

		/*
		 * Can the column be used in a WHERE clause? Only when not both of the
		 * column properties 10002 and 10003 are set.
		 */

		s_Chk();

		try {

			s_colproplist_ = stmtHandler_.GetColPropertyList(column - 1);

			return (!s_colproplist_.GetBooleanProperty(10002, 0) || !s_colproplist_
					.GetBooleanProperty(10003, 0));

		} catch (SsaException e) {
			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
		}
		return false;
	}

	public boolean isCurrency(int column) throws SQLException {

		/*
		 * Is the column a cash value?
		 */

		s_Chk();

		sPropList(column);

		switch (s_colprops_.s_ci_sqltype) {

			case 2: // NUMERIC

			case 3: // DECIMAL

				return true;

		}

		return false;

	}

	public int isNullable(int column) throws SQLException {

		/*
		 * Can you put a NULL in this column?
		 */

		s_Chk();

		sPropList(column);

		// columnNullableUnknown is never returned; nullability is always known or reported as no
		// nulls.
		if (s_colprops_.s_ci_nullable)
			return (columnNullable);
		else
			return (columnNoNulls);
	}

	public boolean isSigned(int column) throws SQLException {

		/*
		 * Is the column is a signed number?
		 */

		s_Chk();

		sPropList(column);

		switch (s_colprops_.s_ci_sqltype) {

			case -6: // TINYINT

			case 5: // SMALLINT

			case 4: // INTEGER

			case -5: // BIGINT

			case 3: // DECIMAL

			case 2: // NUMERIC

			case 6: // FLOAT

			case 7: // REAL

			case 8: // DOUBLE

				return true;

		}

		return false;

	}

	public int getColumnDisplaySize(int column) throws SQLException {

		/*
		 * Gets the max. number of characters that correspond to this column
		 * value.
		 */

		s_Chk();

		sPropList(column);

		// Date/time and floating types use fixed widths, for example 29 for TIMESTAMP and 10 for
		// DATE. Integer and other types report the stored length.
		switch (s_colprops_.s_ci_sqltype) {
			case -6: // TINYINT
			case 5: // SMALLINT

			case -5: // BIGINT
			case 4: // INTEGER
				return s_colprops_.s_ci_len;

			case 9: // DATE
				return 10;

			case 6: // FLOAT
			case 8: // DOUBLE
				return 22;
			case 10: // TIME
				return 8;

			case 11: // TIMESTAMP
				return 29;

			case 7: // REAL
				return 13;

			case -4: // LONG VARBINARY
			case -3: // VARBINARY
			case -2: // BINARY
				int len = s_colprops_.s_ci_len;
				// Binary lengths at or above this threshold are reported as Integer.MAX_VALUE.
				if (len >= 1073741823)
					len = Integer.MAX_VALUE;
				return len;

			case 2: // NUMERIC
			case 3: // DECIMAL

				return s_colprops_.s_ci_len;

		}

		return s_colprops_.s_ci_len;

	}

	public String getColumnLabel(int column) throws SQLException {

		/*
		 * Get the column's title for use in printouts and displays.
		 */

		s_Chk();

		sPropList(column);

		// Label and name return the same value.
		return s_colprops_.s_ci_name;
	}

	public String getColumnName(int column) throws SQLException {

		/*
		 * Get the column name.
		 */

		s_Chk();

		sPropList(column);

		return s_colprops_.s_ci_name;
	}

	public String getSchemaName(int column) throws SQLException {

		/*
		 * Get the Owner name of a column's table
		 */

		s_Chk();

		try {

			s_colproplist_ = stmtHandler_.GetColPropertyList(column - 1);

			return (s_colproplist_.GetStringProperty(372, 0));
		} catch (SsaException e) {

			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);

		}

		return null;
	}

	public int getPrecision(int column) throws SQLException {

		/*
		 * What is a column's number of decimal digits.
		 */

		s_Chk();

		sPropList(column);

		return s_colprops_.s_ci_precision;

	}

	public int getScale(int column) throws SQLException {

		/*
		 * What is a column's number of digits to right of decimal point.
		 */

		s_Chk();

		sPropList(column);

		return s_colprops_.s_ci_scale;

	}

	public String getTableName(int column) throws SQLException {

		/*
		 * What is a column's table name.
		 */

		s_Chk();

		try {

			s_colproplist_ = stmtHandler_.GetColPropertyList(column - 1);

			return (s_colproplist_.GetStringProperty(370, 0));
		} catch (SsaException e) {

			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);

		}

		return null;
	}

	public String getCatalogName(int column) throws SQLException {

		/*
		 * What is a column's table's catalog name?
		 */

		s_Chk();

		try {
			s_colproplist_ = stmtHandler_.GetColPropertyList(column - 1);

			return (s_colproplist_.GetStringProperty(374, 0));
		} catch (SsaException e) {

			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);

		}

		return null;
	}

	public int getColumnType(int column) throws SQLException {

		/*
		 * What is a column's SQL Type? (java.sql.Type int).
		 */

		s_Chk();

		sPropList(column);

		// The stored type code is converted through SolidConst, unlike the name and class lookups
		// here, which switch on it directly.
		return SolidConst.solidType2JdbcType(s_colprops_.s_ci_sqltype);
	}

	public String getColumnTypeName(int column) throws SQLException {

		/*
		 * What's a column's data source specific type name?
		 */

		s_Chk();

		sPropList(column);

		switch (s_colprops_.s_ci_sqltype) {

			case 1:

				return ("CHAR");

			case 12:

				return ("VARCHAR");

			case -1:

				return ("LONG VARCHAR");

			case -7:

				return ("BIT");

			case -6:

				return ("TINYINT");

			case 5:

				return ("SMALLINT");

			case 4:

				return ("INTEGER");

			case -5:

				return ("BIGINT");

			case 6:

				return ("FLOAT");
			case 8:

				return ("DOUBLE");
			case 7:

				return ("REAL");

			case 3:

				return ("DECIMAL");
			case 2:

				return ("NUMERIC");

			case 9:

				return ("DATE");

			case 10:

				return ("TIME");

			case 11:

				return ("TIMESTAMP");

			case -2:

				return ("BINARY");

			case -3:

				return ("VARBINARY");

			case -4:

				return ("LONG VARBINARY");

			case -8:
				return ("WCHAR");

			case -9:
				return ("WVARCHAR");

			case -10:
				return ("LONG WVARCHAR");

		}

		// Type codes not listed above return UNKNOWN.
		return ("UNKNOWN");

	}

	public boolean isReadOnly(int column) throws SQLException {

		/*
		 * Is a column definitely not writable?
		 */

		s_Chk();

		try {

			s_colproplist_ = stmtHandler_.GetColPropertyList(column - 1);

			return (s_colproplist_.GetBooleanProperty(10000, 0));
		} catch (SsaException e) {

			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);

		}

		return false;
	}

	public boolean isWritable(int column) throws SQLException {

		/*
		 * Is it possible for a write on the column to succeed?
		 */

		s_Chk();

		// This is the inverse of property 10000 read by isReadOnly.
		return !isReadOnly(column);

	}

	public boolean isDefinitelyWritable(int column) throws SQLException {

		/*
		 * Will a write on the column definitely succeed?
		 */

		s_Chk();

		try {

			s_colproplist_ = stmtHandler_.GetColPropertyList(column - 1);

			return (s_colproplist_.GetBooleanProperty(10001,
					0));
		} catch (SsaException e) {

			s_connection_.s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);

		}

		return false;
	}

	public String getColumnClassName(int column) throws SQLException {

		/*
		 * What is the fully-qualified name of the java class whose instances
		 * can be passed to ResultSet.getObject to retrieve a value.
		 */

		s_Chk();

		sPropList(column);

		switch (s_colprops_.s_ci_sqltype) {

			case 4: // INTEGER

			case 5: // SMALLINT

			case -6: // TINYINT

				return "java.lang.Integer";

			case -5: // BIGINT

				return "java.lang.Long";

			case -7: // BIT

				return "java.lang.Boolean";

			case 3: // DECIMAL

			case 2: // NUMERIC

				return "java.math.BigDecimal";

			case 8: // DOUBLE

			case 6: // FLOAT

				return "java.lang.Double";

			case 7: // REAL

				return "java.lang.Float";

			case -3: // VARBINARY

			case -2: // BINARY

			case -4: // LONG VARBINARY

				return "[B";

			case 9: // DATE

				return "java.sql.Date";

			case 10: // TIME

				return "java.sql.Time";

			case 11: // TIMESTAMP

				return "java.sql.Timestamp";

		}

		// Character types and any unlisted code map to String.
		return "java.lang.String";

	}


	public <T> T unwrap(Class<T> iface) throws SQLException { s_connection_.nosupp(); return null; }

	public boolean isWrapperFor(Class<?> iface) throws SQLException { s_connection_.nosupp(); return false; }

}
