/*
 * Checks calls to a procedure defined in SQL, and the database metadata of a connection, through
 * the JDBC API. The tests use connect, url and expect, which they inherit from StandIn.
 */
package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * Calling a procedure of the stand-in's engine, and the database metadata of a connection.
 */
class CallableTest extends StandIn {

    @Test
    void procedureWithInParametersReturnsRows() throws Exception {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("CREATE TABLE people (id INTEGER, name VARCHAR(20))");
            con.createStatement().executeUpdate("INSERT INTO people VALUES (1, 'ann'), (2, 'bob'), (3, 'cy')");
            // Defines people_above as an inline Java function that returns the rows whose id is
            // above min, in id order, so min 1 yields bob and then cy.
            con.createStatement().executeUpdate("CREATE ALIAS people_above AS $$ "
                    + "java.sql.ResultSet above(java.sql.Connection c, int min) throws java.sql.SQLException { "
                    + "java.sql.PreparedStatement ps = c.prepareStatement(\"SELECT id, name FROM people WHERE id > ? ORDER BY id\"); "
                    + "ps.setInt(1, min); return ps.executeQuery(); } $$");
            CallableStatement cs = con.prepareCall("CALL people_above(?)");
            cs.setInt(1, 1);
            ResultSet rs = cs.executeQuery();
            assertTrue(rs.next());
            assertEquals("bob", rs.getString("name"));
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
            // After ids 2 and 3 there is no further row.
            assertFalse(rs.next());

            CallableStatement escape = con.prepareCall("{call people_above(?)}");
            // Executing the escape form before its parameter is set must fail with D1105.
            expect("D1105", () -> escape.execute());
            escape.setInt(1, 2);
            // With min 2 only cy remains. execute returns true because the call yields a result
            // set.
            assertTrue(escape.execute());
            assertTrue(escape.getResultSet().next());
            assertEquals("cy", escape.getResultSet().getString(2));
            // Registering an out parameter is refused with IM001.
            expect("IM001", () -> escape.registerOutParameter(1, Types.INTEGER));
        }
    }

    @Test
    void metaDataAnswersFromTheConnection() throws Exception {
        // Both URLs must give the same metadata answers, including the same user and isolation
        // level.
        for (String url : new String[] { url, LinkedTest.URL }) {
            try (Connection con = DriverManager.getConnection(url)) {
                DatabaseMetaData md = con.getMetaData();
                assertEquals(url, md.getURL());
                assertEquals("dba", md.getUserName());
                Driver driver = DriverManager.getDriver(url);
                assertNotNull(md.getDatabaseProductName());
                assertNotNull(md.getDatabaseProductVersion());
                assertEquals(driver.toString(), md.getDriverName());
                // The driver name reported by the metadata ends with the driver version.
                assertTrue(md.getDriverName().endsWith(md.getDriverVersion()));
                assertEquals(driver.getMajorVersion(), md.getDriverMajorVersion());
                assertEquals(driver.getMinorVersion(), md.getDriverMinorVersion());
                assertEquals(Connection.TRANSACTION_READ_COMMITTED, md.getDefaultTransactionIsolation());
                assertEquals(254, md.getMaxColumnNameLength());
                assertTrue(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_SERIALIZABLE));
                assertFalse(md.supportsTransactionIsolationLevel(Connection.TRANSACTION_NONE));
                assertTrue(md.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE));
                assertFalse(md.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE));
                assertTrue(md.supportsBatchUpdates());
                assertEquals(con, md.getConnection());
                // Listing tables is refused with IM001.
                expect("IM001", () -> md.getTables(null, null, "%", null));
            }
        }
    }
}
