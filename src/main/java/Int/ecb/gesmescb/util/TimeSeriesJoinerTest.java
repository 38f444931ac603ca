/*
 * Drives a TimeSeriesJoiner through scripted message sequences and checks, through a
 * TestEventListener, which events it passes on and when. Each test opens a message and feeds
 * fragments that share one series key. It then sends series_ACC_2000, whose different key makes
 * the joiner release the merged series for the earlier key. messageEnd then flushes the held A.C.C
 * series and is passed on after it. The fixtures cover annual, quarterly, monthly, weekly and
 * daily data, reordered and overlapping input, empty series, a gap limit read from a system
 * property, and repeated periods.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.time.GregorianRegularInterval;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit 3 style case: TestSuite finds every public void method whose name starts with "test" and
 * runs each on a fresh instance, calling setUp first.
 */
public class TimeSeriesJoinerTest extends TestCase {
	/**
	 * Passed through unchanged: tests check it with assertSame, so the joiner must forward this
	 * exact instance. Until the joiner first releases a series, this is the listener's last
	 * object, which is how each test shows that fragments are still being held.
	 */
	private final MessageBegin messageBegin = new MessageBegin(
		"MREF0001",
		"4F0",
		"4F0",
		"ECB",
		"74",
		"De subject",
		new Contact[0],
		"DSI",
		"7",
		"",
		"",
		"",
		"KEY_FAMILY"
	);

	/**
	 * Carries the same A.B.C key as the pending fragments; testJoinAnnual4 shows that an attribute
	 * forces the held series out ahead of it, giving three events: messageBegin, the joined
	 * series, then the attribute.
	 */
	private final Attribute attribute = new Attribute(
		"A.B.C",
		"",
		"",
		"TEST_ATT",
		"0"
	);

	/**
	 * Its arrival flushes whatever series the joiner still holds, and it is then forwarded itself,
	 * so every test sees it as the last object.
	 */
	private final MessageEnd messageEnd = new MessageEnd(
		"MREF0001"
	);

	/**
	 * Single annual fragment for A.B.C; joined with series_ABC_2000 it gives two adjacent periods
	 * with no empty slot.
	 */
	private final TimeSeries series_ABC_1999 = new TimeSeries(
		"A.B.C",
		"1999",
		"602",
		new Observation[] {
			new Observation(
				"1999",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_ABC_2000 = new TimeSeries(
		"A.B.C",
		"2000",
		"602",
		new Observation[] {
			new Observation(
				"2000",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Annual fragment that leaves 2001 uncovered after series_ABC_2000, so joining it needs one
	 * empty slot.
	 */
	private final TimeSeries series_ABC_2002 = new TimeSeries(
		"A.B.C",
		"2002",
		"602",
		new Observation[] {
			new Observation(
				"2002",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected join of the 1999 and 2000 fragments in either order; compared with assertEquals
	 * because the joiner builds a new object rather than returning an input.
	 */
	private final TimeSeries series_ABC_19992000 = new TimeSeries(
		"A.B.C",
		"19992000",
		"702",
		new Observation[] {
			new Observation(
				"1999",
				"A",
				"",
				""
			),

			new Observation(
				"2000",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected join of 1999, 2000 and 2002: the array has one slot per period from start to end,
	 * so 1999..2002 gives four slots with EMPTY_OBSERVATION standing in for 2001. One missing
	 * period is within the limit of 5 set in setUp.
	 */
	private final TimeSeries series_ABC_19992002 = new TimeSeries(
		"A.B.C",
		"19992002",
		"702",
		new Observation[] {
			new Observation(
				"1999",
				"A",
				"",
				""
			),
			new Observation(
				"2000",
				"A",
				"",
				""
			),
			Observation.EMPTY_OBSERVATION,
			new Observation(
				"2002",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Input fragment whose first slot, for 1996, is EMPTY_OBSERVATION; testJoinAnnual5 shows the
	 * joined output drops this leading empty slot and starts at 1997.
	 */
	private final TimeSeries series_ABC_19961998 = new TimeSeries(
		"A.B.C",
		"19961998",
		"702",
		new Observation[] {
			Observation.EMPTY_OBSERVATION,
			new Observation(
				"1997",
				"A",
				"",
				""
			),
			new Observation(
				"1998",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected join of series_ABC_19961998 with series_ABC_2000: 1997, 1998, empty 1999, 2000,
	 * four slots with the range now starting at 1997. testJoinEmpty also uses it as input, where
	 * its empty 1999 meets a real one.
	 */
	private final TimeSeries series_ABC_19972000 = new TimeSeries(
		"A.B.C",
		"19972000",
		"702",
		new Observation[] {
			new Observation(
				"1997",
				"A",
				"",
				""
			),
			new Observation(
				"1998",
				"A",
				"",
				""
			),
			Observation.EMPTY_OBSERVATION,
			new Observation(
				"2000",
				"A",
				"",
				""
			)
		}
	);


	/**
	 * Expected result when series_ABC_19992000 and series_ABC_19972000 overlap: the real 1999
	 * observation fills the empty slot whichever fragment comes first, so an EMPTY_OBSERVATION
	 * never replaces a real one.
	 */
	private final TimeSeries series_ABC_19972000_2 = new TimeSeries(
		"A.B.C",
		"19972000",
		"702",
		new Observation[] {
			new Observation(
				"1997",
				"A",
				"",
				""
			),
			new Observation(
				"1998",
				"A",
				"",
				""
			),
			new Observation(
				"1999",
				"A",
				"",
				""
			),
			new Observation(
				"2000",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * A series with no observations, built from a GregorianRegularInterval rather than period
	 * strings. The Empty tests show three things: it is released as an equal empty series on its
	 * own, it is released once when sent twice, and it adds nothing when joined with
	 * series_ABC_19992000.
	 */
	private final TimeSeries series_ABC_EMPTY = new TimeSeries(
		"A.B.C",
		new GregorianRegularInterval(
			602,
			new Date(0L),
			0
		),
		new Observation[0]
	);

	/**
	 * Series with empty period and frequency strings and no observations; testJoinAnnualEmpty5
	 * shows it comes out equal to itself.
	 */
	private final TimeSeries series_ABC_NO_INTERVAL = new TimeSeries(
		"A.B.C",
		"",
		"",
		new Observation[0]);



	/**
	 * Different key: in every test its arrival releases the held series, and it is itself held
	 * until messageEnd, which is why a finished test counts four events.
	 */
	private final TimeSeries series_ACC_2000 = new TimeSeries(
		"A.C.C",
		"2000",
		"602",
		new Observation[] {
			new Observation(
				"2000",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * First of two adjacent quarterly fragments; joined with series_QBC_19992 it gives
	 * series_QBC_1999119992 with no empty slot.
	 */
	private final TimeSeries series_QBC_19991 = new TimeSeries(
		"Q.B.C",
		"19991",
		"608",
		new Observation[] {
			new Observation(
				"19991",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_QBC_19992 = new TimeSeries(
		"Q.B.C",
		"19992",
		"608",
		new Observation[] {
			new Observation(
				"19992",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected join of the two quarterly fragments, and also input to testJoinQuarterly2, where it
	 * overlaps an earlier 19992 fragment.
	 */
	private final TimeSeries series_QBC_1999119992 = new TimeSeries(
		"Q.B.C",
		"1999119992",
		"708",
		new Observation[] {
			new Observation(
				"19991",
				"A",
				"",
				""
			),
			new Observation(
				"19992",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_QBC_20001 = new TimeSeries(
		"Q.B.C",
		"20001",
		"608",
		new Observation[] {
			new Observation(
				"20001",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected quarterly join ending at 20001: 19991, 19992, two empty slots for the uncovered
	 * quarters, then 20001, five slots in all, since two missing periods are within the limit of
	 * 5.
	 */
	private final TimeSeries series_QBC_1999120001 = new TimeSeries(
		"Q.B.C",
		"1999120001",
		"708",
		new Observation[] {
			new Observation(
				"19991",
				"A",
				"",
				""
			),
			new Observation(
				"19992",
				"A",
				"",
				""
			),
			Observation.EMPTY_OBSERVATION,
			Observation.EMPTY_OBSERVATION,
			new Observation(
				"20001",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Monthly fragments follow the same pattern as the quarterly ones: two adjacent months join
	 * with no empty slot.
	 */
	private final TimeSeries series_MBC_199901 = new TimeSeries(
		"M.B.C",
		"199901",
		"610",
		new Observation[] {
			new Observation(
				"199901",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_MBC_199902 = new TimeSeries(
		"M.B.C",
		"199902",
		"610",
		new Observation[] {
			new Observation(
				"199902",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_MBC_199901199902 = new TimeSeries(
		"M.B.C",
		"199901199902",
		"710",
		new Observation[] {
			new Observation(
				"199901",
				"A",
				"",
				""
			),
			new Observation(
				"199902",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_MBC_199905 = new TimeSeries(
		"M.B.C",
		"199905",
		"610",
		new Observation[] {
			new Observation(
				"199905",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected monthly join from 199901 to 199905: two real months, two empty slots, then 199905,
	 * five slots.
	 */
	private final TimeSeries series_MBC_199901199905 = new TimeSeries(
		"M.B.C",
		"199901199905",
		"710",
		new Observation[] {
			new Observation(
				"199901",
				"A",
				"",
				""
			),
			new Observation(
				"199902",
				"A",
				"",
				""
			),
			Observation.EMPTY_OBSERVATION,
			Observation.EMPTY_OBSERVATION,
			new Observation(
				"199905",
				"A",
				"",
				""
			)
		}
	);


	/**
	 * Weekly fragments, shaped like the monthly ones but under a different series key.
	 */
	private final TimeSeries series_WBC_199901 = new TimeSeries(
		"W.B.C",
		"199901",
		"616",
		new Observation[] {
			new Observation(
				"199901",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_WBC_199902 = new TimeSeries(
		"W.B.C",
		"199902",
		"616",
		new Observation[] {
			new Observation(
				"199902",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_WBC_199901199902 = new TimeSeries(
		"W.B.C",
		"199901199902",
		"716",
		new Observation[] {
			new Observation(
				"199901",
				"A",
				"",
				""
			),
			new Observation(
				"199902",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_WBC_199905 = new TimeSeries(
		"W.B.C",
		"199905",
		"616",
		new Observation[] {
			new Observation(
				"199905",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected weekly join: 199901 and 199902, two empty slots, then 199905, five slots.
	 */
	private final TimeSeries series_WBC_199901199905 = new TimeSeries(
		"W.B.C",
		"199901199905",
		"716",
		new Observation[] {
			new Observation(
				"199901",
				"A",
				"",
				""
			),
			new Observation(
				"199902",
				"A",
				"",
				""
			),
			Observation.EMPTY_OBSERVATION,
			Observation.EMPTY_OBSERVATION,
			new Observation(
				"199905",
				"A",
				"",
				""
			)
		}
	);


	/**
	 * Daily fragments; 19990101 and 19990102 join with no empty slot.
	 */
	private final TimeSeries series_DBC_19990101 = new TimeSeries(
		"D.B.C",
		"19990101",
		"102",
		new Observation[] {
			new Observation(
				"19990101",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_DBC_19990102 = new TimeSeries(
		"D.B.C",
		"19990102",
		"102",
		new Observation[] {
			new Observation(
				"19990102",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_DBC_1999010119990102 = new TimeSeries(
		"D.B.C",
		"1999010119990102",
		"711",
		new Observation[] {
			new Observation(
				"19990101",
				"A",
				"",
				""
			),
			new Observation(
				"19990102",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_DBC_19990105 = new TimeSeries(
		"D.B.C",
		"19990105",
		"102",
		new Observation[] {
			new Observation(
				"19990105",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Expected daily join: the 1st and 2nd, two empty days, then the 5th, five slots.
	 * testJoinWithGap0 shows the same inputs do not join when the limit is 0.
	 */
	private final TimeSeries series_DBC_1999010119990105 = new TimeSeries(
		"D.B.C",
		"1999010119990105",
		"711",
		new Observation[] {
			new Observation(
				"19990101",
				"A",
				"",
				""
			),
			new Observation(
				"19990102",
				"A",
				"",
				""
			),
			Observation.EMPTY_OBSERVATION,
			Observation.EMPTY_OBSERVATION,
			new Observation(
				"19990105",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Daily input with twelve slots, the 1st to the 12th, holding real observations only on the
	 * 2nd, 3rd, 7th and 11th. The runs of three empty days between them exceed the limit of 2 set
	 * in testJoinWithGap2, so the joiner sends more than one series.
	 */
	private final TimeSeries series_DBC_1998010119980112 = new TimeSeries(
			"D.B.C",
			"1998010119980112",
			"711",
			new Observation[] {
					Observation.EMPTY_OBSERVATION,
					new Observation(
							"19980102",
							"A",
							"",
							""
					),
					new Observation(
							"19980103",
							"A",
							"",
							""
					),
					Observation.EMPTY_OBSERVATION,
					Observation.EMPTY_OBSERVATION,
					Observation.EMPTY_OBSERVATION,
					new Observation(
							"19980107",
							"A",
							"",
							""
					),
					Observation.EMPTY_OBSERVATION,
					Observation.EMPTY_OBSERVATION,
					Observation.EMPTY_OBSERVATION,
					new Observation(
							"19980111",
							"A",
							"",
							""
					),
					Observation.EMPTY_OBSERVATION
			}
	);

	/**
	 * Expected last piece of that split: only the 11th, with the trailing empty 12th dropped.
	 */
	private final TimeSeries series_DBC_19980111 = new TimeSeries(
			"D.B.C",
			"19980111",
			"102",
			new Observation[] {
					new Observation(
							"19980111",
							"A",
							"",
							""
					)
			}
	);

	/**
	 * Two fixtures share this key and period and differ only in the first Observation argument, so
	 * the output shows which one the joiner kept.
	 */
	private final TimeSeries series_LastDuplicateWins1 = new TimeSeries(
		"H.DK.XX.803.Z.DKK.Z0Z.E",
		"20072",
		"604",
		new Observation[] {
			new Observation(
				"1",
				"A",
				"",
				""
			)
		}
	);

	private final TimeSeries series_LastDuplicateWins2 = new TimeSeries(
		"H.DK.XX.803.Z.DKK.Z0Z.E",
		"20072",
		"604",
		new Observation[] {
			new Observation(
				"2",
				"A",
				"",
				""
			)
		}
	);

	/**
	 * Same key and period, but its observation carries "-" and "M". The two WithMissing tests show
	 * it replaces an earlier value when it comes last and is replaced when it comes first, so
	 * unlike EMPTY_OBSERVATION it counts as a real observation.
	 */
	private final TimeSeries series_LastDuplicateWinsMV = new TimeSeries(
		"H.DK.XX.803.Z.DKK.Z0Z.E",
		"20072",
		"604",
		new Observation[] {
			new Observation(
				"-",
				"M",
				"",
				""
			)
		}
	);

	 /**
	  * Runs before every test, so a limit changed by a gap test does not carry over to the next
	  * test. A limit of 5 bridges every gap in the other fixtures, where at most two periods are
	  * missing between observations.
	  */
	 protected void setUp() {
		 System.setProperty("Int.ecb.gesmescb.TimeSeriesJoiner.maxGapBetweenObservations", "5");
	 }


	/**
	 * The name selects the test method that this instance runs, as TestSuite requires for JUnit 3
	 * cases.
	 */
	public TimeSeriesJoinerTest(String name) {
		super(name);
	}

	/**
	 * Builds the suite from this class; the Class object is looked up once through loadClass and
	 * then reused from the static field.
	 */
	public static Test suite() {
		return
			new TestSuite(
				(timeSeriesJoinerTestClass == null)
				? (timeSeriesJoinerTestClass = loadClass("Int.ecb.gesmescb.util.TimeSeriesJoinerTest"))
				: timeSeriesJoinerTestClass
			);
	}

	/**
	 * Resolves this class the same way as suite() and hands its name to the JUnit text runner,
	 * which runs all its tests.
	 */
	public static void main(String args[]) {
		String args2[] = {
			((timeSeriesJoinerTestClass == null)
				? (timeSeriesJoinerTestClass = loadClass("Int.ecb.gesmescb.util.TimeSeriesJoinerTest"))
				: timeSeriesJoinerTestClass).getName()
		};

		TestRunner.main(args2);
	}

	/**
	 * After each fragment the listener still shows messageBegin, proving the joiner holds them.
	 * A.C.C then releases the join, and messageEnd brings the count to four: messageBegin, the
	 * joined series, A.C.C, messageEnd.
	 */
	public void testJoinAnnual1() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_1999);
		assertSame("series_ABC_1999", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_2000);
		assertSame("series_ABC_2000", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_19992000", series_ABC_19992000, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Same fragments as testJoinAnnual1 in reverse order; equal output shows the joiner orders
	 * observations by period, not by arrival.
	 */
	public void testJoinAnnual2() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_2000);
		assertSame("series_ABC_2000", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_1999);
		assertSame("series_ABC_1999", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_19992000", series_ABC_19992000, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Checking size 2 before messageEnd shows that only messageBegin and the joined series have
	 * arrived, while A.C.C is still held.
	 */
	public void testJoinAnnual3() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_1999);
		assertSame("series_ABC_1999", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_2000);
		assertSame("series_ABC_2000", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_2002);
		assertSame("series_ABC_2002", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_19992002", series_ABC_19992002, listener.getLastObject());

		assertEquals("size", 2, listener.size());
			
		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * No size is checked after messageEnd, since only the attribute's forced flush is of interest
	 * here.
	 */
	public void testJoinAnnual4() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_1999);
		assertSame("series_ABC_1999", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_2000);
		assertSame("series_ABC_2000", messageBegin, listener.getLastObject());

		joiner.handle(attribute);
		assertEquals("attribute", attribute, listener.getLastObject());

		assertEquals("size", 3, listener.size());
			
		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());
	}

	/**
	 * The leading empty 1996 slot is dropped, and the missing 1999 between 1998 and 2000 becomes
	 * an empty slot.
	 */
	public void testJoinAnnual5() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_19961998);
		assertSame("series_ABC_19961998", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_2000);
		assertSame("series_ABC_2000", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_19972000", series_ABC_19972000, listener.getLastObject());

		assertEquals("size", 2, listener.size());
			
		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * An empty series still counts as a held series and is released only when A.C.C arrives.
	 */
	public void testJoinAnnualEmpty1() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_EMPTY);
		assertSame("series_ABC_EMPTY 1", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_EMPTY", series_ABC_EMPTY, listener.getLastObject());

		assertEquals("size", 2, listener.size());
			
		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * The same empty series sent twice collapses into one output, so the count stays at four.
	 */
	public void testJoinAnnualEmpty2() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_EMPTY);
		assertSame("series_ABC_EMPTY 1", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_EMPTY);
		assertSame("series_ABC_EMPTY 2", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_EMPTY", series_ABC_EMPTY, listener.getLastObject());

		assertEquals("size", 2, listener.size());
			
		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Joining the empty series with real data yields exactly the real data, with no extra slots.
	 */
	public void testJoinAnnualEmpty3() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_EMPTY);
		assertSame("series_ABC_EMPTY", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_19992000);
		assertSame("series_ABC_19992000", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ACC_2000", series_ABC_19992000, listener.getLastObject());
			
		assertEquals("size", 2, listener.size());
			
		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}



	/**
	 * The joiner holds a series with no interval strings like any other and releases it unchanged.
	 */
	public void testJoinAnnualEmpty5() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_NO_INTERVAL);
		assertSame("series_ABC_NO_INTERVAL", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_2000", series_ABC_NO_INTERVAL, listener.getLastObject());
			
		assertEquals("size", 2, listener.size());
			
		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Adjacent quarters join into a single series with two observations.
	 */
	public void testJoinQuarterly1() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_QBC_19991);
		assertSame("series_QBC_19991", messageBegin, listener.getLastObject());

		joiner.handle(series_QBC_19992);
		assertSame("series_QBC_19992", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_QBC_199911992", series_QBC_1999119992, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}


	/**
	 * Order traced: 19992, then 19991..19992, which repeats 19992, then 20001; output covers 19991
	 * to 20001 with the two uncovered quarters as empty slots.
	 */
	public void testJoinQuarterly2() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_QBC_19992);
		assertSame("series_QBC_19992", messageBegin, listener.getLastObject());

		joiner.handle(series_QBC_1999119992);
		assertSame("series_QBC_1999119992", messageBegin, listener.getLastObject());

		joiner.handle(series_QBC_20001);
		assertSame("series_QBC_20001", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_QBC_1999120001", series_QBC_1999120001, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Adjacent months join into one series.
	 */
	public void testJoinMonthly1() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_MBC_199901);
		assertSame("series_MBC_199901", messageBegin, listener.getLastObject());

		joiner.handle(series_MBC_199902);
		assertSame("series_MBC_199902", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_MBC_199901199902", series_MBC_199901199902, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Same shape as testJoinQuarterly2 with monthly periods: the overlap on 199902 is merged, and
	 * the gap before 199905 is filled.
	 */
	public void testJoinMonthly2() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_MBC_199902);
		assertSame("series_MBC_199902", messageBegin, listener.getLastObject());

		joiner.handle(series_MBC_199901199902);
		assertSame("series_MBC_199901199902", messageBegin, listener.getLastObject());

		joiner.handle(series_MBC_199905);
		assertSame("series_MBC_199905", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_MBC_199901199905", series_MBC_199901199905, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}



	/**
	 * Adjacent weeks join into one series.
	 */
	public void testJoinWeekly1() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_WBC_199901);
		assertSame("series_WBC_199901", messageBegin, listener.getLastObject());

		joiner.handle(series_WBC_199902);
		assertSame("series_WBC_199902", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_WBC_199901199902", series_WBC_199901199902, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Weekly version of the overlap-then-gap case.
	 */
	public void testJoinWeekly2() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_WBC_199902);
		assertSame("series_WBC_199902", messageBegin, listener.getLastObject());

		joiner.handle(series_WBC_199901199902);
		assertSame("series_WBC_199901199902", messageBegin, listener.getLastObject());

		joiner.handle(series_WBC_199905);
		assertSame("series_WBC_199905", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_WBC_199901199905", series_WBC_199901199905, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Adjacent days join into one series.
	 */
	public void testJoinDaily1() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_19990101);
		assertSame("series_DBC_19990101", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_19990102);
		assertSame("series_DBC_19990102", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_DBC_1999010119990102", series_DBC_1999010119990102, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * Daily version of the overlap-then-gap case, bridging the two missing days before the 5th.
	 */
	public void testJoinDaily2() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_19990102);
		assertSame("series_DBC_19990102", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_1999010119990102);
		assertSame("series_DBC_1999010119990102", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_19990105);
		assertSame("series_DBC_19990105", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_DBC_1999010119990105", series_DBC_1999010119990105, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}


	/**
	 * The limit is set to 0 before the joiner is created. Six events minus messageBegin, A.C.C and
	 * messageEnd leaves three D.B.C events, the last holding the 5th alone, so the two missing
	 * days stop it joining the earlier days.
	 */
	public void testJoinWithGap0() {
		System.setProperty("Int.ecb.gesmescb.TimeSeriesJoiner.maxGapBetweenObservations", "0");

		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_19990102);
		assertSame("series_DBC_19990102", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_1999010119990102);
		assertSame("series_DBC_1999010119990102", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_19990105);
		assertSame("series_DBC_19990105", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_DBC_19990105_2", series_DBC_19990105, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 6, listener.size());
	}

	/**
	 * With a limit of 2, six events again leave three D.B.C events, the last holding only the
	 * 11th; the gaps of three empty days split the single input.
	 */
	public void testJoinWithGap2() {
		System.setProperty("Int.ecb.gesmescb.TimeSeriesJoiner.maxGapBetweenObservations", "2");

		final TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		final TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_DBC_1998010119980112);
		assertSame("series_DBC_1998010119980112", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_DBC_19980111", series_DBC_19980111, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 6, listener.size());
	}

	/**
	 * An overlap where the later fragment has an empty slot for 1999 keeps the earlier real 1999,
	 * giving four real observations.
	 */
	public void testJoinEmpty() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_19992000);
		assertSame("series_ABC_19992000", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_19972000);
		assertSame("series_ABC_19972000", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_19972000_2", series_ABC_19972000_2, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}


	/**
	 * Reverse order of testJoinEmpty: the later real 1999 fills the earlier empty slot, giving the
	 * same output.
	 */
	public void testJoinEmpty2() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_19972000);
		assertSame("series_ABC_19972000", messageBegin, listener.getLastObject());

		joiner.handle(series_ABC_19992000);
		assertSame("series_ABC_19992000", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_ABC_19972000_2", series_ABC_19972000_2, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}


	/**
	 * Two fragments for the same period: the output equals the second one, so the later value
	 * wins.
	 */
	public void testLastDupeWins() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_LastDuplicateWins1);
		assertSame("series_LastDuplicateWins1", messageBegin, listener.getLastObject());

		joiner.handle(series_LastDuplicateWins2);
		assertSame("series_LastDuplicateWins2", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_LastDuplicateWins2", series_LastDuplicateWins2, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}


	/**
	 * A later observation marked "M" still replaces the earlier value.
	 */
	public void testLastDupeWinsWithMissingAsLast() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_LastDuplicateWins1);
		assertSame("series_LastDuplicateWins1", messageBegin, listener.getLastObject());

		joiner.handle(series_LastDuplicateWinsMV);
		assertSame("series_LastDuplicateWinsMV", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_LastDuplicateWinsMV", series_LastDuplicateWinsMV, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}

	/**
	 * A real value arriving after the "M" observation replaces it.
	 */
	public void testLastDupeWinsWithMissingFirst() {
		TimeSeriesJoiner joiner = new TimeSeriesJoiner();

		TestEventListener listener = new TestEventListener(10);
		joiner.addListener(listener, true);

		joiner.handle(messageBegin);
		assertSame("messageBegin", messageBegin, listener.getLastObject());

		joiner.handle(series_LastDuplicateWinsMV);
		assertSame("series_LastDuplicateWinsMV", messageBegin, listener.getLastObject());

		joiner.handle(series_LastDuplicateWins2);
		assertSame("series_LastDuplicateWins2", messageBegin, listener.getLastObject());

		joiner.handle(series_ACC_2000);
		assertEquals("series_LastDuplicateWins2", series_LastDuplicateWins2, listener.getLastObject());

		joiner.handle(messageEnd);
		assertSame("messageEnd", messageEnd, listener.getLastObject());

		assertEquals("size", 4, listener.size());
	}
	/**
	 * Filled on the first call to suite() or main() and reused afterwards; it stays null until
	 * then.
	 */
	static Class timeSeriesJoinerTestClass;

	/**
	 * Looks up a class by its fully qualified name using Class.forName.
	 */
	static Class loadClass(java.lang.String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			// Rethrows the checked lookup failure as an Error so that suite() and main() need no
			// throws clause, keeping the message text.
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
