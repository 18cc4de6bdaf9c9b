package ssa;

/**
 * The description of a prepared server statement: its SQL, its id on the server and the types of
 * its columns and parameters (0-based).
 */
final class s_StmtPrepInfo
{
  final String sql;
  final long s_sid;
  int s_colcount;
  private s_AttrType[] coltypes;
  final s_AttrType[] partypes;

  s_StmtPrepInfo(String sql, long sid, int[] cols, int[] pars)
  {
    this.sql = sql;
    s_sid = sid;
    setColTypes(cols);
    partypes = new s_AttrType[pars.length];
    for (int i = 0; i < pars.length; i++) partypes[i] = new s_AttrType(pars[i]);
  }

  /** True when the types differ from the ones held, which are then replaced. */
  boolean setColTypes(int[] cols)
  {
    if (coltypes != null && coltypes.length == cols.length)
    {
      int i = 0;
      while (i < cols.length && coltypes[i].s_ci_sqltype == cols[i]) i++;
      if (i == cols.length) return false;
    }
    coltypes = new s_AttrType[cols.length];
    for (int i = 0; i < cols.length; i++) coltypes[i] = new s_AttrType(cols[i]);
    s_colcount = cols.length;
    return true;
  }

  s_AttrType getColType(int i)
  {
    return coltypes[i];
  }
}
