/*
 * Tests GroupLevelSorter by feeding fixed event sequences from a TestEventSource through a new
 * sorter into a TestEventListener. The recorded events are then compared position by position with
 * an expected array. Before each test, setUp registers the SIS_FOOB key family with the Metabase,
 * because the sorter's handle(MessageBegin) looks the key family up there and handle(Attribute)
 * reads attachment levels from it. One test checks that a message with no attribute at level "9"
 * passes through unchanged. The other checks that such an attribute is moved ahead of the buffered
 * time series.
 */
package Int.ecb.gesmescb.xml.sdmx.v2;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** <P>GroupLevelSorterTest.java</P>
  */
public class GroupLevelSorterTest extends TestCase{

  /** Constructor for <tt>GroupLevelSorterTest</tt>.
    * @param name The name of the test to run.
    */
  public GroupLevelSorterTest(String name) {
    // The name selects the test method that JUnit's TestCase runs for this instance.
    super(name);
  }

  /**
   * Set once, when the class is initialised, so its value is the load time and differs between
   * runs; no assertion here compares it with a fixed date.
   */
  final static Date versionDate = new Date();

  /**
   * Key family that setUp registers in the Metabase. The sorter calls getComponent with each
   * attribute's name, so every attribute in the inputs must name a component here; the inputs use
   * ORGAN and UNIT. UNIT is the only component carrying "9" in its sixth argument, where ORGAN
   * carries "4". The expected output moves the UNIT attribute forward, so UNIT is the level "9"
   * attribute that the sorter dispatches on arrival.
   */
  private final static KeyFamily SIS_FOOB = new KeyFamily("SIS_FOOB",
                                                          "Secret Intelligence Service: Foobar stuff",
                                                          "",
                                                          versionDate,
                                                          //     Components 
                                                          new KeyFamilyComponent[]
                                                          {new KeyFamilyComponent("WHO",
                                                                                  "4",
                                                                                  "1",
                                                                                  "AN3",
                                                                                  "",
                                                                                  "",
                                                                                  "CL_OBJ"
                                                                                  ),
                                                            new KeyFamilyComponent("SECURITY",
                                                                                   "4",
                                                                                   "2",
                                                                                   "AN1",
                                                                                   "",
                                                                                   "",
                                                                                   "CL_CONF"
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
                                                                                   "",
                                                                                   "",
                                                                                   ""),
                                                            new KeyFamilyComponent("OBS_VALUE",
                                                                                   "3",
                                                                                   "5",
                                                                                   "AN..15",
                                                                                   "",
                                                                                   "",
                                                                                   ""),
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
                                                                                   
                                                            new KeyFamilyComponent("UNIT",
                                                                                   "Z09",
                                                                                   "",
                                                                                   "AN..12",
                                                                                   "2",
                                                                                   "9",
                                                                                   "CL_UNIT"
                                                                                   ),
                                                            new KeyFamilyComponent("ORGAN",
                                                                                   "Z09",
                                                                                   "",
                                                                                   "AN..70",
                                                                                   "2",
                                                                                   "4",
                                                                                   "CL_UNIT"
                                                                                   )
                                                          }
                                                          );

  
  /**
   * Input with one attribute, ORGAN, which is not at level "9". The sorter forwards the header at
   * once and buffers SOX.B, SOX.S and ORGAN until MessageEnd, then releases them in arrival order.
   * The listener's history is therefore header, SOX.B, SOX.S, ORGAN, end, which equals this array.
   */
  Object [] inputNoGroupAtt =
             {new MessageBegin("MREF000001",
                               "4F",
                               "4F",
                               "ECB",
                               "",
                               "Hi",
                               new Contact [0],
                               "SuperDSI",
                               "full",
                               "Tmrw",
                               "Yesterday",
                               "DDMMYY",
                               "SIS_FOOB"),
              new TimeSeries("SOX.B",
                             "20102020",
                             "702",
                             new Observation [] {
                               new Observation("12", "S","N", ""),
                               new Observation("19911991","A", "", ""),
                               new Observation("0","A","C","13"),
                               new Observation("3.14","C","","")
                              }),
              new TimeSeries("SOX.S",
                             "20102020",
                             "702",
                             new Observation [] {
                               new Observation("13.6", "S","N", ""),
                               new Observation("13.5","A", "", ""),
                               new Observation("1","A","C","13"),
                               new Observation("1.2","C","","")
                              }),
              new Attribute("SOX.C.ORGAN", "", "", "ORGAN", "EUR"),
              new MessageEnd("MREF000001")};

             
           
  /**
   * Same as inputNoGroupAtt plus a UNIT attribute after ORGAN, six events in all. Because UNIT's
   * level is "9", the sorter dispatches it on arrival while SOX.B, SOX.S and ORGAN are still
   * buffered, so it reaches the listener second, right after the header.
   */
  Object [] inputWithGroupAtt =
             {new MessageBegin("MREF000001",
                               "4F",
                               "4F",
                               "ECB",
                               "",
                               "Hi",
                               new Contact [0],
                               "SuperDSI",
                               "full",
                               "Tmrw",
                               "Yesterday",
                               "DDMMYY",
                               "SIS_FOOB"),
              new TimeSeries("SOX.B",
                             "20102020",
                             "702",
                             new Observation [] {
                               new Observation("12", "S","N", ""),
                               new Observation("19911991","A", "", ""),
                               new Observation("0","A","C","13"),
                               new Observation("3.14","C","","")
                              }),
              new TimeSeries("SOX.S",
                             "20102020",
                             "702",
                             new Observation [] {
                               new Observation("13.6", "S","N", ""),
                               new Observation("13.5","A", "", ""),
                               new Observation("1","A","C","13"),
                               new Observation("1.2","C","","")
                              }),
              new Attribute("SOX.C.ORGAN", "", "", "ORGAN", "EUR"),
              new Attribute("C.UNIT", "", "", "UNIT", "EUR")      ,        
              new MessageEnd("MREF000001")};              
    
    
  
  /**
   * Expected history for inputWithGroupAtt, traced through the sorter: the header and UNIT are
   * forwarded at once, then MessageEnd flushes SOX.B, SOX.S and ORGAN, followed by the end event.
   * These are separate objects from the input, so the assertions rely on the event classes
   * comparing by content through equals.
   */
  Object [] sortedOutput =
             {new MessageBegin("MREF000001",
                               "4F",
                               "4F",
                               "ECB",
                               "",
                               "Hi",
                               new Contact [0],
                               "SuperDSI",
                               "full",
                               "Tmrw",
                               "Yesterday",
                               "DDMMYY",
                               "SIS_FOOB"),
              new Attribute("C.UNIT", "", "", "UNIT", "EUR"),
              new TimeSeries("SOX.B",
                             "20102020",
                             "702",
                             new Observation [] {
                               new Observation("12", "S","N", ""),
                               new Observation("19911991","A", "", ""),
                               new Observation("0","A","C","13"),
                               new Observation("3.14","C","","")
                              }),
              new TimeSeries("SOX.S",
                             "20102020",
                             "702",
                             new Observation [] {
                               new Observation("13.6", "S","N", ""),
                               new Observation("13.5","A", "", ""),
                               new Observation("1","A","C","13"),
                               new Observation("1.2","C","","")
                              }),
              new Attribute("SOX.C.ORGAN", "", "", "ORGAN", "EUR"),
              new MessageEnd("MREF000001")};

              
    
   /**
    * TestSuite builds a separate instance for each test method, so each test gets its own source
    * and listener.
    */
   protected final TestEventSource source = new TestEventSource();
   /**
    * Records every event the sorter dispatches; the tests read its history back through iterator()
    * in the order received.
    */
   protected final TestEventListener listener = new TestEventListener();
  
   /** Populates the metabases.*/
    protected void setUp() {
      // The sorter fetches the metabase through the same static accessor in handle(MessageBegin).
      // The test relies on that call returning a metabase that holds the key family registered
      // here.
      Metabase metabase = Metabase.getMetabase();
      
      source.addListener(metabase, true);
      // The header dispatched here has the same values as the headers in all three arrays, and the
      // sorter later uses those values to look up SIS_FOOB.
      source.dispatch(inputNoGroupAtt[0]);
      source.dispatch(SIS_FOOB);
      
      // Detaching the metabase keeps it from receiving the test events; each test then wires
      // source, sorter and listener itself.
      source.removeAllListeners();
      
    }
  
  /** Returns the test suite.
    * @return The test suite.
    */
  public static Test suite () {
    // A TestSuite built from the class collects every public method whose name starts with "test".
    TestSuite suite = new TestSuite(GroupLevelSorterTest.class);
    return(suite);
  }

    /** Main method.
    * @param arg Command line arguments.
    */
  public static void main (String[] arg) {
    String[] testCaseName = {GroupLevelSorterTest.class.getName()};
    // Runs this class through JUnit's text runner, which reports results on the console.
    junit.textui.TestRunner.main(testCaseName);
  }
 
  /**
   * Checks that, without a level "9" attribute, the sequence comes out unchanged even though
   * everything after the header is held back until MessageEnd.
   */
  public void testNoGroupAtt() {
     
     GroupLevelSorter sorter = new GroupLevelSorter();
     // The source feeds the sorter and the sorter feeds the listener, so the listener sees only
     // what the sorter dispatches.
     source.addListener(sorter, false);
     
     sorter.addListener(listener, false);
     
     // The whole array is handed to the source; the comparison below assumes its elements arrive
     // in array order.
     source.dispatch(inputNoGroupAtt);
     
     int counter = 0;
     // Each recorded event is compared with the array element at the same position. More recorded
     // events than the array holds would throw ArrayIndexOutOfBoundsException.
     for (Iterator it = listener.iterator(); it.hasNext();) {
       assertEquals(it.next(), inputNoGroupAtt[counter]);
       counter++;
     }
        
     // Catches the case of fewer recorded events than inputs, such as events still sitting in the
     // sorter's buffer.
     assertEquals(counter, inputNoGroupAtt.length);
     
     // Clears the history and detaches the sorter so nothing carries over into the next test.
     listener.clearHistory();
     source.removeAllListeners();
  }
  
  
  /**
   * Checks that the UNIT attribute is moved ahead of both time series while ORGAN keeps its place
   * after them.
   */
  public void testGroupAtt() {
    
     GroupLevelSorter sorter = new GroupLevelSorter();
     source.addListener(sorter, false);
     
     sorter.addListener(listener, false);
     
     // The sorter is new, but the key family it uses is read again from this header, so the lookup
     // in setUp's metabase must still succeed here.
     source.dispatch(inputWithGroupAtt);
     
     int counter = 0;
     for (Iterator it = listener.iterator(); it.hasNext();) {
       // Compares against sortedOutput rather than the input, since the two orders differ at
       // positions 1 to 4.
       assertEquals(it.next(), sortedOutput[counter]);
       counter++;
     }
     
   
     // Both arrays hold six events, so checking against the input length also confirms that the
     // reordering neither lost nor added an event.
     assertEquals(counter, inputWithGroupAtt.length);
     source.removeAllListeners();
     listener.clearHistory();
    
  }
  
}
