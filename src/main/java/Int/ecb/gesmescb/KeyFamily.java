/*
 * Holds the components of a key family and the views derived from them, built once by the
 * constructors and rebuilt on demand after deserialization. The component array is sorted with
 * KeyFamilyComponent.compareTo unless the orderedComponents preference, read once at class load,
 * is "true". initTransients splits the components into a concept-id map and separate sorted
 * arrays. These cover key-structure, time and array-cell dimensions, attributes in total and
 * attributes by attachment level, and it also finds the frequency dimension. Each synchronized
 * getter first checks initializedTransients, because transient fields come back as defaults after
 * deserialization. computeSiblingGroupKey and computeFrequencyValue pair the sorted key-structure
 * dimensions with the values of a series key, keeping either the non-frequency values or only the
 * frequency value.
 */
package Int.ecb.gesmescb;

import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.logging.Level;
import Int.ecb.logging.Logger;
import Int.ecb.prefs.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyFamily extends AbstractStructuralDefinition {

    private static final long serialVersionUID = -4419012355459597708L;

    /**
     * Passed to toArray so the result has type KeyFamilyComponent[]; for an empty list toArray
     * hands back this shared zero-length instance, which has no elements to change.
     */
    private static final KeyFamilyComponent[] emptyKeyFamilyComponentArray = {};


    /**
     * Toggles sorting/ordering of components.
     * By default, components are sorted by their position property.
     * If this option is set to TRUE, the original order (as given in
     * the key family) will be used.
     */
    private static final boolean ORDERED_COMPONENTS; // see static initialiser


    /**
     * The instance's own array, reordered only by the constructor's sort; it defines equality and
     * the hash code and is the source of every derived view.
     */
    private final KeyFamilyComponent[] components;


    // Derived properties
    // (lazily initialised, since transient fields are not restored on deserialization)
    private transient boolean initializedTransients;
    /**
     * Maps concept id to component; if two components share a concept id, the later one in array
     * order replaces the earlier.
     */
    private transient Map componentMap;
    private transient KeyFamilyComponent[] keyStructure;
    private transient KeyFamilyComponent[] timeDimensionStructure;
    private transient KeyFamilyComponent[] arrayCellStructure;
    private transient KeyFamilyComponent[] attributes;
    private transient KeyFamilyComponent[] dataSetAttributes;
    private transient KeyFamilyComponent[] groupAttributes;
    private transient KeyFamilyComponent[] seriesAttributes;
    private transient KeyFamilyComponent[] observationAttributes;
    /**
     * Stays 0 when there is no frequency dimension or its position is not an integer.
     */
    private transient int frequencyDimensionPosition;
    private transient KeyFamilyComponent frequency;

    /**
     * Cached hash where 0 means not yet computed; being transient, it is recomputed after
     * deserialization.
     */
    private transient int hashCode;


    static {
        final Class keyFamilyClass = Int.ecb.gesmescb.KeyFamily.class;
        final String className = keyFamilyClass.getName();
        final Logger logger = Logger.getLogger(className);
        final Preferences userPrefs = Preferences.userRoot().node(className);
        final Preferences systemPrefs = Preferences.systemRoot().node(className);
        final String orderedComponentsKey = "orderedComponents";
        // The system value wins; the user value is only the default for a missing system key, and
        // "false" applies when neither node has the key.
        final String orderedComponents = systemPrefs.get(orderedComponentsKey, userPrefs.get(orderedComponentsKey, "false"));
        // Any value other than "true" in any letter case, for example "yes", keeps sorting on.
        ORDERED_COMPONENTS = "true".equalsIgnoreCase(orderedComponents);
        logger.log(Level.FINE, "KeyFamily", "static initialiser", "Component order significant: " + ORDERED_COMPONENTS);
    } // end static initialiser


    public KeyFamily(String identifier, String name, String description, Date versionDate, List components) {

        super(identifier, name, description, versionDate);

        // toArray fills a new array for a non-empty list, so sorting it does not reorder the
        // caller's list.
        this.components = (KeyFamilyComponent[])components.toArray(emptyKeyFamilyComponentArray);

        if (!ORDERED_COMPONENTS) {
            Arrays.sort(this.components);
        }

        // Needs components assigned and sorted first, because the map's overwrite order for
        // duplicate concept ids follows array order.
        initTransients();

    } // end constructor


    public KeyFamily(String identifier, String name, String description, Date versionDate, KeyFamilyComponent[] components) {

        super(identifier, name, description, versionDate);

        // Clone so the sort does not reorder the caller's array; the component objects themselves
        // are shared.
        this.components = (KeyFamilyComponent[])(components.clone());

        if (!ORDERED_COMPONENTS) {
            Arrays.sort(this.components);
        }

        initTransients();

    } // end constructor


    public synchronized KeyFamilyComponent getComponent(String id) {

        if (!initializedTransients) {
            initTransients();
        }

        // Returns null for an id that no component carries.
        return (KeyFamilyComponent)(componentMap.get(id));
    }


    public int getComponentCount() {
        return components.length;
    }

    /**
     * Needs no derived views and so no lock; the unmodifiable wrapper makes remove() throw.
     */
    public Iterator componentIterator() {
        return Collections.unmodifiableList(Arrays.asList(components)).iterator();
    }


    public synchronized int getKeyDimensionCount() {

        if (!initializedTransients) {
            initTransients();
        }

        return keyStructure.length;
    }


    public synchronized Iterator keyStructureIterator() {

        if (!initializedTransients) {
            initTransients();
        }

        return Collections.unmodifiableList(Arrays.asList(keyStructure)).iterator();
    }


    public synchronized KeyFamilyComponent getFrequency() {

        if (!initializedTransients) {
            initTransients();
        }

        return frequency;
    }


    public synchronized int getTimeDimensionCount() {

        if (!initializedTransients) {
            initTransients();
        }

        return timeDimensionStructure.length;
    }


    public synchronized KeyFamilyComponent getTimePeriod() {

        if (!initializedTransients) {
            initTransients();
        }

        // The time period is the first time dimension in sorted order, or null when there is none.
        return ((timeDimensionStructure.length >= 1) ? timeDimensionStructure[0] : null);
    }


    public synchronized KeyFamilyComponent getTimeFormat() {

        if (!initializedTransients) {
            initTransients();
        }

        // The time format is the second sorted time dimension, or null when fewer than two exist.
        return ((timeDimensionStructure.length >= 2) ? timeDimensionStructure[1] : null);
    }


    public synchronized Iterator timeDimensionIterator() {

        if (!initializedTransients) {
            initTransients();
        }

        return Collections.unmodifiableList(Arrays.asList(timeDimensionStructure)).iterator();
    }


    public synchronized int getArrayCellCount() {

        if (!initializedTransients) {
            initTransients();
        }

        return arrayCellStructure.length;
    }


    public synchronized Iterator arrayCellIterator() {

        if (!initializedTransients) {
            initTransients();
        }

        return Collections.unmodifiableList(Arrays.asList(arrayCellStructure)).iterator();
    }


    public synchronized KeyFamilyComponent getObsValue() {

        if (!initializedTransients) {
            initTransients();
        }

        // Array cells are identified by sorted order: index 0 value, 1 status, 2 confidentiality,
        // 3 pre-break, each null when the array is too short.
        return ((arrayCellStructure.length >= 1) ? arrayCellStructure[0] : null);
    }


    public synchronized KeyFamilyComponent getObsStatus() {

        if (!initializedTransients) {
            initTransients();
        }

        return ((arrayCellStructure.length >= 2) ? arrayCellStructure[1] : null);
    }


    public synchronized KeyFamilyComponent getObsConf() {

        if (!initializedTransients) {
            initTransients();
        }

        return ((arrayCellStructure.length >= 3) ? arrayCellStructure[2] : null);
    }


    public synchronized KeyFamilyComponent getObsPreBreak() {

        if (!initializedTransients) {
            initTransients();
        }

        return ((arrayCellStructure.length >= 4) ? arrayCellStructure[3] : null);
    }


    public synchronized Iterator attributeIterator() {

        if (!initializedTransients) {
            initTransients();
        }

        return Collections.unmodifiableList(Arrays.asList(attributes)).iterator();
    }

    public synchronized Iterator attributeIterator(String attachmentLevel) {

        if (!initializedTransients) {
            initTransients();
        }

        KeyFamilyComponent[] array;

        // ATTACHED_TO_KEY_FAMILY has the same code as ATTACHED_TO_DATA_SET, so it selects the
        // data-set attributes too.
        if (KeyFamilyComponent.ATTACHED_TO_DATA_SET.equals(attachmentLevel)) {
            array = dataSetAttributes;
        } else if (KeyFamilyComponent.ATTACHED_TO_SIBLING_GROUP.equals(attachmentLevel)) {
            array = groupAttributes;
        } else if (KeyFamilyComponent.ATTACHED_TO_TIME_SERIES.equals(attachmentLevel)) {
            array = seriesAttributes;
        } else if (KeyFamilyComponent.ATTACHED_TO_OBSERVATION.equals(attachmentLevel)) {
            array = observationAttributes;
        } else {
            // Reached for null or any unrecognised code.
            throw new IllegalArgumentException (
                "Invalid attachment level code \"" + attachmentLevel + "\"."
            );
        }

        return Collections.unmodifiableList(Arrays.asList(array)).iterator();
    }

    public synchronized int getFrequencyDimensionPosition() {

        if (!initializedTransients) {
            initTransients();
        }

        return frequencyDimensionPosition;
    }


    public String computeSiblingGroupKey(String tsk) {

        // Example: with sorted dimensions FREQ (frequency), REF_AREA and ADJUST, and a key whose
        // tokens are M, U2 and N, this yields U2 and N joined by the key separator.
        return computeSiblingGroupKeyOrFrequencyValue(tsk, true);

    }


    public String computeFrequencyValue(String tsk) {
        // For the same three-dimension example with tokens M, U2 and N, this yields just M.
        return computeSiblingGroupKeyOrFrequencyValue(tsk, false);

    }


    public int hashCode() {
        if(hashCode == 0) {
            // The component list hash depends on order, so with default sorting the input order of
            // components does not matter, but with orderedComponents set it does.
            hashCode = super.hashCode() ^ Arrays.asList(components).hashCode();
        }

        return hashCode;
    } // end hashCode()


    public boolean equals(Object obj) {

        if(this == obj) return true;

        if (obj instanceof KeyFamily) {
            final KeyFamily that = (KeyFamily)obj;
            // Arrays.equals compares element by element through KeyFamilyComponent.equals, that
            // is, compareTo returning 0.
            return      super.equals(that)
                     && Arrays.equals(this.components, that.components);
        }
        return false;

    } // end equals()


    public String toString() {

        // Make this human readable...
        final StringBuffer sb = new StringBuffer();

        for(int i=0; i<components.length; i++) {
            if(i>0) sb.append(", ");
            sb.append(components[i].toString());
        }

        return (
            this.getClass().getName()
            + " ( "
            + "identifier=" + getId()
            + ", name=" + getName()
            + ", description=" + getDescription()
            + ", versionDate=" + getVersionDate()
            + ", { " + sb.toString() + " }"
            + " )"
        );

    } // end toString()

    /**
     * Rebuilds every derived field from components; synchronized so a concurrent getter never sees
     * a half-built set of arrays.
     */
    private synchronized void initTransients() {


        this.componentMap = new HashMap();
        // Reset so a rebuild does not keep a stale position.
        this.frequencyDimensionPosition = 0;


        // Using Lists
        final List keyDimensions      = new ArrayList();
        final List timeDimensions     = new ArrayList();
        final List arrayCellDimensions = new ArrayList();
        final List attributes         = new ArrayList();
        final List dataSetAttributes  = new ArrayList();
        final List groupAttributes    = new ArrayList();
        final List seriesAttributes   = new ArrayList();
        final List obsAttributes      = new ArrayList();

        // If several components count as frequency dimensions, the last one in array order ends up
        // here.
        frequency = null;

        for(int i=0; i<components.length; i++) {

            final KeyFamilyComponent component = components[i];

            componentMap.put(component.getConceptId(), component);

            // Each component goes to the first matching category only; frequency dimensions count
            // as key-structure dimensions, and a component matching none is reachable only through
            // the map and componentIterator.
            if(component.isKeyStructureDimension()) {

                keyDimensions.add(component);
                if (component.isFrequencyDimension()) {
                    frequency = component;
                    try {
                        // A non-integer position leaves the value from an earlier frequency
                        // component, or 0.
                        frequencyDimensionPosition = Integer.parseInt(component.getPosition());
                    } catch (NumberFormatException nfe) {
                        // frequencyDimensionPosition keeps its previous value
                    }
                }

            } else if(component.isTimeDimension()) {

                timeDimensions.add(component);

            } else if(component.isArrayCell()) {

                arrayCellDimensions.add(component);

            } else if(component.isAttribute()) {

                attributes.add(component);

                // An attribute with an unrecognised attachment level appears in the full attribute
                // list but in no per-level list.
                if (component.isAttachedToDataSet()) {
                    dataSetAttributes.add(component);
                } else if (component.isAttachedToSiblingGroup()) {
                    groupAttributes.add(component);
                } else if (component.isAttachedToTimeSeries()) {
                    seriesAttributes.add(component);
                } else if (component.isAttachedToObservation()) {
                    obsAttributes.add(component);
                }
            }

        } // end for


        // Each view is sorted by compareTo on its own, so the views come out in position order
        // even when orderedComponents keeps the main array in input order.
        this.keyStructure           = (KeyFamilyComponent[])(keyDimensions.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.keyStructure);
        this.timeDimensionStructure = (KeyFamilyComponent[])(timeDimensions.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.timeDimensionStructure);
        this.arrayCellStructure     = (KeyFamilyComponent[])(arrayCellDimensions.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.arrayCellStructure);
        this.attributes             = (KeyFamilyComponent[])(attributes.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.attributes);
        this.dataSetAttributes      = (KeyFamilyComponent[])(dataSetAttributes.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.dataSetAttributes);
        this.groupAttributes        = (KeyFamilyComponent[])(groupAttributes.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.groupAttributes);
        this.seriesAttributes       = (KeyFamilyComponent[])(seriesAttributes.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.seriesAttributes);
        this.observationAttributes  = (KeyFamilyComponent[])(obsAttributes.toArray(emptyKeyFamilyComponentArray));
        Arrays.sort(this.observationAttributes);

        // Set last, so an exception part way through leaves the flag false and the next getter
        // rebuilds.
        this.initializedTransients = true;

    } // end initTransients()


    private String computeSiblingGroupKeyOrFrequencyValue(String tsk, boolean sgOrFrequency) {

        // Sized to the key because the result is never longer; a null key throws here.
        final StringBuffer sgk = new StringBuffer(tsk.length());

        final java.util.Iterator keyStructIter = this.keyStructureIterator();
        final java.util.Iterator keyStructIterCnt = this.keyStructureIterator();
        final java.util.Iterator tskiter = new KeyTokenizer(tsk);

        // Used only to count the key's values; the brackets make a separator character such as '.'
        // match literally, and trailing empty values are dropped by split.
        String[] tskArray = tsk.split("[" + TimeSeries.KEY_SEPARATOR + "]");
        int dims = 0;
        // A second iterator counts the key-structure dimensions without advancing the one used for
        // pairing.
        while (keyStructIterCnt.hasNext()) {
            keyStructIterCnt.next();
            ++dims;
        }

        // Walk the key structure dimensions in order, pairing each with the
        // next value of the tokenized key

        while(keyStructIter.hasNext() && tskiter.hasNext()) {

            KeyFamilyComponent keyStructComponent = (KeyFamilyComponent)keyStructIter.next();

            // Only for the sibling-group key: a key with fewer values than dimensions is taken to
            // omit the frequency. For example, three dimensions FREQ, REF_AREA and ADJUST with a
            // key of two values U2 and N gives U2 paired with REF_AREA.
            if (sgOrFrequency &&
                keyStructComponent.isFrequencyDimension() &&
                tskArray.length < dims)
            {
                // key has fewer values than dimensions: it lacks the frequency, so skip that dimension
                keyStructComponent = (KeyFamilyComponent)keyStructIter.next();
            }


            final String currentValue = (String)tskiter.next();

            // XOR picks the values to keep: with true, non-frequency values; with false, only the
            // frequency value.
            if( sgOrFrequency ^ keyStructComponent.isFrequencyDimension() ) {
                sgk.append(currentValue);
                sgk.append(TimeSeries.KEY_SEPARATOR);
            }

        }

        if (sgk.length() > 0) {
            // Removes the trailing separator, assuming it is one character long; an empty buffer
            // gives an empty result.
            sgk.setLength(sgk.length() - 1);
        }

        return sgk.toString();

    } // end computeSiblingGroupKeyOrFrequencyValue()

}
