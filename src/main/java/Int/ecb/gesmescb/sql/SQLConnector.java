package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Helper object for managing SQL connections.
 */
public class SQLConnector {

    /**
     * Helper object for logging and establishing preferences.
     */
    protected final ComponentHelper componentHelper;

    /**
     * The URL of the JDBC database.
     */
    private final String database;

    /**
     * The SQL {@link Connection connection} used to extract
     * series from the {@link #database database}.
     */
    private final Connection connection;

    /**
     * Constructor.
     * @param   componentHelper Helper object for logging and
     *          establishing preferences.
     * @param   database The JDBC source to extract data "from";
     *          if <code>null</code>, a preference variable is
     *          searched for.
     * @param   readWrite <code>true</code>, if write of data
     *          into the database is to be performed.
     * @exception SQLException In case the SQL database cannot be
     *            initialised.
     */
    public SQLConnector(ComponentHelper componentHelper, String database, boolean readWrite)
           throws SQLException {

        this.componentHelper = componentHelper;

        // Load the JDBC driver:
        final String driver = componentHelper.getPreference("driver", null);
        // Loading the driver class registers it with DriverManager. A failure, including a missing
        // "driver" preference, is only logged, and getConnection below decides whether some driver
        // accepts the URL.
        try {Class.forName(driver);}
        catch(Exception e) {
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "SQLConnector", 
                "Cannot construct JDBC driver from class \"" + driver + "\".", e);
        }

        // Writers read "destination" and readers read "source" when no database is passed in.
        final String propertyName = readWrite ? "destination" : "source";
        this.database = database != null ? database : componentHelper.getPreference(propertyName, null);
        if(this.database == null) {
            final String desc = "No preference variable \"" + propertyName + "\" found to determine the database.";
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "SQLConnector()", desc);
            // This is unchecked, so it is not covered by the declared SQLException.
            throw new NullPointerException(desc);
        }

        Properties properties = new Properties();

        // User and password are sent only when their preferences are set. Otherwise only the URL
        // is passed to the driver.
        final String user = componentHelper.getPreference("user", null);
        if(user != null)
            properties.put("user", user);

        final String password = componentHelper.getPreference("password", null);
        if(password != null)
            properties.put("password", password);

        // This one connection is opened in the constructor and kept for the object's lifetime;
        // getConnection always returns it.
        connection = DriverManager.getConnection(this.database, properties);

        // A reading connector marks the connection read-only.
        connection.setReadOnly(!readWrite);
        connection.setAutoCommit(true);
    }

    /**
     * The URL of the database. 
     */
    public String getDatabaseURL() {
      return database;
    }

    /**
     * The SQL {@link Connection connection} used to extract
     * series from the {@link #database database}.
     */
    public Connection getConnection() {
      return connection;
    }

    /**
     * Close the SQL connection initiated at time of
     * construction.
     */
    public void close() {

        try {
            componentHelper.logger.log(Level.FINE, componentHelper.logName, 
                "close()", "Closing SQL connection to \"" + database + "\".");

            // A failure while closing is logged and not rethrown, so close() never throws.
            connection.close();
        } catch(Exception e) {
            final String desc = "Problem: " + e.getMessage() + ".";
            componentHelper.logger.log(Level.SEVERE, componentHelper.name, "close()", desc, e);
        }
    }

}
