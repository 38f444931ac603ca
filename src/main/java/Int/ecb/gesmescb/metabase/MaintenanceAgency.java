package Int.ecb.gesmescb.metabase;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.StatisticalConcept;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Representation of a maintenance agency.
 * Encapsulates all the StructureElements that a maintenance agency "owns".
 */
public final class MaintenanceAgency {

    // --------------Members-----------------
    private final String id;

    // maintained in no specific order of the elements:
    private final Map codeLists; // keys: String codeListIds; values: CodeList
    private final Map concepts; // keys: String conceptIds, values: StatisticalConcept
    private final Map keyFamilies; // keys: String keyFamilyIds; values: KeyFamily

    // ----------Constructors---------------

    /**
     * Creates a new MaintenanceAgency.
     * The specified id must not be <tt>null</tt> or an empty string
     * (this is not verified by the implementation).
     *
     * @param  id String representing the name of the agency.
     */
    public MaintenanceAgency(String id) {
        // The id is stored as given and returned unchanged by getId; null and empty strings are
        // not rejected here.
        this.id = id;
        // Each map starts empty, so a new agency returns null from every getter, false from every
        // contains check and nothing from every iterator.
        this.codeLists = new HashMap();
        this.concepts = new HashMap();
        this.keyFamilies = new HashMap();
    }

    // ------------Methods------------------

    /**
     * Returns the id of this agency.
     *
     * @return String representing the id of this agency
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the CodeList specified by id,
     * or null if no such CodeList exists.
     *
     * @param  codeListId a String specifying the id of the CodeList to return
     * @return CodeList specified by codeListId, or <tt>null</tt> if no such CodeList exists
     */
    public CodeList getCodeList(String codeListId) {
        // Returns null both for an unknown id and for a null id that was never put; HashMap
        // accepts null as a key.
        return (CodeList)codeLists.get(codeListId);
    }

    /**
     * Returns true if this agency contains the CodeList specified by id
     * (if this agency contains a CodeList mapped to that id).
     *
     * @param  codeListId String denoting the id of the CodeList
     * whose existence in this agency is to be tested
     * @return true if this agency contains the specified CodeList;
     *         false otherwise
     */
    public boolean containsCodeList(String codeListId) {
        return codeLists.containsKey(codeListId);
    }

    /**
     * Returns an Iterator over all CodeLists in this agency.
     * The iterator does not support the <tt>remove</tt> method.
     *
     * @return an Iterator over all known CodeLists
     */
    public Iterator codeListIterator() {
        // The read-only wrapper makes remove throw UnsupportedOperationException. It is a live
        // view of the map, so the order is unspecified, and a put during iteration makes the
        // iterator's next call throw ConcurrentModificationException.
        return Collections.unmodifiableCollection(codeLists.values()).iterator();
    }

    /**
     * Returns the StatisticalConcept specified by id,
     * or null if no such StatisticalConcept exists.
     *
     * @param  conceptId a String specifying the id of the StatisticalConcept to return
     * @return StatisticalConcept specified by conceptId, or <tt>null</tt> if no such StatisticalConcept exists
     */
    public StatisticalConcept getStatisticalConcept(String conceptId) {
        return (StatisticalConcept) concepts.get(conceptId);
    }

    /**
     * Returns true if this agency contains the specified StatisticalConcept
     * (if this agency contains a StatisticalConcept mapped to that id).
     *
     * @param  conceptId String denoting the id of the StatisticalConcept
     * whose existence in this agency is to be tested
     * @return true if this agency contains the specified StatisticalConcept;
     *         false otherwise
     */
    public boolean containsStatisticalConcept(String conceptId) {
        return concepts.containsKey(conceptId);
    }

    /**
     * Returns an Iterator over all StatisticalConcepts in this agency.
     * The iterator does not support the <tt>remove</tt> method.
     *
     * @return an Iterator over all known StatisticalConcepts
     */
    public Iterator statisticalConceptIterator() {
        // Same read-only live view as codeListIterator, over the concepts map.
        return Collections.unmodifiableCollection(concepts.values()).iterator();
    }

    /**
     * Returns the KeyFamily specified by id,
     * or null if no such KeyFamily exists.
     *
     * @param  keyFamilyId a String specifying the id of the KeyFamily to return
     * @return KeyFamily specified by keyFamilyId, or <tt>null</tt> if no such KeyFamily exists
     */
    public KeyFamily getKeyFamily(String keyFamilyId) {
        return (KeyFamily) keyFamilies.get(keyFamilyId);
    }

    /**
     * Returns true if this agency contains the KeyFamily specified by id
     * (if this agency contains a KeyFamily mapped to that id).
     *
     * @param  keyFamilyId String denoting the id of the KeyFamily
     * whose existence in this agency is to be tested
     * @return true if this agency contains the specified KeyFamily;
     *         false otherwise
     */
    public boolean containsKeyFamily(String keyFamilyId) {
        return keyFamilies.containsKey(keyFamilyId);
    }

    /**
     * Returns an Iterator over all KeyFamilies in this agency.
     * The iterator does not support the <tt>remove</tt> method.
     *
     * @return an Iterator over all known KeyFamilies
     */
    public Iterator keyFamilyIterator() {
        // Same read-only live view as codeListIterator, over the key family map.
        return Collections.unmodifiableCollection(keyFamilies.values()).iterator();
    }

    public String toString() {
        // Prints every stored element through the maps' own toString, so the output grows with the
        // number of elements held.
        return getClass().getName() + " ( currently valid CodeLists = "
                + codeLists + ", currently valid StatisticalConcepts = "
                + concepts + ", currently valid KeyFamilies = " + keyFamilies
                + " )";
    }

    // ---------------Utility Methods for Metabase implementation-------------------

    /**
     * Puts the CodeList into the collection of CodeLists of this agency.
     * If this agency already contains a CodeList with the same id, 
     * the new CodeList replaces the old CodeList.
     *
     */
    void putCodeList(CodeList codeList) {
        // The key is the element's id at the time of the put. An element with an existing id
        // silently replaces the old one, and a null element throws NullPointerException at getId.
        codeLists.put(codeList.getId(), codeList);
    }

    /**
     * Puts the StatisticalConcept into the collection of StatisticalConcepts of this agency.
     * If this agency already contains a StatisticalConcept with the same id, 
     * the new StatisticalConcept replaces the old StatisticalConcept.
     *
     */
    void putStatisticalConcept(StatisticalConcept concept) {
        // Same replace-on-equal-id rule as putCodeList.
        concepts.put(concept.getId(), concept);
    }

    /**
     * Puts the KeyFamily into the collection of KeyFamilies of this agency.
     * If this agency already contains a KeyFamily with the same id, 
     * the new KeyFamily replaces the old KeyFamily.
     *
     */
    void putKeyFamily(KeyFamily keyFamily) {
        // Same replace-on-equal-id rule as putCodeList.
        keyFamilies.put(keyFamily.getId(), keyFamily);
    }
}
