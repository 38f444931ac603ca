package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.conversion.CodeBasedConverter;
import Int.ecb.gesmescb.conversion.SimpleDSIConverter;
import Int.ecb.gesmescb.edifact.EDIFACTReader;
import Int.ecb.gesmescb.error.ErrorEventListener;
import Int.ecb.gesmescb.error.ErrorHandler;
import Int.ecb.gesmescb.essbase.FunctionInvokedSource;
import Int.ecb.gesmescb.event.GESMESCBEventSource;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.semanticchecker.ECBRestrictionsChecker;
import Int.ecb.gesmescb.semanticchecker.SemanticChecker;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;
import Int.ecb.logging.Logger;
import Int.ecb.prefs.Preferences;

import com.hyperion.essbase.calculator.Context;
import com.hyperion.essbase.calculator.InvalidContextException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * EaacsFacade is the main point of contact with Essbase's UDF
 * (User-Defined Functions) interface in GESMESCB. It contains public
 * static methods that allow Java functions to be used in Hyperion
 * Essbase's Calculator Language. A static factory of pipelines among
 * Int.ecb.gesmescb components, it acts as the issuer of pipeline
 * chains (GESMESCBEventSource) and terminate sites
 * (GESMESCBEventListener).
 */

public class EaacsFacade {

  /** The "hacky missing" is the value of double that represents a
      missing observation. It is distinct from the Essbase "hard
      missing" represented by Java's native "double NaN". */
  private static final double HACKY_MISSING = -2e-15;
  

  /** Array type argument used to turn a list of parameter classes
      into a <code>Class[]</code> when looking up methods. */
  private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
  

  /** The fully-qualified name of this class, as a
       <code>String</code>. */
  private static final String CLASS_NAME = EaacsFacade.class.getName();
  

  /** A <code>Map</code> of named <code>EaacsFacade</code> instances
       that represent open active channels. The map key is a
       <code>String</code> that allows different channels to be
       distinguished. */
  private static final Map facades =
    Collections.synchronizedMap(new HashMap());
  

  // INSTANCE FIELDS.
  private final ComponentHelper componentHelper;
  private final FunctionInvokedSource functionInvokedSource;
  private final ErrorHandler errorHandler;
  private final ErrorEventListener errorListener;
  private final CodeBasedConverter codeBasedConverter;
  private final SemanticChecker semanticChecker;
  private final ECBRestrictionsChecker ecbRestrictionsChecker;
  private final SimpleDSIConverter dsiConverter;
  private final Collection writers;
  private boolean closed;
  

  /**
   * Write the implementation details of this class to the global
   * log. This information can be found in the <code>Manifest</code>
   * of this <code>Package</code>'s JAR file. This may subvert
   * attempts to stop logging at warning level, so be careful how
   * this is used.
   */
  public static void logImplementationDetails() {
    Package application = Package.getPackage("Int.ecb.gesmescb.application");
    logStatic(Level.INFO,
              "logImplementationDetails",
              CLASS_NAME + " implementation.");
    // The title and version come from the JAR manifest. When those entries are absent the getters
    // return null, and "null" is logged.
    if (application != null) {
      logStatic(Level.INFO,
                "logImplementationDetails",
                application.getImplementationTitle());
      logStatic(Level.INFO,
                "logImplementationDetails",
                "Implementation Version: " +
                application.getImplementationVersion());
      logStatic(Level.INFO,
                "logImplementationDetails",
                "Running on: " +
                System.getProperty("os.name") + "; " +
                System.getProperty("java.runtime.name") + ", " +
                System.getProperty("java.runtime.version") +
                " (" + System.getProperty("java.vendor.url") + ")");
    } else {
      logStatic(Level.INFO,
                "logImplementationDetails",
                "Implementation details are not available.");
    }
  }
  

  /**
   * Load the general preferences from a property file of the given
   * name. This method should be called early or at the start of the
   * program.
   *
   * @param filename a valid filename from which to load the
   * properties.
   */
  public static void loadPreferences(String filename) {
    try {
      // The same file holds the logging configuration; a missing or unreadable file raises
      // IOException before any configuration is read.
      InputStream in = new BufferedInputStream(new FileInputStream(filename));
      LogManager.getLogManager().readConfiguration(in);
      in.close();
      Preferences.load(filename);
    } catch (IOException ioe) {
      final String message =
        "Cannot open preferences file \"" +
        filename + "\": " + ioe;
      logStatic(Level.SEVERE, "loadPreferences", message);
      // The logging may not be working yet, so also print the
      // message to the console.
      System.err.println(message);
    }
  }
  


  /**
   * Drop all the general preferences. Useful for restarting the
   * component, e.g. between test cases.
   */
  public static void unloadPreferences() {
    // System properties set through setPreference are not affected.
    Preferences.clear();
  }
  

  public static void setPreference(String preference, String value) {
    // Stored as a JVM-wide system property, so it is visible to every channel in this JVM. It
    // stays until unsetPreference or the end of the JVM.
    System.setProperty(preference, value);
  }
  

  public static void unsetPreference(String preference) {
    System.getProperties().remove(preference);
  }
  


  /**
   * Load the structural definitions from the given file.
   *
   * @param filename the name of the file to load from.
   */
  public static void loadStructure(String filename) {
    try {
      GESMESCBReader reader =
        new EDIFACTReader("structuralDefinitionsReader", filename);
      // The Metabase receives the structural definitions as events while run() reads the whole
      // file.
      reader.addListener(Metabase.getMetabase(), true);
      reader.run();
      reader.close();
    } catch (IOException ioe) {
      final String message =
        "Cannot open structure file \"" +
        filename + "\": " + ioe;
      logStatic(Level.SEVERE, "loadStructure", message);
    }
  }
  

  /**
   * Open an active channel. Each EaacsFacade instance represents an
   * active channel we can funnel data points through.
   *
   * @param name a <code>String</code> that uniquely identifies the
   * active channel for further references. Specifically, this name
   * is needed to delete the channel once it is no longer needed.
   */
  public static void open(String name) {
    // Could also synchronize over facades...
    if (facades.containsKey(name)) {
      // A duplicate name leaves the existing channel and its pipeline untouched; only an error is
      // logged.
      logStatic(Level.SEVERE,
                "open",
                "EaacsFacade channel name \"" + name + "\" already exists.");
    } else {
      logStatic(Level.FINE,
                "open",
                "Open new channel name \"" + name + "\".");
      facades.put(name, new EaacsFacade(name));
    }
  }
  

  /**
   * Handle parameters passed by Hyperion Essbase's Calculator
   * function call. The data point is handed to the
   * FunctionInvokedSource of the named channel. This method is
   * static because Hyperion Essbase has no knowledge of this or any
   * other Java class, but needs at least one invokable.
   *
   * @param name the name of the open channel
   * @param key the key of the data point
   * @param year to which year the data point belongs
   * @param period to which period the data point belongs
   * @param value the actual data value
   */
  public static void handle(String name,
                            String[] key,
                            String year, String period,
                            double value) {
    // Map the hacky missing to NaN.
    if (HACKY_MISSING == value) {
      // The comparison is exact: only a value of exactly -2e-15 becomes NaN. A nearby value such
      // as -2.0000001e-15 passes through as ordinary data.
      logStatic(Level.FINEST,
                "handle",
                "Replacing proprietary hacky missing on channel \"" +
                name + "\" with NaN.");
      value = Double.NaN;
    }
    EaacsFacade facade = (EaacsFacade) facades.get(name);
    if (null == facade) {
      // Observations for an unknown or already removed channel are dropped after logging. Nothing
      // reaches any pipeline.
      logStatic(Level.SEVERE,
                "handle",
                "EaacsFacade channel name \"" + name + "\" does not exist.");
    } else {
      logStatic(Level.FINEST,
                "handle",
                "Handle observation on channel \"" + name + "\".");
      facade.functionInvokedSource.handle(key,
                                          year, period,
                                          value);
    }
  }
  

  /**
   * Close an active channel. This method will signal to all
   * listeners that the data stream has terminated. The tidying up
   * actions of all involved listeners will be called.
   *
   * @param name the String specified when the channel was open.
   */
  public static void close(String name) {
    EaacsFacade facade = (EaacsFacade) facades.get(name);
    if (null == facade) {
      logStatic(Level.SEVERE,
                "close",
                "EaacsFacade channel name \"" + name + "\" does not exist.");
    } else {
      logStatic(Level.FINE,
                "close",
                "Close channel name \"" + name + "\".");
      // The channel stays in the map after closing, so result(name) can still read its severities.
      // remove() then finds it closed and does not close it again.
      facade.close();
    }
  }
  

  /**
   * Obtain a result data point response from the named channel.
   *
   * @param name the name of the channel to obtain a result for. This
   * must still be open, i.e., it must not be deleted.
   * @return a result data point ready for STORM consumption.
   */
  public static double result(String name) {
    EaacsFacade facade = (EaacsFacade) facades.get(name);
    if (null == facade) {
      logStatic(Level.SEVERE,
                "result",
                "EaacsFacade channel name \"" + name + "\" does not exist.");
      // An unknown channel yields 97.0, the char 'a' widened to double. That keeps it apart from
      // the 0, 2, 98 and 99 that a live channel can report.
      return 'a';
    } else {
      logStatic(Level.FINE,
                "result",
                "Result of channel name \"" + name + "\".");
      return facade.result();
    }
  }
  

  /**
   * Remove the named channel, closing it as well.
   *
   * @param name the name of the channel to remove.
   */
  public static void remove(String name) {
    // remove() both looks up and unlinks the channel in one map call. A second remove of the same
    // name finds nothing.
    EaacsFacade facade = (EaacsFacade) facades.remove(name);
    if (null == facade) {
      logStatic(Level.SEVERE,
                "remove",
                "EaacsFacade channel name \"" + name + "\" does not exist.");
    } else {
      logStatic(Level.FINE,
                "remove",
                "Close channel name \"" + name + "\", just in case.");
      facade.close();
    }
  }
  

  /**
   * Remove all remaining channels.
   */
  public static void removeAll() {
    // Iterate over a copy, since remove() modifies the map.
    Iterator names=new ArrayList(facades.keySet()).iterator();
    while (names.hasNext()) {
      // The copied list was taken up front, so names opened meanwhile are not removed. Names
      // already removed elsewhere only produce an error log.
      String name = (String) names.next();
      remove(name);
    }
  }



  /**
   * Do nothing on a String.
   *
   * @param text a String.
   */
  public static void toVoid(String text) {}
  

  /**
   * Do nothing on a double.
   *
   * @param value a double.
   */
  public static void toVoid(double value) {}
  

  /**
   * Prints a message to the console. This entry point is used
   * to link the JAR file to an Essbase's JVM.
   *
   * @param args not relevant.
   */
  public static void main(String[] args) {
    System.err.println(CLASS_NAME +
                       " is an entry point for user-defined-functions" +
                       " and cannot be used directly as an application." +
                       " It is meant to be linked into the Java VM as JAR file" +
                       " and then invoked using the public static functions.");
    for (int i=0; i<args.length; i++) {
      System.err.println("arg[" + i + "]=\"" + args[i] + "\"");
    }
  }
  

  /**
   * A main for RUNJAVA that calls the public static method named by
   * the first argument, passing the remaining arguments as Strings.
   */
  public static void main(Context context, String[] args) {
    if (0 == args.length) {
      try {
        context.sendMessage("Usage: RUNJAVA " + CLASS_NAME +
                            " method_name [arguments]");
      } catch (InvalidContextException e) {
        System.err.println("SendMessage failed: " + e.toString());
      }
    } else {
      try {
        // A call such as "RUNJAVA EaacsFacade open ch1" gives args {"open", "ch1"} and argN 1.
        // That looks up open(String) and calls it with "ch1". Only public methods whose parameters
        // are all Strings can be reached this way.
        int argN = args.length - 1;
        Method method =
          EaacsFacade.class.getMethod(args[0],
                                      (Class[])
                                      Collections.nCopies(argN, String.class).
                                      toArray(EMPTY_CLASS_ARRAY));
        String[] argV = new String[argN];
        System.arraycopy(args, 1, argV, 0, argN);
        // argV is passed as the Object[] of arguments, so each string becomes one parameter.
        method.invoke(null, argV);
      } catch (Exception e) {
        // A missing method or an exception thrown inside the called method ends up here. The
        // report goes only to stderr, not to the Essbase context.
        System.err.println("Call \"" + args[0] + "\" failed with parameters:");
        for (int i=1; i<args.length; i++) {
          System.err.println("arg[" + i + "]=\"" + args[i] + "\"");
        }
        System.err.println("Exception was: " + e);
      }
    }
  }
  

  private static void
  logStatic(Level level, String method, String message) {
    Logger logger = Logger.getLogger(CLASS_NAME);
    // "{static}" stands in for an instance log name, since these calls have no channel.
    logger.log(level, "{static}", method, message);
  }
  

  /**
   * Build the pipeline chain of a channel according to the
   * preferences.
   *
   * @param name the name of the channel.
   */
  private EaacsFacade(String name) {
    componentHelper = new ComponentHelper(name, this);
    errorHandler = new ErrorHandler();
    // The handler stays attached until close() runs for this channel. A channel that is never
    // closed or removed keeps it registered.
    LogManager.getLogManager().addGlobalHandler(errorHandler);
    functionInvokedSource = new FunctionInvokedSource(name);
    // source always points at the current tail of the chain. The enabled stages are therefore
    // linked in this fixed order: source, code converter, semantic checker, ECB restrictions
    // checker, DSI converter. All writers and the error listener then hang off that same tail side
    // by side, not one after another.
    GESMESCBEventSource source = functionInvokedSource;
    // The CodeBasedConverter translates the codes in the data
    // points into other codes.
    if (componentHelper.getPreference("useCodeConverter", "false").equalsIgnoreCase("true")) {
      // Only the value "true", in any case, enables this stage. Any other value, including a
      // misspelling, leaves it off.
      componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "EaacsFacade()", "Using CodeBasedConverter");
      codeBasedConverter = new CodeBasedConverter();
      source.addListener(codeBasedConverter, true);
      source = codeBasedConverter;
    } else {
      codeBasedConverter = null;
    }
    // Available values for useSemanticChecker are "true" and
    // "false". The default is "true". If the option is left out, the
    // default is also "true". This also holds for
    // useECBRestrictionsChecker.
    if (!componentHelper.getPreference("useSemanticChecker", "true").equalsIgnoreCase("false")) {
      // The rule is reversed here: only "false", in any case, disables the checker. Any other
      // value keeps it on.
      componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "EaacsFacade()", "Using SemanticChecker on data");
      semanticChecker = new SemanticChecker();
      source.addListener(semanticChecker, true);
      source = semanticChecker;
    } else {
      semanticChecker = null;
    }
    if (!componentHelper.getPreference("useECBRestrictionsChecker", "true").equalsIgnoreCase("false")) {
      componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "EaacsFacade()", "Using ECBRestrictionsChecker on data");
      ecbRestrictionsChecker = new ECBRestrictionsChecker();
      source.addListener(ecbRestrictionsChecker, true);
      source = ecbRestrictionsChecker;
    } else {
      ecbRestrictionsChecker = null;
    }
    // Optionally convert the keys with the Simple DSI converter.
    if (componentHelper.getPreference("useDSIConverter",
                                      "false").equalsIgnoreCase("true")) {
      componentHelper.logger.log(Level.CONFIG,
                                 componentHelper.logName,
                                 "EaacsFacade()",
                                 "Using SimpleDSIConverter");
      dsiConverter = new SimpleDSIConverter();
      source.addListener(dsiConverter, true);
      source = dsiConverter;
    } else {
      dsiConverter = null;
    }
    // Add Observation writers to the back-end of the chain. There is
    // no restriction to the number of writers you can have, but care
    // should be taken that each is needed.
    writers = new ArrayList();
    // Writers are read from dataWriterClass.1, .2, and so on, stopping at the first missing index.
    // With .1 and .3 set, only .1 is used. The break below is the only way out of this loop, which
    // is what lets the final field errorListener be assigned exactly once.
    for (int i=1 ;; ++i) {
      String dataWriterClass =
        componentHelper.getPreference("dataWriterClass." + i, null);
      if (dataWriterClass == null) {
        if (1 == i) {
          componentHelper.logger.log(Level.SEVERE,
                                     componentHelper.logName,
                                     "EaacsFacade()",
                                     "No dataWriterClass configured.");
        }
        // Listens to the end of the chain.
        errorListener = new ErrorEventListener();
        // Registered after every writer, so it is the last listener on the chain tail. It is added
        // even when no writer could be built.
        source.addListener(errorListener, false);
        break;
      }
      componentHelper.logger.log(Level.CONFIG,
                                 componentHelper.logName,
                                 "EaacsFacade()",
                                 "Using " + dataWriterClass + " for writing.");
      try {
        // The class must have a public constructor taking one String and must implement
        // GESMESCBWriter. Any failure, including a ClassCastException, is logged and the loop
        // moves on. A bad entry therefore does not stop later writers.
        Class valueClass = Class.forName(dataWriterClass);
        // Get a constructor interface for the class. If we cannot
        // construct the object, an exception will be thrown.
        Constructor constructor = valueClass.getConstructor(String.class);
        // NB: Pass the channel name to the new instance.
        GESMESCBWriter writer = (GESMESCBWriter) constructor.newInstance(name);
        source.addListener(writer, true);
        writers.add(writer);
      } catch (Exception e) {
        componentHelper.logger.log(Level.SEVERE,
                                   componentHelper.logName,
                                   "EaacsFacade()",
                                   "Cannot construct writer from class \"" +
                                   dataWriterClass + "\": " + e, e);
      }
    }
  }
  

  /**
   * Closes of all the components in this channel chain. A
   * DataWriter is generally free to write data at this point or at
   * anytime during pipeline processing.
   */
  private void close() {
    // A channel is closed once; a second close does nothing.
    if (closed) {
      return;
    }
    closed = true;
    // Components close in chain order, source first and writers last.
    functionInvokedSource.close();
    if (null != semanticChecker) {
      semanticChecker.close();
    }
    if (null != ecbRestrictionsChecker) {
      ecbRestrictionsChecker.close();
    }
    Iterator iterator = writers.iterator();
    while (iterator.hasNext()) {
      GESMESCBWriter writer = (GESMESCBWriter) iterator.next();
      writer.close();
    }
    // Removed last, so errors logged while the components close still count toward the severity
    // that result() reports afterwards.
    LogManager.getLogManager().removeGlobalHandler(errorHandler);
  }
  

  /**
   * Returns the current error severity as described in the User-Defined Functions specification.
   *
   * @return 0 is OK, 2 is questionable, 98 means "Component Error"
   * and 99 means "Constraint Violated".
   */
  private double result() {
    // Checks run in priority order, so a data-side severity hides a component error. For example,
    // listener severity 2 with handler severity 3 gives 2.0. Listener severity 1 falls through to
    // the handler check, and with handler severity 0 gives 0.0.
    if (errorListener.getSeverity() >= 3) {
      return 99.0d; // Constraint violated
    }
    if (errorListener.getSeverity() == 2) {
      return 2.0d; // Questionable
    }
    if (errorHandler.getSeverity() >= 3) {
      return 98.0d; // Component error
    }
    return 0.0d; // OK
  }
}
