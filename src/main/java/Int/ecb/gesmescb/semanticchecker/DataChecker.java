package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.GESMESCBObject;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TextFormat;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.KeyTokenizer;

import java.text.ParseException;
import java.util.Iterator;

/** Checks time series and attribute syntax and semantics.
	The following proprietary parameters can be used to control checking behaviour.<br><br>
	<i>strictAttributeValueCodes</i>: sets the validation severity for attribute codes. Default is <code>true</code>,
	in which case any value not in the codelist causes an error. In case of <code>false</code>,
	the value is just reported.<br>
	<i>strictDimensionValueCodes</i>: sets the validation severity for dimension codes. Default is <code>true</code>,
	in which case any value not in the codelist causes an error. In case of <code>false</code>,
	the value is just reported.
	<br><br>
	Key types: 1 = data set, 2 = sibling group, 3 = time series, 4 = observation.
*/
class DataChecker extends MetadataChecker {
	/** Whether unknown dimension codes are reported with the higher severity. */
	private final boolean strictDimensionValueCodes = !"false".equalsIgnoreCase(componentHelper.getPreference("strictDimensionValueCodes", "true"));
	/** Whether unknown attribute codes are reported with the higher severity. */
	private final boolean strictAttributeValueCodes = !"false".equalsIgnoreCase(componentHelper.getPreference("strictAttributeValueCodes", "true"));

	/** Variable length alphanumeric format of up to 7000 characters. */
	protected static final TextFormat AN7000_VAR_LENGTH_FORMAT = TextFormat.create(0,7000,true);


	/** Observation value text format, lazy initialized */
	private TextFormat obsValueFormat = null;
	/** Pre-break value text format, lazy initialized */
	private TextFormat preBreakValueFormat = null;
	/** Observation status code list, lazy initialized */
	private CodeList statusCodeList;
	/** Confidentiality code list, lazy initialized */
	private CodeList confidentialityCodeList = null;

	public DataChecker () {
		super ();
		statusCodeList = null;
	} // public DataChecker

	/** Checks a time series.
	Loops over the observations and checks each of them. Also checks period writings and
 	the presence, or rather absence, of observations and emptiness information. */
	void check (TimeSeries timeSeries) {
		String key = timeSeries.getKey();
		super.check (timeSeries);

		String period = timeSeries.getPeriod();
		String periodFormat = timeSeries.getPeriodFormat();
		KeyCharacteristics keyCharacteristics = checkKey (timeSeries, key, period, periodFormat);

		if (! inDeleteMessage) {
			// Outside delete messages a time series needs period information, which is what raises
			// its key type to 4.
			if (keyCharacteristics.keyType < 4) {
				complain("The period information is missing. keyType value is:\""+keyCharacteristics.keyType+"\". Period: \""+period+"\"."+" Period format: \""+periodFormat+"\".","check",timeSeries,2);
			} // if keyCharacteristics.keyType
		} // if
		
		// A delete message must carry no observations. Otherwise the count must equal the number
		// of periods in the series' time range.
		int length = timeSeries.length ();
		if (inDeleteMessage) {
			if (length > 0)
				complain ("Observations are present in time series \"" + key + "\", but there should be none for this kind of"
					+ " delete operation.", "check", timeSeries, 2);
		} else if (length != keyCharacteristics.numOfPeriods)
			complain ("There are " + length + " observations in time series \"" + key
				+ "\", but according to the time range, there should be "
				+ keyCharacteristics.numOfPeriods + ".", "check", timeSeries, 2);

		Iterator observations = timeSeries.observationIterator ();
		boolean isFirst = true;
		while (observations.hasNext ()) {
			Observation observation = (Observation) observations.next ();
			check (key, observation);
			// With a single observation it is both first and last, so an empty one is reported
			// twice.
			if (isFirst) {
				if (observation.isEmpty ())
					complain ("The first observation of the time series \"" + key + "\" is empty.",
						"check", timeSeries, 2);
				isFirst = false;
			} // if isFirst
			// Looking ahead with hasNext identifies the last observation without knowing the
			// length.
			if (! observations.hasNext ())
				if (observation.isEmpty ())
					complain ("The last observation of the time series \"" + key + "\" is empty.",
						"check", timeSeries, 2);
		} // while observations
	} // void check (TimeSeries)


	/** Checks an attribute against its key, period and the key family. */
	void check (Attribute attribute) {
		String conceptId = attribute.getName ();
		String key = attribute.getKey ();
		KeyFamilyComponent component = null;
		super.check (attribute);

		// Without a key family, component stays null, so the attachment level, code list and
		// format checks are all skipped.
		if (keyFamily != null) {
			component = keyFamily.getComponent (conceptId);
			if (component == null) {
				complain ("Attribute \"" + conceptId + "\" for key \"" + key + "\" carries a name which is not a"
					+ " recognized statistical concept id" + " in the key family \""
					+ keyFamily.getId () + "\".", "check", attribute, 2);
			} // if component
		} // if keyFamily
		
		String period = attribute.getPeriod();
		String periodFormat = attribute.getPeriodFormat();		
		KeyCharacteristics keyCharacteristics = checkKey (attribute, key, period, periodFormat);
		
		// An attribute may refer to at most one period.
		if (keyCharacteristics.numOfPeriods > 1) {
			complain ("The attribute \"" + conceptId + "\" for key \"" + key
				+ "\" obviously wants to simultaneously refer to " + keyCharacteristics.numOfPeriods
				+ " observations at the same time.", "check", attribute, 2);
		} // if keyCharacteristics.numOfPeriods

		if (component != null) {
			if (! component.isAttribute()) {
				complain ("Attribute \"" + conceptId + "\" for key \"" + key
					+ "\" refers to a concept" + " which is not suitable as an attribute"
					+ " in the footnote section.", "check", attribute, 2);
			} // if isAttribute
			String level = null;
			// Only the first attachment flag that is set is tested. Observation, time series,
			// sibling group and data set levels require key types 4, 3, 2 and 1.
			if (component.isAttachedToObservation()) {
				if (keyCharacteristics.keyType != 4)
					level = "Observation";
			} else if (component.isAttachedToTimeSeries()) {
				if (keyCharacteristics.keyType != 3)
					level = "Time Series";
			} else if (component.isAttachedToSiblingGroup()) {
				if (keyCharacteristics.keyType != 2)
					level = "Sibling Group";
			} else if (component.isAttachedToDataSet()) {
				if (keyCharacteristics.keyType != 1)
					level = "Data Set";
			}
			if (level != null) {
				// With both period and period format empty this is ":", and the period part is
				// left out of the message.
				String periodInfo = attribute.getPeriod()+":"+attribute.getPeriodFormat();
				complain ("Attribute \"" + conceptId + "\" has an unsuitable key \"" + key + "\"" + (!":".equals(periodInfo)? " with period information \""+periodInfo+"\"" : "")
					+ " for " + level + " attachment level.",
					"check", attribute, 2);
			} // if level
		} // if component
			
		String value = attribute.getValue();
		// In a delete message only an empty value is accepted, and no code list or format check is
		// done.
		if (inDeleteMessage) {
			if (! value.equals (""))
				complain ("Attribute \"" + conceptId + "\" for key \"" + key
					+ "\" has a nonempty attribute value \"" + value
					+ "\" in delete message.", "check", attribute, 2);
		} else if (component != null) {
			if (getMaintenanceAgency () != null) {
				String codeListId = component.getCodeListId();
				if (! "".equals (codeListId)) {
					CodeList codeList = getMaintenanceAgency().getCodeList(codeListId);
					if (codeList != null && ! codeList.containsCodeValue(value))
						complain ("Attribute \"" + conceptId + "\" for key \"" + key
							+ "\" has a value \"" + value + "\" not in the code list \"" + codeListId
							+ "\".", "check", attribute, strictAttributeValueCodes ? 2 : 1);
				} // if codeListId
			} // if getMaintenanceAgency ()
			String format = component.getFormat();
			try {
				// Parsed anew for each attribute, unlike the cached observation formats.
				TextFormat valueFormat = TextFormat.parse(format);
				if (! valueFormat.isValid(value))
					complain ("Attribute \"" + conceptId + "\" for key \"" + key + "\" carries the value \"" + value
						+ "\", which is not in text format \"" + format + "\".",
						"check", attribute, 2);
			} catch (ParseException pe) {
				complain ("Attribute \"" + conceptId + "\" for key \"" + key + "\" refers to a key family component"
					+ " with invalid text format \"" + format + "\".",
					"check", attribute, 2);
			} // try valueFormat
		} // if component
	} // void check (Attribute)


	/** Checks the value, status, confidentiality and pre-break value of a nonempty observation. */
	private void check (String timeSeriesKey, Observation observation) {
		
		
		// Empty observations skip all cell checks. Only value and status are mandatory;
		// confidentiality and pre-break value may be empty.
		if (! observation.isEmpty()) {
			String s = observation.getValue();
			if (s.equals(""))
				complain ("In time series \"" + timeSeriesKey + "\": The value of a nonempty observation"
					+ " must not be empty.", "check", observation, 2);
			else {
				TextFormat format = getObsValueFormat ();
				check (timeSeriesKey, observation, s, format);
			} // if
			
			s = observation.getStatus();
			if (s.equals(""))
				complain ("In time series \"" + timeSeriesKey + "\": The status of a nonempty observation"
					+ " must not be empty.", "check", observation, 2);
			else {
				CodeList codeList = getObsStatusCodeList();
				check (timeSeriesKey, observation, s, codeList);
			} // if
			
			s = observation.getConfidentiality();
			
			CodeList codeList = getObsConfCodeList();
			check (timeSeriesKey, observation, s, codeList);
			
			s = observation.getPreBreakValue();
			TextFormat format = getPreBreakValueFormat ();
			check (timeSeriesKey, observation, s, format);
			
		} // if not observation.empty
	} // private void check (String, Observation)

	/** Checks an observation cell against given format and whether it is a number. */
	private void check (
			String timeSeriesKey,
			Observation observation,
			String s,
			TextFormat format) {
		if ((format != null) && (! format.isValid (s)))
			complain ("The observation cell \"" + s + "\" is not in format "
				+ format + ".", "check", observation, 2);
		// "-" is accepted as a non-numeric cell. Double.parseDouble also accepts forms such as
		// "NaN", "Infinity", "1e3", "2.5d" and surrounding whitespace.
		if ((! s.equals ("")) && (! s.equals ("-"))) {
			try {
				Double.parseDouble (s);
			} catch (NumberFormatException nfe) {
				complain ("In time series \"" + timeSeriesKey + "\": The observation cell \"" + s
					+ "\" cannot be parsed to a number.", "check", observation, 2);
			} // try parseDouble
		} // if ! s
	} // private void check (String, Observation, String, TextFormat)
	
	/** Checks a string against a list of allowed code values. */
	private void check (
			String timeSeriesKey,
			Observation observation,
			String value,
			CodeList codeList) {
				
		// An empty value, or no code list for the concept, means nothing is checked.
		if (!value.equals("") && codeList != null && ! codeList.containsCodeValue(value))
			complain ("In time series \"" + timeSeriesKey + "\": The code value \""
				+ value + "\" is not known to the code list "
				+ codeList.getId() + ".", "check", observation, 2);
	} // private void check (String, Observation, String, CodeList)



	/** Checks a time series or attribute key and returns various internal characteristics. */
	private KeyCharacteristics checkKey (GESMESCBObject object, String key, String period, String periodFormat) {
		KeyCharacteristics keyCharacteristics = new KeyCharacteristics();
		boolean inAttribute = (object instanceof Attribute);
		
		// The empty key denotes the whole data set (key type 1), allowed only in deletions or for
		// attributes.
		if (key.equals("")) {
			keyCharacteristics.keyType = 1;
			if (! inDeleteMessage && ! inAttribute)
				complain("The conventional key \"" + key + "\" signifying the total data set" +
					" is only allowed for" + " a deletion or data set attribute.", "check", object, 2);
		} else if (key.matches(".*\\s+.*"))
			complain("The key \"" + key + "\" contains spaces. ", "check", object, 2);
	  else {
			Iterator components = (keyFamily != null)? keyFamily.keyStructureIterator() : null;

			KeyTokenizer tokenizer = new KeyTokenizer(key);
			// Starts as a time series key. Any empty field below turns it into a sibling group key
			// (2).
			keyCharacteristics.keyType = 3;

			// Stops at the shorter of key fields and key family dimensions. The leftovers on
			// either side are reported after the loop. Without a key family, every field is
			// consumed and no dimension count is checked.
			while (tokenizer.hasNext() && (components == null || components.hasNext())) {
				String keyField = tokenizer.nextToken();
				KeyFamilyComponent component = (components != null)? (KeyFamilyComponent)(components.next()) : null;
				if (keyField.equals("")) {
					keyCharacteristics.keyType = 2;
					if (! inDeleteMessage && ! inAttribute)
						complain("Sibling group key \"" + key + "\" is not allowed outside" +
							" a deletion or attribute.", "check", object, 2);
					// Only a frequency dimension may be left empty in a sibling group key without
					// this complaint.
					if (component != null && ! component.isFrequencyDimension()) {
						complain("Sibling group key \"" + key + "\" has wildcarded non-frequency component"
							+ " \"" + component.getConceptId() + "\".", "check", object, 2);
					} // if component
				} // if keyField
				else if (component != null && getMaintenanceAgency() != null) {
					String codeListId = component.getCodeListId();
					CodeList codeList = getMaintenanceAgency().getCodeList(codeListId);
					if (codeList == null)
						complain("CodeList \"" + codeListId + "\" is not known to maintenance agency"
							+ " " + getMaintenanceAgencyId() + ". Unable to check key " + key + " field " + keyField + ".", "check", object, 2);
					else {
						try{
							// strip everything but the maximum length from the component format
							String sMaxLength = component.getFormat().replaceAll("([A-X])+(([\\d])+(\\.)*?)*?([^\\d])+","");
							int maxLength = Integer.parseInt(sMaxLength);
							// A value that is too long gets only the length complaint, not an
							// additional code list complaint.
							if (keyField.length()>maxLength) {
								complain("The length " + keyField.length() + " of the key value \""
									+ keyField + "\" is bigger "+
									"than the maximum allowed length " + maxLength + " of the corresponding codelist values "+
									"for codelist " + codeList.getId()+	" and format " + component.getFormat(), "check", object, 2);
							} // if
							else {
								if (! codeList.containsCodeValue(keyField))
									complain("CodeList \"" + codeListId + "\" does not contain value"
										+ " \"" + keyField + "\" in key \"" + key + "\".", "check", object,
										strictDimensionValueCodes ? 2 : 1);
							} // if
						} catch (Exception e) {
							if (! codeList.containsCodeValue(keyField))
								complain("CodeList \"" + codeListId + "\" does not contain value"
									+ " \"" + keyField + "\" in key \"" + key + "\".", "check", object,
									strictDimensionValueCodes ? 2 : 1);
						} // try - catch
					} // if codeList
				} // if component
			} // while
			if ((components != null) && components.hasNext())
				complain ("The key " + key + " has too few dimensions.", "check", object, 2);
			if (tokenizer.hasNext())
				complain ("The key " + key + " has too many dimensions.", "check", object, 2);
		} // if key.equals ("")

		// Data set and sibling group keys must carry neither a period nor a period format.
		if (keyCharacteristics.keyType < 3) {
			if (!period.equals("") )
				complain("Period "+period+" is nonempty," +
				" but it should be for this kind of"
					+" time series key.", "check", object, 2);
			if (!periodFormat.equals("") )
				complain("Period format "+periodFormat+" is nonempty," +
				" but it should be for this kind of"
					+" time series key.", "check", object, 2);
		} // if keyType
		else {
			// period and periodFormat attached to time series
			if (period.equals("")&&periodFormat.equals("")) ;
			else {
				// The key counts as observation level (4) as soon as any period information is
				// given, even if parsing then fails. In that case numOfPeriods is not set from the
				// period.
				keyCharacteristics.keyType = 4;
				try {
					RegularInterval timePeriod = PERIOD_FORMATTER.parse(period, periodFormat);
					// The reporting period must enclose the parsed period: it may neither begin
					// later nor end earlier.
					if (messageReportingPeriod != null &&
						(messageReportingPeriod.getBegin().compareTo(timePeriod.getBegin()) > 0 ||
						messageReportingPeriod.getEnd().compareTo(timePeriod.getEnd()) < 0))
						complain("Period " + timePeriod + " does not lie inside"
							+ " the reporting period " + messageReportingPeriod + ".", "check", object, 2);
					// This period count is what check(TimeSeries) compares with the number of
					// observations, and what check(Attribute) requires to be at most 1.
					keyCharacteristics.numOfPeriods = timePeriod.getSize ();
				} catch (ParseException pe) {
					complain("Period " + period + " with periodFormat "
						+ periodFormat + " cannot be parsed: " + pe,"check", object, 2);
				} // try parsePeriod
			} // if period.equals
		} // if keyType
		return keyCharacteristics;
	} // private KeyCharacteristics checkKey (GESMESCBObject, String, String, String)



	/** Returns the observation value format of the current key family,
	if there is any, <code>null</code> otherwise. */
	private TextFormat getObsValueFormat () {
		// A null result is not cached, so a missing component or invalid format is looked up
		// again, and complained about again, on every call.
		if (obsValueFormat == null) obsValueFormat = getCellFormat("OBS_VALUE");
		return obsValueFormat;
	} // private TextFormat getObsValueFormat

	/** Returns the pre-break value format of the current key family,
	if there is any, <code>null</code> otherwise. */
	private TextFormat getPreBreakValueFormat () {
		if (preBreakValueFormat == null) preBreakValueFormat = getCellFormat("OBS_PRE_BREAK");
		return preBreakValueFormat;
	} // private TextFormat getPreBreakValueFormat

	/** Return the format of the current key family's <code>statisticalConceptId</code>
	component, if there is any, <code>null</code> otherwise. */
	private TextFormat getCellFormat(String statisticalConceptId) {
		if (keyFamily != null) {
			KeyFamilyComponent component = keyFamily.getComponent (statisticalConceptId);
			if (component != null) {
				String format = component.getFormat();
				try {
					return TextFormat.parse(format);
				} catch (ParseException pe) {
					complain("Current key family's component " + statisticalConceptId
						+ " has an invalid format " + format + ".", "getCellFormat", pe, 2);
				} // try -- catch
			} // if component
		} // if keyFamily
		return null;
	} // private TextFormat getCellFormat
	
	
	/** Returns the observation status code list of the current key family,
	if there is any, <code>null</code> otherwise. */
	private CodeList getObsStatusCodeList () {
		// A null result is not cached, so the code list is looked up again on every call until one
		// is found.
		if (statusCodeList == null) statusCodeList = getCellCodeList("OBS_STATUS");
		return statusCodeList;
	} // private CodeList getObsStatusCodeList

	/** Returns the observation confidentiality code list of the current key family,
	if there is any, <code>null</code> otherwise. */
	private CodeList getObsConfCodeList () {
		if (confidentialityCodeList == null) confidentialityCodeList = getCellCodeList("OBS_CONF");
		return confidentialityCodeList;
	} // private CodeList getObsConfCodeList

	
	/** Return the code list of the current key family's <code>statisticalConceptId</code>
	component, if there is any, <code>null</code> otherwise. */
	private CodeList getCellCodeList(String statisticalConceptId) {
		if (keyFamily != null) {
			KeyFamilyComponent component = keyFamily.getComponent (statisticalConceptId);
			if (component != null) {
				String codeListId = component.getCodeListId();
				// Without a maintenance agency no code list is returned, which turns off the
				// status and confidentiality checks.
				if (getMaintenanceAgency() != null)
					return getMaintenanceAgency().getCodeList(codeListId);
			} // if component
		} // if keyFamily
		return null;
	} // private CodeList getCellCodeList
} // class DataChecker
