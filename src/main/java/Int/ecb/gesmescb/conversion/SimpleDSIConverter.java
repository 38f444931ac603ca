package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Converts a single MessageBegin received into a converted dispatched
 * MessageBegin. The main conversion is to the data set identifier as
 * configured in the component statement like
 *
 * <code><pre>
 * # Any message with a DSI "EG" found has it converted to "ZZZ"
 * SimpleDSIConverter.internalName.EG = ZZZ
 * # Report the original dataflow of a converted DSI in the message identity
 * SimpleDSIConverter.reportConversionInMessageIdentity = [false,true]
 * </pre></code>
 */
public class SimpleDSIConverter extends GESMESCBEventBroker {
  /** Default constructor uses "" as the name. */
  public SimpleDSIConverter() {
    this("");
  }

  /**
   * Name according to configuration.
   * @param name Name as normally read from the configuration.
   */
  public SimpleDSIConverter(String name) {
    super(name, true);
  }

  /**
   * Handles one message begin event and may output the same with or without
   * modifications such as the data set identifier.
   * @param messageBegin Message begin event to convert.
   */
  public void handle(final MessageBegin messageBegin) {
    // This is read on every call. Any value other than "true", ignoring case, counts as false.
    final boolean isReportConversionInMessageIdentity =
        componentHelper.getPreference(
            "reportConversionInMessageIdentity", "false")
            .equalsIgnoreCase("true");

    // The default is the incoming identifier, so a data set with no internalName entry maps to
    // itself. For example, ECB_QFG with internalName.ECB_QFG = GST becomes GST.
    final String internalDatasetName =
      componentHelper.getPreference(
          "internalName." + messageBegin.getDataSetId(),
          messageBegin.getDataSetId());
    String identity = messageBegin.getIdentity();

    // A mapping to the same identifier counts as no conversion, so nothing is logged and the
    // identity is left alone.
    if (!internalDatasetName.equals(messageBegin.getDataSetId())) {
      componentHelper.logger.log(
          Level.INFO, componentHelper.logName, "handle",
          "Data set identifier "+messageBegin.getDataSetId()+
          " converted to "+internalDatasetName+".");

      if (isReportConversionInMessageIdentity) {
        // The identity gains a line such as "Original dataflow LT2.4F0.ECB.ECB_MUFA.ECB_QFG
        // converted to LT2.4F0.ECB.ECB_MUFA.GST". Only the last dotted part differs.
        identity = identity +
          "\nOriginal dataflow "+messageBegin.getSender()+"."+
          messageBegin.getReceiver()+"."+messageBegin.getMaintenanceAgencyId()+
          "."+messageBegin.getKeyFamilyId()+"."+messageBegin.getDataSetId()+
          " converted to "+messageBegin.getSender()+"."+
          messageBegin.getReceiver()+"."+messageBegin.getMaintenanceAgencyId()+
          "."+messageBegin.getKeyFamilyId()+"."+internalDatasetName;
      }
    }

    // The contacts are copied into a new list for the dispatched message. Every field except the
    // data set identifier and the identity is passed through as received.
    final List contacts = new ArrayList();
    for (Iterator it=messageBegin.contactIterator();it.hasNext();) {
      contacts.add(it.next());
    }
    // Now send the modified message begin
    dispatch(new MessageBegin(messageBegin.getMref(),
        messageBegin.getSender(),messageBegin.getReceiver(),
        messageBegin.getMaintenanceAgencyId(),
        messageBegin.getFunction(),identity,
        contacts,internalDatasetName,
        messageBegin.getAction(),
        messageBegin.getExtractionDateTimeAsDate(),
        messageBegin.getReportingPeriod(),
        messageBegin.getReportingPeriodFormat(),
        messageBegin.getKeyFamilyId(),
        messageBegin.getOriginalDataSetId()));
  }
}
