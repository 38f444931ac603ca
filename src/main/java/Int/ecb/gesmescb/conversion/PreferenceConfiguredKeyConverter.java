/*
 * Rewrites the identifiers of incoming message events from preferences and passes the results on
 * to the next component. handle(MessageBegin) builds a dotted data flow string from the message
 * header. It then looks up a replacement data flow and loads the key and attribute-name tables
 * through getMap, storing per-message state in keyMap, attributeMap and dispatchedMessageBegin.
 * The TimeSeries, Attribute and MessageEnd handlers read that state, so a MessageBegin must arrive
 * before the events of its message. Failures are logged at SEVERE and also dispatched downstream
 * as ErrorEvent objects.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Extends the event broker so that each handle method can forward events with dispatch.
 */
public class PreferenceConfiguredKeyConverter extends GESMESCBEventBroker {

    /**
     * Maps original series keys to converted keys for the current message. Null means keys pass
     * unchanged, either because the message is not converted or because its key file preference is
     * "*".
     */
    private Map keyMap;

    /**
     * Maps original attribute names to converted names for the current message. Null means names
     * pass unchanged, under the same rules as keyMap.
     */
    private Map attributeMap;

    /**
     * True once the current message's begin event has gone downstream. The later handlers drop
     * every event while it is false.
     */
    private boolean dispatchedMessageBegin;

    /**
     * Read once, when the instance is created. Only a value equal to "true", ignoring case,
     * enables it; an absent preference gives false. When enabled, messages with no conversion
     * preference are dropped entirely.
     */
    private boolean filterMessages =
            componentHelper.getPreference(
                "filterMessages",
                "false").equalsIgnoreCase("true");

    /**
     * When enabled, the original and converted data flows are appended to the identity of the
     * forwarded MessageBegin.
     */
    private boolean reportConversionInMessageIdentity =
            componentHelper.getPreference(
                "reportConversionInMessageIdentity",
                "false").equalsIgnoreCase("true");

    /**
     * Class constructor.
     */
    public PreferenceConfiguredKeyConverter() {
        // Delegates with an empty component name.
        this("");
    }

    /**
     * Class constructor.
     * @param name string giving the name of the component
     */
    public PreferenceConfiguredKeyConverter(String name) {
        super(name, true);
    }

    /**
     * Handle a begin-message event.
     * Statistical definitions are passed along unchanged. For data messages
     * the data flow is converted according to the preferences; messages
     * without a configured conversion are passed along unchanged, or
     * dropped if messages are to be filtered.
     * @param messageBegin a MessageBegin
     */
    public void handle(MessageBegin messageBegin) {
        // Resets the per-message state so tables and flags from the previous message never apply
        // to this one.
        dispatchedMessageBegin = false;
        keyMap = null;
        attributeMap = null;
        // Statistical definitions are forwarded untouched with both maps left null.
        if (messageBegin.isStatisticalDefinitions()) {
            dispatch(messageBegin);
            dispatchedMessageBegin = true;
            return;
        }
        // Joins five header fields with dots. For example, sender A, receiver B, agency C, key
        // family D and data set E give "A.B.C.D.E".
        String dataFlow =
                new StringBuffer()
                .append(messageBegin.getSender())
                .append(".")
                .append(messageBegin.getReceiver())
                .append(".")
                .append(messageBegin.getMaintenanceAgencyId())
                .append(".")
                .append(messageBegin.getKeyFamilyId())
                .append(".")
                .append(messageBegin.getDataSetId())
                .toString();
        // Looks up the preference "convert.A.B.C.D.E". Its value must use the same five-part
        // dotted form.
        String convertedDataFlow =
                componentHelper.getPreference(
                    new StringBuffer()
                    .append("convert.")
                    .append(dataFlow)
                    .toString(),
                    null);
        if (convertedDataFlow == null) {
            componentHelper.logger.log(
                    Level.CONFIG,
                    componentHelper.logName,
                    "handle",
                    new StringBuffer()
                    .append("No preference found for converting data flow: ")
                    .append(dataFlow)
                    .toString());
            // Returning here leaves dispatchedMessageBegin false, so the rest of the message,
            // including MessageEnd, is dropped.
            if (filterMessages) {
                return;
            }
            dispatch(messageBegin);
            dispatchedMessageBegin = true;
            return;
        }
        // The tables are loaded before the converted data flow is parsed. If parsing then fails,
        // they stay set but go unused, because the flag stays false.
        keyMap = getMap(
            new StringBuffer()
            .append("keyFile.")
            .append(dataFlow)
            .toString(),
            dataFlow,
            "keys");
        attributeMap = getMap(
            new StringBuffer()
            .append("attributeFile.")
            .append(dataFlow)
            .toString(),
            dataFlow,
            "attributes");
        componentHelper.logger.log(
                Level.CONFIG,
                componentHelper.logName,
                "handle",
                new StringBuffer()
                .append("Data flow ")
                .append(dataFlow)
                .append(" converted to ")
                .append(convertedDataFlow)
                .toString());
        // StringTokenizer skips empty fields, so "A..C.D.E" yields only four tokens. Fewer than
        // five tokens throws NoSuchElementException; tokens after the fifth are ignored.
        StringTokenizer tokenizer = new StringTokenizer(convertedDataFlow, ".");
        String convertedSender = null;
        String convertedReceiver = null;
        String convertedMaintenanceAgency = null;
        String convertedKeyFamily = null;
        String convertedDataSet = null;
        try {
            convertedSender = tokenizer.nextToken();
            convertedReceiver = tokenizer.nextToken();
            convertedMaintenanceAgency = tokenizer.nextToken();
            convertedKeyFamily = tokenizer.nextToken();
            convertedDataSet = tokenizer.nextToken();
        } catch (NoSuchElementException e) {
            // The begin event is not forwarded, so the whole message is dropped while an error
            // event goes downstream.
            logAndDispatchSevereError(
                "Error in parsing data flow conversion",
                "handle",
                e);
            return;
        }
        // Copies the contacts into a new list for the replacement MessageBegin.
        List contacts = new ArrayList();
        Iterator iterator = messageBegin.contactIterator();
        while (iterator.hasNext()) contacts.add(iterator.next());
        String identity = messageBegin.getIdentity();
        if (reportConversionInMessageIdentity) {
            identity =
                    new StringBuffer()
                    .append(identity)
                    .append("\nOriginal dataflow ")
                    .append(dataFlow)
                    .append(" converted to ")
                    .append(convertedDataFlow)
                    .toString();
        }
        // Only the five data flow parts, and possibly the identity, are replaced. Reference,
        // function, action, dates, reporting period and original data set id are carried over.
        dispatch(new MessageBegin(
                messageBegin.getMref(),
                convertedSender,
                convertedReceiver,
                convertedMaintenanceAgency,
                messageBegin.getFunction(),
                identity,
                contacts,
                convertedDataSet,
                messageBegin.getAction(),
                messageBegin.getExtractionDateTime(),
                messageBegin.getReportingPeriod(),
                messageBegin.getReportingPeriodFormat(),
                convertedKeyFamily,
                messageBegin.getOriginalDataSetId()));
        dispatchedMessageBegin = true;
    }

    /**
     * Handle an end-message event.
     * Only filter this if the begin-message was filtered.
     * @param messageEnd a MessageEnd
     */
    public void handle(MessageEnd messageEnd) {
        // MessageEnd is forwarded exactly when its MessageBegin was.
        if (!dispatchedMessageBegin) return;
        dispatch(messageEnd);
    }

    /**
     * Handle a time series event.
     * Convert the key and pass it along; time series whose key
     * has no conversion are dropped.
     * @param timeSeries a TimeSeries
     */
    public void handle(TimeSeries timeSeries) {
        if (!dispatchedMessageBegin) return;
        // Without a key table, the series is forwarded unchanged.
        if (keyMap == null) {
            dispatch(timeSeries);
            return;
        }
        componentHelper.logger.log(
                Level.FINE,
                componentHelper.logName,
                "handle",
                "handling TimeSeries",
                timeSeries);
        String convertedKey = getConvertedKey(timeSeries.getKey());
        // An unmatched key drops the series; getConvertedKey has already reported the error.
        if (convertedKey == null) return;
        // The new series keeps the original period, format and observation iterator, with only the
        // key replaced.
        dispatch(new TimeSeries(
                        convertedKey,
                        timeSeries.getPeriod(),
                        timeSeries.getPeriodFormat(),
                        timeSeries.observationIterator()));
    }

    /**
     * Handle an Attribute event.
     * Convert the key and name and pass Attributes along; attributes
     * whose key or name has no conversion are dropped.
     * @param attribute an Attribute
     */
    public void handle(Attribute attribute) {
        if (!dispatchedMessageBegin) return;
        // The event passes unchanged only if both tables are null. If just one is null, the
        // matching lookup below returns its input unchanged.
        if ((keyMap == null) && (attributeMap == null)) {
            dispatch(attribute);
            return;
        }
        componentHelper.logger.log(
                Level.FINE,
                componentHelper.logName,
                "handle",
                "handling Attribute",
                attribute);
        // An unmatched key drops the attribute and raises an error event.
        String convertedKey = getConvertedKey(attribute.getKey());
        if (convertedKey == null) return;
        // An unmatched name drops the attribute without an error event.
        String convertedName = getConvertedName(attribute.getName());
        if (convertedName == null) return;
        dispatch(new Attribute(
                            convertedKey,
                            attribute.getPeriod(),
                            attribute.getPeriodFormat(),
                            convertedName,
                            attribute.getValue()));
    }

    /**
     * Find a conversion file configuration, read it from file
     * and return a map of value pairs. Returns null if the preference
     * is "*", meaning no conversion for this element type.
     * @param preference name of the preference with the conversion file name
     * @param dataFlow the datflow key as a string
     * @param elementType "keys" or "attributes"
     * @return a map of key pairs
     */
    public Map getMap(
            String preference,
            String dataFlow,
            String elementType) {
        // There are three outcomes. A missing preference reports an error and returns an empty
        // map, so every later lookup fails and every series or attribute of the message is
        // dropped. A value of "*" returns null, meaning no conversion. Any other value is read as
        // a file name.
        String fileName = componentHelper.getPreference(preference, null);
        if (fileName == null) {
            logAndDispatchSevereError(
                new StringBuffer()
                .append("No value for preference variable \"")
                .append(preference)
                .append("\" found")
                .toString(),
                "getMap");
            return new HashMap();
        }
        if ("*".equals(fileName)) {
            componentHelper.logger.log(
                            Level.CONFIG,
                            componentHelper.logName,
                            "getMap",
                            new StringBuffer()
                            .append("No conversion of ")
                            .append(elementType)
                            .append(" for data flow ")
                            .append(dataFlow)
                            .toString());
                            return null;
        }
        componentHelper.logger.log(
                        Level.CONFIG,
                        componentHelper.logName,
                        "getMap",
                        new StringBuffer()
                        .append("Reading conversions for ")
                        .append(elementType)
                        .append(" from file ")
                        .append(fileName)
                        .toString());
        HashMap keyMap = new HashMap();
        File sourceFile = new File(fileName);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(sourceFile));
            String line;
            // Each line holds whitespace-separated tokens: the original value, then the converted
            // one, with further tokens ignored. A later line with the same original value
            // overwrites the earlier one.
            while((line = br.readLine()) != null) {
                StringTokenizer tokenizer = new StringTokenizer(line);
                // A blank line, or a line with one token, throws NoSuchElementException here. That
                // discards the whole table.
                String key = tokenizer.nextToken();
                String convertedKey = tokenizer.nextToken();
                keyMap.put(key, convertedKey);
            }
            br.close();
        } catch (IOException e) {
            logAndDispatchSevereError(
                new StringBuffer()
                .append("Error in reading from file ")
                .append(sourceFile.getAbsolutePath())
                .toString(),
                "readMap",
                e);
            // Any pairs read before the failure are discarded, and an empty map is returned in
            // their place.
            return new HashMap();
        } catch (NoSuchElementException e) {
            logAndDispatchSevereError(
                new StringBuffer()
                .append("Error in parsing from file ")
                .append(sourceFile.getAbsolutePath())
                .toString(),
                "readMap",
                e);
            return new HashMap();
        } finally {
            // The reader may already be closed by the normal path. Closing a BufferedReader a
            // second time has no effect.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // The file has already been read or its error reported.
                }
            }
        }
        return keyMap;
    }

    /**
     * Logs at SEVERE and sends an ErrorEvent downstream so later components see the failure. The
     * other overload also attaches the exception to the log entry.
     */
    protected void logAndDispatchSevereError(String msg, String procedureName) {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName, procedureName, msg);
        dispatch(new ErrorEvent(msg, 2));
    }

    protected void logAndDispatchSevereError(String msg, String procedureName, Exception e) {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName, procedureName, msg, e);
        dispatch(new ErrorEvent(msg, 2));
    }

    /**
     * Return the converted name for an unconverted name by looking it up
     * in the map of conversions read by getMap.
     * @param name String giving the unconverted name
     * @return String giving the converted name
     */
    public String getConvertedName(String name) {
        // With no attribute table, names pass through. An unknown name yields null, which makes
        // handle(Attribute) drop the event.
        if (attributeMap == null) return name;
        String convertedName = (String) attributeMap.get(name);
        if (convertedName == null) return null;
        componentHelper.logger.log(
                Level.FINER,
                componentHelper.logName,
                "getConvertedName",
                new StringBuffer()
                .append("Converted attribute name from ")
                .append(name)
                .append(" to ")
                .append(convertedName)
                .toString());
        return convertedName;
    }

    /**
     * Return the converted key for an unconverted key by looking it up
     * in the map of conversions read by getMap.
     * @param unConvertedKey String giving the unconverted key
     * @return String giving the converted key
     */
    public String getConvertedKey(String unConvertedKey) {
        // With no key table, keys pass through. Each unknown key reports its own error event
        // before returning null.
        if (keyMap == null) return unConvertedKey;
        String convertedKey = (String) keyMap.get(unConvertedKey);
        if (convertedKey == null) {
            logAndDispatchSevereError(
                new StringBuffer()
                .append("No conversion for key ")
                .append(unConvertedKey)
                .toString(),
                "getConvertedKey");
            return null;
        }
        componentHelper.logger.log(
                Level.FINER,
                componentHelper.logName,
                "getConvertedString",
                new StringBuffer()
                .append("Converted key from ")
                .append(unConvertedKey)
                .append(" to ")
                .append(convertedKey)
                .toString());
        return convertedKey;
    }
}
