package Int.ecb.logging;

/**
 * Writes records to System.err, with a SimpleFormatter and the level INFO unless set otherwise
 * (e.g. through Int.ecb.logging.ConsoleHandler.level and .formatter in the logging
 * configuration read by the LogManager).
 */

//-------
// Class
//-------
public class ConsoleHandler extends StreamHandler
{
	//---------------------------
	// Constructors & Destructors
	//---------------------------

	public ConsoleHandler()
	{
		super();
		setLevel( Level.INFO );
		setOutputStream( System.err );
	}

	//------------------------
	// Public/Protected Class
	//------------------------

	/**
	 * Flush only: System.err stays open for the rest of the program.
	 * 
	 * @see Int.ecb.logging.Handler#close()
	 */
	public void close()
	{
		flush();
	}
}
