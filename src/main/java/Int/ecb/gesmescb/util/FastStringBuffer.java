package Int.ecb.gesmescb.util;

/**
 * This class defines a non-thread-safe StringBuffer replacement with
 * an interface and implementation that favors speed over memory
 * usage.  FastStringBuffer differs from the thread-safe <code>
 * java.lang.StringBuffer</code> in the following ways:
 * <ul>
 * <li><p>There's no thread safety: none of the methods are
 * "synchronized". Multithreaded access should therefore be
 * synchronized explicitly, or, better, 
 * FastStringBuffer objects should be confined to a single thread.
 * <li><p>The buffer is created empty and the methods are designed to
 * <code>append</code> to it.
 * <li><p>The String instance returned by <code>toString()</code>
 * does not share its buffer; it is not affected by subsequent
 * <code>append()</code> or <code>clear()</code> calls.
 * <li><p>The <code>StringBuffer</code> does not offer many features
 * of <code>String</code>, it's only a means to build a
 * <code>String</code> as fast as possible.
 * <li><p>Offsets and lengths exceeding the end of the source passed to
 * <code>append(String,int,int)</code> and
 * <code>append(char[],int,int)</code> are clipped to its end.
 * <li><p>The internal storage buffer grows to the next power of two
 * when needed and never shrinks, not even on <code>clear</code>.
 * </ul>
 */

public class FastStringBuffer
{
    /**
     * This is the number of characters allocated when no valid
     * capacity is given. It is a power of two.
     */
    private static final int DEFAULT_INITIAL_CAPACITY = 0x100;

    /**
     * This array holds the storage.
     */
    private char[] buffer;
    /**
     * This pointer points to the end of the field.
     */
    private int top;

    /**
     * Constructs a new FastStringBuffer initially filled with an
     * empty String.
     */
    public FastStringBuffer ()
    {
	this (DEFAULT_INITIAL_CAPACITY);
    }

    /**
     * Constructs a new FastStringBuffer initially filled with an
     * empty String and using the given capacity for the internal
     * buffer.
     *
     * @param initialCapacity is the initial buffer size; a negative
     * value selects the default capacity.
     */
    public FastStringBuffer (int initialCapacity)
    {
	if (initialCapacity < 0) {
	    initialCapacity = DEFAULT_INITIAL_CAPACITY;
	}
	// A capacity of zero is allowed. The first append then grows the buffer, for example to 1 char
	// for a single character.
	buffer = new char [initialCapacity];
	top = 0;
    }

    /**
     * Clears the buffer, including any contents. This does not clear
     * the allocated buffer.
     */
    public void clear ()
    {
	// Only the length is reset. Capacity and old characters stay in place and are overwritten by
	// later appends.
	top = 0;
    }

    /**
     * Appends a character to the buffer. 
     *
     * @param c is the character appended to the buffer.
     */
    public void append (char c)
    {
	// The buffer grows before the write, so buffer[top] is always in range.
	resize(top + 1);
	buffer[top++] = c;
    }

    /**
     * Appends a clipped substring of a String to this object.
     *
     * @param s is the string to be clipped.
     * @param offset is the first character of the string to append.
     * If greater than or equal to the length of the string,
     * nothing will be appended.
     * @param len is the number of characters to append. It is clipped
     * to the end of the string.
     */
    public void append (String s, int offset, int len)
    {
	int slen = s.length();
	int maxi = offset + len;
	// Clips the end to the string length. For example, length 5, offset 3 and len 10 give maxi 5,
	// so 2 chars are copied.
	if (maxi > slen) {
	    maxi = slen;
	}
	// Reserves exactly the clipped count, maxi - offset.
	resize (top + maxi - offset);
	while (offset < maxi) {
	    buffer[top++] = s.charAt(offset++);
	}
    }

    /**
     * Appends the substring of a String starting at the given offset
     * to this object.
     *
     * @param s is the string to be clipped.
     * @param offset is the first character of the string to append.
     */
    public void append (String s, int offset)
    {
        // This relies on clipping: offset plus the full length always reaches the end, so the rest
        // of s from offset is appended.
        append (s, offset, s.length());
    }

    /**
     * Appends a string object to this object.
     *
     * @param s is the string to appended to the buffer.
     */
    public void append (String s)
    {
	append(s, 0, s.length());
    }

    /**
     * Appends a clipped range of a character array to this object.
     *
     * @param array is the buffer.
     * @param offset is the index of the first character to be included
     * in the buffer.
     * @param len is the number of characters to be included in the buffer. If
     * <code>len + offset</code> is greater than the length of the array,
     * only the characters up to the end of the array are appended.
     */
    public void append (char [] array, int offset, int len)
    {
	int maxi = array.length;
	int end = offset + len;
	// Same clipping as the String variant, measured against the array length.
	if (end > maxi) {
	    end = maxi;
	}
	resize (top + end - offset);

	int range = end - offset;
	// An empty or negative range copies nothing and leaves top unchanged.
	if (range > 0) {
	    System.arraycopy(array, offset, buffer, top, range);
	    top += range;
	}
    }

    /**
     * Find the next higher, or equal, power of two.
     *
     * @param i the power argument.
     * @return if the argument is a power of two, the same value
     * is returned, otherwise, the next higher power of two.
     * @throws IllegalArgumentException if the number to bound is
     * greater than the largest positive int power of two.
     */
    public static int powerBound (int i)
    throws IllegalArgumentException
    {
	// n counts the bits of i-1, so 1 << n is the smallest power of two at or above i. For 300, 299
	// needs 9 bits, giving 512; for 256, 255 needs 8 bits, giving 256. Inputs of 1 or less give 1.
	int n = 0;
	int j = i-1;
	while (j > 0) {
	    n += 1;
	    j >>= 1;
	}
	int result = 1 << n;
	// Above 2^30, n reaches 31 and 1 << 31 is negative. The result is then smaller than i, so the
	// call is rejected.
	if (result < i) {
	    throw new IllegalArgumentException
		(new StringBuffer()
		 .append("The number ").append(i)
		 .append("is too large to ")
		 .append("be bounded by an int power of two.")
		 .toString());
	}
	return result;
    }

    /**
     * Constructs the String representation of all characters placed
     * into this object before. The returned String will never share
     * the internal buffer of this object; it will not be affected by
     * subsequent buffer manipulations.
     */
    public String toString ()
    {
	// The String constructor copies the characters, so later appends or clear leave the returned
	// value unchanged.
	return new String (buffer, 0, top);
    }

    /**
     * Resize the buffer, if necessary, to hold at
     * least the number of chars from the argument.
     */
    private void resize (int minSize)
    {
	if (minSize > buffer.length) {
	    // The new capacity is a power of two, not minSize itself. Repeated single-char appends
	    // therefore reallocate only when a power of two is crossed.
	    char [] newBuf = new char [powerBound(minSize)];
	    // Only the first top characters are live, so only those are copied.
	    System.arraycopy(buffer, 0, newBuf, 0, top);
	    buffer = newBuf;
	}
    }
}
