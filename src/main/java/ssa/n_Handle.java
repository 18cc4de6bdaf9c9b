package ssa;

/**
 * A raw native handle kept apart from its owner, with the status of its connection.
 */
abstract class n_Handle
{
  protected n_ConnectionStatus connection_status;
}
