package ssa;

/**
 * Base of the linked classes: loads the native library the server runs in.
 */
abstract class n_Base
{
  static
  {
    System.loadLibrary("solidlinked");
  }

  static void chkNull(Object obj) throws SsaException
  {
    if (obj == null) throw new SsaException("HY009");
  }
}
