package solid.jdbc;

/** Structure to help in resetting the connection state */
/// NOTE: Also the tx level will be reset to this value
class SolidConnectionResetProps
{
  /**
   * Baseline session state taken from the first pooled connection. Each returned connection is
   * reset to it.
   */
  public String catalog;
  public String schema;
  public int    isolation;
  public boolean isReadOnly;
  public boolean autoCommit;
}
