/*
 * Checks that EaacsLabConfig, built with the name "Marlo", reads its settings from JVM system
 * properties under objectName plus a dot, and that configure(dataSetId) builds per-dimension code
 * maps that match the simulated key families. setUp writes the testProperties table into the
 * system properties and sends a structure message with two key families through a TestEventSource
 * into the shared Metabase. Each test then builds a fresh config and asserts on what it reports.
 * Both the system properties and the Metabase are JVM-wide, so the properties must be in place
 * before a config is built, and tearDown removes them afterwards.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.RegularisableInterval;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EaacsLabConfigTest extends TestCase {

	// Date format of the begin and end properties.
	private static final DateFormat ISO_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Prefix of every key the config reads, so "begin" is stored as objectName + ".begin"; setUp,
	 * tearDown and testIntervalMaps must all build keys with this same prefix and dot.
	 */
	private static final String objectName = EaacsLabConfig.class.getName() + ".Marlo";

	// Initial content of EaacsLabConfig subtree.
	// Describes four data sets.
	private static final String[][] testProperties =
		{ { "begin", "2005-03-11T19:14:12" }
		, { "end", "2007-02-28T05:32:44" }
		, { "1.dataSet", "ECB_IEAQ" }
		, { "1.dataSet", "ECB_IEAQ" }
		, { "1.maintenanceAgency", "ECB" }
		, { "1.keyFamily", "ECB_IEA1" }
		, { "1.dimension.FREQ.accept", "A" }
		, { "1.dimension.REF_AREA.translate", "EE,U2" }
		, { "2.dataSet", "ECB_IEAA" }
		, { "2.maintenanceAgency", "ECB" }
		, { "2.keyFamily", "ECB_IEA1" }
		, { "2.dimension.FREQ.translate", "D" }
		, { "2.dimension.REF_AREA.translate", "EE" }
		, { "3.dataSet", "ECB_IEAS" }
		, { "3.maintenanceAgency", "ECB" }
		, { "3.keyFamily", "ECB_IEA1" }
		, { "3.dimension.FREQ.accept", "*" }
		, { "3.dimension.REF_AREA.translate", "*" }
		, { "4.dataSet", "ECB_MUFI" }
		, { "4.maintenanceAgency", "ECB" }
		, { "4.keyFamily", "ECB_MUFA" }
		, { "4.dimension.ITEM.accept", "800" }
		};

	// Some simulated structures to go with the properties.
	// Three dimension KF1 containing FREQ, REF_AREA and ITEM.
	// Two dimension KF2 containing FREQ and ITEM.

	public static final MessageBegin STRUCTURE_MESSAGE
	= new MessageBegin("MREF000001", "4F0", "ZZZ", "ECB", "73", "Set up", new Contact[0]);

	/**
	 * Three components: FREQ, REF_AREA and ITEM. Sets 1 to 3 give no property for ITEM, so in
	 * those sets dimension index 2 has no code map and codeCount(2) must throw.
	 */
	public static final KeyFamily KF_IEA1
	= new KeyFamily
		( "ECB_IEA1", "Test KF", "Dimensions only", new Date(0)
		, new KeyFamilyComponent[]
			{ new KeyFamilyComponent("FREQ", "4", "1", "AN..1", "", "", "CL_FREQ")
			, new KeyFamilyComponent("REF_AREA", "4", "2", "AN1", "", "", "CL_AREA_EE")
			, new KeyFamilyComponent("ITEM", "4", "3", "AN2", "", "", "CL_ITEM")
			}
		);

	/**
	 * Two components: FREQ and ITEM. Set 4 configures only ITEM, so FREQ at index 0 has no map and
	 * index 2 is out of range.
	 */
	public static final KeyFamily KF_MUFA
	= new KeyFamily
		( "ECB_MUFA", "Test KF2", "Dimensions only", new Date(0)
		, new KeyFamilyComponent[]
			{ new KeyFamilyComponent("FREQ", "4", "1", "AN..1", "", "", "CL_FREQ")
			, new KeyFamilyComponent("ITEM", "4", "2", "AN1", "", "", "CL_AREA_EE")
			}
		);

	// Just close the structure message.
	public static final MessageEnd MESSAGE_END
	= new MessageEnd("MREF000001");

	/**
	 * JUnit 3 passes the name of the test method to run; TestSuite builds one instance per test
	 * method.
	 */
	public EaacsLabConfigTest(String name) {
		super(name);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() {
		// Add test properties for testing under object name
		// "Int.ecb.gesmescb.csv.EaacsLabConfig.Marlo".
		for (int i = 0; i < testProperties.length; i++) {
			// Rows are written in order, so a later row with the same key overwrites an earlier
			// one.
			System.setProperty(objectName + "." + testProperties[i][0], testProperties[i][1]);
		}

		// Simulate metabase with test structures.
		TestEventSource source = new TestEventSource();
		// Every test shares the Metabase returned here, and the config later resolves key family
		// ids against it; the "KF obj" checks expect the very objects dispatched below.
		Metabase metabase = Metabase.getMetabase();
		source.addListener(metabase, true);
		// The dispatch order is message begin, key families, then message end, which is the order
		// of a complete structure message.
		source.dispatch(STRUCTURE_MESSAGE);
		source.dispatch(KF_IEA1);
		source.dispatch(KF_MUFA);
		source.dispatch(MESSAGE_END);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() {
		// Remove test properties again, for good measure.
		for (int i = 0; i < testProperties.length; i++) {
			// testIntervalMaps rewrites begin and end with other values; removing the same keys
			// here stops those values from leaking into later tests.
			System.getProperties().remove(objectName + "." + testProperties[i][0]);
		}
	}

	/**
	 * JUnit 3 finds this method by reflection; it collects every public testXxx method of this
	 * class.
	 */
	public static Test suite() {
		return new TestSuite(EaacsLabConfigTest.class);
	}

	public static void main(String[] arg) {
		String[] testCaseName = { EaacsLabConfigTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	/**
	 * Test whether the EAACS Labs Configuration is properly reading its
	 * constructor and configure() input.
	 */
	public void testProperties() throws ParseException {
		// New config pointing to test properties.
		// Initial configuration should be:
		//   - No data set config.
		//   - Some interval maps.
		//   - No dimension maps.
		EaacsLabConfig config = new EaacsLabConfig("Marlo");

		// Check that interval maps were constructed first.
		assertEquals("begin", ISO_FORMAT.parse("2005-03-11T19:14:12"), config.getBegin());
		// Begin and end are parsed in the constructor, before any configure call, so both are set
		// before any data set is chosen.
		assertEquals("end", ISO_FORMAT.parse("2007-02-28T05:32:44"), config.getEnd());

		// Check contents after configuring dataset 1.
		// Expected properties are:
		//   - Dataset ECB_IEAQ with agency ECB, key family ECB_IEA1, object KF1.
		//   - Three dimensions of KF ECB_IEA1 (FREQ, REF_AREA, ITEM)
		//   - First is not listed (accepts A) and hence not indexed.
		//   - Second is listed as EE,U2 and hence indexed starting from 1.
		//   - Third is not listed but is not present either.
		config.configure("ECB_IEAQ");

		assertEquals("DS1", "ECB_IEAQ", config.getDataSetId());
		assertEquals("MA1", "ECB", config.getMaintenanceAgencyId());
		assertEquals("KF1", "ECB_IEA1", config.getKeyFamilyId());
		assertEquals("KF1 obj", KF_IEA1, config.getKeyFamily());
		assertEquals("1 dim", 3, config.getDimensionCount());
		// Set 1 FREQ is "accept A": the dimension is not indexed, its map holds just A (size 1),
		// and any other code such as Q is rejected.
		assertTrue("1 dim 1 unlisted", !config.isIndexed(0));
		assertEquals("1 map 1 size", 1, config.codeCount(0));
		assertTrue("1 map 1 content 1", config.codeAccept(0, "A"));
		assertTrue("1 map 1 not content", !config.codeAccept(0, "Q"));
		// "translate EE,U2" indexes codes from 1 in list order, so EE maps to 1 and U2 to 2, and
		// the map is fixed rather than automatic.
		assertTrue("1 dim 2 listed", config.isIndexed(1));
		assertTrue("1 dim 2 non-auto", !config.isAutomatic(1));
		assertEquals("1 map 2 size", 2, config.codeCount(1));
		assertEquals("1 map 2 content EE", new Integer(1), config.codeIndex(1, "EE"));
		assertEquals("1 map 2 content U2", new Integer(2), config.codeIndex(1, "U2"));
		assertTrue("1 dim 3 unlisted", !config.isIndexed(2));
		// Catching Exception means any exception type passes; only a normal return reaches fail.
		try {
			config.codeCount(2);
			fail("1 map 3 uninitialised must be recognised");
		} catch (Exception e) {}
		try {
			config.codeCount(3);
			fail("No more than three dimension maps 1.");
		} catch (Exception e) {}

		// Property set 2.
		config.configure("ECB_IEAA");

		assertEquals("DS2", "ECB_IEAA", config.getDataSetId());
		assertEquals("MA2", "ECB", config.getMaintenanceAgencyId());
		assertEquals("KF2", "ECB_IEA1", config.getKeyFamilyId());
		assertEquals("KF2 obj", KF_IEA1, config.getKeyFamily());
		assertEquals("2 dim", 3, config.getDimensionCount());
		// Set 2 turns FREQ into an indexed dimension with the single code D at index 1, replacing
		// set 1's accept map for the same key family.
		assertTrue("2 dim 1 listed", config.isIndexed(0));
		assertTrue("2 dim 1 non-automatic", !config.isAutomatic(0));
		assertEquals("2 map 1 size", 1, config.codeCount(0));
		assertEquals("2 map 1 content", new Integer(1), config.codeIndex(0, "D"));
		assertTrue("2 dim 2 listed", config.isIndexed(1));
		assertEquals("2 map 2 size", 1, config.codeCount(1));
		assertEquals("2 map 2 content EE", new Integer(1), config.codeIndex(1, "EE"));
		assertTrue("2 dim 3 unlisted", !config.isIndexed(2));
		try {
			config.codeCount(2);
			fail("2 map 3 uninitialised must be recognised");
		} catch (Exception e) {}
		try {
			config.codeCount(3);
			fail("No more than three dimension maps.");
		} catch (Exception e) {}

		// Property set 3.
		config.configure("ECB_IEAS");

		assertEquals("DS3", "ECB_IEAS", config.getDataSetId());
		assertEquals("MA3", "ECB", config.getMaintenanceAgencyId());
		assertEquals("KF3", "ECB_IEA1", config.getKeyFamilyId());
		assertEquals("KF3 obj", KF_IEA1, config.getKeyFamily());
		assertEquals("3 dim", 3, config.getDimensionCount());
		// With "accept *", the map starts empty. An accepted code is added when first checked, so
		// A raises the size from 0 to 1, while Q is rejected and leaves the size at 1.
		assertTrue("3 dim 1 unlisted", !config.isIndexed(0));
		assertEquals("3 map 1 size", 0, config.codeCount(0));
		assertTrue("3 map 1 content 1", config.codeAccept(0, "A"));
		assertEquals("3 map 1 size again", 1, config.codeCount(0));
		assertTrue("3 map 1 not content", !config.codeAccept(0, "Q"));
		assertEquals("3 map 1 size yet again", 1, config.codeCount(0));
		assertTrue("3 dim 2 listed", config.isIndexed(1));
		// With "translate *", the dimension is automatic: codes get the next index when first
		// seen, EE gets 1 and U2 gets 2, and asking again for EE returns 1 without growing the
		// map.
		assertTrue("3 dim 2 automatic", config.isAutomatic(1));
		assertEquals("3 map 2 size", 0, config.codeCount(1));
		assertEquals("3 map 2 content EE", new Integer(1), config.codeIndex(1, "EE"));
		assertEquals("3 map 2 size again", 1, config.codeCount(1));
		assertEquals("3 map 2 content U2", new Integer(2), config.codeIndex(1, "U2"));
		assertEquals("3 map 2 size yet again", 2, config.codeCount(1));
		assertEquals("3 map 2 content EE again", new Integer(1), config.codeIndex(1, "EE"));
		assertEquals("3 map 2 size yet yet again", 2, config.codeCount(1));
		assertTrue("3 dim 3 unlisted", !config.isIndexed(2));
		try {
			config.codeCount(2);
			fail("3 map 3 uninitialised must be recognised");
		} catch (Exception e) {}
		try {
			config.codeCount(3);
			fail("No more than three dimension maps 1.");
		} catch (Exception e) {}

		// Property set 4.
		config.configure("ECB_MUFI");

		// Set 4 switches to key family ECB_MUFA, so the dimension count falls from 3 to 2 and the
		// maps built for the earlier sets no longer apply.
		assertEquals("DS4", "ECB_MUFI", config.getDataSetId());
		assertEquals("MA4", "ECB", config.getMaintenanceAgencyId());
		assertEquals("KF4", "ECB_MUFA", config.getKeyFamilyId());
		assertEquals("KF4 obj", KF_MUFA, config.getKeyFamily());
		assertEquals("4 dim", 2, config.getDimensionCount());
		assertTrue("4 dim 1 unlisted", !config.isIndexed(0));
		try {
			config.codeCount(0);
			fail("4 map 1 uninitialised must be recognised");
		} catch (Exception e) {}
		assertTrue("4 dim 2 unlisted", !config.isIndexed(1));
		// "accept 800" on ITEM gives a map of size 1 without marking the dimension as indexed.
		assertEquals("4 map 2 size", 1, config.codeCount(1));
		try {
			config.codeCount(2);
			fail("4 no more than two dimension maps.");
		} catch (Exception e) {}
	}

	/**
	 * getPossibleIntervals is non-null only when both begin and end are present. Each missing case
	 * is tested with a fresh config, because the properties are read at construction.
	 */
	public void testIntervalMaps()
	throws ParseException {
		Properties properties = System.getProperties();

		// Interval maps should be recognised.
		EaacsLabConfig config = new EaacsLabConfig("Marlo");
		assertNotNull("Some maps with begin and end", config.getPossibleIntervals());

		// Should find no interval maps without beginning.
		properties.remove(objectName + ".begin");
		EaacsLabConfig config1 = new EaacsLabConfig("Marlo");
		assertNull("No maps without begin", config1.getPossibleIntervals());
		// Begin is restored, with a new value, before end is removed, so config2 lacks only end.
		properties.put(objectName + ".begin", "2001-01-01T00:00:00");

		// Should find no interval maps without end.
		properties.remove(objectName + ".end");
		EaacsLabConfig config2 = new EaacsLabConfig("Marlo");
		assertNull("No maps without end", config2.getPossibleIntervals());
		properties.put(objectName + ".end", "2007-01-01T00:00:00");

		Date begin = ISO_FORMAT.parse("2001-01-01T00:00:00");
		Date end = ISO_FORMAT.parse("2007-01-01T00:00:00");
		EaacsLabConfig config3 = new EaacsLabConfig("Marlo");
		// Equality is checked against a RegularisableInterval built from the two restored dates,
		// not against the values from setUp.
		assertEquals("The maps", new RegularisableInterval(begin, end), config3.getPossibleIntervals());
	}
}
