package Int.ecb.gesmescb;

import java.io.Serializable;

/**
 * Base class for all Gesmes/CB bottom-level (i.e. non-message) objects.
 * All subclasses of this class are serializable.
 */
public abstract class GESMESCBObject implements Serializable
{
    /**
     * Protected constructor to be used only by subclasses.
     */
    protected GESMESCBObject ()
    { }

    /**
     * Create a reasonable string representation of this object.
     * This default implementation just returns the name of the class,
     * but it could also be overriden by subclasses.
     *
     * @return a string representation of this object
     */
    public String toString () {
        // Fully qualified class name; InterchangeBegin and InterchangeEnd override this to add
        // their field values.
        return getClass().getName();
    }
}
