package Int.ecb.gesmescb.event;

/**
 * A source of <code>GESMESC</code> events, which it dispatches to its
 * {@link GESMESCBEventListener listeners}. Problems are dispatched as {@link ErrorEvent}s of one
 * of the {@link ErrorSeverity severities}.
 *
 * @see GESMESCBEventSourceAdapter
 */
public interface GESMESCBEventSource
{
    /**
     * The severities of {@link ErrorEvent}s.
     */
    public interface ErrorSeverity
    {
        int INFO = ErrorEvent.INFO;

        int WARNING = ErrorEvent.WARNING;

        int ERROR = ErrorEvent.ERROR;

        int FAILURE = ErrorEvent.FAILURE;
    }

    /**
     * Adds a listener, which receives every later event.
     *
     * @param listener the listener
     * @param important whether the listener counts when the source asks whether an event has
     * been heard
     */
    public void addListener(GESMESCBEventListener listener, boolean important);

    /**
     * Removes all listeners.
     */
    public void removeAllListeners();
}
