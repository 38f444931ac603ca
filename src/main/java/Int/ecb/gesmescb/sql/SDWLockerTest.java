package Int.ecb.gesmescb.sql;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test program for {@link SDWLocker} on the datamgmt schema of sdw-derby.sql.
  */
public class SDWLockerTest extends TestCase {
	/**
	 * Creates the test database directory and removes it again.
	 */
	private final SQLTestHelper testHelper;
	
	/** Standard constructor for JUnit Test cases.
	  */
	public SDWLockerTest(final String name) {
		super(name);
		testHelper = new SQLTestHelper("sdwlocker");
	}// SDWLockerTest
	
	/** Retrieve the test suite for this class.
	  * @return The test suite.
	  */
	public static Test suite() {
		return new TestSuite(SDWLockerTest.class);
	}// suite
	
	/** Run the test suite.
	  * @param args The command line arguments.
	  */
	public static void main(final String [] args) {
		TestRunner.main(new String [] {SDWLockerTest.class.getName()});
	}// main
	
	protected void setUp() throws SQLException {
		SQLConnectorTest.shutdownDerby();
		testHelper.setUp();
		final Connection connection = testHelper.createConnection();
		testHelper.executeStatements(connection, readScript("sdw-derby.sql"), false);
		connection.close();
	}// setUp
	
	protected void tearDown() {
		SQLConnectorTest.shutdownDerby();
		testHelper.tearDown();
	}// tearDown
	
	/** The component registered first for a data set holds its lock until it releases it.
	  */
	public void testRequestRelease() throws SQLException {
		final Connection connection = testHelper.createConnection();
		final SDWLocker first = new SDWLocker(connection, "SDW", "DS1", "first");
		final SDWLocker second = new SDWLocker(connection, "SDW", "DS1", "second");
		final SDWLocker other = new SDWLocker(connection, "SDW", "DS2", "second");
		assertTrue("Second waits", !second.request());
		assertTrue("First gets the lock", first.request());
		assertTrue("First keeps the lock", first.request());
		assertTrue("Other data set", other.request());
		assertTrue("Second still waits", !second.request());
		testHelper.verifyQueryResult(connection,
			"SELECT schema_name, dataset, component FROM datamgmt.update_register ORDER BY registration_id",
			new Object[][] {
				{"SDW", "DS1", "first"},
				{"SDW", "DS1", "second"},
				{"SDW", "DS2", "second"}});
		first.release();
		assertTrue("Second gets the lock", second.request());
		assertTrue("First lost the lock", !first.request());
		second.release();
		other.release();
		testHelper.verifyQueryResult(connection, "SELECT * FROM datamgmt.update_register", new Object[0][]);
		assertTrue("Auto commit restored", connection.getAutoCommit());
		connection.close();
	}// testRequestRelease
	
	/** Registering again keeps the place in the queue; names with quotes pass unchanged.
	  */
	public void testRegisterAgainAndQuotes() throws SQLException {
		final Connection connection = testHelper.createConnection();
		final SDWLocker first = new SDWLocker(connection, "S'1", "D'S", "it's");
		final SDWLocker second = new SDWLocker(connection, "S'1", "D'S", "other");
		new SDWLocker(connection, "S'1", "D'S", "it's");
		assertTrue("First gets the lock", first.request());
		assertTrue("Second waits", !second.request());
		testHelper.verifyQueryResult(connection,
			"SELECT schema_name, dataset, component FROM datamgmt.update_register ORDER BY registration_id",
			new Object[][] {
				{"S'1", "D'S", "it's"},
				{"S'1", "D'S", "other"}});
		connection.close();
	}// testRegisterAgainAndQuotes
	
	/** A failing strategy is rolled back and its exception passed on.
	  */
	public void testExecuteAtomically() throws SQLException {
		final Connection connection = testHelper.createConnection();
		final Statement statement = connection.createStatement();
		statement.executeUpdate("CREATE TABLE t (a INTEGER)");
		statement.close();
		final SDWLocker locker = new SDWLocker(connection, "SDW", "DS1", "atomic");
		locker.executeAtomically(new ProcedureStrategy("datamgmt.unregister_update('SDW','DS1','atomic')"));
		testHelper.verifyQueryResult(connection, "SELECT * FROM datamgmt.update_register", new Object[0][]);
		final SQLException failure = new SQLException("failure");
		try {
			locker.executeAtomically(new ConnectionStrategy() {
				public void executeOn(final Connection connection) throws SQLException {
					final Statement insert = connection.createStatement();
					insert.executeUpdate("INSERT INTO t VALUES (1)");
					insert.close();
					throw failure;
				}
			});
			fail("Exception expected");
		} catch (SQLException e) {
			assertSame("Exception passed on", failure, e);
		}// try
		testHelper.verifyQueryResult(connection, "SELECT a FROM t", new Object[0][]);
		assertTrue("Auto commit restored", connection.getAutoCommit());
		connection.close();
	}// testExecuteAtomically
	
	/** Read the statements of an ij script beside this class: lines starting with "--" are
	  * comments, statements end with ";".
	  * @param name The resource name.
	  * @return The statements without their terminators.
	  */
	static String[] readScript(final String name) {
		final InputStream stream = SDWLockerTest.class.getResourceAsStream(name);
		assertNotNull("Script " + name, stream);
		final List statements = new ArrayList();
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			StringBuffer statement = new StringBuffer();
			for (String line = reader.readLine(); null != line; line = reader.readLine()) {
				if (line.trim().startsWith("--")) {
					continue;
				}// if
				statement.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					final String text = statement.toString().trim();
					statements.add(text.substring(0, text.length() - 1));
					statement = new StringBuffer();
				}// if
			}// for
			reader.close();
		} catch (IOException e) {
			fail("Reading script " + name + " failed: " + e);
		}// try
		return (String[]) statements.toArray(new String[statements.size()]);
	}// readScript
}// SDWLockerTest
