package Int.ecb.gesmescb.time;

import java.util.Iterator;

/**
 * An {@link Interval} made of a whole number of consecutive base periods of one frequency (a
 * {@link FrequencyCodes frequency code}), starting at its begin date.
 *
 * @see AbstractRegularInterval
 * @see GregorianRegularInterval
 */
public interface RegularInterval extends Interval
{
    /**
     * Returns the frequency code of the base periods.
     */
    public int getFrequency();

    /**
     * Returns the number of base periods.
     */
    public int getSize();

    /**
     * Returns the year of the first base period.
     */
    public int getFirstPeriodYear();

    /**
     * Returns the index, within its year and counted from 0, of the first base period.
     */
    public int getFirstPeriodIndex();

    /**
     * Returns the regular interval of the single base period with the given index.
     */
    public RegularInterval computeBasePeriod(int index);

    /**
     * Returns the index of the given base period.
     */
    public int computeIndex(RegularInterval interval);

    /**
     * Iterates the base periods, each a {@link RegularInterval} of size 1.
     */
    public Iterator iterator();

    /**
     * Does the begin date fall on the start of a base period?
     */
    public boolean isAligned();
}
