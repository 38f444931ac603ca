/*
 * Exercises FunctionInvokedSource under the configuration prefix "Hoizbua". Each test builds a
 * source, feeds handle calls (key parts, year, period, value), closes the source and checks the
 * events that reach a TestEventListener. setUp writes the reporting-window properties under the
 * EaacsLabConfig prefix and the per-source properties under the FunctionInvokedSource prefix.
 * tearDown removes them again, so one test's settings don't carry into the next. Most tests give
 * the listener an expected array of events up front; testSeriesMix instead collects what arrives
 * and matches it against a set.
 */
package Int.ecb.gesmescb.essbase;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.csv.EaacsLabConfig;
import Int.ecb.gesmescb.event.TestEventListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * System property names
 * <ul>
 * <li>Int.ecb.gesmescb.csv.EaacsLabConfig.Hoizbua.begin</li>
 * <li>Int.ecb.gesmescb.csv.EaacsLabConfig.Hoizbua.end</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.prepared</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.test</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.maintenanceAgency</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.keyFamily</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.dataSet</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.extracted</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.normalStatus</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.missingStatus</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.confidentiality</li>
 * <li>Int.ecb.gesmescb.essbase.FunctionInvokedSource.Hoizbua.maxCache</li>
 * </ul>
 */
public class FunctionInvokedSourceTest extends TestCase {
  
  /**
   * Prefix for the per-source properties; the "Hoizbua" suffix is the same name passed to every
   * FunctionInvokedSource constructor below.
   */
  private static final String objectName = FunctionInvokedSource.class.getName() + ".Hoizbua";
  /**
   * Prefix for the begin/end window properties, which are keyed by EaacsLabConfig rather than by
   * the source class.
   */
  private static final String sharedName = EaacsLabConfig.class.getName() + ".Hoizbua";
  
  /**
   * The expected observations below use status "A" for values and "S" for NaN, with
   * confidentiality "N"; these match normalStatus, missingStatus and confidentiality here.
   * maxCache 100 is overridden only in testZeroCacheLimit.
   */
  private static final String[][] objectProperties = new String[][] {{"prepared", "2000-12-01T14:10:00"}, {"test", "true"},
      {"maintenanceAgency", "OPS"}, {"keyFamily", "OPS_UNFUG"}, {"dataSet", "OPS_MIST"},
      {"extracted", "2008-01-10T23:15:00"}, {"normalStatus", "A"},
      {"missingStatus", "S"},
      {"confidentiality", "N"},
      {"maxCache", "100"}};
  /**
   * Window from 2006-01-01 to 2010-01-01; testBeginEnd expects Y2005, Y2010 and Y2011 to be
   * dropped, so the end instant is treated as exclusive.
   */
  private static final String[][] sharedProperties = new String[][] {{"begin", "2006-01-01T00:00:00"},
      {"end", "2010-01-01T00:00:00"}};
  
  /**
   * "001201:1410" is the prepared timestamp 2000-12-01T14:10 in compact form, and true matches the
   * test flag.
   */
  private static final InterchangeBegin INTERCHANGE_BEGIN =
    new InterchangeBegin("IREF000000", "ZZZ", "ZZZ", "001201:1410", true);
  
  /**
   * Echoes the configured values: agency "OPS", data set "OPS_MIST", key family "OPS_UNFUG",
   * extracted time "200801102315", and window years "20062009" (2006 to 2009, the last full year
   * before end).
   */
  private static final MessageBegin MESSAGE_BEGIN =
    new MessageBegin("MREF000001", "ZZZ", "ZZZ", "OPS", "74", "", new Contact[0], "OPS_MIST", "7",
        "200801102315", "20062009", "702", "OPS_UNFUG");
  
  private static final MessageEnd MESSAGE_END =
    new MessageEnd("MREF000001");
  
  private static final InterchangeEnd INTERCHANGE_END =
    new InterchangeEnd("IREF000000");
  
  /**
   * Property names are prefix + "." + key, e.g. "…FunctionInvokedSource.Hoizbua.maxCache" = "100";
   * they are set before each test constructs its source.
   */
  protected void setUp() {
    for (int i = 0; i < sharedProperties.length; i++)
      System.setProperty(sharedName + "." + sharedProperties[i][0], sharedProperties[i][1]);
    for (int i = 0; i < objectProperties.length; i++)
      System.setProperty(objectName + "." + objectProperties[i][0], objectProperties[i][1]);
  }
  
  /**
   * Removes only the listed keys, so maxCache set by testZeroCacheLimit is cleared, but an
   * unlisted key such as maxGap must be removed by the test itself.
   */
  protected void tearDown() {
    for (int i = 0; i < sharedProperties.length; i++)
      System.getProperties().remove(sharedName + "." + sharedProperties[i][0]);
    for (int i = 0; i < objectProperties.length; i++)
      System.getProperties().remove(objectName + "." + objectProperties[i][0]);
  }
  
  public FunctionInvokedSourceTest(String name) {
    super(name);
  }
  
  public static Test suite() {
    return new TestSuite(FunctionInvokedSourceTest.class);
  }
  
  /**
   * Runs this class alone through the JUnit text runner.
   */
  public static void main(String[] args) {
    String[] testCaseName = {FunctionInvokedSourceTest.class.getName()};
    TestRunner.main(testCaseName);
  }
  
  /**
   * With no handle calls, only the interchange begin and end are expected, with no message
   * envelope in between.
   */
  public void testEmpty() {
    FunctionInvokedSource source = new FunctionInvokedSource("Hoizbua");
    TestEventListener listener = new TestEventListener(new Object[] {INTERCHANGE_BEGIN, INTERCHANGE_END});
    source.addListener(listener, true);
    source.close();
    listener.close();
  }
  
  /**
   * The range "20062008" spans the first to last year seen, 2006 to 2008, giving three
   * observations.
   */
  public void testAnnualSeries() {
    FunctionInvokedSource source = new FunctionInvokedSource("Hoizbua");
    TestEventListener listener = new TestEventListener(new Object[] {
        INTERCHANGE_BEGIN,
          MESSAGE_BEGIN,
            new TimeSeries("H.LZ.B", "20062008", "702", new Observation[] {
                new Observation("0.0", "A", "N", ""),
                new Observation("1.0", "A", "N", ""),
                new Observation("9.0", "A", "N", "")}),
          MESSAGE_END,
        INTERCHANGE_END});
    source.addListener(listener, true);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2006", "A", 10.0);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2007", "A", 1.0);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2008", "A", 9.0);
    // A second value for Y2006 is expected to replace the earlier 10.0, so the first observation
    // is 0.0.
    source.handle(new String[] {"H", "LZ", "B"}, "Y2006", "A", 0.0);
    source.close();
    listener.close();
  }
  
  /**
   * Range "2006220083" runs 2006Q2 to 2008Q3, ten quarters: Q2 1.0, Q3 4.0 (replacing 19.0), Q4
   * and 2007Q1 empty, Q2 8.0, Q3 7.0, Q4 empty, 2008Q1 0.0 (replacing NaN), Q2 NaN shown as "-"
   * with status S, Q3 9.25.
   */
  public void testQuarterlySeries() {
    FunctionInvokedSource source = new FunctionInvokedSource("Hoizbua");
    TestEventListener listener = new TestEventListener(new Object[] {
        INTERCHANGE_BEGIN,
          MESSAGE_BEGIN,
            new TimeSeries("H.LZ.A", "2006220083", "708", new Observation[] {
                new Observation("1.0", "A", "N", ""),
                new Observation("4.0", "A", "N", ""),
                Observation.EMPTY_OBSERVATION,
                Observation.EMPTY_OBSERVATION,
                new Observation("8.0", "A", "N", ""),
                new Observation("7.0", "A", "N", ""),
                Observation.EMPTY_OBSERVATION,
                new Observation("0.0", "A", "N", ""),
                new Observation("-", "S", "N", ""),
                new Observation("9.25", "A", "N", "")}),
          MESSAGE_END,
        INTERCHANGE_END});
    source.addListener(listener, true);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2006", "Q3", 19.0);
    // The NaN here is overwritten by 0.0 later, so 2008Q1 ends as a normal value, not a missing
    // one.
    source.handle(new String[] {"H", "LZ", "A"}, "Y2008", "Q1", Double.NaN);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2006", "Q2", 1.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2006", "Q3", 4.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2007", "Q2", 8.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2007", "Q3", 7.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2008", "Q1", 0.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2008", "Q2", Double.NaN);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2008", "Q3", 9.25);
    source.close();
    listener.close();
  }
  
  /**
   * Five series with different keys are fed in one run; the listener is created without
   * expectations, and its received events are checked afterwards.
   */
  public void testSeriesMix() {
    FunctionInvokedSource source = new FunctionInvokedSource("Hoizbua");
    TestEventListener listener = new TestEventListener();
    source.addListener(listener, true);
    
    // Annual series one
    source.handle(new String[] {"H", "LZ", "A"}, "Y2006", "A", 0.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2007", "A", 1.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2008", "A", 2.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2009", "A", 3.0);
    
    // Annual series two with missing value
    source.handle(new String[] {"H", "LZ", "B"}, "Y2006", "A", Double.NaN);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2007", "A", 2.125);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2008", "A", 1.0625);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2009", "A", Double.NaN);
    
    // Annual series three with observations at the edge
    source.handle(new String[] {"H", "LZ", "L"}, "Y2006", "A", 81.0);
    source.handle(new String[] {"H", "LZ", "L"}, "Y2007", "A", Double.NaN);
    source.handle(new String[] {"H", "LZ", "L"}, "Y2008", "A", Double.NaN);
    source.handle(new String[] {"H", "LZ", "L"}, "Y2009", "A", 82.0);
    
    // Quarterly series one with gaps
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2006", "Q3", 0.5);
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2006", "Q4", 10.0);
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2007", "Q1", 20.0);
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2007", "Q2", 30.0);
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2007", "Q3", 40.0);
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2007", "Q4", 50.0);
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2008", "Q1", 60.0);
    source.handle(new String[] {"Q", "LZ", "M"}, "Y2008", "Q4", Double.NaN);
    
    // Quarterly series two all missing value
    source.handle(new String[] {"Q", "RZ", "M"}, "Y2008", "Q3", Double.NaN);
    
    source.close();
    listener.close();
    
    // A set makes the check independent of the order in which series are emitted; each received
    // event must remove one entry, and none may remain.
    Set expected = new HashSet();
    expected.add(INTERCHANGE_BEGIN);
    expected.add(MESSAGE_BEGIN);
    
    expected.add(new TimeSeries("H.LZ.A", "20062009", "702", new Observation[] {
        new Observation("0.0", "A", "N", ""),
        new Observation("1.0", "A", "N", ""),
        new Observation("2.0", "A", "N", ""),
        new Observation("3.0", "A", "N", "")}));
    
    expected.add(new TimeSeries("H.LZ.B", "20062009", "702", new Observation[] {
        new Observation("-", "S", "N", ""),
        new Observation("2.125", "A", "N", ""),
        new Observation("1.0625", "A", "N", ""),
        new Observation("-", "S", "N", "")}));
    
    expected.add(new TimeSeries("H.LZ.L", "20062009", "702", new Observation[] {
        new Observation("81.0", "A", "N", ""),
        new Observation("-", "S", "N", ""),
        new Observation("-", "S", "N", ""),
        new Observation("82.0", "A", "N", "")}));
    
    // Runs 2006Q3 to 2008Q4: seven values, then 2008Q2 and Q3 never handled (empty), then 2008Q4
    // NaN shown as "-".
    expected.add(new TimeSeries("Q.LZ.M", "2006320084", "708", new Observation[] {
        new Observation("0.5", "A", "N", ""),
        new Observation("10.0", "A", "N", ""),
        new Observation("20.0", "A", "N", ""),
        new Observation("30.0", "A", "N", ""),
        new Observation("40.0", "A", "N", ""),
        new Observation("50.0", "A", "N", ""),
        new Observation("60.0", "A", "N", ""),
        Observation.EMPTY_OBSERVATION,
        Observation.EMPTY_OBSERVATION,
        new Observation("-", "S", "N", "")}));
    
    // A series with a single period uses "608" and a bare period "20083", unlike the range forms
    // "708"/"702" above.
    expected.add(new TimeSeries("Q.RZ.M", "20083", "608", new Observation[] {
        new Observation("-", "S", "N", "")}));
    
    expected.add(MESSAGE_END);
    
    expected.add(INTERCHANGE_END);
    
    // Fails on any event that is unexpected or duplicated, since remove returns false once an
    // entry has been used.
    Iterator iterator = listener.iterator();
    while (iterator.hasNext()) {
      Object received = iterator.next();
      assertTrue("Received " + received + " was not in " + expected, expected.remove (received));
    }
    assertTrue("Received all expected", expected.isEmpty());
  }
  
  public void testZeroCacheLimit() {
    // maxCache 0 is set before construction; the expected output puts every observation in its own
    // single-period series, including the NaN one.
    System.setProperty(objectName + ".maxCache", "0");
    FunctionInvokedSource source = new FunctionInvokedSource("Hoizbua");
    TestEventListener listener = new TestEventListener(new Object[] {
        INTERCHANGE_BEGIN,
          MESSAGE_BEGIN,
            new TimeSeries("H.LZ.A", "20071", "608", new Observation[] {
                new Observation("41.0", "A", "N", "")}),
            new TimeSeries("H.LZ.A", "20072", "608", new Observation[] {
                new Observation("-", "S", "N", "")}),
            new TimeSeries("H.LZ.A", "20081", "608", new Observation[] {
                new Observation("49.5", "A", "N", "")}),
          MESSAGE_END,
        INTERCHANGE_END});
    source.addListener(listener, true);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2007", "Q1", 41.0);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2007", "Q2", Double.NaN);
    source.handle(new String[] {"H", "LZ", "A"}, "Y2008", "Q1", 49.5);
    source.close();
    listener.close();
  }
  
  public void testMaxGap() {
    // With maxGap 0 the missing 2007 splits the values into two series.
    System.setProperty(objectName + ".maxGap", "0");
    FunctionInvokedSource source = new FunctionInvokedSource("Hoizbua");
    // Removed straight after construction because tearDown does not list maxGap; the test
    // therefore relies on the constructor having read it already.
    System.getProperties().remove(objectName + ".maxGap");
    TestEventListener listener = new TestEventListener(new Object[] {
        INTERCHANGE_BEGIN,
          MESSAGE_BEGIN,
            new TimeSeries("H.LZ.B", "2006", "602", new Observation[] {
                new Observation("1.0", "A", "N", "")}),
            new TimeSeries("H.LZ.B", "2008", "602", new Observation[] {
                new Observation("2.0", "A", "N", "")}),
          MESSAGE_END,
        INTERCHANGE_END});
    source.addListener(listener, true);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2006", "A", 1.0);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2008", "A", 2.0);
    source.close();
    listener.close();
  }
  
  /**
   * Y2005 falls before begin and Y2010/Y2011 at or after end, so only 2006–2009 remain, with the
   * 2009 NaN kept as "-".
   */
  public void testBeginEnd() {
    FunctionInvokedSource source = new FunctionInvokedSource("Hoizbua");
    TestEventListener listener = new TestEventListener(new Object[] {
        INTERCHANGE_BEGIN,
          MESSAGE_BEGIN,
            new TimeSeries("H.LZ.B", "20062009", "702", new Observation[] {
                new Observation("12.25", "A", "N", ""),
                new Observation("128.0", "A", "N", ""),
                new Observation("900.0", "A", "N", ""),
                new Observation("-", "S", "N", "")}),
          MESSAGE_END,
        INTERCHANGE_END});
    source.addListener(listener, true);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2005", "A", 1.5);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2006", "A", 12.25);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2007", "A", 128.0);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2008", "A", 900.0);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2009", "A", Double.NaN);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2010", "A", 19.0);
    source.handle(new String[] {"H", "LZ", "B"}, "Y2011", "A", 0.01);
    source.close();
    listener.close();
  }
}
