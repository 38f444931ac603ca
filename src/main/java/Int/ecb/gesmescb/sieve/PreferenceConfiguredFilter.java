/*
 * Decides, from per-flow preference settings, which incoming GESMES/CB message headers, time
 * series and attributes are let through. accept(MessageBegin) builds flow names from the header
 * fields and looks each one up with componentHelper.getPreference. For a data message, each
 * matching flow names a key file or '*', and the lines of those files become expectedKeys. The
 * later accept(TimeSeries) and accept(Attribute) calls check keys against that set, so a data
 * MessageBegin has to come before its series. Whenever a check passes, the adapter's own accept
 * makes the final decision.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.MaintenanceAgency;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.logging.Level;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class PreferenceConfiguredFilter extends GESMESCBObjectFilterAdapter {

    public PreferenceConfiguredFilter() {
        this("");
    }

    public PreferenceConfiguredFilter(String id) {
        super(id);
    }

    /**
     * Keys allowed for the flow of the last data MessageBegin that got past the preference lookup;
     * null means every key passes, and it is also the value before any such message. It is
     * replaced only at the file-reading step, so refused or structural messages leave the previous
     * set in place.
     */
    private Collection expectedKeys;


    public boolean accept(MessageBegin message) {

        // A structural-definitions message is matched on
        // StructuralDefinitions.<sender>.<receiver>.<agency>, e.g.
        // StructuralDefinitions.4F0.ZZZ.ECB, and '*' is the only valid setting for such a flow.
        if (message.isStatisticalDefinitions()) {
            String flow = new StringBuffer("StructuralDefinitions.")
                .append(message.getSender()).append(".")
                .append(message.getReceiver()).append(".")
                .append(message.getMaintenanceAgencyId()).toString();
            String preferenceResponse = componentHelper.getPreference(flow, null);
            // No setting means the sender is not expected to send definitions on this flow, so the
            // message is refused.
            if (preferenceResponse == null) {

                componentHelper.logger.log(Level.WARNING,
                        componentHelper.logName,
                        "accept",
                        new StringBuffer("MessageBegin rejected: sender ")
                        .append(message.getSender())
                        .append(" is not expected to send structural definitions")
                        .append(" for maintenance agency ")
                        .append(message.getMaintenanceAgencyId())
                        .append(" to receiver ").append(message.getReceiver())
                        .toString(),
                        message);
                return false;
            } else if (!"*".equals(preferenceResponse)) {
                componentHelper.logger.log(Level.SEVERE,
                        componentHelper.logName,
                        "accept",
                        new StringBuffer("Error in configuration: Structural Definitions flow \"")
                        .append(flow).append("\" has acceptance setting \"")
                        .append(preferenceResponse).append("\" other than \"*\".")
                        .toString(),
                        message);
                return true;
            }
        }
        if (message.isStatisticalData()) {
            Collection filenames = new HashSet();
            // Tries all 32 combinations of the five header fields, each bit of i replacing one
            // field with '*': 16 sender, 8 receiver, 4 agency, 2 key family, 1 dataset. For RO5
            // sending to 4F1 for ECB, i=0 gives every field concrete, i=3 gives
            // Data.RO5.4F1.ECB.*.* and i=31 gives Data.*.*.*.*.*. Each flow with a setting adds
            // its value, and the HashSet drops repeated names.
            for (int i = 0; i < 32; i++) {
                String flow = new StringBuffer("Data.")
                    .append((i & 16) != 0 ? "*" : message.getSender()).append(".")
                    .append((i & 8) != 0 ? "*" : message.getReceiver()).append(".")
                    .append((i & 4) != 0 ? "*" : message.getMaintenanceAgencyId()).append(".")
                    .append((i & 2) != 0 ? "*" : message.getKeyFamilyId()).append(".")
                    .append((i & 1) != 0 ? "*" : message.getDataSetId()).toString();
                String filename = componentHelper.getPreference(flow, null);
                if (filename != null) {
                    filenames.add(filename);
                } else if ("*".equals(filename)) {
                    componentHelper.logger.log(Level.CONFIG,
                        componentHelper.logName, "accept",
                        new StringBuffer("All keys are accepted for the data flow ")
                        .append(flow).append(".").toString(), filename);
                }
            }
            // No flow matched, so the message is refused; first the metabase is asked whether the
            // agency or its key family is unknown, and that is logged too.
            if (filenames.size() == 0) {
                
                Metabase mb = Metabase.getMetabase();
                //Preserve the current log level
                Level currLevel = componentHelper.logger.getLevel();
                if (mb.containsMaintenanceAgency(message.getMaintenanceAgencyId())) {
                    MaintenanceAgency agency = mb.getMaintenanceAgency(message.getMaintenanceAgencyId());
                    if (!agency.containsKeyFamily(message.getKeyFamilyId())) {
                            componentHelper.logger.log(Level.WARNING, componentHelper.logName, "acceptGESMESCBObject",
                                new StringBuffer("MessageBegin refers to unknown key \"")
                                .append(message.getKeyFamilyId()).append("\" for ")
                                .append("mainteance agency ")
                                .append("\"").append(message.getMaintenanceAgencyId())
                                .append("\", ")
                                .append("sender \"").append(message.getSender())
                                .append("\", ")
                                .append("receiver \"").append(message.getReceiver())
                                .append("\", ")
                                .append("and dataset \"").append(message.getDataSetId())
                                .append("\".").toString(), message);
                    }
                } else {
                    // Only this branch changes the logger level; the level saved above is restored
                    // after the rejection warning.
                    componentHelper.logger.setLevel(Level.INFO);
                    componentHelper.logger.log(Level.WARNING, componentHelper.logName, "acceptGESMESCBObject",
                        new StringBuffer("MessageBegin refers to unknown agency:\"")
                        .append(message.getMaintenanceAgencyId()).append("\" ")
                        .append("for sender \"").append(message.getSender())
                        .append("\", ")
                        .append("receiver \"").append(message.getReceiver())
                        .append("\", ")
                        .append("key family \"").append(message.getKeyFamilyId())
                        .append("\", ")
                        .append("and dataset \"").append(message.getDataSetId())
                        .append("\".").toString(), message);
                }
                componentHelper.logger.log(Level.WARNING,
                    componentHelper.logName, "acceptGESMESCBObject",
                    new StringBuffer( "MessageBegin rejected: sender \"")
                    .append(message.getSender()).append("\" ")
                    .append("is not expected to send data to receiver " )
                    .append("\"").append(message.getReceiver()).append("\" ")
                    .append("for \"").append(message.getMaintenanceAgencyId())
                    .append("\"'s ")
                    .append("key family \"").append(message.getKeyFamilyId())
                    .append("\" ")
                    .append("and dataset \"").append(message.getDataSetId())
                    .append("\".").toString(),
                    message);
                componentHelper.logger.setLevel(currLevel);
                return false;
            }
            //Read all key values from file.
            if (filenames.contains("*")) {
                // A '*' from any matching flow overrides all key files, so every key in this data
                // flow passes.
                expectedKeys = null;
            } else {
                // Otherwise the union of all key files is used: each line of each file is one key,
                // compared exactly with getKey().
                expectedKeys = new HashSet();
                Iterator i = filenames.iterator();
                while (i.hasNext()) {
                    // Preference values are used as paths, so a relative one resolves against the
                    // working directory.
                    File file = new File((String) i.next());
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String line;
                        while ((line = br.readLine()) != null) {
                            expectedKeys.add(line);
                        }
                        br.close();
                    } catch (IOException ioe) {
                        // An unreadable file is logged and skipped; keys read from it before the
                        // failure, and keys from the other files, stay in the set.
                        componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "accept",
                            new StringBuffer("Error in reading keys for flow from file ")
                            .append(file.getAbsolutePath()).toString(), ioe);
                    }
                }
            }
        }
        // Messages that pass these checks, and those that are neither structural definitions nor
        // data, get the adapter's decision.
        return super.accept(message);
    }


    public boolean accept(TimeSeries timeSeries) {
        // With a file holding only ABC, key ABCD is refused here while ABC goes on to the adapter.
        if (expectedKeys != null && ! expectedKeys.contains(timeSeries.getKey())) {
            componentHelper.logger.log(Level.WARNING,
                componentHelper.logName, "accept",
                new StringBuffer("TimeSeries rejected: ")
                .append(timeSeries.getKey()).append(" is not expected in the current data flow")
                .toString(),
                timeSeries);
            return false;
        } else {
            return super.accept(timeSeries);
        }
    }


    public boolean accept(Attribute attribute) {
        // Attributes with an empty key skip the set and always go on to the adapter; others follow
        // the time-series rule.
        if (expectedKeys != null && ! attribute.getKey().isEmpty() 
                && ! expectedKeys.contains(attribute.getKey())) {
            componentHelper.logger.log(Level.WARNING, 
                componentHelper.logName, "accept",
                new StringBuffer("Attribute rejected: \"" )
                .append(attribute.getName()).append("\" is not expected for key \"")
                .append(attribute.getKey()).append("\" in the current data flow")
                .toString(), attribute);
            return false;
        } else {
            return super.accept(attribute);
        }
    }
    
}
