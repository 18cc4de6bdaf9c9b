/*
 * Holds the driver name and version constants that SolidDriver reports and SolidError puts in
 * message headers.
 */
package solid.jdbc;

/** 
 * Class used to hold version numbers. 
 *
 */
class SolidDv
{
    
    static final String DRIVER_NAME = "SOLID Server JDBC driver " + SolidDv.DRIVER_VERSION;
    static final String DRIVER_VERSION = "04.20.0022";
    static final int DRIVER_MAJOR_VERSION = 4;
    static final int DRIVER_MINOR_VERSION = 20;
        
}
