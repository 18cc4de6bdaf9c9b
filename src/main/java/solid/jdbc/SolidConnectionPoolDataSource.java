package solid.jdbc;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * A factory for connections to the physical data 
 * source that this ConnectionPoolDataSource represents. 
 * An object that implements the ConnectionPoolDataSource 
 * interface.
 */
public class SolidConnectionPoolDataSource
	implements ConnectionPoolDataSource {

    private SolidConnectionPoolManager  connPoolManager = null;
    private int                         nLoginTimeOut = 0;
    private PrintWriter                 logWriter = null;
    private String                      url = null;
    private  String                     description = null;
    private String                      conn_mutex = null;
	private String username = null;
	private String password = null;

    /** 
     * Constructs a connection pool data source without a database url.
     */
    
    public SolidConnectionPoolDataSource() {
        nLoginTimeOut = 0;
        logWriter = null;
        username = null;
    	password = null;
        // A new String gives each data source its own lock; the literal "CM" is interned and would
        // be shared by every instance.
        conn_mutex = new String("CM");
        // The manager starts with no URL; setURL or setConnectionURL supplies it later.
        connPoolManager = new SolidConnectionPoolManager(null);
    }

    /**
     * Constructs a connection pool data source
     * @param url Database url
     */
    public SolidConnectionPoolDataSource(String url) {
        nLoginTimeOut = 0;
        logWriter = null;
    	username = null;
    	password = null;
        conn_mutex = new String("CM");
        this.url = url;
        connPoolManager = new SolidConnectionPoolManager(this.url);
    }

    /** 
     * Sets a data source description
     * @param _description description of data source
     */
    public void setDescription(String _description) {
        synchronized(conn_mutex) {
            description = _description;
        }
    }

    /** 
     * Returns the data source description
     * @return description of data source
     */
    public String getDescription() {
        synchronized(conn_mutex) {
            return description;
        }
    }

    /** 
     * Sets URL
     * @param _url database url
     */
    public void setURL(String _url) {
        synchronized(conn_mutex) {
            url = _url;
        }
        // The manager is updated outside the lock, after the local field.
        connPoolManager.setURL(url);
    }

    /** 
     * @return url database url
     */
    public String getURL() {
        synchronized(conn_mutex) {
            return url;
        }
    }

    /**
     * Gives the maximum time in seconds to wait for a connection to be established
     * @return login timeout in seconds
     * @throws SQLException if a database access error occurs.
     */
    public int getLoginTimeout() throws SQLException {
        synchronized(conn_mutex) {
            return nLoginTimeOut;
        }
    }

    /** 
     * Sets the maximum time in seconds to wait for a connection to be established
     * @param _nLoginTimeOut time out seconds
     */
    public void setLoginTimeout(int _nLoginTimeOut) {
        synchronized(conn_mutex) {
            nLoginTimeOut = _nLoginTimeOut;
        }
    }
    
    /**
     * Returns the character-output stream to which all logging and tracing messages for this 
     * SolidConnectionPoolDataSource object instance will be printed. This includes messages 
     * printed by the methods of this object, messages printed by methods of other objects manufactured 
     * by this object, and so on. Messages printed to a data source-specific log are not printed to 
     * the log writer associated with the java.sql.DriverManager class. When a SolidConnectionPoolDataSource 
     * object is created, the log writer is initially null; in other words, the default is for logging 
     * to be disabled..
     * @throws SQLException if a database access error occurs.
     * @see #setLogWriter
     */
    public PrintWriter getLogWriter() throws SQLException {
        synchronized(conn_mutex) {
            return logWriter;
        }
    }
    
    /** 
     * Specifies that all logging and tracing messages for this SolidConnectionPoolDataSource
     * instance will be printed to specified character-output stream. See getLogWriter
     * @param out output for log/trace messages
     */
    public void setLogWriter(PrintWriter out) throws SQLException {
        synchronized(conn_mutex) {
            logWriter = out;
        }
    }
    /** 
     * Sets user name
     * @param _username String user name
     */
    public void setUser(String _username) {
        synchronized(conn_mutex) {
            username = _username;
        }
    }
    /** 
     * Gets user name
     * @return user String user name
     */
    public String getUser() {
        synchronized(conn_mutex) {
            return username;
        }
    }
    /** 
     * Sets password
     * @param _password String password
     */
    public void setPassword(String _password) {
        synchronized(conn_mutex) {
            password = _password;
        }
    }
    /** 
     * Gets password
     * @return password String password
     */
    public String getPassword() {
        synchronized(conn_mutex) {
            return password;
        }
    }
    /** 
     * Sets connection URL
     * @param _url database url
     */
	public void setConnectionURL(String _url){
	    synchronized(conn_mutex) {
	    	url = _url;
	    }
        // Same effect as setURL.
        connPoolManager.setURL(url);
	}
	/** 
	 * Gets connection URL
	 * @return url database url
	 */
	public String getConnectionURL() {
		synchronized(conn_mutex) {
			return url;
		}
	}

    /**
     * Attemps to establish a physical database connection that can be used as a pooled connection.
     * @param user String user name
     * @param password String password
     * @return PooledConnection a connection that is a
     *                           physical connection to the database
     *                           that this ConnectionPoolDataSource class
     *                           represents
     * @throws SQLException if a database access error occurs.
     */
    public PooledConnection getPooledConnection(String user, String password)
							 throws SQLException {
        // Tracing happens only when a log writer has been set.
        if (logWriter != null) {
            logWriter.println("Entering SolidConnectionPoolDataSource.getPooledConnection(u,p)");
            logWriter.println("Getting a pooled connection for user : " + user);
        }

        // Get the connection through connection pool manager
        PooledConnection sc = null;
        // These credentials become the defaults used by the no-argument getPooledConnection().
        this.username = user;
        this.password = password;
        // The login timeout is passed through in seconds.
        sc = connPoolManager.getPooledConnection(user, password, nLoginTimeOut);

        if (logWriter != null) {
            logWriter.println("Exiting SolidConnectionPoolDataSource.getPooledConnection(u,p)");
            logWriter.flush();
        }
        return sc;
    } // getPooledConnection()

    /**
     * Attemps to establish a physical database connection that can be used as a pooled connection.
     * @return PooledConnection a connection that is a
     *                           physical connection to the database
     *                           that this ConnectionPoolDataSource class
     *                           represents
     * @throws SQLException if a database access error occurs.
     */
    public PooledConnection getPooledConnection()
							 throws SQLException {
        if (logWriter != null) {
            logWriter.println("Entering SolidConnectionPoolDataSource.getPooledConnection()");
            logWriter.println("Getting a pooled connection for user : " + username);
        }

        // Get the connection through connection pool manager
        PooledConnection sc = null;
        // Uses the credentials from setUser/setPassword or from the last two-argument call; they
        // are null if none were given.
        sc = connPoolManager.getPooledConnection(username, password, nLoginTimeOut);

        if (logWriter != null) {
            logWriter.println("Exiting SolidConnectionPoolDataSource.getPooledConnection()");
            logWriter.flush();
        }
        return sc;
    } // getPooledConnection()

    /**
     * Releases every pooled connection when the data source is finalized, so the timing depends on
     * garbage collection.
     */
    public void finalize() {
        connPoolManager.releaseAllConnections();
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException(SolidError.s_Create("IM001").getMessage(), "IM001");
    }
}
