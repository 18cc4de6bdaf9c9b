/*
 * Exercises the linked transport, whose URL host is localserver. One test covers a refused login,
 * connection settings, and commit and rollback. The other writes one row holding every column type
 * of TypesTest and a second row of all nulls, then reads both back through a scrollable result,
 * comparing values, streams and metadata. URL is also used by other tests that run the same check
 * over both transports.
 */
package solidtest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The linked transport, jdbc:solid://localserver/user/password: the stand-in runs in this
 * process behind the native library, with the user and password of the build's settings.
 */
class LinkedTest {
    static final String URL = "jdbc:solid://localserver/dba/dba";

    @BeforeAll
    static void load() throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
    }

    @Test
    void connectsRefusesAndKeepsSettings() throws Exception {
        // A wrong password must fail with 28000 before the good connection is made.
        StandIn.expect("28000", () -> DriverManager.getConnection("jdbc:solid://localserver/dba/wrong"));
        Connection con = DriverManager.getConnection(URL);
        con.setAutoCommit(false);
        assertFalse(con.getAutoCommit());
        con.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
        assertEquals(Connection.TRANSACTION_SERIALIZABLE, con.getTransactionIsolation());
        con.setReadOnly(true);
        assertTrue(con.isReadOnly());
        // Read-only is switched off again before the writes that follow.
        con.setReadOnly(false);
        con.createStatement().executeUpdate("CREATE TABLE ltx (id INTEGER)");
        con.createStatement().executeUpdate("INSERT INTO ltx VALUES (1)");
        con.commit();
        con.createStatement().executeUpdate("INSERT INTO ltx VALUES (2)");
        // With auto-commit off, the rollback drops only the second insert, so the count is 1.
        con.rollback();
        ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM ltx");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        con.close();
        assertTrue(con.isClosed());
    }

    @Test
    void everyTypeNullsAndLongValues() throws Exception {
        try (Connection con = DriverManager.getConnection(URL)) {
            con.createStatement().executeUpdate("CREATE TABLE ltypes (" + TypesTest.COLUMNS + ")");
            PreparedStatement ps = con.prepareStatement(TypesTest.INSERT.replace("types", "ltypes"));
            Object[] values = { 1, "abc", "vchar", TypesTest.LONGTEXT, "w\u00e4", "\u0416wide", TypesTest.LONGTEXT,
                    Boolean.TRUE, -5, 1234, 123456, 9876543210L, 1.5f, 2.25, 3.125, new BigDecimal("12345.67"),
                    new BigDecimal("-12.345"), Date.valueOf("2024-02-29"), Time.valueOf("13:14:15"),
                    Timestamp.valueOf("2024-02-29 13:14:15.5"), new byte[] { 1, 2, 3, 4 }, new byte[] { -1, 0 },
                    TypesTest.LONGBYTES };
            // Parameter 2 is set to null here, but the loop below sets every parameter, so row 1
            // stores "abc".
            ps.setNull(2, Types.CHAR);
            for (int p = 1; p <= values.length; p++)
                ps.setObject(p, values[p - 1]);
            ps.executeUpdate();
            // The second row reuses the statement with id 2 and every other parameter set to SQL
            // NULL through Types.NULL.
            ps.setInt(1, 2);
            for (int p = 2; p <= values.length; p++)
                ps.setNull(p, Types.NULL);
            ps.executeUpdate();

            ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery("SELECT * FROM ltypes ORDER BY id");
            // Rows are ordered by id, so last() lands on the all-null row, where each column must
            // give null and wasNull true.
            assertTrue(rs.last());
            for (int c = 2; c <= values.length; c++) {
                assertNull(rs.getObject(c));
                assertTrue(rs.wasNull());
            }
            // previous() steps back to the full row, whose getRow is 1.
            assertTrue(rs.previous());
            assertEquals(1, rs.getRow());
            Object[] got = new Object[values.length];
            for (int c = 1; c <= values.length; c++)
                got[c - 1] = rs.getObject(c);
            // got is zero-based: got[1] and got[4] are columns 2 and 5, trimmed so that
            // fixed-width padding does not count in the array compare.
            got[1] = ((String) got[1]).trim();
            got[4] = ((String) got[4]).trim();
            got[8] = ((Integer) got[8]).intValue();
            assertArrayEquals(values, got);
            // The long columns are read again as streams. lvc is compared as ISO-8859-1 bytes,
            // which gives one byte per character of LONGTEXT.
            assertEquals(TypesTest.LONGTEXT, TypesTest.read(rs.getCharacterStream("lwvc")));
            assertEquals(TypesTest.LONGTEXT, new String(rs.getAsciiStream("lvc").readAllBytes(), "ISO-8859-1"));
            assertArrayEquals(TypesTest.LONGBYTES, rs.getBinaryStream("lvbin").readAllBytes());

            ResultSetMetaData md = rs.getMetaData();
            // The type name must be the two-word LONG WVARCHAR, and the table name comes back
            // upper-case although it was created lower-case.
            assertEquals("LONG WVARCHAR", md.getColumnTypeName(7));
            assertEquals(Types.DECIMAL, md.getColumnType(16));
            assertEquals("LTYPES", md.getTableName(2));
        }
    }
}
