package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.FastStringBuffer;
import Int.ecb.logging.Level;

import java.io.IOException;
import java.io.Reader;

/**
 * This class encapsulates a character buffer and exchange protocol with
 * a backend reader that supplies the data for EDIFACTReader. It has the 
 * following functions:	
 * <ol>
 * <li>read data
 * <li>keep a read-ahead
 * <li>filter out control characters
 * <li>provide position, line and column numbers for all data items
 * </ol>
 */
class EDIFACTReadBuffer
{

	/** 
	 * Default buffer size.
	 */
	private static final int DEFAULT_CAPACITY = 1024;
								
	/** Reference on the component's helper instance */
	private final ComponentHelper	componentHelper;
	
	/** The reader that is used as input source for this instance */
	private final Reader		reader;

	/** The buffer itself */
	private char[]				buffer;

	/** Parts of the buffer, synchronized with <code>buffer</code> */
	private long[]				position, line, column;

	/** Number of characters in the buffer */
	private int					top;

	/** 
	 * Current index into the buffer.
	 * Any value 0..<code>index-1</code> is considered consumed.
	 */
	private int					index;

	/** Position in the input stream, as marked at buffer[top] */
	private long				topPosition;

	/** 
	 * Line marker.
	 * This is also the physical line count of input data.
	 */
	private long				topLine;

	/** Column in <code>topLine</code> for buffer[top] */
	private long				topColumn;

	/** Is there a pending CR? */
	private boolean				pendingCR;

	/**
	 * Output buffer used to store intermediate results.
	 * Making this a class member instead of a local variable tries to
	 * minimise array instantiations and garbage collection.
	 */
	private final FastStringBuffer	outputBuffer;




	/**
	 * Construct object with an empty buffer.
	 * 
	 * @param reader			reader object that can deliver new input text
	 * @param capacity			initial buffer capacity
	 * @param componentHelper	reference on the component's helper instance
	 * @throws NullPointerException	if <code>reader</code> is a null pointer
	 */
	public EDIFACTReadBuffer(Reader reader, int capacity, ComponentHelper componentHelper) 
	throws NullPointerException
	{
		// Argument validation
		this.componentHelper = componentHelper;
		this.reader = reader;
		if (reader == null)
			throw new NullPointerException("Construction of a "
				+ getClass().getName()
				+ " from a null pointer is inhibited.");
		// A zero or negative capacity falls back to the default of 1024 instead of failing.
		if (capacity < 1)
			capacity = DEFAULT_CAPACITY;

		// Initialise instance members
		buffer = new char[capacity];
		// These arrays run parallel to buffer: entry i holds the stream position, line and column
		// of buffer[i], so every shift or resize must apply to all four.
		position = new long[capacity];
		line = new long[capacity];
		column = new long[capacity];

		top = 0;
		index = 0;
		topPosition = 0;
		topLine = 0;
		topColumn = 0;
		pendingCR = false;
		outputBuffer = new FastStringBuffer();
	}




	/**
	 * Construct object with an empty buffer with the default capacity
	 * {@link #DEFAULT_CAPACITY}.
	 * 
	 * @param reader			reader object that can deliver new input text
	 * @param componentHelper	reference on the component's helper instance
	 * @throws NullPointerException	if <code>reader</code> is a null pointer
	 */
	public EDIFACTReadBuffer(Reader reader, ComponentHelper componentHelper) 
	throws NullPointerException
	{
		this(reader, DEFAULT_CAPACITY, componentHelper);
	}




	// *******************************************************
	// Content retrieval
	// *******************************************************
	/**
	 * Returns a single upcoming character from this buffer.
	 * The character is consumed from the buffer.
	 * 
	 * @return	character in Unicode or <code>-1</code> if the end of the
	 * 		stream is reached
	 * @throws IOException	if an IO error occurs on the EDIFACT reader stream
	 */
	public int readRawChar() throws IOException
	{
		// request(1) guarantees that buffer[index] is loaded; a char widened to int is never
		// negative, so it cannot be confused with -1.
		if (request(1))
			return buffer[index++];
		else
			return -1;
	}




	/**
	 * Return a single data component from the upcoming data.
	 * A data component is a string of Unicode characters that ends at the
	 * end of data or before a colon (:), plus sign (+), or
	 * apostrophe (') that is not escaped. Escape characters are kept in
	 * the returned value.
	 * This function is implemented as simple as possible for maximum 
	 * performance.
	 * 
	 * @return	upcoming string (that is not included in the buffer any 
	 * 		further), or <code>null</code> if the end of data is reached
	 * @throws IOException	if an underlying IO error occurs
	 */
	public String readRawComponent()
	throws IOException
	{
		int nextBoundary;
		boolean escaped = false;

		outputBuffer.clear();

		// End of data gives null, while an empty component between two adjacent separators gives
		// "".
		if (! request(1))	// End-of-data reached
			return null;
			
		// The outer loop reloads whenever a component runs past top, and escaped survives the
		// reload, so a '?' at the end of one read still protects a separator at the start of the
		// next.
		while (	request(1) && 
				(	(buffer[index] != ':' && buffer[index] != '+' && buffer[index] != '\'') 
					|| escaped ) )
		{
			// The scan covers only loaded data and stops at the first unescaped ':', '+' or
			// apostrophe, which is left unconsumed for the caller.
			for (nextBoundary = index; 
				 nextBoundary < top && 
				 ((buffer[nextBoundary] != ':' && buffer[nextBoundary] != '+' && buffer[nextBoundary] != '\'') || escaped);
				 nextBoundary++)
			{
				// '?' escapes the next character, including another '?'. For example "a?:b:"
				// yields "a?:b" and leaves index on the final ':'.
				if (escaped)
					escaped = false;
				else if (buffer[nextBoundary] == '?')
					escaped = true;
			}
			outputBuffer.append(buffer, index, nextBoundary - index);
			// index must advance before the next request, because request's compaction discards
			// everything before index.
			index = nextBoundary;
		}

		return outputBuffer.toString();
	}




	/**
	 * Return a single elementary data component from the upcoming data.
	 * This procedure calls {@link #readRawComponent readRawComponent()}
	 * and subsequently unescapes the component using the '?'.
	 * 
	 * @return	upcoming string (that is not included in the buffer any 
	 * 		further), or <code>null</code> if the end of data is reached
	 * @throws IOException	if an underlying IO error occurs
	 */
	public String readEscapedComponent() 
	throws IOException
	{
		String string = readRawComponent();

		// If there is no '?' there is nothing to unescape, and the raw string is returned as it
		// is.
		if (string != null && string.indexOf('?') >= 0)
		{
			int stringLen = string.length();

			outputBuffer.clear();

			int i;
			for (i = 0; i < stringLen; )
			{
				int next = string.indexOf('?', i);

				if (next >= 0)
				{
					// The text before each '?' is copied, followed by the next character taken
					// literally. For example "a??b?:c" becomes "a?b:c".
					outputBuffer.append(string, i, next - i);
					i = next + 1;
					// A trailing '?' with nothing after it is dropped.
					if (i < stringLen)
					{
						outputBuffer.append(string.charAt(i));
					}
					i++;
				}
				else
				{
					outputBuffer.append(string, i);
					i = stringLen;
				}
			}

			string = outputBuffer.toString();
		}

		return string;
	}




	// *******************************************************
	// Verification procedures
	// *******************************************************
	/**
	 * Try matching a certain character with the upcoming character, and
	 * if so, consume it.
	 * 
	 * @param c	character to match
	 * @return	<code>true</code> if the the character was consumed,
	 * 		<code>false</code> otherwise
	 * @throws IOException	if an IO error occurs when reading from the reader
	 */
	public boolean verifyRawChar(char c) throws IOException
	{
		if (request(1) && buffer[index] == c)
		{
			index++;
			return true;
		}
		return false;
	}




	/**
	 * Try matching an entire string with the upcoming characters, and
	 * if so, consume them.
	 * 
	 * @param string	string to match
	 * @return	<code>true</code> if the the string was consumed,
	 * 		<code>false</code> otherwise
	 * @throws IOException	if an IO error occurs when reading from the reader
	 */
	public boolean verifyRawString(String string)
	throws IOException
	{
		int stringLen = string.length();

		// Characters are compared only after the full length is loaded, and a mismatch consumes
		// nothing. An empty string always matches and consumes nothing.
		if (request(stringLen))
		{
			int i;
			for (i = 0; i < stringLen; i++)
			{
				if (buffer[index + i] != string.charAt(i))
					break;
			}
			if (i >= stringLen)
			{
				index += stringLen;
				return true;
			}
		}

		return false;
	}




	/**
	 * Check if there is data available in the buffer after loading more.
	 * 
	 * @return	<code>true</code> if at least one more character could be loaded,
	 * 		<code>false</code> if we could not read at least one character
	 * @throws IOException	if an IO error occurs when reading from the reader
	 */
	public boolean dataAvailable()
	throws IOException
	{
		return request(1);
	}




	// *******************************************************
	// Accessor methods
	// *******************************************************
	/**
	 * Return the current position in the input stream, i.e. the position
	 * of the next character to be delivered.
	 * 
	 * @return current position in the input stream
	 */
	public long getPosition()
	{
		// Once all loaded data is consumed, the counters recorded for the next unread character
		// are returned.
		if (index < top)
			return position[index];
		else
			return topPosition;
	}




	/**
	 * Return the currently processed line number.
	 * 
	 * @return currently processed line number
	 */
	public long getLineNumber()
	{
		if (index < top)
			return line[index];
		else
			return topLine;
	}




	/**
	 * Return the currently processed column number.
	 * The column number defines the character number in the current line,
	 * while the physical line number <code>line[]</code> refers to the 
	 * position of the line in the input data.
	 * 
	 * @return currently processed column number
	 */
	public long getColumn()
	{
		if (index < top)
			return column[index];
		else
			return topColumn;
	}




	/**
	 * Return a sample of the upcoming chars of the buffer (also read ahead).
	 * These characters are viewed to construct error messages.
	 * 
	 * @return text sample
	 */
	public String getTextSample()
	{
		int len = 64;
		String truncateDots = "...";

		// At most 64 characters, taken only from data already loaded; no read is triggered. "..."
		// is added only if more loaded characters follow.
		if (top - index <= len)
		{
			len = top - index;
			truncateDots = "";
		}

		return new String(buffer, index, len) + truncateDots;
	}




	/**
	 * Return a textual description of the buffer's instance state.
	 * 
	 * @return	description containing class name, position, and 
	 * 		text sample
	 */
	public String toString()
	{
		return super.toString()
			+ ": buffer[" + getPosition()
			+ ',' + getLineNumber()
			+ ',' + getColumn()
			+ "]=\"" + getTextSample() + '"';
	}




	// *******************************************************
	// Internal helper functions
	// *******************************************************
	/**
	 * Ensures that the buffer contains at least <code>count</code> chars from
	 * the current position in a way that additional reads on this buffer with 
	 * <code>count</code> successive <code>readRawChar()</code> requests succeed.
	 * If the buffer already contains at least <code>index + count</code> 
	 * characters, no additional read is performed.
	 * Otherwise the consumed data is discarded, the buffer is grown if 
	 * <code>count</code> exceeds its capacity, and data is read until the
	 * request is satisfied or the end of input is detected.
	 * 
	 * @param count	number of characters requested
	 * @return	<code>true</code> if the request was satisfied
	 * @throws IOException	if an IO error occurs when reading from the reader
	 * @postcond	If satisfied, the requested characters are
	 * 				buffer[index .. index + count - 1]
	 */
	private boolean request(int count)
	throws IOException
	{
		// This is the fast path: enough characters are already loaded.
		if (index + count > top)
		{
			int rawTop;
			boolean endOfInput;

			// Compacting first moves the unconsumed data to index 0, so the read can use the whole
			// capacity.
			forget();

			// The buffer is grown only when a single request exceeds the whole capacity; otherwise
			// compacting alone makes room.
			if (count > buffer.length)
				resize(FastStringBuffer.powerBound(2 * count));

			do
			{
				// The read fills the free tail. incorporate may then drop control characters, so
				// top can grow by less than the number of characters read.
				int readCount = reader.read(buffer, top, buffer.length - top);

				// Only a negative count from the reader marks the end of input
				endOfInput = readCount < 0;
				rawTop = endOfInput ? top : top + readCount;

				// Filter out control characters and record positions
				incorporate(rawTop);
			} while (index + count > top && ! endOfInput);
		}

		// false means input ended before count characters were loaded; the loaded remainder stays
		// available.
		return index + count <= top;
	}




	/**
	 * Resize the buffer to handle long items.
	 * 
	 * @param capacity	new capacity
	 * @throws IllegalArgumentException	if <code>capacity</code> is less
	 * 				than the current size
	 * @postcond	Increases the buffer size or keeps the current size
	 * 				if <code>capacity</code> equals the current size.
	 */
	private void resize(int capacity)
	throws IllegalArgumentException
	{
		// A smaller capacity would lose buffered characters.
		if (capacity < buffer.length)
		{
			throw new IllegalArgumentException("Decreasing the buffer capacity is forbidden.");
		}
		else if (capacity > buffer.length)
		{
			char[] newBuffer = new char[capacity];
			long[] newPosition = new long[capacity];
			long[] newLine = new long[capacity];
			long[] newColumn = new long[capacity];

			// Only 0..top-1 holds data; copying that range keeps index and top valid for the new
			// arrays.
			System.arraycopy(buffer, 0, newBuffer, 0, top);
			System.arraycopy(position, 0, newPosition, 0, top);
			System.arraycopy(line, 0, newLine, 0, top);
			System.arraycopy(column, 0, newColumn, 0, top);

			buffer = newBuffer;
			position = newPosition;
			line = newLine;
			column = newColumn;
		}
	}




	/**
	 * Make the parts up to buffer[index-1] from the input buffer unavailable
	 * to the requestor of the data.
	 * 
	 * @postcond	<code>index = 0</code>
	 */
	private void forget()
	{
		// The unconsumed range [index, top) is moved to 0 in all four arrays, which must stay in
		// step.
		System.arraycopy(buffer, index, buffer, 0, top - index);
		System.arraycopy(position, index, position, 0, top - index);
		System.arraycopy(line, index, line, 0, top - index);
		System.arraycopy(column, index, column, 0, top - index);
		top -= index;
		index = 0;
	}




	/**
	 * Extend the buffer's data by the newly read input data.
	 * Control characters are removed from the data, while line breaks
	 * update the line and column counters. A LF following a CR counts
	 * as a single line break.
	 * Unusual control characters (other than CR, LF and TAB) are logged.
	 * 
	 * @param rawTop	new end of the raw data in the buffer
	 * @postcond	Data in [old <code>top</code>, <code>rawTop</code>] is scanned
	 *				and the retained characters are marked as available.
	 * @postcond	With any outcome, <code>index</code> is the same as before
	 */
	private void incorporate(int rawTop)
	{
		// Compaction happens in place: i reads raw input and top writes kept characters, and since
		// top never passes i, unread input is never overwritten. For example raw "a\r\nb" from top
		// 0 keeps 'a' at position 0, line 0, column 0, and 'b' at position 3, line 1, column 0.
		for (int i = top; i < rawTop; )
		{
			// A CR not followed by LF counts as a line break by itself. pendingCR carries across
			// reads, so a CR LF pair split between two reads counts once.
			if (pendingCR && buffer[i] != '\n')
			{
				topLine++;
				topColumn = 0;
				pendingCR = false;
			}
			// A kept character gets the current position, line and column; dropped control
			// characters still advance the position.
			if (Character.isISOControl(buffer[i]) == false)
			{
				buffer[top] = buffer[i];
				position[top] = topPosition++;
				line[top] = topLine;
				column[top] = topColumn++;
				top++;
			}
			else if (buffer[i] == '\n')
			{
				topPosition++;
				topLine++;
				topColumn = 0;
				pendingCR = false;
			}
			else if (buffer[i] == '\r')
			{
				topPosition++;
				topColumn++;
				pendingCR = true;
			}
			else
			{
				// Tab is dropped silently, and any other control character except CR and LF is
				// dropped with a warning.
				if ("\t".indexOf(buffer[i]) < 0) 
					// Not a standard control character:
					// Log the event
					componentHelper.logger.log(Level.WARNING, componentHelper.logName,
						"buffer.incorporate()", "Unusual control character Unicode 0x"
						+ Integer.toHexString(buffer[i]) + " encountered in input data"
						+ ", line " + topLine
						+ ", column " + topColumn + ".");
				topPosition++;
				topColumn++;
			}
			i++;
		}		
	}

}
