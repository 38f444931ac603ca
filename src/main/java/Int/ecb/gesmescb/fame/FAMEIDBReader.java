package Int.ecb.gesmescb.fame;

import com.fame.timeiq.Scalar;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Read sdmx metadata from Fame databases.
 */
public class FAMEIDBReader extends FAMEReader {

    /**
     * Database holding the envelope entity in its global namespace
     */
    private String filename;
    
    /**
     * Map holding the object names that correspond to envelope properties
     */
    private Map envelopeNames;

    /**
     * Map holding the values of the envelope properties.
     */
    private Map envelopeProperties;

    /**
     * Constructor
     * 
     * @param name The name of the object (usually the class name)
     * @param filename the name of the database holding the envelope entity
     * @throws IOException if the envelope entity cannot be read
     */
    public FAMEIDBReader(String name, String filename) 
            throws IOException {
        super(name, filename);
        this.filename = filename;
        this.envelopeNames = new HashMap();
        this.envelopeProperties = new HashMap();
        // The envelope is read once, when the reader is built, and after both maps exist. Values
        // changed in the database later are not seen by this reader.
        this.getEnvelopeProperties();
    }
    
    /**
     * Helper method to read the envelope properties.
     * 
     * @param key The key of the envelope entity
     * @return the value of the property or null if no such value was set.
     */
    public String getEnvelopeProperty(String key) {
        return (String)envelopeProperties.get(key);
    }
    
    /**
     * Read the envelope entity from the FAME database
     */
    private void getEnvelopeProperties() {
        // Clear the maps
        envelopeNames.clear();
        envelopeProperties.clear();
        
        // And fill for required values
        envelopeNames.put("IREF", "ENVELOPE.IREF");
        envelopeNames.put("sender", "ENVELOPE.SENDER");
        envelopeNames.put("receiver", "ENVELOPE.RECEIVER");
        envelopeNames.put("maintenanceAgency", "ENVELOPE.AGENCY");
        envelopeNames.put("identity", "ENVELOPE.IDENTITY");
        envelopeNames.put("dataSetName", "ENVELOPE.DATASET");
        envelopeNames.put("extractionTime", "ENVELOPE.EXTRACTION_TIME");
        envelopeNames.put("keyFamilyName", "ENVELOPE.KEY_FAMILY");
        envelopeNames.put(
                "reportingPeriod", 
                "ENVELOPE.REPORTING_PERIOD");
        envelopeNames.put("reportingPeriodFormat", "ENVELOPE.REPORTING_PERIOD_FORMAT");
        envelopeNames.put(
                "originalDataset",
                "ENVELOPE.ORIGINAL_DATASET");
        
        // Read the values from the database, opening it read-only if needed.
        FAMEDb db = this.getSourceDb();
        // Remember whether the database was already open, so that only a connection opened here is
        // closed again below. A database opened by the caller stays open.
        boolean wasOpen = db.isOpen();
        if (!wasOpen) {
            final Properties prop = new Properties();
            prop.put("mode", "READ_ONLY");
            db.open(this.filename, prop);
        }
        try {
        Iterator it = this.envelopeNames.keySet().iterator();
        while (it.hasNext()) {
            String key = (String)it.next();
            Scalar scalar = (Scalar)db.getObject(
                    (String)this.envelopeNames.get(key));
            // Only the reporting period format may be absent from the envelope. It then defaults
            // to "-".
            if (key.equals("reportingPeriodFormat")) {
                // Reporting period format is not required, a '-' will do too.
                if (scalar != null) {
                    this.envelopeProperties.put(
                            key, 
                            scalar.getTiqValue().getStringValue());
                } else {
                    this.envelopeProperties.put(key, "-");                    
                }
            } else {
                // Every other envelope object is stored as a string under its property key, e.g.
                // "sender" from ENVELOPE.SENDER.
                this.envelopeProperties.put(
                        key, 
                        scalar.getTiqValue().getStringValue());
            }
        }
        } finally {
        if (!wasOpen) {
            // The database was opened read-only here, so it is closed without committing.
            db.close(false);
        }
        }
    }

    /**
     * Retrieve the value of a property. The value defined in the envelope
     * takes precedence over the values set as system properties, i.e. by
     * specifying -D on the command line.
     * 
     * @param preferenceId The property ID of the preference to retrieve.
     * @param mandatory If true, the property must exist and a 
     *     NullPointerException will be thrown if it does not.
     * @param defaultValue The value of the property if no value has been 
     *     specified.
     */
    protected String getPreference(
            final String preferenceId,
            final boolean mandatory,
            final String defaultValue) throws NullPointerException {
        // Envelope values take precedence. An empty string counts as unset and falls through to
        // the system property or the default. The "-" stored for a missing reporting period format
        // is not empty, so it is returned as is.
        String preference = this.getEnvelopeProperty(preferenceId);
        if (null == preference || "".equals(preference)) {
            preference = super.getPreference(
                    preferenceId, mandatory, defaultValue);
        }
        return preference;
    }
    
    /**
     * Per getPreference, a value found in neither the envelope nor the properties makes this throw
     * a NullPointerException instead of returning the empty default.
     */
    public String getMandatoryPreference(final String preferenceId) 
            throws NullPointerException {
        String preference = this.getPreference(
                preferenceId, true, "");
        return preference;
    }
    
}
