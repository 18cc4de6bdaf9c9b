/*
 * Pairs a native statement handle value with its connection status object.
 */
package ssa;

class n_StmtHandle extends n_Handle
{
  protected long stmthandle;

  n_StmtHandle(n_ConnectionStatus connection_status, long stmthandle)
  {
    this.connection_status = connection_status;
    this.stmthandle = stmthandle;
  }

}
