package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.error.ErrorWatcher;

/**
 * Exception that is thrown to identify errors during reading from an EDIFACT
 * input source.
 * The EDIFACT input source is a {@link java.io.Reader Reader}.
 * The severity is one of warning, error, or failure.
 */
class EDIFACTReadException 
extends Exception
{

	/**
	 * For Serializable compliance.
	 */
	private static final long serialVersionUID = -2644088502256260046L;

	/** Position in the reader where the error occurred */
	private final long		position;

	/** Line number when the error occurred */
	private final long		line;

	/** Column number when the error occurred */
	private final long		column;

	/** 
	 * Text sample to describe the error.
	 * Can be any text, for example between the error position and the next
	 * recovery point.
	 */
	private final String	text;

	/**
	 * Error severity of this error.
	 */
	private final int		severity;

	


	/**
	 * Construct and record error information.
	 * 
	 * @throws NullPointerException	if <code>description</code> or
	 * 		<code>text</code> is a null pointer
	 * @throws IllegalArgumentException	if <code>severity</code> is not
	 * 		in the range 1..3
	 */
	public EDIFACTReadException(
		String description,
		long position, 
		long line, 
		long column, 
		String text, 
		int severity)
	throws NullPointerException, IllegalArgumentException
	{
		// The null checks follow the super call, which must come first, and they throw before the
		// object can be used.
		super(description);
		if (null == description)
			throw new NullPointerException(
				"Attempt to construct an EDIFACTReadException with null description.");
		if (null == text)
			throw new NullPointerException(
				"Attempt to construct an EDIFACTReadException with null text sample.");
		// Only codes 1..3 are accepted; these are the codes getSeverity documents as ErrorWatcher
		// WARNING, ERROR and FAILURE.
		if (severity < 1 || 
			3 < severity)
			throw new IllegalArgumentException(
				"Severity code is neither of WARNING, ERROR, or FAILURE.");
		// Position, line and column are stored unchecked, and any long value is accepted.
		this.position = position;
		this.line = line;
		this.column = column;
		this.text = text;
		this.severity = severity;
	}




	/**
	 * Return the reader position where the error occurred.
	 * 
	 * @return	reader position
	 */
	public long getPosition()
	{
		return position;
	}




	/**
	 * Return the line at which the error occurred.
	 * 
	 * @return	line number in the current data stream
	 */
	public long getLine()
	{
		return line;
	}




	/**
	 * Return the column where the error occurred.
	 *
	 * @return	column number in the current line
	 */
	public long getColumn()
	{
		return column;
	}




	/**
	 * Return the text that defines the error.
	 * 
	 * @return	text sample
	 */
	public String getText()
	{
		return text;
	}




	/**
	 * Return the error severity.
	 * 
	 * @return	<code>ErrorWatcher.{WARNING|ERROR|FAILURE}</code>
	 */
	public int getSeverity()
	{
		return severity;
	}




	/**
	 * Return a description of the exception.
	 * 
	 * @return	description
	 */
	public String toString()
	{
		// The severity is used as the lookup key in the translator and was range-checked at
		// construction.
		return super.toString()
			+ ": position = " + position
			+ ", line = " + line
			+ ", column = " + column
			+ ", text = \"" + text
			+ "\", severity = \"" + (String)ErrorWatcher.SEVERITY_TRANSLATOR.get(severity) + '"';
	}

}
