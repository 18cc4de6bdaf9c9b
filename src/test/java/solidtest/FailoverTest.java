package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import solidstub.NetServer;

/**
 * Failover URLs, primary|alternate, over a primary and two secondary stand-ins.
 */
class FailoverTest {
    static NetServer primary, secondary, secondary2;

    @BeforeAll
    static void start() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        primary = NetServer.start(0, "dba", "dba", "PRIMARY ACTIVE", 0);
        secondary = NetServer.start(0, "dba", "dba", "SECONDARY ACTIVE", 0);
        secondary2 = NetServer.start(0, "dba", "dba", "SECONDARY ACTIVE", 0);
    }

    @AfterAll
    static void stop() {
        primary.close();
        secondary.close();
        secondary2.close();
    }

    static String at(int port) {
        return "localhost:" + port + "/dba/dba";
    }

    /** Creates a table through the failover URL and finds it on the primary alone. */
    static void landsOnPrimary(String url, String table) throws Exception {
        try (Connection con = DriverManager.getConnection(url)) {
            con.createStatement().executeUpdate("CREATE TABLE " + table + " (id INTEGER)");
        }
        try (Connection con = DriverManager.getConnection("jdbc:solid://" + at(primary.port()))) {
            ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table);
            assertTrue(rs.next());
        }
        try (Connection con = DriverManager.getConnection("jdbc:solid://" + at(secondary.port()))) {
            assertThrows(SQLException.class, () -> con.createStatement().executeQuery("SELECT COUNT(*) FROM " + table));
        }
    }

    @Test
    void primaryFirstOrAsAlternate() throws Exception {
        landsOnPrimary("jdbc:solid://" + at(primary.port()) + "|" + at(secondary.port()), "fo1");
        landsOnPrimary("jdbc:solid://" + at(secondary.port()) + "|" + at(primary.port()), "fo2");
    }

    @Test
    void firstServerDown() throws Exception {
        int down;
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // first address refuses and the driver has to try the alternate.
        try (ServerSocket s = new ServerSocket(0)) {
            down = s.getLocalPort();
        }
        landsOnPrimary("jdbc:solid://" + at(down) + "|" + at(primary.port()), "fo3");
    }

    @Test
    void bothSecondaryRefused() {
        SQLException e = assertThrows(SQLException.class, () -> DriverManager
                .getConnection("jdbc:solid://" + at(secondary.port()) + "|" + at(secondary2.port())));
        // When only secondaries are listed, neither address is taken and the driver reports 08004
        // instead of settling on a secondary.
        assertEquals("08004", e.getSQLState());
    }
}
