/*
 * Exercises SimpleDSIConverter's data set identifier mapping by handing it MessageBegin constants
 * and comparing what a TestEventListener receives. setUp writes logging settings and the
 * converter's preferences into system properties keyed by the converter's class name, mapping
 * ECB_QFG to GST with identity reporting off. tearDown removes the two converter keys again, so
 * each test starts from the same mapping. The Class objects are looked up once on first use and
 * cached in static fields.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.TestEventListener;

import java.io.IOException;
import java.util.Collections;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class SimpleDSIConverterTest extends TestCase {
  /** Message that will be converted. */
  protected static final MessageBegin DATA_MESSAGE_BEGIN_MATCHING =
      new MessageBegin("MREF000001","LT2","4F0","ECB","74",
          "Identity",Collections.EMPTY_SET,"ECB_QFG","7","20040804:1112",
          "20002003","702","ECB_MUFA");

  /** Message which will remain unmodified. */
  protected static final MessageBegin DATA_MESSAGE_BEGIN_MISMATCHING =
      new MessageBegin("MREF000001","LU2","4F0","ECB","74",
          "Identity",Collections.EMPTY_SET,"ECB_MUFA","7","20040804:1112",
          "20002003","702","ECB_MUFA");

public SimpleDSIConverterTest(final String name) {
    super(name);
  }

  //==========================================================================
  //  Set-up/Tear-down
  //==========================================================================
  protected void setUp() throws IOException {
    // Console logging at every level; tearDown leaves these three properties in place, so they
    // stay set for the rest of the JVM run.
    System.setProperty(".level","ALL");
    System.setProperty("handlers","Int.ecb.logging.ConsoleHandler");
    System.setProperty(
        "Int.ecb.logging.ConsoleHandler.formatter",
        "Int.ecb.gesmescb.util.NormalLogFormatter");

    // Every converter preference key set below starts with this class name; the first call fills
    // simpleDSIConverterClass and later calls reuse it.
    final String className = (simpleDSIConverterClass == null
      ? (simpleDSIConverterClass =
        loadClass("Int.ecb.gesmescb.conversion.SimpleDSIConverter"))
      : simpleDSIConverterClass)
      .getName();

    // DATA_MESSAGE_BEGIN_MATCHING has DSI ECB_QFG and is therefore mapped to GST.
    // DATA_MESSAGE_BEGIN_MISMATCHING has DSI ECB_MUFA, which has no entry, so the converter falls
    // back to the DSI it already has.
    System.setProperty(className+".internalName.ECB_QFG","GST");
    System.setProperty(
        className+".reportConversionInMessageIdentity","false");
  }

  protected void tearDown() {
    final String className = (simpleDSIConverterClass == null
      ? (simpleDSIConverterClass =
        loadClass("Int.ecb.gesmescb.conversion.SimpleDSIConverter"))
      : simpleDSIConverterClass)
      .getName();

    // Removing both keys also undoes the report flag that testConvertReportMessage switches on,
    // before the next test's setUp runs.
    final Properties properties = System.getProperties();
    properties.remove(className+".internalName.ECB_QFG");
    properties.remove(className+".reportConversionInMessageIdentity");
  }

  //==========================================================================
  //  Main
  //==========================================================================
  static Class simpleDSIConverterClass;
  static Class simpleDSIConverterTestClass;

  /**
   * TestSuite collects every public test method of the given class.
   */
  public static Test suite() {
    return new TestSuite(
        simpleDSIConverterTestClass == null
          ? (simpleDSIConverterTestClass =
            loadClass("Int.ecb.gesmescb.conversion.SimpleDSIConverterTest"))
          : simpleDSIConverterTestClass);
  }

  public static void main(final String[] arg) {
    final String[] testCaseName = {
        (simpleDSIConverterTestClass == null
          ? (simpleDSIConverterTestClass =
            loadClass("Int.ecb.gesmescb.conversion.SimpleDSIConverterTest"))
          : simpleDSIConverterTestClass)
            .getName()
    };
    TestRunner.main(testCaseName);
  }

  //==========================================================================
  //  Tests
  //==========================================================================

  public void testConvertMessage() {
    final SimpleDSIConverter parser = new SimpleDSIConverter();
    final TestEventListener listener = new TestEventListener();
    parser.addListener(listener,true);

    parser.handle(DATA_MESSAGE_BEGIN_MATCHING);

    // The converter dispatches exactly one new MessageBegin for each one it handles.
    assertEquals("MessageBegin size 1", 1, 
        listener.size());
    // The expected message has GST as its DSI and the original ECB_QFG as the extra last argument.
    // Its identity stays "Identity" because reporting is off.
    assertEquals("MessageBegin converted OK",
        new MessageBegin("MREF000001","LT2","4F0","ECB","74",
            "Identity",Collections.EMPTY_SET,"GST","7","20040804:1112",
            "20002003","702","ECB_MUFA","ECB_QFG"),
        listener.getLastObject());
  }

  public void testNotConvertMessage() {
    final SimpleDSIConverter parser = new SimpleDSIConverter();
    final TestEventListener listener = new TestEventListener();
    parser.addListener(listener,true);

    // With no internalName.ECB_MUFA preference, the lookup returns the DSI itself, nothing is
    // logged, and the dispatched copy must equal the input.
    parser.handle(DATA_MESSAGE_BEGIN_MISMATCHING);

    assertEquals("MessageBegin size 1", 1, 
        listener.size());
    assertEquals("MessageBegin converted OK",
        DATA_MESSAGE_BEGIN_MISMATCHING,
        listener.getLastObject());
  }

  public void testConvertReportMessage() {
    final String className = (simpleDSIConverterClass == null
      ? (simpleDSIConverterClass =
        loadClass("Int.ecb.gesmescb.conversion.SimpleDSIConverter"))
      : simpleDSIConverterClass)
      .getName();

    // Overrides setUp's "false" for this test only; tearDown removes the key afterwards.
    System.setProperty(
        className+".reportConversionInMessageIdentity","true");

    final SimpleDSIConverter parser = new SimpleDSIConverter();
    final TestEventListener listener = new TestEventListener();
    parser.addListener(listener,true);

    parser.handle(DATA_MESSAGE_BEGIN_MATCHING);

    assertEquals("MessageBegin size 1", 1, 
        listener.size());

    // Trace: sender LT2, receiver 4F0, agency ECB, key family ECB_MUFA and DSI ECB_QFG give
    // "Original dataflow LT2.4F0.ECB.ECB_MUFA.ECB_QFG converted to LT2.4F0.ECB.ECB_MUFA.GST",
    // appended to the old identity after a newline.
    assertEquals("MessageBegin converted OK",
        new MessageBegin("MREF000001","LT2","4F0","ECB","74",
            DATA_MESSAGE_BEGIN_MATCHING.getIdentity()+
            "\nOriginal dataflow LT2.4F0.ECB.ECB_MUFA.ECB_QFG"+
            " converted to LT2.4F0.ECB.ECB_MUFA.GST",
            Collections.EMPTY_SET,"GST","7","20040804:1112",
            "20002003","702","ECB_MUFA","ECB_QFG"),
        listener.getLastObject());
  }

  /** Loads the named class and rethrows any load exception as an Error. */
  static Class loadClass(final String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turning the checked exception into an Error lets setUp, tearDown, suite and main use this
      // helper without a throws clause.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
