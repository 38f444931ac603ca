package Int.ecb.gesmescb.error;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;

/**
 * A listener for the envelope objects only; it remembers
 * <code>InterchangeBegin</code> and <code>MessageBegin</code> and ignores
 * the matching end markers.
 * 
 */
class GESMESCBEnvelopeListener extends GESMESCBObjectListener {

	public GESMESCBEnvelopeListener(int limit) {
		super(limit);
	}

	public void handle(InterchangeBegin o) {
		remember(o);
	}

	/**
	 * Left empty, so end markers never reach remember().
	 */
	public void handle(InterchangeEnd o) {
	}

	public void handle(MessageBegin o) {
		remember(o);
	}

	public void handle(MessageEnd o) {
	}
}
