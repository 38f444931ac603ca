package Int.ecb.gesmescb.event;

import java.io.Serializable;

/** Information about an error/failure. */
public class ErrorEvent implements Serializable {
	static private final long serialVersionUID = -3474299219286217013L;

	/** Information only severity */
	public static final int INFO= 0;

	/** Warning severity */
	public static final int WARNING= 1;

	/** Error severity */
	public static final int ERROR= 2;

	/** Failure severity */
	public static final int FAILURE= 3;

	/** The error's severity */
	private final int severity;

	/** The detailed message. */
	private final String message;

	/** Constructs a new <code>ErrorEvent</code> with the given severity. */
	public ErrorEvent(String message, int severity) {
		// Only 0 to 3 (INFO to FAILURE) are accepted. This is why the default branch in toString
		// can only mean FAILURE.
		if(severity < INFO || severity > FAILURE)
			throw new IllegalArgumentException("Severity code is neither of" +
				" INFO, WARNING, ERROR, or FAILURE.");
		this.severity= severity;
		this.message= message;
	}

	/** Returns the detailed message. */
	public String getMessage() {
		return message;
	}

	/** Returns the severity of the status. */
	public int getSeverity() {
		return severity;
	}

	/** Returns whether the given <code>ErrorEvent</code> is equal to this one. */
	public boolean equals(Object o) {
		if(this == o) return true;
		if(o instanceof ErrorEvent) {
			ErrorEvent other= (ErrorEvent)o;
			// message must not be null: equals and hashCode call methods on it.
			return
				message.equals(other.message) &&
				severity == other.severity;
		} else
			return false;
	}

	/** Returns a combination of the hashcodes for the message and error code. */
	public int hashCode() {
		// Equal events have the same message and severity, so their hash codes agree.
		return message.hashCode() ^ severity;
	}

	/** Returns a string representation of the status, suitable for debugging purposes only. */
	public String toString() {
		String sev;
		switch (severity) {
			case INFO :
				sev="INFO";
				break;
			case ERROR :
				sev="ERROR";
				break;
			case WARNING :
				sev="WARNING";
				break;
			default :
				sev="FAILURE";
		}
		return getClass().getName() + ": " + sev + ": " + message;
	}

} // ErrorEvent
