package Int.ecb.gesmescb.time;

import Int.ecb.gesmescb.util.PackageProperties;
import Int.ecb.logging.Level;
import Int.ecb.logging.Logger;
import Int.ecb.prefs.Preferences;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstract implementation of a {@link RegularInterval RegularInterval}.
 * This class acts as a base for a whole collection of static helper methods for
 * the derived concrete classes.
 *
 */
public abstract class AbstractRegularInterval extends AbstractInterval
        implements RegularInterval {

    /**
     * The number of minutes per day.
     */
    private static final int MINUTES_PER_DAY = 24 * 60;

    /**
     * Shall {@link java.util.Calendar Calendar}s created in {@link RegularInterval RegularInterval} methods
     * be lenient or non-lenient? This variable, which is read from the preferences,
     * decides for this command. Possible values for the preference property
     * <i>useLenient</i> are either "true" or "false". "true" selects the
     * use of lenient calendars. The default is "false."
     *
     * @see Calendar#isLenient
     * @see Calendar#setLenient
     * @see Preferences
     */
    public static final boolean USE_LENIENT;

    static {
        // This assigns abstractRegularIntervalClass before that field's declaration is reached. It
        // survives only because the declaration has no initializer. Adding one would reset the
        // field after this block.
        String packageName = PackageProperties.getName((AbstractRegularInterval.abstractRegularIntervalClass == null ?
                (abstractRegularIntervalClass = loadClass("Int.ecb.gesmescb.time.AbstractRegularInterval")) :
                AbstractRegularInterval.abstractRegularIntervalClass).getName());
        Logger logger = Logger.getLogger(packageName);
        Preferences userRoot = Preferences.userRoot().node(packageName);
        Preferences systemRoot = Preferences.systemRoot().node(packageName);
        // the system preference wins over the user preference
        String useLenientString = systemRoot.get("useLenient", userRoot.get("useLenient", "false"));

        // Any other value, including a misspelling, leaves calendars non-lenient.
        USE_LENIENT = "true".equalsIgnoreCase(useLenientString);
        // A non-default lenient setting is logged at the more visible CONFIG level.
        logger.log((USE_LENIENT ? Level.CONFIG : Level.FINE),
                "AbstractRegularInterval",
                "static initialiser",
                "Using lenient calendars: " + USE_LENIENT);
    }

    /**
     * This class cannot be instantiated.
     */
    protected AbstractRegularInterval() {
        // declared only to restrict access.
    }

    /**
     * Returns the period of the regular interval.
     * @return the interval period, which is a frequency code.
     */
    public abstract int getFrequency();

    /**
     * Returns the begin date of the regular interval.
     */
    public abstract Date getBegin();

    /**
     * Returns the size of the regular interval, that is the number of base intervals
     * contained.
     */
    public abstract int getSize();

    /**
     * Returns the end date of the interval.
     * @return begin date + size * frequency
     */
    public Date getEnd() {
        // The end is exclusive, as in contains(). A size of 0 yields end equal to begin, an empty
        // interval.
        Calendar rv = getCalendar();
        advanceCalendar(rv, getFrequency(), getSize());
        return rv.getTime();
    }

    /**
     * Returns the leading period's year in which the first base period of
     * the regular interval is located.
     */
    public int getFirstPeriodYear() {
        // getCalendar() returns a fresh calendar each time, so reading from it leaves nothing
        // shared.
        return getPeriodYear(getCalendar(), getFrequency());
    }

    /**
     * Returns the leading period's base index in which the first base period of
     * the regular interval is located.
     */
    public int getFirstPeriodIndex() {
        return getPeriodIndex(getCalendar(), getFrequency());
    }

    /**
     * Returns the regular interval containing only the base interval with the given index.
     *
     * @param index an index of a base interval.
     * @return the base intarval with the given index.
     */
    public RegularInterval computeBasePeriod(int index) {
        Calendar calendar = getCalendar();

        // The index is not checked against getSize(). Negative or too large indices yield periods
        // outside this interval.
        advanceCalendar(calendar, getFrequency(), index);
        return createRegularInterval(getFrequency(), calendar.getTime(), 1);
    }

    /**
     * Returns the index of a given base interval.
     *
     * @return the index of the {@code interval}.
     */
    public int computeIndex(RegularInterval interval) {
        BasePeriodSearch basePeriodSearch = new BasePeriodSearch(this);
        return basePeriodSearch.findIndex(interval);
    }

    /**
     * Returns an iterator over the base periods of this
     * {@link Interval Interval}.
     *
     * @see RegularInterval
     * @see AbstractRegularInterval
     */
    public Iterator iterator() {
        // Each iterator has its own calendar, so several iterators can run independently.
        return new Iterator() {

            // non-static inner class: instances capture a reference to the
            // outer AbstractRegularInterval

            final Calendar calendar = getCalendar();
            int index = 0;

            public boolean hasNext() {
                return index < getSize();
            }

            public void remove() {
                throw new UnsupportedOperationException("Cannot remove base periods from a RegularInterval.");
            }

            public Object next() {
                if (hasNext()) {
                    // The period is created before advancing, so the first one starts exactly at
                    // begin.
                    RegularInterval rv = createRegularInterval(getFrequency(), calendar.getTime(), 1);
                    advanceCalendar(calendar, getFrequency(), 1);
                    index++;

                    return rv;
                } else {
                    throw new NoSuchElementException("No further base period in RegularInterval.");
                }
            }
        };
    }

    /**
     * Is this interval aligned?
     *
     * @return whether or not this intervals begin is aligned with the regular intevals got by iterating
     * {@code this} with {@link #computeBasePeriod(int)}.
     */
    public boolean isAligned() {
        // Aligned means truncating begin to the start of its period leaves it unchanged. A monthly
        // interval beginning mid-month is not aligned.
        Date begin = getBegin();
        Calendar calendar = createISOCalendar();

        calendar.setTime(begin);
        projectCalendar(calendar, getFrequency());

        return begin.equals(calendar.getTime());
    }

    /**
     * Tests if another object is equal to this regular interval. This object matches binary
     * equality only with other regular intervals. It returns
     * {@code true} if and only if
     * {@code obj} is a regular interval,
     * {@link #getFrequency() other.getFrequency() == this.frequency}, {@link #getSize()
     * other.getSize() == this.size} and
     * {@link #getBegin() other.getBegin().equals(this.begin)}.
     *
     * @param obj the object to compare with
     * @return {@code true} if the objects are the same; {@code false} otherwise.
     * @see RegularInterval#compareTo(Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof RegularInterval) {
            RegularInterval other = (RegularInterval) obj;

            // Equal spans with different frequency or size are unequal here. Two regular intervals
            // can compare as 0 in compareTo yet not be equal.
            return (getFrequency() == other.getFrequency()) &&
                    (getSize() == other.getSize()) && (getBegin().equals(other.getBegin()));
        } else {
            return false;
        }
    }

    /**
     * The XOR of {@link #getFrequency()} multiplied by 1271, the hash code of
     * {@link #getBegin()} and {@link #getSize()} multiplied by 1343.
     */
    public int hashCode() {
        // Multiplication binds tighter than XOR, so this is (1271*freq) ^ beginHash ^ (1343*size).
        return 1271 * getFrequency() ^ getBegin().hashCode() ^ 1343 * getSize();
    }

    /**
     * A printable description of a regular interval.
     */
    public String toString() {

        String word;

        // Codes without a case still print, using "period".
        switch (getFrequency()) {
        case 102:
            word = "day";
            break;
        case 616:
            word = "week";
            break;
        case 610:
            word = "month";
            break;
        case 608:
            word = "quarter";
            break;
        case 604:
            word = "halfyear";
            break;
        case 602:
            word = "year";
            break;
        case 203:
            word = "minute";
            break;
        default:
            word = "period";
        }

        // The plural "s" is dropped only for a size of exactly 1, so 0 prints as "0 days".
        StringBuffer rv = new StringBuffer()
                .append(getClass().getName())
                .append("(")
                .append(getSize())
                .append(" ")
                .append(word)
                .append((getSize() == 1 ? "" : "s"))
                .append(" starting at ")
                .append(getBegin())
                .append(")");

        return rv.toString();
    }

    /**
     * Returns a {@link Calendar Calendar} object for this interval,
     * set to the begin date.
     *
     * @return the begin date, converted to an ISO calendar
     *
     * @see #createISOCalendar
     */
    protected Calendar getCalendar() {
        Calendar rv = createISOCalendar();

        rv.setTime(getBegin());

        return rv;
    }

    protected RegularInterval createRegularInterval(int freq, Date begin, int size) {
        return new GregorianRegularInterval(freq, begin, size);
    }

    /**
     * Returns an ISO-8601 {@link Calendar Calendar} object, as created by
     * {@link CalendarHelper#createISOCalendar()}.
     */

    public static Calendar createISOCalendar() {
        return CalendarHelper.createISOCalendar();
    }

    /**
     * Returns the leading period's year which contains the date of the calendar.
     * Weeks can span over year boundaries, so for the weekly frequency the date
     * is moved to the Thursday of its week before the year is read.
     *
     * @param calendar a calendar to process its time zone appropriately.
     * @param freq a frequency code.
     *
     * @return the leading period's year which contains the calendar's date
     *
     * @see Calendar#setFirstDayOfWeek
     */
    protected static int getPeriodYear(Calendar calendar, int freq) {
        if (freq == 616) { // week
            // The clone keeps the caller's calendar unchanged.
            calendar = (Calendar) calendar.clone();
            // From any day this lands on Thursday of the same Monday-based week. Under ISO week
            // numbering that day's year is the week's year.
            calendar.add(Calendar.DAY_OF_WEEK, 3 - (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        }
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Returns the base interval index within the <i>leading period's</i>
     * year in which the date <code>{@link Calendar#getTime() calendar}</code> is located.
     *
     * @param calendar a calendar to process its time zone appropriately.
     *
     * @return The result is valid as index for {@link #setCalendar}
     *
     * @see #setCalendar
     * @see Calendar#setFirstDayOfWeek
     * @see Calendar#getFirstDayOfWeek
     */
    protected static int getPeriodIndex(Calendar calendar, int freq) {
        switch (freq) {
        case 102: // day
            // All indices are zero-based. January 1 is day index 0.
            return calendar.get(Calendar.DAY_OF_YEAR) - 1;

        case 616: // week
            // WEEK_OF_YEAR is one-based, hence the -1. Late-December dates can fall in week 1,
            // which getPeriodYear attributes to the next year.
            return calendar.get(Calendar.WEEK_OF_YEAR) - 1;

        case 610: // month
            return calendar.get(Calendar.MONTH);

        case 608: { // quarter
                // using 0 for January
                int month = calendar.get(Calendar.MONTH);
                // Months 0–2 give 0, 3–5 give 1, 6–8 give 2 and 9–11 give 3.
                if (month < Calendar.JULY)
                {
                    return (month < Calendar.APRIL ? 0 : 1);
                } else {
                    return (month < Calendar.OCTOBER ? 2 : 3);
                }
            }
        case 604: // half year
            // using 0 for January
            return (calendar.get(Calendar.MONTH) < Calendar.JULY ? 0 : 1);

        case 602: // year
            return 0;

        case 203: // minute
            // January 2 at 01:30 gives 1*1440 + 1*60 + 30 = 1530. The largest index, 365*1440 +
            // 1439, fits easily in an int.
            return (calendar.get(Calendar.DAY_OF_YEAR) - 1) * MINUTES_PER_DAY +
                    calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

        default:
            throw new IllegalArgumentException("Unknown frequency code");
        }
    }

    /**
     * Sets the passed {@code calendar} to date represented by {@code index} within
     * the leading period's year {@code year}.
     *
     * @param calendar to be set to its appropriate input <code>year</code> and <code>index</code>.
     * @param freq a frequency code.
     * @param year the leading period's year
     * @param index within the <i>leading period's</i> year.
     *
     * @exception IllegalArgumentException if <code>freq</code> is not a known
     * frequency code or <code>index</code> is out of range for a non-lenient calendar.
     *
     * @see #getPeriodYear
     * @see #getPeriodIndex
     */
    protected static void setCalendar(Calendar calendar, int freq, int year, int index) {
        // Clearing first drops stale fields, so the result is the period's start at 00:00 in the
        // calendar's time zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);

        switch (freq) {
        case 102: // day
            calendar.set(Calendar.DAY_OF_YEAR, index + 1);

            break;

        case 616: // week
            if (calendar.isLenient() == false) {
                // The range comes from the year just set, so index 52 is accepted only in years
                // with 53 weeks.
                if (index + 1 < calendar.getActualMinimum(Calendar.WEEK_OF_YEAR) ||
                        index + 1 > calendar.getActualMaximum(Calendar.WEEK_OF_YEAR)) {
                    throw new IllegalArgumentException("Week index " + index + " out of range.");
                }
            }

            calendar.set(Calendar.WEEK_OF_YEAR, index + 1);

            // Monday is set so the date is the first day of the requested week.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            sanitiseCalendar(calendar);
            break;

        case 610: // month
            calendar.set(Calendar.MONTH, index);
            break;

        case 608: // quarter
            // Quarter 2 maps to month 6, July. Indices above 3 give month 12 or more, which a
            // lenient calendar carries into later years.
            int test = 3 * index;

            calendar.set(Calendar.MONTH, test);
            break;

        case 604: // half year
            int lindex = 6 * index;

            calendar.set(Calendar.MONTH, lindex);
            break;

        case 602: // year
            if (calendar.isLenient() == true) {
                // Only a lenient calendar accepts a non-zero index, treating it as a count of
                // years to add.
                calendar.add(Calendar.YEAR, index);
            } else if (index != 0) {
                throw new IllegalArgumentException
                        ("There is only one year (indexed 0) in a year");
            }
            break;

        case 203: // minute
            // This inverts getPeriodIndex: 1530 gives day 1, hour 1, minute 30.
            int dayIndex = index / MINUTES_PER_DAY;
            int hoursIndex = (index - dayIndex * MINUTES_PER_DAY) / 60;
            int minutesIndex = index - dayIndex * MINUTES_PER_DAY - hoursIndex * 60;

            calendar.set(Calendar.DAY_OF_YEAR, dayIndex + 1);
            calendar.set(Calendar.HOUR_OF_DAY, hoursIndex);
            calendar.set(Calendar.MINUTE, minutesIndex);
            break;

        default:
            throw new IllegalArgumentException("Unknown frequency code");
        }
    }

    /**
     * Advances the calendar <code>calendar</code> by <code>number</code> periods of
     * <code>frequency</code>.
     *
     * @param calendar to be advanced.
     * @param frequency a frequency code.
     * @param number to be multiplied with {@code frequency}.
     *
     * @see java.util.Calendar#add(int,int)
     */
    protected static void advanceCalendar(Calendar calendar, int frequency, int number) {
        CalendarHelper.advanceCalendar(calendar, frequency, number);
    }

    /**
     * Computes an index for a given date with respect to a passed begin date.
     *
     * @param freq defines the period used to compute the index.
     * @param begin the begin of the interval.
     * @param date for which the index is calculated / looked for.
     * @return the index of {@code date} counted in periods from {@code begin}.
     *
     * @see #advanceCalendar
     */
    protected static int computeIndex(int freq, Calendar begin, Date date) {
        CalendarSearch calendarSearch = new CalendarSearch(freq, begin);
        return calendarSearch.findIndex(date);
    }

    /**
     * Truncates the calendar to the start of the period of the given frequency
     * which contains its date.
     *
     * @param calendar recycled,
     * @param freq a frequency code.
     *
     * @see Calendar#setFirstDayOfWeek
     * @see Calendar#getFirstDayOfWeek
     */
    public static void projectCalendar(Calendar calendar, int freq) {
        // Every field is read before clear(), which erases them all.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int isoWeek = calendar.get(Calendar.WEEK_OF_YEAR);
        int weekYear = getPeriodYear(calendar, 616);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Fields left unset after clearing take their minimum, so the result is the period's first
        // instant.
        calendar.clear();

        switch (freq) {
        case 102: // day
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            break;

        case 203: // minute
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            break;

        case 602: // year
            calendar.set(Calendar.YEAR, year);
            break;

        case 604: // half year
            calendar.set(Calendar.YEAR, year);
            // Month 8 (September) gives 6 (July). Month 5 gives 0.
            calendar.set(Calendar.MONTH, month / 6 * 6);
            break;

        case 608: // quarter
            calendar.set(Calendar.YEAR, year);
            // Month 4 gives 3 and month 11 gives 9.
            calendar.set(Calendar.MONTH, month / 3 * 3);
            break;

        case 610: // month
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            break;

        case 616: // week
            calendar.set(Calendar.YEAR, weekYear);
            calendar.set(Calendar.WEEK_OF_YEAR, isoWeek);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            sanitiseCalendar(calendar);
            break;

        default:
            throw new IllegalArgumentException("Unknown frequency code");
        } // switch
    }

    /**
     * Projects the calendar onto its day.
     *
     * @param calendar the calendar to be modified.
     *
     * @see CalendarHelper#dayProjectCalendar
     * @see #sanitiseCalendar
     */
    public static void dayProjectCalendar(Calendar calendar) {
        CalendarHelper.dayProjectCalendar(calendar);
    }

    /**
     * Sanitises the week-of-year/day-of-week fields of the {@link Calendar Calendar}.
     *
     * @param calendar the calendar to be modified.
     *
     * @see CalendarHelper#sanitiseCalendar
     * @see #dayProjectCalendar
     */
    private static void sanitiseCalendar(Calendar calendar) {
        CalendarHelper.sanitiseCalendar(calendar);
    }

    static Class loadClass(java.lang.String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * This must stay without an initializer; the static block above sets it first.
     */
    static Class abstractRegularIntervalClass;
    
}
