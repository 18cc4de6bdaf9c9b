package ssa;

/**
 * Bytes returned by a native read of a long value. Made by the native library.
 */
final class ByteArrayRetVal
{
  private final byte [] data;

  private ByteArrayRetVal(byte [] data)
  {
    this.data = data;
  }

  /**
   * Copies the bytes into `into` from offset on, as many as fit.
   */
  void getReturnBufferData(byte [] into, int offset)
  {
    int n = into.length - offset;
    if (n > data.length) n = data.length;
    if (n > 0) System.arraycopy(data, 0, into, offset, n);
  }
}
