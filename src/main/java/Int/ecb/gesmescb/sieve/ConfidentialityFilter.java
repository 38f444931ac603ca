package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

/**
 * Check if an Observation is not labeled as indicating Confidential Statistical Information.
 * If so, the observation is rejected.

* @see Observation
 */
public final class ConfidentialityFilter implements ObservationFilter {
    /** <b>"R"</b>. Any confidentiality code labelled with this string is assumed
     to represent CSI. */
    public final String CSI_CODE = "R";

    /**
     * The generic <code>ComponentHelper</code> class is used to log messages and
     * access preferences.
     */
    private ComponentHelper componentHelper;

    /** <code>Observation</code> rejection log level. This is the log <code>Level</code>
     *  to use when an <code>Observation</code> is rejected. */
    private Level rejectionLevel;

    /** This field contains the list of observation confidentiality codes
     *  that are accepted; null if not set. */
    private String csiAcceptedCodes;

    /** This field contains the list of observation confidentiality codes
     *  that are rejected; null if not set. */
    private String csiRejectedCodes;

    /**
     * Constructor. Calls the one-argument constructor with a default (empty) name parameter.
     */
    public ConfidentialityFilter() {this("");}

    /**
     * Constructor. Performs general communication component instantiation:
     * initialize the generic <code>componentHelper</code> class for logging and preferences,
     * Defines a default logging <code>Level</code>.

     * @param name The name of this filter. This is the filter prefix in the configuration
     *             file, for example, the name "abc" is associated with the class
     *              <code>Int.ecb.gesmescb.sieve.ConfidentialityFilter</code>
     *              defines the prefix "abc" for the preferences
     *              "Int.ecb.gesmescb.sieve.ConfidentialityFilter.XXX" (for example:
     *              Int.ecb.gesmescb.sieve.ConfidentialityFilter.rejectionLevel), whereas the
     *              name "" defines the prefix "Int.ecb.gesmescb.sieve.ConfidentialityFilter" for
     *              the same properties.
     */
    public ConfidentialityFilter(String name) {
        // Helper used to access logging and preferences
        componentHelper = new ComponentHelper(name, this);
        // Log level to use when rejecting an observation
        rejectionLevel = Level.parse(componentHelper.getPreference("rejectionLevel", "FINE"));

        // Get the list of accepted confidential status codes for observations
        csiAcceptedCodes = componentHelper.getPreference("csiAcceptedCodes", null);
        // A blank preference counts as unset. If it stayed "", accept-list mode would run with a
        // list containing no code, and every observation with a non-empty code would be rejected.
        if ("".equals(csiAcceptedCodes)) csiAcceptedCodes = null;
        // Logged at CONFIG so the active mode is recorded once each time a filter is built.
        if (null != csiAcceptedCodes) componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "ConfidentialityFilter", new StringBuffer().
                                                                                  append("Only observations with the following obs_conf codes will be accepted: \"").
                                                                                  append(csiAcceptedCodes).
                                                                                  append("\"").toString());
        // Get in the list the confidentiality status code of observation that indicates confidentiality
        csiRejectedCodes = componentHelper.getPreference("csiRejectedCodes", null);
        // The same blank-as-unset rule applies to the reject list. Left as "", it would turn off
        // the default "R" rejection, because "".indexOf(code) finds no non-empty code.
        if ("".equals(csiRejectedCodes)) csiRejectedCodes = null;
        if (null != csiRejectedCodes) componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "ConfidentialityFilter", new StringBuffer().
                                                                                  append("All observations but those with the following obs_conf codes will be rejected: \"").
                                                                                  append(csiRejectedCodes).append("\"").
                                                                                  toString());

        // Having both lists set is only logged, not refused. accept() tests csiAcceptedCodes
        // first, so the accept list wins and csiRejectedCodes is never consulted.
        if ( (null != csiAcceptedCodes) && (null != csiRejectedCodes)) componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                                                                                  "ConfidentialityFilter", "Both csiAcceptedCodes"
                                                                                  + " and csiRejectedCodes are non empty!");
        // With neither list set, accept() falls through to the exact "R" comparison.
        if ( (null == csiAcceptedCodes) && (null == csiRejectedCodes)) componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "ConfidentialityFilter"
                                                                                  , "Filter default Mode: only R are rejected." );
    }

    /**
     *  This method tells whether an observation must be accepted.
     *  The code of this class is highly dependent on the configuration:
     *
     +----------------+-----------------+--------------------+-----------------+
     |csiAcceptedCodes|csiRejectedCodes |obs_conf of Observ. |   Result        |
     +----------------+-----------------+--------------------+-----------------+
     |    None        |    None         |      R             |    reject       |
     |    None        |    None         |      F             |    accept       |
     |    None        |    None         |     empty          |    accept       |
     |    None        |    FR           |      R             |    reject       |
     |    None        |    FR           |      F             |    reject       |
     |    None        |    FR           |     empty          |    accept       |
     |    FR          |    None         |      F             |    accept       |
     |    FR          |    None         |      R             |    accept       |
     |    FR          |    None         |     empty          |    reject (*)   |
     +----------------+-----------------+--------------------+-----------------+
     *(*) : In this case, it is assumed that if the cl_confstatus.csv is only a subset
     *      of the cl_obsconfstatus.csv, there is a chance that the value of the
     *      diffusion status is missing because the submitter do not conform to the
     *      common list of values for "obs_conf"
     *
	
     @param   messageBegin     The <code>MessageBegin</code> object associated to the observation.
     @param   seriesKey        The seriesKey of the related time series.
     @param   observation      The <code>Observation</code> to check.
     @param   containingInterval The time interval containing the observation.
     @return False if the observation must be rejected
     @see TimeSeries
     @see MessageBegin
     */
    public boolean accept(MessageBegin messageBegin,
                          String seriesKey,
                          Observation observation,
                          RegularInterval containingInterval) {

        // Log checking message
        componentHelper.logger.log(Level.FINE, componentHelper.logName, "accept", "checking observation for CSI", containingInterval);

        // Get observation confidentiality
        String confidentiality = observation.getConfidentiality();
        // An empty code is folded into null so it takes the missing-code branch. Without this,
        // accept-list mode would accept it, because "FR".indexOf("") is 0.
        if ("".equals(confidentiality)) confidentiality = null;

        // If the confidentiality status code is null
        if (null == confidentiality) {
            // reject only if accepted code list is declared
            if (null != csiAcceptedCodes ) {
                // A missing code is rejected only in accept-list mode, as in row (*) of the table.
                // In reject-list and default mode it is accepted.
                componentHelper.logger.log(rejectionLevel,componentHelper.logName, "accept", new StringBuffer().
                                               append("Observation rejected: no confidentiality code found for interval ")
                                               .append(containingInterval).
                                               toString());
                return false;
            } else return true;
        // If the confidentiality status code is declared as accepted, then accept
        } else if (null != csiAcceptedCodes) {
            // Membership is a substring test on the raw preference string. With "FR", the codes
            // "F", "R" and "FR" all match and "C" does not. Any separator character in the list
            // would also match as a code.
            if (csiAcceptedCodes.indexOf(confidentiality) >= 0) return true;
            else {
                componentHelper.logger.log(rejectionLevel,componentHelper.logName, "accept", new StringBuffer().
                                               append("Observation rejected: observation confidentiality not in accepted CSI codes for interval ").append(containingInterval).
                                               toString());
                return false;
            }
        // If the confidentiality status code is declared as rejected, then reject
        } else if (null != csiRejectedCodes) {
            // Same substring test: with "FR", both "F" and "R" are rejected and "C" is accepted.
            if (csiRejectedCodes.indexOf(confidentiality) >= 0) {
                componentHelper.logger.log(rejectionLevel,componentHelper.logName, "accept", new StringBuffer().
                                               append("Observation rejected: observation confidentiality indicates CSI for interval ").append(containingInterval).
                                               toString());
                return false;
            } else return true;
        // Default mode: If the confidentiality status code is 'R' reject
        } else {
            // Reject if the confidentiality indicates CSI
            if (confidentiality.equals(CSI_CODE) == true) {
                // Default mode rejects only the exact code "R"; every other non-empty code passes.
                componentHelper.logger.log(rejectionLevel,componentHelper.logName, "accept", new StringBuffer().
                                               append("Observation rejected: observation confidentiality indicates CSI for interval ").append(containingInterval).
                                               toString());
                return false;
            } else return true;
        }
    }
}
// end class
