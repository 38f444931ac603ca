/*
 * Filter condition that accepts only cubes whose interval is non-null and equal to the interval
 * given at construction; every other object is rejected.
 */
package Int.ecb.gesmescb.util;

public class IntervalEqualsCondition implements Int.ecb.gesmescb.util.FilterIterator.Condition {

    private final Int.ecb.gesmescb.time.RegularInterval interval;


    /**
     * Constructor for IntervalEqualsCondition.
     */
    public IntervalEqualsCondition(final Int.ecb.gesmescb.time.RegularInterval interval) {
        super();
        this.interval = interval;
        // Checked right after assignment; a null interval throws here, so accept can call equals
        // on the field without a null check.
        if ( null == interval ) {
            throw new NullPointerException(
                "Trying to create an IntervalEqualsCondition with null interval."
            );
        }
    }


    public boolean accept(final Object object) {
        if ( object instanceof Int.ecb.gesmescb.AbstractCube ) {
            final Int.ecb.gesmescb.AbstractCube cube = (Int.ecb.gesmescb.AbstractCube)object;
            final Int.ecb.gesmescb.time.RegularInterval range = cube.getInterval();
            // A cube without an interval is rejected rather than compared.
            return null != range && this.interval.equals(range);
        } else {
            return false;
        }
    }


    public String toString() {
        return new StringBuffer().append(super.toString()).append("( \"").append(this.interval).append("\" )").toString();
    }

}
