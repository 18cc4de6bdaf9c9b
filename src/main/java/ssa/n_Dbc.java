/*
 * Wraps a native connection handle and keeps the shared n_ConnectionStatus in step with it.
 * Connect marks the status up. Disconnect, EndTran and AllocStmt first check the status and fail
 * with SQLSTATE 08003 when it is down. Before disconnecting and before each new statement,
 * statement handles left by finalizers for this connection are freed while the session still
 * exists.
 */
package ssa;

/**
 * One linked server session. Its native handle exists from the constructor on, so the connect
 * property list can be set before Connect.
 */
public class n_Dbc extends n_Base implements SSA_DBC
{
  private long			c_SSAHDBC_pointer;
  private String		user;
  private String		pwd;
  /**
   * Shared by the objects of one connection, and the deallocator groups kept handles by this
   * object's identity.
   */
  private n_ConnectionStatus	connection_status;

  public n_Dbc(String user, String pwd, n_ConnectionStatus connection_status)
  {
    this.user			= user;
    this.pwd			= pwd;
    this.connection_status	= connection_status;
    // Allocation needs no session, so GetConnectPropertyList, which has no n_Chk, works before
    // Connect.
    this.c_SSAHDBC_pointer	= nativecall_SSAAllocConnect();
  }

  private native static long nativecall_SSAAllocConnect();
  private native void nativecall_SSAConnect(long hdbc, String user, String pwd) throws SsaException;
  private native void nativecall_SSADisconnect(long hdbc) throws SsaException;
  private native void nativecall_SSAEndTran(long hdbc, int type) throws SsaException;
  private native long nativecall_SSAAllocStmt(long hdbc) throws SsaException;
  private native long nativecall_SSAGetConnectPropertyList(long hdbc) throws SsaException;

  public SSA_PROP GetConnectPropertyList() throws SsaException
  {
    return new n_Prop(this, nativecall_SSAGetConnectPropertyList(c_SSAHDBC_pointer));
  }

  public void Connect() throws SsaException
  {
    nativecall_SSAConnect(c_SSAHDBC_pointer, user, pwd);
    // Set only after the native call returns, so a failed connect leaves the status down.
    connection_status.setConnected(true);
  }

  public void Disconnect() throws SsaException
  {
    n_Chk();
    // Must run before the native disconnect, because freeing needs the session up and handles left
    // after it would be dropped unfreed.
    n_ServerHandleDeallocator.freeStmtHandles(connection_status);
    try {
      nativecall_SSADisconnect(c_SSAHDBC_pointer);
    } finally {
      connection_status.setConnected(false);
    }
  }

  public void EndTran(int type) throws SsaException
  {
    n_Chk();
    nativecall_SSAEndTran(c_SSAHDBC_pointer, type);
  }

  public SSA_STMT AllocStmt() throws SsaException
  {
    n_Chk();
    n_ServerHandleDeallocator.freeStmtHandles(connection_status);
    return new n_Stmt(this, SSAAllocSSACStmt());
  }

  /**
   * Does its own n_Chk because it is reachable from the package without going through AllocStmt.
   */
  long SSAAllocSSACStmt() throws SsaException
  {
    n_Chk();
    return nativecall_SSAAllocStmt(c_SSAHDBC_pointer);
  }

  void n_Chk() throws SsaException
  {
    if (!connection_status.isConnected()) throw new SsaException("08003");
  }

  boolean isConnected()
  {
    return connection_status.isConnected();
  }

  n_ConnectionStatus getConnectionStatusObj()
  {
    return connection_status;
  }
}
