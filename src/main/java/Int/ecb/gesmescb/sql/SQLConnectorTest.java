package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.util.ComponentHelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test program for {@link SQLConnector} on an embedded Derby database.
  */
public class SQLConnectorTest extends TestCase {
	/**
	 * Preference prefix of the helper named "conn" that the tests give to the connector: the
	 * preferences belong to the component, this test.
	 */
	private static final String PREFIX = SQLConnectorTest.class.getName() + ".conn.";
	
	/**
	 * Creates the test database directory and removes it again.
	 */
	private final SQLTestHelper testHelper;
	
	/** Standard constructor for JUnit Test cases.
	  */
	public SQLConnectorTest(final String name) {
		super(name);
		testHelper = new SQLTestHelper("sqlconnector");
	}// SQLConnectorTest
	
	/** Retrieve the test suite for this class.
	  * @return The test suite.
	  */
	public static Test suite() {
		return new TestSuite(SQLConnectorTest.class);
	}// suite
	
	/** Run the test suite.
	  * @param args The command line arguments.
	  */
	public static void main(final String [] args) {
		TestRunner.main(new String [] {SQLConnectorTest.class.getName()});
	}// main
	
	/**
	 * A Derby system still running from an earlier test keeps its old derby.system.home, so it is
	 * shut down before the helper sets a new one.
	 */
	protected void setUp() {
		shutdownDerby();
		testHelper.setUp();
		System.setProperty(PREFIX + "driver", "org.apache.derby.jdbc.EmbeddedDriver");
		System.setProperty(PREFIX + "user", SQLTestHelper.USER);
		System.setProperty(PREFIX + "password", SQLTestHelper.PASSWORD);
	}// setUp
	
	protected void tearDown() {
		final Properties props = System.getProperties();
		props.remove(PREFIX + "driver");
		props.remove(PREFIX + "user");
		props.remove(PREFIX + "password");
		props.remove(PREFIX + "source");
		props.remove(PREFIX + "destination");
		shutdownDerby();
		testHelper.tearDown();
	}// tearDown
	
	/** A reading connector takes the "source" preference and gives a read-only connection.
	  */
	public void testSource() throws SQLException {
		System.setProperty(PREFIX + "source", SQLTestHelper.DB_URL_BASE + ";create=true");
		System.setProperty(PREFIX + "destination", "jdbc:derby:noSuchDB");
		final SQLConnector connector = new SQLConnector(new ComponentHelper("conn", this), null, false);
		assertEquals("URL", SQLTestHelper.DB_URL_BASE + ";create=true", connector.getDatabaseURL());
		final Connection connection = connector.getConnection();
		assertTrue("Read only", connection.isReadOnly());
		assertTrue("Auto commit", connection.getAutoCommit());
		assertEquals("User", SQLTestHelper.USER.toUpperCase(), connection.getMetaData().getUserName().toUpperCase());
		testHelper.verifyQueryResult(connection, "VALUES 1", new Object[][] {{new Integer(1)}});
		final Statement statement = connection.createStatement();
		try {
			statement.executeUpdate("CREATE TABLE t (a INTEGER)");
			fail("Read only connection wrote");
		} catch (SQLException e) {
			// the expected result
		} finally {
			statement.close();
		}// try
		connector.close();
		assertTrue("Closed", connection.isClosed());
	}// testSource
	
	/** A writing connector given a database ignores the preferences and can write.
	  */
	public void testDestinationArgument() throws SQLException {
		System.setProperty(PREFIX + "destination", "jdbc:derby:noSuchDB");
		final SQLConnector connector = new SQLConnector(new ComponentHelper("conn", this),
			SQLTestHelper.DB_URL_BASE + ";create=true", true);
		assertEquals("URL", SQLTestHelper.DB_URL_BASE + ";create=true", connector.getDatabaseURL());
		final Connection connection = connector.getConnection();
		assertTrue("Read write", !connection.isReadOnly());
		final Statement statement = connection.createStatement();
		statement.executeUpdate("CREATE TABLE t (a INTEGER)");
		statement.executeUpdate("INSERT INTO t VALUES (7)");
		statement.close();
		connector.close();
		// Auto commit kept the row:
		testHelper.verifyQueryResult("SELECT a FROM t", new Object[][] {{new Integer(7)}});
	}// testDestinationArgument
	
	/** Without database argument nor preference the connector cannot be built.
	  */
	public void testNoDatabase() throws SQLException {
		try {
			new SQLConnector(new ComponentHelper("conn", this), null, true);
			fail("Connector without database");
		} catch (NullPointerException e) {
			assertTrue("Message", e.getMessage().indexOf("destination") >= 0);
		}// try
	}// testNoDatabase
	
	/** Shut the embedded Derby system down, if it runs, so that the next connection boots it
	  * again with the current derby.system.home.
	  */
	static void shutdownDerby() {
		try {
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException e) {
			// XJ015 is the normal answer of a shut down; no suitable driver means none ran.
		}// try
	}// shutdownDerby
}// SQLConnectorTest
