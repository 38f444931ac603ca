/*
 * Command-line entry point that first reads structural definition files into the Metabase returned
 * by Metabase.getMetabase(), then pushes one data file through a chain of event listeners built
 * from boolean preferences. The constructor reads every preference once, creates the configured
 * data reader by reflection and logs a summary of the enabled activities; run then builds and
 * drives the chains. Each optional stage is added as a listener of the current event source and
 * then becomes the source for the next stage, so the order of the if blocks fixes the order in
 * which events pass through them. The process exit status comes from the AcknowledgementManager,
 * or is 96 when anything escapes main.
 */
package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.conversion.FAMEIREFConverter;
import Int.ecb.gesmescb.conversion.SimpleDSIConverter;
import Int.ecb.gesmescb.csv.EurostatWriter;
import Int.ecb.gesmescb.edifact.EDIFACTReader;
import Int.ecb.gesmescb.edifact.EDIFACTWriter;
import Int.ecb.gesmescb.error.AcknowledgementManager;
import Int.ecb.gesmescb.event.GESMESCBEventSource;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.ThreadPump;
import Int.ecb.gesmescb.fame.ESDBWriter;
import Int.ecb.gesmescb.fame.FAME4GLWriter;
import Int.ecb.gesmescb.fame.SDPEReceiverWriter;
import Int.ecb.gesmescb.fame.SDPEWriter;
import Int.ecb.gesmescb.fame.SimpleESDBWriter;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.semanticchecker.CheckerBase;
import Int.ecb.gesmescb.semanticchecker.ECBRestrictionsChecker;
import Int.ecb.gesmescb.semanticchecker.PreBreakRestrictionsChecker;
import Int.ecb.gesmescb.semanticchecker.SemanticChecker;
import Int.ecb.gesmescb.sieve.GESMESCBEventSieve;
import Int.ecb.gesmescb.sql.SDWWriter;
import Int.ecb.gesmescb.sql.SQLDataDefinitionWriter;
import Int.ecb.gesmescb.sql.SQLDataManipulationWriter;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.TimeSeriesJoiner;
import Int.ecb.gesmescb.xml.GesmesTSXMLWriter;
import Int.ecb.gesmescb.xml.SDMXMLWriter;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Loader {

	/**
	 * Supplies the logger, the logName and the preference lookups used throughout; it is created
	 * with an empty name and this instance.
	 */
	protected final ComponentHelper componentHelper = new ComponentHelper("", this);

	/**
	 * Feature switches, each fixed once from a preference in the constructor and read only by the
	 * constructor's summary and by run.
	 */
	private final boolean useSemanticChecker;
	private final boolean useECBRestrictionsChecker;
	private final boolean usePreBreakRestrictionsChecker;
	private final boolean checkStructuralDefinitions;
	private final boolean acceptStructuralDefinitions;
	private final boolean useSieve;
	private final boolean useJoiner;
	private final boolean useThreadPump;
	private final boolean useEDIFACTWriter;
	private final boolean useSimpleESDBWriter;
	private final boolean useESDBWriter;
	private final boolean useSDPEWriter;
	private final boolean useSDPEReceiverWriter;
	private final boolean useEurostatWriter;
	private final boolean useFAMEIREFConverter;
	private final boolean useSQLDataDefinitionWriter;
	private final boolean useSQLDataManipulationWriter;
	private final boolean useFAME4GLWriter;
	private final boolean useGesmesTSXMLWriter;
	private final boolean useSDMXMLWriter;
	private final boolean useSDWWriter;
	
	/**
	 * Reader for the data file, built in the constructor from the dataReaderClass preference; it
	 * is null when the class cannot be found, has no public (String, String) constructor, is not a
	 * GESMESCBReader or fails to instantiate.
	 */
	private final GESMESCBReader dataReader;

    
	/**
	 * The last argument names the data file and every earlier one names a structural definition
	 * file; run's return value becomes the process exit status.
	 */
	public static void main(String[] arg) {
		try {
			Loader loader = new Loader(arg[arg.length - 1]);
			System.exit(loader.run(arg));
		} catch (Throwable t) {
			System.err.println("UNEXPECTED ECB LOADER FAILURE");
			t.printStackTrace();
			System.exit(96);
		}
	}
    
	private Loader(String dataFileName) {
		// The implementation title and version come from the package's manifest entries;
		// Package.getPackage returns null when the class loader defines no such package, and then
		// none of these three lines are logged.
		Package application = Package.getPackage("Int.ecb.gesmescb.application");
		if (application != null) {
			componentHelper.logger.log(Level.INFO, componentHelper.logName, "Loader", application.getImplementationTitle());
			componentHelper.logger.log(Level.INFO, componentHelper.logName, "Loader", "Implementation Version: "
			                                                                          + application
										     .getImplementationVersion());
			componentHelper.logger.log(Level.INFO, componentHelper.logName, "logImplementationDetails", "Running on: "
			                                                                                             + System
			                                                                                               .getProperty("os.name")
			                                                                                             + "; "
			                                                                                             + System
			                                                                                               .getProperty("java.runtime.name")
			                                                                                             + ", "
			                                                                                             + System
			                                                                                               .getProperty("java.runtime.version")
			                                                                                             + " ("
			                                                                                             + System
			                                                                                               .getProperty("java.vendor.url")
			                                                                                             + ")");
		}
		
		// The reader class defaults to EDIFACTReader's name; any other class named here must be a
		// GESMESCBReader with a public constructor taking two Strings.
		String dataReaderClass = componentHelper.getPreference("dataReaderClass", (class$Int$ecb$gesmescb$edifact$EDIFACTReader == null
		                                                                           ? (class$Int$ecb$gesmescb$edifact$EDIFACTReader = class$(Int.ecb.gesmescb.edifact.EDIFACTReader.class
			                                                                                                                        .getName()))
		                                                                           : class$Int$ecb$gesmescb$edifact$EDIFACTReader)
										       .getName());
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "Loader", "Using " + dataReaderClass
		                                                                            + " to read data.");
		// Kept in a local so that the final field dataReader is assigned exactly once below,
		// whichever of the nested steps fails.
		GESMESCBReader configuredDataReader = null;
		
		try {
			Class valueClass = Class.forName(dataReaderClass);
			try {
				// Asks for the public constructor taking (String, String); both array entries
				// resolve to String through the lazily filled class$java$lang$String field.
				Constructor constructor = valueClass.getConstructor(new Class[] { class$java$lang$String == null
				                                                                  ? (class$java$lang$String = class$("java.lang.String"))
				                                                                  : class$java$lang$String, class$java$lang$String == null
                                                                                                                                    ? (class$java$lang$String = class$("java.lang.String"))
                                                                                                                                    : class$java$lang$String });
				try {
					// The first argument is the component name "DataReader", the second the data
					// file path; if the new object is not a GESMESCBReader the cast throws and the
					// catch below logs it.
					configuredDataReader = (GESMESCBReader) constructor.newInstance(new Object[] { "DataReader", dataFileName });
				} catch (Exception e) {
					// Constructor.newInstance wraps an exception thrown inside the constructor in
					// an InvocationTargetException, so the cause is logged when there is one.
					componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "Loader", "Cannot create instance for class \""
					                                                                            + dataReaderClass + "\".", (e.getCause() != null ? e.getCause() : e)
																				      .toString());
				}
			} catch (Exception e) {
				componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "Loader", "Cannot get constructor for class \""
				                                                                            + dataReaderClass + "\".", e);
			}
		} catch (Exception e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "Loader", "Cannot get class for name \""
			                                                                            + dataReaderClass + "\".", e);
		}
		// Each of the three failures only logs at SEVERE and leaves the local null, so
		// construction always goes on to read the switches.
		dataReader = configuredDataReader;
		
		// Semantic checking and both structural-definition switches default to on and every other
		// switch to off; the comparisons that use equals accept only the exact lowercase "true".
		useSemanticChecker = componentHelper.getPreference("useSemanticChecker", "true").equals("true");
		useECBRestrictionsChecker = componentHelper.getPreference("useECBRestrictionsChecker", "false").equals("true");
		usePreBreakRestrictionsChecker = componentHelper.getPreference("usePreBreakRestrictionsChecker", "false").equals("true");
		checkStructuralDefinitions = componentHelper.getPreference("checkStructuralDefinitions", "true").equals("true");
		acceptStructuralDefinitions = componentHelper.getPreference("acceptStructuralDefinitions", "true").equals("true");
		// useSieve and the switches from useGesmesTSXMLWriter onwards compare with
		// equalsIgnoreCase, so "TRUE" or "True" also turn them on.
		useSieve = componentHelper.getPreference("useSieve", "false").equalsIgnoreCase("true");
		// This switch is read from the preference key useTimeSeriesJoiner, not useJoiner.
		useJoiner = componentHelper.getPreference("useTimeSeriesJoiner", "false").equals("true");
		useThreadPump = componentHelper.getPreference("useThreadPump", "false").equals("true");
		useEDIFACTWriter = componentHelper.getPreference("useEDIFACTWriter", "false").equals("true");
		useSimpleESDBWriter = componentHelper.getPreference("useSimpleESDBWriter", "false").equals("true");
		useESDBWriter = componentHelper.getPreference("useESDBWriter", "false").equals("true");
		useSDPEWriter = componentHelper.getPreference("useSDPEWriter", "false").equals("true");
        useSDPEReceiverWriter = componentHelper.getPreference("useSDPEReceiverWriter", "false").equals("true");		
		useEurostatWriter = componentHelper.getPreference("useEurostatWriter", "false").equals("true");
		useFAMEIREFConverter = componentHelper.getPreference("useFAMEIREFConverter", "false").equals("true");
		useGesmesTSXMLWriter = componentHelper.getPreference("useGesmesTSXMLWriter", "false").equalsIgnoreCase("true");
		useSDMXMLWriter = componentHelper.getPreference("useSDMXMLWriter", "false").equalsIgnoreCase("true");
		useFAME4GLWriter = componentHelper.getPreference("useFAME4GLWriter", "false").equalsIgnoreCase("true");
		useSQLDataDefinitionWriter = componentHelper.getPreference("useSQLDataDefinitionWriter", "false").equalsIgnoreCase("true");
		useSQLDataManipulationWriter = componentHelper.getPreference("useSQLDataManipulationWriter", "false").equalsIgnoreCase("true");
		useSDWWriter = componentHelper.getPreference("useSDWWriter", "false").equalsIgnoreCase("true");

		// Labels are collected only for the INFO message below; they play no part in how run
		// builds the chains.
		Collection activities = new ArrayList();
		if (useSemanticChecker) {
			activities.add("check");
		}
		
		if (useSieve) {
			activities.add("sieve");
		}
		
		if (useSimpleESDBWriter) {
            activities.add("load to FAME with SimpleESDBWriter");
        }

	    if (useESDBWriter) {
			activities.add("load to FAME with ESDBWriter");
		}

	    if (useSDPEWriter) {
			activities.add("load to FAME with SDPEWriter");
		}
	    
		if (useEDIFACTWriter) {
			activities.add("write EDIFACT");
		}
		
		if (useEurostatWriter) {
			activities.add("write Eurostat CSV");
		}
		
		if (useFAMEIREFConverter) {
			activities.add("Convert IREF numbers");
		}

		if (useGesmesTSXMLWriter) {
            activities.add("write GESMES/TS-XML");
        }
		
		if (useSDMXMLWriter) {
			activities.add("write SDMX-ML");
		}
		
		if (useSQLDataDefinitionWriter) {
			activities.add("write SQL for data definition");
		}
		
		if (useSQLDataManipulationWriter) {
			activities.add("write SQL for data manipulation");
		}
		
		if (useFAME4GLWriter) {
			activities.add("write FAME 4GL");
		}
		
		if (useSDWWriter) {
			activities.add("write to SDW");
		}
		
		// With default preferences only useSemanticChecker is on, so the message reads "Configured
		// to {check}"; with checking and the sieve on it reads "Configured to {check, sieve}", and
		// with nothing listed it reads "Configured to {}".
		StringBuffer buffer = new StringBuffer("Configured to {");
		
		// The separator is appended only when another label follows, which keeps a trailing ", "
		// out of the message.
		for (Iterator iterator = activities.iterator(); iterator.hasNext();) {
			String act = (String) iterator.next();
			buffer.append(act);
			if (iterator.hasNext()) {
				buffer.append(", ");
			}
		}
		
		buffer.append("}");
		
		componentHelper.logger.log(Level.INFO, componentHelper.logName, "Loader", buffer.toString());
	}

	/**
	 * Returns 80 for an empty argument list, returns early with the manager's exit code when a
	 * structural definition file produces errors, and otherwise returns that code after the data
	 * file has been processed; exceptions are logged and not rethrown.
	 */
	private int run(String[] arg) {
		AcknowledgementManager acknowledgementManager = new AcknowledgementManager();
		// Registered globally before any processing, so records logged from here on, including the
		// SEVERE messages below, also reach the acknowledgement manager's error handler.
		LogManager.getLogManager().addGlobalHandler(acknowledgementManager.getErrorHandler());
		
		if (arg.length <= 0) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run", "Loader called with empty argument list.");
			return 80;
		}

		// Declared outside the try so the catch and the final log can name the file in hand; after
		// the loop it equals arg.length - 1. With arguments a.ges b.ges data.ges, a failure while
		// reading b.ges logs b.ges, and success logs data.ges.
		int argNum = 0;
		try {
			// All arguments but the last are structural definition files
			for (argNum = 0; argNum < arg.length - 1; argNum++) {
				// Structural definition files are always read with EDIFACTReader, whatever the
				// dataReaderClass preference says.
				GESMESCBReader reader = new EDIFACTReader("StructuralDefinitionsReader", arg[argNum]);
				GESMESCBEventSource source = reader;
				CheckerBase checker = null;
				CheckerBase ecbChecker = null;
				
				// A checker is inserted only when checkStructuralDefinitions and its own switch
				// are both on, and the pre-break checker is not used for structural files; each
				// inserted checker becomes the source, so the error listener and the Metabase hear
				// what leaves the last checker.
				if (checkStructuralDefinitions) {
					if (useSemanticChecker) {
						componentHelper.logger.log(Level.FINE, componentHelper.logName, "run", "Using SemanticChecker on structural definitions");
						checker = new SemanticChecker();
						source.addListener(checker, true);
						source = checker;
					}
					if (useECBRestrictionsChecker) {
						ecbChecker = new ECBRestrictionsChecker();
						source.addListener(ecbChecker, true);
						
						source = ecbChecker;
					}
				}
				
				source.addListener(acknowledgementManager.getErrorListener(), false);
				source.addListener(Metabase.getMetabase(), true);

				// The reader is run and closed first, then the checkers it feeds, in chain order.
				reader.run();
				reader.close();
				
				if (checker != null) { 
					checker.close();
			    }
				if (ecbChecker != null) {
					ecbChecker.close();
				}
				
				// The exit code is checked after each structural file; the first nonzero value
				// closes the manager and is returned, so later structural files and the data file
				// are never read.
				if (acknowledgementManager.computeExitCode() != 0) {
					componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run", "Errors in loading structural definitions file: "
					                                                                         + arg[argNum]);
					acknowledgementManager.close();
					return acknowledgementManager.computeExitCode();
				}
			}

			// The data chain starts at the reader made in the constructor; its checkers depend
			// only on their own switches, not on checkStructuralDefinitions.
			GESMESCBEventSource source = dataReader;
			CheckerBase checker = null;
			CheckerBase ecbChecker = null;
			CheckerBase pbChecker = null;

			if (useSemanticChecker) {
				componentHelper.logger.log(Level.FINE, componentHelper.logName, "run", "Using SemanticChecker");
				checker = new SemanticChecker();
				source.addListener(checker, true);
				source = checker;
			}
			
			if (useECBRestrictionsChecker) {
				ecbChecker = new ECBRestrictionsChecker();
				source.addListener(ecbChecker, true);
				source = ecbChecker;
			}

			if (usePreBreakRestrictionsChecker) {
				pbChecker = new PreBreakRestrictionsChecker();
				source.addListener(pbChecker, true);
				source = pbChecker;
			}

			// The envelope and error listeners attach after the last checker, ahead of the sieve
			// and the converters.
			source.addListener(acknowledgementManager.getEnvelopeListener(), false);
			source.addListener(acknowledgementManager.getErrorListener(), false);
			
			// When on, structural definitions found inside the data file are also passed to the
			// Metabase.
			if (acceptStructuralDefinitions) {
				componentHelper.logger.log(Level.FINE, componentHelper.logName, "run", "Allowing to use structural definitions from the input.");
				source.addListener(Metabase.getMetabase(), false);
			}
			
			if (useSieve) {
				componentHelper.logger.log(Level.FINE, componentHelper.logName, "run", "Using GESMESCBEventSieve");
				
				GESMESCBEventSieve sieve = new GESMESCBEventSieve();
				source.addListener(sieve, true);
				// Only events the sieve accepts reach the converters and writers added below; the
				// rejected ones go to the manager's unexpected-events listener.
				source = sieve.getAcceptedSource();
				sieve.getRejectedSource().addListener(acknowledgementManager.getUnexpectedListener(), true);
			}
			
			componentHelper.logger.log(Level.FINE, componentHelper.logName, "main", "Using SimpleDSIConverter");
			// SimpleDSIConverter is the one stage added whatever the switches say, so every later
			// stage and writer hears events only after it.
			SimpleDSIConverter simpleDSIConverter = new SimpleDSIConverter();
			source.addListener(simpleDSIConverter, true);
			source = simpleDSIConverter;
			
			TimeSeriesJoiner joiner = null;
			if (useJoiner) {
				componentHelper.logger.log(Level.FINE, componentHelper.logName, "run", "Using TimeSeriesJoiner");
				joiner = new TimeSeriesJoiner();
				source.addListener(joiner, true);
				source = joiner;
			}
			
			ThreadPump pump = null;
			if (useThreadPump) {
				componentHelper.logger.log(Level.FINE, componentHelper.logName, "run", "Using ThreadPump");
				// Stages added after this point, including the IREF converter and all writers,
				// receive their events from the pump.
				pump = new ThreadPump(10);
				source.addListener(pump, true);
				source = pump;
			}
			
			FAMEIREFConverter irefConverter = null;
			if (useFAMEIREFConverter) {
				componentHelper.logger.log(Level.FINE, componentHelper.logName, "run", "Using FAMEIREFConverter");
				irefConverter = new FAMEIREFConverter();
				source.addListener(irefConverter, true);
				source = irefConverter;
			}

			// All enabled writers attach to the same final source; they are kept in this list so
			// each can be closed after the reader finishes.
			Collection writers = new ArrayList();

			if (useEDIFACTWriter) {
				componentHelper.logger.log(Level.INFO, componentHelper.logName, "run", "Going to write in EDIFACT.");
				GESMESCBWriter writer = new EDIFACTWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}
			
			if (useSimpleESDBWriter) {
	            componentHelper.logger.log(Level.INFO, componentHelper.logName, "main", "Going to load to FAME using SimpleESDBWriter.");
	            SimpleESDBWriter writer = new SimpleESDBWriter("");
	            source.addListener(writer, true);
	            writers.add(writer);
	        }

	        if (useESDBWriter) {
				componentHelper.logger.log(Level.INFO, componentHelper.logName, "main", "Going to load to FAME using ESDBWriter.");
				ESDBWriter writer = new ESDBWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}

			if (useSDPEWriter) {
                componentHelper.logger.log(Level.INFO, componentHelper.logName, "main", "Going to load to FAME using SDPEWriter.");
                SDPEWriter writer = new SDPEWriter("");
                source.addListener(writer, true);
                writers.add(writer);
            }
            if (useSDPEReceiverWriter) {
                componentHelper.logger.log(Level.INFO, componentHelper.logName, "main", "Going to load to FAME using SDPEReceiverWriter.");
                SDPEReceiverWriter writer = new SDPEReceiverWriter("");
                source.addListener(writer, true);
                writers.add(writer);
            }

            
			if (useEurostatWriter) {
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run", "Going to write CSV in Eurostat format.");
				GESMESCBWriter writer = new EurostatWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}
			
			if (useGesmesTSXMLWriter) {
                componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run", "Going to write GESMES/TS-XML.");
                GESMESCBWriter writer = new GesmesTSXMLWriter("");
                source.addListener(writer, true);
                writers.add(writer);
            }
			
			if (useSDMXMLWriter) {
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run", "Going to write SDMX-ML.");
				GESMESCBWriter writer = new SDMXMLWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}
			
			if (useSQLDataDefinitionWriter) {
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run", "Going to write SQL for data definition.");
				SQLDataDefinitionWriter writer = new SQLDataDefinitionWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}
			
			if (useSQLDataManipulationWriter) {
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run", "Going to write SQL for data manipulation.");
				SQLDataManipulationWriter writer = new SQLDataManipulationWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}
			
			if (useFAME4GLWriter) {
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run", "Going to write FAME 4GL.");
				FAME4GLWriter writer = new FAME4GLWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}
			
			if (useSDWWriter) {
				componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "run", "Going to write to SDW.");
				SDWWriter writer = new SDWWriter("");
				source.addListener(writer, true);
				writers.add(writer);
			}
			
			// A second error listener, on the final source rather than the checker output, so it
			// also hears what leaves the converter stages.
			source.addListener(acknowledgementManager.getErrorListener(), false);
			
			// All wiring must be finished before this call; closing then follows chain order:
			// reader, checkers, pump, and the writers in the order they were enabled.
			dataReader.run();
			dataReader.close();
			
			if (checker != null) { 
				checker.close();
		    }
			if (ecbChecker != null) {
				ecbChecker.close();
			}
			
			if (pbChecker != null) {
				pbChecker.close();
			}
			
			// The pump is closed before any writer is closed.
			if (pump != null) { 
				pump.close();
			}

			for (Iterator iterator = writers.iterator(); iterator.hasNext();) {
				GESMESCBWriter writer = (GESMESCBWriter) iterator.next();
				writer.close();
			}
			componentHelper.logger.log(Level.INFO, componentHelper.logName, "run", "Finished processing "
			                                                                       + arg[argNum]);
		} catch (Throwable e) {
			// Failures are logged with the file in hand and not rethrown, so the manager is still
			// closed and its exit code returned.
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run", "Exception in processing file: "
			                                                                          + arg[argNum], e);
		}
		acknowledgementManager.close();
		return acknowledgementManager.computeExitCode();
	}

	/**
	 * Resolves a class by name for the cached Class fields below, turning a ClassNotFoundException
	 * into a NoClassDefFoundError so callers need no checked-exception handling.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Both fields stay null until first used by the conditional expressions in the constructor,
	 * which then fill them through class$.
	 */
	static Class class$Int$ecb$gesmescb$edifact$EDIFACTReader;
	static Class class$java$lang$String;
}
