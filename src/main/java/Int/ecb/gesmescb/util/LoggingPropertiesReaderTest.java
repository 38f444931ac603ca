/*
 * Verifies that logging set up through LoggingPropertiesReader picks up a temporary properties
 * file together with the system properties. setUp writes the file, points the config.file system
 * property at it and reconfigures the LogManager. Each test then checks a logger, a property found
 * only in the file, or level filtering. tearDown removes the system properties and temporary files
 * and reloads an empty configuration, so later tests start from nothing.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;
import Int.ecb.logging.LogRecord;
import Int.ecb.logging.Logger;
import Int.ecb.logging.TestHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test whether the LoggingPropertiesReader works as advertised.
 */
public class LoggingPropertiesReaderTest extends TestCase {

    /**
     * Rebuilt in setUp before every test and cleared in tearDown.
     */
    private LogManager _manager;
    private Logger _logger;
    private TestHandler _handler;
    private File propertiesFile;
    private File testLogFile;

    public LoggingPropertiesReaderTest (String name) {
	super(name);
    }

    protected void setUp() throws IOException {
	// arrange to fix the configuration file name at run time
	// evaluation to the actual name of the temporary properties file
	// so that the LoggingPropertiesReader picks it up.
	propertiesFile = File.createTempFile("logging", "test.properties");
	propertiesFile.deleteOnExit();
	Writer writer = new FileWriter(propertiesFile);
	// The TestProperty key appears only in this file, so testProperties can prove the file was
	// read. The reader places the system properties after the file contents, so the FileHandler
	// pattern given here is followed in the merged stream by the system property set below.
	writer.write(
".level = ALL\n\n"
+ "handlers = Int.ecb.logging.FileHandler Int.ecb.logging.ConsoleHandler\n\n"
+ "Int.ecb.logging.FileHandler.level = INFO\n"
+ "Int.ecb.logging.FileHandler.pattern = testlog.log\n"
+ "# Int.ecb.logging.FileHandler.filter = \n"
+ "# Int.ecb.logging.FileHandler.formatter = \n"
+ "Int.ecb.logging.ConsoleHandler.level = INFO\n"
+ "# Int.ecb.logging.FileHandler.filter = \n"
+ "# Int.ecb.logging.FileHandler.formatter = \n"
+ "# logging levels for specific logger instances\n"
+ "test1.level = ALL\n"
+ "Int.ecb.gesmescb.application.TestProperty = Finland\n"
	    );
	writer.close();

	testLogFile = File.createTempFile("test", "log");
	testLogFile.deleteOnExit();

	// Let the LogManager configure itself through the LoggingPropertiesReader.
	System.setProperty("Int.ecb.logging.config.class", "Int.ecb.gesmescb.util.LoggingPropertiesReader");
	// The reader looks up the LogManager's package name plus .config.file, which for
	// Int.ecb.logging is exactly this key.
	System.setProperty("Int.ecb.logging.config.file", propertiesFile.getPath());
	System.setProperty("Int.ecb.logging.FileHandler.pattern", testLogFile.getPath());
	_manager = LogManager.getLogManager();
	// All three system properties must be set before this call, because the reader reads both the
	// file name and the system properties when it is constructed.
	_manager.readConfiguration();

	_logger = Logger.getLogger("Test");
	_handler = new TestHandler();
    }

    protected void tearDown() throws IOException {
	Properties sysProps = System.getProperties();
	sysProps.remove("Int.ecb.logging.config.class");
	sysProps.remove("Int.ecb.logging.config.file");
	sysProps.remove("Int.ecb.logging.FileHandler.pattern");
	System.setProperties(sysProps);
	propertiesFile.delete();
	testLogFile.delete();

	// reset the logging configuration.
	InputStream emptyStream = new ByteArrayInputStream(new byte[0]);
	// Reading an empty stream leaves no levels, handlers or keys from the temporary file in place
	// for later tests.
	_manager.readConfiguration(emptyStream);
	emptyStream.close();
	_manager = null;
	_logger = null;
	_handler = null;
    }

    public static Test suite() {
	return new TestSuite(LoggingPropertiesReaderTest.class);
    }

    public static void main(String[] args) {
	TestRunner.main(new String[] {LoggingPropertiesReaderTest.class.getName()});
    }

    // Testing public features of the Logger.

    public void testLogging() {
	LogRecord r = new LogRecord(Level.INFO, "1. Testing");
	_logger.addHandler(_handler);
	_logger.log(r);
	// assertSame checks that the handler received the very record object that was logged.
	assertSame(r, _handler.getLastRecord());
	_handler.close();
    }

    public void testProperties() {
	assertEquals("Finland",
		     _manager.getProperty("Int.ecb.gesmescb.application.TestProperty"));
    }

    public void testIsLoggable() {
	// With the level at INFO, SEVERE lies above it and passes, while FINE lies below it and is
	// rejected.
	_logger.setLevel(Level.INFO);
	assertTrue(_logger.isLoggable(Level.SEVERE));
	assertTrue(!_logger.isLoggable(Level.FINE));
    }
}
