package solidstub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Arrays;

import ssa.SsaException;

/**
 * Stand-in of the server's linked library (not the product): the native methods of ssa.n_Dbc,
 * ssa.n_Stmt and ssa.n_Prop come here through stubs/native/solidlinked.c, with the same
 * arguments. One engine serves the process; a connection handle is an engine session, a statement
 * handle an engine statement, and a property list handle packs kind, id and index.
 *
 * Settings (system properties): solidstub.user, solidstub.password (without them every connect is
 * refused), solidstub.role (default PRIMARY ACTIVE), solidstub.connecttimeout (minutes, default 0).
 */
public final class Linked
{
  private static Engine engine;

  private Linked()
  {
  }

  private static synchronized Engine engine()
  {
    if (engine == null)
      engine = new Engine(System.getProperty("solidstub.user"), System.getProperty("solidstub.password"),
          System.getProperty("solidstub.role", "PRIMARY ACTIVE"), Integer.getInteger("solidstub.connecttimeout", 0));
    return engine;
  }

  // property list handles: kind in bits 0-1, index in bits 2-23, id above
  private static long prop(int kind, long id, int index) throws SsaException
  {
    if (index < 0 || index > 0x3fffff) throw new SsaException("07009");
    return (id << 24) | ((long)index << 2) | kind;
  }

  private static Object getProp(long h, int id) throws SsaException
  {
    return engine().getProperty((int)(h & 3), h >>> 24, (int)((h >>> 2) & 0x3fffff), id);
  }

  private static void setProp(long h, int id, Object value) throws SsaException
  {
    engine().setProperty((int)(h & 3), h >>> 24, (int)((h >>> 2) & 0x3fffff), id, value);
  }

  // n_Dbc

  public static long SSAAllocConnect()
  {
    return engine().allocSession();
  }

  public static void SSAConnect(long hdbc, String user, String pwd) throws SsaException
  {
    engine().connect(hdbc, user, pwd);
  }

  public static void SSADisconnect(long hdbc) throws SsaException
  {
    engine().disconnect(hdbc);
  }

  public static void SSAEndTran(long hdbc, int type) throws SsaException
  {
    engine().endTran(hdbc, type);
  }

  public static long SSAAllocStmt(long hdbc) throws SsaException
  {
    return engine().allocStmt(hdbc);
  }

  public static long SSAGetConnectPropertyList(long hdbc) throws SsaException
  {
    return prop(0, hdbc, 0);
  }

  // n_Prop; the index argument of the calls is not used by any property

  public static int SSAGetIntegerProperty(long hprop, int id, int index) throws SsaException
  {
    Object v = getProp(hprop, id);
    if (v instanceof Boolean) return ((Boolean)v) ? 1 : 0;
    if (v instanceof Number) return ((Number)v).intValue();
    if (v instanceof String) {
      try {
        return Integer.parseInt(((String)v).trim());
      } catch (NumberFormatException e) {
      }
    }
    if (v == null) return 0;
    throw new SsaException("HY024");
  }

  public static void SSASetIntegerProperty(long hprop, int id, int index, int value) throws SsaException
  {
    setProp(hprop, id, value);
  }

  public static boolean SSAGetBooleanProperty(long hprop, int id, int index) throws SsaException
  {
    Object v = getProp(hprop, id);
    if (v instanceof Boolean) return (Boolean)v;
    if (v instanceof Number) return ((Number)v).intValue() != 0;
    if (v instanceof String) return Boolean.parseBoolean(((String)v).trim());
    return false;
  }

  public static void SSASetBooleanProperty(long hprop, int id, int index, boolean value) throws SsaException
  {
    setProp(hprop, id, value);
  }

  public static String SSAGetStringProperty(long hprop, int id, int index) throws SsaException
  {
    Object v = getProp(hprop, id);
    return v == null ? null : v.toString();
  }

  // n_Stmt

  public static void SSAFreeStmt(long hstmt, int freetype) throws SsaException
  {
    engine().free(hstmt, freetype);
  }

  public static void SSAPrepare(long hstmt, String query) throws SsaException
  {
    engine().prepare(hstmt, query);
  }

  public static void SSALongDataCancel(long hstmt)
  {
  }

  public static void SSACancel(long hstmt) throws SsaException
  {
    engine().cancel(hstmt);
  }

  public static long SSAGetStmtPropertyList(long hstmt) throws SsaException
  {
    return prop(1, hstmt, 0);
  }

  public static long SSAGetColPropertyList(long hstmt, int col) throws SsaException
  {
    return prop(2, hstmt, col - 1);
  }

  public static long SSAGetParamPropertyList(long hstmt, int paramno) throws SsaException
  {
    return prop(3, hstmt, paramno - 1);
  }

  /**
   * Reads the parameter records (paramno, type, length, data) into the values the engine takes.
   * A later record of a parameter replaces an earlier one; long data (-1, -4, -10) is appended
   * chunk by chunk until a record of type -17.
   */
  public static int SSAExecute(long hstmt, byte [] records) throws SsaException
  {
    Engine e = engine();
    Object v = e.getProperty(1, hstmt, 0, 357);
    int count = v instanceof Number ? ((Number)v).intValue() : 0;
    Object [] params = new Object[count];
    ByteArrayOutputStream [] longdata = new ByteArrayOutputStream[count];
    int [] longtype = new int[count];
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(records));
    try {
      while (in.available() > 0) {
        int no = in.readInt() - 1;
        int type = in.readInt();
        byte [] data = new byte[in.readInt()];
        in.readFully(data);
        if (no < 0 || no >= count) throw new SsaException("07009");
        switch (type) {
        case -1:
        case -4:
        case -10:
          if (longdata[no] == null || longtype[no] != type) longdata[no] = new ByteArrayOutputStream();
          longdata[no].write(data);
          longtype[no] = type;
          params[no] = null;
          continue;
        case -17:
          // an end with no chunk before it is an empty value, which H2 stores as '' or no bytes by its column
          params[no] = longdata[no] == null ? new byte[0] : value(longtype[no], longdata[no].toByteArray());
          longdata[no] = null;
          continue;
        default:
          params[no] = value(type, data);
          longdata[no] = null;
        }
      }
      for (int i = 0; i < count; i++)
        if (longdata[i] != null) params[i] = value(longtype[i], longdata[i].toByteArray());
    } catch (IOException x) {
      throw new SsaException("parameter records cut short", "HY000", 0);
    }
    return e.execute(hstmt, params);
  }

  private static Object value(int type, byte [] data) throws SsaException, IOException
  {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    try {
      switch (type) {
      case 0:
        return null;
      case 12:
      case -1:
        return new String(data, StandardCharsets.ISO_8859_1);
      case -9:
      case -10:
      case 3:
        return new String(data, StandardCharsets.UTF_16BE);
      case -2:
      case -4:
        return data;
      case 4:
        return in.readInt();
      case -5:
        return in.readLong();
      case 8:
        return in.readDouble();
      case 9:
        return LocalDate.of(in.readInt(), in.readInt(), in.readInt());
      case 10:
        return LocalTime.of(in.readInt(), in.readInt(), in.readInt(), in.readInt());
      case 11:
        return LocalDateTime.of(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(),
            in.readInt(), in.readInt());
      default:
        throw new SsaException("parameter type " + type, "HY004", 0);
      }
    } catch (DateTimeException x) {
      throw new SsaException(x.getMessage(), "22008", 0);
    }
  }

  public static boolean SSAFetchNext(long hstmt, byte [] ba) throws SsaException
  {
    return fill(engine().fetch(hstmt, 0, 0), ba);
  }

  public static boolean SSAFetchPrev(long hstmt, byte [] ba) throws SsaException
  {
    return fill(engine().fetch(hstmt, 1, 0), ba);
  }

  public static boolean SSAFetchRelative(long hstmt, int offset, byte [] ba) throws SsaException
  {
    return fill(engine().fetch(hstmt, 2, offset), ba);
  }

  /**
   * Writes a row into the fetch buffer along the headers Prepare wrote: type, buffer length, data
   * length (-1 NULL), data. Text longer than the buffer keeps its full length in the data length.
   */
  private static boolean fill(Object [] row, byte [] ba)
  {
    if (row == null) return false;
    for (int pos = 0, col = 0; pos + 12 <= ba.length && col < row.length; col++) {
      int type = getInt(ba, pos), buflen = getInt(ba, pos + 4), at = pos + 12;
      Object v = row[col];
      pos = at + buflen;
      Arrays.fill(ba, at, pos, (byte)0);
      if (v == null) {
        putInt(ba, at - 4, -1);
        continue;
      }
      int len = 0;
      switch (type) {
      case -10:
      case -9:
      case -8:
        String s = v.toString();
        len = s.length();
        for (int i = 0; i < len && 2 * i + 1 < buflen; i++) {
          ba[at + 2 * i] = (byte)s.charAt(i);
          ba[at + 2 * i + 1] = (byte)(s.charAt(i) >> 8);
        }
        break;
      case -4:
      case -3:
      case -2:
      case -1:
      case 1:
      case 12:
      case 3:
        byte [] b = v instanceof byte [] ? (byte [])v : v.toString().getBytes(StandardCharsets.ISO_8859_1);
        len = b.length;
        System.arraycopy(b, 0, ba, at, Math.min(len, buflen));
        break;
      case 4:
        putInt(ba, at, ((Number)v).intValue());
        len = 4;
        break;
      case -5:
        putLong(ba, at, ((Number)v).longValue());
        len = 8;
        break;
      case 8:
        putLong(ba, at, Double.doubleToLongBits(((Number)v).doubleValue()));
        len = 8;
        break;
      case 9:
        LocalDate d = (LocalDate)v;
        putInts(ba, at, d.getYear(), d.getMonthValue(), d.getDayOfMonth());
        len = 12;
        break;
      case 10:
        LocalTime t = (LocalTime)v;
        putInts(ba, at, t.getHour(), t.getMinute(), t.getSecond(), t.getNano());
        len = 16;
        break;
      case 11:
        LocalDateTime ts = (LocalDateTime)v;
        putInts(ba, at, ts.getYear(), ts.getMonthValue(), ts.getDayOfMonth(), ts.getHour(),
            ts.getMinute(), ts.getSecond(), ts.getNano());
        len = 28;
        break;
      default:
        break;
      }
      putInt(ba, at - 4, len);
    }
    return true;
  }

  private static int getInt(byte [] b, int at)
  {
    return (b[at] << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
  }

  private static void putInt(byte [] b, int at, int v)
  {
    b[at] = (byte)(v >> 24);
    b[at + 1] = (byte)(v >> 16);
    b[at + 2] = (byte)(v >> 8);
    b[at + 3] = (byte)v;
  }

  private static void putLong(byte [] b, int at, long v)
  {
    putInt(b, at, (int)(v >> 32));
    putInt(b, at + 4, (int)v);
  }

  private static void putInts(byte [] b, int at, int... v)
  {
    for (int i = 0; i < v.length; i++) putInt(b, at + 4 * i, v[i]);
  }

  // long values past the fetch buffer, from the current row

  private static Object column(long hstmt, int col) throws SsaException
  {
    Object [] row = engine().current(hstmt);
    if (row == null) throw new SsaException("24000");
    if (col < 1 || col > row.length) throw new SsaException("07009");
    if (row[col - 1] == null) throw new SsaException("HY000");
    return row[col - 1];
  }

  private static byte [] part(byte [] b, int offset, int len)
  {
    if (offset < 0) offset = 0;
    if (offset > b.length) offset = b.length;
    if (len < 0) len = 0;
    return Arrays.copyOfRange(b, offset, offset + Math.min(len, b.length - offset));
  }

  public static byte [] SSAGetBinaryData(long hstmt, int col, int offset, int len) throws SsaException
  {
    Object v = column(hstmt, col);
    return part(v instanceof byte [] ? (byte [])v : v.toString().getBytes(StandardCharsets.ISO_8859_1), offset, len);
  }

  public static byte [] SSAGet8BitStringData(long hstmt, int col, int offset, int len) throws SsaException
  {
    Object v = column(hstmt, col);
    return part(v instanceof byte [] ? (byte [])v : v.toString().getBytes(StandardCharsets.ISO_8859_1), offset, len);
  }

  public static String SSAGetUNICODEData(long hstmt, int col, int offset, int len) throws SsaException
  {
    String s = column(hstmt, col).toString();
    if (offset < 0) offset = 0;
    if (offset > s.length()) offset = s.length();
    if (len < 0) len = 0;
    return s.substring(offset, offset + Math.min(len, s.length() - offset));
  }
}
