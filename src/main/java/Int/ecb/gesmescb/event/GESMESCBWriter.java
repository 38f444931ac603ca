package Int.ecb.gesmescb.event;

/**
 * A {@link GESMESCBEventListener} at the end of a chain, which writes what it receives to its
 * destination.
 */
public interface GESMESCBWriter extends GESMESCBEventListener
{
    /**
     * Finishes writing and releases the destination.
     */
    public void close();
}
