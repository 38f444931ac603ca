/*
 * Receives parser events through the listener adapter and stores each time series of an
 * update-or-replace message in a FAME database. The constructor reads the "destination" preference
 * and opens or creates the database there. handle(MessageBegin) records whether the current
 * message should be saved, and handle(TimeSeries) then converts each series that has an interval
 * into a RegularSeries, using convertStringToTiqValue and IntervalConverter, before passing it to
 * FAMEDb.createUpdateTimeSeries. close commits and closes, while severe error events and
 * conversion failures close without the commit and deactivate the listener through
 * errorDisconnect. Interchange, message-end and attribute events are only logged.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.DateOverflowChkException;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RangeTooLargeChkException;

import java.io.File;
import java.util.Iterator;
import java.util.Properties;

/**
 * This GESMESCB <code>Sink</code> writes all incoming data into Fame db.
 */
public class SimpleFAMEWriter extends GESMESCBEventListenerAdapter
                              implements DataListener, GESMESCBWriter
{
    private ComponentHelper componentHelper;
    private final FAMEDb fameDb;
    /**
     * Set by each MessageBegin and read by every later TimeSeries; it is false until the first
     * MessageBegin, so series arriving before one are skipped.
     */
    private boolean isUpdateOrReplaceAction;

    public SimpleFAMEWriter()
    {
        // Delegates with an empty preference path, which is passed unchanged to both
        // ComponentHelper and FAMEDb.
        this("");
    }

    public SimpleFAMEWriter(String preferencePath)
    {
        componentHelper = new ComponentHelper(preferencePath, this);
        fameDb = new FAMEDb(preferencePath);

        // get the path to the Fame database from preferences and make sure it is valid
        String destination = componentHelper.getPreference("destination", "");
        // An empty or absent destination is fatal: the error is logged, errorDisconnect
        // deactivates the listener (nothing is open yet, so closeDatabase returns at once), and a
        // NullPointerException carrying the message aborts construction.
        if (destination.equals(""))
        {
            String message = "Cannot read FAME database path from preference \"destination\".";
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "SimpleFAMEWriter",
                                       message);
            errorDisconnect();
            throw new NullPointerException(message);
        }

        componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "SimpleFAMEWriter",
                                   "destination: " + destination);

        // open the Fame database
        if (! openDatabase(new File(destination)))
        {
            // A failed open does not throw; the writer is still constructed, but errorDisconnect
            // has already deactivated it.
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "SimpleFAMEWriter",
                                       "Cannot open FAME database: " + destination);
            errorDisconnect();
        }
    }

    public void close()
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "close", "Closing.");

        // close the Fame database
        if (! closeDatabase(true))
        {
            // If the committing close reports failure, errorDisconnect tries a close without
            // commit and deactivates the listener.
            errorDisconnect();
        }
    }

    public void handle(InterchangeBegin interchangeBegin)
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                   "Interchange begins");
    }

    public void handle(InterchangeEnd interchangeEnd)
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                   "Interchange ends");
    }

    public void handle(ErrorEvent errorEvent)
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                   "Handling ErrorEvent");
        // errors above severity 1 roll back and close the database
        if (1 < errorEvent.getSeverity())
        {
            // Severity 1 and below leave the database open; any higher severity closes it without
            // the full commit before the base adapter handles the event.
            closeDatabase(false);
        }
        super.handle(errorEvent);
    }

    public void handle(MessageBegin messageBegin)
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                   "Message begins");
        // Stored here because TimeSeries events carry no action of their own; every series until
        // the next MessageBegin follows this flag.
        isUpdateOrReplaceAction = messageBegin.isUpdateOrReplaceAction();
    }

    public void handle(MessageEnd messageEnd)
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                   "Message ends");
    }

    public void handle(TimeSeries timeSeries)
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                   "Handling TimeSeries " + timeSeries.getKey());

        if (! isUpdateOrReplaceAction)
        {
            // message isn't intended to be saved
            return;
        }

        // Series without an interval are skipped with only a FINE log, so they neither reach the
        // database nor stop processing.
        if (null == timeSeries.getInterval())
        {
            componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                       "TimeSeries \"" + timeSeries.getKey() + "\" has no interval");
            return;
        }

        RegularSeries regularSeries = convertTimeSeriesToRegularSeries(timeSeries);

        // null means the interval could not be turned into a range; unlike a missing interval,
        // this closes the database without commit and deactivates the writer.
        if (null == regularSeries)
        {
            errorDisconnect();
            return;
        }

        // The series key is passed as the name under which FAMEDb stores the converted series.
        fameDb.createUpdateTimeSeries(timeSeries.getKey(), regularSeries);
    }

    public void handle(Attribute attribute)
    {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                   "Handling AttributeEvent");
        // attributes are ignored
    }

    protected boolean openDatabase(File path)
    {
        Properties properties = new Properties();
        // An existing path is opened READ_WRITE; a missing one is opened in CREATE mode, so the
        // first run creates the database.
        if (path.exists())
        {
            componentHelper.logger.log(Level.INFO, componentHelper.logName, "openDatabase",
                                       "Opening Fame database in shared mode: " + path.getPath());
            properties.put("mode", "READ_WRITE");
        }
        else
        {
            componentHelper.logger.log(Level.INFO, componentHelper.logName, "openDatabase",
                                       "Creating Fame database: " + path.getPath());
            properties.put("mode", "CREATE");
        }
        return fameDb.open(path.getPath(), properties);
    }

    protected boolean closeDatabase(boolean performFullCommitBeforeClosing)
    {
        // Closing an unopened or already closed database counts as success, which lets
        // errorDisconnect and the error handler call this repeatedly.
        if (! fameDb.isOpen())
        {
            // not open - nothing to do
            return true;
        }

        if (performFullCommitBeforeClosing)
        {
            componentHelper.logger.log(Level.INFO, componentHelper.logName, "closeDatabase",
                                       "Closing Fame database: " + fameDb);
        }
        else
        {
            componentHelper.logger.log(Level.WARNING, componentHelper.logName, "closeDatabase",
                                       "Trying to restore and close Fame database: " + fameDb);
        }
        // true commits before closing, and false is the restore path used for errors; the boolean
        // from FAMEDb.close is the caller's only sign of failure.
        return fameDb.close(performFullCommitBeforeClosing);
    }

    protected void errorDisconnect()
    {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "errorDisconnect",
                                   "Closing databases and disconnecting from source");
        // Closes without commit first, then calls setActive(false) from the adapter base class;
        // the isOpen check in closeDatabase covers the case where nothing is open.
        closeDatabase(false);
        setActive(false);
    }

    protected RegularSeries convertTimeSeriesToRegularSeries(TimeSeries timeSeries)
    {
        // Both arrays are sized from timeSeries.length() and filled in iterator order, index k
        // matching the k-th observation. For example, observations "123.4", "234.5" and "-345.6"
        // give values {123.4, 234.5, -345.6} and statuses {0, 0, 0}.
        final double[] valueArray = new double [timeSeries.length()];
        final byte[] valueStatusArray = new byte [timeSeries.length()];

        int k = 0;
        for(Iterator it = timeSeries.observationIterator(); it.hasNext(); k++)
        {
            Observation observation = (Observation)it.next();

            TiqValue tiqValue = convertStringToTiqValue(observation.getValue());
            valueArray[k] = tiqValue.getDoubleValue();
            valueStatusArray[k] = tiqValue.getStatus();
        }

        final IndexValueRange range;
        try
        {
            // The range comes only from the interval, not from the number of observations. Both
            // checked TimeIQ exceptions are logged with the series key and turned into a null
            // return.
            range = IntervalConverter.regularIntervalToIndexValueRange(
                                                timeSeries.getInterval());
        }
        catch (DateOverflowChkException e)
        {
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                              "convertTimeSeriesToRegularSeries",
                              "Error in converting time range for series: " + timeSeries.getKey(), e);
            return null;
        }
        catch (RangeTooLargeChkException e)
        {
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                              "convertTimeSeriesToRegularSeries",
                              "Error in converting time range for series: " + timeSeries.getKey(), e);
            return null;
        }

        return new RegularSeries(range, valueArray, valueStatusArray);
    }

    protected TiqValue convertStringToTiqValue(String value)
    {
        // Three cases, checked in this order. The literal "-" and the empty string each map to 0.0
        // with their own non-zero status byte. Any other string is parsed by the Double
        // constructor with status 0, so a non-numeric string such as "abc" throws
        // NumberFormatException up through handle. A minus sign is special only on its own: "-123"
        // parses to -123.0.
        if (value.equals("-"))
        {
            return new TiqValue(new Double(0.), (byte) -32);
        }
        else if (value.equals(""))
        {
            return new TiqValue(new Double(0.), (byte) -96);
        }
        else
        {
            return new TiqValue(new Double(value), (byte) 0);
        }
    }
}
