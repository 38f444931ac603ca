/*
 * JUnit 3 tests that build a SimpleFAMEWriter against a database path prepared in setUp and
 * compare its conversion methods with hand-built TimeIQ objects. setUp runs before each test, and
 * each test constructs its own writer, so every test opens or creates that database. Only the
 * conversion of single observation strings and of whole series is checked; no test calls handle,
 * so no series is written.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.SimpleCalendar;
import com.fame.timeiq.dates.TiqFrequency;

import java.io.File;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test for <code>SimpleFAMEWriter</code>.
 */
public class SimpleFAMEWriterTest extends TestCase
{
    public SimpleFAMEWriterTest(String name)
    {
        super(name);
    }

    /**
     * The key joins the writer's full class name with "destination", the preference its
     * constructor insists on. The directory is the Int.ecb.gesmescb.testPath property, or
     * java.io.tmpdir when that is unset, so with a tmpdir of /tmp the database is
     * /tmp/SimpleFAMEWriter.db.
     */
    protected void setUp()
    {
        // setup test preferences
        System.setProperty("Int.ecb.gesmescb.fame.SimpleFAMEWriter.destination",
                           System.getProperty("Int.ecb.gesmescb.testPath",
                                              System.getProperty("java.io.tmpdir"))
                           + File.separator + "SimpleFAMEWriter.db");
    }

    /**
     * Left empty, so the database created under the test path stays; later runs find it and open
     * it READ_WRITE.
     */
    protected void tearDown()
    {
    }

    public static Test suite()
    {
        return new TestSuite(SimpleFAMEWriterTest.class);
    }

    public static void main(String[] args)
    {
        // Running this class directly hands its name to the text runner, which collects every test
        // method of the class.
        String[] testCaseName = { SimpleFAMEWriterTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    public void testConvertTimeSeriesToRegularSeries() throws Exception
    {
        final SimpleFAMEWriter writer = new SimpleFAMEWriter();

        final RegularInterval interval = new GregorianRegularInterval(610, 2003, 1, 3);
        final Observation[] observations = new Observation [] {
                                                new Observation("123.4", "", "", ""),
                                                new Observation("234.5", "", "", ""),
                                                new Observation("-345.6", "", "", "")
        };

        final TimeSeries ts = new TimeSeries("ABC", interval, observations) ;

        // The expected range comes from the same IntervalConverter call the writer makes, so this
        // test checks the value and status arrays rather than the range arithmetic.
        final RegularSeries expected =
            new RegularSeries(IntervalConverter.regularIntervalToIndexValueRange(
                    interval), new double [] { 123.4, 234.5, -345.6 },
                    new byte [] { 0, 0, 0 });

        assertEquals("Series", expected, writer.convertTimeSeriesToRegularSeries(ts));
    }

    public void testConvertEmptyTimeSeriesToRegularSeries() throws Exception
    {
        final SimpleFAMEWriter writer = new SimpleFAMEWriter();

        // Zero observations; the expected result is an empty monthly double series, so conversion
        // must succeed with empty arrays rather than return null.
        final RegularInterval interval = new GregorianRegularInterval(610, new Date(0), 0);
        final Observation[] observations = new Observation [0];

        final TimeSeries ts = new TimeSeries("ABC", interval, observations) ;

        final RegularSeries expected =
            new RegularSeries(
                new SimpleCalendar(TiqFrequency.MONTHLY),
                new ObservationList(TiqType.DOUBLE, TiqFrequency.MONTHLY));

        assertEquals("Series", expected, writer.convertTimeSeriesToRegularSeries(ts));
    }

    public void testConvertStringToTiqValue() throws Exception
    {
        final SimpleFAMEWriter writer = new SimpleFAMEWriter();

        assertEquals("123", new TiqValue(new Double(123.0), (byte) 0),
                            writer.convertStringToTiqValue("123"));
        assertEquals("-123", new TiqValue(new Double(-123.0), (byte) 0),
                             writer.convertStringToTiqValue("-123"));
        assertEquals("123.4", new TiqValue(new Double(123.4), (byte) 0),
                              writer.convertStringToTiqValue("123.4"));
        // The "-" and "" cases expect 0.0 with the same status bytes the writer uses, so those
        // constants must change in both places together.
        assertEquals("-", new TiqValue(new Double(0.), (byte) -32),
                           writer.convertStringToTiqValue("-"));
        assertEquals("", new TiqValue(new Double(0.), (byte) -96),
                         writer.convertStringToTiqValue(""));
        // The input carries more digits than a double keeps; the test expects it to round to the
        // same double as the shorter literal, with status 0.
        assertEquals("1.23456789123456784E17",
                     new TiqValue(new Double(1.2345678912345678E17), (byte) 0),
                     writer.convertStringToTiqValue("1.23456789123456784E17"));
    }
}
