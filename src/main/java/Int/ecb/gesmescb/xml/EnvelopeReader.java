/*
 * Reads the header of a GESMES XML message through SAX callbacks and turns it into interchange and
 * message events for the registered listeners. A status field drives a state machine: Envelope
 * child elements either collect their text in a shared buffer or take values from attributes, and
 * the matching end callback stores the value on the current Envelope. The first element outside
 * the GESMES namespace starts the data: the key family is found from the Extension identifiers or
 * from the namespace URI. Pending InterchangeBegin and MessageBegin events are then sent, and the
 * element is handed to a CubeReader. Closing an Envelope sends the matching MessageEnd and
 * InterchangeEnd events.
 */
package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.edifact.RegularIntervalFormat;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventListener;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.logging.Level;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.xml.sax.Attributes;

final class EnvelopeReader
extends SAX2Reader {
    /**
     * Parser states held in status; START waits for the outer Envelope and ENVELOPE is the hub
     * that each child element returns to.
     */
    private static final int START = 0;
    private static final int ENVELOPE = 1;
    private static final int TEST = 2;
    private static final int NAME = 3;
    private static final int PREPARED = 4;
    private static final int SENDER = 5;
    private static final int RECEIVER = 6;
    private static final int DATASET_ID = 8;
    private static final int ACTION = 9;
    private static final int REPORTING_BEGIN = 10;
    private static final int REPORTING_END = 11;
    private static final int EXTENSION = 32;
    private static final int MAINTENANCE_AGENCY_ID = 33;
    private static final int KEY_FAMILY_ID = 34;
    /**
     * Levels held in dispatched, recording how far begin events have been sent: NONE, then
     * INTERCHANGE after InterchangeBegin, then MESSAGE after MessageBegin.
     */
    private static final int NONE = 0;
    private static final int INTERCHANGE = 1;
    private static final int MESSAGE = 2;

    /**
     * Used for the InterchangeBegin preparation stamp: two-digit year, month and day, a colon,
     * then hours and minutes.
     */
    final DateFormat preparationDateFormat = new SimpleDateFormat("yyMMdd:HHmm");

    /**
     * Used for the MessageBegin stamp, taken from the same prepared time but with a four-digit
     * year and no separator.
     */
    final DateFormat extractionDateFormat = new SimpleDateFormat("yyyyMMddHHmm");

    private final XMLDateFormat xmlDateFormat = new XMLDateFormat();

    private final RegularIntervalFormat edifactIntervalFormat
	= new RegularIntervalFormat();

    /**
     * Created with this reader as its parent; it receives the data elements once the key family is
     * known.
     */
    private final CubeReader cubeReader;

    private int status;

    /**
     * Rises from NONE to MESSAGE as begin events go out and drops back as end events go out, so
     * each begin is sent once.
     */
    private int dispatched = NONE;

    private Envelope envelope = null;

    /**
     * Holds the text of the element being read; it is cleared on each element start that needs
     * text, because characters may arrive in several chunks.
     */
    private final StringBuffer accumulator = new StringBuffer();

    /**
     * Nesting depth recorded when Extension opened, so the Extension state ends only at the
     * matching end tag.
     */
    private int extensionDepth = 0;

    public EnvelopeReader(org.xml.sax.XMLReader parser, SAX2Reader parent) {
	super(parser, parent);

	cubeReader = new CubeReader(parser, this);

	init();
    }

    /**
     * Also registers the listener on the cube reader, so data events reach the same listeners as
     * envelope events.
     */
    public void addListener(GESMESCBEventListener listener,
			    boolean isImportant) {
	super.addListener(listener, isImportant);
	cubeReader.addListener(listener, isImportant);
    }

    public void removeAllListeners() {
	super.removeAllListeners();
	cubeReader.removeAllListeners();
    }

    public void reset() {
	super.reset();

	// Only status is reset here; envelope and dispatched are set afresh when the next outer
	// Envelope starts.
	init();
    }

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts) {
	super.startElement(namespaceURI, localName, qName, atts);

	KeyFamily keyFamily;

	switch (status) {
	case START:
	    // Elements before the outer Envelope are ignored; an Envelope without an id attribute gets
	    // an empty reference.
	    if ("http://www.gesmes.org/xml/2002-08-01"
		.equals(namespaceURI)
		&& "Envelope".equals(localName)) {
		status = ENVELOPE;
		envelope = new Envelope();
		dispatched = NONE;

		envelope.ref = atts.getValue("id");
		if (envelope.ref == null) {
		    envelope.ref = "";
		}
	    }
	    break;

	case ENVELOPE:
	    if ("http://www.gesmes.org/xml/2002-08-01"
		.equals(namespaceURI)) {
		if ("test".equals(localName)) {
		    envelope.test = true;
		    status = TEST;
		} else if ("name".equals(localName)) {
		    status = NAME;
		    accumulator.setLength(0);
		} else if ("prepared".equals(localName)) {
		    status = PREPARED;
		    accumulator.setLength(0);
		} else if ("Sender".equals(localName)) {
		    status = SENDER;
		    envelope.senderId = atts.getValue("id");
		} else if ("Receiver".equals(localName)) {
		    status = RECEIVER;
		    envelope.receiverId = atts.getValue("id");
		} else if ("dataSetId".equals(localName)) {
		    status = DATASET_ID;
		    accumulator.setLength(0);
		} else if ("action".equals(localName)) {
		    status = ACTION;
		    accumulator.setLength(0);
		} else if ("reportingBegin".equals(localName)) {
		    status = REPORTING_BEGIN;
		    accumulator.setLength(0);
		} else if ("reportingEnd".equals(localName)) {
		    status = REPORTING_END;
		    accumulator.setLength(0);
		} else if ("Extension".equals(localName)) {
		    status = EXTENSION;
		    // The superclass call above has already counted this element, so the recorded depth
		    // includes Extension itself.
		    extensionDepth = getNestingDepth();
		} else if ("Envelope".equals(localName)) {
		    // A nested Envelope first flushes the outer one's pending begin events, then becomes
		    // current with the outer as its parent, which makes messageWaiting true for it.
		    dispatchEnvelopes();

		    envelope = new Envelope(envelope);
		    envelope.ref = atts.getValue("id");
		    if (envelope.ref == null) {
			envelope.ref = "";
		    }
		}

		break;
	    }

	    // Any other namespace starts the data: look for the key family
	    if (!"".equals(envelope.getMaintenanceAgencyId())
		&& !"".equals(envelope.getKeyFamilyId())) {
		String maintenanceAgencyId = envelope.getMaintenanceAgencyId();
		String keyFamilyId = envelope.getKeyFamilyId();
		Metabase metabase = Metabase.getMetabase();

		MaintenanceAgency maintenanceAgency
		    = metabase.getMaintenanceAgency(maintenanceAgencyId);

		// An unknown agency or key family is logged and reported with severity 2; keyFamily stays
		// null, so no data is delegated.
		if (maintenanceAgency != null) {
		    keyFamily = maintenanceAgency.getKeyFamily(keyFamilyId);

		    if (keyFamily == null) {
			String desc
			    = new StringBuffer().append
			      ("Maintenance agency \"")
			      .append(maintenanceAgencyId)
			      .append("\" does not know key family \"")
			      .append(keyFamilyId)
			      .append("\".").toString();
			componentHelper.logger.log(Level.SEVERE,
						   componentHelper.logName,
						   "startElement()",
						   desc);
			dispatch(new ErrorEvent(desc, 2));
		    }
		} else {
		    String desc = new StringBuffer()
		      .append("Maintenance agency \"")
		      .append(maintenanceAgencyId)
		      .append("\" is not known.").toString();
		    componentHelper.logger.log(Level.SEVERE,
					       componentHelper.logName,
					       "startElement()",
					       desc);
		    dispatch(new ErrorEvent(desc, 2));

		    keyFamily = null;
		}
	    } else {
		// Deduce the key family from the namespace URI

		KeyFamilyURIMapping mapping
		    = KeyFamilyURIMapping.getInstance();
		// Only the first match is used; the second hasNext check below reports an ambiguous URI
		// but keeps that first key family.
		Iterator iterator = mapping.lookup(namespaceURI);

		if (iterator.hasNext()) {
		    KeyFamilyURIMapping.LookupResult result
			= (KeyFamilyURIMapping.LookupResult) iterator.next();

		    keyFamily = result.getKeyFamily();

		    // Now that we know the key family, fill in missing
		    // or empty envelope attributes
		    envelope.keyFamilyId = keyFamily.getId();
		    // Setting both identifiers here makes them non-empty, so messageWaiting holds and the
		    // MessageBegin below carries them.
		    envelope.maintenanceAgencyId = result.getMaintenanceAgencyId();
		} else {
		    String desc
			= new StringBuffer().append("Namespace URI \"")
			.append(namespaceURI)
			.append("\" does not correspond")
			.append(" to a known key family.").toString();
		    componentHelper.logger.log(Level.SEVERE,
					       componentHelper.logName,
					       "startElement()",
					       desc);
		    dispatch(new ErrorEvent(desc, 2));

		    keyFamily = null;
		}

		if (iterator.hasNext()) {
		    String desc = new StringBuffer().append("Namespace URI \"")
		      .append(namespaceURI)
		      .append("\" corresponds")
		      .append(" to more than one key family.").toString();
		    componentHelper.logger.log(Level.SEVERE,
					       componentHelper.logName,
					       "startElement()",
					       desc);
		    dispatch(new ErrorEvent(desc, 2));
		}
	    }

	    // Runs after the key family lookup so the begin events include the identifiers found
	    // there, and before delegation so listeners see the interchange and message begin ahead of
	    // any data.
	    dispatchEnvelopes();

	    if (keyFamily != null) {
		componentHelper.logger.log
		  (Level.FINE, componentHelper.logName, "startElement()",
		   new StringBuffer().append("Data is for key family \"")
		   .append(keyFamily.getId())
		   .append("\".").toString());

		cubeReader.setKeyFamily(keyFamily);
		// Passes on this starting element; the data that follows is read by the cube reader.
		delegate(cubeReader, namespaceURI, localName, qName, atts);
	    }
	    break;

	case EXTENSION:
	    // Elements in other namespaces, and unknown names in this one, are skipped inside
	    // Extension.
	    if ("http://www.gesmes.org/xml/edifact/2002-08-01"
		.equals(namespaceURI)) {
		if ("maintenanceAgencyId".equals(localName)) {
		    status = MAINTENANCE_AGENCY_ID;
		    accumulator.setLength(0);
		} else if ("keyFamilyId".equals(localName)) {
		    status = KEY_FAMILY_ID;
		    accumulator.setLength(0);
		}
	    }
	    break;

	default:
	    complain(new StringBuffer()
		     .append("Unexpected element: \"")
		     .append(qName)
		     .append("\".").toString(),
		     "startElement()", qName, 2);

	    break;
	}
    }

    /**
     * Text is kept only in states that read element content; anywhere else it goes to
     * checkWhitespace.
     */
    public void characters(char[] ch, int start, int length) {
	super.characters(ch, start, length);

	switch (status) {
	case NAME:
	case PREPARED:
	case DATASET_ID:
	case ACTION:
	case REPORTING_BEGIN:
	case REPORTING_END:
	case MAINTENANCE_AGENCY_ID:
	case KEY_FAMILY_ID:
	    accumulator.append(ch, start, length);
	    break;

	default:
	    checkWhitespace(ch, start, length);
	    break;
	}
    }

    public void endElement(String namespaceURI, String localName,
                           String qName) {
	super.endElement(namespaceURI, localName, qName);

	switch (status) {
	case ENVELOPE:
	    // Ends of elements other than Envelope, such as data elements that were not delegated,
	    // leave the envelope open.
	    if (!"http://www.gesmes.org/xml/2002-08-01".equals(namespaceURI)
		|| !"Envelope".equals(localName)) {
		break;
	    }

	    // Sends any begin events still pending, for example for an envelope with no data, so each
	    // end below has a matching begin.
	    dispatchEnvelopes();

	    if (dispatched == MESSAGE) {
		// A top-level envelope always uses the fixed reference MREF000001, the same one its
		// MessageBegin used.
		dispatch(new MessageEnd(envelope.parent != null
					? envelope.getRef() : "MREF000001"));

		if (envelope.parent != null) {
		    envelope = envelope.parent;
		}

		dispatched = INTERCHANGE;
	    }

	    // After a MessageEnd, dispatched is INTERCHANGE, so this block also runs in the same call
	    // and sends InterchangeEnd.
	    if (dispatched == INTERCHANGE) {
		dispatch(new InterchangeEnd(envelope.getRef()));

		envelope = null;
		dispatched = NONE;
	    }
	    break;

	case TEST:
	    checkNamespace
	      ("http://www.gesmes.org/xml/2002-08-01", namespaceURI);
	    checkLocalName
	      ("test", localName);

	    status = ENVELOPE;
	    break;

	case NAME:
	    checkNamespace
	      ("http://www.gesmes.org/xml/2002-08-01", namespaceURI);
	    checkLocalName
	      ("name", localName);

	    // SENDER and RECEIVER have no such step, because their identifiers were taken from
	    // attributes at element start.
	    envelope.name = accumulator.toString();
	    status = ENVELOPE;
	    break;

	case PREPARED:
	    checkNamespace
	      ("http://www.gesmes.org/xml/2002-08-01", namespaceURI);
	    checkLocalName
	      ("prepared", localName);

	    try {
		// The pattern is applied to the shared xmlDateFormat, and the reporting period cases below
		// parse with whatever pattern it holds at that point.
		xmlDateFormat.applyPattern("yyyy-MM-dd'T'HH:mm:ss");
		envelope.prepared = xmlDateFormat
		  .parse(accumulator.toString());
	    } catch (ParseException e) {
		// A bad stamp leaves prepared unset, so the begin events carry an empty preparation time.
		complain(new StringBuffer()
			 .append("Preparation time stamp \"")
			 .append(accumulator.toString())
			 .append("\" badly formatted.").toString(),
			 "endElement()", qName, 2);
	    }

	    status = ENVELOPE;
	    break;

	case SENDER:
	case RECEIVER:
	    // The sender and receiver identifiers are XML attributes,
	    // so there's nothing to do at the end of this element.
	    status = ENVELOPE;
	    break;

	case DATASET_ID:
	    checkNamespace
	      ("http://www.gesmes.org/xml/2002-08-01", namespaceURI);
	    checkLocalName
	      ("dataSetId", localName);

	    envelope.dataSetId = accumulator.toString();
	    status = ENVELOPE;
	    break;

	case ACTION:
	    checkNamespace
	      ("http://www.gesmes.org/xml/2002-08-01", namespaceURI);
	    checkLocalName
	      ("action", localName);

	    envelope.action = accumulator.toString();
	    // Convert "update" and "delete" to EDIFACT-style codes
	    if ("update".equals(envelope.action)) {
		envelope.action = "7";
	    } else if ("delete".equals(envelope.action)) {
		envelope.action = "6";
	    } else {
		// Any other value is reported but stays stored, so it is passed unchanged as the
		// MessageBegin action.
		complain(new StringBuffer()
			 .append("Unknown message action \"")
			 .append(envelope.action)
			 .append("\".").toString(), "endElement()", qName,
			 2);
	    }
	    status = ENVELOPE;
	    break;

	case REPORTING_BEGIN:
	    checkNamespace
	      ("http://www.gesmes.org/xml/2002-08-01", namespaceURI);
	    checkLocalName
	      ("reportingBegin", localName);

	    try {
		envelope.reportingBegin
		  = xmlDateFormat.parse(accumulator.toString());
	    } catch (ParseException e) {
		complain(new StringBuffer()
			 .append("Reporting period begin time point \"")
			 .append(accumulator.toString())
			 .append("\" badly formatted.").toString(),
			 "endElement()", qName, 2);
	    }

	    status = ENVELOPE;
	    break;

	case REPORTING_END:
	    checkNamespace
	      ("http://www.gesmes.org/xml/2002-08-01", namespaceURI);
	    checkLocalName
	      ("reportingEnd", localName);

	    try {
		envelope.reportingEnd
		  = xmlDateFormat.parse(accumulator.toString());
	    } catch (ParseException e) {
		complain(new StringBuffer()
			 .append("Reporting period end time point \"")
			 .append(accumulator.toString())
			 .append("\" badly formatted.").toString(),
			 "endElement()", qName, 2);
	    }

	    status = ENVELOPE;
	    break;

	case EXTENSION:
	    // Ends the Extension state only when the depth has dropped below the one recorded at its
	    // start, so deeper elements named Extension don't end it.
	    if (getNestingDepth() < extensionDepth
		&& "http://www.gesmes.org/xml/2002-08-01"
		.equals(namespaceURI)
		&& "Extension".equals(localName)) {
		status = ENVELOPE;
	    }
	    break;

	case MAINTENANCE_AGENCY_ID:
	    checkNamespace("http://www.gesmes.org/xml/edifact/2002-08-01",
			   namespaceURI);
	    checkLocalName("maintenanceAgencyId", localName);

	    // Returns to EXTENSION, not ENVELOPE, so more identifiers can follow inside the same
	    // Extension.
	    envelope.maintenanceAgencyId = accumulator.toString();

	    status = EXTENSION;
	    break;

	case KEY_FAMILY_ID:
	    checkNamespace("http://www.gesmes.org/xml/edifact/2002-08-01",
			   namespaceURI);
	    checkLocalName("keyFamilyId", localName);

	    envelope.keyFamilyId = accumulator.toString();

	    status = EXTENSION;
	    break;

	default:
	    complain(new StringBuffer()
		     .append("Unexpected element end: \"")
		     .append(qName)
		     .append("\".").toString(),
		     "endElement()", qName, 2);
	    break;
	}
    }

    private void init() {
	status = START;
    }
    
    /**
     * An interchange is pending as soon as an Envelope has been opened and not yet closed.
     */
    private boolean interchangeWaiting() {
	return envelope != null;
    }

    private boolean messageWaiting() {
	// We infer that there is a message waiting if any of the
	// following are true:
	// - there is a next level envelope waiting
	// - there is a name
	// - there is a maintenance agency identifier
	// - there is a key family identifier
	// - there is a data set identifier
	// - there is an action
	return envelope != null
	    && (envelope.parent != null
		|| (!"".equals(envelope.getName()))
		|| (!"".equals(envelope.getMaintenanceAgencyId()))
		|| (!"".equals(envelope.getKeyFamilyId()))
		|| (!"".equals(envelope.getDataSetId()))
		|| (!"".equals(envelope.getAction())));
    }

    /**
     * Sends the interchange and message begin events still owed for the current envelope, in that
     * order; the dispatched checks make repeat calls harmless.
     */
    private void dispatchEnvelopes() {
	if (dispatched == NONE && interchangeWaiting()) {
	    dispatch(new InterchangeBegin(envelope.getRef(),
					  envelope.getSenderId(),
					  envelope.getReceiverId(),
					  envelope.getPrepared() != null
					  ? preparationDateFormat
					  .format(envelope.getPrepared()) : "",
					  envelope.isTest()));
	    dispatched = INTERCHANGE;
	}

	// The message level is reached only after the interchange level and only if the envelope holds
	// message data; otherwise the method stops after InterchangeBegin.
	if (dispatched == INTERCHANGE && messageWaiting()) {
	    Date reportingBegin = envelope.getReportingBegin();
	    Date reportingEnd = envelope.getReportingEnd();
	    RegularInterval interval;
	    // A reporting period is derived only when both ends were parsed; searchCover picks a
	    // regular interval covering them, and if none is found both period fields stay empty.
	    if (reportingBegin != null && reportingEnd != null) {
		interval
		  = GregorianRegularInterval.searchCover(reportingBegin,
							 reportingEnd, true);
	    } else {
		interval = null;
	    }
	    String reportingPeriod, reportingPeriodFormat;
	    if (interval != null) {
		String reportingPaF
		    = edifactIntervalFormat.format(interval);
		// The formatted interval is split at its first colon: the text before it becomes the
		// period and the rest becomes the format.
		int separator = reportingPaF.indexOf(':');
		reportingPeriod = reportingPaF.substring(0, separator);
		reportingPeriodFormat
		    = reportingPaF.substring(separator+1);
	    } else {
		reportingPeriodFormat = reportingPeriod = "";
	    }

	    // An empty action defaults to 7, the code that update is turned into; nested envelopes use
	    // their own reference as the message reference.
	    dispatch(new MessageBegin(envelope.parent != null
				      ? envelope.getRef() : "MREF000001",
				      envelope.getSenderId(),
				      envelope.getReceiverId(),
				      envelope.getMaintenanceAgencyId(),
				      "74",
				      envelope.getName(),
				      new Contact[0],
				      envelope.getDataSetId(),
				      "".equals(envelope.getAction())
				      ? "7" : envelope.getAction(),
				      envelope.getPrepared() != null
				      ? extractionDateFormat
				      .format(envelope.getPrepared()) : "",
				      reportingPeriod, reportingPeriodFormat,
				      envelope.getKeyFamilyId()));

	    dispatched = MESSAGE;
	}
    }
}
