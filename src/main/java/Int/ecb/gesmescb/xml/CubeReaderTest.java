/*
 * Exercises CubeReader by feeding it SAX start and end events for data set, series and observation
 * elements and checking the TimeSeries objects that the superclass's listener collects. Each
 * reader made by the factory gets the fixed key family KF, so attribute names such as FREQ and
 * OBS_VALUE are recognised. Tests either call startElement and endElement on getReader() directly
 * or use the openElement and closeElement helpers, then read the listener in arrival order. One
 * system property switches on a fake period for empty series; tests set it and call setUp again,
 * and tearDown removes it.
 */
package Int.ecb.gesmescb.xml;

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

/**
 * Test case for class {@link CubeReader}
 */
public class CubeReaderTest extends SAX2ReaderTest
{
  private static final Date VERSION_DATE;
  static
  {
    final Calendar calendar = Calendar.getInstance();
    // clear() resets every field, seconds and milliseconds included, so VERSION_DATE is identical
    // on every run instead of carrying the current time's seconds.
    calendar.clear();
    calendar.set(2003, Calendar.NOVEMBER, 10, 15, 22);
    VERSION_DATE = calendar.getTime();
  }

  /**
   * These components reach the reader only through KF; their string arguments are passed as they
   * stand.
   */
  private static final KeyFamilyComponent FREQ = new KeyFamilyComponent("FREQ", "4", "1", "AN..1", "", "", "");
  private static final KeyFamilyComponent ITEM = new KeyFamilyComponent("ITEM", "4", "2", "AN1", "", "", "");
  private static final KeyFamilyComponent TIME_PERIOD = new KeyFamilyComponent("TIME_PERIOD", "1", "4", "AN..35", "", "", "");
  private static final KeyFamilyComponent TIME_FORMAT = new KeyFamilyComponent("TIME_FORMAT", "1", "5", "AN3", "", "", "");
  private static final KeyFamilyComponent OBS_VALUE = new KeyFamilyComponent("OBS_VALUE", "3", "6", "AN..15", "", "", "");
  private static final KeyFamilyComponent OBS_STATUS = new KeyFamilyComponent("OBS_STATUS", "3", "7", "AN1", "2", "5", "");
  private static final KeyFamilyComponent OBS_CONF = new KeyFamilyComponent("OBS_CONF", "3", "8", "AN1", "1", "5", "");
  private static final KeyFamilyComponent OBS_PRE_BREAK = new KeyFamilyComponent("OBS_PRE_BREAK", "3", "9", "AN..15", "1", "5", "");
  private static final KeyFamilyComponent OBS_ATT = new KeyFamilyComponent("OBS_ATT", "Z09", "", "AN..20", "1", "5", "");
  private static final KeyFamilyComponent TS_ATT = new KeyFamilyComponent("TS_ATT", "Z09", "", "A2", "2", "4", "");
  private static final KeyFamilyComponent SG_ATT = new KeyFamilyComponent("SG_ATT", "Z09", "", "N..10", "1", "9", "");
  private static final KeyFamilyComponent DS_ATT = new KeyFamilyComponent("DS_ATT", "Z09", "", "A..10", "2", "1", "");
  /**
   * The tests build series keys from FREQ then ITEM joined by a dot, as the expected keys such as
   * M.602 show.
   */
  private static final KeyFamily KF = new KeyFamily("KF",
                                                   "test KF",
                                                   "",
                                                   VERSION_DATE,
                                                   new KeyFamilyComponent[] { FREQ,    ITEM,    TIME_PERIOD, TIME_FORMAT, OBS_VALUE,    OBS_STATUS, OBS_CONF, OBS_PRE_BREAK, OBS_ATT, TS_ATT, SG_ATT, DS_ATT }
  );

  /**
   * Creates the test case.
   *
   * @param name  The name of the test
   */
  public CubeReaderTest(String name)
  {
    super(name);
  }

  protected void tearDown()
  {
    super.tearDown();
    // The system property is global to the JVM, so removing it here keeps the fake-period setting
    // from leaking into tests that expect empty periods.
    System.getProperties().remove(CubeReader.class.getName() + ".fakeTimeForEmptySeries");
  }

  protected SAX2Reader factory(org.xml.sax.XMLReader parser, SAX2Reader parent)
  {
    // The key family must be set before the reader is returned, so that every element the tests
    // send is interpreted against KF.
    final CubeReader reader = new CubeReader(parser, parent);
    reader.setKeyFamily(KF);
    return reader;
  }

  protected void openCube(String attributes)
    throws SAXException
  {
    // Attributes are given as one string of name=value pairs separated by spaces, the form the
    // other tests pass to openElement.
    openElement("Cube", attributes);
  }

  protected void closeCube()
    throws SAXException
  {
    closeElement("Cube");
  }

  public static Test suite()
  {
    // The TestSuite built from the class collects each public test method by reflection.
    final TestSuite suite = new TestSuite(CubeReaderTest.class);
    return suite;
  }

  /**
   * main method to directly run the test from command line
   * @param args  The command line arguments. Are ignored.
   */
  public static void main(String[] args)
  {
    String[] testCaseName = { CubeReaderTest.class.getName() };
    // Runs the suite with the text runner, reporting results on standard output.
    TestRunner.main(testCaseName);
  }

  public void testEmptyTimeSeries()
  {
    // A series carrying only its key attributes is expected to yield exactly one object: key
    // M.602, empty period and format, and no observations.
    getReader().startElement("someURI", "AnySeries", "somePrefix:AnySeries",
                             new TestAttributes(new String[] {  "FREQ",  "ITEM" },
                                                new String[] {    "M",   "602" } ) );
    getReader().endElement("someURI", "AnySeries", "somePrefix:AnySeries");
    assertEquals("1 object", 1, listener.size());
    assertEquals("series", new TimeSeries("M.602", "", "", new Observation[] { }), listener.getLastObject());
  }

  public void testSingleObservation()
  {
    getReader().startElement("someURI2", "AnySeries2", "somePrefix:AnySeries2",
                             new TestAttributes(new String[] {  "FREQ",     "ITEM",         "TIME_PERIOD",   "TIME_FORMAT", "OBS_VALUE", "OBS_STATUS", "OBS_CONF", "OBS_PRE_BREAK" },
                                                new String[] {      "Q", "ANYITEM",          "2002-04",              "P3M",    "123.4",        "A",      "C",          "-118" } ) );
    getReader().endElement("someURI2", "AnySeries2", "somePrefix:AnySeries2");
    assertEquals("1 object", 1, listener.size());
    // The period 2002-04 with format P3M is expected as period 20022 and format 608, and the four
    // observation attributes arrive in the order value, status, confidentiality, pre-break.
    assertEquals("series", new TimeSeries("Q.ANYITEM", "20022", "608", new Observation[] { new Observation("123.4", "A", "C", "-118") }), listener.getLastObject());
  }

  public void testNaNObservation()
  {
    getReader().startElement("someURI2", "AnySeries2", "somePrefix:AnySeries2",
                             new TestAttributes(new String[] {  "FREQ",     "ITEM",         "TIME_PERIOD",   "TIME_FORMAT", "OBS_VALUE", "OBS_STATUS", "OBS_CONF", "OBS_PRE_BREAK" },
                                                new String[] {      "Q", "ANYITEM",          "2002-04",              "P3M",      "NaN",        "NaN",      "NaN",          "NaN" } ) );
    getReader().endElement("someURI2", "AnySeries2", "somePrefix:AnySeries2");
    assertEquals("1 object", 1, listener.size());
    // NaN in OBS_VALUE and OBS_PRE_BREAK is expected to become "-", while NaN in OBS_STATUS and
    // OBS_CONF passes through unchanged.
    assertEquals("series", new TimeSeries("Q.ANYITEM", "20022", "608", new Observation[] { new Observation("-", "NaN", "NaN", "-") }), listener.getLastObject());
  }

  public void testMultipleObservations()
  {
    getReader().startElement("someURI3", "AnySeries3", "somePrefix:AnySeries3",
                             new TestAttributes(new String[] {  "FREQ",    "ITEM",    "TIME_FORMAT" },
                                                new String[] {     "W", "ANYITEM",           "P7D" } ) );
    // Right after the series start and before any observation, the key can already be taken from
    // the series attributes.
    assertEquals("key", "W.ANYITEM", ((CubeReader) getReader()).distilTimeSeriesKey());
    getReader().startElement("someURI3", "AnyObs3", "somePrefix:AnyObs3",
                             new TestAttributes(new String[] {  "TIME_PERIOD",   "OBS_VALUE",  "OBS_STATUS",  "OBS_CONF", "OBS_PRE_BREAK" },
                                                new String[] {    "2003-01-06",      "234.5",          "A",         "",           "" } ) );
    getReader().endElement("someURI3", "AnyObs3", "somePrefix:AnyObs3");
    getReader().startElement("someURI3", "AnyObs3", "somePrefix:AnyObs3",
                             new TestAttributes(new String[] {  "TIME_PERIOD",   "OBS_VALUE",  "OBS_STATUS",  "OBS_CONF", "OBS_PRE_BREAK" },
                                                new String[] {    "2003-01-13",        "NaN",          "M",         "",           "" } ) );
    getReader().endElement("someURI3", "AnyObs3", "somePrefix:AnyObs3");
    getReader().endElement("someURI3", "AnySeries3", "somePrefix:AnySeries3");
    // Three objects are expected in order: an empty series for the key, then one
    // single-observation series per Obs element, each with its own converted period; the NaN value
    // becomes "-" while status M stays.
    Iterator iterator = listener.iterator();
    assertTrue("zerot", iterator.hasNext());
    assertEquals("series0", new TimeSeries("W.ANYITEM", "", "", new Observation[] { }), iterator.next());
    assertTrue("first", iterator.hasNext());
    assertEquals("series1", new TimeSeries("W.ANYITEM", "200302", "616", new Observation[] { new Observation("234.5", "A", "", "") }), iterator.next());
    assertTrue("second", iterator.hasNext());
    assertEquals("series2", new TimeSeries("W.ANYITEM", "200303", "616", new Observation[] { new Observation("-", "M", "", "") }), iterator.next());
    assertTrue("no more", !iterator.hasNext());
  }

  public void testDataSetInheritance()
    throws SAXException
  {
    // DataSet attributes are inherited by Series and Obs: ITEM and OBS_STATUS come from here,
    // Series' OBS_CONF=C overrides the DataSet's F, and the inherited NaN pre-break is expected as
    // "-".
    openElement("DataSet", "ITEM=GOODS OBS_STATUS=A OBS_CONF=F OBS_PRE_BREAK=NaN");
    openElement("Series", "FREQ=A TIME_FORMAT=P1Y OBS_CONF=C");
    openElement("Obs", "TIME_PERIOD=2000 OBS_VALUE=13.6");
    closeElement("Obs");
    closeElement("Series");
    closeElement("DataSet");
    final Iterator iterator = listener.iterator();
    assertTrue("first", iterator.hasNext());
    assertEquals("series1", new TimeSeries("A.GOODS", "", "", new Observation[] { }), iterator.next());
    assertTrue("second", iterator.hasNext());
    assertEquals("series2", new TimeSeries("A.GOODS", "2000", "602", new Observation[] { new Observation("13.6", "A", "C", "-") }), iterator.next());
    assertTrue("no more", !iterator.hasNext());
  }

  public void testNoFakePeriod()
    throws SAXException
  {
    // With the property absent, an empty series keeps an empty period and format.
    openElement("Series", "FREQ=A ITEM=FOODS TIME_FORMAT=P1Y");
    closeElement("Series");
    final Iterator iterator = listener.iterator();
    assertTrue("first", iterator.hasNext());
    assertEquals("series1", new TimeSeries("A.FOODS", "", "", new Observation[] { }), iterator.next());
    assertTrue("no more", !iterator.hasNext());
  }


  public void testFakePeriod()
    throws SAXException
  {
    // With the property true, the same empty series is expected with period 20012000 and format
    // 702 instead of empty strings.
    System.setProperty(CubeReader.class.getName() + ".fakeTimeForEmptySeries", "true");
    setUp(); // to get true into effect
    openElement("Series", "FREQ=A ITEM=FOODS TIME_FORMAT=P1Y");
    closeElement("Series");
    final Iterator iterator = listener.iterator();
    assertTrue("first", iterator.hasNext());
    assertEquals("series1", new TimeSeries("A.FOODS", "20012000", "702", new Observation[] { }), iterator.next());
    assertTrue("no more", !iterator.hasNext());
  }

  public void testSuppressFakePeriodIfObservations()
    throws SAXException
  {
    System.setProperty(CubeReader.class.getName() + ".fakeTimeForEmptySeries", "true");
    setUp(); // to get true into effect
    // An Obs element with no TIME_PERIOD and no enclosing Series is still expected to produce just
    // one empty series with empty period and format, so no fake period appears here.
    openElement("Obs", "FREQ=A ITEM=FOODS TIME_FORMAT=P1Y OBS_VALUE=4");
    closeElement("Obs");
    final Iterator iterator = listener.iterator();
    assertTrue("first", iterator.hasNext());
    assertEquals("series1", new TimeSeries("A.FOODS", "", "", new Observation[] { }), iterator.next());
    assertTrue("no more", !iterator.hasNext());
  }
}
