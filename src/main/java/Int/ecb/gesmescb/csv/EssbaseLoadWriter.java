package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/** Write TimeSeries and other messagees to a ASCII file in the format accepted by EAACS.
*/
public class EssbaseLoadWriter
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
   * Buffered, so nothing reaches the file until the buffer fills or close() runs. No other method
   * here flushes it.
   */
  private final Writer writer;
  /**
   * Set by each MessageBegin and kept until the next one. Before any MessageBegin it is false, so
   * series are written.
   */
  private boolean isDeleteMessage;
  
/** Create a new Essbase load writer.
* @param name the name of the writer for preferences and logging. If a preference

* variable named "destination" is found it provides the path to the output file 
* unless a name it passed.
* @exception IOException if the output file cannot be opened.
*/  
  public EssbaseLoadWriter(String name, String filename) throws IOException
  {
    this.componentHelper = new ComponentHelper(name, this);
    
    // An explicit filename wins over the "destination" preference. If both are null, the
    // constructor logs and throws NullPointerException rather than IOException.
    this.filename = (filename != null) ? filename
    				: componentHelper.getPreference("destination", null);
    if (this.filename == null) {
      String desc = "No preference variable \"destination\""
		        + " found to determine the output file.";
      componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
		                                 "EssbaseLoadWriter()", desc);
      throw new NullPointerException(desc);
    }
    // FileWriter truncates an existing file, so each new writer starts the output from empty.
    this.writer = new BufferedWriter(new FileWriter(this.filename));
    
    this.isDeleteMessage = false;
  }
  
/** Create a new Essbase load writer.
* @see #EssbaseLoadWriter(String, String)
*/
  public EssbaseLoadWriter(String name) throws IOException
  {
	this(name, null);
  }
  				   
  public String getName () { return componentHelper.name; }
	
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
* new file as there is no concept of a message in Essbase.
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
	  /* Cannot delete out of Essbase via this file.
	  */
      componentHelper.logger.log(Level.FINER, componentHelper.logName,
    	                       "handle( TimeSeries )",
                               "Ignoring TimeSeries deletion", ts);
	}
	else {
      String key = ts.getKey();
      componentHelper.logger.log(Level.FINER, componentHelper.logName,
                               "handle( TimeSeries )",
                               "Writing TimeSeries " + key, ts);
    
      try {
        /* Order is: key dimensions, year, period, value
        */
        String commaKey = key.replace(TimeSeries.KEY_SEPARATOR, ',');
	    // For key "A.U2.C", an annual value gives the line "A,U2,C,1995,A,3.6" and a quarterly one
	    // gives "Q,EE,C,1995,Q1,4.6".
	    RegularInterval interval = ts.getInterval();
        /* Loop over the observations writing those that are not empty.
         */
        Iterator periods = interval.iterator();
        Iterator it = ts.observationIterator();
        // Stops at whichever runs out first, so surplus observations or periods are dropped
        // without a log entry.
        while (periods.hasNext() && it.hasNext()) {
           RegularInterval period = (RegularInterval)periods.next();
           Observation o = (Observation)it.next();
	       // An empty observation still uses up a period, so later values keep their dates. The
	       // gap simply leaves no line.
	       if (! o.isEmpty()) {
    	     writer.write(commaKey);
	         writer.write(',');
    	     int periodYear = period.getFirstPeriodYear();
	    	 writer.write(Integer.toString(periodYear));
	    	 writer.write(',');
	    	 // For frequency 602 only the letter is written, with no period number after it.
	    	 if (602 == period.getFrequency()) {
	    	   writer.write('A');
		     }
		     else {
	    	   // The index is zero-based, hence the +1 below: index 0 of a quarterly series is
	    	   // written "Q1".
	    	   int periodIndex = period.getFirstPeriodIndex();
	           if (608 == period.getFrequency()) {
	    	     writer.write('Q');
		       } 
		       else {
		         if (610 == period.getFrequency()) {
	    	       writer.write('M');
	           } 
		       else { 
		         if (102 == period.getFrequency()) {
	    	       writer.write('D');
		         }
		         else {
    	           // An unknown frequency is logged, but the line is still written with '?' in
    	           // place of the letter.
    	           componentHelper.logger.log(Level.SEVERE,
  									componentHelper.logName,
  									"handle( TimeSeries )",
                     				"Time series " + key
                     				+ "[" + interval + "] has a frequency"
                     				+ " which is not implemented for EAACS",
                     				ts);
		           writer.write('?');
			     }
			    }
			   }
	    	   writer.write(Integer.toString(periodIndex+1));
	  	     }
	    	 writer.write(',');
			 String value = o.getValue();
	    	 // Only a value of exactly "-" becomes "#Mi"; "-3.6" and any other string pass
	    	 // unchanged.
	    	 writer.write("-".equals(value) ? "#Mi" : value);
	    	 writer.write('\n');
	       }
	    }
	  } catch (IOException ioe) {
      	// The writer is closed on an output error, and the remaining observations of this series
      	// are not attempted.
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
}
