/*
 * Rewrites the codes inside statistical-data messages by adding or stripping configured prefixes,
 * and passes everything else on unchanged. The constructor reads numbered preference groups into a
 * map from data set id to a DecomposeToCodeConverter. Each MessageBegin then picks the converter
 * for its data set, or none, and stores it in a field that the following TimeSeries and Attribute
 * handlers read. A MessageBegin must therefore arrive before the series and attributes it governs;
 * until one does, the field is null and events pass through unconverted.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Converts the codes of time series and attributes of configured data sets by
 * adding or removing configured prefixes.
 */
public class CodeBasedConverter extends GESMESCBEventBroker
{
	/**
	 * Keys are data set ids; values are DecomposeToCodeConverter instances, one per accepted
	 * configuration index.
	 */
	private final Map conversionMap = new HashMap();
	/**
	 * Converter for the message currently being handled, or null when its data set has no
	 * conversion or it is not statistical data.
	 */
	private DecomposeToCodeConverter decomposeToCodeConverter;
	
	public CodeBasedConverter()
	{
		this("");
	}
	
	public
	CodeBasedConverter(String name)
	{
		super(name, true);

		// Indices are read from 1 upward and must be consecutive: the first index without a
		// dataSet ends the loop, so a gap hides every later group.
		for (int i = 1;; ++i) {
			String dataSetId = componentHelper.getPreference(i + ".dataSet", null);
			if (null == dataSetId) {
				break;				
			}

			String maintenanceAgencyId = componentHelper.getPreference(i
					+ ".maintenanceAgency", null);
			if (null == maintenanceAgencyId) {
				// A group missing its agency or key family is reported and also ends the loop, so
				// no later indices are read.
				complain("No maintenance agency configured for dataset "
						+ dataSetId + ".", "CodeBasedConverter()", dataSetId, 
						2);
				break;
			}
			
			String keyFamilyId = componentHelper.getPreference(i + ".keyFamily", null);
			if (null == keyFamilyId) {
				complain("No key family configured for dataset "
						+ dataSetId + ".", "CodeBasedConverter()", dataSetId, 
						2);
				break;
			}
			
			// Any value other than "true" in any letter case, including an absent one, leaves the
			// group in the non-inverse direction.
			boolean inverse = "true".equalsIgnoreCase(componentHelper
					.getPreference(i + ".inverse", "false"));

			// On a repeated data set the first group is kept; the duplicate is reported at level 1
			// if it matches the stored group exactly, otherwise at level 2.
			if (conversionMap.containsKey(dataSetId)) {
				DecomposeToCodeConverter converter = (DecomposeToCodeConverter)
						conversionMap.get(dataSetId);
				boolean isSame = maintenanceAgencyId.equals(converter
						.getMaintenanceAgencyId()) && keyFamilyId.equals(converter
								.getKeyFamilyId()) && inverse == converter.isInverse(); 
				complain("Configured data set " + dataSetId + " twice "
						+ (isSame ? "the same" : "differently") + " with indices "
						+ converter.getIndex() + " and " + i + ".", 
						"CodeBasedConverter()", dataSetId, isSame 
								? 1 : 2);
			} else
				conversionMap.put(dataSetId, new DecomposeToCodeConverter(
						componentHelper, i, maintenanceAgencyId, keyFamilyId, 
						inverse));
		}
	}

	public void handle(MessageBegin messageBegin)
	{
		String dataSetId = messageBegin.getDataSetId();
		// Structure messages and data sets without a map entry clear the current converter, so a
		// converter from an earlier message is never reused.
		boolean isConvertibleMessage = messageBegin.isStatisticalData()
				&& conversionMap.containsKey(dataSetId);
		if (isConvertibleMessage) {
			componentHelper.logger.log(Level.FINE, componentHelper.logName, 
					"handle(MessageBegin)", new StringBuffer()
					.append("Starting to convert from data set ").append(dataSetId)
					.append(".").toString());
			decomposeToCodeConverter = (DecomposeToCodeConverter) conversionMap
					.get(messageBegin.getDataSetId());
		} else {
			componentHelper.logger.log(Level.FINE, componentHelper.logName, 
					"handle(MessageBegin)", new StringBuffer()
					.append("No conversion defined for data set ").append(dataSetId)
					.append(".").toString());
			decomposeToCodeConverter = null;
		}
		
		// The MessageBegin itself is forwarded unchanged in both cases.
		dispatch(messageBegin);
	}
	
	public void handle(TimeSeries timeSeries)
	{
		componentHelper.logger.log(Level.FINER, componentHelper.logName, 
				"handle(TimeSeries)", "handling TimeSeries", timeSeries);
	    // With no converter the series goes to the superclass handler instead of being rebuilt.
	    if (null == decomposeToCodeConverter) {
	      super.handle(timeSeries);
			return;
		}
	    
		// Every observation is converted field by field, while period and period format are copied
		// as they are.
		List convertedObservations = new ArrayList();
		Iterator observations = timeSeries.observationIterator();
	    while(observations.hasNext()) {
	      Observation observation = (Observation) observations.next();
	      convertedObservations.add(decomposeToCodeConverter.convertObservation(observation));
	    }

	    // For example, with prefixes FQ_ and RA_ on the first two dimensions, key "A.B.C" becomes
	    // "FQ_A.RA_B.C".
	    dispatch(new TimeSeries(decomposeToCodeConverter.convertKey(timeSeries
				.getKey()), timeSeries.getPeriod(), timeSeries.getPeriodFormat(),
				convertedObservations));
	}
	
	public void handle(Attribute attribute)
	{
		componentHelper.logger.log(Level.FINER, componentHelper.logName, 
				"handle(Attribute)", "handling Attribute", attribute);
		if (null == decomposeToCodeConverter) {
			super.handle(attribute);
			return;
		}

		// The key is converted by dimension position, but the value is converted using the
		// attribute name as concept id, so "UNIT"/"KILO" with prefix UT_ yields "UT_KILO".
		dispatch(new Attribute(decomposeToCodeConverter.convertKey(attribute
				.getKey()), attribute.getPeriod(), attribute.getPeriodFormat(),
				attribute.getName(), decomposeToCodeConverter.convertValue(
						attribute.getName(), attribute.getValue())));
	}
}
