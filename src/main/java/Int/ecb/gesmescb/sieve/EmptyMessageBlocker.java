package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A simple filter. If an inner CodeList, KeyFamily, StatisticalConcept, ...
 * exists. The surrounding MessageBegin and InterchangeBegin are dispatched, otherwise,
 * they are not, and the MessageBegin and InterchangeBegin are blocked.
 *
 * This allows to block empty messages.
 */
public class EmptyMessageBlocker extends GESMESCBEventBroker {

    /**
     * The last previously generated number (for generated messages references)
     */
    private int mrefNumber = 0;

    /**
     * The interchange being handled
     */
    private InterchangeBegin interchangeBegin;

    /**
     * The message being handled
     */
    private MessageBegin messageBegin;

    /**
     * Indicates if the InterchangeBegin has been dispatched
     */
    private boolean interchangeBeginDispatched;

    /**
     * Indicates if the MessageBegin has been dispatched
     */
    private boolean messageBeginDispatched;

    /**
     * Constructor with the empty string, for default prefix name
     */
    public EmptyMessageBlocker() {
        this("");
    }

    /**
     * Constructor
     * @param name The name of the filter, used to prefix in this filter in the configuration file
     */
    public EmptyMessageBlocker(String name) {
        super(name, true);
    }

    /**
     * Handles an InterchangeBegin
     * @param interchangeBegin
     */
    public void handle(InterchangeBegin interchangeBegin) {
        // Log interchangeBegin reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling InterchangeBegin", interchangeBegin);
        // Store and initialize
        this.interchangeBegin = interchangeBegin;
        // Reset for each interchange; the InterchangeBegin is held back until the first data block
        // asks for it. mrefNumber is not reset, so generated references keep counting across
        // interchanges handled by this instance.
        this.interchangeBeginDispatched = false;
    }

    /**
     * Handles an InterchangeEnd
     * @param interchangeEnd
     */
    public void handle(InterchangeEnd interchangeEnd) {
        // Log interchangeEnd reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling InterchangeEnd", interchangeEnd);
        // Dispatch only if the interchange was dispatched
        if (!interchangeBeginDispatched) return;
        // dispatch
        dispatch(interchangeEnd);
    }


    /**
     * Handles a MessageBegin
     * @param messageBegin
     */
    public void handle(MessageBegin messageBegin) {

        // Log messageBegin reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling MessageBegin", messageBegin);
        // Store and initialize
        this.messageBegin = messageBegin;
        // The MessageBegin is only stored here. dispatchMessageBegin() rebuilds and forwards it
        // when the first data block of the message arrives; if none arrives, the message is never
        // forwarded.
        this.messageBeginDispatched = false;
    }
    /**
      * Handles an MessageEnd
      * @param messageEnd
      */
    public void handle(MessageEnd messageEnd) {
        // Log messageEnd reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling MessageEnd", messageEnd);
        // Dispatch only if the message was dispatched
        if (!messageBeginDispatched) return;
        // dispatch new message end
        dispatch(new MessageEnd(getMREF(mrefNumber)));
    }

    /**
     * Handles an eventual non empty message KeyFamily
     * @param keyFamily The KeyFamily being handled
     */
    public void handle(KeyFamily keyFamily) {
        // Log keyFamily reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling KeyFamily", keyFamily);
        // Dispatch message begin if necessary
        dispatchMessageBegin();
        // Dispatch keyFamily
        dispatch(keyFamily);
    }

    /**
     * Handles an eventual non empty message StatisticalConcept
     * @param statisticalConcept The StatisticalConcept being handled
     */
    public void handle(StatisticalConcept statisticalConcept) {
        // Log statisticalConcept reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling StatisticalConcept", statisticalConcept);
        // Dispatch message begin if necessary
        dispatchMessageBegin();
        // Dispatch statisticalConcept
        dispatch(statisticalConcept);
    }

    /**
     * Handles an eventual non empty message CodeList
     * @param codeList The CodeList being handled
     */
    public void handle(CodeList codeList) {
        // Log codeList reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling CodeList", codeList);
        // Dispatch message begin if necessary
        dispatchMessageBegin();
        // Dispatch codeList
        dispatch(codeList);
    }

    /**
     * Handles an eventual non empty message TimeSeries
     * @param timeSeries The TimeSeries being handled
     */
    public void handle(TimeSeries timeSeries) {
        // Log timeSeries reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling TimeSeries", timeSeries);
        // Dispatch message begin if necessary
        dispatchMessageBegin();
        // Dispatch timeSeries
        dispatch(timeSeries);
    }

    /**
     * Attributes count as content too, so one Attribute is enough to forward the enclosing
     * message.
     */
    public void handle(Attribute attribute) {
        // Log attribute reception
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle", "handling Attribute", attribute);
        // Dispatch message begin if necessary
        dispatchMessageBegin();
        // Dispatch attribute
        dispatch(attribute);
    }

    /**
     * Helper method : dispatch message begin and interchange begin if necessary.
     */
    public void dispatchMessageBegin() {
        // Dispatch if not already, i.e, is this the first data block ?
        if (!messageBeginDispatched) {
            // Dispatch interchange begin if necessary
            dispatchInterchangeBegin();

            // build list of contact from iterator
            List contacts = new ArrayList();
           // The contacts are copied out of the source MessageBegin into a list for the rebuilt
           // one.
           for(Iterator iterator=messageBegin.contactIterator(); iterator.hasNext();) {
                contacts.add(iterator.next());
            }
            // create new message begin
            mrefNumber++;
            MessageBegin mb = new MessageBegin
                    (
                        getMREF(mrefNumber), messageBegin.getSender(), messageBegin.getReceiver(),
                        messageBegin.getMaintenanceAgencyId(), messageBegin.getFunction(), messageBegin.getIdentity(),
                        contacts, messageBegin.getDataSetId(), messageBegin.getAction(),
                        messageBegin.getExtractionDateTime(), messageBegin.getReportingPeriod(),
                        messageBegin.getReportingPeriodFormat(),
                        messageBegin.getKeyFamilyId(), messageBegin.getOriginalDataSetId()
                    );
            // InterchangeBegin has already gone out above, so listeners always see
            // InterchangeBegin, then MessageBegin, then the data block. The flag is set afterwards
            // so later blocks of the same message do not repeat it.
            dispatch(mb);
            messageBeginDispatched = true;
        }
    }

    /**
     * Helper method : dispatch interchange begin.
     */
    public void dispatchInterchangeBegin() {
        // Dispatch if not already, i.e, is this the first data block ?
        if (!interchangeBeginDispatched) {
            // dispatch interchange begin
            dispatch(interchangeBegin);
            // Set once per interchange, so later messages in the same interchange do not repeat
            // the InterchangeBegin. handle(InterchangeEnd) forwards the end only when this flag is
            // set.
            interchangeBeginDispatched = true;
        }
    }

    /**
     * Helper method. Returns a new MREF
     * @return A new MREF
     */
    public String getMREF(int number) {
        // Pads to at least six digits: 1 gives "MREF000001" and 42 gives "MREF000042". Numbers
        // above 999999 are written in full rather than cut.
        DecimalFormat mrefFormat = new DecimalFormat("000000");


        return (new StringBuffer())
                .append("MREF").append(mrefFormat.format(number))
                .toString();
    }
}
