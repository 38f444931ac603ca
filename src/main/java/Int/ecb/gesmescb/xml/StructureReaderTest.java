/*
 * Tests a CubeReader by feeding it SAX events and checking what it reports to the shared listener.
 * A static block builds one fixed key family, KF, and factory hands every reader it creates that
 * key family. Each test either calls startElement, characters and endElement directly or uses the
 * openElement and closeElement helpers inherited from SAX2ReaderTest. It then checks how many
 * objects the listener holds, or walks them in order and compares each with an expected TimeSeries
 * or CodeList. The fakeTimeForEmptySeries system property is set by two tests and removed again in
 * tearDown.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;

/** Test case for StructureReader.
  * @see Constants
  */
public class StructureReaderTest extends SAX2ReaderTest {
  /** Fixture values for testing. */
  private static final Date        VERSION_DATE;
  /**
   * The twelve components and KF repeat, value for value, the fixtures declared in TestConstants,
   * so a change to one set should be copied to the other.
   */
  private static final KeyFamilyComponent FREQ, ITEM, TIME_PERIOD, TIME_FORMAT, OBS_VALUE, OBS_STATUS, OBS_CONF, OBS_PRE_BREAK, OBS_ATT, TS_ATT, SG_ATT, DS_ATT;
  /**
   * KF is the only key family the reader sees, so every attribute name the tests pass must match
   * one of these components.
   */
  private static final KeyFamily              KF;
  
  /** Initialise the test fixture values. */
  static {
    Calendar calendar = Calendar.getInstance();
    // clear() zeroes the seconds and milliseconds first; without it those fields would keep the
    // current time and VERSION_DATE would differ between runs.
    calendar.clear();
    // Calendar months count from zero, so month 10 is November.
    calendar.set(2003, 10, 10, 15, 22); // 2003-11-10, 15:22 local time
    VERSION_DATE = calendar.getTime();
    FREQ         = new KeyFamilyComponent("FREQ", "4", "1", "AN..1", "", "", "");
    ITEM         = new KeyFamilyComponent("ITEM", "4", "2", "AN1", "", "", "");
    TIME_PERIOD  = new KeyFamilyComponent("TIME_PERIOD", "1", "4", "AN..35", "", "", "");
    TIME_FORMAT  = new KeyFamilyComponent("TIME_FORMAT", "1", "5", "AN3", "", "", "");
    OBS_VALUE    = new KeyFamilyComponent("OBS_VALUE", "3", "6", "AN..15", "", "", "");
    OBS_STATUS   = new KeyFamilyComponent("OBS_STATUS", "3", "7", "AN1", "2", "5", "");
    OBS_CONF     = new KeyFamilyComponent("OBS_CONF", "3", "8", "AN1", "1", "5", "");
    OBS_PRE_BREAK= new KeyFamilyComponent("OBS_PRE_BREAK", "3", "9", "AN..15", "1", "5", "");
    OBS_ATT      = new KeyFamilyComponent("OBS_ATT", "Z09", "", "AN..20", "1", "5", "");
    TS_ATT       = new KeyFamilyComponent("TS_ATT", "Z09", "", "A2", "2", "4", "");
    SG_ATT       = new KeyFamilyComponent("SG_ATT", "Z09", "", "N..10", "1", "9", "");
    DS_ATT       = new KeyFamilyComponent("DS_ATT", "Z09", "", "A..10", "2", "1", "");
    // The order of the array sets the component order inside KF; the expected series keys, such as
    // "Q.ANYITEM", put FREQ before ITEM in the same way.
    KF           =new KeyFamily("KF", "test KF", "", VERSION_DATE,
                   new KeyFamilyComponent[] { FREQ, ITEM, TIME_PERIOD, TIME_FORMAT, OBS_VALUE, OBS_STATUS, OBS_CONF, OBS_PRE_BREAK, OBS_ATT, TS_ATT, SG_ATT, DS_ATT });
  }

  /** Create a new <code>StructureReaderTest</code> object.
    * @param s the name
    */
  public StructureReaderTest(String s) {
    super(s);
  }
  
  /** Clear the fake-time configuration property after every test case. */
  protected void tearDown() {
    // The superclass teardown runs before the property is removed.
    super.tearDown();
    // The property name is the CubeReader class name plus ".fakeTimeForEmptySeries", the same
    // string that testFakePeriod and testSuppressFakePeriodIfObservations build.
    String propertyName=CubeReader.class.getName()+".fakeTimeForEmptySeries";
    // System properties are global to the JVM, so removing this one stops a "true" left by one
    // test from changing the expected time key in later tests such as testNoFakePeriod.
    System.getProperties().remove(propertyName);
  }

  /**
   * Hook the superclass uses to create the reader under test; it passes the parser and parent
   * through unchanged and always returns a CubeReader.
   */
  protected SAX2Reader factory(org.xml.sax.XMLReader parser, SAX2Reader parent) {
    CubeReader result=new CubeReader(parser, parent);
    // The key family is set before the reader is returned, so it is already in place when the
    // first startElement arrives.
    result.setKeyFamily(KF);
    return result;
  }
  
  /** Convenience to open a &lt;Cube&gt; tag. */
  protected void openCube(String attributes) throws SAXException {
    openElement("Cube", attributes);
  }
  
  /** Convenience to close a &lt;/Cube&gt; tag. */
  protected void closeCube() throws SAXException {
    closeElement("Cube");
  }

  /** Build the test suite of this class. */
  public static Test suite() {
    // JUnit 3 collects every public no-argument method whose name starts with "test" into this
    // suite by reflection.
    TestSuite suite=new TestSuite(StructureReaderTest.class);
    return suite;
  }

  /** Main method to run this test.
    * @param arg <code>String[]</code> command line arguments; unused
    */
  public static void main(String[] arg) {
    // TestRunner.main takes the test class name as its only argument and runs the suite in text
    // mode; the arguments given to this method are not passed on.
    final String[] testCaseName={StructureReaderTest.class.getName()};
    TestRunner.main(testCaseName);
  }
  
  /**
   * Walks a complete Header: ID, Test, Truncated, Name, Prepared, and a Sender and a Receiver that
   * each have a nested Contact, then Extracted. Each characters call passes the whole string, with
   * offset 0 and length equal to the string's length.
   */
  public void testStructureHeaderReader() {
    getReader().startElement("someuri",                        "Header",      "Header",              new TestAttributes(""));
      getReader().startElement("someuri",                        "ID",          "ID",                  new TestAttributes(""));
      getReader().characters("BIS_01".toCharArray(), 0, "BIS_01".length());
      getReader().endElement("someuri",                        "ID",              "ID");
      
      getReader().startElement("someuri",                        "Test",        "Test",                new TestAttributes(""));
      getReader().characters("true".toCharArray(), 0, "true".length());
      getReader().endElement("someuri",                        "Test",          "Test");
      
      getReader().startElement("someuri",                        "Truncated",   "Truncated",                new TestAttributes(""));
      getReader().characters("false".toCharArray(), 0, "false".length());
      getReader().endElement("someuri",                        "Truncated",          "Truncated");
      
      // The xml:lang value arrives through the TestAttributes string form, parsed as one
      // name=value pair.
      getReader().startElement("someuri",                        "Name",        "Name",                new TestAttributes("xml:lang=en"));
      getReader().characters("Trans46301".toCharArray(), 0, "Trans46301".length());
      getReader().endElement("someuri",                        "Name",          "Name");
      
      getReader().startElement("someuri",                        "Prepared",    "Prepared",            new TestAttributes(""));
      getReader().characters("2002-03-11T09:30:47-05:00".toCharArray(), 0, "2002-03-11T09:30:47-05:00".length());
      getReader().endElement("someuri",                        "Prepared",      "Prepared");
       
      getReader().startElement("someuri",                        "Sender",      "Sender",              new TestAttributes("id=BIS"));
        getReader().startElement("someuri",                        "Name",        "Name",                new TestAttributes("xml:lang=en"));
        getReader().characters("Bank for International Settlements".toCharArray(), 0, "Bank for International Settlements".length());
        getReader().endElement("someuri",                        "Name",          "Name");
        getReader().startElement("someuri",                        "Contact",     "Contact",             new TestAttributes("xml:lang=en"));
          getReader().startElement("someuri",                        "Name",        "Name",                new TestAttributes("xml:lang=en"));
          getReader().characters("A.B. Example".toCharArray(), 0, "A.B. Example".length());
          getReader().endElement("someuri",                        "Name",          "Name");
          getReader().startElement("someuri",                        "Telephone",   "Telephone",           new TestAttributes(""));
          getReader().characters("+000.000.0000".toCharArray(), 0, "+000.000.0000".length());
          getReader().endElement("someuri",                        "Telephone",     "Telephone");
        getReader().endElement("someuri",                        "Contact",       "Contact");
      getReader().endElement("someuri",                        "Sender",        "Sender");

      getReader().startElement("someuri",                        "Receiver",      "Receiver",            new TestAttributes("id=ECB"));
        getReader().startElement("someuri",                        "Name",        "Name",                new TestAttributes("xml:lang=en"));
        getReader().characters("European Central Bank".toCharArray(), 0, "European Central Bank".length());
        getReader().endElement("someuri",                        "Name",          "Name");
        getReader().startElement("someuri",                        "Contact",     "Contact",             new TestAttributes("xml:lang=en"));
          getReader().startElement("someuri",                        "Name",        "Name",                new TestAttributes("xml:lang=en"));
          getReader().characters("C.D. Sample".toCharArray(), 0, "C.D. Sample".length());
          getReader().endElement("someuri",                        "Name",          "Name");
          getReader().startElement("someuri",                        "Department",   "Department",         new TestAttributes("xml:lang=en"));
          getReader().characters("Statistics Division".toCharArray(), 0, "Statistics Division".length());
          getReader().endElement("someuri",                        "Department",    "Department");
          getReader().startElement("someuri",                        "Telephone",   "Telephone",           new TestAttributes(""));
          getReader().characters("+000.000.0001".toCharArray(), 0, "+000.000.0001".length());
          getReader().endElement("someuri",                        "Telephone",     "Telephone");
        getReader().endElement("someuri",                        "Contact",       "Contact");
      getReader().endElement("someuri",                        "Receiver",        "Receiver");
      getReader().startElement("someuri",                        "Extracted",      "Extracted",               new TestAttributes(""));
        getReader().characters("2002-03-11T09:30:47-05:00".toCharArray(), 0, "2002-03-11T09:30:47-05:00".length());
      getReader().endElement("someuri",                        "Extracted",        "Extracted");
    getReader().endElement("someuri",                        "Header",        "Header");
    // Only the count is checked: the whole Header must give exactly one object, whatever its
    // content.
    assertEquals("1 object", 1, listener.size());
  }
  
  /** An example code list - CL_OBS_STATUS */
  public void testExampleCodeList() {
    // Code-list events carry a structure namespace URI, and their qualified names use the
    // "structure:" prefix.
    getReader().startElement("http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure", "CodeLists", "structure:CodeLists", new TestAttributes(""));
      getReader().startElement("http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure", "CodeList", "structure:CodeList",
                               new TestAttributes(new String[] { "id",      "agencyID", "version", "uri" },
                                                  new String[] { "CL_OBS_STATUS", "BIS",     "1.0",     "http://www.bis.org/structure/codelists/cl_obs_status.xml" }));
        // The nested Name, Code and Description events pass an empty namespace URI, and
        // descriptive local names such as "Code for present".
        getReader().startElement("", "nameOfTheCodelist", "structure:Name", new TestAttributes(new String[] { "xml:lang" }, new String[] { "en" }));
          getReader().characters("Observation Status".toCharArray(), 0, "Observation Status".length());
        getReader().endElement("", "nameOfTheCodeList", "structure:Name");
        // The code value is passed as an attribute named value, A here and M below, each with an
        // English Description child.
        getReader().startElement("", "Code for present", "structure:Code",
                                 new TestAttributes(new String[] { "value" },
                                                    new String[] { "A" }));
          getReader().startElement("", "Description for present", "structure:Description",
                                   new TestAttributes(new String[] { "xml:lang" }, new String[] { "en" }));
            getReader().characters("Present".toCharArray(), 0, "Present".length());
          getReader().endElement("", "Description for present", "structure:Description");
        getReader().endElement("", "Code for present", "structure:Code");
        getReader().startElement("", "Code for missing", "structure:Code",
                                 new TestAttributes(new String[] { "value" },
                                                    new String[] { "M" }));
          getReader().startElement("", "Description for missing", "structure:Description",
                                   new TestAttributes(new String[] { "xml:lang" }, new String[] { "en" }));
            getReader().characters("Missing".toCharArray(), 0, "Missing".length());
          getReader().endElement("", "Description for missing", "structure:Description");
        getReader().endElement("", "Code for missing", "structure:Code");
      getReader().endElement("http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure", "ExampleCodeList", "structure:CodeList");
    getReader().endElement("http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure", "CodeLists", "structure:CodeLists");
    assertEquals("1 object", 1, listener.size());
    // The listener must hold exactly one object, and it is compared through CodeList.equals with
    // an expected list that holds codes A and M.
    assertEquals("codelist", new CodeList("identifier", "name", "description", new Date(), new String[] {"A", "M"}, new String[] {"present", "missing"}),
                             listener.getLastObject());
  }
  
  /** A series element carrying a single observation with NaN values. */
  public void testNaNObservation() {
    // The series carries all of its observation attributes itself and has no child element, so the
    // reader must build the single observation from these attributes alone.
    getReader().startElement("someURI2", "AnySeries2", "somePrefix:AnySeries2",
                             new TestAttributes(new String[] { "FREQ", "ITEM",   "TIME_PERIOD", "TIME_FORMAT", "OBS_VALUE", "OBS_STATUS", "OBS_CONF", "OBS_PRE_BREAK" },
                                                new String[] { "Q",    "ANYITEM", "2002-04",    "P3M",         "NaN",       "NaN",        "NaN",       "NaN" }));
    getReader().endElement("someURI2", "AnySeries2", "somePrefix:AnySeries2");
    assertEquals("1 object", 1, listener.size());
    // The expected time key for TIME_PERIOD 2002-04 with FREQ Q is "20022". NaN in OBS_VALUE and
    // OBS_PRE_BREAK is expected as "-", while OBS_STATUS and OBS_CONF keep "NaN".
    assertEquals("series", new TimeSeries("Q.ANYITEM", "20022", "608", new Observation[] { new Observation("-", "NaN", "NaN", "-")}),
                           listener.getLastObject());
  }
  
  /** A series containing several observation elements. */
  public void testMultipleObservations() {
    // The series element carries only FREQ, ITEM and TIME_FORMAT; the period and the values come
    // from the child observation elements.
    getReader().startElement("someURI3", "AnySeries3", "somePrefix:AnySeries3", new TestAttributes(new String[] { "FREQ", "ITEM",   "TIME_FORMAT" },
                                                                                                  new String[] { "W",    "ANYITEM", "P7D" }));
    // The key is checked straight after the series start tag and before any observation, so it
    // must already be formed from FREQ and ITEM at that point.
    assertEquals("key", "W.ANYITEM", ((CubeReader) getReader()).distilTimeSeriesKey());
    getReader().startElement("someURI3", "AnyObs3", "somePrefix:AnyObs3",
                             new TestAttributes(new String[] { "TIME_PERIOD", "OBS_VALUE", "OBS_STATUS", "OBS_CONF", "OBS_PRE_BREAK" },
                                                new String[] { "2003-01-06",  "234.5",    "A",          "",         "" }));
      getReader().endElement("someURI3", "AnyObs3", "somePrefix:AnyObs3");
      getReader().startElement("someURI3", "AnyObs3", "somePrefix:AnyObs3",
                               new TestAttributes(new String[] { "TIME_PERIOD", "OBS_VALUE", "OBS_STATUS", "OBS_CONF", "OBS_PRE_BREAK" },
                                                  new String[] { "2003-01-13",  "NaN",      "M",          "",         "" }));
      getReader().endElement("someURI3", "AnyObs3", "somePrefix:AnyObs3");
    getReader().endElement("someURI3", "AnySeries3", "somePrefix:AnySeries3");
    // The listener must hold exactly three objects, in this order: a series with the key but no
    // period or observations, then one series for each observation element.
    Iterator i=listener.iterator();
    assertTrue("zerot", i.hasNext());
    assertEquals("series0", new TimeSeries("W.ANYITEM", "", "", new Observation[] {}),
                            i.next());
    assertTrue("first", i.hasNext());
    // Weekly TIME_PERIOD 2003-01-06 is expected as "200302" and 2003-01-13 as "200303". Empty
    // OBS_CONF and OBS_PRE_BREAK stay "" and are not turned into "-".
    assertEquals("series1", new TimeSeries("W.ANYITEM", "200302", "616", new Observation[] { new Observation("234.5", "A",  "", "") }),
                            i.next());
    assertTrue("second", i.hasNext());
    assertEquals("series2", new TimeSeries("W.ANYITEM", "200303", "616", new Observation[] { new Observation("-",     "M", "", "") }),
                            i.next());
    assertTrue("no more", !i.hasNext());
  }
  
  /** Test attribute inheritance in DataSets. */
  public void testDataSetInheritance() throws SAXException {
    // ITEM and OBS_STATUS come only from DataSet, and FREQ only from Series. OBS_CONF is set on
    // both, so the test checks which level wins.
    openElement("DataSet", "ITEM=GOODS OBS_STATUS=A OBS_CONF=F OBS_PRE_BREAK=NaN");
      openElement("Series", "FREQ=A TIME_FORMAT=P1Y OBS_CONF=C");
        openElement("Obs", "TIME_PERIOD=2000 OBS_VALUE=13.6");
        closeElement("Obs");
      closeElement("Series");
    closeElement("DataSet");
    Iterator i=listener.iterator();
    assertTrue("first", i.hasNext());
    assertEquals("series1", new TimeSeries("A.GOODS", "", "", new Observation[] {}),
                            i.next());
    assertTrue("second", i.hasNext());
    // The observation is expected to inherit status A from the DataSet, take confidentiality C
    // from the Series rather than F, and turn the inherited OBS_PRE_BREAK NaN into "-".
    // TIME_PERIOD 2000 with P1Y becomes "2000".
    assertEquals("series2", new TimeSeries("A.GOODS", "2000", "602", new Observation[] { new Observation("13.6", "A", "C", "-") }),
                            i.next());
    assertTrue("no more", !i.hasNext());
  }
  
  /** Series should not be given a time key unless the
    * configuration property
    * CubeReader.class.getName()+".fakeTimeForEmptySeries"
    * is true.
    */
  public void testNoFakePeriod() throws SAXException {
    // The property is not set here, because tearDown removes it after every test.
    openElement("Series", "FREQ=A ITEM=FOODS TIME_FORMAT=P1Y");
    closeElement("Series");
    Iterator i=listener.iterator();
    assertTrue("first", i.hasNext());
    // With no observations and no property, the time key and time format are expected to stay
    // empty.
    assertEquals("series1", new TimeSeries("A.FOODS", "", "", new Observation[] {}),
                            i.next());
    assertTrue("no more", !i.hasNext());
  }
  
  /** If the configuration property
    * CubeReader.class.getName()+".fakeTimeForEmptySeries"
    * is true, a time key should be assigned to series
    * that do not contain any observations.
    */
  public void testFakePeriod() throws SAXException {
    String propertyName=CubeReader.class.getName()+".fakeTimeForEmptySeries";
    // tearDown removes this property again after the test.
    System.setProperty(propertyName, "true");
    // JUnit has already run setUp before this method; calling it again rebuilds the fixture after
    // the property has been set.
    setUp();
    openElement("Series", "FREQ=A ITEM=FOODS TIME_FORMAT=P1Y");
    closeElement("Series");
    Iterator i=listener.iterator();
    assertTrue("first", i.hasNext());
    // The input is the same as in testNoFakePeriod, but with the property on the empty series is
    // expected to carry "20012000" and "702" instead of empty strings.
    assertEquals("series1", new TimeSeries("A.FOODS", "20012000", "702", new Observation[] {}),
                            i.next());
    assertTrue("no more", !i.hasNext());
  }
  
  /** If the configuration property
    * CubeReader.class.getName()+".fakeTimeForEmptySeries"
    * is true, such a time key should not be assigned to non-empty
    * series.
    */
  public void testSuppressFakePeriodIfObservations() throws SAXException {
    String propertyName=CubeReader.class.getName()+".fakeTimeForEmptySeries";
    System.setProperty(propertyName, "true");
    setUp();
    // A lone Obs element carries both the series and the observation attributes, with no Series
    // wrapper around it.
    openElement("Obs", "FREQ=A ITEM=FOODS TIME_FORMAT=P1Y OBS_VALUE=4");
    closeElement("Obs");
    Iterator i=listener.iterator();
    assertTrue("first", i.hasNext());
    // Exactly one object is expected, and its time fields are empty even though the property is
    // on; the fake period must not appear once the input holds an observation.
    assertEquals("series1", new TimeSeries("A.FOODS", "", "", new Observation[] {}),
                            i.next());
    assertTrue("no more", !i.hasNext());
  }
}
