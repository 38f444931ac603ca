/*
 * Rewrites a timestamp of the form yyyy-MM-ddTHH:mm:ss with an optional zone suffix into the same
 * date and time followed by a signed hour and minute offset. normalize splits off the suffix with
 * fullPattern, then tries it as a numeric offset, a single military letter or one of five zone
 * names, and demilitarize and fourDigitize build the offset for letters. The patterns, letter
 * bounds and logger are static fields set only in getInstance, so normalize works only after that
 * has run. Unreadable input yields null and a SEVERE log entry.
 */
package Int.ecb.gesmescb.time;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeZoneUtil {

	/**
	 * Format name selecting an offset with no colon, such as +0100; this is the default.
	 */
	public static final String RFC822 = "RFC822";

	public static final String ISO8601 = "ISO8601";

	private static ComponentHelper componentHelper;

	private static TimeZoneUtil instance;

	private static Pattern fullPattern;

	private static Pattern rfc822Pattern;

	private static Pattern militaryPattern;

	private static Pattern lousyPattern;

	private static Character A;

	private static Character J;

	private static Character M;

	private static Character Y;

	private static Character Z;

	public static TimeZoneUtil getInstance() {
		if (null == instance) {
			instance = new TimeZoneUtil();
			// The helper supplies the logger and log name used for every error in normalize.
			componentHelper = new ComponentHelper("", instance);
			fullPattern = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(.*)$");
			// A sign and two hour digits, an optional colon, then two minute digits; values are
			// not range checked, so +43:21 is accepted.
			rfc822Pattern = Pattern.compile("^([+-]\\d{2}):?(\\d{2})$");
			// One letter from A to Z except J.
			militaryPattern = Pattern.compile("^[A-IK-Z]$");
			// With matches() the whole suffix must equal one of the five names.
			lousyPattern = Pattern.compile("^GMT|UTC|CET|EET|MSK$");
			A = new Character('A');
			J = new Character('J');
			M = new Character('M');
			Y = new Character('Y');
			Z = new Character('Z');
		}
		return instance;
	}

	public String normalize(String inputDateString) {
		return normalize(inputDateString, RFC822);
	}

	public String normalize(String inputDateString, String format) {
		String separator = "";
		if (RFC822.equals(format)) {
			separator = "";
		} else if (ISO8601.equals(format)) {
			separator = ":";
		} else {
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "normalize",
					new StringBuffer().append("Unknown Format \"").append(format).append(
							"\". Only RFC822 and ISO8601 are allowed.\n").toString());
		}
		Matcher fullMatcher = this.fullPattern.matcher(inputDateString);
		String returnString = inputDateString;
		if (fullMatcher.matches()) {
			String dateString = fullMatcher.group(1);
			String timeZoneString = fullMatcher.group(2);
			// A missing suffix is treated as UTC, giving +0000 or +00:00.
			if ("".equals(timeZoneString)) {
				returnString = new StringBuffer().append(dateString).append("+00").append(separator)
						.append("00").toString();
			} else {
				Matcher rfc822Matcher = this.rfc822Pattern.matcher(timeZoneString);
				Matcher militaryMatcher = this.militaryPattern.matcher(timeZoneString);
				Matcher lousyMatcher = this.lousyPattern.matcher(timeZoneString);
				// Numeric offsets are rebuilt from their hour and minute groups, so a colon is
				// dropped or added to suit the format: +01:00 becomes +0100 under RFC822.
				if (rfc822Matcher.matches()) {
					returnString = new StringBuffer().append(dateString)
							.append(rfc822Matcher.group(1)).append(separator).append(
									rfc822Matcher.group(2)).toString();
				} else if (militaryMatcher.matches()) {
					timeZoneString = demilitarize(new Character(timeZoneString.charAt(0)),
							separator);
					returnString = new StringBuffer().append(dateString).append(timeZoneString)
							.toString();
				} else if (lousyMatcher.matches()) {
					if ("GMT".equals(timeZoneString) || "UTC".equals(timeZoneString)) {
						returnString = new StringBuffer().append(dateString).append("+00").append(
								separator).append("00").toString();
					} else if ("CET".equals(timeZoneString)) {
						returnString = new StringBuffer().append(dateString).append("+01").append(
								separator).append("00").toString();
					} else if ("EET".equals(timeZoneString)) {
						returnString = new StringBuffer().append(dateString).append("+02").append(
								separator).append("00").toString();
					} else if ("MSK".equals(timeZoneString)) {
						returnString = new StringBuffer().append(dateString).append("+03").append(
								separator).append("00").toString();
					} else {
						returnString = null;
						componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
								"normalize", new StringBuffer().append("TimeZoneString \"").append(
										timeZoneString).append("\" accepted by ").append(
										"ill defined lousyPattern.").toString());
					}
				} else {
					returnString = null;
					componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "normalize",
							new StringBuffer().append("Unknown TimeZoneString \"").append(
									timeZoneString).append("\"").toString());
				}
			}
		} else {
			returnString = null;
			componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "normalize",
					new StringBuffer().append("Unreadable inputDateString \"").append(
							inputDateString).append("\"").toString());
		}
		return returnString;
	}

	@SuppressWarnings("boxing")
	private String demilitarize(Character zone, String separator) {
		if (zone < J) {
			return new StringBuffer().append("+").append(
					fourDigitize(zone - A + 1, separator)).toString();
		} else if (zone <= M) {
			return new StringBuffer().append("+").append(fourDigitize(zone - A, separator))
					.toString();
		} else if (zone <= Y) {
			return new StringBuffer().append("-").append(fourDigitize(zone - M, separator))
					.toString();
		} else if (zone.charValue() == Z.charValue()) {
			return new StringBuffer().append("+00").append(separator).append("00").toString();
		} else {
			return null;
		}
	}

	/**
	 * Left-pads n to two digits by taking as many zeros from the mask as n lacks (9 gives 09),
	 * then appends the separator and 00 minutes. n must have one or two digits, as the values 1 to
	 * 12 from demilitarize do.
	 */
	private String fourDigitize(int n, String separator) {
		String mask = "00";
		String ds = Integer.toString(n);
		return new StringBuffer().append(mask.substring(0, mask.length() - ds.length())).append(ds)
				.append(separator).append("00").toString();
	}
}
