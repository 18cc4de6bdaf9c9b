package ssa;

/**
 * One server session. Properties set on the connect property list before Connect() apply to it.
 */
public interface SSA_DBC
{
  SSA_PROP GetConnectPropertyList() throws SsaException;
  void Connect() throws SsaException;
  void Disconnect() throws SsaException;
  /** 0 commits, 1 rolls back. */
  void EndTran(int type) throws SsaException;
  SSA_STMT AllocStmt() throws SsaException;
}
