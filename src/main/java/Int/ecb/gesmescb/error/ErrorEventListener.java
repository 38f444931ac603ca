package Int.ecb.gesmescb.error;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;

/**
 * Listener watching the error events of a GESMES/CB event source.
 * If the <EM>severity</EM> field of an error event reported to this watcher
 * is greater than the currently greatest severity of an error event,
 * the new error event is saved.
 * Envelope objects are ignored.
 */
public class ErrorEventListener
extends GESMESCBEventListenerAdapter
implements ErrorWatcher {

  private ErrorEvent event;


  /**
   * Constructs a new error event watcher.
   */
  public ErrorEventListener() {
    clear();
  }


  /**
   * {@inheritDoc}
   * <P>Returns the severity of the saved error event,
   * <CODE>0</CODE> if no error event has been saved.
   */
  public synchronized int getSeverity() {
    return event != null ? event.getSeverity() : 0;
  }


  public synchronized String getMessage() {
    return event != null ? event.toString() : "No problem detected.";
  }


  public synchronized void clear() {
    event = null;
  }


  /**
   * Returns the first event reported to this listener
   * with the highest {@link ErrorEvent#getSeverity severity level}.
   * @return the saved error event,
   *  <CODE>null</CODE> if no event with a severity above <CODE>0</CODE> was received
   */
  public synchronized ErrorEvent getErrorEvent() {
    return event;
  }


  public void handle(InterchangeBegin object) {}


  public void handle(InterchangeEnd object) {}


  public void handle(MessageBegin object) {}


  public void handle(MessageEnd object) {}


  /**
   * getSeverity takes the same monitor again, which is allowed because Java locks are reentrant.
   */
  public synchronized void handle(ErrorEvent event) {
    // Strictly greater keeps the first event of the highest severity. Events with severity 0 or
    // less are never saved.
    if (event.getSeverity() > getSeverity()) {
      this.event = event;
    }
  }

}
