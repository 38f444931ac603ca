/*
 * JUnit tests for the static calendar helpers of AbstractRegularInterval and for the period count
 * of a GregorianRegularInterval. getPeriodYear and getPeriodIndex are checked to map a calendar to
 * a year and a zero-based period index for each frequency, and setCalendar to map that pair back
 * to the period's first instant. advanceCalendar is checked to move by whole periods, and
 * projectCalendar to truncate to the start of the enclosing period. Each test sets fields on a
 * cleared calendar, calls the helper, and compares getTime() with a reference calendar built
 * directly.
 */
package Int.ecb.gesmescb.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AbstractRegularIntervalTest extends AbstractIntervalTest {

	/**
	 * Lazily filled by suite() or main(), whichever runs first; later calls reuse the cached Class
	 * instead of loading it again.
	 */
	static Class testClass;

	public AbstractRegularIntervalTest ( String name ) {
		super(name);
	}

	public static Test suite() {
		// JUnit 3 builds the suite from the class by collecting its public test methods.
		TestSuite suite = new TestSuite(
			( testClass == null )
				?	( testClass =
						loadClass("Int.ecb.gesmescb.time.AbstractRegularIntervalTest")
					)
				:	testClass
		);
		return suite;
	}

	public static void main ( String argv[] ) {
		String[] testCaseName =
			new String[] {
				(	( testClass == null )
					?	( testClass =
							loadClass("Int.ecb.gesmescb.time.AbstractRegularIntervalTest")
						)
					:	testClass
				).getName()
			};
		// Runs the suite through the text runner by passing the fully qualified class name.
		TestRunner.main(testCaseName);
	}
	
	public void testCreateISOCalendar() {
		// test special / relevant features of our calendar
		Calendar cal = AbstractRegularInterval.createISOCalendar();
		
		assertTrue(
			"Calendar must not be lenient",
			!cal.isLenient()
		);
		
		// The value 2 is Calendar.MONDAY, since Calendar.SUNDAY is 1.
		assertEquals(
			"Week must start on Monday",
			2,
			cal.getFirstDayOfWeek()
		);
		
		// A minimum of four days puts the year's first Thursday in week one, which is the ISO week
		// rule that the weekly tests below rely on.
		assertEquals(
			"Minimal days in first week in respective year must be 4",
			4,
			cal.getMinimalDaysInFirstWeek()
		);
		
		assertEquals(
			new Date( 0 ),
			new Date( 0 )
		);
		
		// Both calendars use the default time zone, so a cleared calendar reads as the epoch in
		// local time; a difference here means createISOCalendar left a field set.
		final Calendar blank = Calendar.getInstance();
		blank.clear();
		
		assertEquals(
			"Alleged new calendar must be cleared.",
			blank.getTime(),
			cal.getTime()
		);
		
	}
	
	public void testGets() {
		// Only YEAR is set, so the remaining fields fall back to 1 January; for annual the index
		// is then 0.
		final Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		cal.clear();
		cal.set(Calendar.YEAR, 2001);
		
		assertEquals(
			"Year in annual",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.ANNUAL
			)
		);
		assertEquals(
			"Index in annual",
			0,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.ANNUAL
			)
		);
		
		// July is month 6 counting from zero, which gives index 1 for semiannual (6/6), 2 for
		// quarterly (6/3) and 6 for monthly.
		cal.set(Calendar.MONTH, Calendar.JULY);
		
		assertEquals(
			"Year in semiannual",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.SEMIANNUAL
			)
		);
		assertEquals(
			"Index in semiannual",
			1,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.SEMIANNUAL
			)
		);

		assertEquals(
			"Year in quarterly",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.QUARTERLY
			)
		);
		assertEquals(
			"Index in quarterly",
			2,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.QUARTERLY
			)
		);

		assertEquals(
			"Year in monthly",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.MONTHLY
			)
		);
		assertEquals(
			"Index in monthly",
			6,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.MONTHLY
			)
		);
		
		// DAY_OF_YEAR is set after MONTH, and Calendar resolves the date from the most recently
		// set fields, so day 136 (16 May 2001) replaces July; the daily index is the day of year
		// minus one.
		cal.set(Calendar.DAY_OF_YEAR, 136);
		
		assertEquals(
			"Year in daily",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.DAILY
			)
		);
		assertEquals(
			"Index in daily",
			135,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.DAILY
			)
		);
		
		
	}
	
	public void testGets2() {
		final Calendar cal = Calendar.getInstance();
		cal.setLenient(false);
		cal.clear();
		// 1984 is a leap year: 31+29+31+30+31+30+31+31+30+31 = 305 days precede November, so 17
		// November is day 322 and index 321.
		cal.set( 1984, Calendar.NOVEMBER, 17 );
		
		assertEquals(
			"Year in daily",
			1984,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.DAILY
			)
		);
		assertEquals(
			"Index in daily",
			321,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.DAILY
			)
		);
		
		// 29 February is day 60 of the leap year, so its index is 59.
		cal.set( 1984, Calendar.FEBRUARY, 29 );
		
		assertEquals(
			"Year in daily",
			1984,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.DAILY
			)
		);
		assertEquals(
			"Index in daily",
			59,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.DAILY
			)
		);
		
		cal.set( 2000, Calendar.JANUARY, 1, 0, 0 );
		
		assertEquals(
			"Year in minutely",
			2000,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.MINUTELY
			)
		);
		assertEquals(
			"Index in minutely",
			0,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.MINUTELY
			)
		);
		
		// 100000 minutes is about 69.4 days, which lands in March 2000, so the year stays 2000 and
		// the index equals the minutes added.
		cal.add( Calendar.MINUTE, 100000 );
		
		assertEquals(
			"Year in minutely",
			2000,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.MINUTELY
			)
		);
		assertEquals(
			"Index in minutely",
			100000,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.MINUTELY
			)
		);
	}

	public void testGetsWeekly() {
		final Calendar cal = AbstractRegularInterval.createISOCalendar();

		// 1 January 2001 is a Monday, so ISO week 1 starts that day and gets index 0.
		cal.set( 2001, Calendar.JANUARY, 1 );
		assertEquals(
			"Year in weekly",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.WEEKLY
			)
		);
		assertEquals(
			"Index in weekly",
			0,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.WEEKLY
			)
		);


		// 26 November 2001 falls in ISO week 48, which gives index 47.
		cal.set( 2001, Calendar.NOVEMBER, 26 );
		assertEquals(
			"Year in weekly",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.WEEKLY
			)
		);
		assertEquals(
			"Index in weekly",
			47,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.WEEKLY
			)
		);


		cal.set( 2001, Calendar.DECEMBER, 24 );
		assertEquals(
			"Year in weekly",
			2001,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.WEEKLY
			)
		);
		assertEquals(
			"Index in weekly",
			51,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.WEEKLY
			)
		);


		// The week Mon 31 Dec 2001 to Sun 6 Jan 2002 contains Thursday 3 January, so it is week 1
		// of 2002: year 2002, index 0.
		cal.set( 2001, Calendar.DECEMBER, 31 );
		assertEquals(
			"Year in weekly",
			2002,
			AbstractRegularInterval.getPeriodYear(
				cal,
				FrequencyCodes.WEEKLY
			)
		);
		assertEquals(
			"Index in weekly",
			0,
			AbstractRegularInterval.getPeriodIndex(
				cal,
				FrequencyCodes.WEEKLY
			)
		);
		


	}

	public void testSet() {
		final Calendar initial = AbstractRegularInterval.createISOCalendar();
		final Calendar reference = AbstractRegularInterval.createISOCalendar();
		
		
		// setCalendar moves the same calendar each time; the reference reuses one calendar and
		// only replaces year, month and day, so its cleared time fields stay zero.
		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.ANNUAL,
			1967,
			0
		);
		reference.set( 1967, Calendar.JANUARY, 1 );
		
		assertEquals(
			"Set annual",
			reference.getTime(),
			initial.getTime()
		);
		
		
		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.SEMIANNUAL,
			1967,
			1
		);
		reference.set( 1967, Calendar.JULY, 1 );
		
		assertEquals(
			"Set semiannual",
			reference.getTime(),
			initial.getTime()
		);
		
		
		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.QUARTERLY,
			1967,
			3
		);
		reference.set( 1967, Calendar.OCTOBER, 1 );
		
		assertEquals(
			"Set quarterly",
			reference.getTime(),
			initial.getTime()
		);
		

		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.MONTHLY,
			1967,
			10
		);
		reference.set( 1967, Calendar.NOVEMBER, 1 );
		
		assertEquals(
			"Set monthly",
			reference.getTime(),
			initial.getTime()
		);

		
		// 1 January 1967 is a Sunday, so ISO week 1 starts Monday 2 January; index 6 adds 42 days,
		// giving 13 February.
		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.WEEKLY,
			1967,
			6
		);
		reference.set( 1967, Calendar.FEBRUARY, 13 );
		
		assertEquals(
			"Set weekly",
			reference.getTime(),
			initial.getTime()
		);
		
		
		// 1 January 2003 is a Wednesday, so week 1 of 2003 begins on Monday 30 December 2002 in
		// the previous year.
		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.WEEKLY,
			2003,
			0
		);
		reference.set( 2002, Calendar.DECEMBER, 30 );
		
		assertEquals(
			"Set weekly2",
			reference.getTime(),
			initial.getTime()
		);
		
		
		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.DAILY,
			1967,
			13
		);
		reference.set( 1967, Calendar.JANUARY, 14 );
		
		assertEquals(
			"Set daily",
			reference.getTime(),
			initial.getTime()
		);


		// The minutely index counts minutes from the first instant of the year; 1000 minutes is 16
		// h 40 min into 1 January.
		AbstractRegularInterval.setCalendar(
			initial,
			FrequencyCodes.MINUTELY,
			1967,
			1000
		);
		reference.set( 1967, Calendar.JANUARY, 1 );
		reference.add( Calendar.MINUTE, 1000 );
		
		assertEquals(
			"Set minutely",
			reference.getTime(),
			initial.getTime()
		);
		
		
	}
	
	public void testAdvance() {
		final Calendar initial = AbstractRegularInterval.createISOCalendar();
		final Calendar reference = AbstractRegularInterval.createISOCalendar();
		
		
		initial.set( 1980, Calendar.JANUARY, 1 );
		AbstractRegularInterval.advanceCalendar(
			initial,
			FrequencyCodes.ANNUAL,
			10
		);
		reference.set( 1990, Calendar.JANUARY, 1 );
		
		assertEquals(
			"Advance annual",
			reference.getTime(),
			initial.getTime()
		);
		
		
		// 10 semiannual steps are 60 months, or five years.
		initial.set( 1980, Calendar.JULY, 1 );
		AbstractRegularInterval.advanceCalendar(
			initial,
			FrequencyCodes.SEMIANNUAL,
			10
		);
		reference.set( 1985, Calendar.JULY, 1 );
		
		assertEquals(
			"Advance semiannual",
			reference.getTime(),
			initial.getTime()
		);

		// 10 quarters are 30 months, so April 1980 plus two years and six months is October 1982.
		initial.set( 1980, Calendar.APRIL, 1 );
		AbstractRegularInterval.advanceCalendar(
			initial,
			FrequencyCodes.QUARTERLY,
			10
		);
		reference.set( 1982, Calendar.OCTOBER, 1 );
		
		assertEquals(
			"Advance quarterly",
			reference.getTime(),
			initial.getTime()
		);

		// A negative count moves backwards: -100 months is -8 years and -4 months from January
		// 1980, giving September 1971.
		initial.set( 1980, Calendar.JANUARY, 1 );
		AbstractRegularInterval.advanceCalendar(
			initial,
			FrequencyCodes.MONTHLY,
			-100
		);
		reference.set( 1971, Calendar.SEPTEMBER, 1 );
		
		assertEquals(
			"Advance monthly",
			reference.getTime(),
			initial.getTime()
		);

		// 20 weeks are 140 days; counting from 4 December 2000 this reaches Monday 23 April 2001.
		initial.set( 2000, Calendar.DECEMBER, 4 );
		AbstractRegularInterval.advanceCalendar(
			initial,
			FrequencyCodes.WEEKLY,
			20
		);
		reference.set( 2001, Calendar.APRIL, 23 );
		
		assertEquals(
			"Advance weekly",
			reference.getTime(),
			initial.getTime()
		);
		
		initial.set( 2000, Calendar.JANUARY, 1 );
		AbstractRegularInterval.advanceCalendar(
			initial,
			FrequencyCodes.DAILY,
			-1
		);
		reference.set( 1999, Calendar.DECEMBER, 31 );
		
		assertEquals(
			"Advance daily",
			reference.getTime(),
			initial.getTime()
		);

		initial.set( 2000, Calendar.JANUARY, 1 );
		AbstractRegularInterval.advanceCalendar(
			initial,
			FrequencyCodes.MINUTELY,
			20000
		);
		reference.set( 2000, Calendar.JANUARY, 1 );
		reference.add( Calendar.MINUTE, 20000 );
		
		assertEquals(
			"Advance minutely",
			reference.getTime(),
			initial.getTime()
		);
		
	}
	
	public void testProject() {
		final Calendar initial = AbstractRegularInterval.createISOCalendar();
		final Calendar reference = AbstractRegularInterval.createISOCalendar();

		// minutely		
		initial.set(
			1981, Calendar.NOVEMBER, 17,
			13, 25, 20
		);
		initial.set(
			Calendar.MILLISECOND, 239
		);
		// initial keeps the time 13:25:20.239, and each case projects a fresh clone so earlier
		// projections don't carry over.
		Calendar cal = (Calendar)initial.clone();
		
		reference.set(
			1981, Calendar.NOVEMBER, 17,
			13, 25, 0
		);

		AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.MINUTELY );
		
		assertEquals(
			"Project minutely",
			reference.getTime(),
			cal.getTime()
		);

		// daily
		cal = (Calendar)initial.clone();

		reference.set(
			1981, Calendar.NOVEMBER, 17,
			0, 0, 0
		);
		AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.DAILY );

		assertEquals(
			"Project daily",
			reference.getTime(),
			cal.getTime()
		);
		
		// monthly
		cal = (Calendar)initial.clone();

		// From here each case changes only one field of the reference: day 1 for the month, then
		// October for the quarter containing November, then July for the second half-year, then
		// January for the year.
		reference.set( Calendar.DAY_OF_MONTH, 1 );
		AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.MONTHLY );

		assertEquals(
			"Project monthly",
			reference.getTime(),
			cal.getTime()
		);

		// quarterly
		cal = (Calendar)initial.clone();

		reference.set( Calendar.MONTH, Calendar.OCTOBER );
		AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.QUARTERLY );

		assertEquals(
			"Project quarterly",
			reference.getTime(),
			cal.getTime()
		);

		// semiannual
		cal = (Calendar)initial.clone();

		reference.set( Calendar.MONTH, Calendar.JULY );
		AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.SEMIANNUAL );

		assertEquals(
			"Project semiannual",
			reference.getTime(),
			cal.getTime()
		);

		// annual
		cal = (Calendar)initial.clone();

		reference.set( Calendar.MONTH, Calendar.JANUARY );
		AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.ANNUAL );

		assertEquals(
			"Project annual",
			reference.getTime(),
			cal.getTime()
		);
		
		// weekly

		// for 2001 we have weeks starting on Monday
		// so we have 1.1. - (7.1.), 8.1. - (14.1.) and so on

		for ( int i = 1 ; i <= 14 ; i++ ) {
			// The clone still carries 13:25:20.239, so the projection must also zero the time of
			// day to match the reference.
			cal = (Calendar)initial.clone();
			cal.set( 2001, Calendar.JANUARY, i );

			reference.set(
				2001, Calendar.JANUARY,
				( i <= 7 )
					?	1
					:	8
			);
			AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.WEEKLY );

			assertEquals(
				"Project weekly1[" + i + "]",
				reference.getTime(),
				cal.getTime()
			);
		}

		// for 2004 the week of 1.1. (Thu) runs from 29.12.2003 (Mon) to 4.1. (Sun),
		// so the next week is 5.1. (Mon) - 11.1. (Sun) and so on

		for ( int i = 1 ; i <= 7 ; i++ ) {
			cal = (Calendar)initial.clone();
			cal.set( 2004, Calendar.JANUARY, i );

			// Days 1 to 4 January 2004 belong to the ISO week that started in 2003, so they
			// project back across the year boundary.
			if ( i <= 4 )
				// week starting on Monday, 29.12.2003
				reference.set( 2003, Calendar.DECEMBER, 29 );
			else
				// week starting on Monday, 5.1.2004
				reference.set( 2004, Calendar.JANUARY, 5 );
			
			AbstractRegularInterval.projectCalendar( cal, FrequencyCodes.WEEKLY );

			assertEquals(
				"Project weekly2[" + i + "]",
				reference.getTime(),
				cal.getTime()
			);
		}
		
		
	}
	
	/**
	 * Unlike createISOCalendar, this calendar is pinned to the Europe/Rome zone and is always
	 * lenient, so its results don't depend on the default zone or the "useLenient" preference.
	 */
	private static Calendar createRomanISOCalendar() {
		final Calendar cal =
			new GregorianCalendar( TimeZone.getTimeZone( "Europe/Rome" ) );
		
		cal.setFirstDayOfWeek( Calendar.MONDAY );
		cal.setMinimalDaysInFirstWeek( 4 );
		
		cal.setLenient( true );
		cal.clear();
		
		return ( cal );
	}
	
	/**
	 * Two successive monthly advances from 1 May 1975 in a zone with daylight-saving transitions
	 * must land exactly on local midnight of 1 June and 1 July, matching references set directly.
	 */
	public void testDailightSavingsBug() {
		final int monthly = FrequencyCodes.MONTHLY;
		final Calendar juneRef = createRomanISOCalendar();
		final Calendar julyRef = createRomanISOCalendar();
		
		juneRef.set( 1975, Calendar.JUNE, 1 );
		julyRef.set( 1975, Calendar.JULY, 1 );
		
		final Calendar cal = createRomanISOCalendar();
		cal.set( 1975, Calendar.MAY, 1 );
		
		AbstractRegularInterval.advanceCalendar(
			cal,
			FrequencyCodes.MONTHLY,
			1
		);
		
		assertEquals(
			"June is not june!",
			juneRef.getTime(),
			cal.getTime()
		);
		
		AbstractRegularInterval.advanceCalendar(
			cal,
			FrequencyCodes.MONTHLY,
			1
		);

		assertEquals(
			"July is not july!",
			julyRef.getTime(),
			cal.getTime()
		);

		
	}
	
	public void testWeek() {
		
		// set up basic calendar for week split
		Calendar calCover = AbstractRegularInterval.createISOCalendar();
		calCover.setFirstDayOfWeek( Calendar.MONDAY );
		calCover.setMinimalDaysInFirstWeek( 4 );
		
		// Both clones keep the week settings, which GregorianRegularInterval's own calendar is
		// expected to share.
		final Calendar calBegin = (Calendar)calCover.clone();
		final Calendar calEnd = (Calendar)calCover.clone();
		
		calBegin.set( 1998, Calendar.DECEMBER, 21 );
		calEnd.set( 2003, Calendar.JUNE, 9 );
		
		final int weekly = FrequencyCodes.WEEKLY;
		// Monday 21 December 1998 to Monday 9 June 2003 is 1461 + 170 = 1631 days, which is
		// exactly 233 weeks.
		RegularInterval ri =
			new GregorianRegularInterval(
				FrequencyCodes.WEEKLY,
				calBegin.getTime(),
				calEnd.getTime()
			);
		
		assertEquals(
			"Wrong interval length",
			ri.getSize(),
			233
		);
	}

	/**
	* Loads the class with the given name.
	*/
	static Class loadClass( String className ) {
		// The checked ClassNotFoundException becomes a NoClassDefFoundError, an Error, so suite()
		// and main() need no throws clause.
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
