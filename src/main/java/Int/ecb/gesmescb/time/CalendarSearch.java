package Int.ecb.gesmescb.time;

import java.util.Calendar;
import java.util.Date;

/**
* Search strategy comparing Calendar instances, advanced
* by a frequency, to a target {@link Date}.
*/
final class CalendarSearch extends BinarySearch {
	
	/**
	* The Calendar from which to compare from.
	*/
	private final Calendar calendar;
	
	/**
	* The frequency with which the Calendar instances 
	* are advanced in search.
	*/
	private final int frequency;

	/**
	* Temporarily used Calendar instance to avoid advancing 
	* from the reference instance.
	*/
	private transient Calendar lastOnZeroSide;
	/**
	* The index to the last Calendar instance that 
	* was used to compare results against.
	*/
	private int lastOnZeroSideIndex;
	
	
	/**
	* Creates a search starting from the specified calendar.
	*
	* @param frequency the frequency to use
	* @param calendar the Calendar to use as a base
	*/
	public CalendarSearch (
		final int frequency,
		final Calendar calendar )
	{
		super();
		this.calendar = calendar;
		this.frequency = frequency;
	}
	
	/**
	* Search for the base period index
	* of the specified target instance.
	* This implementation initialises the
	* optimisation information used previously.
	*
	* @param target the target to search for
	* @return the base period index for the target object
	*/
	public int findIndex ( Object target ) {
		// Each search starts again from the base calendar at index 0.
		this.lastOnZeroSide = null;
		this.lastOnZeroSideIndex = 0;
		return super.findIndex( target );
	}
	
	/**
	* Compare the calendar to the guess (date)
	* for date instances.
	*
	* @param index the current guess index of search
	* @param target the search target instance
	* @return a number indicating whether this calendar object
	* is before or after the representation of a date
	*/
	protected int compareTo ( int index, Object target ) {
		// The target must be a Date, or the cast throws ClassCastException.
		return
			compareTo(
				index,
				(Date)target
			);
	}

	/**
	* Strongly typed method for comparing the calendar with a date.
	*
	* @param index the current guess index of search
	* @param target the search target instance
	* @return a number indicating whether this calendar object
	* is before or after the particular date
	*/
	private int compareTo ( final int index, final Date target ) {
		// initialise lastOnZeroSide
		if ( lastOnZeroSide == null ) {
			// Cloned so that searching never changes the base calendar. The clone stands for index
			// 0.
			lastOnZeroSide = (Calendar)calendar.clone();
			lastOnZeroSideIndex = 0;
		}
		// compute calendar instance
		Calendar guess;
		if ( index == lastOnZeroSideIndex )
			// index is the same as one just before, 
			// nothing to advance
			guess = lastOnZeroSide;
		else {
			// Work on a clone: the cached calendar may be reused by later probes and must not be
			// advanced in place.
			guess = (Calendar)lastOnZeroSide.clone();
			// Advance by the distance from the cached index. With 16 cached, probe 12 advances by
			// -4.
			AbstractRegularInterval.advanceCalendar(
				guess,
				frequency,
				index - lastOnZeroSideIndex
			);
		}

		// Compares instants, so fields that differ but resolve to the same time compare as equal.
		final int cmpv = guess.getTime().compareTo( target );
		
		// Same caching rule as the base-period search: only probes between index 0 and the target
		// are kept.
		if (( index >= 0 && cmpv <= 0 )
		||	( index <= 0 && cmpv >= 0 ))
		{
			// this guy is good and should be in the optimization cache!
			lastOnZeroSide = guess;
			lastOnZeroSideIndex = index;
		}
		
		return cmpv;
	}
}
