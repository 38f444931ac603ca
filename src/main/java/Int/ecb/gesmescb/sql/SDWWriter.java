/*
 * Loads statistical data messages into database loading tables and a stored procedure, working as
 * an event listener. Interchange and message begin events record the test flag, the extraction
 * time and the delete mode. Once per data set id they also lock that data set's loading area and
 * count the rows in its three loading tables. A data set whose lock is refused, or whose tables
 * hold rows while wipeTmp is off, gets a null layout, and its series and attributes are skipped
 * while that layout is current. Series and attributes become rows through prepared statements
 * bound by setParameters, with each row group numbered from one shared sequence counter. close()
 * then integrates or empties each data set's tables, releases its lock and closes the connection.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.error.ErrorHandler;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
* Data warehouse writer exploiting stored procedures.
*/
public class SDWWriter extends GESMESCBEventListenerAdapter
    implements Named, DataListener, GESMESCBWriter
{

/** Special value to mark delete action within Attribute table. */
    private static final String MARK_DELETE = "~";

/** ISO 8601 date&time format <code>yyyy-MM-dd'T'HH:mm:ss</code>
* that can be used with <code>SimpleDateFormat</code>. */
    private static final String ISO_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

/** Configuration preferences parsed and interpreted. */
    protected final ComponentHelper componentHelper;

/** The database schema to use for the inserts,
* given in the following configuration preference: <code>schema</code>. */
    private final String schema;

/** Version of the data to be loaded.
* Given in the <code>dataVersion</code> configuration preference.
* Default value is <code>NONE</code>. */
    private final String dataVersion;

/** The high level call parameter of the stored procedure,
* parsed from the <code>refreshLevel</code> configuration preference.
* One of: 0=value, 1=dataset, 2=series.
* Default value is 0. */
    private final int refreshLevel;

/** Id of this process, needed for locking the insert area,
* given in the following configuration preference: <code>processId</code>. */
    private final String processId;

/** Number of acceptable attempts at acquiring the lock for the data set area.
* Loading a data set needs an exclusive lock on the corresponding data set area.
* If another process already occupies the lock, the process is given this maximum
* number of attempts at acquiring the lock.
* Setting the parameter to 0 means that the process should try until the lock is given.
* Given in the following configuration preference: <code>maxLockAttempts</code>.
* Must be a non-negative number, default value is 0. */
    private final int maxLockAttempts;

/** Waiting time in seconds between subsequent attempts at acquiring the lock for the data set area.
* If another process already occupies the lock, the process should wait for
* this period of time (in seconds) before trying again.
* Must be a positive number, default value is 60.0.
* Given in the <code>lockWaitingTime</code> configuration preference. */
    private final float lockWaitingTime;

/** Instruction to reinitialise tables containing data from previous dirty loads.
* If such data is found in a table, reinitialisation simply wipes it.
* Default value is <code>false</code>.
* Given in the <code>wipeTmp</code> configuration preference. */
    private final boolean wipeTmp;

/** Database statement timeout value in seconds,
* given in the <code>queryTimeout</code> configuration preference.
* Database operations supported by this class are:
* <ul>
* <li>inserting a row or rows to one of the loading tables: <code>OBS_TMP</code>, <code>SERIES_TMP</code>, <code>DEL_TMP</code></li>
* <li>having a read-only look at the rows loaded already</li>
* <li>locking</li>
* <li>call the <code>sp_integrate_changes</code> procedure at the <code>Interchange</code> end.</li>
* </ul>
* The default value of 0 indicates that there
* is no limit set on how much time these operations can take. */
    private final int queryTimeout;

/** JDBC connector to the specified database. */
    private final SQLConnector connector;

/** Is this <code>Interchange</code> a test or not? */
    private boolean isTestInterchange;

/** Error handler. */
    private final ErrorHandler errorHandler;

/** Is the current <code>Message</code> a delete message? */
    private boolean isDeleteMessage;

/** Key Family being processed currently. */
    private KeyFamily keyFamily;

/** Information associated to each dataset read so far. */
    private final Map/*<String,DataSetInfo>*/ dataSetInfos;

/** Reference time of the current <code>Interchange</code>. */
    private Date extracted;

/** Current observation loading sequence id. */
    private int seqId;

/** The document layout associated with the current message. */
    private SDWLayout layout;

    /**
     * Inserts rows into the observation loading table, for both observations and observation-level
     * attributes. It is prepared for each data message from the current layout and closed in
     * handle(MessageEnd).
     */
    private PreparedStatement obsTmpStatement;
    /**
     * Inserts rows into the series loading table for attributes attached to a time series or a
     * sibling group.
     */
    private PreparedStatement seriesTmpStatement;
    /**
     * Inserts rows into the delete loading table, and is used only while the current message is a
     * delete message.
     */
    private PreparedStatement delTmpStatement;
    /**
     * Prepared once in the constructor and reused for every data set in close(), which also closes
     * it. Integration can therefore run through it only once per writer.
     */
    private final CallableStatement integrateChangesStatement;

/** Initialise an SQL data writer.
* @param name name of this component for diagnostics
* @param database parameter for <code>SQLConnector</code>
* @exception SQLException if calling database fails */
    public SDWWriter( String name, String database )
        throws SQLException
    {
        // Built first because every preference read and log call below goes through this helper.
        componentHelper = new ComponentHelper( name, this );

        // A null default makes a missing schema detectable. The problem is logged as SEVERE, but
        // construction continues and the null schema is later passed to SDWLayout, SDWLocker and
        // the procedure call.
        schema = componentHelper.getPreference( "schema", null );
        if ( null == schema ){
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
              "Target database schema not given in configuration. Set the configuration preference \"schema\"." );
        }

        dataVersion = componentHelper.getPreference( "dataVersion", "NONE" );

        // The match ignores case, so "Series" gives 2. The numbering does not follow the order of
        // the tests: "dataset" maps to 1 and "series" maps to 2.
        String refreshSetting = componentHelper.getPreference( "refreshLevel", "value" );
        if ( "value".equalsIgnoreCase( refreshSetting ) )
            refreshLevel = 0;
        else if ( "series".equalsIgnoreCase( refreshSetting ) )
            refreshLevel = 2;
        else if ( "dataset".equalsIgnoreCase( refreshSetting ) )
            refreshLevel = 1;
        else {
            // An unknown setting is logged and then falls back to level 0, the same as the default
            // "value".
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
              new StringBuffer()
                .append( "Unknown refresh level \"" )
                .append( refreshSetting )
                .append( "\" should be one of: \"value\", \"series\", \"dataset\"." )
                .toString() );
            refreshLevel = 0;
        }

        // Only the text "true", in any letter case, turns wiping on. Any other text, such as
        // "yes", leaves it off.
        wipeTmp = "true".equalsIgnoreCase( componentHelper.getPreference( "wipeTmp", "false" ) );

        // When the preference is absent the timeout is 0, which JDBC setQueryTimeout treats as no
        // limit.
        String queryTimeoutString = componentHelper.getPreference( "queryTimeout", null );
        if ( null == queryTimeoutString )
            queryTimeout = 0; // infinite
        else {
            // Starting at 0 means unparsable text leaves the timeout unlimited, since the catch
            // below only logs.
            int queryTimeoutInt = 0;
            try {
                queryTimeoutInt = Integer.parseInt( queryTimeoutString );
                // A negative value is logged but kept as parsed, and it reaches every
                // setQueryTimeout call below.
                if ( queryTimeoutInt < 0 )
                    componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
                      new StringBuffer()
                        .append( "Nonpositive queryTimeout value " )
                        .append( queryTimeoutString )
                        .append( " in configuration." )
                        .toString() );
            } catch ( NumberFormatException e ){
                componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
                  new StringBuffer()
                    .append( "Invalid queryTimeout value " )
                    .append( queryTimeoutString )
                    .append( " in configuration: " )
                    .append( e )
                    .toString(), e );
            }
            // Assigned outside the try so the final field is set exactly once on every path.
            queryTimeout = queryTimeoutInt;
        }

        // This id is handed to each SDWLocker so the lock on a data set area is held in this
        // process's name.
        processId = componentHelper.getPreference( "processId", null );
        if ( null == processId )
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
                "No preference set for processId." );

        // The default "0" means the lock is requested again and again until it is granted.
        String maxLockAttemptsString = componentHelper.getPreference( "maxLockAttempts", "0" );
        // If the text cannot be parsed, the value stays 0, which again means unlimited attempts.
        int maxLockAttemptsInt = 0;
        try {
            maxLockAttemptsInt = Integer.parseInt( maxLockAttemptsString );
            if ( maxLockAttemptsInt < 0 )
                componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
                  new StringBuffer()
                    .append( "Negative maxLockAttempts value " )
                    .append( maxLockAttemptsString )
                    .append( " in configuration." )
                    .toString() );
        } catch ( NumberFormatException e ){
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
              new StringBuffer()
                .append( "Invalid maxLockAttempts value " )
                .append( maxLockAttemptsString )
                .append( " in configuration: " )
                .append( e )
                .toString(), e );
        }
        maxLockAttempts = maxLockAttemptsInt;

        // The value is read as seconds in a float. For example, "1.5" becomes a sleep of
        // (int)(1000 * 1.5) = 1500 ms between lock attempts.
        String lockWaitingTimeString = componentHelper.getPreference( "lockWaitingTime", "60.0" );
        float lockWaitingTimeFloat = 0.0f;
        try {
            lockWaitingTimeFloat = Float.parseFloat( lockWaitingTimeString );
            // The threshold catches values that truncate to a zero-millisecond sleep. For example,
            // 0.0005 gives (int)(1000 * 0.0005) = (int)0.5 = 0. Such a value is logged but kept.
            if ( lockWaitingTimeFloat < 0.001 )
                componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
                  new StringBuffer()
                    .append( "Too small lockWaitingTime value " )
                    .append( lockWaitingTimeString )
                    .append( " in configuration." )
                    .toString() );
        } catch ( NumberFormatException e ){
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "SDWWriter()",
              new StringBuffer()
                .append( "Invalid lockWaitingTime value " )
                .append( lockWaitingTimeString )
                .append( " in configuration: " )
                .append( e )
                .toString(), e );
        }
        // If parsing failed, this stays 0.0, so refused lock requests are retried without pausing.
        lockWaitingTime = lockWaitingTimeFloat;


        // A TreeMap keeps data set ids sorted, so close() visits them in ascending id order and
        // numbers them 0, 1, 2 in that order.
        dataSetInfos = new TreeMap/*<String,DataSetInfo>*/();

        connector = new SQLConnector( componentHelper, database, true );
        Connection connection = connector.getConnection();

        // The six placeholders are schema, data set id, refresh level, data version, release date
        // and data set index, all bound in close().
        integrateChangesStatement = connection.prepareCall(
            "{CALL datamgmt.sp_integrate_changes(?,?,?,?,?,?)}" );
        // Parameter 5 is registered as an out parameter and is also set as input in close(). It
        // carries the release date in and the consolidated release time back out.
        integrateChangesStatement.registerOutParameter( 5, Types.VARCHAR );
        integrateChangesStatement.setQueryTimeout( queryTimeout );

        // Registered with the global logging so that close() can read its severity when deciding
        // whether to integrate.
        LogManager.getLogManager().addGlobalHandler( errorHandler = new ErrorHandler() );

        // Because every use is a pre-increment, the first row group receives sequence number 1.
        seqId = 0;
    }

/** Initialise an SQL data writer with the default connection.
* @param name name of this component for diagnostics
* @exception SQLException if calling database fails */
    public SDWWriter( String name )
        throws SQLException
    {
        // Passes a null database to SQLConnector, which decides what the default connection is.
        this( name, null );
    }

    /**
     * Reports the component name given to the constructor.
     */
    public String getName()
    {
        return componentHelper.name;
    }

/** Stores the <code>InterchangeBegin</code> test status for later use with <code>close()</code>.
* @param interchangeBegin the begin event */
    public void handle( InterchangeBegin interchangeBegin )
    {
        componentHelper.logger.log( Level.INFO, componentHelper.logName, "handle( InterchangeBegin )",
          new StringBuffer()
            .append( "Begin writing interchange " )
            .append( interchangeBegin.getIref() )
            .append( "." )
            .toString() );

        // Only the most recently seen flag is used, when close() decides whether to integrate or
        // clear.
        isTestInterchange = interchangeBegin.isTest();
    }

/** Logs handled object. */
    public void handle( InterchangeEnd interchangeEnd )
    {
        componentHelper.logger.log( Level.INFO, componentHelper.logName, "handle( InterchangeEnd )",
          new StringBuffer()
            .append( "Ended writing interchange " )
            .append( interchangeEnd.getIref() )
            .append( "." )
            .toString() );
    }

/** Inspects and prepares for loading if not dirty.
* @param messageBegin the begin event */
    public void handle( MessageBegin messageBegin )
    {
        // Messages that are not statistical data only log, and leave the layout and the prepared
        // statements as they were.
        if ( ! messageBegin.isStatisticalData() )
            componentHelper.logger.log( Level.INFO, componentHelper.logName, "handle( MessageBegin )",
                new StringBuffer()
                    .append( "Ignoring non-data message ")
                    .append( messageBegin.getMref() )
                    .append( "." )
                    .toString() );
        else {
            componentHelper.logger.log( Level.INFO, componentHelper.logName, "handle( MessageBegin )",
                new StringBuffer()
                    .append( "Begin writing data Message ")
                    .append( messageBegin.getMref() )
                    .append( "." )
                    .toString() );

            Metabase metabase = Metabase.getMetabase();
            MaintenanceAgency maintenanceAgency = metabase.getMaintenanceAgency( messageBegin.getMaintenanceAgencyId() );
            // The key family is kept in a field so handle(Attribute) can look up each attribute's
            // attachment level.
            keyFamily = maintenanceAgency.getKeyFamily( messageBegin.getKeyFamilyId() );

            String dsi = messageBegin.getDataSetId();
            // Only the first data message's extraction time is kept. Every later message's rows,
            // and the release date passed to the procedure, use that same value.
            if ( null == extracted )
                extracted = messageBegin.getExtractionDateTimeAsDate();
            // The delete flag is set per message. It routes series to the delete table and
            // replaces attribute values with MARK_DELETE.
            isDeleteMessage = messageBegin.isDeleteAction();

            Connection connection;

            try {
                connection = connector.getConnection();

                // Locking and table inspection happen only for the first message with a given data
                // set id. Later messages reuse the stored outcome.
                if ( ! dataSetInfos.containsKey( dsi ) ) {

// layout will be null if dirty state detected on any of these.
                    layout = new SDWLayout( keyFamily, dsi, schema );

                    SDWLocker locker = new SDWLocker( connection, schema, dsi, processId );
                    // A placeholder with a null layout is stored before locking. If an
                    // SQLException escapes before the entry is replaced below, the data set stays
                    // marked as skipped, and close() still releases its locker.
                    dataSetInfos.put( dsi, new DataSetInfo( null, locker ) );

                    boolean lockGranted = false;
                    try {
                        // With maxLockAttempts 0 the condition is always true, so the loop ends
                        // only when a request is granted or the thread is interrupted.
                        for ( int i = 0;
                            0 == maxLockAttempts || i < maxLockAttempts;
                            i++ ) {
                            // The assignment inside the condition records whether this request
                            // succeeded before breaking out.
                            if ( lockGranted = locker.request() )
                                break;
                            // The sleep follows every refused request, including the last one.
                            // With 3 attempts and 60.0 seconds, three refusals cost 180 seconds
                            // before giving up.
                            Thread.sleep( (int)( 1000 * lockWaitingTime ) );
                        }
                    } catch ( InterruptedException e ){
                        // An interrupt ends the waiting with lockGranted still false, so it is
                        // handled like a refused lock.
                        componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle(MessageBegin)",
                          new StringBuffer()
                            .append( "Received Thread interrupt request while waiting for lock: " )
                            .append( e )
                            .toString(), e );
                    }

                    if ( lockGranted ){
                        ResultSet inspectResult;
                        // One plain statement serves for counting and wiping, and the finally
                        // below closes it even if a query throws.
                        Statement statement = connection.createStatement();
                        try {
                        statement.setQueryTimeout( queryTimeout );

// inspects the tables and warns if they're not empty...
                        String[] table = new String[] {
                            layout.obsTmpName(),
                            layout.seriesTmpName(),
                            layout.delTmpName() };
                        // The table names are taken before the loop, so setting layout to null
                        // inside the loop does not stop the remaining tables from being counted.
                        for ( int i = 0; i < table.length; i++ ) {
                            // COUNT(*) returns a single row whose first column is the number of
                            // rows left in the table.
                            inspectResult = statement.executeQuery(
                                new StringBuffer()
                                    .append( "SELECT COUNT(*) FROM " )
                                    .append( table[i] )
                                    .toString() );
                            if ( ! inspectResult.next() ){
                                componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( MessageBegin )",
                                    new StringBuffer()
                                        .append( "Inspecting table " )
                                        .append( table[i] )
                                        .append( " failed." )
                                        .toString() );
                            }
                            int rowCount = inspectResult.getInt( 1 );
                            // Any non-zero count means rows remain from an earlier load that did
                            // not finish.
                            if ( 0 != rowCount ) {
                                // The problem is logged as a warning when the rows will be wiped,
                                // and as SEVERE when they make the data set unusable.
                                componentHelper.logger.log( wipeTmp? Level.WARNING : Level.SEVERE,
                                  componentHelper.logName, "handle( MessageBegin )",
                                  new StringBuffer()
                                    .append( "Dirty table " )
                                    .append( table[i] )
                                    .append( " contains " )
                                    .append( rowCount )
                                    .append( " rows when it should be expected to be empty." )
                                    .toString() );
                                if ( wipeTmp ) {
                                    componentHelper.logger.log( Level.WARNING, componentHelper.logName, "handle( MessageBegin )",
                                      new StringBuffer()
                                        .append( "Wiping dirty table " )
                                        .append( table[i] )
                                        .append( "." )
                                        .toString() );
          
                                    // The wipe runs while this process holds the lock and before
                                    // any new rows are inserted for this data set.
                                    statement.executeUpdate(
                                        new StringBuffer()
                                            .append( "DELETE FROM " )
                                            .append( table[i] )
                                            .toString() );
                                }
                                else {
                                    // Without wipeTmp, one dirty table marks the whole data set.
                                    // The null layout is stored below, so its series and
                                    // attributes are skipped and close() neither integrates nor
                                    // clears its tables.
                                    layout = null;
                                }
                            }
                            inspectResult.close();
                        }
                        } finally {
                            // Closing here also releases any result set still open on this
                            // statement.
                            statement.close();
                        }
                    }
                    else {
                        componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( MessageBegin )",
                          new StringBuffer()
                            .append( "Could not get a lock for schema \"" )
                            .append( schema )
                            .append( "\", dataset \"" )
                            .append( dsi )
                            .append( "\"." )
                            .toString() );
                        // A refused lock also yields a null layout, so nothing is loaded for this
                        // data set in this run.
                        layout = null;
                    }
                    // Replaces the placeholder with the real outcome, which is a layout or null.
                    dataSetInfos.put( dsi, new DataSetInfo( layout, locker ) );
                }
                else {
                    // A later message for an already seen data set takes the stored layout, which
                    // may be null.
                    layout = ( (DataSetInfo) dataSetInfos.get( dsi ) ).getLayout();
                }

// prepareStatement() may throw exception
                if ( null != layout ) {
                    // Statements are prepared again for every message, even for a data set seen
                    // before, because handle(MessageEnd) closes them.
                    obsTmpStatement = connection.prepareStatement( layout.obsTmpStatement() );
                    obsTmpStatement.setQueryTimeout( queryTimeout );

                    seriesTmpStatement = connection.prepareStatement( layout.seriesTmpStatement() );
                    seriesTmpStatement.setQueryTimeout( queryTimeout );

                    delTmpStatement = connection.prepareStatement( layout.delTmpStatement() );
                    delTmpStatement.setQueryTimeout( queryTimeout );
                }
                else {
                    // With null statements, handle(MessageEnd) has nothing to close for a skipped
                    // data set.
                    delTmpStatement = null;
                    seriesTmpStatement = null;
                    obsTmpStatement = null;
                }
            } catch ( SQLException e ){
                // The failure is logged without rethrowing, so event processing continues with the
                // next event.
                componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( MessageBegin )",
                    new StringBuffer()
                        .append( "Inspecting tables or preparing statements failed: " )
                        .append( e )
                        .toString(), e );
            }
        }
    }

/** Logs handled object and closes the prepared statements.
* @param messageEnd the end event */
    public void handle( MessageEnd messageEnd )
    {
        componentHelper.logger.log( Level.FINER, componentHelper.logName, "handle( MessageEnd )",
            new StringBuffer()
                .append( "End message " )
                .append( messageEnd.getMref() )
                .append( "." )
                .toString() );

        try {

            // Each statement is checked separately because a skipped data set leaves all three
            // statements null.
            if ( null != obsTmpStatement )
                obsTmpStatement.close();
            if ( null != seriesTmpStatement )
                seriesTmpStatement.close();
            if ( null != delTmpStatement )
                delTmpStatement.close();

        } catch ( SQLException e ){
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( MessageEnd )",
              new StringBuffer()
                .append( "Closing statements failed: " )
                .append( e )
                .toString(), e );
        }

    }

/** Stores object to corresponding loading table.
* Uses statement batches to update the loading tables.
* @param timeSeries the object to be loaded */
    public void handle( TimeSeries timeSeries )
    {
        // A null layout means the current data set was dirty or its lock was refused.
        if ( null == layout ) {
            componentHelper.logger.log( Level.FINE, componentHelper.logName, "handle( TimeSeries )",
              new StringBuffer()
                .append( "Ignoring series " )
                .append( timeSeries )
                .append( " related to dirty table." )
                .toString(), timeSeries );
            return;
        }

        String key = timeSeries.getKey();
        RegularInterval range = timeSeries.getInterval();

        try {

            if ( isDeleteMessage ) {

                Object[] parameters;

                // One parameter array serves the whole series. Each layout method writes its
                // values into the array and returns the indices it filled, which setParameters
                // then binds.
                parameters = new Object[ layout.delTmpWidth() ];
                setParameters( delTmpStatement, layout.delTmpExtracted( parameters, extracted ), parameters );
                // The pre-increment gives the series a new number: if seqId was 4, every row of
                // this series carries 5.
                setParameters( delTmpStatement, layout.delTmpSequence( parameters, ++seqId ), parameters );
                // The extraction time, sequence number and key are bound once. JDBC keeps bound
                // values across addBatch, so they repeat on every row of the batch.
                setParameters( delTmpStatement, layout.delTmpKey( parameters, key ), parameters );

//deleting the whole series.
                if ( null == range ) {
                    // A null interval means the whole series is deleted. delTmpNull fills the
                    // remaining columns with null markers, one row is inserted, and any update
                    // count other than 1 is logged.
                    setParameters( delTmpStatement, layout.delTmpNull( parameters ), parameters );
                    int resultCode = delTmpStatement.executeUpdate();
                    if ( 1 != resultCode ){
                        componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( TimeSeries )",
                          new StringBuffer()
                          .append( "Delete time series " )
                          .append( key )
                          .append( " failed." )
                          .toString() );
                    }
                }
                else {

//deleting observations batch-style.
                    int[] resultCodes;
                    // Each period of the interval adds one batch row, and only the date changes
                    // between rows. A three-month range gives three rows sharing one sequence
                    // number.
                    for ( Iterator periods = range.iterator();
                        periods.hasNext(); ){
                        RegularInterval period = (RegularInterval) periods.next();
                        setParameters( delTmpStatement, layout.delTmpDate( parameters, period.getBegin() ), parameters );
                        delTmpStatement.addBatch();
                    }
                    resultCodes = delTmpStatement.executeBatch();
                    for ( int i = 0; i < resultCodes.length; i++ ){
                        // Only entries equal to EXECUTE_FAILED are logged, with their position in
                        // the batch. Other codes, such as SUCCESS_NO_INFO, are accepted.
                        if ( Statement.EXECUTE_FAILED == resultCodes[i] ){
                            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( TimeSeries )",
                              new StringBuffer()
                                .append( "Delete " )
                                .append( key )
                                .append( " observation index " )
                                .append( i )
                                .append( " failed." )
                                .toString() );
                        }
                    }

                }

            }
            else {

                Object[] parameters = new Object[ layout.obsTmpWidth() ];
                setParameters( obsTmpStatement, layout.obsTmpExtracted( parameters, extracted ), parameters );
                setParameters( obsTmpStatement, layout.obsTmpSequence( parameters, ++seqId ), parameters );
                setParameters( obsTmpStatement, layout.obsTmpKey( parameters, key ), parameters );
                // Columns not filled by later calls keep the null markers set here.
                setParameters( obsTmpStatement, layout.obsTmpNull( parameters ), parameters );

                // Periods and observations are walked in step, and the loop stops at whichever
                // runs out first.
                Iterator periods = range.iterator();
                Iterator observations = timeSeries.observationIterator();

                while ( periods.hasNext() && observations.hasNext() ){
                    RegularInterval period = (RegularInterval) periods.next();
                    Observation observation = (Observation) observations.next();
//empty observations are skipped.
                    if ( ! observation.isEmpty() ) {
                        // An empty observation still takes up its period, which keeps dates
                        // aligned. For months 1 to 3 with the middle value empty, rows are written
                        // for months 1 and 3 only, as batch indices 0 and 1, so a failure index
                        // counts written rows rather than periods.
                        setParameters( obsTmpStatement, layout.obsTmpDate( parameters, period.getBegin() ), parameters );
                        setParameters( obsTmpStatement, layout.obsTmpCells( parameters, observation ), parameters );
                        obsTmpStatement.addBatch();
                    }
                }
                
                // A batch with no rows, for example when every observation was empty, returns an
                // empty result array.
                int[] resultCodes = obsTmpStatement.executeBatch();
                for ( int i = 0; i < resultCodes.length; i++ ){
                    if ( Statement.EXECUTE_FAILED == resultCodes[i] ){
                        componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( TimeSeries )",
                          new StringBuffer()
                            .append( "Update " )
                            .append( key )
                            .append( " observation index " )
                            .append( i )
                            .append( " failed." )
                            .toString() );
                    }
                }

            }

        } catch ( Exception e ){
            // Any exception, including runtime ones from the layout or from setParameters, is
            // logged and swallowed, so the next series is still processed. The sequence number
            // already used is not reused.
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( TimeSeries )",
                new StringBuffer()
                    .append( isDeleteMessage? "Delete" : "Update" )
                    .append( " " )
                    .append( key )
                    .append( null == range? "" : new StringBuffer().append( "[" ).append( range ).append( "]" ).toString() )
                    .append( " failed: " )
                    .append( e )
                    .toString() );
        }

    }

/** Stores object to corresponding loading table.
* @param attribute the object to be loaded */
    public void handle( Attribute attribute )
    {
        if ( null == layout ) {
            componentHelper.logger.log( Level.FINE, componentHelper.logName, "handle( Attribute )",
              new StringBuffer()
                .append( "Ignoring attribute " )
                .append( attribute )
                .append( " related to dirty table." )
                .toString(), attribute );
            return;
        }

        String key = attribute.getKey();
        RegularInterval range = attribute.getInterval();
        String name = attribute.getName();
        // In a delete message the value becomes "~", so attribute deletions travel through the
        // same insert path as updates.
        String value = isDeleteMessage? MARK_DELETE : attribute.getValue();
        KeyFamilyComponent component = keyFamily.getComponent( name );

        try {

            // The attachment checks are tested in this order. An attribute attached at none of the
            // three levels writes no row.
            if ( component.isAttachedToObservation() ) {

                // The setup matches an observation row, so the attribute lands in the observation
                // loading table under a new sequence number.
                Object[] parameters = new Object[ layout.obsTmpWidth() ];
                setParameters( obsTmpStatement, layout.obsTmpExtracted( parameters, extracted ), parameters );
                setParameters( obsTmpStatement, layout.obsTmpSequence( parameters, ++seqId ), parameters );
                setParameters( obsTmpStatement, layout.obsTmpKey( parameters, key ), parameters );
                setParameters( obsTmpStatement, layout.obsTmpNull( parameters ), parameters );

//observation attachment level, use batch.
                int[] resultCodes;
                // Writes one row per period, each carrying only this attribute's value. A null
                // interval throws here, and the catch below logs it.
                for ( Iterator periods = range.iterator(); periods.hasNext(); ){
                    RegularInterval period = (RegularInterval) periods.next();
                    setParameters( obsTmpStatement, layout.obsTmpDate( parameters, period.getBegin() ), parameters );
                    setParameters( obsTmpStatement, layout.obsTmpAttribute( parameters, name, value ), parameters );
                    obsTmpStatement.addBatch();
                }
                resultCodes = obsTmpStatement.executeBatch();

                for ( int i = 0; i < resultCodes.length; i++ ){
                    if ( Statement.EXECUTE_FAILED == resultCodes[i] ){
                        componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( Attribute )",
                            new StringBuffer()
                                .append( "Update " )
                                .append( key )
                                .append( "[" )
                                .append( range )
                                .append( "]." )
                                .append( name )
                                .append( " attribute " )
                                .append( i )
                                .append( " failed." )
                                .toString() );
                    }
                }

            }
            else if ( component.isAttachedToTimeSeries()
                || component.isAttachedToSiblingGroup() ) {

                // A series or sibling-group attribute becomes a single row in the series loading
                // table. Any update count other than 1 is logged.
                Object[] parameters = new Object[ layout.seriesTmpWidth() ];
                setParameters( seriesTmpStatement, layout.seriesTmpExtracted( parameters, extracted ), parameters );
                setParameters( seriesTmpStatement, layout.seriesTmpSequence( parameters, ++seqId ), parameters );
                setParameters( seriesTmpStatement, layout.seriesTmpKey( parameters, key ), parameters );
                setParameters( seriesTmpStatement, layout.seriesTmpNull( parameters ), parameters );
                setParameters( seriesTmpStatement, layout.seriesTmpAttribute( parameters, name, value ), parameters );
                int resultCode = seriesTmpStatement.executeUpdate();
                if ( 1 != resultCode )
                    componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( Attribute )",
                      new StringBuffer()
                        .append( "Update attribute " )
                        .append( key )
                        .append( "." )
                        .append( name )
                        .append( " failed." )
                        .toString() );
            }

        } catch ( Exception e ){
            // Failures are logged and swallowed, so the remaining attributes of the message are
            // still processed.
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "handle( Attribute )",
                new StringBuffer()
                    .append( "Update " )
                    .append( key )
                    .append( null == range? "" : new StringBuffer().append( "[" ).append( range ).append( "]" ).toString() )
                    .append( " failed: " )
                    .append( e )
                    .toString() );
        }

    }

/** Call the <code>sp_integrate_changes</code> stored procedure,
* or clear the loading area if no integration is to happen. */
    public void close()
    {
        try {
            // One statement is shared by all data sets that are cleared rather than integrated.
            Statement clearStatement = connector.getConnection().createStatement();
            clearStatement.setQueryTimeout( queryTimeout );

/* We'll only commit if this is not a test, this component didn't produce any error but produced at least something.
*/
            DateFormat format = new SimpleDateFormat( ISO_TIME_FORMAT );
            // The decision is made once for every data set. A test interchange, for example,
            // clears every clean data set instead of integrating it.
            boolean commit = ! isTestInterchange && isActive() && errorHandler.getSeverity() <= 1;
            // The counter advances for every entry, skipped ones included. With data sets "A"
            // (dirty) and "B", "B" is integrated with index 1.
            int i = 0;
            for ( Iterator datasetEntries = dataSetInfos.entrySet().iterator();
                datasetEntries.hasNext(); ){
                Map.Entry entry = (Map.Entry) datasetEntries.next();
                String dmi = (String) entry.getKey();
                DataSetInfo info = (DataSetInfo) entry.getValue();
                SDWLayout layout = info.getLayout();
                SDWLocker locker = info.getLocker();

                try {
                // Skipped data sets get neither integration nor clearing, but their locker is
                // still released below.
                if ( null == layout ) {
                    componentHelper.logger.log( Level.FINE, componentHelper.logName, "close()",
                        new StringBuffer()
                            .append( "Skipping " )
                            .append( dmi )
                            .append( " related to dirty tables." )
                            .toString() );
                }
                else if ( commit ){
                    // The release date comes from the single extraction time, as text without time
                    // zone or milliseconds, and is the same for every data set.
                    String releaseDate = format.format( extracted );
                    integrateChangesStatement.setString( 1, schema );
                    integrateChangesStatement.setString( 2, dmi );
                    integrateChangesStatement.setInt( 3, refreshLevel );
                    integrateChangesStatement.setString( 4, dataVersion );
                    integrateChangesStatement.setString( 5, releaseDate );
                    integrateChangesStatement.setInt( 6, i );

                    componentHelper.logger.log( Level.FINE, componentHelper.logName, "close()",
                        new StringBuffer()
                            .append( "Call stored procedure to integrate " )
                            .append( dmi )
                            .append( " data." )
                            .toString() );
                    componentHelper.logger.log( Level.FINER, componentHelper.logName, "close()",
                        new StringBuffer()
                            .append( "sp_integrate_changes( " )
                            .append( schema )
                            .append( ", " )
                            .append( dmi )
                            .append( ", " )
                            .append( refreshLevel )
                            .append( ", " )
                            .append( dataVersion )
                            .append( ", " )
                            .append( releaseDate )
                            .append( ", " )
                            .append( i )
                            .append( " )" )
                            .toString() );

                    integrateChangesStatement.execute();
                    // After execute, parameter 5 holds the release time the procedure sent back.
                    componentHelper.logger.log( Level.FINE, componentHelper.logName, "close()",
                        new StringBuffer()
                            .append( "Consolidated " )
                            .append( dmi )
                            .append( " release time: " )
                            .append( integrateChangesStatement.getString( 5 ) )
                            .toString() );

                    logWarnings( "close()", integrateChangesStatement );
                }
                else {
                    // The three loading tables of the data set are emptied in one batch.
                    clearStatement.addBatch(
                        new StringBuffer()
                            .append( "DELETE FROM " )
                            .append( layout.obsTmpName() )
                            .toString() );
                    clearStatement.addBatch(
                        new StringBuffer()
                            .append( "DELETE FROM " )
                            .append( layout.seriesTmpName() )
                            .toString() );
                    clearStatement.addBatch(
                        new StringBuffer()
                            .append( "DELETE FROM " )
                            .append( layout.delTmpName() )
                            .toString() );
                    componentHelper.logger.log( Level.FINE, componentHelper.logName, "close()",
                        new StringBuffer()
                            .append( "No integration to happen, removing " )
                            .append( dmi )
                            .append( " data from loading area." )
                            .toString() );
                    // JDBC resets a statement's batch after executeBatch, so the next data set's
                    // batch starts empty.
                    clearStatement.executeBatch();
                }
                } catch ( SQLException e ){
                    // This catch covers one data set only, so its lock is still released and the
                    // loop moves on to the next entry.
                    componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "close()",
                      new StringBuffer()
                        .append( "Integrating or clearing " )
                        .append( dmi )
                        .append( " failed: " )
                        .append( e )
                        .toString(), e );
                }
                // Release runs for integrated, cleared and skipped data sets alike.
                locker.release();
                // Removing through the iterator avoids a ConcurrentModificationException and
                // leaves the map empty once the loop ends.
                datasetEntries.remove();	// clean up
                i++;
            }
            // Reached only when no SQLException escaped the loop.
            clearStatement.close();
            integrateChangesStatement.close();
        } catch ( SQLException e ){
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, "close()",
              new StringBuffer()
                .append( "Callable statement failed: " )
                .append( e )
                .toString(), e );
            // The stack trace is printed as well as logged.
            e.printStackTrace();
        }
        // The connector is closed even when an SQLException stops the loop. A failure while
        // integrating or clearing one data set is logged inside the loop, so locks are still released.
        connector.close();
    }

/** Set given parameters to given predicted locations to given statement.
* @param statement update or query statement executable to the target database
* @param indices indices to parameter array to set to the predetermined locations
* @param parameters an array of objects (parameters) to set to the statement
* @throws SQLException Calling <code>statement.setXxx</code> fails */
    private void setParameters( PreparedStatement statement,
        int[] indices,
        Object[] parameters )
        throws SQLException
    {
        // The layout method that filled the array returns the indices, so only the columns it set
        // are bound again.
        for ( int i = 0; i < indices.length; i++ )
        {
/* SQL arrays start from 1, Java arrays start from 0.
*/
            int index = indices[i];
            // For example, indices {0, 2} bind parameters[0] to placeholder 1 and parameters[2] to
            // placeholder 3.
            int index1 = index +1;
            // Values are dispatched by type. The Date branch covers java.util.Date and its
            // subclasses, converted to a Timestamp with the same milliseconds.
            if ( parameters[index] instanceof String )
                statement.setString( index1, (String)parameters[index] );
            else if ( parameters[index] instanceof Integer )
                statement.setInt( index1, ((Integer)parameters[index]).intValue() );
            else if ( parameters[index] instanceof Double )
                statement.setDouble( index1, ((Double)parameters[index]).doubleValue() );
            else if ( parameters[index] instanceof Date )
                statement.setTimestamp( index1, new Timestamp( ((Date)parameters[index]).getTime() ) );
            else if ( parameters[index] instanceof Boolean )
                statement.setBoolean( index1, ((Boolean)parameters[index]).booleanValue() );
            else if ( parameters[index] == SDWLayout.NULL_STRING )
                statement.setNull( index1, Types.CHAR );
            else if ( parameters[index] == SDWLayout.NULL_NUMERIC )
                statement.setNull( index1, Types.NUMERIC );
            else if ( parameters[index] == SDWLayout.NULL_DOUBLE )
                statement.setNull( index1, Types.DOUBLE );
            else if ( parameters[index] == SDWLayout.NULL_DATE )
                statement.setNull( index1, Types.DATE );
            else
                throw new IllegalArgumentException(
                    null == parameters[index]? "Null parameter encountered at index " + i
                    : "Unrecognised parameter class " + parameters[index].getClass() );
        }
    }

/** Logs warnings received from statement.
* @param methodName method name in string form, for diagnostics
* @param statement SQL statement with last executed call */
    private void logWarnings( String methodName, Statement statement )
    {
        try {
            // Walks the whole warning chain of the last execution and logs every warning as
            // SEVERE.
            for ( SQLWarning warning = statement.getWarnings();
                null != warning;
                warning = warning.getNextWarning() ) {
                componentHelper.logger.log( Level.SEVERE, componentHelper.logName, methodName, warning.toString(), warning );
            }
        } catch ( SQLException e ){
            // A failure while reading warnings is only logged, so close() continues.
            componentHelper.logger.log( Level.SEVERE, componentHelper.logName, methodName,
              new StringBuffer()
                .append( "Failed to list SQL warnings: " )
                .append( e )
                .toString(), e );
        }
    }

}
