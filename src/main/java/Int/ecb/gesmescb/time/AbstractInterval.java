package Int.ecb.gesmescb.time;

import java.util.Date;

/**
 * Base implementation of the {@link Interval Interval} interface.
 * The {@link #contains(Date) contains} and {@link #compareTo(Object)
 * compareTo} methods of this class provide default implementations which can in some
 * concrete subclasses be replaced with more efficient versions. The
 * different versions must be strictly equivalent though.
 *
 * <p/> This class also provides convenient static methods for the comparison
 * and conversion of intervals. The term <b>strict sub-interval</b> is used
 * to denote an interval {@code i0} which is contained
 * in another interval {@code i1} such that {@code i0} and {@code i1} are not
 * equal. The term <b>weak sub-interval</b> is used to denote an interval
 * {@code i0} which is contained in another interval {@code i1} such that
 * {@code i0} and {@code i1} are equal. When we just refer to a
 * <b>sub-interval</b> the term means a weak sub-interval.
 *
 * <p/> Likewise, the term <b>strict super-interval</b> will denote an interval
 * {@code i0} which contains another interval {@code i1} such that
 * {@code i0} and {@code i1} are not equal. The term <b>weak
 * super-interval</b> will denote an interval {@code i0} which contains
 * another interval {@code i1} such that {@code i0} and {@code i1} are
 * equal. When we just refer to a <b>super-interval</b> the term means a weak
 * super-interval.
 *
 */
public abstract class AbstractInterval implements Interval {

    protected AbstractInterval() {
        // declared only to restrict access.
    }

    /**
     * Default (but possibly inefficient) implementation of {@code contains}.
     * @param date the date to be looked for in this interval.
     */
    public boolean contains(Date date) {
        // Half-open: begin is inclusive and end exclusive, so (2, 4) contains 2 and 3 but not 4.
        // When end is not after begin, no date is contained.
        return (getBegin().compareTo(date) <= 0) && (getEnd().compareTo(date) > 0);
    }

    /**
     * Default forwarding implementation of {@code compareTo} to
     * {@link #compareTo(Interval) compareTo(Interval)}.
     * @param obj the comparand.
     */
    public int compareTo(Object obj) throws ClassCastException {
        // A non-Interval argument fails here with ClassCastException rather than returning a
        // result.
        return compareTo((Interval) obj);
    }

    /**
     * The default implementation of this method compares the {@code begin} and {@code end} field
     * of {@code this} and {@code obj} lexically: the begin fields of the two intervals are compared
     * first. If they are equal (compare to 0), the two end fields are compared and their comparison
     * result is returned. If the two begin fields are not equal, then the comparison of the two
     * begin fields is returned.
     * @param obj the comparand.
     */
    public int compareTo(Interval obj) {
        // Begins decide whenever they differ. Ends only break ties, so (0, 1) sorts before (0, 3).
        int rv = getBegin().compareTo(obj.getBegin());
        if (rv != 0) {
            return rv;
        } else {
            return getEnd().compareTo(obj.getEnd());
        }
    }

    /**
     * Convenience method to compare for identity on equivalence classes of intervals.
     * @param obj0 intervals compared to {@code obj1}.
     * @param obj1 other instance compared to {@code obj0}.
     * @return {@code true} if {@code obj0} and {@code obj1} are intervals
     * with the same {@code begin} and {@code end} fields. {@code false} otherwise.
     */
    public static boolean equals(Interval obj0, Interval obj1) {
        // This looks only at begin and end. Intervals of different types spanning the same dates
        // are equal here.
        return (obj0.getBegin().equals(obj1.getBegin())) &&
                (obj0.getEnd().equals(obj1.getEnd()));
    }

    /**
     * The default hash code for intervals. It is in general not stable with respect
     * to interval shifting. It is formed by the XOR of the hash code of the
     * {@code begin} and {@code end} fields:
     * <pre><code>hashCode() == begin.hashCode() ^ end.hashCode()</code></pre>
     */
    public int hashCode() {
        // This hash uses only begin and end, so it agrees with the static equals. Swapping begin
        // and end gives the same hash.
        return getBegin().hashCode() ^ getEnd().hashCode();
    }

    /**
     * A printable description of this instance.
     */
    public String toString() {
        StringBuffer rv = new StringBuffer()
                .append(getClass().getName())
                .append("(from ")
                .append(getBegin())
                .append(" to ")
                .append(getEnd())
                .append(")");

        return rv.toString();
    }

}
