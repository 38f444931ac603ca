/*
 * Drives CodeBasedConverter through a small event stream and compares what comes out with expected
 * events. setUp writes one configuration group, index 1, as system properties under the
 * converter's preference prefix, and tearDown removes them. Each test builds a source, converter
 * and listener chain, feeds an input array, and lets the listener check what arrives. The forward
 * test turns testInput into testOutput, the inverse test turns testOutput back into testInput, and
 * the no-conversion test expects testInput unchanged once the data set property is removed.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.util.Collections;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class
CodeBasedConverterTest
	extends TestCase
{
	// These initialization methods must be before all objects that use them.
	static Class codeBasedConverterClass;
	/**
	 * Prefix under which the test properties are stored, joining the converter's class name with
	 * the name the tests pass to its constructor.
	 */
	private static final String objectName =
	codeBasedConverterClass == null ?
	(codeBasedConverterClass = loadClass("Int.ecb.gesmescb.conversion.CodeBasedConverter")).getName() + ".Paula" :
	codeBasedConverterClass.getName() + ".Paula";

	/**
	 * Only FREQ, REF_AREA, OBS_CONF and UNIT get prefixes; ITEM and the other components have none
	 * and must come out unchanged.
	 */
	private static final String[][] testProperties =
	    {
	      {"1.maintenanceAgency", "ECB"},
	      {"1.keyFamily", "ECB_IEA1"},
	      {"1.dataSet", "ECB_IEAQ"},
	      {"1.component.FREQ.prefix", "FQ_"},
	      {"1.component.REF_AREA.prefix", "RA_"},
	      {"1.component.OBS_CONF.prefix", "OC_"},
	      {"1.component.UNIT.prefix", "UT_"},
	    };

	/**
	 * Carries no data set, so the converter forwards it and the key family that follows untouched.
	 */
	private static final MessageBegin STRUCTURE_MESSAGE_BEGIN = new MessageBegin(
			"MREF000001", "LT2", "4F0", "ECB", "73", "Test Update", Collections
					.EMPTY_SET);

	private static final MessageBegin MESSAGE_BEGIN = new MessageBegin(
			"MREF000001", "LT2", "4F0", "ECB", "74", "Test Update", Collections
					.EMPTY_SET, "ECB_IEAQ", "7", "20040804:1112", "20002003",
			"702", "ECB_IEA1");

	private static final MessageBegin DELETE_MESSAGE_BEGIN = new MessageBegin(
			"MREF000001", "LT2", "4F0", "ECB", "74", "Test Delete", Collections
					.EMPTY_SET, "ECB_IEAQ", "6", "20040804:1112", "20002003",
			"702", "ECB_IEA1");
	
	private static final MessageEnd MESSAGE_END = new MessageEnd("MREF000001");

	/**
	 * Sent inside the structure message so the Metabase can return key family ECB_IEA1 when the
	 * converter first resolves it.
	 */
	private static final KeyFamily KEY_FAMILY = new KeyFamily("ECB_IEA1",
			"Test KF", "", new Date(0), new KeyFamilyComponent[]{
					new KeyFamilyComponent("FREQ", "4", "1", "AN..1", "", "", "CL_FREQ"),
					new KeyFamilyComponent("REF_AREA", "4", "2", "AN1", "", "", "CL_AREA_EE"),
					new KeyFamilyComponent("ITEM", "4", "3", "AN2", "", "", "CL_ITEM"),
					new KeyFamilyComponent("TIME_PERIOD", "1", "4", "AN..35", "", "", ""),
					new KeyFamilyComponent("TIME_FORMAT", "1", "5", "AN3", "", "", ""),
					new KeyFamilyComponent("OBS_VALUE", "3", "6", "AN..15", "2", "5", ""),
					new KeyFamilyComponent("OBS_STATUS", "3", "7", "AN1", "2", "5", "CL_OBS_STATUS"),
					new KeyFamilyComponent("OBS_CONF", "3", "8", "AN1", "1", "5", "CL_OBS_CONF"),
					new KeyFamilyComponent("OBS_PRE_BREAK", "3", "9", "AN..15", "1", "5", ""),
					new KeyFamilyComponent("UNIT", "Z09", "", "AN..20", "1", "9", "CL_UNIT"),
					new KeyFamilyComponent("TITLE", "Z09", "", "A2", "2", "9", ""),
			});

	/**
	 * FREQ and REF_AREA are the first two key dimensions, so "A" and "B" gain FQ_ and RA_ while
	 * ITEM's "C" stays; of the observation only the confidentiality "F" gains OC_.
	 */
	private static final TimeSeries TIME_SERIES = new TimeSeries("A.B.C",
			"2005", "602", new Observation[]{new Observation("13.6", "A", "F",
					"")});

	private static final TimeSeries TIME_SERIES_CONVERTED = new TimeSeries(
			"FQ_A.RA_B.C", "2005", "602", new Observation[]{new Observation(
					"13.6", "A", "OC_F", "")});

	/**
	 * The empty first coordinate is expected to stay empty after conversion, giving ".RA_B.C".
	 */
	private static final Attribute ATTRIBUTE = new Attribute(".B.C", "", "",
			"UNIT", "KILO");

private static final Attribute ATTRIBUTE_CONVERTED = new Attribute(".RA_B.C",
			"", "", "UNIT", "UT_KILO");

	/**
	 * Both data messages name data set ECB_IEAQ, so the series and attribute are converted in each
	 * of them.
	 */
	final Object[] testInput = {STRUCTURE_MESSAGE_BEGIN, KEY_FAMILY, MESSAGE_END,
			MESSAGE_BEGIN, TIME_SERIES, ATTRIBUTE, MESSAGE_END, DELETE_MESSAGE_BEGIN,
			TIME_SERIES, ATTRIBUTE, MESSAGE_END};

	final Object[] testOutput = {STRUCTURE_MESSAGE_BEGIN, KEY_FAMILY, MESSAGE_END,
			MESSAGE_BEGIN, TIME_SERIES_CONVERTED, ATTRIBUTE_CONVERTED, MESSAGE_END,
			DELETE_MESSAGE_BEGIN, TIME_SERIES_CONVERTED, ATTRIBUTE_CONVERTED,
			MESSAGE_END};


	public CodeBasedConverterTest(String testName)
	{
		super(testName);
	}

	protected void setUp()
	{
		// Runs before every test, so tests that add or remove a property still start from the same
		// group.
		for (int i = 0; i < testProperties.length ; ++i) {
			System.setProperty(objectName + "." + testProperties[i][0],
					testProperties[i][1]);
		}
	}

	protected void tearDown()
	{
		for (int i = 0; i < testProperties.length ; ++i) {
			System.getProperties().remove(objectName + "." +
					testProperties[i][0]);
		}
	}

	static Class codeBasedConverterTestClass;
	public static
	Test
	suite()
		{
			// Builds a suite of every test method in this class.
			Test test =
			new TestSuite(
			codeBasedConverterTestClass == null ?
			(codeBasedConverterTestClass = loadClass("Int.ecb.gesmescb.conversion.CodeBasedConverterTest")) :
			codeBasedConverterTestClass);
			return test;
		}


	public static
	void
	main(String[] args)
		{
			String[] testCaseName =
			{
			codeBasedConverterTestClass == null ?
			(codeBasedConverterTestClass = loadClass("Int.ecb.gesmescb.conversion.CodeBasedConverterTest")).getName() :
			codeBasedConverterTestClass.getName()
			};
			TestRunner.main(testCaseName);
		}

	public void testConvert()
	{
		TestEventSource source = new TestEventSource();
		// The constructor reads the configuration, so the properties must be set before this line.
		CodeBasedConverter converter = new CodeBasedConverter("Paula");
		TestEventListener listener = new TestEventListener(testOutput);
		// The Metabase listens to the same source, so the key family sent in the input is
		// available when the converter looks it up.
		source.addListener(Metabase.getMetabase(), false);
		source.addListener(converter, true);
		converter.addListener(listener, true);
		source.dispatch(testInput);
		listener.close();
	}
	
	public void testInverseConvert()
	{
		// The inverse flag is read only by the constructor, so it can be removed right after
		// construction; the prefixes stay set because they are read lazily during dispatch.
		System.setProperty(objectName + ".1.inverse", "true");
		TestEventSource source = new TestEventSource();
		CodeBasedConverter converter = new CodeBasedConverter("Paula");
		// The expected output is the unconverted input, because removing the prefixes reverses the
		// forward test.
		TestEventListener listener = new TestEventListener(testInput);
		System.getProperties().remove(objectName + ".1.inverse");
		source.addListener(Metabase.getMetabase(), false);
		source.addListener(converter, true);
		converter.addListener(listener, true);
		source.dispatch(testOutput);
		listener.close();
	}

	public void testNotConvert()
	{
		// Without 1.dataSet the constructor loop stops at once, the map stays empty and every
		// event passes through.
		System.getProperties().remove(objectName + ".1.dataSet");
		TestEventSource source = new TestEventSource();
		CodeBasedConverter converter = new CodeBasedConverter("Paula");
		TestEventListener listener = new TestEventListener(testInput);
		source.addListener(Metabase.getMetabase(), false);
		source.addListener(converter, true);
		converter.addListener(listener, true);
		source.dispatch(testInput);
		listener.close();
	}

	/**
	 * Turns a missing class into an unchecked error so the static field initializers above need no
	 * checked-exception handling.
	 */
	static
	Class
	loadClass(String className)
		{
			try
								{
												return Class.forName(className);
								}
								catch (ClassNotFoundException e)
								{
												throw new NoClassDefFoundError(e.getMessage());
								}
			}
}
