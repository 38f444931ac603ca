package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.time.RegularInterval;

/**
 * Decides whether a single {@link Observation} of a time series is accepted by an
 * {@link ObservationSieve}. Implementations are instantiated by the sieve through a public
 * constructor taking a single String (the name used in searching for preferences).
 */
public interface ObservationFilter
{
    /**
     * @param messageBegin The <code>MessageBegin</code> of the message containing the observation.
     * @param seriesKey The key of the time series the observation belongs to.
     * @param observation The <code>Observation</code> to check.
     * @param interval The period of the observation.
     * @return <b>true</b> if the observation is accepted, <b>false</b> if it is rejected.
     */
    public boolean accept(MessageBegin messageBegin, String seriesKey,
                          Observation observation, RegularInterval interval);
}
