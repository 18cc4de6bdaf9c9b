/*
 * Translates column type codes between JDBC and the driver's own numbering, and holds the driver's
 * fixed name, version and size constants. The two static methods form a pair of switch tables, but
 * they are not exact inverses: the reverse table accepts extra codes and some JDBC types change on
 * a round trip.
 */
package solid.jdbc;

import java.sql.SQLException;

/**
 * Hard-coded constants and methods used.
 * 
 */
public class SolidConst {

    /**
     * The qualified name SolidConst.DRIVER_VERSION is what lets this forward reference compile;
     * because DRIVER_VERSION is a constant variable, its value is already filled in here.
     */
    static final String DRIVER_NAME = "Solid JDBC 2.0 driver version " + SolidConst.DRIVER_VERSION + " ";
    static final String DRIVER_VERSION = "04.20.0022";
    static final int DRIVER_MAJOR_VERSION = 4;
    static final int DRIVER_MINOR_VERSION = 20;
    static final String PRODUCT_NAME = "Solid JDBC 2.0 driver";
    static final String PRODUCT_VERSION = " ";
    static final int MIN_BYTE = -127;
    static final int MAX_BYTE = 255;
    static final int MIN_SHORT = -32768;
    static final int MAX_SHORT = 32768;
    static final long MIN_INT = -2147483648;
    static final long MAX_INT = 2147483647;
    static final int CLI_ID_LENGTH = 254;
    static final String slash = "/";
    static final String colon = ":";
    static final int MAX_DOUBLEVALUE = 16;
    static final int BLOBSIZE = 8192;
    static final String msghdr = "[Solid JDBC " + DRIVER_VERSION + "] ";

    /**
     * Maps a java.sql.Types value to the driver's code, and throws SQLException with state S1004
     * for any JDBC type without a case, so the caller never receives a default code.
     */
    static int jdbcType2SolidType(int type) throws SQLException {
        switch (type) {
        case java.sql.Types.VARCHAR:
            return 12;
        case java.sql.Types.INTEGER:
            return 4;
        case java.sql.Types.CHAR:
            return 1;
        case java.sql.Types.BINARY:
            return -2;
        case java.sql.Types.VARBINARY:
            return -3;
        case java.sql.Types.DECIMAL:
            return 3;
        case java.sql.Types.NUMERIC:
            return 2;
        case java.sql.Types.BIT:
            return -7;
        case java.sql.Types.TINYINT:
            return -6;
        case java.sql.Types.SMALLINT:
            return 5;
        // BIGINT shares code 2 with NUMERIC, so BIGINT sent through here comes back from
        // solidType2JdbcType as NUMERIC, not BIGINT, even though that method maps -5 to BIGINT.
        case java.sql.Types.BIGINT:
            // BIGINT is passed as NUMERIC
            return 2;
        case java.sql.Types.REAL:
            return 7;
        case java.sql.Types.FLOAT:
            return 6;
        case java.sql.Types.DOUBLE:
            return 8;
        case java.sql.Types.DATE:
            return 9;
        case java.sql.Types.TIME:
            return 10;
        case java.sql.Types.TIMESTAMP:
            return 11;
        case java.sql.Types.LONGVARCHAR:
            return -1;
        case java.sql.Types.LONGVARBINARY:
            return -4;
        default:
            throw new SQLException("Invalid type " + type, "S1004");
        }
    }

    /**
     * Maps a driver code back to java.sql.Types; several codes fold into one JDBC type, for
     * example 12 and -9 both give VARCHAR. Unlike the forward mapping, an unknown code does not
     * throw.
     */
    static int solidType2JdbcType(int type) throws SQLException {
        switch (type) {
        case 12:
        case -9:
            return java.sql.Types.VARCHAR;
        case 4:
            return java.sql.Types.INTEGER;
        case 1:
        case -8:
            return java.sql.Types.CHAR;
        case -2:
            return java.sql.Types.BINARY;
        case -3:
            return java.sql.Types.VARBINARY;
        case 3:
            return java.sql.Types.DECIMAL;
        case 2:
            return java.sql.Types.NUMERIC;
        case -7:
            return java.sql.Types.BIT;
        case -6:
            return java.sql.Types.TINYINT;
        case 5:
            return java.sql.Types.SMALLINT;
        case -5:
            return java.sql.Types.BIGINT;
        case 7:
            return java.sql.Types.REAL;
        case 6:
            return java.sql.Types.FLOAT;
        case 8:
            return java.sql.Types.DOUBLE;
        case 9:
            return java.sql.Types.DATE;
        case 10:
            return java.sql.Types.TIME;
        case 11:
            return java.sql.Types.TIMESTAMP;
        case -1:
        case -10:
            return java.sql.Types.LONGVARCHAR;
        case -4:
            return java.sql.Types.LONGVARBINARY;
        }
        // Solid JDBC classes currently can not handle this type
        return java.sql.Types.OTHER;
    }

}
