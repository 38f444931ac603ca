/*
 * Checks that the SDMX-ML writer, switched to version 2.1 by system properties, turns a fixed
 * sequence of input events into an exact expected document. setUp sets the writer and key-family
 * mapping properties, and each test adds the version property before writing. Each test passes an
 * array of event constants to writeTempFile, which comes from the base test class. It then builds
 * the expected text by joining fixed fragments in output order (prolog, header, data sets, closing
 * tag) and compares that text line by line with readTempFile. tearDown removes the properties
 * again so they do not carry over into later tests in the same JVM.
 */
package Int.ecb.gesmescb.xml;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * NEW_LINE, outputStream, the event constants and the temp-file helpers are not declared here, so
 * they come from XMLWriterTest. This subclass supplies only the writer factories, the expected
 * texts and the version-specific tests.
 */
public class SDMXMLWriter21Test extends XMLWriterTest {

  /**
   * Prolog that starts every expected document: the XML declaration, a blank line, a fixed
   * generator comment, then a comment holding a marker token instead of literal text.
   */
  private static final String EPSILON_BEGIN_OUT =
    new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
      .append(NEW_LINE).append(NEW_LINE)
      .append("<!-- SDMX-ML from Gesmes/TS Suite -->").append(NEW_LINE)
      .append("<!-- ").append("!WILDCARD!").append(" -->")
      .append(NEW_LINE).toString();

  /**
   * Expected prolog-to-header block for a normal data message. The DTD, stylesheet and
   * bodi_kfsumpf.xsd names match the KeyFamilyURIMapping properties set in setUp. The schema names
   * SDMXMessage.xsd and SDMXCommon.xsd match the SDMXMLWriter schema properties. The Prepared
   * timestamp equals the value setUp pins, which keeps the output deterministic. The sender
   * carries four contacts, and each contact ends with a different channel element: Telephone, Fax,
   * URI and X400.
   */
  private static final String DATA_BEGIN_OUT =
      new StringBuffer().append(
          "<!DOCTYPE StructureSpecificData SYSTEM \"structureSpecificData.dtd\">")
        .append(NEW_LINE).append(
          "<?xml-stylesheet href=\"structureSpecificData.xsl\" type=\"text/xsl\"?>")
        .append(NEW_LINE).append(NEW_LINE)
        .append("<message:StructureSpecificData")
        .append(" xmlns:message=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message").append("\"")
        .append(" xmlns:common=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/common").append("\"")
        .append(" xmlns:data=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/data/structurespecific").append("\"")
        .append(" xmlns:dsd=\"").append("urn:sdmx:org.sdmx.infomodel.datastructure.").append("DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD\"")
        .append(" xmlns:xsi=\"").append("http://www.w3.org/2001/XMLSchema-instance").append("\"")
        .append(" xsi:schemaLocation=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message")
        .append(" SDMXMessage.xsd ").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/common").append(
        " SDMXCommon.xsd ").append("urn:sdmx:org.sdmx.infomodel.datastructure.").append(
        "DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD bodi_kfsumpf.xsd\">")
        .append(NEW_LINE).append("\t<message:Header>").append(NEW_LINE)
        .append("\t\t<message:ID>IREF000012</message:ID>").append(NEW_LINE)
        .append("\t\t<message:Test>true</message:Test>").append(NEW_LINE)
        .append(
          "\t\t<message:Prepared>2002-08-17T17:48:00+02:00</message:Prepared>")
        .append(NEW_LINE).append("\t\t<message:Sender id=\"BBB\">").append(
          NEW_LINE).append("\t\t\t<message:Contact>").append(NEW_LINE)
        .append("\t\t\t\t<common:Name>BOP Hotline</common:Name>").append(
          NEW_LINE).append(
          "\t\t\t\t<message:Department>BOP</message:Department>")
        .append(NEW_LINE).append(
          "\t\t\t\t<message:Role>Responsible for Information Production</message:Role>")
        .append(NEW_LINE).append(
          "\t\t\t\t<message:Telephone>++10000000001</message:Telephone>")
        .append(NEW_LINE).append("\t\t\t</message:Contact>").append(NEW_LINE)
        .append("\t\t\t<message:Contact>").append(NEW_LINE)
        .append("\t\t\t\t<common:Name>BOP Head</common:Name>").append(NEW_LINE)
        .append(
          "\t\t\t\t<message:Department>BOP</message:Department>").append(
          NEW_LINE).append(
          "\t\t\t\t<message:Role>Head of Information Production</message:Role>")
        .append(NEW_LINE).append(
          "\t\t\t\t<message:Fax>++10000000002</message:Fax>").append(NEW_LINE)
        .append("\t\t\t</message:Contact>").append(NEW_LINE).append(
          "\t\t\t<message:Contact>").append(NEW_LINE).append(
          "\t\t\t\t<common:Name>External Systems Hotline</common:Name>").append(
          NEW_LINE).append(
          "\t\t\t\t<message:Department>SIS</message:Department>").append(
          NEW_LINE).append(
          "\t\t\t\t<message:Role>Responsible for Data Processing</message:Role>")
        .append(NEW_LINE).append(
          "\t\t\t\t<message:URI>mailto:helpdesk@contact.example</message:URI>")
        .append(NEW_LINE)
        .append("\t\t\t</message:Contact>").append(NEW_LINE).append(
          "\t\t\t<message:Contact>").append(NEW_LINE).append(
          "\t\t\t\t<common:Name>SIS Head</common:Name>").append(NEW_LINE)
        .append(
          "\t\t\t\t<message:Department>SIS</message:Department>").append(
          NEW_LINE).append(
          "\t\t\t\t<message:Role>Head of Data Processing</message:Role>")
        .append(NEW_LINE).append(
          "\t\t\t\t<message:X400>CO=DE; REST=unknown</message:X400>").append(
          NEW_LINE).append("\t\t\t</message:Contact>").append(NEW_LINE)
        .append("\t\t</message:Sender>").append(NEW_LINE).append(
          "\t\t<message:Receiver id=\"ZZZ\"/>").append(NEW_LINE)
        .append("\t\t<common:Name>The subject</common:Name>").append(NEW_LINE)
        .append(
          "\t\t<message:Structure dimensionAtObservation=\"TIME_PERIOD\" structureID=\"DS1\" namespace=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD\">").append(
          NEW_LINE).append("\t\t\t<common:Structure>").append(NEW_LINE)
        .append("\t\t\t\t<Ref agencyID=\"BODI\" id=\"KFSUMPF\"/>").append(
          NEW_LINE).append("\t\t\t</common:Structure>").append(NEW_LINE)
        .append("\t\t</message:Structure>").append(NEW_LINE).append(
          "\t\t<message:DataSetID>DS1</message:DataSetID>").append(NEW_LINE)
        .append(
          "\t\t<message:Extracted>2000-11-01T13:10:00+01:00</message:Extracted>").append(
          NEW_LINE).append(
          "\t\t<message:ReportingBegin>2000-01-01T00:00:00+01:00</message:ReportingBegin>").append(
          NEW_LINE).append(
          "\t\t<message:ReportingEnd>2001-01-01T00:00:00+01:00</message:ReportingEnd>").append(
          NEW_LINE).append("\t</message:Header>").append(NEW_LINE).toString();

  /**
   * Header block for the delete message. It shares the namespaces and structure reference with
   * DATA_BEGIN_OUT, but the sender is an empty element, the subject contains escaped quotes, and
   * ReportingEnd is 2000-07-01 with offset +02:00 instead of 2001-01-01.
   */
  private static final String DELETE_MESSAGE_BEGIN_OUT =
      new StringBuffer().append(
          "<!DOCTYPE StructureSpecificData SYSTEM \"structureSpecificData.dtd\">")
        .append(NEW_LINE).append(
          "<?xml-stylesheet href=\"structureSpecificData.xsl\" type=\"text/xsl\"?>")
        .append(NEW_LINE).append(NEW_LINE)
        .append("<message:StructureSpecificData")
        .append(" xmlns:message=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message").append("\"")
        .append(" xmlns:common=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/common").append("\"")
        .append(" xmlns:data=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/data/structurespecific").append("\"")
        .append(" xmlns:dsd=\"").append("urn:sdmx:org.sdmx.infomodel.datastructure.").append("DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD\"")
        .append(" xmlns:xsi=\"").append("http://www.w3.org/2001/XMLSchema-instance").append("\"")
        .append(" xsi:schemaLocation=\"").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message")
        .append(" SDMXMessage.xsd ").append("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/common").append(
        " SDMXCommon.xsd ").append("urn:sdmx:org.sdmx.infomodel.datastructure.").append(
        "DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD bodi_kfsumpf.xsd\">")
        .append(NEW_LINE).append("\t<message:Header>").append(NEW_LINE)
        .append("\t\t<message:ID>IREF000012</message:ID>").append(NEW_LINE)
        .append("\t\t<message:Test>true</message:Test>").append(NEW_LINE)
        .append(
          "\t\t<message:Prepared>2002-08-17T17:48:00+02:00</message:Prepared>")
        .append(NEW_LINE).append(
          "\t\t<message:Sender id=\"BBB\"/>").append(NEW_LINE).append(
          "\t\t<message:Receiver id=\"ZZZ\"/>").append(NEW_LINE).append(
          "\t\t<common:Name>Subject is \"Deletor\"</common:Name>").append(
          NEW_LINE).append(
          "\t\t<message:Structure dimensionAtObservation=\"TIME_PERIOD\" structureID=\"DS1\" namespace=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD\">").append(
          NEW_LINE).append("\t\t\t<common:Structure>").append(NEW_LINE)
        .append("\t\t\t\t<Ref agencyID=\"BODI\" id=\"KFSUMPF\"/>").append(
          NEW_LINE).append("\t\t\t</common:Structure>").append(NEW_LINE)
        .append("\t\t</message:Structure>").append(NEW_LINE).append(
          "\t\t<message:DataSetID>DS1</message:DataSetID>").append(NEW_LINE)
        .append(
          "\t\t<message:Extracted>2000-11-01T13:10:00+01:00</message:Extracted>").append(
          NEW_LINE).append(
          "\t\t<message:ReportingBegin>2000-01-01T00:00:00+01:00</message:ReportingBegin>").append(
          NEW_LINE).append(
          "\t\t<message:ReportingEnd>2000-07-01T00:00:00+02:00</message:ReportingEnd>").append(
          NEW_LINE).append("\t</message:Header>").append(NEW_LINE).toString();

  /**
   * Closing root tag. It appears once per document, even in the two-message test.
   */
  private static final String DATA_END_OUT =
      new StringBuffer().append("</message:StructureSpecificData>")
        .append(NEW_LINE).toString();

  /**
   * Expected data set for the Replace message: one group and one monthly series with three
   * observations. OBS_CONF "F" and OBS_PRE_BREAK "NaN" on the first two observations match the
   * defaultObsConf and defaultObsPreBreak values set in setUp. The third observation carries only
   * OBS_COM, with none of those attributes.
   */
  private static final String DATA1_SORTED_OUT =
      new StringBuffer().append(
          "\t<message:DataSet data:action=\"Replace\" data:structureRef=\"DS1\" data:dataScope=\"DataStructure\" xsi:type=\"dsd:DataSetType\" xsi:schemaLocation=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD https://registry.example/ws/rest/schema/datastructure/BODI/KFSUMPF/1.0/?version=2.1\">").append(
          NEW_LINE).append("\t\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>").append(
          NEW_LINE).append(
          "\t\t<Series FREQ=\"M\" SUMPF=\"P\" TIME_FORMAT=\"P1M\" UNIT=\"tscom\">").append(
          NEW_LINE).append(
          "\t\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>").append(
          NEW_LINE).append(
          "\t\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>").append(
          NEW_LINE).append("\t\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>").append(
          NEW_LINE).append("\t\t</Series>").append(
          NEW_LINE).append("\t</message:DataSet>").append(NEW_LINE).toString();

  /**
   * Expected data set for the Delete message. Its monthly series lacks the TIME_FORMAT attribute
   * that DATA1_SORTED_OUT shows. It is followed by a quarterly series with two observations that
   * carry only TIME_PERIOD, and by an empty monthly series with SUMPF "U". This matches the extra
   * SERIES3 event in that message's input.
   */
  private static final String DELETE_SORTED_OUT =
      new StringBuffer().append(
          "\t<message:DataSet data:action=\"Delete\" data:structureRef=\"DS1\" data:dataScope=\"DataStructure\" xsi:type=\"dsd:DataSetType\" xsi:schemaLocation=\"urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=BODI:KFSUMPF(1.0):ObsLevelDim:TIME_PERIOD https://registry.example/ws/rest/schema/datastructure/BODI/KFSUMPF/1.0/?version=2.1\">").append(
          NEW_LINE).append("\t\t<Group SUMPF=\"P\" TITLE=\"sgcom\"/>").append(
          NEW_LINE).append(
          "\t\t<Series FREQ=\"M\" SUMPF=\"P\" UNIT=\"tscom\">").append(
          NEW_LINE).append(
          "\t\t\t<Obs TIME_PERIOD=\"2003-01\" OBS_VALUE=\"18.5\" OBS_STATUS=\"A\" OBS_CONF=\"F\" OBS_PRE_BREAK=\"NaN\"/>").append(
          NEW_LINE).append(
          "\t\t\t<Obs TIME_PERIOD=\"2003-02\" OBS_VALUE=\"NaN\" OBS_STATUS=\"M\" OBS_CONF=\"C\" OBS_PRE_BREAK=\"NaN\"/>").append(
          NEW_LINE).append("\t\t\t<Obs TIME_PERIOD=\"2003-03\" OBS_COM=\"obscom\"/>").append(
          NEW_LINE).append("\t\t</Series>").append(
          NEW_LINE).append(
          "\t\t<Series FREQ=\"Q\" SUMPF=\"P\">").append(NEW_LINE).append(
          "\t\t\t<Obs TIME_PERIOD=\"2000-Q1\"/>").append(NEW_LINE).append(
          "\t\t\t<Obs TIME_PERIOD=\"2000-Q2\"/>").append(NEW_LINE).append(
          "\t\t</Series>").append(NEW_LINE).append(
          "\t\t<Series FREQ=\"M\" SUMPF=\"U\"/>").append(NEW_LINE).append(
          "\t</message:DataSet>").append(NEW_LINE).toString();

  /**
   * JUnit 3 test-case constructor; the name selects the test method to run.
   */
  public SDMXMLWriter21Test(String name) {
    super(name);
  }

  /**
   * super.setUp runs first, then the properties are set. The writer is created only later, inside
   * writeTempFile, so it sees these values.
   */
  protected void setUp() {
    super.setUp();
    // Fixes the Prepared timestamp so that the header can be compared as a literal string.
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.message.prepared",
        "2002-08-17T17:48:00+02:00");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.message.schema",
        "SDMXMessage.xsd");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.common.schema",
        "SDMXCommon.xsd");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.dtd",
        "structure.dtd");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.schema",
        "structure.xsd");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.stylesheet",
        "structure.xsl");
    // Per key family mappings for agency BODI and key family KFSUMPF; their values reappear in the
    // DOCTYPE, stylesheet and schemaLocation of the expected headers.
    System.setProperty(
        "Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.dtd", "structureSpecificData.dtd");
    System.setProperty(
        "Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.schema", "bodi_kfsumpf.xsd");
    System.setProperty(
        "Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.stylesheet",
        "structureSpecificData.xsl");
    // Defaults applied to observations; the expected output shows them as OBS_CONF="F" and
    // OBS_PRE_BREAK="NaN".
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsConf", "F");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsPreBreak", "NaN");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.dataSetAgency", "ECB");
  }

  /**
   * Also removes sdmxVersion and allowMultipleMessages, which only the test methods set. Without
   * that, allowMultipleMessages from testWith2MessagesV21 could remain set and make
   * testMultipleMessageForbidden pass no exception, depending on test order.
   */
  protected void tearDown() {
    System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion");
    System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.message.schema");
    System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.common.schema");
    System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.structure.dtd");
    System.getProperties().remove(
        "Int.ecb.gesmescb.xml.SDMXMLWriter.structure.schema");
    System.getProperties().remove(
        "Int.ecb.gesmescb.xml.SDMXMLWriter.structure.stylesheet");
    System.getProperties().remove(
        "Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.dtd");
    System.getProperties().remove(
        "Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.schema");
    System
      .getProperties()
      .remove(
        "Int.ecb.gesmescb.xml.KeyFamilyURIMapping.BODI.KFSUMPF.stylesheet");
    System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsConf");
    System.getProperties().remove(
        "Int.ecb.gesmescb.xml.SDMXMLWriter.defaultObsPreBreak");
    System.getProperties().remove("Int.ecb.gesmescb.xml.SDMXMLWriter.dataSetAgency");
    System.getProperties().remove(
        "Int.ecb.gesmescb.xml.SDMXMLWriter.allowMultipleMessages");
    super.tearDown();
  }

  /**
   * Fully qualified name of the writer under test, handed to the base class.
   */
  protected String getClassName() {
    return "Int.ecb.gesmescb.xml.SDMXMLWriter";
  }

  /**
   * Writer built with an empty string as its only argument.
   */
  protected XMLWriter factory() throws IOException {
    return new SDMXMLWriter("");
  }

  /**
   * Same writer but bound to the inherited outputStream.
   */
  protected XMLWriter streamFactory() throws IOException {
    return new SDMXMLWriter("", outputStream);
  }

  /**
   * Builds a suite from every test method of this class, loading the Class once and caching it in
   * testClass.
   */
  public static Test suite() {
    TestSuite suite =
      new TestSuite(testClass == null ? (testClass =
        loadClass("Int.ecb.gesmescb.xml.SDMXMLWriter21Test")) : testClass);

    return suite;
  }

  /**
   * Runs this test class in the text runner by passing its class name as the only argument.
   */
  public static void main(String[] arg) {
    String[] testCaseName =
      { (testClass == null ? (testClass =
        loadClass("Int.ecb.gesmescb.xml.SDMXMLWriter21Test")) : testClass)
        .getName() };
    TestRunner.main(testCaseName);
  }

  /**
   * Lazily filled cache for this test's Class object, shared by suite and main.
   */
  static Class testClass;

  /**
   * Smallest message: interchange and message begin and end with no data events. The expected text
   * therefore contains the prolog, the full header and the closing tag, but no DataSet element.
   */
  public void testDataMessageBeginV21() throws Exception {
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.1");

    writeTempFile(new Object[] { INTERCHANGE_BEGIN, MESSAGE_BEGIN,
        MESSAGE_END, INTERCHANGE_END });

    String expectedContents =
        new StringBuffer().append(EPSILON_BEGIN_OUT).append(DATA_BEGIN_OUT)
          .append(DATA_END_OUT).toString();

    assertEqualsLinewise(expectedContents, readTempFile());
  }

  /**
   * One message carrying group, series and observation attributes plus two series events. The
   * whole output is expected to fit into the single data set of DATA1_SORTED_OUT.
   */
  public void testWithDataV21() throws Exception {
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.1");

    writeTempFile(new Object[] { INTERCHANGE_BEGIN, MESSAGE_BEGIN, SG_ATT,
        TS_ATT, SERIES1, OBS_ATT, SERIES2, MESSAGE_END, INTERCHANGE_END });

    String expectedContents =
        new StringBuffer().append(EPSILON_BEGIN_OUT).append(DATA_BEGIN_OUT)
          .append(DATA1_SORTED_OUT).append(DATA_END_OUT).toString();

    assertEqualsLinewise(expectedContents, readTempFile());
  }

  /**
   * Two messages in one interchange with allowMultipleMessages enabled. The expected text has one
   * prolog and only the delete message's header. The Delete data set and then the Replace data set
   * follow in input order, and a single closing tag ends the document. The second MESSAGE_BEGIN
   * therefore adds a data set but no second header.
   */
  public void testWith2MessagesV21() throws Exception {
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.1");
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.allowMultipleMessages",
        "true");

    writeTempFile(new Object[] { INTERCHANGE_BEGIN, DELETE_MESSAGE_BEGIN,
        SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES3, SERIES2, MESSAGE_END,
        MESSAGE_BEGIN, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES2, MESSAGE_END,
        INTERCHANGE_END });

    String expectedContents =
        new StringBuffer().append(EPSILON_BEGIN_OUT).append(
            DELETE_MESSAGE_BEGIN_OUT).append(DELETE_SORTED_OUT).append(
            DATA1_SORTED_OUT).append(DATA_END_OUT).toString();

    assertEqualsLinewise(expectedContents, readTempFile());
  }

  /**
   * Same two-message input as the previous test, but allowMultipleMessages is left unset, and
   * writing must end in a RuntimeException. A checked exception fails the test, and so does
   * completing without any exception. The RuntimeException clause has to come before the Exception
   * clause, because Java rejects catching a subclass after its superclass.
   */
  public void testMultipleMessageForbidden() throws Exception {
    System.setProperty("Int.ecb.gesmescb.xml.SDMXMLWriter.sdmxVersion", "2.1");

    try {
      writeTempFile(new Object[] { INTERCHANGE_BEGIN, DELETE_MESSAGE_BEGIN,
          SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES3, SERIES2, MESSAGE_END,
          MESSAGE_BEGIN, SG_ATT, TS_ATT, SERIES1, OBS_ATT, SERIES2,
          MESSAGE_END, INTERCHANGE_END });
    } catch (RuntimeException e) {
      // Always-passing assertion that only records the expected outcome; the return skips the
      // final failing assertion.
      assertEquals("RuntimeException thrown on multimessage, fine.", 1, 1);
      return;
    } catch (Exception e) {
      assertEquals("Some error thrown on multimessage, not fine.", 0, 1);
      return;
    }
    // Reached only when writeTempFile returned normally; 1 versus 0 forces a failure.
    assertEquals("No error thrown on multimessage, very bad.", 1, 0);
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so suite and
   * main need not declare it.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
