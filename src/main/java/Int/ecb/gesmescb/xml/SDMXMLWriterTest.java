/*
 * Checks SDMXMLWriter by feeding it ordered arrays of input items and inspecting the text it
 * writes. Most tests compare that text line by line against expected output built by joining the
 * string constants below. setUp publishes the writer's configuration as JVM-wide system
 * properties, and tearDown removes them again, so a property a test changes, such as the SDMX
 * version, affects only that test. Version 2.0 expectations are derived from the 1.0 constants by
 * version1to2. The 2.1 test instead parses the output as namespace-aware XML and counts elements.
 */
package Int.ecb.gesmescb.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Supplies the writer under test through factory, streamFactory and getClassName. The input items
 * and helpers the tests use, such as INTERCHANGE_BEGIN, NEW_LINE, writeTempFile, readTempFile and
 * moreIndent, are inherited members.
 */
public class SDMXMLWriterTest extends XMLWriterTest
{
    /**
     * Expected prologue that every linewise expectation below starts with: the XML declaration
     * with UTF-8 encoding, a blank line, then two XML comment lines.
     */
    private static final String EPSILON_BEGIN_OUT =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NEW_LINE +
        NEW_LINE +
        "<!-- SDMX-ML from Gesmes/TS Suite -->" + NEW_LINE +
        "<!-- " + "!WILDCARD!" + " -->" + NEW_LINE;

    /**
     * Structure-message opening for SDMX 1.0. The DOCTYPE and stylesheet names match the
     * structure.dtd and structure.xsl properties set in setUp, and schemaLocation pairs the
     * message and structure namespaces with message.xsd and structure.xsd. The header holds only
     * ID, Test, Name, Prepared, Sender and Receiver, and Sender is a childless element here,
     * unlike in DATA_BEGIN_OUT.
     */
    private static final String STRUCTURE_BEGIN_OUT =
        "<!DOCTYPE Structure SYSTEM \"structure.dtd\">" + NEW_LINE +
        "<?xml-stylesheet href=\"structure.xsl\" type=\"text/xsl\"?>" + NEW_LINE +
        NEW_LINE +
        "<Structure" +
        " xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message\"" +
        " xmlns:message=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message\"" +
        " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
        " xsi:schemaLocation=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message message.xsd http://www.SDMX.org/resources/SDMXML/schemas/v1_0/structure structure.xsd\">" + NEW_LINE +
        "\t<Header>" + NEW_LINE +
        "\t\t<ID>IREF000012</ID>" + NEW_LINE +
        "\t\t<Test>true</Test>" + NEW_LINE +
        "\t\t<Name>The subject</Name>" + NEW_LINE +
        "\t\t<Prepared>2002-08-17T17:48:00+02:00</Prepared>" + NEW_LINE +
        "\t\t<Sender id=\"BBB\"/>" + NEW_LINE +
        "\t\t<Receiver id=\"ZZZ\"/>" + NEW_LINE +
        "\t</Header>" + NEW_LINE;

    /**
     * Closes the Structure root; the CodeLists, Concepts and KeyFamilies fragments go between
     * STRUCTURE_BEGIN_OUT and this line.
     */
    private static final String STRUCTURE_END_OUT =
        "</Structure>" + NEW_LINE;


    /**
     * Data-message opening. DOCTYPE compact.dtd and stylesheet compact.xsl match the
     * KeyFamilyURIMapping properties for BODI.KFSUMPF, and DataSetAgency matches the dataSetAgency
     * property, all set in setUp. Sender holds four Contact blocks, each with a different means of
     * contact: Telephone, Fax, URI or X400. The header ends with key-family, data-set and
     * reporting-period elements. DataSetAction is Update, which version1to2 turns into Replace and
     * then drops.
     */
    private static final String DATA_BEGIN_OUT =
        "<!DOCTYPE MessageGroup SYSTEM \"compact.dtd\">" + NEW_LINE +
        "<?xml-stylesheet href=\"compact.xsl\" type=\"text/xsl\"?>" + NEW_LINE +
        NEW_LINE +
        "<MessageGroup" +
        " xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message\"" +
        " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
        " xsi:schemaLocation=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message message.xsd\">" + NEW_LINE +
        "\t<Header>" + NEW_LINE +
        "\t\t<ID>IREF000012</ID>" + NEW_LINE +
        "\t\t<Test>true</Test>" + NEW_LINE +
        "\t\t<Name>The subject</Name>" + NEW_LINE +
        "\t\t<Prepared>2002-08-17T17:48:00+02:00</Prepared>" + NEW_LINE +
        "\t\t<Sender id=\"BBB\">" + NEW_LINE +
        "\t\t\t<Contact>" + NEW_LINE +
        "\t\t\t\t<Name>BOP Hotline</Name>" + NEW_LINE +
        "\t\t\t\t<Department>BOP</Department>" + NEW_LINE +
        "\t\t\t\t<Role>Responsible for Information Production</Role>" + NEW_LINE +
        "\t\t\t\t<Telephone>++10000000001</Telephone>" + NEW_LINE +
        "\t\t\t</Contact>" + NEW_LINE +
        "\t\t\t<Contact>" + NEW_LINE +
        "\t\t\t\t<Name>BOP Head</Name>" + NEW_LINE +
        "\t\t\t\t<Department>BOP</Department>" + NEW_LINE +
        "\t\t\t\t<Role>Head of Information Production</Role>" + NEW_LINE +
        "\t\t\t\t<Fax>++10000000002</Fax>" + NEW_LINE +
        "\t\t\t</Contact>" + NEW_LINE +
        "\t\t\t<Contact>" + NEW_LINE +
        "\t\t\t\t<Name>External Systems Hotline</Name>" + NEW_LINE +
        "\t\t\t\t<Department>SIS</Department>" + NEW_LINE +
        "\t\t\t\t<Role>Responsible for Data Processing</Role>" + NEW_LINE +
        "\t\t\t\t<URI>mailto:helpdesk@contact.example</URI>" + NEW_LINE +
        "\t\t\t</Contact>" + NEW_LINE +
        "\t\t\t<Contact>" + NEW_LINE +
        "\t\t\t\t<Name>SIS Head</Name>" + NEW_LINE +
        "\t\t\t\t<Department>SIS</Department>" + NEW_LINE +
        "\t\t\t\t<Role>Head of Data Processing</Role>" + NEW_LINE +
        "\t\t\t\t<X400>CO=DE; REST=unknown</X400>" + NEW_LINE +
        "\t\t\t</Contact>" + NEW_LINE +
        "\t\t</Sender>" + NEW_LINE +
        "\t\t<Receiver id=\"ZZZ\"/>" + NEW_LINE +
        "\t\t<KeyFamilyRef>KFSUMPF</KeyFamilyRef>" + NEW_LINE +
        "\t\t<KeyFamilyAgency>BODI</KeyFamilyAgency>" + NEW_LINE +
        "\t\t<DataSetAgency>ECB</DataSetAgency>" + NEW_LINE +
        "\t\t<DataSetID>DS1</DataSetID>" + NEW_LINE +
        "\t\t<DataSetAction>Update</DataSetAction>" + NEW_LINE +
        "\t\t<Extracted>2000-11-01T13:10:00+01:00</Extracted>" + NEW_LINE +
        "\t\t<ReportingBegin>2000-01-01T00:00:00+01:00</ReportingBegin>" + NEW_LINE +
        "\t\t<ReportingEnd>2001-01-01T00:00:00+01:00</ReportingEnd>" + NEW_LINE +
        "\t</Header>" + NEW_LINE;

    /**
     * Delete-message opening, laid out like DATA_BEGIN_OUT except that Sender has no contacts,
     * DataSetAction is Delete and ReportingEnd differs. The Name text contains literal quotation
     * marks rather than entity references, so the writer is expected to leave quotes in element
     * text unescaped.
     */
    private static final String DELETE_MESSAGE_BEGIN_OUT =
        "<!DOCTYPE MessageGroup SYSTEM \"compact.dtd\">" + NEW_LINE +
        "<?xml-stylesheet href=\"compact.xsl\" type=\"text/xsl\"?>" + NEW_LINE +
        NEW_LINE +
        "<MessageGroup" +
        " xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message\"" +
        " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
        " xsi:schemaLocation=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message message.xsd\">" + NEW_LINE +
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
        "\t\t<DataSetAction>Delete</DataSetAction>" + NEW_LINE +
        "\t\t<Extracted>2000-11-01T13:10:00+01:00</Extracted>" + NEW_LINE +
        "\t\t<ReportingBegin>2000-01-01T00:00:00+01:00</ReportingBegin>" + NEW_LINE +
        "\t\t<ReportingEnd>2000-07-01T00:00:00+02:00</ReportingEnd>" + NEW_LINE +
        "\t</Header>" + NEW_LINE;

    /**
     * CodeList fragment written at top-level indentation; the tests pass it through moreIndent
     * with 1 before placing it under the Structure root. The comparison goes line by line, so the
     * five Code entries must appear in exactly the order S, U, M, P, F.
     */
    private static final String CODE_LIST_OUT =
        "<message:CodeLists xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/structure\">" + NEW_LINE +
        "\t<CodeList agency=\"BODI\" id=\"CL_SUMPF\">" + NEW_LINE +
        "\t\t<Name>Sumpfige CodeList</Name>" + NEW_LINE +
        "\t\t<Code value=\"S\">" + NEW_LINE +
        "\t\t\t<Description>Sumpf</Description>" + NEW_LINE +
        "\t\t</Code>" + NEW_LINE +
        "\t\t<Code value=\"U\">" + NEW_LINE +
        "\t\t\t<Description>Und</Description>" + NEW_LINE +
        "\t\t</Code>" + NEW_LINE +
        "\t\t<Code value=\"M\">" + NEW_LINE +
        "\t\t\t<Description>Manche</Description>" + NEW_LINE +
        "\t\t</Code>" + NEW_LINE +
        "\t\t<Code value=\"P\">" + NEW_LINE +
        "\t\t\t<Description>Parteien</Description>" + NEW_LINE +
        "\t\t</Code>" + NEW_LINE +
        "\t\t<Code value=\"F\">" + NEW_LINE +
        "\t\t\t<Description>Finanzierung</Description>" + NEW_LINE +
        "\t\t</Code>" + NEW_LINE +
        "\t</CodeList>" + NEW_LINE +
        "</message:CodeLists>" + NEW_LINE;

    /**
     * Closes the MessageGroup root. It is used for both update and delete data messages, and it
     * appears once even when an interchange holds two messages.
     */
    private static final String DATA_END_OUT =
        "</MessageGroup>" + NEW_LINE;

    /**
     * Single-Concept fragment. In 2.0 only the namespace and the agency attribute change, and
     * version1to2 rewrites both, so this constant serves both versions.
     */
    private static final String CONCEPT_OUT =
        "<message:Concepts xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/structure\">" + NEW_LINE +
        "\t<Concept agency=\"BODI\" id=\"SUMPF\">" + NEW_LINE +
        "\t\t<Name>Sumpfiges Concept</Name>" + NEW_LINE +
        "\t</Concept>" + NEW_LINE +
        "</message:Concepts>" + NEW_LINE;

    /**
     * SDMX 1.0 key-family fragment, in which each TextFormat has a TextType and a single length.
     * The Group lists SUMPF as its only dimension. TITLE is the only Group-level attribute, and it
     * names that group through AttachmentGroup. OBS_PRE_BREAK and OBS_COM have no codelist
     * attribute, and the expected line simply omits it rather than writing it empty.
     */
    private static final String KEY_FAMILY_OUT =
        "<message:KeyFamilies xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/structure\">" + NEW_LINE +
        "\t<KeyFamily agency=\"BODI\" id=\"KFSUMPF\" uri=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\">" + NEW_LINE +
        "\t\t<Name>Sample Key Family</Name>" + NEW_LINE +
        "\t\t<Components>" + NEW_LINE +
        "\t\t\t<Dimension concept=\"FREQ\" codelist=\"CL_FREQ\" isFrequencyDimension=\"true\"/>" + NEW_LINE +
        "\t\t\t<Dimension concept=\"SUMPF\" codelist=\"CL_SUMPF\" isFrequencyDimension=\"false\"/>" + NEW_LINE +
        "\t\t\t<TimeDimension concept=\"TIME_PERIOD\"/>" + NEW_LINE +
        "\t\t\t<Group id=\"Group\">" + NEW_LINE +
        "\t\t\t\t<DimensionRef>SUMPF</DimensionRef>" + NEW_LINE +
        "\t\t\t</Group>" + NEW_LINE +
        "\t\t\t<PrimaryMeasure concept=\"OBS_VALUE\"/>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"TIME_FORMAT\" attachmentLevel=\"Series\" codelist=\"CL_TIME_FORMAT\" assignmentStatus=\"Mandatory\" isTimeFormat=\"true\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaNumFixed\" length=\"3\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"OBS_STATUS\" attachmentLevel=\"Observation\" codelist=\"CL_OBS_STATUS\" assignmentStatus=\"Mandatory\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaFixed\" length=\"1\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"OBS_CONF\" attachmentLevel=\"Observation\" codelist=\"CL_OBS_CONF\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaFixed\" length=\"1\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"OBS_PRE_BREAK\" attachmentLevel=\"Observation\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaNum\" length=\"15\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"OBS_COM\" attachmentLevel=\"Observation\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaNum\" length=\"1050\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"UNIT\" attachmentLevel=\"Series\" codelist=\"CL_UNIT\" assignmentStatus=\"Mandatory\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaNum\" length=\"4\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"TITLE\" attachmentLevel=\"Group\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaNum\" length=\"64\"/>" + NEW_LINE +
        "\t\t\t\t<AttachmentGroup>Group</AttachmentGroup>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute concept=\"DS_COMMENT\" attachmentLevel=\"DataSet\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat TextType=\"AlphaNum\" length=\"64\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t</Components>" + NEW_LINE +
        "\t</KeyFamily>" + NEW_LINE +
        "</message:KeyFamilies>" + NEW_LINE;

    /**
     * Version 2.0 key-family fragment. It is needed as a separate constant because version1to2
     * does not produce these changes: concept becomes conceptRef, and each TextFormat becomes
     * textType String with a length range. For example, AlphaNumFixed length 3 becomes minLength 3
     * maxLength 3, AlphaFixed length 1 becomes 1 and 1, and AlphaNum length 15 becomes minLength 0
     * maxLength 15. Namespaces and the agency attribute stay in 1.0 form for version1to2 to
     * convert.
     */
    private static final String KEY_FAMILY_OUT_V2 =
        "<message:KeyFamilies xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/v1_0/structure\">" + NEW_LINE +
        "\t<KeyFamily agency=\"BODI\" id=\"KFSUMPF\" uri=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\">" + NEW_LINE +
        "\t\t<Name>Sample Key Family</Name>" + NEW_LINE +
        "\t\t<Components>" + NEW_LINE +
        "\t\t\t<Dimension conceptRef=\"FREQ\" codelist=\"CL_FREQ\" isFrequencyDimension=\"true\"/>" + NEW_LINE +
        "\t\t\t<Dimension conceptRef=\"SUMPF\" codelist=\"CL_SUMPF\" isFrequencyDimension=\"false\"/>" + NEW_LINE +
        "\t\t\t<TimeDimension conceptRef=\"TIME_PERIOD\"/>" + NEW_LINE +
        "\t\t\t<Group id=\"Group\">" + NEW_LINE +
        "\t\t\t\t<DimensionRef>SUMPF</DimensionRef>" + NEW_LINE +
        "\t\t\t</Group>" + NEW_LINE +
        "\t\t\t<PrimaryMeasure conceptRef=\"OBS_VALUE\"/>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"TIME_FORMAT\" attachmentLevel=\"Series\" codelist=\"CL_TIME_FORMAT\" assignmentStatus=\"Mandatory\" isTimeFormat=\"true\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"3\" maxLength=\"3\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"OBS_STATUS\" attachmentLevel=\"Observation\" codelist=\"CL_OBS_STATUS\" assignmentStatus=\"Mandatory\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"1\" maxLength=\"1\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"OBS_CONF\" attachmentLevel=\"Observation\" codelist=\"CL_OBS_CONF\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"1\" maxLength=\"1\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"OBS_PRE_BREAK\" attachmentLevel=\"Observation\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"0\" maxLength=\"15\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"OBS_COM\" attachmentLevel=\"Observation\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"0\" maxLength=\"1050\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"UNIT\" attachmentLevel=\"Series\" codelist=\"CL_UNIT\" assignmentStatus=\"Mandatory\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"0\" maxLength=\"4\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"TITLE\" attachmentLevel=\"Group\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"0\" maxLength=\"64\"/>" + NEW_LINE +
        "\t\t\t\t<AttachmentGroup>Group</AttachmentGroup>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t\t<Attribute conceptRef=\"DS_COMMENT\" attachmentLevel=\"DataSet\" assignmentStatus=\"Conditional\" isTimeFormat=\"false\">" + NEW_LINE +
        "\t\t\t\t<TextFormat textType=\"String\" minLength=\"0\" maxLength=\"64\"/>" + NEW_LINE +
        "\t\t\t</Attribute>" + NEW_LINE +
        "\t\t</Components>" + NEW_LINE +
        "\t</KeyFamily>" + NEW_LINE +
        "</message:KeyFamilies>" + NEW_LINE;

    /**
     * Update output when the attributes come before or between the series. One DataSet carries
     * DS_COMMENT, the Group carries TITLE, and a single Series with TIME_FORMAT and UNIT holds all
     * three observations. OBS_CONF F on the first observation, and OBS_PRE_BREAK NaN on the first
     * two, match the defaults set in setUp. Compare DATA1_SORTED_OUT_NODEFAULTS, where those
     * values disappear.
     */
    private static final String DATA1_SORTED_OUT =
        "<DataSet xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\" DS_COMMENT=\"dscom\">" + NEW_LINE +
        "\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\" TIME_FORMAT=\"P1M\" UNIT=\"tscom\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "</DataSet>" + NEW_LINE;

    /**
     * Update output when every attribute arrives after both series. The first DataSet closes
     * holding only the 2003-01 and 2003-02 observations, with no DS_COMMENT, UNIT or Group. A
     * second DataSet carries DS_COMMENT and the Group, repeats the Series key for the 2003-03
     * observation, and then adds a childless Series carrying only UNIT. Earlier elements are
     * therefore left as written, and late items are expressed as new elements.
     */
    private static final String DATA1_UNSORTED_OUT =
        "<DataSet xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\">" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\" TIME_FORMAT=\"P1M\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "</DataSet>" + NEW_LINE +
        "<DataSet xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\" DS_COMMENT=\"dscom\">" + NEW_LINE +
        "\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\" TIME_FORMAT=\"P1M\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\" UNIT=\"tscom\"/>" + NEW_LINE +
        "</DataSet>" + NEW_LINE;

    /**
     * Delete output with the attributes first. The M/P series carries UNIT but no TIME_FORMAT,
     * unlike the update outputs. The Q/P series lists two observations that hold only TIME_PERIOD,
     * and the M/U series is a childless element.
     */
    private static final String DELETE_SORTED_OUT =
        "<DataSet xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\" DS_COMMENT=\"dscom\">" + NEW_LINE +
        "\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\" UNIT=\"tscom\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "\t<Series FREQ=\"Q\" SUMPF=\"P\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2000-Q1\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2000-Q2\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"U\"/>" + NEW_LINE +
        "</DataSet>" + NEW_LINE;

    /**
     * Unsorted delete output, split into two DataSets just as DATA1_UNSORTED_OUT is. Here the
     * series order is M/P, M/U, Q/P, while DELETE_SORTED_OUT has M/P, Q/P, M/U. This is consistent
     * with SERIES2 and SERIES3 swapping places between the two input arrays.
     */
    private static final String DELETE_UNSORTED_OUT =
        "<DataSet xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\">" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"U\"/>" + NEW_LINE +
        "\t<Series FREQ=\"Q\" SUMPF=\"P\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2000-Q1\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2000-Q2\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "</DataSet>" + NEW_LINE +
        "<DataSet xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\" DS_COMMENT=\"dscom\">" + NEW_LINE +
        "\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\" UNIT=\"tscom\"/>" + NEW_LINE +
        "</DataSet>" + NEW_LINE;

    /**
     * DATA1_SORTED_OUT as it should look with the defaultObsConf and defaultObsPreBreak properties
     * removed. The first observation loses OBS_CONF and OBS_PRE_BREAK entirely, and the second
     * keeps only OBS_CONF C. So C came from the input, while F and both NaN values came from the
     * defaults.
     */
    private static final String DATA1_SORTED_OUT_NODEFAULTS =
        "<DataSet xmlns=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\" xsi:schemaLocation=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf compact.xsd\" DS_COMMENT=\"dscom\">" + NEW_LINE +
        "\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
        "\t<Series FREQ=\"M\" SUMPF=\"P\" TIME_FORMAT=\"P1M\" UNIT=\"tscom\">" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\"/>" + NEW_LINE +
        "\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
        "\t</Series>" + NEW_LINE +
        "</DataSet>" + NEW_LINE;

    /**
     * Creates a test case with the given name.
     */
    public SDMXMLWriterTest(String name)
    {
        super(name);
    }

    /**
     * Set up environment.
     */
    protected void setUp()
    {
        super.setUp();
        // System properties are JVM-wide, so every writer built during the test reads these. Their
        // values reappear verbatim in the expected text; for example, message.xsd appears in each
        // root schemaLocation.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.message.schema", "message.xsd");
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.dtd", "structure.dtd");
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.schema", "structure.xsd");
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.stylesheet", "structure.xsl");
        // Per-key-family names keyed by agency BODI and key family KFSUMPF. They give the
        // compact.dtd DOCTYPE, the compact.xsl stylesheet and the compact.xsd DataSet
        // schemaLocation seen in the data expectations.
        System.setProperty("Int.ecb.gesmescb.xml.KeyFamilyURIMapping." +
            "BODI.KFSUMPF.dtd", "compact.dtd");
        System.setProperty("Int.ecb.gesmescb.xml.KeyFamilyURIMapping." +
            "BODI.KFSUMPF.schema", "compact.xsd");
        System.setProperty("Int.ecb.gesmescb.xml.KeyFamilyURIMapping." +
            "BODI.KFSUMPF.stylesheet", "compact.xsl");
        // Default observation attributes. In DATA1_SORTED_OUT the first two observations receive F
        // and NaN where the input gave none. The 2003-03 observation, which carries only OBS_COM,
        // receives neither default.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsConf", "F");
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsPreBreak", "NaN");
        // Appears as the DataSetAgency element in both the update and the delete header.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.dataSetAgency", "ECB");
    }

    /**
     * Restore environment.
     */
    protected void tearDown()
    {
        // Removes sdmxVersion even though setUp never sets it, because several tests set it
        // themselves. System properties outlive the test instance, so a leftover value would
        // switch later 1.0 tests to another version's output.
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.message.schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.dtd");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.stylesheet");
        System.getProperties().remove("Int.ecb.gesmescb.xml.KeyFamilyURIMapping." +
            "BODI.KFSUMPF.dtd");
        System.getProperties().remove("Int.ecb.gesmescb.xml.KeyFamilyURIMapping." +
            "BODI.KFSUMPF.schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml.KeyFamilyURIMapping." +
            "BODI.KFSUMPF.stylesheet");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsConf");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsPreBreak");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.dataSetAgency");
        // Base teardown runs last, after this class's properties are gone, mirroring setUp, which
        // calls the base first.
        super.tearDown();
    }

    /**
     * Returns the fully qualified name of the writer under test, which is also the prefix of the
     * SDMXMLWriter property keys set in setUp.
     */
    protected String getClassName()
    {
        return "Int.ecb.gesmescb.xml.SDMXMLWriter";
    }

    /**
     * Creates a new writer for the file-based tests. streamFactory differs only in also passing
     * outputStream, and testStructureMessageBeginStream exercises it through writeStream.
     */
    protected XMLWriter factory() throws IOException
    {
        return new SDMXMLWriter("");
    }

    protected XMLWriter streamFactory() throws IOException
    {
        return new SDMXMLWriter("", outputStream);
    }

    public static Test suite()
    {
        // The JUnit 3 TestSuite built from a class collects each public method whose name starts
        // with test.
        TestSuite suite= new TestSuite(SDMXMLWriterTest.class);
        return suite;
    }

    public static void main(String[] arg)
    {
        // The JUnit text runner takes test class names as its arguments, so this runs the whole
        // class from the command line.
        String[] testCaseName = {SDMXMLWriterTest.class.getName()};
        TestRunner.main(testCaseName);
    }

    //#############################################################################################

    public void testStructureMessageBeginStream() throws Exception
    {
        // Smallest structure interchange, with begin and end markers and no content, so the
        // expected text is only the prologue, the header and the closing tag.
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, MESSAGE_END, INTERCHANGE_END
        };
        // Writes through the stream-based writer, but the result is read back with readTempFile
        // like the file tests, so both paths must yield identical text.
        writeStream(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            STRUCTURE_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testStructureMessageBegin() throws Exception
    {
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, MESSAGE_END, INTERCHANGE_END
        };
        // Same input and expectation as the stream test, but written through factory.
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            STRUCTURE_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testStructureMessageBeginV2() throws Exception
    {
        // Set for this test only and removed in tearDown. Every other property from setUp stays,
        // so the only expected differences are those that version1to2 applies.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.0");
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            STRUCTURE_END_OUT;
        // transform
        expectedContents = version1to2(expectedContents);
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    /**
     * Under 2.1 the root declares the message prefix once, and the structure message is complete
     * and namespace well-formed.
     */
    public void testStructureV21() throws Exception
    {
        // Output for 2.1 is checked structurally rather than against the 1.0-derived constants.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.1");
        // The schema and DTD name properties are removed for this version, so the writer runs
        // without those configured names.
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.message.schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.schema");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.dtd");
        writeTempFile(new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, CODE_LIST, CONCEPT, KEY_FAMILY,
            MESSAGE_END, INTERCHANGE_END
        });
        // Namespace awareness matters here. Without it, getNamespaceURI returns null; with it, a
        // prefix used without a declaration makes parsing fail. Either way, a faulty message
        // prefix would make the test fail.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(
            new InputSource(new StringReader(readTempFile())));
        // The expected 2.1 namespace is written in lowercase, unlike the mixed-case 1.0 and 2.0
        // URIs in the constants.
        assertEquals("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message",
                     document.getDocumentElement().getNamespaceURI());
        // The wildcard matches any namespace, but the local name must match exactly, so each count
        // of 1 checks a single CodeList, Concept or KeyFamily. Containers such as CodeLists,
        // Concepts and KeyFamilies are not counted.
        assertEquals(1, document.getElementsByTagNameNS("*", "CodeList").getLength());
        assertEquals(1, document.getElementsByTagNameNS("*", "Concept").getLength());
        assertEquals(1, document.getElementsByTagNameNS("*", "KeyFamily").getLength());
    }

    public void testDataMessageBegin() throws Exception
    {
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, MESSAGE_BEGIN, MESSAGE_END, INTERCHANGE_END
        };
        // Empty data message: the expectation is the prologue, the data header with contacts and
        // the closing MessageGroup tag, with no DataSet.
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DATA_BEGIN_OUT +
            DATA_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testDataMessageBeginV2() throws Exception
    {
        // In 2.0 this update message's header carries no DataSetAction, because version1to2 turns
        // Update into Replace and then removes that line.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.0");
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, MESSAGE_BEGIN, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DATA_BEGIN_OUT +
            DATA_END_OUT;
        // transform
        expectedContents = version1to2(expectedContents);
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testCodeList() throws Exception
    {
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, CODE_LIST, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        // The fragment is shifted by one tab so that it nests under the Structure root.
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            moreIndent(CODE_LIST_OUT, 1) +
            STRUCTURE_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testCodeListV2() throws Exception
    {
        // Code lists differ between 1.0 and 2.0 only in namespace and agency attribute, so the 1.0
        // fragment is reused and converted.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.0");
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, CODE_LIST, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            moreIndent(CODE_LIST_OUT, 1) +
            STRUCTURE_END_OUT;
        // transform
        expectedContents = version1to2(expectedContents);
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testConcept() throws Exception
    {
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, CONCEPT, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            moreIndent(CONCEPT_OUT, 1) +
            STRUCTURE_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testConceptV2() throws Exception
    {
        // As with code lists, only version1to2 changes apply to the concept fragment in 2.0.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.0");
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, CONCEPT, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            moreIndent(CONCEPT_OUT, 1) +
            STRUCTURE_END_OUT;
        // transform
        expectedContents = version1to2(expectedContents);
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testKeyFamily() throws Exception
    {
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, KEY_FAMILY, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            moreIndent(KEY_FAMILY_OUT, 1) +
            STRUCTURE_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testKeyFamilyV2() throws Exception
    {
        // Starts from KEY_FAMILY_OUT_V2, not KEY_FAMILY_OUT, since version1to2 produces neither
        // conceptRef nor the TextFormat length ranges.
        System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.0");
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN, STRUCTURE_MESSAGE_BEGIN, KEY_FAMILY, MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            STRUCTURE_BEGIN_OUT +
            moreIndent(KEY_FAMILY_OUT_V2, 1) +
            STRUCTURE_END_OUT;
        // transform
        expectedContents = version1to2(expectedContents);
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testSortedUpdate() throws Exception
    {
        // Data-set, group and series attributes come before SERIES1, and the observation attribute
        // before SERIES2, so the expected result is a single DataSet.
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN,
            MESSAGE_BEGIN,
            DS_ATT, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES2,
            MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DATA_BEGIN_OUT +
            moreIndent(DATA1_SORTED_OUT, 1) +
            DATA_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testUnsortedUpdate() throws Exception
    {
        // Both series come first and every attribute after them; the expected result is the two
        // DataSets of DATA1_UNSORTED_OUT.
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN,
            MESSAGE_BEGIN,
            SERIES1, SERIES2, DS_ATT, SG_ATT, OBS_ATT, TS_ATT,
            MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DATA_BEGIN_OUT +
            moreIndent(DATA1_UNSORTED_OUT, 1) +
            DATA_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testSortedDelete() throws Exception
    {
        // Delete variant of the sorted order, with a third series placed between OBS_ATT and
        // SERIES2.
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN,
            DELETE_MESSAGE_BEGIN,
            DS_ATT, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES3, SERIES2,
            MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DELETE_MESSAGE_BEGIN_OUT +
            moreIndent(DELETE_SORTED_OUT, 1) +
            DATA_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testUnsortedDelete() throws Exception
    {
        // Unsorted delete input; as in the update case, the late data-set attribute leads to a
        // second DataSet.
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN,
            DELETE_MESSAGE_BEGIN,
            SERIES1, SERIES2, SERIES3, DS_ATT, SG_ATT, OBS_ATT, TS_ATT,
            MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DELETE_MESSAGE_BEGIN_OUT +
            moreIndent(DELETE_UNSORTED_OUT, 1) +
            DATA_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testEmptyDefaultConfAndBreak() throws Exception
    {
        // Removed for this test only; setUp sets them again before the next test.
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsConf");
        System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsPreBreak");
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN,
            MESSAGE_BEGIN,
            DS_ATT, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES2,
            MESSAGE_END, INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DATA_BEGIN_OUT +
            moreIndent(DATA1_SORTED_OUT_NODEFAULTS, 1) +
            DATA_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    public void testWith2Messages() throws Exception
    {
        // Two messages in one interchange. The expectation has a single prologue, a single header
        // taken from the delete message, and one closing MessageGroup tag. The update DataSet
        // follows the delete DataSet inside the same root, so the second MESSAGE_BEGIN adds no
        // header of its own.
        Object[] inContents = new Object[] {
            INTERCHANGE_BEGIN,
            // delete
            DELETE_MESSAGE_BEGIN,
            DS_ATT, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES3, SERIES2,
            MESSAGE_END,
            // update
            MESSAGE_BEGIN,
            DS_ATT, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES2,
            MESSAGE_END,
            INTERCHANGE_END
        };
        writeTempFile(inContents);
        String expectedContents =
            EPSILON_BEGIN_OUT +
            DELETE_MESSAGE_BEGIN_OUT +
            moreIndent(DELETE_SORTED_OUT, 1) +
            moreIndent(DATA1_SORTED_OUT, 1) +
            DATA_END_OUT;
        assertEqualsLinewise(expectedContents, readTempFile());
    }

    //#############################################################################################

    private static String version1to2(String version1text)
    {
        // Each replaceAll treats its first argument as a regular expression, and the dots in the
        // namespace URIs still match the literal dots. The steps run in order: both namespaces
        // move to v2_0, then the text space-agency-equals becomes agencyID, which matches only
        // attributes, so the KeyFamilyAgency and DataSetAgency elements stay. After that, Update
        // becomes Replace, so the update header's DataSetAction line first reads Replace and is
        // then removed whole, while a Delete line stays.
        String version2text = version1text
            .replaceAll("http://www.SDMX.org/resources/SDMXML/schemas/v1_0/message",
                        "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message")
            .replaceAll("http://www.SDMX.org/resources/SDMXML/schemas/v1_0/structure",
                        "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure")
            .replaceAll(" agency=", " agencyID=")
            .replaceAll("Update", "Replace")
            .replaceAll("\t\t<DataSetAction>Update</DataSetAction>" + NEW_LINE, "")
            .replaceAll("\t\t<DataSetAction>Replace</DataSetAction>" + NEW_LINE, "")
            ;
        return version2text;
    }

    /** A data set attribute after a series attribute added in place starts a new DataSet. */
    public void testSeriesAttributeInPlaceThenDataSetAttribute() throws Exception
    {
        // Both series come first, then a series attribute, and finally a data-set attribute.
        writeTempFile(new Object[] { INTERCHANGE_BEGIN, MESSAGE_BEGIN, SERIES1, SERIES2, TS_ATT, DS_ATT,
            MESSAGE_END, INTERCHANGE_END });
        // The searched text ends in a self-closing tag, so DS_COMMENT must be the last attribute
        // of an element with no children, whereas every other expectation writes it before a plain
        // closing bracket. Position 0 holds the XML declaration, so greater than 0 simply means
        // found.
        assertTrue(readTempFile().indexOf(" DS_COMMENT=\"dscom\"/>") > 0);
    }
}
