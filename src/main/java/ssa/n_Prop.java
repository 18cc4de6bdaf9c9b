/*
 * Forwards each property get and set to the native library, passing the stored handle with the
 * caller's id and index unchanged. No check or conversion happens on the Java side, so any
 * rejection of an id, index or value arrives as an SsaException from the native call.
 */
package ssa;

/**
 * A native property list of a connection, statement, column or parameter. It keeps its owner
 * reachable, so the owner's handle is not freed while the list is in use.
 */
class n_Prop implements SSA_PROP
{
  /**
   * Held and never read, and holding it keeps the owner's handle alive as long as this list is
   * reachable.
   */
  private n_Base owner;
  /**
   * Set once in the constructor without any check and passed to every native call.
   */
  private long	 c_SSAHPROP_pointer;

  n_Prop(n_Base owner, long c_SSAHPROP_pointer)
  {
    this.owner			= owner;
    this.c_SSAHPROP_pointer	= c_SSAHPROP_pointer;
  }

  private native int nativecall_SSAGetIntegerProperty(long hprop, int id, int index) throws SsaException;
  private native void nativecall_SSASetIntegerProperty(long hprop, int id, int index, int value)
      throws SsaException;
  private native boolean nativecall_SSAGetBooleanProperty(long hprop, int id, int index) throws SsaException;
  private native void nativecall_SSASetBooleanProperty(long hprop, int id, int index, boolean value)
      throws SsaException;
  private native String nativecall_SSAGetStringProperty(long hprop, int id, int index) throws SsaException;

  public int GetIntegerProperty(int id, int index) throws SsaException
  {
    return nativecall_SSAGetIntegerProperty(c_SSAHPROP_pointer, id, index);
  }

  public void SetIntegerProperty(int id, int index, int value) throws SsaException
  {
    nativecall_SSASetIntegerProperty(c_SSAHPROP_pointer, id, index, value);
  }

  public boolean GetBooleanProperty(int id, int index) throws SsaException
  {
    return nativecall_SSAGetBooleanProperty(c_SSAHPROP_pointer, id, index);
  }

  public void SetBooleanProperty(int id, int index, boolean value) throws SsaException
  {
    nativecall_SSASetBooleanProperty(c_SSAHPROP_pointer, id, index, value);
  }

  public String GetStringProperty(int id, int index) throws SsaException
  {
    return nativecall_SSAGetStringProperty(c_SSAHPROP_pointer, id, index);
  }
}
