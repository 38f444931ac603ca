/*
 * Holds a begin and end date and, once at construction, finds each listed frequency for which
 * exactly that range forms an aligned regular interval. Matches are stored in two maps, one keyed
 * by frequency and one by size, which the lookup getters only read. The constructor tries the
 * frequencies in array order and shares one ISO calendar across all of them.
 */
package Int.ecb.gesmescb.time;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * RegularisableInterval: Interval which can be regularised by computing RegularIntervals.
 */

public class RegularisableInterval extends AbstractInterval {
    /**
     * Constructor: Constructs a new RegularisableInterval.
     */
    public RegularisableInterval (final Date begin, final Date end) {
        this.begin = begin;
        this.end = end;
        // Twice the number of frequencies as capacity lets each map hold every possible match
        // without rehashing at the default load factor.
        this.intervalByFrequency = new HashMap (2 * FREQUENCIES.length);
        this.intervalBySize = new HashMap (2 * FREQUENCIES.length);

        // One calendar serves every frequency; it is set to begin or end again before each
        // projection because the projected result is read back from it.
        final Calendar    calendar = AbstractRegularInterval.createISOCalendar ();
        for (int index = 0; index < FREQUENCIES.length; ++ index) {
            calendar.setTime (begin);
            AbstractRegularInterval.projectCalendar (calendar, FREQUENCIES [index]);
            // A frequency is kept only when projection leaves both begin and end unchanged, the
            // interval built from them reports exactly the same begin and end, and it is aligned.
            if (begin.equals (calendar.getTime ())) {
                calendar.setTime (end);
                AbstractRegularInterval.projectCalendar (calendar, FREQUENCIES [index]);
                if (end.equals (calendar.getTime ())) {
                    final RegularInterval regularInterval = new GregorianRegularInterval (FREQUENCIES [index], begin, end);
                    if (begin.equals (regularInterval.getBegin ()) && end.equals (regularInterval.getEnd ())) {
                        if (regularInterval.isAligned ()) {
                            this.intervalByFrequency.put (
                                    new Integer (regularInterval.getFrequency ()),
                                    regularInterval);

                            // HashMap.put replaces an existing entry, so when two frequencies
                            // yield the same size the one later in FREQUENCIES is the one kept.
                            this.intervalBySize.put (
                                    new Integer (regularInterval.getSize ()),
                                    regularInterval);
                        }
                    }
                }
            }
        }
    }

    /**
     * Getter for the begin date/time of the interval.
     */
    public Date getBegin () {
        return this.begin;
    }

    /**
     * Getter for the end date/time of the interval.
     */
    public Date getEnd () {
        return this.end;
    }

    /**
     * Return the regular interval given the frequency or null.
     */
    public RegularInterval getIntervalByFrequency (final int frequency) {
        // Returns null when no interval of this frequency was stored during construction.
        final RegularInterval result = (RegularInterval) this.intervalByFrequency.get (new Integer (frequency));
        return result;
    }

    /**
     * Return the regular interval given the size or null.
     */
    public RegularInterval getIntervalBySize (final int size) {
        final RegularInterval result = (RegularInterval) this.intervalBySize.get (new Integer (size));
        return result;
    }

    public boolean equals (final Object object) {
        // Only another RegularisableInterval can be equal; the comparison itself is left to
        // AbstractInterval.equals.
        if (object instanceof RegularisableInterval) {
            final Interval other = (Interval) object;
            return AbstractInterval.equals (this, other);
        } else {
            return false;
        }
    }

    /**
     * Frequencies to be tested.
     */
    private final int FREQUENCIES [] = {
        602,
        604,
        608,
        610,
        616,
        102,
        203
    };

    private final Date begin;

    private final Date end;

    /**
     * Keyed by Integer frequency and filled only by the constructor.
     */
    private final Map intervalByFrequency;

    private final Map intervalBySize;
}
