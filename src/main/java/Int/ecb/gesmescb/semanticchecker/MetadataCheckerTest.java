/*
 * Runs MetadataChecker over metadata messages built in memory, one scenario per test. Each test
 * hands doTest an array made of interchange and metadata-message begin and end markers, one or
 * more metadata objects (code list, statistical concept or key family), the severity the test
 * expects (WARNING, ERROR or FAILURE) right after the object that should cause it, and a closing
 * null. A test with no severity entry expects the input to pass. checkerFactory supplies the
 * checker, so the test methods inherited from EnvelopeCheckerTest also run against
 * MetadataChecker. Key family tests start from the shared KFC_ARR fixture and change one entry in
 * a copy of it.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.StatisticalConcept;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class MetadataCheckerTest extends EnvelopeCheckerTest {

  /**
   * JUnit 3 constructor: the name picks which test method this TestCase instance runs.
   */
  public MetadataCheckerTest(String name) {
    super(name);
  }

  /**
   * Overridden so that both these tests and the inherited envelope tests drive a MetadataChecker;
   * each call returns a new instance.
   */
  protected CheckerBase checkerFactory()
  {
    return new MetadataChecker();
  }

  /**
   * TestSuite collects every public test method by reflection, including those inherited from
   * EnvelopeCheckerTest; PackageTest adds this suite to the package suite.
   */
  public static Test suite() {
    return new TestSuite(MetadataCheckerTest.class);
  }

  public static void main(String args[]) {
    TestRunner.main(new String[] {(MetadataCheckerTest.class).getName()});
  }

  /**
   * Baseline: one code with one matching description gives no complaint, so nothing sits between
   * the object and METADATA_MESSAGE_END.
   */
  public void testGoodCodeList() {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("ID", "Name", "Description", versionDate,
                new String[] {"AT"}, new String[] {"Austria"}),
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * The id "THIS_IS_MORE_THAN_18" has 20 characters, and the test expects only a WARNING for it.
   */
  public void testTooLongCodeListId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("THIS_IS_MORE_THAN_18", "Name", "Description", versionDate,
                new String[] {"AT"}, new String[] {"Austria"}),
      WARNING,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * This id has 36 characters and the test expects ERROR, so the expected severity rises from
   * WARNING between 20 and 36 characters.
   */
  public void testFarTooLongCodeListId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("THIS_IS_MORE_THAN_35_CHARACTERS_LONG", "Name", "Description", versionDate,
                new String[] {"AT"}, new String[] {"Austria"}),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * "Id" is short enough but contains lower-case letters, and the test expects ERROR for them.
   */
  public void testBadCharsInCodeListId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("Id", "Name", "Description", versionDate,
                new String[] {"AT"}, new String[] {"Austria"}),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * Only the name changes, to longString(71), with id and description as in the good case, so the
   * name alone must cause the ERROR.
   */
  public void testTooLongCodeListName()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("ID", longString(71), "Description", versionDate,
                new String[] {"AT"}, new String[] {"Austria"}),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testTooLongCodeListDesc()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("ID", "Name", longString(351), versionDate,
                new String[] {"AT"}, new String[] {"Austria"}),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * Zero codes and zero descriptions: the test expects an empty code list to be an ERROR, not
   * accepted as valid.
   */
  public void testEmptyCodeList()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("ID", "Name", "Description", versionDate,
                new String[0], new String[0]),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * One code against two descriptions: the test expects FAILURE, a different severity from ERROR,
   * when the two arrays differ in length.
   */
  public void testTooFewValuesInCodeList()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("ID", "Name", "Description", versionDate,
                new String[] {"AT"}, new String[] {"Austria", "France"}),
      FAILURE,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * The mirror case, two codes against one description, also expects FAILURE.
   */
  public void testTooFewDescriptionsInCodeList()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("ID", "Name", "Description", versionDate,
                new String[] {"AT", "FR"}, new String[] {"Austria"}),
      FAILURE,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * Lengths match, but the code "AT" appears twice with different descriptions, and the duplicate
   * alone is expected to give ERROR.
   */
  public void testDuplicateValuesInCodeList()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("ID", "Name", "Description", versionDate,
                new String[] {"AT", "AT"}, new String[] {"Austria", "Autriche"}),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * The statistical concept tests repeat the code list id, name and description cases with the
   * same expected severities.
   */
  public void testGoodStatisticalConcept() {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new StatisticalConcept("ID", "Name", "Description", versionDate),
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testTooLongStatisticalConceptId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new StatisticalConcept("THIS_IS_MORE_THAN_18", "Name", "Description", versionDate),
      WARNING,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testFarTooLongStatisticalConceptId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new StatisticalConcept("THIS_IS_MORE_THAN_35_CHARACTERS_LONG", "Name", "Description", versionDate),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * A dot inside the id ("I.D") is expected to give ERROR.
   */
  public void testBadCharsInStatisticalConceptId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new StatisticalConcept("I.D", "Name", "Description", versionDate),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testTooLongStatisticalConceptName()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new StatisticalConcept("ID", longString(71), "Description", versionDate),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testTooLongStatisticalConceptDesc()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new StatisticalConcept("ID", "Name", longString(351), versionDate),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * Uses the constructor whose fourth argument is the string "Representation" instead of
   * versionDate; the test expects a WARNING, not an error.
   */
  public void testStatisticalConceptDescUnimplementedRepresentation()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new StatisticalConcept("ID", "Name", "Description", "Representation"),
      WARNING,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * Good key family "KF2" built from the shared KFC_ARR fixture; the key family tests below vary
   * this case.
   */
  public void testGoodKeyFamily() {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("KF2", "Name", "Description", versionDate, KFC_ARR),
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testTooLongKeyFamilyId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("THIS_IS_MORE_THAN_18", "Name", "Description", versionDate, KFC_ARR),
      WARNING,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testFarTooLongKeyFamilyId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("THIS_IS_MORE_THAN_35_CHARACTERS_LONG", "Name", "Description", versionDate, KFC_ARR),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  /**
   * A slash inside the id ("I/D") is expected to give ERROR.
   */
  public void testBadCharsInKeyFamilyId()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("I/D", "Name", "Description", versionDate, KFC_ARR),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testTooLongKeyFamilyName()
  {
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", longString(71), "Description", versionDate, KFC_ARR),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testTooLongKeyFamilyDesc()
  {
    // This case passes a one-element component array {FREQ} together with the longString(351)
    // description instead of the full KFC_ARR.
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", longString(351), versionDate, new KeyFamilyComponent[] {FREQ}),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testUnknownConcept()
  {
    // Any Throwable from building the components or from doTest goes through rethrow, which throws
    // it unchanged so JUnit reports the original.
    try {
    // The array is cloned before a slot is replaced, so the shared KFC_ARR that other tests use
    // keeps its entries; a shallow clone is enough because no component object is changed.
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // Index 1 gets a component with concept "UNKNOWN", and the test expects ERROR for it.
    kfcArr[1] = new KeyFamilyComponent("UNKNOWN", "4", "2", 
              "AN..35", "", "", "CL_DIM1");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testAlternateConcept()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // Same setup as testUnknownConcept, with concept "CONF_STATUS" at index 1, which the test also
    // expects to be an ERROR.
    kfcArr[1] = new KeyFamilyComponent("CONF_STATUS", "4", "2", 
              "AN..35", "", "", "CL_DIM1");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testUnknownType()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // Concept "EXTRA" is used here with "UNKNOWN" as second argument, where the other components
    // in this file pass "4".
    kfcArr[1] = new KeyFamilyComponent("EXTRA", "UNKNOWN", "2", 
              "AN..35", "", "", "CL_DIM1");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testMissingFrequency()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // FREQ at index 0 is rebuilt through the eight-argument constructor with a trailing true, and
    // the test expects ERROR for it.
    kfcArr[0] = new KeyFamilyComponent("FREQ", "4", "1", 
              "AN..1", "", "", "CL_FREQ", true);
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testSomeConceptsMissing()
  {
    // Six components are listed by hand, FREQ through OBS_VALUE, under id "KF2", and the test
    // expects ERROR for this set.
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("KF2", "Name", "Description", versionDate, 
                    new KeyFamilyComponent[] {FREQ, DIM1, DIM2, TIME_PERIOD, TIME_FORMAT, OBS_VALUE}),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testUncodedDimension()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // The last argument, which names a code list in the fixture-style components, is empty here.
    kfcArr[1] = new KeyFamilyComponent("EXTRA", "4", "2", 
              "AN..35", "", "", "");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testPositionCollision()
  {
    // Copies all of KFC_ARR into an array one slot longer, so every fixture component is kept and
    // exactly one is added at the end.
    KeyFamilyComponent[] kfcArr = new KeyFamilyComponent[KFC_ARR.length + 1];
    System.arraycopy(KFC_ARR, 0, kfcArr, 0, KFC_ARR.length);
    // The added component passes "9" as third argument, and the test expects ERROR for the longer
    // array.
    kfcArr[KFC_ARR.length] = new KeyFamilyComponent("EXTRA", "4", "9", 
              "AN..35", "", "", "CL_OBS_CONF");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testNoFirstPosition()
  {
    // Copying from index 1 drops the first fixture component and leaves an array one shorter.
    KeyFamilyComponent[] kfcArr = new KeyFamilyComponent[KFC_ARR.length - 1];
    System.arraycopy(KFC_ARR, 1, kfcArr, 0, KFC_ARR.length - 1);
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testMissingPosition()
  {
    KeyFamilyComponent[] kfcArr = new KeyFamilyComponent[KFC_ARR.length];
    System.arraycopy(KFC_ARR, 0, kfcArr, 0, KFC_ARR.length);
    // The last component is replaced by "OBS_PRE_BREAK" with "10" as third argument.
    kfcArr[kfcArr.length - 1] = new KeyFamilyComponent("OBS_PRE_BREAK", "4", "10", 
              "AN..35", "", "", "CL_OBS_CONF");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
  }

  public void testUnknownFormat()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // The last component gets text format "AN..3x", where the other components use forms like
    // "AN..35".
    kfcArr[kfcArr.length - 1] = new KeyFamilyComponent("EXTRA", "Z09", "", 
              "AN..3x", "2", "9", "");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testMissingUsageStatus()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // Same component as in testUnknownFormat but with "AN..35", and "UNKNOWN" as fifth argument
    // where testUnknownCodelist passes "1".
    kfcArr[kfcArr.length - 1] = new KeyFamilyComponent("EXTRA", "Z09", "", 
              "AN..35", "UNKNOWN", "9", "");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testUnknownAttachmentLevel()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // Sixth argument "UNKNOWN", where testUnknownCodelist passes "4".
    kfcArr[kfcArr.length - 1] = new KeyFamilyComponent("EXTRA", "Z09", "", 
              "AN..35", "1", "UNKNOWN", "");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testUnknownCodelist()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // Fifth and sixth arguments are "1" and "4", and only the code list id is "UNKNOWN".
    kfcArr[kfcArr.length - 1] = new KeyFamilyComponent("EXTRA", "Z09", "", 
              "AN..35", "1", "4", "UNKNOWN");
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  public void testBadlyCodedConcept()
  {
    try {
    KeyFamilyComponent[] kfcArr = (KeyFamilyComponent[]) KFC_ARR.clone();
    // Index 1 gets format "AN..5" and refers to "CL_BAD", which the message declares just before
    // the key family.
    kfcArr[1] = new KeyFamilyComponent("EXTRA", "4", "2", 
              "AN..5", "", "", "CL_BAD");
    // The only code of CL_BAD, "NO5LONG", has seven characters against the component format
    // "AN..5", and the test expects ERROR.
    doTest(new Object[] {
      INTERCHANGE_BEGIN, 
      METADATA_MESSAGE_BEGIN, 
      new CodeList("CL_BAD", "Contradicts text format", "", versionDate,
                new String[] {"NO5LONG"}, new String[] {"Not AN..5"}),
      new KeyFamily("ID", "Name", "Description", versionDate, kfcArr),
      ERROR,
      METADATA_MESSAGE_END, 
      INTERCHANGE_END, 
      null
    });
    }
    catch (Throwable t)
    {
      throw rethrow(t);
    }
  }

  /**
   * Rethrows the given throwable unchanged, without wrapping checked ones.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased, so it never fails at run time; at the call sites T is
    // inferred as RuntimeException, so checked throwables pass without a throws clause, and the
    // return type lets callers write throw rethrow(t) so the compiler sees the path end.
    throw (T) thrown;
  }

}
