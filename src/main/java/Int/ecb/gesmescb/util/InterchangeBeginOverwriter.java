package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Configurable overwriter of the [InterchangeBegin] event data.
 * <p>
 * The following attributes of the [InterchangeBegin] event can be
 * overwritten: iref, sender, receiver, preparation, isTest.
 * The iref is also overwritten in the [InterchangeEnd] event, and the
 * preparation date is also overwritten in the [MessageBegin] event.
 * <p>
 * The overwriting mode is changed using the preferences
 * <code>iref, sender, receiver, preparation, isTest</code>.
 * <p>
 * If a preference is not specified, the corresponding attribute is
 * forwarded the way it was received. If no preference is specified,
 * the events are forwarded unchanged.
 * <p>
 * Note that <code>isTest</code> must be <code>true</code>
 * or <code>false</code>; any other value leads
 * to the replacement of this attribute by <code>false</code>.
 */
public final class InterchangeBeginOverwriter
    extends GESMESCBEventBroker
{
    /**
     * Configured replacement values; <code>null</code> means
     * the attribute is not reconfigured.
     */
    final String iref = componentHelper.getPreference("iref", null);
    final String sender = componentHelper.getPreference("sender", null);
    final String receiver = componentHelper.getPreference("receiver", null);
    final String preparation = componentHelper.getPreference("preparation", null);
    final String isTest = componentHelper.getPreference("isTest", null);

    /**
     * Constructs an <code>InterchangeBeginOverwriter</code> instance
     * with an empty name using the configuration.
     */
    public InterchangeBeginOverwriter ()
    {
	this ("");
    }

    /**
     * Constructs an <code>InterchangeBeginOverwriter</code> instance
     * using the configuration and logs the configured values.
     *
     * @param  name name of this component.
     */
    public InterchangeBeginOverwriter (String name)
    {
	// This must stay the first statement. The preference fields read componentHelper in their
	// initializers, and those run right after this call returns.
	super (name, true);

	// The fields are already initialized here, so the logged values are the ones the handlers will
	// use.
	componentHelper.logger.log
	    (Level.CONFIG, componentHelper.logName, "InterchangeBeginOverwriter",
	     iref == null ? "iref not reconfigured." : "iref reconfigured to " + iref);

	componentHelper.logger.log
	    (Level.CONFIG, componentHelper.logName, "InterchangeBeginOverwriter",
	     sender == null ? "sender not reconfigured." : "sender reconfigured to " + sender);

	componentHelper.logger.log
	    (Level.CONFIG, componentHelper.logName, "InterchangeBeginOverwriter",
	     receiver == null ? "receiver not reconfigured." : "receiver reconfigured to " + receiver);

	componentHelper.logger.log
	    (Level.CONFIG, componentHelper.logName, "InterchangeBeginOverwriter",
	     preparation == null ? "preparation not reconfigured." : "preparation reconfigured to " + preparation);

	componentHelper.logger.log
	    (Level.CONFIG, componentHelper.logName, "InterchangeBeginOverwriter",
	     isTest == null ? "isTest not reconfigured." : "isTest reconfigured to " + isTest);
    }

    /**
     * Handles the [InterchangeBegin] event.
     * 
     * @param  interchangeBegin [InterchangeBegin] before being handled.
     */
    public void handle(final InterchangeBegin interchangeBegin)
    {
	componentHelper.logger.log
	    (Level.FINE, componentHelper.logName, "handle",
	     "handling InterchangeBegin", interchangeBegin);

	// With nothing configured, the same event object is forwarded. Otherwise a new event is built,
	// and each null preference falls back to the incoming value. isTest is case-sensitive: only
	// exactly "true" gives true, so "TRUE" or "yes" give false.
	dispatch
	    ( (iref == null)
	      && (sender == null)
	      && (receiver == null)
	      && (preparation == null)
	      && (isTest == null)
	      ? interchangeBegin
	      : new InterchangeBegin
	      (iref == null ? interchangeBegin.getIref() : iref,
	       sender == null ? interchangeBegin.getSender() : sender,
	       receiver == null ? interchangeBegin.getReceiver() : receiver,
	       preparation == null
	       ? interchangeBegin.getPreparationDateTime()
	       : preparation,
	       isTest == null
	       ? interchangeBegin.isTest()
	       : "true".equals(isTest)));
    }

    /**
     * Handles the [InterchangeEnd] event.
     * 
     * @param  interchangeEnd [InterchangeEnd] before being handled.
     */
    public void handle(final InterchangeEnd interchangeEnd)
    {
	componentHelper.logger.log
	    (Level.FINE, componentHelper.logName, "handle",
	     "handling InterchangeEnd", interchangeEnd);

	// InterchangeEnd carries only iref, so the other preferences leave it untouched. A configured
	// iref keeps the begin and end events matching.
	dispatch
	    (iref == null
	     ? interchangeEnd
	     : new InterchangeEnd
	     (iref));
    }

    /**
     * Handles the [MessageBegin] event.
     *
     * @param  messageBegin [MessageBegin] before being handled.
     */
    public void handle(final MessageBegin messageBegin)
    {
	componentHelper.logger.log
	    (Level.FINE, componentHelper.logName, "handle",
	     "handling MessageBegin", messageBegin);

	// Preparation is the only preference that affects MessageBegin.
	if (preparation == null) {
	    dispatch(messageBegin);
	} else {
	    // The contacts are copied from the iterator into a collection, because the full
	    // MessageBegin constructor takes a Collection.
	    Collection contacts = new ArrayList();
	    Iterator contactsIterator = messageBegin.contactIterator();
	    while (contactsIterator.hasNext()) {
		contacts.add(contactsIterator.next());
	    }
	    // century prefix plus the preparation value without its first colon
	    String prepString = "20" + preparation.replaceFirst(":","");
	    // The interchange keeps the preference as given, while the message gets the prefixed form.
	    // For example, "12:34:56" becomes "201234:56". A value with no colon is only prefixed.
	    dispatch
		(new MessageBegin
		 (messageBegin.getMref(),
		  messageBegin.getSender(), messageBegin.getReceiver(),
		  messageBegin.getMaintenanceAgencyId(),
		  messageBegin.getFunction(), messageBegin.getIdentity(),
		  contacts, messageBegin.getDataSetId(),
		  messageBegin.getAction(), prepString,
		  messageBegin.getReportingPeriod(),
		  messageBegin.getReportingPeriodFormat(),
		  messageBegin.getKeyFamilyId(), messageBegin.getOriginalDataSetId()));
	}
    }
}
