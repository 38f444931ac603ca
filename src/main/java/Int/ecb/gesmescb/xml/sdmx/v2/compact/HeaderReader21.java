/*
 * Parses the header and data-set starts of an SDMX 2.1 structure-specific message as a SAX handler
 * and turns them into message events. Text content is collected between a start tag and its end
 * tag, and stored in fields when the element ends. Attributes are read when an element starts. At
 * the end of Header it dispatches InterchangeBegin. At each DataSet start it resolves the data
 * structure through the Metabase, using the Structure/Ref mappings recorded earlier. It then
 * dispatches a MessageBegin with a derived action code and period range, followed by the
 * data-set-level attributes, and passes Group and Series elements to child readers that share its
 * listeners. MessageEnd follows each DataSet, and InterchangeEnd plus finish() follow the root
 * element, so Header and Structure must come before DataSet.
 */
package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.event.GESMESCBEventListener;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.TimeZoneUtil;
import Int.ecb.gesmescb.xml.MapStack;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.sdmx.v2.KeyFamilyDependentReader;
import Int.ecb.logging.Level;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Reads the header of a SDMX 2.1 structure specific message.
 * From this event handler, the data structure definition is looked up and
 * all listeners are notified of the message events.
 *
 * @hidden
 */
class HeaderReader21 extends KeyFamilyDependentReader {
	/**
	 * Sentinel result of the action mapping for an unrecognised action attribute; it is only
	 * compared with equals so that the unknown value can be logged.
	 */
	private final String INVALID_ACTION = "InvalidAction";

	/**
	 * Namespace in which the DataSet element's structureRef and action attributes are looked up.
	 */
	private final String DATA_NS_URI = "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/data/structurespecific";

	private String iref;
	private boolean test;
	private String preparationTimeStamp;
	private String sender;
	private String receiver;
	private String name;
	private String keyFamilyRef;
	private String keyFamilyAgency;
	private KeyFamily keyFamily;
	private String dataSetID;
	private String dataSetAction;
	private String extracted;
	private String reportingBegin;
	private String reportingEnd;
	/**
	 * Incremented once per DataSet, so successive data sets in one file get MREF000001, MREF000002
	 * and so on.
	 */
	private int mrefCounter;
	private NumberFormat numberFormatter;
	private DateFormat isoDateParser;
	/**
	 * Replaced by a new buffer on every startElement. At endElement it therefore holds only the
	 * text since the latest start tag, which for a leaf element is its whole content.
	 */
	private StringBuffer accumulator;
	private String mref;
	/**
	 * Set for both Sender and Receiver, so a Name nested in either is not taken as the message
	 * name.
	 */
	private boolean isSenderOpen;
	/**
	 * Both tables are keyed by the structureID of the enclosing message Structure element; the
	 * DataSet's structureRef is later used as the key to fetch agency and id.
	 */
	private final Hashtable refAgencies = new Hashtable();
	private final Hashtable refIdentifiers = new Hashtable();
	private String reference;

	private final GroupReader groupReader;
	private final TimeSeriesReader seriesReader;
	private String defaultExtractionDate;
	private boolean defaultToPreparationDate;
	private String currentDatasetAction;

	public HeaderReader21(final XMLReader parser, final SAX2Reader parent) {
		super(parser, parent);
		this.mrefCounter = 0;
		this.groupReader = new GroupReader(parser, this);
		this.seriesReader = new TimeSeriesReader(parser, this);
		this.isSenderOpen = false;
		// A value of "preparationDate" (any case) means the Prepared timestamp is used when no
		// Extracted value exists; any other non-null value is parsed as a date itself.
		this.defaultExtractionDate = componentHelper.getPreference(
				"defaultExtractionDate", null);
		if (null != this.defaultExtractionDate) {
			this.defaultToPreparationDate = ("preparationDate"
					.equalsIgnoreCase(this.defaultExtractionDate));
		}
	}

	/** Forwards the Listener to the {@link GroupReader} and the {@link TimeSeriesReader}. */
	@Override
	public void addListener(final GESMESCBEventListener listener,
			final boolean isImportant) {
		// The children dispatch group and series events on their own, so they need the same
		// listeners to make the event stream complete.
		super.addListener(listener, isImportant);
		this.groupReader.addListener(listener, isImportant);
		this.seriesReader.addListener(listener, isImportant);
	}

	/** Remove all listeners from this component including children components. */
	@Override
	public void removeAllListeners() {
		super.removeAllListeners();
		this.groupReader.removeAllListeners();
		this.seriesReader.removeAllListeners();
	}

	/**
	 * Handle the start of the header and triggers sending of message begin event.
	 */
	@Override
	public void startElement(final String namespaceURI,
			final String localName, final String qName, final Attributes atts) {
		super.startElement(namespaceURI, localName, qName, atts);

		// Text from an earlier element must not leak into this one.
		accumulator = new StringBuffer();
		String action = null;

		if ("Sender".equals(localName)) {
			isSenderOpen = true;
			sender = atts.getValue("", "id");
			if (null == sender) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "startElement",
						"Found sender element without id attribute.");
			} else {
				componentHelper.logger.log(Level.INFO,
						componentHelper.logName, "startElement", "Sender:"
								+ sender + ".");
			}
		} else if ("Receiver".equals(localName)) {
			// Receiver also raises the flag, which the Receiver end tag clears again.
			isSenderOpen = true;
			receiver = atts.getValue("", "id");
			if (null == receiver) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "startElement",
						"Found receiver element without id attribute.");
			} else {
				componentHelper.logger.log(Level.INFO,
						componentHelper.logName, "startElement", "Receiver:"
								+ receiver + ".");
			}
		} else if ("Structure".equals(localName)
				&& "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message"
						.equals(namespaceURI)) {
			// Remembered as the key under which the following Ref element stores its agency and
			// id.
			reference = atts.getValue("", "structureID");
		} else if ("Structure".equals(localName)
				&& "http://www.sdmx.org/resources/sdmxml/schemas/v2_1/common"
						.equals(namespaceURI)) {
		} else if ("Ref".equals(localName)) {
			// Hashtable rejects null keys and values, so a Ref needs a preceding message Structure
			// and both agencyID and id attributes.
			refAgencies.put(reference, atts.getValue("", "agencyID"));
			refIdentifiers.put(reference, atts.getValue("", "id"));
		} else if ("DataSet".equals(localName)) {

			final String currentReference = atts.getValue(DATA_NS_URI,
					"structureRef");

			componentHelper.logger.log(Level.INFO,
					componentHelper.logName, "startElement",
					"structureRef is \"" + currentReference + "\"");

			// A DataSet without structureRef gives a null key, and Hashtable.get then throws
			// NullPointerException.
			keyFamilyAgency = (String) refAgencies.get(currentReference);
			keyFamilyRef = (String) refIdentifiers.get(currentReference);
		
			if (null == keyFamilyAgency) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "startElement",
						"no KeyFamilyAgency found in the xml header.");
			}
			if (null == keyFamilyRef) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "startElement",
						"no KeyFamilyRef found in the xml header.");
			}

			// Lookup failures are only logged; parsing and event dispatch carry on.
			if (null == Metabase.getMetabase().getMaintenanceAgency(keyFamilyAgency)) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "startElement",
						"Metabase does not know keyFamilyAgency \""
								+ keyFamilyAgency + "\".");
			}
			if (null == Metabase.getMetabase().getMaintenanceAgency(keyFamilyAgency)
					|| null == Metabase.getMetabase().getMaintenanceAgency(keyFamilyAgency)
					.getKeyFamily(keyFamilyRef)) {
				componentHelper
						.logger
						.log(Level.SEVERE, componentHelper.logName,
								"startElement",
								"Metabase does not know keyFamily \""
										+ keyFamilyRef + "\".");
				// In this branch the child readers are not given a new key family, so they keep
				// whatever they were set to before.
				keyFamily = null;
			} else {
				keyFamily = ((Metabase.getMetabase().getMaintenanceAgency(keyFamilyAgency))
						.getKeyFamily(keyFamilyRef));
				groupReader.setKeyFamily(keyFamily);
				seriesReader.setKeyFamily(keyFamily);
			}
			// increments the message reference counter.
			mrefCounter++;
			// Created lazily once: six digits, zero-padded, no grouping, so a counter of 12
			// formats as 000012 and values above 999999 lose their leading digits.
			if (null == numberFormatter) {
				numberFormatter = NumberFormat.getInstance();
				numberFormatter.setGroupingUsed(false);
				numberFormatter.setMaximumIntegerDigits(6);
				numberFormatter.setMinimumIntegerDigits(6);
			}

			// Header values act as defaults; the DataSet's own reportingBeginDate,
			// reportingEndDate and dataProviderID attributes override them below.
			String dsReportingBegin = reportingBegin;
			String dsReportingEnd = reportingEnd;
			String dsDataProviderID = sender;
			
			componentHelper.logger.log(Level.INFO,
					componentHelper.logName, "startElement",
					"Assigning dsDataProviderID with sender \""
							+ sender + "\".");

			if (null != atts.getValue("", "reportingBeginDate")) {
				dsReportingBegin = atts.getValue("", "reportingBeginDate");
			}
			if (null != atts.getValue("", "reportingEndDate")) {
				dsReportingEnd = atts.getValue("", "reportingEndDate");
			}
			if (null != atts.getValue("", "dataProviderID")) {
				dsDataProviderID = atts.getValue("", "dataProviderID");
			}

			// The namespaced action attribute wins over the unqualified one.
			action = ((null != atts.getValue(DATA_NS_URI, "action")) ? atts
					.getValue(DATA_NS_URI, "action")
					: atts.getValue("", "action"));
			// Case-sensitive mapping: Append, Update and Replace give "7", Delete gives "6",
			// Information gives "0", any other text gives INVALID_ACTION, and a missing action
			// stays null.
			final String dsAction = null == action ? action
					: "Append".equals(action) ? "7" : "Update".equals(action)
							? "7"
							: "Replace".equals(action) ? "7" : "Delete"
									.equals(action) ? "6" : "Information"
									.equals(action) ? "0" : INVALID_ACTION;

			if (null == dsAction) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "dataSet Element",
						"data:action is needed in v2.1");
			}
			if (INVALID_ACTION.equals(dsAction)) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "dataSet Element",
						"data:action has unknown value \"" + action + "\".");
			}

			// Overrides the header DataSetID; otherwise the last value, possibly from an earlier
			// DataSet, is reused.
			if (null != atts.getValue("", "datasetID")) {
				dataSetID = atts.getValue("", "datasetID");
			}

			// Both stay empty when no reporting dates exist or only one of them does.
			String periodRange = "";
			String periodFormat = "";
			if (null != dsReportingBegin && null == dsReportingEnd
					|| null == dsReportingBegin && null != dsReportingEnd) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "startElement",
						null == dsReportingBegin
								? "Reporting end without reporting begin."
								: "Reporting begin missing without reporting end.");
			} else if (null != dsReportingBegin
					&& null != dsReportingEnd) {
				/* The period range is built from the first ten characters
				 * (yyyy-MM-dd) of begin and end, without the dashes.
				 */
				try {
					// Example: "2010-01-01T00:00:00" and "2010-12-31" give "2010-01-012010-12-31",
					// then "2010010120101231" with format "711". A shorter string makes substring
					// throw, which leads to the catch branch.
					periodRange = dsReportingBegin.substring(0, 10)
							+ dsReportingEnd.substring(0, 10);
					periodRange = periodRange.replace("-", "");
					periodFormat = "711";
				} catch (Exception e) {
					// The dates are shorter, e.g. in yyyy or yyyy-Qn format.
					periodRange = dsReportingBegin + dsReportingEnd;
					periodRange = periodRange.replace("-", "");
					// Only the begin date's length picks the format. "2010" and "2012" give
					// "20102012" with "702". "2010-Q1" and "2010-Q4" give "2010Q12010Q4", then
					// "2010120104" with "708". A 10-character begin lands here when only the end
					// is shorter.
					if (10 == dsReportingBegin.length()) {
						periodFormat = "711";
					} else if (4 == dsReportingBegin.length()) {
						periodFormat = "702";
					} else if (7 == dsReportingBegin.length()) {
						// Index 5 is the character right after "yyyy-", which tells a period
						// letter from a month digit; "2010-03" falls to "710".
						final char periodTypeIndicator = dsReportingBegin
								.charAt(5);
						if ('Q' == periodTypeIndicator) {
							periodFormat = "708";
							periodRange = periodRange.replace("Q", "");
						} else if ('B' == periodTypeIndicator) {
							periodFormat = "704";
							periodRange = periodRange.replace("B", "");
						} else if ('W' == periodTypeIndicator) {
							periodFormat = "716";
							periodRange = periodRange.replace("W", "");
						} else {
							periodFormat = "710";
						}
					} else {
						componentHelper.logger.log(Level.SEVERE,
								componentHelper.logName, "startElement",
								"Could not guess period format for: "
										+ periodRange);
					}
				}
			}

			// Also used by the MessageEnd dispatched when this DataSet closes.
			mref = "MREF" + numberFormatter.format(mrefCounter);

			// These overwrite the fields themselves, so a later DataSet sees "" rather than null.
			receiver = null == receiver ? "" : receiver;
			keyFamilyAgency = null == keyFamilyAgency ? "" : keyFamilyAgency;

			// Parsed again for every DataSet; parseDate yields null and logs when parsing fails.
			final Date preparationDate = parseDate(preparationTimeStamp);
			Date extractionDate = null;
			// Priority order: Extracted, then the configured default (the preparation date or a
			// fixed date), otherwise null.
			if (null == extracted) {
				if (null != defaultExtractionDate) {
					extractionDate = (defaultToPreparationDate)
							? preparationDate
							: parseDate(defaultExtractionDate);
				}
			} else {
				extractionDate = parseDate(extracted);
			}

			keyFamilyRef = null == keyFamilyRef ? "" : keyFamilyRef;

			// Only logged; MessageBegin is still dispatched with the missing id.
			if (null == dataSetID || "".equals(dataSetID)) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "startElement",
						"File Header contains no DataSetID element.");
			}
			name = null == name ? "" : name;
			// Kept so that Series elements in this data set can tell whether it was mapped to "6"
			// (Delete).
			currentDatasetAction = dsAction;

			dispatch(new MessageBegin(mref, dsDataProviderID, receiver,
					keyFamilyAgency, "74", name, new Contact[0], dataSetID,
					dsAction, extractionDate, periodRange, periodFormat,
					keyFamilyRef, dataSetID));
			/*
			 * Any attributes at dataset level must be inserted here.
			 * Otherwise we will not get the notification after the begin message was sent.
			 */
			final MapStack xmlSeriesAtts = KeyReader.readXMLAttributes(atts);
			// Without a key family the iterator is empty and no attribute events are sent.
			// Otherwise the key family's attributes for "1" are matched by concept id against the
			// DataSet element's attributes.
			final Iterator iterator = null == keyFamily ? Collections.emptyList().iterator()
					: keyFamily.attributeIterator("1");
			while (iterator.hasNext()) {
				final KeyFamilyComponent component = (KeyFamilyComponent) iterator
						.next();
				final String value = xmlSeriesAtts.get(component
						.getConceptId());
				if (value != null) {
					componentHelper.logger.log(Level.FINEST,
							componentHelper.logName, getClass()
									.getSimpleName(),
							"Dispatching attributes \""
									+ component.getConceptId()
									+ "\" with value \"" + value + "\"");
					// Sent with an empty key and no period, and only for attributes actually
					// present on the element.
					dispatch(new Attribute("", (GregorianRegularInterval) null,
							component.getConceptId(), value));
				}
			}
		} else if ("Group".equals(localName)) {
			
			// From here the group reader receives the events of this element.
			delegate(groupReader, namespaceURI, localName, qName, atts);

		} else if ("Series".equals(localName)) {
			
			// Series in a data set mapped to "6" are flagged for the series reader before it takes
			// over.
			seriesReader.setEmptySeriesOfEmptyObs(("6"
					.equals(currentDatasetAction)) ? true : false);

			delegate(seriesReader, namespaceURI, localName, qName, atts);
		} else if ("Header".equals(localName) || "ID".equals(localName)
				|| "Test".equals(localName) || "Name".equals(localName)
				|| "Prepared".equals(localName) || "Contact".equals(localName)
				|| "Department".equals(localName) || "URI".equals(localName)
				|| "DataSetAction".equals(localName)
				|| "DataSetAgency".equals(localName)
				|| "DataSetID".equals(localName)
				|| "KeyFamilyAgency".equals(localName)
				|| "KeyFamilyRef".equals(localName)
				|| "Extracted".equals(localName)
				|| "ReportingBegin".equals(localName)
				|| "Truncated".equals(localName) || "Source".equals(localName)
				|| "Role".equals(localName)
				|| "Telephone".equals(localName) || "Fax".equals(localName)
				|| "X400".equals(localName) || "Email".equals(localName)
				|| "ReportingEnd".equals(localName)) {
		} else {
			// Unknown elements are logged and otherwise ignored; parsing continues.
			componentHelper.logger.log(
					Level.SEVERE,
					componentHelper.logName,
					"HeaderReader21",
					"StartElement in HeaderReader21:Unknown (for SMDX-ML) element : \""
							+ localName + "\"");
		}

	}

	/** Method to gather characters of the XML text nodes. */
	@Override
	public void characters(final char[] ch, final int start, final int length) {
		super.characters(ch, start, length);
		// SAX may split one text node over several calls, so the pieces are appended rather than
		// replaced.
		accumulator.append(ch, start, length);
	}

	/**
	 * Handle the end of the header elements and triggers sending of interchange and message events.
	 */
	@Override
	public void endElement(final String namespaceURI,
			final String localName, final String qName) {
		super.endElement(namespaceURI, localName, qName);

		if ("ID".equals(localName)) {
			// Any ID element's text becomes the interchange reference; a later ID overwrites an
			// earlier one.
			iref = accumulator.toString();

		} else if ("Test".equals(localName)) {
			// Case-insensitive; any text other than "true" gives false.
			test = "true".equals(accumulator.toString().toLowerCase());
		} else if ("Prepared".equals(localName)) {
			preparationTimeStamp = accumulator.toString();
		} else if ("Header".equals(localName)) {
			// These checks only log; InterchangeBegin is still dispatched with whatever values are
			// null.
			if (null == preparationTimeStamp) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "HeaderReader21",
						"The preparation time stamp cannot be null.");
			}
			if (null == iref) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "HeaderReader21",
						"The iref cannot be null.");
			}
			if (null == sender) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "HeaderReader21",
						"The sender cannot be null.");
			}
			// Receiver is replaced by "" if absent, but a null preparation date or sender is
			// passed as is.
			final Date preparationDate = parseDate(preparationTimeStamp);
			dispatch(new InterchangeBegin(iref, sender, null == receiver
					? ""
					: receiver, preparationDate, test));

		} else if ("StructureSpecificData".equals(localName)
				|| "StructureSpecificTimeSeries".equals(localName)) {
			
			// Terminate the interchange at the end of the StructureSpecificData
			// or StructureSpecificTimeSeries message.
			dispatch(new InterchangeEnd(iref));

			// Called after InterchangeEnd so listeners receive the closing event first.
			finish();
		} else if ("Name".equals(localName) && !isSenderOpen) {
			// A Name inside Sender or Receiver is ignored here; only the message Name is kept.
			name = accumulator.toString();
		} else if ("KeyFamilyRef".equals(localName)) {
			// These header elements supply defaults that the next DataSet start reads.
			keyFamilyRef = accumulator.toString();
		} else if ("KeyFamilyAgency".equals(localName)) {
			keyFamilyAgency = accumulator.toString();
		} else if ("DataSetID".equals(localName)) {
			dataSetID = accumulator.toString();
		} else if ("Extracted".equals(localName)) {
			extracted = accumulator.toString();
		} else if ("ReportingBegin".equals(localName)) {
			reportingBegin = accumulator.toString();
		} else if ("ReportingEnd".equals(localName)) {
			reportingEnd = accumulator.toString();
		} else if ("DataSetAction".equals(localName)) {
			// The element's text is discarded; only the DataSet action attribute is used.
			componentHelper
					.logger
					.log(Level.WARNING,
							componentHelper.logName,
							"Element DataSetAction",
							"Action should be specified in the data:action attribute from Element DataSet. Contents of DataSetAction ignored.");
		} else if ("DataSet".equals(localName)) {
			// Closes the message opened at this DataSet's start, using the mref built there.
			dispatch(new MessageEnd(mref));
		} else if ("Sender".equals(localName) || "Receiver".equals(localName)) {
			// Clears the flag so a later message Name is captured again.
			isSenderOpen = false;
		} else if ("Contact".equals(localName)
				|| "DataSetAgency".equals(localName)
				|| "Department".equals(localName) || "URI".equals(localName)
				|| "Receiver".equals(localName)
				|| "Truncated".equals(localName)
				|| "Source".equals(localName) || "Role".equals(localName)
				|| "Telephone".equals(localName) || "Fax".equals(localName)
				|| "X400".equals(localName) || "Email".equals(localName)
				|| "Name".equals(localName) && isSenderOpen
				|| "Structure".equals(localName) || "Ref".equals(localName)) {
		} else {
			// Logged only; elements in the list above end with no effect.
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "HeaderReader21",
					"EndElement in HeaderReader21:Unknown (for SMDX-ML) element : \""
							+ localName + "\"");
		}
	}

	/** Parse a date string into a Date object. */
	private Date parseDate(final String input) {
		// "2003-12-29T12:36:21.0+01:00".
		if (null == isoDateParser) {
			// Created once per reader and reused. The input first goes through
			// TimeZoneUtil.normalize before being matched against this pattern.
			isoDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		}

		Date output = null;
		try {
			output = isoDateParser.parse(TimeZoneUtil.getInstance().normalize(
					input));
		} catch (final ParseException e) {
			componentHelper.logger.log(Level.SEVERE,
					componentHelper.logName, "endElement",
					"Problem when parsing date: \"" + input + "\".");
		}
		// Null whenever parsing failed, so callers and events may receive a null date.
		return output;
	}

	/** Function to display the attributes of any tag. */
	@SuppressWarnings("unused")
	private void debugDisplayAttributes(final Attributes attributes) {

		// Get the number of attributes in the list
		final int length = attributes.getLength();

		// Process each attribute
		for (int i = 0; i < length; i++) {
			// Get names and values for each attribute
			final String name = attributes.getQName(i); // Qualified name

			// Prints qualified name, value and local name of each attribute to standard output.
			System.out.println("Name:" + name);
			final String value = attributes.getValue(i);

			System.out.println("Value:" + value);

			// Local name, without prefix

			final String lName = attributes.getLocalName(i);

			System.out.println("Local Name:" + lName);
		}
	}
}
