/*
 * Tests SDPEDeleter's three delete operations against a freshly created FAME database in format
 * version "4", checking what each operation leaves in the database. setUp first feeds a minimal
 * interchange through TestEventSource into the shared Metabase. It then creates the database file
 * and builds the deleter around it and a delete-message header. tearDown closes and removes the
 * file, so every test starts from an empty database. Each test calls one deleter method, asserts
 * it returns true, then reads the written object back by name to check its type, frequency, date
 * range and observation status.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.util.ComponentHelper;

import com.fame.timeiq.Scalar;
import com.fame.timeiq.Series;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.dates.DateHelper;
import com.fame.timeiq.dates.TiqFrequency;

import java.io.File;
import java.util.Properties;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;


public class SDPEDeleterFAME10Test extends TestCase {
	/**
	 * Database, file and deleter are recreated by setUp before each test method.
	 */
	FAMEDb fameDb;
	File file;
	SDPEDeleter deleter;
	/**
	 * Fixed path where setUp creates the database and from which tearDown deletes it.
	 */
	String fileName = "/tmp/SDPEDeleterTest.db";
	/**
	 * Passed as the "dbVersion" open property; SDPEDeleterTest runs the same checks with "3".
	 */
	private static String formatDbVersion = "4";

	public SDPEDeleterFAME10Test(String name) {
		super(name);
	}

	protected void setUp() {
		System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
		System.setProperty(".level", "ALL");
		System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
		System.setProperty("Int.ecb.logging.ConsoleHandler.level", "INFO");

		// Load the data into the data base
		//
		TestEventSource testEventSource = new TestEventSource();
		// Registers code list CL_FREQ with codes M and Q, the two frequency prefixes that every
		// series key used below begins with.
		testEventSource.addListener(Metabase.getMetabase(), true);
		testEventSource.dispatch(
			new Object[] {
				new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false),
				new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "", new Contact[] {}),
				new CodeList("CL_FREQ", "", "", new String[] {"M", "Q"}, new String[] {"", ""}),
				new MessageEnd("MREF0001"),
				new InterchangeEnd("IREF0001")
			});

		// Create a temporary FAMEDb file
		fameDb = new FAMEDb("");
		Properties props = new Properties();
		// CREATE mode makes a new database file at fileName instead of opening an existing one.
		props.put("mode", "CREATE");
		props.put("dbVersion", formatDbVersion);
		fameDb.open(fileName, props);

		// Every object the tests read back is named with a "BOP." prefix, matching the "BOP" value
		// passed in this header.
		MessageBegin messageBegin = new MessageBegin("MREF00001", "DE2", "4F0", "ECB", "74", "test", new Contact[]{}, "BOP", "6", "", "","", "ECB_BOP1");
		deleter = new SDPEDeleter(new ComponentHelper("", this), fameDb, messageBegin); 
	}
	
	protected void tearDown() {
		// Closing first releases the database before its file is deleted.
		fameDb.close(false);
		try {
			File file = new File(fileName);
			// File.delete reports failure by returning false, which is not checked here; only an
			// exception, such as a SecurityException, fails the test.
			file.delete();
		}
		catch (Exception ex) {
			Assert.fail(ex.getMessage());
		}
	}

 	public static Test suite() {
		// The suite holds every public test method of this class.
		return new TestSuite(loadClass("Int.ecb.gesmescb.fame.SDPEDeleterFAME10Test"));
	}
	
	public static void main(String[] args) {
		String[] testCaseNames;
		
		testCaseNames = new String[1];
		// TestRunner.main takes class names, so the class is loaded and its name is passed on.
		testCaseNames[0] = loadClass("Int.ecb.gesmescb.fame.SDPEDeleterFAME10Test").getName();
		TestRunner.main(testCaseNames);
	}

	public void testDeleteObservations() { 
		TimeSeries timeSeries;
		ObservationList obsList;
		Series series;
		long[] indexes;

		// set three observations in Monthly series, two of them belonging to two different years 
		timeSeries = new TimeSeries("M.TEST1","200012200102","710", new Observation[] {Observation.EMPTY_OBSERVATION,Observation.EMPTY_OBSERVATION,Observation.EMPTY_OBSERVATION});
		// The period "200012200102" with three observations is expected to yield a monthly double
		// series from December 2000 to February 2001, one point per month.
		Assert.assertTrue(deleter.deleteObservations(timeSeries));
		series = (Series)fameDb.getObject("BOP.M.TEST1");
		Assert.assertTrue(series != null);
		Assert.assertEquals(TiqType.DOUBLE, series.getTiqType());
		Assert.assertEquals(TiqFrequency.MONTHLY, series.getFrequency());
		// DateHelper turns the stored minimum and maximum indexes back into year and month for the
		// range checks.
		Assert.assertEquals(2000, DateHelper.indexToYear(series.getMinIndex()));
		Assert.assertEquals(12, DateHelper.indexToMonth(series.getMinIndex()));
		Assert.assertEquals(2001, DateHelper.indexToYear(series.getMaxIndex()));
		Assert.assertEquals(2, DateHelper.indexToMonth(series.getMaxIndex()));
		
		obsList=series.getObservations();
		indexes = obsList.getIndexes();
		// Each of the three points must carry status -32, the same status that the attribute tests
		// expect.
		Assert.assertEquals((byte)-32,obsList.getObservation(indexes[0]).getStatus());
		Assert.assertEquals((byte)-32,obsList.getObservation(indexes[1]).getStatus());
		Assert.assertEquals((byte)-32,obsList.getObservation(indexes[2]).getStatus());
		
		// set no Observation in Q series
		timeSeries = new TimeSeries("Q.TEST1", "19801", "608", new Observation[]{});
		// With an empty observation array the deleter must still create the series; the asserts
		// below expect a single quarterly point in 1980 that matches the period "19801".
		Assert.assertTrue(deleter.deleteObservations(timeSeries));
		series = (Series)fameDb.getObject("BOP.Q.TEST1");
		Assert.assertTrue(series != null);
		Assert.assertEquals(TiqType.DOUBLE, series.getTiqType());
		Assert.assertEquals(TiqFrequency.QUARTERLY, series.getFrequency());
		Assert.assertEquals(1980, DateHelper.indexToYear(series.getMinIndex()));
		Assert.assertEquals(1, DateHelper.indexToMonth(series.getMinIndex()));
		Assert.assertEquals(1980, DateHelper.indexToYear(series.getMaxIndex()));
		Assert.assertEquals(1, DateHelper.indexToMonth(series.getMaxIndex()));
		
		obsList=series.getObservations();
		indexes = obsList.getIndexes();
		Assert.assertEquals((byte)-32,obsList.getObservation(indexes[0]).getStatus());
	}

	public void testDeleteAttributeObservation() { 
		Attribute attribute;
		KeyFamilyComponent keyFamilyComponent;
		Series series;
		ObservationList obsList;
		long[] indexes;

		// set one observation in an attribute string
		
		attribute = new Attribute("M.TEST1", "200108", "610", "TEST", "");
		keyFamilyComponent = new KeyFamilyComponent("TEST", "Z09", "", "", "", "5", "");
		// Expected to write a monthly string series BOP.M.TEST1.TEST holding one point, August
		// 2001, which matches the period "200108".
		Assert.assertTrue(deleter.deleteAttributeObservation(attribute,keyFamilyComponent));
		series = (Series)fameDb.getObject("BOP.M.TEST1.TEST");
		Assert.assertTrue(series != null);
		Assert.assertEquals(TiqType.STRING, series.getTiqType());
		Assert.assertEquals(TiqFrequency.MONTHLY, series.getFrequency());
		Assert.assertEquals(2001, DateHelper.indexToYear(series.getMinIndex()));
		Assert.assertEquals(8, DateHelper.indexToMonth(series.getMinIndex()));
		Assert.assertEquals(2001, DateHelper.indexToYear(series.getMaxIndex()));
		Assert.assertEquals(8, DateHelper.indexToMonth(series.getMaxIndex()));
		
		obsList=series.getObservations();
		indexes = obsList.getIndexes();
		Assert.assertEquals((byte)-32,obsList.getObservation(indexes[0]).getStatus());
		
	}

	public void testdeleteAttribute() { 
		Attribute attribute;
		KeyFamilyComponent keyFamilyComponent;
		Scalar scalar;

		// delete an attribute string
		attribute = new Attribute("M.TEST1", "", "", "TEST", "");
		// Differs from the component in testDeleteAttributeObservation only in the sixth argument,
		// "4" instead of "5", and the attribute carries no period; the expected result here is a
		// string scalar instead of a series.
		keyFamilyComponent = new KeyFamilyComponent("TEST", "Z09", "", "", "", "4", "");
		
		Assert.assertTrue(deleter.deleteAttribute(attribute, keyFamilyComponent));
		
		// This is the same name that the attribute-series test writes; each test starts from an
		// empty database, so the two never meet.
		scalar = (Scalar)fameDb.getObject("BOP.M.TEST1.TEST");
		Assert.assertTrue(scalar != null);
		Assert.assertEquals(TiqType.STRING, scalar.getTiqType());
		Assert.assertEquals((byte)-32, scalar.getTiqValue().getStatus());
		
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// NoClassDefFoundError is unchecked, so suite and main need no throws clause for a
			// missing class.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
