/*
 * Fills one table with ids 1 to 120 once for the class and always reads it ordered by id, so each
 * row's value equals its row number. Forward-only results are read to the end and then checked for
 * the SQLStates of refused moves, updates and use after close. Scrollable results are moved in
 * every direction, including past both ends. The last test runs a long-value check over both
 * transports through onBoth.
 */
package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Moving through result sets, forward-only and scrollable, and what they refuse.
 */
class ResultSetTest extends StandIn {

    @BeforeAll
    static void fill() throws Exception {
        try (Connection con = connect()) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE rows120 (id INTEGER)");
            // Each of the 120 inserts is committed on its own under auto-commit. The tests only
            // read the table.
            for (int i = 1; i <= 120; i++)
                st.executeUpdate("INSERT INTO rows120 VALUES (" + i + ")");
        }
    }

    static ResultSet query(Connection con, int type) throws Exception {
        return con.createStatement(type, ResultSet.CONCUR_READ_ONLY)
                .executeQuery("SELECT id FROM rows120 ORDER BY id");
    }

    @Test
    void forwardOnlyReadsAllRowsAndRefusesToMoveBack() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = query(con, ResultSet.TYPE_FORWARD_ONLY);
            int n = 0;
            // ++n makes the expected value 1 on the first row, matching its id.
            while (rs.next())
                assertEquals(++n, rs.getInt(1));
            assertEquals(120, n);
            assertFalse(rs.next());
            // On a forward-only result, backward and absolute moves fail with D1100, an invalid
            // fetch direction with D1104, and updates on a read-only result with D1099.
            expect("D1100", () -> rs.previous());
            expect("D1100", () -> rs.first());
            expect("D1100", () -> rs.absolute(3));
            expect("D1104", () -> rs.setFetchDirection(42));
            expect("D1099", () -> rs.updateInt(1, 5));
            expect("D1099", () -> rs.deleteRow());
            rs.close();
            assertTrue(rs.isClosed());
            // After close, next fails with D24000 rather than returning false.
            expect("D24000", () -> rs.next());
        }
    }

    @Test
    void scrollableMovesEveryWay() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = query(con, ResultSet.TYPE_SCROLL_INSENSITIVE);
            assertTrue(rs.isBeforeFirst());
            assertTrue(rs.last());
            assertEquals(120, rs.getInt(1));
            assertEquals(120, rs.getRow());
            assertTrue(rs.isLast());
            assertTrue(rs.previous());
            assertEquals(119, rs.getInt(1));
            assertTrue(rs.first());
            assertTrue(rs.isFirst());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.absolute(75));
            assertEquals(75, rs.getInt(1));
            // relative counts from the current row: 75 - 70 = 5, then 5 + 100 = 105, which is not
            // the last row.
            assertTrue(rs.relative(-70));
            assertEquals(5, rs.getInt(1));
            assertEquals(5, rs.getRow());
            assertTrue(rs.relative(100));
            assertEquals(105, rs.getInt(1));
            assertFalse(rs.isLast());
            // absolute(-2) counts from the end, giving row 119 of 120.
            assertTrue(rs.absolute(-2));
            assertEquals(119, rs.getInt(1));
            // 119 + 5 = 124 lies past row 120, so relative returns false and leaves the cursor
            // after the last row. There getRow is 0, and previous comes back to row 120.
            assertFalse(rs.relative(5));
            assertTrue(rs.isAfterLast());
            assertEquals(0, rs.getRow());
            assertTrue(rs.previous());
            assertEquals(120, rs.getInt(1));
            rs.beforeFirst();
            assertTrue(rs.isBeforeFirst());
            assertFalse(rs.previous());
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            rs.afterLast();
            assertTrue(rs.isAfterLast());
            // absolute(121) is beyond the end and returns false. absolute(0) returns false and
            // moves before the first row.
            assertFalse(rs.absolute(121));
            assertFalse(rs.absolute(0));
            assertTrue(rs.isBeforeFirst());
            rs.setFetchDirection(ResultSet.FETCH_REVERSE);
            assertEquals(ResultSet.FETCH_REVERSE, rs.getFetchDirection());
        }
    }

    @Test
    void anEmptyScrollableResultIsNotBeforeFirst() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY)
                    .executeQuery("SELECT id FROM rows120 WHERE id < 0");
            // With no rows, isBeforeFirst is false, as JDBC defines it, and last() finds no row.
            assertFalse(rs.isBeforeFirst());
            assertFalse(rs.last());
        }
    }

    @Test
    void aLongerValueAfterAShorterOneComesBackWhole() throws Exception {
        // Each transport gets its own table, named cut plus net or linked.
        onBoth("cut", "id INTEGER, v VARCHAR(20), d DECIMAL(10,2), lv LONG VARCHAR", (con, t) -> {
            Statement st = con.createStatement();
            // In every column the first row's value is shorter than the second's, so the reads of
            // row 2 show that longer values after shorter ones are not cut.
            st.executeUpdate("INSERT INTO " + t + " VALUES (1, '7', 1.5, 'short')");
            st.executeUpdate("INSERT INTO " + t + " VALUES (2, '12345', 123456.78, '" + "x".repeat(70000) + "')");
            ResultSet rs = st.executeQuery("SELECT v, d, lv FROM " + t + " ORDER BY id");
            assertTrue(rs.next());
            assertEquals("7", rs.getString(1));
            // DECIMAL(10,2) renders 1.5 with two decimals.
            assertEquals("1.50", rs.getString(2));
            assertEquals("short", rs.getString(3));
            assertTrue(rs.next());
            // getInt on the VARCHAR column converts the text 12345.
            assertEquals(12345, rs.getInt(1));
            assertEquals(new BigDecimal("123456.78"), rs.getBigDecimal(2));
            Reader r = rs.getCharacterStream(3);
            int n = 0;
            while (r.read() >= 0)
                n++;
            // The characters of the 70000-character value are counted one read at a time. The
            // table name in the message shows which transport failed.
            assertEquals(70000, n, t);
        });
    }
}
