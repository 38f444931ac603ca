package Int.ecb.gesmescb.metabase;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.StructureListener;
import Int.ecb.logging.Level;
import Int.ecb.logging.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A representation of the most important structural information in a GESMES/CB message.
 * As this information changes rarely within one message, it is useful to
 * maintain this structural information in one central instance,
 * and hold only a reference to the structural information 
 * in each dataset part of a message, and also optionally in the messages themselves.
 * 
 * <p>
 * This Metabase class is a singleton:
 * Only one instance can exist at any time.
 * </p>
 * 
 * <h3>Metabase Implementation Notes</h3>
 * 
 * Note that different MaintenanceAgencies are assumed to store
 * identifiable StructureElements; therefore the containment
 * of a StructureElement is decided by comparing id strings against
 * the StructureElements' ids.
 * Names and descriptions of StructureElements are not verified.
 */
public final class Metabase extends GESMESCBEventListenerAdapter implements StructureListener {

    // --------------Constant-----------

    private final String CLASS_NAME;

    // --------------Static Members-----------

    // the only instance of Metabase that can exist:
    private final static Metabase metabase = new Metabase();

    // ------------Members----------------
    // maps (assumed to be unique) MaintenanceAgency-ids to MaintenanceAgency instances:
    private Map maintenanceAgencyMap;

    // cache for current MaintenanceAgency in which to insert StructureElements
    // (set by the latest MessageBegin):
    private MaintenanceAgency maintenanceAgencyCur;

    private final Logger logger;

    // ----------Constructor----------------

    /**
     * Constructs (the only) Metabase instance.
     * Called when Metabase class is loaded.
     */
    protected Metabase() {
        // CLASS_NAME is set first because the logger is named after it. Both are assigned during
        // static initialisation of the single instance.
        this.CLASS_NAME = getClass().getName();
        this.logger = Logger.getLogger(CLASS_NAME);

        logger.log(Level.FINE, CLASS_NAME, "Metabase", "Metabase constructed.");
        // clear creates the agency map. Without this call the map would stay null, and every
        // lookup or handle call would throw NullPointerException.
        clear();
    }

    // ---------------Methods-----------------

    /**
     * Gives access to the (only) instance of Metabase.
     * 
     * @return  the only instance of Metabase
     */
    public static Metabase getMetabase() {
        // All callers get the one instance created at class load, so they share its state; a clear
        // by any caller discards every agency for all of them.
        return metabase;
    }

    // --------------Access Methods------------------

    // -----MaintenanceAgencies-----
    /**
     * Returns the MaintenanceAgency specified by maintenanceAgencyId,
     * or null if no such MaintenanceAgency exists.
     *
     * @param  maintenanceAgencyId a String specifying the id of the MaintenanceAgency to return
     * @return MaintenanceAgency specified by maintenanceAgencyId, or <tt>null</tt> if no such MaintenanceAgency exists
     */
    public MaintenanceAgency getMaintenanceAgency(String maintenanceAgencyId) {
        return (MaintenanceAgency) maintenanceAgencyMap.get(maintenanceAgencyId);
    }

    /**
     * Returns true if this Metabase contains the MaintenanceAgency specified by maintenanceAgencyId
     * (if this Metabase contains a MaintenanceAgency mapped to that id).
     *
     * @param  maintenanceAgencyId String denoting the id of the MaintenanceAgency
     * whose existence in this Metabase is to be tested
     * @return true if this Metabase contains the specified MaintenanceAgency;
     *         false otherwise
     */
    public boolean containsMaintenanceAgency(String maintenanceAgencyId) {
        return maintenanceAgencyMap.containsKey(maintenanceAgencyId);
    }

    /**
     * Returns an Iterator over all stored MaintenanceAgencies.
     * The iterator does not support the <tt>remove</tt> method
     * (as a remove operation would imply deleting StructureElements
     * stored in the MaintenanceAgency).
     *
     * @return an Iterator over all known MaintenanceAgencies
     */
    public Iterator maintenanceAgencyIterator() {
        // A read-only live view; remove throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(maintenanceAgencyMap.values()).iterator();
    }

    /**
     * Returns the number of MaintenanceAgencies stored in this Metabase.
     *
     * @return Number of MaintenanceAgencies stored in this Metabase
     */
    public int getMaintenanceAgencyCount() {
        return maintenanceAgencyMap.size();
    }

    // -------Some General---------

    public void clear() {
        // create new collection
        maintenanceAgencyMap = new HashMap();
        // Resetting the current agency stops later elements from being filed into an agency that
        // is no longer reachable from the new map.
        maintenanceAgencyCur = null;
    }

    public String toString() {
        return getClass().getName() + "( current MaintenanceAgencies = " + maintenanceAgencyMap + " )";
    }

    // ------StructureListener - Interface Methods--------
    //   (just distribute the StructureElements found there)

    public void handle(InterchangeBegin interchangeBegin) {
        // Interchange boundaries are only logged; they neither create agencies nor change the
        // current one.
        logger.log(Level.FINE, CLASS_NAME, "handle", "InterchangeBegin", interchangeBegin);
    }

    public void handle(InterchangeEnd interchangeEnd) {
        logger.log(Level.FINE, CLASS_NAME, "handle", "InterchangeEnd", interchangeEnd);
    }

    public void handle(MessageBegin messageBegin) {
        logger.log(Level.FINE, CLASS_NAME, "handle", "MessageBegin", messageBegin);

        String agencyId = messageBegin.getMaintenanceAgencyId();
        // An agency is created only for the first message with a given id. Later messages with the
        // same id reuse it, so elements pile up across messages, and an equal id replaces the
        // earlier element.
        if (!maintenanceAgencyMap.containsKey(agencyId)) {
            maintenanceAgencyMap.put(agencyId, new MaintenanceAgency(agencyId));
            logger.log(Level.FINEST, CLASS_NAME, "handle", "MessageBegin - put agencyId:" + agencyId, messageBegin);
        }
        // The lookup runs after the possible put, so the current agency is never null once this
        // method returns.
        maintenanceAgencyCur = (MaintenanceAgency)maintenanceAgencyMap.get(agencyId);
    }

    public void handle(MessageEnd messageEnd) {
        logger.log(Level.FINE, CLASS_NAME, "handle", "MessageEnd", messageEnd);

        // After the end of a message, elements arriving before the next MessageBegin are logged as
        // SEVERE and dropped, not filed under the previous agency.
        maintenanceAgencyCur = null;
    }

    public void handle(CodeList codeList) {
        logger.log(Level.FINE, CLASS_NAME, "handle", "CodeList", codeList);

        // An element outside a message is logged at SEVERE and discarded; no exception reaches the
        // caller.
        if (maintenanceAgencyCur != null)
            maintenanceAgencyCur.putCodeList(codeList);
        else
            logger.log(Level.SEVERE, CLASS_NAME, "handle", "CodeList, but no current MaintenanceAgency");
    }

    public void handle(StatisticalConcept statisticalConcept) {
        logger.log(Level.FINE, CLASS_NAME, "handle", "StatisticalConcept", statisticalConcept);

        if (maintenanceAgencyCur != null) 
            maintenanceAgencyCur.putStatisticalConcept(statisticalConcept);
        else
            logger.log(Level.SEVERE, CLASS_NAME, "handle", "StatisticalConcept, but no current MaintenanceAgency");
    }

    public void handle(KeyFamily keyFamily) {
        logger.log(Level.FINE, CLASS_NAME, "handle", "KeyFamily", keyFamily);

        if (maintenanceAgencyCur != null)
            maintenanceAgencyCur.putKeyFamily(keyFamily);
        else
            logger.log(Level.SEVERE, CLASS_NAME, "handle", "keyFamily, but no current MaintenanceAgency");
    }

    /**
     * Errors are only logged; the current agency stays set, and later elements are still stored.
     */
    public void handle(ErrorEvent errorEvent) {
        logger.log(Level.FINE, CLASS_NAME, "handle", "ErrorEvent", errorEvent);
    }

}
