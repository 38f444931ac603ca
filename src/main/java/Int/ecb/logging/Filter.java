package Int.ecb.logging;

/**
 * Decides, beyond the level, whether a handler publishes a record. Set on a handler through
 * Handler.setFilter().
 */

//-----------
// Interface
//-----------
public interface Filter
{
	/**
	 * @param record
	 *            The record to check.
	 * @return true if the record should be published.
	 */
	public boolean isLoggable( LogRecord record );
}
