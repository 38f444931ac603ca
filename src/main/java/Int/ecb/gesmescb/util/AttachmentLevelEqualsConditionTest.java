/*
 * Checks AttachmentLevelEqualsCondition against a small key family: for each of four attachment
 * levels it builds a condition and expects exactly one of four attributes to pass. The key family
 * holds two coded dimensions and four attribute components whose distinct values 1, 9, 4 and 5 the
 * test expects to act as attachment levels, so each condition collects one concept ID. Attributes
 * are then matched only by name against those IDs.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;

import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class AttachmentLevelEqualsConditionTest extends TestCase {
	/**
	 * Shared by the whole test; ATT1 to ATT4 differ only in that level value, so a condition built
	 * for level "4" collects just ATT3.
	 */
	static final KeyFamily KEY_FAMILY = new KeyFamily(
		"KEY_FAMILY", "A key family", "", new Date(), new KeyFamilyComponent[] {
			new KeyFamilyComponent("FREQ", "13", "1", "A1", "", "", "CL_FREQ", true),
			new KeyFamilyComponent("DIM", "4", "2", "AN..6", "", "", "CL_DIM", true),
			new KeyFamilyComponent("ATT1", "Z09", "", "AN..4", "2", "1", ""),
			new KeyFamilyComponent("ATT2", "Z09", "", "AN..4", "2", "9", ""),
			new KeyFamilyComponent("ATT3", "Z09", "", "AN..4", "2", "4", ""),
			new KeyFamilyComponent("ATT4", "Z09", "", "AN..4", "2", "5", ""),
		}
	);
	/**
	 * The first three arguments grow from empty to a full key, but accept reads only the attribute
	 * name, so they do not change the outcome; each attribute is expected to match the component
	 * of the same name.
	 */
	private static final Attribute AT1 = new Attribute("", "", "", "ATT1", "VAL");
	private static final Attribute AT2 = new Attribute("PT", "", "", "ATT2", "VAL");
	private static final Attribute AT3 = new Attribute("Q.PT", "", "", "ATT3", "VAL");
	private static final Attribute AT4 = new Attribute("Q.PT", "20041", "608", "ATT4", "VAL");
	public AttachmentLevelEqualsConditionTest(final String name) {
		super(name);
	} // <init>(name)
	public static Test suite() {
		return new TestSuite(AttachmentLevelEqualsConditionTest.class);
	} // suite()
	public static void main(java.lang.String[] args) {
		TestRunner.main(new String[] {
			AttachmentLevelEqualsConditionTest.class.getName()
		});
	} // main(args[])
	public void test() {
		// Level "1" collects only ATT1, so AT1 passes and the other three fail on their names;
		// each later block repeats this with one other level.
		FilterIterator.Condition con = new AttachmentLevelEqualsCondition(KEY_FAMILY, "1");
		assertTrue("ds accepts at1", con.accept(AT1));
		assertTrue("ds rejects at2", !con.accept(AT2));
		assertTrue("ds rejects at3", !con.accept(AT3));
		assertTrue("ds rejects at4", !con.accept(AT4));
		con = new AttachmentLevelEqualsCondition(KEY_FAMILY, "9");
		assertTrue("sg rejects at1", !con.accept(AT1));
		assertTrue("sg accepts at2", con.accept(AT2));
		assertTrue("sg rejects at3", !con.accept(AT3));
		assertTrue("sg rejects at4", !con.accept(AT4));
		con = new AttachmentLevelEqualsCondition(KEY_FAMILY, "4");
		assertTrue("ts rejects at1", !con.accept(AT1));
		assertTrue("ts rejects at2", !con.accept(AT2));
		assertTrue("ts accepts at3", con.accept(AT3));
		assertTrue("ts rejects at4", !con.accept(AT4));
		con = new AttachmentLevelEqualsCondition(KEY_FAMILY, "5");
		assertTrue("obs rejects at1", !con.accept(AT1));
		assertTrue("obs rejects at2", !con.accept(AT2));
		assertTrue("obs rejects at3", !con.accept(AT3));
		assertTrue("obs accepts at4", con.accept(AT4));
	} // test()
} // AttachmentLevelEqualsConditionTest
