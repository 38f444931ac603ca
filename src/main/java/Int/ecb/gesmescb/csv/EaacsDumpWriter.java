package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Writes time series to the EAACS dump file format.
 * Writes EAACS with headers.
 */
public class EaacsDumpWriter
extends GESMESCBEventListenerAdapter
implements Named, DataListener, GESMESCBWriter
{
  /** ComponentHelper providing name and logging services. */
  protected final ComponentHelper componentHelper;

  // PREFERENCE parameters
  /** Name of the file to write output to. */
  private final String filename;

  // INPUT parameters
  /** Writer to write to. */
  private final Writer writer;
  /** The file format indicates if there have been any writes of data already. */
  private boolean hasWrittenColumnHeader;
  /** Flag to indicate we are processing a delete.  */
  private boolean isDeleteMessage;

  /**
   * Creates a new writer.
   * The name of the component is provided by the configuration mechanism
   * activating the new component.
   * @param name Required to configure the component.
   * @param filename If the file name is known it is passed at construction.
   *   Otherwise it is read from the configuration file.
   * @throws IOException On trouble to open the output.
   */
  public EaacsDumpWriter(final String name, String filename)
    throws IOException
  {
    this.componentHelper = new ComponentHelper(name,this);
    // An explicit file name takes precedence over the "destination" preference.
    this.filename = filename != null
      ? filename
      : componentHelper.getPreference("destination",null);

    // Without a file name the constructor logs and throws before any file is opened.
    if (this.filename==null) {
      final String desc =
        "No preference variable \"destination\" found to determine "+
          "the output file.";

      componentHelper.logger.log(
          Level.SEVERE,componentHelper.logName,"EaacsDumpWriter()",
          "No preference variable \"destination\" found to determine "+
          "the output file.");

      throw new NullPointerException(
          "No preference variable \"destination\" found to determine "+
          "the output file.");
    }

    // FileWriter creates or overwrites the file. Output is buffered and reaches the file only on
    // flush or close.
    this.writer = new BufferedWriter(new FileWriter(this.filename));
    hasWrittenColumnHeader = false;
    isDeleteMessage = false;
  }

  /**
   * Creates a new writer.
   * The name of the component is provided by the configuration mechanism
   * activating the new component.
   * @throws IOException On trouble to open the output.
   * @param name Configuration name of the file dumper.
   */
  public EaacsDumpWriter(final String name)
      throws IOException
  {
    this(name,null);
  }

  // ---------------------------------------------------------------------------
  // Named implementation.
  // ---------------------------------------------------------------------------

  public String getName() {
    return componentHelper.name;
  }

  // ---------------------------------------------------------------------------
  // DataListener implementation.
  // ---------------------------------------------------------------------------

  public void handle(InterchangeBegin interchangeBegin) {
    componentHelper.logger.log(
        Level.FINE,componentHelper.logName,"handle( InterchangeBegin )",
        "Received InterchangeBegin",interchangeBegin);
  }

  public void handle(InterchangeEnd interchangeEnd) {
    componentHelper.logger.log(
        Level.FINE,componentHelper.logName,"handle( InterchangeEnd )",
        "Received InterchangeEnd",interchangeEnd);
  }

  public void handle(MessageBegin messageBegin) {
    componentHelper.logger.log(
        Level.FINE,componentHelper.logName,"handle( MessageBegin )",
        "Received MessageBegin",messageBegin);

    // The flag is assigned here and remembered for the time series that follow. A delete message
    // writes nothing.
    if (isDeleteMessage = messageBegin.isDeleteAction()) {
      componentHelper.logger.log(
          Level.WARNING,componentHelper.logName,"handle( MessageBegin )",
          "Message \""+messageBegin.getMref()+
            "\" is a delete message and will be ignored.",
          messageBegin);
    } else {
      // The header is written once per writer, and later messages append under it. If writing
      // fails, the flag stays false and the next message tries again.
      if (! hasWrittenColumnHeader) {
        try {
          writer.write("\"A\" \"Q1\" \"Q2\" \"Q3\" \"Q4\"\n");
          hasWrittenColumnHeader = true;

        } catch (IOException e) {
          componentHelper.logger.log(
              Level.WARNING,componentHelper.logName,"handle( MessageBegin )",
              "Problem writing column header "+e,messageBegin);
        }
      } else {
        componentHelper.logger.log(
            Level.WARNING,componentHelper.logName,"handle( MessageBegin )",
            "More than one message.",messageBegin);
      }

    }
  }

  public void handle(MessageEnd messageEnd) {
    componentHelper.logger.log(
        Level.FINE,componentHelper.logName,"handle( MessageEnd )",
        "Received MessageEnd",messageEnd);
  }

  public void handle(TimeSeries timeSeries) {
    // Series belonging to a delete message are skipped entirely.
    if (isDeleteMessage) {
      componentHelper.logger.log(
          Level.FINER,componentHelper.logName,"handle( TimeSeries )",
          "Ignoring TimeSeries deletion",timeSeries);
      return;
    }

    final String key = timeSeries.getKey();
    componentHelper.logger.log(
        Level.FINER,componentHelper.logName,"handle( TimeSeries )",
        "Writing TimeSeries "+key,timeSeries);

    try {
      // Write the key information into one column
      for (final Iterator it = new KeyTokenizer(key);it.hasNext();) {
        // The whole key goes on one line, with each part quoted and separated by a single space.
        final String value = (String) it.next();
        writer.write('"');
        writer.write(value);
        writer.write('"');

        if (it.hasNext()) {
          writer.write(' ');
        }
      }

      writer.write('\n');

      final RegularInterval interval = timeSeries.getInterval();

      // 602 and 608 are the frequency codes handled here, annual and quarterly as marked below.
      // Any other frequency writes only the key line.
      switch (interval.getFrequency()) {
        // One value per year
        case 602:

          // Periods and observations are walked in step and stop at the shorter. An empty
          // observation writes no line. A year 2003 with value 1.5 gives "2003" 1.5.
          for (Iterator periods = interval.iterator(),
                        observations = timeSeries.observationIterator();
               periods.hasNext() && observations.hasNext();) {
            RegularInterval period = (RegularInterval) periods.next();
            Observation observation = (Observation) observations.next();

            if (!observation.isEmpty()) {
              final int currentYear = period.getFirstPeriodYear();

              // Write the year
              writer.write('"');
              writer.write(Integer.toString(currentYear));
              writer.write('"');

              // Always write the value after the year
              writer.write(' ');
              writer.write(observation.getValue());
              writer.write('\n');
            }
          }
          break;

        // Four quarterly values per year
        case 608:

          final String[] values = new String[4];
          // MIN_VALUE means no year is buffered yet.
          int lastYear = Integer.MIN_VALUE;

          for (Iterator periods = interval.iterator(),
                        observations = timeSeries.observationIterator();
               periods.hasNext() && observations.hasNext();) {
            RegularInterval period = (RegularInterval) periods.next();
            Observation observation = (Observation) observations.next();

            if (!observation.isEmpty()) {
              final int currentYear = period.getFirstPeriodYear();

              // If there is a new year record we must push the old one out of
              // the door.
              if (0 <= lastYear && currentYear != lastYear) {
                // A year is flushed when a non-empty observation for another year arrives. If a
                // year appears again later, it is written as a separate line.
                writeValues(lastYear,values);
                Arrays.fill(values,null);
              }

              // Write the value
              values[period.getFirstPeriodIndex()] = observation.getValue();
              lastYear = currentYear;
            }
          }

          // The last buffered year is flushed here. If every observation was empty, nothing
          // follows the key line.
          if (0 <= lastYear) writeValues(lastYear,values);
          break;

        default:
          componentHelper.logger.log(
              Level.SEVERE,componentHelper.logName,"handle( TimeSeries )",
              "Time series reports over an interval ("+interval+") with"+
              " a frequency not implemented for EAACS",timeSeries);
      }

    } catch (IOException ioe) {
      componentHelper.logger.log(
          Level.SEVERE,componentHelper.logName,"handle( TimeSeries )",
          "Output problem.",ioe);

      // After an output failure the writer is closed and the component made inactive.
      close();
    }
  }

  public void handle( Attribute attribute ) {
    // Just log this ignorance.
    componentHelper.logger.log(
        Level.FINER,componentHelper.logName,"handle( Attribute )",
        "Ignoring Attribute",attribute);
  }

  /** Sets the component inactive, and terminates the output. */
  public void close() {
    try {
      componentHelper.logger.log(
          Level.FINE,componentHelper.logName,"close()",
          "Closing");

      // The component is deactivated before closing, so it stays inactive even if close throws.
      setActive(false);
      writer.close();

    } catch (IOException ioe) {
      componentHelper.logger.log(
          Level.SEVERE,componentHelper.logName,"close()",
          "Closing failed.",ioe);
    }
  }

  // ---------------------------------------------------------------------------
  // Implementation
  // ---------------------------------------------------------------------------

  private void writeValues(int year, String[] values)
    throws IOException
  {
    // Write the year
    writer.write('"');
    writer.write(Integer.toString(year));
    // The year is always followed by one fixed "#Mi" before the quarterly entries.
    writer.write("\" #Mi");

    // Write values up to the last one present, marking gaps as missing.
    int count = 0;
    // The first period index must lie between 0 and 3, or storing the value fails.
    for (int i=0;i<values.length;i++) {
      if (null != values[i]) count++;
    }

    // Entries are written up to the last present quarter, so trailing gaps are omitted. For
    // example, {null,"2",null,"4"} gives "2003" #Mi #Mi 2 #Mi 4.
    for (int i=0;0<count;i++) {
      writer.write(' ');

      if (null != values[i]) {
        writer.write(values[i]);
        count--;
      } else {
        writer.write("#Mi");
      }
    }

    writer.write('\n');
  }
}
