package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.conversion.PreferenceConfiguredKeyConverter;
import Int.ecb.gesmescb.conversion.PreferenceConfiguredReceiverConverter;
import Int.ecb.gesmescb.conversion.SimpleDSIConverter;
import Int.ecb.gesmescb.error.AcknowledgementManager;
import Int.ecb.gesmescb.error.ErrorHandler;
import Int.ecb.gesmescb.event.GESMESCBEventSource;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.ThreadPump;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.semanticchecker.CheckerBase;
import Int.ecb.gesmescb.semanticchecker.ECBRestrictionsChecker;
import Int.ecb.gesmescb.semanticchecker.SemanticChecker;
import Int.ecb.gesmescb.sieve.GESMESCBEventSieve;
import Int.ecb.gesmescb.sieve.ObservationSieve;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.EXDIParameterFilter;
import Int.ecb.gesmescb.util.TimeSeriesJoiner;
import Int.ecb.gesmescb.xml.RandomFileOutputStream;
import Int.ecb.gesmescb.xml.SDMXMLWriter;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Reads structural definitions files into the metabase first, then passes the data stream through
 * the stages the preferences enable and, when requested, writes SDMX-ML.
 */
public class EXDISTCStreamWrapper {

	// Logging utilities.
	private final ComponentHelper componentHelper = new ComponentHelper("", this);

	// Preferences.
	private boolean useSemanticChecker;
	private boolean useECBRestrictionsChecker;
	private boolean checkStructuralDefinitions;
	private boolean acceptStructuralDefinitions;
	private boolean useSieve;
	private boolean useTimeSeriesJoiner;
	private boolean useDSIConverter;
	private boolean useKeyConverter;
	private boolean useReceiverConverter;
	private boolean useObservationSieve;
	private boolean useThreadPump;
	private boolean useSDMXMLWriter;

	// Writer to handle incoming data.
	private GESMESCBWriter writer;

	private RandomFileOutputStream outputStream;

	private EXDIParameterFilter parameterFilter;

	/**
	 * The same manager is used for the definitions files and the data stream, so a single exit
	 * code covers the whole run.
	 */
	final AcknowledgementManager acknowledgementManager;

	public EXDISTCStreamWrapper(boolean useSDMXMLWriter)
	{
		// Get the preferences.
		getPreferences();
		// This flag comes from the caller, not from the preferences file, so getPreferences does
		// not set it.
		this.useSDMXMLWriter = useSDMXMLWriter;
		// Create the acknowledgement manager.
		acknowledgementManager = new AcknowledgementManager();
	}

	/**
	 * The main program of the EDX-2-SDMX-ML parser.
	 *
	 * Parse the structural definition files.
	 * Parse the data file.
	 * Report unexpected failures.
	 *
	 */
	public static void main(String[] arg) {
		try {
			// Initialize the properties
			System.setProperty("Int.ecb.logging.config.file", "D:/workspace/EDX4EXDI/resources/EDIFACTtoSDMX.properties");
			System.setProperty("Int.ecb.prefs.config.file", "D:/workspace/EDX4EXDI/resources/EDIFACTtoSDMX.properties");

			// Configure the execution of the demonstration program.
			String[] input = {"D:/workspace/EDX4EXDI/resources/Samples/StructuralDefinitions/ecb.gsm"};
			InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream("D:/workspace/EDX4EXDI/resources/Samples/Gesmes_30kb"), "ISO-8859-1");
			RandomFileOutputStream outputStream = new RandomFileOutputStream();

			// Passing true selects the SDMX-ML writer. The output stream is set before run because
			// the writer is only built during data processing.
			EXDISTCStreamWrapper app = new EXDISTCStreamWrapper(true);
			app.setOutputStream(outputStream);
			app.run(input, inputStreamReader);
		}
		// Catch alerts in the application.
		catch(Throwable event) {
			// Write the message to the standard error
			System.err.println("UNEXPECTED FAILURE");
			// Write the stack trace for the alert
			event.printStackTrace();
		}
	}

	/**
	 * Loads the structural definition files and processes the data stream.
	 *
	 * Return termination code:
	 *	80 = Empty argument list.
	 *	otherwise the exit code computed by the acknowledgement manager.
	 *
	 * @return the exit code for the application
	 * @param arg Structural definition files to load.
	 * @param dataFile Reader from where the input for the application is passed.
	 */
	public int run(String[] arg, InputStreamReader dataFile) {
		// Register our own handler for errors and messages.
		LogManager.getLogManager().addGlobalHandler(acknowledgementManager.getErrorHandler());

    // If the application is called without files, display error 80
    if (arg.length <= 0)
    {
				componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run", "Empty argument list.");
      return 80;
    }

    // Run the application
    int argNum = 0;
    
		// A throwable while loading definitions is only logged, and the data stream is processed
		// anyway.
		try {
			for (argNum = 0; argNum < arg.length; argNum++) {
				loadStructuralDefinitionFile(acknowledgementManager, arg[argNum]);
				// The check runs after each file, so the first file with errors ends the run
				// before later files or the data stream are read.
				if (acknowledgementManager.computeExitCode() != 0) {
				componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run",
				    "Errors in loading structural definitions file: " + arg[argNum]);
					acknowledgementManager.close();
					return acknowledgementManager.computeExitCode();
				}
			}
		}
		catch(Throwable e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run",
			    "Exception in processing file: " + arg[argNum], e);
		}
    processDataFile(acknowledgementManager, dataFile);
    acknowledgementManager.close();
    return acknowledgementManager.computeExitCode(); // Run completed.
	}

	/**
   * @return a reader
   * @param objectName
   * @param dataFile
   */
  private GESMESCBReader getReader(String objectName, InputStreamReader dataFile) {
  	// Get the reader class name.
  	String readerClass = componentHelper.getPreference(objectName + "Class", (edifactReaderClass == null ? (edifactReaderClass = loadClass("Int.ecb.gesmescb.edifact.EDIFACTReader")) : edifactReaderClass).getName());
		// The class named by the preference objectName + "Class" (default EDIFACTReader) needs a
		// public (String, InputStreamReader) constructor. Any failure is logged and null is
		// returned.
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "getReader",
		    "Using " + readerClass + " to read from Stream.");
		
  	GESMESCBReader configuredReader = null;
  	try {
  		Class readerType = Class.forName(readerClass);

      Constructor constructor =
      	readerType.getConstructor(new Class[] {
      		stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,  inputStreamReaderClass == null ? (inputStreamReaderClass = loadClass("java.io.InputStreamReader")) : inputStreamReaderClass});

			configuredReader = (GESMESCBReader)constructor.newInstance(new Object[] {objectName, dataFile});
  	}

		catch(Exception e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "getReader",
			    "Cannot construct reader from class \"" + readerClass + "\".", e);
		}
  	return configuredReader;
  }

  /**
   * @return a reader
   * @param objectName
   * @param dataFileName
   */
  private GESMESCBReader getReader(String objectName, String dataFileName) {
  	// Get the reader class name.
  	String readerClass = componentHelper.getPreference(objectName + "Class", (edifactReaderClass == null ? (edifactReaderClass = loadClass("Int.ecb.gesmescb.edifact.EDIFACTReader")) : edifactReaderClass).getName());
		// Same lookup as the stream variant, but the reader class needs a public (String, String)
		// constructor that takes the file name.
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "getReader",
		    "Using " + readerClass + " to read from " + dataFileName + ".");

		GESMESCBReader configuredReader = null;
  	try {
  		Class readerType = Class.forName(readerClass);

      Constructor constructor =
      	readerType.getConstructor(new Class[] {
      		stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass,  stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass});

			configuredReader = (GESMESCBReader)constructor.newInstance(new Object[] {objectName, dataFileName});
  	}

		catch(Exception e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "getReader",
			    "Cannot construct reader from class \"" + readerClass + "\".", e);
		}
  	return configuredReader;
  }

  /**
   * Class objects are filled on first use and then reused by every instance.
   */
  static Class edifactReaderClass;
  static Class stringClass;
  /**
   *
   * @param acknowledgementManager
   * @param dataFile
   */
  private void loadStructuralDefinitionFile(AcknowledgementManager acknowledgementManager, String dataFile) throws IOException {
  	// Create the reader.
  	GESMESCBReader reader = getReader("structuralDefinitionsReader", dataFile);
  	// getReader has already logged the failure, so this file is skipped.
  	if(reader == null)
  		return;
  	GESMESCBEventSource source = reader;
  	// This causes the file to be checked for structural and semantical errors,
  	// and loads the metadata into the metabase.
  	CheckerBase checker = null;
		CheckerBase ecbChecker = null;
		// Each enabled checker becomes the new source, so later listeners see only what it passes
		// on. With checkStructuralDefinitions off, both checkers are skipped.
		if(checkStructuralDefinitions) {
  		if(useSemanticChecker) {
  			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "loadStructuralDefinitionFile",
  			    "Using SemanticChecker on structural definitions");
  			checker = new SemanticChecker();
  			source.addListener(checker, true);
  			source = checker;
  		}
    	if(useECBRestrictionsChecker) {
    		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "loadStructuralDefinitionFile",
    		    "Using ECBRestrictionsChecker on structural definitions");
    		ecbChecker = new ECBRestrictionsChecker();
    		source.addListener(ecbChecker, true);
    		source = ecbChecker;
    	}
  	}

  	// Add the outside listeners.
  	source.addListener(acknowledgementManager.getErrorListener(), false);
		// The metabase is attached after the checkers, so it loads the checked stream.
		source.addListener(Metabase.getMetabase(), true);

		// Run the components.
		try {
			reader.run();
		}
		finally {
			// Close down.
			reader.close();
			// Checkers are closed only after the reader has finished sending events.
			if(checker != null)
				checker.close();
			if(ecbChecker != null)
				ecbChecker.close();
		}
  }

	/**
   * @param acknowledgementManager
   * @param dataFile
   */
	private void processDataFile(
		AcknowledgementManager acknowledgementManager,
		InputStreamReader dataFile) {
		
		// Create the reader.
  	GESMESCBReader dataReader = getReader("dataReader", dataFile);
  	if(dataReader == null)
  		return;
		GESMESCBEventSource source = dataReader;
  	
  	// Append converters
    if(useReceiverConverter) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
			    "Using PreferenceConfiguredReceiverConverter on data");
    	PreferenceConfiguredReceiverConverter converter = new PreferenceConfiguredReceiverConverter();
			source.addListener(converter, true);
      source = converter;
    }

    // Append filter components
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
		    "Using DSISieve");
		// The filter listens beside the chain because source is not reassigned. It is kept so
		// getIRef, getDSIList and getFunction can read from it after the run.
		parameterFilter = new EXDIParameterFilter();
		source.addListener(parameterFilter, true);

  	// Append checkers and error recording.
  	CheckerBase checker = null;
		CheckerBase ecbChecker = null;
    if(useSemanticChecker) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
    	    "Using SemanticChecker on data");
    	checker = new SemanticChecker();
    	source.addListener(checker, true);
  		source = checker;
    }
  	if(useECBRestrictionsChecker) {
  		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
  		    "Using ECBRestrictionsChecker on data");
  		ecbChecker = new ECBRestrictionsChecker();
  		source.addListener(ecbChecker, true);
  		source = ecbChecker;
  	}
  	// These listeners are attached after the checkers, so the acknowledgement manager sees the
  	// checked stream.
  	source.addListener(acknowledgementManager.getEnvelopeListener(), false);
  	source.addListener(acknowledgementManager.getErrorListener(), false);
  	if(acceptStructuralDefinitions) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
  			    "Allowing to use structural definitions from the input.");
  		// The metabase also listens to the data stream, so definitions sent with the data are
  		// loaded.
  		source.addListener(Metabase.getMetabase(), true);
  	}

  	// Append converters and optimisers.
  	if(useSieve) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
  			    "Using GESMESCBEventSieve");
  		GESMESCBEventSieve sieve = new GESMESCBEventSieve();
  		source.addListener(sieve, true);
      // Only accepted events continue down the chain. Rejected events go to the unexpected
      // listener instead.
      source = sieve.getAcceptedSource();
      sieve.getRejectedSource().addListener(acknowledgementManager.getUnexpectedListener(), true);
  	}
  	if(useKeyConverter) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
  			    "Using PreferenceConfiguredKeyConverter on data");
  		PreferenceConfiguredKeyConverter converter = new PreferenceConfiguredKeyConverter();
			source.addListener(converter, true);
      source = converter;
  	}
  	if(useDSIConverter) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
  			    "Using SimpleDSIConverter");
  		SimpleDSIConverter simpleDSIConverter = new SimpleDSIConverter();
      source.addListener(simpleDSIConverter, true);
      source = simpleDSIConverter;
  	}

		if(useTimeSeriesJoiner) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
			    "Using TimeSeriesJoiner");
			TimeSeriesJoiner joiner = new TimeSeriesJoiner();
			source.addListener(joiner, true);
	    source = joiner;
		}
		ThreadPump pump = null;
		if(useThreadPump)
    {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
    	    "Using ThreadPump");
    	pump = new ThreadPump(10);
    	source.addListener(pump, true);
    	source = pump;
    }
  	if(useObservationSieve) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
			    "Using ObservationSieve");
			ObservationSieve observationSieve = new ObservationSieve();
			source.addListener(observationSieve, true);
			source = observationSieve;
		}

		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile",
		    "Using IRefSieve");

    // Append the writer.
    Collection writers = new ArrayList();
    // The writer is built from outputStream here, so setOutputStream must be called before run.
    if(useSDMXMLWriter)
    {
    	componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run",
        "Going to write SDMX-ML.");

    	try {
	    	this.writer = new SDMXMLWriter("", this.outputStream);
	    	source.addListener(this.writer, true);
		    writers.add(this.writer);
    	} catch (IOException e) {
    		componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run",
          "Can't create SDMXML Writer.", e);
    	}
    }
    
		// Record errors from the end of the pipe as well.
		source.addListener(acknowledgementManager.getErrorListener(), false);

		// Run the components.
		try {
			dataReader.run();
		}
		finally {
			// Close the components.
			dataReader.close();
			// Closing follows pipe order: the reader first, then the checkers, the pump and finally the
			// writers.
			if(checker != null)
				checker.close();
			if(ecbChecker != null)
				ecbChecker.close();
			if(pump != null)
				pump.close();
			Iterator iterator = writers.iterator();
			while(iterator.hasNext()) {
				GESMESCBWriter writer = (GESMESCBWriter)iterator.next();
				writer.close();
			}
		}
		componentHelper.logger.log(Level.INFO, componentHelper.logName, "processDataFile",
		    "Finished processing Stream.");
  }

  /**
	 * Read and parse all preferences from the preferences file.
	 */
	private void getPreferences() {
    // Read parameters.
		useSemanticChecker = componentHelper.getPreference("useSemanticChecker", "true").equalsIgnoreCase ("true");
		useECBRestrictionsChecker = componentHelper.getPreference("useECBRestrictionsChecker", "false").equalsIgnoreCase ("true");
		checkStructuralDefinitions = componentHelper.getPreference("checkStructuralDefinitions", "true").equalsIgnoreCase("true");
		acceptStructuralDefinitions = componentHelper.getPreference("acceptStructuralDefinitions", "true").equalsIgnoreCase ("true");
    useSieve = componentHelper.getPreference("useSieve", "false").equalsIgnoreCase ("true");
		useThreadPump = componentHelper.getPreference("useThreadPump", "false").equalsIgnoreCase ("true");
		useTimeSeriesJoiner = componentHelper.getPreference("useTimeSeriesJoiner", "false").equalsIgnoreCase ("true");
		useDSIConverter = componentHelper.getPreference("useDSIConverter", "false").equalsIgnoreCase ("true");
		useKeyConverter = componentHelper.getPreference("useKeyConverter", "false").equalsIgnoreCase ("true");
		useObservationSieve = componentHelper.getPreference("useObservationSieve", "false").equalsIgnoreCase ("true");
  }
  
	static Class inputStreamReaderClass;
  
	/**
         * Accessor used to capture the OutputStream where the SDMX data will be
         * written
         *
         * @return OutputStream where the SDMX data will be written
         */
	public OutputStream getOutputStream ()
	{
		return this.outputStream;
	}

	/**
	 * Mutator used to set the OutputStream where the SDMX data will be written
	 *
	 * @param outputStream OutputStream to set
	 */
	public void setOutputStream(RandomFileOutputStream outputStream) {
		// This must be set before run, because processDataFile hands it to the SDMX-ML writer.
		this.outputStream = outputStream;
	}

	/**
	 * @return the IRef from the data set
	 */
  public String getIRef() {
  	// parameterFilter is created only in processDataFile. Calling this before run, or after a run
  	// whose data reader could not be built, throws NullPointerException.
  	return this.parameterFilter.getIRef();
  }

  /**
   * Accessor used to retrieve the messages from the logger
   *
   * @return ArrayList of log messages
   */
  public ArrayList getLogMessages() {
    // This assumes the handler is an ErrorHandler; any other handler type throws
    // ClassCastException.
    return ((ErrorHandler)acknowledgementManager.getErrorHandler()).getAllMessages();
  }	
  
  /**
   * Accessor used to retrieve the DSI from the data set
   *
   * @return ArrayList of DSI items
   */
  public ArrayList getDSIList() {
    // Same precondition as getIRef: it needs a completed processDataFile.
    return parameterFilter.getDSIListUniqueValues();
  }
  
  /**
	 * @return the function
	 */
	public String getFunction()
	{
		// Same precondition as getIRef: it needs a completed processDataFile.
		return this.parameterFilter.getFunction();
	}
  
  /**
   * @see java.lang.Class#forName(java.lang.String)
   */
  static Class loadClass(String className)
  {
  	// The checked ClassNotFoundException is rethrown as an error, so callers can use this inside
  	// expressions without a try block.
  	try {
  		return Class.forName(className);
  	} catch(ClassNotFoundException e) {
  		throw new NoClassDefFoundError(e.getMessage());
  	}
  }
}
