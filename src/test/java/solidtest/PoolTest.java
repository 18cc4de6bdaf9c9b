package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.PooledConnection;

import org.junit.jupiter.api.Test;

import solid.jdbc.SolidConnectionPoolDataSource;
import solid.jdbc.SolidConnectionPoolManager;

/**
 * Pooled connections: reuse after close, the reset, the limit and the physical close.
 */
class PoolTest extends StandIn {

    static String base() {
        return "jdbc:solid://localhost:" + server.port();
    }

    static int count(Connection con, String sql) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery(sql);
        assertTrue(rs.next());
        return rs.getInt(1);
    }

    static String schema(Connection con) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery("SELECT CURRENT_SCHEMA()");
        assertTrue(rs.next());
        return rs.getString(1);
    }

    @Test
    void closedConnectionReturnsResetToThePool() throws Exception {
        SolidConnectionPoolDataSource ds = new SolidConnectionPoolDataSource(base());
        PooledConnection pc = ds.getPooledConnection("dba", "dba");
        Connection con = pc.getConnection();
        // Schema other and table pooled are created while auto-commit is on, so they survive the
        // reset. Only the later insert is left in an open transaction.
        con.createStatement().executeUpdate("CREATE SCHEMA other");
        con.createStatement().executeUpdate("CREATE TABLE pooled (id INTEGER)");
        int isolation = con.getTransactionIsolation();
        String catalog = con.getCatalog();
        // Each setting changed here is checked back at its starting value once the connection
        // returns to the pool.
        con.setAutoCommit(false);
        con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        con.setReadOnly(true);
        con.createStatement().executeUpdate("SET SCHEMA other");
        // The insert names public.pooled because the schema was switched to other, and it stays
        // uncommitted.
        con.createStatement().executeUpdate("INSERT INTO public.pooled VALUES (1)");

        // Because pc is still in use, the source opens a distinct PooledConnection for this
        // request.
        PooledConnection second = ds.getPooledConnection("dba", "dba");
        assertNotSame(pc, second);
        con.close();

        // After the close, the next request gets pc back. Its reset must have rolled back the
        // insert (count 0) and restored auto-commit, isolation, read-only, catalog and schema
        // PUBLIC.
        PooledConnection again = ds.getPooledConnection("dba", "dba");
        assertSame(pc, again);
        Connection reset = again.getConnection();
        assertTrue(reset.getAutoCommit());
        assertEquals(isolation, reset.getTransactionIsolation());
        assertFalse(reset.isReadOnly());
        assertEquals(catalog, reset.getCatalog());
        assertEquals("PUBLIC", schema(reset));
        assertEquals(0, count(reset, "SELECT COUNT(*) FROM pooled"));
        second.close();
    }

    @Test
    void catalogSwitchesToOneTheServerHas() throws Exception {
        SolidConnectionPoolDataSource ds = new SolidConnectionPoolDataSource();
        ds.setURL(base());
        ds.setUser("dba");
        ds.setPassword("dba");
        Connection con = ds.getPooledConnection().getConnection();
        String catalog = con.getCatalog();
        // A lower-case spelling of the current catalog is accepted, and getCatalog still reports
        // the server's spelling. A catalog the server lacks is refused.
        con.setCatalog(catalog.toLowerCase());
        assertEquals(catalog, con.getCatalog());
        assertThrows(SQLException.class, () -> con.setCatalog("NOSUCHCATALOG"));
    }

    @Test
    void limitAndPhysicalClose() throws Exception {
        SolidConnectionPoolManager manager = new SolidConnectionPoolManager(base());
        // With a limit of 1, a second request while pc is held fails with an SQLException whose
        // message starts with the text checked.
        manager.setMaxConnections(1);
        PooledConnection pc = manager.getPooledConnection("dba", "dba", 0);
        SQLException e = assertThrows(SQLException.class, () -> manager.getPooledConnection("dba", "dba", 0));
        assertTrue(e.getMessage().startsWith("Maximumn number of connections already open."));
        Connection con = pc.getConnection();
        // Closing the PooledConnection also closes the logical connection obtained from it.
        pc.close();
        assertTrue(con.isClosed());
    }
}
