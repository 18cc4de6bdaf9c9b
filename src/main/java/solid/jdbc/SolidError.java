/*
 * Builds SQLException and SQLWarning objects from a SQLSTATE string by looking it up in a fixed
 * table that supplies the message text and a native error code. Both factory methods prefix the
 * message with a header containing the driver version. An unknown state still yields an exception,
 * with a generic message and native code 0.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.sql.SQLWarning;

/** 
 * Handling SQL exceptions
 *
 */
public class SolidError {
    
    private static final String msghdr = "[Solid JDBC " + SolidDv.DRIVER_VERSION + "] ";
                                              
    /**
     * Each row holds the state, the native error code as a decimal string (0 where the table has
     * none), and the message. Lookups return the first row that matches.
     */
    private static final String [][] cli_err_table = {
    {"01002", "0", "Disconnect Error (warning)"},
    {"07006", "0", "Restricted data type attribute violation"},
    {"07008", "0", "Wrong number of descriptors, i.e., bound columns or parameters"},
    {"08001", "21306", "Unable to connect to data source"},
    {"08003", "0", "Connection not open"},
    {"D8002", "0", "Statement not open"},
    {"08004", "14506", "Data source rejected establishment of connection"},
    {"08S01", "14518", "Communication link failure"},
    {"22003", "13072", "Numeric value out of range"},
    {"22005", "13039", "Error in assignment"},
    {"22008", "0", "Datetime field overflow"},
    {"22012", "13009", "Division by zero"},
    {"23000", "13058", "Integrity Constraint Violation"},
    {"D24000", "0", "Invalid cursor state"},
    {"28000", "14505", "Invalid authorization specification"},
    {"IM001", "0", "Driver does not support this function"},
    {"S0001", "13013", "Base table or view already exists"},
    {"S0002", "13011", "Base table not found"},
    {"S0011", "13057", "Index already exists"},
    {"S0012", "13014", "Index not found"},
    {"S0021", "13078", "Column already exists"},
    {"D0022", "13015", "Column not found"},
    {"S1000", "14501", "General error"},
    {"D1002", "23502", "Invalid column number"},
    {"D1009", "14526", "Invalid argument value"},
    {"S1010", "0", "SQL CLI function sequence error"},
    {"S1093", "0", "Invalid parameter number"},
    {"S1094", "0", "Invalid scale value"},
    {"D1095", "0", "Null value"},
    {"D1096", "0", "Not on Insert Row"},
    {"D1097", "0", "Not Supported"},
    {"D1098", "0", "No Update Values set"},
    {"D1099", "0", "ResultSet is ReadOnly"},
    {"D1100", "0", "ResultSet type is TYPE_FORWARD_ONLY"},
    {"D1101", "0", "Statement is closed"},
    {"D1102", "0", "Generated row count instead of ResultSet"},
    {"D1103", "0", "Generated ResultSet instead of row count"},
    {"D1104", "0", "Invalid FetchDirection value"},
    {"D1105", "0", "Parameters are not set"},
    {"D1106", "0", "DBMS does not support this function"},
    {"D1107", "0", "No insert values set"}
    };
    
    /**
     * Performs a linear, case-insensitive search over column 0; a null sqlstate throws
     * NullPointerException from equalsIgnoreCase.
     */
    private static String GetMsg(String sqlstate) {
        int i;
        for (i=0; i<cli_err_table.length; i++) {
            if (sqlstate.equalsIgnoreCase(cli_err_table[i][0]))
                return cli_err_table[i][2];
        }
        
        return "Sorry, cannot find explanation for this error";
    }
    
    /**
     * Parses the code string of the matching row, so "S0002" gives 13011. Every code string in the
     * table is numeric, so parseInt does not fail on these rows.
     */
    private static int GetNativeError(String sqlstate) {
        int i;
        for (i=0; i<cli_err_table.length; i++) {
            if (sqlstate.equalsIgnoreCase(cli_err_table[i][0]))
                return Integer.parseInt(cli_err_table[i][1]);
        }
        
        return 0;
    }
    
    /**
     * For "S0002" this produces the header followed by "Base table not found", with state S0002
     * and native code 13011.
     */
    static SQLException s_Create(String sqlstate) {
        String errorMsg = GetMsg(sqlstate);
        int nativeErrorCode = GetNativeError(sqlstate);
        return new SQLException(msghdr + errorMsg, sqlstate, nativeErrorCode);
    }
    
    /**
     * Unlike s_Create, the native code here is always 0, whatever the table row holds.
     */
    static SQLWarning s_CreateWarning(String sqlstate) {
        String errorMsg = GetMsg(sqlstate);
        return new SQLWarning(msghdr + errorMsg, sqlstate, 0);
    }
    
}
