package ssa;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The TCP connection to the server. A request is an int opcode and its arguments; the reply is an
 * int status, 0 followed by the results, else errstr, sqlstate and errcode. Callers hold the lock
 * of this object from s_begin to the end of the reply, so that each exchange is atomic.
 */
final class s_Rpc
{
  static final int CONNECT = 1;
  static final int DISCONNECT = 2;
  static final int ENDTRAN = 3;
  static final int GETPROP = 4;
  static final int SETPROP = 5;
  static final int PREPARE = 6;
  static final int EXECUTE = 7;
  static final int FETCH = 8;
  static final int FREE = 9;
  static final int CANCEL = 10;

  private final Socket sock;
  private final DataInputStream in;
  private final DataOutputStream out;
  boolean s_broken = false;

  /** Host "localserver" is this machine; a timeout > 0 (ms) bounds the connect. */
  s_Rpc(String host, int port, int timeout) throws IOException
  {
    InetAddress addr = host.equalsIgnoreCase("localserver")
      ? InetAddress.getByName("127.0.0.1") : InetAddress.getByName(host);
    sock = new Socket();
    try
    {
      sock.connect(new InetSocketAddress(addr, port), timeout > 0 ? timeout : 0);
      sock.setTcpNoDelay(true);
      in = new DataInputStream(new BufferedInputStream(sock.getInputStream(), 65536));
      out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream(), 65536));
    }
    catch (IOException e)
    {
      sock.close();
      throw e;
    }
  }

  void s_settimeout(int ms) throws IOException
  {
    sock.setSoTimeout(ms);
  }

  void s_begin(int op) throws IOException
  {
    out.writeInt(op);
  }

  void s_flush() throws IOException
  {
    out.flush();
  }

  /** Sends the request and reads the reply's status. */
  void s_reply() throws IOException, SsaException
  {
    s_flush();
    if (in.readInt() != 0)
    {
      String errstr = s_read_string();
      String sqlstate = s_read_string();
      throw new SsaException(errstr, sqlstate, in.readInt());
    }
  }

  /** The link is gone: closes it and gives the error to throw. */
  SsaException s_lost(IOException e)
  {
    s_close();
    return new SsaException("Communication link failure: " + e.getMessage(), "08S01", 0);
  }

  void s_close()
  {
    s_broken = true;
    try
    {
      sock.close();
    }
    catch (IOException e)
    {
    }
  }

  void s_write_bool(boolean v) throws IOException { out.writeBoolean(v); }
  void s_write_int(int v) throws IOException { out.writeInt(v); }
  void s_write_long(long v) throws IOException { out.writeLong(v); }
  void s_write_double(double v) throws IOException { out.writeDouble(v); }

  void s_write_string(String v) throws IOException
  {
    if (v == null)
    {
      out.writeInt(-1);
      return;
    }
    out.writeInt(v.length());
    out.writeChars(v);
  }

  void s_write_bytes(byte[] v, int len) throws IOException
  {
    if (v == null)
    {
      out.writeInt(-1);
      return;
    }
    out.writeInt(len);
    out.write(v, 0, len);
  }

  /** A property value: tag 0 null, 1 int, 2 boolean, 3 string. */
  void s_write_obj(Object v) throws IOException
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
      s_write_string(v.toString());
    }
    else out.writeInt(0);
  }

  boolean s_read_bool() throws IOException { return in.readBoolean(); }
  int s_read_int() throws IOException { return in.readInt(); }
  long s_read_long() throws IOException { return in.readLong(); }
  double s_read_double() throws IOException { return in.readDouble(); }

  String s_read_string() throws IOException
  {
    int n = in.readInt();
    if (n < 0) return null;
    char[] c = new char[n];
    for (int i = 0; i < n; i++) c[i] = in.readChar();
    return new String(c);
  }

  byte[] s_read_bytes() throws IOException
  {
    int n = in.readInt();
    if (n < 0) return null;
    byte[] b = new byte[n];
    in.readFully(b);
    return b;
  }

  Object s_read_obj() throws IOException
  {
    switch (in.readInt())
    {
      case 1: return in.readInt();
      case 2: return in.readBoolean();
      case 3: return s_read_string();
      default: return null;
    }
  }
}
