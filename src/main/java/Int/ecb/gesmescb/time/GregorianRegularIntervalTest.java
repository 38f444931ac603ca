/*
 * Exercises GregorianRegularInterval through the RegularInterval interface, using dates parsed by
 * the inherited FORMAT and integer frequency codes that the assertion messages call annual (602),
 * semiannual (604), quarterly (608), monthly (610), weekly (616), daily (102) and minutely (203).
 * The cases require the four constructors to agree and equals, hashCode and toString to separate
 * intervals that differ in any one field. They also require period indexes to start at zero, with
 * weeks following ISO years, and computeBasePeriod and computeIndex to invert each other and match
 * iteration. Finally they fix how isAligned and searchCover treat begins on and off period
 * boundaries; each test builds its own intervals.
 */
package Int.ecb.gesmescb.time;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit test for GregorianRegularInterval class.
 */

public class GregorianRegularIntervalTest extends AbstractRegularIntervalTest {
    /**
     * JUnit 3 needs this constructor; the name picks the test method run when the case is built by
     * name.
     */
    public GregorianRegularIntervalTest (final String name) {
        super (name);
    }

    /**
     * TestSuite finds every public void method starting with test by reflection, so a new test
     * here is run both by this suite and by PackageTest without further registration.
     */
    public static Test suite () {
        return new TestSuite (GregorianRegularIntervalTest.class);
    }

    /**
     * Starts the text runner with this class name as its only argument, so the class can be run on
     * its own.
     */
    public static void main (final String arg []) {
        final String [] testCaseName = {
            GregorianRegularIntervalTest.class.getName ()
        };
        TestRunner.main (testCaseName);
    }

    public void testConstructors ()
        throws ParseException
    {
        // Three ways to describe the same two months from the start of 2001: begin plus size,
        // begin plus end, and year plus zero-based index plus size.
        final RegularInterval m0 = new GregorianRegularInterval (
            610, 
            FORMAT.parse ("20010101000000"),
            2);
        // The end is the begin of the period after the last one, so 2001-01-01 to 2001-03-01 spans
        // January and February and must give size 2.
        final RegularInterval m1 = new GregorianRegularInterval (
            610,
            FORMAT.parse ("20010101000000"), 
            FORMAT.parse ("20010301000000"));
        // Year 2001 with index 0 is January, so month indexes start at zero.
        final RegularInterval m2 = new GregorianRegularInterval (
            610,
            2001,
            0,
            2);
        // The copy must equal its source, and every pair of the four is compared so that equals
        // holds across all constructors.
        final RegularInterval m3 = new GregorianRegularInterval (m1);
        assertEquals ("M0=1", m0, m1);
        assertEquals ("M0=2", m0, m2);
        assertEquals ("M0=3", m0, m3);
        assertEquals ("M1=2", m1, m2);
        assertEquals ("M1=3", m1, m3);
        assertEquals ("M2=3", m2, m3);

        // Monday 2001-12-31 lies in the first ISO week of 2002, so the weekly interval starting
        // there must equal year 2002, index 0: a week's year comes from its ISO week year, not
        // from the calendar year of its begin.
        final RegularInterval w1 = new GregorianRegularInterval (
            616,
            FORMAT.parse ("20011231000000"), 
            6);
        final RegularInterval w2 = new GregorianRegularInterval (
            616,
            2002,
            0,
            6);
        final RegularInterval w3 = new GregorianRegularInterval (w1);
        assertEquals ("W1=2", w1, w2);
        assertEquals ("W1=3", w1, w3);
        assertEquals ("W2=3", w2, w3);


    }

    public void testBasic () {
        // Elements 0 and 1 are identical; each later element differs from element 0 in exactly one
        // constructor argument (frequency, year, index or size), so the loop checks that every
        // field takes part in equals, hashCode and toString.
        final RegularInterval [] intervalArray = new RegularInterval [] {
            new GregorianRegularInterval (604, 2004, 1, 3),
            new GregorianRegularInterval (604, 2004, 1, 3),
            new GregorianRegularInterval (608, 2004, 1, 3),
            new GregorianRegularInterval (604, 2005, 1, 3),
            new GregorianRegularInterval (604, 2004, 0, 3),
            new GregorianRegularInterval (604, 2004, 1, 5)
        };

        assertEquals ("0==1", intervalArray [0], intervalArray [1]);
        assertEquals ("0.hash==1.hash",
                intervalArray [0].hashCode (),
                intervalArray [1].hashCode ());
        assertEquals ("0.string==1.string",
                intervalArray [0].toString (),
                intervalArray [1].toString ());
        // Distinct hash codes are demanded for these particular values, which is stronger than the
        // hashCode contract, so a change to the hash formula can fail this loop.
        for (int i = 2; i < intervalArray.length; ++ i) {
            assertTrue ("0!=" + i, ! intervalArray [0].equals (intervalArray [i]));
            assertTrue (
                    "0.hash!=" + i + ".hash",
                    intervalArray [0].hashCode () != intervalArray [i].hashCode ());
            assertTrue (
                    "0.string!=" + i + ".string",
                    ! intervalArray [0].toString ().equals (intervalArray [i].toString ()));
        }
    }

    public void testFields () throws ParseException {

        final Date begin  = FORMAT.parse ("20010101000000");
        final RegularInterval monthly = new GregorianRegularInterval (
                610,
                begin,
                2);
        // assertSame requires getBegin to return the very Date object passed to the constructor.
        assertSame ("begin", begin,  monthly.getBegin ());
        assertEquals ("frequency", 610, monthly.getFrequency ());
        assertEquals ("size",2, monthly.getSize ());
    }

    public void testSimpleOperations () throws ParseException {

        // Three months from May 2001 end on August 1, the start of the month after July; the first
        // index is 4 because May is the fifth month counted from zero.
        final Date     monthlyBegin = FORMAT.parse   ("20010501000000");
        final Date     monthlyEnd   = FORMAT.parse   ("20010801000000");
        final RegularInterval  monthly   = new GregorianRegularInterval (610, monthlyBegin, 3);

        assertEquals ("monthly end", monthlyEnd,   monthly.getEnd          ());
        assertEquals ("monthly firstperiodyear", 2001, monthly.getFirstPeriodYear  ());
        assertEquals ("monthly firstperiodindex", 4, monthly.getFirstPeriodIndex ());

        // 2001-01-01 is a Monday, so 2001-05-28 is day 148 of the year and (148 - 1) / 7 = 21
        // gives week index 21; three weeks later is 2001-06-18.
        final Date     weeklyBegin  = FORMAT.parse   ("20010528000000");
        final Date     weeklyEnd    = FORMAT.parse   ("20010618000000");
        final RegularInterval  weekly    = new GregorianRegularInterval (616, weeklyBegin, 3);

        assertEquals ("weekly end", weeklyEnd,   weekly.getEnd               ());
        assertEquals ("weekly firstperiodyear", 2001, weekly.getFirstPeriodYear   ());
        assertEquals ("weekly firstperiodindex", 21, weekly.getFirstPeriodIndex  ());
    }

    public void testComputeBasePeriod () throws ParseException {

        // computeBasePeriod (i) returns the one-period interval i steps from the begin; i is not
        // bounded by the size of 10 and may be negative, so -1 gives the week of 2000-12-25 and 52
        // the week of 2001-12-31.
        final RegularInterval weeks = new GregorianRegularInterval (616, FORMAT.parse ("20010101000000"),10);
        final RegularInterval w0x = new GregorianRegularInterval (616, FORMAT.parse ("20001023000000"),1);

        final RegularInterval wm1 = new GregorianRegularInterval (616, FORMAT.parse ("20001225000000"), 1);
        final RegularInterval w0  = new GregorianRegularInterval (616, FORMAT.parse ("20010101000000"), 1);
        final RegularInterval w1  = new GregorianRegularInterval (616, FORMAT.parse ("20010108000000"), 1);
        final RegularInterval w52 = new GregorianRegularInterval (616, FORMAT.parse ("20011231000000"), 1);

        assertEquals ("-1", wm1, weeks.computeBasePeriod (-1));
        assertEquals ("0", w0, weeks.computeBasePeriod (0));
        assertEquals ("1", w1, weeks.computeBasePeriod (1));
        assertEquals ("52", w52, weeks.computeBasePeriod (52));
    }

    public void testBPOperations () throws ParseException {

        // computeIndex counts periods from the begin of m0 to the begin of its argument: January
        // to May 2001 is 4 months.
        final RegularInterval m0 = new GregorianRegularInterval (610, FORMAT.parse ("20010101000000"),10);
        final RegularInterval mx = new GregorianRegularInterval (610, FORMAT.parse ("20010501000000"),1);

        assertEquals ("computeIndex", 4, m0.computeIndex (mx));
    }

    public void testComplexOperations () throws ParseException {

        // The same contract is checked in three passes: iteration yields single-period intervals
        // in order, remove must throw UnsupportedOperationException, computeBasePeriod (i) equals
        // the i-th element, and computeIndex maps that element back to i.
        Date begin = FORMAT.parse ("20010501000000");
        int size = 3;

        final RegularInterval   monthly   = new GregorianRegularInterval (610, begin, size);
        final RegularInterval   data [] = {
            new GregorianRegularInterval (610, FORMAT.parse ("20010501000000"), 1),
            new GregorianRegularInterval (610, FORMAT.parse ("20010601000000"), 1),
            new GregorianRegularInterval (610, FORMAT.parse ("20010701000000"), 1)
        };

        final Iterator    iterator = monthly.iterator ();
        for (int i = 0; i < data.length; ++ i) {
            assertEquals ("iterator", data [i], iterator.next ());

            try {
                iterator.remove ();
                fail ("Iterator allowed remove().");
            } catch (final UnsupportedOperationException exception) {
                // Nothing to do
            }

            assertEquals ("computeBasePeriod", data [i], monthly.computeBasePeriod (i));
            assertEquals ("computeIndex", i, monthly.computeIndex (data [i]));
        }

        // After exactly size elements the iterator must be exhausted, and next must throw
        // NoSuchElementException rather than return anything.
        assertTrue ("hasNext false", ! iterator.hasNext ());
        try {
            iterator.next ();
            fail ("Empty iterator allowed next().");
        } catch (final NoSuchElementException exception) {
            // Nothing to do
        }


        // 707 months from April 1947 run to February 2006 (706 = 58 * 12 + 10 steps), so month and
        // year rollover is checked over many years.
        begin = FORMAT.parse ("19470401000000");
        size = 707;

        final RegularInterval basebasePeriod = new GregorianRegularInterval (610, begin, size);
        final Iterator    iterator2 = basebasePeriod.iterator ();
        for (int i = 0; i < size; ++ i) {
            // The raw Iterator returns Object, so each element is cast to RegularInterval.
            final RegularInterval   regularPeriod = (RegularInterval) iterator2.next ();
            try {
                iterator2.remove ();
                fail ("Iterator allowed remove().");
            } catch (final UnsupportedOperationException exception) {
                // Nothing to do
            }
            assertEquals ("computeBasePeriod", regularPeriod, basebasePeriod.computeBasePeriod (i));
            assertEquals ("computeIndex", i, basebasePeriod.computeIndex (regularPeriod));
        }

        assertTrue ("hasNext false", ! iterator2.hasNext ());
        try {
            iterator2.next ();
            fail ("Empty iterator allowed next().");
        } catch (final NoSuchElementException exception) {
            // Nothing to do
        }


        // Four weeks from Monday 2003-12-22 cross into 2004, so iteration and index arithmetic
        // must carry on across the year boundary.
        final Date weeklyBegin = FORMAT.parse ("20031222000000");
        final RegularInterval weeklyInterval = new GregorianRegularInterval (616, weeklyBegin, 4);
        final RegularInterval weeklyIntervals [] = {
            new GregorianRegularInterval (616, FORMAT.parse ("20031222000000"), 1),
            new GregorianRegularInterval (616, FORMAT.parse ("20031229000000"), 1),
            new GregorianRegularInterval (616, FORMAT.parse ("20040105000000"), 1),
            new GregorianRegularInterval (616, FORMAT.parse ("20040112000000"), 1)
        };
        final Iterator    iterator3 = weeklyInterval.iterator ();
        for (int i = 0; i < weeklyIntervals.length; ++ i) {
            assertEquals ("iterator", weeklyIntervals [i], iterator3.next ());

            try {
                iterator3.remove ();
                fail ("Iterator allowed remove().");
            } catch (final UnsupportedOperationException exception) {
                // Nothing to do
            }

            assertEquals ("compute", weeklyIntervals [i], weeklyInterval.computeBasePeriod (i));
            assertEquals ("computeIndex", i, weeklyInterval.computeIndex (weeklyIntervals [i]));
        }

        assertTrue ("hasNext false", ! iterator3.hasNext ());
        try {
            iterator3.next ();
            fail ("Empty iterator allowed next().");
        } catch (final NoSuchElementException exception) {
            // Nothing to do
        }

    }

    public void testWeekly () throws ParseException {

        // Monday 2003-12-29 starts ISO week 1 of 2004, so the first period is reported in year
        // 2004 with index 0 although the date lies in 2003.
        RegularInterval weekly = new GregorianRegularInterval (
            616,
            FORMAT.parse ("20031229000000"),
            3);

        assertEquals ("(following) year", 2004, weekly.getFirstPeriodYear ());
        assertEquals ("week of (following) year", 0, weekly.getFirstPeriodIndex ());

        // A size of 0 is accepted here. 2004 has 53 ISO weeks, so the week of 2004-12-27 has index
        // 52 and one step on rolls over to 2005, index 0.
        weekly = new GregorianRegularInterval (
            616,
            FORMAT.parse ("20041227000000"),
            0);
        assertEquals ("year", 2004, weekly.getFirstPeriodYear ());
        assertEquals ("week of year", 52, weekly.getFirstPeriodIndex ());
        weekly = weekly.computeBasePeriod (1);

        assertEquals ("following year", 2005, weekly.getFirstPeriodYear ());
        assertEquals ("following week", 0, weekly.getFirstPeriodIndex ());


        // 1947-12-29 to 1949-01-03 covers all of ISO year 1948, which has 53 weeks, so the
        // begin-and-end constructor must equal year 1948, index 0, size 53.
        weekly = new GregorianRegularInterval (
            616,
            FORMAT.parse ("19471229000000"),
            FORMAT.parse ("19490103000000"));
        assertEquals (new GregorianRegularInterval (616, 1948, 0, 53), weekly);

        assertEquals ("year", 1948, weekly.getFirstPeriodYear ());
        assertEquals ("week of year", 0, weekly.getFirstPeriodIndex ());

        weekly = weekly.computeBasePeriod (52);
        assertEquals ("year", 1948, weekly.getFirstPeriodYear ());
        assertEquals ("week of year", 52, weekly.getFirstPeriodIndex ());


        // 1948-01-05 is week index 1 and 1948-12-27 is the begin of week index 52, so the size is
        // 52 - 1 = 51, and 50 steps on reaches index 51.
        weekly = new GregorianRegularInterval (
            616,
            FORMAT.parse ("19480105000000"),
            FORMAT.parse ("19481227000000"));
        assertEquals (new GregorianRegularInterval (616, 1948, 1, 51), weekly);

        assertEquals ("year", 1948, weekly.getFirstPeriodYear ());
        assertEquals ("week of year", 1, weekly.getFirstPeriodIndex ());

        weekly = weekly.computeBasePeriod (50);
        assertEquals ("year", 1948, weekly.getFirstPeriodYear ());
        assertEquals ("week of year", 51, weekly.getFirstPeriodIndex ());

        // The last week of 1947 (index 51), all 53 weeks of 1948 and the first week of 1949 give 1
        // + 53 + 1 = 55; step 54 lands on 1949, index 0.
        weekly = new GregorianRegularInterval (
            616,
            FORMAT.parse ("19471222000000"),
            FORMAT.parse ("19490110000000"));
        assertEquals (new GregorianRegularInterval (616, 1947, 51, 55), weekly);

        assertEquals ("year", 1947, weekly.getFirstPeriodYear ());
        assertEquals ("week of year", 51, weekly.getFirstPeriodIndex ());

        weekly = weekly.computeBasePeriod (54);
        assertEquals ("year", 1949, weekly.getFirstPeriodYear ());
        assertEquals ("week of year", 0, weekly.getFirstPeriodIndex ());


        // ISO year 1999 has only 52 weeks, so the same one-year span gives 52 here where 1948 gave
        // 53.
        weekly = new GregorianRegularInterval (
            616,
            FORMAT.parse ("19990104000000"),
            FORMAT.parse ("20000103000000"));
        assertEquals ("1999", 52, weekly.getSize ());
    }

    /**
     * Construction succeeds for every begin tried here; isAligned alone tells whether the begin
     * sits on a boundary of the frequency. The pairs show July 1 is aligned for semiannual but
     * October 1 is not, April 1 is aligned for quarterly but September 1 is not, and a Monday is
     * aligned for weekly but a Thursday is not.
     */
    public void testIsAligned ()
        throws ParseException
    {
        assertTrue ("Annual aligned",
            new GregorianRegularInterval (
                602,
                FORMAT.parse ("20540101000000"),
                3).isAligned ());

        assertTrue ("Annual misaligned",
            ! new GregorianRegularInterval (
                602,
                FORMAT.parse ("20970701000000"),
                3).isAligned ());

        assertTrue ("Seminnual aligned",
            new GregorianRegularInterval (
                604,
                FORMAT.parse ("25300701000000"),
                392).isAligned ());

        assertTrue ("Seminnual misaligned",
            ! new GregorianRegularInterval (
                604,
                FORMAT.parse ("38711001000000"),
                1).isAligned ());

        assertTrue ("Quarterly aligned",
            new GregorianRegularInterval (
                608,
                FORMAT.parse ("27250401000000"),
                100).isAligned ());

        assertTrue ("Quarterly misaligned",
            ! new GregorianRegularInterval (
                608,
                FORMAT.parse ("27250901000000"),
                82).isAligned ());

        assertTrue ("Monthly aligned",
            new GregorianRegularInterval (
                610,
                FORMAT.parse ("20241101000000"),
                34).isAligned ());

        // 2001-01-08 is not the first of a month, so a monthly interval there is misaligned even
        // though that day is a Monday.
        assertTrue ("Monthly misaligned",
            ! new GregorianRegularInterval (
                610,
                FORMAT.parse ("20010108000000"),
                43).isAligned ());

        // 2001-01-15 is a Monday two weeks after Monday 2001-01-01, while 2001-01-11 below is a
        // Thursday.
        assertTrue ("Weekly aligned",
            new GregorianRegularInterval (
                616,
                FORMAT.parse ("20010115000000"),
                30).isAligned ());

        // Monday 2008-12-29 starts ISO week 1 of 2009.
        assertTrue ("Weekly aligned across year end",
            new GregorianRegularInterval (
                616,
                FORMAT.parse ("20081229000000"),
                1).isAligned ());

        assertTrue ("Weekly misaligned",
            ! new GregorianRegularInterval (
                616,
                FORMAT.parse ("20010111000000"),
                729).isAligned ());

        assertTrue ("Daily aligned",
            new GregorianRegularInterval (
                102,
                FORMAT.parse ("26351231000000"),
                3).isAligned ());

        // The same day one hour later is misaligned, so a daily begin must also fall at midnight.
        assertTrue ("Daily misaligned",
            ! new GregorianRegularInterval (
                102,
                FORMAT.parse ("26351231010000"),
                3).isAligned ());

        assertTrue ("Minutely aligned",
            new GregorianRegularInterval (
                203,
                FORMAT.parse ("36251130235600"),
                3).isAligned ());

        // Fourteen seconds past the minute are enough to make a minutely interval misaligned.
        assertTrue ("Minutely misaligned",
            ! new GregorianRegularInterval (
                203,
                FORMAT.parse ("36251130235614"),
                3).isAligned ());
    }

    /**
     * searchCover (begin, end, flag) must return the interval from begin to end in the coarsest
     * listed frequency that fits both ends exactly; for example, three years from 2003-01-01 come
     * back as 3 annual periods, not 36 months. In these cases the flag is true where the expected
     * result is aligned and false where it is not.
     */
    public void testCover ()
        throws ParseException
    {
        assertEquals ("Annual",
            new GregorianRegularInterval (
                602,
                FORMAT.parse ("20030101000000"),
                3),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20030101000000"),
                FORMAT.parse ("20060101000000"),
                true));

        assertEquals ("Annual misaligned",
            new GregorianRegularInterval (
                602,
                FORMAT.parse ("20030401000000"),
                3),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20030401000000"),
                FORMAT.parse ("20060401000000"),
                false));

        // 2001-07-01 is not a year start, so annual does not fit and the 18 months become 3
        // semiannual periods.
        assertEquals ("Semiannual 1",
            new GregorianRegularInterval (
                604,
                FORMAT.parse ("20000101000000"),
                3),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20000101000000"),
                FORMAT.parse ("20010701000000"),
                true));

        assertEquals ("Semiannual 2",
            new GregorianRegularInterval (
                604,
                FORMAT.parse ("20010701000000"),
                5),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20010701000000"),
                FORMAT.parse ("20040101000000"),
                true));

        assertEquals ("Semiannual misaligned",
            new GregorianRegularInterval (
                604,
                FORMAT.parse ("20011001000000"),
                5),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20011001000000"),
                FORMAT.parse ("20040401000000"),
                false));

        assertEquals ("Quarterly",
            new GregorianRegularInterval (
                608,
                FORMAT.parse ("20500401000000"),
                4),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20500401000000"),
                FORMAT.parse ("20510401000000"),
                true));

        // February 2050 to May 2051 is 15 months, and 15 / 3 = 5 quarters starting off the quarter
        // boundary.
        assertEquals ("Quarterly misaligned",
            new GregorianRegularInterval (
                608,
                FORMAT.parse ("20500201000000"),
                5),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20500201000000"),
                FORMAT.parse ("20510501000000"),
                false));

        assertEquals ("Monthly",
            new GregorianRegularInterval (
                610,
                FORMAT.parse ("184502010000000"),
                7),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("184502010000000"),
                FORMAT.parse ("184509010000000"),
                true));

        assertEquals ("Monthly misaligned",
            new GregorianRegularInterval (
                610,
                FORMAT.parse ("284502030000000"),
                7),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("284502030000000"),
                FORMAT.parse ("284509030000000"),
                false));

        assertEquals ("Weekly",
            new GregorianRegularInterval (
                616,
                FORMAT.parse ("20010101000000"),
                4),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20010101000000"),
                FORMAT.parse ("20010129000000"),
                true));

        // Wednesday 2001-01-03 to the next Wednesday is a single week-long period that starts
        // mid-week.
        assertEquals ("Weekly misaligned",
            new GregorianRegularInterval (
                616,
                FORMAT.parse ("20010103000000"),
                1),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("20010103000000"),
                FORMAT.parse ("20010110000000"),
                false));

        assertEquals ("Daily",
            new GregorianRegularInterval (
                102,
                FORMAT.parse ("17331231000000"),
                1),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("17331231000000"),
                FORMAT.parse ("17340101000000"),
                true));

        // 23:59 to 00:52 the next day is 53 minutes, crossing midnight and the day boundary.
        assertEquals ("Minutely",
            new GregorianRegularInterval (
                203,
                FORMAT.parse ("19711214235900"),
                53),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("19711214235900"),
                FORMAT.parse ("19711215005200"),
                true));

        assertEquals ("Minutely misaligned",
            new GregorianRegularInterval (
                203,
                FORMAT.parse ("19711214235913"),
                53),
            GregorianRegularInterval.searchCover (
                FORMAT.parse ("19711214235913"),
                FORMAT.parse ("19711215005213"),
                false));
    }
}
