package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

/**
	An adapter for convenient implementation of {@link GESMESCBObjectFilter} interface.
	Extending classes can override only those methods that are of interest
*/
public abstract class GESMESCBObjectFilterAdapter implements GESMESCBObjectFilter {

	/**
	 * Protected so subclasses log through the same logger and log name as these defaults.
	 */
	protected final ComponentHelper componentHelper;	
	
	/**
		Constructor
		@param name The name of the object implementing the interface
	*/
	public GESMESCBObjectFilterAdapter(String name) {
		componentHelper = new ComponentHelper(name, this);
	}


	/**
		Always returns <b>true</b>. Log message sent.
	*/		
	public boolean accept(InterchangeBegin interchangeBegin) {
		// An accept method that is not overridden accepts everything, so a subclass rejects only
		// the types it overrides.
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "InterchangeBegin accepted.", interchangeBegin);
		return true;
	}

	/**
		Always returns <b>true</b>. Log message sent.
	*/		
	public boolean accept(MessageBegin messageBegin) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "MessageBegin accepted.", messageBegin);
		return true;
	}
	
	/**
		Always returns <b>true</b>. Log message sent.
	*/		
	public boolean accept(CodeList codeList) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "CodeList accepted.", codeList);
		return true;
	}
	
	/**
		Always returns <b>true</b>. Log message sent.
	*/		
	public boolean accept(StatisticalConcept statisticalConcept) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "StatisticalConcept accepted.", statisticalConcept);
		return true;
	}
	
	/**
		Always returns <b>true</b>. Log message sent.
	*/		
	public boolean accept(KeyFamily keyFamily) {
		componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "KeyFamily accepted.", keyFamily);
		return true;
	}
	
	/**
		Always returns <b>true</b>. Log message sent at FINEST level.
	*/		
	public boolean accept(TimeSeries timeSeries) {
		// TimeSeries and Attribute are logged at FINEST rather than FINE, so a FINE-level log
		// shows the other objects without these.
		componentHelper.logger.log(Level.FINEST, componentHelper.logName, "accept", "TimeSeries accepted.", timeSeries);
		return true;
	}

	/**
		Always returns <b>true</b>. Log message sent at FINEST level.
	*/		
	public boolean accept(Attribute attribute) {
		componentHelper.logger.log(Level.FINEST, componentHelper.logName, "accept", "Attribute accepted.", attribute);
		return true;
	}
}
