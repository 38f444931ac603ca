package Int.ecb.gesmescb.error;

import Int.ecb.logging.Handler;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogRecord;

import java.util.ArrayList;

/**
 * Logging handler storing the first {@link LogRecord log entry}
 * with the highest level.
 * If multiple log entries at the highest level are received
 * by the handler, the first one to have been received has precedence.
 * In addition, up to 100 log entries at level {@link Level#WARNING} or above are kept.
 */
public class ErrorHandler
extends Handler
implements ErrorWatcher {

  private LogRecord firstHighestLogRecord;
  private ArrayList logRecord;


  /**
   * Constructs a new error handler.
   */
  public ErrorHandler() {
    // The list must exist before clear(), which empties it.
    logRecord = new ArrayList();
    clear();
  }


  /* (non-Javadoc)
   * @see Int.ecb.logging.Handler#publish(Int.ecb.logging.LogRecord)
   */
  public void publish(LogRecord record) {
    // Records rejected by isLoggable affect neither the highest record nor the list.
    if (isLoggable(record)) {
      synchronized (this) {
        if (firstHighestLogRecord == null ||
            firstHighestLogRecord.getLevel().intValue() < record.getLevel().intValue()) {
          firstHighestLogRecord = record;
        }
        // Once 100 records are stored, further ones are dropped from the list, but they still
        // count for the highest level.
        if (record.getLevel().intValue() >= Level.WARNING.intValue() &&
            logRecord.size() < 100) {
          logRecord.add(record);
        }
      }
    }
  }


  /**
   * Returns <CODE>3</CODE> if the highest level is {@link Level#SEVERE},
   * <CODE>1</CODE> if it is {@link Level#WARNING}, <CODE>0</CODE> otherwise.
   */
  public synchronized int getSeverity() {
    if (firstHighestLogRecord == null) {
      return 0;
    } else if (firstHighestLogRecord.getLevel().intValue() == Level.SEVERE.intValue()) {
      return 3;
    } else if (firstHighestLogRecord.getLevel().intValue() == Level.WARNING.intValue()) {
      return 1;
    } else {
      return 0;
    }
  }


  public synchronized String getMessage() {
    return firstHighestLogRecord != null ? firstHighestLogRecord.getMessage() :
        "No problem encountered.";
  }


  /**
   * Returns the {@link LogRecord log records} at level {@link Level#WARNING} or above
   * currently stored in this handler (at most 100).
   * @return the handler's own list of log records with level
   * at least WARNING.
   */
  public synchronized ArrayList getAllMessages() {
    // This returns the internal list itself, so later publish and clear calls change what the
    // caller holds.
    return logRecord;
  }


  public synchronized void clear() {
    firstHighestLogRecord = null;
    logRecord.clear();
  }


  /**
   * AcknowledgementManager.close() does not call this, so severity is still available to
   * computeExitCode after the acknowledgement is written.
   */
  public void close() {
    clear();
  }

}
