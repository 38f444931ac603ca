package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.TextFormat;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;

/** 
 * Writes an SQL data definition script. Data definition scripts may have
 * to be tuned for specific systems.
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
 * </dl>
 *
 **/

public class SQLDataDefinitionWriter extends SQLWriter {

    public SQLDataDefinitionWriter() throws IOException {
        this("");
    }

    public SQLDataDefinitionWriter(String propPrefix) throws IOException {
        componentHelper = new ComponentHelper(propPrefix, this);
        setSQLSyntax(componentHelper.getPreference("SQLSyntax", "SQL92"));
        open();
    }

    /** If the message function is 73, creates a new database schema
     *  and the statistical concepts table: 
     * <samp>CREATE SCHEMA GESMESCB_MA_{MaintenanceAgencyId};</samp>
     * <samp>CREATE TABLE STATISTICAL_CONCEPTS;</samp>
     */
     public void handle(MessageBegin messageBegin) {

	 componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Handling MessageBegin");
	 
	 if (messageBegin.getFunction().equals("73")) {
	     writer.println("\nCREATE SCHEMA GESMESCB_MA_"
			    + messageBegin.getMaintenanceAgencyId()
                            + getStatementTerminator());
	     writer.println("\nCREATE TABLE STATISTICAL_CONCEPTS");
	     writer.println("\t( ID VARCHAR(35),");
	     writer.println("\tNAME VARCHAR(70),");
	     writer.println("\tPRIMARY KEY (ID) )"
			    + getStatementTerminator());
	 }
    }

    /** Corresponds to a new code list: 
     * <samp>CREATE TABLE {CodeListId} .. ;</samp>
     */
    public void handle(CodeList codeList) {

	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Handling CodeList");

	writer.println("\nCREATE TABLE " + codeList.getId());
	writer.println("\t( VALUE VARCHAR(12),");
	writer.println("\tDESCRIPTION VARCHAR(350),");
	writer.println("\tPRIMARY KEY (VALUE) )"
		       + getStatementTerminator());
    }

    /** Corresponds to a new key-family: 
     * <samp>CREATE TABLE {KeyFamilyId}_DATA_SETS ..
     *       CREATE TABLE {KeyFamilyId}_SIBLING_GROUPS ..
     *       CREATE TABLE {KeyFamilyId}_TIME_SERIES ..
     *       CREATE TABLE {KeyFamilyId}_OBSERVATIONS .. ;</samp>
     */
    public void handle(KeyFamily keyFamily) {

	componentHelper.logger.log(Level.FINE, componentHelper.logName,
				     "handle", "Handling KeyFamily");

	/* Have a top level table which shows the contributed data sets. */
	writer.println(getDataSetTableDefinition(keyFamily));

	/* Have a table which holds dimensions at the sibling group
	   level. */
	writer.println(getSiblingTableDefinition(keyFamily));

	/* Have a table which holds dimensions at the time series
	   level. */
	writer.println(getSeriesTableDefinition(keyFamily));

	/* Have a table which holds the actual number data, with the
	   observation value (obs_value) and the pre-break value
	   (obs_pre_break). */
	writer.println(getDataTableDefinition(keyFamily));
    }

    /** Definition of the SDMX time series level table. For a small
	subset of necessary constraints see {@link
	SQLDataDefinitionWriter#getColumnConstraint}. */
    public String getSeriesTableDefinition(KeyFamily keyFamily) {
	
	StringBuffer keys = new StringBuffer();
	StringBuffer attributes = new StringBuffer();
	StringBuffer constraints = new StringBuffer();
	
	StringBuffer primaryKey = new StringBuffer("SIBLING_KEY");

	Iterator it = keyFamily.componentIterator();

	while (it.hasNext()) {

	    KeyFamilyComponent component = (KeyFamilyComponent)it.next();

	    String definition = getColumnDefinition(component);
	    String constraint = getColumnConstraint(component);

	    if (constraint.length() > 0)
		constraint = ",\n\t" + constraint;

	    if (component.isKeyStructureDimension())
		if (component.isTimeDimension()) {
		    continue;
		}
		else {
		    /* FREQ is part of the series key. */
		    if (component.getConceptId().equals("FREQ")) {
			keys.append(",\n\t" + definition);
			primaryKey.append("," + component.getConceptId());
			constraints.append(constraint);
		    }
		}
	    else
		if (component.isAttachedToTimeSeries()) {
		    attributes.append(",\n\t" + definition);
		    constraints.append(constraint);
		}
	}

        return ("\nCREATE TABLE " + keyFamily.getId()
		+ "_TIME_SERIES" 
		+ "\n\t( " + getKeyDefinition(keyFamily)
		+ ",\n\t" + getSiblingKeyDefinition(keyFamily)
		+ keys.toString()
		+ attributes.toString()
		+ ",\n\tPRIMARY KEY (" + primaryKey + ")"
		+ ",\n\tUNIQUE (SERIES_KEY)"
		+ ",\n\tFOREIGN KEY (SIBLING_KEY) REFERENCES " 
		+ keyFamily.getId() + "_SIBLING_GROUPS"
		+ " (SIBLING_KEY)" + constraints +" )"
		+ getStatementTerminator());
    }

    /** Definition of the SDMX sibling group level table. For a small
	subset of necessary constraints see {@link
	SQLDataDefinitionWriter#getColumnConstraint}. */
    public String getSiblingTableDefinition(KeyFamily keyFamily) {

	StringBuffer keys = new StringBuffer();
	StringBuffer attributes = new StringBuffer();
	StringBuffer primaryKey = new StringBuffer("DATA_SET");
	StringBuffer constraints = new StringBuffer();

	Iterator it = keyFamily.componentIterator();

	while (it.hasNext()) {

	    KeyFamilyComponent component = (KeyFamilyComponent)it.next();

	    String definition = getColumnDefinition(component);
	    String constraint = getColumnConstraint(component);

	    if (constraint.length() > 0)
		constraint = ",\n\t" + constraint;

	    if (component.isKeyStructureDimension())
		if (component.isTimeDimension() || 
		    component.getConceptId().equals("FREQ"))
		    continue;
		else {
		    keys.append(",\n\t" + definition);
		    primaryKey.append("," + component.getConceptId());
		    constraints.append(constraint);
		}
	    else
		if (component.isAttachedToSiblingGroup()) {
		    attributes.append(",\n\t" + definition);
		    constraints.append(constraint);
		}
	}

        return ("\nCREATE TABLE " + keyFamily.getId()
		+ "_SIBLING_GROUPS"
		+ "\n\t( " + getSiblingKeyDefinition(keyFamily)
		+ ",\n\tDATA_SET VARCHAR(35)"
		+ keys.toString()
		+ attributes.toString()
		+ ",\n\tPRIMARY KEY (" + primaryKey + ")"
		+ ",\n\tUNIQUE (SIBLING_KEY)"
		+ ",\n\tFOREIGN KEY (DATA_SET) REFERENCES " 
		+ keyFamily.getId() + "_DATA_SETS" 
		+ constraints +" )"
		+ getStatementTerminator());
    }

    /** Definition of the SDMX contributor level table. For a small subset of
     *  necessary constraints see {@link SQLDataDefinitionWriter#getColumnConstraint}. */
    public String getDataSetTableDefinition(KeyFamily keyFamily) {

	StringBuffer attributes = new StringBuffer();
	StringBuffer constraints = new StringBuffer();

	Iterator it = keyFamily.componentIterator();

	while (it.hasNext()) {

	    KeyFamilyComponent component = (KeyFamilyComponent)it.next();

	    String definition = getColumnDefinition(component);
	    String constraint = getColumnConstraint(component);

	    if (constraint.length() > 0)
		constraint = ",\n\t" + constraint;

	    if (component.isAttachedToDataSet()) {
		attributes.append(",\n\t" + definition);
		constraints.append(constraint);
	    }
	}

        return ("\nCREATE TABLE " + keyFamily.getId()
		+ "_DATA_SETS"
		+ "\n\t( DATA_SET VARCHAR(35)" + attributes.toString()
		+ ",\n\tPRIMARY KEY ( DATA_SET )" + constraints.toString() + " )"
		+ getStatementTerminator());
    }

    /** Definition of the SDMX observation level table. For a small subset of
     *  necessary constraints see {@link SQLDataDefinitionWriter#getColumnConstraint}. */

    public String getDataTableDefinition(KeyFamily keyFamily) {

	StringBuffer arrays = new StringBuffer();
	StringBuffer attributes = new StringBuffer();
	StringBuffer constraints = new StringBuffer();

	Iterator it = keyFamily.componentIterator();

	while (it.hasNext()) {

	    KeyFamilyComponent component = (KeyFamilyComponent)it.next();

	    String definition = getColumnDefinition(component);
	    String constraint = getColumnConstraint(component);

	    if (constraint.length() > 0)
		constraint = ",\n\t" + constraint;

	    if (component.isArrayCell()) {
		arrays.append(",\n\t" + definition);
		constraints.append(constraint);
	    } 
	    else
		if (component.isAttachedToObservation()) {
		    attributes.append(",\n\t" + definition);
		    constraints.append(constraint);
		}
	}

	if (attributes.toString().equals("")) {
	    /* No table if no attributes are attached to observations. */
	    return "";
	}
	else {
	    return ("\nCREATE TABLE " + keyFamily.getId()
	       + "_OBSERVATIONS"
	       + "\n\t( " + getKeyDefinition(keyFamily)
	       + ",\n\t PERIOD " + getDateTimeDataType()
	       + arrays.toString() + attributes.toString()
	       + ",\n\tPRIMARY KEY ( SERIES_KEY, PERIOD )"
	       + ",\n\tFOREIGN KEY (SERIES_KEY) REFERENCES " 
	       + keyFamily.getId() + "_TIME_SERIES (SERIES_KEY)"
	       + constraints.toString() + " )"
	       + getStatementTerminator());
	}
    }

    /** Returns the length of a key string.
     */
    public int getKeyLength(KeyFamily keyFamily) {

	TextFormat format = null;
	int length = 0;

	Iterator it = keyFamily.componentIterator();

	while (it.hasNext()) {

	    KeyFamilyComponent component = (KeyFamilyComponent)it.next();
	    
	    // get key length: sum up all member lengths.

	    if (component.isKeyStructureDimension())
		if (component.isTimeDimension())
		    continue;   
		else {
		    try {
			format = TextFormat.parse(component.getFormat());
		    }
		    catch (ParseException e) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
						   "getKeyLength", 
						   "Error in parsing format: " + e);
			throw new IllegalArgumentException("Error in parsing format: " + e);
		    }
		    length +=(format.getReferenceLength()+1);
		}
	}

	return length - 1;
    }


    /** The key is held as one string, prefixed with the data set id.
     */
    public String getKeyDefinition(KeyFamily keyFamily) {

	/* series key may have at most 35 characters plus keyLength 
	   key tokens. */
	
	return "SERIES_KEY VARCHAR(" + (getKeyLength(keyFamily) + 35) + ")";
    }

    public String getSiblingKeyDefinition(KeyFamily keyFamily) {
	return "SIBLING_KEY VARCHAR(" + (getKeyLength(keyFamily) + 35 - 1) + ")";
    }


    /** Returns the SQL-definition of a key-column. 
     */
    public String getColumnDefinition(KeyFamilyComponent component) {

	/* Column definition will be {ConceptId} {DataType}({Length}). */
	
	if (component.getConceptId().equals("OBS_VALUE"))
	    return "OBS_VALUE DOUBLE PRECISION";

	
	if (component.getConceptId().equals("OBS_PRE_BREAK"))
	    return "OBS_PRE_BREAK DOUBLE PRECISION";


	StringBuffer definition = new StringBuffer(component.getConceptId());

	TextFormat format = null;
	  
	try {
	    format = TextFormat.parse(component.getFormat());
	}
	catch (ParseException e) {
	    componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
				       "getColumnDefinition",
				       "Error in parsing format: " + e);
	    throw new IllegalArgumentException("Error in parsing format: " + e);
	}

	if (component.isCoded()) {
	    definition.append(" VARCHAR");
	}
	else
	    if (format.isVariableLength())
		definition.append(" VARCHAR");
	    else
		definition.append(" CHAR");
	
	definition.append("(" + format.getReferenceLength() + ")");
	
	return definition.toString();
    }

    /** Returns the SQL-constraint of a key-column.
     */
    public String getColumnConstraint(KeyFamilyComponent component) {

	StringBuffer check = new StringBuffer();

	if (component.isCoded()) {
	    check.append(
		 "FOREIGN KEY (" + component.getConceptId() + ")" 
		 + " REFERENCES " + component.getCodeListId()
	     );

	    /* Foreign key logic is handled differently... 
	     */
	    if (currentSQLSyntax == 1) {
		if (component.isKeyStructureDimension()) {
		    check.append(" MATCH FULL"); 
		    /* FK logic: all components must not be null */
		}
		else {
		    check.append(" MATCH PARTIAL"); 
		    /* FK logic: components may be null */
		}
	    }
	}

	return(check.toString());
    }

    /** Returns standardized SQL name of DateTime data type.
     */
    public String getDateTimeDataType() {

	if (currentSQLSyntax == 2)
	    return "DATE";
	else
	    return "TIMESTAMP";
    }

}
