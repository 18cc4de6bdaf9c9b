package ssa;

/**
 * A property list of a connection, statement, column or parameter, read and written by id.
 */
public interface SSA_PROP
{
  int GetIntegerProperty(int id, int index) throws SsaException;
  void SetIntegerProperty(int id, int index, int value) throws SsaException;
  boolean GetBooleanProperty(int id, int index) throws SsaException;
  void SetBooleanProperty(int id, int index, boolean value) throws SsaException;
  String GetStringProperty(int id, int index) throws SsaException;
}
