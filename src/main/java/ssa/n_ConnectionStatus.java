package ssa;

/**
 * The lock of one connection, shared with solid.jdbc, which also records whether its linked
 * session is up. The flag is read without the lock, so a finalizer never waits on a busy
 * connection.
 */
public class n_ConnectionStatus
{
  private volatile boolean connected = false;

  boolean isConnected()
  {
    return connected;
  }

  void setConnected(boolean connected)
  {
    this.connected = connected;
  }
}
