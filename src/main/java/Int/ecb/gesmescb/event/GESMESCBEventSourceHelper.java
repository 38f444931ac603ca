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

/**
 Helper class for GESMESC_B event sources.

 <p>If your class is a GESMESC_B event source, but does not want to inherit
 from {@link GESMESCBEventSourceAdapter}, you can instantiate a member
 object of class <code>GESMESCBEventSourceHelper</code>.</p>

 <p>All <code>dispatch</code> methods are made public here.</p>
 */

public final class GESMESCBEventSourceHelper
        extends Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter {

    /**
     {@inheritDoc}

     <p>This class overloads the
     {@link GESMESCBEventSourceAdapter#dispatch} method, so the rules for
     dispatching in {@link GESMESCBEventSourceAdapter#dispatch} apply.</p>
     **/

    public boolean dispatch(InterchangeBegin x) {
        return super.dispatch(x);
    }

    // JavaDoc inherits.

    public boolean dispatch(InterchangeEnd x) {
        return super.dispatch(x);
    }

    // JavaDoc inherits.

    public boolean dispatch(MessageBegin x) {
        return super.dispatch(x);
    }

    // JavaDoc inherits.

    public boolean dispatch(MessageEnd x) {
        return super.dispatch(x);
    }

    // JavaDoc inherits.

    public boolean dispatch(CodeList x) {
        return super.dispatch(x);
    }

    // JavaDoc inherits.

    public boolean dispatch(StatisticalConcept x) {
        return super.dispatch(x);
    }

    // JavaDoc inherits.

    public boolean dispatch(KeyFamily x) {
        return super.dispatch(x);
    }

    /**
     {@inheritDoc}

     <p>This class overloads the dispatch of the respective {@link
     GESMESCBEventSourceAdapter#dispatch(TimeSeries)}
     method, so the rules for dispatching in this method apply.</p>
     **/

    public boolean dispatch(TimeSeries s) {
        return super.dispatch(s);
    }

    // JavaDoc inherits.

    public boolean dispatch(Attribute s) {
        return super.dispatch(s);
    }


    // JavaDoc inherits.

    public boolean dispatch(ErrorEvent e) {
        return super.dispatch(e);
    }
}
