package Int.ecb.gesmescb.util;

import java.util.Iterator;

/**
 * Returns from each AbstractCube object only the key, via AbstractCube#getKey().
 */

public class KeyExtractor extends Int.ecb.gesmescb.util.TranslatingIterator {

    /**
     * Constructor for KeyExtractor.
     */
    public KeyExtractor(final Iterator iterator) {
        super(iterator);
    }


    /* See interface javadoc.
     * @return The key
     */
    public Object next() {
        // An element that is not an AbstractCube fails this cast with ClassCastException.
        final Int.ecb.gesmescb.AbstractCube cube =
            (Int.ecb.gesmescb.AbstractCube)super.next();

        return cube.getKey();
    }

}
