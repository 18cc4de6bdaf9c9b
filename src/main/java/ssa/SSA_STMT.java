/*
 * Declares the operations on one server statement: preparing or directly executing SQL, collecting
 * and running parameter sets as a batch, fetching forward, backward or by offset, reading column
 * values and setting parameter values. It also reaches the statement, column and parameter
 * property lists. Long parameter values can be passed in pieces through the PutLong calls and
 * closed with EndPutLongParamData.
 */
package ssa;

import java.io.IOException;

/**
 * One server statement. Columns and parameters are numbered from 1, property lists from 0.
 */
public interface SSA_STMT
{
  void Prepare(String query, int colbloc) throws SsaException;
  int Execute() throws SsaException;
  void ExecDirect(String query, int colbloc) throws SsaException;
  boolean supp_exec_batch();
  int [] Execute_batch() throws SsaException;
  void addParameterSet() throws SsaException;
  /** 0 closes the cursor, 1 resets the parameters, 2 drops the statement. */
  void FreeStmt(int freetype) throws SsaException;
  boolean FetchNext() throws SsaException;
  boolean FetchPrev() throws SsaException;
  boolean FetchRelative(int offset) throws SsaException;
  void Cancel() throws SsaException;

  boolean ColumnIsNULL(int col) throws SsaException, IOException;
  /**
   * The s_AttrVal kinds in this package answer such byte reads with the value's total length,
   * which may exceed what fit into the buffer.
   */
  int GetBinaryData(int col, int offset, byte [] ba, int maxsize) throws SsaException, IOException;
  String GetUNICODEData(int col, int offset, int maxsize) throws SsaException, IOException;
  int Get8BitStringData(int col, int offset, byte [] ba, int maxsize) throws SsaException, IOException;
  int GetIntegerData(int col) throws SsaException, IOException;
  double GetDoubleData(int col) throws SsaException, IOException;
  /**
   * The date, time and timestamp getters take an object to fill and return one, and SolidTTm keeps
   * the returned object.
   */
  SsaDate GetDateData(int col, SsaDate ssadate) throws SsaException, IOException;
  SsaTime GetTimeData(int col, SsaTime ssatime) throws SsaException, IOException;
  SsaTimestamp GetTimestampData(int col, SsaTimestamp sstimestamp) throws SsaException, IOException;
  long Get64BitIntegerData(int col) throws SsaException, IOException;

  void SetNullParam(int paramno) throws SsaException, IOException;
  void SetBinaryParam(int paramno, byte [] ba_param) throws SsaException, IOException;
  void SetUNICODEParam(int paramno, String param) throws SsaException, IOException;
  void Set8BitStringParam(int paramno, byte [] ba_param) throws SsaException, IOException;
  void SetIntegerParam(int paramno, int param) throws SsaException, IOException;
  void SetDoubleParam(int paramno, double param) throws SsaException, IOException;
  void SetDateParam(int paramno, SsaDate sqldate) throws SsaException, IOException;
  void SetTimeParam(int paramno, SsaTime sqltime) throws SsaException, IOException;
  void SetTimestampParam(int paramno, SsaTimestamp sqltimestamp) throws SsaException, IOException;
  void Set64BitIntegerParam(int paramno, long longparam) throws SsaException, IOException;
  /**
   * Each PutLong call adds one chunk to the parameter and EndPutLongParamData closes it. In the
   * s_AttrVal kinds, a value still open when it is written is sent as built so far.
   */
  void PutLongBinaryParam(int paramno, byte [] binData) throws SsaException, IOException;
  void PutLongUNICODEParam(int paramno, String charData) throws SsaException, IOException;
  void PutLong8BitStringParam(int paramno, byte [] charData) throws SsaException, IOException;
  void EndPutLongParamData(int paramno) throws SsaException, IOException;

  SSA_PROP GetColPropertyList(int col) throws SsaException;
  SSA_PROP GetParamPropertyList(int paramno) throws SsaException;
  SSA_PROP GetStmtPropertyList() throws SsaException;
  int getParameterCount();
  int getRsetType();
}
