package ssa;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * One session with a server over the network. Connection properties set before Connect() are
 * kept here and sent with the connect request; afterwards the server answers them.
 */
public class s_Dbc implements SSA_DBC
{
  private final String host;
  private final int port;
  private final String user;
  private final String pwd;
  private final int cachesize;

  private s_Rpc rpc = null;
  private boolean closed = false;
  private final Map<Integer, Object> props = new LinkedHashMap<Integer, Object>();
  private final s_Prop conprop = new s_Prop(this, null, 0, 0);

  /** Prepared server statements that were dropped, the oldest first. */
  private final LinkedList<s_StmtPrepInfo> cache = new LinkedList<s_StmtPrepInfo>();

  public s_Dbc(String host, int port, String user, String pwd, int cachesize)
  {
    this.host = host;
    this.port = port;
    this.user = user;
    this.pwd = pwd;
    this.cachesize = cachesize;
  }

  public SSA_PROP GetConnectPropertyList()
  {
    return conprop;
  }

  public void Connect() throws SsaException
  {
    if (s_isconnected()) throw new SsaException("08002");
    Object t = props.get(6);
    int timeout = t instanceof Integer ? (Integer) t : 0;
    s_Rpc r;
    try
    {
      r = new s_Rpc(host, port, timeout);
    }
    catch (IOException | IllegalArgumentException e)
    {
      throw new SsaException("Unable to connect to data source", "08001", 21306);
    }
    try
    {
      r.s_settimeout(timeout > 0 ? timeout : 0);
      r.s_begin(s_Rpc.CONNECT);
      r.s_write_string(user);
      r.s_write_string(pwd);
      r.s_write_int(props.size());
      for (Map.Entry<Integer, Object> e : props.entrySet())
      {
        r.s_write_int(e.getKey());
        r.s_write_obj(e.getValue());
      }
      r.s_reply();
      r.s_settimeout(0);
    }
    catch (IOException e)
    {
      r.s_close();
      throw new SsaException("Unable to connect to data source", "08001", 21306);
    }
    catch (SsaException e)
    {
      r.s_close();
      throw e;
    }
    rpc = r;
    closed = false;
  }

  public void Disconnect() throws SsaException
  {
    s_Rpc r = rpc;
    if (r == null) return;
    cache.clear();
    closed = true;
    rpc = null;
    if (r.s_broken) return;
    synchronized (r)
    {
      try
      {
        r.s_begin(s_Rpc.DISCONNECT);
        r.s_reply();
      }
      catch (IOException e)
      {
      }
      finally
      {
        r.s_close();
      }
    }
  }

  public void EndTran(int type) throws SsaException
  {
    s_Rpc r = s_chk();
    synchronized (r)
    {
      try
      {
        r.s_begin(s_Rpc.ENDTRAN);
        r.s_write_int(type);
        r.s_reply();
      }
      catch (IOException e)
      {
        throw r.s_lost(e);
      }
    }
  }

  public SSA_STMT AllocStmt() throws SsaException
  {
    s_chk();
    return new s_Stmt(this);
  }

  boolean s_isconnected()
  {
    return rpc != null && !rpc.s_broken;
  }

  /** The link to the server, 08003 when there is none. */
  s_Rpc s_chk() throws SsaException
  {
    s_Rpc r = rpc;
    if (r == null || r.s_broken) throw new SsaException("08003");
    return r;
  }

  /** A property of the connection while it is not connected. */
  Object s_localprop(int id) throws SsaException
  {
    if (id == 355) return Boolean.FALSE;
    if (closed || rpc != null || !props.containsKey(id)) throw new SsaException("08003");
    return props.get(id);
  }

  void s_setlocalprop(int id, Object v) throws SsaException
  {
    if (closed || rpc != null) throw new SsaException("08003");
    props.put(id, v);
  }

  /** Takes a dropped statement prepared with sql from the cache, null when there is none. */
  synchronized s_StmtPrepInfo s_fromcache(String sql)
  {
    for (s_StmtPrepInfo p : cache)
    {
      if (p.sql.equals(sql))
      {
        cache.remove(p);
        return p;
      }
    }
    return null;
  }

  /** Keeps a dropped statement for reuse, freeing the oldest on the server when full. */
  void s_tocache(s_StmtPrepInfo p, boolean opencursor) throws SsaException
  {
    s_StmtPrepInfo old = p;
    if (cachesize > 0)
    {
      if (opencursor) s_free(p.s_sid, 0);
      synchronized (this)
      {
        cache.addLast(p);
        old = cache.size() > cachesize ? cache.removeFirst() : null;
      }
    }
    if (old != null) s_free(old.s_sid, 2);
  }

  void s_free(long sid, int type) throws SsaException
  {
    s_Rpc r = s_chk();
    synchronized (r)
    {
      try
      {
        r.s_begin(s_Rpc.FREE);
        r.s_write_long(sid);
        r.s_write_int(type);
        r.s_reply();
      }
      catch (IOException e)
      {
        throw r.s_lost(e);
      }
    }
  }

  /** Cancels statement sid through a connection of its own, so a running request is not waited for. */
  void s_cancel(long sid) throws SsaException
  {
    s_chk();
    s_Rpc r;
    try
    {
      r = new s_Rpc(host, port, 0);
    }
    catch (IOException e)
    {
      throw new SsaException("Unable to connect to data source", "08001", 21306);
    }
    try
    {
      r.s_begin(s_Rpc.CANCEL);
      r.s_write_string(user);
      r.s_write_string(pwd);
      r.s_write_long(sid);
      r.s_reply();
    }
    catch (IOException e)
    {
      throw r.s_lost(e);
    }
    finally
    {
      r.s_close();
    }
  }
}
