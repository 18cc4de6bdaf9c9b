/*
 * Holds a binary value as a byte array plus a used length. The value is set whole by
 * SetBinaryParam or built from chunks by PutLongBinaryParam, and is sent over s_Rpc with its blob
 * flag.
 */
package ssa;

import java.io.IOException;

/**
 * Binary: -2, -3, -4.
 */
class s_AttrValBinary extends s_AttrVal
{
  private byte[] value = null;
  /**
   * Can be less than value.length because s_append may over-allocate: appending 3 bytes at len 10
   * gives a 20-byte array with len 13.
   */
  private int len = 0;
  private boolean open = false;

  s_AttrValBinary(s_AttrType satype)
  {
    super(satype);
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue)
    {
      s_isBlob = rpc.s_read_bool();
      value = rpc.s_read_bytes();
      len = value.length;
    }
  }

  boolean hasOpenBlob()
  {
    return open;
  }

  void write_value(s_Rpc rpc) throws IOException
  {
    open = false;
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue)
    {
      rpc.s_write_bool(s_isBlob);
      rpc.s_write_bytes(value, len);
    }
  }

  void s_clear()
  {
    valueUnSet();
    value = null;
    len = 0;
    open = false;
  }

  int GetBinaryData(int offset, byte[] ba, int maxsize) throws SsaException
  {
    if (s_nullvalue) throw new SsaException("HY000");
    return s_copy(value, len, offset, ba, maxsize);
  }

  void SetBinaryParam(byte[] v) throws SsaException
  {
    s_clear();
    // The caller's array is stored, not copied, so later changes to it alter the value to be sent.
    value = v;
    len = v.length;
    valueSet();
  }

  void PutLongBinaryParam(byte[] v) throws SsaException
  {
    if (!open)
    {
      s_clear();
      open = true;
      s_isBlob = true;
      valueSet();
    }
    // s_append must see the old len, so len grows only after the copy.
    value = s_append(value, len, v);
    len += v.length;
  }

  void EndPutLongParamData() throws SsaException
  {
    // an end with no chunk before it sets an empty value
    if (!open)
      PutLongBinaryParam(new byte[0]);
    open = false;
  }
}
