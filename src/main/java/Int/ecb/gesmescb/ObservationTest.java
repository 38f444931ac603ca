/*
 * Tests Observation with JUnit 3: equality, hash code and toString, the four getters, the empty
 * and missing-value checks, and a round trip through AttributeTest.transserialize. suite() builds
 * a suite from every public test method by reflection, and main hands the class name to the text
 * runner. Each test builds its own observations, so no state is shared between tests.
 */
package Int.ecb.gesmescb;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * 
 * Testcase of {@link Observation}.
 *
 */
public class ObservationTest extends TestCase{

	public ObservationTest(String name) {
		super(name);
	}

	public static Test suite(){
		return new TestSuite(ObservationTest.class);
	}
	public static void main(String args[]){
		TestRunner.main(new String[]{ObservationTest.class.getName()});
	}

	public void testEquals(){
		String[] st = {"value", "status", "confidentiality", "preBreakValue"};
		String[] st2 = {"Value", "Status", "Confidentiality", "PreBreakValue"};
		Observation obs0 = new Observation(st[0], st[1], st[2], st[3]);
		// Fresh String copies make the equality checks depend on string content, not on shared
		// references.
		Observation obs1 = new Observation(new String(st[0]),
								new String(st[1]),
								new String(st[2]),
								new String(st[3]));
	
		assertTrue("obs0 equals obs1", obs0.equals(obs1));
		assertTrue("obs0.hashCode == obs1.hashCode", obs0.hashCode() == obs1.hashCode());
		assertTrue("obs0.toString equals obs1.toString", obs0.toString().equals(obs1.toString()));
		
		Observation[] obs = new Observation[st.length];
		for (int i = 0; i < obs.length; i++){
			// Each obs[i] differs from obs0 in one field only, and only by capitalisation; for
			// example, i=2 uses "Confidentiality" instead of "confidentiality". So every field has
			// to take part in the comparisons, and they must be case-sensitive.
			obs[i] = new Observation(i==0 ? st2[0] : st[0],
									 i==1 ? st2[1] : st[1],
									 i==2 ? st2[2] : st[2],
									 i==3 ? st2[3] : st[3]);
			assertTrue("obs[" + i + "] not equals obs0", !obs[i].equals(obs0));
			// This asks for more than the equals/hashCode contract requires: these particular
			// strings must also give different hash codes.
			assertTrue("obs[" + i + "].hashCode != obs0.hashCode", obs[i].hashCode() != obs0.hashCode());
			assertTrue("obs[" + i + "].toString != obs0.toString", !obs[i].toString().equals(obs0.toString()));
		}
	}
	
	public void testProperties(){
		Observation obs0 = new Observation("1", "2", "3", "4");
		assertEquals("1", obs0.getValue());
		assertEquals("2", obs0.getStatus());
		assertEquals("3", obs0.getConfidentiality());
		assertEquals("4", obs0.getPreBreakValue());
	}
	
	public void testShortcuts(){
		Observation obs0 = new Observation("1", "2", "3", "4");
		// A "-" value counts as missing, while the pre-break value "Z" here does not.
		Observation obs1 = new Observation("-", "X", "Y", "Z");
		// All four fields empty means the observation is empty, but not missing.
		Observation obs2 = new Observation("", "", "", "");
		Observation obs3 = new Observation("E", "X", "Y", "-");
		
		assertTrue("obs0 nonempty", !obs0.isEmpty());
		assertTrue("obs0 nonmissing", !obs0.hasMissingValue());

		assertTrue("obs1 nonempty", !obs1.isEmpty());
		assertTrue("obs1 missing", obs1.hasMissingValue());
		assertTrue("obs1 present preBreak", !obs1.hasMissingPreBreakValue());

		assertTrue("obs2 empty", obs2.isEmpty());
		assertTrue("obs2 nonmissing", !obs2.hasMissingValue());
		assertTrue("obs2 present preBreak", !obs2.hasMissingPreBreakValue());

		assertTrue("obs3 missing", obs3.hasMissingPreBreakValue());
		
		Observation[] obs = new Observation[16];
		for(int i = 0; i < obs.length; i++){
			// Bits 1, 2, 4 and 8 of i decide whether value, status, confidentiality and pre-break
			// value get text. For example, i=5 fills only value and confidentiality. Only i=0
			// leaves every field empty.
			obs[i] = new Observation((i&1) > 0 ? new String("A") : new String(""), 
									 (i&2) > 0 ? new String("B\u00e4") : new String(""), 
									 (i&4) > 0 ? new String("C\u00e4h") : new String(""), 
									 (i&8) > 0 ? new String("D\u00e4\u00e4h") : new String(""));
		}
		assertTrue("obs[0] empty", obs[0].isEmpty());
		// Any single non-empty field, even a non-ASCII one, must make the observation non-empty.
		for(int i = 1; i < obs.length; i++){
			assertTrue("obs[" + i + "] nonempty", !obs[i].isEmpty());
		}
	}
	
	public void testSerialization(){
		// A non-ASCII value and an empty confidentiality must come through the round trip
		// unchanged.
		Observation obs0 = new Observation("BL\u00d6DI", "Fatal", "", "Jomk");
		Observation obs1 = (Observation)AttributeTest.transserialize(obs0);
		assertEquals(obs0, obs1);
		assertEquals(obs0.hashCode(), obs1.hashCode());
	}

}
