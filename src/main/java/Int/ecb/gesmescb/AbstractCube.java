package Int.ecb.gesmescb;

import Int.ecb.gesmescb.edifact.RegularIntervalFormat;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.PackageProperties;
import Int.ecb.logging.Level;
import Int.ecb.logging.Logger;
import Int.ecb.prefs.Preferences;

import java.text.FieldPosition;
import java.text.ParseException;

/**
 * Abstract base class for objects identified by a key and a time period, providing common functionality.
 * 
 */
public abstract class AbstractCube extends GESMESCBObject {
    
    /**
     * The separator used to separate the dimensions/attribute levels within a key.
     */
    public static char KEY_SEPARATOR;
  
    static {
        // Preferences for the separator are looked up under a node named after this class, in both
        // the user and the system tree.
        String thisClassName = PackageProperties.getName(AbstractCube.class.getName());
        Logger logger = Logger.getLogger(thisClassName);
        Preferences userPrefs = Preferences.userRoot().node(thisClassName);
        Preferences systemPrefs = Preferences.systemRoot().node(thisClassName);
        // A system setting wins over a user setting, and "." is used when neither is present.
        String keySeparator = systemPrefs.get("keySeparator", userPrefs.get("keySeparator", "."));
        // Only a single character can act as separator. Anything else, including an empty string,
        // is logged as severe and replaced by ".".
        if (keySeparator.length() == 1) {
            logger.log(Level.FINE, "AbstractCube", "static initialiser", "Using '" + keySeparator + "' as series key separator.");
            KEY_SEPARATOR = keySeparator.charAt(0);
        } else {
            logger.log(Level.SEVERE, "AbstractCube", "static initialiser", "Configuration problem: Key separator \"" + keySeparator + "\" should be exactly one character.");
            KEY_SEPARATOR = '.';
        }
    }

    /** The key for this cube.
     * @serial
     */
    private final String key;
    /** The time period for this cube.
     * @serial
     */
    private final String period;
    /** The format for the period string.
     * @serial
     */
    private final String periodFormat;

    /** Cached key length. */
    private transient int keyLength;
    /** Cached interval. */
    private transient RegularInterval interval;
    /** Cached hash code. */
    private transient int hashCode;

    /**
     * Constructs an AbstractCube. 
     * @param key the key for this cube. Must not be null. 
     * @param period the time period for this cube. Must not be null.
     * @param periodFormat the format for the period string. Must not be null.
     */
    public AbstractCube(String key, String period, String periodFormat) {
        this.key = key;
        if (key == null) {
            throw new NullPointerException("Trying to create " + getClass().getName() + " with null key.");
        }
        this.period = period;
        if (period == null) {
            throw new NullPointerException("Trying to create " + getClass().getName() + " with null period.");
        }
        this.periodFormat = periodFormat;
        if (periodFormat == null) {
            throw new NullPointerException("Trying to create " + getClass().getName() + " with null periodFormat.");
        }
    }

    /**
     * Constructs an AbstractCube.
     * Alternative version with <code>RegularInterval</code> used for period information; the interval itself is not serialized.
     * @param key the key for this cube. Must not be null. 
     * @param interval the time interval for this cube. If null, the period properties will be set to zero-length strings.
     */
    public AbstractCube(String key, RegularInterval interval) {
        this.key = key;
        if (key == null) {
            throw new NullPointerException("Trying to create " + getClass().getName() + " with null key.");
        }
        // The interval passed in is cached as is, so getInterval returns it without parsing.
        this.interval = interval;
        // Unlike the string constructor, this one accepts a null interval. Period and format then
        // become empty, and getInterval returns null.
        if (interval == null) {
            period = "";
            periodFormat = "";
        } else {
            RegularIntervalFormat dateFormat = new RegularIntervalFormat();
            StringBuffer buf = new StringBuffer();
            // the field position separates the period from the trailing period format
            FieldPosition fp = new FieldPosition(4);
            dateFormat.format(interval, buf, fp);
            // period takes the text before the field and periodFormat the text after it. Whatever
            // the field itself covers is kept in neither.
            period = buf.substring(0, fp.getBeginIndex());
            periodFormat = buf.substring(fp.getEndIndex());
        }
    }

    /**
     * Returns the cube's key.
     * @return the cube's key.
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the cube's key length. 
     * @return the cube's key length.
     */
    public int getKeyLength() {
        // Zero means not yet computed. computeKeyLength always returns at least 1, so the count
        // runs once per instance, and again after deserialization because the field is transient.
        if (keyLength == 0) {
            keyLength = computeKeyLength(key);
        }
        return keyLength;
    }

    /**
     * Returns the cube's time period.
     * @return the cube's time period.
     */
    public String getPeriod() {
        return period;      
    }

    /**
     * Returns the format for the period string.
     * @return the format for the period string.
     */
    public String getPeriodFormat() {
        return periodFormat;      
    }

    /**
     * Returns the cubes interval.
     * @return the cubes interval, or null if the period is empty or cannot be parsed.
     */
    public synchronized RegularInterval getInterval() {
        // Parsing waits until first use. An empty period means there is no interval at all.
        if (interval == null && !"".equals(period)) {
            try {
                // A period that fails to parse leaves interval null, so every later call tries
                // again and returns null.
                interval = new RegularIntervalFormat().parse(period, periodFormat);
            } catch (ParseException pe) {
            }
        }
        return interval;
    }

    /**
     * Checks for equality.
     * This implementation compares the key, the period and the period format.
     * @param object the object to compare with. 
     * @return the following value: <ul>
     *            <li>true if the object is an <code>AbstractCube</code> with the same key, period
     *                and period format.</li>
     *            <li>false otherwise.</li>
     *         </ul>
     * @see Object#equals(Object)
     */
    public boolean equals(Object object) 
    {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AbstractCube)) {
            return false;
        }
        AbstractCube other = (AbstractCube)object;
        // Only the three strings count. Cached interval, key length and hash are left out, so a
        // cube built from strings equals one built from the matching interval.
        return key.equals(other.key) && period.equals(other.period) && periodFormat.equals(other.periodFormat);
    }

    /**
     * Returns the non-cryptographic hash code for this cube.
     * This implementation XORs the hash codes of the key, period and periodFormat.
     * @return the non-cryptographic hash code for this cube.
     * @see Object#hashCode()
     */
    public int hashCode() {
        if (hashCode == 0) {
            // Zero marks an uncomputed hash. A combination that XORs to zero is recomputed on
            // every call but stays correct. These are the same fields equals compares.
            hashCode = key.hashCode() ^ period.hashCode() ^ periodFormat.hashCode();
        }
        return hashCode;
    }

    /**
     * Returns a <code>String</code> representation of the object.
     * @return a <code>String</code> representation of the object.
     * @see Object#toString()
     */
    public String toString() {
        return getClass().getName() + "( key = " + key + ", period = " + period + ", periodFormat = " + periodFormat + " )";
    }

    /**
     * Computes the key length for the supplied key String.
     * @param key the key String.
     * @return the key length (number of fields/dimensions).
     */
    private static int computeKeyLength(String key) {
        // The method counts separators and adds one, e.g. "BO.GU.S" has two separators and gives
        // 3. An empty key gives 1, and empty fields as in "A..B" still count.
        int keyLength = 0;
        int keyLen = key.length();
        for (int i = 0; i < keyLen; i++) {
            // KEY_SEPARATOR is read at call time, so the result follows whatever the static
            // initialiser chose.
            if (key.charAt(i) == KEY_SEPARATOR) {
                keyLength++;
            }
        }
        return keyLength + 1;
    }
}
