package Int.ecb.logging;

/**
 * Filter class for exceptions.
 * 
 * Allows only records which include an exception to pass through the filter. To
 * log these records, The filter must be set on handlers through
 * Handler.setFilter( new ThrowableFilter() ).
 */

//-------
// Class
//-------
public class ThrowableFilter implements Filter
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see Int.ecb.logging.Filter#isLoggable(Int.ecb.logging.LogRecord)
	 */
	public boolean isLoggable( LogRecord record )
	{
		// Only getThrown() decides; the filter holds no state, so one instance can serve several
		// handlers.
		if ( record.getThrown() != null ) {
			return true;
		} else {
			return false;
		}
	}
}
