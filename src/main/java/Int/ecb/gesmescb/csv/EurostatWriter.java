package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.edifact.RegularIntervalFormat;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.FieldPosition;
import java.text.ParseException;
import java.util.Iterator;

/** Write TimeSeries and other messagees to a ASCII file in the Eurostat format.
*/
public class EurostatWriter
extends GESMESCBEventListenerAdapter
implements Named, DataListener, GESMESCBWriter
{ 
  /** Logger and parameter helper tool.
  */
  protected final ComponentHelper componentHelper;
  
  /** Output file.
  */
  private final String filename;
  /**
   * Buffered; output reaches the file only when the buffer fills or close() runs.
   */
  private final Writer writer;
  /**
   * A value other than one character only triggers a warning and is then inserted whole by
   * useSeparator.
   */
  private final String decimalSeparator;
  private boolean isDeleteMessage;
  /**
   * Number of observation cells after the period on each line, in the order value, status,
   * confidentiality, pre-break value. It is 4 unless the message's key family says otherwise.
   */
  private int arrayCellCount;
  
/** Create a new Eurostat writer.
* @param name the name of the writer for preferences and logging. If a preference

* variable named "destination" is found it provides the path to the output file 
* unless a name it passed.
* @exception IOException if the output file cannot be opened.
*/  
  public EurostatWriter(String name, String filename) throws IOException
  {
    this.componentHelper = new ComponentHelper(name, this);
    
    // An explicit filename wins over the "destination" preference. If both are null, the
    // constructor logs and throws NullPointerException.
    this.filename = (filename != null) ? filename
    				: componentHelper.getPreference("destination", null);
    if (this.filename == null) {
      String desc = "No preference variable \"destination\""
		        + " found to determine the output file.";
      componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
		                                 "EurostatWriter()", desc);
      throw new NullPointerException(desc);
    }
    // FileWriter truncates an existing file, so each new writer starts the output from empty.
    this.writer = new BufferedWriter(new FileWriter(this.filename));
    
    this.decimalSeparator = componentHelper.getPreference("decimal.separator", ".");
	if (decimalSeparator.length() != 1) {
      String desc = "Preference \"decimal.separator\" is \""
		        + decimalSeparator + "\". This is other than a single character.";
	  componentHelper.logger.log(Level.WARNING, componentHelper.logName,
				"EurostatWriter()", desc);
	}
    
    this.arrayCellCount = 4;	
    this.isDeleteMessage = false;
  }
  
/** Create a new Eurostat wrtier.
* @see #EurostatWriter(String, String)
*/
  public EurostatWriter(String name) throws IOException
  {
	this(name, null);
  }
  				   
  public String getName () { return componentHelper.name; }
	
/** Close the writer. It cannot be restarted.
*/
  public void close()
  {
    try {
      componentHelper.logger.log(Level.FINE, componentHelper.logName,
				                 "close()",
                                 "Closing");
      setActive(false);
      writer.close();
    }
    catch (IOException ioe) {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
	                               "close()", "Closing failed.", ioe);
    }
  }
/** Receive the start of an interchange.
*	@param ibs The interchange start event data.
*/
  public void handle(InterchangeBegin ibs)
  {
    componentHelper.logger.log(Level.FINE, componentHelper.logName,
                               "handle( InterchangeBegin )",
	                           "Received InterchangeBegin", ibs);
  }
/** Receive the end of an interchange.
*	@param ibe The interchange end event data.
*/
  public void handle(InterchangeEnd ibe)
  {
    componentHelper.logger.log(Level.FINE, componentHelper.logName,
                               "handle( InterchangeEnd )",
	                           "Received InterchangeEnd", ibe);
  }
  
/** Receive a message start event.
* Note that there is no facility for flush the buffer and start a
* new file; all messages go to the same file.
* @param mbs The message start event data.
*/
  public void handle(MessageBegin mbs)
  {
    componentHelper.logger.log(Level.FINE, componentHelper.logName,
                               "handle( MessageBegin )", "Received MessageBegin", mbs);
  
                               
    isDeleteMessage = mbs.isDeleteAction();
    if (isDeleteMessage) {
      componentHelper.logger.log(Level.WARNING, componentHelper.logName,
				"handle( MessageBegin )", "Message \"" + mbs.getMref() +
	  			"\" is a delete message and will be ignored.", mbs);
	}
    
    // Reset for every message so that one message's key family does not carry over. An empty key
    // family id keeps all four cells.
    this.arrayCellCount = 4;	
    if (! "".equals(mbs.getKeyFamilyId())) {
      Metabase metabase = Metabase.getMetabase();
      String maintenanceAgencyId = mbs.getMaintenanceAgencyId();
      MaintenanceAgency maintenanceAgency = metabase.getMaintenanceAgency(maintenanceAgencyId);
      if (maintenanceAgency != null) {
        String keyFamilyId = mbs.getKeyFamilyId();
        KeyFamily keyFamily = maintenanceAgency.getKeyFamily(keyFamilyId);
	      if (keyFamily == null) {
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                               "handle( MessageBegin )",
									"Maintenance agengy " + maintenanceAgencyId
										+ " does not know key family \""
										+ keyFamilyId + "\".");
			// An unknown key family or agency closes the whole writer, not just this message.
			// Every later write then fails with IOException and is logged.
			close();
		  }
		  else {
		    this.arrayCellCount = keyFamily.getArrayCellCount();
		  }	
	}
	else {
      componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                               "handle( MessageBegin )",
									"Unknown maintenance agengy \"" + maintenanceAgencyId
										+ "\".");
	  close();
	}    
  }
  }
  
/** Receive an end message event.
* @param mes The message end event data.
*/
  public void handle(MessageEnd mes)
  {
    componentHelper.logger.log(Level.FINE, componentHelper.logName,
                               "handle( MessageEnd )", "Received MessageEnd", mes);
  }

/** Receive a time series update or delete event.
* No check is made that there is a valid contact for the writer. This should
* have been done by the reading thread.
* @param ts the time series data.
*/
  public void handle(TimeSeries ts) 
  {
    if (isDeleteMessage) {
	  /* Deletions are not written to this file.
	  */
      componentHelper.logger.log(Level.FINER, componentHelper.logName,
    	                       "handle( TimeSeries )",
                               "Ignoring TimeSeries deletion", ts);
	}
	else {
      try {
      	componentHelper.logger.log(Level.FINER, componentHelper.logName,
                               "handle( TimeSeries )",
                               "Writing TimeSeries", ts);
		// Every key token is followed by a comma, so keyPattern ends with one and the period goes
		// directly after it.
		Iterator keys = (new KeyTokenizer(ts.getKey()));
	    StringBuffer line = new StringBuffer();
		while (keys.hasNext()) {
		  String key = (String)keys.next();
		  line.append(escapeComma(key));
		  line.append(',');
		}
		String keyPattern = line.toString();
		
	    RegularIntervalFormat format = new RegularIntervalFormat();
		// The period is parsed from the series' own period text and format. A parse failure is
		// logged and closes the writer.
		RegularInterval interval = format.parse(ts.getPeriod(), ts.getPeriodFormat());
  		FieldPosition periodPosition = new FieldPosition(3);
		
        Iterator it = ts.observationIterator();
	    Iterator periods = interval.iterator();
	    // Stops at whichever runs out first. Unlike the Essbase writer, empty observations are
	    // written as lines too.
	    while (it.hasNext() && periods.hasNext()) {
		  Observation o = (Observation)it.next();
		  RegularInterval period = (RegularInterval)periods.next();
		  
		  // The buffer is reused: it is cleared and refilled with the key prefix for each
		  // observation.
		  line.setLength(0);
		  line.append(keyPattern);
		  
		  format.format(period, line, periodPosition);
          // Cut back to the end of the field the format reports for FieldPosition(3), dropping
          // anything the format appended after that field.
          line.setLength(periodPosition.getEndIndex());
		  
		  // Cells are cumulative: a count of 2 gives value and status, and 0 or less gives only
		  // key and period. A later cell never appears without the earlier ones.
		  if (this.arrayCellCount >= 1) {
			/* 1st optional cell Value.
			*/
			line.append(',');
			line.append(escapeComma(useSeparator(o.getValue())));
		  }
		  if (this.arrayCellCount >= 2) {
  			/* 2nd optional cell Status
  			*/
	        line.append(',');
	        line.append(escapeComma(o.getStatus()));
		  }
		  if (this.arrayCellCount >= 3) {
			/* 3rd optional cell Confidentiality
			*/
			line.append(',');
			line.append(escapeComma(o.getConfidentiality()));
		  }
		
		  if (this.arrayCellCount >= 4) {
	  	    /* 4th optional cell Pre-break Value
	        */
            line.append(',');
            line.append(escapeComma(useSeparator(o.getPreBreakValue())));
		  }
		
		  line.append('\n');
	      writer.write(line.toString());
	    }
	  } catch (ParseException pe) {
      	componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                               "handle( TimeSeries )",
			 				   "Failed to parse TimeSeries period information.", pe);
		close();
      } catch (IOException ioe) {
      	componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                               "handle( TimeSeries )", "Output problem.", ioe);
		close();
	  }
	}
  }
  
/** Receive an attribute update or delete event.
* No check is made that there is a valid contact for the writer. This should
* have been done by the reading thread.
* @param a the attribute data.
*/
  public void handle(Attribute a) 
  {
    componentHelper.logger.log(Level.FINER, componentHelper.logName,
                               "handle( Attribute )",
                               "Ignoring Attribute", a);
  }
  
/** Replace the separator to suit language and user preference.
* @param value the number
* @return the number or with the given separator instead of '.'
*/
  private String useSeparator(String value)
  {
	// Only the first KEY_SEPARATOR in the value is replaced. When the preference is exactly that
	// character, the value is returned unchanged.
	if ((decimalSeparator.length() != 1)
	    || (TimeSeries.KEY_SEPARATOR != decimalSeparator.charAt(0))) {
      int offset = value.indexOf(TimeSeries.KEY_SEPARATOR);
      if (offset >= 0) {
        StringBuffer buffer = new StringBuffer(value);
        buffer.replace(offset, offset+1, decimalSeparator);
		return buffer.toString();
	  }
	}
	return value;
  }

/** Escape a value if it contains a comma.
* @param value possible value
* @return the given value or the value in quotes
*/
  private String escapeComma(String value)
  {
    // Only values containing a comma are quoted, e.g. 1,5 becomes "1,5"; all others pass
    // unchanged.
    if (value.indexOf(",") >= 0) {
      return "\"" + value + "\"";
	}
	return value;
  }
}
