/*
 * Extends FAMEWriter to write each revision message into its own FAME database file and to record
 * the message envelope there. handle(InterchangeBegin) must come before handle(MessageBegin),
 * because the file name and IREF are read from the stored interchange header. For update/replace
 * or delete messages, MessageBegin picks a revisor, derives the file path from the "destination"
 * preference and checks that it stays in that folder. It then opens the file, lets FAMEWriter
 * handle the message and writes the IREF and envelope scalars, logging and calling errorDisconnect
 * on any failure. MessageEnd closes the database after FAMEWriter has handled it.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.logging.Level;

import com.fame.timeiq.Scalar;

import java.io.File;
import java.io.IOException;

public class SDPEWriter extends FAMEWriter {
    private InterchangeBegin interchangeBegin;
    private FAMERevisor revisor;
    /**
     * Read once at construction, empty when the system property is unset; it is stored as
     * ENVELOPE.LOGGING_FILE.
     */
    private String loggingFile = System.getProperty("Int.ecb.logging.FileHandler.pattern", "");

    public SDPEWriter() {
        this("");
    }

    public SDPEWriter(String destinationProperty) {
        super(destinationProperty);
    }

    public void handle(InterchangeBegin interchangeBegin) {
        this.interchangeBegin = interchangeBegin;
        super.handle(interchangeBegin);
    }

    public void handle(MessageBegin messageBegin) {
        String destinationValue;

        // Reset for every message, so no revisor leaks from the previous one.
        revisor = null;
        if (messageBegin.isUpdateOrReplaceAction()) {
            revisor = new ESDBUpdater(getComponentHelper(), getFAMEDb(), messageBegin);
        }
        if (messageBegin.isDeleteAction()) {
            // Tested after the update check, so delete wins if both actions hold.
            revisor = new SDPEDeleter(getComponentHelper(), getFAMEDb(), messageBegin);
        }
        if (revisor == null) {
            // Messages with neither action open no database and get no envelope.
            super.handle(messageBegin);
            return;
        }
        destinationValue = getComponentHelper().getPreference("destination", "");
        if (destinationValue.equals("")) {
            getComponentHelper().logger.log(Level.SEVERE, getComponentHelper().logName, "handle", "Cannot read FAME database path from preference \"destination\".");
            errorDisconnect();
            return;
        }
        getComponentHelper().logger.log(Level.CONFIG, getComponentHelper().logName, "handle", new StringBuffer().append("destination: ").append(destinationValue).toString());
        // one database file per interchange, message and data set
        File databaseFile = new File(new StringBuffer().append(destinationValue).append("_").append(interchangeBegin.getSender())
            .append("_").append(interchangeBegin.getReceiver()).append("_").append(interchangeBegin.getIref())
            .append("_").append(messageBegin.getMref()).append("_").append(messageBegin.getDataSetId())
            .append(".db").toString());
        // A header field containing a path separator or ".." can move the file into another
        // folder; such a message is refused before anything is opened.
        if (!isInDestinationFolder(destinationValue, databaseFile)) {
            getComponentHelper().logger.log(Level.SEVERE, getComponentHelper().logName, "handle", new StringBuffer().append("FAME database path \"").append(databaseFile.getPath()).append("\" is outside the destination folder.").toString());
            errorDisconnect();
            return;
        }
        openDatabase(databaseFile);
        super.handle(messageBegin);
        // Written just after FAMEWriter has handled the message, under the data set id followed by
        // ".IREF".
        if (!getFAMEDb().createObject(new StringBuffer().append(messageBegin.getDataSetId()).append(".IREF").toString(), new Scalar(interchangeBegin.getIref()))) {
            getComponentHelper().logger.log(Level.SEVERE, getComponentHelper().logName, "handle", "Cannot write IREF number to the FAME database.");
            errorDisconnect();
            return;
        }
        // The && chain stops at the first failed write, so later envelope entries are skipped and
        // one warning covers them all.
        if (getFAMEDb().createObject("ENVELOPE.IREF", new Scalar(interchangeBegin.getIref()))
            && getFAMEDb().createObject("ENVELOPE.MREF", new Scalar(messageBegin.getMref()))
            && getFAMEDb().createObject("ENVELOPE.SENDER", new Scalar(messageBegin.getSender()))
            && getFAMEDb().createObject("ENVELOPE.RECEIVER", new Scalar(messageBegin.getReceiver()))
            && getFAMEDb().createObject("ENVELOPE.AGENCY", new Scalar(messageBegin.getMaintenanceAgencyId()))
            && getFAMEDb().createObject("ENVELOPE.KEY_FAMILY", new Scalar(messageBegin.getKeyFamilyId()))
            && getFAMEDb().createObject("ENVELOPE.DATASET", new Scalar(messageBegin.getDataSetId()))
            && getFAMEDb().createObject("ENVELOPE.ORIGINAL_DATASET", new Scalar(messageBegin.getOriginalDataSetId()))
            && getFAMEDb().createObject("ENVELOPE.ACTION", new Scalar(messageBegin.getAction()))
            && getFAMEDb().createObject("ENVELOPE.EXTRACTION_TIME", new Scalar(messageBegin.getExtractionDateTime()))
            && getFAMEDb().createObject("ENVELOPE.REPORTING_PERIOD", new Scalar(messageBegin.getReportingPeriod()))
            && getFAMEDb().createObject("ENVELOPE.REPORTING_PERIOD_FORMAT", new Scalar(messageBegin.getReportingPeriodFormat()))
            && getFAMEDb().createObject("ENVELOPE.IDENTITY", new Scalar(messageBegin.getIdentity()))
            && getFAMEDb().createObject("ENVELOPE.LOGGING_FILE", new Scalar(loggingFile))) {
            return;
        }
        getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "handle", "Cannot write message information to the FAME database.");
        errorDisconnect();
    }

    public void handle(MessageEnd messageEnd) {
        super.handle(messageEnd);
        closeDatabase(true);
    }

    /**
     * Null when the current message is neither update/replace nor delete.
     */
    protected FAMERevisor getRevisor() {
        return revisor;
    }

    private boolean isInDestinationFolder(String destinationValue, File databaseFile) {
        try {
            // Appending "_" makes the base the folder that holds files starting with the
            // destination prefix: "/data/out_" gives "/data", as does the example file, so the
            // check passes; canonical paths resolve ".." and symbolic links on both sides.
            File base = new File(destinationValue + "_").getAbsoluteFile().getCanonicalFile().getParentFile();
            File parent = databaseFile.getAbsoluteFile().getCanonicalFile().getParentFile();
            return base == null ? parent == null : base.equals(parent);
        }
        catch (IOException e) {
            // A path that cannot be resolved is treated as outside the folder.
            return false;
        }
    }
}
