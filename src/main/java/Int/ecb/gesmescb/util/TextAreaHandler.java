package Int.ecb.gesmescb.util;

import Int.ecb.logging.Formatter;
import Int.ecb.logging.Handler;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogRecord;

import java.awt.Color;
import java.awt.TextArea;

/**
 *  A Handler that logs records to an windowing TextArea. Below
 *  <code>WARNING</code> a <code>green</code> color is set. If the
 *  logging is <code>WARNING</code> a <code>yellow</code> color is set. If the
 *  logging is <code>SEVERE</code> or above a <code>red</code> color is set.
 *  A color is never downgraded to a less severe one.
 *
 */
public class TextAreaHandler extends Handler {

	private final TextArea textArea;
	private boolean isFirstRecord;

	/**
	 * Initialize a <code>TextAreaHandler</code> for text display.
	 *
	 * @param    textArea     The text display area.
	 * @param    formatter    The formatter to format the <code>LogRecord</code>s.
	 */
	public TextAreaHandler(TextArea textArea, Formatter formatter) {
		super(formatter);
		this.textArea = textArea;
		this.isFirstRecord = true;
	}

	/**
	 *  Formats a log record and writes the result to the text area field.
	 *
	 *  @param    record    The log record to publish.
	 */
	public void publish(LogRecord record) {
		if (isLoggable(record)) {
			// The head is written once, just before the first record that passes isLoggable; a
			// handler that logs nothing writes no head.
			if (this.isFirstRecord) {
				textArea.append(getFormatter().getHead(this));
				this.isFirstRecord = false;
			}
			textArea.append(getFormatter().format(record));
			// The background only escalates from green to yellow to red; a lower level never
			// replaces a higher colour.
			Color presentColor = textArea.getBackground();
			// Levels are compared by intValue, so any level between WARNING and SEVERE counts as a
			// warning.
			if (record.getLevel().intValue() < Level.WARNING.intValue()) {
				// neutral
				if (!(presentColor.equals(Color.red) || presentColor.equals(Color.yellow))) {
					textArea.setBackground(Color.green);
				}
			} else if (record.getLevel().intValue() < Level.SEVERE.intValue()) {
				// warning
				if (!presentColor.equals(Color.red)) {
					textArea.setBackground(Color.yellow);
				}
			} else {
				//error
				textArea.setBackground(Color.red);
			}
		}
	}

	/**
	 * Appends the formatter's tail if any record was published.
	 */
	public void close() {
		// The tail is appended only if the head was written, so they stay paired.
		if (! this.isFirstRecord) {
			textArea.append(getFormatter().getTail(this));
		}
	}

}
