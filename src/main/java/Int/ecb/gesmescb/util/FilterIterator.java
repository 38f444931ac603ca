package Int.ecb.gesmescb.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class provides a means to create filtered views of an Iterator
 * object according to any criterion as implemented by the given test
 * object.
 * The search is evaluated eagerly such that the underlying Iterator
 * will have searched for selectable objects if hasNext is invoked.
 * @see Iterator
 */
public final class FilterIterator
    implements Iterator
{
    /**
     * A <code>FilterIterator</code> object filters its Iterator
     * through an object implementing this interface. The
     * implementation tests whether a given object is acceptable to be passed
     * up to the observing FilterIterator.
     */
    public interface Condition
    {
	/**
	 * Qualifies objects for passing through a FilterIterator.
	 *
	 * @param object the object to be tested
	 * @return true when object is accepted to be passed to
	 * the next(), false if object is to be ignored.
	 */
	public boolean accept (Object object);
    }

    /**
     * The condition is applied to objects obtained from the
     * iterator.
     */
    private final Condition condition;

    /**
     * Returns the iterator with the given condition as a filter.
     *
     * @param condition defines which object should pass the filter.
     * @param iterator iterates over any objects.
     */
    public FilterIterator (Condition condition, Iterator iterator)
    {
	this.condition = condition;
	this.iterator = iterator;
	// The first search runs now. The condition is applied and the wrapped iterator advanced during
	// construction, so both fields must be set before this call.
	searchNext ();
    }

    /**
     * Return whether the iteration has another element.
     * @return true iff there is another element that next would return.
     */
    public boolean hasNext ()
    {
	return hasNext;
    }

    /**
     * Advances the iterator to the next element.  Returns the element that
     * was previously the next element.
     *
     * @return the next accepted object passed by the enclosed iterator.
     * @throws NoSuchElementException thrown if hasNext would have returned false.
     */
    public Object next ()
    {
	if (hasNext()) {
	    // The element is taken before searchNext overwrites next with the following match.
	    Object returnValue = next;
	    searchNext ();
	    return returnValue;
	}
	throw new NoSuchElementException ("No more filter results.");
    }

    /**
     * Removal is not supported.
     *
     * @throws UnsupportedOperationException thrown invariably.
     */
    public void remove ()
    {
	// The wrapped iterator has already moved past the returned element, so delegating removal
	// would act on a different element.
	throw new UnsupportedOperationException ("Sorry, this is unimplementable.");
    }

    /**
     * Since hasNext and next are eager, we iterate over the encapsulated
     * iterator to find the next member.
     */
    private void searchNext ()
    {
	// Cleared first, so an exhausted iterator leaves hasNext false. The stale value in next is
	// then not valid.
	hasNext = false;
 	while (iterator.hasNext()) {
	    Object object = iterator.next();
	    // Accepted null elements are returned like any other. hasNext, not next, tells whether an
	    // element exists.
	    if (condition.accept(object)) {
		this.next = object;
		hasNext = true;
		break;
	    }
	}
    }

    /**
     * This holds the next element to be returned.
     * It is only valid as long as hasNext == true.
     */
    private Object next;

    /*
     * If true, a next Object can be retrieved using the
     * next method.
     */
    private boolean hasNext;

    /**
     * Holds the original iterator.
     */
    private final Iterator iterator;
}
