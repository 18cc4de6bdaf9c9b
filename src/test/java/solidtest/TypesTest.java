/*
 * Checks that values of every column type in the `types` table survive being written through the
 * `PreparedStatement` setters and read back through the `ResultSet` getters, by index and by name.
 * `fill` builds the table once and inserts three rows, which the tests then read by id: typed
 * setters (id 1), all NULLs (id 2), and stream, object and calendar setters (id 3). The tests also
 * cover conversions between types and the states of failed conversions, long and empty streams,
 * decimals at full precision, wide text in parameters, and column metadata. Tests using `onBoth`
 * instead work on a table named by the `t` their callback receives.
 */
package solidtest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A column of each type the driver maps, filled through the setters and read through the getters.
 */
class TypesTest extends StandIn {
    /**
     * Twenty-three columns: `id` and then one column per type. Parameter and column indexes 1 to
     * 23 follow this order, and the loops and arrays below rely on it.
     */
    static final String COLUMNS = "id INTEGER, c CHAR(10), vc VARCHAR(20), lvc LONG VARCHAR, wc WCHAR(10), "
            + "wvc WVARCHAR(20), lwvc LONG WVARCHAR, b BIT, ti TINYINT, si SMALLINT, i INTEGER, bi BIGINT, "
            + "r REAL, f FLOAT, d DOUBLE, dc DECIMAL(10,2), num NUMERIC(12,3), dt DATE, tm TIME, "
            + "ts TIMESTAMP, bin BINARY(4), vbin VARBINARY(16), lvbin LONG VARBINARY";
    /**
     * One placeholder for each of the 23 columns in `COLUMNS`, matched by position because no
     * column list is given.
     */
    static final String INSERT = "INSERT INTO types VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * 20000 characters, larger than the 1000-char buffer of `read`, so a long value has to come
     * back across several reads.
     */
    static final String LONGTEXT = "0123456789".repeat(2000);
    /**
     * Filled in `fill` before any insert, so row 3 stores the patterned bytes rather than zeros.
     */
    static final byte[] LONGBYTES = new byte[20000];

    @BeforeAll
    static void fill() throws Exception {
        // A repeating, non-zero byte pattern: for i = 40, 280 wraps to 24. A truncated or shifted
        // read then fails `assertArrayEquals`.
        for (int i = 0; i < LONGBYTES.length; i++)
            LONGBYTES[i] = (byte) (i * 7);
        try (Connection con = connect()) {
            con.createStatement().executeUpdate("CREATE TABLE types (" + COLUMNS + ")");
            PreparedStatement ps = con.prepareStatement(INSERT);
            ps.setInt(1, 1);
            ps.setString(2, "abc");
            ps.setString(3, "vchar");
            ps.setString(4, "long text");
            ps.setString(5, "w\u00e4");
            ps.setString(6, "\u0416wide");
            ps.setString(7, "long wide \u20ac");
            ps.setBoolean(8, true);
            ps.setByte(9, (byte) 12);
            ps.setShort(10, (short) 1234);
            ps.setInt(11, 123456);
            // This is 2^53 + 1, which a double cannot hold exactly, so the read-back shows whether
            // BIGINT bypasses floating point.
            ps.setLong(12, 9007199254740993L);
            ps.setFloat(13, 1.5f);
            ps.setDouble(14, 2.25);
            ps.setDouble(15, 3.125);
            ps.setBigDecimal(16, new BigDecimal("12345.67"));
            ps.setObject(17, new BigDecimal("-12.345"));
            ps.setDate(18, Date.valueOf("2024-02-29"));
            ps.setTime(19, Time.valueOf("13:14:15"));
            ps.setTimestamp(20, Timestamp.valueOf("2024-02-29 13:14:15.123456"));
            ps.setBytes(21, new byte[] { 1, 2, 3, 4 });
            ps.setBytes(22, new byte[] { (byte) 0xff, 0 });
            ps.setBytes(23, new byte[] { 9, 8, 7 });
            assertEquals(1, ps.executeUpdate());

            // Parameters stay bound between executions, so each of the 22 non-id parameters is
            // cleared explicitly to NULL.
            ps.setInt(1, 2);
            for (int p = 2; p <= 23; p++)
                ps.setNull(p, Types.NULL);
            ps.executeUpdate();

            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Row 3 sets every parameter again, so no value from rows 1 or 2 carries over.
            ps.setObject(1, Integer.valueOf(3));
            ps.setObject(2, "obj");
            ps.setCharacterStream(3, new StringReader("reader"), 6);
            // ISO-8859-1 gives one byte per char, so `LONGTEXT.length()` is also the byte length
            // (20000).
            ps.setAsciiStream(4, new ByteArrayInputStream(LONGTEXT.getBytes("ISO-8859-1")), LONGTEXT.length());
            ps.setString(5, "x");
            ps.setUnicodeStream(6, new ByteArrayInputStream("\u0416ab".getBytes("UTF-16BE")), 6);
            ps.setCharacterStream(7, new StringReader(LONGTEXT), LONGTEXT.length());
            ps.setObject(8, Boolean.FALSE);
            ps.setObject(9, Integer.valueOf(-5));
            ps.setObject(10, Integer.valueOf(-300));
            ps.setObject(11, "77");
            ps.setObject(12, Long.valueOf(-1));
            ps.setObject(13, Float.valueOf(-0.5f));
            ps.setObject(14, Double.valueOf(1e10));
            ps.setObject(15, "6.5");
            ps.setObject(16, "0.01");
            ps.setLong(17, 42);
            // Date, time and timestamp are stored relative to UTC. `streamAndObjectSettersStore`
            // checks the stored text against `inUtc` of the same values.
            ps.setDate(18, Date.valueOf("2000-01-01"), utc);
            ps.setTime(19, Time.valueOf("01:02:03"), utc);
            ps.setTimestamp(20, Timestamp.valueOf("1999-12-31 23:59:59"), utc);
            ps.setObject(21, new byte[] { 5, 6, 7, 8 });
            ps.setBinaryStream(22, new ByteArrayInputStream(new byte[] { 1, 1 }), 2);
            ps.setBinaryStream(23, new ByteArrayInputStream(LONGBYTES), LONGBYTES.length);
            ps.executeUpdate();
        }
    }

    /**
     * Leaves the cursor on the row with that id, failing the test if there is none. Callers read
     * from it without calling `next`.
     */
    static ResultSet row(Connection con, int id) throws Exception {
        ResultSet rs = con.createStatement().executeQuery("SELECT * FROM types WHERE id = " + id);
        assertTrue(rs.next());
        return rs;
    }

    @Test
    void readsEachTypeByIndexAndName() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = row(con, 1);
            // CHAR(10) pads to ten characters, so the value is trimmed before comparing. The same
            // applies to WCHAR at index 5.
            assertEquals("abc", rs.getString(2).trim());
            // Names in upper and lower case both resolve, so column lookup ignores case.
            assertEquals("vchar", rs.getString("VC"));
            assertEquals("long text", rs.getString("lvc"));
            assertEquals("w\u00e4", rs.getString(5).trim());
            assertEquals("\u0416wide", rs.getString("wvc"));
            assertEquals("long wide \u20ac", rs.getString(7));
            assertTrue(rs.getBoolean("b"));
            assertEquals(12, rs.getByte(9));
            assertEquals(1234, rs.getShort("si"));
            assertEquals(123456, rs.getInt(11));
            assertEquals(9007199254740993L, rs.getLong("bi"));
            assertEquals(new BigDecimal("9007199254740993"), rs.getBigDecimal("bi"));
            // A requested scale of 2 appends ".00" to the integer value.
            assertEquals(new BigDecimal("9007199254740993.00"), rs.getBigDecimal(12, 2));
            assertEquals(1.5f, rs.getFloat(13));
            assertEquals(2.25, rs.getDouble("f"));
            assertEquals(3.125, rs.getDouble(15));
            assertEquals(new BigDecimal("12345.67"), rs.getBigDecimal("dc"));
            assertEquals(new BigDecimal("-12.345"), rs.getBigDecimal(17));
            // -12.345 scaled to two places reads as -12.35.
            assertEquals(new BigDecimal("-12.35"), rs.getBigDecimal(17, 2));
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate("dt"));
            assertEquals(Time.valueOf("13:14:15"), rs.getTime(19));
            assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rs.getTimestamp("ts"));
            assertArrayEquals(new byte[] { 1, 2, 3, 4 }, rs.getBytes(21));
            assertArrayEquals(new byte[] { (byte) 0xff, 0 }, rs.getBytes("vbin"));
            assertArrayEquals(new byte[] { 9, 8, 7 }, rs.getBytes(23));
            // `getObject` yields the Java class of each SQL type: Integer, Boolean, Long, and a
            // BigDecimal whose scale (2) must match for equals.
            assertEquals(Integer.valueOf(123456), rs.getObject(11));
            assertEquals(Boolean.TRUE, rs.getObject("b"));
            assertEquals(Long.valueOf(9007199254740993L), rs.getObject(12));
            assertEquals(new BigDecimal("12345.67"), rs.getObject(16));
            // Refers to the last getter, `getObject(16)`, which read a non-NULL value.
            assertFalse(rs.wasNull());
        }
    }

    @Test
    void nullsReadAsNullAndWasNull() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = row(con, 2);
            // Every non-id column, 2 to 23, reads as null, and `wasNull` reports it each time.
            for (int c = 2; c <= 23; c++) {
                assertNull(rs.getObject(c));
                assertTrue(rs.wasNull());
            }
            // A primitive getter on NULL gives 0. Only `wasNull` tells that apart from a stored
            // zero.
            assertEquals(0, rs.getInt("i"));
            assertTrue(rs.wasNull());
            assertNull(rs.getBytes("lvbin"));
            assertNull(rs.getCharacterStream(7));
        }
    }

    @Test
    void streamAndObjectSettersStore() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = row(con, 3);
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            assertEquals("reader", rs.getString("vc"));
            assertEquals(LONGTEXT, rs.getString("lvc"));
            assertEquals("\u0416ab", rs.getString("wvc"));
            assertEquals(LONGTEXT, rs.getString("lwvc"));
            assertFalse(rs.getBoolean("b"));
            // Row 3 set this column with `setObject(Integer)`; -300 fits SMALLINT.
            assertEquals(-300, rs.getShort("si"));
            assertEquals(77, rs.getInt("i"));
            assertEquals(-0.5f, rs.getFloat("r"));
            assertEquals(6.5, rs.getDouble("d"));
            // The text "0.01" given to `setObject` on DECIMAL(10,2) reads back with both scale
            // digits.
            assertEquals("0.01", rs.getString("dc"));
            // `compareTo` ignores scale, so 42 matches whatever scale NUMERIC(12,3) reads back
            // with, such as 42.000.
            assertEquals(0, new BigDecimal("42").compareTo(rs.getBigDecimal("num")));
            // The expected text is the local-midnight date rendered in UTC. In a zone two hours
            // ahead of UTC, for example, it would be "1999-12-31".
            assertEquals(inUtc(Date.valueOf("2000-01-01"), "yyyy-MM-dd"), rs.getString("dt"));
            assertEquals(Date.valueOf(rs.getString("dt")), rs.getDate("dt", utc));
            assertEquals(inUtc(Time.valueOf("01:02:03"), "HH:mm:ss"), rs.getString("tm"));
            // Letters outside the pattern alphabet are literal, so "000000" pads the milliseconds
            // to nine fraction digits.
            assertEquals(inUtc(Timestamp.valueOf("1999-12-31 23:59:59"), "yyyy-MM-dd HH:mm:ss.SSS000000"),
                    rs.getString("ts"));
            assertArrayEquals(new byte[] { 1, 1 }, rs.getBytes("vbin"));
            assertArrayEquals(LONGBYTES, rs.getBytes("lvbin"));
        }
    }

    @Test
    void longValuesComeBackWhole() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = row(con, 3);
            // The ASCII, character and Unicode streams of each long column all return the full
            // 20000 characters. Only ASCII digits are stored, so `lwvc` reads the same way through
            // an ASCII stream.
            assertEquals(LONGTEXT, new String(rs.getAsciiStream("lvc").readAllBytes(), "ISO-8859-1"));
            assertEquals(LONGTEXT, read(rs.getCharacterStream("lvc")));
            assertEquals(LONGTEXT, new String(rs.getUnicodeStream("lwvc").readAllBytes(), "UTF-16BE"));
            assertEquals(LONGTEXT, read(rs.getCharacterStream("lwvc")));
            assertEquals(LONGTEXT, new String(rs.getAsciiStream("lwvc").readAllBytes(), "ISO-8859-1"));
            assertArrayEquals(LONGBYTES, rs.getBinaryStream("lvbin").readAllBytes());
            assertEquals("\u0416ab", new String(rs.getUnicodeStream("wvc").readAllBytes(), "UTF-16BE"));
            assertEquals("reader", read(rs.getCharacterStream("vc")));
        }
    }

    @Test
    void decimalsOfFullPrecision() throws Exception {
        // 12345678.90 fills all ten digits of DECIMAL(10,2), and -123456789.125 all twelve of
        // NUMERIC(12,3). `getString` must keep the trailing zero and use no exponent.
        onBoth("full", "dc DECIMAL(10,2), num NUMERIC(12,3)", (con, t) -> {
            PreparedStatement ps = con.prepareStatement("INSERT INTO " + t + " VALUES (?, ?)");
            ps.setBigDecimal(1, new BigDecimal("12345678.90"));
            ps.setBigDecimal(2, new BigDecimal("-123456789.125"));
            ps.executeUpdate();
            ResultSet rs = con.createStatement().executeQuery("SELECT dc, num FROM " + t);
            assertTrue(rs.next());
            assertEquals("12345678.90", rs.getString(1), t);
            assertEquals("-123456789.125", rs.getString(2), t);
        });
    }

    @Test
    void wideParametersOfSetAndWhere() throws Exception {
        // The euro sign and a Cyrillic letter go through both a SET parameter and a WHERE
        // parameter. The select only finds the row if the two are stored and compared the same
        // way.
        onBoth("set", "id INTEGER, w WVARCHAR(20)", (con, t) -> {
            con.createStatement().executeUpdate("INSERT INTO " + t + " VALUES (1, 'x')");
            PreparedStatement up = con.prepareStatement("UPDATE " + t + " SET w = ? WHERE id = ?");
            up.setString(1, "\u20ac \u0436");
            up.setInt(2, 1);
            assertEquals(1, up.executeUpdate());
            PreparedStatement q = con.prepareStatement("SELECT id, w FROM " + t + " WHERE w = ?");
            q.setString(1, "\u20ac \u0436");
            ResultSet rs = q.executeQuery();
            assertTrue(rs.next(), t);
            assertEquals("\u20ac \u0436", rs.getString(2), t);
        });
    }

    @Test
    void emptyStreamsStoreEmptyValues() throws Exception {
        // Zero-length streams must store empty values rather than NULL: "" for text and an empty
        // array for binary.
        onBoth("empty", "id INTEGER, lv LONG VARCHAR, lb LONG VARBINARY, w WVARCHAR(20), lw LONG WVARCHAR", (con, t) -> {
            PreparedStatement ps = con.prepareStatement("INSERT INTO " + t + " VALUES (?, ?, ?, ?, ?)");
            ps.setInt(1, 1);
            ps.setCharacterStream(2, new StringReader(""), 0);
            ps.setBinaryStream(3, new ByteArrayInputStream(new byte[0]), 0);
            ps.setCharacterStream(4, new StringReader(""), 0);
            ps.setCharacterStream(5, new StringReader(""), 0);
            ps.executeUpdate();
            ResultSet rs = con.createStatement().executeQuery("SELECT lv, lb, w, lw FROM " + t);
            assertTrue(rs.next());
            assertEquals("", rs.getString(1), t);
            assertArrayEquals(new byte[0], rs.getBytes(2), t);
            assertEquals("", rs.getString(3), t);
            assertEquals("", rs.getString(4), t);
        });
    }

    @Test
    void anAsciiStreamAfterAUnicodeStreamIsNarrow() throws Exception {
        // The same statement runs twice. The second run, with an ASCII stream, must be read as
        // single bytes and not as UTF-16 left over from the first run. Eight UTF-16BE bytes are
        // the four chars of "wide".
        onBoth("uni", "id INTEGER, lw LONG WVARCHAR", (con, t) -> {
            PreparedStatement ps = con.prepareStatement("INSERT INTO " + t + " VALUES (?, ?)");
            ps.setInt(1, 1);
            ps.setUnicodeStream(2, new ByteArrayInputStream("wide".getBytes(StandardCharsets.UTF_16BE)), 8);
            ps.executeUpdate();
            ps.setInt(1, 2);
            ps.setAsciiStream(2, new ByteArrayInputStream("narrow".getBytes()), 6);
            ps.executeUpdate();
            assertEquals("1=wide 2=narrow ", StatementTest.rows(con, t), t);
        });
    }

    /**
     * Formats in UTC, so the expected text does not depend on the JVM's default zone.
     */
    static String inUtc(java.util.Date d, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static String read(Reader r) throws Exception {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1000];
        // Stops at end of stream (-1). The 1000-char buffer needs 20 reads for `LONGTEXT`.
        for (int n; (n = r.read(buf)) > 0;)
            sb.append(buf, 0, n);
        return sb.toString();
    }

    @Test
    void conversionsAndTheirErrors() throws Exception {
        try (Connection con = connect()) {
            ResultSet rs = row(con, 1);
            assertEquals("123456", rs.getString("i"));
            assertEquals(1234L, rs.getLong("si"));
            assertEquals(2.25f, rs.getFloat("f"));
            // 3.125 read as int gives 3, dropping the fraction.
            assertEquals(3, rs.getInt("d"));
            assertEquals("9007199254740993", rs.getString("bi"));
            assertEquals("2024-02-29", rs.getString("dt"));
            assertEquals("13:14:15", rs.getString("tm"));
            // BINARY reads as hex text, two digits per byte: {1,2,3,4} gives "01020304".
            assertEquals("01020304", rs.getString("bin"));
            // A timestamp read as a date keeps only its day.
            assertEquals(Date.valueOf("2024-02-29"), rs.getDate("ts"));
            // Each `expect` pairs a call with a state code. 22005 is for non-numeric text such as
            // "vchar", 22008 for an unparseable date, and 22003 for a value outside the target
            // range: 123456 is above 127, and 2^53 + 1 is above 2^31 - 1.
            expect("22005", () -> rs.getInt("vc"));
            expect("22008", () -> rs.getDate("vc"));
            expect("22003", () -> rs.getByte("i"));
            expect("22003", () -> rs.getInt("bi"));
            expect("07006", () -> rs.getDate("i"));
            expect("07006", () -> rs.getBytes("dt"));
            // Index 24 is one past the 23 columns.
            expect("D1002", () -> rs.getString(24));
            expect("D0022", () -> rs.getString("nosuch"));

            PreparedStatement ps = con.prepareStatement("SELECT id FROM types WHERE i = ? AND dt = ?");
            // `setString` is checked against the parameter's type when called, not at execute:
            // parameter 1 is the INTEGER `i` and parameter 2 the DATE `dt`.
            expect("22005", () -> ps.setString(1, "12x"));
            expect("22008", () -> ps.setString(2, "not a date"));
            expect("07006", () -> ps.setBytes(1, new byte[1]));
            // Valid text converts to the parameter types. 123456 and 2024-02-29 both belong to row
            // 1, so its id comes back.
            ps.setString(1, "123456");
            ps.setString(2, "2024-02-29");
            ResultSet found = ps.executeQuery();
            assertTrue(found.next());
            assertEquals(1, found.getInt(1));
        }
    }

    @Test
    void metaDataOfEachType() throws Exception {
        try (Connection con = connect()) {
            ResultSetMetaData md = row(con, 1).getMetaData();
            assertEquals(23, md.getColumnCount());
            // Both arrays are indexed by column minus 2. WCHAR and WVARCHAR keep their own type
            // names but report the `Types` codes of CHAR and VARCHAR.
            String[] names = { "CHAR", "VARCHAR", "LONG VARCHAR", "WCHAR", "WVARCHAR", "LONG WVARCHAR", "BIT",
                    "TINYINT", "SMALLINT", "INTEGER", "BIGINT", "REAL", "FLOAT", "DOUBLE", "DECIMAL", "NUMERIC",
                    "DATE", "TIME", "TIMESTAMP", "BINARY", "VARBINARY", "LONG VARBINARY" };
            int[] types = { Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.CHAR, Types.VARCHAR,
                    Types.LONGVARCHAR, Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT,
                    Types.REAL, Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC, Types.DATE, Types.TIME,
                    Types.TIMESTAMP, Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY };
            for (int c = 2; c <= 23; c++) {
                assertEquals(names[c - 2], md.getColumnTypeName(c));
                assertEquals(types[c - 2], md.getColumnType(c));
                // The query uses no aliases, so each label equals its column name.
                assertEquals(md.getColumnName(c), md.getColumnLabel(c));
                assertEquals("TYPES", md.getTableName(c));
                assertEquals("PUBLIC", md.getSchemaName(c));
                assertEquals(ResultSetMetaData.columnNullable, md.isNullable(c));
            }
            assertEquals("WVC", md.getColumnName(6));
            assertEquals(20, md.getPrecision(3));
            assertEquals(2, md.getScale(16));
            assertEquals(10, md.getPrecision(16));
            assertEquals(3, md.getScale(17));
            // A date shows as yyyy-MM-dd, 10 characters. A timestamp needs 19 characters plus a
            // point and nine fraction digits, 29 in all.
            assertEquals(10, md.getColumnDisplaySize(18));
            assertEquals(29, md.getColumnDisplaySize(20));
            assertEquals("java.lang.Integer", md.getColumnClassName(11));
            assertEquals("java.lang.Long", md.getColumnClassName(12));
            assertEquals("java.lang.Boolean", md.getColumnClassName(8));
            assertEquals("[B", md.getColumnClassName(21));
            assertEquals("java.math.BigDecimal", md.getColumnClassName(16));
            assertEquals("java.sql.Timestamp", md.getColumnClassName(20));
            assertEquals("java.lang.String", md.getColumnClassName(3));
            assertTrue(md.isSigned(11));
            assertFalse(md.isSigned(3));
            assertTrue(md.isCaseSensitive(3));
            assertFalse(md.isCaseSensitive(11));
            assertTrue(md.isCurrency(16));
            assertFalse(md.isCurrency(15));
            // The VARCHAR column is searchable and the LONG VARCHAR column is not.
            assertTrue(md.isSearchable(3));
            assertFalse(md.isSearchable(4));
        }
    }
}
