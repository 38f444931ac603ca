package Int.ecb.gesmescb.util;

/**
 * FilterIterator condition accepting instances of a given class.
 *
 * @see         FilterIterator
 */
public class InstanceOfCondition
	 implements FilterIterator.Condition
{
    private final Class theClass;

    public InstanceOfCondition (Class theClass)
    {
	this.theClass = theClass;
    }

    public boolean accept (Object object)
    {
	// Class.isInstance is false for null, so null elements are always rejected. Subclasses and
	// implementors are accepted.
	return theClass.isInstance(object);
    }

    public String toString ()
    {
	return getClass().getName() + " filtering instances of " + theClass.getName();
    }
}
