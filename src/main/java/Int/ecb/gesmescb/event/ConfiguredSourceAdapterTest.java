/*
 * Runs the adapter's getters and dispatch methods against two setups, one where every
 * configuration property is set and one where none is. Before each test, setUp writes the property
 * table into the system properties under the Christina prefix, and tearDown removes it afterwards.
 * testAllConfigured expects each getter to return its configured value. testNothingConfigured uses
 * another name, so it expects the defaults. Both register a listener that holds the expected
 * events, then dispatch interchange begin, message begin, message end and interchange end in that
 * nesting order.
 */
package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.time.GregorianRegularInterval;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/** Test class for <code>{@link ConfiguredSourceAdapter}</code>.
 *
 */
public class ConfiguredSourceAdapterTest
extends TestCase
{
    /**
     * The prefix ends in ".Christina", which matches the name passed to createInstance in
     * testAllConfigured. An adapter named "Anonymus" finds none of these keys.
     */
    private static final String objectName =
        ConfiguredSourceAdapter.class.getName()
        + ".Christina";
    /**
     * Contact and channel indices are contiguous from 1, because getContacts stops at the first
     * missing name or address. Contact 4 has no channel.1.address, so its channel list is empty.
     * There is no contact.5.name, so exactly four contacts are built.
     */
    private static final String[][] objectProperties = {
      {"iref", "IREF070035"},
      {"sender", "GR7"},
      {"contact.1.name", "Hugo"},
      {"contact.1.area", "terrestric"},
      {"contact.1.role", "info_prod"},
      {"contact.1.channel.1.type", "telephone"},
      {"contact.1.channel.1.address", "4339"},
      {"contact.1.channel.2.type", "fax"},
      {"contact.1.channel.2.address", "4994"},
      {"contact.2.name", "Berlingo"},
      {"contact.2.area", "spatial"},
      {"contact.2.role", "head_info_prod"},
      {"contact.2.channel.1.type", "x400"},
      {"contact.2.channel.1.address", "CN=MOON"},
      {"contact.3.name", "Varus"},
      {"contact.3.area", "empire"},
      {"contact.3.role", "data_proc"},
      {"contact.3.channel.1.type", "email"},
      {"contact.3.channel.1.address", "contact3@mail.example"},
      {"contact.4.name", "Lepidus"},
      {"contact.4.area", "Afrique"},
      {"contact.4.role", "head_data_proc"},
      {"receiver", "BBQ"},
      {"prepared", "1833-01-13T19:34:00"},
      {"test", "true"},
      {"mref", "MREF000486"},
      {"subject", "Configured subject"},
      {"maintenanceAgency", "GEZ"},
      {"keyFamily", "GEZ_DARK"},
      {"dataSet", "GEZ_BLACK"},
      {"extracted", "1755-12-24T23:00:00"},
      {"reportingBegin", "1612-01-01T00:00:00"},
      {"reportingEnd", "1632-01-01T00:00:00"}
    };
    
    /** Constructor.
     * 
     *  @param name the test case name
     */
    public ConfiguredSourceAdapterTest(
        final String name)
    {
        super(name);
    }
    
    // javadoc inherited
    protected void setUp()
    {
      // The properties are set afresh before every test method and are removed after it.
      for(int i = 0; i < objectProperties.length; ++i)
        System.setProperty(
          objectName + "." + objectProperties[i][0],
          objectProperties[i][1]);
    }
    // javadoc inherited
    protected void tearDown()
    {
      // Removing the keys keeps them out of the JVM-wide system properties, which later tests also
      // read.
      for(int i = 0; i < objectProperties.length; ++i)
        System.getProperties().remove(
          objectName + "." + objectProperties[i][0]);
    }

    /**
     * A protected factory, so a subclass test can supply its own adapter type under the same
     * assertions.
     */
    protected ConfiguredSourceAdapter createInstance(
      final String name)
    {
      return new ConfiguredSourceAdapter(name);
    }
    
    /** Gets a suite with one test for each test method. */
    public static Test suite()
    {
        return new TestSuite(ConfiguredSourceAdapterTest.class);
    }
  
    /** Usage: <code>java -classpath ... Int.ecb.gesmescb.event.ConfiguredSourceAdapterTest</code> */
    public static void main(
        final String[] arg)
  {
      final String[] testCaseName = {ConfiguredSourceAdapterTest.class.getName()};
      TestRunner.main(testCaseName);
  }
  
  public void testAllConfigured()
    throws
      ParseException
  {
    final DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    final ConfiguredSourceAdapter adapter = createInstance("Christina");
    // When "iref" is configured, the caller's default number (here 0) plays no part in the result.
    assertEquals("iref", "IREF070035", adapter.getIref(0));
    assertEquals("sender", "GR7", adapter.getSender());
    assertEquals("receiver", "BBQ", adapter.getReceiver());
    assertEquals("prepared",
      format.parse("1833-01-13T19:34:00"),
      adapter.getPrepared(new Date(0)));
    // The value "true" is matched ignoring case, so getTest returns true.
    assertEquals("test", true, adapter.getTest());
    assertEquals("mref", "MREF000486", adapter.getMref(1));
    assertEquals("subject", "Configured subject", adapter.getSubject());
    assertEquals("maintenance agency", "GEZ", adapter.getMaintenanceAgencyId());
    assertEquals("key family", "GEZ_DARK", adapter.getKeyFamilyId());
    assertEquals("data set", "GEZ_BLACK", adapter.getDataSetId());
    assertEquals("extracted",
      format.parse("1755-12-24T23:00:00"),
      adapter.getExtracted(new Date(0)));
    // The expected value is the regular interval that searchCover must compute to cover the
    // configured 1612 to 1632 span.
    assertEquals("reporting period",
      new GregorianRegularInterval(
        602,
        format.parse("1612-01-01T00:00:00"),
        20),
      adapter.getReportingInterval());
    // The expected events are listed in the same order as the dispatch calls below.
    final TestEventListener listener = new TestEventListener(
      new Object[]
      {
        new InterchangeBegin(
          "IREF070035",
          "GR7",
          "BBQ",
          new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .parse("1833-01-13T19:34:00"),
          true),
        new MessageBegin(
          "MREF000486",
          "GR7",
          "BBQ",
          "GEZ",
          "74",
          "Configured subject",
          new Contact[]
          {
            new Contact(
              "CC",
              "terrestric",
              "Hugo",
              new ContactChannel[]
              {
                new ContactChannel(
                  "TE",
                  "4339"),
                new ContactChannel(
                  "FX",
                  "4994")
              }),
            new Contact(
              "CF",
              "spatial",
              "Berlingo",
              new ContactChannel[]
              {
                new ContactChannel(
                  "XF",
                  "CN=MOON"),
              }),
            new Contact(
              "CP",
              "empire",
              "Varus",
              new ContactChannel[]
              {
                new ContactChannel(
                  "EM",
                  "contact3@mail.example"),
              }),
            new Contact(
              "CE",
              "Afrique",
              "Lepidus",
              new ContactChannel[0]),
          },
          "GEZ_BLACK",
          "7",
          "175512242300",
          "16121631",
          "702",
          "GEZ_DARK"),
        new MessageEnd(
          "MREF000486"),
        new InterchangeEnd(
          "IREF070035"),
      });
    adapter.addListener(listener, true);
    // The default numbers 5, 8, 9 and 10 are ignored because "iref" and "mref" are configured. The
    // null default dates are likewise unused, since "prepared" and "extracted" parse.
    adapter.dispatchInterchangeBegin(5, null);
    adapter.dispatchMessageBegin(8, null);
    // The end events reuse the configured references, so each end pairs with its begin: MREF000486
    // and IREF070035.
    adapter.dispatchMessageEnd(9);
    adapter.dispatchInterchangeEnd(10);
    listener.close();
  }
  
  public void testNothingConfigured()
    throws
      ParseException
  {
    // No property carries the Anonymus prefix, so every getter takes its fallback branch.
    final ConfiguredSourceAdapter adapter = createInstance("Anonymus");
    // 16 is formatted with the pattern "000000" to "000016", then prefixed with "IREF".
    assertEquals("iref", "IREF000016", adapter.getIref(16));
    assertEquals("sender", "ZZZ", adapter.getSender());
    assertEquals("receiver", "ZZZ", adapter.getReceiver());
    assertEquals("prepared", new Date(5), adapter.getPrepared(new Date(5)));
    // The missing "test" property defaults to "false", which gives false without a log entry.
    assertEquals("test", false, adapter.getTest());
    assertEquals("mref", "MREF002000", adapter.getMref(2000));
    assertEquals("subject", "", adapter.getSubject());
    // A missing maintenance agency is logged at SEVERE, and the getter still returns the empty
    // string.
    assertEquals("maintenance agency", "", adapter.getMaintenanceAgencyId());
    assertEquals("key family", "", adapter.getKeyFamilyId());
    assertEquals("data set", "", adapter.getDataSetId());
    assertEquals("extracted", new Date(9), adapter.getExtracted(new Date(9)));
    // getReportingBegin returns null when nothing is configured, so no interval is built.
    assertEquals("reporting period", null, adapter.getReportingInterval());
    final TestEventListener listener = new TestEventListener(
      new Object[]
      {
        new InterchangeBegin(
          "IREF000505",
          "ZZZ",
          "ZZZ",
          "",
          false),
        new MessageBegin(
          "MREF000508",
          "ZZZ",
          "ZZZ",
          "",
          "74",
          "",
          new Contact[0],
          "",
          "7",
          "",
          "",
          "",
          ""),
        new MessageEnd(
          "MREF000509"),
        new InterchangeEnd(
          "IREF000510"),
      });
    adapter.addListener(listener, true);
    // With "prepared" unset, getPrepared returns the null default that is passed here. The
    // reference comes from 505 as IREF000505.
    adapter.dispatchInterchangeBegin(505, null);
    // The message default number 508 yields MREF000508. Contacts are empty because contact.1.name
    // is missing.
    adapter.dispatchMessageBegin(508, null);
    adapter.dispatchMessageEnd(509);
    adapter.dispatchInterchangeEnd(510);
    listener.close();
  }
}
