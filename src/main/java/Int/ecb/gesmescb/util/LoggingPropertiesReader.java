package Int.ecb.gesmescb.util;

import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

/**
 * A tiny Java properties file reader to read in logging properties, by
 * merging the system properties into a JDK-conformant logging
 * properties file. The result of the constructor is the setting of the
 * LogManager properties and handlers, just as a direct call of
 * LogManager.readConfiguration().
 *
 * <p>
 * The properties file read for that purpose is named by the property
 * <tt><i>package-of-the-LogManager</i>.config.file</tt> (e.g.
 * Int.ecb.logging.config.file) in the System properties, which could be
 * set on the java command line using a <tt>-D</tt>, or by
 * <tt>System.setProperty(name, value)</tt>. If it is not set,
 * <tt>${java.home}/lib/logging.properties</tt> is used.
 * </p>
 */
public class LoggingPropertiesReader {
    private final String className = getClass().getName();

    /**
     * Creates an instance of <tt>LoggingPropertiesReader</tt>. It
     * reads in the logging properties file followed by the system
     * properties of the running JVM and passes both to the
     * LogManager.
     * <p>
     * A missing or unreadable properties file is logged and replaced
     * by an empty one, so the system properties are read in any case.
     * </p>
     */
    public LoggingPropertiesReader() {
	InputStream infile = null;
	InputStream inbyte = null;
	LogManager manager = LogManager.getLogManager();
	// The property name comes from the package of the running LogManager, e.g.
	// Int.ecb.logging.config.file.
	String packageName = manager.getClass().getPackage().getName();

	ByteArrayOutputStream outbyte = new ByteArrayOutputStream();
	try {
	    // System properties are written out in properties-file form in memory so they can be read
	    // as a stream after the file.
	    System.getProperties().store(outbyte, "system properties");
	} catch (IOException e) {
	    manager.log(Level.SEVERE, className, "Constructor",
			"cannot read system properties", e);
	}
	// If storing failed, this stream holds whatever was written, possibly nothing, and reading
	// still goes on.
	inbyte = new ByteArrayInputStream(outbyte.toByteArray());

	String ps = System.getProperty("file.separator");
	// The default path is built with the platform file separator.
	String fileName = System.getProperty(packageName + ".config.file",
		System.getProperty("java.home") + ps
		+ "lib" + ps
		+ "logging.properties");
	try {
	    infile = new FileInputStream(fileName);
	} catch (FileNotFoundException e) {
	    manager.log(Level.SEVERE, className, "Constructor",
			"configuration file not found", e);
	} catch (IOException e) {
	    manager.log(Level.SEVERE, className, "Constructor",
			"cannot process configuration file", e);
	} finally {
		// Every failure ends here with a non-null stream, so SequenceInputStream always gets two
		// inputs.
		if (infile == null) {
			// fall back to an empty configuration file
			infile = new ByteArrayInputStream("".getBytes());
		}
	}

	// The file comes first and the system properties second. When both are read as one properties
	// stream, a key set in both takes the later, system value.
	manager.readConfiguration(new SequenceInputStream(infile, inbyte));
    }
}
