/*
 * Compares the events a test receives with the expected ones, relaxing two header types that
 * depend on run time. InterchangeBegin is checked without its preparation stamp, and MessageBegin
 * only on the fields listed plus its reporting period. Every other event must be equal as a whole.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.TestEventListener;
import Int.ecb.gesmescb.time.Interval;

import junit.framework.Assert;

class DateRelaxedTestEventListener extends TestEventListener {

  // Constructors
  // ------------
  public DateRelaxedTestEventListener(Object[] expectation) {
    super(expectation);
  }

  // Methods
  // -------
  protected void assertEquals(Object expected, Object received) {
    // The received object is cast to the expected type, so a received event of another type ends
    // the check with a ClassCastException instead of an assertion failure.
    if (expected instanceof InterchangeBegin) {
      InterchangeBegin expectedI = (InterchangeBegin) expected;
      InterchangeBegin receivedI = (InterchangeBegin) received;

      Assert.assertEquals("iref", expectedI.getIref(), receivedI.getIref());
      Assert.assertEquals("Interchange sender", expectedI.getSender(),
          receivedI.getSender());
      Assert.assertEquals("Interchange receiver", expectedI.getReceiver(),
          receivedI.getReceiver());
      Assert.assertEquals("testFlag", expectedI.isTest(), receivedI.isTest());
    } else if (expected instanceof MessageBegin) {
      MessageBegin expectedM = (MessageBegin) expected;
      MessageBegin receivedM = (MessageBegin) received;

      Assert.assertEquals("mref", expectedM.getMref(), receivedM.getMref());
      Assert.assertEquals("Message sender", expectedM.getSender(), receivedM.getSender());
      Assert.assertEquals("Message receiver", expectedM.getReceiver(), receivedM.getReceiver());
      Assert.assertEquals("Message identity", expectedM.getIdentity(), receivedM.getIdentity());
      Assert.assertEquals("Message function", expectedM.getFunction(), receivedM.getFunction());
      Assert.assertEquals("maintenanceAgency", expectedM.getMaintenanceAgencyId(), receivedM.getMaintenanceAgencyId());
      Assert.assertEquals("keyFamily", expectedM.getKeyFamilyId(), receivedM.getKeyFamilyId());
      Assert.assertEquals("dataSet", expectedM.getDataSetId(), receivedM.getDataSetId());
      Assert.assertEquals("Message action", expectedM.getAction(), receivedM.getAction());

      Interval expectedReporting = expectedM.getReportingPeriodAsInterval();
      Interval receivedReporting = receivedM.getReportingPeriodAsInterval();
      // This is a reference test, so identical periods (both null included) skip the check. If
      // only one of them is null, the getBegin call throws a NullPointerException.
      if (expectedReporting != receivedReporting) {
        Assert.assertEquals("reportingBegin", expectedReporting.getBegin(), receivedReporting.getBegin());
        Assert.assertEquals("reportingEnd", expectedReporting.getEnd(), receivedReporting.getEnd());
      }
    } else {
      // Events other than the two header types fall back to their own equals().
      Assert.assertEquals("Output", expected, received);
    }
  }
}
