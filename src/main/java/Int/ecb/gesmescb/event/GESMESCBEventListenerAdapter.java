package Int.ecb.gesmescb.event;

/**
 * <p>An abstract class that implements {@link GESMESCBEventListener}. This class
 * also implements an utility <code>active</code> property. It is initially set
 * to <code>true</code>, and becomes <code>false</code> after this instance
 * receives a {@link ErrorEvent} with ERROR or FAILURE severity level.
 */
public abstract class GESMESCBEventListenerAdapter implements GESMESCBEventListener {

    /**
     * volatile, so a deactivation made on one thread is seen by isActive() on other threads.
     */
    private volatile boolean active = true;

    /**
     * <p>Returns whether this listener is still active.</p>
     * 
     */
    public boolean isActive() {
	return this.active;
    }

    /**
     * <p>This method sets the active property to <code>false</code> if event's severity
     * is greater than <code>ErrorEvent.WARNING</code></p>
     * 
     */
    public void handle(ErrorEvent event) {
	// Only ERROR and FAILURE (2 and 3) deactivate the listener; INFO and WARNING leave it active.
	if (event.getSeverity() > ErrorEvent.WARNING) {
	    this.setActive(false);
	}
    }

    /**
     * <p>Method to set the <code>active</code> property.
     */
    protected void setActive(boolean active) {
	this.active = active;
    }
    
} // GESMESCBEventListenerAdapter
