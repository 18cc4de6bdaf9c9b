package solidstub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ssa.SsaException;

/**
 * Stand-in of the database server (not the product): one engine over an in-memory H2 database.
 * Both fronts, the network server and the linked library, drive it through these calls.
 *
 * Property lists are named by kind, id and index: kind 0 a session (id = session), 1 a statement
 * (id = statement), 2 a column and 3 a parameter of statement id (index 0-based).
 *
 * Values of rows and parameters by type code: 1 12 -1 -8 -9 -10 String; 2 3 String (plain decimal
 * text); -7 -6 5 4 Integer; -5 Long; 6 7 8 Double; 9 LocalDate; 10 LocalTime; 11 LocalDateTime;
 * -2 -3 -4 byte[]; null for NULL.
 */
public class Engine
{
  private static final AtomicInteger DATABASES = new AtomicInteger();
  private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  // Server statements H2 lacks; a statement's "special" is the index + 1 of its pattern. The first four become
  // the H2 queries of SPECIAL_H2, their values bound by the engine; the last two never reach H2.
  private static final Pattern[] SPECIAL = { Pattern.compile("SELECT\\s+HOTSTANDBY_ROLE\\s*\\(\\s*\\)", CI),
    Pattern.compile("SELECT\\s+CURRENT_CATALOG\\s*\\(\\s*\\)", CI),
    Pattern.compile("SELECT\\s+CURRENT_SCHEMA\\s*\\(\\s*\\)", CI),
    Pattern.compile("ADMIN\\s+COMMAND\\s+'\\s*par\\s+-r\\s+Srv\\.ConnectTimeOut\\s*'", CI),
    Pattern.compile("SET\\s+CATALOG\\s+(\\S+)", CI),
    Pattern.compile("SET\\s+((IDLE|(OPTIMISTIC\\s+)?LOCK)\\s+TIMEOUT|STATEMENT\\s+MAXTIME)\\s+DEFAULT", CI) };
  private static final String[] SPECIAL_H2 = { "SELECT CAST(? AS VARCHAR(254)) HOTSTANDBY_ROLE",
    "SELECT CAST(? AS VARCHAR(254)) CATALOG_NAME", "SELECT CAST(CURRENT_SCHEMA AS VARCHAR(254)) SCHEMA_NAME",
    "SELECT 0 PAR_VALUE, CAST(? AS VARCHAR(254)) PAR_TEXT" };
  private static final int ROLE = 1, CATALOG = 2, ADMIN = 4, SETCATALOG = 5;
  private static final Pattern CREATE = Pattern.compile("CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?(\\w+\\.)?(\\w+)",
    CI);
  private static final Pattern DECL = Pattern.compile("(\\w+)\\s+(LONG\\s+WVARCHAR|WVARCHAR|WCHAR|FLOAT|DECIMAL)\\b",
    CI);
  private static final String[] REWRITE = { "LONG\\s+WVARCHAR", "CLOB", "LONG\\s+VARCHAR", "CLOB",
    "LONG\\s+VARBINARY", "BLOB", "WVARCHAR", "VARCHAR", "WCHAR", "CHAR" };
  private static final Pattern INSERT = Pattern.compile("INSERT\\s+INTO\\s+((\\w+)\\.)?(\\w+)\\s*(\\(([^)]*)\\))?"
    + "\\s*VALUES\\s*\\((.*)\\)", CI);
  private static final Pattern TABLE = Pattern.compile("(UPDATE|FROM)\\s+(\\w+\\.)?(\\w+)", CI);
  // a quoted text, a parameter standing as column = ?, or another parameter
  private static final Pattern PARAM = Pattern.compile("'[^']*'|(\\w+)\\s*=\\s*\\?|\\?");
  // Column and parameter properties, in the order col() takes their values.
  private static final int[] DESC = { 363, 364, 365, 366, 367, 368, 370, 372, 374, 376, 10000, 10001 };

  private final String url, user, password, role, catalog;
  private final Connection keep; // holds the in-memory database open
  private final int connectTimeout;
  private final AtomicLong ids = new AtomicLong();
  private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
  private final Map<Long, Stmt> stmts = new ConcurrentHashMap<>();
  private final Map<String, Integer> overrides = new ConcurrentHashMap<>(); // TABLE.COLUMN -> type code

  private static class Session
  {
    Connection conn;
    final Map<Integer, Object> props = new HashMap<>();
  }

  /** Columns and parameters are described by maps of property id to value. */
  private static class Stmt
  {
    Session session;
    volatile PreparedStatement ps;
    int special;
    String arg, table;
    List<Map<Integer, Object>> cols = new ArrayList<>(), params = new ArrayList<>();
    Map<String, Integer> pending; // the overrides of a CREATE TABLE, recorded when it succeeds
    List<Object[]> rows;
    int pos;
  }

  private interface Work<T>
  {
    T run() throws SQLException, SsaException;
  }

  public Engine(String user, String password, String role, int connectTimeoutMinutes)
  {
    this.user = user;
    this.password = password;
    this.role = role;
    this.connectTimeout = connectTimeoutMinutes;
    url = "jdbc:h2:mem:solid" + DATABASES.incrementAndGet();
    try
    {
      keep = open();
      catalog = keep.getCatalog();
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** A new session, not yet connected, with the default connection properties. */
  public long allocSession()
  {
    Session s = new Session();
    s.props.putAll(Map.of(5, 1, 6, 0, 7, 0, 9, true, 10, false, 154, 650, 157, 1, 351, true, 354, false, 392, false));
    s.props.put(134, catalog);
    long id = ids.incrementAndGet();
    sessions.put(id, s);
    return id;
  }

  /** Checks the user and password (28000 when wrong) and opens the session. */
  public void connect(long session, String user, String password) throws SsaException
  {
    Session s = find(sessions, session);
    if (user == null || !user.equalsIgnoreCase(this.user) || !this.password.equals(password))
      throw new SsaException("Invalid authorization specification", "28000", 14505);
    locked(s, () ->
    {
      if (s.conn != null)
        throw new SsaException("Connection name in use", "08002", 0);
      s.conn = open();
      s.conn.setTransactionIsolation(isolation(s.props.get(5)));
      s.conn.setAutoCommit((Boolean) s.props.get(9));
      s.conn.setReadOnly((Boolean) s.props.get(10));
      return null;
    });
  }

  public void disconnect(long session) throws SsaException
  {
    Session s = find(sessions, session);
    locked(s, () ->
    {
      stmts.values().removeIf(st -> st.session == s && close(st));
      try (Connection c = s.conn)
      {
        s.conn = null;
        if (c != null && !c.getAutoCommit())
          c.rollback();
      }
      return null;
    });
  }

  /** 0 commit, 1 rollback. */
  public void endTran(long session, int type) throws SsaException
  {
    Session s = find(sessions, session);
    locked(s, () ->
    {
      if (type == 0)
        conn(s).commit();
      else
        conn(s).rollback();
      return null;
    });
  }

  /** Integer, Boolean or String (maybe null). */
  public Object getProperty(int kind, long id, int index, int prop) throws SsaException
  {
    Session s = kind == 0 ? find(sessions, id) : find(stmts, id).session;
    return locked(s, () ->
    {
      Map<Integer, Object> props = s.props;
      if (kind == 0 && prop == 355)
        return s.conn != null;
      if (kind == 1)
      {
        Stmt st = find(stmts, id);
        props = Map.of(356, st.cols.size(), 357, st.params.size(), 391, st.cols.isEmpty() ? 0 : 1);
      }
      else if (kind == 2 || kind == 3)
      {
        List<Map<Integer, Object>> list = kind == 2 ? find(stmts, id).cols : find(stmts, id).params;
        if (index < 0 || index >= list.size())
          throw new SsaException("Invalid descriptor index", "07009", 0);
        props = list.get(index);
        if (prop == 10002 || prop == 10003) // both true: not searchable
          return List.of(-1, -4, -10).contains(props.get(363));
      }
      if (kind < 0 || kind > 3 || !props.containsKey(prop))
        throw new SsaException("Invalid property " + prop, "S1092", 0);
      return props.get(prop);
    });
  }

  public void setProperty(int kind, long id, int index, int prop, Object value) throws SsaException
  {
    if (kind != 0 || value == null || !List.of(5, 6, 7, 9, 10, 134, 354).contains(prop))
      throw new SsaException("Invalid property " + prop, "S1092", 0);
    Session s = find(sessions, id);
    locked(s, () ->
    {
      Object v = prop == 134 ? value.toString() : prop <= 7 ? (Object) integer(value) : (Object) (integer(value) != 0);
      if (prop == 5 && s.conn != null)
        s.conn.setTransactionIsolation(isolation(v));
      if (prop == 9 && s.conn != null)
        s.conn.setAutoCommit((Boolean) v);
      if (prop == 10 && s.conn != null)
        s.conn.setReadOnly((Boolean) v);
      return s.props.put(prop, v);
    });
  }

  public long allocStmt(long session) throws SsaException
  {
    Session s = find(sessions, session);
    return locked(s, () ->
    {
      conn(s);
      Stmt st = new Stmt();
      st.session = s;
      long id = ids.incrementAndGet();
      stmts.put(id, st);
      return id;
    });
  }

  public void prepare(long stmt, String sql) throws SsaException
  {
    Stmt st = find(stmts, stmt);
    locked(st.session, () ->
    {
      Connection conn = conn(st.session);
      close(st);
      st.cols = new ArrayList<>();
      st.params = new ArrayList<>();
      st.pending = null;
      st.special = 0;
      String t = sql.trim().replaceAll(";$", "").trim(), h2sql = sql;
      for (int i = 0; i < SPECIAL.length && st.special == 0; i++)
      {
        Matcher m = SPECIAL[i].matcher(t);
        st.special = m.matches() ? i + 1 : 0;
        st.arg = st.special == SETCATALOG ? m.group(1).replaceAll("^[\"']|[\"']$", "") : null;
        h2sql = st.special > 0 && i < SPECIAL_H2.length ? SPECIAL_H2[i] : h2sql;
      }
      if (st.special > ADMIN)
        return null;
      Matcher m = CREATE.matcher(t);
      if (m.lookingAt())
      {
        st.table = m.group(3).toUpperCase();
        st.pending = new HashMap<>();
        for (Matcher d = DECL.matcher(t); d.find(); )
        {
          String type = d.group(2).toUpperCase();
          st.pending.put(st.table + "." + d.group(1).toUpperCase(), type.startsWith("LONG") ? -10
            : type.equals("WVARCHAR") ? -9 : type.equals("WCHAR") ? -8 : type.equals("FLOAT") ? 6 : 3);
        }
        for (int i = 0; i < REWRITE.length; i += 2)
          h2sql = Pattern.compile("\\b" + REWRITE[i] + "\\b", CI).matcher(h2sql).replaceAll(REWRITE[i + 1]);
      }
      st.ps = conn.prepareStatement(h2sql);
      ResultSetMetaData md = st.ps.getMetaData();
      st.cols = md == null ? st.cols : describe(md);
      ParameterMetaData pmd = st.ps.getParameterMetaData();
      for (int i = 1; st.special == 0 && i <= pmd.getParameterCount(); i++)
      {
        int type = pmd.getParameterType(i), code = type == Types.NULL || type == Types.OTHER ? 12 : code(type);
        // a parameter H2 cannot place, such as one of CALL f(?), has no length limit
        int precision = pmd.getPrecision(i) == 0 ? Integer.MAX_VALUE : digits(code, pmd.getPrecision(i));
        // a decimal's text also holds its sign and point, as a decimal column's display size does
        int length = (code == 2 || code == 3) && precision < Integer.MAX_VALUE ? precision + 2 : precision;
        st.params.add(col(code, null, length, precision, pmd.getScale(i),
          pmd.isNullable(i) != ParameterMetaData.parameterNoNulls));
      }
      overrideParams(st, t);
      return null;
    });
  }

  /** params[i] is parameter i+1. Returns -1 when a result set was made, else the update count. */
  public int execute(long stmt, Object[] params) throws SsaException
  {
    Stmt st = find(stmts, stmt);
    Session s = st.session;
    return locked(s, () ->
    {
      conn(s);
      st.rows = null;
      st.pos = 0;
      if (st.special == SETCATALOG && !st.arg.equalsIgnoreCase(catalog))
        throw new SsaException("Catalog " + st.arg + " does not exist", "3D000", 13001);
      if (st.special == SETCATALOG)
        s.props.put(134, catalog);
      if (st.special > ADMIN)
        return 0;
      if (st.ps == null)
        throw new SsaException("Function sequence error", "S1010", 0);
      if (st.special == ROLE || st.special == CATALOG || st.special == ADMIN)
        st.ps.setString(1, st.special == ROLE ? role : st.special == CATALOG ? (String) s.props.get(134)
          : "Srv.ConnectTimeOut " + connectTimeout);
      for (int i = 0; st.special == 0 && params != null && i < params.length; i++)
        st.ps.setObject(i + 1, params[i]);
      if (!st.ps.execute())
      {
        if (st.pending != null)
        {
          overrides.keySet().removeIf(k -> k.startsWith(st.table + "."));
          overrides.putAll(st.pending);
        }
        return Math.max(st.ps.getUpdateCount(), 0);
      }
      try (ResultSet rs = st.ps.getResultSet())
      {
        st.cols = describe(rs.getMetaData());
        st.rows = new ArrayList<>();
        while (rs.next())
        {
          Object[] row = new Object[st.cols.size()];
          for (int i = 0; i < row.length; i++)
            row[i] = value(rs, i + 1, (Integer) st.cols.get(i).get(363));
          st.rows.add(row);
        }
      }
      return -1;
    });
  }

  /**
   * Moves the statement's cursor, how: 0 next, 1 previous, 2 relative by offset, 3 absolute to row
   * offset (1-based). Returns the row there, or null with the cursor before the first row (0) or
   * after the last.
   */
  public Object[] fetch(long stmt, int how, int offset) throws SsaException
  {
    Stmt st = find(stmts, stmt);
    return locked(st.session, () ->
    {
      if (st.rows == null)
        throw new SsaException("Invalid cursor state", "24000", 0);
      int n = st.rows.size();
      long pos = how == 0 ? st.pos + 1L : how == 1 ? st.pos - 1L : how == 2 ? (long) st.pos + offset
        : offset < 0 ? n + 1L + offset : offset;
      st.pos = (int) Math.max(0, Math.min(pos, n + 1L));
      return current(st);
    });
  }

  /** The row under the cursor, null when there is none. */
  public Object[] current(long stmt) throws SsaException
  {
    Stmt st = find(stmts, stmt);
    return locked(st.session, () -> current(st));
  }

  /** 0 closes the cursor, 1 resets the parameters, 2 drops the statement. */
  public void free(long stmt, int type) throws SsaException
  {
    Stmt st = find(stmts, stmt);
    locked(st.session, () ->
    {
      st.rows = null;
      if (type == 1 && st.ps != null)
        st.ps.clearParameters();
      if (type == 2 && close(st))
        stmts.remove(stmt);
      return null;
    });
  }

  public void cancel(long stmt) throws SsaException
  {
    PreparedStatement ps = find(stmts, stmt).ps; // not under the session's lock: execute may hold it
    try
    {
      if (ps != null)
        ps.cancel();
    }
    catch (SQLException e)
    {
      throw new SsaException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }
  }

  private Connection open() throws SQLException
  {
    Properties p = new Properties();
    p.setProperty("user", "sa");
    p.setProperty("password", "");
    return new org.h2.Driver().connect(url, p);
  }

  /** Runs work under the session's lock (the lock of its H2 connection), H2 errors as SsaException. */
  private static <T> T locked(Session s, Work<T> work) throws SsaException
  {
    synchronized (s)
    {
      try
      {
        return work.run();
      }
      catch (SQLException e)
      {
        throw new SsaException(e.getMessage(), e.getSQLState(), e.getErrorCode());
      }
    }
  }

  /** A session (else 08003) or statement (else S1010) by its id. */
  private <T> T find(Map<Long, T> map, long id) throws SsaException
  {
    T found = map.get(id);
    if (found == null)
      throw map == sessions ? new SsaException("Connection does not exist", "08003", 0)
        : new SsaException("Invalid statement handle", "S1010", 0);
    return found;
  }

  private static Connection conn(Session s) throws SsaException
  {
    if (s.conn == null)
      throw new SsaException("Connection does not exist", "08003", 0);
    return s.conn;
  }

  /** Drops the rows and the H2 statement; true, to serve removeIf. */
  private static boolean close(Stmt st)
  {
    st.rows = null;
    try
    {
      if (st.ps != null)
        st.ps.close();
    }
    catch (SQLException e)
    {
      // gone with its connection
    }
    st.ps = null;
    return true;
  }

  private static Object[] current(Stmt st)
  {
    return st.rows == null || st.pos < 1 || st.pos > st.rows.size() ? null : st.rows.get(st.pos - 1);
  }

  private static int integer(Object v)
  {
    return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
  }

  /** 0..3 to the JDBC levels: read uncommitted 1, read committed 2, repeatable read 4, serializable 8. */
  private static int isolation(Object v) throws SsaException
  {
    if (integer(v) < 0 || integer(v) > 3)
      throw new SsaException("Invalid isolation level", "S1009", 0);
    return 1 << integer(v);
  }

  /** The type code of an H2 (java.sql.Types) type. */
  private static int code(int jdbc)
  {
    switch (jdbc)
    {
      case Types.CHAR: case Types.NCHAR: return 1;
      case Types.CLOB: case Types.NCLOB: return -1;
      case Types.BLOB: return -4;
      case Types.BOOLEAN: case Types.BIT: return -7;
      case Types.DATE: return 9;
      case Types.TIME: return 10;
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return 11;
      case Types.BINARY: case Types.VARBINARY: case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER:
      case Types.BIGINT: case Types.REAL: case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
        return jdbc;
      default: return 12;
    }
  }

  /** Decimal digits in place of the binary precisions H2 gives the integers and floats. */
  private static int digits(int code, int precision)
  {
    int i = List.of(-7, -6, 5, 4, -5, 7, 6, 8).indexOf(code);
    return i < 0 ? precision : new int[] { 1, 3, 5, 10, 19, 7, 15, 15 }[i];
  }

  /** A description from values in the order of DESC; missing trailing ones are "" (table, schema, catalog), false. */
  private static Map<Integer, Object> col(Object... values)
  {
    Map<Integer, Object> c = new HashMap<>();
    for (int i = 0; i < DESC.length; i++)
      c.put(DESC[i], i < values.length ? values[i] : i < 9 ? "" : false);
    return c;
  }

  private List<Map<Integer, Object>> describe(ResultSetMetaData md) throws SQLException
  {
    List<Map<Integer, Object>> cols = new ArrayList<>();
    for (int i = 1; i <= md.getColumnCount(); i++)
    {
      Integer o = overrides.get(md.getTableName(i).toUpperCase() + "." + md.getColumnName(i).toUpperCase());
      int type = o != null ? o : code(md.getColumnType(i)), precision = digits(type, md.getPrecision(i));
      int length = List.of(1, 12, -1, -8, -9, -10, -2, -3, -4).contains(type) ? precision : md.getColumnDisplaySize(i);
      cols.add(col(type, md.getColumnLabel(i), length, precision, md.getScale(i),
        md.isNullable(i) != ResultSetMetaData.columnNoNulls, md.getTableName(i), md.getSchemaName(i),
        md.getCatalogName(i), md.isAutoIncrement(i)));
    }
    return cols;
  }

  /**
   * Gives the parameters among the VALUES of an INSERT, and those standing as column = ? in a statement over
   * one table, the override type codes of their columns.
   */
  private void overrideParams(Stmt st, String sql) throws SQLException
  {
    Matcher m = INSERT.matcher(sql);
    if (!m.matches())
    {
      Matcher t = TABLE.matcher(sql), q = PARAM.matcher(sql);
      String table = t.find() ? t.group(3).toUpperCase() + "." : null;
      for (int p = 0; table != null && q.find() && p < st.params.size(); p += q.group().startsWith("'") ? 0 : 1)
      {
        Integer o = q.group(1) == null ? null : overrides.get(table + q.group(1).toUpperCase());
        if (o != null)
          st.params.get(p).put(363, o);
      }
      return;
    }
    String table = m.group(3).toUpperCase();
    List<String> columns = new ArrayList<>();
    if (m.group(5) != null)
      split(m.group(5)).forEach(c -> columns.add(c.trim().replace("\"", "").toUpperCase()));
    else
      try (ResultSet rs = st.session.conn.getMetaData().getColumns(null,
        m.group(2) != null ? m.group(2).toUpperCase() : st.session.conn.getSchema(), table, null))
      {
        while (rs.next())
          columns.add(rs.getString("COLUMN_NAME"));
      }
    List<String> values = split(m.group(6));
    for (int k = 0, p = 0; k < values.size() && p < st.params.size(); k++)
    {
      String v = values.get(k).trim();
      Integer o = k < columns.size() ? overrides.get(table + "." + columns.get(k)) : null;
      if (v.equals("?") && o != null)
        st.params.get(p).put(363, o);
      p += v.length() - v.replace("?", "").length();
    }
  }

  /** Splits a list on its top-level commas (outside parentheses and quotes). */
  private static List<String> split(String list)
  {
    List<String> items = new ArrayList<>();
    int depth = 0, from = 0;
    for (int i = 0; i < list.length(); i++)
    {
      char ch = list.charAt(i);
      depth += ch == '(' ? 1 : ch == ')' ? -1 : 0;
      if (ch == '\'')
        i = Math.max(i, list.indexOf('\'', i + 1));
      else if (depth == 0 && ch == ',')
      {
        items.add(list.substring(from, i));
        from = i + 1;
      }
    }
    items.add(list.substring(from));
    return items;
  }

  /** The value of column i of the current row as its type code wants it. */
  private static Object value(ResultSet rs, int i, int type) throws SQLException
  {
    Object v;
    switch (type)
    {
      case 2: case 3:
        BigDecimal d = rs.getBigDecimal(i);
        return d == null ? null : d.toPlainString();
      case -7: v = rs.getBoolean(i) ? 1 : 0; break;
      case -6: case 5: case 4: v = rs.getInt(i); break;
      case -5: v = rs.getLong(i); break;
      case 6: case 7: case 8: v = rs.getDouble(i); break;
      case 9: return rs.getObject(i, LocalDate.class);
      case 10: return rs.getObject(i, LocalTime.class);
      case 11: return rs.getObject(i, LocalDateTime.class);
      case -2: case -3: case -4: return rs.getBytes(i);
      default: return rs.getString(i);
    }
    return rs.wasNull() ? null : v;
  }
}
