package Int.ecb.logging;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Writes records to the file named by Int.ecb.logging.FileHandler.pattern in the logging
 * configuration read by the LogManager (default java.log in the working directory), appending to
 * what is there.
 */

//-------
// Class
//-------
public class FileHandler extends StreamHandler
{
	//---------------------------
	// Constructors & Destructors
	//---------------------------

	public FileHandler() throws FileNotFoundException
	{
		super();
		String pattern = LogManager.getLogManager().getProperty( getClass().getName() + ".pattern" );
		setOutputStream( new FileOutputStream( pattern == null ? "java.log" : pattern.trim(), true ) );
	}
}
