/*
 * Turns parsed message events into SQL INSERT and UPDATE statements printed to the inherited
 * writer. handle(MessageBegin) must come first: it stores the message header, which the time
 * series and attribute handlers read to find the key family, the table prefix and the data set id.
 * Each time series yields one sibling group row, one time series row and one row per non-empty
 * observation. Attributes then become UPDATEs on the table matching their attachment level. The
 * small converters at the end map observation fields and periods to SQL literals.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.logging.Level;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/** 
 * Computes SQL data manipulation statements to create time series-specific
 * tables contents. The data is inserted into existing tables; e.g. referencing
 * non-existing foreign keys results in errors which should be handled at a
 * later stage.
 *
 * <p>
 * The following configuration file properties are used to initialize the
 * writer:
 * <dl>
 * <dt> SQLSyntax </dt>
 * <dd> SQL92 (default).
 * Specifies syntax of generated code. Executable statements are separated
 * by statement terminators which depend on the chosen syntax.
 * </dd>
 * <dd> "SQL92" </dd>
 */
public class SQLDataManipulationWriter extends SQLWriter {

    /**
     * Written unquoted, so the database receives a real NULL rather than a string.
     */
    final String MISSING_VALUE = "NULL";
    /**
     * Set by handle(MessageBegin) and read by the time series and attribute handlers, which fail
     * on a null reference if no message has begun.
     */
    private MessageBegin messageBegin;

    public SQLDataManipulationWriter() throws IOException {
	this("");
    }

    public SQLDataManipulationWriter(String propPrefix) throws IOException {
        componentHelper = new ComponentHelper(propPrefix, this);
	// The syntax falls back to SQL92 when no SQLSyntax preference is set, and it must be chosen
	// before open(), because later handlers pick the statement terminator from it.
	setSQLSyntax(componentHelper.getPreference("SQLSyntax", "SQL92"));
	open();
    }

    public void handle(MessageBegin messageBegin) {

	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Message begins");
	// Under syntax code 2, intervalToSQLDate emits periods as plain quoted strings. The session
	// date format set here is what lets the database read them as dates.
	if (currentSQLSyntax == 2) {
	    /* Disable substitution variables. */
	    writer.println("SET DEFINE OFF" + getStatementTerminator());
	    /* Set the date format used for period values. */
	    writer.println("ALTER SESSION SET NLS_DATE_FORMAT = "
			   + getSQLString("YYYY-MM-dd hh24:mi:ss") 
			   + getStatementTerminator());
	}

	// The data set row is inserted before any series, so sibling group rows that reference
	// DATA_SET find their parent.
	if (messageBegin.isStatisticalData())
	    writer.println("INSERT INTO " +  
			   messageBegin.getKeyFamilyId() 
			   + "_DATA_SETS (DATA_SET)"
			   + " VALUES(" 
			   + getSQLString(messageBegin.getDataSetId())
			   + ")"
			   + getStatementTerminator());

	this.messageBegin = messageBegin;
    }

    public void handle(CodeList codeList) {

	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Handling code list");

	Iterator vit = codeList.codeValueIterator();
	Iterator dit = codeList.codeDescriptionIterator();

	// The value and description iterators advance in lockstep, so each value gets the description
	// at the same position; a shorter description list makes dit.next() throw.
	while (vit.hasNext()) {
	    String value = (String) vit.next();
	    String desc = (String) dit.next();

	    writer.println("INSERT INTO " + codeList.getId() 
			   + "(VALUE, DESCRIPTION)"
			   + " VALUES("
			   + getSQLString(value) + ","
			   + getSQLString(desc)
			   + ")"
			   + getStatementTerminator());
	}
    }

    public void handle(StatisticalConcept concept) {

	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Handling statistical concept");
    
	writer.println("INSERT INTO STATISTICAL_CONCEPTS(ID, NAME) "
		       + "VALUES(" 
		       + getSQLString(concept.getId())
		       + ","
		       + getSQLString(concept.getName())
		       + ")"
		       + getStatementTerminator());
    }

    public void handle(TimeSeries timeSeries) {

	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Handling time series");
	
	// The key family is resolved from the agency and key family ids stored from the message
	// header.
	KeyFamily keyFamily = 
	    Metabase.getMetabase().getMaintenanceAgency(messageBegin
							.getMaintenanceAgencyId())
	    .getKeyFamily(messageBegin.getKeyFamilyId());

	/* We ignore freq for computing sibling keys (group accross 
	   time series). */
	KeyTokenizer kit = new KeyTokenizer(timeSeries.getKey());

	// Key tokens are paired with key structure components by position, so the key must list its
	// dimensions in the key structure's order.
	Iterator it = keyFamily.keyStructureIterator();

	StringBuffer dimensionColumns = 
	    new StringBuffer("SERIES_KEY,SIBLING_KEY");
	StringBuffer groupDims = 
	    new StringBuffer("DATA_SET,SIBLING_KEY");
	StringBuffer seriesValues = new StringBuffer();
	StringBuffer groupValues = new StringBuffer();

	/* Keys are prefixed with the data set id. */

	seriesValues.append(getSQLString
			    (messageBegin.getDataSetId() + "."
			     + timeSeries.getKey()));

	// The sibling key is the series key with its first character dropped. For example, data set
	// DS1 and key M.U2.EUR give series key DS1.M.U2.EUR and sibling key DS1..U2.EUR.
	seriesValues.append(","
			    + getSQLString
			    (messageBegin.getDataSetId() + "."
			     + (timeSeries.getKey()).substring(1)));

	groupValues.append(getSQLString(messageBegin.getDataSetId()));

	groupValues.append(","
			   + getSQLString
			   (messageBegin.getDataSetId() + "."
			    + (timeSeries.getKey()).substring(1)));


	while (kit.hasNext()) {

	    String dimension = kit.nextToken();

	    KeyFamilyComponent component = 
		(KeyFamilyComponent)it.next();

	     // The FREQ value is stored only on the time series row; every other dimension goes to the
	     // sibling group row.
	     if (component.getConceptId().equals("FREQ")) {
			dimensionColumns.append
			    ("," + component.getConceptId().toUpperCase());
			seriesValues.append("," 
					    + getSQLString(observationStringToSQLString
							   (dimension)));
	     }
	     else {
			groupDims.append
			    ("," + component.getConceptId().toUpperCase());
			groupValues.append("," 
					   + getSQLString(observationStringToSQLString
							  (dimension)));
	     }
	}

	// The sibling group row is written before the time series row, which references it through
	// SIBLING_KEY.
	writer.println("INSERT INTO " +  messageBegin.getKeyFamilyId() 
		       + "_SIBLING_GROUPS"
		       + " (" + groupDims.toString().toUpperCase() + ")"
		       + " VALUES(" 
		       + groupValues.toString() 
		       + ")"
		       + getStatementTerminator());

	writer.println("INSERT INTO " +  messageBegin.getKeyFamilyId() 
		       + "_TIME_SERIES"
		       + " (" + dimensionColumns.toString().toUpperCase() + ")"
		       + " VALUES(" 
		       + seriesValues.toString() 
		       + ")"
		       + getStatementTerminator());

	/* If a time series does not provide an ObservationInterval,
	   then it cannot contain observations; we'll return. */

	RegularInterval totalInterval = timeSeries.getInterval();
	// The series and sibling rows are already written at this point, so a series without an
	// interval still gets its key rows.
	if (totalInterval == null)
	    return;

	Iterator intervals = timeSeries.getInterval().iterator();
	Iterator observations = timeSeries.observationIterator();

	// Periods and observations are paired by position, and the loop stops at whichever list runs
	// out first.
	while (intervals.hasNext() && observations.hasNext()) {

	    /* Maintain order: */
	    RegularInterval interval = (RegularInterval)intervals.next();
	    Observation observation = (Observation)observations.next();

	    /* Skip empty observations. */

	    if (observation.isEmpty())
		continue;

	    // Numeric values stay unquoted, while '-' and empty values become NULL.
	    String value = observationValueToSQLString
		(observation.getValue());
	    String status = observationStringToSQLString
		(observation.getStatus());
	    String confidentiality = observationStringToSQLString
		(observation.getConfidentiality());
	    String preBreakValue = observationValueToSQLString
		(observation.getPreBreakValue());

	    writer.println("INSERT INTO " +  messageBegin.getKeyFamilyId() 
			   + "_OBSERVATIONS "
			   + "(SERIES_KEY, PERIOD, OBS_VALUE, "
			   + "OBS_STATUS, OBS_CONF, OBS_PRE_BREAK) "
			   + "VALUES(" 
			   + getSQLString (messageBegin.getDataSetId() + "."
					    + timeSeries.getKey())
			   + "," + intervalToSQLDate(interval)
			   + "," + value
			   + "," + getSQLString(status)
			   + "," + getSQLString(confidentiality)
			   + "," + preBreakValue
			   + ")"
			   + getStatementTerminator());
	}
    }

    public void handle(Attribute attribute) {

	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Handling attribute");
 
	KeyFamily keyFamily =
	    Metabase.getMetabase().getMaintenanceAgency(messageBegin
							.getMaintenanceAgencyId())
	    .getKeyFamily(messageBegin.getKeyFamilyId());

	KeyFamilyComponent component = 
	    keyFamily.getComponent(attribute.getName());

	StringBuffer table = new StringBuffer(messageBegin.getKeyFamilyId());
	StringBuffer where = new StringBuffer(" WHERE");

	// The component's attachment level picks both the target table and the key used in the WHERE
	// clause. Any component not attached to a data set, sibling group or series is treated as
	// observation-level, and its row is matched by series key plus period.
	if (component.isAttachedToDataSet()) {
	    table.append("_DATA_SETS");
	    where.append
		(" DATA_SET = " + getSQLString(messageBegin.getDataSetId()));
	}
	else 
	    if (component.isAttachedToSiblingGroup()) {
		table.append("_SIBLING_GROUPS");
		where.append(" SIBLING_KEY = ") 
		    .append
		    (getSQLString(messageBegin.getDataSetId() 
				  + "."
				  + attribute.getKey()));
	    }
	    else
		if (component.isAttachedToTimeSeries()) {
		    table.append("_TIME_SERIES");
		    where.append(" SERIES_KEY = ") 
			.append
			(getSQLString(messageBegin.getDataSetId() 
					+ "."
					+ attribute.getKey()));
		}
		else { /* ...attached to observation. */
		    table.append("_OBSERVATIONS");
		    where.append(" SERIES_KEY = ") 
			.append(getSQLString(messageBegin.getDataSetId() 
					       + "."
					       + attribute.getKey()));
		    where.append(" AND PERIOD = ") 
			.append(intervalToSQLDate(attribute
						  .getInterval()));
		}

	// The column name is the attribute name in upper case, which matches the upper-case concept
	// columns used in the INSERT statements.
	writer.println("UPDATE " + table.toString()
		       + " SET " 
		       + attribute.getName().toUpperCase() 
		       + " = "
		       + getSQLString(attribute.getValue())
		       + where.toString()
		       + getStatementTerminator());
    }

    /**
     * Values that match the numeric pattern pass through unchanged: for example "12", "1.", ".5"
     * and "-3.2E4". Anything else non-empty, such as "n/a", is quoted via getSQLString.
     */
    public String observationValueToSQLString(String value) {

	if (value.equals("-"))
	    return MISSING_VALUE;

	if (value.equals(""))
	    return MISSING_VALUE;

	if (value.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
	    return value;

	return getSQLString(value);
    }


    /**
     * Only the empty string is mapped to MISSING_VALUE; any other value is returned unquoted and
     * unchanged.
     */
    public String observationStringToSQLString(String value) {

	if (value.equals(""))
	    return MISSING_VALUE;

	return value;
    }


    /**
     * Only the interval's begin date is used. Under syntax code 2 it is a quoted string read
     * through the session date format; under any other syntax it carries the TIMESTAMP keyword.
     */
    public String intervalToSQLDate(RegularInterval interval) {

	Date begin = interval.getBegin();
	// Uses a 24-hour clock, matching the hh24 session format set for syntax code 2, and the JVM
	// default time zone.
	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	if (currentSQLSyntax == 2)
	    return getSQLString(formatter.format(begin));
	else
	    return    "TIMESTAMP "
		+ getSQLString(formatter.format(begin));
    }
}
