package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataCollector;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * This filter removes attributes specific for observations already stored
 * in the DataCollector.
 */
public class ObsLevelAttributeFilter implements GESMESCBObjectFilter {

	protected final ComponentHelper componentHelper;
	/**
	 * Used as a sorted set of attribute names; the values are always null and only containsKey is
	 * consulted.
	 */
	private final TreeMap rejectedNamesMap;
	private final DataCollector dataCollector;
	private final boolean useDataCollector;
	private final boolean waitForMessageEnd;

	/**
	 * The constructor of the filter.
	 * @param pIdentifier the identifier used for the retrieval
	 * of the property preferences.
	 */
	public ObsLevelAttributeFilter(String pIdentifier) {

		componentHelper = new ComponentHelper(pIdentifier, this);

		rejectedNamesMap = new TreeMap();

		// Reads ignoredAttributes.1, .2, ... and stops at the first missing index. If .2 is
		// absent, .3 is never read.
		for (int i = 0; true;) {
			String preferenceString =
				componentHelper.getPreference(
					"ignoredAttributes." + (++i),
					null);

			if (preferenceString == null) {
				break;
			}

			rejectedNamesMap.put(preferenceString, null);
		}

		// Only "true", in any case, enables a flag. waitForMessageEnd defaults to false and
		// useDataCollector to true.
		waitForMessageEnd =
			componentHelper
				.getPreference("waitForMessageEnd", "false")
				.equalsIgnoreCase("true");
		useDataCollector =
			componentHelper
				.getPreference("useDataCollector", "true")
				.equalsIgnoreCase("true");

		// The tests fill the collector obtained the same way, and this filter sees that data, so
		// it is shared state.
		dataCollector = DataCollector.getDataCollector();
	}

	/**
	 * The default constructor calls the
	 * constructor passing the identifier equal to "".
	 */
	public ObsLevelAttributeFilter() {
		this("");
	}

	/**
	 * Method accept.
	 *
	 * @param pInterchangeBegin is an instance of InterchangeBegin.
	 * @return boolean is equal to true if the representation
	 * instance is NOT discarded.
	 *@see GESMESCBObjectFilter#accept(InterchangeBegin)
	 */
	public boolean accept(InterchangeBegin pInterchangeBegin) {

		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"accept",
			"InterchangeBegin accepted.",
			pInterchangeBegin);

		return true;
	}

	/**
	 * Method accept.
	 *
	 * @param pMessageBegin is an instance of MessageBegin.
	 * @return boolean is equal to true if the representation
	 * instance is NOT discarded.
	 *@see GESMESCBObjectFilter#accept(MessageBegin)
	 */
	public boolean accept(MessageBegin pMessageBegin) {

		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"accept",
			"MessageBegin accepted.",
			pMessageBegin);

		return true;
	}

	/**
	 * Method accept.
	 *
	 * @param pCodeList is an instance of CodeList.
	 * @return boolean is equal to true if the representation
	 * instance is NOT discarded.
	 *@see GESMESCBObjectFilter#accept(CodeList)
	 */
	public boolean accept(CodeList pCodeList) {

		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"accept",
			"CodeList accepted.",
			pCodeList);

		return true;
	}

	/**
	 * Method accept.
	 *
	 * @param pStatisticalConcept is an instance of StatisticalConcept.
	 * @return boolean is equal to true if the representation
	 * instance is NOT discarded.
	 *@see GESMESCBObjectFilter#accept(StatisticalConcept)
	 */
	public boolean accept(StatisticalConcept pStatisticalConcept) {

		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"accept",
			"StatisticalConcept accepted.",
			pStatisticalConcept);

		return true;
	}

	/**
	 * Method accept.
	 *
	 * @param pKeyFamily is an instance of KeyFamily.
	 * @return boolean is equal to true if the representation
	 * instance is NOT discarded.
	 *@see GESMESCBObjectFilter#accept(KeyFamily)
	 */
	public boolean accept(KeyFamily pKeyFamily) {

		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"accept",
			"KeyFamily accepted.",
			pKeyFamily);

		return true;
	}

	/**
	 * Method accept.
	 *
	 * @param pTimeSeries is an instance of TimeSeries.
	 * @return boolean is equal to true if the representation
	 * instance is NOT discarded.
	 *@see GESMESCBObjectFilter#accept(TimeSeries)
	 */
	public boolean accept(TimeSeries pTimeSeries) {

		componentHelper.logger.log(
			Level.FINEST,
			componentHelper.logName,
			"accept",
			"TimeSeries accepted.",
			pTimeSeries);

		return true;
	}

	/**
	 * Method accept. The decision is based on the list
	 * of ignored attributes and on the observations
	 * already stored in the DataCollector.
	 *
	 * @param pAttribute is an instance of Attribute.
	 * @return boolean is equal to true if the representation
	 * instance is NOT discarded.
	 *@see GESMESCBObjectFilter#accept(Attribute)
	 */
	public boolean accept(Attribute pAttribute) {

		// With waitForMessageEnd every attribute is rejected, before the ignored names or the
		// collector are looked at.
		if (waitForMessageEnd) {
			return false;
		}
		
		// Ignored names are rejected even when the collector holds no matching series.
		if (rejectedNamesMap.containsKey(pAttribute.getName())) {
			return false;
		}
		
		if (!useDataCollector) {
			return true;
		}
		
		RegularInterval ri = pAttribute.getInterval();
		
		// An attribute without an interval is passed on, whatever the collector holds.
		if (ri == null) {
			return true;
		}
		
		String key = pAttribute.getKey();
		
		if (!dataCollector.hasTimeSeries(key)) {
			return true;
		}
		
		// Accepts as soon as one period of the attribute has no stored observation. Rejects only
		// when every period is covered, and also when the interval yields no periods.
		Iterator rit = ri.iterator();
		
		while (rit.hasNext()) {
			
			RegularInterval rib = (RegularInterval) rit.next();
			
			boolean found = dataCollector.hasObservation(key, rib);
			
			if (!found) {
				
				componentHelper.logger.log(
						Level.FINEST,
						componentHelper.logName,
						"accept",
						"Attribute accepted.",
						pAttribute);

				return true;
			}
		}
		
		componentHelper.logger.log(
				Level.FINEST,
				componentHelper.logName,
				"accept",
				"Attribute rejected.",
				pAttribute);

		return false;
	}
}
