/*
 * Writes parsed SDMX data into a FAME database through the inherited FAMEDb access. The
 * constructor reads two preferences, the status byte written for missing observation values and
 * the default observed setting, and both handle methods then use them. Attributes attached to
 * observations become regular series that repeat one value over their interval. Other attributes
 * become scalars, and a COLLECTION attribute also changes the observed setting of its series and
 * their BREAK companions. A time series is written as four parallel regular series over one range:
 * values, OBS_STATUS, OBS_CONF and BREAK, with empty observations keeping what is already stored.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import com.fame.timeiq.RegularSeries;
import com.fame.timeiq.Scalar;
import com.fame.timeiq.TiqHelper;
import com.fame.timeiq.TiqObserved;
import com.fame.timeiq.data.DoubleList;
import com.fame.timeiq.data.ObservationList;
import com.fame.timeiq.data.StringList;
import com.fame.timeiq.dates.IndexValueRange;

import java.util.Iterator;

/**
 * 
 * Updates ESDB. Attributes and time-series are handled using the handle()
 * method.
 */
public class ESDBUpdater extends FAMERevisor {
	// FAME status byte for missing values; "NC" by default, "ND" via preference
	private byte missingValueInFame = -32;
	/**
	 * Observed setting applied to numeric value and break series; it comes from the
	 * DefaultObservedValue preference and falls back to AVERAGED when the name is not recognised.
	 */
	TiqObserved defaultObservedValue;

	/**
	 * Creates an <code>ESDBUpdater</code> object.
	 * 
	 * @param componentHelper Utility methods and logging capabilities 
	 * 
	 * @param fameDb
	 *            Object for access to the FAME database
	 * @param messageBegin The Begin message as defined in SDMX specification, that represents
	 * 			  the receipt of a new data sets annd allows us to recover its name.               
	 */
	public ESDBUpdater(ComponentHelper componentHelper,
			FAMEDb fameDb, MessageBegin messageBegin) {
		super(componentHelper, fameDb,  messageBegin);

		// "ND" selects status byte -96; "NC" keeps the -32 from the field initializer; any other
		// text is logged as a warning and also keeps -32.
		String missingValue = getComponentHelper().getPreference(
				"MissingValueInFame", "NC");
		if (missingValue.equals("ND")) {
			missingValueInFame = -96;
		} else if (!missingValue.equals("NC")) {
			getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "ESDBUpdater",
					"Invalid preference MissingValueInFame: " + missingValue);
		}
		getComponentHelper().logger.log(Level.CONFIG, getComponentHelper().logName, "ESDBUpdater",
				"MissingValueInFame: "
						+ TiqHelper.statusToString(missingValueInFame));

		String defaultObservedString = getComponentHelper().getPreference(
				"DefaultObservedValue", "AVERAGED");
		defaultObservedValue = TiqObserved.fromString(defaultObservedString);
		// A null result from fromString is treated as an unrecognised preference value.
		if (defaultObservedValue == null) {
			getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "ESDBUpdater",
					"Invalid preference DefaultObservedValue: "
							+ defaultObservedString);
			defaultObservedValue = TiqObserved.AVERAGED;
		}
		getComponentHelper().logger.log(Level.CONFIG, getComponentHelper().logName, "ESDBUpdater",
				"DefaultObservedValue: " + defaultObservedValue);
	}

	/**
	 * Updates a variable in ESDB
	 * 
	 * @param attribute
	 * 		Object representing the data item to update
	 *  
	 * @return true for success
	 */
	public boolean handle(Attribute attribute) {
		KeyFamilyComponent component = getKeyFamily().getComponent(
				attribute.getName());
		// The FAME name is derived here, before the data-set prefix below may change the
		// attribute's name.
		String fameName = getFameName(attribute, component);
		
		if (component.isAttachedToObservation()) {
			IndexValueRange range = getFameRange(attribute.getInterval());
			// Without a usable range nothing is written and the update reports failure.
			if (range == null) {
				return false;
			}
			int rangeSize = range.size();
			// Every slot gets status 0, marking a present value; e.g. a 12-period interval with
			// value "1.5" yields twelve copies of 1.5.
			byte[] statusValues = new byte[rangeSize];
			if (component.isNumeric()) {
				double[] doubleValues = new double[rangeSize];
				// A non-numeric value makes parseDouble throw NumberFormatException, which is not
				// caught here.
				double value = Double.parseDouble(attribute.getValue());
				for (int i = 0; i < rangeSize; i++) {
					doubleValues[i] = value;
					statusValues[i] = 0;
				}
				RegularSeries regSeries = new RegularSeries(range,
						new DoubleList(doubleValues), statusValues);
				// Only numeric attribute series get the observed setting; the string series below
				// is written without it.
				regSeries.setObserved(defaultObservedValue);
				return getFAMEDb().createUpdateTimeSeries(fameName,
						regSeries);
			} else {
				String[] stringValues = new String[rangeSize];
				String stringValue = attribute.getValue();
				for (int i = 0; i < rangeSize; i++) {
					stringValues[i] = stringValue;
					statusValues[i] = 0;
				}
				RegularSeries regSeries = new RegularSeries(range,
						new StringList(stringValues), statusValues);
				return getFAMEDb().createUpdateTimeSeries(fameName,
						regSeries);
			}
		} else {
			// An empty key marks a data-set attribute, whose name gets the data set id and a dot
			// as prefix, e.g. "TITLE" in data set "DS1" becomes "DS1.TITLE".
			if (attribute.getKey().isEmpty()) {
				attribute.setName(getDataSetId() + "." + attribute.getName());
			}
			Scalar attribObj = new Scalar(attribute.getValue());
			// Observed settings are updated before the scalar is written, so a failure there
			// leaves the scalar unchanged.
			if (!updateObservedValues(attribute, component)) {
				return false;
			}
			return getFAMEDb().overwriteObject(fameName, attribObj);
		}
	}

	/**
	 * Updates a time series in ESDB
	 * 
	 * @param timeSeries
	 * 		Object representing the time series to update
	 *  
	 * @return true for success
	 */
	public boolean handle(TimeSeries timeSeries) {
		String fameName = getFameName(timeSeries);
		IndexValueRange range = getFameRange(timeSeries.getInterval());
		if (range == null) {
			return false;
		}
		// Parallel arrays, one slot per observation; the k-th observation fills the k-th period of
		// the range in all four series.
		int obsCount = timeSeries.length();
		double[] valueArray = new double[obsCount];
		byte[] valueStatusArray = new byte[obsCount];
		String[] statusArray = new String[obsCount];
		byte[] statusStatusArray = new byte[obsCount];
		String[] confArray = new String[obsCount];
		byte[] confStatusArray = new byte[obsCount];
		double[] preBreakArray = new double[obsCount];
		byte[] preBreakStatusArray = new byte[obsCount];
		ObservationList storedValues = null;
		ObservationList storedStatuses = null;
		ObservationList storedConfs = null;
		ObservationList storedPreBreaks = null;
		boolean seriesIsInDatabase = false;
		Observation obs;
		// Stored observations are only read if some observation is empty
		for (Iterator i = timeSeries.observationIterator(); i.hasNext(); ) {
			obs = (Observation) i.next();
			if (obs.isEmpty()) {
				try {
					storedValues = getObservations(fameName, range);
					// A null value series means the series is not yet stored; its companions are
					// then not read.
					seriesIsInDatabase = (storedValues != null);
					if (seriesIsInDatabase) {
						storedStatuses = getObservations(fameName
								+ KEY_SEPARATOR + "OBS_STATUS", range);
						storedConfs = getObservations(fameName + KEY_SEPARATOR
								+ "OBS_CONF", range);
						storedPreBreaks = getObservations(fameName
								+ KEY_SEPARATOR + "BREAK", range);
					}
				} catch (Exception e) {
					getComponentHelper().logger.log(Level.SEVERE, getComponentHelper().logName, "handle",
							"Error in reading previous observations for time series "
									+ fameName, e);
					// Any read error aborts with false before any write happens.
					return false;
				}
				break;
			}
		}
		int i = 0;
		for (Iterator it = timeSeries.observationIterator(); it.hasNext(); i++) {
			obs = (Observation) it.next();
			if (obs.isEmpty()) {
				if (seriesIsInDatabase) {
					// Stored entries are taken at the same index i, so the stored lists are read
					// over the same range as the new data.
					valueArray[i] = storedValues.get(i).getDoubleValue();
					valueStatusArray[i] = storedValues.get(i).getStatus();
					if (storedStatuses != null) {
						statusArray[i] = storedStatuses.get(i).getStringValue();
						statusStatusArray[i] = storedStatuses.get(i)
								.getStatus();
					}
					if (storedConfs != null) {
						confArray[i] = storedConfs.get(i).getStringValue();
						confStatusArray[i] = storedConfs.get(i).getStatus();
					}
					if (storedPreBreaks != null) {
						preBreakArray[i] = storedPreBreaks.get(i)
								.getDoubleValue();
						preBreakStatusArray[i] = storedPreBreaks.get(i)
								.getStatus();
					}
				} else {
					// With no stored series, empty observations are written with status -96, the
					// byte the ND preference selects, in all four series.
					valueStatusArray[i] = -96;
					statusStatusArray[i] = -96;
					confStatusArray[i] = -96;
					preBreakStatusArray[i] = -96;
				}
			} else {
				if (obs.hasMissingValue()) {
					// A missing value gets the configured status byte and leaves the value slot at
					// 0.0.
					valueStatusArray[i] = missingValueInFame;
				} else {
					valueArray[i] = Double.parseDouble(obs.getValue());
					valueStatusArray[i] = 0;
				}
				statusArray[i] = obs.getStatus();
				statusStatusArray[i] = 0;
				confArray[i] = obs.getConfidentiality();
				// An empty confidentiality is written as status -96 rather than as an empty string
				// value.
				if (confArray[i].equals("")) {
					confStatusArray[i] = -96;
				} else {
					confStatusArray[i] = 0;
				}
				String value = obs.getPreBreakValue();
				// Pre-break handling: an empty string gives -96, a missing marker gives -32
				// whatever the preference says, and anything else is parsed as a double with
				// status 0.
				if (value.equals("")) {
					preBreakStatusArray[i] = -96;
				} else {
					if (obs.hasMissingPreBreakValue()) {
						preBreakStatusArray[i] = -32;
					} else {
						preBreakArray[i] = Double.parseDouble(value);
						preBreakStatusArray[i] = 0;
					}
				}
			}
		}
		RegularSeries valueSeries = new RegularSeries(range, valueArray,
				valueStatusArray);
		// The value and break series carry the observed setting; the string series for status and
		// confidentiality do not.
		valueSeries.setObserved(defaultObservedValue);
		RegularSeries statusSeries = new RegularSeries(range, statusArray,
				statusStatusArray);
		RegularSeries confSeries = new RegularSeries(range, confArray,
				confStatusArray);
		RegularSeries breakSeries = new RegularSeries(range, preBreakArray,
				preBreakStatusArray);
		breakSeries.setObserved(defaultObservedValue);
		// Writes are chained with &&, so the first failure stops the later writes while earlier
		// ones stay; OBS_CONF and BREAK have their observations in the range deleted before being
		// rewritten, whereas the value and OBS_STATUS series are updated directly.
		return getFAMEDb().createUpdateTimeSeries(fameName, valueSeries)
				&& getFAMEDb().createUpdateTimeSeries(
						fameName + KEY_SEPARATOR + "OBS_STATUS", statusSeries)
				&& getFAMEDb().deleteTimeSeriesObservations(
						fameName + KEY_SEPARATOR + "OBS_CONF", range)
				&& getFAMEDb().createUpdateTimeSeries(
						fameName + KEY_SEPARATOR + "OBS_CONF", confSeries)
				&& getFAMEDb().deleteTimeSeriesObservations(
						fameName + KEY_SEPARATOR + "BREAK", range)
				&& getFAMEDb().createUpdateTimeSeries(
						fameName + KEY_SEPARATOR + "BREAK", breakSeries);
	}

	/**
	 * Updates the "observed value" attribute of a time series in ESDB. The new
	 * value will be taken from the "COLLECTION" attribute, and it will
	 * affect the series itself and its pre-break.
	 * 
	 * @param attribute
	 *            Object representing the attribute
	 *  
	 * @return true for success
	 */
	private boolean updateObservedValues(Attribute attribute, 
			KeyFamilyComponent component) {
			
		// Only COLLECTION affects observed settings; any other attribute passes through as
		// success.
		if (!attribute.getName().equals("COLLECTION")) {	
			return true;
		}
		
		getComponentHelper().logger.log(Level.FINEST, getComponentHelper().logName,
				"updateObservedValues", "COLLECTION attribute: Updating observed values");
		
		// Data-set and observation attachments only log a warning and still return true, so the
		// attribute update itself goes on.
		if (component.isAttachedToDataSet()) {
			getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName,
					"updateObservedValues",
					"COLLECTION attribute attached to key family: "
							+ "Observed values for series not updated");
			return true;
		}
		
		if (component.isAttachedToObservation()) {
			getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName,
					"updateObservedValues",
					"COLLECTION attribute attached to observation: "
							+ "Observed values for series not updated");
			return true;
		}
		
		TiqObserved observed = convertCollectionToObserved(attribute
				.getValue());
		
		// A series with the attribute's key and no observations is built only so getFameName can
		// derive the series name.
		TimeSeries series = new TimeSeries(attribute.getKey(),"","",new Observation[0]);

		
		if (component.isAttachedToTimeSeries()) {
			// Both the series and its BREAK companion are set; if the first call fails, the second
			// is not attempted.
			if (!getFAMEDb().setObserved(
					getFameName(series),
					observed)) {				
				return false;
			}
			
			if (!getFAMEDb().setObserved(
					getFameName(series) + KEY_SEPARATOR + "BREAK", observed)) {
				
				return false;
			}
			return true;
		}

		if (component.isAttachedToSiblingGroup()) {
			// Every series of the sibling set for the key is updated with its BREAK companion; the
			// loop stops at the first failure, leaving series already changed as they are.
			for (Iterator i = getSiblingSet(attribute.getKey()).iterator(); i.hasNext();) {
				TimeSeries siblingSeries = (TimeSeries) i.next();
				
				if (!getFAMEDb().setObserved(
						getFameName(siblingSeries), observed)) {
					return false;
				}

				if (!getFAMEDb().setObserved(
						getFameName(siblingSeries) + KEY_SEPARATOR + "BREAK",
						observed)) {							
					return false;
				}
			}
			return true;
		}
		
		// Reached only when the component reports none of the four attachment levels.
		throw new IllegalArgumentException("Invalid attachment level");
	}

	/**
	 * Converts an SDMX "Collection" value code (which given in the SDMX
	 * standard library) into its corresponding TiqObserved value.
	 * 
	 * @param collection
	 *            SDMX "Collection" value code representation
	 * @return TiqObserved value
	 */
	private TiqObserved convertCollectionToObserved(String collection) {
		// B, E, H, L and S have their own TiqObserved values; A, Y, M, U and V all map to
		// AVERAGED; any other code is logged and replaced by the configured default.
		if (collection.equals("A")) {
			return TiqObserved.AVERAGED;
		} else if (collection.equals("B")) {
			return TiqObserved.BEGINNING;
		} else if (collection.equals("E")) {
			return TiqObserved.END;
		} else if (collection.equals("H")) {
			return TiqObserved.HIGH;
		} else if (collection.equals("L")) {
			return TiqObserved.LOW;
		} else if (collection.equals("S")) {
			return TiqObserved.SUMMED;
		} else if (collection.equals("Y")) {
			return TiqObserved.AVERAGED;
		} else if (collection.equals("M")) {
			return TiqObserved.AVERAGED;
		} else if (collection.equals("U")) {
			return TiqObserved.AVERAGED;
		} else if (collection.equals("V")) {
			return TiqObserved.AVERAGED;
		} else {
			getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName,
					"convertCollectionToObserved",
					"Unknown collection attribute value " + collection
							+ ". Using default value");
			return defaultObservedValue;
		}
	}
}
