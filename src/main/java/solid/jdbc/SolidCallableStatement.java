/*
 * Extends the prepared statement with the CallableStatement interface, so procedure calls are
 * prepared, bound by index and run with what the superclass already does. The constructor only
 * forwards its arguments, and no member here keeps state of its own. Every other member is a
 * one-line stub that hands the refusal to the shared connection's nosupp and then returns a type
 * default: false, zero or null. Because nosupp is an ordinary call, each non-void stub still needs
 * that return to compile. That value is what a caller receives if nosupp returns normally.
 */
package solid.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Prepared statement that calls a procedure. The SQL goes to the server as it is given, either
 * <code>CALL name(?)</code> or the <code>{call name(?)}</code> escape. IN parameters and the
 * procedure's rows come through the inherited members; OUT parameters, the callable getters and
 * the setters by parameter name are not supported and report IM001.
 */
public class SolidCallableStatement extends SolidPreparedStatement implements
		CallableStatement {

	/**
	 * Takes the same four arguments as the superclass. The SQL text is not inspected or rewritten
	 * here, so the call syntax must already be acceptable to the server.
	 */
	public SolidCallableStatement(SolidConnection connection, String sql,
			int resultSetType, int resultSetConcurrency) throws SQLException {
		// Any SQLException from the superclass constructor propagates unchanged, so no statement
		// object is handed back for SQL it rejects.
		super(connection, sql, resultSetType, resultSetConcurrency);
	}

	/* OUT parameters */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { s_connection.nosupp(); }
	/**
	 * The scale is ignored like every other argument. Each overload refuses before looking at the
	 * index, so a valid index and an out-of-range one get the same report.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { s_connection.nosupp(); }
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { s_connection.nosupp(); }
	/**
	 * The forms keyed by parameter name refuse too; no name is ever mapped to a position.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException { s_connection.nosupp(); }
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { s_connection.nosupp(); }
	/**
	 * The typeName string is neither checked nor stored.
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { s_connection.nosupp(); }

	/**
	 * This is refused as well: with no OUT parameter ever registered, there is no fetched value
	 * whose nullness it could report.
	 */
	public boolean wasNull() throws SQLException { s_connection.nosupp(); return false; }

	/* Getters by parameter index */
	public String getString(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * Each getter by index refuses whatever the index. After the call the primitive forms return
	 * false or zero, and the reference forms return null.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException { s_connection.nosupp(); return false; }
	public byte getByte(int parameterIndex) throws SQLException { s_connection.nosupp(); return 0; }
	public short getShort(int parameterIndex) throws SQLException { s_connection.nosupp(); return 0; }
	public int getInt(int parameterIndex) throws SQLException { s_connection.nosupp(); return 0; }
	public long getLong(int parameterIndex) throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * The floating-point getters return 0 widened to float or double after the refusal.
	 */
	public float getFloat(int parameterIndex) throws SQLException { s_connection.nosupp(); return 0; }
	public double getDouble(int parameterIndex) throws SQLException { s_connection.nosupp(); return 0; }
	/**
	 * Neither the index nor the scale is read; both BigDecimal forms behave alike.
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { s_connection.nosupp(); return null; }
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public byte[] getBytes(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public Date getDate(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The Calendar argument is ignored, as in every time-related stub here, so no time zone
	 * conversion takes place.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException { s_connection.nosupp(); return null; }
	public Time getTime(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException { s_connection.nosupp(); return null; }
	public Timestamp getTimestamp(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { s_connection.nosupp(); return null; }
	public Object getObject(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * Returns null for any requested class; the type argument is neither checked nor used.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { s_connection.nosupp(); return null; }
	public Ref getRef(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The large-object getters refuse too; nothing here creates a Blob, Clob or NClob.
	 */
	public Blob getBlob(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public Clob getClob(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public NClob getNClob(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public Array getArray(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The URL, RowId and SQLXML getters return null after the refusal; no value of these types is
	 * built.
	 */
	public URL getURL(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public RowId getRowId(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public SQLXML getSQLXML(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public String getNString(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * Neither character-stream getter opens a Reader, so there is nothing for the caller to close.
	 */
	public Reader getNCharacterStream(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }
	public Reader getCharacterStream(int parameterIndex) throws SQLException { s_connection.nosupp(); return null; }

	/* Getters by parameter name */
	public String getString(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The getters by name mirror the ones by index one for one. They refuse in the same way,
	 * without looking up the name.
	 */
	public boolean getBoolean(String parameterName) throws SQLException { s_connection.nosupp(); return false; }
	public byte getByte(String parameterName) throws SQLException { s_connection.nosupp(); return 0; }
	public short getShort(String parameterName) throws SQLException { s_connection.nosupp(); return 0; }
	public int getInt(String parameterName) throws SQLException { s_connection.nosupp(); return 0; }
	public long getLong(String parameterName) throws SQLException { s_connection.nosupp(); return 0; }
	public float getFloat(String parameterName) throws SQLException { s_connection.nosupp(); return 0; }
	public double getDouble(String parameterName) throws SQLException { s_connection.nosupp(); return 0; }
	public BigDecimal getBigDecimal(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * getBytes by name returns null, not an empty array, after the refusal.
	 */
	public byte[] getBytes(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Date getDate(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Date getDate(String parameterName, Calendar cal) throws SQLException { s_connection.nosupp(); return null; }
	public Time getTime(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Time getTime(String parameterName, Calendar cal) throws SQLException { s_connection.nosupp(); return null; }
	public Timestamp getTimestamp(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * As in the by-index forms, the map and class overloads ignore their extra argument.
	 */
	public Object getObject(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { s_connection.nosupp(); return null; }
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException { s_connection.nosupp(); return null; }
	public Ref getRef(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Blob getBlob(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Clob getClob(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public NClob getNClob(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * The Array, URL, RowId and SQLXML getters by name refuse like their by-index twins.
	 */
	public Array getArray(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public URL getURL(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public RowId getRowId(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public SQLXML getSQLXML(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public String getNString(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	public Reader getNCharacterStream(String parameterName) throws SQLException { s_connection.nosupp(); return null; }
	/**
	 * This is the last of the by-name getters; no getter in this class reads anything from the
	 * server.
	 */
	public Reader getCharacterStream(String parameterName) throws SQLException { s_connection.nosupp(); return null; }

	/* Setters by parameter name */
	public void setNull(String parameterName, int sqlType) throws SQLException { s_connection.nosupp(); }
	/**
	 * Binding IN values stays with the inherited setters that take an int index. These overloads
	 * share their names, and Java picks them only when the first argument is a String.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { s_connection.nosupp(); }
	public void setBoolean(String parameterName, boolean x) throws SQLException { s_connection.nosupp(); }
	public void setByte(String parameterName, byte x) throws SQLException { s_connection.nosupp(); }
	public void setShort(String parameterName, short x) throws SQLException { s_connection.nosupp(); }
	public void setInt(String parameterName, int x) throws SQLException { s_connection.nosupp(); }
	/**
	 * The numeric setters by name drop their value without any conversion or range check.
	 */
	public void setLong(String parameterName, long x) throws SQLException { s_connection.nosupp(); }
	public void setFloat(String parameterName, float x) throws SQLException { s_connection.nosupp(); }
	public void setDouble(String parameterName, double x) throws SQLException { s_connection.nosupp(); }
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { s_connection.nosupp(); }
	/**
	 * For example, setString(1, "a") reaches the inherited setter, while setString("p", "a") lands
	 * here and is refused.
	 */
	public void setString(String parameterName, String x) throws SQLException { s_connection.nosupp(); }
	public void setNString(String parameterName, String value) throws SQLException { s_connection.nosupp(); }
	public void setBytes(String parameterName, byte[] x) throws SQLException { s_connection.nosupp(); }
	/**
	 * The date, time and timestamp setters by name refuse with or without a Calendar.
	 */
	public void setDate(String parameterName, Date x) throws SQLException { s_connection.nosupp(); }
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { s_connection.nosupp(); }
	public void setTime(String parameterName, Time x) throws SQLException { s_connection.nosupp(); }
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { s_connection.nosupp(); }
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException { s_connection.nosupp(); }
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { s_connection.nosupp(); }
	public void setURL(String parameterName, URL val) throws SQLException { s_connection.nosupp(); }
	/**
	 * The object setters ignore the target type and scale; nothing is converted before the
	 * refusal.
	 */
	public void setObject(String parameterName, Object x) throws SQLException { s_connection.nosupp(); }
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { s_connection.nosupp(); }
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { s_connection.nosupp(); }
	/**
	 * The stream setters neither read nor close the stream passed in, so the caller still owns it
	 * and must close it.
	 */
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { s_connection.nosupp(); }
	/**
	 * The int and long length forms are separate overloads that refuse alike; the length is not
	 * checked against the stream.
	 */
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException { s_connection.nosupp(); }
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { s_connection.nosupp(); }
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { s_connection.nosupp(); }
	/**
	 * The Reader-based setters by name leave the Reader open and unread; closing it stays with the
	 * caller.
	 */
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException { s_connection.nosupp(); }
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { s_connection.nosupp(); }
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { s_connection.nosupp(); }
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException { s_connection.nosupp(); }
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { s_connection.nosupp(); }
	/**
	 * The Blob, Clob and NClob setters by name neither consume nor free the object or stream they
	 * are given.
	 */
	public void setBlob(String parameterName, Blob x) throws SQLException { s_connection.nosupp(); }
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException { s_connection.nosupp(); }
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { s_connection.nosupp(); }
	public void setClob(String parameterName, Clob x) throws SQLException { s_connection.nosupp(); }
	public void setClob(String parameterName, Reader reader) throws SQLException { s_connection.nosupp(); }
	public void setClob(String parameterName, Reader reader, long length) throws SQLException { s_connection.nosupp(); }
	/**
	 * The NClob setters refuse in all three forms, whether given an NClob, or a Reader with or
	 * without a length.
	 */
	public void setNClob(String parameterName, NClob value) throws SQLException { s_connection.nosupp(); }
	public void setNClob(String parameterName, Reader reader) throws SQLException { s_connection.nosupp(); }
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException { s_connection.nosupp(); }
	/**
	 * The last two by-name setters refuse like the rest; none of them changes the parameters
	 * already bound by index.
	 */
	public void setRowId(String parameterName, RowId x) throws SQLException { s_connection.nosupp(); }
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { s_connection.nosupp(); }

}
