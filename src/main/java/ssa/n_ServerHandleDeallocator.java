package ssa;

import java.util.ArrayList;

/**
 * Statement handles given up by finalizers. A finalizer must not call the server, so its handle
 * is kept here and freed on a later call of its own connection, while that connection is up.
 */
final class n_ServerHandleDeallocator
{
  private static final ArrayList<n_StmtHandle> handles = new ArrayList<n_StmtHandle>();

  static void deallocateStmtHandle(n_ConnectionStatus connection_status, long stmthandle)
  {
    synchronized (handles) {
      handles.add(new n_StmtHandle(connection_status, stmthandle));
    }
  }

  /**
   * Frees the kept handles of one connection, which must be up. Handles of connections that are
   * down are dropped, their server statements went with them.
   */
  static void freeStmtHandles(n_ConnectionStatus connection_status)
  {
    ArrayList<n_StmtHandle> mine = new ArrayList<n_StmtHandle>();
    synchronized (handles) {
      if (handles.isEmpty()) return;
      for (int i = handles.size() - 1; i >= 0; i--) {
        n_StmtHandle h = handles.get(i);
        if (h.connection_status == connection_status) {
          mine.add(h);
          handles.remove(i);
        } else if (!h.connection_status.isConnected()) {
          handles.remove(i);
        }
      }
    }
    for (n_StmtHandle h : mine) {
      try {
        n_Stmt.nativecall_SSAFreeStmt(h.stmthandle, 2);
      } catch (SsaException e) {
      }
    }
  }
}
