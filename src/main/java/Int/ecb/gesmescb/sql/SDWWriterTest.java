package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.Metabase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test program for {@link SDWWriter}: loads into the tables of data set DS1 of schema SDWTEST
  * on Derby, with the datamgmt schema of sdw-derby.sql.
  */
public class SDWWriterTest extends TestCase {
	/**
	 * Preference prefix of the writer named "sdw".
	 */
	private static final String PREFIX = SDWWriter.class.getName() + ".sdw.";
	
	/**
	 * Key family TST/KFT: FREQ and REF_AREA, observation attribute OBS_COM, series attribute
	 * TITLE and sibling group attribute UNIT.
	 */
	private static final KeyFamily KFT = new KeyFamily("KFT", "name", "desc", new Date(0),
		new KeyFamilyComponent[] {
			new KeyFamilyComponent("FREQ"         ,"13" ,"1","AN1"    ,"2",""  ,"CL_FREQ"),
			new KeyFamilyComponent("REF_AREA"     ,"4"  ,"2","AN2"    ,"2",""  ,"CL_AREA"),
			new KeyFamilyComponent("TIME_PERIOD"  ,"1"  ,"3","AN..35" ,"2",""  ,""),
			new KeyFamilyComponent("TIME_FORMAT"  ,"1"  ,"4","AN3"    ,"2",""  ,""),
			new KeyFamilyComponent("OBS_VALUE"    ,"3"  ,"5","AN..15" ,"2",""  ,""),
			new KeyFamilyComponent("OBS_STATUS"   ,"3"  ,"6","AN1"    ,"2",""  ,"CL_OBS_STATUS"),
			new KeyFamilyComponent("OBS_CONF"     ,"3"  ,"7","AN1"    ,"2",""  ,"CL_OBS_CONF"),
			new KeyFamilyComponent("OBS_PRE_BREAK","3"  ,"8","AN..15" ,"2",""  ,""),
			new KeyFamilyComponent("OBS_COM"      ,"Z09",""  ,"AN..50","1","5" ,""),
			new KeyFamilyComponent("TITLE"        ,"Z09",""  ,"AN..70","1","4" ,""),
			new KeyFamilyComponent("UNIT"         ,"Z09",""  ,"AN..10","1","9" ,"CL_UNIT")
		});
	
	/**
	 * Loading tables of DS1 as SDWLayout fills them, and the data set tables of
	 * DataManagement.integrateChanges, with the column types of sdw-dataset-derby.sql.
	 */
	private static final String[] TABLES = {
		"CREATE SCHEMA SDWTEST",
		"CREATE TABLE SDWTEST.DS1_OBS_TMP (FREQUENCY VARCHAR(1), OBS_DATE TIMESTAMP, REF_AREA VARCHAR(2), "+
			"SERIES_KEY VARCHAR(40), OBS_VALUE VARCHAR(24), OBS_STATUS VARCHAR(1), OBS_CONF VARCHAR(1), "+
			"OBS_PRE_BREAK VARCHAR(24), OBS_COM VARCHAR(50), SEQ_ID INTEGER, DT TIMESTAMP)",
		"CREATE TABLE SDWTEST.DS1_SERIES_TMP (FREQUENCY VARCHAR(1), REF_AREA VARCHAR(2), TITLE VARCHAR(70), "+
			"UNIT VARCHAR(10), SEQ_ID INTEGER, DT TIMESTAMP, SERIES_KEY VARCHAR(40), SIBLING_KEY VARCHAR(40))",
		"CREATE TABLE SDWTEST.DS1_DEL_TMP (OBS_DATE TIMESTAMP, \"KEY\" VARCHAR(40), ISSIBLING BOOLEAN, "+
			"SEQ_ID INTEGER, DT TIMESTAMP)",
		"CREATE TABLE SDWTEST.DS1_OBS (FREQUENCY VARCHAR(1), OBS_DATE TIMESTAMP NOT NULL, REF_AREA VARCHAR(2), "+
			"SERIES_KEY VARCHAR(40) NOT NULL, OBS_VALUE VARCHAR(24), OBS_STATUS VARCHAR(1), OBS_CONF VARCHAR(1), "+
			"OBS_PRE_BREAK VARCHAR(24), OBS_COM VARCHAR(50), DT TIMESTAMP, PRIMARY KEY (SERIES_KEY, OBS_DATE))",
		"CREATE TABLE SDWTEST.DS1_SERIES (FREQUENCY VARCHAR(1), REF_AREA VARCHAR(2), TITLE VARCHAR(70), "+
			"UNIT VARCHAR(10), DT TIMESTAMP, SERIES_KEY VARCHAR(40) NOT NULL, SIBLING_KEY VARCHAR(40), "+
			"PRIMARY KEY (SERIES_KEY))"
	};
	
	private static final String OBS_QUERY =
		"SELECT SERIES_KEY, CHAR(DATE(OBS_DATE)), FREQUENCY, REF_AREA, OBS_VALUE, OBS_STATUS, OBS_CONF, "+
		"OBS_PRE_BREAK, OBS_COM FROM SDWTEST.DS1_OBS ORDER BY SERIES_KEY, OBS_DATE";
	
	private static final String SERIES_QUERY =
		"SELECT SERIES_KEY, SIBLING_KEY, FREQUENCY, REF_AREA, TITLE, UNIT FROM SDWTEST.DS1_SERIES "+
		"ORDER BY SERIES_KEY";
	
	private static final String TMP_QUERY =
		"SELECT (SELECT COUNT(*) FROM SDWTEST.DS1_OBS_TMP), (SELECT COUNT(*) FROM SDWTEST.DS1_SERIES_TMP), "+
		"(SELECT COUNT(*) FROM SDWTEST.DS1_DEL_TMP) FROM SYSIBM.SYSDUMMY1";
	
	private static final Object[][] NO_ROWS = new Object[0][];
	
	private static final Object[][] EMPTY_TMP = {{new Integer(0), new Integer(0), new Integer(0)}};
	
	/**
	 * Observations of the first load: the value-level refresh keeps them all.
	 */
	private static final Object[][] FIRST_OBS = {
		{"DS1.M.DE", "2001-01-01", "M", "DE", new Double(7.0), "A", "F", null, null},
		{"DS1.M.U2", "2001-01-01", "M", "U2", new Double(1.5), "A", "F", null, null},
		{"DS1.M.U2", "2001-02-01", "M", "U2", new Double(2.5), "E", "F", new Double(2.0), "estimated"},
		{"DS1.M.U2", "2001-03-01", "M", "U2", new Double(3.5), "A", "F", null, null}};
	
	private static final Object[][] FIRST_SERIES = {
		{"DS1..U2", "DS1..U2", null, "U2", null, "EUR"},
		{"DS1.M.U2", "DS1..U2", "M", "U2", "Title of U2", null}};
	
	/**
	 * Creates the test database directory and removes it again.
	 */
	private final SQLTestHelper testHelper;
	
	/** Standard constructor for JUnit Test cases.
	  */
	public SDWWriterTest(final String name) {
		super(name);
		testHelper = new SQLTestHelper("sdwwriter");
	}// SDWWriterTest
	
	/** Retrieve the test suite for this class.
	  * @return The test suite.
	  */
	public static Test suite() {
		return new TestSuite(SDWWriterTest.class);
	}// suite
	
	/** Run the test suite.
	  * @param args The command line arguments.
	  */
	public static void main(final String [] args) {
		TestRunner.main(new String [] {SDWWriterTest.class.getName()});
	}// main
	
	/**
	 * Creates the database objects, puts KFT into the metabase and sets the writer's preferences.
	 */
	protected void setUp() throws SQLException {
		SQLConnectorTest.shutdownDerby();
		testHelper.setUp();
		final Connection connection = testHelper.createConnection();
		testHelper.executeStatements(connection, SDWLockerTest.readScript("sdw-derby.sql"), false);
		testHelper.executeStatements(connection, TABLES, false);
		connection.close();
		
		final Metabase metabase = Metabase.getMetabase();
		metabase.handle(new MessageBegin("MREF000001", "4F0", "4F1", "TST", "73", "", new Contact[0],
			"", "", "200101010000", "", "", ""));
		metabase.handle(KFT);
		metabase.handle(new MessageEnd("MREF000001"));
		
		System.setProperty(PREFIX + "destination", SQLTestHelper.DB_URL_BASE);
		System.setProperty(PREFIX + "user", SQLTestHelper.USER);
		System.setProperty(PREFIX + "password", SQLTestHelper.PASSWORD);
		System.setProperty(PREFIX + "schema", "SDWTEST");
		System.setProperty(PREFIX + "processId", "sdwwritertest");
		System.setProperty(PREFIX + "maxLockAttempts", "2");
		System.setProperty(PREFIX + "lockWaitingTime", "0.01");
	}// setUp
	
	protected void tearDown() {
		final Properties props = System.getProperties();
		props.remove(PREFIX + "destination");
		props.remove(PREFIX + "user");
		props.remove(PREFIX + "password");
		props.remove(PREFIX + "schema");
		props.remove(PREFIX + "processId");
		props.remove(PREFIX + "maxLockAttempts");
		props.remove(PREFIX + "lockWaitingTime");
		props.remove(PREFIX + "refreshLevel");
		SQLConnectorTest.shutdownDerby();
		testHelper.tearDown();
	}// tearDown
	
	/** A first load integrates series, observations and attributes, and empties the loading
	  * tables and the lock register.
	  */
	public void testLoad() throws SQLException {
		firstLoad();
		testHelper.verifyQueryResult(OBS_QUERY, FIRST_OBS);
		testHelper.verifyQueryResult(SERIES_QUERY, FIRST_SERIES);
		testHelper.verifyQueryResult(TMP_QUERY, EMPTY_TMP);
		testHelper.verifyQueryResult("SELECT * FROM datamgmt.update_register", NO_ROWS);
		testHelper.verifyQueryResult(
			"SELECT schema_name, dataset, refresh_level, data_version, TRIM(CHAR(release_date)), dataset_position "+
			"FROM datamgmt.releases",
			new Object[][] {{"SDWTEST", "DS1", new Integer(0), "NONE", "2002-03-14 00:15:00.0", new Integer(0)}});
	}// testLoad
	
	/** At value level a later load changes only the values it carries.
	  */
	public void testRefreshValue() throws SQLException {
		firstLoad();
		load(false, "7", new Object[] {
			new TimeSeries("M.U2", "200102", "610", new Observation[] {
				new Observation("9", "A", "F", "")}),
			new Attribute("M.U2", "", "", "TITLE", "New title")});
		testHelper.verifyQueryResult(OBS_QUERY, new Object[][] {
			FIRST_OBS[0],
			FIRST_OBS[1],
			{"DS1.M.U2", "2001-02-01", "M", "U2", new Double(9.0), "A", "F", new Double(2.0), "estimated"},
			FIRST_OBS[3]});
		testHelper.verifyQueryResult(SERIES_QUERY, new Object[][] {
			FIRST_SERIES[0],
			{"DS1.M.U2", "DS1..U2", "M", "U2", "New title", null}});
	}// testRefreshValue
	
	/** At series level the series loaded replace the stored ones.
	  */
	public void testRefreshSeries() throws SQLException {
		firstLoad();
		System.setProperty(PREFIX + "refreshLevel", "series");
		load(false, "7", new Object[] {
			new TimeSeries("M.U2", "200104", "610", new Observation[] {
				new Observation("4", "A", "F", "")})});
		testHelper.verifyQueryResult(OBS_QUERY, new Object[][] {
			FIRST_OBS[0],
			{"DS1.M.U2", "2001-04-01", "M", "U2", new Double(4.0), "A", "F", null, null}});
		testHelper.verifyQueryResult(SERIES_QUERY, FIRST_SERIES);
	}// testRefreshSeries
	
	/** At data set level the load replaces the whole data set.
	  */
	public void testRefreshDataset() throws SQLException {
		firstLoad();
		System.setProperty(PREFIX + "refreshLevel", "dataset");
		load(false, "7", new Object[] {
			new TimeSeries("M.DE", "200102", "610", new Observation[] {
				new Observation("8", "A", "F", "")})});
		testHelper.verifyQueryResult(OBS_QUERY, new Object[][] {
			{"DS1.M.DE", "2001-02-01", "M", "DE", new Double(8.0), "A", "F", null, null}});
		testHelper.verifyQueryResult(SERIES_QUERY, NO_ROWS);
	}// testRefreshDataset
	
	/** A missing value "-" (value and pre-break value) is integrated beside the others.
	  */
	public void testMissingValue() throws SQLException {
		load(false, "7", new Object[] {
			new TimeSeries("M.DE", "200101200102", "710", new Observation[] {
				new Observation("7", "A", "F", ""),
				new Observation("-", "M", "F", "-")})});
		testHelper.verifyQueryResult(OBS_QUERY, new Object[][] {
			FIRST_OBS[0],
			{"DS1.M.DE", "2001-02-01", "M", "DE", "NaN", "M", "F", "NaN", null}});
	}// testMissingValue
	
	/** A delete message removes whole series, single observations and attributes.
	  */
	public void testDelete() throws SQLException {
		firstLoad();
		load(false, "6", new Object[] {
			new TimeSeries("M.DE", "", "", new Observation[0]),
			new TimeSeries("M.U2", "200103", "610", new Observation[] {
				new Observation("3.5", "A", "F", "")}),
			new Attribute("M.U2", "200102", "610", "OBS_COM", "estimated"),
			new Attribute(".U2", "", "", "UNIT", "EUR")});
		testHelper.verifyQueryResult(OBS_QUERY, new Object[][] {
			FIRST_OBS[1],
			{"DS1.M.U2", "2001-02-01", "M", "U2", new Double(2.5), "E", "F", new Double(2.0), null}});
		testHelper.verifyQueryResult(SERIES_QUERY, new Object[][] {
			{"DS1..U2", "DS1..U2", null, "U2", null, null},
			FIRST_SERIES[1]});
		testHelper.verifyQueryResult(TMP_QUERY, EMPTY_TMP);
	}// testDelete
	
	/** A test interchange is not integrated: the loading tables are emptied.
	  */
	public void testTestInterchange() throws SQLException {
		load(true, "7", new Object[] {
			new TimeSeries("M.DE", "200101", "610", new Observation[] {
				new Observation("7", "A", "F", "")})});
		testHelper.verifyQueryResult(OBS_QUERY, NO_ROWS);
		testHelper.verifyQueryResult(TMP_QUERY, EMPTY_TMP);
		testHelper.verifyQueryResult("SELECT * FROM datamgmt.update_register", NO_ROWS);
		testHelper.verifyQueryResult("SELECT * FROM datamgmt.releases", NO_ROWS);
	}// testTestInterchange
	
	/** Without the lock nothing is loaded, and the holder keeps its lock.
	  */
	public void testLockRefused() throws SQLException {
		final Connection connection = testHelper.createConnection();
		final SDWLocker holder = new SDWLocker(connection, "SDWTEST", "DS1", "holder");
		assertTrue("Holder gets the lock", holder.request());
		firstLoad();
		testHelper.verifyQueryResult(OBS_QUERY, NO_ROWS);
		testHelper.verifyQueryResult(TMP_QUERY, EMPTY_TMP);
		testHelper.verifyQueryResult(connection,
			"SELECT schema_name, dataset, component FROM datamgmt.update_register",
			new Object[][] {{"SDWTEST", "DS1", "holder"}});
		assertTrue("Holder keeps the lock", holder.request());
		holder.release();
		connection.close();
	}// testLockRefused
	
	// The load behind FIRST_OBS and FIRST_SERIES:
	private void firstLoad() throws SQLException {
		load(false, "7", new Object[] {
			new TimeSeries("M.U2", "200101200103", "710", new Observation[] {
				new Observation("1.5", "A", "F", ""),
				new Observation("2.5", "E", "F", "2.0"),
				new Observation("3.5", "A", "F", "")}),
			new Attribute("M.U2", "200102", "610", "OBS_COM", "estimated"),
			new Attribute("M.U2", "", "", "TITLE", "Title of U2"),
			new Attribute(".U2", "", "", "UNIT", "EUR"),
			new TimeSeries("M.DE", "200101", "610", new Observation[] {
				new Observation("7", "A", "F", "")})});
	}// firstLoad
	
	// Send one interchange holding one DS1 message with the given action and events to a new
	// writer, then close it:
	private void load(final boolean test, final String action, final Object[] events) throws SQLException {
		final SDWWriter writer = new SDWWriter("sdw");
		writer.handle(new InterchangeBegin("IREF000001", "4F0", "4F1", "020314:0015", test));
		writer.handle(new MessageBegin("MREF000001", "4F0", "4F1", "TST", "74", "", new Contact[0],
			"DS1", action, "200203140015", "", "", "KFT"));
		for (int i = 0; i < events.length; i++) {
			if (events[i] instanceof TimeSeries) {
				writer.handle((TimeSeries) events[i]);
			} else {
				writer.handle((Attribute) events[i]);
			}// if
		}// for i
		writer.handle(new MessageEnd("MREF000001"));
		writer.handle(new InterchangeEnd("IREF000001"));
		writer.close();
	}// load
}// SDWWriterTest
