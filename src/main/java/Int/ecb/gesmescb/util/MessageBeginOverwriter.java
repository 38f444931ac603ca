/*
 * Event stage that forwards each MessageBegin to its listeners. It passes the message on
 * unchanged, or as a copy whose last constructor argument is replaced by a value read once from
 * the component preferences at construction.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

/**
 * Overwrite some values in the MessageBegin before passing it on.
 * Configuration is done with the following keys:
 *
 *  <ul>
 *  <li>Int.ecb.gesmescb.util.MessageBeginOverwriter.originalDataSetId -
 *      For overwriting the data set id of the original file.</li>
 *  </ul>
 */
public class MessageBeginOverwriter extends GESMESCBEventBroker {

    /**
     * Null means no overwrite was configured. The value is fixed after construction, so a changed
     * preference needs a new instance.
     */
    final String originalDataSetId;

    public MessageBeginOverwriter() {
	this("");
    }

    public MessageBeginOverwriter(String name) {
	super(name, true);
	
	// The test sets this preference as
	// Int.ecb.gesmescb.util.MessageBeginOverwriter.originalDataSetId. The null default marks the
	// unset case.
	originalDataSetId = componentHelper.getPreference("originalDataSetId", null);

	componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
				   "MessageBeginOverwriter",
				   null == originalDataSetId
				   ? "originalDataSetId not reconfigured."
				   : "originalDataSetId reconfigured to " + originalDataSetId);
    }

    public void handle(MessageBegin messageBegin) {
	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				   "handle", "handling MessageBegin",
				   messageBegin);

	// Without a configured value, the same instance is dispatched. Otherwise every field is copied
	// through its getter and only the final argument is swapped; in the test, BSI_BOPT becomes the
	// configured value.
	dispatch(null == originalDataSetId
		 ? messageBegin
		 : new MessageBegin(messageBegin.getMref(),
				    messageBegin.getSender(),
				    messageBegin.getReceiver(),
				    messageBegin.getMaintenanceAgencyId(),
				    messageBegin.getFunction(),
				    messageBegin.getIdentity(),
				    messageBegin.contactAsCollection(),
				    messageBegin.getDataSetId(),
				    messageBegin.getAction(),
				    messageBegin.getExtractionDateTime(),
				    messageBegin.getReportingPeriod(),
				    messageBegin.getReportingPeriodFormat(),
				    messageBegin.getKeyFamilyId(),
				    originalDataSetId));
    }
	
}
