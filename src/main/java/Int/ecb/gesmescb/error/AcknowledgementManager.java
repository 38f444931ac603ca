package Int.ecb.gesmescb.error;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventListener;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Handler;
import Int.ecb.logging.Level;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class collects information about the
 * status of a GESMES/CB checker thread in order to generate an acknowledgement message.<P>
 * An instance of this class provides an error event listener,
 * an {@link ErrorHandler error handler} and several
 * {@link Int.ecb.gesmescb.event.GESMESCBEventListener GESMESCBEventListener}s
 * that may be registered at the sources of GESMES/CB events it is interested in.
 * It provides several methods for access to these interfaces.<P>
 * When {@link #close() closed},
 * depending on the preferences for the acknowledgement manager,
 * it may write an acknowledgement file, containing return code information,
 * possibly followed by a list of unexpected objects in the input message.<P>
 * Depending on the problems observed by the checker,
 * this class is also able to compute an appropriate exit code.
 * It reflects the maximum severity of any event reported
 * through its error listener and the severity of the
 * {@link Int.ecb.logging.LogRecord log records} published through
 * the associated handler.
 */
public class AcknowledgementManager {

  /**
   * Key for an additional field in the Properties output.
   */
  private static final String UNEXPECTED_REPORT_FIELD =
      "Unexpected objects";

  /**
   * Helper providing logging and preferences.
   */
  private final ComponentHelper componentHelper;

  /**
   * Listener for Gesmes/CB envelope objects.
   */
  private final GESMESCBEnvelopeListener envelopeListener;

  /**
   * Listener for explicitly unexpected Gesmes/CB objects.
   */
  private final GESMESCBAnyObjectListener unexpectedListener;

  /**
   * Helper listening for error events.
   */
  private final ErrorEventListener errorListener;

  /**
   * Helper listening for published log records.
   */
  private final ErrorHandler errorHandler;


  /**
   * Constructs a new acknowledgement manager for the current run of the checker.
   * The preference <CODE>reportUnexpected</CODE> gives the number of
   * unexpected objects to be kept for the report (default <CODE>0</CODE>).
   * A non-numeric value is logged and the default is used instead.<P>
   * The following preferences are used by the {@link #close} process:
   *  <UL>
   *   <LI>
   *    <CODE>headerFile</CODE>
   *     is the name of a header file whose &quot;name: value&quot; lines
   *     are read as the base of the acknowledgement fields.
   *     If not set, no header fields are read.
   *   </LI>
   *   <LI>
   *    <CODE>acknowledgementFile</CODE>
   *     is the name of the acknowledgement file to be written.
   *     If not set, the acknowledgement file is not written at all.
   *   </LI>
   *   <LI>
   *    <CODE>mimeCompliant</CODE>
   *     selects the output format of the acknowledgement file.
   *   </LI>
   *  </UL>
   * @see #readHeaderFile(Properties) readHeaderFile
   * @see #setReturnValues(Properties) setReturnValues
   * @see #writeAcknowledgementFile(Properties) writeAcknowledgementFile
   */
  public AcknowledgementManager() {
    // Starts at 0 so the catch below falls back to 0 and the warning can print the value it falls
    // back to.
    int reportUnexpected = 0;
    String mru;
    componentHelper = new ComponentHelper("", this);
    // Unparsable text such as "ten" is only logged; a negative number passes through unchanged.
    mru = componentHelper.getPreference("reportUnexpected", "0");
    try {
      reportUnexpected = Integer.parseInt(mru);
    } catch (NumberFormatException nfe) {
      componentHelper.logger.log(Level.WARNING, componentHelper.logName,
          "AcknowledgementManager()",
          "Preference reportUnexpected has non-numeric value \"" +
          mru + "\". Using default " + reportUnexpected + " instead.",
          nfe);
    }
    envelopeListener = new GESMESCBEnvelopeListener(2);
    // setReturnValues builds the object list only when capacity() is above zero. Unexpected
    // objects still raise the exit code to 1 either way.
    unexpectedListener = new GESMESCBAnyObjectListener(reportUnexpected);
    errorListener = new ErrorEventListener();
    errorHandler = new ErrorHandler();
  }


  /**
   * Returns an object associated with this {@link AcknowledgementManager} that may
   * be registered as a listener for Gesmes/CB envelope objects.
   * @return the envelope listener of this acknowledgement manager
   */
  public GESMESCBEventListener getEnvelopeListener() {
    return envelopeListener;
  }


  /**
   * Returns an object associated with this {@link AcknowledgementManager} that may
   * be registered as a listener for unexpected Gesmes/CB objects.
   * @return the unexpected listener of this acknowledgement manager
   */
  public GESMESCBEventListener getUnexpectedListener() {
    return unexpectedListener;
  }


  /**
   * Returns an object associated with this {@link AcknowledgementManager} that may
   * be registered as the listener for error events
   * issued by the checker.
   * @return the error event listener of this acknowledgement manager
   */
  public GESMESCBEventListener getErrorListener() {
    return errorListener;
  }


  /**
   * Returns an object associated with this {@link AcknowledgementManager} that may
   * be registered as a handler for
   * {@link Int.ecb.logging.Logger Logger}s.
   * @return the handler of this acknowledgement manager
   */
  public Handler getErrorHandler() {
    return errorHandler;
  }


  /**
   * Writes the given properties into the file named by the preference
   * <CODE>acknowledgementFile</CODE>, if set.<P>
   * The following preference has influence on the output format:
   * <UL>
   *  <LI>
   *   <CODE>mimeCompliant</CODE><BR>
   *   If set to something different from <CODE>false</CODE>,
   *   all values from the <CODE>props</CODE> object are written to the
   *   acknowledgement file, one line per field in the format
   *   <CODE>name:&nbsp;value</CODE>.
   *  </LI>
   *  <LI>
   *   Otherwise (the default),
   *   the acknowledgement file is written with a fixed
   *   set of fields whose values are extracted from the <CODE>props</CODE>
   *   argument.
   *   The values are written in separate lines, using
   *   exactly the following labels:
   *   <PRE>
   *    To:&nbsp;
   *    Orig.ExchangeID:&nbsp;
   *    Subject:&nbsp;
   *    IREF:&nbsp;
   *    MREF:&nbsp;
   *    Proc.Id:
   *    Rtrn.Code:
   *    Text:&nbsp;</PRE>
   *   If no value for a field is found in <CODE>props</CODE>,
   *   the string &quot;<CODE>unknown</CODE>&quot; is used instead.<BR>
   *   If a non-empty list of unexpected Gesmes/CB objects is present in the
   *   <CODE>props</CODE> properties, it is written
   *   in a last line directly after a colon.
   *  </LI>
   * </UL>
   * Each line ends with the system property <CODE>"line.separator"</CODE>.
   * @param props the properties to be written
   * @return <CODE>true</CODE> if the acknowledgement file has been written
   *   or no file name is set,
   *   <CODE>false</CODE> on errors
   */
  protected boolean writeAcknowledgementFile(Properties props) {
    // A null default separates "not set" from any set value, including an empty one.
    String ackFilename =
        componentHelper.getPreference("acknowledgementFile", null);
    if (ackFilename == null) {
      componentHelper.logger.log(Level.CONFIG,
          componentHelper.logName, "close()",
          "No preference \"acknowledgementFile\" set.");
      // A missing file name is not an error, so this returns true.
      return true;
    } else {
      try {
        // Any value other than "false", in any letter case, selects MIME mode. So "no" or "0" also
        // enable it.
        boolean mimeCompliant =
            !"false".equalsIgnoreCase(
                componentHelper.getPreference("mimeCompliant", "false"));
        // The array order is the line order of the fixed format. Proc.Id and Rtrn.Code have no
        // space after the colon, so lines read "Proc.Id:F1".
        String compatibleFields[] = {"To: ", "Orig.ExchangeID: ",
                                     "Subject: ", "IREF: ", "MREF: ",
                                     "Proc.Id:", "Rtrn.Code:", "Text: "};
        String lineBreak =
            System.getProperty("line.separator", "\n");
        String unknown = "unknown";
        // FileWriter replaces any existing content of the file.
        Writer writer = new FileWriter(ackFilename);
        try {
        if (mimeCompliant) {
          // Lines follow the Properties enumeration order, not the order of the header file.
          // Header fields such as From are written too.
          Enumeration propertyNames = props.propertyNames();
          while (propertyNames.hasMoreElements()) {
            String field = (String) propertyNames.nextElement();
            String value = props.getProperty(field, unknown);
            writer.write(field + ": " + value + lineBreak);
          }
        } else {
          /* write out only a fixed set of fields. */
          for (int i = 0; i < compatibleFields.length; i++) {
            String fieldPlusColonSpace = compatibleFields[i];
            // Strips the colon and trims, so "Proc.Id:" looks up "Proc.Id".
            String field = getNamePortion(fieldPlusColonSpace);
            String value = props.getProperty(field, unknown);
            writer.write(fieldPlusColonSpace + value + lineBreak);
          }
          /* write the unexpected line immediately after the
           * known fields.
           */
          String unexpectedReport = props.getProperty(UNEXPECTED_REPORT_FIELD, "");
          if (!"".equals(unexpectedReport)) {
            // No space after the colon here, because every report entry already starts with one:
            // "Unexpected objects: Attribute "NAME@KEY"".
            writer.write(UNEXPECTED_REPORT_FIELD + ":" +
                unexpectedReport + lineBreak);
          }
        }
        } finally {
          writer.close();
        }
        return true;
      } catch (Exception e) {
        componentHelper.logger.log(Level.SEVERE,
            componentHelper.logName, "close()",
            "Writing acknowledgement file raised exception", e);
        return false;
      }
    }
  }


  /**
   * Reads the name/value pairs of the header items from the file
   * named by the preference <CODE>headerFile</CODE>, if set.
   * Empty lines are ignored.
   * Problems reading the file are logged.
   * @param props the properties to write header items to
   * @return <CODE>true</CODE> if the header file has been read
   *  or no file name is set,
   *  <CODE>false</CODE> if an exception occurred
   *  (invalid file name or I/O error, for example)
   */
  protected boolean readHeaderFile(Properties props) {
    String headerFilename =
        componentHelper.getPreference("headerFile", null);
    if (headerFilename == null) {
      componentHelper.logger.log(Level.CONFIG,
          componentHelper.logName, "close()",
          "No preference \"headerFile\" set.");
      return true;
    } else {
      try {
        // Each line is read whole. Only the first colon splits name from value.
        BufferedReader reader = new BufferedReader(new FileReader(headerFilename));
        try {
        String line;
        while ((line = reader.readLine()) != null) {
          /* ignore zero-length line */
          if ("".equals(line)) {
            continue;
          }
          // A later line with the same name overwrites an earlier one. "Time: 18:45" stores
          // Time=18:45, and a line without a colon is stored as the whole line with value "".
          props.setProperty(getNamePortion(line), getValuePortion(line));
        }
        } finally {
          reader.close();
        }
        return true;
      } catch (Exception e) {
        componentHelper.logger.log(Level.SEVERE,
            componentHelper.logName, "close()",
            "Reading from header file raised exception", e);
        return false;
      }
    }
  }


  /**
   * Generates a set of name/value pairs of the obligatory
   * answer document items for the current run.
   * The following name/value pairs are set in <CODE>props</CODE>:
   * <UL>
   *  <LI><CODE>Subject</CODE> is obtained from the
   *   first {@link MessageBegin object}
   *   seen by the
   *   {@link GESMESCBEnvelopeListener envelope listener}
   *   of this acknowledgement manager and the
   *   {@link MessageBegin#getDataSetId dataset id}
   *   in this object, if there is one</LI>
   *  <LI>three fields describing the return status <CODE>Proc.Id</CODE>,
   *   <CODE>Rtrn.Code</CODE> and <CODE>Text</CODE>.</LI>
   *  <LI>A list of unexpected objects, if any were kept by the
   *   unexpected listener; otherwise the field is removed.</LI>
   * </UL>
   * @param props the properties to write to the acknowledgement file
   */
  protected void setReturnValues(Properties props) {
    Iterator iter;
    String procId;
    String returnCode;
    String text;
    Object o;
    // Only the first MessageBegin counts. Its data set id replaces any Subject taken from the
    // header; if none was seen, the header Subject stays.
    iter = envelopeListener.iterator();
    while (iter.hasNext()) {
      o = iter.next();
      if (o instanceof MessageBegin) {
        MessageBegin mesBegin = (MessageBegin) o;
        props.setProperty("Subject", mesBegin.getDataSetId());
        break;
      }
    }
    // These defaults cover every exit code without a case below, that is 98 and 99.
    procId = "E2";
    returnCode = "E81";
    text = "Serious problem with the checker";
    // Mapping: 0 gives F1/F1, 1 gives F1/F2, 2 gives E2/E21, and 98 or 99 gives E2/E81.
    switch (computeExitCode()) {
      case 0:
      procId = "F1";
      returnCode = "F1";
      text = "Gesmes message successfully checked and loaded";
      break;

      case 1:
      procId = "F1";
      returnCode = "F2";
      text = "Gesmes message successfully checked and loaded but some unexpected objects found";
      break;

      case 2:
      procId = "E2";
      returnCode = "E21";
      text = "Checker found errors";
      break;

      default:
      break;
    }
    props.setProperty("Proc.Id", procId);
    props.setProperty("Rtrn.Code", returnCode);
    props.setProperty("Text", text);
    /* process unexpected objects (if present) */
    if (unexpectedListener.capacity() > 0 &&
        unexpectedListener.receivedGESMESCBObject()) {
      iter = unexpectedListener.iterator();
      StringBuffer sBuffer = new StringBuffer();
      // o always holds the next object (null at the end). This lets a begin object be paired with
      // the object right after it and decides the comma.
      o = iter.hasNext() ? iter.next() : null;
      // The body runs at least once, even for an empty iterator; cur is then null and hits the
      // final continue. In a do-while, continue jumps to the o != null test, so skipping never
      // loops forever.
      do {
        Object cur = o;
        o = iter.hasNext() ? iter.next() : null;
        String objectType = null;
        String objectId = null;
        boolean printComma = false;
        if (cur instanceof InterchangeBegin) {
          // An interchange is listed only when its begin is directly followed by its end; the end
          // itself then falls into the skipped branch.
          if (o instanceof InterchangeEnd) {
            objectType = "Interchange";
            objectId = ((InterchangeBegin) cur).getIref();
            printComma = iter.hasNext();
          } else {
            continue;
          }
        } else if (cur instanceof MessageBegin) {
          if (o instanceof MessageEnd) {
            objectType = "Message";
            objectId = ((MessageBegin) cur).getMref();
            printComma = iter.hasNext();
          } else {
            continue;
          }
        } else if (cur instanceof CodeList) {
          objectType = "CodeList";
          objectId = ((CodeList) cur).getId();
          // The comma depends only on whether any object follows, not on whether that object is
          // listed.
          printComma = (o != null);
        } else if (cur instanceof StatisticalConcept) {
          objectType = "StatisticalConcept";
          objectId = ((StatisticalConcept) cur).getId();
          printComma = (o != null);
        } else if (cur instanceof KeyFamily) {
          objectType = "KeyFamily";
          objectId = ((KeyFamily) cur).getId();
          printComma = (o != null);
        } else if (cur instanceof TimeSeries) {
          objectType = "TimeSeries";
          objectId = ((TimeSeries) cur).getKey();
          printComma = (o != null);
        } else if (cur instanceof Attribute) {
          Attribute attr = (Attribute) cur;
          objectType = "Attribute";
          objectId = attr.getName() + '@' + attr.getKey() +
              ((attr.getPeriod().length() > 0 ||
             attr.getPeriodFormat().length() > 0) ?
                  '.' + attr.getPeriod() + '.' +
                  attr.getPeriodFormat() : "");
          printComma = (o != null);
        } else {
          continue; /* irrelevant for the acknowledgement */
        }
        // Each entry is ' Type "id"' followed by an optional comma. Two entries give ' CodeList
        // "A", KeyFamily "B"'.
        sBuffer.append(' ');
        sBuffer.append(objectType);
        sBuffer.append(' ');
        sBuffer.append('"');
        sBuffer.append(objectId);
        sBuffer.append('"');
        if (printComma) {
          sBuffer.append(',');
        }
      } while (o != null);
      // Replaces any value of this field taken from the header file.
      props.setProperty(UNEXPECTED_REPORT_FIELD, sBuffer.toString());
    } else {
      /* remove the field, making sure that no unexpected objects report
       * is propagated from the original header.
       */
      props.remove(UNEXPECTED_REPORT_FIELD);
    }
  }


  /**
   * Generates the acknowledgement message.
   * The {@link #getErrorHandler() error handler} is not closed by this method.
   * <H3>Algorithm</H3>
   * <OL>
   *  <LI>{@link #readHeaderFile(Properties) Read the header file} into a Properties object.<BR>
   *   If this succeeds (including the case when there is no header file),
   *   continue, otherwise return immediately.</LI>
   *  <LI>{@link #setReturnValues(Properties) Add return values} to the Properties object.</LI>
   *  <LI>Swap &quot;To&quot; and &quot;From&quot; field value in the header and result.
   *   If the &quot;From&quot; field is not set, remove the &quot;To&quot; field,
   *   and vice versa.</LI>
   *  <LI>{@link #writeAcknowledgementFile(Properties) Write acknowledgement file}</LI>
   * </OL>
   */
  public void close() {
    String newReceiver;
    String newSender;
    Properties ackProps = new Properties();
    // A header that cannot be read stops everything, so no acknowledgement file is written.
    if (!readHeaderFile(ackProps)) {
      return;
    }
    // Runs after the header is read, so computed fields override header fields with the same
    // names.
    setReturnValues(ackProps);
    /* swap "To" and "From" fields */
    newReceiver = ackProps.getProperty("From", null);
    newSender = ackProps.getProperty("To", null);
    // Without a From in the header, To is removed rather than left pointing at the original
    // receiver. The fixed format then prints "To: unknown".
    if (newReceiver != null) {
      ackProps.setProperty("To", newReceiver);
    } else {
      ackProps.remove("To");
    }
    if (newSender != null) {
      ackProps.setProperty("From", newSender);
    } else {
      ackProps.remove("From");
    }
    // The result is ignored; a write failure is only logged.
    writeAcknowledgementFile(ackProps);
  }


  /**
   * Computes the exit code to be reported by the checker thread.
   * This method returns the following values in order of precedence:
   *  <OL>
   *   <LI>99 if the severity of the event reported by the
   *    <CODE>errorListener</CODE> is at least 3 (critical).</LI>
   *   <LI>2 if the severity of the event reported by the
   *    <CODE>errorListener</CODE> is 2 (error).</LI>
   *   <LI>98 if the severity of the error handler is at least 3
   *    (a {@link Level#SEVERE} log record was published).</LI>
   *   <LI>1 if any unexpected objects have been found in
   *    the input file.</LI>
   *   <LI>0 otherwise.</LI>
   *  </OL>
   * @return a non-negative integer to be passed as the exit code for the GESMES/CB checker
   */
  public int computeExitCode() {
    // The order of the tests sets precedence. An error event of severity 2 gives 2 even when a
    // SEVERE record was also published. Severity 1 events fall through to the later checks.
    if (errorListener.getSeverity() >= 3) {
      return 99;
    } else if (errorListener.getSeverity() == 2) {
      return 2;
    } else if (errorHandler.getSeverity() >= 3) {
      return 98;
    } else if (unexpectedListener.receivedGESMESCBObject()) {
      return 1;
    } else {
      return 0;
    }
  }


  /**
   * Returns the text of the first field of a &quot;form&quot; line,
   * <CODE>null</CODE> if <CODE>line</CODE> is <CODE>null</CODE>.
   * For example, for the line <PRE>NAME:&nbsp;&nbsp;&nbsp;VALUE&nbsp;</PRE>
   * this method returns <PRE>NAME</PRE>.
   * If no colon is present in <CODE>line</CODE>,
   * this method returns <CODE>line</CODE>.
   * In this case,
   * the method {@link #getValuePortion(String) getValuePortion} will return
   * the zero-length string.
   * @param line the input line
   * @return the trimmed portion preceding the first colon of <CODE>line</CODE>
   */
  private static String getNamePortion(String line) {
    if (line == null) {
      return null;
    }
    int index = line.indexOf(':');
    if (index < 0) {
      // Without a colon the line comes back untrimmed, unlike the colon case.
      return line;
    } else {
      // "NAME:   VALUE " gives "NAME"; ":x" gives "".
      return line.substring(0, index).trim();
    }
  }


  /**
   * Returns the portion of the text following the first colon of a &quot;form&quot; line.
   * For example, for the line<PRE>NAME:&nbsp;&nbsp;&nbsp;VALUE&nbsp;
   * </PRE>this method returns the string <PRE>VALUE</PRE>.
   * If <CODE>line</CODE> does not contain a colon, the returned string
   * consists of zero characters.
   * In this case,
   * the method {@link #getNamePortion(String) getNamePortion} will return
   * <CODE>line</CODE> itself.
   * @param line the input line
   * @return the trimmed portion following the first colon of <CODE>line</CODE>
   */
  private static String getValuePortion(String line) {
    if (line == null) {
      return null;
    }
    int index = line.indexOf(':');
    if (index < 0) {
      return "";
    } else {
      // "Time: 18:45 " gives "18:45", since only the first colon splits.
      return line.substring(index + 1).trim();
    }
  }

}
