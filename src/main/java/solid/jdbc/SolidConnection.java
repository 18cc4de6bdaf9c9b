package solid.jdbc;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import ssa.SSA_DBC;
import ssa.SSA_PROP;
import ssa.SSA_STMT;
import ssa.SsaException;
import ssa.n_ConnectionStatus;
import ssa.n_Dbc;
import ssa.s_Dbc;

/**
 * This class implements the {@link java.sql.Connection} interface.
 * It initiates the connection to the database server and provides
 * factory methods for the JDBC {@link java.sql.Statement},
 * {@link java.sql.CallableStatement},
 * {@link java.sql.PreparedStatement}, and {@link java.sql.DatabaseMetaData}
 * objects.
 */

public class SolidConnection implements Connection {

   private              SQLWarning s_firstwarning= null, s_lastwarning = null;
   /**
    * These values must stay equal to the java.sql.Connection constants, because they are matched
    * against levels passed in by JDBC callers.
    */
   final int    TRANSACTION_NONE = 0;
   final int    TRANSACTION_READ_UNCOMMITTED = 1;
   final int    TRANSACTION_READ_COMMITTED = 2;
   final int    TRANSACTION_REPEATABLE_READ = 4;
   final int    TRANSACTION_SERIALIZABLE = 8;
   private SQLException   firsterror=null, lasterror;
   private int            cachesize = 0;
   private  boolean adminonly;
   private String username,conurl,passwd,productname,productversion;
   private SSA_DBC        dbc_;
   private           SSA_PROP  conProp_,stmtProp_;
   private SolidStatement first_stmt;
   /**
    * Stays true until a connect attempt succeeds.
    */
   boolean isClosed = true;
   private boolean autoCommit_;
   private int    default_transaction_isolation_;
   /**
    * -1 means no level has been read or set yet on this connection.
    */
   private int transaction_isolation_ = -1;
   private boolean isReadOnly_;
   private boolean  running = false;
   private String tasksys;
   boolean isCatalogSupp_ = false;
   boolean useCharPadding = false;
   /**
    * Connection property read at connect time. Negative or non-numeric values leave the timeout
    * unset.
    */
   private static final String EXEC_TIMEOUT_PROP_STR = "solid_connection_timeout_ms";
   /**
    * Unset sentinel; 0 is a valid configured value and is therefore distinct from it.
    */
   private static final int    EXEC_TIMEOUT_PROP_UNSET = -1;
   private int exec_timeout_ms = EXEC_TIMEOUT_PROP_UNSET;
   /**
    * Lock shared by close, commit and rollback, and also handed to n_Dbc for local connections.
    */
   Object s_mutex;
    static int statementcount = 0;
    private SolidPooledConnection solidPC = null;
   /**
    * Takes the parameters specified for loging into a database, checks them
    * for validity, then establishes the connection with the specified database
    * server.
    *
    * @param userName string containing the user name
    * @param password string containing the password
    * @param url string with the connect parameters
    * @param driver instance of the {@link java.sql.Driver} interface
    * @param props instance of {@link java.util.Properties}
    * @param timeout connect timeout in seconds
    */

   public SolidConnection(String userName, String password, String url, Driver driver,
   java.util.Properties props, int timeout) throws SQLException {
      String ihost=null;
      String uhost=null;
      String uid=null;
      String pwd=null;
      int    iport=0;
      int    uport=0;
      SolidUrl       the_url = null;
      SQLException   sqle = null;

      productname = SolidConst.PRODUCT_NAME;
      productversion = SolidConst.PRODUCT_VERSION;

      first_stmt = null;
      this.username = userName;
      this.conurl = url;
      isClosed = true;
      s_mutex = new n_ConnectionStatus();

      cachesize = 0; // Default cachesize 0
      adminonly = false;

      try {
         int iIndexOfAltUrl = url.indexOf("|");
         if (iIndexOfAltUrl >= 0) {
            String tempUrl = new StringBuffer( url.substring( 0, 13)).append( url.substring( iIndexOfAltUrl+1)).toString();
            url = url.substring( 0, iIndexOfAltUrl);
            // The alternate URL is parsed without the caller's user and password, so its
            // credentials come only from the part after "|".
            the_url = new SolidUrl(tempUrl, null, null, props);
            uport = the_url.port;
            uhost = the_url.host;
            uid = the_url.uid;
            pwd = the_url.pwd;
         }

         // The primary URL gets the caller's user and password. The uid and pwd it yields then
         // replace them for every later step.
         SolidUrl primary_url = new SolidUrl(url, this.username, password, props);

         iport = primary_url.port;
         ihost = primary_url.host;
         this.username = primary_url.uid;
         password = primary_url.pwd;

         if (props != null) {

            // admin=true means that only admin can connect
            if ((props.getProperty(((SolidDriver) driver).ADMIN_ONLY) != null) &&
            props.getProperty(((SolidDriver) driver).ADMIN_ONLY).equalsIgnoreCase("true")) {
               adminonly = true;
            }

            // Negative or non-numeric values keep the default cache size of 0.
            String cacheSizeString = props.getProperty("StatementCache");

            if(cacheSizeString != null) {
               try {
                  int i = Integer.parseInt(cacheSizeString);
                  if (i >= 0) {
                     this.cachesize = i;
                  }
               } catch (NumberFormatException e) {
                  //ignoring the exception assuming not specified by the application.
               }
            }
	    //Retrieve the connection wide timeout			
	    String connection_exec_timeout_ms = props.getProperty(EXEC_TIMEOUT_PROP_STR);
            if(connection_exec_timeout_ms != null) {
               try {
                  int i = Integer.parseInt(connection_exec_timeout_ms);
                  if (i >= 0) {
                     this.exec_timeout_ms = i;
                  }
               } catch (NumberFormatException e) {
                  //ignoring the exception assuming not specified by the application.
               }
            }
         }
         
     } catch (Exception e) {
       // Any failure while parsing lands here, including a null URL, a URL shorter than 13
       // characters that contains "|", or a bad URL. The cause is dropped and only 08004 is
       // reported.
       s_AddAndThrowError("08004");
     }

      // Checked after URL parsing, so credentials taken from the URL count. An empty user name or
      // password is rejected before any network attempt.
      if (this.username == null || this.username.length() < 1 || password == null ||
      password.length() < 1) {
         s_AddAndThrowError("08004");
      }

      // Failover path: each pass tries the primary first and then the alternate. A server only
      // counts if checkRole() finds it in the primary role.
      if (the_url != null) {
         long start_time = System.currentTimeMillis();
         // if we connect using solid alias, try to connect first to the primary,
         // if the primary does not answer, try the alternative

         do {
            try {
               // getPrimaryConnection returns false once connected and accepted as primary, so its
               // result can be stored straight into isClosed.
               isClosed = getPrimaryConnection(ihost, iport, this.username, password, 0);
            } catch (SQLException e) {
               isClosed = true;
               sqle = e;
            }

            if (isClosed) {
               try {
                  isClosed = getPrimaryConnection(uhost, uport, uid, pwd, 0);
               } catch (SQLException e) {
                  isClosed = true;
                  sqle = e;
               }
            }

         } while ((timeout > 0) && ((System.currentTimeMillis() - start_time) < timeout * 1000) && isClosed);

         if (isClosed) {
            // The last SQLException from either attempt is rethrown in preference to a generic
            // 08001.
            if (sqle != null) {
               throw sqle;
            }
            else {
               s_AddAndThrowError("08001");
            }
         }
      }
      else {
         // direct connect
         isClosed = ! serverConnect(ihost,iport, this.username, password, timeout,this.cachesize);
      }  // if alias ...
   }//SolidConnection

   /**
    * Connects one physical session. "localserver" with port 0 selects n_Dbc, which shares s_mutex;
    * anything else selects s_Dbc with the statement cache size. It returns true on success and
    * otherwise throws.
    */
   private final boolean serverConnect(String ihost, int iport, String usr, String pwd, int timeout, int cachesize) throws SQLException {

      if ((ihost.equalsIgnoreCase("localserver")) && (iport == 0)) {
         dbc_ = new n_Dbc(usr,pwd,(n_ConnectionStatus)this.s_mutex);
      }
      else {
         dbc_ = new s_Dbc(ihost, iport, usr, pwd,cachesize);
      }
      try {
         conProp_ = dbc_.GetConnectPropertyList();

         // Properties must be set on the list before Connect() so that they apply to the new
         // session.
         conProp_.SetBooleanProperty(354,
         0,
         adminonly);
         // The timeout is given in seconds and sent in milliseconds; 5 becomes 5000.
         conProp_.SetIntegerProperty(6,
         0, timeout*1000);
		
	 // The execution timeout is sent only when configured, so a configured 0 is still sent while
	 // the unset value -1 never is.
	 if(exec_timeout_ms != EXEC_TIMEOUT_PROP_UNSET)
            conProp_.SetIntegerProperty(7,
         0, exec_timeout_ms);
         dbc_.Connect();
         // After a successful connect, this caches auto-commit, the default isolation, catalog
         // support and char padding from the server.
         defaultProp();
      } catch (SsaException e) {
         s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
     }
     return(true);
    }//serverConnect

   void defaultProp() throws SQLException {
      try {
        conProp_ = dbc_.GetConnectPropertyList();
        autoCommit_ = conProp_.GetBooleanProperty(9,
                               0);
        default_transaction_isolation_ = conProp_.GetIntegerProperty(
                           157,
                           0);
        isCatalogSupp_ = conProp_.GetBooleanProperty(351,
                                0);
        useCharPadding = conProp_.GetBooleanProperty(392,
                                0);
      } catch (SsaException e) {
        s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
      }
   }//defaultProp

   /**
    * Accepts the session only if HOTSTANDBY_ROLE() starts with "PRIMARY". The rejection thrown
    * inside the try lands in the catch, so every failure closes the session before 08004 is
    * reported.
    */
   void checkRole() throws SQLException {

     try {
       ResultSet rs;

       PreparedStatement stmt= prepareStatement("SELECT HOTSTANDBY_ROLE()");
       rs = stmt.executeQuery();
       rs.next();
       if (!rs.getString(1).startsWith("PRIMARY"))
        s_AddAndThrowError("08004");
       stmt.close();
     } catch (Exception e) {
        close();
        s_AddAndThrowError("08004");
     }

   }//checkRole

   boolean getPrimaryConnection( String ihost ,int iport, String usr, String pwd, int timeout) throws SQLException {
      boolean closed = !serverConnect(ihost, iport, usr, pwd, timeout,cachesize);
      checkRole();
      return closed;
   }

   public int getServerCodeBaseInt() throws SQLException {
      try {
      conProp_ = dbc_.GetConnectPropertyList();
      return conProp_.GetIntegerProperty(154,
      0);
      } catch (SsaException e) {
      s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
      }
      // Not reached, because s_AddAndThrowError always throws; the line exists for the compiler.
      return 0;
   }//getServerCodeBaseInt()

   void  nosupp() throws SQLException{
      s_AddAndThrowError("IM001"); //not yet implemented..
   }// nosupp(void);
   String getSolidURL() {
      return conurl;
   }
   /**
    * Throws 08003 once the connection is closed, unlike getUserName().
    */
   final String getSolidUserName() throws SQLException{
      s_Chk();
      return username;
   }

   String getSolidProductName() throws SQLException{
      return  productname;
   }//getSolidProductName()

   String getSolidProductVersion() throws SQLException{

      return productversion;
   }

   final           int
   getSolidDefaultTransactionIsolation() throws SQLException{

     return this.default_transaction_isolation_;
   }//getSolidDefaultTransactionIsolation()?

   /**
    * Adds a data truncation warning to this connection.
    *
    * @param index index of the truncated column or parameter
    * @param dataSize original size of the data
    * @param transferSize size of the data after truncation
    */
    public void DataTruncWrn( int index,  int dataSize, int transferSize) {
        // The arguments are the index, parameter = false, read = true, the original size and the
        // transferred size.
        AddWarning(new DataTruncation( index, false, true, dataSize, transferSize));
    }

   /**
    * Appends a warning to the warning chain of this connection.
    *
    * @param warning thrown warning
    */

   void AddWarning(DataTruncation warning) {
       if (s_firstwarning == null) {
           s_firstwarning = warning;
       } else {
           s_lastwarning.setNextWarning(warning);
       }

       s_lastwarning = warning;
   }


   void s_Chk() throws SQLException {

       if (isClosed())
            s_AddAndThrowError("08003"); //connection is closed..
   }

   final SSA_DBC s_getDbc() {
      return this.dbc_;
   }
    /*
     * Jdbc methods to implement
     */

  /**
   * Clears all  warnings for this connection.
   *
   */
  public void clearWarnings() {
    s_lastwarning = null;
      while (s_firstwarning != null) {
        s_firstwarning = s_firstwarning.getNextWarning();
        s_firstwarning = null;
    }
  }

  /**
   * Releases this connection's database and JDBC resources immediately instead
   * of waiting for them to be automatically released.
   *
   * It is strongly recommended that an application explicitly commits or rolls
   * back an active transaction prior to calling the close method. If the close
   * method is called and there is an active transaction, the results are
   * implementation defined.
   *
   */
  public void	close()
    throws SQLException {

     // A pooled connection is handed back to its pool and the physical session stays open. Only an
     // unpooled connection disconnects.
     synchronized (s_mutex) {
         if(solidPC !=null){
             solidPC.freeConnection();            
         }
         else{
              SolidDriver.println("SolidConnection.close begin ... ", 1);
        // Closing a closed connection does nothing.
        if (dbc_ == null)
            return;
        try {
                s_Chk();
                dbc_.Disconnect();
                isClosed = true;
        }catch (SsaException e) {
            // The connection is marked closed and dbc_ is dropped even when Disconnect fails.
            isClosed = true;
            dbc_=null;
            s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
        dbc_ = null;
         }
     }
  }//close

  /**
   * Makes all changes made since the previous commit/rollback permanent and
   * releases any database locks currently held by this Connection object. This
   * method should be used only when auto-commit mode has been disabled.
   *
   * @exception SQLException if a database access error occurs
   * @see #setAutoCommit
   */
  public void	commit()
    throws SQLException {
      synchronized (s_mutex) {
        s_Chk();
        try {
          // Commit passes 0 to EndTran, while rollback passes 1.
          dbc_.EndTran(0);
        } catch (SsaException e) {
          s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
      }
   }//commit

  /**
   * Creates a Statement object for sending SQL statements to the database.
   * SQL statements without parameters are normally executed using Statement
   * objects. If the same SQL statement is executed many times, it
   * is more efficient to use a PreparedStatement object.
   *
   * @return a new Statement object
   * @exception SQLException if a database access error occurs
   */
  public Statement	createStatement()  throws SQLException {

     return createStatement(0,
                0);
  }//Statement()

    /**
     * Creates a Statement object that will generate ResultSet objects with the
     * given type and concurrency. This method is the same as the createStatement
     * method above, but it allows the default result set type and concurrency to
     * be overridden.
     *
     * @param  resultSetType   one of the following <code>ResultSet</code>
     *        constants: <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *        <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *        <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     *
     * @param  resultSetConcurrency   One of the following <code>ResultSet</code>
     *        constants: <code>ResultSet.CONCUR_READ_ONLY</code> or
     *        <code>ResultSet.CONCUR_UPDATABLE</code>
     *
     * @return new Statement object
     * @exception SQLException if a database access error occurs
     *
     * @see    java.sql.Statement
     * @see    java.sql.ResultSet
     */
    public Statement createStatement(int resultSetType,  int resultSetConcurrency) throws SQLException{

        s_Chk();
        return new SolidStatement(this,resultSetType,resultSetConcurrency);
     }

  /**
   * Gets the current autocommit state.
   *
   * @return the current autocommit mode
   * @exception SQLException if a database access error occurs
   * @see #setAutoCommit
   */
  public boolean	getAutoCommit()
    throws SQLException{

   // Re-reads auto-commit from the server on each call and refreshes the cached field.
   try {
      conProp_  = dbc_.GetConnectPropertyList();
      autoCommit_ = conProp_.GetBooleanProperty(9,
                                                0);
   } catch (SsaException e) {
     s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
   }
   return autoCommit_;
  }//autoCommit


  /**
   * Gets this Connection object's current catalog name.
   *
   * @return the current catalog name or null if no catalog name
   * @exception SQLException if a database access error occurs
   */
  public String	getCatalog()
    throws SQLException{
   s_Chk();

   // When catalogs are unsupported, null is returned without asking the server.
   if (!isCatalogSupp_)
      return null;

   try {
      conProp_  = dbc_.GetConnectPropertyList();
      return conProp_.GetStringProperty(134,
                                        0);
    } catch (SsaException e) {
      s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
    }
    return null;
  }//getCatalog

  /**
   * Gets the metadata regarding this connection's database.
   * A Connection object's database is able to provide information
   * describing its tables, its supported SQL grammar, its stored procedures,
   * the capabilities of this connection, and so on. This information
   * is made available through a DatabaseMetaData object.
   *
   * @return a DatabaseMetaData object for this connection
   * @exception SQLException if a database access error occurs
   */
  public DatabaseMetaData	getMetaData()
    throws SQLException{
      return new SolidDatabaseMetaData(this);
  }//DatabaseMetaData

  /**
   * Gets this Connection object's current transaction isolation level.
   *
   * @return the current transaction isolation level, which will be one of
   * the following of Connection's constants:
   * TRANSACTION_READ_UNCOMMITTED, TRANSACTION_READ_COMMITTED,
   * TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE, or
   * -1 if the level is unknown.
   * @exception SQLException if a database access error occurs
   * @see SolidConnection#setTransactionIsolation
   * @see #setTransactionIsolation
   */
  public int	getTransactionIsolation()
    throws SQLException{

      try {
        conProp_  = dbc_.GetConnectPropertyList();
        transaction_isolation_ = conProp_.GetIntegerProperty(5,
                                                             0);
      } catch (SsaException e) {
        s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
      }

      return dbIsoLevelToJava( transaction_isolation_ );
   } //getTransactionIsolation

  /**
   * Inverse of the switch in setTransactionIsolation: server level 0 to 3 maps to
   * READ_UNCOMMITTED, READ_COMMITTED, REPEATABLE_READ, SERIALIZABLE. For example, 2 becomes
   * TRANSACTION_REPEATABLE_READ (4), and any other value becomes -1.
   */
  public int dbIsoLevelToJava(int dbIsoLevel) {
    int javaIsoLevel = -1;
    switch ( dbIsoLevel ) {
    case 0:
         javaIsoLevel = java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
         break;
    case 1:
         javaIsoLevel = java.sql.Connection.TRANSACTION_READ_COMMITTED;
         break;
    case 2:
         javaIsoLevel = java.sql.Connection.TRANSACTION_REPEATABLE_READ;
         break;
    case 3:
         javaIsoLevel = java.sql.Connection.TRANSACTION_SERIALIZABLE;
         break;
    }
    return javaIsoLevel;
  }

  /**
   * Gets the type map object associated with this connection.
   * Type maps are not used, so this always returns null.
   *
   * @return null
   */
  public java.util.Map	getTypeMap()
    throws SQLException {
       return null; //not uset currently
  }//Map()


  /**
   * Gets the first warning reported by calls on this Connection.
   * Subsequent warnings on
   * this connection (if any) will be chained to the SQLWarning
   * that this method returns.
   * Please note that warnings may be received on statements that
   * are associated with this connection. In order to capture those
   *  warnings you must consult the statement itself.
   * @return the first SQLWarning or null
   */
  public SQLWarning	getWarnings()
    {
    return s_firstwarning;

  }

  /**
   * Tests to see if this Connection object is closed.
   *
   * @return true if this Connection object is closed; false otherwise
   * @exception SQLException if a database access error occurs
   */
  public boolean	isClosed()
  throws SQLException {
    try {
      // Asks the server on each call rather than trusting the field, so conProp_ must already hold
      // the property list obtained during connect.
      isClosed = ! conProp_.GetBooleanProperty(355,
                               0);
    } catch (SsaException e) {
      s_AddAndThrowError(e.errstr, e.sqlstate, e.errcode);
    }
    return isClosed;
  }//boolean

  /**
   * Tests to see whether connection is read-only.
   *
   * @exception SQLException if a database access error occurs
   * if  connection mode is rad only
   */
  public boolean	isReadOnly()
    throws SQLException{
        try {
            conProp_  = dbc_.GetConnectPropertyList();
            isReadOnly_ = conProp_.GetBooleanProperty(10,
                                                      0);
       } catch (SsaException e) {
          s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
       }
       return isReadOnly_;
    }
    //isReadOnly()


  /**
   * Converts the given SQL statement into the system's native SQL grammar.
   * This implementation returns the statement unchanged.
   *
   * @param sql an SQL statement that may contain one or more '?' parameter
   * placeholders
   * @return the native form of this statement
   */
  public String	nativeSQL(String sql)
    {
 return sql;
  }//nativeSQL

  /**
   * Creates a CallableStatement object for calling database stored procedures.
   * The CallableStatement provides
   * methods for setting up its IN and OUT parameters, and
   * methods for executing the call to a stored procedure.
   *
   * @param sql an SQL statement that may contain one or more '?'
   * parameter placeholders. Typically this statement is a JDBC
   * function call escape string.
   * @return a new CallableStatement object containing the
   * pre-compiled SQL statement
   * @exception SQLException if a database access error occurs
   */
  public CallableStatement	prepareCall(String sql)
    throws SQLException{

        return prepareCall(sql,0,
                        0);
  }// callable Statemtn

    /**
     * Creates a CallableStatement object that will generate ResultSet objects
     * with the given type and concurrency. This method is the same as the
     * prepareCall method above, but it allows the default result set type and
     * concurrency to be overridden.
     *
     * @param  sql a String object that is the SQL statement to be sent to the
     *                 database; may contain one or more '?' IN parameters
     *
     * @param  resultSetType   one of the following <code>ResultSet</code>
     *        constants:<code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *        <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *        <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     *
     * @param  resultSetConcurrency   One of the following <code>ResultSet</code>
     *        constants:<code>ResultSet.CONCUR_READ_ONLY</code> or
     *        <code>ResultSet.CONCUR_UPDATABLE</code>
     *
     * @return new CallableStatement object containing the pre-compiled SQL
     *        statement that will produce <code>ResultSet</code> objects with
     *        the given type and concurrency
     * @exception SQLException if a database access error occurs
     *
     * @see    java.sql.Statement
     * @see    java.sql.ResultSet
     */
 public CallableStatement prepareCall(String sql, int resultSetType,  int resultSetConcurrency) throws SQLException{
    s_Chk();
    return new SolidCallableStatement(this,sql,resultSetType,resultSetConcurrency);
 }//CallableStatement()

  /**
   * Creates a PreparedStatement object for sending
   * parameterized SQL statements to the database.
   *
   * A SQL statement with or without IN parameters can be
   * pre-compiled and stored in a PreparedStatement object. This
   * object can then be used to efficiently execute this statement
   * multiple times.
   *
   * @param sql an SQL statement that may contain one or more '?' IN
   * parameter placeholders
   * @return a new PreparedStatement object containing the
   * pre-compiled SQL statement
   * @exception SQLException if a database access error occurs
   */
  public PreparedStatement	prepareStatement(String sql)
    throws SQLException{
      return prepareStatement(sql,
           0,
              0);
    }// PreparedStatement()

    /**
     * Creates a PreparedStatement object that will generate ResultSet objects
     * with the given type and concurrency.  This method is the same as the
     * prepareStatement method above, but it allows the default result set type
     * and concurrency to be overridden.
     *
     * @param  sql   a String object that is the SQL statement to be
     *         sent to the database; may contain one or more '?' IN
     *         parameters
     *
     * @param resultSetType    one of the following <code>ResultSet</code>
     *        constants: <code>ResultSet.TYPE_FORWARD_ONLY</code>,
     *        <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
     *        <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
     *
     * @param resultSetConcurrency    One of the following <code>ResultSet</code>
     *        constants: <code>ResultSet.CONCUR_READ_ONLY</code> or
     *        <code>ResultSet.CONCUR_UPDATABLE</code>
     *
     * @return new PreparedStatement object containing the pre-compiled SQL
     *        statement that will produce <code>ResultSet</code> objects with the
     *        given type and concurrency
     * @exception SQLException if a database access error occurs
     * @see    java.sql.Statement
     * @see    java.sql.ResultSet
     */
 public PreparedStatement prepareStatement(String sql,  int resultSetType,
                                           int resultSetConcurrency)  throws SQLException{
   s_Chk();
   return new SolidPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
 }//PreparedStatement() with three arguments

  /**
   * Undoes all changes made in the current transaction and
   * releases any database locks currently held
   * by this Connection. This method should be
   * used only when auto-commit has been disabled.
   *
   * @exception SQLException if a database access error occurs
   * @see #setAutoCommit
   * @see #commit
   */
  public void	rollback()
    throws SQLException{
      synchronized (s_mutex) {
        s_Chk();
        try {
          dbc_.EndTran(1);
        } catch (SsaException e) {
          s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
        }
      }
   }//rollback

  /**
   * Sets this connection's auto-commit mode.
   *
   * If a connection is in auto-commit mode, then all its SQL
   * statements will be executed and committed as individual
   * transactions. Otherwise, its SQL statements are grouped into transactions
   * that are terminated by a call to either the method commit or the method
   * rollback. The property is only changed if it differs from the
   * current mode.
   *
   * @param autoCommit true enables auto-commit; false disables auto-commit.
   * @exception SQLException if a database access error occurs
   */
  public void	setAutoCommit(boolean autoCommit)
    throws SQLException{
    try {
       conProp_  = dbc_.GetConnectPropertyList();
       autoCommit_ = conProp_.GetBooleanProperty(9,
                                                 0);
       // The server is written only when the requested mode differs from its current one.
       if(autoCommit_ == autoCommit) return;
       conProp_.SetBooleanProperty(9,
                                   0, autoCommit);
    } catch (SsaException e) {
      s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
    }
  }//setAutoCommit

  /**
   * Sets a catalog name in order to select a subspace of this Connection
   * object's database in which to work.
   * If the server does not support catalogs, an exception is thrown.
   * @exception SQLException if a database access error occurs
   */
  public void	setCatalog(String catalog)
    throws SQLException{
    // nosupp always throws, so ExecDirect runs only when catalogs are supported.
    if (!isCatalogSupp_)
      nosupp();
    try {
    SSA_STMT stmt = dbc_.AllocStmt();
    try {
    stmt.ExecDirect("set catalog " + catalog,0);
    } finally {
    stmt.FreeStmt(2);
    }
    }
    catch (SsaException e){
      s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
    }

   } //setCatalog()

  /**
   * Puts the connection in read-only mode or takes it out of it. Errors are ignored.
   *
   * @param readOnly true for read-only mode
   * @exception SQLException if a database access error occurs
   */
  public void	setReadOnly(boolean readOnly)
    throws SQLException{
    // Server errors are ignored.
    try {
        conProp_  = dbc_.GetConnectPropertyList();
        conProp_.SetBooleanProperty(10,
                                    0,
                                    readOnly);
    } catch (SsaException e) {
    }
  }

  /**
   * Sets the connection's transaction isolation level. This
   * will be applied to subsequent statements created with createStatement(),
   * prepareStatement(), or prepareCall().
   *
   * This method can only be called two ways:
   * In auto commit mode or during transaction where no statement
   * has been created.
   *
   * Note: This method cannot be called in the middle of a transaction.
   *
   * @param isolevel one of the following Connection constants:
   * TRANSACTION_READ_UNCOMMITTED, TRANSACTION_READ_COMMITTED,
   * TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE, or
   * TRANSACTION_NONE. (Note that TRANSACTION_NONE cannot be used
   * because it specifies that transactions are not supported.)
   * @exception SQLException if a database access error occurs,
   * if the driver does not support the given transaction isolation level or transaction commands
   * @see #getTransactionIsolation
   */
  public void	setTransactionIsolation(int isolevel)
    throws SQLException{
    // Compares against the last level read or set. That cached value is -1 until one of those
    // happens, and -1 matches no valid JDBC level.
    if ( isolevel == dbIsoLevelToJava(transaction_isolation_) )
      return;

    // The case labels are this class's own constants, which must keep the java.sql.Connection
    // values that callers pass.
    switch (isolevel) {
    case TRANSACTION_NONE:
      throw new SQLException("TRANSACTION_NONE not supported");

    case TRANSACTION_SERIALIZABLE:
      isolevel = 3;
      break;

    case TRANSACTION_REPEATABLE_READ:
      isolevel = 2;
      break;

    case TRANSACTION_READ_COMMITTED:
      isolevel = 1;
      break;

    case TRANSACTION_READ_UNCOMMITTED:
      isolevel = 0;
      break;

    default:
      // s_InvArg always throws, so an unknown level never reaches the server.
      s_InvArg();
    }
    try {
       conProp_  = dbc_.GetConnectPropertyList();
       conProp_.SetIntegerProperty(5,
                                   0, isolevel);
       // The cache is updated only after the server accepted the new level.
       transaction_isolation_ = isolevel;
     } catch (SsaException e) {
       s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
     }
  }

    /**
     * Installs the given type map as the type map for
     * this Connection object.  The type map will be used for the
     * custom mapping of SQL structured types and distinct types.
     *
     * <P><B>Note:</B>  This implementation ignores the given map.
     *
     * @param map the  <code>java.util.Map</code> object to install
     *               as the replacement for this  <code>Connection</code>
     *              object's default type map
     * @see #getTypeMap
     */
    public void setTypeMap(Map map) throws SQLException {
    }

    /**
     * Resets the connection state to reuse it.
     *
     * @param props	This parameter caches
     * 			all relevant connection properties.
     *
     * @exception SQLException if a database access error occurs
     */
    public void resetConnection(SolidConnectionResetProps props)
			throws SQLException {
    	// Order matters. The rollback ends any open transaction before session settings change,
    	// and the saved properties are restored before the session-level settings are reset.
    	this.rollback();
    	try {
	    	SSA_STMT stmt = dbc_.AllocStmt();
	    	stmt.ExecDirect("select current_catalog()",
	    	               256);
	    	stmt.FreeStmt(2);
	    }
	    catch (SsaException e) {
	        s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
	    }
    	
    	// Restore Connection Properties
    	setTransactionIsolation(props.isolation);
    	setReadOnly(props.isReadOnly);
    	setAutoCommit(props.autoCommit);
    	// setCatalog throws when the server does not support catalogs, so it is only called when it
    	// does.
    	if (isCatalogSupp_)
    		setCatalog(props.catalog);

    	// Reset all connec properties; failures are ignored
    	try {
    		try {
    			SSA_STMT stmt = dbc_.AllocStmt();
    			try {
    			stmt.ExecDirect("set idle timeout default", 
    					0);
    			stmt.ExecDirect("set lock timeout default", 
    					0);
    			stmt.ExecDirect("set optimistic lock timeout default", 
    					0);
    			stmt.ExecDirect("set statement maxtime default", 
    					0);
    			stmt.ExecDirect("set schema " + props.schema, 
    					0);
    			} finally {
    			stmt.FreeStmt(2);
    			}
    		}
    		catch (SsaException e) {
    			s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
    		}
    	}
    	catch (SQLException e) {
    	}
    	
    	// Ends with a commit whatever auto-commit setting was restored above.
    	commit();
    }

    void s_AddError(String message) {
    }//s_AddError()

    /**
     * Adds an exception to the connection's error queue and then throws through s_ChkErrors. It
     * always throws, but what it throws is the oldest queued error, which is not necessarily the
     * one just added.
     */
    void s_AddAndThrowError(String message,String sqlstate,int errcode) throws SQLException {

        SQLException exception = new SQLException(SolidConst.msghdr + message,
                                 sqlstate,errcode);

        DriverManager.println("Error Message: " + SolidConst.msghdr + "\n"
                             + "SQLState: " + sqlstate + "\n"
                             + "VendorCode: " + errcode);

        if (firsterror == null) {
            this.firsterror = exception;
        } else {
            lasterror.setNextException(exception);
        }

        lasterror = exception;
        s_ChkErrors();
    }

   /**
    * Same queue-and-throw path, but the exception is built from the SQLSTATE alone by SolidError.
    */
   void  s_AddAndThrowError(String sqlstate) throws SQLException{

   SQLException exception = SolidError.s_Create(sqlstate);
   DriverManager.println("Error Message: " + exception);

   if (firsterror == null) {
     this.firsterror = exception;
   } else {
     lasterror.setNextException(exception);
   }
   lasterror = exception;
   s_ChkErrors();

    }

    public void ClearErrors() {
      lasterror = null;

      while (firsterror != null) {
         firsterror = firsterror.getNextException();
         firsterror= null;
      }
    }
   /**
    * Removes the head of the error queue and throws it; the remaining errors stay queued for later
    * calls. Because callers add an error first, the queue is never empty when they reach this.
    */
   final void       s_ChkErrors() throws SQLException {

     if (this.firsterror != null) {
       SQLException firsterror = this.firsterror;
       this.firsterror = firsterror.getNextException();
       throw firsterror;
     }
   }
   /**
    * Warnings are only chained, never thrown; callers see them through getWarnings().
    */
   void      s_AddWarning(String sqlstate) throws SQLException{

     SQLWarning warning = SolidError.s_CreateWarning(sqlstate);

     if (s_firstwarning == null) {
      this.s_firstwarning = warning;
    } else {
       s_lastwarning.setNextWarning(warning);
    }
    s_lastwarning = warning;
  }

   final void       s_InvArg() throws SQLException{

   s_AddAndThrowError("D1009");
   }
/**
     * Sets the connection timeout value for this
     * <code>Connection</code> object.
     *
     * @param connectionTimeout the new timeout value in milliseconds; negative
     *        values are treated as zero.
     *
     * @throws SQLException if a database access error occurs
     *
     * @see #getConnectionTimeout()
     */
public void setConnectionTimeout(int connectionTimeout) throws SQLException{

  try {
     conProp_  = dbc_.GetConnectPropertyList();
     // The same property that solid_connection_timeout_ms sets at connect time. A negative value
     // is sent as 0, so -5 becomes 0.
     conProp_.SetIntegerProperty(7,
           0,
            ((connectionTimeout >= 0) ? connectionTimeout : 0));
  } catch (SsaException e) {
    s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
  }

 }
 /**
     * Gets the  connection timeout value for this
     * <code>Connection</code> object.
     *
     * @return the current connection timeout value in milliseconds
     * @throws SQLException if a database access error occurs
     * @see #setConnectionTimeout(int)
     */
 public int  getConnectionTimeout() throws SQLException{

 try {
 conProp_  = dbc_.GetConnectPropertyList();
 return conProp_.GetIntegerProperty(7,
            0);
 } catch (SsaException e){
  s_AddAndThrowError(e.errstr,e.sqlstate,e.errcode);
 }
 // Not reached, because s_AddAndThrowError always throws.
 return 0;
}

    /**
     * connection pool
     */

     public String getUserName(){
       return username;
     }

    /**
     * Once set, close() returns this connection to the pool instead of disconnecting it.
     */
    void setPC(SolidPooledConnection solidPC) {
        this.solidPC = solidPC;
    }

    /*
     * Members that only JDBC 3 and 4 demand.
     */
    public void setHoldability(int holdability) throws SQLException { nosupp(); }
    public int getHoldability() throws SQLException { nosupp(); return 0; }
    public Savepoint setSavepoint() throws SQLException { nosupp(); return null; }
    public Savepoint setSavepoint(String name) throws SQLException { nosupp(); return null; }
    public void rollback(Savepoint savepoint) throws SQLException { nosupp(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { nosupp(); }
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { nosupp(); return null; }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { nosupp(); return null; }
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { nosupp(); return null; }
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { nosupp(); return null; }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { nosupp(); return null; }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { nosupp(); return null; }
    public Clob createClob() throws SQLException { nosupp(); return null; }
    public Blob createBlob() throws SQLException { nosupp(); return null; }
    public NClob createNClob() throws SQLException { nosupp(); return null; }
    public SQLXML createSQLXML() throws SQLException { nosupp(); return null; }
    public boolean isValid(int timeout) throws SQLException { nosupp(); return false; }
    public void setClientInfo(String name, String value) throws SQLClientInfoException { throw new SQLClientInfoException(SolidError.s_Create("IM001").getMessage(), "IM001", 0, null); }
    public void setClientInfo(Properties properties) throws SQLClientInfoException { throw new SQLClientInfoException(SolidError.s_Create("IM001").getMessage(), "IM001", 0, null); }
    public String getClientInfo(String name) throws SQLException { nosupp(); return null; }
    public Properties getClientInfo() throws SQLException { nosupp(); return null; }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { nosupp(); return null; }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { nosupp(); return null; }
    public void setSchema(String schema) throws SQLException { nosupp(); }
    public String getSchema() throws SQLException { nosupp(); return null; }
    public void abort(Executor executor) throws SQLException { nosupp(); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { nosupp(); }
    public int getNetworkTimeout() throws SQLException { nosupp(); return 0; }
    public <T> T unwrap(Class<T> iface) throws SQLException { nosupp(); return null; }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { nosupp(); return false; }

}
