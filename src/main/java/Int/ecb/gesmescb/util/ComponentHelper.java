package Int.ecb.gesmescb.util;

import Int.ecb.logging.Logger;
import Int.ecb.prefs.Preferences;

/**
 * Remembers the instance name and ties together the log name and the preferences of a component instance.
 */
public class ComponentHelper {
	/**
	 * Remember the instance name.
	 */
	public final String name;
	/**
	 * Remember the class name.
	 */
	private final String className;
	/**
	 * Remember the class name without package plus the instance name, if applicable.
	 */
	private final String pureClassAndInstanceName;
	/**
	 * The {@link Logger Logger}
	 * for this ComponentHelper instance.
	 * It reflects a concatenation of the class name
	 * with the instance name, if applicable.
	 * The instance name is not part of the logger name, iff
	 * it is <em>null</em> or empty.
	 */
	public final Logger logger;
	/**
	 * The name for the logger.
	 */
	public final String logName;
	/**
	 * The system preferences for the component's package.
	 */
	private final Preferences systemPrefs;
	/**
	 * The user preferences for the component's package.
	 */
	private final Preferences userPrefs;
	/**
	 * Prepare the specific collaborating objects for one component instance.
	 * @param name some identification string (instance name).
	 * 	If <em>null</em> or empty, it is not included in the logger name.
	 * @param component the component it is used for;
	 * the calling class should pass 'this' as argument.
	 */
	public ComponentHelper(final String name, final Object component) {
		// null and empty names both yield no suffix, so such components share one log name and one
		// preference prefix.
		final String nameExtension = name == null || "".equals(name) ? "" : "." + name;

		this.name = name;
		this.className = component.getClass().getName();
		// Preference keys use the class name without package, while the log name below uses the
		// full class name.
		this.pureClassAndInstanceName = getPureClassName(component) + nameExtension;
		this.logName = className + nameExtension;
		// The logger is looked up by the same string that is stored in logName.
		this.logger = Logger.getLogger(className + nameExtension);
		this.systemPrefs = Preferences.systemNodeForPackage(component);
		this.userPrefs = Preferences.userNodeForPackage(component);
	} // ComponentHelper(String, Object)
	/**
	 * Pass a key (without the component specification) to find the corresponding preference.
	 * The key is prefixed with the class name without package and the instance name, if applicable.
	 * If no system preference can be found, the user preference is tried next.
	 * If this also yields no result, the provided default value is returned.
	 * @param key local part of a preference identification.
	 * @param def the default returned, if no component's preference is found for the key.
	 * @return the preference found or the fallback value, if no preference can be found.
	 * 	<em>null</em> is allowed, but not recommended.
	 */
	public String getPreference(String key, String def) {
		// For example, TestComponent named Sami with key someprop looks up
		// TestComponent.Sami.someprop.
		final String lookup = pureClassAndInstanceName + '.' + key;
		// The user lookup runs first as the default for the system lookup, so both nodes are read
		// on every call and a system value wins.
		final String value = systemPrefs.get(lookup, userPrefs.get(lookup, def));
		return value;
	} // getPreference(String, String)
	/**
	 * Give the class name of an object without the package name.
	 * If object._getClass()_._getName()_ is &quot;a.b.c.Computer&quot;
	 * and the package name is &quot;a.b.c&quot;,
	 * &quot;Computer&quot; is returned.
	 * @param obj any object to be named.
	 * @return <em>null</em> for <em>null</em> or else the substring following the package name.
	 */
	private static String getPureClassName(Object obj) {
		if (obj == null) return null;
		final String classId = obj.getClass().getName();
		final String pkgId = PackageProperties.getName(classId);
		// Assumes pkgId is a leading part of classId followed by a dot: "a.b.c" has length 5, so
		// substring(6) of "a.b.c.Computer" is "Computer".
		return classId.substring(pkgId.length() + 1);
	} // getPureClassName(Object)
} // ComponentHelper
