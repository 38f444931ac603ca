package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.event.TestEventSource;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * GESMES/CB <a href="ObservationSieve.html">ObservationSieve</a> test cases.
 *
 * @see ObservationFilter
 * @see Observation
 * @see TimeSeries
 */
public class ObservationSieveTest extends TestCase {
  private ObservationSieve sieve;
  private TestEventSource source;
  private TestEventListener listener;
  private final MessageBegin messageBegin = new MessageBegin("MREF0001",
          "4F0", "4F0", "ECB", "74", "De subject", new Contact[0]);

  /**
   * ObservationSieveTest constructor
   *
   * @param name
   */
  public ObservationSieveTest(final String name) {
    super(name);
  }

  /**
   * Sets up the test fixture, to be called before every case method invocation.
   * <p/>Creates and updates an ObservationSieve event source, a TestEventSource
   * source and a listener.
   * <p/>Also dispatches a MessageBegin to the source for the tests to start
   * at a common baseline.
   *
   * @throws IOException
   * @see TestEventSource
   * @see TestEventListener
   */
  protected void setUp() throws IOException {
    // The filter class is named by a property keyed on the sieve's full class name. It and the
    // logging settings are set first, so they are in place when the sieve and its logging are
    // created.
    System.setProperty("Int.ecb.gesmescb.sieve.ObservationSieve.observationFilterClass.1", "Int.ecb.gesmescb.sieve.CSIObservationFilter");
    System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.formatter", "Int.ecb.gesmescb.util.NormalLogFormatter");
    sieve = new ObservationSieve();
    source = new TestEventSource();
    listener = new TestEventListener(10);
    // The wiring is source to sieve to listener, so everything a test dispatches reaches the
    // listener only through the sieve.
    source.addListener(sieve, true);
    sieve.addListener(listener, true);
    // Each test starts after this MessageBegin has passed through. The listener's last object
    // stays this message until a test dispatches something else, and testMessageBegin relies on
    // that.
    source.dispatch(messageBegin);
  }

  /**
   * Tears down the test fixture, to be called after every case method invocation.
   */
  protected void tearDown() {
  }

  /**
   * Return the tests included in this test suite.
   *
   * @return a test suite (<code>TestSuite</code>) that includes all methods
   *         starting with "test"
   */
  public static Test suite() {
    return new TestSuite(ObservationSieveTest.class);
  }

  /**
   * Main method for non-interactive runs that makes the JVM exit with a non-zero
   * status if the test fails.
   *
   * @param args java command line arguments
   */
  public static void main(final String[] args) {
    String[] testCaseName = {ObservationSieveTest.class.getName()};
    TestRunner.main(testCaseName);
  }

  /**
   * Unit test case method for the generated <code>MessageBegin</code> listener
   * tracking object.
   * <p/>Verifies if its list contains the same object as the one dispatched.
   */
  public void testMessageBegin() {
    // The message must arrive as the very instance dispatched, not an equal copy.
    assertSame("messageBegin", messageBegin, listener.getLastObject());
  }

  /**
   * Unit test case method for the generated <code>normal TimeSeries</code>
   * listener tracking object. Normal means w/o elements to be filtered out.
   * <p/>Verifies if its list contains the same object as the one dispatched.
   * <p/>Note: Equality of the TimeSeries implies comparison of their Observation's.
   *
   * @see Observation
   */
  public void testNormalTimeSeries() {
    final TimeSeries filteredSeries, sourceSeries;
    // Nothing in this series should be filtered, so the source series also serves as the expected
    // result.
    sourceSeries = filteredSeries = new TimeSeries("A.B.C", "19992000",
            "702", new Observation[]{
            new Observation("10", "A", "", ""),
            new Observation("10", "A", "", "")
    });

    source.dispatch(sourceSeries);
    // assertEquals compares by value, so a rebuilt but equal series passes as well.
    assertEquals("unfiltered series", filteredSeries, listener.getLastObject());
  }

  /**
   * Unit test case method for the generated <code>TimeSeries { 1999: R}</code>
   * listener tracking object.
   * <p/>Verifies if its list contains the correct object, one with a removed
   * time period and adjusted time series identifier.
   * <p/>Note: Equality of the TimeSeries implies comparison of their Observation's.
   *
   * @see Observation
   */
  public void testTimeSeriesWithR() {
    final TimeSeries filteredSeries, sourceSeries;
    // The first period carries R and is expected to be dropped by the filter configured in setUp.
    sourceSeries = new TimeSeries("A.B.C", "19992000", "702", new Observation[]{
            new Observation("10", "A", "R", ""),
            new Observation("10", "A", "", "")});
    // The expected series covers only the surviving period, so its period text and the code after
    // it differ from the source.
    filteredSeries = new TimeSeries("A.B.C", "2000", "602", new Observation[]{
            new Observation("10", "A", "", "")});

    source.dispatch(sourceSeries);
    assertEquals("filtered series", filteredSeries, listener.getLastObject());
  }

  /**
   * Unit test case method for the generated <code>TimeSeries { 2000: o}</code>
   * listener tracking object.
   * <p/>Verifies if its list contains the correct object, one with a removed
   * time period and adjusted time series identifier.
   * <p/>Note: Equality of the TimeSeries implies comparison of their Observation's.
   *
   * @see Observation
   */
  public void testTimeSeriesHoles() {
    final TimeSeries filteredSeries, sourceSeries;
    // Empty observations sit at the first and fourth periods. The leading one is expected to be
    // trimmed and the inner one to stay as a gap.
    sourceSeries = new TimeSeries("A.B.C", "19992003", "702", new Observation[]{
            Observation.EMPTY_OBSERVATION,
            new Observation("2000", "A", "", ""),
            new Observation("2001", "A", "", ""),
            Observation.EMPTY_OBSERVATION,
            new Observation("2003", "A", "", "")});
    // The result starts at the first non-empty period. The end is unchanged because the last
    // observation is present.
    filteredSeries = new TimeSeries("A.B.C", "20002003", "702", new Observation[]{
            new Observation("2000", "A", "", ""),
            new Observation("2001", "A", "", ""),
            Observation.EMPTY_OBSERVATION,
            new Observation("2003", "A", "", "")});

    source.dispatch(sourceSeries);
    assertEquals("filtered series", filteredSeries, listener.getLastObject());
  }
}
