/*
 * Runs one conversion: it loads the structural definition files named in the argument list into
 * the shared Metabase, then reads a data stream through a chain of optional checkers, sieves and
 * converters and can write the result as SDMX-ML. Each stage is added as a listener of the current
 * event source and then becomes the source for the next stage, so the order of the if-blocks is
 * the order in which events pass through them. Flags read from preferences in the constructor
 * choose which stages are built. Callers must set the argument list, input reader and, for SDMX-ML
 * output, the output stream before calling run. One AcknowledgementManager collects errors from
 * both phases, and its exit code is what run returns; after run, the getters return header values
 * captured by the parameter filter.
 */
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

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class EXDISTCStreamWrapperThreadSafe {

	/** The helper for accessing the preferences and writing logs and messages. */
	private final ComponentHelper componentHelper;

	/** If true SemanticChecker will be applied to all data. */
	private boolean useSemanticChecker;

	/**
	 * If true a simple check will be applied to all data checking it fits the
	 * ECB transmission restrictions.
	 */
	private boolean useECBRestrictionsChecker;

	/**
	 * If true SemanticChecker will be applied to all structural and reference
	 * metadata.
	 */
	private boolean checkStructuralDefinitions;

	/**
	 * If true structural and reference metadata accepted together with the
	 * data.
	 */
	private boolean acceptStructuralDefinitions;

	/**
	 * If true GESMESCBEventSieve will be applied to the data, removing the
	 * unsupported types of events.
	 */
	private boolean useSieve;

	/**
	 * If true TimeSeriesJoiner that combines those TimeSeries that have the
	 * same header will be applied.
	 */
	private boolean useTimeSeriesJoiner;

	/**
	 * If true DSIConverter converting DataSetIdentifier field into Keyable will
	 * be applied.
	 */
	private boolean useDSIConverter;

	/**
	 * If true KeyConverter demultiplexing ECB key onto DSD concepts will be
	 * applied.
	 */
	private boolean useKeyConverter;

	/**
	 * If true PreferenceConfiguredReceiverConverter converting the original ECB
	 * hierarchy receiver codes will be applied.
	 */
	private boolean useReceiverConverter;

	/**
	 * If true ObservationSieve transforming sieving observations will be
	 * applied.
	 */
	private boolean useObservationSieve;

	/**
	 * If true ThreadPump will be used to transform SDMX event stream into those
	 * submitted on the data Stream asynchronously.
	 */
	private boolean useThreadPump;
	/**
	 * Not read from preferences; only setUseSDMXMLWriter sets it, and it decides whether
	 * processDataFile adds an SDMX-ML writer.
	 */
	private boolean useSDMXMLWriter;
	/**
	 * Holds the SDMX-ML writer built by the latest data run.
	 */
	private GESMESCBWriter writer;

	/** Argument list */
	private String[] arg = null;

	/**
	 * The data source for run, which passes it to processDataFile, so it must be set before run is
	 * called.
	 */
	private InputStreamReader inputStreamReader = null;

	private EXDIParameterFilter parameterFilter;
	/**
	 * Shared by the structural and data phases; its exit code is the value that run and
	 * getExitCode return.
	 */
	final AcknowledgementManager acknowledgementManager;

	boolean isDone = false;

	public boolean isDone() {
		return isDone;
	}

	public void setDone(boolean isDone) {
		this.isDone = isDone;
	}

	/**
	 * Preferences are read only here, so preference changes made after construction do not alter
	 * this instance's chain.
	 */
	public EXDISTCStreamWrapperThreadSafe() {
		componentHelper = new ComponentHelper("", this);
		getPreferences();
		acknowledgementManager = new AcknowledgementManager();
	}

	public int run() {
		// The manager's error handler is added as a global log handler; getLogMessages later casts
		// this same handler and reads its messages.
		LogManager.getLogManager().addGlobalHandler(
				acknowledgementManager.getErrorHandler());

		// With no structural definition file named, nothing is read, not even the data stream, and
		// 80 is returned.
		if (arg.length <= 0) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"run", "Empty argument list.");
			return 80;
		}
		int argNum = 0;

		// First of all the structural definitions are loaded
		try {
			for (argNum = 0; argNum < getArg().length; argNum++) {
				loadStructuralDefinitionFile(acknowledgementManager,
						getArg()[argNum]);
				// Checked after each file, so with arguments {"a.ges", "b.ges"} an error in the
				// first file stops the run before the second file or any data is read; the manager
				// is closed before the code is returned.
				if (acknowledgementManager.computeExitCode() != 0) {
					componentHelper.logger
							.log(Level.SEVERE, componentHelper.logName, "run",
									"Errors in loading structural definitions file: "
											+ arg[argNum]);
					acknowledgementManager.close();
					return acknowledgementManager.computeExitCode();
				}
			}
		} catch (Throwable e) {
			// An exception thrown while loading is only logged; the loop stops at the failing
			// file, whose name argNum still indexes, and data processing still runs with the
			// definitions loaded so far.
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"run", "Exception in processing file: " + getArg()[argNum],
					e);
		}

		// Then the data is read from the input stream.
		processDataFile(acknowledgementManager, getInputStreamReader());

		// Closed before the exit code is computed, as in the early return above.
		acknowledgementManager.close();
		return acknowledgementManager.computeExitCode();
	}

	/**
	 * Default reader class, looked up on first use and shared by all instances.
	 */
	static Class edifactReaderClass = null;

	/** Return EDIFACTReader or one specified in the preferences */
	private GESMESCBReader getReader(String objectName,
			InputStreamReader inputStream) {
		// The preference key is objectName plus "Class", so "dataReader" reads "dataReaderClass";
		// when that preference is unset, the EDIFACTReader class name is used.
		String readerClassName = componentHelper.getPreference(objectName
				+ "Class", (edifactReaderClass == null ? edifactReaderClass = classForName("Int.ecb.gesmescb.edifact.EDIFACTReader")
				: edifactReaderClass).getName());
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
				"getReader", "Using " + readerClassName + " to read from Stream.");
		GESMESCBReader reader = null;
		try {
			Class readerClass = Class.forName(readerClassName);
			// The chosen class needs a public constructor taking (String, InputStreamReader); any
			// reflective failure is logged and null is returned, which the callers treat as
			// nothing to read.
			Constructor readerConstructor = readerClass.getConstructor(
					stringClass == null ? stringClass = classForName("java.lang.String") : stringClass,
					inputStreamReaderClass == null ? inputStreamReaderClass = classForName("java.io.InputStreamReader")
					: inputStreamReaderClass);
			reader = (GESMESCBReader) readerConstructor.newInstance(objectName,
					inputStream);
		} catch (Exception e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"getReader", "Cannot construct reader from class \""
							+ readerClassName + "\".", e);
		}
		return reader;
	}

	/** Returns a reader for the given file. */
	private synchronized GESMESCBReader getReader(String objectName, String fileName) {

		String readerClassName = componentHelper.getPreference(objectName
				+ "Class", (edifactReaderClass == null ? edifactReaderClass = classForName("Int.ecb.gesmescb.edifact.EDIFACTReader")
				: edifactReaderClass).getName());
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
				"getReader", "Using " + readerClassName
						+ " to read from " + fileName + ".");
		GESMESCBReader reader = null;
		try {
			Class readerClass = Class.forName(readerClassName);
			// Same lookup as the stream variant, but the constructor takes (String, String): the
			// object name and the file name.
			Constructor readerConstructor = readerClass.getConstructor(
					stringClass == null ? stringClass = classForName("java.lang.String") : stringClass,
					stringClass == null ? stringClass = classForName("java.lang.String") : stringClass);
			reader = (GESMESCBReader) readerConstructor.newInstance(objectName,
					fileName);
		} catch (Exception e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"getReader", "Cannot construct reader from class \""
							+ readerClassName + "\".", e);
		}
		return reader;
	}

	/** Load a file with structural definitions into the Metabase. */
	private void loadStructuralDefinitionFile(
			AcknowledgementManager acknowledgementManager, String fileName)
			throws IOException {
		// Holding the Metabase's monitor serializes loads of structural definitions into the
		// shared Metabase across threads.
		synchronized (Metabase.getMetabase()) {
			GESMESCBReader reader = getReader("structuralDefinitionsReader",
					fileName);
			// A file whose reader could not be built is skipped here without adding an error, so
			// run then checks whatever exit code the manager already has.
			if (reader == null)
				return;

			GESMESCBEventSource source = reader;
			CheckerBase semanticChecker = null;
			CheckerBase ecbRestrictionsChecker = null;
			// Checkers are chained only when checkStructuralDefinitions is set, and then each one
			// by its own flag, so semantic checking always comes before the ECB restrictions
			// check.
			if (checkStructuralDefinitions) {
				/* Add SemanticChecker to all structural definitions. */
				if (useSemanticChecker) {
					componentHelper.logger
							.log(Level.CONFIG, componentHelper.logName,
									"loadStructuralDefinitionFile",
									"Using SemanticChecker on structural definitions");
					semanticChecker = new SemanticChecker();
					source.addListener(semanticChecker, true);
					source = semanticChecker;
				}

				/* Add check for ECB restrictions to the structural definitions. */
				if (useECBRestrictionsChecker) {
					componentHelper.logger
							.log(Level.CONFIG, componentHelper.logName,
									"loadStructuralDefinitionFile",
									"Using ECBRestrictionsChecker on structural definitions");
					ecbRestrictionsChecker = new ECBRestrictionsChecker();
					source.addListener(ecbRestrictionsChecker, true);
					source = ecbRestrictionsChecker;
				}
			}

			// The error listener and the Metabase both listen to the last stage, so with checking
			// on they receive the checkers' output rather than the raw reader events.
			source.addListener(acknowledgementManager.getErrorListener(), false);

			/* Add Metabase to accept the structural definitions. */
			source.addListener(Metabase.getMetabase(), true);

			try {
				reader.run();
			} finally {
				// Closing in finally releases the reader and any checkers even when run throws;
				// the exception still propagates to the catch in run.
				reader.close();

				if (semanticChecker != null)
					semanticChecker.close();
				if (ecbRestrictionsChecker != null)
					ecbRestrictionsChecker.close();
			}
		}
	}

	/**
	 * Process the data from the given stream. Errors are recorded through the
	 * acknowledgementManager listeners.
	 */
	private void processDataFile(
			AcknowledgementManager acknowledgementManager,
			InputStreamReader inputStream) {
		// The reader is chosen by the dataReaderClass preference; if it cannot be built,
		// processing ends without reading the stream.
		GESMESCBReader reader = getReader("dataReader", inputStream);
		if (reader == null)
			return;

		GESMESCBEventSource source = reader;

		if (useReceiverConverter) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "processDataFile", "Using PreferenceConfiguredReceiverConverter on data");
			PreferenceConfiguredReceiverConverter receiverConverter = new PreferenceConfiguredReceiverConverter();
			source.addListener(receiverConverter, true);
			source = receiverConverter;
		}
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
				"processDataFile", "Using DSISieve");
		// The parameter filter listens to the current source but does not become the new source,
		// so it only observes events; it is the object the header getters read.
		parameterFilter = new EXDIParameterFilter();
		source.addListener(parameterFilter, true);

		CheckerBase semanticChecker = null;
		CheckerBase ecbRestrictionsChecker = null;
		/* Add SemanticChecker to the data. */
		if (useSemanticChecker) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"processDataFile", "Using SemanticChecker on data");
			semanticChecker = new SemanticChecker();
			source.addListener(semanticChecker, true);
			source = semanticChecker;
		}

		/* Add check for ECB restrictions to the data. */
		if (useECBRestrictionsChecker) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"processDataFile", "Using ECBRestrictionsChecker on data");
			ecbRestrictionsChecker = new ECBRestrictionsChecker();
			source.addListener(ecbRestrictionsChecker, true);
			source = ecbRestrictionsChecker;
		}

		// The envelope and error listeners are attached after the checkers and before the sieve
		// and converters.
		source.addListener(acknowledgementManager.getEnvelopeListener(), false);
		source.addListener(acknowledgementManager.getErrorListener(), false);

		if (acceptStructuralDefinitions) {
			componentHelper.logger
					.log(Level.CONFIG, componentHelper.logName,
							"processDataFile",
							"Allowing to use structural definitions from the input.");
			// Structural definitions that arrive in the data stream reach the Metabase only when
			// acceptStructuralDefinitions is true.
			source.addListener(Metabase.getMetabase(), true);
		}

		if (useSieve) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"processDataFile", "Using GESMESCBEventSieve");
			GESMESCBEventSieve sieve = new GESMESCBEventSieve();
			source.addListener(sieve, true);
			// Only accepted events continue down the chain; rejected ones go to the manager's
			// unexpected listener instead.
			source = sieve.getAcceptedSource();

			/* The unsupported event types are reported as unexpected. */
			sieve.getRejectedSource().addListener(
					acknowledgementManager.getUnexpectedListener(), true);
		}

		if (useKeyConverter) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"processDataFile",
					"Using PreferenceConfiguredKeyConverter on data");
			PreferenceConfiguredKeyConverter converter = new PreferenceConfiguredKeyConverter();
			source.addListener(converter, true);
			source = converter;
		}

		if (useDSIConverter) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"processDataFile", "Using SimpleDSIConverter");
			SimpleDSIConverter simpleDSIConverter = new SimpleDSIConverter();
			source.addListener(simpleDSIConverter, true);
			source = simpleDSIConverter;
		}

		if (useTimeSeriesJoiner) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"processDataFile", "Using TimeSeriesJoiner");
			TimeSeriesJoiner timeSeriesJoiner = new TimeSeriesJoiner();
			source.addListener(timeSeriesJoiner, true);
			source = timeSeriesJoiner;
		}

		ThreadPump threadPump = null;
		if (useThreadPump) {
			componentHelper.logger
					.log(Level.CONFIG, componentHelper.logName,
							"processDataFile", "Using ThreadPump");
			// Built with 10 and made the source for the later stages; it is closed after the
			// reader in the finally block.
			threadPump = new ThreadPump(10);
			source.addListener(threadPump, true);
			source = threadPump;
		}

		if (useObservationSieve) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"processDataFile", "Using ObservationSieve");
			ObservationSieve observationSieve = new ObservationSieve();
			source.addListener(observationSieve, true);
			source = observationSieve;
		}

		componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
				"processDataFile", "Using IRefSieve");

		// Gathers every writer that was created so that each one is closed after reading, even
		// when reading fails.
		Collection writers = new java.util.ArrayList();

		if (useSDMXMLWriter) {
			componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
					"run", "Going to write SDMX-ML.");
			try {
				// If creation fails, no writer is registered or added.
				writer = new SDMXMLWriter("", outputStream);
				source.addListener(writer, true);
				writers.add(writer);
			} catch (IOException e) {
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "run",
						"Can't create SDMXML Writer.", e);
			}
		}

		// The error listener is attached a second time, here to the final stage, so it also
		// receives events leaving the converters, sieves and pump.
		source.addListener(acknowledgementManager.getErrorListener(), false);

		try {
			reader.run();
		} finally {
			// Close order is reader, then checkers, then thread pump, then writers, so the writers
			// are always closed last.
			reader.close();

			if (semanticChecker != null)
				semanticChecker.close();
			if (ecbRestrictionsChecker != null)
				ecbRestrictionsChecker.close();
			if (threadPump != null)
				threadPump.close();

			for (Iterator writerIterator = writers.iterator(); writerIterator
					.hasNext();) {
				GESMESCBWriter writer = (GESMESCBWriter) writerIterator.next();
				writer.close();
			}
		}

		componentHelper.logger.log(Level.INFO, componentHelper.logName,
				"processDataFile", "Finished processing Stream.");
	}

	private void getPreferences() {
		// Each flag is true only when its preference equals "true" ignoring case, so "TRUE"
		// enables a stage and "yes" does not. Semantic checking, checking structural definitions
		// and accepting them from the input default to on; the other stages default to off.
		useSemanticChecker = componentHelper.getPreference("useSemanticChecker",
				"true").equalsIgnoreCase("true");
		useECBRestrictionsChecker = componentHelper.getPreference(
				"useECBRestrictionsChecker", "false").equalsIgnoreCase("true");
		checkStructuralDefinitions = componentHelper.getPreference(
				"checkStructuralDefinitions", "true").equalsIgnoreCase("true");
		acceptStructuralDefinitions = componentHelper.getPreference(
				"acceptStructuralDefinitions", "true").equalsIgnoreCase("true");
		useSieve = componentHelper.getPreference("useSieve", "false")
				.equalsIgnoreCase("true");
		useThreadPump = componentHelper.getPreference("useThreadPump", "false")
				.equalsIgnoreCase("true");
		useTimeSeriesJoiner = componentHelper.getPreference(
				"useTimeSeriesJoiner", "false").equalsIgnoreCase("true");
		useDSIConverter = componentHelper.getPreference("useDSIConverter",
				"false").equalsIgnoreCase("true");
		useKeyConverter = componentHelper.getPreference("useKeyConverter",
				"false").equalsIgnoreCase("true");
		useObservationSieve = componentHelper
				.getPreference("useObservationSieve", "false")
				.equalsIgnoreCase("true");
	}

	/**********************************************************************************************
	 * OUTPUT
	 *********************************************************************************************/

	private RandomFileOutputStream outputStream;

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(RandomFileOutputStream stream) {
		outputStream = stream;

	}

	public String getIRef() {
		// Reads from the parameter filter created in processDataFile; before that line has run the
		// field is null, so this getter and the other header getters throw NullPointerException.
		return parameterFilter.getIRef();
	}

	public java.util.ArrayList getLogMessages() {
		// The cast requires the manager's error handler to be an ErrorHandler, the same handler
		// that run registers globally.
		return ((ErrorHandler) acknowledgementManager.getErrorHandler())
				.getAllMessages();
	}

	/**********************************************************************************************
	 * INPUT
	 *********************************************************************************************/

	public java.util.ArrayList getDSIList() {

		// Unique data set identifiers that the parameter filter saw during data processing.
		return parameterFilter.getDSIListUniqueValues();
	}

	public String getFunction() {
		return parameterFilter.getFunction();
	}

	public String getReceiver() {
		return parameterFilter.getReceiver();
	}

	public String getSender() {
		return parameterFilter.getSender();
	}

	public InputStreamReader getInputStreamReader() {
		return inputStreamReader;
	}

	public void setInputStreamReader(InputStreamReader inputStreamReader) {
		this.inputStreamReader = inputStreamReader;
	}

	public String[] getArg() {
		return arg;
	}

	public void setArg(String[] arg) {
		this.arg = arg;
	}

	public int getExitCode() {
		// Calls computeExitCode again, so it gives the same value run returns once the manager is
		// closed.
		return acknowledgementManager.computeExitCode();
	}

	public boolean isUseSDMXMLWriter() {

		return useSDMXMLWriter;
	}

	public void setUseSDMXMLWriter(boolean useSDMXMLWriter) {
		this.useSDMXMLWriter = useSDMXMLWriter;
	}

	/**
	 * Parameter types for the reflective constructor lookups, filled on first use and shared by
	 * all instances.
	 */
	static Class stringClass = null;
	static Class inputStreamReaderClass = null;

	/**
	 * Turns a ClassNotFoundException into NoClassDefFoundError, which is an Error, so the catch
	 * (Exception) blocks in getReader do not catch it and it propagates to the caller.
	 */
	static Class classForName(String className) {
		Class expression = null;
		try {
			expression = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return expression;
	}

}
