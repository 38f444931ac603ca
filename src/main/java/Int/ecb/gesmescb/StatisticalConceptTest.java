/*
 * Tests StatisticalConcept through its constructor that takes a Date, checking equality, hash
 * codes, the getters and a round trip through AttributeTest.transserialize. Each test creates its
 * own concepts.
 */
package Int.ecb.gesmescb;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * 
 * Testcase of {@link StatisticalConcept}.
 *
 */
public class StatisticalConceptTest extends TestCase{

	public StatisticalConceptTest(String name) {
		super(name);
	}

	public static Test suite(){
		return new TestSuite(StatisticalConceptTest.class);
	}
	public static void main(String args[]){
		TestRunner.main(new String[]{StatisticalConceptTest.class.getName()});
	}

	public void testEquals(){
		// One shared Date keeps the compared concepts identical apart from the fields chosen on
		// purpose.
		Date x = new Date();
		StatisticalConcept c1 = new StatisticalConcept("CONCEPT1", "Concept 1", "1abc", x);
		StatisticalConcept c2 = new StatisticalConcept("CONCEPT1", "Concept 1", "1abc", x); 
		StatisticalConcept c3 = new StatisticalConcept("CONCEPT2", "Concept 1", "1abc", x);
		assertTrue("c1 equals c2", c1.equals(c2));
		assertTrue("c1 not equals c3", !c1.equals(c3));
		assertTrue("c1 hashcode == c2.hashcode", c1.hashCode() == c2.hashCode());
		assertTrue("c1 hashcode != c3.hashcode", c1.hashCode() != c3.hashCode());
	}
	
	public void testNormalFields(){
		Date x = new Date();
		StatisticalConcept c1 = new StatisticalConcept("CONCEPT1", "Concept 1", "1abc", x);
		assertEquals("CONCEPT1", c1.getId());
		assertEquals("Concept 1", c1.getName());
		assertEquals("1abc", c1.getDescription());
        // The date passed to the constructor must come back from getVersionDate as an equal value.
        assertEquals(x, c1.getVersionDate());
	}
	
	public void testSerialization(){
		Date x = new Date();
		// This constructor sets the representation to "", so the round trip also covers that
		// default.
		StatisticalConcept c1 = new StatisticalConcept("CONCEPT1", "Concept 1", "1abc", x); 
		StatisticalConcept c2 = (StatisticalConcept)AttributeTest.transserialize(c1);
		assertEquals(c1, c2);
	}
	
}
