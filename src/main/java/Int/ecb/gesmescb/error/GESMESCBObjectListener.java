package Int.ecb.gesmescb.error;

import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the listeners that keep the Gesmes/CB objects they receive for the acknowledgement:
 * the first {@link #capacity} objects are kept, and whether any object arrived at all is known
 * even when none could be kept.
 */
abstract class GESMESCBObjectListener extends GESMESCBEventListenerAdapter {

  private final int limit;
  private final List objects;
  private boolean received;

  /**
   * @param limit the number of objects to keep.
   */
  protected GESMESCBObjectListener(int limit) {
    this.limit = limit;
    this.objects = new ArrayList();
  }

  /**
   * Notes that <var>o</var> was received and keeps it while there is room.
   */
  protected synchronized void remember(Object o) {
    received = true;
    if (objects.size() < limit) {
      objects.add(o);
    }
  }

  /**
   * Returns the number of objects this listener keeps at most.
   */
  public int capacity() {
    return limit;
  }

  /**
   * Has any object been received?
   */
  public synchronized boolean receivedGESMESCBObject() {
    return received;
  }

  /**
   * Iterates the kept objects in the order they were received.
   */
  public synchronized Iterator iterator() {
    return Collections.unmodifiableList(new ArrayList(objects)).iterator();
  }
}
