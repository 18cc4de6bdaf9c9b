/*
 * Runs one round trip against the JDBC URL given as the first argument. It creates a table,
 * inserts three rows through one reused PreparedStatement, prints them in id order, then drops the
 * table.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects to the URL it is given, creates a table, inserts rows with a PreparedStatement,
 * queries them and prints them.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        Class.forName("solid.jdbc.SolidDriver");
        // With no argument, args[0] throws before any connection is made; the try block closes the
        // connection even if a later step fails.
        try (Connection con = DriverManager.getConnection(args[0])) {
            Statement stmt = con.createStatement();
            stmt.executeUpdate("CREATE TABLE example (id INTEGER, name VARCHAR(30))");
            PreparedStatement insert = con.prepareStatement("INSERT INTO example VALUES (?, ?)");
            String[] names = { "alpha", "beta", "gamma" };
            for (int i = 0; i < names.length; i++) {
                // Ids run 1 to 3, so the query prints 1 alpha, 2 beta, 3 gamma.
                insert.setInt(1, i + 1);
                insert.setString(2, names[i]);
                insert.executeUpdate();
            }
            ResultSet rs = stmt.executeQuery("SELECT id, name FROM example ORDER BY id");
            while (rs.next())
                System.out.println(rs.getInt(1) + " " + rs.getString("name"));
            // This is reached only when every earlier step succeeded.
            stmt.executeUpdate("DROP TABLE example");
        }
    }
}
