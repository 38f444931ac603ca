package Int.ecb.logging;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Write output to an OutputStream using a PrintWriter.
 * 
 * Records are formatted before being written, but are not buffered.
 */

//-------
// Class
//-------
public abstract class StreamHandler extends Handler
{
	//-----------------------
	// Private Instance Data
	//-----------------------

	private PrintWriter		pw;
	/**
	 * The head is written once per stream, before the first published record, and this flag is
	 * reset whenever a new stream is set.
	 */
	private boolean			isFirstRecord;

	//---------------------------
	// Constructors & Destructors
	//---------------------------

	/**
	 * Create a StreamHandler with a null OutputStream
	 */
	public StreamHandler()
	{
		// No stream is set here, so publish, flush and close do nothing until a subclass calls
		// setOutputStream.
		super( new SimpleFormatter() );
		isFirstRecord = true;
	}

	/**
	 * Create a StreamHandler with the given Formatter and OutputStream.
	 * 
	 * @param out
	 *            The OutputStream to which to print the log output.
	 * @param formatter
	 *            The Formatter to use.
	 */
	public StreamHandler( OutputStream out, Formatter formatter )
	{
		super( formatter );
		setOutputStream( out );
		isFirstRecord = true;
	}

	//------------------------
	// Public/Protected Class
	//------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see Int.ecb.logging.Handler#close()
	 */
	public void close()
	{
		// run the formatter's tail method
		if ( pw != null ) {
			// The formatter's tail goes to the stream before it is closed; with no stream set,
			// nothing is written.
			pw.print( getFormatter().getTail( this ) );
			pw.close();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Int.ecb.logging.Handler#flush()
	 */
	public void flush()
	{
		if ( pw != null ) {
			pw.flush();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Int.ecb.logging.Handler#publish(Int.ecb.logging.LogRecord)
	 */
	public void publish( LogRecord record )
	{
		if ( ( pw != null ) & isLoggable( record ) ) {
			// print head if it's the first one to be logged
			if ( isFirstRecord ) {
				pw.print( getFormatter().getHead( this ) );
				isFirstRecord = false;
			}
			// print simple output
			pw.print( getFormatter().format( record ) );
			// print stack trace if level is ALL and record has one
			if ( super.getLevel() == Level.ALL )
				if ( record.getThrownBackTrace() != null ) {
					// The back trace follows the formatted record and is printed only when this
					// handler's own level is ALL.
					pw.print( record.getThrownBackTrace()
							+ System.getProperty( "line.separator", "\n" ) );
				}
			// The stream is flushed after every record, so output is not held back between
			// records.
			pw.flush();
		}
	}

	/**
	 * Set a OutputStream as a destination for the log output.
	 * 
	 * @param out
	 *            The destination OutputStream to log to.
	 */
	protected void setOutputStream( OutputStream out )
	{
		// The old stream gets its tail and is closed before being replaced; the new stream then
		// gets its own head.
		if ( pw != null ) {
			flush();
			close();
		}
		pw = new PrintWriter( out );
		isFirstRecord = true;
	}
}
