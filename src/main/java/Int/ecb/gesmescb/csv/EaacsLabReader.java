package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.gesmescb.xml.XMLDateFormat;
import Int.ecb.logging.Level;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 *  GESMES/CB EAACS/Matlab reader module.
 *
 *  <p>
 *  Each line of the data source defines one time series. The lines consist of a comma separated list,
 *  where the first element is the data set ID followed by the time series key in dot-separated syntax.
 *  For each indexed dimension, the key is followed by a cell holding the code's index; the remaining
 *  elements are the corresponding observation values.
 *  Observation status and confidentiality of given values are fixed to be "A" and "N", respectively.
 *  </p>
 */
public class EaacsLabReader extends GESMESCBEventSourceAdapter implements Named, GESMESCBReader {

    /**
     *  Observation used for values given as "NA" (status "M").
     */
    private final Observation MISSING_OBSERVATION_M = new Observation("-", "M", "N", "");

    /**
     *  Observation used for values given as "NC" (status "L").
     */
    private final Observation MISSING_OBSERVATION_L = new Observation("-", "L", "N", "");

    /**
     *  The component's helper.
     */
    protected final ComponentHelper componentHelper;

    /**
     *  The EAACS Lab mapping configuration.
     *  <p>It is reconfigured for each data set read.</p>
     */
    private final EaacsLabConfig eaacsLabConfig;

    /**
     *  Is used to format a RegularInterval.
     *  @see #run()
     */
    private final Int.ecb.gesmescb.edifact.RegularIntervalFormat edifactIntervalFormat;

    /**
     *  Name of the file to be read.
     *  <p>Used in diagnostics and to determine the default subject and extraction timestamp.</p>
     *  @see #reader
     */
    private final String filename;

    /**
     *  The file to be read.
     */
    private final Reader reader;

    /**
     *  Creates a new EAACS/Matlab input reader with the given name.
     *  @param  name The name of the new reader.
     *  @param  filename Name of the file to be read during the <code>run()</code> method, overriding any preference settings.
     *              If this value is <code>null</code> the preference named "source" will be used.
     *  @throws IOException If the reader can't be created.
     *  @throws NullPointerException If no source is given.
     */
    public EaacsLabReader(String name, String filename) throws IOException {

        // Configure the component's helper:
        this.componentHelper = new ComponentHelper(name, this);

        // The configuration shares this component's name, so its preferences are looked up under
        // the same instance name as the reader's; it holds no data set until configure() is first
        // called.
        this.eaacsLabConfig = new EaacsLabConfig(name);

        // Create a RegularIntervalFormat to format the regular interval of the reported time series:
        this.edifactIntervalFormat = new Int.ecb.gesmescb.edifact.RegularIntervalFormat();

        // Then create the file reader, after assuring that we found a name of the file to be read:
        this.filename = (null != filename) ? filename : componentHelper.getPreference("source", null);

        // The reader needs a source, so it gives up here rather than later in run(). The failure
        // is logged first because the exception type does not make the cause clear.
        if (null == this.filename) {
            final String desc = "No preference variable \"source\" found to determine the input file.";

            this.componentHelper.logger.log(Level.SEVERE, this.componentHelper.logName, "EaacsLabReader()", desc);

            throw new NullPointerException(desc); // TODO: Precise exception type!
        }

        // The file is opened here and stays open after run(); the caller must call close().
        this.reader = new FileReader(this.filename);
        return;
    }

    /**
     *  Creates a new EAACS/Matlab input reader with the given name, getting the input file name from the preferences "source" value.
     *  @param  name The name of the new reader.
     *  @throws IOException If the reader can't be created.
     */
    public EaacsLabReader(String name) throws IOException {
        this(name, null);
        return;
    }

    /**
     *  Gets the name of this component.
     *  @return  The name given to this reader.
     */
    public String getName() {
        return componentHelper.name;
    }

    /**
     *  Run this EAACS/Matlab input reader.
     *  <p>
     *  The data source specified when this instance was created is read line by line and dispatched as
     *  an interchange holding one message per data set and one time series per line.
     *  Any problem is logged and dispatched as an <code>ErrorEvent</code>.
     *  </p>
     */
    public void run() {
        // Message references are zero-padded to six digits, so message number 1 becomes
        // "MREF000001".
        NumberFormat mrefFormat = new DecimalFormat("000000");
        try {
            componentHelper.logger.log(Level.INFO, componentHelper.logName, "run()",
                "Starting to parse EAACS/Matlab input from \"" +  this.filename + "\".");

            // Dispatch an opening/beginning InterchangeBegin event:
            final String iref = componentHelper.getPreference("iref", "IREF000000");
            // Sender and receiver default to "ZZZ" and are reused unchanged in every MessageBegin.
            final String sender = componentHelper.getPreference("sender", "ZZZ");
            final String receiver = componentHelper.getPreference("receiver", "ZZZ");

            String preparedString = componentHelper.getPreference("prepared", null);
            Date prepared;

            // With no "prepared" preference, the time this reader runs is used. A value that
            // cannot be parsed leaves prepared null.
            if (null == preparedString) {
                prepared = new Date(); // Time when this reader runs/sends.
            } else {
                try {
                    prepared = new XMLDateFormat().parse(preparedString);
                } catch (ParseException pe) {
                    componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run()",
                        "Configured preparation timestamp \"" +  preparedString + "\" is not in required ISO dateTime format.", pe);
                    // A null timestamp is sent as an empty string, and the interchange is still
                    // dispatched.
                    prepared = null;
                }
            }

            // Only "false", in any case, turns the test flag off; any other value, for example
            // "no", sets it.
            final boolean test = !("false".equalsIgnoreCase(componentHelper.getPreference("test", "false")));
            // For example, "2000-12-01T14:10:00" is formatted as "001201:1410".
            InterchangeBegin interchangeBegin = new InterchangeBegin(iref, sender, receiver, (null != prepared) ?
                (new SimpleDateFormat("yyMMdd:HHmm")).format(prepared) : "", test);
            componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Dispatching InterchangeBegin", interchangeBegin);
            dispatch(interchangeBegin);

            // The message subject is the configured "subject" preference or the source file's name,
            // truncated to 35 characters:
            File sourceFile = new File(this.filename);

            // Without a "subject" preference, the source file's name without its directory is
            // used.
            final String subjectString = componentHelper.getPreference("subject", sourceFile.getName());

            String subject;

            // we truncate a string exceeding 35 characters:
            if (35 < subjectString.length()) {
                // A subject longer than 35 characters keeps its first 35 and logs a warning.
                subject = subjectString.substring(0, 35);
                componentHelper.logger.log(Level.WARNING, componentHelper.logName, "run()",
                    "Subject string \"" + subjectString + "\" has been truncated to 35 characters.",
                    subject);
            } else {
                subject = subjectString;
            }

            // The extraction timestamp is taken from the 'extracted' preference value,
            // or else from the source file's modification time:
            String extractedString = componentHelper.getPreference("extracted", null);
            Date extracted;

            if (null == extractedString) {
                // Without an "extracted" preference, the file's modification time is used;
                // File.lastModified() gives 0 for a missing file, which is the epoch.
                extracted = new Date(sourceFile.lastModified());
            } else {
                try {
                    extracted = new XMLDateFormat().parse(extractedString);
                } catch (ParseException pe) {
                    componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run()",
                        "Configured extraction timestamp \"" +  extractedString + "\" is not in required ISO dateTime format.", pe);
                    // A bad timestamp is logged and the messages carry an empty extraction time.
                    extracted = null;
                }
            }

            final Date reportingBegin = eaacsLabConfig.getBegin();
            final Date reportingEnd = eaacsLabConfig.getEnd();
            final RegularInterval reportingInterval;

            // A reporting period is sent only when both begin and end are configured; otherwise
            // both period fields stay empty.
            if (reportingBegin != null && reportingEnd != null) {
                // This GregorianRegularInterval is a cover of all expected data:
                reportingInterval = GregorianRegularInterval.searchCover(reportingBegin, reportingEnd, true);
            } else {
                reportingInterval = null;
            }

            final String reportingPeriod, reportingPeriodFormat;

            if (reportingInterval != null) {
                // Split the formatted reporting interval into period and format at the colon:
                String reportingPaF = this.edifactIntervalFormat.format(reportingInterval);
                // With begin 2006-01-01 and end 2010-01-01, the formatted interval "20062009:702"
                // splits into period "20062009" and format "702".
                int separator = reportingPaF.indexOf(':');
                reportingPeriod = reportingPaF.substring(0, separator);
                reportingPeriodFormat = reportingPaF.substring(separator + 1);
            } else {
                reportingPeriod = "";
                reportingPeriodFormat = "";
            }

            int dataSetIndex;

            // This is pre-incremented when a message begins, so the first message is 1 and
            // MessageEnd reuses the current number.
            int messageNumber = 0;

            CSVTokenizer tokenizer = new CSVTokenizer(reader);
            while (tokenizer.hasMoreLines()) {

                // Prepare reading from the loaded line:
                final CSVTokenizer.Line line = tokenizer.nextLine();

                // The first cell in the line contains Data Set ID, followed by a dot and then the Time Series ID:
                final String dsiPrefixedKey = line.nextCell();
                // This is the position of the separator between data set ID and key here. It is
                // reused as the dimension position from the key loop on. A first cell without a
                // separator makes substring throw, which ends the whole run through the outer
                // catch.
                dataSetIndex = dsiPrefixedKey.indexOf(TimeSeries.KEY_SEPARATOR);

                String dataSetId = dsiPrefixedKey.substring(0, dataSetIndex);

                // The body of the following if statement dispatches MessageBegin and MessageEnd events
                // whenever the Data Set ID changes, and loads the configuration of the new data set:
                if (null == eaacsLabConfig.getDataSetId() || !dataSetId.equals(eaacsLabConfig.getDataSetId())) {

                    // We close the previous message:
                    if (null != eaacsLabConfig.getDataSetId()) {
                        // The previous message is closed before configure() replaces the data set
                        // ID that this check depends on.
                        MessageEnd messageEnd = new MessageEnd("MREF" + mrefFormat.format(messageNumber));
                        componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Dispatching MessageEnd", messageEnd);
                        dispatch(messageEnd);
                    }

                    // (1) Load the data set configuration into the dynamic configuration.
                    // (2) Start the next message by creating and dispatching an associated MessageBegin event:

                    eaacsLabConfig.configure(dataSetId);

                    // The extraction time uses yyyyMMddHHmm, so "2002-03-14T00:15:00" becomes
                    // "200203140015". Every message gets the same reporting period.
                    MessageBegin messageBegin = new MessageBegin("MREF" + mrefFormat.format(++messageNumber), sender, receiver,
                        eaacsLabConfig.getMaintenanceAgencyId(), "74", subject, new Contact[0], dataSetId, "7",
                        (null != extracted) ? (new SimpleDateFormat("yyyyMMddHHmm")).format(extracted) : "",
                        reportingPeriod, reportingPeriodFormat, eaacsLabConfig.getKeyFamilyId());
                    componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Dispatching MessageBegin", messageBegin);
                    dispatch(messageBegin);
                }

                // The time series key is what follows the Data Set ID:
                final String key = dsiPrefixedKey.substring(dataSetIndex + 1);

                // Check each key code against the configuration; for indexed dimensions,
                // the line holds a cell with the code's index:

                Iterator dimensions = eaacsLabConfig.getKeyFamily().keyStructureIterator();
                Iterator dimensionValues = new KeyTokenizer(key);
                String coordinate;

                KeyFamilyComponent dimension;
                Integer translated;

                // From here on this counts dimension positions from 0, matching the
                // configuration's indexes.
                dataSetIndex = 0;

                // Iteration stops at whichever is shorter, the key structure or the key's codes;
                // surplus on either side is not reported.
                while (dimensions.hasNext() && dimensionValues.hasNext()) {
                    dimension = (KeyFamilyComponent) dimensions.next();
                    coordinate = (String) dimensionValues.next();

                    // Index cells are consumed in dimension order before any observation. In
                    // "ECB_MUFI.Q.800,2,1,6.2,...", FREQ and ITEM take "2" and "1", and
                    // observations start at "6.2".
                    if (eaacsLabConfig.isIndexed(dataSetIndex)) {
                        final String indexString = line.nextCell();

                        translated = eaacsLabConfig.codeIndex(dataSetIndex, coordinate);
                        // An unknown code is only logged, and the series is still dispatched.
                        if (null == translated) {
                            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run()",
                                "Dimension " + dimension.getConceptId() + " code \"" + coordinate + "\" is not in the configured list.");
                        } else if (!eaacsLabConfig.isAutomatic(dataSetIndex) && !translated.toString().equals(indexString)) {
                            // The check compares strings, so a cell "02" does not match index 2;
                            // automatic dimensions skip the check.
                            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run()",
                                "Dimension " + dimension.getConceptId() + " code \"" + coordinate + "\" is configured as index " + translated +
                                ", but read \"" + indexString + "\".");
                        }
                    } else {
                        // A code on a non-indexed dimension that is not accepted only gives a
                        // warning.
                        if (!eaacsLabConfig.codeAccept(dataSetIndex, coordinate)) {
                            componentHelper.logger.log(Level.WARNING, componentHelper.logName, "run()",
                                "Dimension code \"" + coordinate + "\" not in configured list.");
                        }
                    }
                    ++dataSetIndex;
                }

                // Read the observations from the remaining cells:
                List observations = new ArrayList();

                String observationValue;
                Observation observation;

                // Every cell after the index cells is an observation, including empty ones, so a
                // trailing comma adds an empty observation.
                while (line.hasMoreCells()) {

                    observationValue = line.nextCell();

                    // Empty and "ND" cells are empty observations, "NA" and "NC" are missing
                    // with status "M" and "L", all other values are available ("A"):
                    if (!"".equals(observationValue) && !"ND".equals(observationValue)) {
                        // "NA" and "NC" reuse one shared instance each rather than creating a new
                        // observation per cell.
                        if ("NA".equals(observationValue)) {
                            observation = MISSING_OBSERVATION_M;
                        } else if ("NC".equals(observationValue)) {
                            observation = MISSING_OBSERVATION_L;
                        } else {
                            observation = new Observation(observationValue, "A", "N", "");
                        }
                    } else {
                        // Both an empty cell and "ND" map to the shared empty observation.
                        observation = Observation.EMPTY_OBSERVATION;
                    }

                    observations.add(observation);
                }

                // The frequency is inferred from the number of values. For 2006 to 2009, 4 values
                // give annual ("702") and 16 give quarterly ("708").
                RegularInterval interval = eaacsLabConfig.getPossibleIntervals().getIntervalBySize(observations.size());
                if (null == interval) {
                    componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run()",
                        "Time series " + key + " is given with " + observations.size() +
                        " observations, but this number does not fit" +
                        " the interval from " + reportingBegin + " to " + reportingEnd +
                        " with any known frequency.", observations);
                    // Only this series is dropped; its message stays open and later lines
                    // continue.
                    continue;
                }

                // Dispatch the time series of this line:
                TimeSeries timeSeries = new TimeSeries(key, interval, observations);
                componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Dispatching TimeSeries " + key, timeSeries);
                dispatch(timeSeries);
            }

            // Close the prevailing message by dispatching a suitable MessageEnd event:
            if (null != eaacsLabConfig.getDataSetId()) {  // close pending message

                // For empty input no message was begun, so only InterchangeBegin and
                // InterchangeEnd are dispatched.
                MessageEnd messageEnd = new MessageEnd("MREF" + mrefFormat.format(messageNumber));
                componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Dispatching MessageEnd", messageEnd);
                dispatch(messageEnd);
            }

            // Close the interchange by dispatching a suitable InterchangeEnd event:
            InterchangeEnd interchangeEnd = new InterchangeEnd(iref);
            componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Dispatching InterchangeEnd", interchangeEnd);
            dispatch(interchangeEnd);

            componentHelper.logger.log(Level.INFO, componentHelper.logName, "run()",
                "Ending to parse EAACS/Matlab input from \"" +  this.filename + "\".");

        } catch (Exception e) {
            // Any exception ends the run. Events already dispatched stand, but the remaining
            // MessageEnd and InterchangeEnd are not sent.
            String desc = "Problem: " + e;

            componentHelper.logger.log(Level.SEVERE, getName(), "run()", desc, e);

            dispatch(new ErrorEvent(desc, 2));
        }
    }

    /**
     *  Close the input file.
     *  <p>A failure is logged and dispatched as an <code>ErrorEvent</code>.</p>
     */
    public void close() {
        try {
            componentHelper.logger.log(Level.FINE, componentHelper.logName, "close()",
                "Closing EAACS/Matlab input file \"" + this.filename + "\".");
            // This reader is not reopened, so run() cannot be repeated after close().
            this.reader.close();
        } catch (IOException ioe) {
            String desc = "Close failed on: " + ioe.getMessage() + ".";
            componentHelper.logger.log(Level.SEVERE, getName(), "close()", desc, ioe);
            dispatch(new ErrorEvent(desc, 2));
        }
    }

}
