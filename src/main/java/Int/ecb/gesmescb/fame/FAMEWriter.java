package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.io.File;
import java.util.Properties;

/**
 * Base class for writers that write to Fame databases.
 */
public abstract class FAMEWriter extends GESMESCBEventListenerAdapter
    implements DataListener, GESMESCBWriter {

    private ComponentHelper componentHelper;

    private final FAMEDb fameDb;

    /**
     * Instantiates a new FAMEWriter.
     */
    public FAMEWriter() {
        // An empty name is used for property lookups.
        this("");
    }

    /**
     * Instantiates a new FAMEWriter.
     *
     * @param name The object name. This name is used to look up property values.
     */
    public FAMEWriter(String name) {
        componentHelper = new ComponentHelper(name, this);
        fameDb = new FAMEDb(name);
    }

    /**
     * Implementation of { @link Int.ecb.gesmescb.event.GESMESCBWriter#close()
     * GESMESCBWriter.close}. Commits all pending changes to the Fame database
     * and closes the database; disconnects if closing fails.
     */
    public void close() {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "close", "Closing.");

        // Commit first. If the commit or close fails, errorDisconnect closes again without
        // committing and deactivates the writer.
        if (!closeDatabase(true)) {
            errorDisconnect();
        }
    }

    /**
     * Implementation of { @link Int.ecb.gesmescb.event.EventListener#handle(InterchangeBegin)
     * InterchangeEventListener.handle}. Only logs the event.
     *
     * @param event The given { @link InterchangeBegin} instance
     */
    public void handle(InterchangeBegin event) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Interchange begins");
    }

    /**
     * Implementation of { @link Int.ecb.gesmescb.event.EventListener#handle(InterchangeEnd)
     * InterchangeEventListener.handle}. Only logs the event.
     * 
     * @param event The given { @link InterchangeEnd} instance
     */
    public void handle(InterchangeEnd event) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Interchange ends");
    }

    /**
     * Overrides { @link GESMESCBEventListenerAdapter#handle() handle(ErrorEvent)}.
     * Tries to close the db without committing if the severity of the event is
     * greater than 1 and calls
     * { @link GESMESCBEventListenerAdapter#handle() handle(ErrorEvent)} of the base class.
     *
     * @param event The given { @link ErrorEvent} instance
     */
    public void handle(ErrorEvent event) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Handling ErrorEvent");

        // Only severities above 1 discard pending changes. The base handler is called in every
        // case.
        if (1 < event.getSeverity()) {
            closeDatabase(false);
        }

        super.handle(event);
    }

    /**
     * Implementation of { @link Int.ecb.gesmescb.event.EventListener#handle(MessageBegin)
     * MessageEventListener.handle}. Logs a warning if there is no revisor for the message.
     * 
     * @param event The given { @link MessageBegin} instance
     */
    public void handle(MessageBegin event) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Message begins");

        // getRevisor() is supposed to construct and return the appropriate
        // revisor for all meaningfull messages
        // revisor should be non-null if and only if the message is meaningfull
        if(getRevisor() == null) {
            componentHelper.logger.log(Level.WARNING, componentHelper.logName, "handle", "No revisor for the current message. Message ignored.");
        }
    }

    /**
     * Implementation of { @link Int.ecb.gesmescb.event.EventListener#handle(MessageEnd)
     * MessageEventListener.handle}. Only logs the event.
     *
     * @param event The given { @link MessageEnd} instance
     */
    public void handle(MessageEnd event) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Message ends");
    }

    /**
     * Implementation of { @link Int.ecb.gesmescb.event.EventListener#handle(TimeSeries)
     * DataListener.handle}.
     * Passes the { @link TimeSeries} to the revisor and disconnects
     * if the revisor fails.
     *
     * @param event The given { @link TimeSeries} instance
     */
    public void handle(TimeSeries event) {
        if(getRevisor()==null) {
            return;
        }

        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Handling TimeSeries");

        // A revisor failure discards all uncommitted changes of the database, not just this
        // series, and deactivates the writer.
        if (!getRevisor().handle(event)) {
            errorDisconnect();
        }
    }

    /**
     * Implementation of { @link Int.ecb.gesmescb.event.EventListener#handle(Attribute)}.
     * Passes the { @link Attribute} to the revisor and disconnects
     * if the revisor fails.
     *
     * @param event The given { @link Attribute} instance
     */
    public void handle(Attribute event) {
        if(getRevisor()==null) {
            return;
        }

        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "Handling AttributeEvent");

        // Same failure handling as for time series.
        if (!getRevisor().handle(event)) {
            errorDisconnect();
        }
    }

    /**
     * Opens a Fame database for writing, creating it if it doesn't exist.
     *
     * @param destinationFile The FAME database file to open or create
     * @return True if the file could be opened or created, false otherwise
     */
    protected boolean openDatabase(File destinationFile) {
        Properties dbProperties = new Properties();

        // creating db
        if (!destinationFile.exists()) {
            componentHelper.logger.log(Level.INFO, componentHelper.logName,
                          "openDatabase", "Creating Fame database in LARGE format: " + destinationFile.getPath());

            dbProperties.put("mode", "CREATE");
            dbProperties.put("dbSize", "LARGE");
            dbProperties.put("dbVersion", "4");
        }
        // reading/writing to existing db
        else {
            componentHelper.logger.log(Level.INFO, componentHelper.logName,
                          "openDatabase", "Opening Fame database in shared mode: " + destinationFile.getPath());

            dbProperties.put("mode", "READ_WRITE");
        }

        // The result of open is passed on unchanged, so callers decide how to react to a failed
        // open.
        return fameDb.open(destinationFile.getPath(), dbProperties);
    }

    /**
     * Calls close(boolean) on the db and logs appropriate messages
     *
     * @param commit true if changes made to the db must be committed
     *  on closing, false to discard them.
     * @return true if the db was closed successfully or was not open,
     *  false otherwise
     */
    protected boolean closeDatabase(boolean commit) {
        // do nothing and return true if the db is closed
        if (!fameDb.isOpen()) {
            // A database that is not open counts as closed successfully, so this may be called
            // again after errorDisconnect or close.
            return true;
        }

        // commit
        if (commit) {
            componentHelper.logger.log(Level.INFO, componentHelper.logName,
                          "closeDatabase", "Closing Fame database: " + fameDb);
        }
        // restore and close
        else {
            componentHelper.logger.log(Level.WARNING, componentHelper.logName,
                          "closeDatabase", "Trying to restore and close Fame database: " + fameDb);
        }

        // Close and return success
        return fameDb.close(commit);
    }

    /**
     * Closes the destination database without committing and
     * deactivates the component. Must be called when
     * processing cannot go on for some reason.
     */
    protected void errorDisconnect() {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                      "errorDisconnect", "Closing databases and disconnecting from source");

        // close the database and deactivate
        closeDatabase(false);
        // Deactivate only after the database is closed, so that pending changes are rolled back
        // first.
        setActive(false);
    }

    protected abstract FAMERevisor getRevisor();

    protected FAMEDb getFAMEDb() {
        return fameDb;
    }

    protected ComponentHelper getComponentHelper() {
        return componentHelper;
    }
}
