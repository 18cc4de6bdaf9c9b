package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.function.Executable;

import solidstub.NetServer;

/**
 * Starts one network stand-in of the server on a free loopback port for the tests of this JVM.
 */
abstract class StandIn {
    static NetServer server;
    static String url;

    @BeforeAll
    static void startServer() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        if (server == null) {
            server = NetServer.start(0, "dba", "dba", "PRIMARY ACTIVE", 60);
            url = "jdbc:solid://localhost:" + server.port() + "/dba/dba";
        }
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection(url);
    }

    interface OnTable {
        void run(Connection con, String table) throws Exception;
    }

    /** Runs a check over the network and the linked transport, each on a new table of these columns. */
    static void onBoth(String name, String columns, OnTable check) throws Exception {
        for (String u : new String[] { url, LinkedTest.URL }) {
            try (Connection con = DriverManager.getConnection(u)) {
                String table = name + (u == url ? "net" : "linked");
                con.createStatement().executeUpdate("CREATE TABLE " + table + " (" + columns + ")");
                check.run(con, table);
            }
        }
    }

    static SQLException expect(String sqlstate, Executable call) {
        SQLException e = assertThrows(SQLException.class, call);
        assertEquals(sqlstate, e.getSQLState(), e.getMessage());
        return e;
    }
}
