/*
 * Feeds GESMES events into a PreferenceConfiguredKeyConverter and checks what a TestEventListener
 * receives, counting events and comparing the last one. setUp writes two temporary tab-separated
 * mapping files, one for series keys and one for attribute names, and sets system properties
 * prefixed with the converter's class name and suffixed with the dataflow
 * LT2.4F0.ECB.ECB_MUFA.ECB_QFG. tearDown removes those properties and files. Each test changes one
 * property and only then constructs the converter. Class objects are looked up by name once and
 * cached in static fields through classForName.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the {@link PreferenceConfiguredKeyConverter} class.
 *
 */
public class PreferenceConfiguredKeyConverterTest extends TestCase {
    /**
     * Shared immutable fixtures. A MessageBegin's dataflow is read as
     * sender.receiver.agency.thirteenth-argument.eighth-argument, which for the matching begin
     * gives LT2.4F0.ECB.ECB_MUFA.ECB_QFG, the suffix of the properties set in setUp.
     */
    protected static final InterchangeBegin INTERCHANGE_BEGIN =
            new InterchangeBegin("IREF000001", "LT2", "4F0", "040804:1143", true);
    protected static final MessageBegin DATA_MESSAGE_BEGIN_MATCHING =
        new MessageBegin("MREF000001", "LT2", "4F0", "ECB", "74", "Identity", Collections.EMPTY_SET,
            "ECB_QFG", "7", "20040804:1112", "20002003", "702", "ECB_MUFA");
    protected static final MessageEnd DATA_MESSAGE_END =
        new MessageEnd("MREF000001");
    /**
     * Identical to the matching begin except for sender LU2, so its dataflow
     * LU2.4F0.ECB.ECB_MUFA.ECB_QFG has no configured conversion.
     */
    protected static final MessageBegin DATA_MESSAGE_BEGIN_MISMATCHING =
        new MessageBegin("MREF000001", "LU2", "4F0", "ECB", "74", "Identity", Collections.EMPTY_SET,
            "ECB_QFG", "7", "20040804:1112", "20002003", "702", "ECB_MUFA");
    /**
     * Swaps ECB_MUFA and ECB_QFG and uses action 6, so its dataflow reads
     * LT2.4F0.ECB.ECB_QFG.ECB_MUFA rather than the configured one.
     */
    protected static final MessageBegin DELETE_MESSAGE_BEGIN =
        new MessageBegin("MREF000001", "LT2", "4F0", "ECB", "74", "Identity", Collections.EMPTY_SET,
            "ECB_MUFA", "6", "20040804:1112", "20002003", "702", "ECB_QFG");
    /**
     * Key ABC appears in the key file written by setUp and BCD does not, which is what separates
     * the matching series from the mismatching one.
     */
    protected static final TimeSeries TIME_SERIES_MATCHING =
        new TimeSeries("ABC", "", "", Collections.EMPTY_LIST);
    protected static final TimeSeries TIME_SERIES_MISMATCHING =
        new TimeSeries("BCD", "", "", Collections.EMPTY_LIST);
    /**
     * These four attributes cover each combination of a known or unknown key (ABC or BCD) with a
     * known or unknown attribute name (AVAILABILITY or TITLE).
     */
    protected static final Attribute ATTRIBUTE_MATCHING =
        new Attribute("ABC", "", "", "AVAILABILITY", "A");
    protected static final Attribute ATTRIBUTE_KEY_MISMATCHING =
        new Attribute("BCD", "", "", "AVAILABILITY", "A");
    protected static final Attribute ATTRIBUTE_NAME_MISMATCHING =
        new Attribute("ABC", "", "", "TITLE", "A");
    protected static final Attribute ATTRIBUTE_ALL_MISMATCHING =
        new Attribute("BCD", "", "", "TITLE", "A");

    /**
     * Recreated by setUp before every test and deleted and nulled by tearDown after it.
     */
    private File keyFile;
    private File attributeFile;

    public PreferenceConfiguredKeyConverterTest(String name) {
        super(name);
    }

    /**
     * Runs the {@link PreferenceConfiguredKeyConverter} tests from the command line.
     *
     * @param args the command line arguments. Ignored.
     */
    public static void main(String[] args) {
        // Resolves this test class by name, storing it in the static cache on first use, and hands
        // its name to the text runner.
        String[] testCaseName = {(preferenceConfiguredKeyConverterTestClass == null
                ? preferenceConfiguredKeyConverterTestClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverterTest" )
                : preferenceConfiguredKeyConverterTestClass)
            .getName()};
        TestRunner.main(testCaseName);
    }

    /**
     * Sets up a test.
     */
    protected void setUp() throws IOException {
        // Logging configuration is supplied through system properties, set before the converter is
        // created.
        System.setProperty(".level", "ALL");
        System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
        System.setProperty("Int.ecb.logging.ConsoleHandler.formatter",
            "Int.ecb.gesmescb.util.NormalLogFormatter");
        // A single line mapping key ABC to DEF. This is why a series with key ABC is expected back
        // as DEF.
        keyFile = File.createTempFile("keyfile", null);
        FileWriter fileWriter = new FileWriter(keyFile);
        fileWriter.write("ABC\tDEF");
        fileWriter.close();
        // JUnit skips tearDown when setUp throws part way through, so deleteOnExit still removes
        // the file in that case.
        keyFile.deleteOnExit();
        attributeFile = File.createTempFile("attributeFile", null);
        fileWriter = new FileWriter(attributeFile);
        // Maps attribute name AVAILABILITY to DISTRIBUTIBILITY. TITLE has no entry, which the
        // name-mismatch cases depend on.
        fileWriter.write("AVAILABILITY\tDISTRIBUTIBILITY");
        fileWriter.close();
        attributeFile.deleteOnExit();
        // The converter's fully qualified class name serves as the prefix of every property it is
        // configured with.
        String componentName = (preferenceConfiguredKeyConverterClass == null
                ? preferenceConfiguredKeyConverterClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter" )
                : preferenceConfiguredKeyConverterClass)
            .getName();
        // The property name ends with the source dataflow and the value gives the target. Worked
        // through, LT2 becomes LT1, 4F0 becomes 4F1, ECB becomes BIS, ECB_MUFA becomes BIS_GST1
        // and ECB_QFG becomes BIS_QFG.
        System.setProperty(
            componentName + ".convert.LT2.4F0.ECB.ECB_MUFA.ECB_QFG",
            "LT1.4F1.BIS.BIS_GST1.BIS_QFG");
        System.setProperty(
            componentName + ".keyFile.LT2.4F0.ECB.ECB_MUFA.ECB_QFG", keyFile.getAbsolutePath());
        System.setProperty(
            componentName + ".attributeFile.LT2.4F0.ECB.ECB_MUFA.ECB_QFG",
            attributeFile.getAbsolutePath());
        // These are the defaults for every test: filtering on and conversion reporting off. A test
        // that needs another value overrides one of them before constructing the converter.
        System.setProperty(componentName + ".filterMessages", "true");
        System.setProperty(componentName + ".reportConversionInMessageIdentity",
            "false");
    }

    /**
     * Cleans up a test.
     */
    protected void tearDown() {
        String componentName = (preferenceConfiguredKeyConverterClass == null
                ? preferenceConfiguredKeyConverterClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter" )
                : preferenceConfiguredKeyConverterClass)
            .getName();
        // Removes exactly the five properties setUp adds, and any value a test overrode under the
        // same names, so the next test starts from setUp's values only.
        Properties properties = System.getProperties();
        properties.remove(componentName + ".convert.LT2.4F0.ECB.ECB_MUFA.ECB_QFG");
        properties.remove(componentName + ".keyFile.LT2.4F0.ECB.ECB_MUFA.ECB_QFG");
        properties.remove(componentName + ".attributeFile.LT2.4F0.ECB.ECB_MUFA.ECB_QFG");
        properties.remove(componentName + ".filterMessages");
        properties.remove(componentName + ".reportConversionInMessageIdentity");
        keyFile.delete();
        keyFile = null;
        attributeFile.delete();
        attributeFile = null;
    }

    /**
     * Gets the test suite.
     *
     * @return the test suite.
     */
    public static Test suite() {
        // Building the suite from the class makes JUnit collect every public method whose name
        // begins with test.
        return new TestSuite(preferenceConfiguredKeyConverterTestClass == null
                ? preferenceConfiguredKeyConverterTestClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverterTest" )
                : preferenceConfiguredKeyConverterTestClass);
    }

    /**
     * Tests the {@link PreferenceConfiguredKeyConverter} class in filtering mode, converting the
     * key.
     */
    public void testFilterConvertMessage() {
        String componentName = (preferenceConfiguredKeyConverterClass == null
                ? preferenceConfiguredKeyConverterClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter" )
                : preferenceConfiguredKeyConverterClass)
            .getName();
        // Explicitly restates the setUp default so this test's filtering mode does not depend on
        // it.
        System.setProperty(componentName + ".filterMessages", "true");
        // Created only after all properties are in place, since its configuration comes from those
        // properties.
        PreferenceConfiguredKeyConverter testInstance = new PreferenceConfiguredKeyConverter();
        TestEventListener testListener = new TestEventListener();
        testInstance.addListener(testListener, true);
        testInstance.handle(DATA_MESSAGE_BEGIN_MATCHING);
        assertEquals("MessageBegin size 1", 1, testListener.size());
        // Sender, receiver, agency and the two dataflow identifiers are replaced, while the
        // identity stays "Identity" because reporting is off. The trailing argument carries the
        // original data set id.
        assertEquals("MessageBegin converted OK",
            new MessageBegin("MREF000001", "LT1", "4F1", "BIS", "74", "Identity", Collections.EMPTY_SET,
                "BIS_QFG", "7", "20040804:1112", "20002003", "702", "BIS_GST1",
                DATA_MESSAGE_BEGIN_MATCHING.getDataSetId()),
            testListener.getLastObject());
        // Key ABC is looked up in the key file and comes back as DEF.
        testInstance.handle(TIME_SERIES_MATCHING);
        assertEquals("Timeseries size 2", 2, testListener.size());
        assertEquals("Timeseries converted OK", new TimeSeries("DEF", "", "", Collections.EMPTY_LIST),
            testListener.getLastObject());
        // Key BCD has no mapping, so an ErrorEvent is dispatched in place of the series and the
        // count rises to 3.
        testInstance.handle(TIME_SERIES_MISMATCHING);
        assertEquals("Error event 3", 3, testListener.size());
        // Compares exact classes, so a subclass of ErrorEvent would fail this check.
        assertTrue("ErrorEvent received", testListener.getLastObject().getClass()
            == (errorEventClass == null
                    ? errorEventClass = classForName("Int.ecb.gesmescb.event.ErrorEvent")
                : errorEventClass));
        // Both the key (ABC to DEF) and the attribute name (AVAILABILITY to DISTRIBUTIBILITY) are
        // mapped, and the value A is unchanged.
        testInstance.handle(ATTRIBUTE_MATCHING);
        assertEquals("ATTRIBUTE_MATCHING size 4", 4, testListener.size());
        assertEquals("ATTRIBUTE_MATCHING converted OK",
            new Attribute("DEF", "", "", "DISTRIBUTIBILITY", "A"), testListener.getLastObject());
        // The unknown key BCD produces an error even though the attribute name is known.
        testInstance.handle(ATTRIBUTE_KEY_MISMATCHING);
        assertEquals("Error event 5", 5, testListener.size());
        assertTrue("ErrorEvent received", testListener.getLastObject().getClass()
            == (errorEventClass == null
                    ? errorEventClass = classForName("Int.ecb.gesmescb.event.ErrorEvent")
                : errorEventClass));
        // The key is known but TITLE has no mapping, so nothing is dispatched and the count stays
        // at 5.
        testInstance.handle(ATTRIBUTE_NAME_MISMATCHING);
        assertEquals("ATTRIBUTE_MATCHING unknown 5", 5, testListener.size());
        // With both key and name unknown, exactly one ErrorEvent arrives, taking the count from 5
        // to 6.
        testInstance.handle(ATTRIBUTE_ALL_MISMATCHING);
        assertEquals("Error event 6", 6, testListener.size());
        assertTrue("ErrorEvent received", testListener.getLastObject().getClass()
            == (errorEventClass == null
                    ? errorEventClass = classForName("Int.ecb.gesmescb.event.ErrorEvent")
                : errorEventClass));
        // MessageEnd is passed on unchanged, making the seventh event.
        testInstance.handle(DATA_MESSAGE_END);
        assertEquals("MessageEnd size 7", 7, testListener.size());
        assertEquals("MessageEnd converted OK", DATA_MESSAGE_END, testListener.getLastObject());
    }

    /**
     * Tests the {@link PreferenceConfiguredKeyConverter} class in filtering mode, not converting
     * the key.
     */
    public void testFilterNotConvertMessage() {
        String componentName = (preferenceConfiguredKeyConverterClass == null
                ? preferenceConfiguredKeyConverterClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter" )
                : preferenceConfiguredKeyConverterClass)
            .getName();
        System.setProperty(componentName + ".filterMessages", "true");
        PreferenceConfiguredKeyConverter testInstance = new PreferenceConfiguredKeyConverter();
        TestEventListener testListener = new TestEventListener();
        testInstance.addListener(testListener, true);
        // The LU2 dataflow has no conversion and filtering is on, so the begin, the series, the
        // attribute and the end are all withheld and the listener stays empty.
        testInstance.handle(DATA_MESSAGE_BEGIN_MISMATCHING);
        assertEquals("MessageBegin size 0", 0, testListener.size());
        testInstance.handle(TIME_SERIES_MATCHING);
        assertEquals("Timeseries size 0", 0, testListener.size());
        testInstance.handle(ATTRIBUTE_MATCHING);
        assertEquals("Attribute size 0", 0, testListener.size());
        testInstance.handle(DATA_MESSAGE_END);
        assertEquals("MessageEnd size 0", 0, testListener.size());
    }

    /**
     * Tests the {@link PreferenceConfiguredKeyConverter} class in non filtering mode, not
     * converting the key.
     */
    public void testNotFilterNotConvertMessage() {
        String componentName = (preferenceConfiguredKeyConverterClass == null
                ? preferenceConfiguredKeyConverterClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter" )
                : preferenceConfiguredKeyConverterClass)
            .getName();
        // With filtering off, an unconfigured message and all of its contents pass through, each
        // equal to the event that was handled.
        System.setProperty(componentName + ".filterMessages", "false");
        PreferenceConfiguredKeyConverter testInstance = new PreferenceConfiguredKeyConverter();
        TestEventListener testListener = new TestEventListener();
        testInstance.addListener(testListener, true);
        testInstance.handle(DATA_MESSAGE_BEGIN_MISMATCHING);
        assertEquals("MessageBegin size 1", 1, testListener.size());
        assertEquals("MessageBegin converted OK", DATA_MESSAGE_BEGIN_MISMATCHING,
            testListener.getLastObject());
        testInstance.handle(TIME_SERIES_MATCHING);
        assertEquals("Timeseries size 2", 2, testListener.size());
        assertEquals("Timeseries converted OK", TIME_SERIES_MATCHING, testListener.getLastObject());
        testInstance.handle(ATTRIBUTE_MATCHING);
        assertEquals("ATTRIBUTE_MATCHING size 3", 3, testListener.size());
        assertEquals("ATTRIBUTE_MATCHING converted OK", ATTRIBUTE_MATCHING,
            testListener.getLastObject());
        testInstance.handle(DATA_MESSAGE_END);
        assertEquals("MessageEnd size 4", 4, testListener.size());
        assertEquals("MessageEnd converted OK", DATA_MESSAGE_END, testListener.getLastObject());
    }

    /**
     * Tests the {@link PreferenceConfiguredKeyConverter} class in report converted message
     * identity mode.
     */
    public void testConvertReportMessage() {
        String componentName = (preferenceConfiguredKeyConverterClass == null
                ? preferenceConfiguredKeyConverterClass
                        = classForName(
                                "Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter" )
                : preferenceConfiguredKeyConverterClass)
            .getName();
        // Only reporting is switched on here. Filtering stays true from setUp, and the matching
        // dataflow is converted exactly as in testFilterConvertMessage.
        System.setProperty(componentName + ".reportConversionInMessageIdentity",
            "true");
        PreferenceConfiguredKeyConverter testInstance = new PreferenceConfiguredKeyConverter();
        TestEventListener testListener = new TestEventListener();
        testInstance.addListener(testListener, true);
        testInstance.handle(DATA_MESSAGE_BEGIN_MATCHING);
        assertEquals("MessageBegin size 1", 1, testListener.size());
        // The identity gains a newline followed by a line naming the original and converted
        // dataflows. Every other field matches the non-reporting case.
        assertEquals("MessageBegin converted OK",
            new MessageBegin("MREF000001", "LT1", "4F1", "BIS", "74",
                DATA_MESSAGE_BEGIN_MATCHING.getIdentity() + "\nOriginal dataflow LT2.4F0.ECB.ECB_MUFA.ECB_QFG converted to LT1.4F1.BIS.BIS_GST1.BIS_QFG",
                Collections.EMPTY_SET, "BIS_QFG", "7", "20040804:1112", "20002003", "702", "BIS_GST1",
                DATA_MESSAGE_BEGIN_MATCHING.getDataSetId()),
            testListener.getLastObject());
        // Reporting changes only the MessageBegin identity. Series and attribute conversion and
        // the error events behave as in filtering mode.
        testInstance.handle(TIME_SERIES_MATCHING);
        assertEquals("Timeseries size 2", 2, testListener.size());
        assertEquals("Timeseries converted OK", new TimeSeries("DEF", "", "", Collections.EMPTY_LIST),
            testListener.getLastObject());
        testInstance.handle(TIME_SERIES_MISMATCHING);
        assertEquals("Error event 3", 3, testListener.size());
        assertTrue("ErrorEvent received", testListener.getLastObject().getClass()
            == (errorEventClass == null
                    ? errorEventClass = classForName("Int.ecb.gesmescb.event.ErrorEvent")
                : errorEventClass));
        testInstance.handle(ATTRIBUTE_MATCHING);
        assertEquals("ATTRIBUTE_MATCHING size 4", 4, testListener.size());
        assertEquals("ATTRIBUTE_MATCHING converted OK",
            new Attribute("DEF", "", "", "DISTRIBUTIBILITY", "A"), testListener.getLastObject());
        testInstance.handle(ATTRIBUTE_KEY_MISMATCHING);
        assertEquals("Error event 5", 5, testListener.size());
        assertTrue("ErrorEvent received", testListener.getLastObject().getClass()
            == (errorEventClass == null
                    ? errorEventClass = classForName("Int.ecb.gesmescb.event.ErrorEvent")
                : errorEventClass));
        testInstance.handle(ATTRIBUTE_NAME_MISMATCHING);
        assertEquals("ATTRIBUTE_MATCHING unknown 5", 5, testListener.size());
        testInstance.handle(ATTRIBUTE_ALL_MISMATCHING);
        assertEquals("Error event 6", 6, testListener.size());
        assertTrue("ErrorEvent received", testListener.getLastObject().getClass()
            == (errorEventClass == null
                    ? errorEventClass = classForName("Int.ecb.gesmescb.event.ErrorEvent")
                : errorEventClass));
        testInstance.handle(DATA_MESSAGE_END);
        assertEquals("MessageEnd size 7", 7, testListener.size());
        assertEquals("MessageEnd converted OK", DATA_MESSAGE_END, testListener.getLastObject());
    }

    /**
     * Support method for {@link Class#forName(String)} without forcing a checked
     * {@link ClassNotFoundException}.
     *
     * @param className the class name.
     * @return the class.
     */
    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
        // conditional expressions that fill the class caches need no try block.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached instance of the class.
     */
    static Class preferenceConfiguredKeyConverterClass;

    /**
     * Cached instance of the class.
     */
    static Class preferenceConfiguredKeyConverterTestClass;

    /**
     * Cached instance of the class.
     */
    static Class errorEventClass;
}
