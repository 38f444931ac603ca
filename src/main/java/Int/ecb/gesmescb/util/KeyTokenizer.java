package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.TimeSeries;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Tiny class to iterate over the tokens in an SDMX Series Key.
 *
 * It stems from the insight that splitting a String the standard Java
 * way (with a StringTokenizer) drops empty tokens, e.g. on a String with
 * a trailing "." character. See the file KeyTokenizerTest.java for examples.
 *
 * This class implements Iterator as well as providing a nextToken
 * method.
 */
public final class KeyTokenizer implements Iterator {
  /**
   * The separator is shared with TimeSeries, so keys built there split back into the same tokens.
   */
  private static final char DEFAULT_SEPARATOR = TimeSeries.KEY_SEPARATOR;

  private final String string;
  private int position;

  /**
   * Iterator tokenizing a SDMX Series Key.
   * @param key the Series Key to tokenize an put into an iterator.
   */
  public KeyTokenizer(String key) {
    string = key;
    if (key == null) {
      throw new NullPointerException("KeyTokenizer refuses to tokenize null.");
    }
    position = 0;
  }

  /**
   * @return whether there are more tokens in the wrapped string.
   */
  public boolean hasNext() {
    // Position may equal the length: a key ending in a separator still has one empty token left.
    // Only after the last token does position become length() + 1.
    return position <= string.length();
  }

  /**
   * @return the next token of the wrapped string.
   * @throws NoSuchElementException if there are no more tokens.
   */
  public String nextToken()
    throws NoSuchElementException
  {
    if (hasNext()) {
      String retval;
      int next = string.indexOf(DEFAULT_SEPARATOR, position);
      if (next >= 0) {
        retval = string.substring(position, next);
        // Skipping the separator can leave position equal to length(). For "A." this yields "A"
        // and then "".
        position = next + 1;
      } else {
        retval = string.substring(position);
	// One past the end marks the tokenizer as used up, even for "", which gives exactly one empty
	// token.
	position = string.length() + 1;
      }
      return retval;
    } else {
      throw new NoSuchElementException("String \"" + string
				       + "\" has no more tokens.");
    }
  }

  /**
   * {@inheritDoc}
   * @return the next token of the wrapped string.
   * @throws NoSuchElementException if there are no more tokens.
   */
  public Object next()
    throws NoSuchElementException
  {
      return nextToken();
  }

  /**
   * {@inheritDoc}
   * @throws UnsupportedOperationException always.
   */
  public void remove() {
    throw new UnsupportedOperationException("Java Strings cannot be modified.");
  }


}
