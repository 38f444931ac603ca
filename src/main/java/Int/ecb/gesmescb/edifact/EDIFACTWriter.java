package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.SerialReader;
import Int.ecb.gesmescb.event.SerialWriter;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.logging.Level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A time series writer that splits ARRs at the maximum size allowed,
  * and by default postpones writing attributes until the message ends.
  *
  * <p>Configuration options for syntax control:
  * <dl>
  *   <dt>postponeAttributes (default is "true")
  *   <dd>by default all attributes are kept in a temporary file until the message ends.
  *       if you set this option to "false", they are written as they arrive.
  * </dl>
  */
public class EDIFACTWriter extends EDIFACTUnlimitedWriter {
    /**
     * When true, attributes are buffered in a temporary file and only written when the message
     * ends. Otherwise they are written as they arrive.
     */
    private final boolean postponeAttributes;
    private final File attributeTempFile;
    private SerialWriter attributeTempWriter;

    /** Counts the ARR segments written, for ARR-splitting. */
    private int arrCounter;
    /** Counts the attributes written for the current ARR, for IDE-splitting. */
    private int ideCounter;

    /** Creates a new writer node that will call methods on the next object
      * in the chain, using the specified name.
      *
      * @param nm the name of this object for logging and monitoring
      * @param fileName the name of the file to write
      * @throws IOException if the output or temporary file cannot be created
      */
    public EDIFACTWriter(String nm, String fileName) throws IOException {
        super(nm, fileName);
        // Any value other than "false" (in any case) keeps attributes postponed, including a
        // misspelt value.
        postponeAttributes = !"false".equalsIgnoreCase(
            componentHelper.getPreference("postponeAttributes", "true"));
        if (postponeAttributes) {
            // Created once per writer and reused for every message. Each MessageBegin opens a new
            // SerialWriter on the same path.
            attributeTempFile = File.createTempFile("attributes", ".gesmes.serial");
            // Covers the case where close() is never called. close() deletes the file sooner.
            attributeTempFile.deleteOnExit();
        } else {
            attributeTempFile = null;
        }
        arrCounter = 0;
        ideCounter = 0;
    }

    /** Creates a new writer node that will call methods on the next object
      * in the chain, without an output file name.
      * @param nm the name of this object for logging and monitoring
      * @throws IOException if the output or temporary file cannot be created
      */
    public EDIFACTWriter(String nm) throws IOException {
        this(nm, null);
    }

    /** Cleans up after processing. */
    public void close() {
        if (attributeTempFile != null) {
            attributeTempFile.delete();
        }
        super.close();
    }

    /** Processes the start of a message. */
    public void handle(MessageBegin msgBegin) {
        if (postponeAttributes) {
            try {
                // Opened per message, so only this message's attributes are read back at its end.
                attributeTempWriter = new SerialWriter("attributeTempWriter", attributeTempFile.getPath());
            } catch(IOException ioe) {
                componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle(MessageBegin)",
                    "Output problem when opening temporary file to write attributes.", ioe);
            }
        }
        super.handle(msgBegin);
    }

    /** Processes the end of a message.
      * Reads in all the attributes and writes them to the output.
      */
    public void handle(MessageEnd msgEnd) {
        if (postponeAttributes) {
            // Closed before the same file is reopened for reading, so everything written for this
            // message can be read back.
            attributeTempWriter.close();
            try {
                SerialReader attributeTempReader =
                    new SerialReader("attributeTempReader", attributeTempFile.getPath());
                // Attributes are written before super.handle(msgEnd), so they still land inside
                // this message, after all of its series.
                while (attributeTempReader.hasNext()) {
                    Attribute attribute = (Attribute) attributeTempReader.next();
                    writeAttribute(attribute);
                }
                attributeTempReader.close();
            } catch(IOException ioe) {
                componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle(MessageEnd)",
                    "Output problem when opening temporary file to read attributes.", ioe);
            }
        }
        super.handle(msgEnd);
    }

    /** Processes a time series.
      * Splits it into sections of at most MAX_OBS observations,
      * dropping leading and trailing empty observations.
      */
    public void handle(TimeSeries series) {
        Iterator obsIter = series.observationIterator();
        if (obsIter.hasNext()) {
            // At most 9999 periods per ARR. Empty periods held back between values count toward
            // this limit.
            final int MAX_OBS = 9999;

            RegularInterval tsi = series.getInterval();
            Iterator tiIter = tsi.iterator();
            // Observations and periods advance in step. Splitting stops when either runs out.
            while (obsIter.hasNext() && tiIter.hasNext()) {
                List moreObs = new ArrayList(MAX_OBS);
                RegularInterval moreTi = null;
                // Counts empties seen after the first value. They are written only when another
                // value follows, so leading empties never start a chunk and trailing ones are
                // dropped.
                int skip = 0;
                while (obsIter.hasNext() && tiIter.hasNext() &&
                       moreObs.size() + skip < MAX_OBS) {
                    Observation obs = (Observation) obsIter.next();
                    RegularInterval ti = (RegularInterval) tiIter.next();
                    if (obs.isEmpty()) {
                        if (moreTi != null) {
                            skip += 1;
                        }
                    } else {
                        if (moreTi == null) {
                            moreTi = ti;
                        }
                        while (skip > 0) {
                            moreObs.add(Observation.EMPTY_OBSERVATION);
                            skip -= 1;
                        }
                        moreObs.add(obs);
                    }
                }
                // A chunk that held only empties produces no ARR.
                if (moreTi != null) {
                    // The chunk is rebuilt from its first non-empty period. For example, 2002–2006
                    // with the first and last empty gives begin 2003 and 3 observations.
                    RegularInterval ti1 = new GregorianRegularInterval(
                        moreTi.getFrequency(), moreTi.getBegin(), moreObs.size());
                    TimeSeries series1 = new TimeSeries(series.getKey(), ti1, moreObs);
                    super.handle(series1);
                }
            }
        } else {
            // A series with no observations is passed on unchanged.
            super.handle(series);
        }
    }

    /** Processes association between attribute and object. */
    public void handle(Attribute attribute) {
        if (postponeAttributes) {
            // While postponing, writeAttribute runs only at message end, after the counters have
            // been reset by the FNS check.
            attributeTempWriter.handle(attribute);
        } else {
            writeAttribute(attribute);
        }
    }

    /** Writes an attribute, forcing a new ARR or REL when the counters reach their limits. */
    private void writeAttribute(Attribute attribute) {
        final int MAX_ARR = 9999;
        final int MAX_IDE = 9999;

        // These are read before super.handle updates them. Comparing before and after shows
        // whether the attribute joined the current ARR, started a new ARR in the same REL, or
        // started a new REL.
        String entryAttachmentScope = previousAttachmentScope;
        String entryKey = previousKey;
        String entryPeriod = previousPeriod;
        String entryPeriodFormat = previousPeriodFormat;

        // Nothing has been written in the attribute section yet, so no ARR or IDE has been
        // counted.
        if (haveNotWrittenFNS) {
            arrCounter = 0;
            ideCounter = 0;
        }

        super.handle(attribute);

        // Same scope means the same REL. Same key, period and format means another IDE in the
        // current ARR.
        if (entryAttachmentScope.equals(previousAttachmentScope)) {
            if (entryKey.equals(previousKey) &&
                entryPeriod.equals(previousPeriod) &&
                entryPeriodFormat.equals(previousPeriodFormat)) {
                ideCounter += 1;
                // At 9999 IDEs the stored key is replaced, so the next attribute cannot match it
                // and opens a new ARR.
                if (ideCounter >= MAX_IDE) {
                    // will not match anything unless entryKey is "<new>"
                    previousKey = "<new>";
                }
            } else {
                arrCounter += 1;
                // At 9999 ARRs the stored scope is replaced, so the next attribute opens a new
                // REL.
                if (arrCounter >= MAX_ARR) {
                    // will not match anything unless entryAttachmentScope is "<new>"
                    previousAttachmentScope = "<new>";
                }
                ideCounter = 1;
            }
        } else {
            // A new REL starts with this attribute as its first ARR and first IDE.
            arrCounter = 1;
            ideCounter = 1;
        }
    }
}
