package Int.ecb.gesmescb.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helpers for building strings.
 *
 */
public class Strings {

	/**
	 * Render the stack trace of a throwable as text, as
	 * <code>printStackTrace</code> would print it.
	 *
	 * @param t the throwable.
	 * @return its message and stack trace.
	 */
	public static String stackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
