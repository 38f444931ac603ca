/*
 * Builds three parameterised INSERT statements for a DSI's _OBS_TMP, _SERIES_TMP and _DEL_TMP
 * tables from a key family, and records which zero-based slot of a parameter array each column
 * takes. A caller allocates an Object[] of the matching width, then fills it through the obsTmp*,
 * seriesTmp* and delTmp* setters. Each setter writes its slots and returns a fresh array of the
 * slot indices it touched. Empty values become the shared NULL_* markers instead of Java null.
 * Everything is computed in the constructor and held in final fields, so the layout never changes
 * afterwards.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.logging.Level;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class reflects the correspondence between a Key Family and the SDW temporary table layout.
 */
public class SDWLayout {

	public static final Object NULL_STRING	= new NullRepresentation("String NULL");
	public static final Object NULL_NUMERIC	= new NullRepresentation("Numeric NULL");
	public static final Object NULL_DOUBLE	= new NullRepresentation("Double NULL");
	public static final Object NULL_DATE	= new NullRepresentation("Date NULL");

	/**
	 * Stored for a cell value of "-", as distinct from an empty value, which becomes NULL_DOUBLE.
	 */
	private static final Double		NaN	= new Double(Double.NaN);

	/**
	 * Used for logging.
	 */
	private final ComponentHelper componentHelper;

	/**
	 * The Key Family associated to the DSI
	 */
	private final KeyFamily keyFamily;

	/**
	 * The DSI, used mostly for naming tables.
	 */
	private final String dsi;

	/**
	 * The schema (owner) for tables (may be <code>null</code>).
	 */
	private final String schema;

	/**
	 * The insert statements and total widths of the temporary tables.
	 */
	private final String obsTmpStatement;
	private final String seriesTmpStatement;
	private final String delTmpStatement;

	/**
	 * Each width is the number of "?" placeholders in its statement, and so the length the
	 * caller's parameter array must have.
	 */
	private final int obsTmpWidth;
	private final int seriesTmpWidth;
	private final int delTmpWidth;

	/**
	 * Parameter positions in the temporary table inserts.
	 */
	private final int[] obsTmpCoordinates;
	/**
	 * One slot per key dimension, in key-structure order; the frequency dimension maps to slot 0,
	 * which is the FREQUENCY column whenever the key family has a frequency.
	 */
	private final int[] seriesTmpCoordinates;
	private final int	obsTmpKey;
	private final int	seriesTmpKey;
	private final int	siblingTmpKey;
	private final int	delTmpKey;

	/**
	 * Slots written by the key setters, handed out as clones so callers cannot alter the layout.
	 */
	private final int[] obsTmpKeyImpact;
	private final int[] seriesTmpKeyImpact;
	private final int[] delTmpKeyImpact;

	private final int	obsTmpSeqId;
	private final int	seriesTmpSeqId;
	private final int	delTmpSeqId;

	private final int	obsTmpDt;
	private final int	seriesTmpDt;
	private final int	delTmpDt;

	/**
	 * Integer.MIN_VALUE when the key family has no time dimension; any setter that writes this
	 * slot then fails with an ArrayIndexOutOfBoundsException.
	 */
	private final int	obsTmpDate;
	private final int   delTmpDate;

	/**
	 * Slots of the array cells in iteration order; obsTmpNull and obsTmpCells write the first four
	 * as value, status, confidentiality and pre-break value.
	 */
	private final int[] obsTmpCells;

	private final int	delTmpIsSibling;

	/**
	 * Observation list: all cell slots first, then observation-attribute slots; series list:
	 * series and sibling-group attribute slots.
	 */
	private final int[] obsTmpNullImpact;
	private final int[] seriesTmpNullImpact;

	/**
	 * Needed for fast attribute settings.
	 */
	private final Map obsTmpConcepts;
	/**
	 * Concept id to slot, covering every column added for a concept (frequency, time, dimensions,
	 * cells, attributes), so attribute setters can reach any of them by name.
	 */
	private final Map seriesTmpConcepts;

	/**
	 * The constructor fetches all Table Layout information from the given Key Family.
	 */
	public SDWLayout(KeyFamily keyFamily, String dsi, String schema) {

		componentHelper = new ComponentHelper(keyFamily.getId(), this);

		this.keyFamily	= keyFamily;
		this.dsi		= dsi;
		this.schema		= schema;

		obsTmpConcepts = new HashMap();
		seriesTmpConcepts = new HashMap();

		KeyFamilyComponent	frequency = keyFamily.getFrequency();
		KeyFamilyComponent	time = keyFamily.getTimePeriod();

		boolean hasFrequency = null != frequency;
		boolean hasTime		 = null != time;

		// Column lists and placeholder lists are built side by side and joined after " VALUES ",
		// so the nth column always matches the nth "?" and the nth slot.
		StringBuffer	obsTmpStatement = new StringBuffer();
		StringBuffer	obsTmpParameters = new StringBuffer();
		StringBuffer	seriesTmpStatement = new StringBuffer();
		StringBuffer	seriesTmpParameters = new StringBuffer();
		StringBuffer	delTmpStatement = new StringBuffer();
		StringBuffer	delTmpParameters = new StringBuffer();

		obsTmpStatement.append("INSERT INTO ");
		seriesTmpStatement.append("INSERT INTO ");
		delTmpStatement.append("INSERT INTO ");

		if (null != schema) {
			obsTmpStatement.append(schema);
			seriesTmpStatement.append(schema);
			delTmpStatement.append(schema);

			obsTmpStatement.append('.');
			seriesTmpStatement.append('.');
			delTmpStatement.append('.');
		}

		obsTmpStatement.append(dsi);
		seriesTmpStatement.append(dsi);
		delTmpStatement.append(dsi);

		obsTmpStatement.append("_OBS_TMP (");
		seriesTmpStatement.append("_SERIES_TMP (");
		delTmpStatement.append("_DEL_TMP (");

		// Running slot counters; each column added takes the current value and increments it.
		// Example with frequency first, time, one other dimension A, four cells and no attributes:
		// obs gets FREQUENCY 0, OBS_DATE 1, A 2, SERIES_KEY 3, cells 4 to 7, SEQ_ID 8, DT 9 and
		// width 10; series gets FREQUENCY 0, A 1, SEQ_ID 2, DT 3, SERIES_KEY 4, SIBLING_KEY 5 and
		// width 6.
		int obsTmpIndex=0;
		int seriesTmpIndex=0;
		int delTmpIndex=0;

		if (hasFrequency) {
			obsTmpStatement.append("FREQUENCY,");
			obsTmpParameters.append("?,");
			obsTmpConcepts.put(frequency.getConceptId(), new Integer(obsTmpIndex++));

			seriesTmpStatement.append("FREQUENCY,");
			seriesTmpParameters.append("?,");
			seriesTmpConcepts.put(frequency.getConceptId(), new Integer(seriesTmpIndex++));
		}

		if (hasTime) {
			obsTmpStatement.append("OBS_DATE,");
			obsTmpParameters.append("?,");
			obsTmpDate = obsTmpIndex;
			obsTmpConcepts.put(time.getConceptId(), new Integer(obsTmpIndex++));

			delTmpStatement.append("OBS_DATE,");
			delTmpParameters.append("?,");
			delTmpDate = delTmpIndex++;
		}
		else {
			delTmpDate = Integer.MIN_VALUE;
			obsTmpDate = Integer.MIN_VALUE;
		}

		obsTmpCoordinates = new int[ keyFamily.getKeyDimensionCount() ];
		seriesTmpCoordinates = new int[ keyFamily.getKeyDimensionCount() ];

		int i=0;
		Iterator dimensions = keyFamily.keyStructureIterator();
		while (dimensions.hasNext()) {
			KeyFamilyComponent dimension = (KeyFamilyComponent) dimensions.next();

			// The frequency dimension already has the FREQUENCY column, so it is not added again;
			// its coordinate points at slot 0.
			if (dimension == frequency) {
				obsTmpCoordinates[i] = 0;
				seriesTmpCoordinates[i] = 0;
			}
			else {
				// Dimension columns carry a trailing comma, so the next column can be appended
				// without one.
				obsTmpStatement.append(dimension.getConceptId());
				obsTmpStatement.append(',');
				obsTmpParameters.append("?,");
				obsTmpCoordinates[i] = obsTmpIndex;
				obsTmpConcepts.put(dimension.getConceptId(), new Integer(obsTmpIndex++));

				seriesTmpStatement.append(dimension.getConceptId());
				seriesTmpStatement.append(',');
				seriesTmpParameters.append("?,");
				seriesTmpCoordinates[i] = seriesTmpIndex;
				seriesTmpConcepts.put(dimension.getConceptId(), new Integer(seriesTmpIndex++));
			}

			i++;
		}

		// the full series key
		obsTmpStatement.append("SERIES_KEY");
		obsTmpParameters.append("?");
		obsTmpKey = obsTmpIndex++;

		delTmpStatement.append("\"KEY\"");	// KEY is a reserved word in SQL.
		delTmpParameters.append("?");
		delTmpKey = delTmpIndex++;

		obsTmpCells = new int[ keyFamily.getArrayCellCount() ];
		List obsTmpNullImpact = new ArrayList();
		List seriesTmpNullImpact = new ArrayList();

		i=0;
		Iterator cells = keyFamily.arrayCellIterator();
		while (cells.hasNext()) {
			KeyFamilyComponent cell = (KeyFamilyComponent) cells.next();

			// Cells and observation attributes come after SERIES_KEY, so they take a leading comma
			// instead.
			obsTmpStatement.append(',');
			obsTmpStatement.append(cell.getConceptId());
			obsTmpParameters.append(",?");
			obsTmpCells[i] = obsTmpIndex;
			obsTmpNullImpact.add(new Integer(obsTmpIndex));
			obsTmpConcepts.put(cell.getConceptId(), new Integer(obsTmpIndex++));

			i++;
		}

		Iterator attributes = keyFamily.attributeIterator();
		while (attributes.hasNext()) {
			KeyFamilyComponent attribute = (KeyFamilyComponent) attributes.next();

			if (attribute.isAttachedToObservation()) {
				obsTmpStatement.append(',');
				obsTmpStatement.append(attribute.getConceptId());
				obsTmpParameters.append(",?");
				obsTmpNullImpact.add(new Integer(obsTmpIndex));
				obsTmpConcepts.put(attribute.getConceptId(), new Integer(obsTmpIndex++));
			}
			else if (attribute.isAttachedToTimeSeries() || attribute.isAttachedToSiblingGroup()) {
				seriesTmpStatement.append(attribute.getConceptId());
				seriesTmpStatement.append(',');
				seriesTmpParameters.append("?,");
				seriesTmpNullImpact.add(new Integer(seriesTmpIndex));
				seriesTmpConcepts.put(attribute.getConceptId(), new Integer(seriesTmpIndex++));
			}
			else {
				// The attribute gets no column in either table, so a later obsTmpAttribute or
				// seriesTmpAttribute call with its name throws NullPointerException.
				componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "SDWLayout()",  "Attribute " + attribute.getConceptId() + " is at " + (attribute.isAttachedToDataSet() ? "dataSet" : "\"" + attribute.getAttachmentLevel() + "\"" ) + " level, which is not supported by SDW." );
			}
		}

		obsTmpStatement.append(",SEQ_ID,DT");
		obsTmpParameters.append(",?,?");
		obsTmpSeqId = obsTmpIndex++;
		obsTmpDt = obsTmpIndex++;

		// No leading comma here, because every series column before it already ends with one.
		seriesTmpStatement.append("SEQ_ID,DT");
		seriesTmpParameters.append("?,?");
		seriesTmpSeqId = seriesTmpIndex++;
		seriesTmpDt = seriesTmpIndex++;

		seriesTmpStatement.append(",SERIES_KEY,SIBLING_KEY");
		seriesTmpParameters.append(",?,?");
		seriesTmpKey = seriesTmpIndex++;
		siblingTmpKey = seriesTmpIndex++;

		delTmpStatement.append(",ISSIBLING");
		delTmpParameters.append(",?");
		delTmpIsSibling = delTmpIndex++;

		delTmpStatement.append(",SEQ_ID,DT");
		delTmpParameters.append(",?,?");
		delTmpSeqId = delTmpIndex++;
		delTmpDt = delTmpIndex++;

		obsTmpStatement.append(") VALUES (");
		seriesTmpStatement.append(") VALUES (");
		delTmpStatement.append(") VALUES (");

		obsTmpStatement.append(obsTmpParameters);
		seriesTmpStatement.append(seriesTmpParameters);
		delTmpStatement.append(delTmpParameters);

		obsTmpStatement.append(")");
		seriesTmpStatement.append(")");
		delTmpStatement.append(")");

		this.obsTmpStatement = obsTmpStatement.toString();
		this.seriesTmpStatement = seriesTmpStatement.toString();
		this.delTmpStatement = delTmpStatement.toString();

		// Observation key impact is every coordinate slot plus SERIES_KEY, matching what obsTmpKey
		// writes.
		obsTmpKeyImpact = new int[ obsTmpCoordinates.length + 1 ];
		for (i=0; i<obsTmpCoordinates.length; i++) {
			obsTmpKeyImpact[i] = obsTmpCoordinates[i];
		}
		obsTmpKeyImpact[obsTmpCoordinates.length] = obsTmpKey;

		seriesTmpKeyImpact = new int[ seriesTmpCoordinates.length + 2 ];
		for (i=0; i<seriesTmpCoordinates.length; i++) {
			seriesTmpKeyImpact[i] = seriesTmpCoordinates[i];
		}
		seriesTmpKeyImpact[seriesTmpCoordinates.length] = seriesTmpKey;
		seriesTmpKeyImpact[seriesTmpCoordinates.length+1] = siblingTmpKey;

		delTmpKeyImpact = new int[] { delTmpKey, delTmpIsSibling };

		// Copies the collected Integer slots into plain int arrays, keeping their order.
		this.obsTmpNullImpact = new int[ obsTmpNullImpact.size() ];
		Iterator iterator = obsTmpNullImpact.iterator();
		for (i=0; i<this.obsTmpNullImpact.length; i++) {
			this.obsTmpNullImpact[i] = ((Integer) iterator.next()).intValue();
		}

		this.seriesTmpNullImpact = new int[ seriesTmpNullImpact.size() ];
		iterator = seriesTmpNullImpact.iterator();
		for (i=0; i<this.seriesTmpNullImpact.length; i++) {
			this.seriesTmpNullImpact[i] = ((Integer) iterator.next()).intValue();
		}

		// After the last increment, each counter equals its table's column count.
		obsTmpWidth = obsTmpIndex;
		seriesTmpWidth = seriesTmpIndex;
		delTmpWidth = delTmpIndex;
	}

	/**
	 *	The qualified name of the _OBS_TMP table.
	 */
	public String obsTmpName() {

		// Uses the same schema prefix and suffix as the INSERT statement built in the constructor.
		return (null != schema ? schema + "." : "" ) + dsi + "_OBS_TMP";
	}

	public String obsTmpStatement() {
		return obsTmpStatement;
	}

	public int obsTmpWidth() {
		return obsTmpWidth;
	}

	public int[] obsTmpExtracted(Object[] parameters, Date extracted) throws ParseException {
		parameters[obsTmpDt] = extracted;
		return new int[] { obsTmpDt };
	}

	public int[] obsTmpSequence(Object[] parameters, int seqId) throws ParseException {
		parameters[obsTmpSeqId] = new Integer(seqId);
		return new int[] { obsTmpSeqId };
	}

	/**
	 * Takes one token per key dimension, in key-structure order, so the frequency token lands in
	 * FREQUENCY. SERIES_KEY receives the whole key prefixed with the DSI and separator. Anything
	 * the tokenizer throws is passed on unchanged through rethrow.
	 */
	public int[] obsTmpKey(Object[] parameters, String key) throws ParseException {
		try {

			KeyTokenizer coordinates = new KeyTokenizer(key);
			for (int i=0; i<obsTmpCoordinates.length; i++) {
				String coordinate = coordinates.nextToken();
				parameters[obsTmpCoordinates[i]] = coordinate;
			}
			parameters[obsTmpKey] = dsi + TimeSeries.KEY_SEPARATOR + key;

			return (int[]) obsTmpKeyImpact.clone();
		}
		catch (Throwable e) {
		throw rethrow(e);
		}
	}

	public int[] obsTmpDate(Object[] parameters, Date date) throws ParseException {

		parameters[obsTmpDate] = date;
		return new int[] { obsTmpDate };
	}

	public int[] obsTmpNull(Object[] parameters) throws ParseException {
		try {
			int i=0;
			// Slots 0 to 3 of obsTmpNullImpact are the same cell slots, so the loop resumes at
			// index 4 and gives any further cells and all observation attributes NULL_STRING. With
			// four cells and two attributes, it writes impact slots 4 and 5.
			parameters[obsTmpCells[i++]] = NULL_DOUBLE;
			parameters[obsTmpCells[i++]] = NULL_STRING;
			parameters[obsTmpCells[i++]] = NULL_STRING;
			parameters[obsTmpCells[i++]] = NULL_DOUBLE;
			while ( i < obsTmpNullImpact.length ) {
				parameters[obsTmpNullImpact[i++]] = NULL_STRING;
			}

			return (int[]) obsTmpNullImpact.clone();
		}
		catch (Throwable e) {
		throw rethrow(e);
		}
	}

	public int[] obsTmpCells(Object[] parameters, Observation observation) throws ParseException {
		try {
			String value = observation.getValue();
			String status = observation.getStatus();
			String confidentiality = observation.getConfidentiality();
			String preBreakValue = observation.getPreBreakValue();

			int i=0;
			// Empty gives NULL_DOUBLE and "-" gives NaN; any other text is parsed, so "1.5" gives
			// 1.5, while non-numeric text throws NumberFormatException, which rethrow passes on.
			parameters[obsTmpCells[i++]] = "".equals(value) ? NULL_DOUBLE : "-".equals(value) ? NaN : new Double(value);
			parameters[obsTmpCells[i++]] = "".equals(status) ? NULL_STRING : status;
			parameters[obsTmpCells[i++]] = "".equals(confidentiality) ? NULL_STRING : confidentiality;
			parameters[obsTmpCells[i++]] = "".equals(preBreakValue) ? NULL_DOUBLE : "-".equals(preBreakValue) ? NaN : new Double(preBreakValue);

			return (int[]) obsTmpCells.clone();
		}
		catch (Throwable e) {
		throw rethrow(e);
		}
	}

	/**
	 * The value is stored as given; an empty string is not turned into a null marker here.
	 */
	public int[] obsTmpAttribute(Object[] parameters, String name, String value) throws ParseException {
		Integer indexInt = (Integer) obsTmpConcepts.get(name);
		if (null == indexInt) {
			throw new NullPointerException("Unknown observation level attribute \"" + name + "\"");
		}
		int index = indexInt.intValue();

		parameters[index] = value;

		return new int[] { index };
	}

	/**
	 *	The qualified name of the _SERIES_TMP table.
	 */
	public String seriesTmpName() {

		return (null != schema ? schema + "." : "" ) + dsi + "_SERIES_TMP";
	}

	public String seriesTmpStatement() {
		return seriesTmpStatement;
	}

	public int seriesTmpWidth() {
		return seriesTmpWidth;
	}

	public int[] seriesTmpExtracted(Object[] parameters, Date extracted) throws ParseException {
		parameters[seriesTmpDt] = extracted;
		return new int[] { seriesTmpDt };
	}

	public int[] seriesTmpSequence(Object[] parameters, int seqId) throws ParseException {
		parameters[seriesTmpSeqId] = new Integer(seqId);
		return new int[] { seriesTmpSeqId };
	}

	public int[] seriesTmpKey(Object[] parameters, String key) throws ParseException {
		try {
			KeyTokenizer coordinates = new KeyTokenizer(key);
			for (int i=0; i<seriesTmpCoordinates.length; i++) {
				String coordinate = coordinates.nextToken();
				// An empty token in slot 0 (the FREQUENCY column when frequency exists) is stored
				// as NULL_STRING instead of an empty string.
				if ( 0 == seriesTmpCoordinates[i] && "".equals(coordinate) ) {
					parameters[seriesTmpCoordinates[i]] = NULL_STRING;
				}
				else {
					parameters[seriesTmpCoordinates[i]] = coordinate;
				}
			}

			parameters[seriesTmpKey] = dsi + TimeSeries.KEY_SEPARATOR + key;
			// SIBLING_KEY is the same prefixed key with the frequency token blanked out by
			// eraseFrequencyFromKey.
			parameters[siblingTmpKey] = dsi + TimeSeries.KEY_SEPARATOR + eraseFrequencyFromKey(key);

			return (int[]) seriesTmpKeyImpact.clone();
		}
		catch (Throwable e) {
		throw rethrow(e);
		}
	}

	/**
	 * Nulls every series and sibling-group attribute column; key, sequence and DT slots are left
	 * untouched.
	 */
	public int[] seriesTmpNull(Object[] parameters) throws ParseException {
		try {
			for (int i=0; i<seriesTmpNullImpact.length; i++) {
				parameters[seriesTmpNullImpact[i]] = NULL_STRING;
			}

			return (int[]) seriesTmpNullImpact.clone();
		}
		catch (Throwable e) {
		throw rethrow(e);
		}
	}

	public int[] seriesTmpAttribute(Object[] parameters, String name, String value) throws ParseException {
		Integer indexInt = (Integer) seriesTmpConcepts.get(name);
		if (null == indexInt) {
			throw new NullPointerException("Unknown series level attribute \"" + name + "\"");
		}
		int index = indexInt.intValue();

		parameters[index] = value;

		return new int[] { index };
	}

	/**
	 *	The qualified name of the _DEL_TMP table.
	 */
	public String delTmpName() {

		return (null != schema ? schema + "." : "" ) + dsi + "_DEL_TMP";
	}

	public String delTmpStatement() {
		return delTmpStatement;
	}

	public int delTmpWidth() {
		return delTmpWidth;
	}

	public int[] delTmpExtracted(Object[] parameters, Date extracted) throws ParseException {
		parameters[delTmpDt] = extracted;
		return new int[] { delTmpDt };
	}

	public int[] delTmpSequence(Object[] parameters, int seqId) throws ParseException {
		parameters[delTmpSeqId] = new Integer(seqId);
		return new int[] { delTmpSeqId };
	}

	public int[] delTmpKey(Object[] parameters, String key) throws ParseException {
		try {

			parameters[delTmpKey] = dsi + TimeSeries.KEY_SEPARATOR + key;
			// ISSIBLING is TRUE only when keyFamily.computeFrequencyValue returns the empty string
			// for the key; any other result, null included, gives FALSE.
			parameters[delTmpIsSibling] = "".equals( keyFamily.computeFrequencyValue(key) ) ? Boolean.TRUE : Boolean.FALSE;
			return (int[]) delTmpKeyImpact.clone();
		}
		catch (Throwable e) {
		throw rethrow(e);
		}
	}

	/**
	 * Requires a time dimension; otherwise delTmpDate is Integer.MIN_VALUE and this write throws.
	 */
	public int[] delTmpNull(Object[] parameters) throws ParseException {
		parameters[delTmpDate] = NULL_DATE;
		return new int[] { delTmpDate };
	}

	public int[] delTmpDate(Object[] parameters, Date date) throws ParseException {
		parameters[delTmpDate] = date;
		return new int[] { delTmpDate };
	}
	
	public String toString() {
		return getClass().getName() + "(" + schema + "," + keyFamily.getId() + "," + dsi + ")";
	}

	/**
 	 * A utility method which removes frequency from a key based on its position.
	 * @param key The original key, which is NOT checked for extra tokens.
	 * @return new key.
	 */
	private String eraseFrequencyFromKey(String key) {
		int frequencyPosition = keyFamily.getFrequencyDimensionPosition();
		int start=0;

		// Positions count from 1: for position p, start moves p-1 times to just past the next
		// separator. A position of 1 or less leaves start at 0.
		for (int i=1; i<frequencyPosition; i++) {
			start = key.indexOf(TimeSeries.KEY_SEPARATOR, start) + 1;
		}

		int end = key.indexOf(TimeSeries.KEY_SEPARATOR, start);
		// Drops only the frequency token and keeps both separators around it, so tokens A, M, B
		// with frequency at position 2 become A, empty, B. When the frequency is the last token,
		// end is -1 and the result ends with the separator.
		return key.substring(0, start) + (0<=end ? key.substring(end) : "");
	}
	
	/**
	 * Rethrows any throwable without having to declare it.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T { throw (T) t; }

}
