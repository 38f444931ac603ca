package Int.ecb.gesmescb.event;

/**
 * The <code>TestEventSource</code> JUnit-dispatch helper. The differences to
 * the event source adapter are that the <code>dispatch</code> methods are
 * promoted to public access for more convenient use in JUnit test cases.
 */
public final class TestEventSource  extends GESMESCBEventSourceAdapter {

    /**
     * Dispatches a single object to the listeners.
     *
     * @see GESMESCBEventSourceAdapter#dispatch
     */
    public boolean dispatch(final Object object) {
        // Overridden only to make dispatch public.
        return super.dispatch(object);
    }
    
    /**
     * Dispatches array of objects to the listeners.
     *
     * @see GESMESCBEventSourceAdapter#dispatch
     */
    public void dispatch(final Object[] objects) {
        // Per-object results are ignored, and a null array throws before anything is dispatched.
        for( int i=0; i<objects.length; ++i) dispatch(objects[i]);
    }
}
