/*
 * Makes three small checks, each on its own connection: read-only can be set and cleared, a LONG
 * WVARCHAR column reports that type name, and setString of a value longer than its column raises
 * DataTruncation carrying the parameter index.
 */
package solidtest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DataTruncation;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/**
 * Read-only mode, the LONG WVARCHAR type name and the index of a DataTruncation.
 */
class SlipsTest extends StandIn {

    @Test
    void readOnlyIsWrittenAsGiven() throws Exception {
        try (Connection con = connect()) {
            con.setReadOnly(true);
            assertTrue(con.isReadOnly());
            con.setReadOnly(false);
            assertFalse(con.isReadOnly());
        }
    }

    @Test
    void longWvarcharTypeNameAndTruncationIndex() throws Exception {
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("CREATE TABLE slips (id INTEGER, v VARCHAR(3), w WVARCHAR(3), lw LONG WVARCHAR)");
            assertEquals("LONG WVARCHAR",
                    con.createStatement().executeQuery("SELECT lw FROM slips").getMetaData().getColumnTypeName(1));
            PreparedStatement ps = con.prepareStatement("INSERT INTO slips (id, v, w) VALUES (?, ?, ?)");
            // VARCHAR(3) and WVARCHAR(3) hold three characters, so the seven-character value is
            // refused when the parameter is set, before any execute. getIndex gives the parameter
            // number, 2 or 3.
            assertEquals(2, assertThrows(DataTruncation.class, () -> ps.setString(2, "toolong")).getIndex());
            assertEquals(3, assertThrows(DataTruncation.class, () -> ps.setString(3, "toolong")).getIndex());
        }
    }
}
