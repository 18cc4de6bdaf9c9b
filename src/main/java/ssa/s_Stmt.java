/*
 * Runs one SQL statement on the server. Prepare gets a statement id and the column and parameter
 * types, or reuses the description s_Dbc cached for the same SQL. Execute sends the parameter
 * values and opens a cursor when the server answers -1. The fetch methods then move the cursor by
 * absolute row number over a window of up to BLOCK rows in s_tbuf, and fill replaces that window
 * whenever the target row lies outside it. FreeStmt closes the cursor, or gives the prepared
 * description back to s_Dbc for reuse. Every exchange holds the lock of the connection's s_Rpc.
 */
package ssa;

import java.io.IOException;

/**
 * One statement over the network. Parameters are kept here until Execute sends them. Fetched rows
 * are held in s_tbuf; they come from the server in blocks, asked for by absolute row number.
 */
class s_Stmt implements SSA_STMT
{
  /**
   * Rows asked for by each FETCH; also the length of the window that ends at the target when
   * scrolling back.
   */
  private static final int BLOCK = 50;

  private final s_Dbc dbc;
  private long sid = 0;                 // the server statement, 0 none
  private s_StmtPrepInfo info = null;   // null until prepared
  private s_AttrVal[] params = new s_AttrVal[0];

  private s_tbuf tbuf = null;
  private s_tbuf_obj row = null;        // the buffer entry under the cursor
  private boolean cursor = false;       // a result set is open
  /**
   * bos and eos tell whether the window holds the marker before row 1 or after the last row. While
   * filled is false, no window is valid.
   */
  private boolean filled, bos, eos;     // the buffer: [BOS] rows first..first+nrows-1 [EOS]
  private int first, nrows;
  private int cur = 0;                  // the cursor's row number, 0 before the first
  private int total = -1;               // the number of rows, -1 until known

  s_Stmt(s_Dbc dbc)
  {
    this.dbc = dbc;
  }

  long s_sid()
  {
    return sid;
  }

  public void Prepare(String query, int colbloc) throws SsaException
  {
    s_Rpc r = dbc.s_chk();
    nn(query);
    resetcursor();
    // Only a statement without a server id looks in the cache. One that has an id sends it with
    // PREPARE and always asks the server.
    s_StmtPrepInfo p = sid == 0 ? dbc.s_fromcache(query) : null;
    if (p == null)
    {
      info = null;
      synchronized (r)
      {
        try
        {
          r.s_begin(s_Rpc.PREPARE);
          r.s_write_long(sid);
          r.s_write_string(query);
          r.s_reply();
          // The reply carries the new id, then a count and the types of the columns, then a count
          // and the types of the parameters.
          sid = r.s_read_long();
          int[] cols = new int[r.s_read_int()];
          for (int i = 0; i < cols.length; i++) cols[i] = r.s_read_int();
          int[] pars = new int[r.s_read_int()];
          for (int i = 0; i < pars.length; i++) pars[i] = r.s_read_int();
          p = new s_StmtPrepInfo(query, sid, cols, pars);
        }
        catch (IOException e)
        {
          throw r.s_lost(e);
        }
      }
    }
    sid = p.s_sid;
    info = p;
    // Fresh values are typed from the description, so parameters set before a re-prepare are
    // dropped.
    params = new s_AttrVal[p.partypes.length];
    for (int i = 0; i < params.length; i++) params[i] = s_AttrVal.valueObjectFactory(p.partypes[i]);
    tbuf = new s_tbuf(p);
  }

  public int Execute() throws SsaException
  {
    s_Rpc r = dbc.s_chk();
    resetcursor();
    try
    {
      // Executing before any Prepare gives HY010; the finally block still clears the parameters.
      if (info == null) throw new SsaException("HY010");
      synchronized (r)
      {
        try
        {
          r.s_begin(s_Rpc.EXECUTE);
          r.s_write_long(sid);
          r.s_write_int(params.length);
          for (s_AttrVal p : params)
          {
            r.s_write_int(p.atype.s_ci_sqltype);
            p.write_value(r);
          }
          r.s_reply();
          int ret = r.s_read_int();
          // -1 means a result set. The column types are read again, and tbuf is rebuilt only when
          // setColTypes reports that they changed. Any other value is returned as it stands.
          if (ret == -1)
          {
            int[] cols = new int[r.s_read_int()];
            for (int i = 0; i < cols.length; i++) cols[i] = r.s_read_int();
            if (info.setColTypes(cols)) tbuf = new s_tbuf(info);
            cursor = true;
          }
          return ret;
        }
        catch (IOException e)
        {
          throw r.s_lost(e);
        }
      }
    }
    finally
    {
      // The parameters are cleared after every execute, whether it succeeds or fails, so each
      // Execute needs them set again.
      for (s_AttrVal p : params) p.s_clear();
    }
  }

  public void ExecDirect(String query, int colbloc) throws SsaException
  {
    Prepare(query, colbloc);
    Execute();
  }

  public boolean supp_exec_batch()
  {
    return false;
  }

  public int [] Execute_batch()
  {
    return new int [1];
  }

  public void addParameterSet()
  {
  }

  public void FreeStmt(int freetype) throws SsaException
  {
    dbc.s_chk();
    // freetype 1 clears only the parameters. 0 closes an open cursor on the server with FREE type
    // 0. Any other value drops the whole statement.
    if (freetype == 1)
    {
      for (s_AttrVal p : params) p.s_clear();
      return;
    }
    boolean open = cursor;
    resetcursor();
    if (freetype == 0)
    {
      if (open) dbc.s_free(sid, 0);
      return;
    }
    if (sid == 0) return;
    long s = sid;
    s_StmtPrepInfo p = info;
    sid = 0;
    info = null;
    params = new s_AttrVal[0];
    tbuf = null;
    // info is null when a re-prepare failed after an earlier one had set sid. Such a statement
    // cannot be cached, so it is freed outright with type 2.
    if (p == null) dbc.s_free(s, 2);
    else dbc.s_tocache(p, open);
  }

  public boolean FetchNext() throws SsaException
  {
    // Long arithmetic keeps cur + 1 from overflowing before moveto clamps it.
    return moveto((long) cur + 1);
  }

  public boolean FetchPrev() throws SsaException
  {
    return moveto((long) cur - 1);
  }

  public boolean FetchRelative(int offset) throws SsaException
  {
    // A relative move needs the cursor on a data row, not before the first row or after the last.
    if (!isrow()) throw new SsaException("HY010");
    return moveto((long) cur + offset);
  }

  public void Cancel() throws SsaException
  {
    // Without a server id there is nothing to cancel.
    if (sid != 0) dbc.s_cancel(sid);
  }

  private void resetcursor()
  {
    cursor = false;
    filled = false;
    row = null;
    cur = 0;
    total = -1;
    if (tbuf != null) tbuf.clear();
  }

  private boolean isrow()
  {
    return row != null && !row.BOSOBJ && !row.EOSOBJ;
  }

  private boolean inbuf(long t)
  {
    // The window covers rows first to first+nrows-1, plus row 0 when bos and row first+nrows when
    // eos. For example, with first 1, 50 rows, bos and no eos, t may range from 0 to 50.
    return filled && t >= (bos ? 0 : first) && t <= first + nrows - (eos ? 0 : 1);
  }

  /** Puts the cursor on row t (0 before the first), fetching a block when the buffer lacks it. */
  private boolean moveto(long t) throws SsaException
  {
    dbc.s_chk();
    if (!cursor) throw new SsaException("24000");
    // Once total is known, t is clamped to 0..total+1. For example, with 10 rows a FetchNext from
    // 11 stays at 11. Before that, the bound is Integer.MAX_VALUE - BLOCK, so the later int casts
    // hold.
    t = Math.max(0, Math.min(t, total >= 0 ? total + 1 : Integer.MAX_VALUE - BLOCK));
    if (!inbuf(t))
    {
      // Going back, the window ends at t: t 120 fills rows 71..120. Going forward, it starts at t.
      fill(t < cur ? t - BLOCK + 1 : t);
      // A jump past the end, such as row 1001 of 30 rows, first learns total 30. It then moves to
      // 31 and refills from 31-50+1 = -18, which fill raises to row 1, so rows 1..30 and both
      // markers are loaded.
      if (total >= 0 && t > total + 1)
      {
        t = total + 1;
        if (!inbuf(t)) fill(t - BLOCK + 1);
      }
    }
    // The target slot in tbuf. The BOS marker takes slot 0, which shifts rows by one: with first 1
    // and bos, row 1 is slot 1, while with first 71 and no bos, row 120 is slot 49.
    int want = (int) (t - first) + (bos ? 1 : 0);
    // Walks one step at a time from tbuf's current position to want; o keeps the current row when
    // no step is taken.
    int p = tbuf.getpos();
    s_tbuf_obj o = row;
    while (p < want)
    {
      o = tbuf.getnext();
      p++;
    }
    while (p > want)
    {
      o = tbuf.getprev();
      p--;
    }
    row = o;
    cur = (int) t;
    // True only on a data row; landing on a marker gives false.
    return isrow();
  }

  /** Fills the buffer with the rows from start on; the server tells the row count at the end. */
  private void fill(long start) throws SsaException
  {
    s_Rpc r = dbc.s_chk();
    // Rows start at 1. A start below 1 from a backward window becomes 1, which also puts the BOS
    // marker first.
    int s = (int) Math.max(1, start);
    filled = false;
    row = null;
    tbuf.clear();
    bos = s == 1;
    eos = false;
    first = s;
    nrows = 0;
    if (bos) tbuf.addBOSfirst(false);
    synchronized (r)
    {
      try
      {
        r.s_begin(s_Rpc.FETCH);
        r.s_write_long(sid);
        r.s_write_int(s);
        r.s_write_int(BLOCK);
        r.s_reply();
        // A true flag precedes each row and false ends the block. Then comes the row total when
        // the end of the result was reached, or a negative number otherwise.
        while (r.s_read_bool())
        {
          s_AttrVal[] a = tbuf.addlast();
          for (int i = 0; i < a.length; i++) a[i].read_value(r);
          nrows++;
        }
        int n = r.s_read_int();
        if (n >= 0)
        {
          total = n;
          eos = true;
          tbuf.addEOSlast();
        }
      }
      catch (IOException e)
      {
        throw r.s_lost(e);
      }
    }
    // Set only after a complete reply, so a failed fetch leaves no window that inbuf would trust.
    filled = true;
  }

  private s_AttrVal val(int col) throws SsaException
  {
    if (!isrow()) throw new SsaException("24000");
    // Columns are numbered from 1; any number outside 1..count gives S1002.
    if (col < 1 || col > row.a.length) throw new SsaException("S1002");
    return row.a[col - 1];
  }

  private s_AttrVal par(int paramno) throws SsaException
  {
    // Parameters are numbered from 1; any number outside the range gives 07009.
    if (paramno < 1 || paramno > params.length) throw new SsaException("07009");
    return params[paramno - 1];
  }

  private static void nn(Object o) throws SsaException
  {
    if (o == null) throw new SsaException("HY009");
  }

  public boolean ColumnIsNULL(int col) throws SsaException
  {
    return val(col).s_nullvalue;
  }

  public int GetBinaryData(int col, int offset, byte [] ba, int maxsize) throws SsaException
  {
    return val(col).GetBinaryData(offset, ba, maxsize);
  }

  public String GetUNICODEData(int col, int offset, int maxsize) throws SsaException
  {
    return val(col).GetUNICODEData(offset, maxsize);
  }

  public int Get8BitStringData(int col, int offset, byte [] ba, int maxsize) throws SsaException
  {
    return val(col).Get8BitStringData(offset, ba, maxsize);
  }

  public int GetIntegerData(int col) throws SsaException
  {
    return val(col).GetIntegerData();
  }

  public double GetDoubleData(int col) throws SsaException
  {
    return val(col).GetDoubleData();
  }

  public SsaDate GetDateData(int col, SsaDate ssadate) throws SsaException
  {
    return val(col).GetDateData(ssadate);
  }

  public SsaTime GetTimeData(int col, SsaTime ssatime) throws SsaException
  {
    return val(col).GetTimeData(ssatime);
  }

  public SsaTimestamp GetTimestampData(int col, SsaTimestamp sstimestamp) throws SsaException
  {
    return val(col).GetTimestampData(sstimestamp);
  }

  public long Get64BitIntegerData(int col) throws SsaException
  {
    return val(col).Get64BitIntegerData();
  }

  public void SetNullParam(int paramno) throws SsaException
  {
    par(paramno).s_clear();
  }

  public void SetBinaryParam(int paramno, byte [] ba_param) throws SsaException
  {
    nn(ba_param);
    par(paramno).SetBinaryParam(ba_param);
  }

  public void SetUNICODEParam(int paramno, String param) throws SsaException
  {
    nn(param);
    par(paramno).SetUNICODEParam(param);
  }

  public void Set8BitStringParam(int paramno, byte [] ba_param) throws SsaException
  {
    nn(ba_param);
    par(paramno).Set8BitStringParam(ba_param);
  }

  public void SetIntegerParam(int paramno, int param) throws SsaException
  {
    par(paramno).SetIntegerParam(param);
  }

  public void SetDoubleParam(int paramno, double param) throws SsaException
  {
    par(paramno).SetDoubleParam(param);
  }

  public void SetDateParam(int paramno, SsaDate sqldate) throws SsaException
  {
    nn(sqldate);
    par(paramno).SetDateParam(sqldate);
  }

  public void SetTimeParam(int paramno, SsaTime sqltime) throws SsaException
  {
    nn(sqltime);
    par(paramno).SetTimeParam(sqltime);
  }

  public void SetTimestampParam(int paramno, SsaTimestamp sqltimestamp) throws SsaException
  {
    nn(sqltimestamp);
    par(paramno).SetTimestampParam(sqltimestamp);
  }

  public void Set64BitIntegerParam(int paramno, long longparam) throws SsaException
  {
    par(paramno).Set64BitIntegerParam(longparam);
  }

  public void PutLongBinaryParam(int paramno, byte [] binData) throws SsaException
  {
    nn(binData);
    par(paramno).PutLongBinaryParam(binData);
  }

  public void PutLongUNICODEParam(int paramno, String charData) throws SsaException
  {
    nn(charData);
    par(paramno).PutLongUNICODEParam(charData);
  }

  public void PutLong8BitStringParam(int paramno, byte [] charData) throws SsaException
  {
    nn(charData);
    par(paramno).PutLong8BitStringParam(charData);
  }

  public void EndPutLongParamData(int paramno) throws SsaException
  {
    par(paramno).EndPutLongParamData();
  }

  public SSA_PROP GetColPropertyList(int col) throws SsaException
  {
    dbc.s_chk();
    // col becomes the list's index, to which s_Prop adds the i of each call.
    return new s_Prop(dbc, this, 2, col);
  }

  public SSA_PROP GetParamPropertyList(int paramno) throws SsaException
  {
    dbc.s_chk();
    return new s_Prop(dbc, this, 3, paramno);
  }

  public SSA_PROP GetStmtPropertyList() throws SsaException
  {
    dbc.s_chk();
    return new s_Prop(dbc, this, 1, 0);
  }

  public int getParameterCount()
  {
    return params.length;
  }

  public int getRsetType()
  {
    try
    {
      // Any failure, such as a closed connection, reads as 0.
      return GetStmtPropertyList().GetIntegerProperty(391, 0);
    }
    catch (SsaException e)
    {
      return 0;
    }
  }
}
