package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Singleton for KeyFamily URI mapping.
 * Works with the "uri.<i>MAC</i>" preferences.
 * @see #FUNCTIONS
 */
public class KeyFamilyURIMapping {

	/**
	 * Singleton instance.
	 */
	private static KeyFamilyURIMapping mapping;
	
	/**
	 * Map of functions.
	 * The keys of the map are function names (case-sensitive!).
	 * The values are expansion functions, instances of the
	 * {@link KeyFamilyURIMapping.Function} interface.
	 */
	protected static final Map FUNCTIONS;
	static {
		
		// Names are matched exactly against the letters before "()" in a template, so they must be
		// letters only and match case. An unknown name is logged and expands to nothing.
		FUNCTIONS = new HashMap();
		FUNCTIONS.put("date", new VersionDateFunction());
		FUNCTIONS.put("kfid", new KeyFamilyIdFunction());
		// kfidv keeps a trailing version number as "/n"; kfidx drops it.
		FUNCTIONS.put("kfidv", new KeyFamilyIdExtractFunction(true));
		FUNCTIONS.put("kfidx", new KeyFamilyIdExtractFunction(false));
	
	}

	/**
	 * Initializes this singleton instance.
	 */
	protected KeyFamilyURIMapping() {
		super();
		componentHelper = new ComponentHelper("", this);
	}
	
	/**
	 * Singleton internal utility component.
	 */
	protected final ComponentHelper componentHelper;

	/**
	 * Retrieves the singleton instance.
	 * @return The Key Family namespace URI mapping singleton.
	 */
	public static synchronized KeyFamilyURIMapping getInstance() {
		
		// Synchronized so concurrent first calls create only one instance.
		if (mapping == null) {
			mapping = new KeyFamilyURIMapping();
		}
		return mapping;
	
	}
	
	/**
	 * Key family namespace retrieval.
	 * Supports deprecated preferences format too.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @return The namespace of this Key Family.
	 */
	public String xmlns(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily) {
		
		// Lookup order: the deprecated per-Key-Family URI, then the deprecated per-agency base,
		// then the SDMX URN flag, then the namespace setting. An earlier step wins even when later
		// settings exist.
		String kfPreferenceDeprecated =
			"uri." + maintenanceAgencyId
			+ "." + keyFamily.getId();
		String kfURI =
			componentHelper.getPreference(kfPreferenceDeprecated, null);
		// This value is returned verbatim; function markers in it are not expanded.
		if (kfURI != null) {
			componentHelper.logger.log(Level.WARNING,
				componentHelper.logName,
				"xmlns()",
				new StringBuffer().
				append("Deprecated preference \"").
				append(kfPreferenceDeprecated).
				append("\" should be replaced by a namespace preference.").
				toString());
			return kfURI;
		}
		
		final String maPreferenceDeprecated =
			"uri." + maintenanceAgencyId;
		kfURI = componentHelper.
			getPreference(maPreferenceDeprecated, null);
		if (kfURI != null) {
			componentHelper.logger.log(Level.WARNING,
				componentHelper.logName,
				"xmlns()",
				new StringBuffer().
				append("Deprecated preference \"").
				append(maPreferenceDeprecated).
				append("\" should be replaced by a namespace preference.").
				toString());
			// Trailing separators are stripped so the last path segment can be tested. Example:
			// "a/b/123/" gives "a/b/123/kfidx()", because "123" counts as a version date, while
			// "a/b" gives "a/b/date()/kfidx()".
			while (kfURI.endsWith("/") || kfURI.endsWith("\\")) {
				kfURI = kfURI.substring(0, kfURI.length() - 1);
			}
			// check for version date part
			// must be digits, dash, or T
			final int lastPortion = kfURI.lastIndexOf('/');
			// Only a last segment made solely of digits, '-' or 'T' counts as a version date. A
			// URI without '/' always gets date().
			boolean hasVersionDate = false;
			if (0 <= lastPortion) {
				final int length = kfURI.length();
				for (int i = lastPortion + 1; i < length; i++) {
					hasVersionDate = true;
					final char c = kfURI.charAt(i);
					if (!(Character.isDigit(c) || c == '-' || c == 'T')) {
						hasVersionDate = false;
						break;
					}
				}
			}
			if (!hasVersionDate) {
				kfURI = kfURI + "/date()";
			}
			kfURI = kfURI
				+ "/kfidx()";
			return expand(maintenanceAgencyId, keyFamily, kfURI);
		}
		
		final boolean useSDMXNamingConventions =
			componentHelper.
				getPreference("useSDMXNamingConventions", "false").
				equalsIgnoreCase("true");
		// Any value other than "true", ignoring case, leaves the flag off. The URN is built
		// without template expansion.
		if (useSDMXNamingConventions) {
			return new StringBuffer().
				append("urn:sdmx:org.sdmx.infomodel.keyfamily.KeyFamily=").
				append(maintenanceAgencyId).append(":").
				append(keyFamily.getId()).toString();
		}
		
		// Returns null when neither namespace setting exists.
		return expand(maintenanceAgencyId, keyFamily, getSetting(
			maintenanceAgencyId, keyFamily, "namespace", Level.SEVERE));
	
	}
	
	/**
	 * Returns the DTD URL of the namespace setting.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @return The optional external DTD URL, if defined.
	 */
	public String dtd(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily) {
		
		// This accessor, schemaLocation() and stylesheet() return null when no setting exists,
		// because expand() passes null through.
		return expand(maintenanceAgencyId, keyFamily,
			getSetting(maintenanceAgencyId, keyFamily, "dtd", Level.FINE));
	
	}
	
	/**
	 * Returns the Schema URL of the namespace setting.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @return The optional external Schema URL, if defined.
	 */
	public String schemaLocation(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily) {
		
		return expand(maintenanceAgencyId, keyFamily,
			getSetting(maintenanceAgencyId, keyFamily, "schema", Level.FINE));
	
	}
	
	/**
	 * Returns the StyleSheet of the namespace setting.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @return The optional custom stylesheet, if defined.
	 */
	public String stylesheet(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily) {
		
		return expand(maintenanceAgencyId, keyFamily,
			getSetting(maintenanceAgencyId, keyFamily, "stylesheet", Level.FINE));
	
	}
	
	/**
	 * Interface for URI function templates (for xmlns() and schemaLocation()).
	 */
	interface Function {
		
		/**
		 * Proxy function called at template expansion replacing the
		 * <code><i>name</i>()</code> marker.
		 * @param maintenanceAgencyId The Maintenance Agency code of
		 * the Key Family.
		 * @param keyFamily The Key Family instance of this message.
		 * @return The value of the expansion function.
		 */
		public String expand(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily);
		
		}

	/**
	 * The result of a reverse namespace lookup.
	 */
	public interface LookupResult {
		
		/**
		 * Gets the Maintenance Agency ID.
		 * @return The Maintenance Agency ID.
		 */
		public String getMaintenanceAgencyId();
		
		/**
		 * Gets the Key Family instance of this message.
		 * @return The Key Family instance of this message.
		 */
		public KeyFamily getKeyFamily();
		
		}

	/**
	 * Looks up the Key Family belonging to a given namespace.
	 * The <code>remove()</code> method works when a Maintenance Agency and a
	 * Key Family have already been identified.
	 * @param xmlns the XML Namespace to look up.
	 * @return An iterator of <code>LookupResult</code> objects.
	 * @see KeyFamilyURIMapping.LookupResult
	 * @see Iterator#remove()
	 */
	public Iterator lookup(final String xmlns) {
		// Each call starts a fresh walk over the Metabase. Matches are found lazily as the
		// iterator advances.
		return new LookupIterator(this, xmlns);
	}
	
	/**
	 * Gets the value for a Maintenance Agency + Key Family + key set.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @param setting The part of the settings path beyond the Maintenance
	 * Agency, the Key Family, and the preference class name.
	 * @param ifFails Level to log message if the value is missing.
	 * @return The current setting or null, if missing.
	 */
	private String getSetting(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily,
			final String setting,
			final Level ifFails) {
		
		/* 1. Before anything else: named specifically */
		final String kfPreference =
			maintenanceAgencyId + "." + keyFamily.getId() + "." + setting;
		// A setting for the exact Key Family wins over the agency wildcard, e.g.
		// "ECB.KF.namespace" before "ECB.*.namespace".
		String value = componentHelper.getPreference(kfPreference, null);
		if (value != null) {
			componentHelper.logger.log(Level.FINE,
				componentHelper.logName,
				"getSetting()",
				new StringBuffer().
				append("Found preference \"").
				append(kfPreference).
				append("\" value \"").
				append(value).append("\".").
				toString());
			return value;
		}
		
		/* 2. As generic for all others */
		final String maPreference =
			maintenanceAgencyId + ".*" + "." + setting;
		String maValue = componentHelper.getPreference(maPreference, null);
		if (maValue != null) {
			componentHelper.logger.log(Level.FINE,
				componentHelper.logName,
				"getSetting()",
				new StringBuffer().
				append("Found preference \"").
				append(maPreference).
				append("\" value \"").
				append(maValue).append("\".").
				toString());
			return maValue;
		}
		
		return null;
	
	}
	
	/**
	 * Template expansion for XML namespace preferences.
	 * @param maintenanceAgencyId The Maintenance Agency code of the Key Family.
	 * @param keyFamily The Key Family instance of this message.
	 * @param template Template with placeholders for the expansion functions.
	 * Add the marker <code><i>name</i>()</code> to the template where the value
	 * of the corresponding expansion function is required.
	 * @return The expanded template, or null if the template is null.
	 */
	private String expand(
			final String maintenanceAgencyId,
			final KeyFamily keyFamily,
			final String template) {
		
		if (template == null) {
			return null;
		}
		
		final StringBuffer buffer = new StringBuffer();
		char c;
		String token;
		
		int tokenLength = 0; // number of letters in the current token
		Function function;
		// Letters accumulate in a token, and any other character ends it. "(" makes the token a
		// function name and skips the next character, expected to be ")"; any other character is
		// copied after the token. Example: "a/date()/kfidx()" yields "a/", the date value, "/",
		// then the kfidx value.
		for (int i = 0; i < template.length(); i++) {
			c = template.charAt(i);
			if (Character.isLetter(c)) {
				tokenLength++;
				continue;
			} else {
				token = template.substring(i - tokenLength, i);
				tokenLength = 0;
				if (c == '(') {
					i++;
					if (i >= template.length() || template.charAt(i) != ')') {
						componentHelper.logger.log(Level.SEVERE,
							componentHelper.logName,
							"expand()",
							new StringBuffer().
							append("Preference setting \"").
							append(template).
							append("\" is invalid at position ").
							append(i).append(".").
							toString());
					}
					function = (Function) FUNCTIONS.get(token);
					if (function != null) {
						buffer.append(function.expand(maintenanceAgencyId, keyFamily));
					} else {
						componentHelper.logger.log(Level.SEVERE,
							componentHelper.logName,
							"expand()",
							new StringBuffer().
							append("Preference setting \"").
							append(template).
							append("\" uses unknown function \"").
							append(token).
							append("\" at position ").
							append(i).append(".").
							toString());
					}
				} else {
					buffer.append(token);
					buffer.append(c);
				}
			}
		}
		// Flushes letters at the end of the template that no non-letter closed.
		token = template.substring(template.length() - tokenLength);
		buffer.append(token);
		
		return buffer.toString();
	
	}

}
