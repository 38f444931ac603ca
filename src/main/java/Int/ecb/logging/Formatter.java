package Int.ecb.logging;

/**
 * Turns log records into text for a Handler.
 * 
 * Handlers write the head before the first record and the tail when they are closed.
 */

//-------
// Class
//-------
public abstract class Formatter
{
	/**
	 * Format one record.
	 * 
	 * @param record
	 *            The record to format.
	 * @return the text to write, including its line end.
	 */
	public abstract String format( LogRecord record );

	/**
	 * Text written before the first record; empty here.
	 * 
	 * @param h
	 *            The handler writing it.
	 */
	public String getHead( Handler h )
	{
		return "";
	}

	/**
	 * Text written when the handler is closed; empty here.
	 * 
	 * @param h
	 *            The handler writing it.
	 */
	public String getTail( Handler h )
	{
		return "";
	}
}
