package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.logging.Level;

import java.io.File;

/**
 * The <code>ESDBWriter</code> class encapsulates ESDB-specific message interface operations.
 * The interface is based on that of FAMEWriter, but the revision of the FAME
 * database is delegated to an ESDBUpdater or ESDBDeleter, depending on the
 * action of the message.
 * The FAME database is taken from the "destination." preference of the
 * (original) data set ID.
 */
public class ESDBWriter extends FAMEWriter {

/**
 * Revisor selected for the current message
 */
  private FAMERevisor revisor;

/**
 * First record of the interchange
 */
  private InterchangeBegin interchangeBegin;

/**
 * Creates a <code>ESDBWriter</code> object with an empty name.
 */
public ESDBWriter() {
  this("");
}

/**
 * Creates a <code>ESDBWriter</code> object.
 *
 * @param  parameter the name passed to the superclass
 */
public ESDBWriter(String parameter) {
  super(parameter);
}

/**
 * Handles the interchange begin record.  Remembers the record and
 * then calls its superclass handler.
 *
 * @param  record the interchange begin record
 */
public void handle(InterchangeBegin record) {
  interchangeBegin = record;
  super.handle(record);
}

/**
 * Handles a message begin record. Selects the revisor (updater or deleter)
 * and opens the destination database.
 *
 * @param  record the message begin record
 */
public void handle(MessageBegin record) {

  // select the updater or deleter
  revisor = null;

  // revisor is cleared just above, so a message with neither action never reuses the previous
  // message's revisor. Both checks run in order, so if a record reports both actions the deleter
  // wins.
  if (record.isUpdateOrReplaceAction()) {
    revisor = new ESDBUpdater(getComponentHelper(),getFAMEDb(),record);
  }

  if (record.isDeleteAction()) {
     revisor = new ESDBDeleter(getComponentHelper(),getFAMEDb(),record);
  }


  // With neither action, the record goes to the superclass and no database is opened.
  if (revisor == null) {
    // not handled
    super.handle(record);
    return;
  }


// get destination
  String dest = getComponentHelper().getPreference("destination."+record.getOriginalDataSetId()
                                                  ,getComponentHelper().getPreference("destination."+record.getDataSetId(),""));

  // The preference for the original data set ID wins, and the data set ID's preference is only the
  // fallback. An empty result means neither is set, and the superclass then never sees this
  // record.
  if (dest.equals("")) {
    getComponentHelper().logger.log(Level.SEVERE,getComponentHelper().logName,"handle",
                                    "Cannot read FAME database name, neither from preference \""+
                                    "destination."+record.getOriginalDataSetId()+
                                    "\" nor from \""+
                                    "destination."+record.getDataSetId()+
                                    "\".");
    errorDisconnect();
    return;
  }
  getComponentHelper().logger.log(Level.CONFIG,getComponentHelper().logName,"handle",
                                  "destination: "+dest);

  openDatabase(new File(dest));

  super.handle(record);
}

/**
 * Handles the message end record.  Calls the superclass handler and
 * then closes the database.
 *
 * @param  record the message end record
 */
public void handle(MessageEnd record) {

  // The superclass finishes the message before the database is closed.
  super.handle(record);

  closeDatabase(true);
}

/**
 * Returns null before the first message begin and for a message with neither action.
 */
protected FAMERevisor getRevisor() {
  return revisor;
}

}
