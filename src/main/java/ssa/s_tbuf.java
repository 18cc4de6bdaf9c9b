/*
 * Keeps fetched rows as a Vector of s_tbuf_obj slots, each holding a column value array or a
 * BOS/EOS marker, with a cursor for walking them both ways. Only the first rowsinbuf slots are
 * live. clear resets the count but keeps the slots, so addlast and addEOSlast reuse later slots
 * and their value arrays instead of allocating new ones. getnext and getprev read the cursor
 * (ispos, pos), and setpos and clear_keepcurrent place it.
 */
package ssa;

import java.util.Vector;

final class s_tbuf
{
  /**
   * Cursor value meaning before the first row; getprev sets it when stepping back off row 0.
   */
  private static final int POS_UNKNOWN = -1;

  static final String BOS = "BOS";
  static final String EOS = "EOS";

  private s_StmtPrepInfo prepinfo;
  private Vector list;

  private boolean ispos;
  private int pos;
  private int rowsinbuf;

  s_tbuf (s_StmtPrepInfo pinfo)
  {
    prepinfo = pinfo;
    ispos = false;
    pos = POS_UNKNOWN;
    list = new Vector();
    rowsinbuf = 0;
  }

  /**
   * Always inserts a fresh slot at index 0, so every live row shifts up by one; callers fill the
   * returned array.
   */
  s_AttrVal[] addfirst() throws SsaException
  {
    final int s_colcount = prepinfo.s_colcount;
    s_AttrVal[] vals = new s_AttrVal[s_colcount];

    s_tbuf_obj obj = new s_tbuf_obj();
    obj.a = vals;
    obj.BOSOBJ = false;
    obj.EOSOBJ = false;

    for (int i = 0; i < s_colcount; i++)
    {
      vals[i] = s_AttrVal.valueObjectFactory(
              prepinfo.getColType(i)
      );
    } 

    // add it to head ...
    list.add(0, obj);

    // autoincrease size ...
    rowsinbuf++;

    return vals; 
  } 

  s_AttrVal[] addlast() throws SsaException
  {
    final int s_colcount = prepinfo.s_colcount;
    s_tbuf_obj obj;

    // A slot past rowsinbuf is a spare left by clear. For example, after clearing five rows, the
    // next addlast takes slot 0 and keeps its array.
    if (rowsinbuf >= list.size())
    {
      obj = new s_tbuf_obj();
      list.add(obj);
    } 
    else
    {
      obj = (s_tbuf_obj) list.elementAt(rowsinbuf);
    } 

    s_AttrVal[] vals;
    // A reused slot may have been a marker with a null array, so its values are created here.
    if (obj.a == null)
    {
      vals = new s_AttrVal[s_colcount];

      // Create objects inside array
      for (int i = 0; i < s_colcount; i++)
      {
        vals[i] = s_AttrVal.valueObjectFactory(
                prepinfo.getColType(i)
        );
      }

      obj.a = vals;
    } 
    else
    {
      vals = obj.a;
    } 

    obj.BOSOBJ = false;
    obj.EOSOBJ = false;

    rowsinbuf++;

    return vals; 
  } 

  void addBOSfirst(final boolean forceNew)
  {
    s_tbuf_obj obj;
    
    // Without forceNew, the head slot is relabelled as BOS and keeps any value array it holds.
    if ((forceNew) || 
        list.size() == 0)
    {
      obj = new s_tbuf_obj();
      obj.a = null;
      list.add(0, obj);
    }
    else
    {
      obj = (s_tbuf_obj) list.elementAt(0);
    }

    obj.BOSOBJ = true;
    obj.EOSOBJ = false;
    rowsinbuf++;
  }

  void addEOSlast()
  {
    s_tbuf_obj obj;

    if (rowsinbuf >= list.size())
    {
      obj = new s_tbuf_obj();
      obj.a = null;
      list.add(rowsinbuf, obj);
    }
    else
    {
      obj = (s_tbuf_obj) list.elementAt(rowsinbuf);
    }

    obj.BOSOBJ = false;
    obj.EOSOBJ = true;
    rowsinbuf++;
  }

  s_tbuf_obj getnext()
  {
    if (rowsinbuf == 0) return null;
    if (!ispos)
    {
      ispos = true;
      pos = 0;
    }
    else
    {
      // With 3 rows, calls return slots 0, 1 and 2, then null with pos left at 3.
      if (pos >= (rowsinbuf - 1))
      {
        pos = rowsinbuf;
        return null;
      }
      else
      {
        pos++;
      }
    }

    return (s_tbuf_obj) list.elementAt(pos);
  }

  s_tbuf_obj getprev ()
  {
    if (rowsinbuf == 0) return null;
    if (!ispos)
    {
      ispos = true;
      pos = rowsinbuf - 1;
    }
    else
    {
      // ispos stays true, so further calls keep returning null until getnext moves forward.
      if (pos <= 0)
      {
        pos = POS_UNKNOWN;
        return null;
      }
      else
      {
        pos--;
      }
    }

    return (s_tbuf_obj) list.elementAt(pos);
  }

  void clear()
  {
    if (list == null) list = new Vector(); 
    rowsinbuf = 0;
    pos = POS_UNKNOWN;
    ispos = false;
  }

  //
  // Clear contents of the tbuf but keep only the current
  // row
  //
  void clear_keepcurrent ()
  {
    // pos must index an existing slot. It is moved to the head so it stays as row 0, and the other
    // slots become spares.
    s_tbuf_obj obj = (s_tbuf_obj) list.remove(pos);
    list.add(0, obj);

    rowsinbuf = 1;
    ispos = true;
    pos = 0; // must be zero as we take the current to the
             // first pos
  }

  void setpos (final boolean first)
  {
    ispos = true;
    // The cursor sits on this row, so the next getnext returns the row after it.
    if (first) pos = 0;
    else pos = rowsinbuf - 1;
  }

  int getpos () { return pos; }
}
