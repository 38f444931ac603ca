/*
 * Checks that the SDMX-ML writer, with the sdmxVersion system property set to 2.0, turns a
 * sequence of two messages into exactly the expected SDMX-ML text. The base class XMLWriterTest
 * supplies the event constants, temp-file writing and reading, and the line-by-line comparison;
 * this subclass only names the class under test and supplies the two writer factories. Because
 * setUp and the test body configure the writer through JVM-wide system properties, tearDown must
 * remove every one of them so that later tests in the same JVM see none of them. The expected
 * document is assembled by concatenating the fixed string constants in document order.
 */
package Int.ecb.gesmescb.xml;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * <p>Tests class <tt>Int.ecb.gesmescb.xml.SDMXMLWriter</tt> for SDMX-ML 2.0.</p>
 */
public class SDMXMLWriter20Test extends XMLWriterTest {

    /** Expected SDMX-ML output at the beginning of the document. */
    private static final String EPSILON_BEGIN_OUT =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NEW_LINE +
        NEW_LINE +
        "<!-- SDMX-ML from Gesmes/TS Suite -->" + NEW_LINE +
        "<!-- " + "!WILDCARD!" + " -->" + NEW_LINE;

    /** Expected SDMX-ML output from <tt>beginMessage()</tt> for the ``delete'' message. */
    private static final String DELETE_MESSAGE_BEGIN_OUT =
        "<!DOCTYPE MessageGroup SYSTEM \"compact.dtd\">" + NEW_LINE +
        "<?xml-stylesheet href=\"compact.xsl\" type=\"text/xsl\"?>" + NEW_LINE +
        NEW_LINE +
        "<MessageGroup" +
            " xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message\"" +
            " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
            " xsi:schemaLocation=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message message.xsd\">" + NEW_LINE +
        "\t<Header>" + NEW_LINE +
        "\t\t<ID>IREF000012</ID>" + NEW_LINE +
        "\t\t<Test>true</Test>" + NEW_LINE +
        "\t\t<Name>Subject is \"Deletor\"</Name>" + NEW_LINE +
        "\t\t<Prepared>2002-08-17T17:48:00+02:00</Prepared>" + NEW_LINE +
        "\t\t<Sender id=\"BBB\"/>" + NEW_LINE +
        "\t\t<Receiver id=\"ZZZ\"/>" + NEW_LINE +
        "\t\t<KeyFamilyRef>KFSUMPF</KeyFamilyRef>" + NEW_LINE +
        "\t\t<KeyFamilyAgency>BODI</KeyFamilyAgency>" + NEW_LINE +
        "\t\t<DataSetAgency>ECB</DataSetAgency>" + NEW_LINE +
        "\t\t<DataSetID>DS1</DataSetID>" + NEW_LINE +
        "\t\t<Extracted>2000-11-01T13:10:00+01:00</Extracted>" + NEW_LINE +
        "\t\t<ReportingBegin>2000-01-01T00:00:00+01:00</ReportingBegin>" + NEW_LINE +
        "\t\t<ReportingEnd>2000-07-01T00:00:00+02:00</ReportingEnd>" + NEW_LINE +
        "\t</Header>" + NEW_LINE;

    /** Expected SDMX-ML output at the end of the data. */
    private static final String DATA_END_OUT =
        "</MessageGroup>" + NEW_LINE;

    /** Expected SDMX-ML output for the ``delete'' data set, testing ordinal sort of tags and
     * attributes.
     */
    private static final String DELETE_SORTED_OUT =
        "\t<DataSet action=\"Delete\" xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\" DS_COMMENT=\"dscom\">" + NEW_LINE +
        "\t\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
        "\t\t<Series FREQ=\"M\" SUMPF=\"P\" UNIT=\"tscom\">" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
        "\t\t</Series>" + NEW_LINE +
        "\t\t<Series FREQ=\"Q\" SUMPF=\"P\">" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2000-Q1\"/>" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2000-Q2\"/>" + NEW_LINE +
        "\t\t</Series>" + NEW_LINE +
        "\t\t<Series FREQ=\"M\" SUMPF=\"U\"/>" + NEW_LINE +
        "\t</DataSet>" + NEW_LINE;

    /** Expected SDMX-ML output for the ``second'' data set, testing ordinal sort of
     * tags and attributes.
     */
    private static final String DATA1_SORTED_OUT =
        "\t<DataSet action=\"Replace\" xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\" DS_COMMENT=\"dscom\">" + NEW_LINE +
        "\t\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
        "\t\t<Series FREQ=\"M\" SUMPF=\"P\" TIME_FORMAT=\"P1M\" UNIT=\"tscom\">" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
        "\t\t</Series>" + NEW_LINE +
        "\t</DataSet>" + NEW_LINE;

    /**
     * <p>Constructs a <tt>SDMXMLWriter20Test</tt> instance.</p>
     * 
     * @param name the name of the test.
     */
    public SDMXMLWriter20Test(String name) {
        // Passes the test method name to the base class, which JUnit 3 uses to choose the test
        // method to run.
        super(name);
    }

    /**
     * <p>Called before a test case, used to set system properties.</p>
     */
    protected void setUp() {
        // Runs the base class setup before any writer property is set, so the properties here are
        // added on top of it.
        super.setUp();
        // Each key starts with the fully qualified writer class name, the same string getClassName
        // returns, followed by a setting suffix.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
                            ".message.schema", "message.xsd");
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
                            ".structure.dtd", "structure.dtd");
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
                            ".structure.schema", "structure.xsd");
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
                            ".structure.stylesheet", "structure.xsl");
        // The key embeds agency BODI and key family KFSUMPF, which match KeyFamilyAgency and
        // KeyFamilyRef in the expected header; compact.dtd shows up in the expected DOCTYPE line.
        System.setProperty("Int.ecb.gesmescb.xml" +
                            ".KeyFamilyURIMapping." + "BODI" + '.' + "KFSUMPF" +
                            ".dtd", "compact.dtd");
        // compact.xsd appears in the expected DataSet schemaLocation attribute of both data sets.
        System.setProperty("Int.ecb.gesmescb.xml" +
                            ".KeyFamilyURIMapping." + "BODI" + '.' + "KFSUMPF" +
                            ".schema", "compact.xsd");
        // compact.xsl appears in the expected xml-stylesheet processing instruction.
        System.setProperty("Int.ecb.gesmescb.xml" +
                            ".KeyFamilyURIMapping." + "BODI" + '.' + "KFSUMPF" +
                            ".stylesheet", "compact.xsl");
        // The expected first observation of each series carries OBS_CONF "F", the same value set
        // here.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".defaultObsConf", "F");
        // Every expected observation that has a value also has OBS_PRE_BREAK "NaN", the same value
        // set here.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".defaultObsPreBreak", "NaN");
        // ECB is the DataSetAgency element expected in the header.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".dataSetAgency", "ECB");
    }

    /**
     * <p>Called after a test case, used to unset system properties.</p>
     */
    protected void tearDown() {
        // sdmxVersion is set in the test body, not in setUp, but it is removed here so it is
        // cleared even when the test fails before finishing.
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".sdmxVersion");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".message.schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".structure.dtd");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".structure.schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".structure.stylesheet");
        System.getProperties().remove("Int.ecb.gesmescb.xml" +
            ".KeyFamilyURIMapping." + "BODI" + '.' + "KFSUMPF" +
            ".dtd");
        System.getProperties().remove("Int.ecb.gesmescb.xml" +
            ".KeyFamilyURIMapping." + "BODI" + '.' + "KFSUMPF" +
            ".schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml" +
            ".KeyFamilyURIMapping." + "BODI" + '.' + "KFSUMPF" +
            ".stylesheet");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".defaultObsConf");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".defaultObsPreBreak");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".dataSetAgency");
        // Base teardown runs last, mirroring setUp, where the base setup runs first.
        super.tearDown();
    }

    /**
     * <p>Returns name of the class under test.</p>
     *
     * @return name of the class under test.
     */
    protected String getClassName() {
        // The returned name is also the prefix of the writer property keys used in setUp and
        // tearDown.
        return "Int.ecb.gesmescb.xml.SDMXMLWriter";
    }

    /**
     * <p>Returns a new writer.</p>
     *
     * @return a new writer.
     *
     * @exception IOException on writer creation error.
     */
    protected XMLWriter factory() throws IOException {
        // Each call builds a new writer, so tests do not share writer state.
        return new SDMXMLWriter("");
    }

    /**
     * <p>Returns a new stream writer.</p>
     *
     * @return a new stream writer.
     *
     * @exception IOException on writer creation error.
     */
    protected XMLWriter streamFactory() throws IOException {
        // outputStream is not declared in this class; it comes from the base class, so the stream
        // writer targets the base class's stream.
        return new SDMXMLWriter("", outputStream);
    }

    /**
     * <p>Returns the test suite of <tt>SDMXMLWriter20Test</tt>.</p>
     *
     * @return the test suite of <tt>SDMXMLWriter20Test</tt>.
     */
    public static Test suite() {
        // JUnit 3 builds the suite by reflection from every public method of this class whose name
        // starts with "test".
        TestSuite suite = new TestSuite(SDMXMLWriter20Test.class);
        return suite;
    }

    /**
     * <p>Invokes <tt>junit.textui.TestRunner</tt> for the suite.</p>
     *
     * @param arg <tt>args</tt> parameter.
     */
    public static void main(String[] arg) {
        // TestRunner takes a class name as its argument, so this passes the fully qualified name
        // of this class.
        String[] testCaseName = { SDMXMLWriter20Test.class.getName() };
        TestRunner.main(testCaseName);
    }

    /**
     * <p>Test case: 2.0, two messages, comparing with expected output.</p>
     *
     * @exception Exception exception in test case.
     */
    public void testWith2Messages() throws Exception {
        // This must be set before writeTempFile so the writer produces 2.0 output; tearDown
        // removes it again.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter" +
            ".sdmxVersion", "2.0");
        // The first message sends SERIES1, SERIES3 and SERIES2 with a delete header, and the
        // second sends only SERIES1 and SERIES2, which is why the expected second data set has a
        // single Series element.
        writeTempFile(new Object[] {
            INTERCHANGE_BEGIN,
            DELETE_MESSAGE_BEGIN,
            DS_ATT,
            SG_ATT,
            TS_ATT,
            SERIES1,
            OBS_ATT,
            SERIES3,
            SERIES2,
            MESSAGE_END,
            MESSAGE_BEGIN,
            DS_ATT,
            SG_ATT,
            TS_ATT,
            SERIES1,
            OBS_ATT,
            SERIES2,
            MESSAGE_END,
            INTERCHANGE_END
        });
        // Only one header block is expected: the second message contributes only its DataSet with
        // action Replace. Both data sets are wrapped in a single MessageGroup closed once by
        // DATA_END_OUT.
        StringBuffer expectedContents =
        new StringBuffer(EPSILON_BEGIN_OUT).
        append(DELETE_MESSAGE_BEGIN_OUT).
        append(DELETE_SORTED_OUT).
        append(DATA1_SORTED_OUT).
        append(DATA_END_OUT);
        // The comparison is line by line, so the NEW_LINE placement in the constants must match
        // the writer's line breaks exactly.
        assertEqualsLinewise(expectedContents.toString(), readTempFile());
    }
}
