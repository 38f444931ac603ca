package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.logging.Level;

import java.io.File;

/**
 * Writer for the FAME database named by the preference <code>destination</code>.
 */
public class SimpleESDBWriter extends FAMEWriter {
  
  /** FAME revisor component. */
  private FAMERevisor revisor;

  /**
   * Instantiate writer.
   */
  public SimpleESDBWriter() {
    // An empty name is passed to the named constructor.
    this("");
  }
  
  /**
   * Instantiate writer.
   */
  public SimpleESDBWriter(String name) {
    super(name);
  }

  /**
   * Open FAME database.
   * 
   * <P>Requires the preference <code>destination</code>.
   */
  public void handle(InterchangeBegin interchangeBegin) {
    // Read database preferences
    String destination = getComponentHelper().getPreference("destination", "");
    // The empty default makes a missing preference and an empty one the same. In both cases the
    // writer disconnects and the event is not passed on.
    if (destination.equals("")) {
      getComponentHelper().logger.log(
        Level.SEVERE, getComponentHelper().logName, "handle",
        "Cannot read FAME database name from preference \"destination\".");
      errorDisconnect();
      return;
    } else {
      getComponentHelper().logger.log(
        Level.CONFIG, getComponentHelper().logName, "handle",
        "destination: " + destination);

      // Open database
      openDatabase(new File(destination));
    }
    
    // Propagate event
    super.handle(interchangeBegin);
  }

  /**
   * Close FAME database.
   */
  public void handle(InterchangeEnd interchangeEnd) {      
    // Propagate event
    super.handle(interchangeEnd);

    // Close database
    closeDatabase(true);
  }

  /**
   * Select the FAME database revisor for the message action.
   * 
   * @param messageBegin message beginning
   */
  public void handle(MessageBegin messageBegin) {
    // Action can be Update, Replace or Delete
    revisor = null;
    // The revisor is reset first, so an action that is neither update, replace nor delete leaves
    // no revisor.
    if (messageBegin.isUpdateOrReplaceAction()) {
      revisor = new ESDBUpdater(getComponentHelper(), getFAMEDb(), messageBegin);
    } if (messageBegin.isDeleteAction()) {
      revisor = new ESDBDeleter(getComponentHelper(), getFAMEDb(), messageBegin);
    }
    
    // The revisor is chosen before the event is passed on.
    super.handle(messageBegin);
  }

  /**
   * Get FAME database revisor.
   * 
   * @return FAME database revisor
   */
  protected FAMERevisor getRevisor() {
    // May be null when the last message action matched no revisor.
    return revisor;
  }

}
