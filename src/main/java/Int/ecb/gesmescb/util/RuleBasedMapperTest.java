/*
 * JUnit tests that build a RuleBasedMapper from system-property preferences, feed it rule lines
 * through addLine, and then either call remap and reorder directly or push events through handle
 * and check what a TestEventListener receives. setUp sets shared properties before each test, and
 * some tests set more properties before constructing the mapper, because the constructor reads
 * preferences only once. Status lists hold one Integer per key component; remap updates them in
 * place, and the tests compare them afterwards.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit test harness for RulebasedMapper.
 * 
 *  
 */
public class RuleBasedMapperTest extends TestCase {
	/**
	 * Expected back as the very same instance (assertSame), so the mapper passes message begin and
	 * end events through unchanged.
	 */
	private final MessageBegin messageBegin = new MessageBegin("MREF0001", "4F0",
			"4F0", "ECB", "74", "De subject", new Contact[0], "DSI", "7", "",
			"", "", "KEY_FAMILY");

	private final MessageEnd messageEnd = new MessageEnd("MREF0001");

	/**
	 * Input key A.B.C; series_AZC below has the same period and observations, so the assertions
	 * only check that the middle component becomes Z.
	 */
	private final TimeSeries series_ABC = new TimeSeries("A.B.C",
			"19971998", "702", new Observation[] {
					new Observation("1997.0", "A", "", ""),
					new Observation("1998.1", "A", "", ""),
					Observation.EMPTY_OBSERVATION,
					new Observation("-", "A", "", "") });

	private final TimeSeries series_AZC = new TimeSeries("A.Z.C",
			"19971998", "702", new Observation[] {
					new Observation("1997.0", "A", "", ""),
					new Observation("1998.1", "A", "", ""),
					Observation.EMPTY_OBSERVATION,
					new Observation("-", "A", "", "") });

	/**
	 * Expected name attribute: it is keyed by the mapped key, and its value joins the prefix,
	 * TimeSeries.KEY_SEPARATOR and the original key.
	 */
	private final Attribute dom_ser_id = new Attribute("A.Z.C", "", "",
			"DOM_SER_IDS", "PREFIX.A.B.C");

	/**
	 * The first key component is empty, but the rules must still turn B into Z, giving
	 * attribute_ZC.
	 */
	private final Attribute attribute_BC = new Attribute(".B.C", "", "",
			"attname", "value");

	private final Attribute attribute_ZC = new Attribute(".Z.C", "", "",
			"attname", "value");

	/**
	 * These must be set before any RuleBasedMapper is built, since its constructor reads
	 * dispatchWhenIncompleteMapping only then.
	 */
	protected void setUp() {
		System
				.setProperty(
						"Int.ecb.gesmescb.util.SimpleRuleBasedMapper.fastExit",
						"true");
		System
				.setProperty(
						"Int.ecb.gesmescb.util.SimpleRuleBasedMapper.allowPartialMap",
						"true");
		System
				.setProperty(
						"Int.ecb.gesmescb.util.RuleBasedMapper.dispatchWhenIncompleteMapping",
						"true");
	}

	/**
	 * Constructor for RuleBasedMapperTest.
	 * 
	 * @param name
	 */
	public RuleBasedMapperTest(String name) {
		super(name);
	}

	public static Test suite() {
		return new TestSuite(testClass == null ? (testClass = loadClass("Int.ecb.gesmescb.util.RuleBasedMapperTest"))
				: testClass);
	}

	public static void main(String args[]) {
		String[] testCaseName = { (testClass == null ? (testClass = loadClass("Int.ecb.gesmescb.util.RuleBasedMapperTest"))
				: testClass).getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * Test MessageBegin, TimeSeries and Attribute handling.
	 */
	public void testMessageBegin() {
		// Overrides the setUp value, so handle dispatches a series only if it is fully remapped;
		// setUp restores true before the next test.
		System
				.setProperty(
						"Int.ecb.gesmescb.util.RuleBasedMapper.dispatchWhenIncompleteMapping",
						"false");
		RuleBasedMapper mapper = new RuleBasedMapper();
		SimpleRuleBasedMapper temp = null;
		// addLine returns the open group or null, so temp must be threaded through each call: "{"
		// opens a group and "}" appends it to the mapper's list. A null filename is only used in
		// error messages.
		temp = mapper.addLine("{", temp,null);
		temp = mapper.addLine("(*).*.*->()", temp,null);
		temp = mapper.addLine("}", temp,null);
		temp = mapper.addLine("{", temp,null);
		// The groups run in order, and together they must mark every component. Otherwise handle
		// would drop series_ABC under the false setting above.
		temp = mapper.addLine("*.(B).C->Z", temp,null);
		temp = mapper.addLine("}", temp,null);
		temp = mapper.addLine("{", temp,null);
		temp = mapper.addLine("*.*.(*)->()", temp,null);
		temp = mapper.addLine("}", temp,null);

		TestEventListener listener = new TestEventListener(10);
		mapper.addListener(listener, true);

		mapper.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		// handle builds a new TimeSeries, so equality and not identity is checked.
		mapper.handle(series_ABC);
		assertEquals("series_AZC", series_AZC, listener.getLastObject());

		mapper.handle(attribute_BC);
		assertEquals("attribute_ZC", attribute_ZC, listener.getLastObject());

		mapper.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		// Four events: begin, series, attribute, end. No originalNameAttribute is set here, so no
		// extra name attribute is sent.
		assertEquals("size", 4, listener.size());
	}

	public void testRemap() {
		RuleBasedMapper mapper = new RuleBasedMapper();
		SimpleRuleBasedMapper temp = null;
		/* first rule mapper */
		temp = mapper.addLine("{", temp,null);
		temp = mapper.addLine("A.(B).C->Z", temp,null);
		temp = mapper.addLine("}", temp,null);
		String key = "A.B.C";
		// All zero at start; after the rule, 0,1,0 shows that only the parenthesised middle
		// component is marked.
		ArrayList status = new ArrayList();
		status.add(new Integer (0));
		status.add(new Integer (0));
		status.add(new Integer (0));
		ArrayList expectedStatus = new ArrayList();
		expectedStatus.add(new Integer (0));
		expectedStatus.add(new Integer (1));
		expectedStatus.add(new Integer (0));
		String remappedKey = mapper.remap(key, status);
		assertEquals("TestRemap", "A.Z.C", remappedKey);
		assertEquals("TestRemapStatus", expectedStatus, status);
	}

	public void testMultiRemap() {
		RuleBasedMapper mapper = new RuleBasedMapper();
		SimpleRuleBasedMapper temp = null;
		/* first rule mapper */
		temp = mapper.addLine("{", temp,null);
		temp = mapper.addLine("A.(B).C->Z", temp,null);
		temp = mapper.addLine("}", temp,null);
		/* second rule mapper */
		temp = mapper.addLine("{", temp,null);
		// The second group sees the first group's output: A.B.C becomes A.Z.C and then A.B.C
		// again. The middle status entry stays 1.
		temp = mapper.addLine("A.(Z).C->B", temp,null);
		temp = mapper.addLine("}", temp,null);

		String key = "A.B.C";
		ArrayList status = new ArrayList();
		status.add(new Integer (0));
		status.add(new Integer (0));
		status.add(new Integer (0));
		ArrayList expectedStatus = new ArrayList();
		expectedStatus.add(new Integer (0));
		expectedStatus.add(new Integer (1));
		expectedStatus.add(new Integer (0));

		String remappedKey = mapper.remap(key, status);
		assertEquals("TestRemap", "A.B.C", remappedKey);
		assertEquals("TestRemapStatus", expectedStatus, status);
	}

	/**
	 * With no groups loaded, remap's loop never runs, so the key and the status come back
	 * unchanged.
	 */
	public void testEmptyRemap() {
		RuleBasedMapper mapper = new RuleBasedMapper();
		String key = "A.B.C";
		ArrayList status = new ArrayList();
		status.add(new Integer (0));
		status.add(new Integer (0));
		status.add(new Integer (0));
		ArrayList expectedStatus = new ArrayList();
		expectedStatus.add(new Integer (0));
		expectedStatus.add(new Integer (0));
		expectedStatus.add(new Integer (0));
		String remappedKey = mapper.remap(key, status);
		assertEquals("TestRemap", "A.B.C", remappedKey);
		assertEquals("TestRemapStatus", expectedStatus, status);
	}

	public void testMultiRemapWithSelfRemap() {
		RuleBasedMapper mapper = new RuleBasedMapper();
		SimpleRuleBasedMapper temp = null;
		/* first rule mapper */
		temp = mapper.addLine("{", temp,null);
		temp = mapper.addLine("A.(B).C->Z", temp,null);
		temp = mapper.addLine("}", temp,null);
		/* second rule mapper */
		temp = mapper.addLine("{", temp,null);
		// This group captures the whole key that the first group produced, A.Z.C. The key is kept,
		// but all three entries are marked 1.
		temp = mapper.addLine("(A.Z.C)->()", temp,null);
		temp = mapper.addLine("}", temp,null);

		String key = "A.B.C";
		ArrayList status = new ArrayList();
		status.add(new Integer (0));
		status.add(new Integer (0));
		status.add(new Integer (0));
		ArrayList expectedStatus = new ArrayList();
		expectedStatus.add(new Integer (1));
		expectedStatus.add(new Integer (1));
		expectedStatus.add(new Integer (1));

		String remappedKey = mapper.remap(key, status);
		assertEquals("TestRemap", "A.Z.C", remappedKey);
		assertEquals("TestRemapStatus", expectedStatus, status);
	}

	/**
	 * The prefix and attribute name must be set before construction. Only the attribute name is
	 * cleared afterwards, and an empty name turns the feature off.
	 */
	public void testSendingOldName() {
		System.setProperty("Int.ecb.gesmescb.util.RuleBasedMapper.originalNamePrefix",
				"PREFIX");
		System.setProperty(
				"Int.ecb.gesmescb.util.RuleBasedMapper.originalNameAttribute",
				"DOM_SER_IDS");

		RuleBasedMapper mapper = new RuleBasedMapper();
		SimpleRuleBasedMapper temp = null;
		temp = mapper.addLine("{", temp,null);
		temp = mapper.addLine("A.(B).C->Z", temp,null);
		temp = mapper.addLine("}", temp,null);

		TestEventListener listener = new TestEventListener(10);
		mapper.addListener(listener, true);

		mapper.handle(messageBegin);
		mapper.handle(series_ABC);
		mapper.handle(messageEnd);

		// The order matters: handle dispatches the mapped series first and then the original-name
		// attribute.
		Iterator iterator = listener.iterator();
		try {
			assertTrue("We should have something...", iterator.hasNext());
			assertSame("messageBegin", messageBegin, iterator.next());
			assertEquals("series_AZC", series_AZC, iterator.next());
			assertEquals("attribute dom_ser_id", dom_ser_id, iterator.next());
			assertSame("messageEnd", messageEnd, iterator.next());

			assertEquals("size", 4, listener.size());
		} finally {
			System
					.clearProperty("Int.ecb.gesmescb.util.RuleBasedMapper.originalNameAttribute");
		}
	}

	public void testDeprecatedReordering() {
		// Reordering picks 1-based components of the key split on the separator. For
		// Q.IE.N.L.B1QG00.0000.1000.TTTT.N.A, picking 7 fourth gives 1000 and picking 4 eighth
		// gives L, which yields the expected key.
		System.setProperty("Int.ecb.gesmescb.util.RuleBasedMapper.reordering",
				"1.2.3.7.5.6.8.4.9.10");
		RuleBasedMapper mapper = new RuleBasedMapper();
		String key = "Q.IE.N.L.B1QG00.0000.1000.TTTT.N.A";
		String expectedKey = "Q.IE.N.1000.B1QG00.0000.TTTT.L.N.A";
		try {
			String reorderedKey = mapper.reorder(key);
			assertEquals("TestReorder", expectedKey, reorderedKey);
		} finally {
			System.clearProperty("Int.ecb.gesmescb.util.RuleBasedMapper.reordering");
		}
	}

	/**
	 * The name does not start with "test", so TestSuite skips it. It needs a real rule file, and
	 * its status has 12 entries, one per component of key1.
	 */
	public void if_you_have_one_you_can_testFromFile() {
		System.setProperty("Int.ecb.gesmescb.util.RuleBasedMapper.reordering",
				"1.2.3.6.5.7.8.4.9.10");
		System.setProperty("Int.ecb.gesmescb.util.RuleBasedMapper.filename",
				"D:\\Data\\java\\ges\\maprulesEstat.txt");

		RuleBasedMapper mapper = new RuleBasedMapper();
		ArrayList status = new ArrayList();
		for (int i = 0; i < 12; i++) {
			status.add(new Integer(0));
		}
		// 2 Time series keys to be mapped
		String key1 = "A.SI.N.Z.EPEA.Z.Z.Z.Z.Z.M.0110";
		String expectedKey1 = "A.SI.N.0000.ECACPO.1000.TTTT.N.P.A";
		String remappedKey = mapper.remap(key1, status);
		String reorderedKey = mapper.reorder(remappedKey);
		assertEquals("key1 not correctly remapped", expectedKey1, reorderedKey);

		// remap changed the previous list in place, so the second key needs a fresh all-zero one.
		status = new ArrayList();
		for (int i = 0; i < 12; i++) {
			status.add(new Integer(0));
		}
		String key2 = "Q.LT.W.L.B1G.Z.S1.Y.Z.3.N.0101";
		String expectedKey2 = "Q.LT.W.0000.B1G000.1000.TTTT.L.N.A";
		remappedKey = mapper.remap(key2, status);
		reorderedKey = mapper.reorder(remappedKey);

		assertEquals("key1 not correctly remapped", expectedKey2, reorderedKey);

		System.clearProperty("Int.ecb.gesmescb.util.RuleBasedMapper.reordering");
		System.clearProperty("Int.ecb.gesmescb.util.RuleBasedMapper.filename");
	}

	public void if_you_have_another_file() {
		System.setProperty("Int.ecb.gesmescb.util.RuleBasedMapper.filename",
				"D:\\Data\\java\\ges\\maprules.txt");

		RuleBasedMapper mapper = new RuleBasedMapper();
		ArrayList status = new ArrayList();
		// Two entries, matching the two components of A.VAL; fullyRemapped then checks that both
		// were marked.
		for (int i = 0; i < 2; i++) {
			status.add(new Integer(0));
		}
		// 1 Time series keys to be mapped
		String key1 = "A.VAL";
		String expectedKey1 = "preums.deuze";
		String remappedKey = mapper.remap(key1, status);
		assertEquals("key1 not correctly remapped", expectedKey1, remappedKey);
		boolean fullyRemapped = SimpleRuleBasedMapper.fullyRemapped(status);
		assertTrue(fullyRemapped);

		System.clearProperty("Int.ecb.gesmescb.util.RuleBasedMapper.reordering");
		System.clearProperty("Int.ecb.gesmescb.util.RuleBasedMapper.filename");
	}

    // cached class object for the test suite
    static Class testClass;

    /**
     * ClassNotFoundException is rethrown as NoClassDefFoundError; suite and main cache the loaded
     * class in testClass.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
