package ssa;

import java.io.IOException;

/**
 * One value of a column or parameter. A kind of value overrides the getters and setters it
 * offers; the others answer 07006.
 */
abstract class s_AttrVal
{
  boolean s_nullvalue = true;
  boolean s_isBlob = false;
  s_AttrType atype;

  s_AttrVal(s_AttrType satype)
  {
    atype = satype;
  }

  static s_AttrVal valueObjectFactory(s_AttrType satype) throws SsaException
  {
    switch (satype.s_ci_sqltype)
    {
      case -7: case -6: case 5: case 4:
        return new s_AttrValInteger(satype);
      case -5:
        return new s_AttrValBigInt(satype);
      case 6: case 7: case 8:
        return new s_AttrValDouble(satype);
      case -8: case -9: case -10:
        return new s_AttrValWChar(satype);
      case -2: case -3: case -4:
        return new s_AttrValBinary(satype);
      case 9:
        return new s_AttrValDate(satype);
      case 10:
        return new s_AttrValTime(satype);
      case 11:
        return new s_AttrValTimestamp(satype);
      default:
        // 1, 12, -1, the decimals 2 and 3, and any other code travel as 8-bit text
        return new s_AttrValChar(satype);
    }
  }

  void valueSet()
  {
    s_nullvalue = false;
  }

  void valueUnSet()
  {
    s_nullvalue = true;
    s_isBlob = false;
  }

  /** Numeric value out of range. */
  static void s_InvCnv() throws SsaException
  {
    throw new SsaException("22003");
  }

  /** Restricted data type attribute violation: this kind has no such conversion. */
  static void s_NoCnv() throws SsaException
  {
    throw new SsaException("07006");
  }

  abstract void read_value(s_Rpc rpc) throws IOException;
  abstract void write_value(s_Rpc rpc) throws IOException;
  abstract void s_clear();
  abstract boolean hasOpenBlob();

  int GetIntegerData() throws SsaException { s_NoCnv(); return 0; }
  long Get64BitIntegerData() throws SsaException { s_NoCnv(); return 0; }
  double GetDoubleData() throws SsaException { s_NoCnv(); return 0; }
  int Get8BitStringData(int offset, byte[] ba, int maxsize) throws SsaException { s_NoCnv(); return 0; }
  String GetUNICODEData(int offset, int maxsize) throws SsaException { s_NoCnv(); return null; }
  int GetBinaryData(int offset, byte[] ba, int maxsize) throws SsaException { s_NoCnv(); return 0; }
  SsaDate GetDateData(SsaDate d) throws SsaException { s_NoCnv(); return d; }
  SsaTime GetTimeData(SsaTime t) throws SsaException { s_NoCnv(); return t; }
  SsaTimestamp GetTimestampData(SsaTimestamp ts) throws SsaException { s_NoCnv(); return ts; }

  void SetIntegerParam(int v) throws SsaException { s_NoCnv(); }
  void Set64BitIntegerParam(long v) throws SsaException { s_NoCnv(); }
  void SetDoubleParam(double v) throws SsaException { s_NoCnv(); }
  void Set8BitStringParam(byte[] v) throws SsaException { s_NoCnv(); }
  void SetUNICODEParam(String v) throws SsaException { s_NoCnv(); }
  void SetBinaryParam(byte[] v) throws SsaException { s_NoCnv(); }
  void SetDateParam(SsaDate v) throws SsaException { s_NoCnv(); }
  void SetTimeParam(SsaTime v) throws SsaException { s_NoCnv(); }
  void SetTimestampParam(SsaTimestamp v) throws SsaException { s_NoCnv(); }
  void PutLong8BitStringParam(byte[] v) throws SsaException { s_NoCnv(); }
  void PutLongUNICODEParam(String v) throws SsaException { s_NoCnv(); }
  void PutLongBinaryParam(byte[] v) throws SsaException { s_NoCnv(); }
  void EndPutLongParamData() throws SsaException { s_NoCnv(); }

  /**
   * Copies the bytes from offset, at most ba.length and maxsize (when > 0), into ba and returns
   * the value's total length.
   */
  static int s_copy(byte[] value, int len, int offset, byte[] ba, int maxsize)
  {
    int n = len - Math.max(offset, 0);
    if (n > ba.length) n = ba.length;
    if (maxsize > 0 && n > maxsize) n = maxsize;
    if (n > 0) System.arraycopy(value, offset, ba, 0, n);
    return len;
  }

  /** Appends chunk to value[0..len), growing it; returns the array that holds the result. */
  static byte[] s_append(byte[] value, int len, byte[] chunk)
  {
    if (value == null || len + chunk.length > value.length)
    {
      byte[] b = new byte[Math.max(len + chunk.length, 2 * len)];
      if (len > 0) System.arraycopy(value, 0, b, 0, len);
      value = b;
    }
    System.arraycopy(chunk, 0, value, len, chunk.length);
    return value;
  }
}
