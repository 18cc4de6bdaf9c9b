/*
 * Checks how connections open, fail, carry their settings and behave once closed, through
 * DriverManager and SolidConnection. The server port, url, connect and expect come from StandIn;
 * expect takes the SQLState a failing call must give.
 */
package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import solid.jdbc.SolidConnection;

class ConnectionTest extends StandIn {

    @Test
    void connectsWithUrlOrProperties() throws Exception {
        try (Connection con = connect()) {
            assertFalse(con.isClosed());
        }
        Properties props = new Properties();
        props.setProperty("user", "dba");
        props.setProperty("password", "dba");
        // With no user or password in the URL, both come from props.
        String bare = "jdbc:solid://localhost:" + server.port();
        try (Connection con = DriverManager.getConnection(bare, props)) {
            assertFalse(con.isClosed());
        }
        DriverPropertyInfo[] info = DriverManager.getDriver(bare).getPropertyInfo(bare, props);
        assertEquals("dba", info[0].value);
        assertEquals("dba", info[1].value);
        // getPropertyInfo lists the user first and the password second, each filled from props and
        // marked not required.
        assertFalse(info[0].required);
    }

    @Test
    void refusesBadCredentialsAndMissingServer() throws Exception {
        String base = "jdbc:solid://localhost:" + server.port();
        // An empty user and password give 08004, as does an empty password alone, while a wrong
        // password gives 28000.
        expect("08004", () -> DriverManager.getConnection(base + "/dba/", "", ""));
        expect("08004", () -> DriverManager.getConnection(base, "dba", ""));
        expect("28000", () -> DriverManager.getConnection(base + "/dba/wrong"));
        int free;
        // The port is bound and then released, so nothing should be listening on it and connecting
        // must give 08001.
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        expect("08001", () -> DriverManager.getConnection("jdbc:solid://localhost:" + free + "/dba/dba"));
        // A port outside the TCP range must also give 08001.
        expect("08001", () -> DriverManager.getConnection("jdbc:solid://localhost:99999/dba/dba"));
    }

    @Test
    void settingsRoundTrip() throws Exception {
        try (Connection con = connect()) {
            assertTrue(con.getAutoCommit());
            con.setAutoCommit(false);
            assertFalse(con.getAutoCommit());
            int[] levels = { Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
                    Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE };
            for (int level : levels) {
                con.setTransactionIsolation(level);
                assertEquals(level, con.getTransactionIsolation());
            }
            // TRANSACTION_NONE is refused. So is 3, which is none of the Connection level
            // constants 1, 2, 4 and 8, and this case must give D1009.
            assertThrows(SQLException.class, () -> con.setTransactionIsolation(Connection.TRANSACTION_NONE));
            expect("D1009", () -> con.setTransactionIsolation(3));
            assertNotNull(con.getCatalog());
            SolidConnection scon = (SolidConnection) con;
            scon.setConnectionTimeout(2500);
            assertEquals(2500, scon.getConnectionTimeout());
            // A negative timeout reads back as 0.
            scon.setConnectionTimeout(-5);
            assertEquals(0, scon.getConnectionTimeout());
            assertTrue(scon.getServerCodeBaseInt() > 0);
            assertFalse(con.isReadOnly());
            con.commit();
            con.rollback();
            assertNull(con.getWarnings());
            con.clearWarnings();
        }
    }

    @Test
    void timeoutPropertyTravelsWithConnect() throws Exception {
        Properties props = new Properties();
        // The timeout is given as text in the connect properties and must read back as the number
        // 1234.
        props.setProperty("solid_connection_timeout_ms", "1234");
        try (Connection con = DriverManager.getConnection(url, props)) {
            assertEquals(1234, ((SolidConnection) con).getConnectionTimeout());
        }
    }

    @Test
    void closedConnectionRefusesCalls() throws Exception {
        Connection con = connect();
        con.close();
        assertTrue(con.isClosed());
        expect("08003", () -> con.createStatement());
        expect("08003", () -> con.commit());
        // Closing an already closed connection must not throw.
        con.close();
    }
}
