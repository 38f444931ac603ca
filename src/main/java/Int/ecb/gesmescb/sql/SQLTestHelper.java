/*
 * Supports JUnit tests against an embedded Derby database kept in a fresh temporary directory.
 * setUp must run first: it creates the directory, points derby.system.home at it and loads the
 * embedded driver, and only then can createConnection open or create the testDB database there.
 * executeStatements runs SQL and verifyQueryResult compares a query's rows cell by cell with an
 * expected table, each turning SQL errors into assertion failures. The overloads without a
 * connection open one per call and close it afterwards. tearDown shuts the engine down,
 * deregisters the driver, clears the property and deletes the directory tree.
 */
package Int.ecb.gesmescb.sql;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Properties;

import junit.framework.Assert;

import org.apache.derby.jdbc.EmbeddedDriver;

/*
 * Provide common functionality for Derby test cases for java unit testing
 */
class SQLTestHelper extends Assert {

    /** URL to local Derby database */
    protected static final String DB_URL_BASE= "jdbc:derby:testDB";
    /** Simple test password and user */
    protected static final String USER= "test";
    protected static final String PASSWORD= "testword";
    public final String name;
    /**
     * Credentials passed to every connection; filled once in the constructor.
     */
    private final Properties properties;
    private File testDB;
    private Driver driver;

    public SQLTestHelper(final String name) {
        this.name= name;
        this.properties= new Properties();
        this.properties.put("user", USER);
        this.properties.put("password", PASSWORD);
        this.testDB= null;
        this.driver= null;
    }

    protected void setUp() {
        try {
            // createTempFile reserves a unique name; the placeholder file is deleted and a
            // directory is made under the same name, so each run gets its own empty Derby home.
            this.testDB= File.createTempFile(name + "_test.", ".dbd");
            assertTrue("Delete local DB placeholder", this.testDB.delete());
            assertTrue("Create local DB directory", this.testDB.mkdir());
            // Set before the driver is instantiated, because Derby reads its system home when the
            // engine boots; the relative database name testDB then resolves inside this directory.
            System.setProperty("derby.system.home", this.testDB.getPath());
            this.driver= new EmbeddedDriver();
        } catch (IOException ioe) {
            fail("Creating test area failed: " + ioe);
        }
    }

    public Connection createConnection() throws SQLException {
        // create=true makes Derby create testDB on first connect and open it later; with
        // autocommit each statement is committed at once, so other connections see its effect.
        final Connection connection=
            DriverManager.getConnection(DB_URL_BASE + ";create=true", properties);
        connection.setAutoCommit(true);
        return connection;
    }

    public void verifyQueryResult(
        final Connection connection, final String query, final Object[][] expected) {
        try {
            final Statement statement= connection.createStatement();
            final ResultSet resultSet;
            try {
                resultSet= statement.executeQuery(query);
            } catch (SQLException sqle) {
                // When the query fails, the finally below has not been entered yet, so the
                // statement is closed here before the exception reaches the outer handler.
                statement.close();
                throw sqle;
            }
            try {
                for (int i= 0; i < expected.length; i++) {
                    // Each expected row must exist; cell j is read from column j + 1 because JDBC
                    // columns are 1-based, and the class of the expected value picks the getter
                    // and the comparison.
                    assertTrue("Row[" + i + "] expected", resultSet.next());
                    for (int j= 0; j < expected[i].length; j++) {
                        if (expected[i][j] == null) {
                            assertNull("Null compare row=" + i + " column=" + j +
                                " value=" + resultSet.getObject(j + 1),
                                resultSet.getObject(j + 1));
                        } else if (expected[i][j] instanceof String)
                            assertEquals("String compare row=" + i + " column=" + j,
                                (String)expected[i][j], resultSet.getString(j + 1));
                        else if (expected[i][j] instanceof Integer)
                            assertEquals("Integer compare row=" + i + " column=" + j,
                                ((Integer)expected[i][j]).intValue(), resultSet.getInt(j + 1));
                        else if (expected[i][j] instanceof Double)
                            assertEquals("Double compare row=" + i + " column=" + j,
                                ((Double)expected[i][j]).doubleValue(),
                                resultSet.getDouble(j + 1), 0.0);
                        else if (expected[i][j] instanceof Date)
                            assertEquals("Date compare row=" + i + " column=" + j,
                                (Date)expected[i][j], resultSet.getTimestamp(j + 1));
                        else if (expected[i][j] instanceof Boolean)
                            assertEquals("Boolean compare row=" + i + " column=" + j,
                                ((Boolean)expected[i][j]).booleanValue(), resultSet.getBoolean(j + 1));
                        else
                            fail("Unimplemented datatype " +
                                expected[i][j].getClass() + " row=" + i + " column=" + j);
                    }
                    // Reading one column past the expected width must throw SQLException; if it
                    // succeeds, the row has extra columns, e.g. a 3-column result checked against
                    // 2 expected cells.
                    try {
                        resultSet.getString(expected[i].length + 1);
                        fail("Too many columns reported");
                    } catch (SQLException se) {
                        // the expected result
                    }
                }
                // No row may follow the expected ones, so an empty expected array requires an
                // empty result.
                assertTrue("No more rows expected", !resultSet.next());
            } finally {
                // fail throws an error, not SQLException, so this finally still closes the result
                // set and statement when an assertion fails.
                resultSet.close();
                statement.close();
            }
        } catch (SQLException sqle) {
            fail("Querying SQL failed at query: \"" + query +"\": " + sqle);
        }
    }

    public void verifyQueryResult(final String query, final Object[][] expected) {
        try {
            final Connection connection= createConnection();
            try {
                verifyQueryResult(connection, query, expected);
            } finally {
                connection.close();
            }
        } catch (SQLException sqle) {
            fail("Creating or closing SQL connection failed: " + sqle);
        }
    }

    public void executeStatements(
        final Connection connection, final String[] statements, final boolean ignoreExceptions) {
        try {
            final Statement statement= connection.createStatement();
            try {
                // One Statement runs the strings in order. With ignoreExceptions a failure goes to
                // standard error and the loop continues; otherwise fail stops at the first error
                // and later statements never run.
                for (int i= 0; i < statements.length; i++) {
                    try {
                        statement.execute(statements[i]);
                    } catch (SQLException sqle) {
                        if (ignoreExceptions)
                            System.err.println("Warning: SQL statement[" + i + "]: \"" +
                                statements[i] + "\": " + sqle);
                        else
                            fail("Executing SQL failed at statement[" + i + "]: \"" +
                                statements[i] + "\": " + sqle);
                    }
                }
            } finally {
                statement.close();
            }
        } catch (SQLException sqle) {
            if (ignoreExceptions)
                System.err.println("Warning: SQL statements: " + sqle);
            else
                fail("Executing SQL failed: " + sqle);
        }
    }

    public void executeStatements(final String[] statements, final boolean ignoreExceptions) {
        try {
            final Connection connection= createConnection();
            try {
                executeStatements(connection, statements, ignoreExceptions);
            } finally {
                connection.close();
            }
        } catch (SQLException sqle) {
            fail("Creating or using or closing SQL connection failed: " + sqle);
        }
    }

    public void tearDown() {
        try {
            // Shut down the engine so the next setUp boots it with its own home
            SQLConnectorTest.shutdownDerby();
            // Deregister the embedded driver
            DriverManager.deregisterDriver(driver);
            final Properties properties= System.getProperties();
            properties.remove("derby.system.home");
// Deletion comes last, after the engine shutdown and driver deregistration.
assertTrue("Delete local DB directory", recursiveDelete(this.testDB));
        } catch (SQLException sqle) {
            fail("Removing test db failed: " + sqle);
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory; each failure
     * is ANDed into the result without stopping the other deletions, so true means every entry was
     * removed.
     */
    private static boolean recursiveDelete(final File file) {
        boolean success= true;
        if(file.isDirectory()) {
          File[] children= file.listFiles();
          for(int i= 0; i < children.length; i++)
              success&= recursiveDelete(children[i]);
        }
        return success&= file.delete();
    }

}
