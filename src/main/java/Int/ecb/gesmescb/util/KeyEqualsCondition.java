/*
 * Filter condition that accepts only cubes whose key equals, as a String, the key given at
 * construction.
 */
package Int.ecb.gesmescb.util;

public class KeyEqualsCondition implements Int.ecb.gesmescb.util.FilterIterator.Condition {

    private final String key;

    /**
     * Constructor for KeyEqualsCondition.
     */
    public KeyEqualsCondition(final String key) {
        super();
        this.key = key;
        if ( null == this.key ) {
            throw new NullPointerException(
                "Trying to create a KeyEqualsCondition with null key."
            );
        }
    }


    public boolean accept(final Object object) {
        // Non-cubes, null included, fail the instanceof test and are rejected without calling
        // equals.
        return object instanceof Int.ecb.gesmescb.AbstractCube
            ? this.key.equals(((Int.ecb.gesmescb.AbstractCube)object).getKey())
            : false;
    }


    public String toString() {
        return new StringBuffer().append(super.toString()).append("( \"").append(this.key).append("\" )").toString();
    }

}
