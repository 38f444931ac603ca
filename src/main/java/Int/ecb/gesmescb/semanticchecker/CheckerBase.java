package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.logging.Level;

/**
 * Abstract base class for all checker components in the chain
 * of checkers.  This class simply forwards all received objects to the
 * next component in the chain.
 * The singular function of every checker is to
 * verify a certain condition in the given object and afterwards
 * to forward the object.  Therefore, every checker needs to overwrite
 * only those functions where it checks some conditions.
 */
public abstract class CheckerBase extends GESMESCBEventBroker {

	/**
	 * Constructor requiring no parameter.
	 */
	public CheckerBase() {
		super("", false);
	}

	/**
	 * Closing only logs. It forwards nothing and keeps the remembered agency id and agency.
	 */
	public void close() {
		componentHelper.logger.log(Level.FINE, getName(), "close",
			"Check close.");
	}

	/**
	 * Subclasses override check, never handle, which is final. Every object is checked first and
	 * then dispatched, so any ErrorEvent raised by the check reaches listeners before the object
	 * itself. doTest asserts this order.
	 */
	public final void handle(InterchangeBegin interchangeBegin) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check InterchangeBegin.", interchangeBegin);
		// Check the properties.
		check(interchangeBegin);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"InterchangeBegin checked.", interchangeBegin);
		// Forwarding comes last. Moving it before the check would put the object ahead of its own
		// errors downstream.
		dispatch(interchangeBegin);
	}

	public final void handle(InterchangeEnd interchangeEnd) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check InterchangeEnd.", interchangeEnd);
		// Check the properties.
		check(interchangeEnd);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"InterchangeEnd checked.", interchangeEnd);
		dispatch(interchangeEnd);
	}

	public final void handle(MessageBegin messageBegin) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check MessageBegin.", messageBegin);
		// Check the properties.
		check(messageBegin);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"MessageBegin checked.", messageBegin);
		dispatch(messageBegin);
	}

	public final void handle(MessageEnd messageEnd) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check MessageEnd.", messageEnd);
		// Check the properties.
		check(messageEnd);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"MessageEnd checked.", messageEnd);
		dispatch(messageEnd);
	}

	public final void handle(CodeList codeList) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check CodeList.", codeList);
		// Check the properties.
		check(codeList);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"CodeList checked.", codeList);
		dispatch(codeList);
	}

	public final void handle(StatisticalConcept statisticalConcept) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check StatisticalConcept.", statisticalConcept);
		// Check the properties.
		check(statisticalConcept);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"StatisticalConcept checked.", statisticalConcept);
		dispatch(statisticalConcept);
	}

	public final void handle(KeyFamily keyFamily) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check KeyFamily.", keyFamily);
		// Check the properties.
		check(keyFamily);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"KeyFamily checked.", keyFamily);
		dispatch(keyFamily);
	}

	public final void handle(TimeSeries timeSeries) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check TimeSeries.", timeSeries);
		// Check the properties.
		check(timeSeries);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"TimeSeries checked.", timeSeries);
		dispatch(timeSeries);
	}

	public final void handle(Attribute attribute) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Check Attribute.", attribute);
		// Check the properties.
		check(attribute);
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Attribute checked.", attribute);
		dispatch(attribute);
	}

	/**
	 * ErrorEvents have no check overload. They pass through unchanged so that errors from earlier
	 * checkers in the chain reach the end.
	 */
	public final void handle(ErrorEvent errorEvent) {
		componentHelper.logger.log(Level.FINE, getName(), "handle",
			"Forward ErrorEvent.", errorEvent);
		dispatch(errorEvent);
	}

	// Here we have a little variable to memorize the maintenance agency
	// mentioned in the MessageBegin.  It will be used in the
	// dictionnary lookups in further checks.

	/**
	 * The MaintenanceAgencyId to use for checks in the current message.
	 */
	private String maintenanceAgencyId = null;

	/**
	 * Return the MaintenanceAgencyId to use in checks in the current
	 * message.
	 */
	String getMaintenanceAgencyId() {
		// This is null until a MessageBegin has gone through check(MessageBegin).
		return maintenanceAgencyId;
	}

	/**
	 * Return the MaintenanceAgency object for the current message.
	 */
	MaintenanceAgency getMaintenanceAgency() {
		// The lookup runs lazily and the result is cached for the rest of the message. If the
		// metabase yields null, the lookup is repeated on every call.
		if (maintenanceAgency == null) {
			// Initialize the metabase access.
			Metabase metabase = Metabase.getMetabase();
			// The id comes from the latest MessageBegin. Before any MessageBegin it is null, and
			// that null is passed on as is.
			maintenanceAgency =
				metabase.getMaintenanceAgency(maintenanceAgencyId);
		}
		return maintenanceAgency;
	}

	/**
	 * The MaintenanceAgency to use for checks in the current message.
	 */
	private MaintenanceAgency maintenanceAgency;


	/**
	 * Checks on the <code>InterchangeBegin</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(InterchangeBegin interchangeBegin) {
	}

	/**
	 * Checks on the <code>InterchangeEnd</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(InterchangeEnd interchangeEnd) {
	}

	/**
	 * Checks on the <code>MessageBegin</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(MessageBegin messageBegin) {
		// A subclass overriding this must call super.check(messageBegin). Without it, the agency
		// id and cached agency would stay those of the previous message. This runs before
		// dispatch, so the id is set before the MessageBegin reaches the next component.
		this.maintenanceAgencyId = messageBegin.getMaintenanceAgencyId();
		// The cached agency belongs to the previous message.
		this.maintenanceAgency = null;
	}

	/**
	 * Checks on the <code>MessageEnd</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(MessageEnd messageEnd) {
	}

	/**
	 * Checks on the <code>CodeList</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(CodeList codeList) {
	}

	/**
	 * Checks on the <code>StatisticalConcept</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(StatisticalConcept statisticalConcept) {
	}

	/**
	 * Checks on the <code>KeyFamily</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(KeyFamily keyFamily) {
	}

	/**
	 * Checks on the <code>TimeSeries</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(TimeSeries timeSeries) {
	}

	/**
	 * Checks on the <code>Attribute</code> object.  This method
	 * needs to be overwritten by classes implementing a checker for a
	 * value in this component.
	 */
	void check(Attribute attribute) {
	}

}
