package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.TiqCheckedException;
import com.fame.timeiq.TiqUncheckedException;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.dates.DateOverflowChkException;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RangeTooLargeChkException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One revisor serves one message. It keeps the data set id, the key family and the CL_FREQ list of
 * the message's maintenance agency, all fixed at construction.
 */
abstract class FAMERevisor {

    /**
     * The character that separates elements of the key in the name of a fame object.
     */
    public static char KEY_SEPARATOR = '.';

    /**
     * The frequency code list ID
     */
    private static String FREQUENCY_LIST = "CL_FREQ";

    private ComponentHelper componentHelper;
    private final FAMEDb fameDb;

    private KeyFamily keyFamily;
    private CodeList frequencyCodeList;


    /**
     * The current data set id
     */
    private String dataSetId;

    /**
     * Instantiates a new FAMERevisor.
     */
    public FAMERevisor(ComponentHelper componentHelper, FAMEDb fameDb, MessageBegin messageBegin) {
        this.componentHelper = componentHelper;
        this.fameDb = fameDb;

        this.dataSetId = messageBegin.getDataSetId();

        // Lookup the metabase and prepare data structures for list lookup
        MaintenanceAgency agency =  Metabase.getMetabase().getMaintenanceAgency(messageBegin.getMaintenanceAgencyId());
        if(agency == null) {
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "FAMERevisor", "Metabase does not contain agency with ID " + messageBegin.getMaintenanceAgencyId());
            throw new IllegalArgumentException("Metabase does not contain agency with ID " + messageBegin.getMaintenanceAgencyId());
        }

        // getSiblingSet builds its series from this list.
        frequencyCodeList = agency.getCodeList(FREQUENCY_LIST);

        this.keyFamily =  agency.getKeyFamily(messageBegin.getKeyFamilyId());
    }

    public abstract boolean handle(TimeSeries timeSeriesEvent);

    public abstract boolean handle(Attribute attributeEvent);

    /**
     ** Converts the time period to a Fame time index and value range.
     **
     * @param timePeriod The time period
     * @return The Fame time index and value range.
     */
    public final IndexValueRange getFameRange(RegularInterval timePeriod) {
        // Stays null when the conversion fails. The failure is only logged, so callers must check
        // for null.
        IndexValueRange range = null;

        try {
            range = IntervalConverter.regularIntervalToIndexValueRange(timePeriod);
        }
        catch (RangeTooLargeChkException e) {
            getComponentHelper().logger.log(Level.SEVERE, componentHelper.logName, "getFameRange",
                                            "period range too large",
                                            e);
        }
        catch (DateOverflowChkException e) {
            getComponentHelper().logger.log(Level.SEVERE, componentHelper.logName, "getFameRange",  
                                            "period range too large", 
                                            e);
        }

        return range;
    }

    /**
     * Gets the fame name for the given attribute. The
     * component is needed to determine the level the
     * attribute is attached to.
     *
     * @param attribute  THe attribute
     * @param component The key family component of the attribute
     * @return the name used in fame for the given attribute
     */
    public final String getFameName(Attribute attribute, KeyFamilyComponent component) {
        // first convert the key
        String key = attribute.getKey().replace(Attribute.KEY_SEPARATOR, KEY_SEPARATOR);

        // on attached data set level:
        // <DATASETID>.<ATTRIBUTENAME>
        if(component.isAttachedToDataSet()) {
            // e.g. data set BOP and attribute TITLE give "BOP.TITLE". The key is not used.
            return dataSetId + KEY_SEPARATOR + attribute.getName();
        }

        // on attached sibling group
        // <DATASETID><KEY>.<ATTRIBUTENAME>
        if(component.isAttachedToSiblingGroup()) {
            // No separator is put between data set id and key here, so the converted key is
            // appended directly to the data set id.
            return dataSetId + key + KEY_SEPARATOR + attribute.getName();
        }

        // on other levels:
        // <DATASETID>.<KEY>.<ATTRIBUTENAME>
        return dataSetId + KEY_SEPARATOR + key + KEY_SEPARATOR + attribute.getName();
    }

    /**
     * Gets a unique Fame identifier for the given series.
     *
     * @param series The series
     * @return the name used in fame for the given time series
     */
    public final String getFameName(TimeSeries series) {
        String tmp = series.getKey().replace(TimeSeries.KEY_SEPARATOR, KEY_SEPARATOR);
        // An empty key yields just the data set id, with no trailing separator. A key with parts M
        // and DE under data set BOP becomes "BOP.M.DE".
        return dataSetId + (tmp.length() > 0 ? KEY_SEPARATOR + tmp : "");
    }

    public final ObservationList getObservations(String name, IndexValueRange range)
            throws TiqCheckedException, TiqUncheckedException {
        ObservationList obsList = null;

        // The object under this name is expected to be a regular series.
        RegularSeries ser = (RegularSeries) fameDb.getObject(name);

        // if there is a series with this name in the db
        if (ser != null) {

            // load existing observations
            obsList = ser.getObservations(range.getFirstIndex(), range.getLastIndex(), null);
        }

        // Null when the database has no object with this name.
        return obsList;
    }

    /**
     * Returns a list of timeseries, one for each frequency in the frequency code list, that share the same key.
     * The siblingKey must be valid in the context of the timeseries' key family.
     *
     * @param siblingKey The sibling key to be prepended by the frequency
     * @return a list of all timeseries with frequencies in the frequency code list and sharing the same key
     */
    public List getSiblingSet(String siblingKey) {
        List siblingSet = new ArrayList();

            // for all frequencies
            for(Iterator iter = frequencyCodeList.codeValueIterator(); iter.hasNext(); ) {
                // The frequency code is concatenated directly to siblingKey, so any separator must
                // already be part of siblingKey. Each series has empty strings and no
                // observations.
                siblingSet.add(new TimeSeries(iter.next() + siblingKey, "", "", new Observation[] {}));
            }

        return siblingSet;
    }
    public KeyFamily getKeyFamily() {
        return keyFamily;
    }

    /**
     * Gets the dataSetId.
     *
     * @return the dataSetId
     */
    public String getDataSetId() {
        return dataSetId;
    }

    /**
     * Gets the { @link ComponentHelper}.
     *
     * @return the { @link ComponentHelper}
     */
    public ComponentHelper getComponentHelper() {
        return componentHelper;
    }

    /**
     * Gets the { @link FAMEDb} to write to.
     *
     * @return the { @link FAMEDb} to write to
     */
    public FAMEDb getFAMEDb() {
        return fameDb;
    }

}
