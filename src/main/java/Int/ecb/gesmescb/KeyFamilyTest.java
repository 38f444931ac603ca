/*
 * Tests KeyFamily against a fixed set of fifteen components: four key dimensions (one of them the
 * frequency), two time dimensions, four observation cells and five attributes at different
 * attachment levels. The static block packs them into components in an order unlike the sorted
 * one, so KeyFamily itself must sort and classify them. One shared KeyFamily, k1, is built once
 * and only read by the tests. assertionsOnTransients runs both on k1 and on a deserialized copy,
 * to show that the derived counts, lookups and iterators are rebuilt after deserialization.
 */
package Int.ecb.gesmescb;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class KeyFamilyTest extends TestCase {
	/**
	 * The dimensions are declared out of position order (DIM3 before DIM2). DIM4 is the frequency
	 * dimension: type "13" with the flag, at position 4, which assertionsOnTransients expects as
	 * the frequency position.
	 */
	private static final KeyFamilyComponent
		DIM1 = new KeyFamilyComponent("CONCEPT1", "4", "1", "AN5", "2", "", "CL_TEST", true),
		DIM3 = new KeyFamilyComponent("CONCEPT5", "4", "3", "AN5", "2", "", "CL_TEST", true),
		DIM2 = new KeyFamilyComponent("CONCEPTX", "4", "2", "AN5", "2", "", "CL_TEST", true),
		DIM4 = new KeyFamilyComponent("FREQ"    , "13", "4", "AN5", "2", "", "CL_TEST", true),
		
		ATT2 = new KeyFamilyComponent("CONCEPT4", "Z09", "", "AN5", "1", "5", "CL_TEST"),
		ATT1 = new KeyFamilyComponent("CONCEPT3", "Z09", "", "AN5", "1", "5", "CL_TEST"),
		ATT3 = new KeyFamilyComponent("ATT3", "Z09", "", "A5", "2", "4", "CL_TEST"),
		ATT4 = new KeyFamilyComponent("ATT4", "Z09", "", "N25", "1", "9", "CL_TEST"),
		ATT5 = new KeyFamilyComponent("ATT5", "Z09", "", "N..2048", "1", "1", "CL_TEST"),
		
		TIME2 = new KeyFamilyComponent("TIME2", "1", "6", "AN5", "2", "", "CL_TEST"),
		TIME1 = new KeyFamilyComponent("TIME1", "1", "5", "AN5", "2", "", "CL_TEST"),
		
		OBS_CONF     = new KeyFamilyComponent("OBS_CONF"    , "3", "9" , "AN..15", "2", "", ""),
		OBS_PRE_BREAK= new KeyFamilyComponent("OBS_PRE_BREAK","3", "10", "AN..15", "2", "", ""),
		OBS_VALUE    = new KeyFamilyComponent("OBS_VALUE"   , "3", "7" , "AN..15", "2", "", ""),
		OBS_STATUS   = new KeyFamilyComponent("OBS_STATUS"  , "3", "8" , "AN..15", "2", "", "");
		
	/**
	 * These arrays hold the expected groupings. The attribute attachment levels used below are "5"
	 * for ATT1 and ATT2, "4" for ATT3, "9" for ATT4 and "1" for ATT5. The components array is
	 * sized 4 + 2 + 4 + 5 = 15 and is filled by the static block.
	 */
	private static final KeyFamilyComponent []
		dimensions = new KeyFamilyComponent[] { DIM1, DIM3, DIM2, DIM4 },
		times =  new KeyFamilyComponent[] { TIME2, TIME1 },
		arrayCells = new KeyFamilyComponent[] { OBS_CONF, OBS_PRE_BREAK, OBS_VALUE, OBS_STATUS },
		attributes = new KeyFamilyComponent[] { 
			ATT5, ATT4, ATT3, ATT2, ATT1
		},
		obsAttributes = new KeyFamilyComponent[] { ATT1, ATT2 },
		tsAttributes = new KeyFamilyComponent[] { ATT3 },
		sgAttributes = new KeyFamilyComponent[] { ATT4 },
		dsAttributes = new KeyFamilyComponent[] { ATT5 },
		components = new KeyFamilyComponent[dimensions.length + times.length + arrayCells.length + attributes.length];

	static {
		// index always holds the next free slot, so the four copies fill the array from 0 to 15
		// without gaps or overlap.
		int index = 0;
		System.arraycopy(arrayCells, 0, components, index, arrayCells.length);
		index += arrayCells.length;
		System.arraycopy(attributes, 0, components, index, attributes.length);
		index += attributes.length;
		System.arraycopy(dimensions, 0, components, index, dimensions.length);
		index += dimensions.length;
		System.arraycopy(times, 0, components, index, times.length);
		index += times.length;
	}

	/**
	 * Both KeyFamilies in testEquals use this one Date, so the version date cannot be what makes
	 * them differ.
	 */
	private static final Date versionDate1 = new Date();
	private static final KeyFamily k1 = new KeyFamily("KF1", "name", "desc", versionDate1, components);

	public KeyFamilyTest(String name) {
		super(name);
	}

	public static Test suite() {
		TestSuite suite = new TestSuite(KeyFamilyTest.class);
		return suite;
	}

	public static void main(String[] args) {
		TestRunner.main(new String[] {
			KeyFamilyTest.class.getName()
		});
	}
	
	public void testEquals() {
		// The clone is shallow, and k2 is built before slot 0 is overwritten. The k1-equals-k2
		// assertion therefore holds only if KeyFamily does not reflect later writes to the array
		// it was given. The new String arguments force equality by value rather than by identity.
		KeyFamilyComponent [] othercomponents = (KeyFamilyComponent [])components.clone();
		KeyFamily k2 = new KeyFamily(new String("KF1"), new String("name"), new String("desc"), versionDate1, othercomponents);
		// Slot 0 holds OBS_CONF. Replacing it gives k3 a different first component, which must
		// change equals, hashCode and toString.
		othercomponents[0] = new KeyFamilyComponent("CONCEPT1", "4", "1", "AN6", "2", "", "CL_TEST");
		KeyFamily k3 = new KeyFamily("KF1", "name", "desc", versionDate1, othercomponents);

		assertEquals("k1 equals k2", k1, k2);
		assertTrue("k1 not equals k3", ! k1.equals(k3));
		assertEquals("k1 hashcode k2", k1.hashCode(), k2.hashCode());
		assertTrue("k1 not hashcode k3", k1.hashCode() != k3.hashCode());
		assertEquals("k1 toString k2", k1.toString(), k2.toString());
		assertTrue("k1 not toString k3", ! k1.toString().equals(k3.toString()));
	}
	
	public void testArrayAccess() {
		// A fresh String makes the lookup match by value, while assertSame requires the exact
		// instance passed at construction to be returned.
		for (int i = 0; i < components.length; i++) {
			assertSame(components[i],
				k1.getComponent(new String(components[i].getConceptId())));
		}
		assertNull(k1.getComponent("NOCONCEPT"));		
	}
	
	public void testSpecialConcepts() {
		// The expected mapping is: FREQ is the frequency, TIME1 (position 5) is the time period,
		// and TIME2 (position 6) is the time format.
		assertSame("FREQ", dimensions[3], k1.getFrequency());
		assertSame("TIME_PERIOD", times[1], k1.getTimePeriod());
		assertSame("TIME_FORMAT", times[0], k1.getTimeFormat());
		
		assertSame("OBS_VALUE", arrayCells[2], k1.getObsValue());
		assertSame("OBS_STATUS", arrayCells[3], k1.getObsStatus());
		assertSame("OBS_CONF", arrayCells[0], k1.getObsConf());
		assertSame("OBS_PRE_BREAK", arrayCells[1], k1.getObsPreBreak());
	}

	public void testTransients() {
		assertionsOnTransients(k1);
	}
	
	public void testComputeSiblingGroupKeyAndFrequencyValue() {
		KeyFamily kb, km, ks;

		// In k1's key the segments follow position order: CONCEPT1, CONCEPTX, CONCEPT5, FREQ. The
		// group key drops the FREQ segment and its dot, so "CO1.COX.CO5.M" gives "CO1.COX.CO5" and
		// "M". An empty or absent fourth segment gives "".
		assertEquals("k1: CO1.COX.CO5.M", "CO1.COX.CO5", k1.computeSiblingGroupKey("CO1.COX.CO5.M"));
		assertEquals("k1: CO1.COX.CO5.M (frequency)", "M", k1.computeFrequencyValue("CO1.COX.CO5.M"));
		assertEquals("k1: CO1.COX.CO5. (frequency)", "", k1.computeFrequencyValue("CO1.COX.CO5."));
		assertEquals("k1: CO1.COX.CO5 (frequency)", "", k1.computeFrequencyValue("CO1.COX.CO5"));

		// Frequency is at the beginning.
		kb = new KeyFamily("KFB", "name", "desc", versionDate1,
			new KeyFamilyComponent[] {
				new KeyFamilyComponent("FREQ", "13", "1", "AN1", "2", "", "CL_TEST", true),
				DIM2, DIM3,
				new KeyFamilyComponent("CONCEPTY", "4", "4", "AN1", "2", "", "CL_TEST", true),
				TIME1, TIME2, OBS_VALUE, OBS_STATUS
			});

		// With the frequency at position 1, the first segment and the dot after it are removed.
		assertEquals("kb: M.CO1.COX.COY", "CO1.COX.COY", kb.computeSiblingGroupKey("M.CO1.COX.COY"));
		assertEquals("kb: M.CO1.COX.COY (frequency)", "M", kb.computeFrequencyValue("M.CO1.COX.COY"));
		assertEquals("kb: .CO1.COX.COY (frequency)", "", kb.computeFrequencyValue(".CO1.COX.COY"));

		km = new KeyFamily("KFM", "name", "desc", versionDate1,
			new KeyFamilyComponent[] {
				DIM1, 
				new KeyFamilyComponent("FREQ", "13", "2", "AN1", "2", "", "CL_TEST", true),
				DIM3,
				new KeyFamilyComponent("CONCEPTY", "4", "4", "AN1", "2", "", "CL_TEST", true),
				new KeyFamilyComponent("TIME2", "1", "3", "AN5", "2", "", "CL_TEST"),
				new KeyFamilyComponent("TIME1", "1", "2", "AN5", "2", "", "CL_TEST"),
				new KeyFamilyComponent("OBS_VALUE", "3", "7", "AN..15", "2", "", ""),
				new KeyFamilyComponent("OBS_STATUS", "3", "8", "AN..15", "2", "", "")
			});

		// With the frequency at position 2, the middle segment is removed together with one dot,
		// so "CO1.M.COX.COY" becomes "CO1.COX.COY". An empty middle segment yields "" as the
		// frequency.
		assertEquals("km: CO1.M.COX.COY", "CO1.COX.COY", km.computeSiblingGroupKey("CO1.M.COX.COY"));
		assertEquals("km: CO1.M.COX.COY (frequency)", "M", km.computeFrequencyValue("CO1.M.COX.COY"));
		assertEquals("km: CO1..COX.COY (frequency)", "", km.computeFrequencyValue("CO1..COX.COY"));

		ks = new KeyFamily("KFS", "name", "desc", versionDate1,
			new KeyFamilyComponent[] {
				new KeyFamilyComponent("FREQ", "13", "1", "AN1", "2", "", "CL_TEST", true),
				TIME1, TIME2, OBS_VALUE, OBS_STATUS
			});
		// When the frequency is the only dimension, the group key is empty, and an empty key
		// yields an empty frequency rather than an error.
		assertEquals("ks: M", "", ks.computeSiblingGroupKey("M"));
		assertEquals("ks: M (frequency)", "M", ks.computeFrequencyValue("M"));
		assertEquals("ks: \"\" (frequency)", "", ks.computeFrequencyValue(""));
	}
	
	public void testSerialization() {
		// After the round trip, the copy must equal k1 and must also pass every derived-value
		// check, not just equals.
		KeyFamily k2 = (KeyFamily) AttributeTest.transserialize(k1);
		assertEquals(k1, k2);
		assertionsOnTransients(k2);
	}

	private void assertionsOnTransients(KeyFamily kf) {
		// Frequency position 4 is DIM4's declared position, not its index in the components array.
		assertEquals("ComponentCount", components.length, kf.getComponentCount());
		assertEquals("KeyDimensionCount", dimensions.length, kf.getKeyDimensionCount());
		assertEquals("TimeDimensionCount", times.length, kf.getTimeDimensionCount());
		assertEquals("ArrayCellCount", arrayCells.length, kf.getArrayCellCount());
		assertEquals("FrequencyPosition", 4, kf.getFrequencyDimensionPosition());

		// The expected order comes from Arrays.sort, that is, from KeyFamilyComponent.compareTo.
		// Sorting a clone leaves the shared static arrays in their declared order for the other
		// tests.
		KeyFamilyComponent [] array = (KeyFamilyComponent [])components.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.componentIterator(), array);
		
		array = (KeyFamilyComponent [])dimensions.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.keyStructureIterator(), array);
		
		array = (KeyFamilyComponent [])times.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.timeDimensionIterator(), array);
		
		array = (KeyFamilyComponent [])arrayCells.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.arrayCellIterator(), array);

		array = (KeyFamilyComponent [])attributes.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.attributeIterator(), array);
		
		array = (KeyFamilyComponent [])obsAttributes.clone();
		Arrays.sort(array);
		// attributeIterator takes the attachment level string and must return only the attributes
		// with that level, in sorted order.
		assertionsOnIterator(kf.attributeIterator("5"), array);
		
		array = (KeyFamilyComponent [])tsAttributes.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.attributeIterator("4"), array);

		array = (KeyFamilyComponent [])sgAttributes.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.attributeIterator("9"), array);

		array = (KeyFamilyComponent [])dsAttributes.clone();
		Arrays.sort(array);
		assertionsOnIterator(kf.attributeIterator("1"), array);

	}

	/**
	 * Checks each element with equals and then the exact count. If the iterator returns too many
	 * elements, array[i] throws before the count check is reached. Finally, remove on the
	 * exhausted iterator must throw UnsupportedOperationException; any other outcome fails.
	 */
	private void assertionsOnIterator(Iterator iterator, KeyFamilyComponent [] array) {
		int i = 0;
		while (iterator.hasNext()) {
			KeyFamilyComponent kfc = (KeyFamilyComponent) iterator.next();
			assertEquals("iterating key", array[i], kfc);
			i++;
		}
		assertEquals("Iterated through exactly all", array.length, i);
		try {
			iterator.remove();
			fail("UnsupportedOperationException not thrown on remove");
		}	catch (UnsupportedOperationException e) {
		}
	}
}
