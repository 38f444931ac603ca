/*
 * Parses one GESMES/CB, GESMES/TS or SDMX-EDI interchange in EDIFACT syntax from a character
 * stream and dispatches an event for each piece in input order: interchange and message
 * boundaries, code lists, statistical concepts, key families, time series, attributes and errors.
 * run() drives a chain of readers (interchange sequence, interchange, message, then the group
 * readers), all consuming one shared EDIFACTReadBuffer through verify and expect calls. Shared
 * fields hold the current message, group number, segment tag and counters, which feed the
 * segment-count checks and every position report. Structural violations throw EDIFACTReadException
 * and end the parse; softer problems are logged, dispatched as ErrorEvents, and parsing goes on.
 */
package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.FastStringBuffer;
import Int.ecb.logging.Level;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Parser for GESMES/CB or GESMES/TS in EDIFACT syntax.
 */
public class EDIFACTReader extends GESMESCBEventSourceAdapter
  implements GESMESCBReader, Constants
{
  //
  // Construction
  //

  /**
   * @param name informational name of this component
   * @param reader source to read from
   */
  public EDIFACTReader(String name, Reader reader)
  {
    super();
    componentHelper = new ComponentHelper(name, this);
    this.reader = reader;
    // The buffer wraps the caller's reader; inputStreamReader stays null, so toString() shows this
    // reader, and close() leaves it open because filename is null.
    buffer = new EDIFACTReadBuffer(reader, componentHelper);
    filename = null;
    inputStreamReader = null;
    // Only the text "true", in any letter case, turns this on; a missing or any other preference
    // value leaves it false, and readKey() then reports dimension values that contain the key
    // separator.
    acceptCrap = "true"
      .equalsIgnoreCase(componentHelper.getPreference("acceptCrap", "false"));
    // Level for the reports on too many ARR segments in Group 17 and too many CDV segments in
    // Group 7; it also picks their ErrorEvent severity, 1 at WARNING or above, otherwise 0.
    exceedUpperLimitLevel = Level
      .parse(componentHelper.getPreference("exceedUpperLimitLevel", "WARNING"));
    // Runs last, after every final field is set, so that position reports before the first UNA
    // have defined values.
    init();
  }

  /**
   * @param name informational name of this component
   * @param inputStreamReader source to read from
   */
  public EDIFACTReader(String name, InputStreamReader inputStreamReader)
  {
    super();
    componentHelper = new ComponentHelper(name, this);

    // Held apart from reader so toString() can still describe it; reader stays null and close()
    // never closes this stream.
    this.inputStreamReader = inputStreamReader;
    buffer = new EDIFACTReadBuffer(this.inputStreamReader, componentHelper);
    filename = null;
    reader = null;
    acceptCrap = "true"
      .equalsIgnoreCase(componentHelper.getPreference("acceptCrap", "false"));
    exceedUpperLimitLevel = Level
      .parse(componentHelper.getPreference("exceedUpperLimitLevel", "WARNING"));
    init();
  }

  public EDIFACTReader() throws java.io.IOException
  {
    // The empty name goes through the filename constructor, so the input file must come from the
    // "source" preference.
    this("");
  }

  /**
   * @param name informational name of this component
   */
  public EDIFACTReader(String name) throws java.io.IOException
  {
    // Passing a null filename makes the next constructor take the file from the "source"
    // preference.
    this(name, (String) null);
  }

  /**
   * @param name informational name of this component
   * @param filename file to read from; if <tt>null</tt>,
   * take filename from preference "source"
   */
  public EDIFACTReader(String name, String filename)
    throws java.io.IOException
  {
    super();
    componentHelper = new ComponentHelper(name, this);
    // An explicit filename wins; the preference is consulted only when the argument is null.
    this.filename = filename != null
      ? filename
      : componentHelper.getPreference("source", null);
    // With neither a filename nor a "source" preference, construction fails with IOException
    // before any file is opened.
    if(this.filename == null)
    {
      componentHelper.logger.log(
        Level.SEVERE, componentHelper.logName, "EDIFACTReader",
        "Cannot read preference \"source\"."
      );
      throw new java.io.IOException("Cannot read preference \"source\".");
    }
    try
    {
      inputStreamReader = null;
      // Decoded as ISO8859-1, so each input byte becomes exactly one char and the buffer's
      // character positions equal byte offsets in the file.
      reader = new InputStreamReader(
        new FileInputStream(this.filename), "ISO8859-1"
      );
      buffer = new EDIFACTReadBuffer(reader, componentHelper);
    }
    catch(java.io.IOException ioe)
    {
      componentHelper.logger.log(
        Level.SEVERE, componentHelper.logName, "EDIFACTReader",
        "Opening file failed: "+ioe.getMessage()
      );
      // Rethrown after logging, so a file that cannot be opened means no reader object is created.
      throw ioe;
    }

    acceptCrap = "true"
      .equalsIgnoreCase(componentHelper.getPreference("acceptCrap", "false"));
    exceedUpperLimitLevel = Level
      .parse(componentHelper.getPreference("exceedUpperLimitLevel", "WARNING"));
    init();
  }

  //
  // Access
  //

  public void run()
  {
    try
    {
      String origin = filename != null ? " from "+filename : "";
      componentHelper.logger.log(
        Level.INFO, componentHelper.logName, "run()",
        "Starting to parse GESMES/CB-EDIFACT or GESMES/TS-EDIFACT input"
        +origin+'.'
      );
      // Reset so progressInfo() reports the first whole megabyte of this run.
      lastMBread = 0;
      readInterchangeSequence();
      componentHelper.logger.log(
        Level.INFO, componentHelper.logName, "run()",
        "Ending to parse "+messageFormat+" input"+origin+". Processed "
        +buffer.getPosition()+" byte."
      );
    }
    catch(EDIFACTReadException ere)
    {
      // A structural error ends the parse; complain() logs it as SEVERE with the current position
      // and dispatches a severity 2 ErrorEvent.
      complain(ere.getMessage());
    }
    catch(java.io.IOException ioe)
    {
      String desc = "I/O problem: "+ioe+". "+positionString();
      componentHelper.logger.log(
        Level.SEVERE, componentHelper.logName, "run()", desc, ioe
      );
      // I/O failures are dispatched with severity 3, the highest used in this class.
      dispatch(new ErrorEvent(desc, 3));
    }
  }

  public void close()
  {
    try
    {
      // Only the reader opened from a filename is closed here; readers passed in by the caller
      // stay open and remain the caller's to close.
      if(filename != null && reader != null)
      {
        reader.close();
        componentHelper.logger.log(
          Level.INFO, componentHelper.logName, "close()",
          "Closed "+messageFormat+" input"
          +(filename != null ? " from "+filename : "")+'.'
        );
      }
    }
    catch(IOException ioe)
    {
      String desc = "I/O error while closing input";
      componentHelper.logger.log(
        Level.SEVERE, componentHelper.logName, "close()",
        "I/O error while closing input", ioe
      );
      // Same severity 3 as an I/O failure during reading.
      dispatch(new ErrorEvent("I/O error while closing input", 3));
    }
  }

  public String toString()
  {
    // Gives the component name followed by the quoted filename, or by the string form of whichever
    // reader the caller supplied.
    return componentHelper.name + (filename != null
      ? "(\""+filename+"\")"
      : "("+String.valueOf(reader != null ? reader : inputStreamReader)+")");
  }

  //
  // Implementation
  //

  /**
   * Common initialization at construction time.
   */
  private void init()
  {
    messageFormat            = null;
    // Integer.MIN_VALUE marks "before any group"; readInterchangeSequence() replaces it with -2 as
    // soon as parsing starts.
    presentGroupNumber       = Integer.MIN_VALUE;
    // Placeholder tag for reports raised before any segment has been identified.
    presentSegmentTag        = "???";
    haveWarnedForSpaces      = false;
  }

  /**
   * Read an UNA segment, one UNB - UNZ envelope, then check there is
   * nothing left to read. Include convenient error handling.
   */
  private void readInterchangeSequence()
    throws EDIFACTReadException, java.io.IOException
  {
    // -2 in these counters marks the stretch before the UNB segment in position reports.
    messageCounter    = -2;
    presentGroupNumber= -2;
    segmentCounter    = -2;

    presentSegmentTag = "UNA";
    // The UNA service string must match literally, so only the default separators are accepted:
    // ':' for components, '+' for data elements, '.' as decimal mark, '?' as release character and
    // a space as reserved character.
    expectRawString("UNA:+.? ");
    // Consumes the apostrophe that ends the UNA segment; the segment count this adds is
    // overwritten once UNB is read.
    endSegment();
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readInterchangeSequence()",
      "Found UNA."
    );

    // Counts interchanges until no further UNB follows; exactly one is required.
    int i = 0;
    while(readInterchange()) ++i;

    if(i < 1)
    {
      throwEDIFACTReadException("No interchange header found.");
    }
    else if(1 < i)
    {
      throwEDIFACTReadException("More than one interchange in the file.");
    }

    // Anything left after the UNZ terminator and its trailing spaces is rejected.
    if(buffer.dataAvailable())
    {
      throwEDIFACTReadException("Unparsed input remaining.", 2);
    }
  }

  /**
   * Read one interchange: interpreting one UNB, the messages
   * and parsing an UNZ segment analogous to the previous UNB.
   * @return whether an interchange was read
   */
  private boolean readInterchange()
    throws EDIFACTReadException, java.io.IOException
  {
    presentSegmentTag = "UNB";
    // Returns false when the input does not continue with "UNB+", which is how the caller learns
    // that no more interchanges follow.
    if(!buffer.verifyRawString("UNB+")) return false;
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readInterchange()",
      "Found UNB."
    );

    // Compared with the message count that the UNZ segment asserts.
    messageCounter    = 0; // Incremented on each UNH.
    presentGroupNumber= -1;
    // Syntax identifier UNOC at syntax version 3 is the only one accepted.
    expectRawString("UNOC:3+");
    String sender = buffer.readEscapedComponent(); // At '+'
    expectRawChar('+');
    String receiver = buffer.readEscapedComponent(); // At '+'
    expectRawChar('+');
    String prepDate = buffer.readEscapedComponent(); // At ':'
    expectRawChar(':');
    String prepTime = buffer.readEscapedComponent(); // At '+'
    expectRawChar('+');
    String iref = buffer.readEscapedComponent(); // At '+'
    // Skips the empty data element between the interchange reference and the application
    // reference, which names the message format.
    expectRawString("++");
    messageFormat = buffer.readEscapedComponent(); // At '+'
    // Only these three format identifiers are accepted; messageFormat later sets the
    // GESMES/TS-or-SDMX-EDI flag of each key family component.
    if(  !messageFormat.equals("GESMES/CB")
      && !messageFormat.equals("GESMES/TS")
      && !messageFormat.equals("SDMX-EDI"))
    {
      throwEDIFACTReadException(
        "Unsupported message format identifier "+'"'+messageFormat+'"'+'.'
      );
    }
    // An optional test indicator "1" three empty elements later marks a test interchange; without
    // it the UNB ends right here.
    boolean test = buffer.verifyRawString("++++1");

    // Starts at -1 so the endSegment() call for UNB leaves 0; readMessage() resets it anyway on
    // each UNH.
    segmentCounter = -1; // Incremented on each segment end.
    endSegment();

    componentHelper.logger.log(
      Level.INFO, componentHelper.logName, "readInterchange()",
      "Interchange: "+iref
    );
    componentHelper.logger.log(
      Level.INFO, componentHelper.logName, "readInterchange()",
      "Sender: "+sender
    );
    componentHelper.logger.log(
      Level.INFO, componentHelper.logName, "readInterchange()",
      "Receiver: "+receiver
    );
    if(test)
    {
      componentHelper.logger.log(
        Level.INFO, componentHelper.logName, "readInterchange()",
        "This is a test interchange"
      );
    }
    // Date and time are joined with ':' to form the preparation date-time of the InterchangeBegin
    // event.
    final InterchangeBegin interchangeBegin = new InterchangeBegin(
      iref, sender, receiver, prepDate+':'+prepTime, test
    );
    componentHelper.logger.log(
      Level.FINE, componentHelper.logName, "readInterchange()", "Dispatch",
      interchangeBegin
    );
    dispatch(interchangeBegin);
    versionDate = interchangeBegin.getPreparationDateTimeAsDate();
    // An unparsable preparation date-time is reported with severity 2 but does not stop parsing;
    // the current time then becomes the version date of the code lists, concepts and key families
    // read later.
    if(versionDate == null)
    {
      String desc = positionString()+" Invalid preparation date and time "
        +'"'+interchangeBegin.getPreparationDateTime()+'"'+'.';
      componentHelper.logger.log(
        Level.SEVERE, componentHelper.logName, "readInterchange()", desc
      );
      dispatch(new ErrorEvent(desc, 2));
      versionDate = new Date();
    }

    // Message
    while(readMessage());

    // UNZ
    presentSegmentTag = "UNZ";
    expectRawString("UNZ+");
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readInterchange()",
      "Found UNZ."
    );
    // Read raw, without release-character handling, because the value must be a plain integer.
    final String numberOfMessages = buffer.readRawComponent(); // At '+'
    try
    {
      final int noMe = Integer.parseInt(numberOfMessages);
      // Example: UNZ+2 after three UNH segments fails with "asserted message count 2 ... actual
      // number of messages, which is 3".
      if(noMe != messageCounter)
      {
        throwEDIFACTReadException(
          "The asserted message count "+noMe
          +" does not match the actual"
          +" number of messages, which is "+messageCounter
          +"."
        );
      }
    }
    catch(NumberFormatException nfe)
    {
      // Reached only for a malformed number; the EDIFACTReadException thrown for a count mismatch
      // is not a NumberFormatException and passes this catch.
      throwEDIFACTReadException(
        "The asserted message count "+'"'+numberOfMessages
        +'"'+" is not a parseable integer."
      );
    }

    expectRawChar('+');
    // The UNZ must repeat the interchange reference from UNB exactly.
    expectRawString(iref);
    endSegment();

    final InterchangeEnd interchangeEnd = new InterchangeEnd(iref);
    componentHelper.logger.log(
      Level.FINE, componentHelper.logName, "readInterchange()", "Dispatch",
      interchangeEnd
    );
    // InterchangeEnd is dispatched before the empty-interchange check, so listeners always receive
    // a begin and end pair even when the interchange is then rejected.
    dispatch(interchangeEnd);

    if(messageCounter == 0)
    {
      throwEDIFACTReadException("Interchange contains no message.");
    }
    return true;
  }

  /**
   * Read one message: interpreting one UNH, containing Parties and
   * optional contact info, either code list or data set, and parsing an
   * UNT segment analogous to the previous UNH.
   * @return whether a message was read
   */
  private boolean readMessage()
    throws EDIFACTReadException, java.io.IOException
  {
    // Per-message values; sender, receiver and contacts come only from the NAD group below, and
    // identity stays "" without an IDE+10.
    String mref = null;
    String receiver = null;
    String sender = null;
    String identity = "";
    Collection/*Contact*/ contacts = Collections.EMPTY_LIST;
    // Cleared per message so that the duplicate-Z02 check and the metabase lookup refer only to
    // this message's NAD+Z02.
    maintenanceAgencyId = null;
    // Called before the UNH check, so progress is also reported when the message loop ends.
    progressInfo();

    presentSegmentTag = "UNH";
    if(!buffer.verifyRawString("UNH+")) return false;
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readMessage()",
      "Found UNH."
    );

    ++messageCounter;
    presentGroupNumber = 0;
    // UNH counts itself through endSegment(). Example: UNH, BGM and three NAD give 5; the UNT
    // check then expects 5+1 = 6, the +1 being UNT, whose endSegment() comes after the check.
    segmentCounter = 0; // Incremented on each UNT and GESMES segment.
    mref = buffer.readEscapedComponent(); // At '+'
    // Message type GESMES, version 2, release 1, controlling agency E6 is the only one accepted.
    expectRawString("+GESMES:2:1:E6");
    endSegment();

    // BGM
    presentSegmentTag = "BGM";
    expectRawString("BGM+");
    // The BGM function code selects the message body: 73 for code lists and key families, 74 or 75
    // for data sets.
    final String function = // At '+'
      buffer.readEscapedComponent();

    endSegment();

    // NAD
    presentGroupNumber = 2;
    presentSegmentTag = "NAD";
    // Exactly three NAD segments are read. Each must be Z02, MR or MS, and a repeated type throws,
    // so every message names each party exactly once; a type outside its usual slot (first,
    // second, third) draws a severity 1 deprecation warning only.
    for(int i = 1; i <= 3; ++i)
    {
      presentSegmentTag = "NAD"+i;
      expectRawString("NAD+");

      if(buffer.verifyRawString("Z02+"))
      {
        if(maintenanceAgencyId != null)
          throwEDIFACTReadException("Duplicate NAD+Z02");
        if(i != 1)
        {
          String desc = "Use of Z02 in the "+i+ordinalEnding(i)
            +" NAD segment is deprecated."
            +" Use the first NAD segment instead.";
          componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "readMessage()", desc
          );
          dispatch(new ErrorEvent(desc, 1));
        }
        maintenanceAgencyId = buffer.readEscapedComponent();
        endSegment();
      }
      else if(buffer.verifyRawString("MR+"))
      {
        if(receiver != null)
          throwEDIFACTReadException("Duplicate NAD+MR");
        if(i != 2)
        {
          String desc = "Use of MR in the "+i+ordinalEnding(i)
            +" NAD segment is deprecated."
            +" Use the second NAD segment instead.";
          componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "readMessage()", desc
          );
          dispatch(new ErrorEvent(desc, 1));
        }
        receiver = buffer.readEscapedComponent();
        endSegment();
      }
      else if(buffer.verifyRawString("MS+"))
      {
        if(sender != null)
          throwEDIFACTReadException("Duplicate NAD+MS");
        if(i != 3)
        {
          String desc = "Use of MS in the "+i+ordinalEnding(i)
            +" NAD segment is deprecated."
            +" Use the third NAD segment instead.";
          componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "readMessage()", desc
          );
          dispatch(new ErrorEvent(desc, 1));
        }
        sender = buffer.readEscapedComponent();
        endSegment();

        presentSegmentTag = "IDE";
        // Optional IDE+10 segment after the sender, giving the message subject shown as "Subject"
        // below.
        if(buffer.verifyRawString("IDE+"))
        {
          expectRawString("10+");
          identity = buffer.readEscapedComponent();
          endSegment();
        }

        // Contact details are read only after the MS party; messages without CTA segments keep the
        // empty list.
        contacts = readContactInfo();
      }
      else throwEDIFACTReadException("Invalid party type");
    }
    componentHelper.logger.log(
      Level.INFO, componentHelper.logName, "readInterchange()",
      "Message: "+mref
    );
    componentHelper.logger.log(
      Level.INFO, componentHelper.logName, "readMessage()",
      "Sender: "+sender
    );
    componentHelper.logger.log(
      Level.INFO, componentHelper.logName, "readMessage()",
      "Receiver: "+receiver
    );
    componentHelper.logger.log(
      Level.INFO, componentHelper.logName, "readInterchange()",
      "Subject: "+identity
    );

    // Parties available.
    String dataSetId = null;
    // Code-list messages carry no data-set fields; Groups 4 to 12 follow in fixed order, each
    // group possibly absent.
    if(function.equals("73"))
    {
      // Code Lists
      MessageBegin messageBegin
        = new MessageBegin(
          mref, sender, receiver, maintenanceAgencyId,
          function, identity, contacts
        );
      componentHelper.logger.log(
        Level.FINE, componentHelper.logName, "readMessage()", "Dispatch",
        messageBegin
      );
      dispatch(messageBegin);
      // Taken from the dispatched MessageBegin and kept in a field for the readers that run later
      // for this message.
      deleteMessage = messageBegin.isDeleteAction();

      readCodeLists();
      readStatisticalConcepts();
      readKeyFamilies();
    }
    else if(function.equals("74") || function.equals("75"))
    {
      // Data Sets
      presentGroupNumber = 13;
      // Data-set messages need DSI, STS+3, DTM+242 in format 203, an optional DTM+Z02 reporting
      // period, IDE+5 for the key family and two fixed GIS segments, in this order.
      presentSegmentTag = "DSI";
      expectRawString("DSI+");
      componentHelper.logger.log(
        Level.FINER, componentHelper.logName, "readMessage()",
        "Found DSI."
      );
      dataSetId = buffer.readEscapedComponent();
      endSegment();
      componentHelper.logger.log(
        Level.INFO, componentHelper.logName, "readMessage()",
        "DataSet: "+dataSetId
      );

      presentSegmentTag = "STS";
      expectRawString("STS+3+");
      String status = buffer.readEscapedComponent();
      endSegment();
      presentSegmentTag = "DTM1";
      expectRawString("DTM+242:");
      String extractionDateTime = buffer.readEscapedComponent();
      expectRawString(":203");
      endSegment();
      String reportingPeriod = "";
      String reportingPeriodFormat = "";
      presentSegmentTag = "DTM1";
      // Any DTM segment here must be the Z02 reporting period; another qualifier fails the expect
      // below.
      if(buffer.verifyRawString("DTM+"))
      {
        expectRawString("Z02:");
        reportingPeriod = buffer.readEscapedComponent();
        expectRawChar(':');
        reportingPeriodFormat = buffer.readEscapedComponent();
        endSegment();
      }

      presentGroupNumber = 14;
      presentSegmentTag = "IDE";
      expectRawString("IDE+5+");
      final String keyFamilyId = buffer.readEscapedComponent();
      endSegment();
      componentHelper.logger.log(
        Level.INFO, componentHelper.logName, "readMessage()",
        "KeyFamily: "+keyFamilyId
      );

      presentSegmentTag = "GIS1";
      // Both GIS segments must match these literals exactly; they carry no data.
      expectRawString("GIS+AR3");
      endSegment();
      presentSegmentTag = "GIS2";
      expectRawString("GIS+1:::-");
      endSegment();

      MessageBegin messageBegin
        = new MessageBegin(
          mref, sender, receiver, maintenanceAgencyId,
          function, identity, contacts,
          dataSetId, status, extractionDateTime,
          reportingPeriod, reportingPeriodFormat, keyFamilyId
        );
      componentHelper.logger.log(
        Level.FINE, componentHelper.logName, "readMessage()", "Dispatch",
        messageBegin
      );
      // Dispatched before the metabase lookup, so listeners receive MessageBegin even when the
      // agency or key family turns out to be unknown.
      dispatch(messageBegin);
      deleteMessage = messageBegin.isDeleteAction();

      presentGroupNumber = 17; // Used as reference in exceptions.
      // The key family comes from the metabase, via the maintenance agency named in NAD+Z02 and
      // the identifier in IDE+5; both must be known.
      Metabase metabase = Metabase.getMetabase();
      MaintenanceAgency agency
        = metabase.getMaintenanceAgency(maintenanceAgencyId);
      if(agency == null)
      {
        throwEDIFACTReadException(
          "The maintenance agency \""+maintenanceAgencyId
          +"\" is unknown"
          +" to the metabase."
        );
      }
      // Stored in the field because readTimeSeries() needs its key length and readAttributes() its
      // components.
      keyFamily = agency.getKeyFamily(keyFamilyId);
      if(keyFamily == null)
      {
        throwEDIFACTReadException(
          "The key family \""+keyFamilyId+"\" is unknown to"
          +" the maintenance agency \""+maintenanceAgencyId+'"'
          +'.'
        );
      }
      componentHelper.logger.log(
        Level.FINER, componentHelper.logName, "readMessage()",
        "The "+maintenanceAgencyId+"'s keyfamily "+keyFamilyId
        +" has a key length "
        +keyFamily.getKeyDimensionCount()+'.'
      );

      // Counts series for the limit check only. After 999000 series i stays at the limit; the
      // 999001st triggers one report and moves i past the limit, so later series are still parsed
      // and dispatched without further reports.
      int i = 0;
      while(readTimeSeries()) {
        // Upper limit for ARR segments in Group 17; exceeding it is reported once.
    	final int MAX_ARR_LIMIT = 999000;
        if(i < MAX_ARR_LIMIT)
        {
        	++i;
        }
        else if(i == MAX_ARR_LIMIT)
        {
          final String desc = "GESMES/CB in EDIFACT syntax permits a maximum of "
            +MAX_ARR_LIMIT+" ARR segments in Group 17."
            +" This limit has been broken. "+positionString()+".";
          componentHelper.logger.log(
			exceedUpperLimitLevel, componentHelper.logName, "endSegment()", desc
		  );
          dispatch(
			exceedUpperLimitLevel.intValue() >= Level.WARNING.intValue()
			  ? new ErrorEvent(desc, 1)
			  : new ErrorEvent(desc, 0)
		  );
          ++i;
        }
      }

      // The attribute section after the series is optional; its return value is not needed here.
      readAttributeSection();
    }
    else
    {
      throwEDIFACTReadException(
        "The message function "+'"'+function+'"'
        +" is not supported."
      );
    }

    // UNT
    presentSegmentTag = "UNT";
    expectRawString("UNT+");
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readMessage()",
      "Found UNT."
    );
    // Read raw because it must parse as a plain integer.
    final String numberOfSegments = buffer.readRawComponent(); // At '+'
    try
    {
      final int noSe = Integer.parseInt(numberOfSegments);
      // The +1 counts the UNT segment itself, whose endSegment() has not yet run.
      if(noSe != segmentCounter+1)
      {
        throwEDIFACTReadException(
          "The asserted segment count "+noSe
          +" does not match the actual"
          +" number of segments, which is "+(segmentCounter+1)
          +"."
        );
      }
    }
    catch(NumberFormatException nfe)
    {
      throwEDIFACTReadException(
        "The asserted segment count "+'"'+numberOfSegments
        +'"'+" is not a parseable integer."
      );
    }

    expectRawChar('+');
    // The UNT must repeat the message reference from UNH exactly.
    expectRawString(mref);
    endSegment();

    final MessageEnd messageEnd = new MessageEnd(mref);
    componentHelper.logger.log(
      Level.FINE, componentHelper.logName, "readMessage()", "Dispatch",
      messageEnd
    );
    dispatch(messageEnd);

    return true;
  }

  /**
   * Read CTA segment group. Detect also the absence of the group.
   * @return the group read
   */
  private Collection/*Contact*/ readContactInfo()
    throws EDIFACTReadException, java.io.IOException
  {
    // A fresh, modifiable list per call, unlike the shared empty list readMessage() uses when
    // there are no contacts.
    final Collection/*Contact*/ contacts = new ArrayList();

    // CTA
    presentGroupNumber = 3;
    presentSegmentTag = "CTA";
    // At most three CTA groups; a fourth CTA is not consumed here and so fails whatever segment
    // the caller expects next.
    for(int i = 1; i <= 3 && buffer.verifyRawString("CTA+"); ++i)
    {
      presentSegmentTag = "CTA"+i;
      // Layout CTA+function+identity:name, matching the separator checks that follow.
      final String function = buffer.readEscapedComponent(); // At '+'
      expectRawChar('+');
      final String identity = buffer.readEscapedComponent(); // At ':'
      expectRawChar(':');
      final String name = buffer.readEscapedComponent();
      endSegment();

      // COM
      final Collection/*<Int.ecb.gesmescb.ContactChannel>*/ channels
        = new ArrayList();
      presentSegmentTag = "COM";
      // Each contact takes up to five COM segments, laid out COM+number:type; a sixth is left
      // unread like a fourth CTA.
      for(int j = 1; j <= 5 && buffer.verifyRawString("COM+"); ++j)
      {
        presentSegmentTag = "COM"+j;
        final String number = buffer.readEscapedComponent(); // At ':'
        expectRawChar(':');
        final String type = buffer.readEscapedComponent();
        endSegment();

        // Note the order: the type read second is passed first.
        channels.add(new ContactChannel(type, number));
      }

      contacts.add(new Contact(function, identity, name, channels));
    }
    return contacts;
  }

  /**
   * Read one message's Groups 4 through 8.
   * That is, code lists, or absence thereof.
   */
  private void readCodeLists()
    throws EDIFACTReadException, java.io.IOException
  {
    // VLI
    presentGroupNumber = 4;
    presentSegmentTag = "VLI";
    // At most 9999 code lists per message; a further VLI is left unread and fails the next
    // expectation.
    for(int i = 1; i <= 9999 && buffer.verifyRawString("VLI+"); ++i)
    {
      componentHelper.logger.log(
        Level.FINER, componentHelper.logName, "readCodeLists()", "Found VLI."
      );
      progressInfo();
      presentGroupNumber = 4;
      presentSegmentTag = "VLI"+i;
      final String codeListId = buffer.readEscapedComponent(); // At '+'
      // Skips two empty data elements between the code-list identifier and its name.
      expectRawString("+++");

      final String codeListName = buffer.readEscapedComponent();
      endSegment();

      // Values and descriptions stay index-aligned, as each CDV adds one entry to both lists or
      // readFTX() throws.
      final List/*String*/ codeValues = new ArrayList(256);
      final List/*String*/ codeDescriptions = new ArrayList(256);

      presentGroupNumber = 7;
      final int MAX_CDV_LIMIT = 9999;
      presentSegmentTag = "CDV";
      // Unlike the outer loops, this one has no hard bound. The 10000th CDV triggers a single
      // report at exceedUpperLimitLevel, and all CDVs are still read.
      for(int j = 1; buffer.verifyRawString("CDV+"); ++j)
      {
        if(j == MAX_CDV_LIMIT + 1)
        {
          final String desc = "GESMES/CB in EDIFACT syntax permits a maximum of "
            +MAX_CDV_LIMIT+" CDV segments in Group 7."
            +" This limit has been broken."
            +" Should this WARNING complain about a structural file (see further in this WARNING), please ignore."
            +" Position:"+positionString()+".";
          componentHelper.logger.log(
			exceedUpperLimitLevel, componentHelper.logName, "endSegment()", desc
          );
          dispatch(
            exceedUpperLimitLevel.intValue() >= Level.WARNING.intValue()
              ? new ErrorEvent(desc, 1) 
              : new ErrorEvent(desc, 0)
          );
        }
        presentSegmentTag = "CDV"+j;
        codeValues.add(buffer.readEscapedComponent()); // At '+'
        endSegment();
        // Each code value must be followed by an FTX of up to five components, joined into its
        // description.
        codeDescriptions.add(readFTX(5));
      }

      // The code list is versioned with the interchange's preparation date.
      final CodeList codeList
        = new CodeList(
          codeListId, codeListName, "", versionDate,
          codeValues, codeDescriptions
        );
      componentHelper.logger.log(
        Level.FINE, componentHelper.logName, "readCodeLists()", "Dispatch",
        codeList
      );
      dispatch(codeList);
    }
  }

  /**
   * Read one message's Group 9.
   * That is, statistical concepts, or absence thereof.
   */
  private void readStatisticalConcepts()
    throws EDIFACTReadException, java.io.IOException
  {
    // STC
    presentGroupNumber = 9;
    presentSegmentTag = "STC";
    // Up to 9999 concepts, each an STC segment with its identifier followed by a mandatory
    // one-component FTX holding the name.
    for(int i = 1; i <= 9999 && buffer.verifyRawString("STC+"); ++i)
    {
      componentHelper.logger.log(
        Level.FINER, componentHelper.logName, "readStatisticalConcepts()", "Found STC."
      );
      progressInfo();
      presentSegmentTag = "STC"+i;
      final String statisticalConceptId = buffer.readEscapedComponent(); // At '+'
      endSegment();
      final String statisticalConceptName = readFTX(1);

      final StatisticalConcept statisticalConcept
        = new StatisticalConcept(statisticalConceptId, statisticalConceptName, "", versionDate);
      componentHelper.logger.log(
        Level.FINE, componentHelper.logName, "readStatisticalConcepts()", "Dispatch",
        statisticalConcept
      );
      dispatch(statisticalConcept);
    }
  }

  /**
   * Read one message's Groups 10 through 12.
   * That is, key families, or absence thereof.
   */
  private void readKeyFamilies()
    throws EDIFACTReadException, java.io.IOException
  {
    presentGroupNumber = 10;
    presentSegmentTag = "ASI";
    // Up to 9999 key families, each an ASI segment with the identifier and an FTX name, followed
    // by up to 999 SCD component groups.
    for(int i = 1; i <= 9999 && buffer.verifyRawString("ASI+"); ++i)
    {
      componentHelper.logger.log(
        Level.FINER, componentHelper.logName, "readKeyFamilies()", "Found ASI."
      );
      progressInfo();
      presentGroupNumber = 10;
      presentSegmentTag = "ASI"+i;
      // ASI
      final String keyFamilyId = buffer.readEscapedComponent(); // At '+'
      endSegment();
      final String keyFamilyName = readFTX(1);

      final List/*<KeyFamilyComponent>*/ keyFamilyComponents
        = new ArrayList(16);
      presentGroupNumber = 11;
      presentSegmentTag = "SCD";
      for(int j = 1; j <= 999 && buffer.verifyRawString("SCD+"); ++j)
      {
        presentGroupNumber = 11;
        presentSegmentTag = "SCD"+j;
        // SCD
        final String conceptType = buffer.readRawComponent();
        expectRawChar('+');
        final String conceptId = buffer.readEscapedComponent(); // At '+'
        final String position;
        if(buffer.verifyRawString("++++:"))
        {
          position = buffer.readRawComponent(); // At '+'
        }
        else position = "";
        endSegment();

        // ATT
        presentSegmentTag = "ATT1";
        // The format attribute segment is mandatory for every component.
        expectRawString("ATT+3+5+:::");
        final String format = buffer.readRawComponent();
        endSegment();

        // ATT
        final String usage;
        final String attachmentLevel;
        // Usage (qualifier USS) and attachment level (qualifier ALV) come as a pair: after a
        // second ATT, a third is required; with no second ATT both stay "".
        if(buffer.verifyRawString("ATT+"))
        {
          presentSegmentTag = "ATT2";
          expectRawString("3+35+");
          usage = buffer.readRawComponent();
          expectRawString(":USS");
          endSegment();

          presentSegmentTag = "ATT3";
          expectRawString("ATT+3+32+");
          attachmentLevel = buffer.readRawComponent();
          expectRawString(":ALV");
          endSegment();
        }
        else
        {
          usage = "";
          attachmentLevel = "";
        }

        // IDE
        presentGroupNumber = 12;
        presentSegmentTag = "IDE";
        final String codeListId;
        // Optional IDE+1 naming the code list of a coded component; "" when absent.
        if(buffer.verifyRawString("IDE+"))
        {
          expectRawString("1+");
          codeListId = buffer.readEscapedComponent(); // At '+'
          endSegment();
        }
        else codeListId = "";

        final KeyFamilyComponent keyFamilyComponent
          = new KeyFamilyComponent(
            conceptId, conceptType, position,
            format, usage, attachmentLevel, codeListId,messageFormat.equals("GESMES/TS") || messageFormat.equals("SDMX-EDI")
          );
        keyFamilyComponents.add(keyFamilyComponent);
      }
      // A local variable, distinct from the keyFamily field that data-set messages use.
      final KeyFamily keyFamily
        = new KeyFamily(keyFamilyId, keyFamilyName, "", versionDate, keyFamilyComponents);
      componentHelper.logger.log(
        Level.FINE, componentHelper.logName, "readKeyFamilies()", "Dispatch",
        keyFamily
      );
      dispatch(keyFamily);
    }
  }

  /**
   * Read one ARR segment including a key and its observations.
   * @return whether an ARR segment was read
   */
  private boolean readTimeSeries()
    throws EDIFACTReadException, java.io.IOException
  {
    presentSegmentTag = "ARR";
    // Returns false when no ARR follows, which ends the series loop in readMessage().
    if(!buffer.verifyRawString("ARR+")) return false;
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readTimeSeries()", "Found ARR."
    );
    progressInfo();
    // The first data element of the ARR must be empty, so a series segment starts "ARR++".
    expectRawChar('+');

    // '+'( <general key> )
    final String timeSeriesKey = readKey(keyFamily.getKeyDimensionCount());

    // Period
    final String timeSeriesPeriod;
    final String timeSeriesPeriodFormat;
    final List/*<Observation>*/ observations;
    // After the key, ':' introduces period and period format. Because readKey() stops at the first
    // missing ':', a shortened key cannot be followed by a period.
    if(buffer.verifyRawChar(':'))
    {
      // ':'<period>':'<formatId>
      timeSeriesPeriod = buffer.readEscapedComponent(); // At ':'
      expectRawChar(':');
      timeSeriesPeriodFormat = buffer.readEscapedComponent(); // At ':' or '+'

      if(buffer.verifyRawChar(':'))
      {
        // { <observationValue>[':'<status>[':'<confidentiality>[':'<preBreakValue>]]] } separated by '+'
        observations = new ArrayList(1024);
        // At most 9999 observations, the first read without a leading '+'; a 10000th '+' is left
        // unread and fails the segment terminator check in endSegment().
        for(int i = 0;
          i < 9999
          && (i == 0 || buffer.verifyRawChar('+'));
          ++i)
        {
          final String obsValue = buffer.readEscapedComponent(); // At ':'
          final Observation observation;
          // Truncation rules: a trailing empty component must be omitted. Examples: "1.5:A" gives
          // value 1.5, status A; "" alone is the empty observation; "1.5:" fails on the status;
          // ":A" fails on the value; "1.5" without status fails.
          if(buffer.verifyRawChar(':'))
          {
            final String obsStatus = buffer.readEscapedComponent(); // At ':'
            final String obsConf;
            final String preBreakValue;
            if(buffer.verifyRawChar(':'))
            {
              // confidentiality
              obsConf = buffer.readEscapedComponent(); // At ':'
              if(buffer.verifyRawChar(':'))
              {
                preBreakValue = buffer.readEscapedComponent();
                if("".equals(preBreakValue))
                {
                  throwEDIFACTReadException(
                    "Too many colons or violation of EDIFACT truncation rules"
                    +" where the observation pre-break value is expected."
                  );
                }
              }
              else
              {
                preBreakValue = "";
                if("".equals(obsConf))
                {
                  throwEDIFACTReadException(
                    "Violation of EDIFACT truncation rules"
                    +" where the observation confidentiality is expected."
                  );
                }
              }
            }
            else
            {
              preBreakValue = "";
              obsConf = "";
              if("".equals(obsStatus))
              {
                throwEDIFACTReadException(
                  "Violation of EDIFACT truncation rules"
                  +" where the observation status is expected."
                );
              }
            }
            if("".equals(obsValue))
            {
              throwEDIFACTReadException(
                "Violation of EDIFACT truncation rules"
                +" where the observation value is expected."
              );
            }

            observation
              = new Observation(obsValue, obsStatus, obsConf, preBreakValue);
          }
          else
          {
            // A fully empty entry stands for a missing observation and keeps its place in the
            // list.
            observation = Observation.EMPTY_OBSERVATION;
            if(!"".equals(obsValue))
            {
              throwEDIFACTReadException(
                "Nonempty observation "+'"'+obsValue
                +"\" without observation status."
              );
            }
          }
          observations.add(observation);
        }
      }
      else // Yet no observation values
      {
        // A period without observations is allowed only in delete messages, and then the period
        // format must not be empty.
        if(!deleteMessage)
        {
          throwEDIFACTReadException(
            "No observations found."
          );
        }
        if("".equals(timeSeriesPeriodFormat))
        {
          throwEDIFACTReadException(
            "Violation of EDIFACT truncation rules"
            +" where the period format is expected."
          );
        }
        observations = Collections.EMPTY_LIST;
      }
    }
    else // No period information
    {
      // Key-only series are likewise tolerated only in delete messages; period fields become ""
      // and the observation list empty.
      if(!deleteMessage)
      {
        throwEDIFACTReadException(
          "No period information found."
        );
      }
      timeSeriesPeriodFormat = timeSeriesPeriod = "";
      observations = Collections.EMPTY_LIST;
    }

    endSegment();
    final TimeSeries timeSeries 
      = new TimeSeries(
          timeSeriesKey, timeSeriesPeriod, timeSeriesPeriodFormat, observations
        );
    componentHelper.logger.log(
      Level.FINE, componentHelper.logName, "readTimeSeries()", "Dispatch",
      timeSeries
    );
    // One TimeSeries event per ARR segment, dispatched after its terminator has been checked.
    dispatch(timeSeries);
    return true;
  }

  /**
   * Read a complete attribute section: FNS and the repeated group of
   * REL, ARR, IDE and - possibly some - CDV or FTX.
   * @return whether an FNS was read
   */
  private boolean readAttributeSection()
    throws EDIFACTReadException, java.io.IOException
  {
    // FNS
    boolean foundREL = false;
    presentGroupNumber = 20;
    presentSegmentTag = "FNS";
    // Returns false with nothing read when no FNS follows, so the attribute section is optional.
    if(!buffer.verifyRawString("FNS+")) return false;
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readAttributeSection()",
      "Found FNS."
    );
    // The leading component of the FNS is read and discarded; only the ":10" after it is checked.
    buffer.readEscapedComponent(); // At ':'
    expectRawString(":10");
    endSegment();

    presentGroupNumber = 21;
    presentSegmentTag = "REL";
    int i = 1;
    while(buffer.verifyRawString("REL+"))
    {
      foundREL = true;
      componentHelper.logger.log(
        Level.FINER, componentHelper.logName, "readAttributeSection()",
        "Found REL."
      );
      // readAttributes() overwrites both fields, so they are restored for position reports on each
      // REL.
      presentGroupNumber = 21; // Reset. (It is changed in readAttributes().)
      presentSegmentTag = "REL"+i; // Reset. (Same as above.)

      final int MAX_REL_LIMIT = 9999;
      // Counting only: the 10000th REL triggers a single severity 1 warning; all RELs are still
      // read.
      if(i <= MAX_REL_LIMIT)
      {
        ++i;
      }
      else if(i == MAX_REL_LIMIT+1)
      {
        final String desc = "GESMES/CB in EDIFACT syntax permits a maximum of "
          +MAX_REL_LIMIT+" REL segments in Group 21."
          +" This limit has been broken. "+positionString()+".";
        componentHelper.logger.log(
          Level.WARNING, componentHelper.logName, "endSegment()", desc
        );
        dispatch(new ErrorEvent(desc, 1));
        ++i;
      }

      // REL
      expectRawString("Z01+");
      // The scope code from REL+Z01 governs how readAttributes() reads the ARR key: "1" data set,
      // "4" series or sibling group, "5" observation.
      final String attributeScope = buffer.readEscapedComponent();
      endSegment();

      presentGroupNumber = 22; // Reset.
      final int MAX_ARR_LIMIT = 9999;
      int j = 1;
      // Reads ARR groups until none follows; the 10000th triggers one warning after it has been
      // read.
      while(readAttributes(attributeScope))
      {
        if(j <= MAX_ARR_LIMIT)
        {
        	++j;
        }
        else if(j == MAX_ARR_LIMIT + 1) // Give a warning.
        {
          final String desc = "GESMES/CB in EDIFACT syntax permits a maximum of "
            +MAX_ARR_LIMIT+" ARR segments in Group 22."
            +" This limit has been broken. "+positionString()+".";
          componentHelper.logger.log(
            Level.WARNING, componentHelper.logName, "endSegment()", desc
          );
          dispatch(new ErrorEvent(desc, 1));
          ++j;
        }
      }
    }
    // An FNS must be followed by at least one REL group.
    if(!foundREL)
    {
      throwEDIFACTReadException(
        "An FNS segment is present, but no attributes follow."
      );
    }
    return true;
  }

  /**
   * Read an ARR segment and the repeated group of IDE with its
   * associated CDV or FTX segments holding the attribute values.
   * @return whether an ARR segment was read
   */
  private boolean readAttributes(String attributeScope)
    throws EDIFACTReadException, java.io.IOException
  {
    // No '+' is expected after "ARR+" here, unlike time-series ARR segments; the first element is
    // the count of key positions.
    if(!buffer.verifyRawString("ARR+")) return false;
    componentHelper.logger.log(
      Level.FINER, componentHelper.logName, "readAttributes()", "Found ARR."
    );
    progressInfo();

    // ARR
    presentSegmentTag = "ARR";
    final String lastDimensionPos = buffer.readEscapedComponent(); // At ':'
    int lastDimensionPosInt;
    try
    {
      lastDimensionPosInt = Integer.parseInt(lastDimensionPos);
    }
    catch(NumberFormatException nfe)
    {
      throwEDIFACTReadException(
        "Last dimension position "+'"'+lastDimensionPos+'"'
        +" is not a parseable integer.");
      return false; // Pro forma. We have thrown an exception before.
    }

    // Check for contradiction of attribute scope with key dimensions.
    if(lastDimensionPosInt > 0)
    {
      // Scope and count mismatches are complained about with severity 2 but do not stop parsing;
      // the count checks below still apply.
      if("1".equals(attributeScope))
      {
        complain(
          "Data set scope attributes require an empty key."
        );
      }
    }
    else
    {
      if("4".equals(attributeScope))
      {
        complain(
          "Series or sibling group scope attributes require"
          +" a nonempty key."
        );
      }
      if("5".equals(attributeScope))
      {
        complain(
          "Observation scope attributes require"
          +" a key and period specification."
        );
      }
    }

    if("5".equals(attributeScope))
    { // Observation scope: discount the two period components.
      // Observation scope counts period and period format as two positions. Example: ARR+7 with
      // scope 5 reads a 5-dimension key and then period:format.
      lastDimensionPosInt -= 2;
    }

    // Example: scope 5 with a count of 1 becomes -1 and throws here.
    if(lastDimensionPosInt < 0)
    {
      throwEDIFACTReadException(
        "The number "+lastDimensionPosInt+" of dimensions in the key"
        +" is negative."
      );
    }

    String attributeKey;
    if(lastDimensionPosInt > 0)
    {
      expectRawChar('+');
      // readKey() pads a shortened key to the requested number of dimensions.
      attributeKey = readKey(lastDimensionPosInt);
    }
    else attributeKey = "";
    final String attributePeriod;
    final String attributePeriodFormat;
    if("5".equals(attributeScope))
    { // Observation scope.
      // A colon separates key and period only when a key precedes the period.
      if(lastDimensionPosInt > 0)
      {
        expectRawChar(':');
      }
      attributePeriod = buffer.readEscapedComponent(); // At ':'
      expectRawChar(':');
      attributePeriodFormat = buffer.readEscapedComponent(); // At '+'
    }
    else attributePeriod = attributePeriodFormat = "";
    endSegment();

    presentGroupNumber = 23;
    presentSegmentTag = "IDE"; // Reset.
    int i = 1;
    // One Attribute event per IDE segment. The count is unbounded, and the 10000th IDE triggers
    // one warning.
    while(buffer.verifyRawString("IDE+"))
    {
      presentGroupNumber = 23;
      presentSegmentTag = "IDE"+i;
      final int MAX_IDE_LIMIT = 9999;
      if(i <= MAX_IDE_LIMIT)
      {
        ++i;
      }
      else if(i == MAX_IDE_LIMIT + 1)
      {
        final String desc = "GESMES/CB in EDIFACT syntax permits a maximum of "
          +MAX_IDE_LIMIT+" IDE segments in Group 23."
          +" This limit has been broken. "+positionString()+".";
        componentHelper.logger.log(
          Level.WARNING, componentHelper.logName, "endSegment()", desc
        );
        dispatch(new ErrorEvent(desc, 1));
        ++i;
      }
      // Read raw: Z10 marks a coded value in a following CDV, Z11 a free-text value in following
      // FTX segments.
      String attributeCoded = buffer.readRawComponent(); // At '+'
      expectRawChar('+');
      String attributeName = buffer.readEscapedComponent(); // At '+'
      endSegment();

      String attributeValue;
      // In delete messages no CDV or FTX is read and the value is "", so each IDE must be followed
      // directly by the next IDE, ARR, REL or UNT.
      if(!deleteMessage)
      {
        final KeyFamilyComponent component
          = keyFamily.getComponent(attributeName);
        // Coded-versus-uncoded mismatches with the key family are complained about but parsed as
        // written; attributes unknown to the key family skip this check.
        if(attributeCoded.equals("Z10"))
        { // Coded attribute.
          if(component != null && !component.isCoded())
          {
            complain(
              "Wrongly representing value for uncoded attribute \""
              +attributeName+"\" as if it were for a coded attribute."
            );
          }
          presentGroupNumber = 24;
          presentSegmentTag = "CDV";
          expectRawString("CDV+");
          attributeValue = buffer.readEscapedComponent();
          endSegment();
        }
        else if(attributeCoded.equals("Z11"))
        { // Free-text attribute.
          if(component != null && component.isCoded())
          {
            complain(
              "Wrongly representing value for coded attribute \""
              +attributeName+"\" as if it were for an uncoded attribute."
            );
          }
          final FastStringBuffer stringBuffer = new FastStringBuffer(350);
          String string;
          int j = 0;
          // All consecutive FTX segments are concatenated without separators. The 21st triggers
          // one warning and is still appended.
          while(null != (string = tryFTX(5)))
          {
        	final int MAX_FTX_LIMIT = 20;
            if(j < MAX_FTX_LIMIT) {
            	++j;
            }
            else if(j == MAX_FTX_LIMIT) // Give a warning.
            {
              final String desc = "GESMES/CB in EDIFACT syntax permits a maximum of "
                +MAX_FTX_LIMIT+" FTX segments in Group 23."
                +" This limit has been broken. "+positionString()+".";
              componentHelper.logger.log(
                Level.WARNING, componentHelper.logName, "endSegment()", desc
              );
              dispatch(new ErrorEvent(desc, 1));
              ++j;
            }
            stringBuffer.append(string);
          }
          // At least one FTX segment is required for a free-text value.
          if(j <= 0)
          {
            throwEDIFACTReadException(
              "No FTX segment found containing the uncoded attribute value."
            );
          }
          attributeValue = stringBuffer.toString();
        }
        else
        {
          throwEDIFACTReadException(
            "Attribute \""+attributeName+'"'
            +" for key "+'"'+attributeKey+'"'+" has invalid type"
            +" "+'"'+attributeCoded
            +'"'+" which neither signifies coded nor uncoded."
          );
          return false; // Pro forma. We have thrown an exception before.
        }
      }
      else attributeValue = "";

      // Key, period and format are shared by every attribute under the same ARR.
      final Attribute attribute
        = new Attribute(
          attributeKey, attributePeriod, attributePeriodFormat,
          attributeName, attributeValue
        );
      componentHelper.logger.log(
        Level.FINE, componentHelper.logName, "readAttributes()", "Dispatch",
        attribute
      );
      dispatch(attribute);
    }
    return true;
  }

  /**
   * Read a general time series key
   * from multiple EDIFACT composite data elements,
   * as defined in the given key length. Missing dimension values are filled with
   * empty values.
   * @param length number of dimensions in the key
   * @return the key
   */
  private String readKey(final int length)
    throws EDIFACTReadException, IOException
  {
    final FastStringBuffer stringBuffer = new FastStringBuffer(64);
    int i;
    // The first dimension is read directly and each further one only after ':'. Example with
    // length 3 and input "M:U2'": reads M and U2, stops at the apostrophe, then appends one
    // separator, so the third dimension is empty. Length 0 reads nothing and returns "".
    for(i = 0; i < length && (i == 0 || buffer.verifyRawChar(':')); ++i)
    {
      final String dimensionValue = buffer.readEscapedComponent();
      // The value is still appended after the report, so the joined key then holds more separators
      // than the key length implies.
      if(!acceptCrap && dimensionValue.indexOf(TimeSeries.KEY_SEPARATOR) >= 0)
      {
        final String desc = positionString()
          +" Dimension value "+'"'+dimensionValue+'"'+" contains a "
          +'"'+TimeSeries.KEY_SEPARATOR+'"'+'.';
        componentHelper.logger.log(
          Level.SEVERE, componentHelper.logName, "readKey()", desc
        );
        dispatch(new ErrorEvent(desc, 2));
      }
      if(i > 0) stringBuffer.append(TimeSeries.KEY_SEPARATOR);
      stringBuffer.append(dimensionValue);
    }
    for(; i < length; ++i)
    {
      if(i > 0) stringBuffer.append(TimeSeries.KEY_SEPARATOR);
    }
    return stringBuffer.toString();
  }

  /**
   * Read a GESMES FTX segment.
   * @return the read text, or <tt>null</tt>, if there is no FTX segment.
   */ 
  private String tryFTX(final int componentCount)
    throws EDIFACTReadException, java.io.IOException
  {
    presentSegmentTag = "FTX";
    // Returns null with nothing read when no FTX follows; readFTX() turns that into an error,
    // while the free-text attribute loop uses it to stop.
    if(!buffer.verifyRawString("FTX+")) return null;
    expectRawString("ACM");

    final String text;
    // Without the three separators the FTX carries no text and yields "".
    if(buffer.verifyRawString("+++"))
    {
      // Up to componentCount components.
      final FastStringBuffer stringBuffer = new FastStringBuffer(350);
      // Up to componentCount components of at most 70 characters each, concatenated without
      // separators; a further ':' is left unread and fails the terminator check in endSegment().
      for(int i = 1; i <= componentCount; ++i)
      {
        final String component = buffer.readEscapedComponent(); // At ':' or '+'
        if(component.length() > 70)
        {
          throwEDIFACTReadException(
            "FTX component longer than 70 characters: \""
            +component+"\"."
          );
        }
        stringBuffer.append(component);
        if(!buffer.verifyRawChar(':')) break;
      }
      text = stringBuffer.toString();
    }
    else text = "";

    endSegment();
    return text;
  }

  /**
   * Read a GESMES FTX segment.
   * @return the read text
   */ 
  private String readFTX(final int componentCount)
    throws EDIFACTReadException, java.io.IOException
  {
    // Used where the FTX segment is mandatory, such as code descriptions, concept names and key
    // family names.
    final String string = tryFTX(componentCount);
    if(string == null)
      throwEDIFACTReadException("FTX segment expected but not found.");
    return string;
  }

  /**
   * Verify the given character in the input;
   * throw an EDIFACTReadException if it does not match.
   */
  private void expectRawChar(final char c)
    throws IOException, EDIFACTReadException
  {
    // Expect failures carry the default severity 2, like every other structural error.
    if(!buffer.verifyRawChar(c))
    {
      throwEDIFACTReadException("Verify '"+c+"' failed.");
    }
  }

  /**
   * String counterpart of expectRawChar(): the whole literal must follow, or a structural error is
   * thrown.
   */
  private void expectRawString(final String string)
    throws IOException, EDIFACTReadException
  {
    if(!buffer.verifyRawString(string))
    {
      throwEDIFACTReadException("Verify \""+string+"\" failed.");
    }
  }

  /**
   * Throw up a new EDIFACTReadException
   * that includes the current content of buffer.
   */
  private void throwEDIFACTReadException(
    final String description,
    final int severity
  )
    throws EDIFACTReadException, NullPointerException, IllegalArgumentException
  {
    // The buffer's position, line and column are zero-based; they are reported one-based, like in
    // positionString().
    throw new EDIFACTReadException(
      description,
      buffer.getPosition()+1L,
      buffer.getLineNumber()+1L, buffer.getColumn()+1L, buffer.getTextSample(),
      severity
    );
  }

  private void throwEDIFACTReadException(
    final String description
  )
    throws EDIFACTReadException, NullPointerException
  {
    // Default severity 2 for every structural error thrown during parsing.
    throwEDIFACTReadException(description, 2);
  }

  /**
   * Complain.
   */
  private void complain(final String description)
  {
    complain(description, 2);
  }

  private void complain(final String description, final int severity)
  {
    // Position text is appended so the logged and dispatched messages point to where parsing
    // stood.
    final String desc =
      "Parsing problem: "+description+" "+positionString();
    // Severity 2 or above is logged as SEVERE, lower severities as WARNING; either way the event
    // is dispatched and parsing continues.
    componentHelper.logger.log(
      severity >= 2 ? Level.SEVERE : Level.WARNING,
      componentHelper.logName, "complain()", desc
    );
    dispatch(new ErrorEvent(desc, severity));
  }

  /**
   * Give String representation of position in file.
   * @return a human-readible description of the buffer's current parsing pos.
   */
  private String positionString()
  {
    // Example: "In 1st message, Group 17, ARR-segment. File x, character 120, ...". Without a
    // filename the sentence continues "Character ...", built from "C" plus "haracter".
    return "In "
      +messageCounter+ordinalEnding(messageCounter)
      +" message, Group "
      +presentGroupNumber+", "+presentSegmentTag+"-segment. "
      +(filename != null ? "File "+filename+", c" : "C")
      +"haracter "+(buffer.getPosition()+1L)
      +", line "+(buffer.getLineNumber()+1L)
      +", pseudocolumn "+(buffer.getColumn()+1L)
      +", next unparsed text \""+buffer.getTextSample()+"\".";
  }

  /**
   * @param i the number
   * @return the ordinal ending for the parameter &mdash; "st", "nd", "rd" or "th".
   */
  private static String ordinalEnding(int i)
  {
    // Negative counters such as -2 before the first message get the ending of their absolute
    // value, "nd". For Integer.MIN_VALUE the negation stays negative, and the negative remainders
    // fall through to "th".
    if(i < 0) i = -i;
    i %= 100;
    // Examples: 11, 12, 13, 111 and 112 get "th"; 1 "st", 22 "nd", 103 "rd".
    if(11 <= i && i <= 13) return "th";
    switch(i % 10)
    {
      case 1: return "st";
      case 2: return "nd";
      case 3: return "rd";
      default: return "th";
    }
  }

  /**
   * Supply INFO every time a MB has been read, just to show that the program
   * is running.
   */
  private void progressInfo()
  {
    // Shifting right by 20 gives whole mebibytes. Example: position 3,500,000 gives 3, since 3
    // times 1,048,576 is 3,145,728.
    int mb = (int)(buffer.getPosition() >> 20);
    // Logs only when a new whole megabyte has been passed, once per call even if several were
    // crossed since the last report.
    if(mb > lastMBread)
    {
      lastMBread = mb;
      componentHelper.logger.log(
        Level.INFO, componentHelper.logName, "progressInfo()",
        "Processed "+mb+" megabyte."
      );
    }
  }

  /**
   * Read the segment terminator, skip trailing spaces and count the segment.
   */
  private void endSegment() throws IOException, EDIFACTReadException
  {
    // Every segment must end with an apostrophe; only space characters after it are skipped,
    // anything else is left for the next segment.
    expectRawChar('\'');
    if(buffer.verifyRawChar(' '))
    {
      // The flag is set only in init() and here, so the warning appears at most once per reader
      // object.
      if(!haveWarnedForSpaces)
      {
        final String desc =
          "Superfluous space character(s) after segment. "+positionString()
          +" (This warning is issued only once.)";
        componentHelper.logger.log(
          Level.WARNING, componentHelper.logName, "endSegment()", desc
        );
        dispatch(new ErrorEvent(desc, 1));
      }
      haveWarnedForSpaces = true;
      while(buffer.verifyRawChar(' ')) {/*pass*/}
    }
    // Counts every segment, including service segments; readInterchange() and readMessage() reset
    // the counter for their own counts.
    ++segmentCounter;
  }

  //
  // Fields
  //

  /** Naming, preferences and logging for this component. */
  private ComponentHelper componentHelper;
  /** Name of the input file; <tt>null</tt> if reading from a given reader. */
  private String filename;
  /** Object to be read from. <tt>null</tt> if constructed with an InputStreamReader. */
  private final Reader reader;
  /** Object to be read from. <tt>null</tt> unless constructed with an InputStreamReader. */
  private final InputStreamReader inputStreamReader;
  /** Data buffer for reading from reader. */
  private final EDIFACTReadBuffer buffer;
  /** For logging and exception handling only. */
  private int presentGroupNumber;
  /** For logging and exception handling only. */
  private String presentSegmentTag;
  /** Number of messages read in the current interchange. */
  private int messageCounter;
  /** Number of segments read in the current message. */
  private int segmentCounter;
  /**
   * Set from NAD+Z02 of the current message and cleared at each message start; used for the
   * metabase lookup of data-set messages.
   */
  private String maintenanceAgencyId;
  /**
   * Key family of the current data-set message; readTimeSeries() takes the key length from it and
   * readAttributes() looks up its components.
   */
  private KeyFamily keyFamily;
  /**
   * Format identifier from the UNB application reference; null until the first UNB is read.
   */
  private String messageFormat;
  /** Whether the current message is a delete action.
    * Then, tolerate lack of data.
    */
  private boolean deleteMessage;
  /** Preparation date of the interchange, used as version date
    * of code lists, statistical concepts and key families.
    */
  private Date versionDate;
  /** Megabytes processed at the last progress report. */
  private int lastMBread;
  /** Level with which exceeding an upper limit for the number of
    * segments in a message group is reported.
    */
  private final Level exceedUpperLimitLevel;
  /** Whether the warning about spaces after segments has been issued. */
  private boolean haveWarnedForSpaces;
  /**
   * Set from the "acceptCrap" preference; when true, readKey() skips the check for key separators
   * inside dimension values.
   */
  private final boolean acceptCrap;
}
