package solidtest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Statements, prepared statements, batches and transactions.
 */
class StatementTest extends StandIn {

    @Test
    void statementRunsUpdatesAndQueries() throws Exception {
        try (Connection con = connect()) {
            Statement st = con.createStatement();
            // executeUpdate returns 0 for DDL and the row count otherwise: 1 per insert, and 2 for
            // the update that touches both rows.
            assertEquals(0, st.executeUpdate("CREATE TABLE st (id INTEGER, name VARCHAR(20))"));
            assertEquals(1, st.executeUpdate("INSERT INTO st VALUES (1, 'one')"));
            assertEquals(1, st.executeUpdate("INSERT INTO st VALUES (2, 'two')"));
            assertEquals(2, st.executeUpdate("UPDATE st SET name = name || '!'"));
            ResultSet rs = st.executeQuery("SELECT name FROM st ORDER BY id");
            assertTrue(rs.next());
            assertEquals("one!", rs.getString(1));
            // execute returns true for a query, leaving the update count at -1 and a result set to
            // read. For the DELETE it returns false, with update count 1 and no result set.
            assertTrue(st.execute("SELECT id FROM st"));
            assertEquals(-1, st.getUpdateCount());
            assertTrue(st.getResultSet().next());
            assertFalse(st.execute("DELETE FROM st WHERE id = 2"));
            assertEquals(1, st.getUpdateCount());
            assertNull(st.getResultSet());
            // executeQuery with a statement that yields no rows fails with D1102, and an unknown
            // table fails with 42S02. After close, any execute fails with D1101.
            expect("D1102", () -> st.executeQuery("DELETE FROM st WHERE id = 9"));
            expect("42S02", () -> st.executeQuery("SELECT * FROM nosuchtable"));
            st.cancel();
            st.close();
            expect("D1101", () -> st.executeQuery("SELECT id FROM st"));
        }
    }

    @Test
    void statementBatchAndMaxFieldSize() throws Exception {
        try (Connection con = connect()) {
            Statement st = con.createStatement();
            st.executeUpdate("CREATE TABLE sb (id INTEGER, name VARCHAR(20))");
            st.addBatch("INSERT INTO sb VALUES (1, 'abcdefgh')");
            st.addBatch("INSERT INTO sb VALUES (2, 'b')");
            st.addBatch("UPDATE sb SET id = id + 10");
            // The counts follow each statement: 1, 1, and 2 for the update over both rows, which
            // turns ids 1 and 2 into 11 and 12.
            assertArrayEquals(new int[] { 1, 1, 2 }, st.executeBatch());
            st.addBatch("INSERT INTO sb VALUES (3, 'c')");
            st.addBatch("INSERT INTO nosuch VALUES (1)");
            // The insert into nosuch is the second statement, so the counts hold only the first
            // insert's 1.
            BatchUpdateException e = assertThrows(BatchUpdateException.class, () -> st.executeBatch());
            assertArrayEquals(new int[] { 1 }, e.getUpdateCounts());
            assertThrows(BatchUpdateException.class, () -> st.executeBatch());

            // With max field size 5, 'abcdefgh' in row 11 comes back as abcde. A negative size
            // fails with D1009.
            st.setMaxFieldSize(5);
            assertEquals(5, st.getMaxFieldSize());
            ResultSet rs = st.executeQuery("SELECT name FROM sb WHERE id = 11");
            assertTrue(rs.next());
            assertEquals("abcde", rs.getString(1));
            expect("D1009", () -> st.setMaxFieldSize(-1));
        }
    }

    @Test
    void preparedStatementParametersAndBatch() throws Exception {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("CREATE TABLE ps (id INTEGER, name VARCHAR(20))");
            PreparedStatement ins = con.prepareStatement("INSERT INTO ps VALUES (?, ?)");
            ins.setInt(1, 1);
            // Executing with parameter 2 unset fails with D1105. clearParameters unsets both
            // parameters, so the same error follows.
            expect("D1105", () -> ins.executeUpdate());
            ins.setString(2, "one");
            assertEquals(1, ins.executeUpdate());
            ins.clearParameters();
            expect("D1105", () -> ins.executeUpdate());
            for (int i = 2; i <= 4; i++) {
                ins.setInt(1, i);
                // Row 3 gets SQL NULL, which rows prints as null because getString returns null.
                if (i == 3)
                    ins.setNull(2, java.sql.Types.VARCHAR);
                else
                    ins.setString(2, "n" + i);
                ins.addBatch();
            }
            assertArrayEquals(new int[] { 1, 1, 1 }, ins.executeBatch());
            assertEquals("1=one 2=n2 3=null 4=n4 ", rows(con, "ps"));

            PreparedStatement q = con.prepareStatement("SELECT id, name FROM ps WHERE id > ?");
            // Metadata of a prepared query is available before any parameter is set or the query
            // is run.
            ResultSetMetaData md = q.getMetaData();
            assertEquals(2, md.getColumnCount());
            assertEquals("NAME", md.getColumnName(2));
            q.setInt(1, 3);
            // executeUpdate on a query fails with D1103, while execute returns true with a result
            // set. Only row 4 has an id above 3.
            expect("D1103", () -> q.executeUpdate());
            assertTrue(q.execute());
            assertTrue(q.getResultSet().next());
            assertEquals(4, q.getResultSet().getInt("id"));
            // Max field size is applied at each executeQuery: 2 leaves n4 whole, and 1 cuts it to
            // n.
            q.setMaxFieldSize(2);
            ResultSet cut = q.executeQuery();
            assertTrue(cut.next());
            assertEquals("n4", cut.getString("name"));
            q.setMaxFieldSize(1);
            cut = q.executeQuery();
            assertTrue(cut.next());
            assertEquals("n", cut.getString("name"));
        }
    }

    static String rows(Connection con, String table) throws Exception {
        ResultSet rs = con.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY 1");
        String seen = "";
        while (rs.next())
            seen += rs.getInt(1) + "=" + rs.getString(2) + " ";
        return seen;
    }

    @Test
    void aSpentStreamIsNotSentAgain() throws Exception {
        // The character stream is consumed by the first execute. The second row sets a plain
        // string for the same parameter, and each row must hold its own value, chars and plain.
        onBoth("spent", "id INTEGER, lv LONG VARCHAR", (con, t) -> {
            PreparedStatement ins = con.prepareStatement("INSERT INTO " + t + " VALUES (?, ?)");
            ins.setInt(1, 1);
            ins.setCharacterStream(2, new StringReader("chars"), 5);
            ins.executeUpdate();
            ins.setInt(1, 2);
            ins.setString(2, "plain");
            ins.executeUpdate();
            assertEquals("1=chars 2=plain ", rows(con, t), t);
        });
    }

    @Test
    void executeAfterExecuteBatchSendsTheNewValues() throws Exception {
        onBoth("after", "id INTEGER PRIMARY KEY, v VARCHAR(9)", (con, t) -> {
            PreparedStatement ins = con.prepareStatement("INSERT INTO " + t + " VALUES (?, ?)");
            // a batch that fails on its second set, then one that succeeds, each followed by an execute
            for (int[] batch : new int[][] { { 1, 1, 3 }, { 4, 5 } }) {
                for (int i : batch) {
                    ins.setInt(1, i);
                    ins.setString(2, "b" + i);
                    ins.addBatch();
                }
                // Only the first batch repeats its first id, so it is the one expected to fail,
                // and clearBatch drops its queued sets before the plain execute.
                if (batch[0] == batch[1]) {
                    assertThrows(BatchUpdateException.class, () -> ins.executeBatch());
                    ins.clearBatch();
                } else
                    assertArrayEquals(new int[] { 1, 1 }, ins.executeBatch());
                // Each execute after a batch must send the values just set, id batch[0] + 10 (11,
                // then 14), and not a row left from the batch.
                ins.setInt(1, batch[0] + 10);
                ins.setString(2, "new");
                assertEquals(1, ins.executeUpdate());
            }
            // Id 1 from the failed batch stays under auto-commit, while its duplicate 1 and its 3
            // are absent. Both rows of the second batch and both plain executes are present.
            assertEquals("1=b1 4=b4 5=b5 11=new 14=new ", rows(con, t), t);
        });
    }

    @Test
    void batchWithoutParameters() throws Exception {
        onBoth("nopar", "id INTEGER, v VARCHAR(9)", (con, t) -> {
            // With no parameters, each addBatch queues the fixed insert once, giving two identical
            // rows.
            PreparedStatement ins = con.prepareStatement("INSERT INTO " + t + " VALUES (1, 'x')");
            ins.addBatch();
            ins.addBatch();
            assertArrayEquals(new int[] { 1, 1 }, ins.executeBatch());
            assertEquals("1=x 1=x ", rows(con, t), t);
        });
    }

    @Test
    void statementCacheReusesBySql() throws Exception {
        Properties props = new Properties();
        // With StatementCache set to 2, the two SQL texts are each prepared, run and closed nine
        // times in alternation. Every prepare must still bind the new id and return only its own
        // rows.
        props.setProperty("StatementCache", "2");
        try (Connection con = DriverManager.getConnection(url, props)) {
            con.createStatement().executeUpdate("CREATE TABLE sc (id INTEGER, name VARCHAR(20))");
            con.createStatement().executeUpdate("INSERT INTO sc VALUES (1, 'a'), (2, 'b'), (3, 'c')");
            for (int round = 0; round < 3; round++) {
                for (int id = 1; id <= 3; id++) {
                    PreparedStatement ps = con.prepareStatement("SELECT name FROM sc WHERE id = ?");
                    ps.setInt(1, id);
                    ResultSet rs = ps.executeQuery();
                    assertTrue(rs.next());
                    // Ids 1 to 3 map to names a, b and c through substring(id - 1, id). COUNT(*)
                    // over id <= id equals id.
                    assertEquals("abc".substring(id - 1, id), rs.getString(1));
                    assertFalse(rs.next());
                    ps.close();
                    PreparedStatement count = con.prepareStatement("SELECT COUNT(*) FROM sc WHERE id <= ?");
                    count.setInt(1, id);
                    ResultSet c = count.executeQuery();
                    assertTrue(c.next());
                    assertEquals(id, c.getInt(1));
                    count.close();
                }
            }
        }
    }

    @Test
    void transactionsAcrossConnections() throws Exception {
        try (Connection a = connect(); Connection b = connect()) {
            a.createStatement().executeUpdate("CREATE TABLE tx (id INTEGER)");
            a.setAutoCommit(false);
            a.createStatement().executeUpdate("INSERT INTO tx VALUES (1)");
            a.commit();
            a.createStatement().executeUpdate("INSERT INTO tx VALUES (2)");
            a.rollback();
            ResultSet rs = b.createStatement().executeQuery("SELECT id FROM tx");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertFalse(rs.next());
        }
    }
}
