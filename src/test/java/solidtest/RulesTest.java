package solidtest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: URLs, stream lengths, chunk boundaries of long values, batch failures.
 */
class RulesTest extends StandIn {

    @Test
    void urlRules() throws Exception {
        String base = "jdbc:solid://localhost:" + server.port();
        // A non-numeric port and a missing host both fail with 08004. A URL of another subprotocol
        // is not accepted at all.
        expect("08004", () -> DriverManager.getConnection("jdbc:solid://localhost:12x/dba/dba"));
        expect("08004", () -> DriverManager.getConnection("jdbc:solid:///dba/dba"));
        assertFalse(DriverManager.getDriver(url).acceptsURL("jdbc:other://localhost:1/dba/dba"));
        Properties props = new Properties();
        props.setProperty("user", "nobody");
        props.setProperty("password", "nothing");
        // The user and password in the URL take precedence over those in Properties, so the
        // connection logs in as dba.
        try (Connection con = DriverManager.getConnection(base + "/dba/dba", props)) {
            assertEquals("dba", con.getMetaData().getUserName());
        }
        // The first two property entries carry the user and password taken from the URL path.
        // Without them in the URL, the first entry is marked required.
        DriverPropertyInfo[] info = DriverManager.getDriver(url).getPropertyInfo(base + "/dba/secret", new Properties());
        assertEquals("dba", info[0].value);
        assertEquals("secret", info[1].value);
        assertTrue(DriverManager.getDriver(url).getPropertyInfo(base, new Properties())[0].required);
    }

    @Test
    void streamLengthRules() throws Exception {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("CREATE TABLE streams (v VARCHAR(20), w WVARCHAR(20))");
            PreparedStatement ps = con.prepareStatement("INSERT INTO streams VALUES (?, ?)");
            // A negative length is refused with D1009, and a 3-byte unicode stream is refused as
            // well.
            expect("D1009", () -> ps.setAsciiStream(1, new ByteArrayInputStream(new byte[1]), -1));
            assertThrows(SQLException.class, () -> ps.setUnicodeStream(2, new ByteArrayInputStream(new byte[3]), 3));
            // With max field size 3, both six-character streams are stored as their first three
            // characters, abc and uvw.
            ps.setMaxFieldSize(3);
            ps.setAsciiStream(1, new ByteArrayInputStream("abcdef".getBytes()), 6);
            ps.setCharacterStream(2, new StringReader("uvwxyz"), 6);
            ps.executeUpdate();
            ResultSet rs = con.createStatement().executeQuery("SELECT v, w FROM streams");
            assertTrue(rs.next());
            assertEquals("abc", rs.getString(1));
            assertEquals("uvw", rs.getString(2));
        }
    }

    @Test
    void longValuesAtChunkBoundaries() throws Exception {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("CREATE TABLE bounds (n INTEGER, t LONG VARCHAR, w LONG WVARCHAR, b LONG VARBINARY)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO bounds VALUES (?, ?, ?, ?)");
            // The sizes sit just under, at and just over 8192, and at twice 8192, so each long
            // value ends near a chunk edge.
            int[] sizes = { 8191, 8192, 8193, 16384 };
            for (int n : sizes) {
                ps.setInt(1, n);
                ps.setString(2, "a".repeat(n));
                ps.setString(3, "\u0416".repeat(n));
                ps.setBytes(4, new byte[n]);
                ps.executeUpdate();
            }
            ResultSet rs = con.createStatement().executeQuery("SELECT n, t, w, b FROM bounds ORDER BY n");
            for (int n : sizes) {
                assertTrue(rs.next());
                assertEquals(n, rs.getInt(1));
                assertEquals("a".repeat(n), rs.getString(2));
                // The ascii stream gives one byte per 'a', while the unicode stream of the LONG
                // WVARCHAR column gives two bytes per character, hence 2 * n.
                assertEquals(n, rs.getAsciiStream(2).readAllBytes().length);
                assertEquals("\u0416".repeat(n), rs.getString(3));
                assertEquals("\u0416".repeat(n), TypesTest.read(rs.getCharacterStream(3)));
                assertEquals(2 * n, rs.getUnicodeStream(3).readAllBytes().length);
                assertArrayEquals(new byte[n], rs.getBinaryStream(4).readAllBytes());
            }
        }
    }

    @Test
    void preparedBatchFailureKeepsTheCountsDone() throws Exception {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("CREATE TABLE keyed (id INTEGER PRIMARY KEY)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO keyed VALUES (?)");
            // The repeated 2 breaks the primary key on the third row, so the update counts hold
            // only the two rows done before it, each 1.
            for (int id : new int[] { 1, 2, 2, 3 }) {
                ps.setInt(1, id);
                ps.addBatch();
            }
            BatchUpdateException e = assertThrows(BatchUpdateException.class, () -> ps.executeBatch());
            assertArrayEquals(new int[] { 1, 1 }, e.getUpdateCounts());
            PreparedStatement empty = con.prepareStatement("INSERT INTO keyed VALUES (?)");
            // Running a prepared statement with an empty batch fails with S1010.
            expect("S1010", () -> empty.executeBatch());
        }
    }
}
