package Int.ecb.gesmescb.error;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.StructureListener;

/**
 * A listener for most <code>GESMESCBObject</code>s that remembers every
 * object it receives.
 * 
 */
class GESMESCBAnyObjectListener extends GESMESCBObjectListener implements
		StructureListener, DataListener {

	/**
	 * Build a listener that remembers at most an object limit.
	 * 
	 * @param limit
	 *            object limit
	 */
	public GESMESCBAnyObjectListener(int limit) {
		// The limit goes to GESMESCBObjectListener unchanged.
		super(limit);
	}

	/**
	 * A <code>GESMESCBObject</code> to store.
	 * 
	 * @param o
	 *            <code>GESMESCBObject</code>
	 */
	public void handle(InterchangeBegin o) {
		// Every overload only remembers its argument, so which one runs depends on the argument's
		// declared type.
		remember(o);
	}

	/**
	 * End markers are remembered here too, unlike in GESMESCBEnvelopeListener.
	 */
	public void handle(InterchangeEnd o) {
		remember(o);
	}

	public void handle(MessageBegin o) {
		remember(o);
	}

	public void handle(MessageEnd o) {
		remember(o);
	}

	public void handle(CodeList o) {
		remember(o);
	}

	public void handle(StatisticalConcept o) {
		remember(o);
	}

	public void handle(KeyFamily o) {
		remember(o);
	}

	/**
	 * TimeSeries and Attribute objects are remembered alongside the structure and envelope
	 * objects.
	 */
	public void handle(TimeSeries o) {
		remember(o);
	}

	public void handle(Attribute o) {
		remember(o);
	}

}
