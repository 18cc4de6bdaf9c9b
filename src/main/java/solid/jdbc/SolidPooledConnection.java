package solid.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * One physical connection of a pool. Closing the SolidConnection it hands out tells the listeners
 * that it is free again; close() ends the physical connection.
 */
public class SolidPooledConnection implements PooledConnection {

    private SolidConnection connection = null;
    private Vector listeners = new Vector();

    SolidPooledConnection(SolidConnectionPoolManager manager) {
    }

    void connect(String uid, String password, String url, int loginTimeout) throws SQLException {
        connection = new SolidConnection(uid, password, url, null, null, loginTimeout);
        connection.setPC(this);
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    public void close() throws SQLException {
        connection.setPC(null);
        connection.close();
    }

    /**
     * Called by SolidConnection.close(): every listener hears connectionClosed from this pooled
     * connection.
     */
    void freeConnection() {
        ConnectionEvent event = new ConnectionEvent(this);
        Object[] all = listeners.toArray();
        for (int i = 0; i < all.length; i++)
            ((ConnectionEventListener) all[i]).connectionClosed(event);
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
