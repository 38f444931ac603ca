/*
 * Exercises ESDBUpdater against a real FAME database file that is created anew for each test.
 * setUp first feeds a small structure definition through a TestEventSource into the Metabase
 * singleton: a frequency code list, plus the ECB_BOP1 key family with TEST, TEST2 and COLLECTION
 * components. It then creates the database and an updater bound to a MessageBegin that names
 * ECB_BOP1. Each test passes TimeSeries or Attribute events to handle, then reads the stored
 * objects back by name and checks their type, frequency, date range, values and status bytes.
 * tearDown closes the database and deletes its file, so no test sees data left by another.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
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
import com.fame.timeiq.TiqObserved;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.dates.DateHelper;
import com.fame.timeiq.dates.TiqFrequency;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ESDBUpdaterTest extends TestCase { 



	/**
	 * Database that the updater writes to and the tests read back from; it is opened in setUp and
	 * closed in tearDown.
	 */
	FAMEDb fameDb;
	File file;
	ESDBUpdater updater;
	/**
	 * Fixed path shared by every test: each setUp creates the file in CREATE mode and tearDown
	 * deletes it, so tests sharing this path must not run at the same time.
	 */
	String fileName = "/tmp/ESDBUpdaterTest.db";

    /**
     * Passed as the dbVersion property when the database is created in setUp.
     */
    private static String formatDbVersion = "3";

	/**
	 * Constructor for ESDBUpdaterTest.
	 * @param name
	 */
	public ESDBUpdaterTest(String name) { 
		super(name); 
	} 

	protected void setUp() { 
		// Logging is configured through system properties before any event is dispatched, so the
		// metabase and updater log under these settings, with console output limited to INFO.
		System.setProperty("Int.ecb.logging.config.class",
					"Int.ecb.gesmescb.util.LoggingPropertiesReader");
			System.setProperty(".level", "ALL");
			System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
			System.setProperty(
					"Int.ecb.logging.ConsoleHandler.level",
					"INFO");
        TestEventSource source = new TestEventSource();
		// The metabase listens to this source, so the dispatch below loads the code list and key
		// family that the updater later reaches through the name ECB_BOP1.
		source.addListener(Metabase.getMetabase(), true);

		// Simulate a dsd document with the single property
		// ECB_BOP1 collection
		source.dispatch(new Object[] {
			new InterchangeBegin("IREF0001", "4F0", "ZZZ", "", false),
			new MessageBegin("MREF0001", "4F0", "ZZZ", "ECB", "73", "", new Contact[] {}),
			new CodeList("CL_FREQ", "", "", new Date(), new String[] {"M", "Q"},
			  new String[] {"", ""}),
			new KeyFamily("ECB_BOP1", "", "", new Date(), new KeyFamilyComponent[] {
			  new KeyFamilyComponent("TEST", "Z09", "", "", "", "5",""),
			  new KeyFamilyComponent("TEST2", "Z09", "", "", "", "4",""),
			  new KeyFamilyComponent("COLLECTION", "Z09", "", "", "", "9","")
			 }),
			 new MessageEnd("MREF0001"),
			 new InterchangeEnd("IREF0001")
		 });

		// The database is created only after the metabase is filled; a false result from open
		// fails the test before any updater is built.
		fameDb = new FAMEDb("");
        Properties properties = new Properties();
        properties.put("mode", "CREATE");
        properties.put("dbVersion",formatDbVersion);
		if (!fameDb.open(fileName,properties))
            fail("cannot open Fame database");

        // Unlike the MessageBegin dispatched above, this one carries the extra arguments,
        // including BOP and ECB_BOP1; every object name the tests read back begins with BOP.
        MessageBegin messageBegin = new MessageBegin("MREF00001", "DE2", "4F0", "ECB", "74", "test", new Contact[] {}, 
							"BOP", "7", "", "", "", "ECB_BOP1");
							
		// The updater is built last, once both the metabase and the open database exist.
		updater = new ESDBUpdater(new ComponentHelper("", this), fameDb, messageBegin);
	} 

	protected void tearDown() { 
		// The database is closed before its file is deleted, leaving the next setUp to create it
		// from nothing.
		fameDb.close(false); 
		try {
			File file = new File(fileName); 
			file.delete(); 
		} catch (Exception e) {
			// Any exception while deleting fails the test instead of passing silently.
			fail(e.getMessage());
        }
    }
	
    
    /**
     * Collects every public test method of this class for JUnit 3 runners.
     */
    public static Test suite() {
        TestSuite suite = new TestSuite(ESDBUpdaterTest.class);
        return suite;
    }
    
    public static void main(String args[]) {
        String testCaseName[] = {ESDBUpdaterTest.class.getName()};
        // Runs the suite by class name in the JUnit text runner.
        TestRunner.main(testCaseName);
    }
        
    
	/**
	 * Loads three months into an empty database, then checks the value series and its three
	 * attribute series.
	 */
	public void testHandleTimeSeriesInsert() { 

		// Per the assertions below, the period 200012200102 with code 710 covers December 2000 to
		// February 2001, one observation per month; each Observation gives value, status,
		// confidentiality and break, in that order.
		TimeSeries timeSeries = new TimeSeries("M.TEST1", "200012200102", "710",
			new Observation[] {
			new Observation("-", "S", "N", ""),
			new Observation("2", "A", "", "-"),
			new Observation("3", "A", "C", "13")
			});

		assertTrue(updater.handle(timeSeries));

		// Values and each observation attribute are stored as separate objects: BOP.M.TEST1 holds
		// the values, and BOP.M.TEST1 followed by OBS_STATUS, OBS_CONF or BREAK holds each
		// attribute.
		Series series = (Series)fameDb.getObject("BOP.M.TEST1");
		ObservationList observationList = series.getObservations();
		long[] indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		// Numeric text such as 2 and 3 is stored as DOUBLE.
		assertEquals (TiqType.DOUBLE, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2000, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (12, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (2, DateHelper.indexToMonth(series.getMaxIndex()));
	
		// Check observations
		assertEquals ((byte)0x0e0, observationList.getObservation(indexes[0]).getStatus());
		assertEquals (2, observationList.getObservation(indexes[1]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[1]).getStatus());
		assertEquals (3, observationList.getObservation(indexes[2]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[2]).getStatus());

		// Check attributes
		series = (Series)fameDb.getObject("BOP.M.TEST1.OBS_STATUS");
		observationList = series.getObservations();
		indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		// Attribute series hold the codes as STRING and share the value series' monthly range.
		assertEquals (TiqType.STRING, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2000, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (12, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (2, DateHelper.indexToMonth(series.getMaxIndex()));
	
		// Check observations
		assertEquals("S", observationList.getObservation(indexes[0]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[0]).getStatus());
		assertEquals("A", observationList.getObservation(indexes[1]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[1]).getStatus());
		assertEquals("A", observationList.getObservation(indexes[2]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[2]).getStatus());

		series = (Series)fameDb.getObject("BOP.M.TEST1.OBS_CONF");
		observationList = series.getObservations();
		indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		assertEquals (TiqType.STRING, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2000, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (12, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (2, DateHelper.indexToMonth(series.getMaxIndex()));
	
		// Check observations
		assertEquals("N", observationList.getObservation(indexes[0]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[0]).getStatus());
		// January's confidentiality was empty text, and the test expects status 0x0a0 there with
		// no string value, so - and empty text end up with different status bytes.
		assertEquals((byte)0x0a0, observationList.getObservation(indexes[1]).getStatus());
		assertEquals("C", observationList.getObservation(indexes[2]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[2]).getStatus());

		// This series is expected to start in January 2001, so December's empty break lies outside
		// its range; January holds the - break, with status 0x0e0, and February holds 13.
		series = (Series)fameDb.getObject("BOP.M.TEST1.BREAK");
		observationList = series.getObservations();
		indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		assertEquals (TiqType.DOUBLE, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2001, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (1, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (2, DateHelper.indexToMonth(series.getMaxIndex()));
    	
		// Check observations
		assertEquals ((byte)0x0e0, observationList.getObservation(indexes[0]).getStatus());
		assertEquals (13, observationList.getObservation(indexes[1]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[1]).getStatus());

	}
				

	/**
	 * Sends two overlapping messages for one key to check how later values replace, keep or clear
	 * earlier ones.
	 */
	public void testHandleTimeSeriesUpdate() { 

		// First message: December to February, with every field filled except December's break.
		TimeSeries timeSeries = new TimeSeries("M.TEST1", "200012200102", "710",
			new Observation[] {
			new Observation("1", "S", "N", ""),
			new Observation("2", "A", "C", "22"),
			new Observation("3", "A", "C", "13")
			});

		assertTrue(updater.handle(timeSeries));

		// Second message overlaps January and February and adds March; its middle entry is
		// EMPTY_OBSERVATION.
		timeSeries = new TimeSeries("M.TEST1", "200101200103", "710",
			new Observation[] {
			new Observation("11", "G", "", ""),
			Observation.EMPTY_OBSERVATION,
			new Observation("4", "T", "L", "44")
			});

		assertTrue(updater.handle(timeSeries));

		Series series = (Series)fameDb.getObject("BOP.M.TEST1");
		ObservationList observationList = series.getObservations();
		long[] indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		assertEquals (TiqType.DOUBLE, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2000, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (12, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (3, DateHelper.indexToMonth(series.getMaxIndex()));
	
		// Check observations
		assertEquals (1, observationList.getObservation(indexes[0]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[0]).getStatus());
		assertEquals (11, observationList.getObservation(indexes[1]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[1]).getStatus());
		assertEquals (3, observationList.getObservation(indexes[2]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[2]).getStatus());
		assertEquals (4, observationList.getObservation(indexes[3]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[3]).getStatus());

		// Check Obs status
		series = (Series)fameDb.getObject("BOP.M.TEST1.OBS_STATUS");
		observationList = series.getObservations();
		indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		assertEquals (TiqType.STRING, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2000, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (12, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (3, DateHelper.indexToMonth(series.getMaxIndex()));
	
		// Check observations
		assertEquals("S", observationList.getObservation(indexes[0]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[0]).getStatus());
		// The same merge holds for status: January becomes G, February keeps A from the first
		// message, and March gets T.
		assertEquals("G", observationList.getObservation(indexes[1]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[1]).getStatus());
		assertEquals("A", observationList.getObservation(indexes[2]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[2]).getStatus());
		assertEquals("T", observationList.getObservation(indexes[3]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[3]).getStatus());

		// Check Obs conf
		series = (Series)fameDb.getObject("BOP.M.TEST1.OBS_CONF");
		observationList = series.getObservations();
		indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		assertEquals (TiqType.STRING, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2000, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (12, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (3, DateHelper.indexToMonth(series.getMaxIndex()));
	
		// Check observations
		assertEquals("N", observationList.getObservation(indexes[0]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[0]).getStatus());
		// January's confidentiality went from C to empty text in the second message, so the stored
		// entry now carries status 0x0a0 instead of the string C.
		assertEquals((byte)0x0a0, observationList.getObservation(indexes[1]).getStatus());
		assertEquals("C", observationList.getObservation(indexes[2]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[2]).getStatus());
		assertEquals("L", observationList.getObservation(indexes[3]).getStringValue());
		assertEquals((byte)0, observationList.getObservation(indexes[3]).getStatus());

		// Check break
		series = (Series)fameDb.getObject("BOP.M.TEST1.BREAK");
		observationList = series.getObservations();
		indexes = observationList.getIndexes();
			
		// Check series
		assertNotNull(series);
		assertEquals (TiqType.DOUBLE, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2001, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (2, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (3, DateHelper.indexToMonth(series.getMaxIndex()));
	
		// Check observations
		assertEquals (13, observationList.getObservation(indexes[0]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[0]).getStatus());
		assertEquals (44, observationList.getObservation(indexes[1]).getIntValue());
		assertEquals ((byte)0, observationList.getObservation(indexes[1]).getStatus());
    	
	}

	
	/**
	 * Checks an attribute that is sent with its own period.
	 */
	public void testHandleAttributeObservation() {

		// An Attribute with a period is stored as a STRING series named after the attribute, here
		// a single August 2001 entry holding G.
		Attribute attribute = new Attribute("M.TEST1", "200108", "610", "TEST", "G");
		assertTrue(updater.handle(attribute));

		Series series = (Series)fameDb.getObject("BOP.M.TEST1.TEST");
		assertNotNull(series);
		assertEquals (TiqType.STRING, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2001, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (8, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (8, DateHelper.indexToMonth(series.getMaxIndex()));
		ObservationList observationList = series.getObservations();
		long[] indexes = observationList.getIndexes();
		assertEquals ((byte)0, observationList.getObservation(indexes[0]).getStatus());
		assertEquals ("G", observationList.getObservation(indexes[0]).getStringValue());
	}
	

	/**
	 * Checks an attribute that is sent without a period.
	 */
	public void testdeleteHandleAttribute() {
		// With empty period fields the attribute is stored as a Scalar, not a Series, under
		// BOP.M.TEST1.TEST2.
		Attribute attribute = new Attribute("M.TEST1", "", "", "TEST2", "R");
		assertTrue(updater.handle(attribute));

		Scalar scalar = (Scalar)fameDb.getObject("BOP.M.TEST1.TEST2");
		assertNotNull(scalar);
		assertEquals (TiqType.STRING, scalar.getTiqType());
		assertEquals ((byte)0, scalar.getTiqValue().getStatus());
		assertEquals ("R", scalar.getTiqValue().getStringValue());
	}
	
	// Tests observation attributes handling via summed or averaged flag
	public void testHandleObservedAttribute() {

		// A single January 2001 observation; the new series starts with its observed setting at
		// AVERAGED.
		TimeSeries timeSeries = new TimeSeries("M.TEST1", "200101", "610",
			new Observation[] {
			new Observation("100", "S", "N", ""),
			});
		assertTrue(updater.handle(timeSeries));

		Series series = (Series)fameDb.getObject("BOP.M.TEST1");
		// Check series
		assertNotNull(series);
		assertEquals (TiqObserved.AVERAGED, series.getObserved());
		assertEquals (TiqType.DOUBLE, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2001, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (1, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (1, DateHelper.indexToMonth(series.getMaxIndex()));
		ObservationList observationList = series.getObservations();
		long[] indexes = observationList.getIndexes();
		assertEquals ((byte)0, series.getObservations().getObservation(indexes[0]).getStatus());
		assertEquals ((byte)0, series.getObservations().getObservation(indexes[0]).getStatus());
		assertEquals (100, series.getObservations().getObservation(indexes[0]).getIntValue());

		
		// The key leaves the frequency part empty, yet the monthly series is expected to change: a
		// COLLECTION value of S switches its observed setting to SUMMED.
		Attribute attribute = new Attribute(".TEST1", "", "", "COLLECTION", "S");
		assertTrue(updater.handle(attribute));

		series = (Series)fameDb.getObject("BOP.M.TEST1");
		assertNotNull(series);
		// Changing the observed setting leaves the type, the range and the stored 100 as they
		// were.
		assertEquals (TiqObserved.SUMMED, series.getObserved());
		assertEquals (TiqType.DOUBLE, series.getTiqType());
		assertEquals (TiqFrequency.MONTHLY, series.getFrequency());
	    assertEquals (2001, DateHelper.indexToYear(series.getMinIndex()));
		assertEquals (1, DateHelper.indexToMonth(series.getMinIndex()));
	    assertEquals (2001, DateHelper.indexToYear(series.getMaxIndex()));
    	assertEquals (1, DateHelper.indexToMonth(series.getMaxIndex()));
		observationList = series.getObservations();
		indexes = observationList.getIndexes();
		assertEquals ((byte)0, observationList.getObservation(indexes[0]).getStatus());
		assertEquals (100, observationList.getObservation(indexes[0]).getIntValue());
	}
	
	
}
