package Int.ecb.gesmescb.time;

import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;

/**
* Regular interval built on top of the Gregorian calendar.
* This implementation contains the standard implementation for
* regular intervals. 
*/
public class GregorianRegularInterval extends AbstractRegularInterval {

	/**
	* The frequency of the interval.
	*/
	private final int frequency;
	
	/**
	* The begin date/time of the interval.
	*/
	private final Date begin;
	
	/**
	* The interval size in evenly fitting periods.
	*/
	private final int size;
	/**
	 * Cached Class for the exact-class test in equals, loaded on first use.
	 */
	static Class gregorianRegularIntervalClass;

	/**
	* Constructs a regular interval of known parameters.
	*
	* @param frequency the frequency to use
	* @param begin the begin date instance to use for beginning
	* @param size the number of periods to commit
	* @exception NullPointerException thrown if the begin date is null
	*/
	public GregorianRegularInterval(
		int frequency,
		Date begin,
		int size )
	{
		this.frequency = frequency;
		this.begin = begin;
		// The null check comes before any use of begin, so no instance with a null begin is ever
		// completed.
		if ( begin == null )
			throw new NullPointerException(
				"Trying to construct with null begin date."
			);
		this.size = size;
	}

	/**
	* Constructs a regular interval starting at the begin date,
	* its size computed from the number of periods of the
	* specified frequency up to the end date.
	*
	* @param frequency the frequency to use
	* @param begin the date to use for computing the start
	* @param end the date to use for computing the end
	* @exception NullPointerException thrown if any of the parameters is null
	*/
	public GregorianRegularInterval( int frequency, Date begin, Date end )
	throws 
		NullPointerException
	{
		final Calendar cal = createISOCalendar();
		cal.setTime( begin );
		
		this.frequency = frequency;
		this.begin = begin;
		if ( begin == null )
			throw new NullPointerException(
				"Trying to construct with null begin date."
			);
		if ( end == null )
			throw new NullPointerException(
				"Trying to construct with null end date."
			);
		// The size counts whole periods from begin to end. For example, WEEKLY from Mon 21 Dec
		// 1998 to Mon 9 Jun 2003 gives 233.
		this.size = computeIndex( frequency, cal, end );
	}
	
	/**
	* Constructs a regular interval with the known begin year and index.
	*
	* @param frequency the frequency to apply
	* @param firstPeriodYear the year of the first period
	* @param firstPeriodIndex the index of the first period 
	* relative to the specified year
	* @param size the interval size in evenly fitting periods
	* @exception IllegalArgumentException thrown if either the frequency is
	*		not valid or if the index could not be applied to the calendar
	*/
	public GregorianRegularInterval(
		int frequency,
		int firstPeriodYear,
		int firstPeriodIndex,
		int size
	) throws IllegalArgumentException
	{
		// computes the first day of this interval
		final Calendar cal = createISOCalendar();
		// Moves the calendar to the first instant of the period, or throws
		// IllegalArgumentException for an unknown frequency or an index that cannot be applied.
		setCalendar(
			cal,
			frequency,
			firstPeriodYear,
			firstPeriodIndex
		);
		
		this.frequency = frequency;
		this.begin = cal.getTime();
		this.size = size;
	}

	/**
	* Convenience constructor to initiate a regualar interval
	* from another regular interval.
	* No check is made, the specifed interval is taken "as is".
	*
	* @param interval the interval to copy
	*/
	public GregorianRegularInterval( RegularInterval interval ) {
		// The values are taken without checks, so any inconsistency in the source interval carries
		// over.
		this(
			interval.getFrequency(),
			interval.getBegin(),
			interval.getSize()
		);
	}
	
	/**
	* Returns the frequency of the regular interval.
	*
	* @return the frequency used to split the interval into evenly fitting intervals
	*/
	public int getFrequency() {
		return frequency;
	}
	
	/**
	* Returns the beginning date from which the
	* span described by this interval is located.
	* Note that this is not necessarily the begin date of the base frame
	* in which the regular interval is nested (consider a WEEKLY
	* interval I in a MONTHLY frame F starting 
	* <code>i1.begin &gt; f.begin</code>).
	*
	* @return the beginning date specified
	*/
	public Date getBegin() {
		return begin;
	}
	
	/**
	* Returns the number of evenly fitting periods of the specified frequency. 
	*
	* @return the size of the regular interval in evenly fitting periods
	*/
	public int getSize() {
		return size;
	}
	
	/**
	* Compares the specified object with this one for equality.
	* This is true iff the two objects are instances of 
	* the same class and {@link RegularInterval#equals} returns true.
	*
	* @return true if the two regular interval instances are equal
	* 		(and instances of the same class)
	*/
	public boolean equals( Object that ) {
		// Requires the exact class, so instances of subclasses are never equal to this class.
		if (
			that != null && that.getClass().equals(
				(	gregorianRegularIntervalClass == null
				?	gregorianRegularIntervalClass =
						loadClass(
							"Int.ecb.gesmescb.time.GregorianRegularInterval"
						)
				:	gregorianRegularIntervalClass
				)
			)
		)
			return (
				super.equals(that)
			);
		else
			return false;
	}
	
	/**
	* Searches the frequencies from coarsest to finest for a regular
	* interval spanning exactly from begin to end
	* (and aligned, if required).
	*
	* @return the first interval found, or null if none matches
	*/
	public static RegularInterval searchCover(
		final Date begin,
		final Date end,
		boolean requireAligned )
	{
		// Ordered from coarsest to finest, so the first match found is the coarsest frequency that
		// fits.
		final int[] freqs = {
			FrequencyCodes.ANNUAL,
			FrequencyCodes.SEMIANNUAL,
			FrequencyCodes.QUARTERLY,
			FrequencyCodes.MONTHLY,
			FrequencyCodes.WEEKLY,
			FrequencyCodes.DAILY,
			FrequencyCodes.MINUTELY
		};
		RegularInterval cover;
		for ( int i = 0 ; i < freqs.length ; i++ )
		try {
			cover =
				new GregorianRegularInterval(
					freqs[ i ],
					begin,
					end
				);
			// Candidates whose whole periods do not reach exactly to end, or that are not aligned
			// when alignment is required, are skipped.
			if (
					!begin.equals( cover.getBegin() )
				||	!end.equals( cover.getEnd() )
				||	requireAligned && !cover.isAligned()
			)
				continue;
			return cover;
		}
		catch (NoSuchElementException e) {
			// no interval of this frequency, try the next one
		}
		
		// Reached when no frequency, not even MINUTELY, gives an exact cover.
		return (null);
	}
	/**
	* Loads the class with the given name.
	*/
	static Class loadClass( String className ) {
		// The checked exception is wrapped in an Error, so the lazy lookup in equals needs no try
		// block.
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
}
