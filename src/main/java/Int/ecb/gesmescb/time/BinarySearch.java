package Int.ecb.gesmescb.time;

/**
 * Searches an unbounded, ordered sequence of candidates addressed by index (negative ones
 * included) for a target: the sequence is probed outwards from index 0 in growing steps until the
 * target is bracketed, then halved.
 */
abstract class BinarySearch
{
    protected BinarySearch()
    {
    }

    /**
     * Compares the candidate with the given index to the target.
     *
     * @return negative, zero or positive as the candidate lies before, at or after the target.
     */
    protected abstract int compareTo(int index, Object target);

    /**
     * Returns the greatest index whose candidate does not lie after the target: the index of the
     * target itself where a candidate equals it.
     */
    public int findIndex(final Object target)
    {
        int low;
        int high;

        if (compareTo(0, target) <= 0) {
            low = 0;
            high = 1;
            while (compareTo(high, target) <= 0) {
                low = high;
                high *= 2;
            }
        } else {
            high = 0;
            low = -1;
            while (compareTo(low, target) > 0) {
                high = low;
                low *= 2;
            }
        }
        // now candidate(low) <= target < candidate(high)
        while (high - low > 1) {
            final int middle = low + (high - low) / 2;
            if (compareTo(middle, target) <= 0) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return low;
    }
}
