package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

import java.text.SimpleDateFormat;

/**
 * Template function that returns the version date of the Key Family.
 */
class VersionDateFunction implements KeyFamilyURIMapping.Function {
	
	/**
	 * Creates a new instance of <code>VersionDateFunction</code>.
	 */
	public VersionDateFunction() {}

	/**
	 * Work horse.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @return Version date of the Key Family as "yyyy-MM-dd", e.g. "2003-11-12".
	 */
	public String expand(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily) {
		
		// A new format per call, because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd").format(keyFamily.getVersionDate());
	
	}

}
