package Int.ecb.logging;

/**
 * Handler for tests: it keeps the last record it was given to publish.
 */

//-------
// Class
//-------
public class TestHandler extends Handler
{
	//-----------------------
	// Private Instance Data
	//-----------------------

	private LogRecord	lastRecord;

	//------------------------
	// Public/Protected Class
	//------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see Int.ecb.logging.Handler#publish(Int.ecb.logging.LogRecord)
	 */
	public void publish( LogRecord record )
	{
		if ( isLoggable( record ) ) {
			lastRecord = record;
		}
	}

	/**
	 * @return the last record published, or null if there was none since close().
	 */
	public LogRecord getLastRecord()
	{
		return lastRecord;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Int.ecb.logging.Handler#close()
	 */
	public void close()
	{
		lastRecord = null;
	}
}
