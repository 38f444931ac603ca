package Int.ecb.logging;

/**
 * Receives log records from a Logger or from the LogManager's global handlers and writes them
 * somewhere.
 * 
 * A handler passes a record on when the record's level is at least the handler's level (ALL by
 * default, OFF passes nothing) and its filter, if any, accepts the record. Subclasses call
 * isLoggable in publish.
 */

//-------
// Class
//-------
public abstract class Handler
{
	//-----------------------
	// Private Instance Data
	//-----------------------

	private Level		level	= Level.ALL;
	private Formatter	formatter;
	private Filter		filter;

	//---------------------------
	// Constructors & Destructors
	//---------------------------

	/**
	 * Create a Handler without a Formatter.
	 */
	protected Handler()
	{
	}

	/**
	 * Create a Handler that formats its records with the given Formatter.
	 * 
	 * @param formatter
	 *            The Formatter to use.
	 */
	protected Handler( Formatter formatter )
	{
		this.formatter = formatter;
	}

	//------------------------
	// Public/Protected Class
	//------------------------

	/**
	 * Write the record if it is loggable.
	 * 
	 * @param record
	 *            The record to publish.
	 */
	public abstract void publish( LogRecord record );

	/**
	 * Write out anything held back. Does nothing here.
	 */
	public void flush()
	{
	}

	/**
	 * Release the handler's output; it is not used afterwards.
	 */
	public abstract void close();

	public void setLevel( Level newLevel )
	{
		level = newLevel;
	}

	public Level getLevel()
	{
		return level;
	}

	public void setFormatter( Formatter newFormatter )
	{
		formatter = newFormatter;
	}

	public Formatter getFormatter()
	{
		return formatter;
	}

	/**
	 * Set the filter asked by isLoggable; null lets every record through.
	 * 
	 * @param newFilter
	 *            The filter, e.g. a ThrowableFilter.
	 */
	public void setFilter( Filter newFilter )
	{
		filter = newFilter;
	}

	/**
	 * Check the record against this handler's level and filter.
	 * 
	 * @param record
	 *            The record to check.
	 * @return true if the record should be published.
	 */
	public boolean isLoggable( LogRecord record )
	{
		if ( level == Level.OFF
				|| record.getLevel().intValue() < level.intValue() ) {
			return false;
		}
		return filter == null || filter.isLoggable( record );
	}
}
