/*
 * Splits a jdbc:solid URL into host, port, user and password, and fails with SQLSTATE 08004 on a
 * wrong prefix, a bad port or an empty host. Values found in the URL overwrite the uid and pwd
 * parameters in place, and the parameters are then copied to the fields. The port stays 0 when the
 * URL has none.
 */
package solid.jdbc;

import java.sql.SQLException;
import java.util.Properties;

/**
 * Parses jdbc:solid://host[:port][/user[/password]]. Values in the URL win over the user and
 * password given beside it.
 */
class SolidUrl
{
    static final String PREFIX = "jdbc:solid://";

    String host;
    int port = 0;
    String uid;
    String pwd;

    SolidUrl(String url, String uid, String pwd, Properties props) throws SQLException
    {
        if (!url.regionMatches(true, 0, PREFIX, 0, PREFIX.length()))
            throw new SQLException("Invalid URL " + url, "08004");
        String rest = url.substring(PREFIX.length());
        String server = rest;
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            server = rest.substring(0, slash);
            String cred = rest.substring(slash + 1);
            // Only the first slash after the user splits, so the password keeps any further
            // slashes: "u/p/q" gives user u and password p/q.
            int pwdSlash = cred.indexOf('/');
            if (pwdSlash >= 0) {
                pwd = cred.substring(pwdSlash + 1);
                cred = cred.substring(0, pwdSlash);
            }
            // An empty user segment, as in "host//pw", leaves the given uid.
            if (cred.length() > 0)
                uid = cred;
        }
        int colon = server.indexOf(':');
        if (colon >= 0) {
            try {
                // "db:1313" gives port 1313, while "db:" fails because parsing an empty string
                // throws.
                port = Integer.parseInt(server.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new SQLException("Invalid port in URL " + url, "08004");
            }
            server = server.substring(0, colon);
        }
        if (server.length() == 0)
            throw new SQLException("No host in URL " + url, "08004");
        this.host = server;
        this.uid = uid;
        this.pwd = pwd;
    }
}
