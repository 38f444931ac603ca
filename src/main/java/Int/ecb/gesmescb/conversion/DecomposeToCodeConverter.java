/*
 * Holds one configuration group (index, agency, key family, direction) and converts codes for it.
 * On first use, initKeyFamily looks the key family up in the Metabase and builds two lookups from
 * that index's prefix preferences: an array of converters by key dimension position and a map by
 * concept id. Components without a prefix map to null, and their codes pass through unchanged.
 * convertKey splits a key into coordinates and converts each by position, while convertValue and
 * convertObservation convert by concept id.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.KeyTokenizer;
import Int.ecb.logging.Level;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Converts keys and component values of one key family by adding or removing
 * the prefixes configured for its components.
 */
class DecomposeToCodeConverter
{
	private final int index;
	private final ComponentHelper componentHelper;
	private final String maintenanceAgencyId;
	private final String keyFamilyId;
	private final boolean isInverse;
	/**
	 * Null until initKeyFamily succeeds; a non-null value is what marks the lookups as built.
	 */
	private transient KeyFamily keyFamily;
	/**
	 * Slot i holds the converter for the key dimension at position i+1, or null.
	 */
	private transient CodeConverter[] dimensionMappings;
	private transient Map componentMappings;
	
	public DecomposeToCodeConverter(ComponentHelper componentHelper,
			int index, String maintenanceAgencyId, String keyFamilyId,
			boolean isInverse)
	{
		this.componentHelper = componentHelper;
		this.index = index;
		this.maintenanceAgencyId = maintenanceAgencyId;
		this.keyFamilyId = keyFamilyId;
		this.isInverse = isInverse;		
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public String getMaintenanceAgencyId()
	{
		return maintenanceAgencyId;
	}
	
	public String getKeyFamilyId()
	{
		return keyFamilyId;
	}
	
	public boolean isInverse()
	{
		return isInverse;
	}
	
	/**
	 * The index is zero-based and must be below the key family's key dimension count.
	 */
	public String convertCoordinate(int index, String code)
	{
		initKeyFamily();
		CodeConverter converter = dimensionMappings[index];
		return null == converter ? code : converter.convert(code);
	}

	public String convertValue(String conceptId, String code)
	{
		initKeyFamily();
		CodeConverter converter = (CodeConverter) componentMappings.get(conceptId);
		return null == converter ? code : converter.convert(code);
	}

	/**
	 * For example, "A.B.C" with prefixes on positions 1 and 2 builds "FQ_A.RA_B.C." and the
	 * trailing separator is then cut.
	 */
	public String convertKey(String key)
	{
		KeyTokenizer tokenizer = new KeyTokenizer(key);
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		while (tokenizer.hasNext()) {
			String coordinate = tokenizer.nextToken();
			buffer.append(convertCoordinate(i, coordinate));
			buffer.append(TimeSeries.KEY_SEPARATOR);
			++i;
		}

		// An empty key yields no coordinates, so there is nothing to trim and the result is empty.
		if (0 < buffer.length())
			buffer.setLength(buffer.length() - 1);
		
		return buffer.toString();
	}
	
	/**
	 * Each of the four observation fields is converted with the concept id of the matching key
	 * family component, so a prefix on OBS_CONF changes only the confidentiality.
	 */
	public Observation convertObservation(Observation observation)
	{
		initKeyFamily();
		return new Observation(convertValue(keyFamily.getObsValue()
				.getConceptId(), observation.getValue()), convertValue(
						keyFamily.getObsStatus().getConceptId(), observation
								.getStatus()), convertValue(keyFamily.getObsConf()
										.getConceptId(), observation.getConfidentiality()),
								convertValue(keyFamily.getObsPreBreak().getConceptId(),
										observation.getPreBreakValue()));
	}
	

	private void initKeyFamily()
	{
		// The lookups are built once; later calls return here.
		if (null != keyFamily)
			return;
		
		MaintenanceAgency maintenanceAgency = Metabase.getMetabase()
				.getMaintenanceAgency(maintenanceAgencyId);
		// An unknown agency or key family is logged as SEVERE and then throws, rather than letting
		// codes pass through unconverted.
		if (null == maintenanceAgency) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"CodeConverter.initKeyFamily()", "Unknown maintenance agency "
					+ maintenanceAgencyId + '.');
			throw new IllegalStateException("Unknown maintenance agency "
					+ maintenanceAgencyId + '.');
		}
		
		// keyFamily stays null when this lookup fails, so a later call retries the whole
		// initialisation.
		keyFamily = maintenanceAgency.getKeyFamily(keyFamilyId);
		if (null == keyFamily) {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
					"CodeConverter.initKeyFamily()", "Unknown key family "
					+ keyFamilyId + '.');
			throw new IllegalStateException("Unknown key family "
					+ keyFamilyId + '.');
		}
		
		dimensionMappings = new CodeConverter[keyFamily.getKeyDimensionCount()];
		componentMappings = new HashMap();
		for (Iterator i = keyFamily.componentIterator(); i.hasNext();) {
			KeyFamilyComponent component = (KeyFamilyComponent) i.next();
			// For example, index 1 and concept FREQ read preference "1.component.FREQ.prefix".
			String prefix = componentHelper.getPreference(index + ".component."
					+ component.getConceptId() + ".prefix", null);
			CodeConverter codeConverter;
			if (null == prefix) {
				componentHelper.logger.log(Level.CONFIG,
						componentHelper.logName, "CodeConverter.initKeyFamily()",
						"No conversion for key family " + keyFamilyId + " component "
								+ component.getConceptId() + '.');
				codeConverter = null;
			} else {
				componentHelper.logger.log(Level.CONFIG,
						componentHelper.logName, "CodeConverter.initKeyFamily()",
						"Configure prefix " + prefix + " for key family " + keyFamilyId
								+ " component " + component.getConceptId() + '.');
				// Inverse groups get a prefix-removing converter, the others a
				// PrefixCodeConverter.
				codeConverter = isInverse ?
						new PrefixRemoveCodeConverter(componentHelper, prefix) :
							new PrefixCodeConverter(prefix);
			}
			
			// Position numbers are one-based, hence the minus one; dimensions go into both
			// lookups, other components only into the map.
			if (component.isKeyStructureDimension())
				dimensionMappings[component.getPositionNo() - 1] = codeConverter;
			componentMappings.put(component.getConceptId(), codeConverter);
		}
	}
}
