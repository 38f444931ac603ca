package Int.ecb.gesmescb.util;

import java.util.Iterator;

/**
 * An Iterator that returns, for each element of a backing Iterator, a translation of it.
 * Subclasses override {@link #next()}, take the backing element from <code>super.next()</code>
 * and return its translation.
 */

public abstract class TranslatingIterator implements Iterator {

    /**
     * The backing iterator.
     */
    private final Iterator iterator;


    /**
     * Constructor for TranslatingIterator.
     * @param iterator the backing iterator.
     * @throws NullPointerException if iterator is <CODE>null</CODE>
     */
    public TranslatingIterator(final Iterator iterator) {
        super();
        this.iterator = iterator;
        if ( null == this.iterator ) {
            throw new NullPointerException(
                "Trying to construct a TranslatingIterator from null iterator."
            );
        }
    }


    public boolean hasNext() {
        return this.iterator.hasNext();
    }


    /**
     * Returns the next element of the backing iterator, untranslated.
     * @throws java.util.NoSuchElementException if the backing iterator has no more elements.
     */
    public Object next() {
        return this.iterator.next();
    }


    /**
     * Removes from the backing iterator the element last translated.
     */
    public void remove() {
        this.iterator.remove();
    }

}
