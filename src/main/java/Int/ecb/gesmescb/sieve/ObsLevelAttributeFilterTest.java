/*
 * Exercises ObsLevelAttributeFilter against the DataCollector returned by the same static accessor
 * the filter calls in its constructor. Most fixtures are static and built once. Each test clears
 * the collector first, so the results do not depend on the order the tests run in. One test leaves
 * the collector empty and expects every object to pass. The other first hands the collector a time
 * series and expects only the attribute for that series and period to be dropped.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataCollector;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ObsLevelAttributeFilterTest extends TestCase {

	protected final static Date VERSION_DATE;

	protected final static InterchangeBegin INTERCHANGE_BEGIN;
	protected final static MessageBegin STRUCTURE_MESSAGE_BEGIN;
	protected final static MessageBegin DATA_MESSAGE_BEGIN;
	protected final static MessageBegin DELETE_MESSAGE_BEGIN;

	/**
	 * Although this is an instance field, it can read VERSION_DATE, because static initialization
	 * finishes before any instance is created.
	 */
	protected final CodeList CODE_LIST =	
		new CodeList(
			"CL_TEST",
			"Test CodeList",
			"",
			VERSION_DATE,
			Collections.EMPTY_LIST,
			Collections.EMPTY_LIST);
	
	protected final static StatisticalConcept STATISTICAL_CONCEPT;
	protected final static KeyFamily KEY_FAMILY; 

	protected final static TimeSeries TIME_SERIES;
	protected final static Attribute ATTRIBUTE;

	protected final static Attribute OBS_LEVEL_ATTRIBUTE;
	protected final static Attribute OBS_LEVEL_ATTRIBUTE_2;
	protected final static Attribute OBS_LEVEL_ATTRIBUTE_3;
	protected final static Attribute SER_LEVEL_ATTRIBUTE;

	/* Static Initialization */
	static {
		Calendar calendar = Calendar.getInstance();
		// Clearing first zeroes the seconds, milliseconds and other fields. VERSION_DATE is then
		// exactly 14:10:00.000 on that day in the default time zone, instead of carrying the
		// current seconds.
		calendar.clear();
		calendar.set(2000, Calendar.DECEMBER, 1, 14, 10);
		VERSION_DATE = calendar.getTime();

		INTERCHANGE_BEGIN = new InterchangeBegin("IREF000001", "AT2", "4F0", "040804:1143", true);
		STRUCTURE_MESSAGE_BEGIN = new MessageBegin("MREF000001", "4F0", "ZZZ", "ECB", "73", "Test Structure Message", Collections.EMPTY_SET);
		DATA_MESSAGE_BEGIN = new MessageBegin("MREF000001", "AT2", "4F0", "ECB", "74", "Test Data Message", Collections.EMPTY_SET, "ECB_OB1", "7", "20040804:1112", "20002003", "702", "ECB_OB1");
		DELETE_MESSAGE_BEGIN = new MessageBegin("MREF000001", "4F0", "AT2", "ECB", "74", "Test Delete Message", Collections.EMPTY_SET, "ECB_OB1", "6", "20040804:1112", "20002003", "702", "ECB_OB1");
		
		STATISTICAL_CONCEPT = new StatisticalConcept("SC_TEST", "Test Concept", "", VERSION_DATE);
		KEY_FAMILY =
			new KeyFamily(
				"KF_TEST",
				"Test KeyFamily",
				"",
				VERSION_DATE,
				Collections.EMPTY_LIST);
		
		// It has the same key, period and frequency code as OBS_LEVEL_ATTRIBUTE and holds one
		// observation. Once the collector holds it, that attribute's period is covered.
		TIME_SERIES = new TimeSeries(
				"BLACK.SOX", 
				"2003",
				"602",
				new Observation [] { new Observation("ND", "A", "R", "") });

		ATTRIBUTE = new Attribute("TS.TEST", "", "",  "ATT", "13.6");

		// Each later observation-level attribute changes one thing from this one: the second
		// changes the key and the third changes the period.
		OBS_LEVEL_ATTRIBUTE = new Attribute("BLACK.SOX", "2003", "602", "OBS_COM", "rosa." );
		OBS_LEVEL_ATTRIBUTE_2 = new Attribute("BLACK.PANTHER", "2003", "602", "OBS_COM", "rosa (voc.)" );
		OBS_LEVEL_ATTRIBUTE_3 = new Attribute("BLACK.SOX", "2013", "602", "OBS_COM", "rosam." );
		// Its empty period and frequency mark it as a series-level attribute, and both tests
		// expect it to pass.
		SER_LEVEL_ATTRIBUTE = new Attribute("BLACK.SOX", "", "", "TITLE", "Series level." );
	}


	public ObsLevelAttributeFilterTest(String arg0) {
		super(arg0);
	}

	/**
	 * Method suite.
	 *
	 * @return Test is the suite of test cases.
	 */
	public static Test suite() {
		return new TestSuite(obsLevelAttributeFilterTestClass == null ? (obsLevelAttributeFilterTestClass = classForName("Int.ecb.gesmescb.sieve.ObsLevelAttributeFilterTest")) : obsLevelAttributeFilterTestClass);
	}

	public static void main(String[] args) {
		String[] testCaseName = { (obsLevelAttributeFilterTestClass == null ? (obsLevelAttributeFilterTestClass = classForName("Int.ecb.gesmescb.sieve.ObsLevelAttributeFilterTest")) : obsLevelAttributeFilterTestClass).getName() };
		TestRunner.main(testCaseName);
	}

	public void testScenarioWORejection() {
		
		DataCollector dataCollector = DataCollector.getDataCollector();
		// Once the collector is cleared, hasTimeSeries is false for BLACK.SOX. accept(Attribute)
		// then returns true before any per-period lookup.
		dataCollector.clear();
		
		ObsLevelAttributeFilter filter = new ObsLevelAttributeFilter();
		
		assertTrue(
				"Interchange SimpleScenario",
				filter.accept(INTERCHANGE_BEGIN));
		assertTrue(
				"Message ATT",
				filter.accept(DATA_MESSAGE_BEGIN));
				
		assertTrue(
				"Obslevel Attribute should be accepted (dataCollector emtpy)",
				filter.accept(OBS_LEVEL_ATTRIBUTE));

		assertTrue(
				"Series level Attribute should be accepted",
				filter.accept(SER_LEVEL_ATTRIBUTE));

		assertTrue(
				"Series should be accepted",
				filter.accept(TIME_SERIES));

	}
	
	/**
	 * With default preferences there are three outcomes. An attribute is rejected when the
	 * collector has an observation for every period. It is accepted for BLACK.PANTHER, which the
	 * collector lacks. It is accepted for BLACK.SOX at 2013, where the first missing observation
	 * returns true.
	 */
	public void testScenarioWithRejection() {
		
		DataCollector dataCollector = DataCollector.getDataCollector();
		dataCollector.clear();
		// Filling the collector after clearing it is what lets the filter reject anything.
		dataCollector.handle(TIME_SERIES);
		
		ObsLevelAttributeFilter filter = new ObsLevelAttributeFilter();
		
		assertTrue(
				"Interchange SimpleScenario",
				filter.accept(INTERCHANGE_BEGIN));
		assertTrue(
				"Message ATT",
				filter.accept(DATA_MESSAGE_BEGIN));
				
		// To return false, accept(Attribute) must find BLACK.SOX and get true from hasObservation
		// for every sub-interval of the attribute's interval. The single observation handled above
		// supplies that.
		assertTrue(
				"Obslevel Attribute should be rejected)",
				!filter.accept(OBS_LEVEL_ATTRIBUTE));

		assertTrue(
				"Series level Attribute should be accepted",
				filter.accept(SER_LEVEL_ATTRIBUTE));
		
		assertTrue(
				"Series should be accepted",
				filter.accept(TIME_SERIES));

		// Another key		
		assertTrue(
				"Obs level Attribute for another series should be accepted",
				filter.accept(OBS_LEVEL_ATTRIBUTE_2));

		// Same key but another period
		assertTrue(
				"Obs level Attribute for another period should be accepted",
				filter.accept(OBS_LEVEL_ATTRIBUTE_3));

	}

  /**
   * Null until suite or main first loads the class.
   */
  static Class obsLevelAttributeFilterTestClass; // cached Class object of this test

  /**
   * Method classForName.
   * Loads the class with the given name, turning a
   * ClassNotFoundException into a NoClassDefFoundError.
   * 
   * @param pString is a string value.
   * @return Class is a class object instance.
   */
  static Class classForName(String pString) {

    try {
      return Class.forName(pString);
    } catch (ClassNotFoundException ex) {
      // Only the message is kept. The checked exception becomes an Error, so callers declare
      // nothing.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

} // End ObsLevelAttributeFilterTest
