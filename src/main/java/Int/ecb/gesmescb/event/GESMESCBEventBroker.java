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
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

/**
 * Forwards every event it receives to its own listeners. With autoDisconnect set, any dispatch
 * that fails marks the broker inactive.
 */
public abstract class GESMESCBEventBroker extends GESMESCBEventListenerAdapter implements Named, StructureListener, DataListener, GESMESCBEventSource {

    final protected ComponentHelper componentHelper;
    final GESMESCBEventSourceHelper sourceHelper;

    private boolean autoDisconnect;   // deactivate the broker when an event could not be dispatched

    /** Creates a broker with the given name. */
    protected GESMESCBEventBroker(String name, boolean autoDisconnect) {
	this.componentHelper = new ComponentHelper(name, this);
	this.sourceHelper = new GESMESCBEventSourceHelper();
	this.autoDisconnect = autoDisconnect;
    }

    /**
     * <p>Returns the name of this component as reported with information log
     * or error messages.</p>
     */
    public String getName() {
	return componentHelper.name;
    }

    /***********************************************************************************
     * GESMESCBEventSource interface
     **********************************************************************************/

    public void addListener(GESMESCBEventListener listener, boolean front) {
	sourceHelper.addListener(listener, front);
    }

    /** <p>Removes all listeners.</p>
     */
    public void removeAllListeners() {
	sourceHelper.removeAllListeners();
    }

    /***********************************************************************************
     * GESMESCBEventListener inteface
     **********************************************************************************/

    public void handle(InterchangeBegin event) {
	this.dispatch(event);
    }

    public void handle(InterchangeEnd event) {
	this.dispatch(event);
    }

    public void handle(MessageBegin event) {
	this.dispatch(event);
    }

    public void handle(MessageEnd event) {
	this.dispatch(event);
    }

    public void handle(CodeList event) {
	this.dispatch(event);
    }

    public void handle(StatisticalConcept event) {
	this.dispatch(event);
    }

    public void handle(KeyFamily event) {
	this.dispatch(event);
    }

    public void handle(TimeSeries event) {
	this.dispatch(event);
    }

    public void handle(Attribute event) {
	this.dispatch(event);
    }

    /**
     * This replaces the adapter's handler. A broker therefore forwards ERROR and FAILURE events
     * without deactivating itself on them.
     */
    public void handle(ErrorEvent event) {
	this.dispatch(event);
    }

    /***********************************************************************************
     * GESMESCB Event dispatching utils.
     ***********************************************************************************/

    protected boolean dispatch(InterchangeBegin event) {
	// A false result from the source helper counts as a failed dispatch. Nothing in this class
	// sets the broker active again after autoDisconnect has cleared it.
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(InterchangeEnd event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(MessageBegin event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(MessageEnd event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(CodeList event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(StatisticalConcept event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(KeyFamily event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(TimeSeries event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(Attribute event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    protected boolean dispatch(ErrorEvent event) {
	if (sourceHelper.dispatch(event)) {
	    return true;
	} else {
	    if (this.autoDisconnect) {
		this.setActive(false);
	    }
	    return false;
	}
    }

    /***********************************************************************************
     * GESMESCB Collect errors.
     ***********************************************************************************/

    /** 
     * <p>This utility method collects an error in a standard way and dispatch it to the error
     * listeners</p>
     * @param description String the usual log description of the error
     * @param methodName String the method in which the error occurred
     * @param target Object the instance or class which is the target of the error
     * @param errorLevel int the severity of the error as defined in {@link ErrorEvent}.
     * This parameter is used to choose the corresponding FINE, WARNING or SEVERE {@link
     * Level}.
     */
    protected void complain(String description, String methodName, Object target, int errorLevel) {
	Level errorLoglevel;
	// INFO maps to FINE and WARNING to WARNING. ERROR, FAILURE and any other value map to SEVERE.
	switch (errorLevel) {
	case ErrorEvent.INFO:
	    errorLoglevel = Level.FINE;
	    break;
	case ErrorEvent.WARNING:
	    errorLoglevel = Level.WARNING;
	    break;
	default:
	    errorLoglevel = Level.SEVERE;
	}
	componentHelper.logger.log(errorLoglevel, componentHelper.logName, methodName, description, target);
	// Logging happens first. An errorLevel outside 0 to 3 is still logged as SEVERE, then the
	// ErrorEvent constructor throws IllegalArgumentException. A failed dispatch of the error can
	// itself disconnect the broker.
	this.dispatch(new ErrorEvent(description, errorLevel));
    }

} // GESMESCBEventBroker
