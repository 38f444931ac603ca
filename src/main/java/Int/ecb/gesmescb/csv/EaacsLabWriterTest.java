/*
 * JUnit tests that drive EaacsLabWriter through a TestEventSource and read the CSV file it writes
 * back in. setUp sets system properties that configure data set ECB_IEAQ and send the writer's
 * destination to a temporary file, then loads the structure definitions into the Metabase;
 * tearDown removes the properties and deletes the file. Each test builds a writer named "Sample",
 * dispatches a message begin and series, closes the writer, then compares the file line by line.
 */
package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EaacsLabWriterTest extends TestCase {

  /**
   * The writer's "destination" preference is looked up under this prefix for the name "Sample",
   * which the tests rely on when they build a writer without a file name.
   */
  private static final String objectName =
    EaacsLabWriter.class.getName() + ".Sample";
  private static final String sharedName =
    EaacsLabConfig.class.getName() + ".Sample";
  /**
   * REF_AREA with a translate list becomes an indexed column (EE is 1, U2 is 2), while FREQ and
   * ITEM are only checked. A begin of 1995 and an end of 1999 give the four annual periods 1995 to
   * 1998, hence four cells per line.
   */
  private static final String[][] sharedProperties =
    { { "1.dataSet", "ECB_IEAQ" },
      { "1.maintenanceAgency", "ECB" },
      { "1.keyFamily", "ECB_IEA1" },
      { "1.dimension.FREQ.accept", "A" },
      { "1.dimension.REF_AREA.translate", "EE,U2" },
      { "1.dimension.ITEM.accept", "*" },
      { "begin", "1995-01-01T00:00:00" },
      { "end", "1999-01-01T00:00:00" } };
  /**
   * Agency, data set and key family match the configuration, so no mismatch is logged. The two
   * messages differ only in their description and the ninth argument, which makes DELETE_MESSAGE a
   * delete action, as testIgnoreDelete relies on.
   */
  private static final MessageBegin UPDATE_MESSAGE =
    new MessageBegin( "MREF000002", "4F0", "ZZZ", "ECB", "74",
                      "Test data", new Contact[0], "ECB_IEAQ", "7", "199901011432",
                      "", "", "ECB_IEA1" );
  private static final MessageBegin DELETE_MESSAGE =
    new MessageBegin( "MREF000002", "4F0", "ZZZ", "ECB", "74",
                      "Test delete", new Contact[0], "ECB_IEAQ", "6", "199901011432",
                      "", "", "ECB_IEA1" );
  /**
   * The writer only logs MessageEnd, so the reference given here does not affect the output.
   */
  private static final MessageEnd MESSAGE_END = new MessageEnd( "MREF000001" );

  private File file;

  public EaacsLabWriterTest( final String name ) {
    super( name );
  }

  /**
   * The properties have to be set before a writer is built, since its constructor reads the
   * destination and its MessageBegin handler reads the data set configuration.
   */
  protected void setUp() 
    throws IOException {

    /* System preferences for the test object */
    for (int i = 0; i < sharedProperties.length; i++) {
      System.setProperty( sharedName + "." + sharedProperties[ i ][ 0 ],
                          sharedProperties[ i ][ 1 ] );
    }
 
    /* Create temporary output file */
    file = File.createTempFile( "EaacsLabWriterTest", ".csv" );
    // A fallback in case tearDown does not run; tearDown deletes the file itself.
    file.deleteOnExit();

    /* System preferences for the destination file */
    System.setProperty( objectName + ".destination",
                        file.getAbsolutePath() );

    /* Load the structure definitions into the metabase (see EaacsLabConfigTest) */
    final TestEventSource source = new TestEventSource();

    // The Metabase is fed a structure message, key family ECB_IEA1 and a message end before any
    // test dispatches data, so the structures are registered first.
    final Metabase metabase = Metabase.getMetabase();
    source.addListener( metabase, true );
    source.dispatch( EaacsLabConfigTest.STRUCTURE_MESSAGE );
    source.dispatch( EaacsLabConfigTest.KF_IEA1 );
    source.dispatch( EaacsLabConfigTest.MESSAGE_END );
  }

  /**
   * Removing the same keys keeps these settings from leaking into other tests that run in the same
   * JVM.
   */
  protected void tearDown() {
    for (int i = 0; i < sharedProperties.length; i++) {
      System.getProperties().remove( sharedName + "." +
                                     sharedProperties[ i ][ 0 ] );
    }
    System.getProperties().remove( objectName + ".destination" );

    file.delete();
    file = null;
  }

  public static Test suite() {
    return new TestSuite( EaacsLabWriterTest.class );
  }

  public static void main(String[] arg) {
    final String[] testCaseName = {
      EaacsLabWriterTest.class.getName()
    };
    TestRunner.main(testCaseName);
  }

  public void testAnnual()
  throws IOException {
    final TestEventSource source = new TestEventSource();
    final GESMESCBWriter writer =
      new EaacsLabWriter( "Sample" );
    source.addListener( writer, true );
    source.dispatch( UPDATE_MESSAGE );

    // The period "19951998" matches the configured span exactly, so all four values appear in
    // order after the index 2 for U2.
    source.dispatch( new TimeSeries( "A.U2.C",
                                     "19951998", "702",
                                     new Observation[] {
                                       new Observation( "3.6", "A", "F", "" ),
                                       new Observation( "13.6", "A", "F", "" ),
                                       new Observation( "23.6", "A", "F", "" ),
                                       new Observation( "33.6", "A", "F", "" ) } ) );

  // EE translates to 1; the "-" with status M becomes NC and EMPTY_OBSERVATION becomes ND.
  source.dispatch( new TimeSeries( "A.EE.C",
                                   "19951998", "702",
                                   new Observation[] {
                                     new Observation( "4.6", "A", "C", "-" ),
                                     new Observation( "-", "M", "C", "-" ),
                                     Observation.EMPTY_OBSERVATION,
                                     new Observation( "-3.6", "B", "F", "" ) } ) );

  source.dispatch( MESSAGE_END );

  writer.close();

  final BufferedReader reader = new BufferedReader( new FileReader( file ) );
  assertEquals( "1", "ECB_IEAQ.A.U2.C,2,3.6,13.6,23.6,33.6", reader.readLine() );
  assertEquals( "2", "ECB_IEAQ.A.EE.C,1,4.6,NC,ND,-3.6", reader.readLine() );
  assertNull( "3", reader.readLine() );

  reader.close();

  }

  public void testBeginEnd()
  throws IOException {
    final TestEventSource source = new TestEventSource();
    final GESMESCBWriter writer =
      new EaacsLabWriter( "Sample" );
    source.addListener( writer, true );
    source.dispatch( UPDATE_MESSAGE );

    // The series covers only 1996 and 1997, so 1995 and 1998 are filled with ND, "0" is written as
    // 0, and the missing 1997 value becomes NC.
    source.dispatch( new TimeSeries( "A.U2.C",
                                     "19961997", "702",
                                     new Observation[] {
                                       new Observation( "0", "A", "F", "18" ),
                                       new Observation( "-", "M", "C", "-" ) } ) );

    // The series runs from 1994 to 1999: the 1994 and 1999 values are dropped, and 1995, 1996,
    // 1997 and 1998 give NC, NC, ND and NC.
    source.dispatch( new TimeSeries( "A.EE.C",
                                     "19941999", "702",
                                     new Observation[] {
                                       new Observation( "4.6", "A", "C", "-" ),
                                       new Observation( "-", "M", "C", "-" ),
                                       new Observation( "-", "M", "C", "-" ),
                                       Observation.EMPTY_OBSERVATION,
                                       new Observation( "-", "M", "C", "-" ),
                                       new Observation( "-3.6", "B", "F", "" ) } ) );
    source.dispatch( MESSAGE_END );

    writer.close();

    final BufferedReader reader = new BufferedReader( new FileReader( file ) );
    assertEquals( "1", "ECB_IEAQ.A.U2.C,2,ND,0,NC,ND", reader.readLine() );
    assertEquals( "2", "ECB_IEAQ.A.EE.C,1,NC,NC,ND,NC", reader.readLine() );
    assertNull( "3", reader.readLine() );

    reader.close();

  }

  public void testEmptyStrategy()
  throws IOException {
    final TestEventSource source = new TestEventSource();
    // The protected constructor is reachable from the same package; the null file name falls back
    // to the destination property, and EMPTY_STRATEGY turns each of the four cells into an empty
    // string.
    final GESMESCBWriter writer =
      new EaacsLabWriter( "Sample", null, EaacsLabWriter.EMPTY_STRATEGY );
    source.addListener( writer, true );
    source.dispatch( UPDATE_MESSAGE );

    source.dispatch( new TimeSeries( "A.U2.C",
                                     "19951998", "702",
                                     new Observation[] {
                                       new Observation( "6.6", "E", "F", "" ),
                                       new Observation( "-", "L", "F", "" ),
                                       Observation.EMPTY_OBSERVATION,
                                       new Observation( "6.6", "F", "F", "" ) } ) );
    source.dispatch( MESSAGE_END );

    writer.close();

    final BufferedReader reader = new BufferedReader( new FileReader( file ) );
    assertEquals( "1", "ECB_IEAQ.A.U2.C,2,,,,", reader.readLine() );
    assertNull( "2", reader.readLine() );

    reader.close();

  }

  public void testIgnoreDelete()
  throws IOException {
    final TestEventSource source = new TestEventSource();
    final GESMESCBWriter writer =
      new EaacsLabWriter( "Sample" );
    source.addListener( writer, true );
    // Only a delete message precedes the series, so nothing is written and the file stays empty
    // after close.
    source.dispatch( DELETE_MESSAGE );

    source.dispatch( new TimeSeries( "A.U2.C",
                                     "19951998", "702",
                                     new Observation[] {
                                       new Observation( "3.6", "A", "F", "" ) } ) );

  writer.close();

  final BufferedReader reader = new BufferedReader( new FileReader( file ) );
  assertNull( "1", reader.readLine() );

  reader.close();

  }

}
