package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

/**
 * This class filters incoming <code>Observation</code> when their confidentiality
 * flag equals "R".
* @see Observation
 */
public final class CSIObservationFilter implements ObservationFilter {
    /** <b>"R"</b>. Any confidentiality code labelled with this string is assumed
     to represent CSI. */
    public final String CSI_CODE = "R";

    /**
     * The generic <code>ComponentHelper</code> class is used to log messages and
     * access preferences. See class <code>ComponentHelper</code> for more information.
     * @see ComponentHelper
     */
    private ComponentHelper componentHelper;

    /** <code>Observation</code> rejection log level. This is the log <code>Level</code>
     *  to use when an <code>Observation</code> is rejected. */
    private Level rejectionLevel;

    /**
     * Constructor. Calls the one-argument constructor with a default (empty) name parameter.
     */
    public CSIObservationFilter() {this("");}

    /**
     * Constructor. Performs general communication component instantiation:
     * initialize the generic <code>componentHelper</code> class for logging and preferences,
     * Defines a default logging <code>Level</code>.
	
     * @param name The name of this filter. This is the filter prefix in the configuration
     *             file, for example, the name "abc" is associated with the class
     *              <code>Int.ecb.gesmescb.sieve.CSIObservationFilter</code>
     *              defines the prefix "abc" for the preferences
     *             "Int.ecb.gesmescb.sieve.CSIObservationFilter.XXX" (for example:
     *             Int.ecb.gesmescb.sieve.CSIObservationFilter.rejectionLevel), whereas the
     *             name "" defines the prefix "Int.ecb.gesmescb.sieve.CSIObservationFilter" for
     *             the same properties.
     */
    public CSIObservationFilter(String name) {
        // Helper used to access logging and preferences
        componentHelper = new ComponentHelper(name, this);
        // Log level to use when rejecting an observation
        rejectionLevel = Level.parse(componentHelper.getPreference("rejectionLevel", "FINE"));
    }

    /**
     *  This method tells whether an observation must be accepted.
     *
     *
     @param   messageBegin     The <code>MessageBegin</code> object associated to the observation.
     @param   seriesKey        The seriesKey of the related time series.
     @param   observation      The <code>Observation</code> to check.
     @param   containingInterval The time interval containing the observation.
     @return False if the observation must be rejected
     @see TimeSeries
     @see MessageBegin
     */
    public boolean accept(MessageBegin messageBegin, String seriesKey,
                          Observation observation, RegularInterval containingInterval) {

        // Log checking message
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "checking observation for CSI", containingInterval);

        // Get observation confidentiality
        String confidentiality = observation.getConfidentiality();

        // Reject if the confidentiality indicates CSI
        if (confidentiality.equals(CSI_CODE) == true) {
            // The match is exact and case-sensitive, so only a code of exactly "R" is rejected and
            // codes such as "r" or "FR" pass. The check message above is always logged at FINE.
            // The rejection is logged at rejectionLevel, which comes from the "rejectionLevel"
            // preference and defaults to FINE, so rejections can be shown without turning on all
            // FINE output.
            componentHelper.logger.log(rejectionLevel,componentHelper.logName, "accept", new StringBuffer().append("Observation rejected: observation confidentiality indicates CSI for interval ").append(containingInterval).toString());
            // Every other non-null code is accepted, including the empty one. For those codes this
            // gives the same result as ConfidentialityFilter with neither code list configured.
            return false;
        } else return true;
    }
}
