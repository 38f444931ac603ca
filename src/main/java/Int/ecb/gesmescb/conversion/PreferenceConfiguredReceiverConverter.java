package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * May overwrite the receiver based on user preferences.
 *
 */
public class PreferenceConfiguredReceiverConverter extends GESMESCBEventBroker {
    /**
     * Creates the event broker, using preferences.
     * @see #PreferenceConfiguredReceiverConverter(String)
     */
    public PreferenceConfiguredReceiverConverter() {
        // Uses an empty component name.
        this("");
    }

    /**
     * Creates the event broker.  Note, this event broker is configured through the property
     * <code>&lt;componentName&gt;.convert.&lt;sender.receiver&gt;</code>, which must
     * correspond to a value <code>&lt;newSender.newReceiver&gt;</code>.  If this property is
     * not set, the receiver is not converted, but the message is passed through unaltered.
     *
     * @param name the component name.
     */
    public PreferenceConfiguredReceiverConverter(String name) {
        super(name, true);
    }

    /**
     * Converts the sender and receiver on the specified interchange begin event according
     * to user preference workings.
     *
     * @param event the interchange begin event.
     */
    public void handle(InterchangeBegin event) {
        // A null result means the configured value could not be parsed. An ErrorEvent has already
        // been dispatched, so the interchange begin is dropped.
        String[] conversionResult = getConversion(event.getSender(), event.getReceiver());
        if (conversionResult == null) {
            return;
        }
        // Both elements null means no conversion is configured; the original event is forwarded as
        // is.
        if (conversionResult[0] == null) {
            dispatch(event);
        } else {
            dispatch(new InterchangeBegin(event.getIref(), conversionResult[0],
                conversionResult[1], event.getPreparationDateTime(), event.isTest()));
        }
    }

    /**
     * Converts the sender and receiver on the specified message begin event according
     * to user preference workings.
     *
     * @param event the message begin event.
     */
    public void handle(MessageBegin event) {
        String[] conversionResult = getConversion(event.getSender(), event.getReceiver());
        if (conversionResult == null) {
            return;
        }
        if (conversionResult[0] == null) {
            dispatch(event);
        } else {
            // The constructor takes a collection, but the event only exposes an iterator over its
            // contacts.
            List contacts = new ArrayList();
            for (Iterator contactsIter = event.contactIterator(); contactsIter.hasNext(); ) {
                contacts.add(contactsIter.next());
            }
            dispatch(new MessageBegin(event.getMref(), conversionResult[0],
                conversionResult[1], event.getMaintenanceAgencyId(), event.getFunction(),
                event.getIdentity(), contacts, event.getDataSetId(), event.getAction(),
                event.getExtractionDateTime(), event.getReportingPeriod(),
                event.getReportingPeriodFormat(), event.getKeyFamilyId(),
                event.getOriginalDataSetId()));
        }
    }
    
    /**
     * Logs a severe error and dispatches an {@link ErrorEvent} with the specified message.
     * 
     * @param message the message to log and dispatch.
     * @param procedureName the name of the procedure from which this method was called.
     * @param exception the exception that occurred.
     */
    protected void logAndDispatchSevereError(String message, String procedureName, 
            Exception exception) {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName, procedureName, message,
            exception);
        dispatch(new ErrorEvent(message, 2));
    }

    /**
     * Gets the conversion properties for the specified set of sender and receiver.  The
     * array has the new sender as element zero, and the new receiver as element one.<br/>
     * If no conversion is configured, both elements are <code>null</code>.  If the configured
     * value cannot be parsed, <code>null</code> is returned.
     *
     * @return conversion.
     */
    public String[] getConversion(String sender, String receiver) {
        // For example sender LT2 and receiver 4F0 look up the preference convert.LT2.4F0.
        String conversionKey = sender + "." + receiver;
        String preferenceValue =
            componentHelper.getPreference("convert." + conversionKey, null);
        // A fresh array whose elements are both null signals "not configured" to the handlers.
        String[] conversionResult = new String[2];
        if (preferenceValue == null) {
            return conversionResult;
        }
        // StringTokenizer skips empty tokens, so "LT1..4F1" still gives LT1 and 4F1. Tokens after
        // the second are ignored. A value with fewer than two tokens, such as "LT1", ends up in
        // the catch block and returns null.
        StringTokenizer tokenizer = new StringTokenizer(preferenceValue, ".");
        try {
            conversionResult[0] = tokenizer.nextToken();
            conversionResult[1] = tokenizer.nextToken();
        } catch (NoSuchElementException e) {
            logAndDispatchSevereError("Error in parsing preference value \"" + preferenceValue
                + "\"", "getConversion", e);
            return null;
        }
        componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "getConversion",
            "Converted sender/receiver from " + conversionKey + " to "
                + preferenceValue);
        return conversionResult;
    }
}
