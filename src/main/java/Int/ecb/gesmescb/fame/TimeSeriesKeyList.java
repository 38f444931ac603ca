package Int.ecb.gesmescb.fame;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * TimeSeriesKeyList holds the keys of the time series FAMEReader updates or
 * deletes. A key is the time series key without the key family name, e.g.
 * M.U2.N.000000.3.ANR. The keys are kept in the order they are added, either
 * one by one or read from a key file with one time series key per line.
 */
public class TimeSeriesKeyList {

	private final ArrayList keys = new ArrayList(); // the time series keys, in order

	/**
	 * Adds a time series key at the end of this list.
	 * 
	 * @param timeSeriesKey The time series key.
	 */
	public void add(final String timeSeriesKey) {
		keys.add(timeSeriesKey);
	}

	/**
	 * Tells whether this list holds no key.
	 * 
	 * @return true when the list is empty.
	 */
	public boolean isEmpty() {
		return keys.isEmpty();
	}

	/**
	 * Gets an iterator over the time series keys (Strings), in the order they
	 * were added.
	 * 
	 * @return The iterator over the keys.
	 */
	public Iterator iterator() {
		return keys.iterator();
	}

	/**
	 * Adds the time series keys of a key file to this list. The file has one
	 * time series key per line; the surrounding blanks of a line are dropped
	 * and blank lines are skipped.
	 * 
	 * @param fileName The name of the key file.
	 * @exception IOException when the file cannot be read.
	 */
	public void readFromFile(final String fileName) throws IOException {
		final BufferedReader reader = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				final String timeSeriesKey = line.trim();
				if (timeSeriesKey.length() > 0) {
					add(timeSeriesKey);
				}
			}
		}
		finally {
			reader.close();
		}
	}
}
