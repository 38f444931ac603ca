package Int.ecb.gesmescb.fame;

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
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import com.fame.timeiq.FunctorConsistencyChkException;
import com.fame.timeiq.TiqClass;
import com.fame.timeiq.TiqType;
import com.fame.timeiq.TiqView;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.TiqValue;
import com.fame.timeiq.dates.IndexValueRange;
import com.fame.timeiq.dates.RangeTooLargeChkException;
import com.fame.timeiq.dates.TiqFrequency;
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
import java.util.List;
import java.util.Properties;

/**
 * A very simple Fame reader.
 * No preference variable checking is performed. 
 * The caller must ensure that the required output preference variables are accurate.
 */
public class SimpleFAMEReader extends GESMESCBEventSourceAdapter implements GESMESCBReader, Named {

	/**
	 *  Helper providing the name, logging and preference access of this component.
	 */
	protected final ComponentHelper componentHelper;

	/**
	 * The Fame database being read.
	 */
	private FAMEDb sourceDatabase;

	private String sender;
	private String receiver;
	private String maintenanceAgency;
	private String identity;
	private String dataSetName;
	private String reportingPeriod;
	private String reportingPeriodFormat;
	private String keyFamilyName;
	private String iref;
	private boolean isTest;

	private int mrefNumber;

	private boolean messageDispatched = false;

	/**
	 * Creates a new instance without a name.
	 * @throws java.io.IOException 
	 */
	public SimpleFAMEReader() throws IOException {
		this("", "");
	}

	/**
	 * Creates a new instance.
	 * The source database is taken from the "source" preference variable when run.
	 * @param name Instance name used in constructing of preference variables.
	 * @param filename Not used.
	 * @throws java.io.IOException 
	 */
	public SimpleFAMEReader(String name, String filename) throws IOException {
		// Preference names are built from name; filename is ignored.
		componentHelper = new ComponentHelper(name, this);
		sourceDatabase = new FAMEDb("source");
		// The first message reference is number 1.
		mrefNumber = 1;
	}

	/**
	 * Creates a new instance.  
	 * @param name The instance name used in constructing of preference variables.
	 * @throws java.io.IOException 
	 */
	public SimpleFAMEReader(String name) throws IOException {
		this(name, null);
	}
	
	public String getName() {
		return componentHelper.name;
	}

	/**
	 * Reads the time series contained in the input Fame database.  Dispatches them.
	 */
	public void run() {

		try {
			getPreferences();
		} catch (Exception e) {
			logAndDispatchSevereError("Cannot read mandatory preferences.", "run()", e);
			return;
		}

		if (!openDatabase("source", true, sourceDatabase)) {
			logAndDispatchSevereError("Cannot open source database.", "run()");
			return;
		}

		try	{
			dispatchInterchangeBegin();
			// Stops at the first series that fails. The error has already been reported, and in
			// that case neither MessageEnd nor InterchangeEnd is dispatched.
			if (!dispatchAllTimeSeries()) {
				return;
			}
			// MessageEnd is sent only when some series opened a message, so a database with no
			// matching series yields an interchange holding no message.
			if (messageDispatched) {
				dispatchMessageEnd();
			}
			dispatchInterchangeEnd();
		} catch (Exception e) {
			logAndDispatchSevereError("Unexpected error: " + e, "run()", e);
		}
	}

	/**
	 * Closes the source database.
	 */
	public void close() {
		try {
			// Failures are logged and dispatched as an ErrorEvent, not thrown to the caller.
			sourceDatabase.close(false);
		} catch (Exception e) {
			logAndDispatchSevereError("Problem: " + e.getMessage() + ".", "close()", e);
		}
	}

	/**
	 *  Iterate over the source database and pass along all its time series.
	 *
	 *@return    <code>true</code> only if all series where dispatched
	 *          successfully
	 */
	boolean dispatchAllTimeSeries() {
		// Filter on time series of whatever frequency and type containing valuable data
		ScreeningCriteria screen = new ScreeningCriteria();
		// Start from nothing and admit only numeric series of the listed frequencies. Series of
		// other classes, types or frequencies are skipped silently, not reported as errors.
		screen.setAll(false);
		screen.setClass(TiqClass.SERIES, true);
		screen.setType(TiqType.DOUBLE,  true);
		screen.setType(TiqType.FLOAT,   true);
		screen.setType(TiqType.INTEGER, true);
		screen.setType(TiqType.LONG,    true);
		screen.setType(TiqType.SHORT,   true);
		screen.setFrequency(TiqFrequency.ANNUAL,     true);
		screen.setFrequency(TiqFrequency.SEMIANNUAL, true);
		screen.setFrequency(TiqFrequency.QUARTERLY,  true);
		screen.setFrequency(TiqFrequency.MONTHLY,    true);
		screen.setFrequency(TiqFrequency.WEEKLY,     true);
		screen.setFrequency(TiqFrequency.DAILY,      true);
		
		Iterator objectIterator = sourceDatabase.getDataObjectInfoIterator("*", screen, false);
		// An empty selection is a warning, not a failure: run still emits InterchangeBegin and
		// InterchangeEnd around no message.
		if (!objectIterator.hasNext()) {
			componentHelper.logger.log(Level.WARNING, componentHelper.logName,
				"dispatchTimeSeries()",
				"Source database \"" + sourceDatabase.toString() +
				"\" doesn't contain time series to process.");
			return true;
		}
		
		DataObjectInfo dataObjectInfo;
		try {
			while (objectIterator.hasNext()) {
				dataObjectInfo = (DataObjectInfo) objectIterator.next();
				if (!dispatchTimeSeries(dataObjectInfo.getName())) {
					return false;
				}
			}
		} catch (ConnectionFailedChkException e) {
			logAndDispatchSevereError(
				"Connection to the server failed.", "getObjectIterator()", e);
			return false;
		} catch (ObjectAccessChkException e) {
			logAndDispatchSevereError("Error accessing object.", "getObjectIterator()", e);
			return false;
		}
		return true;
	}

	/**
	 *  Dispatch a single time series from the source database.
	 *
	 *@param timeSeriesKey  The key of the time series to be dispatched.
	 *@return        <code>true</code> if object retrieved and in valid format
	 */
	boolean dispatchTimeSeries(String timeSeriesKey) {
		componentHelper.logger.log(Level.FINEST, componentHelper.logName, "dispatchTimeSeriesUpdate()",
			"Dispatching time series " + timeSeriesKey);
		
		TiqView sourceValues = null;
		
		sourceValues = sourceDatabase.getObject(timeSeriesKey);
		// A listed name that cannot be fetched ends the whole run, not just this series.
		if (sourceValues == null) {
			logAndDispatchSevereError("Time series \"" + timeSeriesKey + "\" is not in the source database","dispatchTimeSeries()");
			return false;
		}
	
		// The first series found opens the single message, and every later series of this run goes
		// into it. Opening only after the lookup succeeds means a missing first series never
		// leaves a MessageBegin behind.
		if (!messageDispatched) {
			dispatchMessageBegin("7");
		}

		TimeSeries timeSeries = null;
		// Convert the TiqView to a TimeSeries
		try {
			timeSeries = convertObservationListToTimeSeries(timeSeriesKey, sourceValues.getObservations());
		} catch (RangeTooLargeChkException e) {
			logAndDispatchSevereError("Error in dispatching time series \"" + timeSeriesKey + "\".", "dispatchTimeSeries()", e);
			return false;
		} catch (FunctorConsistencyChkException e) {
			logAndDispatchSevereError("Error in dispatching time series \"" + timeSeriesKey + "\".", "dispatchTimeSeries()", e);
			return false;
		}
	
		componentHelper.logger.log(Level.FINER, componentHelper.logName, "dispatchTimeSeries()",
			"Dispatching TimeSeries: " + timeSeriesKey, timeSeries);
		dispatch(timeSeries);
	
		return true;
	}

	/**
	 *  Converts a TiqObservationList to its equivalent TimeSeries representation.
	 *
	 *@param  key Key of ObservationList, to be used as the key of the TimeSeries.
	 *@param  tiqObsList  The ObservationList to be converted.
	 *@return             The equivalent GESMES TimeSeries.
	 */
	TimeSeries convertObservationListToTimeSeries(String key, ObservationList tiqObsList)
		throws RangeTooLargeChkException {
		// An empty list has no first or last index to build a range from, so a zero-length
		// interval of the list's frequency is used instead.
		if (tiqObsList.size() == 0) {
			return new TimeSeries(key, getEmptyRegularInterval(tiqObsList.getFrequency()), new Observation[0]);
		}
		List obsList = new ArrayList();
		// Observations keep the list's order, one per index from first to last, with the last two
		// Observation fields blank.
		for(int i=0; i<tiqObsList.size(); i++) {
			String obsValue = convertTiqValueToString(tiqObsList.get(i).getTiqValue());
			obsList.add(new Observation(obsValue, convertObsValueToObsStatus(obsValue), "", ""));
		}
		return new TimeSeries(key,
			IntervalConverter.indexValueRangeToRegularInterval(
				new IndexValueRange(tiqObsList.getCalendar(),
					tiqObsList.getFirstIndex(), tiqObsList.getLastIndex())), obsList);
	}
	
	/**
	 * Returns an empty <CODE>RegularInterval</CODE> of the given <CODE>TiqFrequency</CODE>.
	 * An empty <CODE>RegularInterval</CODE> is one with an empty period.
	 * Useful when trying to retrieve time series with no data.
	 * @param tiqFrequency Frequency of the returned <CODE>RegularInterval</CODE>
	 * @return An empty <CODE>RegularInterval</CODE> using a <CODE>GregorianRegularInterval</CODE>
	 */
	RegularInterval getEmptyRegularInterval(TiqFrequency tiqFrequency) {
		// The interval has length 0. The fixed epoch start keeps all empty series of one frequency
		// equal, and the unit test expects exactly this date.
		final Date ANY_DATE = new Date(0L);
		return new GregorianRegularInterval(
			IntervalConverter.tiqFrequencyToRegularIntervalFrequency(tiqFrequency),ANY_DATE,0);
	}

	/**
	 * Converts the value of a <CODE>TiqValue</CODE> to its <CODE>String</CODE>
	 * representation.
	 * @param tiqValue The <CODE>TiqValue</CODE> to be converted.
	 * @return The <CODE>String</CODE> representation.
	 */
	String convertTiqValueToString(TiqValue tiqValue) {
		// Status is checked before type, so a flagged value is never printed even when it holds a
		// number. Statuses -64, -96 and -8 give an empty value, which maps to an empty status.
		// Status -32 gives "-", which maps to status "M".
		if (tiqValue.getStatus() == -64) {
			return "";
		} else if (tiqValue.getStatus() == -96) {
			return "";
		} else if (tiqValue.getStatus() == -8) {
			return "";
		} else if (tiqValue.getStatus() == -32) {
			return "-";
		}
			
		// Values of any type not listed here fall through to an empty string and so get an empty
		// status. Double.toString switches to scientific notation at 10^7 and above, e.g.
		// 123456789.123456789 becomes "1.2345678912345679E8".
		if (tiqValue.getTiqType().equals(TiqType.DOUBLE)) {
			return Double.toString(tiqValue.getDoubleValue());
		} else if (tiqValue.getTiqType().equals(TiqType.FLOAT)) {
			return Float.toString(tiqValue.getFloatValue());
		} else if (tiqValue.getTiqType().equals(TiqType.INTEGER)) {
			return Integer.toString(tiqValue.getIntValue());
		} else if (tiqValue.getTiqType().equals(TiqType.LONG)) {
			return Long.toString(tiqValue.getLongValue());
		} else if (tiqValue.getTiqType().equals(TiqType.SHORT)) {
			return Short.toString(tiqValue.getShortValue());
		}
		
		return "";
	}

	/**
	 * Returns the Obs Status for the given Obs Value based on the following rules:
	 * <ol>
	 * <li>
	 * A blank Obs Value is a blank Obs Status.
	 * </li>
	 * <li>
	 * The Missing value "-" is a Missing Obs Status.
	 * </li>
	 * <li>
	 * All other Obs Values are an "Active" Obs Status.
	 * </ol>
	 * @param obsValue Obs Value of <CODE>Observation</CODE> for which an Obs Status will be returned.
	 * @return The Obs Status.
	 */
	String convertObsValueToObsStatus(String obsValue) {
		
		if ("".equals(obsValue)) {
			return "";
		}
			
		if ("-".equals(obsValue)) {
			return "M";
		}

		return "A";
	}

	/**
	 *  Dispatches a MessageBegin for the current message reference.
	 *
	 *@param  action      The message action code.
	 */
	private void dispatchMessageBegin(String action) {
		// mrefNumber starts at 1, giving "MREF000001". It is raised only in dispatchMessageEnd, so
		// the begin and end of one message share a reference. Past 999999 the number widens to
		// seven digits instead of being cut.
		DecimalFormat mrefFormat = new DecimalFormat("000000");
		String mref = "MREF" + mrefFormat.format(mrefNumber);

		// Extraction time to the minute, with a four-digit year and no separators.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
		String extractionDateTime = formatter.format(new Date());

		MessageBegin messageBegin = new MessageBegin(mref, sender, receiver, maintenanceAgency,
			"74", identity, new Contact[0], dataSetName, action, extractionDateTime,
			reportingPeriod, reportingPeriodFormat, keyFamilyName);
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "dispatchMessage",
			"Dispatching MessageBegin " + mref, messageBegin);
		dispatch(messageBegin);
		
		messageDispatched = true;
	}

	/**
	 * Utility method. Logs the given error and dispatches.
	 * @param msg
	 * @param procedureName
	 */
	protected void logAndDispatchSevereError(
		String msg,
		String procedureName) {
		componentHelper.logger.log(
			Level.SEVERE,
			componentHelper.logName,
			procedureName,
			msg);
		// The same message text is both logged and dispatched as an ErrorEvent with code 2.
		dispatch(new ErrorEvent(msg, 2));
	}

	/**
	 * Utility method. Logs the given error and dispatches.
	 * @param msg
	 * @param procedureName
	 * @param e
	 */
	protected void logAndDispatchSevereError(
		String msg,
		String procedureName,
		Exception e) {
		componentHelper.logger.log(
			Level.SEVERE,
			componentHelper.logName,
			procedureName,
			msg,
			e);
		dispatch(new ErrorEvent(msg, 2));
	}

	/**
	 * Reads values of the preference variables of this component.
	 * @throws java.lang.NullPointerException if a mandatory variable has no value
	 */
	private void getPreferences() throws NullPointerException {
		// dataSetName and keyFamilyName are mandatory with a blank default, so they must be
		// configured or run stops before the database is opened. The other keys fall back to their
		// defaults when unset.
		iref = getPreference("IREF", true, "IREF000001");
		sender = getPreference("sender", true, "4F0");
		receiver = getPreference("receiver", true, "4F0");
		// Any value other than "true", ignoring case, means the interchange is not a test.
		isTest = getPreference("isTest", false, "false").equalsIgnoreCase("true");
		maintenanceAgency = getPreference("maintenanceAgency", true, "ECB");
		identity = getPreference("identity", false, "");
		dataSetName = getPreference("dataSetName", true, "");
		reportingPeriod = getPreference("reportingPeriod", false, "");
		reportingPeriodFormat = getPreference("reportingPeriodFormat", false, "");
		keyFamilyName = getPreference("keyFamilyName", true, "");
	}

	/**
	 * Retrieves a preference variable, possibly using a default value.
	 * @param key the preference key.
	 * @param mandatory If true, need to find the preference variable or throws a
	 * <CODE>NullPointerException</CODE>.
	 * @param defaultValue Default value to use if no value could be found.
	 * @return Value associated with the given <CODE>key</CODE>.
	 * @throws java.lang.NullPointerException if a mandatory variable has no value
	 */
	private String getPreference(
		String key,
		boolean mandatory,
		String defaultValue)
		throws NullPointerException {
		
		String preference = componentHelper.getPreference(key, defaultValue);

		// Only an empty result counts as missing, and the default is applied before this check, so
		// a mandatory key with a non-blank default never throws. A mandatory key that resolves to
		// "" throws NullPointerException; run reports this as a preference failure when it comes
		// from getPreferences.
		if (preference.equals("")) {
			if (mandatory) {
				String desc ="No value for preference variable \"" + key + "\" found.";
				componentHelper.logger.log(
					Level.SEVERE,
					componentHelper.logName,
					"getPreference()",
					desc);
				throw new NullPointerException(desc);
			} else {
				String desc ="No value for preference variable \"" + key + "\" found.";
				componentHelper.logger.log(
					Level.FINER,
					componentHelper.logName,
					"getPreference()",
					desc);
			}
		} else {
			String desc ="Found preference variable \"" + key + "\" with value \"" + preference + "\".";
			componentHelper.logger.log(
				Level.FINEST,
				componentHelper.logName,
				"getPreference()",
				desc);
		}
		
		return preference;
	}
	
	private boolean openDatabase(
		String preferenceName,
		boolean mandatory,
		FAMEDb database) {

		String filename;
		try {
			filename = getPreference(preferenceName, mandatory, "");
		} catch (NullPointerException e) {
			return false;
		}
		
		if (filename.equals("")) {
			return ! mandatory;
		}

		// Only getting here if filename is non-blank
		// The filename is blank only if mandatory is false, and this is a success.  Hence !mandatory.
		
		componentHelper.logger.log(
			Level.INFO,
			componentHelper.logName,
			"openDatabase()",
			"Opening "
				+ preferenceName
				+ " Fame database in read mode: "
				+ filename);

		Properties properties;
		properties = new Properties();
		properties.put("mode", "READ_ONLY");
		return database.open(filename, properties);
	}
	
	private void dispatchInterchangeBegin() {
		// Two-digit year and a colon between date and time, unlike the message timestamp.
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd:HHmm");
		String today = formatter.format(new Date());

		InterchangeBegin interchangeBegin = new InterchangeBegin(iref, sender, receiver, today, isTest);
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "dispatchInterchangeBegin()", "Dispatching Interchange Begin", interchangeBegin);
		dispatch(interchangeBegin);
	}


	private void dispatchMessageEnd() {
		DecimalFormat mrefFormat = new DecimalFormat("000000");
		String mref = "MREF" + mrefFormat.format(mrefNumber);
		// Raised after formatting, so the next MessageBegin gets the following reference.
		mrefNumber++;

		MessageEnd messageEnd = new MessageEnd(mref);
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", "Dispatching MessageEnd", messageEnd);
		dispatch(messageEnd);
		
		messageDispatched = false;
	}


	private void dispatchInterchangeEnd() {
		InterchangeEnd interchangeEnd = new InterchangeEnd(iref);
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "dispatchInterchangeEnd()", "Dispatching Interchange End",
			interchangeEnd);
		dispatch(interchangeEnd);
	}
}
