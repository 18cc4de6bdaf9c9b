package ssa;

/**
 * 8-bit text: 1, 12, -1 and the decimals 2 and 3 (as their text), held as bytes as binary is.
 */
class s_AttrValChar extends s_AttrValBinary
{
  s_AttrValChar(s_AttrType satype)
  {
    super(satype);
  }

  int Get8BitStringData(int offset, byte[] ba, int maxsize) throws SsaException
  {
    return GetBinaryData(offset, ba, maxsize);
  }

  void Set8BitStringParam(byte[] v) throws SsaException
  {
    SetBinaryParam(v);
  }

  void PutLong8BitStringParam(byte[] v) throws SsaException
  {
    PutLongBinaryParam(v);
  }
}
