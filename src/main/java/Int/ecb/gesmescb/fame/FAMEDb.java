/*
 * Wraps a FAME TimeIQ session, one server connection and an optional datastore behind methods that
 * log failures and report them as false or null instead of throwing. The constructor collects
 * numbered business-prefix preferences and obtains the session. open creates the connection, then
 * optionally the datastore, then begins a transaction; the data methods work against that state,
 * and close commits or rolls back and releases it, with finalize rolling back anything still open.
 * Writes of daily series whose names start with a configured prefix (compared case-insensitively)
 * are converted to business frequency before storing, and reads convert business series back to
 * daily by default, so callers mostly see daily data.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.Series;
import com.fame.timeiq.TiqCheckedException;
import com.fame.timeiq.TiqClass;
import com.fame.timeiq.TiqObject;
import com.fame.timeiq.TiqObserved;
import com.fame.timeiq.TiqTechnique;
import com.fame.timeiq.TiqUncheckedException;
import com.fame.timeiq.data.Observation;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.PrimitiveIterator;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RegularCalendar;
import com.fame.timeiq.persistence.Connection;
import com.fame.timeiq.persistence.ConnectionFailedChkException;
import com.fame.timeiq.persistence.DataObjectInfo;
import com.fame.timeiq.persistence.DataStore;
import com.fame.timeiq.persistence.DateAlignmentChkException;
import com.fame.timeiq.persistence.NotFoundChkException;
import com.fame.timeiq.persistence.ObjectAccessChkException;
import com.fame.timeiq.persistence.ObjectExistsChkException;
import com.fame.timeiq.persistence.ScreeningCriteria;
import com.fame.timeiq.persistence.Server;
import com.fame.timeiq.persistence.Session;
import com.fame.timeiq.persistence.TransactionChkException;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

/**
 * Most data methods check isOpen first, and getDataObjectInfoIterator checks the datastore
 * instead; on a closed instance they log at SEVERE and return false or null. setObservation
 * differs from the rest: it declares throws Exception and lets datastore errors reach the caller.
 */
public class FAMEDb
{
    /**
     * Adapts the Enumeration returned by the datastore's wildcard match so
     * getDataObjectInfoIterator can hand callers a plain, read-only Iterator.
     */
    private static class EnumerationToIterator implements Iterator
    {
        private final Enumeration enumeration;

        /**
         * Wraps the given enumeration.
         */
        public EnumerationToIterator(Enumeration enumeration) { this.enumeration = enumeration; }

        /**
         * Get appropriate iterator from an enumeration
         */
        public final static Iterator iterator(Enumeration enumeration) { return new EnumerationToIterator(enumeration); }

        /**
         * Indicate whether any objects remain in the iteration.
         */
        public final boolean hasNext() { return enumeration.hasMoreElements(); }

        /**
         * Return the next object in the iteration.
         * This wraps the enumeration's nextElement method.
         */
        public final Object next() { return enumeration.nextElement(); }

        /** remove is not supported */
        public void remove()
        {
            // An Enumeration cannot delete the element it just returned, so remove always throws.
            throw new java.lang.UnsupportedOperationException("remove not supported");
        }
    }

    /**
     * Sent as the connection property "characterEncoding" each time open creates a connection.
     */
    private final String CHARACTER_ENCODING = "ISO8859_1";
    /**
     * Passed as the buffer size argument of matchWildCard in getDataObjectInfoIterator.
     */
    private final int BUFFER_SIZE = 25000;

    /**
     * Obtained once in the constructor from the TimeIQ Server singleton; open creates each
     * connection from it, and finalize drops it.
     */
    private Session session;
    /**
     * Set by open and cleared by close, releaseAfterFailedOpen and finalize; transactions and
     * remEval go through it.
     */
    private Connection connection;
    /**
     * Stays null when open is given an empty database name, in which case only the connection is
     * held; getDataObjectInfoIterator and toString test this field rather than isOpen.
     */
    private DataStore dataStore;
    /**
     * True only between a successful open and the next close; it blocks a second open and gates
     * the data methods.
     */
    private boolean isOpen = false;
    /**
     * Supplies the preferences read by the constructor and the logger and log name used by every
     * log call in the class.
     */
    private ComponentHelper componentHelper;
    /**
     * Name prefixes read from numbered preferences; shouldBeBusiness compares names against them
     * and a HashSet drops duplicate prefixes.
     */
    private HashSet businessSeriesPrefixes;

    /**
     * Prefixes are read as businessSeriesPrefix.1, businessSeriesPrefix.2 and so on, stopping at
     * the first missing number, so a gap ends the list: with .1 and .3 configured, only .1 is read
     * and .3 is ignored.
     */
    public FAMEDb(String name)
    {
        this.componentHelper = new ComponentHelper(name, this);

        // Get all preferences relating to business series
        this.businessSeriesPrefixes = new HashSet();
        String pref;
        // The loop has no end condition; it leaves only through the return reached when a numbered
        // preference is missing, so the session is obtained exactly once, after all prefixes are
        // collected.
        for(int i=1; true; i++)
        {
            pref = componentHelper.getPreference("businessSeriesPrefix." + i, null);
            if (null == pref)
            {
                // Issue warning if there were no business series prefixes found
                if (this.businessSeriesPrefixes.isEmpty())
                    componentHelper.logger.log(
                        Level.CONFIG, componentHelper.logName, "FAMEDb",
                        "No Series to be stored with business frequency.");

                // Get a session
                this.session = Server.getInstance().getSession();

                // Set session properties defaults
                Properties props = new Properties();

                // Set consistency technique
                props.put("technique", TiqTechnique.CONFORM);

                // Pin default observation method
                props.put("defaultObserved", "end");

                return;
            }

            // Add to business series prefixes
            this.businessSeriesPrefixes.add(pref);
            // Each accepted prefix is logged at CONFIG, so the effective list can be checked in
            // the logs.
            componentHelper.logger.log(
                Level.CONFIG, componentHelper.logName, "FAMEDb",
                "Series with name starting with \"" + pref + "\" will be stored as business.");
        }
    }

    /**
     * Runs as a last resort when close was not called: an open transaction is rolled back, never
     * committed, then the datastore and connection are closed; every failure is logged and
     * swallowed so super.finalize in the finally block still runs.
     */
    protected void finalize() throws Throwable
    {
        String sourceMethod = "finalize";

        try
        {
            // Attempt to rollback transactions before finalization
            if (this.connection != null  &&  this.connection.hasTransaction())
            {
                try
                {
                    this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Rolling back open transaction.");
                    this.connection.rollback();
                }
                catch (TransactionChkException e)
                {
                    this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Errors occured in rollback", e);
                }
                catch (ConnectionFailedChkException e)
                {
                    this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Connection to Fame database lost", e);
                }
                catch (ObjectAccessChkException e)
                {
                    this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Unexpected I/O errors in rollback", e);
                }
            }

            // Close datastore
            if (this.dataStore != null)
            {
                try
                {
                    // Throwable is caught here so a failing datastore close cannot stop the
                    // connection from being closed next.
                    this.dataStore.close();
                }
                catch (Throwable e)
                {
                    this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in closing datastore", e);
                }

                // Nulling each field after its close means a later pass through this cleanup finds
                // nothing left to release.
                this.dataStore = null;
            }

            // Close connection
            if (this.connection != null)
            {
                try
                {
                    this.connection.close();
                }
                catch (Throwable e)
                {
                    this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in closing connection", e);
                }

                this.connection = null;
            }

            // Get rid of the session
            this.session = null;
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Uses an empty server name; the three-argument open accepts that as long as the database name
     * is not empty too.
     */
    public boolean open(String dataBaseName, Properties dataBaseProperties)
    {
        return open("", dataBaseName, dataBaseProperties);
    }

    /**
     * Steps run in a fixed order: connection, then datastore, then transaction. A failure at the
     * datastore or transaction step calls releaseAfterFailedOpen, so a false return leaves the
     * connection and datastore null and isOpen false, and open can be tried again.
     */
    public boolean open(String serverName, String dataBaseName, Properties dataBaseProperties)
    {
        String sourceMethod = "open";

        // Check if already open
        if (this.isOpen)
        {
            // A second open would overwrite the live connection and datastore fields, so it is
            // refused and the existing state is left untouched.
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Already open");
            return false;
        }

        // Check that some values were provided
        if (serverName.equals("")  &&  dataBaseName.equals(""))
        {
            // Only both names empty is rejected: ("", "db") passes with an empty server name and
            // ("srv", "") opens a connection without a datastore, but ("", "") fails here.
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Local database name not provided");
            return false;
        }

        // Get connection properties
        Properties connectionProperties = new Properties();
        connectionProperties.put("characterEncoding", this.CHARACTER_ENCODING);

        // Open the connection to the server
        this.componentHelper.logger.log(Level.FINE, this.componentHelper.logName, sourceMethod, "Opening connection to server " + serverName);
        try
        {
            this.connection = this.session.createConnection(serverName, connectionProperties);
        }
        catch (TiqCheckedException e)
        {
            // Nothing else has been acquired yet, so a connection failure needs no cleanup before
            // returning.
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in opening connection to server.", e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in opening connection to server.", e);
            return false;
        }

        // If no database open requested
        if (dataBaseName.equals(""))
        {
            // Connection-only mode: no datastore is fetched and no transaction is begun, yet the
            // instance counts as open, which is what remEval needs.
            this.isOpen = true;
            return true;
        }

        // Open the local database
        this.componentHelper.logger.log(Level.FINER, this.componentHelper.logName, sourceMethod, "Getting datastore: " + dataBaseName, dataBaseProperties);
        try
        {
            // The caller's database properties are passed unchanged to getDataStore.
            this.dataStore = this.connection.getDataStore(dataBaseName, dataBaseProperties);
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in opening database " + dataBaseName + ".", e);
            // Releases the connection opened just above so a failed open holds no resources.
            releaseAfterFailedOpen();
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in opening database " + dataBaseName + ".", e);
            releaseAfterFailedOpen();
            return false;
        }

        // Begin a transaction
        this.componentHelper.logger.log(Level.FINER, this.componentHelper.logName, sourceMethod, "Beginning transaction");
 
        try
        {
            // Writes made through this instance happen inside this transaction; the class itself
            // commits only in close(true).
            this.connection.begin();
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in beginning transaction.", e);
            // The datastore is already open at this point, so releaseAfterFailedOpen closes it
            // before the connection.
            releaseAfterFailedOpen();
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in beginning transaction.", e);
            releaseAfterFailedOpen();
            return false;
        }

        this.isOpen = true;
        return true;
    }

    /**
     * Undoes a partial open: closes the datastore if one was obtained, then the connection,
     * catching Throwable at each step so the second step always runs, and leaves both fields null.
     * It is called only after the connection was created, so connection is non-null on entry.
     */
    private void releaseAfterFailedOpen()
    {
        if (this.dataStore != null)
        {
            try
            {
                this.dataStore.close();
            }
            catch (Throwable e)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "open", "Error in closing database.", e);
            }
            this.dataStore = null;
        }

        try
        {
            this.connection.close();
        }
        catch (Throwable e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "open", "Error in closing connection.", e);
        }
        this.connection = null;
    }

    /**
     * Returns true at once when not open. Otherwise it commits when commitTransaction is true, or
     * rolls back when it is false, then closes the datastore and connection and clears isOpen. The
     * result reflects only the commit or rollback: a datastore close error is logged but the call
     * still returns true.
     */
    public boolean close(boolean commitTransaction)
    {
        String sourceMethod = "closeDatabase";

        boolean isOK = true;

        // Check if already closed
        if (!this.isOpen)
            return true;

        this.componentHelper.logger.log(Level.FINE, this.componentHelper.logName, sourceMethod, "Closing connection.", this.dataStore);

        // Commit or roll back any open transaction
        if (this.connection.hasTransaction())
        {
            try
            {
                if (commitTransaction)
                {
                    this.componentHelper.logger.log(Level.FINER, this.componentHelper.logName, sourceMethod, "Commiting the current transaction.");
                    this.connection.commit();
                }
                else
                {
                    this.componentHelper.logger.log(Level.FINER, this.componentHelper.logName, sourceMethod, "Rolling back the current transaction.");
                    this.connection.rollback();
                }
            }
            catch (TiqCheckedException e)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in transaction " + (commitTransaction ? "commit" : "rollback") + ".", e);
                // The failure is recorded rather than returned so the datastore and connection
                // below are still released.
                isOK = false;
            }
            catch (TiqUncheckedException e)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in transaction " + (commitTransaction ? "commit" : "rollback") + ".", e);
                isOK = false;
            }
        }

        // Close local database
        this.componentHelper.logger.log(Level.FINE, this.componentHelper.logName, sourceMethod, "Closing database", this.dataStore);
        if (this.dataStore != null)
        {
            try
            {
                this.dataStore.close();
            }
            catch (TiqCheckedException e)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in closing database.", e);
            }
            catch (TiqUncheckedException e)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in closing database.", e);
            }
            finally
            {
                // The finally block clears dataStore even when its close throws, so a later open
                // never sees a stale datastore.
                this.dataStore = null;
            }
        }

        // Close connection
        this.connection.close();
        // With the field cleared, a later open creates a fresh connection and finalize has nothing
        // left to release.
        this.connection = null;

        // The connection is released either way, so the instance is no longer open.
        this.isOpen = false;

        return isOK;
    }

    /**
     * Deleting a missing object counts as success, so deleting the same name twice returns true
     * both times.
     */
    public boolean deleteObject(String name)
    {
        String sourceMethod = "deleteObject";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return false;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Deleting Fame object: " + name);

        try
        {
            this.dataStore.deleteObject(name);
        }
        catch (NotFoundChkException e)
        {
            // Not found error ignored
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in deleting fame object " + name + ".", e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in deleting fame object " + name + ".", e);
            return false;
        }
        return true;
    }

    /**
     * Removes the observations in the given range from a series. A missing series counts as
     * success. A date-alignment error is downgraded to a WARNING and reported as success when the
     * name is a series matching a business prefix; any other error returns false.
     */
    public boolean deleteTimeSeriesObservations(String name, IndexValueRange range)
    {
        String sourceMethod = "deleteTimeSeriesObservations";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return false;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Deleting observations from Fame series: " + name, range);

        try
        {
            this.dataStore.deleteObservations(name, range);
        }
        catch (NotFoundChkException e)
        {
            // Not found error ignored
        }
        catch (DateAlignmentChkException e)
        {
            // The object is re-read only to decide how to report the alignment error; isSeries is
            // tested before the prefix, so a non-series name is always logged as a SEVERE error.
            TiqObject series = getObject(name);
            boolean isBusiness = series.isSeries() && shouldBeBusiness(name);

            this.componentHelper.logger.log(
                (isBusiness ? Level.WARNING : Level.SEVERE),
                this.componentHelper.logName, sourceMethod,
                (isBusiness ? "Issue" : "Error") + " in deleting observations from " + name,
                e);

            // With a configured prefix "ABC", an alignment error on series "abc.x" logs a WARNING
            // and returns true, while the same error on "xyz" logs SEVERE and returns false.
            return isBusiness;
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "TiqChecked Error in deleting observations from " + name, e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "TiqUnchecked Error in deleting observations from " + name, e);
            return false;
        }
        return true;
    }

    /**
     * Replaces the stored object under the name, converting a business-prefixed daily series to
     * business frequency first; unlike createObject, no default observed value is applied.
     */
    public boolean overwriteObject(String name, TiqObject obj)
    {
        String sourceMethod = "overwriteObject";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return false;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Overwriting Fame object: " + name, obj);

        try
        {
            // mdpObjectAsBusiness returns the object unchanged unless the name matches a prefix
            // and the object is a daily series.
            this.dataStore.overwriteObject(name, mdpObjectAsBusiness(name, obj));
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in overwriting Fame object (TiqChecked!)" + name, e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in overwriting Fame object (TiqUnchecked!) " + name, e);
            return false;
        }
        return true;
    }

    /**
     * Creates a new object; an existing object under the same name makes the call fail, whereas
     * createUpdateTimeSeries turns that case into an update. Only REGULAR_SERIES objects get
     * business conversion and a default observed value; other classes are stored as given.
     */
    public boolean createObject(String name, TiqObject obj)
    {
        String sourceMethod = "createObject";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return false;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Creating Fame object: " + name, obj);

        TiqObject storeObject;
        if (obj.getTiqClass().equals(TiqClass.REGULAR_SERIES))
        {
            storeObject = mdpObjectAsBusiness(name, obj);
            // When no conversion happened storeObject is the caller's own object, so the caller's
            // series may have its observed value changed to SUMMED.
            setDefaultObserved((RegularSeries)storeObject);
        }
        else
            storeObject = obj;

        try
        {
            this.dataStore.createObject(name, storeObject);
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in creating Fame object " + name, e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in creating Fame object " + name, e);
            return false;
        }
        return true;
    }

    /**
     * Create first, update on conflict: the series is created, and if it already exists only its
     * observations are written onto the stored series with setObservations, leaving the stored
     * attributes as they are.
     */
    public boolean createUpdateTimeSeries(String name, RegularSeries series)
    {
        String sourceMethod = "createUpdateTimeSeries";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return false;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Creating Fame object: " + name, series);

        // The cast holds because conversion returns either the same RegularSeries or a new
        // RegularSeries.
        RegularSeries storeSeries = (RegularSeries)mdpObjectAsBusiness(name, series);
        setDefaultObserved(storeSeries);

        try
        {
            this.dataStore.createObject(name, storeSeries);
        }
        catch (ObjectExistsChkException e)
        {
            this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Fame object exists. Updating Fame object: " + name, storeSeries);

            try
            {
                // Only the observations are written, so the default observed value applied above
                // matters only when the series is newly created.
                this.dataStore.setObservations(name, storeSeries.getObservations());
            }
            catch (TiqCheckedException e2)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in Fame object update: " + name, e2);
                return false;
            }
            catch (TiqUncheckedException e2)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in Fame object update: " + name, e2);
                return false;
            }
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in creating Fame object " + name, e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in creating Fame object " + name, e);
            return false;
        }
        return true;
    }

    /**
     * Update first, create when missing: the reverse of createUpdateTimeSeries, with
     * setObservations tried first and createObject run only when the name is not found.
     */
    public boolean updateCreateTimeSeries(String name, RegularSeries series)
    {
        String sourceMethod = "createUpdateTimeSeries";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return false;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Updating Fame object: " + name, series);

        RegularSeries storeSeries = (RegularSeries)mdpObjectAsBusiness(name, series);
        setDefaultObserved(storeSeries);

        try
        {
            // Values only are written here; when the name is missing, the NotFound handler creates
            // the whole series with its attributes.
            this.dataStore.setObservations(name, storeSeries.getObservations());
        }
        catch (NotFoundChkException e)
        {
            this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Fame object does not exist. Creating Fame object: " + name, storeSeries);
            setDefaultObserved(storeSeries);

            try
            {
                this.dataStore.createObject(name, storeSeries);
            }
            catch (TiqCheckedException e2)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in creating Fame object " + name, e2);
                return false;
            }
            catch (TiqUncheckedException e2)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in creating Fame object " + name, e2);
                return false;
            }
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in Fame object update:" + name, e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in Fame object update:" + name, e);
            return false;
        }
        return true;
    }

    /**
     * Passes Long.MIN_VALUE as both index bounds and converts business series to daily;
     * deleteTimeSeriesObservations uses it to classify an object whose delete failed.
     */
    public TiqObject getObject(String name)
    {
        return getObject(name, Long.MIN_VALUE, Long.MIN_VALUE);
    }

    /**
     * Get a Fame object for this fame series
     *
     * Note: a business frequency series read from the db
     * is returned as a daily series.
     */
    public TiqObject getObject(String name, long startIndex, long endIndex)
    {
        return getObject(name, startIndex, endIndex, true);
    }

    /**
     * Returns null in three cases: not open and a read error, both logged, or a missing object,
     * which is silent; so null alone does not say which happened. With seeBusinessAsDaily, a
     * business series comes back as a new daily series and anything else is returned as read.
     */
    public TiqObject getObject(String name, long startIndex, long endIndex, boolean seeBusinessAsDaily)
    {
        String sourceMethod = "getObject";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return null;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Getting Fame object: " + name);

        try
        {
            return (seeBusinessAsDaily) ? convertBusinessToDaily(this.dataStore.getTiqObjectCopy(name, startIndex, endIndex)) : this.dataStore.getTiqObjectCopy(name, startIndex, endIndex);
        }
        catch (NotFoundChkException e)
        {
            // Not found error ignored
            return null;
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in getting Fame object: " + name, e);
            return null;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in getting Fame object: " + name, e);
            return null;
        }
    }

    /**
     * Uses a fresh ScreeningCriteria and asks for partial info (getAllInfo false).
     */
    public Iterator getDataObjectInfoIterator(String wildCard)
    {
        return getDataObjectInfoIterator(wildCard, new ScreeningCriteria(), false);
    }

    /**
     * Uses a fresh ScreeningCriteria with the caller's getAllInfo choice.
     */
    public Iterator getDataObjectInfoIterator(String wildCard, boolean getAllInfo)
    {
        return getDataObjectInfoIterator(wildCard, new ScreeningCriteria(), getAllInfo);
    }

    /**
     * Returns an Iterator over whatever matchWildCard enumerates, or null when no datastore is
     * held or the match fails. A connection-only open therefore yields null here too.
     */
    public Iterator getDataObjectInfoIterator(String wildCard, ScreeningCriteria screen, boolean getAllInfo)
    {
        String sourceMethod = "getDataObjectInfoIterator";

        if (this.dataStore == null)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return null;
        }

        // Aliases are switched off on the caller's own criteria object, so a caller reusing it
        // keeps allowAliases false afterwards.
        screen.setAllowAliases(false);
        try
        {
            return EnumerationToIterator.iterator(this.dataStore.matchWildCard(wildCard, screen, this.BUFFER_SIZE, "", getAllInfo));
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in matching wildcard: " + wildCard, e);
            return null;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in matching wildcard: " + wildCard, e);
            return null;
        }
    }

    /**
     * Reads the tracked series as stored, without business-to-daily conversion, compares its
     * observed value and writes it back only when it differs. A missing object returns true
     * because there is nothing to update.
     */
    public boolean setObserved(String name, TiqObserved observed)
    {
        String sourceMethod = "setObserved";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Not open");
            return false;
        }

        RegularSeries series = null;
        try
        {
            // Setting observed shouldn't bother with business_as_daily
            this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Getting tracked Fame object: " + name);
            series = (RegularSeries)this.dataStore.getTrackedObject(name);
        }
        catch (NotFoundChkException e)
        {
            this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Observed not updated. Object not in database: " + name);
            return true;
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in getting Fame object: " + name, e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in getting Fame object: " + name, e);
            return false;
        }

        // An unchanged value costs one read and no write, so repeating the call with the same
        // value is cheap.
        if (series.getObserved().equals(observed))
        {
            this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, name + " has correct observed value. Not updated");
            return true;
        }

        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Setting observed value of " + name + " to " + observed);
        series.setObserved(observed);

        try
        {
            this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Updating tracked Fame object: " + name);
            // Written straight through the datastore under the series' own name, bypassing this
            // class's overwriteObject, so no frequency conversion happens and the stored calendar
            // is kept.
            this.dataStore.overwriteObject(series.getName(), series);
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in updating tracked Fame object: " + name, e);
            return false;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in updating tracked Fame object: " + name, e);
            return false;
        }
        return true;
    }

    public String toString()
    {
        // Empty when no datastore is held, including while only a connection is open.
        return (this.dataStore == null ? "" : this.dataStore.toString());
    }

    public boolean isOpen() { return this.isOpen; }

    /**
     * Needs only the connection, so it works after a connection-only open. Every Exception is
     * caught, logged and turned into a null result.
     */
    public TiqObject remEval(String expression)
    {
        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "remEval", "Database not open");
            return null;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, "remEval", "Evaluating expression on MCADBS: " + expression);

        try
        {
            return this.connection.remEval(expression);
        }
        catch (Exception e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "remEval", "Error in evaluating expression on MCADBS.", e);
            return null;
        }
    }

    // Note that currently, getDataObjectInfo doesn't distinguish mdp/bg_mdp
    public DataObjectInfo getDataObjectInfo(String name)
    {
        // A missing object returns null without logging, while other errors are logged at SEVERE
        // before returning null.
        String sourceMethod = "getDataObjectInfo";

        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Database not open");
            return null;
        }
        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, sourceMethod, "Getting Fame object info: " + name);

        try
        {
            return this.dataStore.getObjectInfo(name);
        }
        catch (NotFoundChkException e)
        {
            return null;
        }
        catch (TiqCheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in getting Fame object: " + name, e);
            return null;
        }
        catch (TiqUncheckedException e)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, sourceMethod, "Error in getting Fame object: " + name, e);
            return null;
        }
    }

    /**
     * Mutates the series in place: only numeric series whose observed value is UNDEFINED are set
     * to SUMMED; every other series is left as it is.
     */
    protected void setDefaultObserved(RegularSeries series)
    {
        // If over-writing or creating a new series
        // invoke this method to ensure proper defaults
        // for the observation method.

        if (series.getTiqType().isNumeric()  &&  series.getObserved().equals(TiqObserved.UNDEFINED))
       {
            series.setObserved(TiqObserved.SUMMED);
        }
    }


    // The following methods convert series between daily and
    // business frequency. Series whose names match a configured
    // business prefix are stored as business series and are
    // read back as daily series.

    public TiqObject convertBusinessToDaily(TiqObject tiqObject)
    {
        // Non-series objects pass through as the same reference.
        if (tiqObject.isSeries() == false)
            return tiqObject;

        // Only BUSINESS series are rebuilt; any other calendar is returned as the same object, not
        // a copy.
        if (tiqObject.getCalendar().equals(RegularCalendar.BUSINESS))
        {
            // The daily series keeps the source type, observed value and basis and receives the
            // business observation list; if copying fails the error is logged and the daily series
            // is still returned.
            ObservationList obsList = tiqObject.getObservations();

            // Create a daily series
            Series result = new RegularSeries(
                RegularCalendar.DAILY,
                tiqObject.getTiqType(),
                tiqObject.getObserved(),
                tiqObject.getBasis());

            try
            {
                // Copy the series values into the mdp series
                result.setObservations(obsList);
            }
            catch (TiqCheckedException ce)
            {
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "convertBusinessToDaily", "Internal error 846637: " + ce, ce);
            }

            return result;
        }
        else  
            return tiqObject;
    }

    /**
     * Builds a business series from a daily one by copying only the values that fall on business
     * dates; non-series and non-daily objects come back unchanged. An empty daily series yields an
     * empty business series with the same type, observed value and basis.
     */
    public TiqObject convertDailyToBusiness(TiqObject tiqObject)
    {
        if (tiqObject.isSeries() == false)
            return tiqObject;

        if (tiqObject.getCalendar().equals(RegularCalendar.DAILY))
        {
            // Create a business series
            Series result = new RegularSeries(
                RegularCalendar.BUSINESS,
                tiqObject.getTiqType(),
                tiqObject.getObserved(),
                tiqObject.getBasis());

            ObservationList obsList = tiqObject.getObservations();

            // Nothing to do if empty
            if (obsList.isEmpty())
                return result;

            // Add all valid/business dates to the new series
            long[] indexes = obsList.getIndexes();
            try
            {
                // Iteration starts at the series' minimum index. Arrays.binarySearch needs indexes
                // in ascending order, and both the lookup and the stop test against the last
                // element rely on that.
                PrimitiveIterator iterator = RegularCalendar.BUSINESS.indexIterator(tiqObject.getMinIndex());
                while (iterator.hasNext())
                {
                    long index = iterator.nextLong();
                    // The position found in indexes is used directly as the position in obsList,
                    // so the two must list observations in the same order.
                    int i = Arrays.binarySearch(indexes, index);
                    // Business dates with no daily observation are skipped. Copying stops once the
                    // business date passes the last daily index, which ends the otherwise
                    // open-ended business iterator at the end of the data. For example, daily
                    // values for Monday to Sunday give Monday to Friday, and the next Monday lies
                    // past the data, so the loop stops. Weekend values are never copied.
                    if (i < 0)
                    {
                        if (index > indexes[indexes.length - 1])
                            break;
                        continue;
                    }

                    Observation obs = obsList.get(i);
                    result.setObservation(index, obs.getTiqValue());
                }
            }
            catch (TiqCheckedException ce)
            {
                // On failure the error is logged and the business series is returned with whatever
                // values were copied before it.
                this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "convertDailyToBusiness", "Internal error 846448: " + ce, ce);
            }

            return result;
        }
        else
            return tiqObject;
    }

    /**
     * Writes one value and status straight to the datastore, with no business conversion and no
     * catching: datastore exceptions propagate, so true means only that the write returned
     * normally.
     */
    public boolean setObservation(String name, long index, double value, byte status) throws Exception
    {
        if (!this.isOpen)
        {
            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "setObservation", "Database not open");
            return false;
        }

        this.componentHelper.logger.log(Level.FINEST, this.componentHelper.logName, "setObservation", "Setting observation " + index + " to " + value);
        this.dataStore.setObservation(name, index, value, status);

        return true;
    }

    /**
     * Returns a converted series only when the name matches a prefix and the object is a daily
     * series; otherwise it returns the same reference it was given.
     */
    private TiqObject mdpObjectAsBusiness(String name, TiqObject tiqObject)
    {
        return (shouldBeBusiness(name) ? convertDailyToBusiness(tiqObject) : tiqObject);
    }

    /**
     * regionMatches with ignoreCase compares the first prefix.length() characters, so a name
     * shorter than a prefix never matches it: prefix "ABC" matches "abc.x" and "ABCD" but not
     * "AB".
     */
    private boolean shouldBeBusiness(String name)
    {
        // An empty prefix set means no series is ever treated as business.
        if (null == this.businessSeriesPrefixes  ||  this.businessSeriesPrefixes.isEmpty())
            return false;

        for (Iterator i=this.businessSeriesPrefixes.iterator(); i.hasNext(); )
        {
            String prefix = (String)i.next();
            // Case-insensitive prefix match
            if (name.regionMatches(true, 0, prefix, 0, prefix.length()))
                return true;
        }

        return false;
    }
}
