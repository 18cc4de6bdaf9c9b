package solidstub;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ssa.SsaException;

/**
 * Stand-in of the database server (not the product): its network front. It listens on 127.0.0.1
 * and serves each client connection as one Engine session, answering the requests of the
 * network transport (ssa.s_Rpc) with the Engine's calls.
 *
 * A request is an int opcode and its arguments; the reply an int status, 0 and the results, or 1
 * and errstr, sqlstate, errcode. Strings are an int length (-1 null) and chars; bytes an int length
 * and bytes; a property value an int tag (0 null, 1 int, 2 boolean, 3 string) and the value; a
 * column or parameter value a boolean NULL flag and, when not NULL, a boolean blob flag and the
 * value by its type code (8-bit text as ISO-8859-1 bytes, dates, times and timestamps as ints).
 *
 *   1 CONNECT user pwd n (id prop)*n            -> -
 *   2 DISCONNECT                                -> - (and the server closes)
 *   3 ENDTRAN type                              -> -
 *   4 GETPROP kind id(long) index prop          -> prop
 *   5 SETPROP kind id(long) index prop prop     -> -
 *   6 PREPARE stmt(long, 0 new) sql             -> stmt ncols types nparams types
 *   7 EXECUTE stmt n (type value)*n             -> result [ncols types when result is -1]
 *   8 FETCH stmt start(1-based) count           -> (true row)* false total (-1 unless the end was reached)
 *   9 FREE stmt type                            -> -
 *  10 CANCEL user pwd stmt (on a connection of its own) -> -
 */
public class NetServer
{
  private static final int ROWBYTES = 1 << 20; // a fetch reply stops after this many bytes of rows

  private final Engine engine;
  private final String user, password;
  private final ServerSocket listener;
  private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

  private NetServer(int port, String user, String password, String role, int connectTimeoutMinutes)
    throws IOException
  {
    engine = new Engine(user, password, role, connectTimeoutMinutes);
    this.user = user;
    this.password = password;
    listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    Thread t = new Thread(this::accept, "NetServer-" + port());
    t.setDaemon(true);
    t.start();
  }

  /** Starts a server in this process; port 0 picks a free one. */
  public static NetServer start(int port, String user, String password, String role, int connectTimeoutMinutes)
    throws IOException
  {
    return new NetServer(port, user, password, role == null ? "PRIMARY ACTIVE" : role, connectTimeoutMinutes);
  }

  public int port()
  {
    return listener.getLocalPort();
  }

  /** Stops listening and drops the clients. */
  public void close()
  {
    try
    {
      listener.close();
    }
    catch (IOException e)
    {
    }
    for (Socket s : clients)
      quiet(s);
  }

  /** port user password [role] [connect timeout minutes] */
  public static void main(String[] args) throws Exception
  {
    if (args.length < 3)
    {
      System.err.println("usage: NetServer port user password [role] [connect timeout minutes]");
      System.exit(2);
    }
    NetServer server = start(Integer.parseInt(args[0]), args[1], args[2],
      args.length > 3 ? args[3] : "PRIMARY ACTIVE", args.length > 4 ? Integer.parseInt(args[4]) : 0);
    System.out.println("NetServer ready on 127.0.0.1:" + server.port());
    System.out.flush();
    Thread.currentThread().join();
  }

  private void accept()
  {
    while (!listener.isClosed())
    {
      try
      {
        Socket s = listener.accept();
        clients.add(s);
        Thread t = new Thread(() -> serve(s), "NetServer-client");
        t.setDaemon(true);
        t.start();
      }
      catch (IOException e)
      {
        // closed
      }
    }
  }

  private static void quiet(Socket s)
  {
    try
    {
      s.close();
    }
    catch (IOException e)
    {
    }
  }

  /** One client: one session, until it disconnects or the link drops. */
  private void serve(Socket sock)
  {
    long session = 0;
    boolean connected = false;
    Map<Long, int[]> coltypes = new HashMap<>();
    try
    {
      sock.setTcpNoDelay(true);
      DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream(), 65536));
      DataOutputStream out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream(), 65536));
      for (;;)
      {
        int op;
        try
        {
          op = in.readInt();
        }
        catch (EOFException e)
        {
          return;
        }
        // Each request is read whole before it is carried out; the reply is built in reply.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        DataOutputStream reply = new DataOutputStream(buf);
        try
        {
          switch (op)
          {
            case 1:
            {
              String u = readString(in), p = readString(in);
              int n = in.readInt();
              Map<Integer, Object> props = new LinkedHashMap<>();
              for (int i = 0; i < n; i++)
              {
                int id = in.readInt();
                props.put(id, readObj(in));
              }
              if (session == 0)
                session = engine.allocSession();
              for (Map.Entry<Integer, Object> e : props.entrySet())
                if (e.getValue() != null)
                  engine.setProperty(0, session, 0, e.getKey(), e.getValue());
              engine.connect(session, u, p);
              connected = true;
              break;
            }
            case 2:
              if (connected)
                engine.disconnect(session);
              connected = false;
              ok(out, buf);
              return;
            case 3:
            {
              int type = in.readInt();
              engine.endTran(session(session), type);
              break;
            }
            case 4: case 5:
            {
              int kind = in.readInt();
              long id = in.readLong();
              int index = in.readInt(), prop = in.readInt();
              Object v = op == 5 ? readObj(in) : null;
              if (kind == 0)
                id = session(session);
              if (op == 4)
                writeObj(reply, engine.getProperty(kind, id, index, prop));
              else
                engine.setProperty(kind, id, index, prop, v);
              break;
            }
            case 6:
            {
              long stmt = in.readLong();
              String sql = readString(in);
              boolean fresh = stmt == 0;
              if (fresh)
                stmt = engine.allocStmt(session(session));
              try
              {
                engine.prepare(stmt, sql);
              }
              catch (SsaException | RuntimeException e)
              {
                if (fresh)
                  engine.free(stmt, 2);
                throw e;
              }
              int[] cols = types(stmt, 2, 356);
              coltypes.put(stmt, cols);
              reply.writeLong(stmt);
              writeTypes(reply, cols);
              writeTypes(reply, types(stmt, 3, 357));
              break;
            }
            case 7:
            {
              long stmt = in.readLong();
              int n = in.readInt();
              int[] types = new int[n];
              Object[] raw = new Object[n];
              for (int i = 0; i < n; i++)
              {
                types[i] = in.readInt();
                raw[i] = readValue(in, types[i]);
              }
              Object[] params = new Object[n];
              for (int i = 0; i < n; i++)
                params[i] = toEngine(types[i], raw[i]);
              int ret = engine.execute(stmt, params);
              reply.writeInt(ret);
              if (ret == -1)
              {
                int[] cols = types(stmt, 2, 356);
                coltypes.put(stmt, cols);
                writeTypes(reply, cols);
              }
              break;
            }
            case 8:
            {
              long stmt = in.readLong();
              int start = in.readInt(), count = in.readInt();
              fetch(reply, stmt, start, count, coltypes.get(stmt));
              break;
            }
            case 9:
            {
              long stmt = in.readLong();
              int type = in.readInt();
              engine.free(stmt, type);
              if (type == 2)
                coltypes.remove(stmt);
              break;
            }
            case 10:
            {
              String u = readString(in), p = readString(in);
              long stmt = in.readLong();
              if (u == null || !u.equalsIgnoreCase(user) || !password.equals(p))
                throw new SsaException("Invalid authorization specification", "28000", 14505);
              engine.cancel(stmt);
              break;
            }
            default:
              throw new SsaException("Unknown request " + op, "08S01", 0);
          }
          ok(out, buf);
        }
        catch (SsaException e)
        {
          error(out, e.errstr, e.sqlstate, e.errcode);
        }
        catch (RuntimeException e)
        {
          error(out, String.valueOf(e), "HY000", 0);
        }
        out.flush();
        if (op == 10)
          return;
      }
    }
    catch (IOException e)
    {
      // the client is gone
    }
    finally
    {
      clients.remove(sock);
      quiet(sock);
      for (long stmt : coltypes.keySet())
      {
        try
        {
          engine.free(stmt, 2);
        }
        catch (SsaException | RuntimeException e)
        {
        }
      }
      if (connected)
      {
        try
        {
          engine.disconnect(session);
        }
        catch (SsaException | RuntimeException e)
        {
        }
      }
    }
  }

  private static long session(long session) throws SsaException
  {
    if (session == 0)
      throw new SsaException("Connection does not exist", "08003", 0);
    return session;
  }

  private static void ok(DataOutputStream out, ByteArrayOutputStream buf) throws IOException
  {
    out.writeInt(0);
    buf.writeTo(out);
  }

  private static void error(DataOutputStream out, String errstr, String sqlstate, int errcode) throws IOException
  {
    out.writeInt(1);
    writeString(out, errstr);
    writeString(out, sqlstate);
    out.writeInt(errcode);
  }

  /** The type codes of the columns (kind 2) or parameters (kind 3) of stmt. */
  private int[] types(long stmt, int kind, int countprop) throws SsaException
  {
    int[] t = new int[(Integer) engine.getProperty(1, stmt, 0, countprop)];
    for (int i = 0; i < t.length; i++)
      t[i] = (Integer) engine.getProperty(kind, stmt, i, 363);
    return t;
  }

  private static void writeTypes(DataOutputStream out, int[] t) throws IOException
  {
    out.writeInt(t.length);
    for (int v : t)
      out.writeInt(v);
  }

  /**
   * Rows from start on, at most count of them and about ROWBYTES bytes. The total is the number of
   * rows when the end was reached, else -1.
   */
  private void fetch(DataOutputStream out, long stmt, int start, int count, int[] cols)
    throws SsaException, IOException
  {
    if (cols == null)
      throw new SsaException("Invalid cursor state", "24000", 0);
    Object[] row = start < 1 ? null : engine.fetch(stmt, 3, start);
    int n = 0;
    while (row != null && n < count && out.size() < ROWBYTES)
    {
      out.writeBoolean(true);
      for (int i = 0; i < cols.length; i++)
        writeValue(out, cols[i], row[i]);
      n++;
      row = engine.fetch(stmt, 0, 0);
    }
    out.writeBoolean(false);
    if (row != null)
      out.writeInt(-1);
    else if (n > 0 || start <= 1)
      out.writeInt(start - 1 + n);
    else
    {
      // start lies past the end: find the last row
      int lo = 0, hi = start;
      while (hi - lo > 1)
      {
        int mid = (int) (((long) lo + hi) / 2);
        if (engine.fetch(stmt, 3, mid) != null)
          lo = mid;
        else
          hi = mid;
      }
      out.writeInt(lo);
    }
  }

  private static int kind(int type)
  {
    switch (type)
    {
      case -7: case -6: case 5: case 4: return 0;
      case -5: return 1;
      case 6: case 7: case 8: return 2;
      case -8: case -9: case -10: return 4;
      case -2: case -3: case -4: return 5;
      case 9: return 6;
      case 10: return 7;
      case 11: return 8;
      default: return 3;
    }
  }

  /** A parameter value as sent: dates, times and timestamps as int[], made objects by toEngine. */
  private static Object readValue(DataInputStream in, int type) throws IOException
  {
    if (in.readBoolean())
      return null;
    in.readBoolean(); // blob flag
    switch (kind(type))
    {
      case 0: return in.readInt();
      case 1: return in.readLong();
      case 2: return in.readDouble();
      case 3: return new String(readBytes(in), StandardCharsets.ISO_8859_1);
      case 4: return readString(in);
      case 5: return readBytes(in);
      default:
        int[] v = new int[kind(type) == 6 ? 3 : kind(type) == 7 ? 4 : 7];
        for (int i = 0; i < v.length; i++)
          v[i] = in.readInt();
        return v;
    }
  }

  private static Object toEngine(int type, Object v) throws SsaException
  {
    if (!(v instanceof int[]))
      return v;
    int[] t = (int[]) v;
    try
    {
      switch (kind(type))
      {
        case 6: return LocalDate.of(t[0], t[1], t[2]);
        case 7: return LocalTime.of(t[0], t[1], t[2], t[3]);
        default: return LocalDateTime.of(t[0], t[1], t[2], t[3], t[4], t[5], t[6]);
      }
    }
    catch (DateTimeException e)
    {
      throw new SsaException("Invalid datetime format: " + e.getMessage(), "22008", 0);
    }
  }

  private static void writeValue(DataOutputStream out, int type, Object v) throws IOException
  {
    out.writeBoolean(v == null);
    if (v == null)
      return;
    out.writeBoolean(false); // blob flag
    switch (kind(type))
    {
      case 0:
        out.writeInt(v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue());
        break;
      case 1:
        out.writeLong(((Number) v).longValue());
        break;
      case 2:
        out.writeDouble(((Number) v).doubleValue());
        break;
      case 3:
        writeBytes(out, v instanceof byte[] ? (byte[]) v : text(v).getBytes(StandardCharsets.ISO_8859_1));
        break;
      case 4:
        writeString(out, text(v));
        break;
      case 5:
        writeBytes(out, v instanceof byte[] ? (byte[]) v : text(v).getBytes(StandardCharsets.ISO_8859_1));
        break;
      case 6:
      {
        LocalDate d = v instanceof LocalDateTime ? ((LocalDateTime) v).toLocalDate() : (LocalDate) v;
        out.writeInt(d.getYear());
        out.writeInt(d.getMonthValue());
        out.writeInt(d.getDayOfMonth());
        break;
      }
      case 7:
      {
        LocalTime t = v instanceof LocalDateTime ? ((LocalDateTime) v).toLocalTime() : (LocalTime) v;
        out.writeInt(t.getHour());
        out.writeInt(t.getMinute());
        out.writeInt(t.getSecond());
        out.writeInt(t.getNano());
        break;
      }
      default:
      {
        LocalDateTime t = v instanceof LocalDate ? ((LocalDate) v).atStartOfDay() : (LocalDateTime) v;
        out.writeInt(t.getYear());
        out.writeInt(t.getMonthValue());
        out.writeInt(t.getDayOfMonth());
        out.writeInt(t.getHour());
        out.writeInt(t.getMinute());
        out.writeInt(t.getSecond());
        out.writeInt(t.getNano());
        break;
      }
    }
  }

  private static String text(Object v)
  {
    return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString();
  }

  private static String readString(DataInputStream in) throws IOException
  {
    int n = in.readInt();
    if (n < 0)
      return null;
    char[] c = new char[n];
    for (int i = 0; i < n; i++)
      c[i] = in.readChar();
    return new String(c);
  }

  private static void writeString(DataOutputStream out, String s) throws IOException
  {
    if (s == null)
    {
      out.writeInt(-1);
      return;
    }
    out.writeInt(s.length());
    out.writeChars(s);
  }

  private static byte[] readBytes(DataInputStream in) throws IOException
  {
    int n = in.readInt();
    if (n < 0)
      return null;
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  private static void writeBytes(DataOutputStream out, byte[] b) throws IOException
  {
    out.writeInt(b.length);
    out.write(b);
  }

  private static Object readObj(DataInputStream in) throws IOException
  {
    switch (in.readInt())
    {
      case 1: return in.readInt();
      case 2: return in.readBoolean();
      case 3: return readString(in);
      default: return null;
    }
  }

  private static void writeObj(DataOutputStream out, Object v) throws IOException
  {
    if (v instanceof Integer)
    {
      out.writeInt(1);
      out.writeInt((Integer) v);
    }
    else if (v instanceof Boolean)
    {
      out.writeInt(2);
      out.writeBoolean((Boolean) v);
    }
    else if (v != null)
    {
      out.writeInt(3);
      writeString(out, v.toString());
    }
    else
      out.writeInt(0);
  }
}
