package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.DecimalsTrimmer;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import com.fame.timeiq.FunctorConsistencyChkException;
import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.Scalar;
import com.fame.timeiq.TiqClass;
import com.fame.timeiq.TiqObject;
import com.fame.timeiq.TiqObserved;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RangeTooLargeChkException;
import com.fame.timeiq.dates.RegularCalendar;
import com.fame.timeiq.dates.TiqDate;
import com.fame.timeiq.dates.TiqFrequency;
import com.fame.timeiq.functors.operators.And;
import com.fame.timeiq.functors.operators.EQ;
import com.fame.timeiq.functors.operators.IndexBy;
import com.fame.timeiq.functors.operators.NE;
import com.fame.timeiq.functors.operators.Or;
import com.fame.timeiq.functors.util.Which;
import com.fame.timeiq.persistence.ConnectionFailedChkException;
import com.fame.timeiq.persistence.DataObjectInfo;
import com.fame.timeiq.persistence.ObjectAccessChkException;
import com.fame.timeiq.persistence.ScreeningCriteria;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * FAMEReader reads a Fame database and generates a sequence of events
 * representing the data in that database. The Fame database must be populated
 * with a specific structure using each time series concept to describe a value,
 * an _STATUS time series to describe the status, an _CONF time series to
 * describe the confedentiality and an _BREAK time series to describe if a break
 * in the series has occurred. Attributes are described in the same Fame
 * database as scalars for attribute at dataset level and as sibling level, while
 * time series otherwise.
 */
public class FAMEReader extends GESMESCBEventSourceAdapter implements
		GESMESCBReader, Named {

	/**
	 * Joins the key family name, key dimensions and the OBS_STATUS, OBS_CONF and BREAK suffixes in
	 * every Fame object name.
	 */
	private static final String KEY_SEPARATOR = String
			.valueOf(Attribute.KEY_SEPARATOR); // separates the key dimensions and suffixes in object names

	private static final String OBS_STATUS = "OBS_STATUS"; // identifies the time series containing the observation status
	private static final String OBS_CONF = "OBS_CONF"; // identifies the time series containing the observation confidentiality
	private static final String BREAK = "BREAK"; // identifies the time series containing the pre-break values

	/**
	 * Used when neither the source nor the attribute database holds a usable DECIMALS scalar.
	 */
	private static final int DEFAULT_DECIMALS = 2; // default number of decimals when no DECIMALS attribute is found
	/**
	 * Upper bound checked in dispatchTimeSeriesUpdate; a larger value stops the update loop.
	 */
	private static final int MAX_DECIMALS = 15; // maximum value for decimals supported

	protected final ComponentHelper componentHelper; // contains the name and originator of this object
	private KeyFamily keyFamily; // contains the (Metabase) descriptions of the dimensions and attributes
	private FAMEDb sourceDatabase; // contains the new data
	private FAMEDb targetDatabase; // contains the old data (if provided)
	private FAMEDb attributeDatabase; // contains the attributes
	private String sender; // sender value for InterchangeBegin event
	private String receiver; // receiver value for InterchangeBegin event
	private String maintenanceAgency; // maintenance agency value for the key family
	private String identity; // identity value for MessageBegin event
	private String dataSetName; // dataSetName value for MessageBegin event
	private String extractionTime; // extractionTime value for MessageBegin event
	private String reportingPeriod; // reportingPeriod value for MessageBegin event
	private String reportingPeriodFormat; // reportingPeriodFormat value for MessageBegin event
	private String keyFamilyName; // key family used
	private String internalKeyFamilyName; // key family used in the objects in Fame
	private boolean suppressAttributes; // suppress issuing of attributes
	private boolean mixAttributes; // this is used to force a reporting order in GESMES/CB which mixes timeseries and attributes 
	private String iref; // iref value for InterchangeBegin event
	private boolean isTest; // isTest value for InterchangeBegin event

	/**
	 * Starts at 1 and advances once per MessageEnd.
	 */
	private int mrefNumber = 1; // assign an MREF value to each MessageBegin event
	private boolean messageDispatched = false; // detect empty messages

	private Vector timeSeriesObsDeleteList = new Vector(); // register which time series need to be deleted
	private Vector attributeDeleteList = new Vector(); // register which attributes need to be deleted
	private Vector attributeObsDeleteList = new Vector(); // register which attributes observations need to be deleted
	private TreeSet dispatchedAttributeKeyList = new TreeSet(); // register the attribute keys already dispatched
	private TreeMap siblingKeyMap = new TreeMap(); // sibling keys looked up by time series key

	private String originalDataset; // original dataset value for MessageBegin event
	private boolean ignoreDecimalsAttributes; // all decimal attributes are ignored
	private boolean useHalfUpRounding; // all decimals should round 0.5 up
	private boolean allowAliases = true; // allow the use of aliases

	/**
	 * The constructor.
	 * 
	 * @exception IOException when the preferences file does not exist.
	 */
	public FAMEReader() throws IOException {
		this("", "");
	}

	/**
	 * The constructor.
	 * 
	 * @param name The name of this component.
	 * @param filename Unused.
	 * @exception IOException when the preferences cannot be read.
	 */
	public FAMEReader(final String name, final String filename)
			throws IOException {
		componentHelper = new ComponentHelper(name, this);
		sourceDatabase = new FAMEDb("source");
		targetDatabase = new FAMEDb("target");
		attributeDatabase = new FAMEDb("attribute");

		// These two preferences are read at construction; the others are read each time run
		// starts.
		ignoreDecimalsAttributes = "true".equalsIgnoreCase(componentHelper
				.getPreference("ignoreDecimalsAttributes", "false"));
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
				"ignoreDecimalsAttributes set to : "
						+ ignoreDecimalsAttributes + ".", "");
		useHalfUpRounding = "true".equalsIgnoreCase(componentHelper
				.getPreference("useHalfUpRounding", "false"));
		componentHelper.logger.log(Level.CONFIG, componentHelper.logName,
				"useHalfUpRounding set to : " + useHalfUpRounding + ".", "");
	}

	/**
	 * The constructor.
	 * 
	 * @param name The name of this component
	 * @exception IOException When the preferences file does not exist.
	 */
	public FAMEReader(final String name) throws IOException {
		// The null filename goes through to the two-argument constructor, which does not use it.
		this(name, null);
	}

	/**
	 * Gets the name of this component.
	 * 
	 * @return The name of this component.
	 */
	public String getName() {
		return componentHelper.name;
	}

	/**
	 * The run method causes the database to be read and events
	 * dispatched. Generally this method is run in a separate thread, but it is
	 * not required.
	 */
	public void run() {
		try {
			getFAMEReaderPreferences();
		}
		catch (final Exception e) {
			logAndDispatchSevereError("Cannot read mandatory preferences.",
					"run()", e);
			return;
		}

		// Every check before dispatchInterchangeBegin can fail with only an ErrorEvent sent, so
		// these failures never leave an interchange open.
		if (!openDatabase("sourceDatabase", true, sourceDatabase)) {
			logAndDispatchSevereError("Cannot not open source database.",
					"run()");
			return;
		}

		if (!openDatabase("targetDatabase", false, targetDatabase)) {
			logAndDispatchSevereError("Could not open target database.",
					"run()");
			return;
		}

		if (!openDatabase("attributeDatabase", false, attributeDatabase)) {
			logAndDispatchSevereError("Could not open attribute database.",
					"run()");
			return;
		}

		// Get the Metabase MaintenanceAgency.
		final MaintenanceAgency agency = Metabase.getMetabase()
				.getMaintenanceAgency(maintenanceAgency);
		if (agency == null) {
			logAndDispatchSevereError(
					"Could not get Metabase values for maintenance agency \""
							+ maintenanceAgency + "\".", "run()");
			return;
		}
		keyFamily = agency.getKeyFamily(keyFamilyName);
		if (keyFamily == null) {
			logAndDispatchSevereError(
					"Could not get Metabase values for key family \""
							+ keyFamilyName + "\" maintained by agency \""
							+ maintenanceAgency + "\".", "run()");
			return;
		}

		// Compile the list of time series to be dispatched (update) and deleted.
		try {
			// A null list means the error was already reported. An empty list is valid and still
			// produces an interchange with no update messages.
			final TimeSeriesKeyList updateTimeSeriesKeyList = getUpdateTimeSeriesKeyList();
			if (updateTimeSeriesKeyList == null) {
				return;
			}
			final TimeSeriesKeyList deleteTimeSeriesKeyList = getDeleteTimeSeriesKeyList();
			if (deleteTimeSeriesKeyList == null) {
				return;
			}

			// Begin the interchange.
			dispatchInterchangeBegin();

			// Delete time series with no data or attributes.
			dispatchTimeSeriesDeletes(deleteTimeSeriesKeyList);
			// Whole-series deletes form their own message. It is closed before updates open a new
			// one with a different action.
			if (messageDispatched) {
				dispatchMessageEnd();
			}

			// Send attributes and observations updates.
			if (mixAttributes) {
				// In this branch each series is preceded by its attributes in the same message.
				// The other branch sends all series first, then all attributes.
				for (Iterator keyListIterator = updateTimeSeriesKeyList.iterator(); keyListIterator.hasNext();) {
					final String timeSeriesKey = (String) keyListIterator.next();
					if (!suppressAttributes) {
						if (!dispatchAttributeUpdates(timeSeriesKey)) {
							// A false from either dispatch stops the remaining keys, but the
							// deletes below are still sent.
							break;
						}
					}
					if (!dispatchTimeSeriesUpdate(timeSeriesKey)) {
						break;
					}
				}
			} else {
				for (Iterator keyListIterator = updateTimeSeriesKeyList.iterator(); keyListIterator.hasNext();) {
					final String timeSeriesKey = (String) keyListIterator.next();
					if (!dispatchTimeSeriesUpdate(timeSeriesKey)) {
						break;
					}
				}

				// Send attributes with no data.
				if (!suppressAttributes) { 
					for (Iterator keyListIterator = updateTimeSeriesKeyList.iterator(); keyListIterator.hasNext();) {
						final String timeSeriesKey = (String) keyListIterator.next();
						if (!dispatchAttributeUpdates(timeSeriesKey)) {
							break;
						}
					}
				}
			}
			if (messageDispatched) {
				dispatchMessageEnd();
			}

			// Send observations deletes.
			dispatchTimeSeriesObsDeletes();
			// Observation and attribute deletes were collected while updates were dispatched, so
			// they can only go out after the loops, in a third message.
			if (!suppressAttributes) {
				// Send attributes deletes.
				dispatchAttributeDeletes(); 
				// Send attributes observations deletes.
				dispatchAttributeObsDeletes(); 
			}
			if (messageDispatched) {
				dispatchMessageEnd();
			}

			// Close the interchange.
			dispatchInterchangeEnd();
		}
		catch (final Exception e) {
			// Unexpected error
			logAndDispatchSevereError("Unexpected error: " + e, "run()", e);
			// An unexpected exception ends run without MessageEnd or InterchangeEnd.
			return;
		}
	}

	/**
	 * Closes this FAMEReader and release resources used.
	 * Note! This method should be called to release all resources used.
	 */
	public void close() {
		// The target and attribute databases may never have been opened, so they are closed only
		// when open.
		try {
			sourceDatabase.close(false);
			if (targetDatabase.isOpen()) {
				targetDatabase.close(false);
			}
			if (attributeDatabase.isOpen()) {
				attributeDatabase.close(false);
			}
		}
		catch (final Exception e) {
			logAndDispatchSevereError("Problem: " + e.getMessage() + ".",
					"close()", e);
		}
	}

	/**
	 * Gets the preference variables for FAMEReader. This component uses, among
	 * others, the following preference variables:
	 * <ul>
	 * <li>IREF: a value for InterchangeBegin.iref element.</li>
	 * <li>sender: a value for InterchangeBegin.sender element.</li>
	 * <li>receiver: a value for InterchangeBegin.receiver element.</li>
	 * <li>isTest: a value for InterchangeBegin.isTest attribute.</li>
	 * <li>identity: a value to InterchangeBegin.MessageBegin.identity
	 * element.</li>
	 * </ul>
	 */
	private void getFAMEReaderPreferences() throws NullPointerException {
		iref = getPreference("IREF", true, "");
		sender = getPreference("sender", true, "");
		receiver = getPreference("receiver", true, "");
		// Any value other than a case-insensitive "true", including none, makes isTest false.
		isTest = getPreference("isTest", false, "").equalsIgnoreCase("true");
		maintenanceAgency = getPreference("maintenanceAgency", true, "");
		identity = getPreference("identity", false, "");
		dataSetName = getPreference("dataSetName", true, "");
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		// The default is the current time formatted as yyyyMMddHHmm, 12 digits.
		extractionTime = getPreference("extractionTime", false,
				formatter.format(new Date())); // default is NOW
		reportingPeriod = getPreference("reportingPeriod", false, "");
		reportingPeriodFormat = getPreference("reportingPeriodFormat", false,
				"");
		keyFamilyName = getPreference("keyFamilyName", true, "");
		internalKeyFamilyName = getPreference("internalKeyFamilyName", true, "");
		suppressAttributes = "true".equalsIgnoreCase(getPreference("suppressAttributes",
				false, "false"));
		mixAttributes = "true".equalsIgnoreCase(getPreference("mixAttributes",
				false, "false"));
		allowAliases = "true".equalsIgnoreCase(getPreference("allowAliases",
				false, "true"));
		// Mandatory, but dataSetName is passed as its default.
		originalDataset = getPreference("originalDataset", true, dataSetName);
	}

	/**
	 * Get a time series sibling key, i.e. the key without the frequency
	 * dimension.
	 */
	protected String getSiblingKey(final String timeSeriesKey,
			final int freqDimPos) {
		String siblingKey = (String) siblingKeyMap.get(timeSeriesKey);
		if (siblingKey == null) {
			siblingKey = "";
			int count = 1;
			final KeyTokenizer keyTokenizer = new KeyTokenizer(timeSeriesKey);
			while (keyTokenizer.hasNext()) {
				// A separator goes before every token except the first, including the skipped
				// frequency token, so the frequency slot stays as an empty position. For three
				// tokens with freqDimPos 2 the result is the first token, two separators, then the
				// third token. With freqDimPos 1 the result starts with a separator.
				siblingKey = siblingKey + (1 < count ? KEY_SEPARATOR : "");
				if (count == freqDimPos) {
					keyTokenizer.next();
				} else {
					siblingKey = siblingKey + (String) keyTokenizer.next();
				}
				count++;
			}
		}
		return siblingKey;
	}

	/**
	 * Get part of a time series key.
	 * 
	 * @param timeSeriesKey The time series key.
	 * @param freqDimPos The position of the key dimension of interest.
	 * 
	 * @return The key dimension value at the specified position.
	 */
	protected String getFrequencyDimension(final String timeSeriesKey,
			final int freqDimPos) {
		// Counts from 0. The only caller passes the full object name, where the internal key
		// family name is token 0, so the same position picks the same dimension as the 1-based
		// count in getSiblingKey does on a bare key. Returns null when the name has fewer tokens
		// than the position.
		int count = 0;
		final KeyTokenizer keyTokenizer = new KeyTokenizer(timeSeriesKey);
		while (keyTokenizer.hasNext()) {
			if (count == freqDimPos) {
				return (String) keyTokenizer.next();
			}
			keyTokenizer.next();
			count++;
		}
		return null;
	}

	/**
	 * Validates that the frequency dimension of the time series coincides with
	 * the frequency of the calendar of the time series in Fame.
	 * 
	 * @param frequencyDimension The frequency dimension in the key.
	 * @param timeSeriesCalendar The frequency of the time series.
	 */
	protected boolean validateFrequency(final String frequencyDimension,
			final RegularCalendar timeSeriesCalendar) {
		// Each frequency code maps to one calendar, and both B and D accept DAILY. An unlisted
		// code falls through to false and fails validation.
		if (frequencyDimension.equals("A")
				&& timeSeriesCalendar.equals(RegularCalendar.ANNUAL)) {
			return true;
		}
		if (frequencyDimension.equals("B")
				&& timeSeriesCalendar.equals(RegularCalendar.DAILY)) {
			return true;
		}
		if (frequencyDimension.equals("D")
				&& timeSeriesCalendar.equals(RegularCalendar.DAILY)) {
			return true;
		}
		// H, T and W compare only the frequency, so any calendar with that frequency passes
		// whatever its other settings. The other codes require equality with the standard
		// calendar.
		if (frequencyDimension.equals("H")
				&& timeSeriesCalendar.getFrequency().equals(
						TiqFrequency.SEMIANNUAL)) {
			return true;
		}
		if (frequencyDimension.equals("M")
				&& timeSeriesCalendar.equals(RegularCalendar.MONTHLY)) {
			return true;
		}
		if (frequencyDimension.equals("N")
				&& timeSeriesCalendar.equals(RegularCalendar.MINUTELY)) {
			return true;
		}
		if (frequencyDimension.equals("Q")
				&& timeSeriesCalendar.equals(RegularCalendar.QUARTERLY)) {
			return true;
		}
		if (frequencyDimension.equals("T")
				&& timeSeriesCalendar.getFrequency().equals(
						TiqFrequency.TWICEMONTHLY)) {
			return true;
		}
		if (frequencyDimension.equals("W")
				&& timeSeriesCalendar.getFrequency()
						.equals(TiqFrequency.WEEKLY)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the database for the data.
	 * 
	 * @return The database for data.
	 */
	protected FAMEDb getSourceDb() {
		return sourceDatabase;
	}

	/**
	 * Finds out the list of time series keys which must be updated.
	 * If no list is received in the preferences, inspects the Status objects in
	 * the database.
	 * 
	 * @return the list of time series keys which must be updated.
	 */
	private TimeSeriesKeyList getUpdateTimeSeriesKeyList() {
		final String updateTimeSeriesKeyFile = getPreference(
				"updateTimeSeriesKeyFile", false, "");

		if (updateTimeSeriesKeyFile.equals("")) {
			return getUpdateTimeSeriesKeyList(sourceDatabase);
		} else {
			final TimeSeriesKeyList keyList = new TimeSeriesKeyList();
			try {
				keyList.readFromFile(updateTimeSeriesKeyFile);
			}
			catch (final IOException e) {
				logAndDispatchSevereError("Error reading update time series key file "
						+ updateTimeSeriesKeyFile + ".",
						"getUpdateTimeSeriesKeyList()", e);
				return null;
			}
			if (keyList.isEmpty()) {
				componentHelper.logger.log(Level.WARNING,
						componentHelper.logName, "getUpdateTimeSeriesKeyList()",
						"No time series keys found in update file "
								+ updateTimeSeriesKeyFile + ".");
			}

			return keyList;
		}
	}

	/**
	 * List the time series names.
	 * 
	 * @return The TimeSeriesKeyList of time series keys to be dispatched.
	 */
	private TimeSeriesKeyList getUpdateTimeSeriesKeyList(final FAMEDb database) {
		final TimeSeriesKeyList keyList = new TimeSeriesKeyList();

		final ScreeningCriteria screen = new ScreeningCriteria();
		// Whether aliases are listed follows the allowAliases preference, which defaults to true.
		screen.setAllowAliases(allowAliases);
		final Iterator objectIterator = database.getDataObjectInfoIterator(
				internalKeyFamilyName + KEY_SEPARATOR + "*" + KEY_SEPARATOR
				+ OBS_STATUS, screen, false);
		// Finding no _STATUS objects gives an empty, non-null list, so run still emits an
		// interchange.
		if (!objectIterator.hasNext()) {
			componentHelper.logger.log(Level.WARNING, componentHelper.logName,
					"getObjectIterator()",
					"No observation status objects ("
							+ internalKeyFamilyName + KEY_SEPARATOR
					+ "*" + KEY_SEPARATOR + OBS_STATUS
					+ ") found in database \"" + database.toString()
					+ "\" to generate time series update list.");
			return keyList;
		}

		try {
			while (objectIterator.hasNext()) {
				String timeSeriesName = ((DataObjectInfo) objectIterator.next())
						.getName();
				if (timeSeriesName.startsWith(internalKeyFamilyName
						+ KEY_SEPARATOR)) {
					// Remove the key family name.
					timeSeriesName = timeSeriesName
							.substring(internalKeyFamilyName.length() + 1);
					// Check that the name ends with _STATUS
					if (timeSeriesName.endsWith(KEY_SEPARATOR + OBS_STATUS)) {
						// The prefix strip above assumes KEY_SEPARATOR is one character. The
						// suffix is removed only when present. For example, family, separator,
						// key, separator, OBS_STATUS becomes the bare key.
						timeSeriesName = timeSeriesName.substring(0,
								timeSeriesName.length()
								- (KEY_SEPARATOR + OBS_STATUS).length());
					}
					keyList.add(timeSeriesName);
				}
				else {
					// Objects outside the family prefix are logged and left out of the list.
					componentHelper.logger
					.log(Level.INFO, componentHelper.logName,
							"getObjectIterator()", "Object " + timeSeriesName
							+ " does not belong to internal key series family "
							+ internalKeyFamilyName + ".");
				}
			}
		}
		catch (final ConnectionFailedChkException e) {
			logAndDispatchSevereError("Connection to the server failed.",
					"getObjectIterator()", e);
			// A null return tells run the error is already reported, and run ends before
			// InterchangeBegin.
			return null;
		}
		catch (final ObjectAccessChkException e) {
			logAndDispatchSevereError("Error accessing object.",
					"getObjectIterator()", e);
			return null;
		}

		return keyList;
	}

	/**
	 * Find out the list of time series keys which must be deleted.
	 * 
	 * @return The list of time series keys which must be deleted.
	 */
	private TimeSeriesKeyList getDeleteTimeSeriesKeyList() {
		final TimeSeriesKeyList keyList = new TimeSeriesKeyList();
		final String deleteTimeSeriesKeyFile = getPreference(
				"deleteTimeSeriesKeyFile", false, "");
		if (deleteTimeSeriesKeyFile.equals("")) {
			// No delete file means no whole-series deletes. This is an empty list, not null, so
			// run continues.
			return keyList;
		}

		try {
			keyList.readFromFile(deleteTimeSeriesKeyFile);
		}
		catch (final IOException e) {
			logAndDispatchSevereError("Error reading delete time series key file "
					+ deleteTimeSeriesKeyFile + ".",
					"getDeleteTimeSeriesKeyList()", e);
			return null;
		}
		if (keyList.isEmpty()) {
			componentHelper.logger.log(Level.WARNING, componentHelper.logName,
					"getDeleteTimeSeriesKeyList()",
					"No time series keys found in deletion file "
							+ deleteTimeSeriesKeyFile + ".");
		}

		return keyList;
	}

	/**
	 * Dispatches an InterchangeBegin.
	 */
	private void dispatchInterchangeBegin() {
		// The interchange preparation time uses yyMMdd:HHmm, a different format from
		// extractionTime.
		final SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd:HHmm");
		final String today = formatter.format(new Date());
		final InterchangeBegin interchangeBegin = new InterchangeBegin(iref,
				sender, receiver, today, isTest);
		componentHelper.logger.log(Level.FINE, componentHelper.logName,
				"dispatchInterchangeBegin()", "Dispatching Interchange Begin",
				interchangeBegin);
		dispatch(interchangeBegin);
	}

	/**
	 * Dispatches an InterchangeEnd.
	 */
	private void dispatchInterchangeEnd() {
		final InterchangeEnd interchangeEnd = new InterchangeEnd(iref);
		componentHelper.logger.log(Level.FINE, componentHelper.logName,
				"dispatchInterchangeEnd()", "Dispatching Interchange End",
				interchangeEnd);
		dispatch(interchangeEnd);
	}

	/**
	 * Dispatches a MessageBegin.
	 * 
	 * @param action The action to be used by the messageBegin.
	 */
	private void dispatchMessageBegin(final String action) {
		final DecimalFormat mrefFormat = new DecimalFormat("000000");
		// mrefNumber advances only in dispatchMessageEnd, so a MessageBegin and its MessageEnd
		// carry the same reference. For example, 1 formats as MREF000001.
		final String mref = "MREF" + mrefFormat.format(mrefNumber);
		final MessageBegin messageBegin = new MessageBegin(mref, sender,
				receiver, maintenanceAgency, "74", identity, new Contact[0],
				dataSetName, action, extractionTime, reportingPeriod,
				reportingPeriodFormat, keyFamilyName, originalDataset);
		componentHelper.logger.log(Level.FINE, componentHelper.logName,
				"dispatchMessage", "Dispatching MessageBegin " + mref,
				messageBegin);
		dispatch(messageBegin);
		// Every dispatch checks this flag and opens a message only when needed, so an empty phase
		// produces no message.
		messageDispatched = true;
	}

	/**
	 * Dispatches a MessageEnd.
	 */
	private void dispatchMessageEnd() {
		final DecimalFormat mrefFormat = new DecimalFormat("000000");
		final String mref = "MREF" + mrefFormat.format(mrefNumber);
		mrefNumber++;
		final MessageEnd messageEnd = new MessageEnd(mref);
		componentHelper.logger.log(Level.FINE, componentHelper.logName,
				"run()", "Dispatching MessageEnd", messageEnd);
		dispatch(messageEnd);
		// Clearing the flag makes the next dispatch open a new message with the next reference.
		messageDispatched = false;
	}

	/**
	 * Reads and dispatches a single time series.
	 * 
	 * @param timeSeriesKey The key of the time series to be dispatched
	 */
	private boolean dispatchTimeSeriesUpdate(final String timeSeriesKey) {
		componentHelper.logger.log(Level.FINEST, componentHelper.logName,
				"dispatchTimeSeriesUpdate()",
				"Dispatching time series: " + timeSeriesKey);

		try {
			final String timeSeriesName = internalKeyFamilyName + KEY_SEPARATOR
					+ timeSeriesKey;
			final TiqView sourceValues = sourceDatabase
					.getObject(timeSeriesName);
			// Keys from an update file may name series absent from the source. They are skipped,
			// and true keeps the loop going.
			if (sourceValues == null) {
				componentHelper.logger.log(Level.FINE,
						componentHelper.logName,
						"dispatchTimeSeriesUpdate()",
						"Time series \"" + timeSeriesName
						+ "\" is not in database \""
						+ sourceDatabase.toString() + "\".");
				return true;
			}

			final TiqView sourceObsStatus = sourceDatabase
					.getObject(timeSeriesName + KEY_SEPARATOR + OBS_STATUS);
			final TiqView sourceObsConf = getObsConfSeries(sourceDatabase,
					timeSeriesName, sourceValues);
			final TiqView sourcePreBreak = getPreBreakSeries(sourceDatabase,
					timeSeriesName, sourceValues);

			// Validate that all parts of the timeseries are correct.
			if (!validateTimeSeries(timeSeriesName, sourceDatabase,
					sourceValues, sourceObsStatus, sourceObsConf,
					sourcePreBreak, true)) {
				// A false here makes run stop sending further updates. run still closes the open
				// message and sends the collected deletes and InterchangeEnd.
				return false;
			}

			// Get the same time series from the target repository.
			TiqView targetValues = null;
			TiqView targetObsStatus = null;
			TiqView targetObsConf = null;
			TiqView targetPreBreak = null;
			// The target database is optional. When it is closed, every interesting source
			// observation is sent without comparison.
			if (targetDatabase.isOpen()) {
				targetValues = targetDatabase.getObject(timeSeriesName);
				if (targetValues != null) {
					targetObsStatus = targetDatabase.getObject(timeSeriesName
							+ KEY_SEPARATOR + OBS_STATUS);
					targetObsConf = getObsConfSeries(targetDatabase,
							timeSeriesName, targetValues);
					targetPreBreak = getPreBreakSeries(targetDatabase,
							timeSeriesName, targetValues);
				}

				// Validate the target time series.
				if (!validateTimeSeries(timeSeriesName, targetDatabase,
						targetValues, targetObsStatus, targetObsConf,
						targetPreBreak, false)) {
					return false;
				}

				// In case the target does exist, it must be compatible with the source.
				if (targetValues != null
						&& !targetValues.getCalendar().getFrequency()
								.equals(sourceValues.getCalendar().getFrequency())) {
					// Series with different frequencies in source and target are not compared; the
					// update stops here.
					logAndDispatchSevereError("Time series \"" + timeSeriesName
							+ "\" in database \"" + sourceDatabase.toString()
							+ "\" has different frequency to the one in \""
							+ targetDatabase.toString() + "\".",
							"dispatchTimeSeriesUpdate()");
					return false;
				}
			}

			// Deletions of observations are treated separately.
			findTimeSeriesObsDelete(timeSeriesKey, sourceValues,
					sourceObsStatus);

			final int decimals = getDecimals(timeSeriesKey, sourceDatabase,
					attributeDatabase);
			// A DECIMALS value of -1 never reaches this check, because getDecimals treats -1 as
			// absent and falls back to DEFAULT_DECIMALS. Any other negative value, or one above
			// 15, returns false, which stops this and all later time series updates in run.
			if (decimals < 0 || MAX_DECIMALS < decimals) {
				logAndDispatchSevereError(
						"Invalid decimals value "
								+ decimals
								+ " (max allowed: "
								+ MAX_DECIMALS
								+ ") for Time series \""
								+ timeSeriesName
								+ "\""
								+ ". Please check the highest value of the CL_DECIMALS codelist of this dataset.",
								"dispatchTimeSeriesUpdate()");
				return false;
			}
			componentHelper.logger.log(Level.FINER, componentHelper.logName,
					"dispatchTimeSeriesUpdate()", "Time series "
							+ timeSeriesKey + " uses " + decimals
							+ " decimals.");

			Which interestingObs = null;
			if (targetValues == null) {
				// Time series which do not exist yet in the old timeseries only reports
				// the observations which are not deletions (_STATUS!=%D) and which are
				// not missing values (_STATUS!=%ND).
				interestingObs = getInterestingObservations(sourceObsStatus);
			} else {
				// Time series which do exist already in the old timeseries only reports
				// the observations which are not deletions (_STATUS!=%D) and which are
				// not missing values (_STATUS!=%ND) and which differ in any of the
				// dimensions (_STATUS, _CONF, _BREAK).
				interestingObs = getInterestingObservations(sourceValues,
						sourceObsStatus, sourceObsConf, sourcePreBreak,
						targetValues, targetObsStatus, targetObsConf,
						targetPreBreak);
			}

			// With no interesting observation nothing is sent, but the caller moves on to the next
			// key. getNonMissingTimeSeriesRange reads the first entry, so it must not be reached
			// with zero passed.
			if (interestingObs.getPassed() <= 0) {
				componentHelper.logger.log(Level.FINEST,
						componentHelper.logName, "dispatchTimeSeries()",
				"Time series does not contain data. Not dispatched.");
				return true;
			}

			// Build an index value range covering the interesting observations.
			final IndexValueRange range = getNonMissingTimeSeriesRange(
					interestingObs, sourceValues);

			componentHelper.logger.log(Level.FINEST, componentHelper.logName,
					"dispatchTimeSeriesUpdate()", "Dispatching range: "
							+ range);

			// Dispatch the time series.
			dispatchContinousRangeTimeSeries(timeSeriesKey, range,
					sourceValues,
					sourceObsStatus, sourceObsConf, sourcePreBreak, decimals);

			return true;
		}
		catch (final FunctorConsistencyChkException e) {
			logAndDispatchSevereError("Error in dispatching time series \""
					+ timeSeriesKey + "\".", "dispatchTimeSeries()", e);
			return false;
		}
	}

	/**
	 * Validates that the Fame database contains all the expected objects.
	 * 
	 * @param timeSeriesName The time series name (including key family name)
	 * @param fameDb The Fame database which contains our objects.
	 * @param values The time series values (mandatory)
	 * @param obsStatus The status of each observation (mandatory)
	 * @param obsConf The confedentiality of each observation (optional)
	 * @param preBreak The pre-break status of each observation (optional)
	 * @param requiredFlag Whether the database is mandatory or not
	 * 
	 * @return true when the database contains the expected objects.
	 */
	private boolean validateTimeSeries(final String timeSeriesName,
			final FAMEDb fameDb, final TiqView values,
			final TiqView obsStatus, final TiqView obsConf,
			final TiqView preBreak, final boolean requiredFlag) {
		// A target series is optional. If none of its four parts exists, it counts as absent and
		// valid. A partly present target still goes through the checks below. The source
		// (requiredFlag true) always needs values and status.
		if (!requiredFlag) {
			// If all parts are missing, it is considered that the timeseries does not exist
			if (values == null && obsStatus == null && obsConf == null
					&& preBreak == null) {
				return true;
			}
		}

		// The frequency code comes from the name, so every part is checked against the same code.
		// A name too short to contain the frequency position fails here.
		final String freqDim = getFrequencyDimension(timeSeriesName, keyFamily
				.getFrequencyDimensionPosition());
		if (freqDim == null) {
			logAndDispatchSevereError(
					"Could not find the frequency dimension to time series \""
							+ timeSeriesName + "\".", "validateTimeSeries()");
			return false;
		}

		if (values == null) {
			logAndDispatchSevereError("Time series \"" + timeSeriesName
					+ "\" is not in database \"" + fameDb.toString() + "\".",
					"validateTimeSeries()");
			return false;
		}

		try {
			// Validate values.
			if (!validateTiqView(timeSeriesName, fameDb.toString(), values,
					freqDim, true, true)) {
				return false;
			}

			// Validate status.
			if (!validateTiqView(timeSeriesName + KEY_SEPARATOR + OBS_STATUS,
					fameDb.toString(), obsStatus, freqDim, true, false)) {
				return false;
			}

			// Validate confidentiality.
			if (!validateTiqView(timeSeriesName + KEY_SEPARATOR + OBS_CONF,
					fameDb.toString(), obsConf, freqDim, false, false)) {
				return false;
			}

			// Validate break.
			if (!validateTiqView(timeSeriesName + KEY_SEPARATOR + BREAK,
					fameDb.toString(), preBreak, freqDim, false, true)) {
				return false;
			}
		}
		catch (final FunctorConsistencyChkException e) {
			logAndDispatchSevereError("Problem: " + e.getMessage() + ".",
					"validateTimeSeries()", e);
			return false;
		}

		return true;
	}

	/**
	 * Check if any part of the time series must be deleted.
	 * Identify the list of values which must be deleted through the Which
	 * function.
	 * 
	 * @param timeSeriesKey The time series key in Fame.
	 * @param values The time series (containing the data)
	 * @param obsStatus The observation status status series from Fame.
	 * 
	 * @exception RangeTooLargeChkException when the range of the which is too
	 *                large for this data
	 * @exception FunctorConsistencyChkException when the comparison on
	 *                obsStatus fails
	 */
	private void findTimeSeriesObsDelete(final String timeSeriesKey,
			final TiqView values, final TiqView obsStatus)
					throws RangeTooLargeChkException,
					FunctorConsistencyChkException {
		// -32 is the NC (deletion) status.
		final EQ deletion = new EQ(obsStatus, new Scalar(obsStatus.getTiqType(),
				(byte) -32));
		final Which whichNCObs = new Which(deletion);
		if (whichNCObs.getPassed() == 0) {
			return;
		}

		final ObservationList ncObsList = whichNCObs.getObservations();
		IndexValueRange range = new IndexValueRange(values.getCalendar(),
				ncObsList.get(0).getDateValue(), ncObsList.get(
						ncObsList.size() - 1).getDateValue());

		// If the number of observations in the list is the same as the number of dates in the range, optimise.
		if (whichNCObs.getPassed() == range.size()) {
			addTimeSeriesObsDelete(timeSeriesKey, range);
		} else {
			final TiqDate[] ncDates = ncObsList.getValues().getDateArray();
			for (int i = 0; i < ncDates.length; i++) {
				range = new IndexValueRange(values.getCalendar(), ncDates[i],
						ncDates[i]);
				addTimeSeriesObsDelete(timeSeriesKey, range);
			}
		}
	}

	/**
	 * Add an object to the list of observations which must be deleted.
	 * 
	 * @param timeSeriesKey The time series key identifiier.
	 * @param range The range the observations to delete.
	 */
	protected void addTimeSeriesObsDelete(final String timeSeriesKey,
			final IndexValueRange range) {
		// Deletes are only collected here. run dispatches the whole list after all updates, in a
		// later message, so entries pile up during the update loop and are sent once.
		timeSeriesObsDeleteList.add(new TimeSeries(timeSeriesKey,
				IntervalConverter.indexValueRangeToRegularInterval(range),
				new ArrayList()));
	}

	/**
	 * Returns the Fame values in GESMES/CB format which contains the
	 * value, the status, the Confidentiality and the pre-break.
	 */
	private Observation getObservation(final String value,
			final byte valueStatus, final String status,
			final byte statusStatus, final String confidentiality,
			final byte confidentialityStatus,
			final String preBreakValue, final byte preBreakValueStatus) {
		String obsValue = "";
		String obsStatus = "";
		String obsConf = "";
		String obsPreBreak = "";

		// Status 0 is OK, -32 is NC.
		if (statusStatus != 0) {
			return Observation.EMPTY_OBSERVATION;
		}

		obsStatus = status;
		// An OK value is used as formatted, and NC becomes "-". Any other status, such as ND,
		// leaves the value empty.
		if (valueStatus == 0) {
			obsValue = value;
		} else if (valueStatus == -32) {
			obsValue = "-";
		}
		// Confidentiality is copied only when OK; unlike value and break, it has no "-" form.
		if (confidentialityStatus == 0) {
			obsConf = confidentiality;
		}
		if (preBreakValueStatus == 0) {
			obsPreBreak = preBreakValue;
		} else if (preBreakValueStatus == -32) {
			obsPreBreak = "-";
		}

		return new Observation(obsValue, obsStatus, obsConf, obsPreBreak);
	}

	/**
	 * Sends to the GESMES/CB file the time series keys which need to be deleted
	 * entirely.
	 * 
	 * @param deleteTimeSeriesKeyList The list of time series keys which need to
	 *            be deleted.
	 */
	private void dispatchTimeSeriesDeletes(
			final TimeSeriesKeyList deleteTimeSeriesKeyList) {
		for (Iterator iterator = deleteTimeSeriesKeyList.iterator(); iterator
		.hasNext();) {
			// Empty interval strings and no observations. Observation deletes, by contrast, carry
			// an interval.
			final TimeSeries timeSeries = new TimeSeries((String) iterator
					.next(), "", "", new ArrayList());
			componentHelper.logger.log(Level.FINER, componentHelper.logName,
					"dispatchTimeSeriesDeletes()", "Dispatching Delete TimeSeries",
					timeSeries);
			if (!messageDispatched) {
				// Deletes use action "6" and updates use "7". run closes each phase before the
				// next, so the two actions never share a message.
				dispatchMessageBegin("6");
			}
			dispatch(timeSeries);
		}
	}

	/**
	 * Dispatches the time series observations that must be deleted.
	 */
	private void dispatchTimeSeriesObsDeletes() {
		for (final Iterator iterator = timeSeriesObsDeleteList.iterator(); iterator
				.hasNext();) {
			final TimeSeries timeSeries = (TimeSeries) iterator.next();
			componentHelper.logger.log(Level.FINER, componentHelper.logName,
					"dispatchTimeSeriesObsDeletes()",
					"Dispatching Time Series Observations Delete", timeSeries);
			if (!messageDispatched) {
				dispatchMessageBegin("6");
			}
			dispatch(timeSeries);
		}
	}

	/**
	 * Gets the Decimal attribute from the specified Fame database.
	 * 
	 * @param timeSeriesKey The key of the time series
	 * @param fameDb The FameDb from where to get the attribute
	 * 
	 * @return The number of decimals attribute, or -1 when not available.
	 */
	private int getDecimalsAttribute(final String timeSeriesKey,
			final FAMEDb fameDb) {
		// A return of -1 means not available, and getDecimals then tries the next database.
		if (!fameDb.isOpen()) {
			return -1;
		}

		final KeyFamilyComponent attributeComponent = keyFamily
				.getComponent("DECIMALS");
		if (attributeComponent == null) {
			return -1;
		}

		final String objectName = getAttributeName(internalKeyFamilyName,
				timeSeriesKey, keyFamily.getFrequencyDimensionPosition(),
				attributeComponent);
		final TiqObject attributeObject = fameDb.getObject(objectName);
		if (attributeObject == null) {
			return -1;
		}
		if (!validateAttribute(attributeObject, attributeComponent)) {
			return -1;
		}

		// Observation-level attributes are not supported.
		if (attributeObject.getTiqClass() != TiqClass.SCALAR) {
			componentHelper.logger.log(Level.WARNING,
					componentHelper.logName, "getDecimalsAttribute()",
					"Decimals attribute object \"" + objectName
					+ "\" is attached to observation level. This is not supported.");
			return -1;
		}

		// Only use values with an OK status.
		if (attributeObject.getTiqValue().getStatus() != 0) {
			return -1;
		}

		// The scalar's string value must parse as an int. The caller checks the allowed range.
		return Integer.parseInt(attributeObject.getTiqValue().getStringValue());
	}

	/**
	 * Dispatch all time series attributes.
	 * <p>
	 * The attributes are obtained from the Fame database using the key family
	 * names from Metabase. The attributes which are at the DataSet level do
	 * not depend on the timeseries we are dispatching. The attributes which
	 * are at the Sibling level depend on the sibling group, but are reported
	 * once per sibling group and not once per time series. The remaining
	 * attributes are reported for each time series.
	 * 
	 * @param timeSeriesKey The key of the time series. It is needed to calculate
	 *            the key to the sibling
	 * 
	 * @return true when moving on to the next time series is suitable.
	 */
	private boolean dispatchAttributeUpdates(final String timeSeriesKey) {
		// Data set level.
		for (Iterator keyFamilyComponentIterator = keyFamily
				.attributeIterator("1"); keyFamilyComponentIterator
				.hasNext();) {
			final KeyFamilyComponent component = (KeyFamilyComponent) keyFamilyComponentIterator
					.next();
			// An empty key makes dispatchAttributeUpdate build the data set level object name.
			if (!dispatchAttributeUpdate("", component)) {
				return false;
			}
		}

		// Sibling group level.
		for (Iterator keyFamilyComponentIterator = keyFamily
				.attributeIterator("9"); keyFamilyComponentIterator
				.hasNext();) {
			final KeyFamilyComponent component = (KeyFamilyComponent) keyFamilyComponentIterator
					.next();
			// All series of one sibling group share this key, so the duplicate check in
			// dispatchAttributeUpdate sends each group attribute once.
			final String attributeKey = getSiblingKey(timeSeriesKey, keyFamily
					.getFrequencyDimensionPosition());
			if (!dispatchAttributeUpdate(attributeKey, component)) {
				return false;
			}
		}

		for (Iterator keyFamilyComponentIterator = keyFamily
				.attributeIterator("4"); keyFamilyComponentIterator
				.hasNext();) {
			final KeyFamilyComponent component = (KeyFamilyComponent) keyFamilyComponentIterator
					.next();
			// These use the full time series key, so the attributes are looked up per series.
			if (!dispatchAttributeUpdate(timeSeriesKey, component)) {
				return false;
			}
		}

		for (Iterator keyFamilyComponentIterator = keyFamily
				.attributeIterator("5"); keyFamilyComponentIterator
				.hasNext();) {
			final KeyFamilyComponent component = (KeyFamilyComponent) keyFamilyComponentIterator
					.next();
			if (!dispatchAttributeUpdate(timeSeriesKey, component)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Dispatch a particular attribute object.
	 * 
	 * @param attributeKey     The time series sibling key or the groups of dimensions.<br>
	 *                         Use an empty string for DataSet attachment.
	 * @param attributeComponent
	 *            The key family component to be reported using the
	 *            attributeName.id.
	 * @return true when moving on to the next attribute is suitable.
	 */
	private boolean dispatchAttributeUpdate(final String attributeKey,
			final KeyFamilyComponent attributeComponent) {
		// Avoid dispatching the attribute multiple times.
		if (!dispatchedAttributeKeyList.add(attributeKey + KEY_SEPARATOR
				+ attributeComponent.getConceptId())) {
			// TreeSet.add returns false for a key already present. Data set and sibling level
			// attributes shared by many time series therefore go out once per run. The key is
			// recorded before the object is looked up, so a missing object is not looked up again
			// for later series.
			return true;
		}

		String objectName = internalKeyFamilyName;
		// An empty key gives the data set level name: family, separator, concept id. A sibling key
		// whose frequency token was first already begins with the separator (see getSiblingKey),
		// so no second one is inserted. Any other key gets one.
		if (attributeKey != null && !attributeKey.isEmpty() && !attributeKey.substring(0, 1).equals(KEY_SEPARATOR)) {
			objectName = objectName + KEY_SEPARATOR;
		}
		objectName = objectName + attributeKey + KEY_SEPARATOR
				+ attributeComponent.getConceptId();

		final TiqObject attributeObject = sourceDatabase
				.getObject(objectName);
		if (attributeObject == null) {
			return true;
		}
		TiqObject targetAttributeObject = null;
		if (targetDatabase.isOpen()) {
			targetAttributeObject = targetDatabase.getObject(objectName);
		}

		// Validate the attribute before reading it.
		if (!validateAttribute(attributeObject, attributeComponent)) {
			// An attachment level mismatch is reported and stops attribute dispatch.
			return false;
		}
		if (targetAttributeObject != null) {
			if (!validateAttribute(targetAttributeObject, attributeComponent)) {
				return false;
			}
		}

		// SCALAR objects take the scalar path. REGULAR_SERIES objects, which validateAttribute
		// accepts only for observation level, take the series path.
		if (attributeObject.getTiqClass() == TiqClass.SCALAR) {
			dispatchScalarAttributeUpdate(attributeKey, attributeObject,
					targetAttributeObject, attributeComponent);
		} else {
			return dispatchSeriesAttributeUpdate(attributeKey, attributeObject,
					targetAttributeObject, attributeComponent);
		}
		return true;
	}

	/**
	 * Dispatches all the attributes which must be deleted.
	 */
	private void dispatchAttributeDeletes() {
		for (final Iterator iterator = attributeDeleteList.iterator(); iterator
				.hasNext();) {
			final Attribute attribute = (Attribute) iterator.next();
			componentHelper.logger.log(Level.FINEST, componentHelper.logName,
					"dispatchAttributeDeletes()",
					"Dispatching Delete Attribute", attribute);
			if (!messageDispatched) {
				dispatchMessageBegin("6");
			}
			dispatch(attribute);
		}
	}

	/**
	 * Dispatches all the attributes observation which must be deleted.
	 */
	private void dispatchAttributeObsDeletes() {
		for (final Iterator iterator = attributeObsDeleteList.iterator(); iterator
				.hasNext();) {
			final Attribute attribute = (Attribute) iterator.next();
			componentHelper.logger.log(Level.FINEST, componentHelper.logName,
					"dispatchAttributeObsDeletes()",
					"Dispatching Attribute Observation Delete", attribute);
			if (!messageDispatched) {
				dispatchMessageBegin("6");
			}
			dispatch(attribute);
		}
	}

	/**
	 * Gets the time series for the confidentiality of the observations. If it does not exist, creates an empty one.
	 * 
	 * @param database The database from where to get the series.
	 * @param timeSeriesName The name of the time series
	 * @param observationSeries A time series from the database but with the same calendar 
	 * 
	 * @return The TiqView containing the observations confidentiality.
	 */
	private TiqView getObsConfSeries(final FAMEDb database,
			final String timeSeriesName, final TiqView observationSeries)
					throws FunctorConsistencyChkException {
		final TiqView obsConf = database.getObject(timeSeriesName + KEY_SEPARATOR
				+ OBS_CONF);
		if (obsConf == null) {
			// The substitute is a STRING series of undefined observations on the same calendar. It
			// passes the string check applied to _CONF and can be compared and read over the same
			// indexes as the values.
			return new RegularSeries(observationSeries.getCalendar(),
					TiqType.STRING, TiqObserved.UNDEFINED, null);
		} else {
			return obsConf;
		}
	}

	/**
	 * Gets the time series for the pre-break of the observations. If it does not exist, creates an empty one.
	 *
	 * @param database The database from where to get the series.
	 * @param timeSeriesName The name of the time series
	 * @param observationSeries A time series from the database but with the same calendar 
	 *
	 * @return The TiqView containing the observations pre-break.
	 */
	private TiqView getPreBreakSeries(final FAMEDb database,
			final String timeSeriesName, final TiqView observationSeries)
					throws FunctorConsistencyChkException {
		final TiqView preBreak = database.getObject(timeSeriesName
				+ KEY_SEPARATOR + BREAK);
		if (preBreak == null) {
			// The substitute is DOUBLE, with observed and basis taken from the value series. It
			// passes the numeric check applied to _BREAK and lines up with the values.
			return new RegularSeries(observationSeries.getCalendar(),
					TiqType.DOUBLE, observationSeries.getObserved(),
					observationSeries.getBasis());
		} else {
			return preBreak;
		}
	}

	/**
	 * Loads the Fame values and dispatches them in GESMES/CB format together
	 * with the timeSeriesKey. Uses the range indicated to load only the
	 * interesting part of the data. Uses the value, status, confidentiality and
	 * the pre-break.
	 */
	private void dispatchContinousRangeTimeSeries(final String timeSeriesKey,
			final IndexValueRange range, final TiqView sourceValues,
			final TiqView sourceObsStatus,
			final TiqView sourceObsConf, final TiqView sourcePreBreak,
			final int decimals)
					throws FunctorConsistencyChkException {
		ObservationList obs;

		// Get the values and convert them to strings with the requested decimals.
		obs = sourceValues.getObservations(range.getFirstIndex(), range
				.getLastIndex());
		final String[] valArray = arrayToStringArray(obs.getValues()
				.getDoubleArray(), decimals);
		final byte[] valStatArray = obs.getStatuses();

		obs = sourceObsStatus.getObservations(range.getFirstIndex(), range
				.getLastIndex());
		final String[] statArray = obs.getValues().getStringArray();
		final byte[] statStatArray = obs.getStatuses();

		obs = sourceObsConf.getObservations(range.getFirstIndex(), range
				.getLastIndex());
		final String[] confArray = obs.getValues().getStringArray();
		final byte[] confStatArray = obs.getStatuses();

		// Get the break values and convert them to strings with the requested decimals.
		obs = sourcePreBreak.getObservations(range.getFirstIndex(), range
				.getLastIndex());
		final String[] breakArray = arrayToStringArray(obs.getValues()
				.getDoubleArray(), decimals);
		final byte[] breakStatArray = obs.getStatuses();

		// Convert the observations.
		final ArrayList observations = new ArrayList(range.size());
		// All five arrays were read over the same index range from series sharing the validated
		// frequency. Position i is therefore the same period in each, and each array holds
		// range.size() entries.
		for (int i = 0; i < range.size(); i++) {
			observations.add(getObservation(valArray[i], valStatArray[i],
					statArray[i], statStatArray[i], confArray[i],
					confStatArray[i], breakArray[i], breakStatArray[i]));
		}

		dispatchTimeseries(new TimeSeries(timeSeriesKey, IntervalConverter
				.indexValueRangeToRegularInterval(range), observations));
	}

	/**
	 * Dispatches a time series.
	 * 
	 * @param timeSeries The time series to be dispatched.
	 */
	private void dispatchTimeseries(final TimeSeries timeSeries) {
		if (!messageDispatched) {
			dispatchMessageBegin("7");
		}
		componentHelper.logger.log(Level.FINER, componentHelper.logName,
				"dispatchTimeSeries()", "Dispatching TimeSeries", timeSeries);
		dispatch(timeSeries);
	}

	/**
	 * Calculates the range of the time series which is interesting for this
	 * update, from the first to the last interesting observation.
	 * 
	 * @param interestingObs The interesting observations
	 * @param sourceValues The source time series values for calendar
	 * 
	 * @return The index range for this time series.
	 */
	private IndexValueRange getNonMissingTimeSeriesRange(
			final Which interestingObs, final TiqView sourceValues)
					throws FunctorConsistencyChkException {
		final ObservationList whichObsList = interestingObs.getObservations();
		// The range spans from the first to the last interesting date, so uninteresting periods in
		// between are sent too. Example: interesting observations at periods 2 and 5 give a range
		// of size 4 covering 2 to 5. The caller must ensure at least one observation passed, since
		// entry 0 is read.
		return new IndexValueRange(sourceValues.getCalendar(), whichObsList
				.get(0).getDateValue(), whichObsList.get(
						whichObsList.size() - 1).getDateValue());
	}

	/**
	 * Find out the number of decimals to be used for reporting.
	 * 
	 * @param timeSeriesKey The time series key.
	 * @param sourceDatabase The timeseries data to extract the decimals from.
	 * @param attributeDatabase The time series data to extract attributes from.
	 * 
	 * @return the number of decimals present in the values after reporting them.
	 */
	private int getDecimals(final String timeSeriesKey,
			final FAMEDb sourceDatabase, final FAMEDb attributeDatabase) {
		// First read the decimals from the source database.
		int sourceDecimals = getDecimalsAttribute(timeSeriesKey, sourceDatabase);
		if (sourceDecimals == -1) {
			// Now read the decimals from the attribute database.
			sourceDecimals = getDecimalsAttribute(timeSeriesKey,
					attributeDatabase);
		}

		if (sourceDecimals == -1) {
			// If there is no value in either database, get the standard default.
			return DEFAULT_DECIMALS;
		} else {
			return sourceDecimals;
		}
	}

	/**
	 * Calculate the condition for when the observations are interesting.
	 * 
	 * @param sourceObsStatus The _STATUS series.
	 * 
	 * @return The WHICH statement which identifies interesting observations.
	 */
	private Which getInterestingObservations(final TiqView sourceObsStatus)
			throws FunctorConsistencyChkException {
		// -32 is NC (deletion), -96 is ND (missing).
		final Scalar deletion = new Scalar(sourceObsStatus.getTiqType(),
				(byte) -32);
		final Scalar nd = new Scalar(sourceObsStatus.getTiqType(),
				(byte) -96);
		// NC observations are sent later as deletes and ND ones are not sent at all, so both are
		// excluded.
		final NE notDeletion = new NE(sourceObsStatus, deletion);
		final NE notND = new NE(sourceObsStatus, nd);

		return new Which(new And(notDeletion, notND));
	}

	/**
	 * Calculate the condition for when the observations are interesting.
	 * 
	 * @param sourceValues The source time series values.
	 * @param sourceObsStatus The source _STATUS series.
	 * @param sourceObsConf The source _CONF series (may be an empty series)
	 * @param sourcePreBreak The source _BREAK series (may be an empty series)
	 * @param targetValues The target time series values.
	 * @param targetObsStatus The target _STATUS series.
	 * @param targetObsConf The target _CONF series (may be an empty series)
	 * @param targetPreBreak The target _BREAK series (may be an empty series)
	 * 
	 * @return The WHICH statement which identifies interesting observations.
	 */
	private Which getInterestingObservations(final TiqView sourceValues,
			final TiqView sourceObsStatus, final TiqView sourceObsConf,
			final TiqView sourcePreBreak, final TiqView targetValues,
			final TiqView targetObsStatus, final TiqView targetObsConf,
			final TiqView targetPreBreak)
					throws FunctorConsistencyChkException {
		// -32 is NC (deletion), -96 is ND (missing).
		final Scalar deletion = new Scalar(sourceObsStatus.getTiqType(),
				(byte) -32);
		final Scalar nd = new Scalar(sourceObsStatus.getTiqType(),
				(byte) -96);
		final NE notDeletion = new NE(sourceObsStatus, deletion);
		final NE notND = new NE(sourceObsStatus, nd);

		final And notDeletionOrND = new And(notDeletion, notND);

		// An observation is reported when any of the four parts differs from the target. The NC
		// and ND filter above still applies, so an observation newly marked NC is never reported
		// here and goes through findTimeSeriesObsDelete instead.
		final NE differentValues = new NE(sourceValues, targetValues);
		final NE differentObsStatus = new NE(sourceObsStatus, targetObsStatus);
		final NE differentObsConf = new NE(sourceObsConf, targetObsConf);
		final NE differentPreBreak = new NE(sourcePreBreak, targetPreBreak);
		final Or different = new Or(new Or(differentValues, differentObsStatus),
				new Or(differentObsConf, differentPreBreak));

		return new Which(new And(notDeletionOrND, different));
	}

	/**
	 * Get the name of an attribute in Fame database.
	 * 
	 * @param internalKeyFamilyName The key family name as in Fame database (internal)
	 * @param timeSeriesKey The time series key (with fixed and free dims.)
	 * @param frequencyDimensionPosition The position of the frequency dim.
	 * @param attributeComponent The component which describe the attribute.
	 * 
	 * @return The name of the attribute object in Fame database.
	 */
	protected String getAttributeName(final String internalKeyFamilyName,
			final String timeSeriesKey, final int frequencyDimensionPosition,
			final KeyFamilyComponent attributeComponent) {
		if (attributeComponent.isAttachedToDataSet()) {
			return internalKeyFamilyName + KEY_SEPARATOR
			+ attributeComponent.getConceptId();
		} else if (attributeComponent.isAttachedToSiblingGroup()) {
			final String siblingKey = getSiblingKey(timeSeriesKey,
					frequencyDimensionPosition);
			// When the frequency dimension is not the first, the sibling key does not start with a
			// separator, so one is added after the family name. At position 1 the sibling key
			// already carries its leading separator, and adding another would double it.
			return internalKeyFamilyName
					+ (1 < frequencyDimensionPosition ? KEY_SEPARATOR : "")
					+ siblingKey + KEY_SEPARATOR + attributeComponent.getConceptId();
		} else {
			return internalKeyFamilyName + KEY_SEPARATOR + timeSeriesKey
			+ KEY_SEPARATOR + attributeComponent.getConceptId();
		}
	}

	/**
	 * Opens a Fame database file for input of data.
	 * 
	 * @param preferenceName The name of the preference to find the Fame
	 *            database name
	 * @param mandatory Whether it is mandatory to find the Fame database name
	 *            in the preference.
	 * @param database The Fame database interface
	 * 
	 * @return true when the Fame database has open successfully.
	 */
	protected boolean openDatabase(final String preferenceName,
			final boolean mandatory, final FAMEDb database) {
		final String filename;
		try {
			filename = getPreference(preferenceName, mandatory, "");
		} catch (final NullPointerException e) {
			return false;
		}
		final String servername = getPreference(preferenceName + ".server",
				false, "");

		// A mandatory preference with an empty value already throws in getPreference, so this line
		// is reached only for optional databases. They stay closed, and callers check isOpen.
		if (filename.equals("")) {
			return !mandatory;
		}

		componentHelper.logger.log(Level.INFO, componentHelper.logName,
				"openDatabase()", "Opening " + preferenceName
				+ " Fame database in read mode: " + filename);

		  final Properties properties = new Properties();
		  // All three databases are opened read-only.
		  properties.put("mode", "READ_ONLY");
		  return database.open(servername, filename, properties);
	}

	/**
	 * Write an SEVERE error to the log and dispatch the corresponding
	 * ErrorEvent.
	 * 
	 * @param msg The message to be dispatched.
	 * @param procedureName The procedure where this message is dispatched from.
	 */
	protected void logAndDispatchSevereError(final String msg,
			final String procedureName) {
		componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
				procedureName, msg);
		dispatch(new ErrorEvent(msg, 2));
	}

	/**
	 * Write an SEVERE error to the log and dispatch the corresponding
	 * ErrorEvent.
	 * 
	 * @param msg The message to be dispatched.
	 * @param procedureName The procedure where this message is dispatched from.
	 * @param e The original exception
	 */
	protected void logAndDispatchSevereError(final String msg,
			final String procedureName, final Exception e) {
		componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
				procedureName, msg, e);
		dispatch(new ErrorEvent(msg, 2));
	}

	/**
	 * Validates a Fame object containing a regular time series.
	 * 
	 * @param timeSeriesName The name of the time series.
	 * @param fameDbName The fame database name.
	 * @param view The FAME object to be validated.
	 * @param freqDim The frequency dimension value of the key.
	 * @param mandatory Whether the time series must exist or not.
	 * @param numeric Whether the time series must be numeric or string.
	 * 
	 * @return false when the time series is not suitable for the data
	 *         dispatching.
	 */
	protected boolean validateTiqView(final String timeSeriesName,
			final String fameDbName, final TiqView view, final String freqDim,
			final boolean mandatory,
			final boolean numeric) throws FunctorConsistencyChkException {
		if (view == null) {
			if (mandatory) {
				logAndDispatchSevereError("Time series \"" + timeSeriesName
						+ "\" is not in database \"" + fameDbName + "\".",
						"validateTiqView()");
				return false;
			} else {
				return true;
			}
		}

		if (!view.isRegular()) {
			logAndDispatchSevereError("Time series \"" + timeSeriesName
					+ "\" in database \"" + fameDbName
					+ "\" is not a regular series.", "validateTiqView()");
			return false;
		}
		if (!validateFrequency(freqDim, view.getCalendar())) {
			logAndDispatchSevereError(
					"Time series \"" + timeSeriesName
					+ "\" in database \"" + fameDbName
					+ "\" has unexpected frequency \""
					+ view.getCalendar().toString() + "\".",
					"validateTiqView()");
			return false;
		}

		if (numeric) {
			if (!view.getTiqType().isNumeric()) {
				logAndDispatchSevereError("Time series \"" + timeSeriesName
						+ "\" in database \"" + fameDbName
						+ "\" is not a numeric type.", "validateTiqView()");
				return false;
			}
		} else {
			if (!view.getTiqType().equals(TiqType.STRING)) {
				logAndDispatchSevereError("Time series \"" + timeSeriesName
						+ "\" in database \"" + fameDbName
						+ "\" is not a string type.", "validateTiqView()");
				return false;
			}
		}

		return true;
	}

	/**
	 * Verify if an attribute object matches the Metabase component.
	 * 
	 * @param attributeObject
	 * @param attributeComponent
	 * 
	 * @return false when the attribute object has different attachment level
	 */
	protected boolean validateAttribute(final TiqObject attributeObject,
			final KeyFamilyComponent attributeComponent) {
		// Data set, sibling and time series levels all require a SCALAR object. Only observation
		// level takes a regular series.
		if (attributeComponent.isAttachedToDataSet()
				|| attributeComponent.isAttachedToSiblingGroup()
				|| attributeComponent.isAttachedToTimeSeries()) {
			if (attributeObject.getTiqClass() != TiqClass.SCALAR) {
				logAndDispatchSevereError(
						"Attribute object \"" + attributeObject.getName()
						+ "\" is not SCALAR class to match attachment level \""
						+ attributeComponent.getAttachmentLevel() + "\".",
						"dispatchAttribute()");
				return false;
			}
		} else if (attributeComponent.isAttachedToObservation()) {
			if (attributeObject.getTiqClass() != TiqClass.REGULAR_SERIES) {
				logAndDispatchSevereError(
						"Source attribute object \"" + attributeObject.getName()
						+ "\" is not a Regular Series class to match attachment level \""
						+ attributeComponent.getAttachmentLevel() + "\".",
						"dispatchAttribute()");
				return false;
			}
		} else {
			logAndDispatchSevereError("Attribute object \""
					+ attributeObject.getName()
					+ "\" has unknown attachment level \""
					+ attributeComponent.getAttachmentLevel() + "\".",
					"dispatchAttribute()");
			return false;
		}

		return true;
	}

	/**
	 * Dispatch the UpdateAttribute event.
	 * 
	 * @param attributeName The attribute key for IREF (time series sibling
	 *            dims)
	 * @param attributeObject The object from Fame repository.
	 * @param targetAttributeObject The object from Fame repository of the old
	 *            data.
	 * @param attributeComponent The component from key family to get ConceptId.
	 */
	protected void dispatchScalarAttributeUpdate(final String attributeName,
			final TiqObject attributeObject,
			final TiqObject targetAttributeObject,
			final KeyFamilyComponent attributeComponent) {
		// NC values (-32) are registered as deletions.
		if (attributeObject.getTiqValue().getStatus() == -32) {
			attributeDeleteList.add(new Attribute(attributeName, "", "",
					attributeComponent.getConceptId(), ""));
			return;
		}

		// Do not output missing values or attributes.
		if (attributeObject.getTiqValue().getStringValue() == null) {
			return;
		}

		// Do not output empty or void values.
		if (attributeObject.getTiqValue().getStringValue().replaceAll("\\s", "").isEmpty()) {
			return;
		} 
		
		// Check if the attribute should be reported. In case there is a target,
		// then report it only if the target value is different from the source
		// and the target is not NC.
		if (targetAttributeObject == null
				|| (targetAttributeObject.getTiqValue().getStatus() != -32 
				&& !attributeObject.getTiqValue().getStringValue().equals(
						targetAttributeObject.getTiqValue().getStringValue()))) {
			// Reached when there is no target, or when the target is not NC and holds a different
			// string. A null target string counts as different.
			if (!messageDispatched) {
				dispatchMessageBegin("7");
			}
			final Attribute attribute = new Attribute(attributeName,
					"", "",
					attributeComponent.getConceptId(),
					attributeObject.getTiqValue().getStringValue());
			dispatch(attribute);
			componentHelper.logger.log(Level.FINEST, componentHelper.logName,
					"dispatchAttribute()", "Dispatching Attribute", attribute);
		}
	}

	/**
	 * Scan all values in the series comparing the data with the target
	 * attribute and dispatching the data which needs to be dispatched.
	 * <BR>
	 * Uses a WHICH statement to select the interesting observations, each of
	 * which is dispatched as one attribute. NC observations are registered as
	 * attribute deletes to be sent at the end.
	 * 
	 * @param attributeName The attribute key for IREF (time series sibling
	 *            dims)
	 * @param attributeObject The object from Fame repository.
	 * @param targetAttributeObject The object from Fame repository of the old
	 *            data.
	 * @param attributeComponent The component from key family for ConceptId.
	 * 
	 * @return true when moving on to the next attribute is suitable.
	 */
	protected boolean dispatchSeriesAttributeUpdate(final String attributeName,
			final TiqObject attributeObject,
			final TiqObject targetAttributeObject,
			final KeyFamilyComponent attributeComponent) {
		// -96 is ND (missing).
		final NE notMissing = new NE(attributeObject, new Scalar(attributeObject
				.getTiqType(), (byte) -96));
		final NE notEqual = new NE(attributeObject, targetAttributeObject);

		final Which interestingObs;
		if (targetAttributeObject == null) {
			// Without a target, every non-missing observation is sent; notEqual is used only in
			// the other branch.
			interestingObs = new Which(notMissing);
		} else {
			interestingObs = new Which(new And(notMissing, notEqual));
		}
		try {
			if (interestingObs.getPassed() == 0) {
				return true;
			}

			// Element i of these dates and element i of the IndexBy result must describe the same
			// observation. Both come from the same Which.
			final TiqDate[] dateIndexes = interestingObs.getObservations().getValues().getDateArray();
			final IndexBy indexBy = new IndexBy(attributeObject,
					interestingObs);
			final ObservationList obsList = indexBy.getObservations();
			final String[] values = obsList.getValues().getStringArray();
			final byte[] statuses = obsList.getStatuses();

			for (int i = 0; i < dateIndexes.length; i++) {
				final IndexValueRange range = new IndexValueRange(
						attributeObject.getCalendar(), dateIndexes[i],
						dateIndexes[i]);

				// ND (-96) and NC (-32) values are output as empty strings.
				if (statuses[i] == -96 || statuses[i] == -32) {
					// Because ND and NC values are blanked, an NC observation is queued below as a
					// delete with an empty value.
					values[i] = "";
				}

				final Attribute attribute = new Attribute(attributeName,
						IntervalConverter.indexValueRangeToRegularInterval(range),
						attributeComponent.getConceptId(), values[i]);

				if (statuses[i] != -32) {
					// Whitespace-only values are not sent, as with scalar attributes.
					if (values[i] != null && !values[i].replaceAll("\\s", "").isEmpty()) {
						if (!messageDispatched) {
							dispatchMessageBegin("7");
						}
						dispatch(attribute);
						componentHelper.logger
								.log(Level.FINEST,
										componentHelper.logName,
										"dispatchAttribute()",
										"Dispatching Attribute", attribute);
					}
				} else {
					// Postpone sending out delete attributes until
					// the end.
					attributeObsDeleteList.add(attribute);
				}
			}

			return true;
		}
		catch (final RangeTooLargeChkException e) {
			logAndDispatchSevereError("Error in IndexValueRange too large.",
					"dispatchAttribute()", e);
			// A false return stops attribute dispatch for the current series, and run then stops
			// the update loop.
			return false;
		}
		catch (final FunctorConsistencyChkException e) {
			logAndDispatchSevereError(
					"Error in WHICH statement to find NC observations.",
					"dispatchAttribute()", e);
			return false;
		}
	}

	/**
	 * Converts the double values to strings and rounds the values to the
	 * specified number of decimals.
	 * 
	 * @param d The numeric values to convert
	 * @param decimals The number of decimals to round
	 * 
	 * @return The string array containing the double values using as many
	 *         decimals specified
	 */
	public String[] arrayToStringArray(final double[] d, final int decimals) {
		final String[] s = new String[d.length];
		// Double.toString keeps full precision and switches to exponent form for large or tiny
		// magnitudes, for example 1.0E7. decimals is ignored on this path.
		if (ignoreDecimalsAttributes) {
			for (int i = 0; i < d.length; i++) {
				s[i] = Double.toString(d[i]);
			}
			return s;
		}

		for (int i = 0; i < d.length; i++) {
			try {
				// The rounding flag is 1 when useHalfUpRounding is set and 0 otherwise. If
				// formatting throws, the error is reported and that entry is converted with
				// Double.toString instead.
				s[i] = DecimalsTrimmer.format(d[i], decimals,
						useHalfUpRounding ? 1 : 0);
			}
			catch (final Exception e) {
				logAndDispatchSevereError(
						"FAMEReader error: \"" + e.getMessage() + "\".",
						"arrayToStringArray()");
				s[i] = Double.toString(d[i]);
			}
		}

		return s;
	}

	/**
	 * Gets the specified preference.
	 * 
	 * @param key The key of the preference to be found.
	 * @param mandatory Whether it is a ERROR to not found the key.
	 * @param defaultValue The value to return when the preference has no value.
	 * 
	 * @return The value of the preference.
	 * 
	 * @exception NullPointerException when the preference is mandatory and has
	 *                no value
	 */
	protected String getPreference(final String key, final boolean mandatory,
			final String defaultValue) throws NullPointerException {
		final String preference = componentHelper.getPreference(key, defaultValue);
		// An empty value is treated like a missing one. A mandatory key throws
		// NullPointerException, which run reports as missing mandatory preferences when it comes
		// from getFAMEReaderPreferences. An optional key returns the empty string.
		if (preference.equals("")) {
			if (mandatory) {
				final String desc = "No value for preference variable \"" + key
						+ "\" found.";
				componentHelper.logger.log(Level.SEVERE,
						componentHelper.logName, "getPreference()", desc);
				throw new NullPointerException(desc);
			} else {
				final String desc = "No value for preference variable \"" + key
						+ "\" found.";
				componentHelper.logger.log(Level.FINER,
						componentHelper.logName, "getPreference()", desc);
				return preference;
			}
		} else {
			final String desc = "Found preference variable \"" + key
					+ "\" with value \"" + preference + "\".";
			componentHelper.logger.log(Level.FINEST, componentHelper.logName,
					"getPreference()", desc);
			return preference;
		}
	}

}
