/*
 * Turns a plain text file into a stream of events, one TimeSeries per line. Each line becomes the
 * series key, the next two arguments are empty strings and the series has no observations. run
 * wraps these series in InterchangeBegin, MessageBegin, MessageEnd and InterchangeEnd. The
 * wrapping uses fixed references plus the maintenanceAgency and keyFamily preferences. The file
 * name comes from the constructor or from the "source" preference. If a required value is missing,
 * run logs a SEVERE entry, dispatches an ErrorEvent with 3 as its second argument and returns
 * before sending anything else.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Import a file with time series keys and without values. The file has
 * one time series key per line.
 *
 * <p/>The name of the key file is passed in a <code>source</code> preference.
 *
 * <p/>The maintenance agency is read from the preference
 * <code>maintenanceAgency</code>, which is required.
 *
 * <p/>The key family is read from the preference
 * <code>keyFamily</code>, which is required.
 *
 * <h4>Elements created</h4>
 *
 * <p/>The following elements are created:<ul>
 *   <li>InterchangeBegin</li>
 *   <li>InterchangeEnd</li>
 *   <li>MessageBegin</li>
 *   <li>MessageEnd</li>
 *   <li>TimeSeries without observations</li></ul>
 */
public class KeyFileReader extends GESMESCBEventSourceAdapter implements GESMESCBReader {
	/**
	 * These fixed header values are the same on every run and do not depend on the file.
	 */
	private static final String IREF = "IREF000001";
	private static final String MREF = "MREF000001";
	private static final String SENDER = "4F0";
	private static final String RECEIVER = "4F0";
	private static final String PREPARATION_DATETIME = "010101:0101";
	private static final String EXTRACTION_DATETIME = "200101010101";

  /**
   * Supplies the preference lookups, the logger and the logName used throughout this class.
   */
  protected final ComponentHelper componentHelper;
	private final String filename;

	public KeyFileReader() {
		this("");
	}

	public KeyFileReader(String name) {
		this(name, null);
	}

	/**
	 * Use the given file name instead of trying to read it from the preferences.
	 */
	public KeyFileReader(String name, String filename) {
		// The helper has to exist before the preference lookup and the logging below, because both
		// go through it.
		componentHelper = new ComponentHelper(name, this);
		if (filename != null) {
			this.filename = filename;
		} else {
			// A null default makes a missing preference detectable, and filename then stays null.
			this.filename = componentHelper.getPreference("source", null);
			if (this.filename == null) {
				String desc = "Cannot read source name from preference \"source\".";
				componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle", "Cannot read source name from preference \"source\".");
				dispatch(new ErrorEvent("Cannot read source name from preference \"source\".", 3));
				return;
			}
		}
	}

	public void run() {
		// run checks again because the constructor leaves filename null when the preference is
		// missing. This way the failure is reported again each time run is called.
		if (filename == null) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run", "Cannot read source name from preference \"source\".");
			dispatch(new ErrorEvent("Cannot read source name from preference \"source\".", 3));
			return;
		}
		// All three preferences are checked before anything is dispatched, so a missing value
		// never leaves an interchange half open.
		String maintenanceAgency = componentHelper.getPreference("maintenanceAgency", null);
		if (maintenanceAgency == null) {
			String desc = "Cannot read maintenance agency from preference \"maintenanceAgency\".";
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle", "Cannot read maintenance agency from preference \"maintenanceAgency\".");
			dispatch(new ErrorEvent("Cannot read maintenance agency from preference \"maintenanceAgency\".", 3));
			return;
		}
		String keyFamilyID = componentHelper.getPreference("keyFamily", null);
		if (keyFamilyID == null) {
			String desc = "Cannot read key family from preference \"keyFamily\".";
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle", "Cannot read key family from preference \"keyFamily\".");
			dispatch(new ErrorEvent("Cannot read key family from preference \"keyFamily\".", 3));
			return;
		}

		dispatch(new InterchangeBegin(IREF, SENDER, RECEIVER, PREPARATION_DATETIME, false));
		// keyFamilyID is passed twice, in the eighth and last positions, and maintenanceAgency
		// goes in the fourth.
		dispatch(new MessageBegin(MREF, SENDER, RECEIVER, maintenanceAgency, "74", "", new Contact[0], keyFamilyID, "6", EXTRACTION_DATETIME, "", "", keyFamilyID));
		try {
			BufferedReader br = new BufferedReader(new FileReader(filename));
			try {
				String line;
				// Every line becomes a series, including an empty one, which gives a key of "".
				while ((line = br.readLine()) != null) {
					componentHelper.logger.log(Level.FINEST, componentHelper.logName, "run", "Dispatching key "+line);
					TimeSeries timeSeries = new TimeSeries(line, "", "", new Observation[0]);
					// When dispatch returns false, reading stops early. The file is still closed
					// and the end markers are still sent.
					if (!dispatch(timeSeries)) break;
				}
			} finally {
				// The finally block closes the reader even if readLine throws.
				br.close();
			}
		} catch (IOException e) {
			String desc = "Error in reading from a file "+filename;
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "getExpectedKeys", desc, e);
			dispatch(new ErrorEvent(desc, 3));
		}
		dispatch(new MessageEnd(MREF));
		dispatch(new InterchangeEnd(IREF));
	}

	/**
	 * close only logs, because run already closes the file it opens.
	 */
	public void close() {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "close", "Closing.");
	}
}
