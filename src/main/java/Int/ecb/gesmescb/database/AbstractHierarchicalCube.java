/*
 * Equality holds when each cube is a selection of the other: every attribute matches, and every
 * child, checked recursively, matches too. The hash combines attribute keys, attribute values and
 * child keys.
 */
package Int.ecb.gesmescb.database;

import java.util.Iterator;
import java.util.Map;

public abstract class AbstractHierarchicalCube implements HierarchicalCube {
    public boolean equals(Object o) {
        // Any object that is not a HierarchicalCube compares unequal.
        return o instanceof HierarchicalCube ?
            equals((HierarchicalCube) o) :
            false;
    }
    public boolean equals(HierarchicalCube otherCube) {
        return isSelectionOf(this, otherCube) && isSelectionOf(otherCube, this);
    }
    /**
     * The fat cube may carry extra attributes and children; only those in the slim cube are
     * checked.
     */
    public static boolean isSelectionOf(HierarchicalCube slimCube,
                                 HierarchicalCube fatCube) {
        Iterator attributeIterator = slimCube.iterateAttributes();
        while (attributeIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) attributeIterator.next();
            if (!entry.getValue().equals(
                fatCube.getAttribute((String) entry.getKey())))
            {
                return false;
            }
        }
        Iterator keyIterator = slimCube.iterateChildKeys();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            HierarchicalCube slimChild = slimCube.getChild(key);
            HierarchicalCube fatChild = fatCube.getChild(key);
            // Recurses into the child with the same key in both cubes.
            if (!isSelectionOf(slimChild, fatChild)) {
                return false;
            }
        }
        return true;
    }
    /**
     * XOR ignores iteration order; children add only their keys, not their contents.
     */
    public int hashCode() {
        int result = 0;
        Iterator i = iterateAttributes();
        while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            result ^= e.getKey().hashCode();
            result ^= e.getValue().hashCode();
        }
        i = iterateChildKeys();
        while (i.hasNext()) {
            Object o = i.next();
            result ^= o.hashCode();
        }
        return result;
    }
}
