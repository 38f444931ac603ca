package Int.ecb.gesmescb.util;

import java.util.Arrays;
import java.util.Iterator;

/**
 * An Iterator over the glued topology of a number of {@link java.util.Iterator}s. If one of the
 * underlying Collections is modified after construction of this JointIterator, the results are
 * undefined.
 */

public final class JointIterator implements Iterator {

    /**
     * Every element of this outer iterator must itself be an Iterator; searchNext casts each one
     * and would throw ClassCastException otherwise.
     */
    private final Iterator iterators;

    private Iterator delegate;

    /**
     * The iterator that returned the last element; remove is forwarded to it. It stays set after a
     * failed next, so remove then still reaches the last delivering iterator.
     */
    private Iterator deliverer;


    /**
     * Constructor for JointIterator.
     */
    public JointIterator(final Iterator iterators) {
        super();
        this.iterators = iterators;
        if ( null == this.iterators ) {
            throw new NullPointerException(
                "Trying to construct a JointIterator from null iterator."
            );
        }
        this.deliverer = null;
        this.delegate = null;
    }


    /**
     * Constructor for JointIterator.
     */
    public JointIterator(final Iterator[] iterators) {
        this(Arrays.asList(iterators).iterator());
    }


    public Object next() {
        this.searchNext();
        if ( null != this.delegate ) {
            final Object object = this.delegate.next();
            this.deliverer = this.delegate;
            return object;
        } else { // No delegate at all: the outer iterator is exhausted and reports it itself.
            return this.iterators.next();
        }
    }


    /**
     * @see java.util.Iterator#remove()
     */
    public void remove() {
        if ( null != this.deliverer ) {
            this.deliverer.remove();
        } else {
            throw new IllegalStateException("Did not retireve a single object.");
        }
    }


    public boolean hasNext() {
        this.searchNext();
        // delegate is null only when the outer iterator had no elements at all.
        return null != this.delegate && this.delegate.hasNext();
    }


    /**
     * Leaves delegate on the first iterator that has elements, or on the last one once all of them
     * are exhausted.
     */
    private void searchNext() {
        // Skip to the next delegate iterator that still has elements.
        while ( this.iterators.hasNext() && (null == this.delegate || !this.delegate.hasNext()) ) {
            this.delegate = (Iterator)this.iterators.next();
        }
    }

}
