package Int.ecb.logging;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The default Formatter of a StreamHandler: two lines per record, first the time and the source
 * class and method, then the level and the message.
 * 
 * The stack trace of a thrown exception is not part of it; StreamHandler adds it when its level
 * is ALL.
 */

//-------
// Class
//-------
public class SimpleFormatter extends Formatter
{
	//-----------------------
	// Private Instance Data
	//-----------------------

	private final String			lineSeparator	= System.getProperty(
															"line.separator", "\n" );
	private final SimpleDateFormat	dateFormat		= new SimpleDateFormat(
															"yyyy-MM-dd HH:mm:ss.SSS" );

	//------------------------
	// Public/Protected Class
	//------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see Int.ecb.logging.Formatter#format(Int.ecb.logging.LogRecord)
	 */
	public synchronized String format( LogRecord record )
	{
		StringBuffer sb = new StringBuffer();

		sb.append( dateFormat.format( new Date( record.getMillis() ) ) );
		if ( record.getSourceClassName() != null ) {
			sb.append( ' ' ).append( record.getSourceClassName() );
		}
		if ( record.getSourceMethodName() != null ) {
			sb.append( ' ' ).append( record.getSourceMethodName() );
		}
		sb.append( lineSeparator );
		sb.append( record.getLevel() ).append( ": " ).append( record.getMessage() );
		if ( record.getThrown() != null ) {
			sb.append( " [" ).append( record.getThrown() ).append( ']' );
		}
		sb.append( lineSeparator );
		return sb.toString();
	}
}
