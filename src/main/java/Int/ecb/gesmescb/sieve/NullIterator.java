package Int.ecb.gesmescb.sieve;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An <code>Iterator</code> over nothing: it never has a next element.
 */
class NullIterator implements Iterator
{
    public boolean hasNext() {
        return false;
    }

    public Object next() {
        throw new NoSuchElementException();
    }

    public void remove() {
        throw new IllegalStateException();
    }
}
