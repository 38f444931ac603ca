/*
 * Validates the envelope records of an interchange as they arrive in order, reporting each format
 * or consistency problem through complain and then carrying on with the remaining checks. Every
 * check method first calls the superclass check for the same record, then validates the fields.
 * InterchangeBegin stores the begin record, resets the message counter and parses the preparation
 * time. Each MessageBegin advances the counter, which its MREF number must equal, and compares its
 * extraction time with that preparation time. For data messages it also sets keyFamily, the action
 * flags and messageReportingPeriod for subclasses to use. The two end checks compare against the
 * stored begin records.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.TextFormat;
import Int.ecb.gesmescb.edifact.RegularIntervalFormat;
import Int.ecb.gesmescb.time.Interval;
import Int.ecb.logging.Level;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

class EnvelopeChecker extends SequenceChecker {
  /**
   * Shared parser that turns a reporting period string plus its format code into an Interval for
   * messageReportingPeriod.
   */
  protected static final RegularIntervalFormat PERIOD_FORMATTER =
    new RegularIntervalFormat();
  /**
   * Used for sender, receiver, message identity, contact names, data set and key family
   * identifiers; the 17- and 512-character variants cover contact identities and channel numbers.
   */
  protected static final TextFormat AN35_VAR_LENGTH_FORMAT =
    TextFormat.create(0, 35, true);
  protected static final TextFormat AN17_VAR_LENGTH_FORMAT =
    TextFormat.create(0, 17, true);
  protected static final TextFormat AN512_VAR_LENGTH_FORMAT =
    TextFormat.create(0, 512, true);
  /**
   * Last InterchangeBegin seen; it stays null until the first one arrives, which is how an
   * InterchangeEnd with no begin is detected.
   */
  private InterchangeBegin interchangeBegin;
  /**
   * Preparation time of the last interchange, or null when it could not be parsed, in which case
   * the extraction-time comparison is skipped.
   */
  private Date preparationDateTime;
  private MessageBegin messageBegin;
  private Date extractionDateTime;
  /**
   * One-based position of the current message within the interchange, so the first message after
   * an InterchangeBegin must carry MREF000001.
   */
  private int messageCounter = 0;
  /**
   * Key family of the current statistical data message, looked up from the maintenance agency;
   * null when the agency or the family is unknown, and not touched by other message functions.
   */
  protected KeyFamily keyFamily = null;
  /**
   * True while the current data message has an update or replace action; set for each statistical
   * data message.
   */
  protected boolean inUpdateMessage;
  protected boolean inDeleteMessage = false;
  /**
   * Reporting period of the current data message; it stays null when both period fields are empty
   * or the period fails to parse.
   */
  protected Interval messageReportingPeriod;

  public EnvelopeChecker() {
    super();
    this.inUpdateMessage = false;
  }

  void check(InterchangeBegin interchangeBegin) {
    super.check(interchangeBegin);  // Message sequence

    this.interchangeBegin = interchangeBegin; //store
    // Counting restarts per interchange, so MREF numbering is checked relative to this begin.
    this.messageCounter = 0; //reset

      /*
      IREF takes the form IREFnnnnnn, where nnnnnn is a six-digit
      sequence number.
      */
      String prefix = "IREF";
      String iref = interchangeBegin.getIref();
      // The checks do not stop at the first failure, so one bad IREF can yield several complaints.
      if (!iref.startsWith(prefix)) {
        complain("IREF number \"" + iref
          + "\" misses prefix " + prefix + ".", "check", interchangeBegin, 2);
      }
      // Expected length is 10: the four-letter prefix plus six digits.
      if (iref.length() != "IREF123456".length()) {
        complain("IREF number \"" + iref
          + "\" has a length different from " + "IREF123456".length()
          + " characters.", "check", interchangeBegin, 2);
      }
      // Scanning starts after the prefix length even when the prefix is missing, and each
      // non-digit complains separately, so "IREFab1234" produces two complaints.
      for (int i = prefix.length(); i < iref.length(); i++) {
        if (!Character.isDigit(iref.charAt(i))) {
          complain("IREF number \"" + iref
            + "\" contains non-digits in its number section.",
            "check", interchangeBegin, 2);
        }
      }
    // Sender and receiver are variable length alphanumeric, at most 35 characters
    String sender = interchangeBegin.getSender();
    String receiver = interchangeBegin.getReceiver();
      if (!AN35_VAR_LENGTH_FORMAT.isValid(sender)) {
        complain("Interchange sender \"" + sender
          + "\" is not in correct format.", "check", interchangeBegin, 2);
      }
      if (!AN35_VAR_LENGTH_FORMAT.isValid(receiver)) {
        complain("Interchange receiver \"" + receiver + "\" is not in correct format.",
          "check", interchangeBegin, 2);
      }
      // Preparation date/time in YYMMDD:HHMM format
      String parsePattern = "yyMMdd:HHmm";
      SimpleDateFormat formatter = new SimpleDateFormat(parsePattern);
      // Strict parsing rejects values such as month 13 or hour 25 instead of rolling them over
      // into a later date.
      formatter.setLenient(false);
      String dateTime = interchangeBegin.getPreparationDateTime();
      // The length is checked separately because parsing with a ParsePosition stops after the
      // pattern and ignores trailing text, so "240101:1200X" would still parse.
      if (dateTime.length() != parsePattern.length()) {
        complain("Interchange preparation dateTime \"" + dateTime
          + "\" has a length different from " + parsePattern.length()
          + " characters.", "check", interchangeBegin, 2);
      }
      // This parse form returns null on failure rather than throwing; the result is kept for the
      // message extraction-time comparison.
      preparationDateTime = formatter.parse(dateTime, new ParsePosition(0));
      if (preparationDateTime == null) {
        complain("Interchange preparation dateTime \"" + dateTime
          + "\" cannot be parsed.", "check", interchangeBegin, 2);
      }
  }

  void check(InterchangeEnd interchangeEnd) {
    super.check(interchangeEnd);
    if (interchangeBegin == null) {
      complain("InterchangeEnd without InterchangeBegin",
        "check", interchangeEnd, 2);
    }
    else if (!interchangeEnd.isEndFor(interchangeBegin)) {
      complain("InterchangeEnd does not match InterchangeBegin",
        "check", interchangeEnd, 2);
    }
  }


  void check(MessageBegin messageBegin) {
    super.check(messageBegin);  //Check message sequence
    this.messageBegin = messageBegin;  //Store
    this.messageCounter++;

    // True when the configured reader class name ends in "XMLReader"; used only to let a missing
    // extraction time pass.
    boolean isXMLFile = System.getProperty("Int.ecb.gesmescb.application.BatchTextUI.dataReaderClass", "").matches(".*XMLReader");
    /*
      MREF takes the form MREFnnnnnn, where nnnnnn is a six-digit
      sequence number.
    */
      String prefix = "MREF";
      String mref = messageBegin.getMref();
      if (!mref.startsWith(prefix)) {
        complain("MREF number \"" + mref
          + "\" misses prefix " + prefix + ".", "check", messageBegin, 2);
      }
      if (mref.length() != "MREF123456".length()) {
        complain("MREF number \"" + mref
          + "\" has a length different from " + "MREF123456".length()
          + " characters.", "check", messageBegin, 2);
      }
      for (int i = prefix.length(); i < mref.length(); i++) {
        if (!Character.isDigit(mref.charAt(i))) {
          complain("MREF number \"" + mref
            + "\" contains non-digits in its number section.", "check", messageBegin, 2);
        }
      }
      //The MREF number must equal the message's position in the interchange
      try { //to parse numeric value
        // The number part must equal the counter. For example, "MREF000003" parses to 3 and is
        // accepted only as the third message; leading zeros are fine. An MREF shorter than four
        // characters yields "" and lands in the catch block.
        if (Integer.parseInt(mref.length() < "MREF".length() ? "" : mref.substring("MREF".length())) != messageCounter) {
          complain("MREF number \"" + mref
            + "\" has wrong numeric value. It should be " + messageCounter + ".",
            "check", messageBegin, 2);
        }
      } catch (NumberFormatException nfe) {
        complain("MREF number \"" + mref
          + "\" cannot be parsed to a numeric value.", "check", messageBegin, 2);
      }
      // An unknown agency is an error except in a statistical definitions message, where it is
      // only logged as a new agency.
      if (getMaintenanceAgency() == null) { // maintenance agency unknown
        if (!messageBegin.isStatisticalDefinitions()) {
          complain("Maintenance agency \"" + getMaintenanceAgencyId()
            + "\" is not known.", "check", messageBegin, 2);
        }
        else {
          componentHelper.logger.log(Level.FINE, getName(), "handle", "The maintenance agency \""
            + getMaintenanceAgencyId() + "\" is new.", getMaintenanceAgencyId());
        }
      }
      String identity = messageBegin.getIdentity();
      if (!AN35_VAR_LENGTH_FORMAT.isValid(identity)) {
        complain("Message identity \"" + identity
          + "\" is not in correct format " + AN35_VAR_LENGTH_FORMAT + ".",
          "check", messageBegin, 2);
      }
      Iterator contacts = messageBegin.contactIterator();
      // Each contact function must be one of four fixed codes, and the identity and name must fit
      // their length formats.
      while (contacts.hasNext()) {
        Contact contact = (Contact) contacts.next();
        String cFunction = contact.getFunction();
        if (!"CP".equals(cFunction)
          && !"CE".equals(cFunction)
          && !"CC".equals(cFunction)
          && !"CF".equals(cFunction)) {
          complain("Contact function \"" + cFunction
            + "\" is unknown.", "check", contact, 2);
        }
        String cId = contact.getIdentity();
        if (!AN17_VAR_LENGTH_FORMAT.isValid(cId)) {
          complain("Contact identity \"" + cId
            + "\" is not in correct format " + AN17_VAR_LENGTH_FORMAT + ".",
            "check", contact, 2);
        }
        String cName = contact.getName();
        if (!AN35_VAR_LENGTH_FORMAT.isValid(cName)) {
          complain("Contact name \"" + cName
            + "\" is not in correct format " + AN35_VAR_LENGTH_FORMAT + ".",
            "check", contact, 2);
        }

        // Channel complaints are raised against the owning contact, not the channel.
        Iterator channels = contact.channelIterator();
        while (channels.hasNext()) {
          ContactChannel channel = (ContactChannel) channels.next();
          String type = channel.getType();
          if (!"EM".equals(type)
            && !"FX".equals(type)
            && !"TE".equals(type)
            && !"XF".equals(type)) {
            complain("ContactChannel type \"" + type
              + "\" is unknown.", "check", contact, 2);
          }
          String number = channel.getNumber();
          if (!AN512_VAR_LENGTH_FORMAT.isValid(number)) {
            complain("ContactChannel \"number\" \"" + number
              + "\" is not in correct format " + AN512_VAR_LENGTH_FORMAT + ".",
              "check", contact, 2);
          }
        } //inner while-loop through channels

      } // while loop through contacts

    // Statistical definitions messages must leave every data-message field empty.
    if (messageBegin.isStatisticalDefinitions()) {
      //The additional fields must be void ("") in statistical definitions messages.
      String dataSetId = messageBegin.getDataSetId();
      if (!dataSetId.equals("")) {
        complain("In a statistical definitions message a nonvoid data set identifier \""
          + dataSetId + "\" is not allowed.", "check", messageBegin, 2);
      }
      String action = messageBegin.getAction();
      if (!action.equals("")) {
        complain("In a statistical definitions message a nonvoid action \""
          + action + "\" is not allowed.", "check", messageBegin, 2);
      }
      String extractionDateTime = messageBegin.getExtractionDateTime();
      if (!extractionDateTime.equals("")) {
        complain("In a statistical definitions message a nonvoid extractionDateTime \""
          + extractionDateTime + "\" is not allowed.", "check", messageBegin, 2);
      }
      String reportingPeriod = messageBegin.getReportingPeriod();
      if (!reportingPeriod.equals("")) {
        complain("In a statistical definitions message a nonvoid reporting period \""
          + reportingPeriod + "\" is not allowed.", "check", messageBegin, 2);
      }
      String reportingPeriodFormat = messageBegin.getReportingPeriodFormat();
      if (!reportingPeriodFormat.equals("")) {
        complain("In a statistical definitions message a nonvoid reporting period format \""
          + reportingPeriodFormat + "\" is not allowed.", "check", messageBegin, 2);
      }
      String keyFamilyId = messageBegin.getKeyFamilyId();
      if (!keyFamilyId.equals("")) {
        complain("In a statistical definitions message a nonvoid keyFamilyId \""
          + keyFamilyId + "\" is not allowed.", "check", messageBegin, 2);
      }

    } //messageBegin.isStatisticalDefinitions())
      else if (messageBegin.isStatisticalData()) {
      String dataSetId = messageBegin.getDataSetId();
      if (!AN35_VAR_LENGTH_FORMAT.isValid(dataSetId)) {
        complain("Invalid dataSetId \"" + dataSetId + "\".", "check", messageBegin, 2);
      }
      String action = messageBegin.getAction();
      // Both flags are set before the action is judged. A testing action draws a complaint with
      // level 1; any other action that is neither update/replace nor delete is invalid.
      inUpdateMessage = messageBegin.isUpdateOrReplaceAction();
      inDeleteMessage = messageBegin.isDeleteAction();
      if (messageBegin.isTestingAction()) {
        complain("Message has testing action \"" + action + "\".",
          "check", messageBegin, 1);
      }
      else if (!inUpdateMessage && !inDeleteMessage) {
        complain("Message action \"" + action + "\" is invalid.",
          "check", messageBegin, 2);
      }
      // Extraction date/time in YYYYMMDDHHMM format
      String parsePattern = "yyyyMMddHHmm";
      SimpleDateFormat formatter = new SimpleDateFormat(parsePattern);
      formatter.setLenient(false);
      String dateTime = messageBegin.getExtractionDateTime();
      // The block is skipped only for XML input with an empty or null extraction time; other input
      // always goes through the length and parse checks.
      if(!(isXMLFile && (dateTime == null || dateTime.isEmpty()))) { //XML input may omit the extraction dateTime
          if (dateTime.length() != parsePattern.length()) {
                complain("Message extractionDateTime \"" + dateTime
                  + "\" has a length different from " + parsePattern.length()
                  + " characters.", "check", messageBegin, 2);
              }
              // This assigns the Date field, not the String local of the definitions branch.
              extractionDateTime = formatter.parse(dateTime, new ParsePosition(0));
              if (extractionDateTime == null) {
                complain("Message extractionDateTime \"" + dateTime
                  + "\" cannot be parsed.", "check", messageBegin, 2);
              }
              else if (preparationDateTime != null //matches last received InterchangeBegin
                  && extractionDateTime.compareTo(preparationDateTime) > 0) {
                DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
                complain("Interchange preparationDateTime "
                    + dateFormat.format(preparationDateTime) + " precedes"
                    + " message extractionDateTime " + dateFormat.format(extractionDateTime) + ".",
                  "check", messageBegin, 1);
              }
      }
      String reportingPeriod = messageBegin.getReportingPeriod();
      String reportingPeriodFormat = messageBegin.getReportingPeriodFormat();
      // Reset per data message so a period from an earlier message never carries over.
      messageReportingPeriod = null;
      // The period is parsed when either field is non-empty; a lone period or a lone format is
      // then left to the parser, whose ParseException is reported.
      if (!reportingPeriod.equals("") || !reportingPeriodFormat.equals("")) {
        try {
          messageReportingPeriod =
            PERIOD_FORMATTER.parse(reportingPeriod, reportingPeriodFormat);
          // A begin later than the end means a negative period.
          if (messageReportingPeriod.getBegin().compareTo(messageReportingPeriod.getEnd())
            > 0) { // Negative period
            complain("Negative reporting period \""
              + messageReportingPeriod + "\".", "check", messageBegin, 2);
          }
        }
        catch (ParseException pe) {
          complain("ReportingPeriod \"" + reportingPeriod
            + "\" cannot be parsed: " + pe, "check", messageBegin, 2);
        }
      } //(!reportingPeriod.equals("") || !reportingPeriodFormat.equals(""))
      String keyFamilyId = messageBegin.getKeyFamilyId();
      // Without a known agency no lookup is possible, so keyFamily is cleared rather than left
      // from an earlier message.
      if (getMaintenanceAgency() != null) {
        keyFamily = getMaintenanceAgency().getKeyFamily(keyFamilyId);
        if (keyFamily == null) { // Unknown key family
          complain("Maintenance agency \"" + getMaintenanceAgencyId()
            + "\" does not know key family \"" + keyFamilyId + "\".",
            "check", messageBegin, 2);
        }
      }
      else { // Unknown maintenance agency
        keyFamily = null;
      }
      // Checked regardless of the lookup result, so an unknown but badly formed identifier gets
      // both complaints.
      if (!AN35_VAR_LENGTH_FORMAT.isValid(keyFamilyId)) {
        complain("Invalid keyFamilyId \"" + keyFamilyId + "\".",
          "check", messageBegin, 2);
      }
    }
    else if (messageBegin.isDataRequest()) {
      complain("Message function \"request for data\" is not implemented.",
        "check", messageBegin, 2);
    }
    else {
      String function = messageBegin.getFunction();
      complain("Message function \"" + function + "\" is invalid.",
        "check", messageBegin, 2);
    }
  }

  void check(MessageEnd messageEnd) {
    super.check(messageEnd);  //message sequence

    // No complaint is raised here when no MessageBegin has been stored; otherwise isEndFor
    // compares the end with the stored begin.
    if (!(messageBegin == null || messageEnd.isEndFor(messageBegin))) {
      complain("MessageEnd carries different info than " + "MessageBegin",
        "check", messageEnd, 2);
    }
  }
}
