package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.edifact.RegularIntervalFormat;
import Int.ecb.gesmescb.time.FrequencyCodes;
import Int.ecb.gesmescb.time.GregorianRegularInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Maps dates between the internal representation and the XML-Schema and
 * SDMX notations of time periods, and frequencies ("dureer" codes of EDIFACT
 * code list 2151) to XML-Schema durations.
 * <p>Formatting follows the frequency set last, e.g. "2002" for annual,
 * "2002-07" for monthly and "2002-07-01" for weekly and daily periods, unless
 * a pattern has been applied afterwards. Quarters and half-years are written
 * as their first month ("2002-07") as in GESMES/TS-XML, unless a version
 * other than "sdmx" is set: then they are written as "2002-Q3" and
 * "2002-B2", or "2002-S2" for the version "sdmx21".
 * <p>Parsing accepts XML-Schema dates and date-times with or without time
 * zone and the period notations "yyyy-Qn", "yyyy-Sn", "yyyy-Bn" and
 * "yyyy-Wn", each giving the start of its period, unless a pattern has been
 * applied; then the pattern is used.
 */

public class XMLDateFormat {
   /** Map from XML-Schema durations to the EDIFACT period format codes of a
    * single period, as Strings.
    */
   public static final Map xmlDateFormatToEDI;

   /** Map from frequency codes (Integer) to XML-Schema durations.
    */
   private static final Map DURATIONS;

   static {
      final Map durations= new HashMap();
      durations.put(new Integer(FrequencyCodes.ANNUAL), "P1Y");
      durations.put(new Integer(FrequencyCodes.SEMIANNUAL), "P6M");
      durations.put(new Integer(FrequencyCodes.QUARTERLY), "P3M");
      durations.put(new Integer(FrequencyCodes.MONTHLY), "P1M");
      durations.put(new Integer(FrequencyCodes.WEEKLY), "P7D");
      durations.put(new Integer(FrequencyCodes.DAILY), "P1D");
      durations.put(new Integer(FrequencyCodes.MINUTELY), "PT1M");
      DURATIONS= Collections.unmodifiableMap(durations);

      final Map toEDI= new HashMap();
      toEDI.put("P1Y", "602");
      toEDI.put("P6M", "604");
      toEDI.put("P3M", "608");
      toEDI.put("P1M", "610");
      toEDI.put("P7D", "616");
      toEDI.put("P1D", "102");
      toEDI.put("PT1M", "203");
      xmlDateFormatToEDI= Collections.unmodifiableMap(toEDI);
   }

   /** Calendar dates and date-times: year, then optional month, day, hours
    * and minutes, seconds, fraction and time zone.
    */
   private static final Pattern DATE_TIME= Pattern.compile(
      "(\\d{4})(?:-(\\d{2})(?:-(\\d{2})(?:T(\\d{2}):(\\d{2})"
      + "(?::(\\d{2})(?:\\.(\\d+))?)?)?)?)?(Z|[+-]\\d{2}:?\\d{2})?");

   /** Periods of a year: quarters, half-years and weeks.
    */
   private static final Pattern YEAR_PERIOD= Pattern.compile(
      "(\\d{4})-([A-Z])(\\d{1,2})");

   /** Frequency for formatting, or 0 if none is set.
    */
   private int frequency;

   /** Pattern applied, or null to go by the frequency.
    */
   private String pattern;

   /** Notation version, e.g. "sdmx21", or null if none is set.
    */
   private String version;

   /** Constructor without frequency or pattern. Formats date-times to the
    * second until either is set.
    */
   public XMLDateFormat() {
      this.frequency= 0;
      this.pattern= null;
      this.version= null;
   }

   /** Sets the notation version, which decides the notation of quarters and
    * half-years.
    */
   public void setVersion(final String version) { this.version= version; }

   /** Sets the frequency that decides the format of periods. Drops a pattern
    * applied before.
    */
   public void setFrequency(final int frequency) {
      this.frequency= frequency;
      this.pattern= null;
   }

   /** Applies a <code>SimpleDateFormat</code> pattern, which takes over from
    * the frequency for formatting and parsing until the next
    * <code>setFrequency()</code>.
    */
   public void applyPattern(final String pattern) { this.pattern= pattern; }

   /** Formats the period beginning at the given date.
    */
   public String format(final Date date) {
      if (pattern!=null) {
         return new SimpleDateFormat(pattern).format(date);
      }
      final Calendar calendar= new GregorianCalendar();
      calendar.setTime(date);
      final int month= calendar.get(Calendar.MONTH);
      switch (frequency) {
         case FrequencyCodes.ANNUAL:
            return new SimpleDateFormat("yyyy").format(date);
         case FrequencyCodes.SEMIANNUAL:
            if (!isPeriodNotation()) {
               return new SimpleDateFormat("yyyy-MM").format(date);
            }
            return new SimpleDateFormat("yyyy").format(date)
               + ("sdmx21".equals(version) ? "-S" : "-B") + (month/6 + 1);
         case FrequencyCodes.QUARTERLY:
            if (!isPeriodNotation()) {
               return new SimpleDateFormat("yyyy-MM").format(date);
            }
            return new SimpleDateFormat("yyyy").format(date) + "-Q"
               + (month/3 + 1);
         case FrequencyCodes.MONTHLY:
            return new SimpleDateFormat("yyyy-MM").format(date);
         case FrequencyCodes.WEEKLY:
         case FrequencyCodes.DAILY:
            return new SimpleDateFormat("yyyy-MM-dd").format(date);
         case FrequencyCodes.MINUTELY:
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(date);
         default:
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
      }
   }

   /** Whether quarters and half-years are written in SDMX period notation.
    */
   private boolean isPeriodNotation() {
      return version!=null && !"sdmx".equals(version);
   }

   /** Parses a date or period; see the class documentation.
    */
   public Date parse(final String text) throws ParseException {
      if (pattern!=null) {
         return new SimpleDateFormat(pattern).parse(text);
      }
      try {
         final Matcher period= YEAR_PERIOD.matcher(text);
         if (period.matches()) {
            return parsePeriod(text, Integer.parseInt(period.group(1)),
               period.group(2).charAt(0), Integer.parseInt(period.group(3)));
         }
         final Matcher dateTime= DATE_TIME.matcher(text);
         if (dateTime.matches()) {
            final Calendar calendar= createCalendar(dateTime.group(8));
            calendar.set(Calendar.YEAR, Integer.parseInt(dateTime.group(1)));
            calendar.set(Calendar.MONTH, dateTime.group(2)==null ? 0 :
               Integer.parseInt(dateTime.group(2)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, dateTime.group(3)==null ? 1 :
               Integer.parseInt(dateTime.group(3)));
            calendar.set(Calendar.HOUR_OF_DAY, dateTime.group(4)==null ? 0 :
               Integer.parseInt(dateTime.group(4)));
            calendar.set(Calendar.MINUTE, dateTime.group(5)==null ? 0 :
               Integer.parseInt(dateTime.group(5)));
            calendar.set(Calendar.SECOND, dateTime.group(6)==null ? 0 :
               Integer.parseInt(dateTime.group(6)));
            calendar.set(Calendar.MILLISECOND, dateTime.group(7)==null ? 0 :
               Integer.parseInt((dateTime.group(7) + "00").substring(0, 3)));
            return calendar.getTime();
         }
      } catch (IllegalArgumentException iae) {
         // a field out of range for the non-lenient calendar
         throw new ParseException("Invalid date \"" + text + "\": "
            + iae.getMessage(), 0);
      }
      throw new ParseException("Unparseable date \"" + text + "\".", 0);
   }

   /** Formats the period of the given frequency beginning at the date in
    * the internal (EDIFACT) notation, e.g. "20023" for the third quarter of
    * 2002.
    */
   public String formatDateToInternalFormat(final int frequency,
         final Date date) {
      final String timePeriod= new RegularIntervalFormat().format(
         new GregorianRegularInterval(frequency, date, 1));
      return timePeriod.substring(0, timePeriod.indexOf(':'));
   }

   /** Maps a frequency to its XML-Schema duration, e.g. 602 to "P1Y".
    * Returns null for an unknown frequency.
    */
   public static String formatDuration(final int frequency) {
      return (String)DURATIONS.get(new Integer(frequency));
   }

   /** Maps an XML-Schema duration to its frequency, e.g. "P1Y" to 602.
    */
   public static int parseDuration(final String duration) throws
         ParseException {
      final String code= (String)xmlDateFormatToEDI.get(duration);
      if (code==null) {
         throw new ParseException("Unknown duration \"" + duration + "\".", 0);
      }
      return Integer.parseInt(code);
   }

   /** Computes the start of a quarter, half-year or week. A week is counted
    * from the Sunday on or before the first of January.
    */
   private static Date parsePeriod(final String text, final int year,
         final char type, final int number) throws ParseException {
      final Calendar calendar= createCalendar(null);
      calendar.set(year, Calendar.JANUARY, 1);
      switch (type) {
         case 'Q':
            if (number<1 || number>4) break;
            calendar.set(Calendar.MONTH, (number - 1)*3);
            return calendar.getTime();
         case 'S':
         case 'B':
            if (number<1 || number>2) break;
            calendar.set(Calendar.MONTH, (number - 1)*6);
            return calendar.getTime();
         case 'W':
            if (number<1 || number>53) break;
            calendar.add(Calendar.DAY_OF_MONTH,
               Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK)
               + (number - 1)*7);
            return calendar.getTime();
         default:
            break;
      }
      throw new ParseException("Invalid period \"" + text + "\".", 5);
   }

   /** Creates a cleared, non-lenient calendar in the given XML-Schema time
    * zone ("Z", "+01:00", "-0500") or in the default one if null.
    */
   private static Calendar createCalendar(final String zone) {
      final TimeZone timeZone;
      if (zone==null) {
         timeZone= TimeZone.getDefault();
      } else if ("Z".equals(zone)) {
         timeZone= TimeZone.getTimeZone("GMT");
      } else {
         timeZone= TimeZone.getTimeZone("GMT" + zone);
      }
      final Calendar calendar= new GregorianCalendar(timeZone);
      calendar.setLenient(false);
      calendar.clear();
      return calendar;
   }
}
