package solid.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

/*!
   \file	SolidConnectionPoolManager.java
   \brief	Holds the list of unused pooled connections
*/

public class SolidConnectionPoolManager extends Thread implements ConnectionEventListener
{
  /**
   * Idle pooled connections only. A connection handed out by getPooledConnection is off this list
   * until connectionClosed puts it back.
   */
  private LinkedList freePooledConnectionList = null;
  private String url = null;
  /**
   * A distinct String object, not the interned literal, so no other code that locks on "lock"
   * shares this monitor. The list, counters, url and the temp statement fields are touched under
   * it.
   */
  private String mutex_lock  = null;
  /**
   * Counts every connection this manager opened and has not yet dropped, both idle and in use. It
   * is checked against nMaxConnections.
   */
  private int nConnections = 0;
  private int nMaxConnections = 0;
  private SolidConnectionResetProps resetProps;
  private boolean resetPropsObtained;
  private ResultSet tempResultSet;
  /**
   * Shared by run() and getPooledConnection(). Both use it only while holding mutex_lock.
   */
  private Statement tempStmt;
  // refreshInterval is the time between successive
  // checks of state of all connections, in minutes.
  private long 	refreshInterval;
  private final long DEFAULT_REFRESH_INTERVAL = 30;

 /* ! Creates a new object
  */
  public SolidConnectionPoolManager(String cli_url)
  {
    freePooledConnectionList = new LinkedList();
    url   = cli_url;
    mutex_lock = new String("lock");
    resetProps = new SolidConnectionResetProps();
    resetPropsObtained = false;
  }


  /* ! void run()
     Thread implementation.
     Regularly checks whether  all the pooled connections in the
     "free connections pool" are still OK. If not, they
     are removed from the pool.
   */ 
  public void run() 
  {
    int l_conns;
    Connection temp_conn;
    PooledConnection temp_pool;

    try 
    {
      // Runs only after getPooledConnection has set refreshInterval and started the thread. It
      // ends only when interrupted.
      do  // loop forever
      {
        synchronized (mutex_lock)
        {
          l_conns = freePooledConnectionList.size ();
          // In the case of no connections - l_conns=0 - there
          // is no need to loop here.
          for (int i = 0; i < l_conns; i++) 
          {
            temp_pool = (PooledConnection) freePooledConnectionList.get (i);
            try 
            {
              // A probe that fails on any step drops the entry from the pool. Connections that
              // pass stay where they are.
              temp_conn = temp_pool.getConnection(); // Get the next pooled connection
              tempStmt = temp_conn.createStatement ();
              // Probe the connection with a trivial query.
              tempStmt.executeQuery ("SELECT CURRENT_CATALOG()");
              tempStmt.close ();
              temp_conn.rollback (); // end the probing transaction
            } 
            catch (SQLException sqe) 
            {
              // Connection to the CLI is dropped,
              // so remove from the list of free
              // connections.
              freePooledConnectionList.remove(i);
              try { temp_pool.close (); } catch (SQLException e) { }
              // The dropped connection no longer counts toward nMaxConnections.
              nConnections--;
              l_conns--;
              // the next element moved into slot i
              i--;
            }
          }
        }
        // Sleep for some duration
        if (refreshInterval == 0) 
        {
          Thread.sleep(DEFAULT_REFRESH_INTERVAL * 1000);
        } 
        else 
        {
          // multiplying by 60000 converts minutes to milliseconds
          Thread.sleep(refreshInterval * 60000);
        }
      }
      while (true);
    } 
    catch (InterruptedException e) 
    {
    }
  }

  /*
   A connection has been closed; place it back in the connection pool
  */
  public void connectionClosed(ConnectionEvent event) 
  {
    PooledConnection pooledConnection = null;
    Connection connection = null;
    try 
    {
      // The event source is the pooled connection that was closed.
      pooledConnection = (PooledConnection)event.getSource();
      // Remove the connection from connection listeners list.
      pooledConnection.removeConnectionEventListener(this);
      connection = pooledConnection.getConnection();

      /// call reset state
      ((SolidConnection)connection).resetConnection(resetProps);
      // Only a connection still open after the reset goes back to the free list.
      if (!connection.isClosed ())
      {
        // Place the connection in the connection pool.
        synchronized(mutex_lock)
        {
          freePooledConnectionList.add(pooledConnection);
        }
      }
      else
      {
        synchronized(mutex_lock)
        {
          nConnections--;
        }
      }
    } 
    catch (Exception e) 
    {
      // A connection that fails during return is closed and not pooled again, so it no longer
      // counts toward the limit.
      synchronized(mutex_lock)
      {
        nConnections--;
      }
      try { pooledConnection.close (); } catch (Exception ce) { }
    }
  }

 /*!
   Connection exception occurred.
 */
  public void connectionErrorOccurred(ConnectionEvent event) 
  {
  }

  /* !  Sets the URL of the ODBC driver
     \param str the URL.
  */
  public void setURL(String str) 
  {
    synchronized(mutex_lock)    {
      url = str;
    }
  }


  /* !  Gets a new pooled connection object.
     Before creating a new pooled connection,
     first try searching for an available one in the pool. If found,
     remove it from the pool and return it. Otherwise, create a new
     pooled connection object and return it.
     \param uid user name, password the CLI connection password
     \return a new connection or NULL
  */ 
  public PooledConnection getPooledConnection(String uid, String password, 
                                              int loginTimeout)
    throws SQLException 
  {
    int l_conns;
    int i;
    // Temporary objects used to traverse the pooled connections list.
    PooledConnection temp_pool = null;
    Connection temp_conn = null;
    SolidPooledConnection pooledConnection = null;
    String conn_user = null;
    synchronized(mutex_lock)	{
      l_conns = freePooledConnectionList.size();
      for (i=0; i<l_conns; i++) {
        // Get the next pooled connection
        temp_pool = (PooledConnection) freePooledConnectionList.get(i);
        temp_conn = temp_pool.getConnection();
        if (temp_conn.isClosed ()) {
          // connection is closed
          temp_pool = (PooledConnection) freePooledConnectionList.remove(i);
          nConnections--;
          // adjust the loop bounds for the removed element
          l_conns--;
          i--;
          continue;
        }
        // Check if the connection is for the user specified.
        // If so, remove the connection from the pool.
        conn_user = ((SolidConnection) temp_conn).getUserName ();
        // A null uid never matches, so such a caller always gets a new connection. Matching
        // ignores case.
        if (uid != null && uid.equalsIgnoreCase (conn_user))
        {
          // Removing at i while returning needs no index fix-up. The listener is re-added because
          // connectionClosed removed it.
          temp_pool = (PooledConnection) freePooledConnectionList.remove(i);
          temp_pool.addConnectionEventListener (this);
          return temp_pool;
        }
      }
      // check the maximum no of connections
      // if max no of connections are already open
      // throw exception. Donot try to release connections
      // intelligently
      if (nConnections >= nMaxConnections && nMaxConnections != 0) 
      {
        throw new SQLException ("Maximumn number of connections already open. " +
                nConnections + 
                " connection(s)");
      }
      // Create a new pooled connection object and return it to the user.
      pooledConnection =  new SolidPooledConnection(this);
      pooledConnection.connect (uid, password, url, 
                                loginTimeout);
      // Counted only after connect succeeds. A failed connect throws first and leaves the count
      // unchanged.
      nConnections++;
      // Add new connections event listener to this connection
      pooledConnection.addConnectionEventListener (this);


      // reset the reset property, so that the next time a connection is 
      // reused, it is brought to its inital state
      if (!resetPropsObtained)
      {
        // fetch the initial reset properties.
	
	Connection conn = pooledConnection.getConnection ();
	
        try
        {
          resetProps.catalog = conn.getCatalog ();
          tempStmt = conn.createStatement ();
          tempResultSet = tempStmt.executeQuery ("SELECT CURRENT_SCHEMA()");
          tempResultSet.next ();
          resetProps.schema = tempResultSet.getString (1);
          resetProps.isolation = conn.getTransactionIsolation ();
          resetProps.isReadOnly = conn.isReadOnly ();
          resetProps.autoCommit = conn.getAutoCommit ();
        }
        catch (SQLException sqe)
        {
          // The new connection is not handed out, so it is closed and no longer counted.
          nConnections--;
          pooledConnection.close ();
          throw sqe;
        }
        // now get the refresh interval
	try 
        {
          tempResultSet = tempStmt.executeQuery ("ADMIN COMMAND 'par -r Srv.ConnectTimeOut'");
          tempResultSet.next ();
          try 
          {
            // connecttimeout returns value in minutes.
            // we will set runnable at double frequency than the time-out to be
            // sure
            if (Long.parseLong (tempResultSet.getString (2).substring (19)) == 0) 
            {
              refreshInterval = DEFAULT_REFRESH_INTERVAL;
            } 
            else 
            {
              // The timeout is in minutes and the probe runs at half of it. For example, 60 gives
              // a 30-minute refreshInterval.
              refreshInterval = Long.parseLong (tempResultSet.getString (2).substring (19)) / 2;
            }
          } 
	  catch (java.lang.NumberFormatException nfe) 
          {
            // default interval
            refreshInterval = DEFAULT_REFRESH_INTERVAL;
          }
        } 
	catch (SQLException sqe) 
        { 
          refreshInterval = DEFAULT_REFRESH_INTERVAL;
        }
 
        // close the statement with its result set and drop the references
        tempStmt.close ();
        tempResultSet = null;
        tempStmt = null;
        // start this thread, only once
        this.setDaemon (true);
        this.start ();
        // set resetPropsObtained to true, meaning
        // resetProps has been initialised
        resetPropsObtained = true;
      }
    }
    return pooledConnection;
  }

  public void finalize () 
  {
    releaseAllConnections ();
  }

  void releaseAllConnections ()
  {
    int l_conns;
    PooledConnection tmp;
    l_conns = freePooledConnectionList.size ();
    for (int j = 0; j < l_conns; ++j) 
    {
      try 
      {
        // Always takes the head. The size was read beforehand, so the loop empties exactly the
        // entries present at entry.
        tmp = (PooledConnection)freePooledConnectionList.remove (0);
        tmp.close ();
      } 
      catch (SQLException e) 
      {      }
      // Decremented even when close throws.
      nConnections--;
    }
  }

  /**! void setMaxConnections (int n)
     Sets the maximum number of connections; 0 means no limit.
   */
  public void setMaxConnections (int n)
  {
    synchronized (mutex_lock) 
    {
      nMaxConnections = n;
    }
  }
}
