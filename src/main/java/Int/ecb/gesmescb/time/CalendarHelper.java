package Int.ecb.gesmescb.time;

import Int.ecb.gesmescb.util.PackageProperties;
import Int.ecb.logging.Level;
import Int.ecb.logging.Logger;
import Int.ecb.prefs.Preferences;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
* Convenient helper class for Calendar instances.
* 
* @noinstantiate
*/
public class CalendarHelper {

	/**
	 * Read once, when the class is initialised. Later changes to the preference have no effect on
	 * this class.
	 */
	private static final boolean USE_LENIENT;
	static Class abstractRegularIntervalClass;
	static {
		final String packageKey =
			PackageProperties.getName(
				(	abstractRegularIntervalClass == null
				?	abstractRegularIntervalClass =
						loadClass(
							"Int.ecb.gesmescb.time.AbstractRegularInterval"
						)
				:	abstractRegularIntervalClass
				).getName()
			);

		final Logger logger = Logger.getLogger( packageKey );

		final Preferences prefs = Preferences.userRoot().node( packageKey );
		final Preferences globalPrefs =
			Preferences.systemRoot().node( packageKey );

		// The system preference wins. The user preference only supplies its default, and "false"
		// applies when neither is set.
		final String useLenientProperty =
			globalPrefs.get(
				"useLenient",
				prefs.get( "useLenient", "false" )
			);
		// Any value other than "true", in any letter case, means non-lenient.
		USE_LENIENT = "true".equalsIgnoreCase( useLenientProperty );

		// Logged at CONFIG only when leniency is on. The default case is logged at FINE.
		logger.log(
			(USE_LENIENT)
				?	Level.CONFIG
				:	Level.FINE,
			"AbstractRegularInterval",
			"static initialiser",
			"Using lenient calendars: " + USE_LENIENT
		);
	}
	
	/**
	 * Only static members; never instantiated.
	 */
	private CalendarHelper() {
	}

	/**
	* Creates a initially set up calendar that matches
	* with the borderline conditions in date intervals (ISO) as such:
	* <ul>
	* <li>lenient only if configured by the "useLenient" preference
	* (non lenient by default)</li>
	* <li>Monday always first day of week</li>
	* <li>first week of year needs to have at least four days</li>
	* <li>all fields cleared</li>
	* </ul>
	*
	* @return a calendar initialised as described above
	*/
	public static Calendar createISOCalendar() {
		// Uses the default time zone and locale.
		final Calendar cal = new GregorianCalendar();

		cal.setFirstDayOfWeek( Calendar.MONDAY );
		cal.setMinimalDaysInFirstWeek( 4 );

		cal.setLenient( USE_LENIENT );
		// Cleared last, so the calendar holds no fields until the caller sets them.
		cal.clear();

		return cal;
	}

	/**
	* Convenience method to check if specified calendar is
	* non-lenient and if so, recompute its fields from its time
	* with leniency temporarily enabled.
	* Afterwards the calendar is set back to non-lenient.
	*
	* @param calendar calendar to sanitise
	*/
	public static void sanitiseCalendar( Calendar calendar ) {
		// Lenient calendars already normalise their fields, so they are left untouched.
		if ( calendar.isLenient() ) return;

		// Leniency must be on before getTime(). In strict mode, out-of-range fields left by set()
		// or add() would throw instead of rolling over. setTime() then recomputes every field, so
		// the calendar is consistent again when it goes back to strict.
		calendar.setLenient( true );
		calendar.setTime( new Date( calendar.getTime().getTime() ) );
		calendar.setLenient( false );
	}

	/**
	* Advances the calendar to the calculated new location in time
	* according to the specified frequency and number of periods to advance.
	* Existing fields in the calendar may be replaced with new values,
	* the following table gives a list of dependent and independently
	* modified fields:
	* <table width="100%">
	* <tr>
	* <th><b>Frequency</b></th>
	* <th><b>Dependent fields</b></th>
	* <th><b>Modified fields</b></th>
	* </tr>
	* <tr>
	* <td>DAILY</td>
	* <td>all fields down to milliseconds</td>
	* <td>DAY_OF_MONTH, DAY_OF_YEAR, YEAR</td>
	* </tr>
	* <tr>
	* <td>WEEKLY</td>
	* <td>all fields down to milliseconds</td>
	* <td>
	* WEEK_OF_MONTH, WEEK_OF_YEAR, FIRST_DAY_OF_WEEK,
	* MINIMAL_DAYS_IN_FIRST_WEEK, DAY_OF_WEEK_IN_MONTH,
	* DAY_OF_WEEK, YEAR
	* </td>
	* </tr>
	* <tr>
	* <td>MONTHLY</td>
	* <td>all fields down to milliseconds</td>
	* <td>MONTH, YEAR</td>
	* </tr>
	* <tr>
	* <td>QUARTERLY</td>
	* <td>all fields down to milliseconds</td>
	* <td>MONTH, YEAR</td>
	* </tr>
	* <tr>
	* <td>SEMIANNUAL</td>
	* <td>all fields down to milliseconds</td>
	* <td>MONTH, YEAR</td>
	* </tr>
	* <tr>
	* <td>ANNUAL</td>
	* <td>all fields down to milliseconds</td>
	* <td>YEAR</td>
	* </tr>
	* <tr>
	* <td>MINUTELY</td>
	* <td>MILLISECONDS, SECONDS</td>
	* <td>MINUTE, HOUR_OF_DAY, AM_PM, DAY_OF_MONTH, DAY_OF_YEAR,
	* MONTH, YEAR, days lie over on other side of month boundary</td>
	* </tr>
	* </table>
	* The specified frequency is expected to be one from the table 
	* {@link FrequencyCodes}
	*
	* @param calendar the Calendar instance to advance
	* @param frequency the frequency from {@link FrequencyCodes} 
	* to use to advance the calendar
	* @param number the total number of periods to advance the calendar,
	* can also be negative
	*/
	public static void advanceCalendar(
		final Calendar calendar,
		final int frequency,
		final int number)
	{
		// Every frequency except MINUTELY is moved back to midnight afterwards, so the time of day
		// never carries over. For example, QUARTERLY with number 10 adds 30 months.
		switch ( frequency ) {
			case FrequencyCodes.DAILY :
				calendar.add( Calendar.DAY_OF_YEAR, number );
				dayProjectCalendar( calendar );
				break;

			case FrequencyCodes.WEEKLY :
				// Adding weeks keeps the day of week, so a Monday stays a Monday.
				calendar.add( Calendar.WEEK_OF_YEAR, number );
				dayProjectCalendar( calendar );
				break;

			case FrequencyCodes.MONTHLY :
				calendar.add( Calendar.MONTH, number );
				dayProjectCalendar( calendar );
				break;

			case FrequencyCodes.QUARTERLY :
				calendar.add( Calendar.MONTH, 3 * number );
				dayProjectCalendar( calendar );
				break;

			case FrequencyCodes.SEMIANNUAL :
				calendar.add( Calendar.MONTH, 6 * number );
				dayProjectCalendar( calendar );
				break;

			case FrequencyCodes.ANNUAL :
				calendar.add( Calendar.YEAR, number );
				dayProjectCalendar( calendar );
				break;

			case FrequencyCodes.MINUTELY :
				// Seconds and milliseconds are kept.
				calendar.add( Calendar.MINUTE, number );
				break;
			
			default:
				// Any code not listed in the switch is rejected before the calendar is changed.
				throw new IllegalArgumentException(
					"Unknown frequency code"
				);
		}
	}

	/**
	* Project the specified calendar to the 
	* beginning of its day.
	* This methods ensures that hours, minutes, seconds, and milliseconds 
	* are zero and sanitises the calendar afterwards.
	*
	* @param calendar the calendar to project to the day
	*/
	public static void dayProjectCalendar( final Calendar calendar ) {
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );

		// The fields set above are recomputed into a consistent state for a strict calendar.
		sanitiseCalendar( calendar );
	}
	
	/**
	* Loads the class with the given name.
	*/
	static Class loadClass( String className ) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}	
}
