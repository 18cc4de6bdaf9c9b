/*
 * Holds a Unicode string, set whole by SetUNICODEParam or built from chunks in the blob builder.
 * While the builder exists the value counts as an open long value, and writing or
 * EndPutLongParamData turns it into the string.
 */
package ssa;

import java.io.IOException;

/**
 * Unicode text: -8, -9, -10.
 */
class s_AttrValWChar extends s_AttrVal
{
  private String value = null;
  private StringBuilder blob = null;

  s_AttrValWChar(s_AttrType satype)
  {
    super(satype);
  }

  void read_value(s_Rpc rpc) throws IOException
  {
    s_nullvalue = rpc.s_read_bool();
    if (!s_nullvalue)
    {
      s_isBlob = rpc.s_read_bool();
      value = rpc.s_read_string();
    }
  }

  boolean hasOpenBlob()
  {
    return blob != null;
  }

  void write_value(s_Rpc rpc) throws IOException
  {
    // A still-open builder is closed here, so the chunks gathered so far go out as one string.
    if (blob != null) value = blob.toString();
    blob = null;
    rpc.s_write_bool(s_nullvalue);
    if (!s_nullvalue)
    {
      rpc.s_write_bool(s_isBlob);
      rpc.s_write_string(value);
    }
  }

  void s_clear()
  {
    valueUnSet();
    value = null;
    blob = null;
  }

  String GetUNICODEData(int offset, int maxsize) throws SsaException
  {
    if (s_nullvalue) throw new SsaException("HY000");
    int len = value.length();
    if (offset < 0) offset = 0;
    if (offset >= len) return "";
    // A negative maxsize means the rest of the string: for "abcdef" at offset 2, maxsize 3 gives
    // "cde", 10 gives "cdef", and 0 gives "".
    int end = maxsize >= 0 && maxsize < len - offset ? offset + maxsize : len;
    return value.substring(offset, end);
  }

  void SetUNICODEParam(String v) throws SsaException
  {
    s_clear();
    value = v;
    valueSet();
  }

  void PutLongUNICODEParam(String v) throws SsaException
  {
    if (blob == null)
    {
      s_clear();
      blob = new StringBuilder();
      s_isBlob = true;
      valueSet();
    }
    blob.append(v);
  }

  void EndPutLongParamData() throws SsaException
  {
    // an end with no chunk before it sets an empty value
    if (blob == null) PutLongUNICODEParam("");
    value = blob.toString();
    blob = null;
  }
}
