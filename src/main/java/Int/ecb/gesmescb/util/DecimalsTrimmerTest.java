/*
 * Exercises DecimalsTrimmer through its handle path and its static format helper. Each handle test
 * sets the dispatchedDecimals system property, builds a trimmer and attaches a TestEventListener.
 * It then sends a message begin, one series and a message end, and compares what the listener last
 * received with an expected series. The static tests walk an input series and an expected series
 * side by side, formatting each input value and comparing the strings.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * tests the Decimals Trimmer;
 */
public class DecimalsTrimmerTest extends TestCase {

    /**
     * Nothing is prepared here; each test sets its own property before building its trimmer.
     */
    protected void setUp() {
    }

    /**
     * Clearing the property after every test stops one test's value from leaking into the next and
     * lets testTrimNothing see no preference whatever ran before it.
     */
    protected void tearDown() {

        //remove filtering
        System.getProperties().remove("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals");

    }

    /**
     * Message begin and end carry no values and are expected to pass through as the same
     * instances.
     */
    private final MessageBegin messageBegin = new MessageBegin(
    "MREF0001",
    "4F0", "4F0", "ECB",
    "74", "De subject",
    new Contact[0],
    "DSI", "7", "", "", "","KEY_FAMILY"
    );

    protected final Attribute attribute = new Attribute("A.B.C", "", "", "TEST_ATT","0");

    private final MessageEnd messageEnd = new MessageEnd("MREF0001");

    /**
     * Values with 0 to 4 decimals, plus the empty observation and the dash placeholder, which the
     * trimmer copies without formatting.
     */
    private final TimeSeries series_ABC_19972003 = new TimeSeries(
    "A.B.C",
    "19972003",
    "702",
    new Observation[]{
        new Observation("1997", "A", "", ""),
        new Observation("1998.1", "A", "", ""),
        new Observation("1999.12", "A", "", ""),
        new Observation("2000.123", "A", "", ""),
        new Observation("2001.1234", "A", "", ""),
        Observation.EMPTY_OBSERVATION,
        new Observation("-", "A", "", "")
    }
    );

    // trimmed to 3 decimals
    private final TimeSeries series_ABC_19972003_T3 = new TimeSeries(
    "A.B.C",
    "19972003",
    "702",
    new Observation[]{
        new Observation("1997", "A", "", ""),
        new Observation("1998.1", "A", "", ""),
        new Observation("1999.12", "A", "", ""),
        new Observation("2000.123", "A", "", ""),
        new Observation("2001.123", "A", "", ""),
        Observation.EMPTY_OBSERVATION,
        new Observation("-", "A", "", "")
    }
    );

    // trimmed to the maximum number of decimals
    private final TimeSeries series_ABC_19972003_T13 = new TimeSeries(
    "A.B.C",
    "19972003",
    "702",
    new Observation[]{
        new Observation("1997", "A", "", ""),
        new Observation("1998.1", "A", "", ""),
        new Observation("1999.12", "A", "", ""),
        new Observation("2000.123", "A", "", ""),
        new Observation("2001.1234", "A", "", ""),
        Observation.EMPTY_OBSERVATION,
        new Observation("-", "A", "", "")
    }
    );

    // trimmed to 0 decimals
    private final TimeSeries series_ABC_19972003_T0 = new TimeSeries(
    "A.B.C",
    "19972003",
    "702",
    new Observation[]{
        new Observation("1997", "A", "", ""),
        new Observation("1998", "A", "", ""),
        new Observation("1999", "A", "", ""),
        new Observation("2000", "A", "", ""),
        new Observation("2001", "A", "", ""),
        Observation.EMPTY_OBSERVATION,
        new Observation("-", "A", "", "")
    }
    );

    /**
     * Values ending in 5 at the second decimal, in both signs, test the half-up correction. The
     * long 1.04999... values have far more digits, so they are never bumped and show plain
     * rounding.
     */
    private final TimeSeries series_ABC_19912002_FIVE = new TimeSeries(
        "A.B.C",
        "19912002",
        "702",
        new Observation[]{

            new Observation("1.0499999999995", "A", "", ""),
	    new Observation("-1.0499999999999", "A", "", ""),
            new Observation("-1.0499999999995",  "A", "", ""),
            new Observation("-0.05", "A", "", ""),
            new Observation("-0.15", "A", "", ""),
            new Observation("-1234.85", "A", "", ""),
            new Observation("-1234.95", "A", "", ""),
            new Observation("1.0499999999999", "A", "", ""),
            new Observation("0.05", "A", "", ""),
            new Observation("0.15", "A", "", ""),
            new Observation("1234.85", "A", "", ""),
            new Observation("1234.95", "A", "", ""),
            new Observation("3.85", "A", "", "")
        }
        );

    // formatted to 3 decimals, half even
    private final TimeSeries series_ABC_19912002_FIVE_HALF_EVEN = new TimeSeries(
        "A.B.C",
        "19912002",
        "702",
        new Observation[]{
            new Observation("1.05", "A", "", ""),
            new Observation("-1.05", "A", "", ""),
            new Observation("-1.05",  "A", "", ""),
            new Observation("-0.05", "A", "", ""),
            new Observation("-0.15", "A", "", ""),
            new Observation("-1234.85", "A", "", ""),
            new Observation("-1234.95", "A", "", ""),
            new Observation("1.05", "A", "", ""),
            new Observation("0.05", "A", "", ""),
            new Observation("0.15", "A", "", ""),
            new Observation("1234.85", "A", "", ""),
            new Observation("1234.95", "A", "", ""),
            new Observation("3.85", "A", "", "")
        }
        );

    // trimmed to 1 decimal
    private final TimeSeries series_ABC_19912002_FIVE_T1 = new TimeSeries(
        "A.B.C",
        "19912002",
        "702",
        new Observation[]{
            new Observation("1", "A", "", ""),
            new Observation("-1", "A", "", ""),
            new Observation("-1",  "A", "", ""),
            new Observation("-0.1", "A", "", ""),
            new Observation("-0.2", "A", "", ""),
            new Observation("-1234.9", "A", "", ""),
            new Observation("-1235", "A", "", ""),
            new Observation("1", "A", "", ""),
            new Observation("0.1", "A", "", ""),
            new Observation("0.2", "A", "", ""),
            new Observation("1234.9", "A", "", ""),
            new Observation("1235", "A", "", ""),
        new Observation("3.9", "A", "", "")
        }
        );


  /**
   * Constructor for DecimalsTrimmerTest.
   * @param arg0
   */
  public DecimalsTrimmerTest(String arg0) {
      super(arg0);
  }

  /**
   * Compiles the list of tests to be executed by a junit suite.
   * @return instance of TestSuite
   */
  public static Test suite() {
    return new TestSuite(DecimalsTrimmerTest.class);
  }

  /**
   * This method allows execution of this class as a stand-alone application.
   * @param args
   */
  public static void main(String[] args) {
    String[] testCaseName = {DecimalsTrimmerTest.class.getName()};

    TestRunner.main(testCaseName);
  }

  /**
   * tests that, if the property dispatchedDecimals is not set, the TimeSeries
   * are broadcasted unaltered.
   */
  public void testTrimNothing() {

    // No property is set here, so the trimmer has no format and forwards the series unchanged.
    DecimalsTrimmer trimmer = new DecimalsTrimmer();

    TestEventListener listener = new TestEventListener(10);
    trimmer.addListener(listener, true);

    trimmer.handle(messageBegin);
	    assertSame(
	    "messageBegin",
	    messageBegin,
	    listener.getLastObject());

    trimmer.handle( series_ABC_19972003);
    	    // assertSame rather than assertEquals, because pass-through must forward the original
    	    // object.
    	    assertSame(
	    "series_ABC_19972003",
	    series_ABC_19972003,
	    listener.getLastObject());

    trimmer.handle(messageEnd);
	    assertSame(
	    "messageEnd",
	    messageEnd,
	    listener.getLastObject());
    // Begin, series and end: the listener is expected to report three items.
    assertEquals("size", 3, listener.size());
  }

  /**
   * This is the case where the property indicates a negative number of
   * decimals. In this case, nothing happens: the TimeSeries are broadcasted
   * unaltered.
   */
  public void testTrimNegative() {

    // A negative count is logged and ignored, giving the same pass-through behaviour as an unset
    // preference.
    System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals", "-1");

    DecimalsTrimmer trimmer = new DecimalsTrimmer();

    TestEventListener listener = new TestEventListener(10);
    trimmer.addListener(listener, true);

    trimmer.handle(messageBegin);
	    assertSame(
	    "messageBegin",
	    messageBegin,
	    listener.getLastObject());

    trimmer.handle( series_ABC_19972003);
    	    assertSame(
	    "series_ABC_19972003",
	    series_ABC_19972003,
	    listener.getLastObject());

    trimmer.handle(messageEnd);
	    assertSame(
	    "messageEnd",
	    messageEnd,
	    listener.getLastObject());

    assertEquals("size", 3, listener.size());
  }

  /**
   * Test that the TimeSeries has been trimmed to 3 decimals
   */
  public void testTrimTo3Decimals() {

    // With 3 decimals only 2001.1234 changes, to 2001.123. Shorter values come out as they went in
    // because the pattern uses # digits.
    System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals", "3");

    DecimalsTrimmer trimmer = new DecimalsTrimmer();

    TestEventListener listener = new TestEventListener(10);
    trimmer.addListener(listener, true);

    trimmer.handle(messageBegin);
	    assertSame(
	    "messageBegin",
	    messageBegin,
	    listener.getLastObject());

    trimmer.handle( series_ABC_19972003);
    // The trimmed series is a new object, so it is compared by equality with the expected series.
    TimeSeries gottenTS = (TimeSeries)listener.getLastObject();
    assertEquals("series_ABC_19972003_T3",
        series_ABC_19972003_T3,
        gottenTS);

    trimmer.handle(messageEnd);
    assertSame("messageEnd", messageEnd, listener.getLastObject());
    assertEquals("size", 3, listener.size());
  }

  /**
   * Test that the TimeSeries has been trimmed to the maximum number of decimals
   */
  public void testTrimToMaxDecimals() {

    // 213 exceeds the cap and is reduced to 15. No input value has that many decimals, so the
    // expected values match the source.
    System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals", "213");

    DecimalsTrimmer trimmer = new DecimalsTrimmer();

    TestEventListener listener = new TestEventListener(10);
    trimmer.addListener(listener, true);

    trimmer.handle(messageBegin);
	    assertSame(
	    "messageBegin",
	    messageBegin,
	    listener.getLastObject());

    trimmer.handle( series_ABC_19972003);
    TimeSeries gottenTS = (TimeSeries)listener.getLastObject();
    // Equality rather than sameness: even unchanged values arrive in a freshly built series.
    assertEquals("series_ABC_19972003_T13",
        series_ABC_19972003_T13,
        gottenTS);

    trimmer.handle(messageEnd);
    assertSame("messageEnd", messageEnd, listener.getLastObject());
    assertEquals("size", 3, listener.size());
  }

  /**
   * Test that the TimeSeries has been trimmed to 0 decimals
   */
  public void testTrimTo0Decimals() {

    // With 0 decimals the pattern is 0, so 1998.1 becomes 1998 and 2001.1234 becomes 2001.
    System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals", "0");

    DecimalsTrimmer trimmer = new DecimalsTrimmer();

    TestEventListener listener = new TestEventListener(10);
    trimmer.addListener(listener, true);

    trimmer.handle(messageBegin);
	    assertSame(
	    "messageBegin",
	    messageBegin,
	    listener.getLastObject());

    trimmer.handle( series_ABC_19972003);
    TimeSeries gottenTS = (TimeSeries)listener.getLastObject();
    assertEquals("series_ABC_19972003_T0",
        series_ABC_19972003_T0,
        gottenTS);

    trimmer.handle(messageEnd);
    assertSame("messageEnd", messageEnd, listener.getLastObject());
    assertEquals("size", 3, listener.size());
  }

  /**
   * tests that values with a 5 right after the last kept decimal
   * are rounded half up by the trimmer
   */
  public void testRuleForFive() {

    // With 1 decimal, -0.15 is rewritten to -0.16 before rounding and gives -0.2, and -1234.95
    // gives -1235 the same way.
    System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals", "1");

    DecimalsTrimmer trimmer = new DecimalsTrimmer();

    TestEventListener listener = new TestEventListener(10);
    trimmer.addListener(listener, true);

    trimmer.handle(messageBegin);
	    assertSame(
	    "messageBegin",
	    messageBegin,
	    listener.getLastObject());

    trimmer.handle( series_ABC_19912002_FIVE);
    TimeSeries gottenTS = (TimeSeries)listener.getLastObject();
    // All 13 values are compared. For instance, 3.85 becomes 3.86 and then 3.9, while
    // 1.0499999999995 formats to 1.
    assertEquals("series_ABC_19912002_FIVE",
	series_ABC_19912002_FIVE_T1,
	gottenTS);


    trimmer.handle(messageEnd);
    assertSame("messageEnd", messageEnd, listener.getLastObject());
    assertEquals("size", 3, listener.size());
  }

  /**
   * tests that an integer ending in 5 is not bumped when no decimals are kept
   */
  public void testIntegerEndingInFive() {
    // 5 has no dot, so format_with_round_half_up skips the 5-to-6 rewrite and the value stays 5
    // rather than becoming 6.
    System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals", "0");
    DecimalsTrimmer trimmer = new DecimalsTrimmer();
    TestEventListener listener = new TestEventListener(10);
    trimmer.addListener(listener, true);
    trimmer.handle(messageBegin);
    // A single-observation series whose only value is the integer 5.
    trimmer.handle(new TimeSeries("A.B.C", "1997", "602",
        new Observation[]{ new Observation("5", "A", "", "") }));
    TimeSeries gottenTS = (TimeSeries)listener.getLastObject();
    // Reads the first and only observation of the dispatched series.
    assertEquals("5", ((Observation)gottenTS.observationIterator().next()).getValue());
  }

  /**
   * test the static function format with mode HALF_UP and 1 decimal
   * iterates through both the collections, compares each value
   * and checks that both have the same size
   */
  public void testStaticFormatHalfUp(){
	// The static format takes decimals as an argument and never reads this property, so its value
	// has no effect here.
	System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals","6");

	int decimals = 1;
	int mode = DecimalsTrimmer.HALF_UP_MODE;
    	// Both series hold 13 observations, so the loop pairs each input value with its expected
    	// 1-decimal result.
    	Iterator originalIterator = series_ABC_19912002_FIVE.observationIterator();
    	Iterator roundedIterator = series_ABC_19912002_FIVE_T1.observationIterator();

    	while (originalIterator.hasNext() && roundedIterator.hasNext()){
	    String testValue = ((Observation)roundedIterator.next()).getValue();
	    String roundedValue = "";
	    // A failed parse or format only prints the trace, leaving roundedValue empty so that the
	    // assertion below fails.
	    try{
		// The helper reformats String.valueOf of the parsed double, so the 5 check runs on Java's
		// own rendering; 0.05 still renders as 0.05 and is bumped.
		roundedValue = DecimalsTrimmer.format(
	    	Double.parseDouble((((Observation)originalIterator.next()).getValue())),
	    	decimals, mode);
	    }catch (NumberFormatException e){
		e.printStackTrace();
	    }catch (Exception e){
		e.printStackTrace();
	    }
	    assertEquals(new StringBuffer()
		.append("observation value ").append(roundedValue)
		.append("should be equal to ").append(testValue).toString(),
	    testValue, roundedValue
	    );
    	}
    	// Both iterators must run out together, which confirms the two series have the same
    	// length.
    	assertTrue("None of the iterators should have remaining values",
	    !originalIterator.hasNext() && !roundedIterator.hasNext());
  }
  /**
   * test the static function format
   * the same as above, except for mode HALF_EVEN and 3 decimals
   */
  public void testStaticFormatHalfEven(){

	System.setProperty("Int.ecb.gesmescb.util.DecimalsTrimmer.dispatchedDecimals","6");
	// At 3 decimals in half-even mode no bump occurs. 1.0499999999995 rounds to 1.050, printed as
	// 1.05 because # drops trailing zeros, and -0.05 stays -0.05.
	int decimals = 3;
	int mode = DecimalsTrimmer.HALF_EVEN_MODE;
    	Iterator originalIterator = series_ABC_19912002_FIVE.observationIterator();
    	Iterator roundedIterator = series_ABC_19912002_FIVE_HALF_EVEN.observationIterator();

    	while (originalIterator.hasNext() && roundedIterator.hasNext()){
	    String testValue = ((Observation)roundedIterator.next()).getValue();
	    String roundedValue = "";
	    try{
		// The same path as the half-up test, but the mode switch breaks out without any rewrite,
		// so the pooled formatter's result is returned as is.
		roundedValue = DecimalsTrimmer.format(
	    	Double.parseDouble((((Observation)originalIterator.next()).getValue())),
	    	decimals, mode);
	    }catch (NumberFormatException e){
		e.printStackTrace();
	    }catch (Exception e){
		e.printStackTrace();
	    }
	    assertEquals(new StringBuffer()
		.append("observation value ").append(roundedValue)
		.append("should be equal to ").append(testValue).toString(),
	    testValue, roundedValue
	    );
	}
	// Equal lengths are checked once the loop ends.
	assertTrue("None of the iterators should have remaining values",
	    !originalIterator.hasNext() && !roundedIterator.hasNext());
    }
}
