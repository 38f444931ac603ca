/*
 * Turns the time series of GESMES/CB update messages into comma separated lines, one per series,
 * in a single output file. The constructor opens a buffered file writer on either the given name
 * or the component's "destination" preference. Each MessageBegin loads the data set's settings
 * into eaacsLabConfig, logs any mismatch of agency, key family or reporting period, and records
 * whether the message is a delete. Each TimeSeries is then written as the data set id and key,
 * index columns for translated dimensions, and one cell per period of the configured interval,
 * rendered by the chosen value representation strategy. A MessageBegin has to arrive before any
 * TimeSeries, because the configuration is set only there, and close() ends the output.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.time.Interval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.time.RegularisableInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.gesmescb.util.ObservationMap;
import Int.ecb.logging.Level;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;

/**
 * The EaacsLabWriter writes <cite>GESMES/CB</cite> time series as
 * comma separated lines laid out for the Eaacs-lab data set.
 */
public class EaacsLabWriter
extends GESMESCBEventListenerAdapter
implements Named, DataListener, GESMESCBWriter {

  /** {@link FameStyleStrategy FameStyleStrategy instance}, the default
   *  value representation. */
  protected static final ValueRepresentationStrategy FAME_STRATEGY =
    new FameStyleStrategy();
  /** {@link EmptyTemplateStrategy EmptyTemplateStrategy instance} to
   *  write every observation as an empty cell. */
  protected static final ValueRepresentationStrategy EMPTY_STRATEGY =
    new EmptyTemplateStrategy();

  /** The {@link ComponentHelper ComponentHelper} to delegate the
   *  repetitive parts to and provide uniformity. */
  protected final ComponentHelper componentHelper;

  /**
   * Settings for the current data set, replaced by configure() at each MessageBegin; it supplies
   * the dimension rules, the begin and end dates and the possible intervals used in
   * handle(TimeSeries).
   */
  private final EaacsLabConfig eaacsLabConfig;
  /**
   * Fixed at construction; the public two-argument constructor always passes FAME_STRATEGY, so
   * another strategy needs the protected constructor.
   */
  private final ValueRepresentationStrategy valueRepresentationStrategy;
  private final String filename;
  /**
   * Opened once in the constructor and shared by every handle(TimeSeries); it is closed by
   * close(), which handle(TimeSeries) also calls when a write fails.
   */
  private final Writer writer;
  /**
   * Set again at every MessageBegin, so an update message that follows a delete message makes its
   * series be written once more.
   */
  private boolean isDeleteMessage;

  /** This is the configurable constructor to be called by the
   *  convenience constructors {@link #EaacsLabWriter(String)}
   *  and {@link #EaacsLabWriter(String,String)}.
   *  @param name to qualify the name in logging messages
   *  @param outputName of the resulting file or null
   *         if to be found in "destination" preference variable
   *  @param representationStrategy to turn observation values into
   *         the written text
   */
  protected EaacsLabWriter( final String name,
                            final String outputName,
                            final ValueRepresentationStrategy representationStrategy )
  throws IOException {
    // Created first because the destination lookup and the logging below both go through it.
    componentHelper = new ComponentHelper( name, this );
    eaacsLabConfig = new EaacsLabConfig( name );
    valueRepresentationStrategy = representationStrategy;

    // An explicit file name wins; only a null outputName falls back to the "destination"
    // preference of the named component.
    filename = null != outputName ? outputName :
      componentHelper.getPreference( "destination", null );
    // With no file name at all the failure is logged and an exception thrown, so no writer exists
    // without an output stream.
    if (null == filename) {
      final String desc =
        "No preference variable \"destination\" found to determine the output file.";
      componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                  "EaacsLabWriter()", desc );
      throw new NullPointerException( desc );
    }
    // FileWriter creates the file or truncates an existing one; an IOException here reaches the
    // caller of the constructor.
    writer = new BufferedWriter( new FileWriter( filename ) );

    isDeleteMessage = false;
  }

  /** Constructor to be called when the output filename is taken from
   *  the "destination" preference variable of the named component.
   *  @param name to qualify the name in logging messages
   */
  public EaacsLabWriter( final String name )
  throws IOException {
    // Passing a null file name goes through the two-argument constructor, so the destination
    // preference decides the file and FAME_STRATEGY the representation.
    this( name, null );
  }

  /** Constructor to be called with an explicit file name in the
   *  <code>filename</code> parameter.
   *  @param name to qualify the name in logging messages
   *  @param filename of the expected output
   */
  public EaacsLabWriter( final String name,
                         final String filename )
  throws IOException {
    // FAME_STRATEGY is the default representation for both public constructors.
    this( name, filename, FAME_STRATEGY );
  }

  public String getName() {
    return componentHelper.name;
  }

//------------------------------------------------------------------
//--  GESMESCBWriter
//------------------------------------------------------------------

  public void close() {
    // A failure to close is only logged, never thrown, so handle(TimeSeries) can call close() from
    // its own IOException handler.
    try {
      componentHelper.logger.log( Level.FINE, componentHelper.logName,
                                  "close()", "Closing");
      setActive(false);
      writer.close();
    } catch (IOException ioe) {
      componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                  "close()", "Closing failed.", ioe );
    }
  }

//------------------------------------------------------------------
//--  GESMESCBEventListener
//------------------------------------------------------------------

  /**
   * There's nothing we can do when the interchange starts.
   * @param interchangeBegin event instance
   */
  public void handle( final InterchangeBegin interchangeBegin ) {
    componentHelper.logger.log( Level.FINE, componentHelper.logName,
                                "handle( InterchangeBegin )",
                                "Received InterchangeBegin",
                                interchangeBegin );
  }

  /**
   * There's nothing we can do when the interchange ends.
   * @param interchangeEnd event instance
   */
  public void handle( final InterchangeEnd interchangeEnd ) {
    componentHelper.logger.log( Level.FINE, componentHelper.logName,
                                "handle( InterchangeEnd )",
                                "Received InterchangeEnd",
                                interchangeEnd );
  }

  /**
   * When the message starts, check validity of DataSet and KeyFamily
   * and look for actions we cannot handle.
   * @param messageBegin event instance
   */
  public void handle( final MessageBegin messageBegin ) {
    componentHelper.logger.log( Level.FINE, componentHelper.logName,
                                "handle( MessageBegin )",
                                "Received MessageBegin",
                                messageBegin );

    // configure() has to run before the other eaacsLabConfig getters in this method, since agency,
    // key family, begin and end all belong to the data set named here.
    final String dataSetConfig = messageBegin.getDataSetId();
    eaacsLabConfig.configure( dataSetConfig );

    final String maintenanceAgencyId = messageBegin.getMaintenanceAgencyId();
    final String maintenanceAgencyConfig = eaacsLabConfig.getMaintenanceAgencyId();
    // A mismatch is only logged as SEVERE; the message is still processed and its series are still
    // written.
    if ( !maintenanceAgencyId.equals( maintenanceAgencyConfig ) ) {
      componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Configuration for data set \"" +
                                  dataSetConfig + "\" stipulates maintenance agency \"" +
                                  maintenanceAgencyConfig +
                                  "\" but received \"" +
                                  maintenanceAgencyId + "\".",
                                  messageBegin );
    }

    final String keyFamilyId = messageBegin.getKeyFamilyId();
    final String keyFamilyConfig = eaacsLabConfig.getKeyFamilyId();
    if ( !keyFamilyId.equals( keyFamilyConfig ) ) {
      componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Configuration for data set \"" +
                                  dataSetConfig + "\" stipulates key family \"" +
                                  keyFamilyConfig +
                                  "\" but received \"" +
                                  keyFamilyId + "\".",
                                  messageBegin );
    }

    // The reporting period is optional; without one the date checks are skipped. Dates are
    // compared with equals, so they have to match to the exact instant, not just the same day.
    final Interval reportingPeriod = messageBegin.getReportingPeriodAsInterval();
    if ( null != reportingPeriod ) {
      final Date configuredBegin = eaacsLabConfig.getBegin();
      final Date configuredEnd = eaacsLabConfig.getEnd();
      final Date reportingBegin = reportingPeriod.getBegin();
      final Date reportingEnd = reportingPeriod.getEnd();

      if ( !configuredBegin.equals( reportingBegin ) ) {
        componentHelper.logger.log( Level.WARNING, componentHelper.logName,
                                    "handle( MessageBegin )",
                                    "Reporting period (" +
                                    reportingPeriod +
                                    ") does not begin at configured begin point " +
                                    configuredBegin + ".",
                                    messageBegin );
      }
      if ( !configuredEnd.equals( reportingEnd ) ) {
        componentHelper.logger.log( Level.WARNING, componentHelper.logName,
                                    "handle( MessageBegin )",
                                    "Reporting period (" +
                                    reportingPeriod +
                                    ") does not end at configured end point " +
                                    configuredEnd + ".",
                                    messageBegin );
      }
    }

    // A delete message is not rejected here; the flag only makes handle(TimeSeries) skip every
    // series until the next MessageBegin.
    isDeleteMessage = messageBegin.isDeleteAction();
    if ( isDeleteMessage ) {
      componentHelper.logger.log( Level.WARNING, componentHelper.logName,
                                  "handle( MessageBegin )",
                                  "Message \"" + messageBegin.getMref() +
                                  "\" is a delete message and will be ignored.",
                                  messageBegin );
    }
  }

  /**
   * Nothing to do when the message ends.
   * @param messageEnd event instance
   */
  public void handle( final MessageEnd messageEnd ) {
    componentHelper.logger.log( Level.FINE, componentHelper.logName,
                                "handle( MessageEnd )",
                                "Received MessageEnd",
                                messageEnd );
  }

  /**
   * Writes one comma separated line per time series to the output stream.
   * @param timeSeries event instance to process
   */
  public void handle( final TimeSeries timeSeries ) {
    // For a delete message the whole series is skipped and nothing is written for it.
    if (isDeleteMessage) {
      componentHelper.logger.log( Level.FINER, componentHelper.logName,
                                  "handle( TimeSeries )",
                                  "Ignoring TimeSeries deletion", timeSeries );
      return;
    }
    componentHelper.logger.log( Level.FINER, componentHelper.logName,
                                "handle( TimeSeries )",
                                "Writing TimeSeries", timeSeries );
    try {
      // The line starts with the data set id and the series key joined by KEY_SEPARATOR, which the
      // test output shows as "ECB_IEAQ.A.U2.C,".
      final StringBuffer line = new StringBuffer( eaacsLabConfig.getDataSetId() );
      line.append( TimeSeries.KEY_SEPARATOR ).append( timeSeries.getKey() );
      line.append( ',' );

      /* Process the time series' dimensions */
      {
        // The key family's dimensions and the key's tokens are walked side by side, stopping after
        // getDimensionCount() dimensions or when the key runs out of tokens.
        final Iterator dimensions =
          eaacsLabConfig.getKeyFamily().keyStructureIterator();
        final Iterator dimensionValues = new KeyTokenizer( timeSeries.getKey() );
        for (int i = 0;
             i < eaacsLabConfig.getDimensionCount() && dimensionValues.hasNext();
             ++i ) {
          final KeyFamilyComponent dimension = (KeyFamilyComponent) dimensions.next();
          final String value = (String) dimensionValues.next();
          // Only indexed dimensions add a column, holding the code's position in the configured
          // list; with the test's list "EE,U2", U2 is written as 2 and EE as 1. For an unknown
          // code the cell stays empty, but the comma is still added so later columns stay aligned.
          if ( eaacsLabConfig.isIndexed( i ) ) {
            final Integer translated = eaacsLabConfig.codeIndex( i, value );
            if ( null != translated ) {
              line.append( translated );
            } else {
              componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                          "handle( TimeSeries )",
                                          "Dimension \"" +
                                          dimension.getConceptId() +
                                          "\" code \"" + value +
                                          "\" not in configured list." );
            }
            line.append( ',' );
          } else {
            // A dimension that is not indexed adds no column; its code is only checked, and a
            // rejected code is logged while the line is still written.
            if ( !eaacsLabConfig.codeAccept( i, value ) ) {
              componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                          "handle( TimeSeries )",
                                          "Dimension \"" +
                                          dimension.getConceptId() +
                                          "\" code \"" + value +
                                          "\" not allowed by configuration." );
            }
          }
        }
      }

      /* Process the time series' data coverage */
      final RegularisableInterval possibleIntervals =
        eaacsLabConfig.getPossibleIntervals();
      // The series' frequency picks the configured interval; when none matches, the method returns
      // before writing, so the half-built line is dropped and nothing is written for the series.
      final RegularInterval coveredInterval = timeSeries.getInterval();
      final RegularInterval configuredInterval =
        possibleIntervals.getIntervalByFrequency( coveredInterval.getFrequency() );

      if ( null == configuredInterval ) {
        componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                    "handle( TimeSeries )",
                                    "Time series \"" + timeSeries.getKey() +
                                    "\" frequency cannot be aligned with configured interval" +
                                    " from " + eaacsLabConfig.getBegin() +
                                    " to " + eaacsLabConfig.getEnd() + "." );
        return;
      }

      /* Check if this data set completely covers the interval above. */
      final int beginConfiguredVsCovered =
        coveredInterval.getBegin().compareTo( configuredInterval.getBegin() );
      final int endConfiguredVsCovered =
        coveredInterval.getEnd().compareTo( configuredInterval.getEnd() );

      if ( 0 < beginConfiguredVsCovered ||
           0 > endConfiguredVsCovered ) {
        componentHelper.logger.log( Level.FINER, componentHelper.logName,
                                    "handle( TimeSeries )",
                                    "Time series \"" + timeSeries.getKey() +
                                    "\" does not cover configured interval" +
                                    " from " + eaacsLabConfig.getBegin() +
                                    " to " + eaacsLabConfig.getEnd() + "." +
                                    " Filling up with empty observations." );
      }

      if ( 0 > beginConfiguredVsCovered ||
           0 < endConfiguredVsCovered ) {
        componentHelper.logger.log( Level.FINER, componentHelper.logName,
                                    "handle( TimeSeries )",
                                    "Time series \"" + timeSeries.getKey() +
                                    "\" extends outside configured interval" +
                                    " from " + eaacsLabConfig.getBegin() +
                                    " to " + eaacsLabConfig.getEnd() + "." +
                                    " Ignoring all observations outside." );
      }

      // Keys the series' observations by period, so each configured period can be looked up
      // directly, and periods with no observation come back null.
      final ObservationMap observationMap = new ObservationMap();
      observationMap.put( timeSeries );

      final Iterator periods = configuredInterval.iterator();
      while ( periods.hasNext() ) {
        final RegularInterval period = (RegularInterval) periods.next();
        final Observation observation = observationMap.get( period );
        // A null or empty observation gives the empty code, a missing value gives the missing
        // code, and any other value goes through represent(). With FAME_STRATEGY the test expects
        // "ND" for an empty observation and "NC" for "-" with status M.
        line.append( null != observation && !observation.isEmpty() ?
                     (observation.hasMissingValue() ?
                      valueRepresentationStrategy.getMissingCode() :
                      valueRepresentationStrategy.represent( observation.getValue() ) ) :
                     valueRepresentationStrategy.getEmptyCode() );
        // Commas go between cells and a newline after the last one; if the configured interval
        // yields no periods, the line ends with a comma and has no newline.
        line.append( periods.hasNext() ? ',' : '\n' );
      }

      // The whole line is written in one call, so each early return above leaves nothing partial
      // in the file.
      writer.write( line.toString() );

    } catch (IOException ioe) {
      // After an output failure the writer is closed, and the error is not passed on to the event
      // source.
      componentHelper.logger.log( Level.SEVERE, componentHelper.logName,
                                  "handle( TimeSeries )",
                                  "Output problem.", ioe );
      close();
    }

  }

  /**
   * Attributes are simply ignored here.
   * @param attribute event instance to process
   */
  public void handle( final Attribute attribute ) {
    // Attributes are only logged and have no effect on the output.
    componentHelper.logger.log( Level.FINER, componentHelper.logName,
                                "handle( Attribute )",
                                "Ignoring Attribute", attribute );
  }

}
