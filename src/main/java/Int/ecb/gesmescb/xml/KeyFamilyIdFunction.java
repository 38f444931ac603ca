package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

/**
 * Template function that returns the Key Family ID.
 */
class KeyFamilyIdFunction implements KeyFamilyURIMapping.Function {
	
	/**
	 * Creates a new instance of <code>KeyFamilyIdFunction</code>.
	 */
	public KeyFamilyIdFunction() {}

	/**
	 * Work horse.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @return Key family ID.
	 */
	public String expand(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily) {
		
		// Unlike kfidx() and kfidv(), this returns the id as stored, with its case, agency prefix
		// and version digits kept.
		return keyFamily.getId();
	
	}

}
