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
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.StructureListener;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/** A writer that writes the GESMES/CB messages it receives in EDIFACT syntax
  * to its destination, in the order they arrive and without limiting the
  * number of observations per ARR or of ARR and IDE segments per group.
  * Each segment is written on a line of its own.
  *
  * <p>Configuration options:
  * <dl>
  *   <dt>destination
  *   <dd>the file to write, unless a file name is passed to the constructor.
  *   <dt>format (default is "GESMES/TS")
  *   <dd>the message format named in the UNB segment. With "GESMES/TS" the
  *       frequency dimension of a key family is written as SCD+13, otherwise
  *       as SCD+4.
  *   <dt>maxColumn (default is "0")
  *   <dd>if positive, output lines are wrapped after that many characters.
  * </dl>
  */
public class EDIFACTUnlimitedWriter extends GESMESCBEventListenerAdapter
    implements StructureListener, DataListener, GESMESCBWriter {
    /** The message format written by default. */
    private static final String GESMES_TS = "GESMES/TS";
    /** Maximum number of characters in one FTX text component. */
    private static final int MAX_FTX_COMPONENT_LENGTH = 70;

    /** Naming, preferences and logging for this component. */
    protected final ComponentHelper componentHelper;

    /** Attachment scope of the REL segment written last in this message. */
    protected String previousAttachmentScope;
    /** Key of the attribute ARR segment written last in this message. */
    protected String previousKey;
    /** Period of the attribute ARR segment written last in this message. */
    protected String previousPeriod;
    /** Period format of the attribute ARR segment written last in this message. */
    protected String previousPeriodFormat;
    /** Whether the FNS segment of the current message is still to be written. */
    protected boolean haveNotWrittenFNS;

    /** Name of the output file. */
    private final String filename;
    /** Writer on the output file. */
    private final Writer writer;
    /** Escaping and truncating buffer on the writer. */
    private final EDIFACTWriteBuffer buffer;
    /** The message format named in the UNB segment. */
    private final String format;
    /** Whether the frequency dimension is written as such (GESMES/TS). */
    private final boolean isGesmesTS;
    /** Whether the output has been closed. */
    private boolean closed;

    /** Number of messages written in the current interchange. */
    private int messageCounter;
    /** Number of segments written in the current message. */
    private int segmentCounter;
    /** Key family of the current data message; <code>null</code> if unknown. */
    private KeyFamily keyFamily;

    /** Creates a new writer.
      *
      * @param name the name of this object for logging and preferences
      * @param filename the name of the file to write; if <code>null</code>,
      *        the preference "destination" is used
      * @throws IOException if the output file cannot be created
      * @throws NullPointerException if there is no file name and no "destination" preference
      */
    public EDIFACTUnlimitedWriter(String name, String filename) throws IOException {
        componentHelper = new ComponentHelper(name, this);
        // An explicit file name wins over the "destination" preference.
        this.filename = (filename != null)
            ? filename
            : componentHelper.getPreference("destination", null);
        if (this.filename == null) {
            String desc = "No preference variable \"destination\" found to determine the output file.";
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                "EDIFACTUnlimitedWriter()", desc);
            throw new NullPointerException(desc);
        }
        format = componentHelper.getPreference("format", GESMES_TS);
        isGesmesTS = GESMES_TS.equals(format);
        // UNOC is ISO 8859-1, which maps each character to exactly one byte.
        writer = new OutputStreamWriter(new FileOutputStream(this.filename), "ISO8859-1");
        buffer = new EDIFACTWriteBuffer(writer, componentHelper);
        messageCounter = 0;
        segmentCounter = 0;
        resetAttributeSection();
    }

    /** Creates a new writer on the file named by the preference "destination".
      * @param name the name of this object for logging and preferences
      * @throws IOException if the output file cannot be created
      */
    public EDIFACTUnlimitedWriter(String name) throws IOException {
        this(name, null);
    }

    /** Flushes the output and closes the file. Further calls do nothing. */
    public void close() {
        // Callers such as EaacsFacade may close a writer twice.
        if (closed) {
            return;
        }
        closed = true;
        try {
            componentHelper.logger.log(Level.FINE, componentHelper.logName, "close()", "Closing");
            setActive(false);
            buffer.close();
            writer.close();
        } catch (IOException ioe) {
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "close()",
                "Closing failed.", ioe);
        }
    }

    /** Writes the UNA and UNB segments. */
    public void handle(InterchangeBegin interchangeBegin) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle( InterchangeBegin )",
            "Processing InterchangeBegin", interchangeBegin);
        try {
            messageCounter = 0;
            // The service string advice holds separators and the release character themselves, so
            // it bypasses escaping and truncation.
            buffer.writeUntruncated("UNA:+.? '");
            buffer.newLine();
            buffer.writeRaw("UNB+UNOC:3+");
            buffer.writeEscaped(interchangeBegin.getSender());
            buffer.writeRaw('+');
            buffer.writeEscaped(interchangeBegin.getReceiver());
            buffer.writeRaw('+');
            // "yyMMdd:HHmm": the colon separates date and time.
            buffer.writeRaw(interchangeBegin.getPreparationDateTime());
            buffer.writeRaw('+');
            buffer.writeEscaped(interchangeBegin.getIref());
            buffer.writeRaw("++");
            buffer.writeEscaped(format);
            if (interchangeBegin.isTest()) {
                buffer.writeRaw("++++1");
            }
            endSegment();
        } catch (IOException ioe) {
            outputProblem("handle( InterchangeBegin )", ioe);
        }
    }

    /** Writes the UNZ segment. */
    public void handle(InterchangeEnd interchangeEnd) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle( InterchangeEnd )",
            "Processing InterchangeEnd", interchangeEnd);
        try {
            buffer.writeRaw("UNZ+");
            buffer.writeRaw(messageCounter);
            buffer.writeRaw('+');
            buffer.writeEscaped(interchangeEnd.getIref());
            endSegment();
        } catch (IOException ioe) {
            outputProblem("handle( InterchangeEnd )", ioe);
        }
    }

    /** Writes the message header: UNH, BGM, the parties and contacts and,
      * for a data message, the data set header.
      */
    public void handle(MessageBegin messageBegin) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle( MessageBegin )",
            "Processing MessageBegin", messageBegin);
        ++messageCounter;
        // UNH is the first segment the UNT count includes.
        segmentCounter = 0;
        resetAttributeSection();
        keyFamily = null;
        try {
            buffer.writeRaw("UNH+");
            buffer.writeEscaped(messageBegin.getMref());
            buffer.writeRaw("+GESMES:2:1:E6");
            endSegment();
            buffer.writeRaw("BGM+");
            buffer.writeEscaped(messageBegin.getFunction());
            endSegment();
            buffer.writeRaw("NAD+Z02+");
            buffer.writeEscaped(messageBegin.getMaintenanceAgencyId());
            endSegment();
            buffer.writeRaw("NAD+MR+");
            buffer.writeEscaped(messageBegin.getReceiver());
            endSegment();
            buffer.writeRaw("NAD+MS+");
            buffer.writeEscaped(messageBegin.getSender());
            endSegment();
            if (!"".equals(messageBegin.getIdentity())) {
                buffer.writeRaw("IDE+10+");
                buffer.writeEscaped(messageBegin.getIdentity());
                endSegment();
            }
            for (Iterator contacts = messageBegin.contactIterator(); contacts.hasNext();) {
                Contact contact = (Contact) contacts.next();
                buffer.writeRaw("CTA+");
                buffer.writeEscaped(contact.getFunction());
                buffer.writeRaw('+');
                buffer.writeEscaped(contact.getIdentity());
                buffer.writeRaw(':');
                buffer.writeEscaped(contact.getName());
                endSegment();
                for (Iterator channels = contact.channelIterator(); channels.hasNext();) {
                    ContactChannel channel = (ContactChannel) channels.next();
                    buffer.writeRaw("COM+");
                    buffer.writeEscaped(channel.getNumber());
                    buffer.writeRaw(':');
                    buffer.writeEscaped(channel.getType());
                    endSegment();
                }
            }
            // Structural definitions have no data set header.
            if (!messageBegin.isStatisticalDefinitions()) {
                buffer.writeRaw("DSI+");
                buffer.writeEscaped(messageBegin.getDataSetId());
                endSegment();
                buffer.writeRaw("STS+3+");
                buffer.writeEscaped(messageBegin.getAction());
                endSegment();
                buffer.writeRaw("DTM+242:");
                buffer.writeEscaped(messageBegin.getExtractionDateTime());
                buffer.writeRaw(":203");
                endSegment();
                if (!"".equals(messageBegin.getReportingPeriod())) {
                    buffer.writeRaw("DTM+Z02:");
                    buffer.writeEscaped(messageBegin.getReportingPeriod());
                    buffer.writeRaw(':');
                    buffer.writeEscaped(messageBegin.getReportingPeriodFormat());
                    endSegment();
                }
                buffer.writeRaw("IDE+5+");
                buffer.writeEscaped(messageBegin.getKeyFamilyId());
                endSegment();
                buffer.writeRaw("GIS+AR3");
                endSegment();
                buffer.writeRaw("GIS+1:::-");
                endSegment();
                // The key family tells coded from uncoded attributes.
                MaintenanceAgency agency =
                    Metabase.getMetabase().getMaintenanceAgency(messageBegin.getMaintenanceAgencyId());
                if (agency != null) {
                    keyFamily = agency.getKeyFamily(messageBegin.getKeyFamilyId());
                }
                if (keyFamily == null) {
                    componentHelper.logger.log(Level.WARNING, componentHelper.logName,
                        "handle( MessageBegin )", "Key family \"" + messageBegin.getKeyFamilyId()
                        + "\" of maintenance agency \"" + messageBegin.getMaintenanceAgencyId()
                        + "\" is unknown. Attributes are written as uncoded.");
                }
            }
        } catch (IOException ioe) {
            outputProblem("handle( MessageBegin )", ioe);
        }
    }

    /** Writes the UNT segment, which counts the segments of the message. */
    public void handle(MessageEnd messageEnd) {
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle( MessageEnd )",
            "Processing MessageEnd", messageEnd);
        try {
            buffer.writeRaw("UNT+");
            // The UNT segment counts itself.
            buffer.writeRaw(segmentCounter + 1);
            buffer.writeRaw('+');
            buffer.writeEscaped(messageEnd.getMref());
            endSegment();
        } catch (IOException ioe) {
            outputProblem("handle( MessageEnd )", ioe);
        }
    }

    /** Writes a code list: VLI, then CDV and FTX for each code. */
    public void handle(CodeList codeList) {
        componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle( CodeList )",
            "Writing CodeList", codeList);
        try {
            buffer.writeRaw("VLI+");
            buffer.writeEscaped(codeList.getId());
            buffer.writeRaw("+++");
            buffer.writeEscaped(codeList.getName());
            endSegment();
            Iterator descriptions = codeList.codeDescriptionIterator();
            for (Iterator values = codeList.codeValueIterator(); values.hasNext();) {
                buffer.writeRaw("CDV+");
                buffer.writeEscaped((String) values.next());
                endSegment();
                writeFTX((String) descriptions.next(), 5);
            }
        } catch (IOException ioe) {
            outputProblem("handle( CodeList )", ioe);
        }
    }

    /** Writes a statistical concept: STC and FTX. */
    public void handle(StatisticalConcept statisticalConcept) {
        componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle( StatisticalConcept )",
            "Writing StatisticalConcept", statisticalConcept);
        try {
            buffer.writeRaw("STC+");
            buffer.writeEscaped(statisticalConcept.getId());
            endSegment();
            writeFTX(statisticalConcept.getName(), 1);
        } catch (IOException ioe) {
            outputProblem("handle( StatisticalConcept )", ioe);
        }
    }

    /** Writes a key family: ASI and FTX, then SCD, ATT and IDE for each component. */
    public void handle(KeyFamily keyFamily) {
        componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle( KeyFamily )",
            "Writing KeyFamily", keyFamily);
        try {
            buffer.writeRaw("ASI+");
            buffer.writeEscaped(keyFamily.getId());
            endSegment();
            writeFTX(keyFamily.getName(), 1);
            for (Iterator components = keyFamily.componentIterator(); components.hasNext();) {
                KeyFamilyComponent component = (KeyFamilyComponent) components.next();
                buffer.writeRaw("SCD+");
                if (isGesmesTS && component.isFrequencyDimension()) {
                    buffer.writeRaw(KeyFamilyComponent.FREQUENCY_DIMENSION);
                } else if (!isGesmesTS && KeyFamilyComponent.FREQUENCY_DIMENSION.equals(component.getConceptType())) {
                    // GESMES/CB knows no frequency dimension type.
                    buffer.writeRaw(KeyFamilyComponent.KEY_STRUCTURE_DIMENSION);
                } else {
                    buffer.writeEscaped(component.getConceptType());
                }
                buffer.writeRaw('+');
                buffer.writeEscaped(component.getConceptId());
                buffer.writeRaw("++++:");
                buffer.writeEscaped(component.getPosition());
                endSegment();
                buffer.writeRaw("ATT+3+5+:::");
                buffer.writeEscaped(component.getFormat());
                endSegment();
                // Usage status and attachment level come as a pair.
                if (!"".equals(component.getUsageStatus()) || !"".equals(component.getAttachmentLevel())) {
                    buffer.writeRaw("ATT+3+35+");
                    buffer.writeEscaped(component.getUsageStatus());
                    buffer.writeRaw(":USS");
                    endSegment();
                    buffer.writeRaw("ATT+3+32+");
                    buffer.writeEscaped(component.getAttachmentLevel());
                    buffer.writeRaw(":ALV");
                    endSegment();
                }
                if (component.isCoded()) {
                    buffer.writeRaw("IDE+1+");
                    buffer.writeEscaped(component.getCodeListId());
                    endSegment();
                }
            }
        } catch (IOException ioe) {
            outputProblem("handle( KeyFamily )", ioe);
        }
    }

    /** Writes a time series as one ARR segment holding the key, the period and all observations. */
    public void handle(TimeSeries timeSeries) {
        componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle( TimeSeries )",
            "Writing TimeSeries", timeSeries);
        try {
            buffer.writeRaw("ARR++");
            writeKey(timeSeries.getKey());
            buffer.writeRaw(':');
            buffer.writeEscaped(timeSeries.getPeriod());
            buffer.writeRaw(':');
            buffer.writeEscaped(timeSeries.getPeriodFormat());
            boolean first = true;
            for (Iterator observations = timeSeries.observationIterator(); observations.hasNext();) {
                Observation observation = (Observation) observations.next();
                if (first) {
                    // Kept even before an empty first observation, which the following '+'
                    // would otherwise drop.
                    buffer.writeUntruncated(":");
                    first = false;
                } else {
                    buffer.writeRaw('+');
                }
                buffer.writeEscaped(observation.getValue());
                buffer.writeRaw(':');
                buffer.writeEscaped(observation.getStatus());
                buffer.writeRaw(':');
                buffer.writeEscaped(observation.getConfidentiality());
                buffer.writeRaw(':');
                buffer.writeEscaped(observation.getPreBreakValue());
            }
            endSegment();
        } catch (IOException ioe) {
            outputProblem("handle( TimeSeries )", ioe);
        }
    }

    /** Writes an attribute in the attribute section: FNS before the first one,
      * REL when the scope changes, ARR when the key or period changes,
      * then IDE and CDV or FTX.
      */
    public void handle(Attribute attribute) {
        componentHelper.logger.log(Level.FINER, componentHelper.logName, "handle( Attribute )",
            "Writing Attribute", attribute);
        try {
            String key = attribute.getKey();
            String period = attribute.getPeriod();
            String periodFormat = attribute.getPeriodFormat();
            // The scope follows from what the attribute is attached to.
            String scope = "".equals(key)
                ? Attribute.DATA_SET_SCOPE
                : ("".equals(period) ? Attribute.SERIES_OR_SIBLING_SCOPE : Attribute.OBSERVATION_SCOPE);
            if (haveNotWrittenFNS) {
                buffer.writeRaw("FNS+Attributes:10");
                endSegment();
                haveNotWrittenFNS = false;
            }
            boolean newREL = !scope.equals(previousAttachmentScope);
            if (newREL) {
                buffer.writeRaw("REL+Z01+");
                buffer.writeRaw(scope);
                endSegment();
                previousAttachmentScope = scope;
            }
            if (newREL || !key.equals(previousKey) || !period.equals(previousPeriod)
                || !periodFormat.equals(previousPeriodFormat)) {
                buffer.writeRaw("ARR+");
                if (Attribute.DATA_SET_SCOPE.equals(scope)) {
                    buffer.writeRaw(0);
                } else if (Attribute.OBSERVATION_SCOPE.equals(scope)) {
                    // The period and its format count as two further dimensions.
                    buffer.writeRaw(attribute.getKeyLength() + 2);
                    buffer.writeRaw('+');
                    writeKey(key);
                    buffer.writeRaw(':');
                    buffer.writeEscaped(period);
                    buffer.writeRaw(':');
                    buffer.writeEscaped(periodFormat);
                } else {
                    buffer.writeRaw(attribute.getKeyLength());
                    buffer.writeRaw('+');
                    writeKey(key);
                }
                endSegment();
                previousKey = key;
                previousPeriod = period;
                previousPeriodFormat = periodFormat;
            }
            KeyFamilyComponent component = (keyFamily != null) ? keyFamily.getComponent(attribute.getName()) : null;
            boolean coded = component != null && component.isCoded();
            buffer.writeRaw("IDE+");
            buffer.writeRaw(coded ? Attribute.CODED : Attribute.UNCODED);
            buffer.writeRaw('+');
            buffer.writeEscaped(attribute.getName());
            endSegment();
            // An empty value, as in a delete message, gets no CDV or FTX.
            if (!"".equals(attribute.getValue())) {
                if (coded) {
                    buffer.writeRaw("CDV+");
                    buffer.writeEscaped(attribute.getValue());
                    endSegment();
                } else {
                    writeFTX(attribute.getValue(), 5);
                }
            }
        } catch (IOException ioe) {
            outputProblem("handle( Attribute )", ioe);
        }
    }

    /** Resets the state of the attribute section for a new message. */
    private void resetAttributeSection() {
        haveNotWrittenFNS = true;
        previousAttachmentScope = "";
        previousKey = "";
        previousPeriod = "";
        previousPeriodFormat = "";
    }

    /** Writes a key with its dimension values as components. */
    private void writeKey(String key) throws IOException {
        int length = key.length();
        for (int i = 0; i < length; i++) {
            char c = key.charAt(i);
            if (c == TimeSeries.KEY_SEPARATOR) {
                buffer.writeRaw(':');
            } else {
                buffer.writeEscaped(c);
            }
        }
    }

    /** Writes a text in as many FTX segments as needed. Each segment holds at
      * most <code>componentCount</code> components of at most 70 characters,
      * release characters included; an escaped character is never split.
      * Blanks that would end a segment before more text follows are moved to
      * the start of the next segment.
      *
      * @param text the text to write
      * @param componentCount the maximum number of components per segment
      */
    private void writeFTX(String text, int componentCount) throws IOException {
        int length = text.length();
        int pos = 0;
        do {
            int segmentStart = pos;
            buffer.writeRaw("FTX+ACM+++");
            for (int i = 0; i < componentCount && pos < length; i++) {
                if (i > 0) {
                    buffer.writeRaw(':');
                }
                int start = pos;
                int width = 0;
                while (pos < length) {
                    int w = isSpecial(text.charAt(pos)) ? 2 : 1;
                    if (width + w > MAX_FTX_COMPONENT_LENGTH) {
                        break;
                    }
                    width += w;
                    pos++;
                }
                if (i == componentCount - 1 && pos < length) {
                    int end = pos;
                    while (end > start && text.charAt(end - 1) == ' ') {
                        end--;
                    }
                    // A segment of nothing but blanks keeps them, so that each segment moves on.
                    if (end > segmentStart) {
                        pos = end;
                    }
                }
                buffer.writeEscaped(text, start, pos);
            }
            endSegment();
        } while (pos < length);
    }

    /** @return whether the character is written with a release character */
    private static boolean isSpecial(char c) {
        return c == ':' || c == '+' || c == '\'' || c == '?';
    }

    /** Ends a segment, starts a new line and counts the segment. */
    private void endSegment() throws IOException {
        buffer.writeRaw('\'');
        buffer.newLine();
        ++segmentCounter;
    }

    /** Logs an output problem and closes this writer. */
    private void outputProblem(String method, IOException ioe) {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName, method, "Output problem.", ioe);
        close();
    }
}
