package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;

/**
 * Template function that extracts the Key Family ID implicit in its namespace.
 * For some Key Families, the Maintenance Agency code is included in the Key
 * Family ID.
 */
class KeyFamilyIdExtractFunction implements KeyFamilyURIMapping.Function {
	
	/**
	 * Creates a new instance of <code>KeyFamilyIdExtractFunction</code>.
	 */
	public KeyFamilyIdExtractFunction(final boolean versioning) {
		
		this.versioning = versioning;
		
		}

	/**
	 * Whether a trailing version number is appended as a separate path part.
	 */
	private final boolean versioning;

	/**
	 * Work horse.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @return Lower-case Key Family ID without Maintenance Agency prefix,
	 * optionally followed by "/" and the version number.
	 */
	public String expand(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily) {
		
		// Example: with agency "ECB" and id "ECB_KF_1", the prefix and "_" are skipped (start 4).
		// The trailing digits start at 7 and the "_" before them is trimmed (end 6). The result is
		// "kf", or "kf/1" when versioning.
		final String kfId = keyFamily.getId().toLowerCase();
		int idStart = 0;
		// The prefix match ignores case and applies only at the very start of the id.
		if (kfId.startsWith(maintenanceAgencyId.toLowerCase()))
			idStart = maintenanceAgencyId.length();
		while (idStart < kfId.length()
				&& 0 <= "_-".indexOf(kfId.charAt(idStart)))
			idStart++;
		
		// Only a trailing run of digits counts as a version. With none, verStart ends at the
		// length and no "/" part is added.
		int verStart = kfId.length();
		while (0 <= --verStart) {
			final char c = kfId.charAt(verStart);
			if (!Character.isDigit(c)) {
				break;
			}
		}
		verStart++;
		
		int idEnd = verStart;
		while (idStart <= --idEnd
				&& 0 <= "_-".indexOf(kfId.charAt(idEnd)))
			continue;
		idEnd++;
		
		final String idx = kfId.substring(idStart, idEnd);
		final String ver;
		if (versioning && verStart != kfId.length()) {
			ver = new StringBuffer().append(idx).append("/").
				append(kfId.substring(verStart)).toString();
		} else {
			ver = idx;
		}
		return ver;
	
	}

}
