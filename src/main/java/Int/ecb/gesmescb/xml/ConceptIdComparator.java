package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;

import java.util.Comparator;

/**
 * Comparator that compares concept IDs based on their relative order in
 * the given Key Family.
 *
 */
class ConceptIdComparator implements Comparator<String> {
    /**
     * The Key Family holding the components, looked up by the concept ID to
     * compare.
     */
    private final KeyFamily keyFamily;

    /**
     * @param keyFamily holds a component for each concept ID to be compared
     */
    public ConceptIdComparator(KeyFamily keyFamily) {
        this.keyFamily = keyFamily;
    }

    /**
     * {@inheritDoc}
     */
    public int compare(String conceptId1, String conceptId2) {
        // Ordering is that of the key family's components via compareTo, not that of the ID
        // strings.
        KeyFamilyComponent component1 = keyFamily.getComponent(conceptId1);
        KeyFamilyComponent component2 = keyFamily.getComponent(conceptId2);
        return component1.compareTo(component2);
    }

}
