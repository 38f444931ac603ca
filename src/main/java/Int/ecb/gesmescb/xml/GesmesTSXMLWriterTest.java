/*
 * Checks that GesmesTSXMLWriter turns sequences of inherited sample events into the expected XML
 * text. Each test passes one event or an array of events to writeTempFile, reads the file back
 * with readTempFile, and compares it line by line with concatenated expected fragments. Every
 * expected document starts with EPSILON_BEGIN_OUT, whose stylesheet instruction depends on the
 * system property set in setUp and removed in tearDown. Fragments are written at their own root
 * indentation and passed through moreIndent with the depth at which the writer nests them under
 * the message Envelope and DataSet.
 */
package Int.ecb.gesmescb.xml;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** 
  * Unit tests for class Int.ecb.gesmescb.xml.GesmesTSXMLWriter.  
  */
public class GesmesTSXMLWriterTest extends XMLWriterTest {
	    
	/**
	 * Prolog expected at the head of every output: the XML declaration, two comment lines and a
	 * stylesheet instruction whose href equals the property value set in setUp.
	 */
	private static final String EPSILON_BEGIN_OUT =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + NEW_LINE +
		NEW_LINE +
		"<!-- Gesmes/TS-XML from Gesmes/TS Suite -->" + NEW_LINE +
		"<!-- " +
		"!WILDCARD!" + " -->" + NEW_LINE +
		"<?xml-stylesheet href=\"gesmes.xsl\" type=\"text/xsl\" media=\"screen,html\"?>" + NEW_LINE +
		NEW_LINE;
	/**
	 * Outermost Envelope for an interchange. It alone carries the namespace declarations,
	 * including the edifact prefix used by the Extension children in the message fragments below.
	 * It has no closing tag; INTERCHANGE_END_OUT supplies it.
	 */
	private static final String INTERCHANGE_BEGIN_OUT =
		"<Envelope id=\"IREF000012\"" +
      " xmlns=\"http://www.gesmes.org/xml/2002-08-01\"" +
      " xmlns:gesmes=\"http://www.gesmes.org/xml/2002-08-01\"" +
      " xmlns:edifact=\"http://www.gesmes.org/xml/edifact/2002-08-01\"" +
      " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + NEW_LINE +
		"\t<test/>" + NEW_LINE +
		"\t<prepared>2002-08-17T17:48:00</prepared>" + NEW_LINE +
		"\t<Sender id=\"BBB\"/>" + NEW_LINE +
		"\t<Receiver id=\"ZZZ\"/>" + NEW_LINE;
	private static final String INTERCHANGE_END_OUT =
		"</Envelope>" + NEW_LINE;

	/**
	 * Header of a structure message. Unlike MESSAGE_BEGIN_OUT it has no prepared time, reporting
	 * period, dataSetId, action or keyFamilyId, so its Extension holds only the maintenance
	 * agency.
	 */
	private static final String STRUCTURE_MESSAGE_BEGIN_OUT =
		"<Envelope id=\"MREF000001\">" + NEW_LINE +
		"\t<name>The subject</name>" + NEW_LINE +
		"\t<Sender id=\"BBB\"/>" + NEW_LINE +
		"\t<Receiver id=\"ZZZ\"/>" + NEW_LINE +
		"\t<Extension>" + NEW_LINE +
		"\t\t<edifact:maintenanceAgencyId>BODI</edifact:maintenanceAgencyId>" + NEW_LINE +
		"\t</Extension>" + NEW_LINE;
	/**
	 * Header of a data message whose Sender lists four Contact children, each ending with a
	 * different channel element: telephone, fax, uri and x400. The Extension names key family
	 * KFSUMPF, which matches the KeyFamily id and the DataSet namespace below.
	 */
	private static final String MESSAGE_BEGIN_OUT =
		"<Envelope id=\"MREF000001\">" + NEW_LINE +
		"\t<name>The subject</name>" + NEW_LINE +
		"\t<prepared>2000-11-01T13:10:00</prepared>" + NEW_LINE +
		"\t<Sender id=\"BBB\">" + NEW_LINE +
		"\t\t<Contact>" + NEW_LINE +
		"\t\t\t<name>BOP Hotline</name>" + NEW_LINE +
		"\t\t\t<department>BOP</department>" + NEW_LINE +
		"\t\t\t<role>Responsible for Information Production</role>" + NEW_LINE +
		"\t\t\t<telephone>++10000000001</telephone>" + NEW_LINE +
		"\t\t</Contact>" + NEW_LINE +
		"\t\t<Contact>" + NEW_LINE +
		"\t\t\t<name>BOP Head</name>" + NEW_LINE +
		"\t\t\t<department>BOP</department>" + NEW_LINE +
		"\t\t\t<role>Head of Information Production</role>" + NEW_LINE +
		"\t\t\t<fax>++10000000002</fax>" + NEW_LINE +
		"\t\t</Contact>" + NEW_LINE +
		"\t\t<Contact>" + NEW_LINE +
		"\t\t\t<name>External Systems Hotline</name>" + NEW_LINE +
		"\t\t\t<department>SIS</department>" + NEW_LINE +
		"\t\t\t<role>Responsible for Data Processing</role>" + NEW_LINE +
		"\t\t\t<uri>mailto:helpdesk@contact.example</uri>" + NEW_LINE +
		"\t\t</Contact>" + NEW_LINE +
		"\t\t<Contact>" + NEW_LINE +
		"\t\t\t<name>SIS Head</name>" + NEW_LINE +
		"\t\t\t<department>SIS</department>" + NEW_LINE +
		"\t\t\t<role>Head of Data Processing</role>" + NEW_LINE +
		"\t\t\t<x400>CO=DE; REST=unknown</x400>" + NEW_LINE +
		"\t\t</Contact>" + NEW_LINE +
		"\t</Sender>" + NEW_LINE +
		"\t<Receiver id=\"ZZZ\"/>" + NEW_LINE +
		"\t<reportingBegin>2000-01-01T00:00:00</reportingBegin>" + NEW_LINE +
		"\t<reportingEnd>2001-01-01T00:00:00</reportingEnd>" + NEW_LINE +
		"\t<dataSetId>DS1</dataSetId>" + NEW_LINE +
		"\t<action>update</action>" + NEW_LINE +
		"\t<Extension>" + NEW_LINE +
		"\t\t<edifact:maintenanceAgencyId>BODI</edifact:maintenanceAgencyId>" + NEW_LINE +
		"\t\t<edifact:keyFamilyId>KFSUMPF</edifact:keyFamilyId>" + NEW_LINE +
		"\t</Extension>" + NEW_LINE;
	/**
	 * Header of a deletion message: action is delete and reportingEnd differs from
	 * MESSAGE_BEGIN_OUT. The double quotes in the name are expected as raw characters in element
	 * text, so the writer must not escape them there.
	 */
	private static final String DELETE_MESSAGE_BEGIN_OUT =
		"<Envelope id=\"MREF000001\">" + NEW_LINE +
		"\t<name>Subject is \"Deletor\"</name>" + NEW_LINE +
		"\t<prepared>2000-11-01T13:10:00</prepared>" + NEW_LINE +
		"\t<Sender id=\"BBB\"/>" + NEW_LINE +
		"\t<Receiver id=\"ZZZ\"/>" + NEW_LINE +
		"\t<reportingBegin>2000-01-01T00:00:00</reportingBegin>" + NEW_LINE +
		"\t<reportingEnd>2000-07-01T00:00:00</reportingEnd>" + NEW_LINE +
		"\t<dataSetId>DS1</dataSetId>" + NEW_LINE +
		"\t<action>delete</action>" + NEW_LINE +
		"\t<Extension>" + NEW_LINE +
		"\t\t<edifact:maintenanceAgencyId>BODI</edifact:maintenanceAgencyId>" + NEW_LINE +
		"\t\t<edifact:keyFamilyId>KFSUMPF</edifact:keyFamilyId>" + NEW_LINE +
		"\t</Extension>" + NEW_LINE;
	/**
	 * Closes a message Envelope. The text is the same as INTERCHANGE_END_OUT but is kept separate
	 * for each role.
	 */
	private static final String MESSAGE_END_OUT =
		"</Envelope>" + NEW_LINE;
	/**
	 * One CodeList with five Code children in the order S, U, M, P, F, each holding only a
	 * description.
	 */
	private static final String CODE_LIST_OUT =
		"<CodeList id=\"CL_SUMPF\">" + NEW_LINE +
		"\t<name>Sumpfige CodeList</name>" + NEW_LINE +
		"\t<Code value=\"S\">" + NEW_LINE +
		"\t\t<description>Sumpf</description>" + NEW_LINE +
		"\t</Code>" + NEW_LINE +
		"\t<Code value=\"U\">" + NEW_LINE +
		"\t\t<description>Und</description>" + NEW_LINE +
		"\t</Code>" + NEW_LINE +
		"\t<Code value=\"M\">" + NEW_LINE +
		"\t\t<description>Manche</description>" + NEW_LINE +
		"\t</Code>" + NEW_LINE +
		"\t<Code value=\"P\">" + NEW_LINE +
		"\t\t<description>Parteien</description>" + NEW_LINE +
		"\t</Code>" + NEW_LINE +
		"\t<Code value=\"F\">" + NEW_LINE +
		"\t\t<description>Finanzierung</description>" + NEW_LINE +
		"\t</Code>" + NEW_LINE +
		"</CodeList>" + NEW_LINE;
	/**
	 * A concept is expected with only its id and name.
	 */
	private static final String CONCEPT_OUT =
		"<Concept id=\"SUMPF\">" + NEW_LINE +
		"\t<name>Sumpfiges Concept</name>" + NEW_LINE +
		"</Concept>" + NEW_LINE;
	/**
	 * Key family in which every Concept carries a TextFormat and an Extension with its
	 * conceptType, plus an attachmentLevel for attributes. The closing Level lines group concepts
	 * by that level: observation takes all three dimensions FREQ SUMPF TIME_PERIOD, time series
	 * drops TIME_PERIOD, sibling group keeps only SUMPF, and data set has an empty dimensions list
	 * holding just DS_COMMENT.
	 */
	private static final String KEY_FAMILY_OUT =
		"<KeyFamily id=\"KFSUMPF\">" + NEW_LINE +
		"\t<name>Sample Key Family</name>" + NEW_LINE +
		"\t<uri>urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):compact</uri>" + NEW_LINE +
		"\t<Concept ref=\"FREQ\">" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<cType>alphabetic</cType>" + NEW_LINE +
		"\t\t\t<length exact=\"true\">1</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<CodeList ref=\"CL_FREQ\"/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>frequency dimension</edifact:conceptType>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"SUMPF\">" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<cType>alphabetic</cType>" + NEW_LINE +
		"\t\t\t<length exact=\"true\">1</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<CodeList ref=\"CL_SUMPF\"/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>dimension</edifact:conceptType>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"TIME_PERIOD\">" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<cType>numeric</cType>" + NEW_LINE +
		"\t\t\t<length exact=\"false\">16</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<TimePointSet>" + NEW_LINE +
		"\t\t\t<periodicity>" + NEW_LINE +
		"\t\t\t\t<value-of concept=\"TIME_FORMAT\"/>" + NEW_LINE +
		"\t\t\t</periodicity>" + NEW_LINE +
		"\t\t</TimePointSet>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>time dimension</edifact:conceptType>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"TIME_FORMAT\">" + NEW_LINE +
		"\t\t<usage>mandatory</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<cType>numeric</cType>" + NEW_LINE +
		"\t\t\t<length exact=\"true\">3</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<TimeDurationSet/>" + NEW_LINE +
		"\t\t<CodeList ref=\"CL_TIME_FORMAT\"/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>duration attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>time series</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"OBS_VALUE\">" + NEW_LINE +
		"\t\t<usage>mandatory</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<length exact=\"false\">16</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<RealNumberSet/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>array cell attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>observation</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"OBS_STATUS\">" + NEW_LINE +
		"\t\t<usage>mandatory</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<cType>alphabetic</cType>" + NEW_LINE +
		"\t\t\t<length exact=\"true\">1</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<CodeList ref=\"CL_OBS_STATUS\"/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>array cell attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>observation</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"OBS_CONF\">" + NEW_LINE +
		"\t\t<usage>conditional</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<cType>alphabetic</cType>" + NEW_LINE +
		"\t\t\t<length exact=\"true\">1</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<CodeList ref=\"CL_OBS_CONF\"/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>array cell attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>observation</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"OBS_PRE_BREAK\">" + NEW_LINE +
		"\t\t<usage>conditional</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<length exact=\"false\">15</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<RealNumberSet/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>array cell attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>observation</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"OBS_COM\">" + NEW_LINE +
		"\t\t<usage>conditional</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<length exact=\"false\">1050</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>observation</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"UNIT\">" + NEW_LINE +
		"\t\t<usage>mandatory</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<length exact=\"false\">4</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<CodeList ref=\"CL_UNIT\"/>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>time series</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"TITLE\">" + NEW_LINE +
		"\t\t<usage>conditional</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<length exact=\"false\">64</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>sibling group</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Concept ref=\"DS_COMMENT\">" + NEW_LINE +
		"\t\t<usage>conditional</usage>" + NEW_LINE +
		"\t\t<TextFormat>" + NEW_LINE +
		"\t\t\t<length exact=\"false\">64</length>" + NEW_LINE +
		"\t\t</TextFormat>" + NEW_LINE +
		"\t\t<Extension>" + NEW_LINE +
		"\t\t\t<edifact:conceptType>attribute</edifact:conceptType>" + NEW_LINE +
		"\t\t\t<edifact:attachmentLevel>data set</edifact:attachmentLevel>" + NEW_LINE +
		"\t\t</Extension>" + NEW_LINE +
		"\t</Concept>" + NEW_LINE +
		"\t<Level dimensions=\"FREQ SUMPF TIME_PERIOD\" attributes=\"OBS_VALUE OBS_STATUS OBS_CONF OBS_PRE_BREAK OBS_COM\"/>" + NEW_LINE +
		"\t<Level dimensions=\"FREQ SUMPF\" attributes=\"TIME_FORMAT UNIT\"/>" + NEW_LINE +
		"\t<Level dimensions=\"SUMPF\" attributes=\"TITLE\"/>" + NEW_LINE +
		"\t<Level dimensions=\"\" attributes=\"DS_COMMENT\"/>" + NEW_LINE +
		"</KeyFamily>" + NEW_LINE;
	/**
	 * DataSet opening tag whose default namespace repeats the key family uri. It has no attributes
	 * because testTimeSeries sends no data set attribute.
	 */
	private static final String DATA_SET_OUT =
		"<DataSet xmlns=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):compact\">" + NEW_LINE;
	private static final String DATA_SET_CLOSE_OUT =
		"</DataSet>" + NEW_LINE;
	/**
	 * Series with two observations. The empty OBS_CONF and OBS_PRE_BREAK are still written as
	 * empty attributes, and the second value is written as NaN.
	 */
	private static final String SERIES1_OUT =
		"<Series FREQ=\"M\" SUMPF=\"P\" TIME_FORMAT=\"P1M\">" + NEW_LINE +
		"\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"\" OBS_PRE_BREAK=\"\"/>" + NEW_LINE +
		"\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"\"/>" + NEW_LINE +
		"</Series>" + NEW_LINE;
	/**
	 * A series with no observations is expected as a self-closing element without TIME_FORMAT.
	 */
	private static final String SERIES2_OUT =
		"<Series FREQ=\"M\" SUMPF=\"U\"/>" + NEW_LINE;
	/**
	 * Expected result of testAttributes. Attributes sent before the observation attribute end up
	 * on the opening DataSet, Group and Series tags. Those sent after it appear as closing
	 * DataSetAtt, GroupAtt and SeriesAtt elements. The Series lacks SUMPF, which the enclosing
	 * Group carries as P.
	 */
	private static final String ATT_OUT =
		"<DataSet xmlns=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):compact\" DS_COMMENT=\"dscom\">" + NEW_LINE +
		"\t<Group SUMPF=\"P\" TITLE=\"sgcom\">" + NEW_LINE +
		"\t\t<Series FREQ=\"M\" TIME_FORMAT=\"P1M\" UNIT=\"tscom\">" + NEW_LINE +
		"\t\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
		"\t\t\t<SeriesAtt UNIT=\"tscom\"/>" + NEW_LINE +
		"\t\t</Series>" + NEW_LINE +
		"\t\t<GroupAtt TITLE=\"sgcom\"/>" + NEW_LINE +
		"\t</Group>" + NEW_LINE +
		"\t<DataSetAtt DS_COMMENT=\"dscom\"/>" + NEW_LINE +
		"</DataSet>" + NEW_LINE;
	/**
	 * Expected result of testSortedDelete. With the data set, group and series attributes sent
	 * first, series M and Q share one Group SUMPF=P, while series M/U sits outside it. The later
	 * OBS_COM observation joins the M series as a third Obs. Q observations carry only
	 * TIME_PERIOD, and no series has TIME_FORMAT or trailing Att elements.
	 */
	private static final String DELETE_SORTED_OUT =
		"<DataSet xmlns=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):compact\" DS_COMMENT=\"dscom\">" + NEW_LINE +
		"\t<Group SUMPF=\"P\" TITLE=\"sgcom\">" + NEW_LINE +
		"\t\t<Series FREQ=\"M\" UNIT=\"tscom\">" + NEW_LINE +
		"\t\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"\" OBS_PRE_BREAK=\"\"/>" + NEW_LINE +
		"\t\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"\"/>" + NEW_LINE +
		"\t\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
		"\t\t</Series>" + NEW_LINE +
		"\t\t<Series FREQ=\"Q\">" + NEW_LINE +
		"\t\t\t<Obs TIME_PERIOD=\"2000-01\"/>" + NEW_LINE +
		"\t\t\t<Obs TIME_PERIOD=\"2000-04\"/>" + NEW_LINE +
		"\t\t</Series>" + NEW_LINE +
		"\t</Group>" + NEW_LINE +
		"\t<Series FREQ=\"M\" SUMPF=\"U\"/>" + NEW_LINE +
		"</DataSet>" + NEW_LINE;
	/**
	 * Expected result of testUnsortedDelete. With the attributes sent last there is no Group
	 * wrapper and each Series carries its full key. The OBS_COM observation, which arrives after
	 * series Q, opens a second M/P Series that also takes the SeriesAtt. The group attribute then
	 * appears as an empty Group element and the data set attribute as DataSetAtt.
	 */
	private static final String DELETE_UNSORTED_OUT =
		"<DataSet xmlns=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):compact\">" + NEW_LINE +
		"\t<Series FREQ=\"M\" SUMPF=\"P\">" + NEW_LINE +
		"\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"\" OBS_PRE_BREAK=\"\"/>" + NEW_LINE +
		"\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"\"/>" + NEW_LINE +
		"\t</Series>" + NEW_LINE +
		"\t<Series FREQ=\"M\" SUMPF=\"U\"/>" + NEW_LINE +
		"\t<Series FREQ=\"Q\" SUMPF=\"P\">" + NEW_LINE +
		"\t\t<Obs TIME_PERIOD=\"2000-01\"/>" + NEW_LINE +
		"\t\t<Obs TIME_PERIOD=\"2000-04\"/>" + NEW_LINE +
		"\t</Series>" + NEW_LINE +
		"\t<Series FREQ=\"M\" SUMPF=\"P\">" + NEW_LINE +
		"\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>" + NEW_LINE +
		"\t\t<SeriesAtt UNIT=\"tscom\"/>" + NEW_LINE +
		"\t</Series>" + NEW_LINE +
		"\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>" + NEW_LINE +
		"\t<DataSetAtt DS_COMMENT=\"dscom\"/>" + NEW_LINE +
		"</DataSet>" + NEW_LINE;

	/**
	  * Constructor for unit tests for class Int.ecb.gesmescb.xml.GesmesTSXMLWriter.
	  * @param name the name of the test.
	  */
	public GesmesTSXMLWriterTest(String name) {
		// The name selects the test method that JUnit runs in this instance.
		super(name);
	}
	
	public XMLWriter streamFactory() {
		return null;
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() {
		super.setUp();
		// The tests expect the writer to take the stylesheet href from this property. Every
		// expected prolog uses gesmes.xsl, so changing one value without the other breaks each
		// comparison on the stylesheet line.
		System.setProperty("Int.ecb.gesmescb.xml.GesmesTSXMLWriter.stylesheet", "gesmes.xsl");
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	protected void tearDown() {
		// The property is removed before the superclass cleanup so it does not remain set for
		// other tests run in the same JVM.
		System.getProperties().remove("Int.ecb.gesmescb.xml.GesmesTSXMLWriter.stylesheet");
		super.tearDown();
	}
	
	protected String getClassName() {
		// Fully qualified name of the writer under test; it must follow any rename or package move
		// of that class.
		return "Int.ecb.gesmescb.xml.GesmesTSXMLWriter";
	}

	protected XMLWriter factory() throws IOException {
		// Returns a new writer on every call.
		return new GesmesTSXMLWriter("");
	}
	
	/** Returns the tests for this test case. */
	public static Test suite() {
		// JUnit 3 builds the suite from every public void method of this class whose name starts
		// with test.
		TestSuite suite = new TestSuite(GesmesTSXMLWriterTest.class);
		return suite;
	}

	/** Run the tests for this test case. */
	public static void main(String[] arg) {
		// Runs the suite in the text runner by passing this class name as its only argument.
		String[] testCaseName = { GesmesTSXMLWriterTest.class.getName() };
		TestRunner.main(testCaseName);
	}
	
	public void testInterchangeBegin() throws Exception {
		// Interchange begin and end only: the expected output is the prolog plus the namespaced
		// Envelope with no nested message.
		writeTempFile(new Object[] { INTERCHANGE_BEGIN, INTERCHANGE_END});
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ INTERCHANGE_BEGIN_OUT
			+ INTERCHANGE_END_OUT,
			readTempFile());
	}
	
	public void testMessageBegin() throws Exception {
		// A message without an enclosing interchange is expected as a root Envelope, so
		// MESSAGE_BEGIN_OUT is not indented.
		writeTempFile(new Object[] { MESSAGE_BEGIN, MESSAGE_END});
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ MESSAGE_BEGIN_OUT
			+ MESSAGE_END_OUT,
			readTempFile());
	}
	
	public void testCodeList() throws Exception {
		// A single event rather than an array is passed, and the code list is expected directly
		// after the prolog with no Envelope around it.
		writeTempFile(CODE_LIST);
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ CODE_LIST_OUT,
			readTempFile());
	}
	
	public void testConcept() throws Exception {
		writeTempFile(CONCEPT);
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ CONCEPT_OUT,
			readTempFile());
	}
	
	public void testKeyFamily() throws Exception {
		// The key family sits inside the structure message, so its fragment is shifted one level
		// deeper than its constant is written.
		writeTempFile(new Object[] { STRUCTURE_MESSAGE_BEGIN, KEY_FAMILY, MESSAGE_END});
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ STRUCTURE_MESSAGE_BEGIN_OUT
			+ moreIndent(KEY_FAMILY_OUT, 1)
			+ MESSAGE_END_OUT,
			readTempFile());
	}
	
	public void testTimeSeries() throws Exception {
		// No DataSet event is sent, yet the output wraps the series in one. The DataSet is
		// expected at depth 1 and the series at depth 2, and the DataSet closes before the message
		// Envelope does.
		writeTempFile(new Object[] { MESSAGE_BEGIN, SERIES1, SERIES2, MESSAGE_END});
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ MESSAGE_BEGIN_OUT
			+ moreIndent(DATA_SET_OUT, 1)
			+ moreIndent(SERIES1_OUT + SERIES2_OUT, 2)
			+ moreIndent(DATA_SET_CLOSE_OUT, 1)
			+ MESSAGE_END_OUT,
			readTempFile());
	}
	
	public void testAttributes() throws Exception {
		// Each attribute level is sent twice around the single observation attribute: first from
		// the data set inward, then from the series outward. ATT_OUT shows how the two passes are
		// written differently.
		writeTempFile(new Object[] { MESSAGE_BEGIN, DS_ATT, SG_ATT, TS_ATT, OBS_ATT, TS_ATT, SG_ATT, DS_ATT, MESSAGE_END});
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ MESSAGE_BEGIN_OUT
			+ moreIndent(ATT_OUT, 1)
			+ MESSAGE_END_OUT,
			readTempFile());
	}
	
	public void testSortedDelete() throws Exception {
		// Sorted order: the attributes come first, from data set down to series, and then series
		// and observation events are interleaved.
		writeTempFile(new Object[] { DELETE_MESSAGE_BEGIN, DS_ATT, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES3, SERIES2, MESSAGE_END});
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ DELETE_MESSAGE_BEGIN_OUT
			+ moreIndent(DELETE_SORTED_OUT, 1)
			+ MESSAGE_END_OUT,
			readTempFile());
	}
	
	public void testUnsortedDelete() throws Exception {
		// Unsorted order: the same events as testSortedDelete, but all series come first and the
		// attributes follow from observation up to data set, which gives the flatter
		// DELETE_UNSORTED_OUT layout.
		writeTempFile(new Object[] { DELETE_MESSAGE_BEGIN, SERIES1, SERIES2, SERIES3, OBS_ATT, TS_ATT, SG_ATT, DS_ATT, MESSAGE_END});
		assertEqualsLinewise(
			EPSILON_BEGIN_OUT 
			+ DELETE_MESSAGE_BEGIN_OUT
			+ moreIndent(DELETE_UNSORTED_OUT, 1)
			+ MESSAGE_END_OUT,
			readTempFile());
	}

}
