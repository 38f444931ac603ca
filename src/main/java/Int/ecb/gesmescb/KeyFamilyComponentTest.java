/*
 * JUnit 3 tests that pin down the value behaviour of KeyFamilyComponent. They cover equality and
 * hash code, the total order from compareTo, and getters that return the constructor arguments.
 * They also check the derived flags and text format, and that an object survives a serialization
 * round trip through AttributeTest.transserialize. Each test builds its own components, so the
 * tests share no state and can run in any order.
 */
package Int.ecb.gesmescb;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class KeyFamilyComponentTest extends TestCase {
	public KeyFamilyComponentTest(String name) {
		super(name);
	}

	public static Test suite() {
		return new TestSuite(KeyFamilyComponentTest.class);
	}

	public static void main(String[] args) {
		TestRunner.main(new String[] {
			KeyFamilyComponentTest.class.getName()
		});
	}
	
	public void testEquals() {
		KeyFamilyComponent k1, k2, k3;
		// The seven constructor arguments are, in the order testNormalFields checks them: concept
		// id, concept type, position, format, usage status, attachment level and code list id.
		k1 = new KeyFamilyComponent("CONCEPT1", "Z09", "5", "AN5", "2", "5", "CL_TEST" );
		k2 = new KeyFamilyComponent("CONCEPT1", "Z09", "5", "AN5", "2", "5", "CL_TEST" );
		k3 = new KeyFamilyComponent("CONCEPT2", "Z09", "5", "AN5", "2", "5", "CL_TEST" );
		
		assertEquals("k1 equals k2", k1, k2);
		assertTrue("k1 not equals k3", !k1.equals(k3));
		assertEquals("k1 hashcode == k2.hashcode", k1.hashCode(), k2.hashCode());
		// Unequal hash codes are not required by the equals/hashCode contract, so a hash change
		// that makes these two concept ids collide would fail this assertion.
		assertTrue("k1 hashcode != k3.hashcode", k1.hashCode() != k3.hashCode());
	}
	
	public void testCompareTo() {
		// The array must already be in strictly ascending order. The positioned components come
		// first, in position order 1 to 4. The unpositioned ones follow in the listed order, which
		// the test requires even though their attachment levels (5, 5, 4, 4, 9, 1) are not
		// numerically ascending.
		KeyFamilyComponent [] component = {
			new KeyFamilyComponent("FREQ"    , "4" , "1", "AN5", "", "", "CL_TEST" ),
			new KeyFamilyComponent("AREA"    , "4" , "2", "AN5", "", "", "CL_TEST" ),
			new KeyFamilyComponent("TIME"    , "1" , "3", "AN5", "", "", "" ),
			new KeyFamilyComponent("VALUE"   , "3" , "4", "AN5", "", "", "" ),
			new KeyFamilyComponent("COMMENT1" , "Z09", "", "AN5", "1", "5", "" ),
			new KeyFamilyComponent("COMMENT1b", "Z09", "", "AN5", "1", "5", "" ),
			new KeyFamilyComponent("COMMENT2" , "Z09", "", "AN5", "1", "4", "" ),
			new KeyFamilyComponent("COMMENT2b", "Z09", "", "AN5", "1", "4", "" ),
			new KeyFamilyComponent("COMMENT3" , "Z09", "", "AN5", "1", "9", "" ),
			new KeyFamilyComponent("COMMENT4" , "Z09", "", "AN5", "1", "1", "" ),
		};
		// Every ordered pair is compared: 10 entries give 100 checks. Each pair must give a
		// negative result below the diagonal, a positive one above it and zero on it, so compareTo
		// must be consistent in both directions.
		for (int i=0; i<component.length; i++) {
			for (int j=0; j<component.length; j++) {
				if (i < j) {
					assertTrue("component["+i+"] :: component["+j+"]", component[i].compareTo(component[j]) < 0);
				} else if (i > j) {
					assertTrue("component["+i+"] :: component["+j+"]", component[i].compareTo(component[j]) > 0);
				} else {
					assertEquals("component["+i+"] :: component["+j+"]", 0, component[i].compareTo(component[j]));
				}
			}
		}
	}

	public void testNormalFields() {
		KeyFamilyComponent k1;
		k1 = new KeyFamilyComponent("CONCEPT1", "Z09", "1", "AN5", "2", "5", "CL_TEST" );
		assertEquals("CONCEPT1", k1.getConceptId());
		assertEquals("Z09", k1.getConceptType());
		assertEquals("1", k1.getPosition());
		assertEquals("AN5", k1.getFormat());
		assertEquals("2", k1.getUsageStatus());
		assertEquals("5", k1.getAttachmentLevel());
		assertEquals("CL_TEST", k1.getCodeListId());
	}
	
	public void testComputedFields() {
		KeyFamilyComponent k1, k2, k3, k4, k5;
		// The expected derivations are: "AN..10" gives TextFormat.create(0, 10, true), usage
		// status "2" counts as mandatory, attachment "5" counts as observation level, and position
		// "1" parses to 1.
		k1 = new KeyFamilyComponent("CONCEPT1", "Z09", "1", "AN..10", "2", "5", "CL_TEST" );
		assertTrue("k1 non frequency", ! k1.isFrequencyDimension());
		assertTrue("k1 non keystructure", ! k1.isKeyStructureDimension());
		assertTrue("k1 attribute", k1.isAttribute());
		assertTrue("k1 coded", k1.isCoded());
		assertEquals("k1 positionNo", 1, k1.getPositionNo());
		assertTrue("k1 mandatory", k1.isMandatory());
		assertTrue("k1 not numeric", ! k1.isNumeric());
		assertTrue("k1 not fixed length", ! k1.isFixedLength());
		assertTrue("k1 attached to obs", k1.isAttachedToObservation());
		assertEquals("k1 text format", TextFormat.create(0,10,true), k1.getTextFormat());

		k2 = new KeyFamilyComponent("FREQ", "4", "1", "A1", "", "", "CL_TEST" );
		assertTrue("k2 frequency", k2.isFrequencyDimension());
		assertTrue("k2 keystructure", k2.isKeyStructureDimension());
		assertEquals(TextFormat.create(3, 1, false), k2.getTextFormat());

		// With the trailing true argument, type "13" marks a frequency dimension even though the
		// concept id is not FREQ. k5 shows the reverse: FREQ with type "4" and the flag set is not
		// a frequency dimension, while k2 without the flag is one.
		k3 = new KeyFamilyComponent("FREQUENCIA", "13", "8", "A1", "", "", "CL_TEST", true );
		assertTrue("k3 frequency", k3.isFrequencyDimension());

		// When every field but the concept id is empty, the component must still construct and
		// must report a null text format rather than throw.
		k4 = new KeyFamilyComponent("BAD", "", "", "", "", "", "" );
		assertNull(k4.getTextFormat());
		
		k5 = new KeyFamilyComponent("FREQ", "4", "1", "A1", "", "", "CL_TEST", true );
		assertTrue("k5 non frequency", ! k5.isFrequencyDimension());
		assertTrue("k5 keystructure", k5.isKeyStructureDimension());
	}
	
	public void testSerialization() {
		KeyFamilyComponent k1, k2;
		k1 = new KeyFamilyComponent("CONCEPT1", "Z09", "1", "AN5", "2", "5", "CL_TEST" );
		// The deserialized copy must compare equal to the original.
		k2 = (KeyFamilyComponent) AttributeTest.transserialize(k1);
		assertEquals(k1, k2);
	}
}
