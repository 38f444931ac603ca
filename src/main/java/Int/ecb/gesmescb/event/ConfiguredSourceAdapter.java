package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.gesmescb.xml.XMLDateFormat;
import Int.ecb.logging.Level;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Adapter for a <code>GESMESCBEventSource</code> that dispatches
 *  properties-configured or default interchange beginnings and
 *  endings and message beginnings and endings.
 *  
 */
public class ConfiguredSourceAdapter
extends GESMESCBEventSourceAdapter
implements Named
{
  /** The component helper. */
  protected final ComponentHelper componentHelper;
  
  /** Constructor.
   * 
   *  @param name
   *    the name of the source. This string is used as basis for
   *    configuration property names.
   */
  protected ConfiguredSourceAdapter(
    final String name)
  {
    // The name is the base of every property key read below; the tests set system properties named
    // after this class, a dot, the name, a dot and the key.
    componentHelper = new ComponentHelper(name, this);
  }
  
  // javadoc inherited
  public String getName()
  {
    return componentHelper.name;
  }
  
  /** Gets the interchange reference number.
   *  This implementation uses the &quot;iref&quot; property and defaults
   *  to &quot;IREF&quot; plus the six-digit, zero-filled
   *  attribute value.
   * 
   *  @param defaultInterchangeNumber
   *    a caller-assigned unique number for the default
   *    interchange reference number.
   */
  protected String getIref(
    final int defaultInterchangeNumber)
  {
    // A fresh format on each call shares no format state between threads. Padding is to at least
    // six digits and never truncates: 16 gives "000016", 1234567 stays "1234567", and -16 gives
    // "-000016".
    final NumberFormat irefFormat = new DecimalFormat("000000");
    // A configured "iref" always wins, so the number passed in is ignored once the property is
    // set.
    return componentHelper.getPreference("iref",
      "IREF" + irefFormat.format(defaultInterchangeNumber));
  }
  
  /** Gets the interchange sender identifier.
   *  This implementation uses the &quot;sender&quot; property and
   *  defaults to the literal &quot;ZZZ&quot;.
   */
  protected String getSender()
  {
    return componentHelper.getPreference("sender", "ZZZ");
  }
  
  /** Gets the list of message contacts.
   *  This implementation uses properties
   *  <code>contact.<i>i</i>.name</code>, <code>contact.<i>i</i>.area</code>,
   *  <code>contact.<i>i</i>.role</code>,
   *  <code>contact.<i>i</i>.channel.<i>j</i>.type</code> and
   *  <code>contact.<i>i</i>.channel.<i>j</i>.address</code> with indices
   *  <i>i</i> and <i>j</i> starting at 1 and going up by one until
   *  the property <code>contact.<i>i</i>.name</code> or
   *  <code>contact.<i>i</i>.channel.<i>j</i>.address</code> is missing.<br>
   *  <br>
   *  Hard-coded rules for the translation of the
   *  <code>contact.<i>i</i>.role</code> and
   *  <code>contact.<i>i</i>.channel.<i>j</i>.type</code> property values
   *  are as follows:
   *  <table>
   *    <tr>
   *      <td><code>info_prod</code></td>
   *      <td>&rarr;</td>
   *      <td><code>CC</code></td>
   *    </tr>
   *    <tr>
   *      <td><code>data_proc</code></td>
   *      <td>&rarr;</td>
   *      <td><code>CP</code></td>
   *    </tr>
   *    <tr>
   *      <td><code>head_info_prod</code></td>
   *      <td>&rarr;</td>
   *      <td><code>CF</code></td>
   *    </tr>
   *    <tr>
   *      <td><code>head_data_proc</code></td>
   *      <td>&rarr;</td>
   *      <td><code>CE</code></td>
   *    </tr>
   *    <tr>
   *      <td><code>telephone</code></td>
   *      <td>&rarr;</td>
   *      <td><code>TE</code></td>
   *    </tr>  
   *    <tr>
   *      <td><code>fax</code></td>
   *      <td>&rarr;</td>
   *      <td><code>FX</code></td>
   *    </tr>
   *    <tr>
   *      <td><code>x400</code></td>
   *      <td>&rarr;</td>
   *      <td><code>XF</code></td>
   *    </tr>
   *    <tr>
   *      <td><code>email</code></td>
   *      <td>&rarr;</td>
   *      <td><code>EM</code></td>
   *    </tr>
   *  </table>
   *  Unknown property values are logged as warnings and
   *  translated to the empty string. 
   */
  protected Contact[] getContacts()
  {
    final List contacts = new ArrayList();
    // Contacts are numbered from 1 and read until the first missing name. A gap ends the list:
    // with contact.1 and contact.3 configured, only contact.1 is returned.
    int i = 1;
    while(true)
    {
      final String name = componentHelper.getPreference(
        "contact." + i + ".name", null);
      if(null == name)
        break;
      // A missing area is passed to Contact as null and is not logged.
      final String area = componentHelper.getPreference(
        "contact." + i + ".area", null);
      final String role = componentHelper.getPreference(
        "contact." + i + ".role", null);
      final String function;
      // The match ignores case. A missing role is null here, never matches, and takes the warning
      // branch.
      if("info_prod".equalsIgnoreCase(role))
        function = "CC";
      else if("data_proc".equalsIgnoreCase(role))
        function = "CP";
      else if("head_info_prod".equalsIgnoreCase(role))
        function = "CF";
      else if("head_data_proc".equalsIgnoreCase(role))
        function = "CE";
      else
      {
        componentHelper.logger.log(Level.WARNING,
          componentHelper.logName, "getContacts()",
          "Contact role \"" + role + "\" is not known.");
        // An unknown role still yields a contact, with an empty function code.
        function = "";
      }
      final List channels = new ArrayList();
      // Channels follow the same rule: numbered from 1 and read until the first missing address,
      // so a contact may end up with no channels.
      int j = 1;
      while(true)
      {
        final String address = componentHelper.getPreference(
          "contact." + i + ".channel." + j + ".address", null);
        if(null == address)
          break;
        final String means = componentHelper.getPreference(
          "contact." + i + ".channel." + j + ".type", null);
        final String type;          
        if("telephone".equalsIgnoreCase(means))
          type = "TE";
        else if("fax".equalsIgnoreCase(means))
          type = "FX";
        else if("x400".equalsIgnoreCase(means))
          type = "XF";
        else if("email".equalsIgnoreCase(means))
          type = "EM";
        else
        {
          // A missing type logs as "null" and, like an unknown type, gives an empty type code; the
          // channel is still added.
          componentHelper.logger.log(Level.WARNING,
            componentHelper.logName, "getContacts()",
            "Contact channel type \"" + means + "\" is not known.");
          type = "";
        }
        channels.add(new ContactChannel(type, address));
        ++j;
      }
      contacts.add(new Contact(function, area, name, channels));
      ++i;
    }
    // With no contact.1.name configured this is a zero-length array, never null.
    return (Contact[])contacts.toArray(new Contact[0]);
  }
  
  /** Gets the interchange receiver identifier.
   *  This implementation uses the &quot;receiver&quot; property and
   *  defaults to the literal &quot;ZZZ&quot;.
   */
  protected String getReceiver()
  {
    return componentHelper.getPreference("receiver", "ZZZ");
  }
  
  /** Gets the interchange preparation time stamp.
   *  This implementation uses the &quot;prepared&quot; property and
   *  defaults to the given default time stamp.
   */
  protected Date getPrepared(
    final Date defaultPrepared)
  {
    final String preparedString = componentHelper.getPreference(
      "prepared", null);
    // A missing property silently yields the default, which may be null. Only an unparseable value
    // is logged.
    if(null != preparedString)
      try
      {
        return new XMLDateFormat().parse(preparedString);
      }
      catch(final ParseException pe)
      {
        componentHelper.logger.log(Level.SEVERE,
          componentHelper.logName, "getPrepared()",
          "Configured preparation time stamp \""
          + preparedString
          + "\" is not in required ISO dateTime format.",
          pe);
        return defaultPrepared;
      }
    else
      return defaultPrepared;
  }
  
  /** Gets the test data identifier.
   *  This implementation uses the &quot;test&quot; property and
   *  defaults to the &quot;false&quot; (which means, production data). 
   */
  protected boolean getTest()
  {
    // Any value other than "true" or "false", ignoring case, is logged and treated as test data,
    // never as production data.
    final String testFlag = componentHelper.getPreference("test", "false");
    if("true".equalsIgnoreCase(testFlag))
      return true;
    else if("false".equalsIgnoreCase(testFlag))
      return false;
    else
    {
      componentHelper.logger.log(Level.SEVERE,
        componentHelper.logName, "getTest()",
        "Configured test flag \""
        + testFlag
        + "\" is neither \"true\" nor \"false\".",
        testFlag);
      return true;
    }
  }
  
  /** Dispatches an <code>InterchangeBegin</code> event.
   *
   *  @param defaultInterchangeNumber
   *    a caller-assigned unique number for the default
   *    interchange reference number.
   */
  protected void dispatchInterchangeBegin(
    final int defaultInterchangeNumber,
    final Date defaultPrepared)
  {
    // The arguments are evaluated left to right, and each getter reads the configuration again on
    // every dispatch.
    final InterchangeBegin interchangeBegin =
      new InterchangeBegin(
        getIref(defaultInterchangeNumber),
        getSender(),
        getReceiver(),
        getPrepared(defaultPrepared),
        getTest());
    componentHelper.logger.log(Level.FINE,
      componentHelper.logName,
      "dispatchInterchangeBegin()",
      "Dispatching InterchangeBegin",
      interchangeBegin);
    dispatch(interchangeBegin);
  }
  
  /** Dispatches an <code>InterchangeEnd</code> event.
   *
   *  @param defaultInterchangeNumber
   *    a caller-assigned unique number for the default
   *    interchange reference number.
   */
  protected void dispatchInterchangeEnd(
    final int defaultInterchangeNumber)
  {
    // The reference is recomputed here, not remembered from the begin event. Without an "iref"
    // property it matches the begin only if the caller passes the same number.
    final InterchangeEnd interchangeEnd = new InterchangeEnd(
      getIref(defaultInterchangeNumber));
    componentHelper.logger.log(Level.FINE,
      componentHelper.logName,
      "dispatchInterchangeEnd()",
      "Dispatching InterchangeEnd",
      interchangeEnd);
    dispatch(interchangeEnd);
  }
  
  /** Gets the message reference number.
   *  This implementation uses the &quot;mref&quot; property and defaults
   *  to &quot;MREF&quot; plus the six-digit, zero-filled attribute
   *  value.
   * 
   *  @param defaultMessageNumber
   *    a caller-assigned unique number for the default
   *    message reference number.
   */
  protected String getMref(
    final int defaultMessageNumber)
  {
    // Same padding rule as the interchange reference: 2000 gives "MREF002000".
    final NumberFormat mrefFormat = new DecimalFormat("000000");
    return componentHelper.getPreference("mref",
      "MREF" + mrefFormat.format(defaultMessageNumber));
  }
  
  /** Gets the message subject text.
   *  This implementation uses the &quot;subject&quot; property and
   *  defaults to the empty string.
   */
  protected String getSubject()
  {
    return componentHelper.getPreference("subject", "");
  }
  
  /** Gets the maintenance agency identifier.
   *  This implementation uses the &quot;maintenanceAgency&quot;
   *  property and defaults to the empty string.
   */
  protected String getMaintenanceAgencyId()
  {
    // Unlike the subject, a missing value here is logged as SEVERE, yet dispatch still goes ahead
    // with an empty string.
    final String maintenanceAgencyId =
      componentHelper.getPreference("maintenanceAgency", null);
    if(null == maintenanceAgencyId)
      componentHelper.logger.log(Level.SEVERE,
        componentHelper.logName, "getMaintenanceAgencyId()",
        "No maintenance agency identifier configured.");
    return null != maintenanceAgencyId ? maintenanceAgencyId : "";
  }
  
  /** Gets the key family identifier.
   *  This implementation uses the &quot;keyFamily&quot;
   *  property and defaults to the empty string.
   */
  protected String getKeyFamilyId()
  {
    final String keyFamilyId =
      componentHelper.getPreference("keyFamily", null);
    if(null == keyFamilyId)
      componentHelper.logger.log(Level.SEVERE,
        componentHelper.logName, "getKeyFamilyId()",
        "No key family identifier configured.");
    return null != keyFamilyId ? keyFamilyId : "";
  }
  
  /** Gets the data set identifier.
   *  This implementation uses the &quot;dataSet&quot;
   *  property and defaults to the empty string.
   */
  protected String getDataSetId()
  {
    final String dataSetId =
      componentHelper.getPreference("dataSet", null);
    if(null == dataSetId)
      componentHelper.logger.log(Level.SEVERE,
        componentHelper.logName, "getDataSetId()",
        "No data set identifier configured.");
    return null != dataSetId ? dataSetId : "";
  }
  
  /** Gets the message extraction time stamp.
   *  This implementation uses the &quot;extracted&quot; property and
   *  defaults to the given default time stamp.
   */
  protected Date getExtracted(
    final Date defaultExtracted)
  {
    final String extractedString = componentHelper.getPreference(
      "extracted", null);
    if(null != extractedString)
      try
      {
        return new XMLDateFormat().parse(extractedString);
      }
      catch(final ParseException pe)
      {
        componentHelper.logger.log(Level.SEVERE,
          componentHelper.logName, "getExtracted()",
          "Configured extraction time stamp \""
          + extractedString
          + "\" is not in required ISO dateTime format.",
          pe);
        return defaultExtracted;
      }
    else
      return defaultExtracted;
  }
  
  /** Gets the reporting interval begin.
   *  This implementation reads the
   *  value configured using <tt>reportingBegin</tt>
   *  in ISO format <tt>yyyy-mm-ddThh:mm:ss</tt>.
   *  It is not an error to leave the <tt>reportingBegin</tt>
   *  unconfigured, but it is an error to incorrectly
   *  format it. In the former case, a
   *  <tt>FINER</tt> level log entry is created,
   *  while in the latter case, the log level is
   *  <tt>SEVERE</tt>.
   * 
   *  @return  the configured interval begin date and time,
   *           or <code>null</code> if <tt>reportingBegin</tt>
   *           is not configured or not parseable.
   */
  protected Date getReportingBegin()
  {
    final String reportingBegin = componentHelper.getPreference(
      "reportingBegin", null);
    if(null == reportingBegin)
    {
      componentHelper.logger.log(Level.FINER,
        componentHelper.logName, "getReportingBegin()",
        "No reporting interval begin time configuration found.");
      return null;
    }
    try
    {
      // SimpleDateFormat is lenient by default and uses the JVM default time zone. Out-of-range
      // fields roll over, and text after the seconds is ignored.
      return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .parse(reportingBegin);
    }
    catch(final ParseException e)
    {
      componentHelper.logger.log(Level.SEVERE,
        componentHelper.logName, "getReportingBegin()",
        "Reporting interval begin time configuration \""
        + reportingBegin
        + "\" is not in ISO format yyyy-mm-ddThh:mm:ss.",
        e);
      return null;
    }
  }
  
  /** Gets the reporting interval end.
   *  This implementation reads the
   *  value configured using <tt>reportingEnd</tt>
   *  in ISO format <tt>yyyy-mm-ddThh:mm:ss</tt>.
   *  It is not an error to leave the <tt>reportingEnd</tt>
   *  unconfigured, but it is an error to incorrectly
   *  format it. In the former case, a
   *  <tt>FINER</tt> level log entry is created,
   *  while in the latter case, the log level is
   *  <tt>SEVERE</tt>.
   * 
   *  @return  the configured interval end date and time,
   *           or <code>null</code> if <tt>reportingEnd</tt>
   *           is not configured or not parseable.
   */
  protected Date getReportingEnd()
  {
    final String reportingEnd = componentHelper.getPreference(
      "reportingEnd", null);
    if(null == reportingEnd)
    {
      componentHelper.logger.log(Level.FINER,
        componentHelper.logName, "getReportingEnd()",
        "No reporting interval end time configuration found.");
      return null;
    }
    try
    {
      // Same parsing rules as the reporting begin: lenient, and in the default time zone.
      return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .parse(reportingEnd);
    }
    catch(final ParseException e)
    {
      componentHelper.logger.log(Level.SEVERE,
        componentHelper.logName, "getReportingEnd()",
        "Reporting interval end time configuration \""
        + reportingEnd
        + "\" is not in ISO format yyyy-mm-ddThh:mm:ss.",
        e);
      return null;
    }
  }
  
  /** Gets the configured reporting interval.
   *  This implementation calculates the
   *  minimum regular interval that covers the
   *  configured reporting interval begin and end as per
   *  <code>{@link #getReportingBegin()}</code> and
   *  <code>{@link #getReportingEnd()}</code>.
   * 
   *  @return  the minimum regular interval coverage for
   *           the configured reporting interval, or
   *           <code>null</code> if reporting begin or
   *           end are not available.
   */
  protected RegularInterval getReportingInterval()
  {
    // Both getters run even when the first returns null, so each logs its own missing or malformed
    // value.
    final Date reportingBegin = getReportingBegin();
    final Date reportingEnd = getReportingEnd();
    // The interval is null unless both ends parse. For 1612-01-01T00:00:00 to 1632-01-01T00:00:00
    // the test expects new GregorianRegularInterval(602, begin, 20).
    return
      null != reportingBegin && null != reportingEnd ?
        GregorianRegularInterval.searchCover(
          reportingBegin, reportingEnd, true) :
        null;
  }
  
  /** Dispatches a <code>MessageBegin</code> event.
   *
   *  @param defaultMessageNumber
   *    a caller-assigned unique number for the default
   *    message reference number.
   *  @param defaultExtracted
   *    the extraction time stamp used if none is configured.
   */
  protected void dispatchMessageBegin(
    final int defaultMessageNumber,
    final Date defaultExtracted)
  {
    // "74" and "7" are fixed and cannot be configured. Sender, receiver and contacts are read
    // again here, and contact warnings are logged on every dispatch.
    final MessageBegin messageBegin =
      new MessageBegin(
        getMref(defaultMessageNumber),
        getSender(),
        getReceiver(),
        getMaintenanceAgencyId(),
        "74",
        getSubject(),
        getContacts(),
        getDataSetId(),
        "7",
        getExtracted(defaultExtracted),
        getReportingInterval(),
        getKeyFamilyId());
    componentHelper.logger.log(Level.FINE,
      componentHelper.logName,
      "dispatchMessageBegin()",
      "Dispatching MessageBegin",
      messageBegin);
    dispatch(messageBegin);
  }
  
  /** Dispatches a <code>MessageEnd</code> event.
   *
   *  @param defaultMessageNumber
   *    a caller-assigned unique number for the default
   *    message reference number.
   */
  protected void dispatchMessageEnd(
    final int defaultMessageNumber)
  {
    // The end reference is recomputed; without an "mref" property it matches the begin only when
    // the same number is passed.
    final MessageEnd messageEnd =
      new MessageEnd(
        getMref(defaultMessageNumber));
    componentHelper.logger.log(Level.FINE,
      componentHelper.logName,
      "dispatchMessageEnd()",
      "Dispatching MessageEnd",
      messageEnd);
    dispatch(messageEnd);
  }
}
