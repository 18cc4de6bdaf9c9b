/*
 * Registers a single instance with DriverManager when the class loads, and answers DriverManager's
 * calls. acceptsURL checks the URL prefix. connect reads user, password and trace level from the
 * properties and builds a SolidConnection. getPropertyInfo reports which login values are still
 * missing. The static trace level set by connect is shared by every connection and governs what
 * printlog writes to the DriverManager log.
 */
package solid.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

/**
 * Implementation of java.sql.Driver interface.
 *
 */
 
public class SolidDriver implements Driver {
    
    static {
        try {
            // Any failure during registration is silently ignored, so the load message below is
            // printed even if the driver did not get registered.
            DriverManager.registerDriver(new SolidDriver());
        } catch (Exception e) {}
        
        DriverManager.println("'SOLID Server JDBC driver " + SolidDv.DRIVER_VERSION + "' loaded.");
    }
    
    public final String USER_NAME = "user";
    public final String PASSWORD = "password";
    public final String TRACE_LEVEL = "tracelevel";
    public final String SOLID_DIRECTORY = "soliddir";
    public final String ADMIN_ONLY = "admin_user";
    public final String PACKAGE = "jdbc:solid";
    
    static final boolean DTRACE_ENABLED = true;
    static final int DTRACE_LEVEL = 0;
    static int tracelevel = DTRACE_LEVEL;
    
    public SolidDriver() throws SQLException {
    }
    
    public Connection connect(String url, Properties props) throws SQLException {
        
        Connection con = null;
        String uid = null;
        String pwd = null;
        // Returning null rather than throwing lets DriverManager go on to offer the URL to other
        // registered drivers.
        if ( !acceptsURL(url) ) {
            return con;
        }
        if ( props != null ) {
            uid = props.getProperty(USER_NAME);
            pwd = props.getProperty(PASSWORD);
            String level = props.getProperty(TRACE_LEVEL);
            if ( level != null ) {
                try {
                    // tracelevel is static, so the last connect call that supplied a value sets it
                    // for all connections; a non-numeric value falls back to 0.
                    tracelevel = Integer.parseInt(level);
                } catch (NumberFormatException  e) {
                    tracelevel = DTRACE_LEVEL;
                }
            }
        }
        
        // Locking on the driver instance means only one connection is built at a time through this
        // driver.
        synchronized (this) {
            con = new SolidConnection(uid, pwd, url, this, props, DriverManager.getLoginTimeout());
        }
        
        return con;
    }
    
    /**
     * A null url throws NullPointerException from length(). Searching for the colon from index 8
     * skips the one after "jdbc", so the prefix ends at the next colon; "jdbc:solid:x" gives
     * "jdbc:solid" and is accepted in any case, while "jdbc:solidx:y" gives "jdbc:solidx" and is
     * rejected.
     */
    public boolean acceptsURL(String url) throws SQLException {
        if ( url.length() < PACKAGE.length() + 1 ) {
            return false;
        }
        int ix = url.indexOf(SolidConst.colon, 8);
        if ( ix == -1 ) {
           return false;
	}
        String prefix = url.substring(0, ix);
        return prefix.equalsIgnoreCase(PACKAGE);
    }
    
    public int getMajorVersion() {
        return SolidDv.DRIVER_MAJOR_VERSION;
    }
    
    public int getMinorVersion() {
        return SolidDv.DRIVER_MINOR_VERSION; 
    }
    
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties props) throws SQLException {
        
        String uid = null;
        String pwd = null;
        String host = null;
        String admin_user = null;
        try {
            // A null props makes getProperty throw; the empty catch then leaves all three values
            // null.
            uid = props.getProperty(USER_NAME);
            pwd = props.getProperty(PASSWORD);
            admin_user = props.getProperty(ADMIN_ONLY);
        } 
        catch (Exception e) {
        }
        
        if ( !acceptsURL(url) ) {
            throw new SQLException("Exception :Invalid URL");
        }
        try {
            // Non-null values taken from the URL override those from props, and any parsing
            // exception is swallowed, leaving the props values in place.
            SolidUrl parsed_url = new SolidUrl(url, uid, pwd, props);
            if ( parsed_url.uid != null ) {
                uid = parsed_url.uid;
	    }
            if ( parsed_url.pwd != null ) {
                pwd = parsed_url.pwd;
	    }
            if ( parsed_url.host != null ) {
                host = parsed_url.host;
	    }
        }
        catch (Exception e) {
        }
        DriverPropertyInfo [] infoList = new DriverPropertyInfo[5];
        
        infoList[0] = new DriverPropertyInfo(USER_NAME, uid);
        // A property is marked required only when neither props nor the URL supplied a value for
        // it.
        infoList[0].required = (uid == null);
        infoList[0].description = "user name";

        infoList[1] = new DriverPropertyInfo(PASSWORD, pwd);
        infoList[1].required = (pwd == null);
        infoList[1].description = "password";

        infoList[2] = new DriverPropertyInfo(TRACE_LEVEL, "0");
        infoList[2].required = false;
        infoList[2].description = "trace level";

        infoList[3] = new DriverPropertyInfo(SOLID_DIRECTORY, null);
        infoList[3].required = false;
        infoList[3].description = "solid.ini path";

        infoList[4] = new DriverPropertyInfo(ADMIN_ONLY, admin_user);
        infoList[4].required = false;
        infoList[4].description = "Admin Connection";
        return infoList;
    }
    
    public boolean jdbcCompliant() {
        return true;
    }

    public String toString() {
        return SolidDv.DRIVER_NAME;   
    }
    
    static synchronized void println(String data, int level) {
    }
    
    /**
     * Writes only when level is 0 or less; the exception argument is not used.
     */
    static synchronized void println(Exception e, String data, int level) {
        if ( level <= 0 )
            DriverManager.println(data);
    }
    
    /**
     * Writes msg when the shared tracelevel is at least level, so with the default of 0 only
     * level-0 messages appear.
     */
    static void printlog(int level, String msg) {
        if ( tracelevel >= level )
            DriverManager.println(msg);
    }

    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // The message comes from the IM001 entry of SolidError's table.
        throw new SQLFeatureNotSupportedException(SolidError.s_Create("IM001").getMessage(), "IM001");
    }
 }
