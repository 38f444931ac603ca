package Int.ecb.gesmescb.util;

/**
 * FilterIterator condition for filtering objects that are equal to another
 * given object.
 *
 * @see         FilterIterator
 */

public class EqualsCondition
	 implements FilterIterator.Condition
{
    /**
     * This is the object for which to test equality.
     */
    private final Object object;

    /**
     * Create an instance that filters objects that are equal to an
     * object given as argument.
     *
     * @param object will be tested for equality with objects.
     */
    public EqualsCondition (Object object)
    {
	this.object = object;
	// Null is rejected here so that accept can call equals on the stored object without a check.
	// The throw discards the half-built instance.
	if (object == null) {
	    throw new NullPointerException
		("Trying to create a EqualsCondition with null object.");
	}
    }

    /**
     * Tests objects for equality.
     *
     * @param object the object to be tested.
     * @return true if object is equal to the root object of this
     * filter; if false, the object will be filtered out of the data
     * stream.
     */
    public boolean accept (Object object)
    {
	// The stored object's equals decides the result. Under the equals contract, accept(null) is
	// false.
	return this.object.equals(object);
    }

    /**
     * For debugging purposes.
     */
    public String toString ()
    {
	return super.toString() + "( \"" + object + "\" )";
    }
}
