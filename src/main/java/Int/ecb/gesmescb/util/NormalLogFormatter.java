package Int.ecb.gesmescb.util;

import Int.ecb.logging.Formatter;
import Int.ecb.logging.Handler;
import Int.ecb.logging.LogRecord;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements a formatter for day to day log messages, containing begin
 * and end notices as well as a little data.
 *
 */
public class NormalLogFormatter extends Formatter {

    /**
     * "\n" is used if the property is missing.
     */
    private final String lineSeparator =
	System.getProperty("line.separator", "\n");

    /**
     * Construct a single line log record basically containing log level
     * and message.
     *
     * @param record the record to format.
     * @return a formatted log record.
     */
    public String format(LogRecord record) {
	// Gives one line per record: level, "::", message, then the thrown message in brackets. There
	// is no stack trace, and a thrown message that is null prints as "[null]".
	return record.getLevel() + "::" + record.getMessage()
	    + (record.getThrown() == null ? ""
	       : " [" + record.getThrown().getMessage() + "]")
	    + lineSeparator;
    }

    /**
     * Construct a head line for this log file.
     *
     * @param h the handler passing it to the formatter.
     * @return the file header.
     */
    public String getHead(Handler h) {
	// The default pattern and locale are used, so the header text depends on the JVM's locale.
	SimpleDateFormat formatter = new SimpleDateFormat();
	return "Log opened: " + formatter.format(new Date()) + lineSeparator;
    }

    /**
     * Construct a tail line for this log file.
     *
     * @param h the handler passing it to the formatter.
     * @return the file tail.
     */
    public String getTail(Handler h) {
	SimpleDateFormat formatter = new SimpleDateFormat();
	return "Log closed: " + formatter.format(new Date()) + lineSeparator;
    }
}
