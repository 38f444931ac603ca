package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.io.IOException;
import java.io.Writer;

/**
 * This class encapsulates a character buffer and a specific writer in
 * order to
 * <ol>
 * <li>escape characters when written,
 * <li>truncate meaningless data components, and
 * <li>introduce new lines.
 * </ol>
 * To realise the cut fashion of the characters written into the buffer, the
 * state relates to three concepts:
 * <ul>
 * <li>Escapes are implicitly accounted so the client does not need to know
 * 		that they exist. They are modeled as a state boolean 
 * 		<code>escaped</code>.
 * <li>Strings of plus signs or colons are not written until an applicable
 * 		data character comes along in the stream.
 * 		The number of pending plus signs and colons are counted
 * 		individually in <code>pendingPlus</code> and <code>pendingColon</code>.
 * <li>New-line characters are not written as such, but a "pending-line-break"
 * 		flag is kept for viewing if the current output would normally be
 * 		supposed to start a new line.
 * 		A pending line break is written as the system line break when
 * 		an apostrophe character or a meaningful data character occurs in the
 * 		sequence.
 * </ul>
 * If the preference <code>maxColumn</code> is positive, output lines are
 * additionally wrapped after that many characters.
 */
class EDIFACTWriteBuffer
{

	/** 
	 * Default buffer size.
	 */
	private static final int DEFAULT_CAPACITY = 2048;

	/** 
	 * Line break of the current system.
	 */
	private static final String LINE_BREAK = System.getProperty("line.separator", "\n");

	/** Cached line break length */
	private static final int LINE_BREAK_LENGTH = LINE_BREAK.length();

	/** Writer for output */
	private final Writer	writer;

	/** 
	 * Pending plus signs; these are buffered and written as soon as a data 
	 * character is pushed.
	 */
	private int 			pendingPlus;

	/** 
	 * Pending colons signs; these are buffered and written as soon as a data
	 * character is pushed.
	 */
	private int				pendingColon;

	/** Will the next char be written escaped or not? */
	private boolean			escaped;

	/**
	 * The buffer itself.
	 * This is the main but unformatted buffer.
	 */
	private final char[]	buffer;

	/**
	 * Secondary buffer in which line breaks are inserted;
	 * null pointer if column limiting is not active.
	 */
	private final char[]	secondaryBuffer;



	/**
	 * Index on the buffer.
	 * Valid fill data reaches from 0 to top-1.
	 */
	private int				top;

	/**
	 * Are there any pending (= ignored) line breaks?
	 * Incoming line breaks are not written directly; instead the system line
	 * break is inserted before the next meaningful data item.
	 * Several successive line breaks result in a single one.
	 */
	private boolean			pendingLineBreak;

	/**
	 * Maximum column in a text line.
	 * Zero or negative (=less) numbers mean that this function is de-activated.
	 */
	private final int		maxColumn;

	/**
	 * Number of characters written in the current line.
	 */
	private int				columnCount;




	/**
	 * Construct object on the specified writer.
	 * 
	 * @param writer			writer object to which this filter shall stream data
	 * @param capacity			initial buffer capacity; the default capacity is
	 * 							used if not positive
	 * @param componentHelper	reference on the component's helper instance
	 * @throws NullPointerException	if <code>writer</code> is a null pointer
	 */
	public EDIFACTWriteBuffer(Writer writer, int capacity, ComponentHelper componentHelper)
	throws NullPointerException
	{
		this.writer = writer;
		if (writer == null)
			throw new NullPointerException("Construction of a "
				+ getClass().getName()
				+ " from a null pointer is inhibited.");

		columnCount = 0;

		// The preference is read as text with a default of "0", so leaving it unset disables
		// wrapping.
		String maxCol = componentHelper.getPreference("maxColumn", "0");
		int maxC = 0;
		try
		{
			maxC = Integer.parseInt(maxCol);
		}
		catch (NumberFormatException e)
		{
			// An unparsable value is logged and wrapping stays disabled, rather than failing
			// construction.
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"EDIFACTWriteBuffer()", "The EDIFACTWriter preference parameter maxColumn should be an integer number but is \"" + maxCol + "\".");
		}
		maxColumn = maxC;

		// Initialise instance members
		buffer = new char[capacity > 0 ? capacity : DEFAULT_CAPACITY];
		// The secondary buffer is sized for the worst case of one line break per maxColumn
		// characters plus one. For example capacity 2048, maxColumn 80 and "\n" give 2048 + 26 =
		// 2074.
		secondaryBuffer = maxColumn > 0 
			? new char[buffer.length + (buffer.length / maxColumn + 1) * LINE_BREAK_LENGTH]
			: null;

		top = 0;
		pendingColon = 0;
		pendingPlus = 0;
		escaped = false;
		pendingLineBreak = false;
	}




	/**
	 * Construct object on the specified writer, usings the default 
	 * capacity {@link #DEFAULT_CAPACITY}.
	 * 
	 * @param writer			writer object to which this filter shall stream data
	 * @param componentHelper	reference on the component's helper instance
	 * @throws NullPointerException	if <code>writer</code> is a null pointer
	 */
	public EDIFACTWriteBuffer(Writer writer, ComponentHelper componentHelper)
	throws NullPointerException
	{
		this(writer, DEFAULT_CAPACITY, componentHelper);
	}




	// **************************************************
	// Write procedures
	// **************************************************
	/**
	 * Perform an escaped write operation of a character string similar to
	 * {@link #writeRaw(String) writeRaw()}. The string may also contain 
	 * ":" or "+" character.
	 * 
	 * @param string	string to append to the stream
	 */
	public void writeEscaped(String string) throws IOException
	{
		writeEscaped(string, 0, string.length());
	}




	/**
	 * Perform an escaped write operation of a substring similar to
	 * {@link #writeRaw(String) writeRaw()}. The substring may also contain 
	 * ":" or "+" character.
	 *
	 * @param string	string which contains the substring
	 * @param start		first stream index that shall get written
	 * @param end		stream index after the final substring index
	 */
	public void writeEscaped(String string, int start, int end) throws IOException
	{
		for (int i = start; i < end; i++)
		{
			char c = string.charAt(i);
			writeEscaped(c);
		}
	}




	/**
	 * Perform an escaped write operation similar to
	 * {@link #writeRaw(char) writeRaw()}. The character may also be ":" or "+".
	 * 
	 * @param c		new character to append to the stream
	 */
	public void writeEscaped(char c) throws IOException
	{
		// All four special characters get a '?' prefix, which makes writeRaw pass them through
		// untruncated. For example "a:b" is written as "a?:b".
		if (c == ':' || c == '+' || c == '\'' || c == '?')
			writeRaw('?');
		writeRaw(c);
	}




	/**
	 * Write a newline character to the output stream.
	 * The line break is kept pending until the next meaningful character
	 * is written.
	 */
	public void newLine() throws IOException
	{
		writeRaw('\n');
	}




	/**
	 * Write a textual representation of a string to the output stream.
	 * The string is processed using the same rules as other strings.
	 *
	 * @param string	string to append to the stream
	 */
	public void writeRaw(String string) throws IOException
	{
		int stringLen = string.length();
		for (int i = 0; i < stringLen; i++)
		{
			writeRaw(string.charAt(i));
		}
	}




	/**
	 * Write a textual representation of an integer to the output stream.
	 * The integer is processed using the same rules as other strings.
	 *
	 * @param n		integer to append as decimal string to the stream
	 */
	public void writeRaw(int n) throws IOException
	{
		writeRaw(String.valueOf(n));
	}




	/**
	 * Perform a raw (= unescaped) write operation similar to
	 * {@link java.io.Writer#write Writer.write()}. Unless the character is
	 * escaped by a previous question mark, plus signs and colons are kept
	 * pending, an apostrophe drops pending plus signs and colons, and 
	 * newline characters are turned into a pending line break.
	 * 
	 * @param c		new character to append to the stream
	 */
	public void writeRaw(char c) throws IOException
	{
		if (escaped)
		{
			writeUntruncated(c);
			escaped = false;
		}
		else switch (c)
		{
			case '+':
				// A '+' discards pending colons, so trailing empty components of an element
				// vanish. For example "b:+:c" becomes "b+:c".
				pendingColon = 0;
				pendingPlus++;
				break;
			case ':':
				// Pending colons follow pending plus signs and are written in that order when data
				// arrives.
				pendingColon++;
				break;
			case '\'':
				pendingPlus = 0;		// 1. Reset the counting status
				pendingColon = 0;
				writeUntruncated(c);	// 2. Write the apostrophe character
				break;
			case '?':
				// The '?' is written at once, and the next character bypasses truncation, even a
				// newline.
				escaped = true;
				writeUntruncated(c);
				break;
			case '\n':
			case '\r':
				// CR and LF both only set the flag, so CR LF or several breaks in a row give one
				// line break. A break with no data after it is dropped, since close writes its
				// own.
				pendingLineBreak = true;
				break;
			default:
				writeUntruncated(c);
				break;
		}
	}




	/**
	 * Perform a write operation similar to
	 * {@link java.io.Writer#write Writer.write()} that appends a string to
	 * this writer.
	 * This method does not truncate unnecessary plus or colon signs but
	 * appends them to the stream as such.
	 * 
	 * @param string	new string to append to the stream
	 */
	public void writeUntruncated(String string)
	throws IOException
	{
		int stringLen = string.length();
		for (int i = 0; i < stringLen; i++)
		{
			writeUntruncated(string.charAt(i));
		}
	}




	/**
	 * Flush the buffer and terminate the output with a line break.
	 * The underlying writer is not closed.
	 */
	public void close()
	throws IOException
	{
		// 1. Flush the buffer and dump it to the writer
		flush();

		// 2. Finally write a line break; pending separators are dropped.
		writer.write(LINE_BREAK);
	}




	// **************************************************
	// Internal procedures
	// **************************************************
	/**
	 * Write all output buffer contents to the writer, inserting line breaks
	 * if column limiting is active.
	 * After a flush, the buffer is empty.
	 */
	protected void flush() 
	throws IOException
	{	
		// columnCount persists across flushes, so wrapping stays continuous across buffer
		// boundaries.
		if (maxColumn > 0)	// Column limiting active
		{
			int secondaryTop = 0;

			for (int i = 0; i < top; i++)
			{
				char cc = buffer[i];

				switch (cc)
				{
				// Line-break characters already in the data reset the column, and both characters
				// of "\r\n" do so.
				case '\n':
				case '\r':
					columnCount = 0;
					break;
				default:
					// Wrapping happens before the character that would exceed the limit, so a full
					// line holds exactly maxColumn characters; with 80, the 81st character starts
					// a new line.
					if (columnCount >= maxColumn)
					{
						for (int j = 0; j < LINE_BREAK_LENGTH; j++)
						{
							secondaryBuffer[secondaryTop++] = LINE_BREAK.charAt(j);
						}
						columnCount = 0;
					}
					columnCount++;
					break;
				}
				secondaryBuffer[secondaryTop++] = cc;
			}

			writer.write(secondaryBuffer, 0, secondaryTop);
		}
		else	// Column limiting inhibited
		{
			writer.write(buffer, 0, top);
		}

		// top is reset only after the writer call, so if the write throws, the buffered data
		// remains.
		top = 0;
	}




	/**
	 * Write a character without truncation.
	 * Any pending plus signs, colons and line break are written first,
	 * followed by the character itself.
	 * 
	 * @param c			new character to append to the stream
	 */
	private void writeUntruncated(char c)
	throws IOException
	{
		// The order is plus signs, then colons, then the line break, then the character, so
		// separators stay on the line they belong to and the break comes right before the data.
		while (pendingPlus > 0)
		{
			writeToBuf('+');
			pendingPlus--;
		}
		while (pendingColon > 0)
		{
			writeToBuf(':');
			pendingColon--;
		}
		if (pendingLineBreak)
		{
			for (int i = 0; i < LINE_BREAK_LENGTH; i++)
			{
				writeToBuf(LINE_BREAK.charAt(i));
			}
			pendingLineBreak = false;
		}
		writeToBuf(c);
	}




	/**
	 * Write a character to the buffer, flushing the buffer first if it
	 * is full.
	 * 
	 * @param c		new character to append to the stream
	 */
	private void writeToBuf(char c) throws IOException
	{
		// The buffer is flushed rather than grown, which keeps the fixed capacity that the
		// secondary buffer's size depends on.
		if (top >= buffer.length)
			flush();

		buffer[top++] = c;		
	}
}
