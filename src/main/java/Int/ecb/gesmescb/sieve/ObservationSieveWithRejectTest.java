package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataCollector;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.event.TestEventSource;

import java.io.IOException;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * GESMES/CB <a href="ObservationSieveWithReject.html">ObservationSieveWithReject</a> test cases.
 *
 * @see ObservationFilter
 * @see Observation
 * @see TimeSeries
 */
public class ObservationSieveWithRejectTest extends TestCase {
  private ObservationSieveWithReject sieve;
  private TestEventSource source;
  private TestEventListener listener;
  private TestEventListener rejectionListener;
  private DataCollector dataCollector;
  /**
   * This MessageBegin uses the longer constructor. handle(TimeSeries) asks it whether the action
   * is delete, and these tests expect filtering, so it must not be a delete message.
   */
  private final MessageBegin messageBegin = new MessageBegin("MREF0001",
          "4F0", "4F0", "ECB", "74", "De subject", new Contact[0],
          "DSI", "7", "2008-04-24T12:13:14", "2008", "602", "KF");

  /**
   * ObservationSieveWithRejectTest constructor
   *
   * @param name
   */
  public ObservationSieveWithRejectTest(final String name) {
    super(name);
  }

  /**
   * Sets up the test fixture, to be called before every case method invocation.
   * <p/>Creates and updates an ObservationSieveWithReject event source, a
   * TestEventSource source and a listener and rejectionListener.
   * <p/>Also dispatches a MessageBegin to the source for the tests to start
   * at a common baseline.
   *
   * @throws IOException
   * @see TestEventSource
   * @see TestEventListener
   */
  protected void setUp() throws IOException {
    // The property key uses this class's full name, not ObservationSieve's, so the filter is
    // configured for the subclass.
    System.setProperty("Int.ecb.gesmescb.sieve.ObservationSieveWithReject.observationFilterClass.1", "Int.ecb.gesmescb.sieve.CSIObservationFilter");
    System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.formatter", "Int.ecb.gesmescb.util.NormalLogFormatter");
    sieve = new ObservationSieveWithReject();
    source = new TestEventSource();
    listener = new TestEventListener(10);
    rejectionListener = new TestEventListener(10);
    // The collector is cleared so that each test sees only the rejected series it produced itself.
    dataCollector = DataCollector.getDataCollector();
    dataCollector.clear();
    source.addListener(sieve, true);
    sieve.addListener(listener, true);
    // Rejected series go to both rejectionListener and dataCollector. The normal listener receives
    // only accepted series.
    sieve.addRejectionListener(rejectionListener, true);
    sieve.addRejectionListener(dataCollector, true);
    // The sieve needs this MessageBegin before any series, since handle(TimeSeries) reads it. The
    // message is never sent to the rejection listeners, so their last object stays null until
    // something is rejected.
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
    return new TestSuite(ObservationSieveWithRejectTest.class);
  }

  /**
   * Main method for non-interactive runs that makes the JVM exit with a non-zero
   * status if the test fails.
   *
   * @param args java command line arguments
   */
  public static void main(final String[] args) {
    String[] testCaseName = {ObservationSieveWithRejectTest.class.getName()};
    TestRunner.main(testCaseName);
  }

  /**
   * Unit test case method for the generated <code>MessageBegin</code> listener
   * tracking object.
   * <p/>Verifies if its list contains the same object as the one dispatched.
   */
  public void testMessageBegin() {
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
    sourceSeries = filteredSeries = new TimeSeries("A.B.C", "19992000",
            "702", new Observation[]{
            new Observation("10", "A", "", ""),
            new Observation("10", "A", "", "")
    });

    source.dispatch(sourceSeries);
    // The accepted series is rebuilt from its observations, so equality, not identity, is what
    // holds here.
    assertEquals("unfiltered series", filteredSeries, listener.getLastObject());
    // With nothing rejected, no series reaches the rejection pipe at all, not even an empty one.
    assertTrue  ("rejection on unfiltered",
                  (rejectionListener.getLastObject() == null));
    // The same check applies to the collector: it must hold no series.
    Iterator timeSeriesIterator = dataCollector.timeSeriesIterator();
    assertTrue("timeSeriesIterator should not have next", !timeSeriesIterator.hasNext());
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
    final TimeSeries filteredSeries, sourceSeries, rejectedSeries;
    sourceSeries = new TimeSeries("A.B.C", "19992000", "702", new Observation[]{
            new Observation("10", "A", "R", ""),
            new Observation("10", "A", "", "")});
    // The R at 1999 is rejected, and the remaining series covers 2000 only, with its period text
    // and code rebuilt to match.
    filteredSeries = new TimeSeries("A.B.C", "2000", "602", new Observation[]{
            new Observation("10", "A", "", "")});
    // The rejected series mirrors the accepted one, covering 1999 alone.
    rejectedSeries = new TimeSeries("A.B.C", "1999", "602", new Observation[]{
            new Observation("10", "A", "R", "")});

    source.dispatch(sourceSeries);
    assertEquals("filtered series", filteredSeries, listener.getLastObject());
    assertEquals("rejection of an R", rejectedSeries, rejectionListener.getLastObject());
    // The test looks up the rejected series in the collector by its key.
    assertEquals("rejection of an R in dataCollection", rejectedSeries,
                 dataCollector.getTimeSeries("A.B.C"));
  }

  /**
   * Unit test case method for the generated
   * <code>TimeSeries { 1999: R, 2001: R }</code>
   * listener tracking object.
   * <p/>Verifies if its list contains the correct object, one with a removed
   * time period and adjusted time series identifier.
   * <p/>Note: Equality of the TimeSeries implies comparison of their Observation's.
   *
   * @see Observation
   */
  public void testTimeSeriesWithDisjunctR() {
    final TimeSeries filteredSeries, sourceSeries, rejectedSeries;
    // R sits at both ends, with an accepted period between them.
    sourceSeries = new TimeSeries("A.B.C", "19992001", "702", new Observation[]{
            new Observation("10", "A", "R", ""),
            new Observation("10", "A", "", ""),
            new Observation("10", "A", "R", "")});
    filteredSeries = new TimeSeries("A.B.C", "2000", "602", new Observation[]{
            new Observation("10", "A", "", "")});
    // The rejected series spans 1999 to 2001 again, with an empty observation filling 2000, so it
    // keeps the source's period text and code.
    rejectedSeries = new TimeSeries("A.B.C", "19992001", "702", new Observation[]{
            new Observation("10", "A", "R", ""),
            Observation.EMPTY_OBSERVATION,
            new Observation("10", "A", "R", "")});

    source.dispatch(sourceSeries);
    assertEquals("filtered series", filteredSeries, listener.getLastObject());
    assertEquals("rejection of an R", rejectedSeries, rejectionListener.getLastObject());
    assertEquals("rejection of an R in dataCollection", rejectedSeries,
                 dataCollector.getTimeSeries("A.B.C"));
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
    // Empty observations are skipped rather than rejected, so no rejection is expected even though
    // the first period is empty.
    sourceSeries = new TimeSeries("A.B.C", "19992003", "702", new Observation[]{
            Observation.EMPTY_OBSERVATION,
            new Observation("2000", "A", "", ""),
            new Observation("2001", "A", "", ""),
            Observation.EMPTY_OBSERVATION,
            new Observation("2003", "A", "", "")});
    // The accepted series is trimmed to begin at 2000 and refilled with an empty observation at
    // 2002.
    filteredSeries = new TimeSeries("A.B.C", "20002003", "702", new Observation[]{
            new Observation("2000", "A", "", ""),
            new Observation("2001", "A", "", ""),
            Observation.EMPTY_OBSERVATION,
            new Observation("2003", "A", "", "")});

    source.dispatch(sourceSeries);
    Object o = listener.getLastObject();
    assertEquals("filtered series", filteredSeries, o);
    assertTrue("nothing should be rejected here", (rejectionListener.getLastObject() == null));
    Iterator timeSeriesIterator = dataCollector.timeSeriesIterator();
    assertTrue("timeSeriesIterator should not have next", !timeSeriesIterator.hasNext());
  }
}
