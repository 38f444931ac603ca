package Int.ecb.gesmescb.time;

/**
* Binary search strategy over the base periods of a regular interval.
*/
final class BasePeriodSearch extends BinarySearch {
	
	/**
	* The interval in which to search.
	*/
	private final RegularInterval interval;
	
	/**
	* The last-on-zero-side period. 
	* This is maintained as an optimization 
	* in order to avoid recomputation of
	* periods.
	*/
	private transient RegularInterval lastOnZeroSide;
	/**
	* The last-on-zero-side index.
	* This is maintained as an optimization 
	* in order to avoid recomputation of
	* periods.
	*/
	private transient int lastOnZeroSideIndex;
	
	/**
	* Creates a search over the specified interval.
	*
	* @param interval the interval in which to search
	*/
	public BasePeriodSearch ( RegularInterval interval ) {
		super();
		this.interval = interval;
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
	public int findIndex ( final Object target ) {
		// Each search starts from the interval itself rather than from a period cached by an
		// earlier search.
		lastOnZeroSide = null;
		lastOnZeroSideIndex = 0;
		return super.findIndex( target );
	}
	
	/**
	* Compare base period to target base period.
	*
	* @param index the current index
	* @param target the search target instance
	* @return the result of the comparison
	*/
	protected int compareTo (
		final int index,
		final Object target)
	{
		RegularInterval guess;
		// A cached period is reused by stepping the offset: with index 8 cached, probe 10 computes
		// computeBasePeriod(2) from it instead of 10 periods from the origin.
		if ( lastOnZeroSide != null ) {
			//potential last guesses
			if ( index == lastOnZeroSideIndex )
				// last was the same
				guess = lastOnZeroSide;
			else
				guess =
					lastOnZeroSide.computeBasePeriod(
						index - lastOnZeroSideIndex
					);
		}
		else
			// no last guess, compute directly
			guess = interval.computeBasePeriod( index );
		
		final int cmpv = guess.compareTo( target );
		
		// Only probes that lie between index 0 and the target are cached. Those at or above zero
		// must not be after the target, and those at or below zero must not be before it.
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
