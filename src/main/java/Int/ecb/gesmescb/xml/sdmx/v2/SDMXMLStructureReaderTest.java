/*
 * Tests SDMXMLStructureReader by attaching a TestEventListener, running the reader and inspecting
 * the recorded events. One test only checks that two readers each produce a first event that is
 * not an ErrorEvent; the second reader is built after a system property sets its direction to
 * "outgoing". The other test reads datastructure.xml from the classpath and requires the events to
 * equal testOutput one for one, in order. Dates in the expected objects come from parseDate, which
 * creates a SimpleDateFormat on first use and keeps it in a field.
 */
package Int.ecb.gesmescb.xml.sdmx.v2;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.time.TimeZoneUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** <p>SDMXMLStructureReaderTest.java</p>
 */
public class SDMXMLStructureReaderTest extends TestCase {

   /** Constructor for <tt>SDMXMLStructureReaderTest</tt>.
     * @param name The name of the test to run.
     */
   public SDMXMLStructureReaderTest (String name) throws IOException {
     super(name);
   }
   
   /**
    * Runs during instance initialisation, before the constructor body. parseDate sets
    * isoDateParser, and because that field has no initializer, the parser created here is not
    * reset when initialisation reaches its declaration. If parsing fails, this is null and every
    * expected object carries a null date.
    */
   final Date versionDate = parseDate ("2019-07-03T13:26:11");
   /**
    * Thirteen expected events in exact order: a header, eight statistical concepts, three code
    * lists with one code each, and one key family. The comparison is positional, so the reader
    * must emit them in this order, and each object must be equal under its own class's equals, key
    * family components included.
    */
   final Object [] testOutput = {          // structure reader generates a header with blank fields
                     new MessageBegin("MREF000001",
                                      "",
                                      "",
                                      "ECB",
                                      "",
                                      "",
                                      new Contact [0],
                                      "",
                                      "",
                                      "",
                                      "",
                                      "",
                                      ""),
                     new StatisticalConcept("FREQ", "Frequency", "", versionDate),
                   
                     new StatisticalConcept("OB_CONCEPT", "OB concept", "", versionDate),
                     new StatisticalConcept("OBS_COM", "Observation comment", "", versionDate),
                     new StatisticalConcept("OBS_CONF", "Observation confidentiality", "", versionDate),
                     new StatisticalConcept("OBS_PRE_BREAK", "Pre-break observation value", "", versionDate),
                     new StatisticalConcept("OBS_STATUS", "Observation status", "", versionDate),
                     new StatisticalConcept("OBS_VALUE", "Observation value", "", versionDate),
                     new StatisticalConcept("TIME_FORMAT", "Time format code", "", versionDate),
                     new CodeList("CL_FREQ", "Frequency code list", "", versionDate, new String [] {"A"}, new String [] {"Annual"}),
                     new CodeList("CL_OBS_CONF", "Observation confidentiality code list", "", versionDate, new String [] {"A"}, new String [] {"Primary confidentiality due to small counts"}),
                     new CodeList("CL_OBS_STATUS", "Observation status code list", "", versionDate, new String [] {"A"}, new String [] {"Normal value"}),
                     new KeyFamily("ECB_OB1", 
                                   "MU Orange Book data",
                                   "",
                                   versionDate,
                             //     Components 
                                   new KeyFamilyComponent[]{
                                     new KeyFamilyComponent("FREQ",
                                                            "13",
                                                            "1",
                                                            "AN1",
                                                            "",
                                                            "",
                                                            "CL_FREQ"
                                                            ),
                                      new KeyFamilyComponent("OB_CONCEPT",
                                                             "4",
                                                             "2",
                                                             "AN..20",
                                                             "",
                                                             "",
                                                             ""
                                                             ),
                                      new KeyFamilyComponent("TIME_PERIOD",
                                                             "1",
                                                             "3",
                                                             "AN..35",
                                                             "",
                                                             "",
                                                             ""
                                                             ),
                                      new KeyFamilyComponent("TIME_FORMAT",
                                                             "1",
                                                             "4",
                                                             "AN3",
                                                             "2",
                                                             "4",
                                                             ""
                                                             ),
                                      new KeyFamilyComponent("OBS_VALUE",
                                                             "3",
                                                             "5",
                                                             "AN..15",
                                                             "",
                                                             "",
                                                             ""
                                                             ),
                                      new KeyFamilyComponent("OBS_STATUS",
                                                             "3",
                                                             "6",
                                                             "AN1",
                                                             "2",
                                                             "5",
                                                             "CL_OBS_STATUS"
                                                             ),
                                      new KeyFamilyComponent("OBS_CONF",
                                                             "3",
                                                             "7",
                                                             "AN1",
                                                             "1",
                                                             "5",
                                                             "CL_OBS_CONF"
                                                             ),
                                      new KeyFamilyComponent("OBS_PRE_BREAK",
                                                             "3",
                                                             "8",
                                                             "AN..15",
                                                             "1",
                                                             "5",
                                                             ""
                                                             ),
                                      new KeyFamilyComponent("OBS_COM",
                                                             "Z09",
                                                             "",
                                                             "AN..1050",
                                                             "1",
                                                             "5",
                                                             ""
                                                             )
                                         })};
  
                  
  /**
   * Created on first use by parseDate and reused afterwards; SimpleDateFormat keeps mutable parse
   * state, which is why parseDate is not thread-safe.
   */
  private DateFormat isoDateParser; // date parser

   
  /** Returns the test suite.
    * @return The test suite.
    */
  public static Test suite () {
    // A TestSuite built from the class collects every public method whose name starts with "test".
    TestSuite suite = new TestSuite(SDMXMLStructureReaderTest.class);
    return(suite);
  }

    /** Main method.
    * @param arg Command line arguments.
    */
  public static void main (String[] arg) {
    String[] testCaseName = {SDMXMLStructureReaderTest.class.getName()};
    // Runs this class through JUnit's text runner, which reports results on the console.
    junit.textui.TestRunner.main(testCaseName);
  }
  
  /**
   * Builds readers named "structureReader" without a file path, unlike testCorrectStructureInput,
   * and requires each run to yield at least one event whose first is not an ErrorEvent.
   */
  public void testConnectionToRegistries() throws Exception {
    SDMXMLStructureReader reader = new SDMXMLStructureReader("structureReader");
    TestEventListener listener = new TestEventListener();
    reader.addListener(listener, true);
  
    reader.run();

    // The && short-circuits, so next() is called only when an event exists. Only the first
    // recorded event is tested, so later ErrorEvents would not fail this assertion.
    assertTrue (listener.iterator().hasNext() && !(listener.iterator().next() instanceof ErrorEvent));
    
    // The key combines the class name, the reader name "structureReader" and "direction", and it
    // is set before the second reader is built. System properties are global to the JVM, so the
    // value stays set for any test run afterwards in the same process, including
    // testCorrectStructureInput, which uses the same reader name.
    System.setProperty("Int.ecb.gesmescb.xml.sdmx.v2.SDMXMLStructureReader.structureReader.direction",
                                           "outgoing");
    
    
    reader = new SDMXMLStructureReader("structureReader");
    
    // Clears the first run's events so the assertion below sees only the second reader's output;
    // the same listener is then attached to the new reader.
    listener.clearHistory();
    reader.addListener(listener, true);
  
    reader.run();

    assertTrue (listener.iterator().hasNext() && !(listener.iterator().next() instanceof ErrorEvent));

  }
  
    
  public void testCorrectStructureInput () throws Exception {
    System.out.println("Startin 2nd test now");
    // getResource resolves datastructure.xml relative to this class's package and returns a URL
    // whose path encodes spaces as %20. Replacing them gives a file path that still works when the
    // directory contains spaces. A missing resource makes getResource return null, and the chained
    // call then throws NullPointerException.
    SDMXMLStructureReader reader = new SDMXMLStructureReader("structureReader", getClass().getResource("datastructure.xml").getPath().replace("%20", " "));
    
     TestEventListener listener = new TestEventListener();
    reader.addListener(listener, true);
  
    reader.run();
    
    int ind =0;
    // The count is checked after the loop, so missing trailing events fail the test. More
    // events than testOutput holds throw ArrayIndexOutOfBoundsException.
    for (Iterator it = listener.iterator(); it.hasNext(); ){
         Object next = it.next();
         // Expected value first, so a failure reports testOutput's element as the expected one.
         assertEquals(testOutput[ind], next);
         ind++;
       }
    assertEquals(testOutput.length, ind);
    
   
    
    
  }


    /** Parses the given date. The method is not thread-safe!
      * @param input ISO date.
      * @return The date. <tt>null</tt> is returned if the given date could not be parsed.
      */
    private Date parseDate (String input) {
      // Allocate a new date parser if necessary.
      if (null == isoDateParser) {
        // The pattern needs a numeric zone offset after the seconds (Z in SimpleDateFormat, such
        // as +0100). The literal passed for versionDate has none, so the result depends on
        // TimeZoneUtil's normalize returning a string that ends with one.
        isoDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
      }
      Date output = null;
      try {
        output = isoDateParser.parse(TimeZoneUtil.getInstance().normalize(input));
      } catch (ParseException e) {
        // On a ParseException only this message is printed and output stays null, so callers
        // receive null rather than an exception.
        System.out.println("Date parsing failed");
      }
      return(output);
    }

}
