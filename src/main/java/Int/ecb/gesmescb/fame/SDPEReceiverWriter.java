/*
 * Extends FAMEWriter to write revision messages into a FAME database chosen per data set and
 * receiver. For each MessageBegin it picks an updater or a deleter revisor by the message's
 * action. It then reads the database path from a preference, opens that database and passes the
 * message on. MessageEnd closes the database after FAMEWriter has handled it, and messages with
 * neither action go straight to FAMEWriter.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.logging.Level;

import java.io.File;

public class SDPEReceiverWriter extends FAMEWriter {
    private InterchangeBegin interchangeBegin;
    private FAMERevisor revisor;

    public SDPEReceiverWriter() {
        this("");
    }

    public SDPEReceiverWriter(String destinationProperty) {
        super(destinationProperty);
    }

    public void handle(InterchangeBegin interchangeBegin) {
        this.interchangeBegin = interchangeBegin;
        super.handle(interchangeBegin);
    }

    public void handle(MessageBegin messageBegin) {
        String destinationPropertyName;
        String destinationValue;

        // Cleared on each message, so an earlier message's revisor never carries over.
        revisor = null;
        if (messageBegin.isUpdateOrReplaceAction()) {
            revisor = new ESDBUpdater(getComponentHelper(), getFAMEDb(), messageBegin);
        }
        // Tested after the update check, so a message reporting both actions gets the deleter.
        if (messageBegin.isDeleteAction()) {
            revisor = new ESDBDeleter(getComponentHelper(), getFAMEDb(), messageBegin);
        }
        if (revisor == null) {
            super.handle(messageBegin);
        }
        else {
            // For data set "D1" and receiver "R1", this reads the preference "destination.D1.R1".
            destinationPropertyName = new StringBuffer().append("destination.").append(messageBegin.getDataSetId()).append(".").append(messageBegin.getReceiver()).toString();
            destinationValue = getComponentHelper().getPreference(destinationPropertyName, "");
            if (destinationValue.equals("")) {
                getComponentHelper().logger.log(Level.SEVERE, getComponentHelper().logName, "handle", new StringBuffer().append("Cannot read FAME database name from preference \"").append(destinationPropertyName).append("\".").toString());
                // When the path is missing, the message is not passed on to FAMEWriter.
                errorDisconnect();
            }
            else {
                getComponentHelper().logger.log(Level.CONFIG, getComponentHelper().logName, "handle", new StringBuffer().append("destination: ").append(destinationValue).toString());
                openDatabase(new File(destinationValue));
                super.handle(messageBegin);
            }
        }
    }

    public void handle(MessageEnd messageEnd) {
        // FAMEWriter handles the end first, while the database is still open.
        super.handle(messageEnd);
        closeDatabase(true);
    }

    /**
     * Null for a message whose action is neither update/replace nor delete.
     */
    protected FAMERevisor getRevisor() {
        return revisor;
    }
}
