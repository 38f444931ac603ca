package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 An adapter implementation class for a {@link GESMESCBEventSource}.</p>

 New {@link GESMESCBEventListener GESMESC event listeners} can be added with
 {@link #addListener}, after which they will be
 informed of all <code>GESMESC</code> events {@link #dispatch dispatched}
 in this <code>GESMESCBEventSource</code>.

 <p>If you want <code>GESMESC</code> specific error handling, you
 have to register an appropriate {@link GESMESCBEventListener} after using
 {@link #addListener}.  See {@link
 Int.ecb.gesmescb.event.GESMESCBEventSource.ErrorSeverity}  for the different
 levels of <code>GESMESC</code> specific errors.</p>

 <p>This class is not thread safe. In particular
 {@link #dispatch(Object)},
 {@link #addListener(GESMESCBEventListener,boolean)}, and
 {@link #removeAllListeners()} should not be called at the same time being
 called.</p>

 @see Int.ecb.gesmescb.event.GESMESCBReader
 **/

public abstract class GESMESCBEventSourceAdapter implements GESMESCBEventSource {

    /** Collection of all listeners */
    private final Collection listeners = new ArrayList();

    /**
     Protected constructor for subclasses.
     **/
    protected GESMESCBEventSourceAdapter() {
    }

    /**
     {@inheritDoc}

     <p>There is no uniqueness check here, so
     <var>l</var> might be added several times, resulting in several calls to
     <var>l</var> for <em>one</em> event.</p>
     **/

    public synchronized void addListener(
            GESMESCBEventListener l, boolean k) {
        listeners.add(new ListenerImportanceMapping(l, k));
    }

    // JavaDoc inherits.

    public synchronized void removeAllListeners() {
        listeners.clear();
    }
    // JavaDoc inherits.

    protected boolean dispatch(InterchangeBegin x) {
        return dispatch((Object) x);
    }

    // JavaDoc inherits.

    protected boolean dispatch(InterchangeEnd x) {
        return dispatch((Object) x);
    }
    // JavaDoc inherits.

    protected boolean dispatch(MessageBegin x) {
        return dispatch((Object) x);
    }

    // JavaDoc inherits.

    protected boolean dispatch(MessageEnd x) {
        return dispatch((Object) x);
    }

    // JavaDoc inherits.

    protected boolean dispatch(CodeList x) {
        return dispatch((Object) x);
    }

    // JavaDoc inherits.

    protected boolean dispatch(StatisticalConcept x) {
        return dispatch((Object) x);
    }

    // JavaDoc inherits.

    protected boolean dispatch(KeyFamily x) {
        return dispatch((Object) x);
    }

    /** Dispatch a <code>GESMESC</code> object to all <code>GESMESC</code>
     listeners on this <code>GESMESCBEventSource</code>.

     @param s
     An object subject to
     {@link #dispatch(Object)}.

     @return
     The return value is <code>true</code> if and only if there has
     been at least one active important listener informed of
     <var>s</var>.

     @see #addListener(GESMESCBEventListener,boolean)
     **/

    protected boolean dispatch(TimeSeries s) {
        return dispatch((Object) s);
    }

    // JavaDoc inherits.

    protected boolean dispatch(Attribute s) {
        return dispatch((Object) s);
    }

    // JavaDoc inherits.

    protected boolean dispatch(ErrorEvent e) {
        return dispatch((Object) e);
    }

    /**
     Internal dispatch utility for all typed <var>dispatch</var>
     methods in this class. The only difference is that of typing the
     argument.

     @see #addListener(GESMESCBEventListener,boolean)
     **/
    /* Unknown event types and null are reported to the listeners as
     configuration errors in the last catch-all branches. */

    boolean dispatch(Object s) {
        boolean wasHeard = false;

        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            final ListenerImportanceMapping a = (ListenerImportanceMapping) iter.next();

            // Try to clean out unused listeners if there are any.
            if (!a.listener.isActive()) {
                iter.remove();
                continue;
            }

            // Invoke the big switch statement for dispatch

            if (s instanceof TimeSeries) {
                if (a.listener instanceof Int.ecb.gesmescb.event.DataListener)
                    ((Int.ecb.gesmescb.event.DataListener) a.listener).handle((TimeSeries) s);
            } else if (s instanceof Attribute) {
                if (a.listener instanceof Int.ecb.gesmescb.event.DataListener)
                    ((Int.ecb.gesmescb.event.DataListener) a.listener).handle((Attribute) s);
            } else if (s instanceof CodeList) {
                if (a.listener instanceof StructureListener)
                    ((StructureListener) a.listener).handle((CodeList) s);
            } else if (s instanceof StatisticalConcept) {
                if (a.listener instanceof StructureListener)
                    ((StructureListener) a.listener).handle((StatisticalConcept) s);
            } else if (s instanceof KeyFamily) {
                if (a.listener instanceof StructureListener)
                    ((StructureListener) a.listener).handle((KeyFamily) s);
            } else if (s instanceof MessageBegin) {
                a.listener.handle((MessageBegin) s);
            } else if (s instanceof MessageEnd) {
                a.listener.handle((MessageEnd) s);
            } else if (s instanceof InterchangeBegin) {
                a.listener.handle((InterchangeBegin) s);
            } else if (s instanceof InterchangeEnd) {
                a.listener.handle((InterchangeEnd) s);
            } else if (s instanceof ErrorEvent) {
                a.listener.handle((ErrorEvent) s);
            } else if (s == null) {
                a.listener.handle(new ErrorEvent("Trying to call dispatch(null)",
                        3));
                // We cannot call dispatch(null) here because of ambiguity....
            } else {
                a.listener.handle(new ErrorEvent(
                        "Encountered dispatch(" + s.getClass().getName() + ")",
                        3));
            }

            // Any active important listener makes the event heard.
            wasHeard |= a.important;

        }
        return wasHeard;
    }

}
