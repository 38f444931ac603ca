/*
 * Runs the command-line converter: every argument but the last is a structural definition file,
 * loaded in order into the global Metabase, and the last argument is a data file pushed through an
 * event pipeline to the configured writers. The constructor logs runtime details and reads on/off
 * flags from preferences. Those flags decide which checkers, converters, sieves and filters are
 * chained between reader and writers. Each stage is added as a listener on the current source and
 * then becomes the source for the next, so the order of the if blocks is the pipeline order. An
 * AcknowledgementManager collects errors throughout, and its computed exit code becomes the
 * process exit status.
 */
package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.conversion.FAMEIREFConverter;
import Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter;
import Int.ecb.gesmescb.conversion.PreferenceConfiguredReceiverConverter;
import Int.ecb.gesmescb.conversion.SimpleDSIConverter;
import Int.ecb.gesmescb.error.AcknowledgementManager;
import Int.ecb.gesmescb.event.DataCollector;
import Int.ecb.gesmescb.event.GESMESCBEventSource;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.ThreadPump;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.semanticchecker.CheckerBase;
import Int.ecb.gesmescb.semanticchecker.ECBRestrictionsChecker;
import Int.ecb.gesmescb.semanticchecker.PreBreakRestrictionsChecker;
import Int.ecb.gesmescb.semanticchecker.SemanticChecker;
import Int.ecb.gesmescb.sieve.EmptyMessageBlocker;
import Int.ecb.gesmescb.sieve.GESMESCBEventSieve;
import Int.ecb.gesmescb.sieve.ObsLevelAttributeFilter;
import Int.ecb.gesmescb.sieve.ObservationSieve;
import Int.ecb.gesmescb.sieve.ObservationSieveWithReject;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.DecimalsTrimmer;
import Int.ecb.gesmescb.util.InterchangeBeginOverwriter;
import Int.ecb.gesmescb.util.MessageBeginOverwriter;
import Int.ecb.gesmescb.util.RuleBasedMapper;
import Int.ecb.gesmescb.util.TimeSeriesJoiner;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class implements a simple text mode application which takes arguments
 * from the command line and returns error codes.
 */
public class BatchTextUI
{
  /**
   * Supplies the logger, log name and preference lookups used by every method here; as a field
   * initialiser it is ready before the constructor calls logImplementationDetails and
   * getPreferences.
   */
  private final ComponentHelper componentHelper = new ComponentHelper("", this);
  /**
   * Pipeline switches, all set once by getPreferences from the constructor and only read
   * afterwards by loadStructuralDefinitionFile and processDataFile.
   */
  private boolean useSemanticChecker;
  private boolean useECBRestrictionsChecker;
  private boolean usePreBreakRestrictionsChecker;
  /**
   * Gates both checkers on structural files only; data checking in processDataFile ignores this
   * flag.
   */
  private boolean checkStructuralDefinitions;
  /**
   * Read only by processDataFile: when true, the data file's own structural definitions are also
   * fed to the global Metabase.
   */
  private boolean acceptStructuralDefinitions;
  private boolean useSieve;
  private boolean useFAMEIREFConverter;
  private boolean useJoiner;
  private boolean useDecimalsTrimmer;
  private boolean useDSIConverter;
  private boolean useKeyConverter;
  private boolean useReceiverConverter;
  private boolean useInterchangeBeginOverwriter;
  private boolean useMessageBeginOverwriter;
  private boolean useEmptyMessageBlocker;
  private boolean useObservationSieve;
  private boolean useObservationSieveWithReject;
  private boolean useObsLevelAttributeFilter;
  private boolean useThreadPump;
  private boolean useRuleBasedMapper;

  /**
   * Instantiate a new TextUI.
   */
  BatchTextUI()
  {
    // Flags must be set here, before run builds any pipeline, because the pipeline methods read
    // them without reloading.
    logImplementationDetails();
    getPreferences();
  }

  /**
   * Run the TextUI from the command line with arguments.
   * <pre>
   * java Int.ecb.gesmescb.application.BatchTextUI structfile_list datafile
   * </pre>
   * @param arg the command line arguments
   */
  public static void main(String[] arg)
  {
  // Any Throwable, including one thrown while constructing, ends with exit status 96; otherwise
  // the status is whatever run returns.
  try {
      BatchTextUI app = new BatchTextUI();
      System.exit(app.run(arg));
    } catch (Throwable t) {
      // last resort
      System.err.println("UNEXPECTED FAILURE");
      t.printStackTrace();
      System.exit(96);
    }
  }

  /**
   * Run the TextUI with the command line arguments provided.
   * <pre>
   * java Int.ecb.gesmescb.application.BatchTextUI structfile_list datafile
   * </pre>
   * @param arg the command line arguments
   * @return the value that will be returned by the calling process
   */
  int run(String[] arg)
  {
    // A new manager for each run collects errors, envelopes and unexpected events; its exit code
    // is returned on every path below except the empty-argument case.
    final AcknowledgementManager acknowledgementManager =
            new AcknowledgementManager();
    // Registered before any file is touched, so log records written while loading and processing
    // also reach the manager's error handler.
    LogManager.getLogManager().addGlobalHandler(
            acknowledgementManager.getErrorHandler());
    if (0 >= arg.length) {
      // we need at least a data file
      componentHelper.logger.log(
            Level.SEVERE, componentHelper.logName, "run",
            "Empty argument list.");
      // Returns 80 directly instead of the manager's code, and the manager is not closed on this
      // path.
      return 80;
    } // else
    // Declared outside the try so the catch can name the file. Example: for arguments a, b, d the
    // loop loads a at 0 and b at 1, then stops with argNum 2 and d is processed as data. With one
    // argument the loop never runs and arg[0] is the data file.
    int argNum = 0; // if no structural metadata file argument
    try {
      // load the structural metadata files
      for (argNum = 0; argNum < arg.length - 1; ++argNum) {
        loadStructuralDefinitionFile(acknowledgementManager, arg[argNum]);
        // The code is checked after each file, so errors in one structural file stop before later
        // structural files and the data file are read.
        if (0 != acknowledgementManager.computeExitCode()) {
          // problems with metabase
          componentHelper.logger.log(
                  Level.SEVERE, componentHelper.logName, "run",
                  "Errors in loading structural definitions file: "
                          + arg[argNum]);
          acknowledgementManager.close();
          return acknowledgementManager.computeExitCode();
        }
      }
      // then process the data
      processDataFile(acknowledgementManager, arg[argNum]);
    } catch (Throwable e) {
      // The Throwable is logged, not rethrown, so run still closes the manager and returns its
      // code; this also catches a NoClassDefFoundError from classForName.
      componentHelper.logger.log(
              Level.SEVERE, componentHelper.logName, "run",
              "Exception in processing file: " + arg[argNum], e);
    }
    // Closed before computing the code, the same order as the early return inside the loop.
    acknowledgementManager.close();
    return acknowledgementManager.computeExitCode();
  }

  /**
   * Log the implementation details.
   */
  private void logImplementationDetails()
  {
    // the this.getClass().getPackage() can be null
    final Package application = Package.getPackage("Int.ecb.gesmescb.application");
    // Without package information nothing is logged here, not even the runtime line.
    if (application != null) {
      componentHelper.logger.log(
              Level.INFO, componentHelper.logName, "logImplementationDetails",
              application.getImplementationTitle());
      componentHelper.logger.log(
              Level.INFO, componentHelper.logName, "logImplementationDetails",
              "Implementation Version: "
                      + application.getImplementationVersion());
      componentHelper.logger.log(
              Level.INFO, componentHelper.logName, "logImplementationDetails",
              "Running on: " + System.getProperty("os.name") + "; "
              + System.getProperty("java.runtime.name") + ", "
              + System.getProperty("java.runtime.version") + " ("
              + System.getProperty("java.vendor.url") + ")");
    }
  }

  /**
   * Lazily cached Class of the default reader, shared by all instances and filled on the first
   * getReader call.
   */
  private static Class edifactReaderClass;
  
  /**
   * Lazily cached String class, used to look up the String constructors of readers and writers.
   */
  private static Class stringClass;

  /**
   * Construct a GESMESCBReader from the given class name with the
   * parameters objectName and dataFileName.
   * @param objectName internal name of this reader
   * @param dataFileName pass this string as data to read from
   * @return a newly constructed GESMESCBReader subclass,
   * or null if problems occurred.
   */
  private GESMESCBReader getReader(String objectName, String dataFileName)
  {
    // Stays null unless every reflective step succeeds, so callers read null as a failure
    // getReader has already logged.
    GESMESCBReader configuredReader = null;
    // The preference key is objectName plus Class, for example dataReaderClass. The default
    // EDIFACTReader name is resolved even when the preference is set; if that class is absent,
    // classForName throws NoClassDefFoundError, which escapes the Exception handlers below.
    final String readerClass = componentHelper.getPreference(
            objectName + "Class",
            (null == edifactReaderClass ? (edifactReaderClass =
                    classForName("Int.ecb.gesmescb.edifact.EDIFACTReader")) :
                      edifactReaderClass).getName());
    componentHelper.logger.log(
            Level.CONFIG, componentHelper.logName, "getReader",
            "Using " + readerClass + " to read from " + dataFileName + ".");
    // Three nested try blocks so the log names the failing step: loading the class, finding its
    // public (String, String) constructor, or constructing the instance.
    try {
      final Class valueClass = Class.forName(readerClass);
      try {
        final Constructor constructor = valueClass.getConstructor(
                new Class[]{(null == stringClass ? (stringClass = classForName("java.lang.String")) : stringClass),
          (null == stringClass ? (stringClass = classForName("java.lang.String")) : stringClass)});
        try {
          // The reader gets its internal name first and the file name second; a class that is not
          // a GESMESCBReader fails the cast and is reported by the innermost handler.
          configuredReader = (GESMESCBReader) constructor.newInstance(
                    new Object[]{objectName, dataFileName});
        } catch (Exception e) {
          componentHelper.logger.log(
                  Level.SEVERE, componentHelper.logName, "getReader",
                  "Cannot create instance for class \"" + readerClass + "\".",
                  e);
        }
      } catch (Exception e) {
        componentHelper.logger.log(
                Level.SEVERE, componentHelper.logName, "getReader",
                "Cannot get constructor for class \"" + readerClass + "\".", e);
      }
    } catch (Exception e) {
      componentHelper.logger.log(
              Level.SEVERE, componentHelper.logName, "getReader",
              "Cannot get class for name \"" + readerClass + "\".", e);
    }
    return configuredReader;
  }

  /**
   * Get some preferences from the user preferences.
   */
  private void getPreferences()
  {
    // Each flag is true only when its preference equals true ignoring case; any other text, such
    // as yes or 1, gives false. Four switches default to true: useSemanticChecker,
    // checkStructuralDefinitions, acceptStructuralDefinitions and useDSIConverter; all others
    // default to false.
    useSemanticChecker =
            componentHelper.getPreference("useSemanticChecker", "true").
            equalsIgnoreCase("true");
    useECBRestrictionsChecker =
            componentHelper.getPreference("useECBRestrictionsChecker", "false").
            equalsIgnoreCase("true");
    usePreBreakRestrictionsChecker =
            componentHelper.getPreference("usePreBreakRestrictionsChecker", "false").
            equalsIgnoreCase("true");
    checkStructuralDefinitions =
            componentHelper.getPreference("checkStructuralDefinitions", "true").
            equalsIgnoreCase("true");
    acceptStructuralDefinitions =
            componentHelper.getPreference("acceptStructuralDefinitions", "true").
            equalsIgnoreCase("true");
    useSieve = componentHelper.getPreference("useSieve", "false").
      equalsIgnoreCase("true");
    // The preference key here is useTimeSeriesJoiner, which differs from the field name.
    useJoiner = componentHelper.getPreference("useTimeSeriesJoiner", "false").
      equalsIgnoreCase("true");
    useDecimalsTrimmer =
            componentHelper.getPreference("useDecimalsTrimmer", "false").
            equalsIgnoreCase("true");
    useObsLevelAttributeFilter =
            componentHelper.getPreference("useObsLevelAttributeFilter", "false").
            equalsIgnoreCase("true");
    useThreadPump = componentHelper.getPreference("useThreadPump", "false").
      equalsIgnoreCase("true");
    useDSIConverter =
            componentHelper.getPreference("useDSIConverter", "true").
            equalsIgnoreCase("true");
    useKeyConverter =
            componentHelper.getPreference("useKeyConverter", "false").
            equalsIgnoreCase("true");
    useEmptyMessageBlocker =
            componentHelper.getPreference("useEmptyMessageBlocker", "false").
            equalsIgnoreCase("true");
    useObservationSieve =
            componentHelper.getPreference("useObservationSieve", "false").
            equalsIgnoreCase("true");
    useObservationSieveWithReject =
            componentHelper.getPreference("useObservationSieveWithReject", "false").
            equalsIgnoreCase("true");
    useReceiverConverter =
            componentHelper.getPreference("useReceiverConverter", "false").
            equalsIgnoreCase("true");
    useInterchangeBeginOverwriter =
            componentHelper.getPreference("useInterchangeBeginOverwriter", "false").
            equalsIgnoreCase("true");
    useMessageBeginOverwriter =
            componentHelper.getPreference("useMessageBeginOverwriter", "false").
            equalsIgnoreCase("true");
    useFAMEIREFConverter =
            componentHelper.getPreference("useFAMEIREFConverter", "false").
            equalsIgnoreCase("true");
    useRuleBasedMapper =
            componentHelper.getPreference("useRuleBasedMapper", "false").
            equalsIgnoreCase("true");
  }

  /**
   * Load the structural metadata file into the global metabase.
   */
  private void loadStructuralDefinitionFile(
          AcknowledgementManager acknowledgementManager,
          String fileName)
          throws IOException
  {
    // The chain is reader, optional SemanticChecker, optional ECBRestrictionsChecker, then the
    // error listener and the global Metabase on the last source; PreBreakRestrictionsChecker is
    // not used for structural files.
    final GESMESCBReader reader = getReader(
            "structuralDefinitionsReader", fileName);
    // getReader has already logged the cause, so nothing is read from this file.
    if (null == reader) {
      // initialization failed already
      return;
    }
    GESMESCBEventSource source = reader;
    CheckerBase checker = null;
    CheckerBase ecbChecker = null;
    // Each checker needs this flag as well as its own; with it false, the Metabase takes events
    // straight from the reader.
    if (checkStructuralDefinitions) {
      if (useSemanticChecker) {
        componentHelper.logger.log(
                Level.CONFIG, componentHelper.logName,
                "loadStructuralDefinitionFile",
                "Using SemanticChecker on structural definitions");
        checker = new SemanticChecker();
        source.addListener(checker, true); // checker has to be single-threaded
        // The checker becomes the source, so the next stage and the Metabase are fed by the
        // checker, not by the reader.
        source = checker;
      }
      if (useECBRestrictionsChecker) {
        componentHelper.logger.log(
                Level.CONFIG, componentHelper.logName,
                "loadStructuralDefinitionFile",
                "Using ECBRestrictionsChecker on structural definitions");
        ecbChecker = new ECBRestrictionsChecker();
        source.addListener(ecbChecker, true); // checker has to be single-threaded
        source = ecbChecker;
      }
    }
    // always copy errors to errorListener
    source.addListener(acknowledgementManager.getErrorListener(), false);
    // Attached after the error listener, on whichever source ended the chain.
    source.addListener(Metabase.getMetabase(), true);
    // let the reader do its thing
    try {
      // An IOException from reading propagates to run, but only after the finally block has closed
      // the reader and any checker created.
      reader.run();
    } finally {
    reader.close();
    // Only checkers actually created are closed; null means their flag was off.
    if (null != checker) {
      checker.close();
    }
    if (null != ecbChecker) {
      ecbChecker.close();
    }
    }
  }

  /**
   * Process the data file.
   */
  private void processDataFile(
          AcknowledgementManager acknowledgementManager,
          String dataFileName)
  {
    // A null reader leaves nothing to process; the cause was logged by getReader.
    final GESMESCBReader dataReader = getReader("dataReader", dataFileName);
    if (null == dataReader) {
      return;
    }
    // pump the events once through the checker if wanted
    // initialize the follow-up listeners early
    GESMESCBEventSource source = dataReader;
    // The receiver converter sits first, ahead of the checkers, so they see its output rather than
    // the reader's events.
    if (useReceiverConverter) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using PreferenceConfiguredReceiverConverter on data");
      PreferenceConfiguredReceiverConverter converter =
              new PreferenceConfiguredReceiverConverter();
      source.addListener(converter, true); // converter has to be single-threaded
      source = converter;
    }
    CheckerBase checker = null;
    CheckerBase ecbChecker = null;
    CheckerBase pbChecker = null;
    // Unlike structural loading, data checking depends only on the checker flags.
    if (useSemanticChecker) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using SemanticChecker on data");
      checker = new SemanticChecker();
      // The checker has to be single-threaded. Otherwise, the addListener()
      // of the CheckerBase might not have finished going through the global
      // metabase while data already arrives. This should not happen, because
      // the metabase has finished reading at the latest with the first data
      // event. (hopefully...)
      source.addListener(checker, true);
      source = checker;
    }
    if (useECBRestrictionsChecker) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using ECBRestrictionsChecker on data");
      ecbChecker = new ECBRestrictionsChecker();
      source.addListener(ecbChecker, true); // checker has to be single-threaded
      source = ecbChecker;
    }
    // PreBreakRestrictionsChecker is applied to data only.
    if (usePreBreakRestrictionsChecker) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using PreBreakRestrictionsChecker on data");
      pbChecker = new PreBreakRestrictionsChecker();
      source.addListener(pbChecker, true); // checker has to be single-threaded
      source = pbChecker;
    }
    // also send all messages to the acknowledgementManager
    source.addListener(acknowledgementManager.getEnvelopeListener(), false);
    // always copy errors to errorListener
    source.addListener(acknowledgementManager.getErrorListener(), false);
    // receive the structural metadata from the data file
    if (acceptStructuralDefinitions) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Allowing to use structural definitions from the input.");
      // A side listener: the Metabase receives events here but does not become the source, so
      // later stages still attach to the checker chain.
      source.addListener(Metabase.getMetabase(), true);
    }
    if (useSieve) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using GESMESCBEventSieve");
      // From here only the sieve's accepted events continue down the chain; rejected ones go only
      // to the manager's unexpected listener.
      GESMESCBEventSieve sieve = new GESMESCBEventSieve();
      source.addListener(sieve, true);
      source = sieve.getAcceptedSource();
      sieve.getRejectedSource().addListener(
              acknowledgementManager.getUnexpectedListener(), true);
    }
    if (useKeyConverter) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using PreferenceConfiguredKeyConverter on data");
      PreferenceConfiguredKeyConverter converter =
              new PreferenceConfiguredKeyConverter();
      source.addListener(converter, true); // converter has to be single-threaded
      source = converter;
    }
    // Enabled by default, unlike the other converters in this chain.
    if (useDSIConverter) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using SimpleDSIConverter");
      SimpleDSIConverter simpleDSIConverter = new SimpleDSIConverter();
      source.addListener(simpleDSIConverter, true);
      source = simpleDSIConverter;
    }
    if (useRuleBasedMapper) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using RuleBasedMapper");
      RuleBasedMapper ruleBasedMapper = new RuleBasedMapper();
      source.addListener(ruleBasedMapper, true);
      source = ruleBasedMapper;
    }
    if (useJoiner) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using TimeSeriesJoiner");
      TimeSeriesJoiner joiner = new TimeSeriesJoiner();
      source.addListener(joiner, true); // joiner has to be single-threaded
      source = joiner;
    }
    if (useDecimalsTrimmer) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using DecimalsTrimmer");
      DecimalsTrimmer trimmer = new DecimalsTrimmer();
      source.addListener(trimmer, true); // trimmer has to be single-threaded
      source = trimmer;
    }
    ThreadPump pump = null;
    if (useThreadPump) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using ThreadPump");
      // Stages added after this point, including every writer, receive their events from the pump
      // rather than from the stage before it.
      pump = new ThreadPump(10);
      source.addListener(pump, true); // pump is single-threaded,
        // but the listeners of pump are multi-threaded
      source = pump;
    }
    if (useEmptyMessageBlocker) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using EmptyMessageBlocker");
      EmptyMessageBlocker blocker = new EmptyMessageBlocker();
      source.addListener(blocker, true); // blocker has to be single-threaded
      source = blocker;
    }
    if (useFAMEIREFConverter) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using FAMEIREFConverter");
      FAMEIREFConverter irefConverter = new FAMEIREFConverter();
      source.addListener(irefConverter, true); // irefConverter has to be single-threaded
      source = irefConverter;
    }
    // Becomes the next source like the other stages; unlike the with-reject variant below, no
    // rejection listener is registered for it.
    if (useObservationSieve) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using ObservationSieve");
      ObservationSieve observationSieve = new ObservationSieve();
      source.addListener(observationSieve, true);
      source = observationSieve;
    }
    if (useObservationSieveWithReject) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using ObservationSieveWithReject");
      ObservationSieveWithReject observationSieveWithReject = 
        new ObservationSieveWithReject();      
      source.addListener(observationSieveWithReject, true);
      source = observationSieveWithReject;
      // The collector is cleared before registration so it starts this run empty, and it receives
      // only this sieve's rejections while accepted events continue down the chain.
      DataCollector dataCollector = DataCollector.getDataCollector();
      dataCollector.clear();
      observationSieveWithReject.addRejectionListener(dataCollector, true);
    }
    if (useObsLevelAttributeFilter) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using ObsLevelAttributeFilter");
      ObsLevelAttributeFilter obsLevelAttributeFilter = new ObsLevelAttributeFilter();
      // The attribute filter decides acceptance inside a generic sieve; rejected events go to the
      // unexpected listener, as with the general sieve.
      GESMESCBEventSieve obsLevelAttributeSieve =
              new GESMESCBEventSieve(obsLevelAttributeFilter);
      source.addListener(obsLevelAttributeSieve, true);
      source = obsLevelAttributeSieve.getAcceptedSource();
      obsLevelAttributeSieve.getRejectedSource().addListener(
              acknowledgementManager.getUnexpectedListener(), true);
    }
    if (useInterchangeBeginOverwriter) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using InterchangeBeginOverwriter");
      InterchangeBeginOverwriter interchangeBeginOverwriter = new InterchangeBeginOverwriter();
      source.addListener(interchangeBeginOverwriter, true); // interchangeBeginOverwriter has to be single-threaded
      source = interchangeBeginOverwriter;
    }
    if (useMessageBeginOverwriter) {
      componentHelper.logger.log(
              Level.CONFIG, componentHelper.logName,
              "processDataFile",
              "Using MessageBeginOverwriter");
      MessageBeginOverwriter messageBeginOverwriter = new MessageBeginOverwriter();
      source.addListener(messageBeginOverwriter, true); // messageBeginOverwriter has to be single-threaded
      source = messageBeginOverwriter;
    }
    // the terminal writer
    final Collection writers = new ArrayList();
    {
      // Writer classes come from numbered preferences starting at dataWriterClass.1, and the first
      // missing number ends the list. Example: with .1 and .3 set but no .2, only the .1 writer is
      // used.
      int count = 1;
      while (true) {
        final String dataWriterClass =
                componentHelper.getPreference(
                "dataWriterClass." + count,
                null);
        if (null == dataWriterClass) {
          break;
        }
        // A writer that cannot be built abandons the whole data file before the reader runs.
        GESMESCBWriter writer = getWriter(dataWriterClass);
        if (null == writer) {
          return;
        }
        // Every writer is attached to the same final source, so each receives the full output of
        // the chain.
        source.addListener(writer, true); // writer has to be single-threaded
        writers.add(writer);
        ++count;
      }
    }
    // now let the dataReader do its thing
    source.addListener(acknowledgementManager.getErrorListener(), false);
    try {
      // If reading throws, the finally block runs and the exception then goes to run's catch,
      // skipping the writer loop.
      dataReader.run();
    } finally {
    dataReader.close();
    // close the checker so that it can be prepared for reuse
    if (null != checker) {
      checker.close();
    }
    // close the checker so that it can be prepared for reuse
    if (null != ecbChecker) {
      ecbChecker.close();
    }
    // close the checker so that it can be prepared for reuse
    if (null != pbChecker) {
      pbChecker.close();
    }
    // Closed in the finally block with the checkers, so the pump is closed even when reading
    // fails.
    if (null != pump) {
      pump.close();
    }
    }
    // Writers are closed only after a normal run, as closing commits their output.
    for (final Iterator iterator = writers.iterator(); iterator.hasNext();) {
      GESMESCBWriter writer = (GESMESCBWriter) iterator.next();
      writer.close();
    }
    // Logged only after a normal run and after every writer has been closed.
    componentHelper.logger.log(
            Level.INFO, componentHelper.logName, "processDataFile",
            "Finished processing " + dataFileName);
  }

  /**
   * Construct a GESMESCBWriter from the given class name, passing an empty
   * string to its constructor.
   * @param writerClass class name of the writer
   * (for example Int.ecb.gesmescb.edifact.EDIFACTWriter)
   * @return a newly constructed GESMESCBWriter subclass,
   * or null if problems occurred.
   */
  private GESMESCBWriter getWriter(String writerClass)
  {
    componentHelper.logger.log(
            Level.CONFIG, componentHelper.logName, "getWriter",
            "Using " + writerClass + " for writing.");
    // Stays null on any failure; processDataFile then abandons the data file.
    GESMESCBWriter configuredWriter = null;
    try {
      // All reflective steps share one handler. getCause in the message shows what a failing
      // constructor threw, since newInstance wraps it in InvocationTargetException. A
      // NoClassDefFoundError from classForName is an Error and is not caught here.
      final Class valueClass = Class.forName(writerClass);
      final Constructor constructor = valueClass.getConstructor(
              new Class[]{(null == stringClass ? (stringClass = classForName("java.lang.String")) : stringClass)});
      // Writers receive an empty string as their only constructor argument.
      configuredWriter = (GESMESCBWriter) constructor.newInstance(
              new Object[]{""});
    } catch (Exception e) {
      componentHelper.logger.log(
              Level.SEVERE, componentHelper.logName, "getWriter",
              "Cannot construct writer from class \"" + writerClass + "\"."
              + " Cause:\"" + e.getCause() + "\"", e);
    }
    return configuredWriter;
  }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
     * throws clause; being an Error, it passes their catch (Exception) blocks and reaches run's
     * Throwable handler.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

} // class BatchTextUI
