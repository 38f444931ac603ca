package Int.ecb.gesmescb.util;

/**
 * Helps to name things after the package of a class.
 *
 */
public class PackageProperties {

	/**
	 * Give the package part of a fully qualified class name:
	 * &quot;a.b.c&quot; for &quot;a.b.c.Computer&quot;.
	 *
	 * @param className a fully qualified class name.
	 * @return everything before the last dot, or the empty string
	 * 	if the name has no dot.
	 */
	public static String getName(String className) {
		final int lastDot = className.lastIndexOf('.');
		return lastDot < 0 ? "" : className.substring(0, lastDot);
	}
}
