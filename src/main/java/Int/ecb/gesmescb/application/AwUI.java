/*
 * An AWT window for checking data files. The constructor sends global logging to a read-only text
 * area and loads application settings from a properties file named by a preference. It then builds
 * the File, Settings and Help menus, with listeners that get this instance, and shows the window.
 * If a structureFile setting exists, it checks that file at once. checkFile turns a file's
 * extension and the Settings choices into BatchTextUI system properties, runs the check, then
 * removes those properties; main runs batch mode instead when given arguments.
 */
package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.NormalLogFormatter;
import Int.ecb.gesmescb.util.TextAreaHandler;
import Int.ecb.logging.Handler;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;

import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class AwUI {
    private final Frame frame;
    protected final ComponentHelper componentHelper;
    /**
     * Path of the properties file: the "config" preference, or "awui.cnf" if unset. Loading and
     * saveProperties both use it, so saving rewrites the same file the defaults came from.
     */
    private final String configFile;
    /**
     * Application settings read at startup; the keys used here are trustDefaults,
     * structureHandling and structureFile. setProperty changes them only in memory until
     * saveProperties writes them out.
     */
    private final Properties properties;
    /**
     * Listener shared by the Reject, Check and Memorise items; checkFile asks it for
     * getCheckedName to decide how structural definitions in a checked file are handled.
     */
    private final CheckGroupListener checkGroupListener;

/**
 * AwUI instantiates the GUI interface to the Application, constructing
 * and attaching the elements of the GUI as required.
 *
 * @throws IOException
 */
    private AwUI() throws IOException {
        // Create the log window and route global logging into it.
        TextArea textArea = new TextArea(25, 80);
        textArea.setEditable(false);
        LogManager logManager = LogManager.getLogManager();
        Handler handler = new TextAreaHandler(textArea, new NormalLogFormatter());
        handler.setLevel(Level.INFO);
        logManager.addGlobalHandler(handler);
        componentHelper = new ComponentHelper("", this);
        // Name of the config file comes from the "config" preference, falling back to "awui.cnf".
        configFile = componentHelper.getPreference("config", "awui.cnf");
        properties = new Properties();
        try {
            // The inner finally closes the stream even when load fails; the outer catches then
            // decide whether that failure matters.
            InputStream inputStream = new BufferedInputStream(new FileInputStream(configFile));
            try {
                properties.load(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            // This is OK - we just don't have any application defaults.
        } catch (IOException e) {
            // Any read error other than a missing file is logged as a warning and startup goes on,
            // so lookups fall back to their defaults.
            componentHelper.logger.log(
                    Level.WARNING,
                    componentHelper.logName,
                    "AwUI",
                    "Could not read application defaults: " + e.getMessage());
        }

        frame = new Frame("ECB's Checker");
        // One ExitListener serves both the window's close event and the Exit menu item added
        // below.
        ExitListener exitListener = new ExitListener(frame);
        frame.addWindowListener(exitListener);
        MenuBar menuBar = new MenuBar();
        frame.setMenuBar(menuBar);
        Menu fileMenu = new Menu("File");
        menuBar.add(fileMenu);
        MenuItem osf = new MenuItem("Open...", new MenuShortcut(KeyEvent.VK_O));
        fileMenu.add(osf);
        // A single FileDialog is created here and handed to the Open listener for every Open
        // action.
        FileDialog fd = new FileDialog(frame, "File Chooser");
        osf.addActionListener(new OpenFileDialogListener(fd, this));
        MenuItem clear = new MenuItem("Clear Window", new MenuShortcut(KeyEvent.VK_N));
        fileMenu.add(clear);
        clear.addActionListener(new ClearListener(textArea));
        MenuItem exitItem = new MenuItem("Exit...", new MenuShortcut(KeyEvent.VK_Q));
        fileMenu.add(exitItem);
        exitItem.addActionListener(exitListener);
        
        Menu structMenu = new Menu("Settings");
        menuBar.add(structMenu);
        MenuItem structFile = new MenuItem("Set Default Structural Definitions...", new MenuShortcut(KeyEvent.VK_D));
        structMenu.add(structFile);
        FileDialog structFileDialog = new FileDialog(frame, "Structural Definitions Chooser");
        structFile.addActionListener(new StructureFileDialogListener(structFileDialog, this));
        // Starts checked only when trustDefaults is "true", ignoring case; a missing or any other
        // value leaves it unchecked.
        CheckboxMenuItem mi0=new CheckboxMenuItem("Trust Default Structural Definitions Without Checking","true".equalsIgnoreCase(properties.getProperty("trustDefaults","false")));
        // The three handling items all start unchecked here; which one counts as selected is
        // passed to CheckGroupListener below.
        CheckboxMenuItem mi1=new CheckboxMenuItem("Reject Structural Definitions",false);
        CheckboxMenuItem mi2=new CheckboxMenuItem("Check Structural Definitions",false);
        CheckboxMenuItem mi3 = new CheckboxMenuItem ("Memorise Structural Definitions",false);
        mi0.setName("Do Not Check Default");
        mi1.setName("Reject");
        mi2.setName("Check");
        mi3.setName("Memorise");
        mi0.setShortcut(new MenuShortcut(KeyEvent.VK_T));
        mi1.setShortcut(new MenuShortcut(KeyEvent.VK_R));
        mi2.setShortcut(new MenuShortcut(KeyEvent.VK_K));
        mi3.setShortcut(new MenuShortcut(KeyEvent.VK_M));
        structMenu.add(mi0);
        structMenu.add(mi1);
        structMenu.add(mi2);
        structMenu.add(mi3);
		String STRUCTUREHANDLING = "structureHandling";	
        String structureHandling=properties.getProperty(STRUCTUREHANDLING,"reject");
        // Picks the starting item from structureHandling, ignoring case: "memorise" gives mi3,
        // "check" gives mi2, and anything else, including "reject" or a missing key, gives mi1.
        // For example "Check" selects mi2.
        checkGroupListener=new CheckGroupListener(
                structureHandling.equalsIgnoreCase("memorise")?mi3:
                                structureHandling.equalsIgnoreCase("check")?mi2:
                                        mi1,
                                        this);
        // The trust item has its own listener, so it is set apart from the three-way handling
        // group.
        mi0.addItemListener(new TrustDefaultsListener(this));
        mi1.addItemListener(checkGroupListener);
        mi2.addItemListener(checkGroupListener);
        mi3.addItemListener(checkGroupListener);

        Menu helpMenu = new Menu("Help");
        menuBar.add(helpMenu);
        MenuItem help = new MenuItem("Help", new MenuShortcut(KeyEvent.VK_H));
        helpMenu.add(help);
        help.addActionListener(new HelpDialogListener(frame));
        MenuItem license = new MenuItem("License", new MenuShortcut(KeyEvent.VK_L));
        helpMenu.add(license);
        license.addActionListener(new LicenseDialogListener(frame));

        frame.add(textArea);
        // Files dropped on the log area go to CheckingTarget, which gets this instance.
        textArea.setDropTarget(new CheckingTarget(this));
        // The window is packed and shown before the startup check below, and that check runs on
        // the constructing thread.
        frame.pack();
        frame.show();
        
		String STRUCTUREFILE = "structureFile";	
        String structureFile=properties.getProperty(STRUCTUREFILE);
        // isDefaults is true here, so the trust setting may skip the semantic checker and the
        // file's definitions are accepted.
        if (structureFile!=null) checkFile(structureFile,true);				// Check default structural definitions file.
    }//AwUI()

    public static void main(String[] args) throws IOException{
        // Any command-line argument selects batch mode, and no window is built.
        if (args.length>0) BatchTextUI.main(args);
        else new AwUI();
    }//main()

/**
 * Return the application property of identity "name", as read from configFile
 * or set since. If it is not defined, return the defaultValue.
 *
 * @param String name
 * @param String defaultValue
 * @return String
 */
    String getProperty(String name, String defaultValue) {
        return(properties.getProperty(name, defaultValue));
    }//getProperty
                
/**
 * Set the application property of identity "name" to value "value".
 *
 * @param String name
 * @param String value
 */
    void setProperty(String name, String value) {
        // Changes only the in-memory settings; they reach configFile only when saveProperties
        // runs.
        properties.setProperty(name, value);
    }//setProperties

/**
 * Save properties to configFile.
 * 
 */
	void saveProperties() {
	    try {
	    	// Replaces the whole config file with the current settings; Properties.store adds the
	    	// comment and a timestamp line.
	    	OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(configFile));
	        try {
	            properties.store(outputStream, "AwUI properties - overwritten automatically");
	        } finally {
	            outputStream.close();
	        }
	    } catch (IOException e) {
	        // A failed save is only logged; the in-memory settings are kept.
	        componentHelper.logger.log(
	                Level.WARNING,
	                componentHelper.logName,
	                "AwUI",
	                "Could not save application defaults: " + e.getMessage());
	    }//try
	}//saveProperties()
				
/**
 * Configure and launch a checking session for the given file, choosing
 * the data reader from the file's extension.
 *
 * @param String filename
 * @param boolean isDefaults
 */
    void checkFile(String filename, boolean isDefaults) {
        // Compute the name of the data reader to be used in checking from the filename.                        
        int ldt = filename.lastIndexOf('.');
        // The suffix is the text after the last dot: "data.CSV" gives "CSV", which matches csv,
        // and a name without a dot gives "", which falls through to the EDIFACT reader.
        String suffix = ldt>=0?filename.substring(ldt+1):"";
        /*
         * Configure the checker.
         */
        String dataReaderClassname;
        // csv maps to SPFReader, xml to XMLReader, db to FAMEReader, and anything else to
        // EDIFACTReader. Each Class is looked up once and cached in a static field; getName
        // returns the same string, so the lookup mainly makes a missing class fail with
        // NoClassDefFoundError.
        if ("csv".equalsIgnoreCase(suffix))
            dataReaderClassname=(spfReaderClass==null?(spfReaderClass=AwUI.classForName("Int.ecb.gesmescb.csv.SPFReader")):spfReaderClass).getName();
        else
            if("xml".equalsIgnoreCase(suffix))
                dataReaderClassname=(xmlReaderClass==null?(xmlReaderClass=AwUI.classForName("Int.ecb.gesmescb.xml.XMLReader")):xmlReaderClass).getName();
            else
                if("db".equalsIgnoreCase(suffix))
                    dataReaderClassname=(fameReaderClass==null?(fameReaderClass=AwUI.classForName("Int.ecb.gesmescb.fame.FAMEReader")):fameReaderClass).getName();
                else
                    dataReaderClassname=(edifactReaderClass==null?(edifactReaderClass=AwUI.classForName("Int.ecb.gesmescb.edifact.EDIFACTReader")):edifactReaderClass).getName();
        // Every checker key is prefixed with BatchTextUI's full class name, e.g.
        // "Int.ecb.gesmescb.application.BatchTextUI.dataReaderClass".
        System.setProperty((batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                ".dataReaderClass",
                dataReaderClassname);
        // Skip the semantic checker only for trusted default structural definitions.
        if(isDefaults&&"true".equalsIgnoreCase(getProperty("trustDefaults","false"))) {
            System.setProperty(
                    (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                    ".useSemanticChecker",
					"false");
        } else {
            System.setProperty(
                    (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                    ".useSemanticChecker",
					"true");
        }
        // Configure how to handle structural definitions found in the file.
        String checkedName = checkGroupListener.getCheckedName();
        // The non-short-circuit | evaluates both sides. A defaults file or the Memorise choice
        // takes the final else and accepts definitions without a sieve; otherwise Check and Reject
        // are told apart below.
        if(!(isDefaults | checkedName.equalsIgnoreCase("memorise")))
            if(checkedName.equalsIgnoreCase("check")) {
                // Check: definitions in the file are not accepted and no sieve is used.
                System.setProperty(
                        (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                        ".acceptStructuralDefinitions",
						"false");
                System.setProperty(
                        (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                        ".useSieve",
						"false");
            } else {
                if(checkedName.equalsIgnoreCase("reject")) {
                    System.setProperty(
                            (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                            ".acceptStructuralDefinitions",
							"false");
                    // isDefaults is always false in this branch, so Reject turns the sieve on.
                    System.setProperty(
                            (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                            ".useSieve",
                            isDefaults?"false":"true");
                    // Configure the sieve filter for all data entries.
                    System.setProperty(
                            (preferenceConfiguredFilterClass==null?(preferenceConfiguredFilterClass=AwUI.classForName("Int.ecb.gesmescb.sieve.PreferenceConfiguredFilter")):preferenceConfiguredFilterClass).getName()+
                            ".Data.*.*.*.*.*",
                            "*");

                } else {
                    // Any other selected name is logged as severe; acceptStructuralDefinitions and
                    // useSieve are then left unset, yet the check below still runs.
                    componentHelper.logger.log(
                            Level.SEVERE,
                            componentHelper.logName,
                            "AwUI",
                            "AwUI implementation error 526: keyword \"" + checkedName + "\".");
                }

            }
        else {
            // Defaults file or Memorise: structural definitions found in the file are accepted and
            // the sieve stays off.
            System.setProperty(
                    (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                    ".acceptStructuralDefinitions",
					"true");
            System.setProperty(
                    (batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+
                    ".useSieve",
					"false");
        }
        // Invoke the configured checking UI.
        BatchTextUI batchTextUI=new BatchTextUI();
        // The run finishes before the cleanup below, so the properties stay in force for the whole
        // check.
        batchTextUI.run(new String[] {filename});
        // Clear the checker's system properties.
        Properties systemProperties = System.getProperties();
        systemProperties.remove((batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+".dataReaderClass");
        systemProperties.remove((batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+".useSemanticChecker");
        systemProperties.remove((batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+".acceptStructuralDefinitions");
        systemProperties.remove((batchTextUIClass==null?(batchTextUIClass=AwUI.classForName("Int.ecb.gesmescb.application.BatchTextUI")):batchTextUIClass).getName()+".useSieve");
        systemProperties.remove((preferenceConfiguredFilterClass==null?(preferenceConfiguredFilterClass=AwUI.classForName("Int.ecb.gesmescb.sieve.PreferenceConfiguredFilter")):preferenceConfiguredFilterClass).getName()+".Data.*.*.*.*.*");
    }//checkFile()

    /**
     * Lazily filled Class caches shared by all instances; each stays null until checkFile first
     * needs it.
     */
    static Class spfReaderClass;
    static Class xmlReaderClass;
    static Class fameReaderClass;
    static Class edifactReaderClass;
    static Class batchTextUIClass;
    static Class preferenceConfiguredFilterClass;

    /**
     * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the
     * inline lookups in checkFile need no try block, and a missing class ends the call.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }//try
    }//classForName()
        


} // AwUI
