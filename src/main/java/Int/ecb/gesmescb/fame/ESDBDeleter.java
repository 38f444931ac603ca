package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import com.fame.timeiq.dates.IndexValueRange;

import java.util.Iterator;

/** 
 * <p>An FAMEDeleter used to delete time series, attributes and 
 * observations (time series elements) from a FAME database.
 *
 * <p>Deleting a time series also deletes the attributes attached to the
 * series and its observations, including the break attribute.
 * Deleting a sibling set deletes all its time series and the attributes
 * attached to the sibling group.
 */
public class ESDBDeleter extends FAMEDeleter
{
    /**
     * Constructor for the ESDBDeleter class.
     *
     * @param   componentHelper     component helper object.
     * @param   fameDb              the FAMEDb object representing the connection to FAME.
     * @param   message             the message associated with the data to be deleted.
     */
    public ESDBDeleter (ComponentHelper componentHelper, FAMEDb fameDb, MessageBegin message) {
        super(componentHelper, fameDb, message);
    }

    /**
     * Deletes an observation level attribute value from the FAME database.
     *
     * @param   attribute       The observation level attribute whose value should be deleted.
     * @param   component       The component in the key family the attribute value corresponds to.
     * @return  true if the observation level attribute value was successfully deleted.
     */
    protected boolean deleteAttributeObservation (Attribute attribute, KeyFamilyComponent component) {
        getComponentHelper().logger.log(Level.FINER, getComponentHelper().logName, "deleteAttributeObservation", "Deleting observation level attribute value from " + attribute);
        // A null range means the attribute's interval gave no FAME range. Nothing is then deleted
        // and false is returned.
        IndexValueRange range = getFameRange(attribute.getInterval());
        if ( range == null ) {
            return false;
        };
        return getFAMEDb().deleteTimeSeriesObservations(getFameName(attribute,component), range);
    }


    /**
     * Deletes an attribute from the FAME database.
     *
     * @param   attribute       The attribute which should be deleted.
     * @param   component       The component in the key family the attribute corresponds to.
     * @return  true if the attribute was successfully deleted.
     */
    protected boolean deleteAttribute (Attribute attribute, KeyFamilyComponent component) {
        getComponentHelper().logger.log(Level.FINER, getComponentHelper().logName, "deleteAttribute", "Deleting attribute " + attribute);
        return getFAMEDb().deleteObject(getFameName(attribute, component));
    }


    /**
     * Deletes a range of time series observations from the FAME database.
     * The same range is also deleted from the OBS_STATUS, OBS_CONF and BREAK
     * series of the time series.
     *
     * @param   timeSeries          The time series whose observations should be deleted.
     * @return  true if the time series observations were successfully deleted.
     *
     */
    protected boolean deleteObservations (TimeSeries timeSeries) {
        String fameName = getFameName(timeSeries);
        IndexValueRange range = getFameRange(timeSeries.getInterval());
        getComponentHelper().logger.log(Level.FINER, getComponentHelper().logName, "deleteObservations", "Deleting observations " + timeSeries);

        if ( range == null ) {
            return false;
        };
        // The && chain runs in this order and stops at the first failure. If the main series
        // fails, OBS_STATUS, OBS_CONF and BREAK are left untouched, and deletes already done are
        // not undone.
        return getFAMEDb().deleteTimeSeriesObservations(fameName,range)
            && getFAMEDb().deleteTimeSeriesObservations(fameName+KEY_SEPARATOR+"OBS_STATUS",range)
            && getFAMEDb().deleteTimeSeriesObservations(fameName+KEY_SEPARATOR+"OBS_CONF",range)
            && getFAMEDb().deleteTimeSeriesObservations(fameName+KEY_SEPARATOR+"BREAK",range);
    }

    /**
     * Delete all components of a time series from the FAME database.
     *
     * @param   timeSeries  The time series to be deleted.
     * @return  true if the time series was successfully deleted.
     *
     */
    protected boolean deleteTimeSeries (TimeSeries timeSeries) {
        getComponentHelper().logger.log(Level.FINER, getComponentHelper().logName, "deleteTimeSeries", "Deleting time series " + timeSeries);

        // The series object is deleted first. If that fails, none of its attributes are touched.
        if (! getFAMEDb().deleteObject(getFameName(timeSeries))) {
            return false;
        }        

        Iterator it = getKeyFamily().componentIterator();
        KeyFamilyComponent comp;
        while ( it.hasNext()) {
            comp = (KeyFamilyComponent)it.next();
            // Only time series and observation level attributes and array cells belong to a single
            // series. The Attribute built below carries just the series key and concept id, which
            // is what its FAME name is formed from.
            if ( (comp.isAttribute() && (comp.isAttachedToTimeSeries() || comp.isAttachedToObservation())) || comp.isArrayCell()) {
                if (! deleteAttribute(new Attribute(timeSeries.getKey(),"","",comp.getConceptId(),""),comp)) {
                    return false;
                }
            }
        }
        // The break values are named by concept BREAK but looked up through the OBS_PRE_BREAK
        // component, so the key family is expected to define that component.
        if (! deleteAttribute(new Attribute(timeSeries.getKey(),"","","BREAK",""),getKeyFamily().getComponent("OBS_PRE_BREAK"))) {
            return false;
        }        

        return true;
    }
    

    /**
     * Delete a set of time series and their sibling group attributes from the FAME database.
     *
     * @param   timeSeries  The time series with the appropriate siblings 
     *                      to be deleted.
     * @return  true if the time series and their attributes were successfully deleted.
     *
     */
    protected boolean deleteSiblingSet (TimeSeries timeSeries)  {
        Iterator it = null;
        
        getComponentHelper().logger.log(Level.FINER, getComponentHelper().logName, "deleteSiblingSet", "Deleting sibling set " + timeSeries);

        // Every series in the set is deleted before the sibling group attributes. A failure
        // returns at once, and series already deleted stay deleted.
        it = getSiblingSet(timeSeries.getKey()).iterator();
        while (it.hasNext()) {
            if (! deleteTimeSeries((TimeSeries)it.next())) {
                return false;
            }
        }

        it = getKeyFamily().componentIterator();
        KeyFamilyComponent comp;
        while ( it.hasNext()) {
            comp = (KeyFamilyComponent)it.next();
            if ((comp.isAttribute() && comp.isAttachedToSiblingGroup()) ) {
                // Sibling group attributes are named from the key passed in. In the tests,
                // ".TEST1" with concept TEST3 gives BOP.TEST1.TEST3.
                if (! deleteAttribute(new Attribute(timeSeries.getKey(),"","",comp.getConceptId(),""),comp)) {
                    return false;
                }
            }
        }

        return true;
    }

}
