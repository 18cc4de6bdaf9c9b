/*
 * Wraps one native statement handle: statements are prepared and executed through native calls,
 * parameters are encoded into an in-memory byte stream, and each fetched row lands in a
 * fixed-layout byte buffer that the getters decode. Prepare must run before any fetch or getter,
 * because it reads the column count and types from the property lists and sizes fetch_buffer and
 * col_starts from them. Setters append records to b_os, and Execute sends the whole stream in one
 * native call and then empties it. Fetch calls overwrite fetch_buffer in place, and every getter
 * rewinds the shared b_is/d_is pair to byte 0 before seeking to its column. Long values that
 * exceed a column's slot are read from the slot first and then fetched natively from the point
 * where the slot ran out.
 */
package ssa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class n_Stmt extends n_Base implements SSA_STMT
{
  /**
   * Native statement handle; zeroed by FreeStmt with type 2 and replaced with a newly allocated
   * handle by the next Prepare.
   */
  private long	c_SSAHSTMT_pointer	= 0;
  private n_Dbc	myDbc			= null;
  /**
   * Set once the handle has been freed with type 2; while it is true, finalize and FreeStmt make
   * no native free call.
   */
  private boolean dropped		= false;

  /**
   * Whether the last fetch landed on a row; FetchRelative refuses to run unless it is true, and
   * Prepare, Execute and some FreeStmt types clear it.
   */
  private boolean stmt_isrow		= false;

  /**
   * Parameter records accumulate here until Execute sends and empties them.
   */
  private ByteArrayOutputStream		b_os;
  /**
   * Reads fetch_buffer itself, so rows written by the fetch calls are seen without re-creating the
   * stream; getters call reset, which returns it to byte 0 since no mark is ever set, and then
   * skip to a column.
   */
  private ByteArrayInputStream		b_is;
  private DataOutputStream		d_os;
  private DataInputStream		d_is;

  /**
   * Receives each fetched row; Prepare lays it out as one slot per column, each starting at
   * col_starts[col].
   */
  private byte []			fetch_buffer;
  /**
   * 1-based slot offsets into fetch_buffer; the entry at col_count+1 holds the total buffer
   * length, so a slot's size is the difference of neighbouring entries.
   */
  private int []			col_starts;
  private int 				col_count;
  /**
   * Holds the block length as passed to Prepare, before it is raised to the 512 minimum.
   */
  private int				col_blocklen;

  /**
   * Only the output streams are made here; the fetch buffer and its reader streams appear once
   * Prepare knows the columns.
   */
  public n_Stmt(n_Dbc myDbc, long c_SSAHSTMT_pointer)
  {
    this.myDbc			= myDbc;
    this.c_SSAHSTMT_pointer	= c_SSAHSTMT_pointer;
    this.dropped		= false;

    b_os = new ByteArrayOutputStream();
    d_os = new DataOutputStream(b_os);
  }
  protected void finalize()
  {
      // The native handle is released only when it was not already dropped, the connection is
      // still up and a handle value exists.
      if (!dropped  && myDbc.isConnected() && c_SSAHSTMT_pointer != 0) 
	 n_ServerHandleDeallocator.deallocateStmtHandle(myDbc.getConnectionStatusObj(), c_SSAHSTMT_pointer);
      myDbc = null;
  }
  protected n_Dbc getStmtConnection()
  {
    return this.myDbc;
  }
  protected native static void nativecall_SSAFreeStmt(long hstmt, int freetype) throws SsaException;

  private native void nativecall_SSAPrepare(long hstmt, String query) throws SsaException;

  private native int nativecall_SSAExecute(long hstmt, byte[] ba_params) throws SsaException;
  private native boolean nativecall_SSAFetchNext(long hstmt, byte[] ba) throws SsaException;
  private native boolean nativecall_SSAFetchPrev(long hstmt, byte[] ba) throws SsaException;
  private native boolean nativecall_SSAFetchRelative(long hstmt, int offset, byte[] ba) 
      throws SsaException;
  private native void nativecall_SSALongDataCancel(long hstmt) throws SsaException;
  private native void nativecall_SSACancel(long hstmt) throws SsaException;

  private native ByteArrayRetVal nativecall_SSAGetBinaryData(long hstmt, int col, int offset, int len)
      throws SsaException;
  private native String nativecall_SSAGetUNICODEData(long hstmt, int col, int offset, int len)
      throws SsaException;
  private native ByteArrayRetVal nativecall_SSAGet8BitStringData(long hstmt, int col, int offset, int len)
      throws SsaException;
  private native long nativecall_SSAGetColPropertyList(long hstmt, int col) throws SsaException;
  private native long nativecall_SSAGetParamPropertyList(long hstmt, int col) throws SsaException;
  private native long nativecall_SSAGetStmtPropertyList(long hstmt) throws SsaException;
  /**
   * colbloc sets the data size of variable-length column slots; values below 512 are raised to 512
   * when sizing the slots.
   */
  public void Prepare(String query, int colbloc) throws SsaException
  {
    this.col_blocklen = colbloc;
    myDbc.n_Chk();
    chkNull(query);
    stmt_isrow = false;
    // A handle dropped by FreeStmt(2) is replaced with a new one from the connection before
    // preparing.
    if (dropped) 
      c_SSAHSTMT_pointer = myDbc.SSAAllocSSACStmt();
    nativecall_SSAPrepare(c_SSAHSTMT_pointer, query);
    dropped = false;
    // The cached parameter count belongs to the previous statement text, so getParameterCount must
    // query it again.
    parameter_count_set = false;

    SSA_PROP sProp = GetStmtPropertyList();
    if (colbloc < 512) colbloc = 512;
    // Property 356 of the statement gives the column count; a count of zero skips both loops and
    // yields an empty fetch buffer.
    col_count = sProp.GetIntegerProperty(356, 0);
    int [] col_types = new int [col_count+1];
    col_starts = new int [col_count+2];
    // each column slot: 4 bytes type, 4 bytes buffer length, 4 bytes data length, then the data
    int pos = 0, col;
    for (col = 1; col <= col_count; col++) {
       // GetColPropertyList takes a 0-based index and adds one, so the native call receives the
       // 1-based col.
       SSA_PROP colProp = GetColPropertyList(col - 1);
       int type = colProp.GetIntegerProperty(363, 0);
       col_starts[col] = pos;
       pos += 12;
       // Maps each column type to the data bytes its slot needs and folds related types into one
       // code: variable-length kinds get colbloc bytes, the integer group becomes 4 with 4 bytes,
       // 2 and 3 become 3 with colbloc bytes, the floating group becomes 8 with 8 bytes, and 9, 10
       // and 11 get 12, 16 and 28 bytes for 3, 4 and 7 ints. An unlisted type keeps its code and
       // gets only the 12-byte header.
       switch(type) {
       case -10:
       case -9:
       case -8:
       case -4:
       case -3:
       case -2:
       case -1:
       case 1:
       case 12:
         pos += colbloc;
       break;
       case -7:
       case -6:
       case 4:
       case 5:
         type = 4;
         pos += 4;
       break;
       case -5:
         pos += 8;
       break;
       case 2:
       case 3:
         type = 3;
         pos += colbloc;
       break;
       case 6:
       case 7:
       case 8:
         type = 8;
         pos += 8;
       break;
       case 9:
         pos += 12;
       break;
       case 10:
         pos += 16;
       break;
       case 11:
         pos += 28;
       break;
       default:
       break;
       }
       col_types[col] = type;
    }
    // After the loop col is col_count+1, so this stores the total size. Example: a type 4 column
    // then a type 12 column with colbloc 100 (raised to 512) give starts 0 and 16 and a total of
    // 16+12+512 = 540.
    col_starts[col] = pos;
    fetch_buffer = new byte[pos];
    // The type and buffer-length words are written big-endian, matching DataInputStream.readInt in
    // the getters; the data-length word and the data are not set here.
    for (col = 1; col <= col_count; col++) {
       int type = col_types[col];
       int start = col_starts[col];
       fetch_buffer[start+0] = (byte)(type>>24);
       fetch_buffer[start+1] = (byte)(type>>16);
       fetch_buffer[start+2] = (byte)(type>>8);
       fetch_buffer[start+3] = (byte)(type);
       // Buffer length is the slot size minus its 12-byte header, e.g. 4 for the integer slot and
       // 512 for the string slot in the example above.
       int buflen = (col_starts[col+1]-col_starts[col]) - 12;
       fetch_buffer[start+4] = (byte)(buflen>>24);
       fetch_buffer[start+5] = (byte)(buflen>>16);
       fetch_buffer[start+6] = (byte)(buflen>>8);
       fetch_buffer[start+7] = (byte)(buflen);
    }
    // The reader streams are rebuilt over the new buffer, since the old ones still wrap the
    // previous array.
    b_is = new ByteArrayInputStream(fetch_buffer);
    d_is = new DataInputStream(b_is);
  }

  public boolean supp_exec_batch()  {
    return false;
  }

  public int [] Execute_batch() {
    return new int [1];
  }

  public void addParameterSet() throws SsaException {
  }

  public int Execute() throws SsaException
  {
    int ret_value;

    myDbc.n_Chk();
    stmt_isrow = false;
    try {
      // The whole parameter stream goes as one byte array; with no parameters set it is empty.
      ret_value = nativecall_SSAExecute(c_SSAHSTMT_pointer, b_os.toByteArray());
      // The stream is emptied on both success and failure, so the next execution starts without
      // stale parameter records.
      b_os.reset(); 
    } catch (SsaException excp) {
      b_os.reset(); 
      throw excp;
    }

    return(ret_value); 
  }

  public void ExecDirect(String query, int colbloc) throws SsaException
  {
    Prepare(query, colbloc);
    Execute();
  }

  /**
   * Type 2 drops the handle: dropped is set before the native call, so it stays true even if that
   * call throws, and the pointer is zeroed afterwards. Type 0 only clears the row flag. Once
   * dropped, later calls return before touching the native side.
   */
  public void FreeStmt(int freetype) throws SsaException
  {
    myDbc.n_Chk();
    parameter_count_set = false; // reset parameter count
    if (dropped) return;

    if (freetype == 2) dropped = true;
    nativecall_SSAFreeStmt(c_SSAHSTMT_pointer, freetype);
    if (freetype == 2) { stmt_isrow = false; this.c_SSAHSTMT_pointer = 0; }
    if (freetype == 0) stmt_isrow = false;
  }

  public boolean FetchNext() throws SsaException
  {
    myDbc.n_Chk();
    // The native call overwrites fetch_buffer in place, and its result becomes the row flag
    // checked by FetchRelative.
    boolean ret_value = nativecall_SSAFetchNext(c_SSAHSTMT_pointer, fetch_buffer);
    stmt_isrow = ret_value;
    return ret_value;
  }

  public boolean FetchPrev() throws SsaException
  {
    myDbc.n_Chk();
    boolean ret_value = nativecall_SSAFetchPrev(c_SSAHSTMT_pointer, fetch_buffer);
    stmt_isrow = ret_value;
    return ret_value;
  }

  public boolean FetchRelative(int offset) throws SsaException
  {
    myDbc.n_Chk();
    // A relative move needs a current row; without one it fails with state HY010.
    if (!stmt_isrow) throw new SsaException("HY010");
    boolean ret_value = nativecall_SSAFetchRelative(c_SSAHSTMT_pointer, offset, fetch_buffer);
    stmt_isrow = ret_value;
    return ret_value;
  }

  public void LongDataCancel() throws SsaException
  {
    myDbc.n_Chk();
    nativecall_SSALongDataCancel(c_SSAHSTMT_pointer);
  }

  public void Cancel() throws SsaException
  {
    myDbc.n_Chk();
    nativecall_SSACancel(c_SSAHSTMT_pointer);
  }

  /**
   * The data-length word at offset 8 of the slot is -1 for a NULL value.
   */
  public boolean ColumnIsNULL(int col) throws SsaException, IOException
  {
    if (col < 1 || col > col_count)  throw new SsaException("S1002");
    int pos = col_starts[col]+8;
	b_is.reset();
    b_is.skip(pos);
    return d_is.readInt() == -1;
  }

  public int GetBinaryData(int col, int offset, byte [] ba, int maxsize) throws SsaException, IOException 
  {	// returns total size
    if (col < 1 || col > col_count)  throw new SsaException("S1002");
    int pos = col_starts[col]+4;
    b_is.reset();
    b_is.skip(pos);
    int buflen = d_is.readInt();
    int totalen = d_is.readInt();
    // A NULL value has no data to read and fails with HY000.
    if (totalen == -1) throw new SsaException("HY000");
    int bytesgot = 0;

    // Bytes from offset up to the slot's buffer length come from fetch_buffer, at most ba.length
    // of them; if that fills ba the total is returned at once. Example: buflen 512, totalen 2000,
    // offset 0 and a 4096-byte ba with maxsize 4096 copy 512 bytes, then ask natively for 3584
    // more from offset 512, placed in ba at index 512.
    if (offset < buflen) {
       bytesgot = buflen - offset;
       if (bytesgot > ba.length) bytesgot = ba.length;
       d_is.skip(offset);
       d_is.read(ba, 0, bytesgot);
       offset = buflen;

       if (bytesgot == ba.length) return totalen;
       }

    // An offset at or past buflen skips the buffer entirely and fetches natively from that offset.
    if (offset < totalen)  {
      myDbc.n_Chk();
      chkNull(ba);
      ByteArrayRetVal returnarray = nativecall_SSAGetBinaryData(c_SSAHSTMT_pointer, col, offset, maxsize-bytesgot);
      returnarray.getReturnBufferData(ba, bytesgot);
      }

    // The result is the value's full length, not the number of bytes copied.
    return totalen;
  }

  public String GetUNICODEData(int col, int offset, int maxsize) throws SsaException, IOException 
  {
    if (col < 1 || col > col_count)  throw new SsaException("S1002");
    String returnstring = "";
    int pos = col_starts[col]+4;
    b_is.reset();
    b_is.skip(pos);
    int len = d_is.readInt();		// buffer length
    // Data-length word; below it is compared with character counts.
    int totalen = d_is.readInt();
    if (totalen == -1) throw new SsaException("HY000");
    if (totalen == 0) return returnstring;

    if (offset < len/2) {	// Unicode always 2 bytes per char
       len /= 2;
       // The characters read are capped by the data length and by offset+maxsize, and the first
       // offset of them are then dropped. Example: buflen 512 (256 chars), totalen 300, offset 10,
       // maxsize 50 read 60 chars, keep 50, which equals maxsize, and return.
       if (len > totalen) len = totalen;
       if (len > offset+maxsize) len = offset + maxsize;
       int ch;
       for (int c=0; c<len; c++) {
           // Each character is assembled low byte first.
           ch  = d_is.readByte() & 0xff;
           ch |= (d_is.readByte() & 0xff) << 8;
           returnstring = returnstring + ((char)(ch));
       }
       if (offset>0)
         returnstring = returnstring.substring(offset);
       offset += returnstring.length();
       if (returnstring.length() == maxsize) return (returnstring);
       // When the slot ran out first, the advanced offset and the remaining maxsize carry into the
       // native call; e.g. offset 0, maxsize 1000, totalen 300 read 256 chars and then ask for up
       // to 744 from offset 256.
       maxsize -= returnstring.length();
       }

    if (offset >= totalen) return returnstring;
     
    myDbc.n_Chk();
    return returnstring + nativecall_SSAGetUNICODEData(c_SSAHSTMT_pointer, col, offset, maxsize);
  }

  /**
   * Same buffer-then-native steps as GetBinaryData, using the 8-bit string native call.
   */
  public int Get8BitStringData(int col, int offset, byte [] ba, int maxsize) throws SsaException, IOException 
  {	// returns total size
    if (col < 1 || col > col_count)  throw new SsaException("S1002");
    int pos = col_starts[col]+4;
    b_is.reset();
    b_is.skip(pos);
    int buflen = d_is.readInt();
    int totalen = d_is.readInt();
    if (totalen == -1) throw new SsaException("HY000");
    int bytesgot = 0;

    if (offset < buflen) {
       bytesgot = buflen - offset;
       if (bytesgot > ba.length) bytesgot = ba.length;
       d_is.skip(offset);
       d_is.read(ba, 0, bytesgot);
       offset = buflen;

       if (bytesgot == ba.length) return totalen;
       }

    if (offset < totalen)  {
      myDbc.n_Chk();
      chkNull(ba);
      ByteArrayRetVal returnarray = nativecall_SSAGet8BitStringData(c_SSAHSTMT_pointer, col, offset, maxsize-bytesgot);
      returnarray.getReturnBufferData(ba, bytesgot);
      }

    return totalen;
  }


  /**
   * Puts the shared reader at the data part of a column slot, just past its 12-byte header.
   */
  private void set_pos(int col) throws SsaException {
    if (col < 1 || col > col_count)  throw new SsaException("S1002");
    int pos = col_starts[col]+12;
    b_is.reset();
    b_is.skip(pos);
  }

  /**
   * The fixed-width getters read the data bytes without consulting the slot's data-length word.
   */
  public int GetIntegerData(int col) throws SsaException, IOException
  {
    set_pos(col);
    return d_is.readInt();
  }

  public double GetDoubleData(int col) throws SsaException, IOException
  {
    set_pos(col);
    return d_is.readDouble();
  }

  /**
   * Three ints fill the 12-byte slot Prepare gives type 9 columns; the passed object is filled and
   * returned.
   */
  public SsaDate GetDateData(int col, SsaDate ssadate) throws SsaException, IOException
  {
    set_pos(col);
    ssadate.year = d_is.readInt();
    ssadate.month = d_is.readInt();
    ssadate.day = d_is.readInt();
    return ssadate;
  }

  /**
   * Four ints match the 16-byte slot of type 10 columns.
   */
  public SsaTime GetTimeData(int col, SsaTime ssatime) throws SsaException, IOException
  {
    set_pos(col);
    ssatime.hour = d_is.readInt();
    ssatime.minute = d_is.readInt();
    ssatime.second = d_is.readInt();
    ssatime.fraction = d_is.readInt();
    return ssatime;
  }

  /**
   * Seven ints match the 28-byte slot of type 11 columns.
   */
  public SsaTimestamp GetTimestampData(int col, SsaTimestamp ssatimestamp) throws SsaException, IOException
  {
    set_pos(col);
    ssatimestamp.year = d_is.readInt();
    ssatimestamp.month = d_is.readInt();
    ssatimestamp.day = d_is.readInt();
    ssatimestamp.hour = d_is.readInt();
    ssatimestamp.minute = d_is.readInt();
    ssatimestamp.second = d_is.readInt();
    ssatimestamp.fraction = d_is.readInt();
    return ssatimestamp;
  }

  public long Get64BitIntegerData(int col) throws SsaException, IOException
  {
    set_pos(col);
    return d_is.readLong();
  }

  public String GetDecimalData(int col) throws SsaException, IOException
  {
    if (col < 1 || col > col_count)  throw new SsaException("S1002");
    int pos = col_starts[col]+8;
    b_is.reset();
    b_is.skip(pos);
    // The data-length word gives how many slot bytes hold the decimal text; one line is read from
    // exactly those bytes.
    int totalen = d_is.readInt();
    if (totalen == -1) throw new SsaException("HY000");
    DataInputStream dec_is = new DataInputStream(new ByteArrayInputStream(fetch_buffer, pos+4, totalen));
    return dec_is.readLine();
  }

  /**
   * Each parameter record is paramno, a type code, a byte length and then that many data bytes; a
   * NULL uses type 0 and length 0 with no data.
   */
  public void SetNullParam(int paramno) throws SsaException, IOException
  {
    d_os.writeInt(paramno);
    d_os.writeInt(0);
    d_os.writeInt(0);
  }

  public void SetBinaryParam(int paramno, byte [] ba_param) throws SsaException, IOException
  {
    chkNull(ba_param);
    d_os.writeInt(paramno);
    d_os.writeInt(-2);
    d_os.writeInt(ba_param.length);
    d_os.write(ba_param, 0, ba_param.length);
  }

  /**
   * writeChars emits two big-endian bytes per char, so the length word is twice the string length.
   */
  public void SetUNICODEParam(int paramno, String param) throws SsaException, IOException
  {
    chkNull(param);
    d_os.writeInt(paramno);
    d_os.writeInt(-9);
    d_os.writeInt(2*param.length());
    d_os.writeChars(param);
  }

  public void Set8BitStringParam(int paramno, byte [] ba_param) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(ba_param);
    d_os.writeInt(paramno);
    d_os.writeInt(12);
    d_os.writeInt(ba_param.length);
    d_os.write(ba_param, 0, ba_param.length);
  }

  public void SetIntegerParam(int paramno, int param) throws SsaException, IOException
  {
    myDbc.n_Chk();
    d_os.writeInt(paramno);
    d_os.writeInt(4);
    d_os.writeInt(4);
    d_os.writeInt(param);
  }

  /**
   * The check runs before any bytes are written, so a check that throws leaves the parameter
   * stream unchanged.
   */
  public void SetDoubleParam(int paramno, double param) throws SsaException, IOException
  {
    myDbc.n_Chk();
    s_AttrValDouble.s_ChkDouble(param);
    d_os.writeInt(paramno);
    d_os.writeInt(8);
    d_os.writeInt(8);
    d_os.writeDouble(param);
  }

  /**
   * Uses the same three-int, 12-byte layout as type 9 column slots.
   */
  public void SetDateParam(int paramno, SsaDate sqldate) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(sqldate);
    d_os.writeInt(paramno);
    d_os.writeInt(9);
    d_os.writeInt(12);
    d_os.writeInt(sqldate.year);
    d_os.writeInt(sqldate.month);
    d_os.writeInt(sqldate.day);
  }

  public void SetTimeParam(int paramno, SsaTime sqltime) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(sqltime);
    d_os.writeInt(paramno);
    d_os.writeInt(10);
    d_os.writeInt(16);
    d_os.writeInt(sqltime.hour);
    d_os.writeInt(sqltime.minute);
    d_os.writeInt(sqltime.second);
    d_os.writeInt(sqltime.fraction);
  }

  public void SetTimestampParam(int paramno, SsaTimestamp sqltimestamp) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(sqltimestamp);
    d_os.writeInt(paramno);
    d_os.writeInt(11);
    d_os.writeInt(28);
    d_os.writeInt(sqltimestamp.year);
    d_os.writeInt(sqltimestamp.month);
    d_os.writeInt(sqltimestamp.day);
    d_os.writeInt(sqltimestamp.hour);
    d_os.writeInt(sqltimestamp.minute);
    d_os.writeInt(sqltimestamp.second);
    d_os.writeInt(sqltimestamp.fraction);
  }

  public void Set64BitIntegerParam(int paramno, long longparam) throws SsaException, IOException
  {
    myDbc.n_Chk();
    d_os.writeInt(paramno);
    d_os.writeInt(-5);
    d_os.writeInt(8);
    d_os.writeLong(longparam);
  }

  /**
   * Decimal text goes as two-byte chars under type 3, the code numeric columns get in Prepare.
   */
  public void SetDecimalParam(int paramno, String decimal) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(decimal);
    d_os.writeInt(paramno);
    d_os.writeInt(3);
    d_os.writeInt(2*decimal.length());
    d_os.writeChars(decimal);
  }

  public void PutLongBinaryParam(int paramno, byte [] binData) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(binData);
    d_os.writeInt(paramno);
    d_os.writeInt(-4);
    d_os.writeInt(binData.length);
    d_os.write(binData, 0, binData.length);
  }

  public void PutLongUNICODEParam(int paramno, String charData) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(charData);
    d_os.writeInt(paramno);
    d_os.writeInt(-10);
    d_os.writeInt(2*charData.length());
    d_os.writeChars(charData);
  }

  public void PutLong8BitStringParam(int paramno, byte [] charData) throws SsaException, IOException
  {
    myDbc.n_Chk();
    chkNull(charData);
    d_os.writeInt(paramno);
    d_os.writeInt(-1);
    d_os.writeInt(charData.length);
    d_os.write(charData, 0, charData.length);
  }

  public void EndPutLongParamData(int paramno) throws SsaException, IOException
  {
    myDbc.n_Chk();
    d_os.writeInt(paramno);
    d_os.writeInt(-17);
    d_os.writeInt(0);
  }

  /**
   * col is 0-based here and the native call receives col+1; each call wraps a fresh native
   * property handle in a new n_Prop.
   */
  public SSA_PROP GetColPropertyList(int col) throws SsaException
  {
    myDbc.n_Chk();
    long h = nativecall_SSAGetColPropertyList(c_SSAHSTMT_pointer, col+1);
    return new n_Prop(this, h);
  }

  public SSA_PROP GetParamPropertyList(int paramno) throws SsaException
  {
    myDbc.n_Chk();
    long h = nativecall_SSAGetParamPropertyList(c_SSAHSTMT_pointer, paramno+1);
    return new n_Prop(this, h);
  }

  public SSA_PROP GetStmtPropertyList() throws SsaException
  {
    myDbc.n_Chk();
    long h = nativecall_SSAGetStmtPropertyList(c_SSAHSTMT_pointer);

    return (new n_Prop(this, h));
  }

  /**
   * The cached count is invalidated by Prepare and FreeStmt.
   */
  private boolean parameter_count_set = false;
  private int parameter_count = -1;
  public int getParameterCount()
  {

    // If the property list cannot be obtained, the current value (initially -1) is returned
    // uncached, so the next call retries; if reading property 357 fails, 0 is returned, also
    // uncached.
    if (!parameter_count_set)
    {
      SSA_PROP sProp = null;
      try {
        sProp = GetStmtPropertyList();
      } catch(SsaException e){

      }

      if (sProp != null)
      try {
        parameter_count = 
                 sProp.GetIntegerProperty(357, 0);
        parameter_count_set = true;

      }
      catch (SsaException e) {
        parameter_count = 0;
      }
     }
    return parameter_count;
  }

  public int getRsetType()
  {
  	int t;

      try {
        // Any failure to read property 391 yields 0.
        t = GetStmtPropertyList().GetIntegerProperty(391, 0);
      } catch(SsaException e){
      	t=0;
      }
   return t;
  }
   
}
