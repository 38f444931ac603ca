package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.TestEventSource;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test for class <a href="EXDIParameterFilter.html">EXDIParameterFilter</a>.
 */

public class EXDIParameterFilterTest extends TestCase
{
  private TestEventSource source;
  private EXDIParameterFilter listener;
  /**
   * The fixture events are fixed per test instance. Tests compare against the events' own getters
   * rather than hard-coded values.
   */
  private final MessageBegin messageBegin
    = new MessageBegin("MREF0001", "4F0", "4F0",
                       "ECB", "74", "De subject", new Contact[0]);
  private final InterchangeBegin interchangeBegin
    = new InterchangeBegin("IREF0001", "DE2", "4F0",
                           "000315:1299", false);

  public EXDIParameterFilterTest (String name)
  {
    super (name);
  }
	  
  /**
   * Creates a new <a href="EXDIParameterFilter.html">EXDIParameterFilter</a>
   * listener
   * and a new <a href="TestEventSource.html">TestEventSource</a>.
   * The <a href="EXDIParameterFilter.html">EXDIParameterFilter</a> will be 
   * added as listener to the event source.
   */
  protected void setUp() throws IOException
  {
    // Logging is configured only through system properties. They are set before the listener and
    // source are created, so both already find them.
    System.setProperty("Int.ecb.logging.config.class",
		       "Int.ecb.gesmescb.util.LoggingPropertiesReader");
    System.setProperty(".level", "ALL");
    System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
    System.setProperty("Int.ecb.logging.ConsoleHandler.formatter",
		       "Int.ecb.gesmescb.util.NormalLogFormatter");
	
    listener = new EXDIParameterFilter();
    source = new TestEventSource();
    source.addListener(listener, true);
  }
  
  protected void tearDown()
  {
  }
  
  public static Test suite ()
  {
    // The Class object is looked up by name once and cached in testClass, which main shares.
    return new TestSuite(testClass == null
			 ? (testClass = classForName("Int.ecb.gesmescb.util.EXDIParameterFilterTest"))
			 : testClass);
  }
	  
  public static void main (String [] args)
  {
    String [] testCaseName = {
      (testClass == null
       ? (testClass = classForName("Int.ecb.gesmescb.util.EXDIParameterFilterTest"))
       : testClass).getName()
    };
    
    // The only argument is the class name, so every test method of this class runs.
    TestRunner.main(testCaseName);
  }
  
  /**
   * Tests whether the
   * <a href="EXDIParameterFilter.html">EXDIParameterFilter</a>'s 
   * last object is set to the test MessageBegin
   * when a <a href="TestEventSource.html">TestEventSource</a>
   * sends new MessageBegin.
   */
  public void testMessageBegin()
  {
    source.dispatch(this.messageBegin);
    // assertSame checks that the filter keeps the very event object it received.
    assertSame("messageBegin", messageBegin, listener.getLastObject());
  }
  
  /**
   * Tests the <a href="EXDIParameterFilter.html">EXDIParameterFilter</a> function
   */
  public void testFunction ()
  {
    source.dispatch(this.messageBegin);
    assertEquals("messageBegin", this.messageBegin.getFunction(),
		 listener.getFunction());
  }
  
  /**
   * Tests the <a href="EXDIParameterFilter.html">EXDIParameterFilter</a> DSIList
   */
  public void testDSIList ()
  {
    source.dispatch(this.messageBegin);
    // assertSame checks that the stored identifier is the same String instance the event returned.
    assertSame("messageBegin", this.messageBegin.getDataSetId(),
	       (String)listener.getDSIList().get(0));
  }
  
  /**
   * Tests whether the <a href="EXDIParameterFilter.html">EXDIParameterFilter</a>'s 
   * last object is set to the test InterchangeBegin
   * when a <a href="TestEventSource.html">TestEventSource</a>
   * sends new InterchangeBegin.
   */
  public void testInterchangeBegin()
  {
    source.dispatch(this.interchangeBegin);
    assertSame("interchangeBegin", interchangeBegin, listener.getLastObject());
  }
  
  /**
   * Tests the <a href="EXDIParameterFilter.html">EXDIParameterFilter</a>'s 
   * iref
   */
  public void testIRef ()
  {
    source.dispatch(this.interchangeBegin);
    assertEquals("interchangeBegin", this.interchangeBegin.getIref(),
		 listener.getIRef());
  }

  static Class classForName (String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // The checked exception is rethrown as an unchecked error, so callers inside static
      // expressions need no throws clause. The message is kept but the cause is not.
      throw new NoClassDefFoundError (e.getMessage());
    }
  }

  static Class testClass;
}
