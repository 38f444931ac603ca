/*
 * Reads the header and data set parts of an SDMX-ML compact message as SAX events and turns them
 * into GESMES/CB events for the listeners. Text of each header element is collected in an
 * accumulator and stored in fields when the element ends. The end of Header dispatches
 * InterchangeBegin. The start of each DataSet looks up the key family in the metabase, merges the
 * data set attributes over the stored header values, and computes a period range and format. It
 * then dispatches MessageBegin and the message-level attributes. Group and Series elements are
 * delegated to two sub readers that share the key family. The end of CompactData or MessageGroup
 * dispatches InterchangeEnd and finishes.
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
import Int.ecb.gesmescb.xml.sdmx.v2.SimpleStructureProxy;
import Int.ecb.logging.Level;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * Reads the header and data set elements of an SDMX-ML compact message,
 * delegating groups and series to sub readers.
 */
class HeaderReader
    extends KeyFamilyDependentReader {

  /**
   * We need to add the listener to the sub reader between the first instance
   * of this class and the last.
   */
  public void addListener(GESMESCBEventListener p_listener, boolean p_isImportant) {

    // Do not to forget to listen...
    super.addListener(p_listener, p_isImportant);

    // The sub readers dispatch their own events, so they must get the same listeners for group and
    // series events to reach the listeners of this reader; both readers are final and built in the
    // constructor, so they are never null here.
    groupReader.addListener(p_listener, p_isImportant);
    seriesReader.addListener(p_listener, p_isImportant);

  } // addListener

  /**
   * We need to remove the listener from the sub reader, the last one this
   * class is listening to.
   */
  public void removeAllListeners() {

    // Do not to forget to stop telling stories to the parent...
    super.removeAllListeners();

    // Clears the sub readers too, so neither keeps a listener that this reader no longer reports
    // to.
    groupReader.removeAllListeners();
    seriesReader.removeAllListeners();

  } // removeAllListeners

  /**
   * Text of the header ID element, used as the interchange reference by both InterchangeBegin and
   * InterchangeEnd.
   */
  private String iref;

  /**
   * True only when the Test element text, lower-cased, equals "true"; so "TRUE" counts but "1" or
   * "yes" do not.
   */
  private boolean test;

  /**
   * Raw text of the Prepared element, parsed by parseDate both for InterchangeBegin and for the
   * extraction date when the preference selects the preparation date.
   */
  private String preparationTimeStamp;

  private String sender;

  private String receiver;

  private String name;

  /**
   * Set from the KeyFamilyRef element or from the keyFamilyURI attribute of DataSet, whichever
   * comes last; replaced by "" before MessageBegin when still null.
   */
  private String keyFamilyRef;

  /**
   * Same sources and empty-string fallback as keyFamilyRef, but for the agency.
   */
  private String keyFamilyAgency;

  /**
   * Resolved from the metabase at each DataSet start and null when the lookup fails; when null, no
   * message-level attributes are dispatched.
   */
  private KeyFamily keyFamily;

  private String dataSetID;

  /**
   * Header-level action, already translated into a code by endElement; a DataSet "action"
   * attribute takes priority over it.
   */
  private String dataSetAction;

  /**
   * Text of the Extracted element; when null, the extraction date comes from the
   * defaultExtractionDate preference, if any.
   */
  private String extracted;

  /**
   * Header-level reporting bounds; a DataSet may override them with its reportingBeginDate and
   * reportingEndDate attributes.
   */
  private String reportingBegin;

  private String reportingEnd;

  /**
   * Increased once per DataSet start, so the first data set is numbered 1 and the second is
   * numbered 2.
   */
  private int mrefCounter = 0;

  private NumberFormat numberFormatter;

  private DateFormat isoDateParser;

  /**
   * Replaced by a fresh buffer at every start tag, so it only holds the text read since the latest
   * opening tag.
   */
  private StringBuffer accumulator;

  /**
   * Built at each DataSet start and reused by the MessageEnd dispatched at the matching DataSet
   * end tag.
   */
  private String mref;

  /**
   * True between the start and end of a Sender or Receiver element; it keeps their Name children
   * from being taken as the message name.
   */
  private boolean isSenderOpen;

  private final GroupReader groupReader;

  private final TimeSeriesReader seriesReader;

  /**
   * The default extraction Date, a ISO8601 date or "preparationDate"
   */
  private String defaultExtractionDate;

  /**
   * True only when the preference value is "preparationDate" in any letter case; stays false when
   * the preference is absent.
   */
  private boolean defaultToPreparationDate;
  /**
   * If the action of the current dataset is "Delete", the series
   * must contain no observations
   */
  private String currentDatasetAction;

  /**
   * default constructor. <code>p_parser</code> should be passed to the handlers
   * that may need it.
   * @param p_parser the XML parser.
   * @param p_parent ContentHandler immediately above this one in the
   * interconnections between SAX parsers and handlers.
   */
  public HeaderReader(XMLReader p_parser, SAX2Reader p_parent) {

    super(p_parser, p_parent);

    // Both sub readers are created once with this reader as their parent and are reused for every
    // group and series; only their key family changes at each DataSet.
    groupReader = new GroupReader(p_parser, this);

    seriesReader = new TimeSeriesReader(p_parser, this);

    isSenderOpen = false;

    // Null is the fallback when the preference is not set, and then neither an ISO date nor the
    // preparation date is used as the default.
    defaultExtractionDate = componentHelper.getPreference("defaultExtractionDate", null);

    if (null != defaultExtractionDate) {

      // For example "PreparationDate" also matches, so the extraction date will equal the parsed
      // Prepared time stamp.
      defaultToPreparationDate = "preparationDate".equalsIgnoreCase(defaultExtractionDate);

    }

  }

  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes atts) {

    // Do not forget to tell stories to the listener...
    super.startElement(namespaceURI, localName, qName, atts);

    // For leaf elements such as DataSetID, this reset makes the buffer hold exactly the element's
    // text by the time endElement reads it.
    accumulator = new StringBuffer();

    if ("Sender".equals(localName)) {

      isSenderOpen = true;

      // The attribute is looked up with an empty namespace URI, so only an unqualified id
      // attribute is found.
      sender = atts.getValue("", "id");

      if (null == sender) {

        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "startElement",
                                   "Found sender element without id attribute.");

      }
      else {

        componentHelper.logger.log(Level.INFO,
                                   componentHelper.logName,
                                   "startElement",
                                   "Sender:" + sender + ".");

      }

    }
    else if ("Receiver".equals(localName)) {

      // The same flag is used for Receiver, so a Name inside Receiver is skipped in the same way
      // as one inside Sender.
      isSenderOpen = true;

      receiver = atts.getValue("", "id");

      if (null == receiver) {

        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "startElement",
                                   "Found receiver element without id attribute.");

      }
      else {

        componentHelper.logger.log(Level.INFO,
                                   componentHelper.logName,
                                   "startElement",
                                   "Receiver:" + receiver + ".");

      }

    }
    else if ("DataSet".equals(localName)) {

      // Get KeyFamilyAgency and keyFamilyRef
      {
        // When the attribute is absent, agency and reference keep whatever the KeyFamilyAgency and
        // KeyFamilyRef elements set earlier.
        String keyFamilyURI = atts.getValue("", "keyFamilyURI");
        if (null != keyFamilyURI) {

          SimpleStructureProxy ourProxy = new SimpleStructureProxy(keyFamilyURI);

          keyFamilyAgency = ourProxy.getKeyFamilyAgency();
          keyFamilyRef = ourProxy.getKeyFamilyRef();

        }
        // Common errors
        //
        if (null == keyFamilyAgency) {

          componentHelper.logger.log(Level.SEVERE,
                                     componentHelper.logName,
                                     "startElement",
                                     "no KeyFamilyAgency found in the xml header.");

        }

        if (null == keyFamilyRef) {

          componentHelper.logger.log(Level.SEVERE,
                                     componentHelper.logName,
                                     "startElement",
                                     "no KeyFamilyRef found in the xml header.");

        }

        // Cleared first, so that each failed lookup below leaves the field null for this data set.
        keyFamily = null;
        if (null == Metabase.getMetabase().getMaintenanceAgency(keyFamilyAgency)) {

          componentHelper.logger.log(Level.SEVERE,
                                     componentHelper.logName,
                                     "startElement",
                                     "Metabase does not know keyFamilyAgency \"" +
                                     keyFamilyAgency + "\".");

        }

        else if (null == Metabase.getMetabase().getMaintenanceAgency(keyFamilyAgency).
            getKeyFamily(keyFamilyRef)) {

          componentHelper.logger.log(Level.SEVERE,
                                     componentHelper.logName,
                                     "startElement",
                                     "Metabase does not know keyFamily \"" +
                                     keyFamilyRef + "\".");

        }
        else {

          // Specific to this element...
          keyFamily = Metabase.getMetabase().getMaintenanceAgency(keyFamilyAgency).
              getKeyFamily(keyFamilyRef);
          // Groups and series of this data set are then decoded against the same key family.
          groupReader.setKeyFamily(keyFamily);
          seriesReader.setKeyFamily(keyFamily);

        }

      }

      mrefCounter++;

      if (null == numberFormatter) {

        // Created once and reused: no grouping and exactly six integer digits, so a counter of 1
        // formats as "000001" and 1234567 keeps only its low digits, "234567".
        numberFormatter = NumberFormat.getInstance();
        numberFormatter.setGroupingUsed(false);
        numberFormatter.setMaximumIntegerDigits(6);
        numberFormatter.setMinimumIntegerDigits(6);

      }

      // Data set information are first inherited from the message header...
      String dsReportingBegin = reportingBegin;
      // Local copies keep the header values unchanged for later data sets; dataSetID is the
      // exception, since it is written straight into its field.
      String dsReportingEnd = reportingEnd;
      String dsDataProviderID = sender;
      componentHelper.logger.log(Level.INFO,
                                 componentHelper.logName,
                                 "startElement",
                                 "Assigning dsDataProviderID with sender \"" + sender +
                                 "\".");
      String dsAction = dataSetAction;

      // New information is used instead, if available.
      if (null != atts.getValue("", "reportingBeginDate")) {
        dsReportingBegin = atts.getValue("", "reportingBeginDate");
      }
      if (null != atts.getValue("", "reportingEndDate")) {
        dsReportingEnd = atts.getValue("", "reportingEndDate");
      }
      if (null != atts.getValue("", "dataProviderID")) {
        dsDataProviderID = atts.getValue("", "dataProviderID");
      }
      if (null != atts.getValue("", "action")) {

        // Append, Update and Replace all become "7", Delete becomes "6" and Information becomes
        // "0"; any other value is logged and kept as it was written.
        dsAction = atts.getValue("", "action");
        // Translate the Generic TS action to the BIS one
        if ("Append".equals(dsAction) || "Update".equals(dsAction)) {
          dsAction = "7";
        }
        else {
          if ("Replace".equals(dsAction)) {
            dsAction = "7";
          }
          else if ("Delete".equals(dsAction)) {
            dsAction = "6";
          }
          else if ("Information".equals(dsAction)) {
            dsAction = "0";
          }
          else {
            componentHelper.logger.log(Level.SEVERE,
                                       componentHelper.logName,
                                       "startElement",
                                       "Unknown data set action: \"" + dsAction +
                                       "\".");
          }

        }

      }
      // This overwrites the field, so a later DataSet without this attribute inherits the ID of
      // the earlier one.
      if (null != atts.getValue("", "datasetID")) {
        dataSetID = atts.getValue("", "datasetID");
      }

      String periodRange = "";
      String periodFormat = "";

      // If exactly one bound is known, the error is logged and both period range and format stay
      // empty strings.
      if ( (null != dsReportingBegin && null == dsReportingEnd) ||
          (null == dsReportingBegin && null != dsReportingEnd)) {

        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "startElement",
                                   null == dsReportingBegin ?
                                   "Reporting end without reporting begin." :
                                   "Reporting begin missing without reporting end.");

      }
      else if (null != dsReportingBegin && null != dsReportingEnd) {

        try {

          // For example begin "2005-01-01T00:00:00" and end "2005-12-31T00:00:00" keep their first
          // ten characters, which gives "2005-01-012005-12-31", and then "2005010120051231" once
          // dashes are removed.
          periodRange = (new StringBuffer()).append( (dsReportingBegin).substring(0, 10)).
              append( (dsReportingEnd).substring(0, 10)).toString().replace("-",
              "");
          periodFormat = "711";

        }
        catch (Exception e) {

          // Reached when a bound is shorter than ten characters, because substring then throws;
          // whole values are joined instead, so "2005" and "2007" give "20052007".
          periodRange = (new StringBuffer()).append(dsReportingBegin).
              append(dsReportingEnd).toString().replace("-", "");

          // The format is guessed from the begin value length only; the end value is assumed to
          // have the same shape.
          if (10 == dsReportingBegin.length()) {

            periodFormat = "711";

          }
          else if (4 == dsReportingBegin.length()) {

            // A four-character begin value is a year, for example "2005".
            periodFormat = "702";

          }
          else if (7 == dsReportingBegin.length()) {

            // Dealing with BIS formats...
            char periodTypeIndicator = dsReportingBegin.charAt(5);

            // For "2005-Q1" to "2006-Q2", charAt(5) is 'Q'; the range becomes "2005Q12006Q2"
            // without dashes and "2005120062" once the Qs are removed.
            if ('Q' == periodTypeIndicator) {

              periodFormat = "708";
              periodRange = periodRange.replace("Q", "");

            }
            else if ('B' == periodTypeIndicator) {

              periodFormat = "704";
              periodRange = periodRange.replace("B", "");

            }
            else if ('W' == periodTypeIndicator) {

              periodFormat = "716";
              periodRange = periodRange.replace("W", "");

            }
            else {
              // Any other indicator is taken as monthly
              periodFormat = "710";
            }

          }
          else {

            // No format is set here, but periodRange keeps the joined value and is still sent in
            // MessageBegin.
            componentHelper.logger.log(Level.SEVERE,
                                       componentHelper.logName,
                                       "startElement",
                                       "Could not guess period format for: " +
                                       periodRange);

          }

        }

      }

      // Numbering depends on the counter, so the second data set in a message gets "MREF000002".
      mref = (new StringBuffer()).append("MREF").append(numberFormatter.
          format(mrefCounter)).toString();

      // Common problems fixing
      //
      receiver = null == receiver ? "" : receiver;
      // Null header values become "" so that MessageBegin gets no nulls for these fields.
      keyFamilyAgency = null == keyFamilyAgency ? "" : keyFamilyAgency;
      Date preparationDate = parseDate(preparationTimeStamp);
      // An Extracted element wins; if it is absent, the preference supplies either the preparation
      // date or its own parsed date; if neither exists, the date is null.
      Date extractionDate = null == extracted ?
          null != defaultExtractionDate ? defaultToPreparationDate ?
          preparationDate : parseDate(defaultExtractionDate) : null :
          parseDate(extracted);
      // Falls back to "7" when neither the DataSet attribute nor the header gave an action.
      dsAction = null == dsAction ? "7" : dsAction;
      keyFamilyRef = null == keyFamilyRef ? "" : keyFamilyRef;
      // Only logged; MessageBegin is still dispatched with the missing ID.
      if (null == dataSetID || "".equals(dataSetID)) {

        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "startElement",

                                   "File Header contains no DataSetID element.");
      }

      name = null == name ? "" : name;

      // Kept for the Series elements of this data set, which are read after this start tag.
      currentDatasetAction = dsAction;

      dispatch(new MessageBegin(mref,
                                dsDataProviderID,
                                receiver,
                                keyFamilyAgency,
                                "74",
                                name,
                                new Contact[0],
                                dataSetID,
                                dsAction,
                                extractionDate,
                                periodRange,
                                periodFormat,
                                keyFamilyRef,
                                dataSetID));

      // The message attributes
      MapStack xmlSeriesAtts = KeyReader.readXMLAttributes(atts);

      // With no resolved key family the loop runs zero times, so no attribute events are sent.
      Iterator i = null == keyFamily ? Collections.emptyList().iterator() :
          keyFamily.attributeIterator("1");
      while (i.hasNext()) {

        // For each KF attribute... find its value...
        KeyFamilyComponent component = (KeyFamilyComponent) i.next();
        // Values are matched by concept ID against the DataSet's XML attributes; key family
        // attributes absent from the element are skipped silently.
        String value = xmlSeriesAtts.get(component.getConceptId());
        if (value != null) {
          componentHelper.logger.log(Level.FINEST,
                                     componentHelper.logName,
                                     this.getClass().getSimpleName(),
                                     "Dispatching attributes \"" +
                                     component.getConceptId() + "\" with value \"" +
                                     value + "\"");

          // The empty key and null interval send the attribute at message level, unlike group
          // attributes, which carry a series key.
          dispatch(new Attribute("",
                                 (GregorianRegularInterval) null,
                                 component.getConceptId(),
                                 value));
        }

      }

    }
    else if ("Group".equals(localName)) {

      // The job is delegated to the Group sub class...
      delegate(groupReader, namespaceURI, localName, qName,
               atts);
    }
    else if ("Series".equals(localName)) {
      // Set before every delegation, so each series of a data set whose action became "6" is read
      // as having no observations.
      seriesReader.setEmptySeriesOfEmptyObs("6".equals(currentDatasetAction));

      // The job is delegated to the Series sub class...
      delegate(seriesReader, namespaceURI, localName, qName,
               atts);
    }
    else if ("Header".equals(localName) || "ID".equals(localName) ||
             "Test".equals(localName) ||
             "Name".equals(localName) || "Prepared".equals(localName) ||
             "Contact".equals(localName) ||
             "Department".equals(localName) || "URI".equals(localName) ||
             "DataSetAction".equals(localName) ||
             "DataSetAgency".equals(localName) ||
             "DataSetID".equals(localName) ||
             "KeyFamilyAgency".equals(localName) ||
             "KeyFamilyRef".equals(localName) ||
             "Extracted".equals(localName) ||
             "ReportingBegin".equals(localName) ||
             "Truncated".equals(localName) || "Source".equals(localName) ||
             "Role".equals(localName) || "Telephone".equals(localName) ||
             "Fax".equals(localName) || "X400".equals(localName) ||
             "Email".equals(localName) || "ReportingEnd".equals(localName)) {
      // Known header elements: nothing to do at start
    }
    else {
      // Unknown elements are only logged; parsing goes on.
      componentHelper.logger.log(Level.SEVERE,
                                 componentHelper.logName,
                                 "HeaderReader",
                                 "Unknown (for SMDX-ML) element : \"" + localName +
                                 "\"");
    }
  } // startElement

  public void characters(char[] p_ch, int p_start, int p_length) {

    // Do not forget to tell stories to the listener...
    super.characters(p_ch, p_start, p_length);

    // Appends rather than replaces, because SAX may deliver one element's text in several chunks.
    accumulator.append(p_ch, p_start, p_length);

  } // characters

  public void endElement(String namespaceURI, String localName, String qName) {

    // Do not forget to tell stories to the listener...
    super.endElement(namespaceURI, localName, qName);

    if ("ID".equals(localName)) {

      iref = accumulator.toString();

    }
    else if ("Test".equals(localName)) {

      // Lower-cases first, so "True" and "TRUE" both set the flag.
      test = "true".equals(accumulator.toString().toLowerCase());

    }
    else if ("Prepared".equals(localName)) {

      preparationTimeStamp = accumulator.toString();

    }
    else if ("Header".equals(localName)) {

      // Common problems fixing
      //
      if (null == preparationTimeStamp) {
        // These checks only log; InterchangeBegin below is still dispatched, possibly with null
        // values.
        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "HeaderReader",
                                   "The preparation time stamp cannot be null.");

      }
      if (null == iref) {
        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "HeaderReader",
                                   "The iref cannot be null.");

      }
      if (null == sender) {
        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "HeaderReader",
                                   "The sender cannot be null.");

      }
      // A null or unparseable time stamp gives a null date, which is passed on in
      // InterchangeBegin.
      Date preparationDate = parseDate(preparationTimeStamp);

      // A missing receiver is sent as "" while a missing sender stays null.
      dispatch(new InterchangeBegin(iref,
                                    sender,
                                    (null == receiver ? "" : receiver),
                                    preparationDate,
                                    test));
    }
    else if ("CompactData".equals(localName) ||
             "MessageGroup".equals(localName)) {
      // Closing the whole message ends the interchange and then calls finish, after any MessageEnd
      // events for the data sets inside it.
      dispatch(new InterchangeEnd(iref));
      finish();
    }
    else if ("Name".equals(localName) && !isSenderOpen) {

      // To avoid being confused with the sender or receiver name.
      name = accumulator.toString();

    }
    else if ("KeyFamilyRef".equals(localName)) {

      // Overwritten again if a later DataSet has a keyFamilyURI attribute.
      keyFamilyRef = accumulator.toString();

    }
    else if ("KeyFamilyAgency".equals(localName)) {

      // Same override rule as KeyFamilyRef.
      keyFamilyAgency = accumulator.toString();

    }
    else if ("DataSetID".equals(localName)) {

      // A DataSet datasetID attribute read later replaces this value.
      dataSetID = accumulator.toString();

    }
    else if ("Extracted".equals(localName)) {

      extracted = accumulator.toString();

    }
    else if ("ReportingBegin".equals(localName)) {

      reportingBegin = accumulator.toString();

    }
    else if ("ReportingEnd".equals(localName)) {

      reportingEnd = accumulator.toString();

    }
    else if ("DataSetAction".equals(localName)) {

      // Uses the same code mapping as the DataSet action attribute, but an unknown value here
      // leaves the field unchanged instead of storing the raw text.
      String action = accumulator.toString();
      // Translate the Generic TS one to the BIS one
      if ("Append".equals(action) || "Update".equals(action)) {
        dataSetAction = "7";
      }
      else {
        if ("Replace".equals(action)) {
          dataSetAction = "7";
        }
        else if ("Delete".equals(action)) {
          dataSetAction = "6";
        }
        else if ("Information".equals(action)) {
          dataSetAction = "0";
        }
        else {
          componentHelper.logger.log(Level.SEVERE,
                                     componentHelper.logName,
                                     "endElement",
                                     "Unknown data set action: \"" + action +
                                     "\".");
        }

      }

    }
    else if ("DataSet".equals(localName)) {

      // Pairs with the MessageBegin sent at the DataSet start through the shared mref.
      dispatch(new MessageEnd(mref));

    }
    else if ("Sender".equals(localName) || "Receiver".equals(localName)) {
      // Name elements inside Sender or Receiver are skipped so they do not overwrite the message name.
      isSenderOpen = false;
    }
    else if ("Contact".equals(localName) || "DataSetAgency".equals(localName) ||
             "Department".equals(localName) ||
             "URI".equals(localName) ||
             "Receiver".equals(localName) || "Truncated".equals(localName) ||
             "Source".equals(localName) ||
             "Role".equals(localName) || "Telephone".equals(localName) ||
             "Fax".equals(localName) || "X400".equals(localName) ||
             "Email".equals(localName) ||
             ("Name".equals(localName) && isSenderOpen)) {
      // Known elements: nothing to do at end
    }
    else {
      componentHelper.logger.log(Level.SEVERE,
                                 componentHelper.logName,
                                 "HeaderReader",
                                 "Unknown (for SMDX-ML) element : \"" + localName +
                                 "\"");
    }

  } // endElement

  /**
   * Given the ISO8601 date, gives the Date representation
   */
  private Date parseDate(String pt_input) {

    // Created lazily on first use and kept for later calls; the input passes through TimeZoneUtil
    // normalize before the pattern is applied.
    if (null == isoDateParser) {

      isoDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }
    Date retour = null;
    try {

      retour = isoDateParser.parse(TimeZoneUtil.getInstance()
                                   .normalize(pt_input));

    }
    catch (ParseException e) {

      // On failure the error is logged and null is returned, so callers pass a null date into
      // their events instead of stopping.
      componentHelper.logger.log(Level.SEVERE,
                                 componentHelper.logName,
                                 "endElement",
                                 "Problem when parsing date: \"" + pt_input +
                                 "\".");

    }

    return retour;

  } // parseDate

} // HeaderReader
