/*
 * Exercises SubcubeCondition with three keys against three time series and seven attributes
 * sharing one key family. The empty key must accept every cube. "PT" accepts a cube whose key
 * equals it or whose sibling group key, as computed by the key family, equals it. "Q.PT" accepts
 * only cubes with exactly that key. The expected results therefore depend on the key family
 * borrowed from AttachmentLevelEqualsConditionTest.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 *  Module tests for SubcubeCondition
 *
 */
public class SubcubeConditionTest extends TestCase {

	/**
	 * Shared with AttachmentLevelEqualsConditionTest, so sibling group keys are computed the same
	 * way in both tests.
	 */
	private static final KeyFamily KEY_FAMILY = AttachmentLevelEqualsConditionTest.KEY_FAMILY;
	/**
	 * TS1 and TS2 differ in their first key part but both end in "PT", so the group condition is
	 * expected to accept both; TS3 ends in "BE" and is rejected.
	 */
	private static final TimeSeries TS1 = new TimeSeries("Q.PT", "", "", new Observation[0]);
	private static final TimeSeries TS2 = new TimeSeries("M.PT", "", "", new Observation[0]);
	private static final TimeSeries TS3 = new TimeSeries("Q.BE", "", "", new Observation[0]);
	/**
	 * Only the first constructor argument matters here, because accept compares cube keys alone;
	 * the other fields vary without affecting any result.
	 */
	private static final Attribute AT1 = new Attribute("Q.PT", "20041", "608", "NAM", "VAL");
	private static final Attribute AT2 = new Attribute("M.PT", "200401", "610", "NAM", "VAL");
	private static final Attribute AT3 = new Attribute("Q.PT", "", "", "NAM", "VAL");
	private static final Attribute AT4 = new Attribute("PT", "", "", "NAM", "VAL");
	/**
	 * AT5 has the empty key, so only the data set condition is expected to accept it.
	 */
	private static final Attribute AT5 = new Attribute("", "", "", "NAM", "VAL");
	private static final Attribute AT6 = new Attribute("Q.BE", "", "", "NAM", "VAL");
	private static final Attribute AT7 = new Attribute("BE", "", "", "NAM", "VAL");

	public SubcubeConditionTest(String name) {
		super(name);
	}

	public void test() {

		// data set accepts everything
		FilterIterator.Condition dataSetCondition = new SubcubeCondition(KEY_FAMILY, "");
		// With an empty condition key, accept returns true before reading the cube's key, so every
		// cube passes.
		assertTrue("ds accepts ts1", dataSetCondition.accept(TS1));
		assertTrue("ds accepts ts2", dataSetCondition.accept(TS2));
		assertTrue("ds accepts ts3", dataSetCondition.accept(TS3));
		assertTrue("ds accepts at1", dataSetCondition.accept(AT1));
		assertTrue("ds accepts at2", dataSetCondition.accept(AT2));
		assertTrue("ds accepts at3", dataSetCondition.accept(AT3));
		assertTrue("ds accepts at4", dataSetCondition.accept(AT4));
		assertTrue("ds accepts at5", dataSetCondition.accept(AT5));
		assertTrue("ds accepts at6", dataSetCondition.accept(AT6));
		assertTrue("ds accepts at7", dataSetCondition.accept(AT7));

		// sibling group rejects the data set level and cubes from different groups
		FilterIterator.Condition groupCondition = new SubcubeCondition(KEY_FAMILY, "PT");
		// TS1's key "Q.PT" differs from "PT", so acceptance must come from its sibling group key
		// matching.
		assertTrue("sg accepts ts1", groupCondition.accept(TS1));
		assertTrue("sg accepts ts2", groupCondition.accept(TS2));
		assertTrue("sg rejects ts3", !groupCondition.accept(TS3));
		assertTrue("sg accepts at1", groupCondition.accept(AT1));
		assertTrue("sg accepts at2", groupCondition.accept(AT2));
		assertTrue("sg accepts at3", groupCondition.accept(AT3));
		// AT4's key "PT" equals the condition key directly, so no sibling group lookup is needed.
		assertTrue("sg accepts at4", groupCondition.accept(AT4));
		// The empty key neither equals "PT" nor is expected to have "PT" as its sibling group key.
		assertTrue("sg rejects at5", !groupCondition.accept(AT5));
		assertTrue("sg rejects at6", !groupCondition.accept(AT6));
		assertTrue("sg rejects at7", !groupCondition.accept(AT7));

		// time series accepts only cubes with the same key
		FilterIterator.Condition seriesCondition = new SubcubeCondition(KEY_FAMILY, "Q.PT");
		// Here only exact key equality is expected to succeed; none of the other keys is expected
		// to have "Q.PT" as its sibling group key.
		assertTrue("ts accepts ts1", seriesCondition.accept(TS1));
		assertTrue("ts rejects ts2", !seriesCondition.accept(TS2));
		assertTrue("ts rejects ts3", !seriesCondition.accept(TS3));
		assertTrue("ts accepts at1", seriesCondition.accept(AT1));
		assertTrue("ts rejects at2", !seriesCondition.accept(AT2));
		// AT3 shares TS1's key but has empty other fields; since accept compares keys only, it
		// passes.
		assertTrue("ts accepts at3", seriesCondition.accept(AT3));
		// A higher-level key such as "PT" is rejected: the condition reaches down from its key,
		// never up.
		assertTrue("ts rejects at4", !seriesCondition.accept(AT4));
		assertTrue("ts rejects at5", !seriesCondition.accept(AT5));
		assertTrue("ts rejects at6", !seriesCondition.accept(AT6));
		assertTrue("ts rejects at7", !seriesCondition.accept(AT7));
	}

	/**
	 *  Entry point for starting this testsuite as an application
	 *
	 * @param  arg  the command line arguments
	 */
	public static void main(String[] arg) {
		TestRunner.main(new String[] { SubcubeConditionTest.class.getName()});
	}

	/**
	 *  A test suite for the SubcubeConditionTest
	 *
	 * @return  The test suite
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite(SubcubeConditionTest.class);
		return suite;
	}
}
