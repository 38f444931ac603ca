package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventListener;
import Int.ecb.gesmescb.event.GESMESCBEventSourceHelper;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.logging.Level;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Subclass of ObservationSieve which also dispatches the rejected
 * observations, as a TimeSeries, to its rejection listeners.
 * <p>
 * Applies all filters to all observations,
 * also if only one is rejected within the whole TimeSeries.
 */
public final class ObservationSieveWithReject extends ObservationSieve {
    /**
     * These destination codes are used only by the private dispatch(int, ...). Any other value
     * would only be logged there.
     */
    private static final int ACCEPTED = 1;
    private static final int REJECTED = 2;
    private final GESMESCBEventSourceHelper rejectionPipe;

    /**
     * This is initialised after the superclass constructor has run, so it relies on
     * componentHelper being set by then. Only a case-insensitive "true" turns atomising on; the
     * default and anything else leave attributes whole.
     */
    private final boolean atomiseObsLevelAttributes =
            componentHelper.getPreference("atomiseObsLevelAttributes", "false")
            .equalsIgnoreCase("true");

    private String currentAction;
    
    /**
     * Creates a sieve with an empty name.
     */
    public ObservationSieveWithReject() {
        this("");
    }

    public ObservationSieveWithReject(final String propertyPrefix) {
        super(propertyPrefix);
        rejectionPipe = new GESMESCBEventSourceHelper();
    }

    public void handle(MessageBegin messageBegin) {
        currentAction = messageBegin.getAction();
        super.handle(messageBegin);
    }
    
    public void handle(MessageEnd messageEnd) {
        currentAction = null;
        super.handle(messageEnd);
    }
    
    /**
     * Checks each observation of the series, provided it is not an
     * EMPTY_OBSERVATION, against the applicable ObservationFilter
     * [ obtained from the filters member] calling their accept method.
     * Groups them by accept result and dispatches - group by group - a
     * TimeSeries to the respective ACCEPTED or REJECTED destination with
     * the Observations ordered by RegularInterval.
     *
     * Passes the TimeSeries on unfiltered if the MessageBegin is a delete message.
     */
    public void handle(final TimeSeries timeSeries) {
        // For a delete message the series goes to the normal listeners as it came, with no
        // filtering and nothing sent to the rejection listeners. A MessageBegin must have been
        // handled before any series.
        if (messageBegin.isDeleteAction()) {
            componentHelper.logger.log(Level.FINE, componentHelper.logName,
                    "handle", "Ignoring (delete) TimeSeries while filtering", timeSeries);
            dispatch(timeSeries);
            return;
        }

        componentHelper.logger.log(Level.FINE, componentHelper.logName,
                "handle", "handling TimeSeries", timeSeries);
        // TreeMaps keyed by RegularInterval keep each group sorted by period, and dispatch reads
        // the span from firstKey and lastKey. The intervals must therefore be mutually comparable.
        SortedMap acceptedObservationMap = new TreeMap();
        SortedMap rejectedObservationMap = new TreeMap();
        RegularInterval ri = timeSeries.getInterval();
        Iterator iit = ri != null ? ri.iterator() : new NullIterator();
        Iterator oit = timeSeries.observationIterator();
        // Observations are paired with periods by position, and the period iterator drives the
        // loop.
        while (iit.hasNext()) {
            RegularInterval interval = (RegularInterval) iit.next();
            Observation observation = (Observation) oit.next();
            // Empty observations belong to neither group, so they are never filtered or rejected.
            // They only reappear later as gap fillers.
            if (observation.equals(Observation.EMPTY_OBSERVATION)) {
                continue;
            }
            Iterator fit = filters.iterator();
            boolean accepted = true;
            // Every filter is asked even after one has rejected. accepted only ever goes from true
            // to false, so a single rejection is enough.
            while (fit.hasNext()) {
                ObservationFilter filter = (ObservationFilter) fit.next();
                accepted = (filter.accept(messageBegin, timeSeries.getKey(), observation, interval)) ? accepted : false;
            }
            if (!accepted) {
                componentHelper.logger.log(Level.FINEST, componentHelper.logName,
                        "handle", new StringBuffer()
                            .append("Observation rejected: ").append(observation)
                            .append(" at ").append(interval)
                            .toString());
                rejectedObservationMap.put(interval, observation);
            } else {
                acceptedObservationMap.put(interval, observation);
            }
        }
        
        String key = timeSeries.getKey();
        // An empty group is logged instead of dispatched, so listeners never get a series without
        // observations. The accepted group goes out before the rejected one.
        if (acceptedObservationMap.isEmpty()) {
            componentHelper.logger.log(Level.FINEST, componentHelper.logName,
                    "handle", new StringBuffer()
                        .append("All time series observation rejected: ").append(timeSeries)
                        .toString());
        } else  {
            dispatch(ACCEPTED, key, acceptedObservationMap);
        }
        if (rejectedObservationMap.isEmpty()) {
            componentHelper.logger.log(Level.FINEST, componentHelper.logName,
                    "handle", new StringBuffer()
                        .append("No time series observation rejected: ").append(timeSeries)
                        .toString());
        }
        else {
            dispatch(REJECTED, key, rejectedObservationMap);
        }
    }
    
    /**
     * Atomises obs-level Attributes into one Attribute per period
     * when atomiseObsLevelAttributes is set.
     */
    public void handle(final Attribute attribute) {
        RegularInterval interval = attribute.getInterval();
        // Without an interval, or with atomising off, the attribute passes through unchanged.
        if (null != interval && atomiseObsLevelAttributes) {
            componentHelper.logger.log(Level.WARNING, componentHelper.logName,
                    "handle", "handling and atomising Attribute", attribute);
            // For example, an attribute over 1999 to 2001 becomes three attributes, one per
            // period, each handled by the superclass as if it had been sent separately.
            Iterator iterator = interval.iterator();
            while (iterator.hasNext()) {
                RegularInterval atomicInterval = (RegularInterval) iterator.next();
                Attribute atomicAttribute =
                        new Attribute(attribute.getKey(), atomicInterval,
                            attribute.getName(), attribute.getValue());
                super.handle(atomicAttribute);
            }
        } else {
            super.handle(attribute);
        }
    }
    
    /**
     * Adds a listener for the time series of rejected observations.
     */
    public void addRejectionListener(GESMESCBEventListener listener, boolean isImportant) {
        rejectionPipe.addListener(listener, isImportant);
    }

    /**
     * Build a TimeSeries out of the observationMap and send it to the
     * respective pipe.
     *
     * @param destination ACCEPTED or REJECTED
     * @param key TimeSeries key
     * @param observationMap RegularInterval -> Observation
     *
     */
    private void dispatch(int destination, String key, SortedMap observationMap) {
      RegularInterval intervalBegin; 
      RegularInterval intervalEnd;
      try {
        // TreeMap throws NoSuchElementException when the map is empty. The caller already skips
        // empty maps, so this path only logs and sends nothing.
        intervalBegin = (RegularInterval) observationMap.firstKey();
        intervalEnd   = (RegularInterval) observationMap.lastKey();
      } catch (NoSuchElementException e) {
        componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                "dispatch",
                  new StringBuffer()
                    .append("Trying to dispatch series \"").append(key).append("\"")
                    .append("to ")
                    .append(((destination == ACCEPTED) ? " accepted" : " refused"))
                    .append("with an empty observationMap.")
                    .toString());
          return;
      }
      // The new span runs from the begin of the earliest kept period to the end of the latest one,
      // using the earliest period's frequency.
      final RegularInterval interval =
              new GregorianRegularInterval(
                intervalBegin.getFrequency(),
                intervalBegin.getBegin(),
                intervalEnd.getEnd());
      final Iterator it = interval.iterator();
      final ArrayList observationList = new ArrayList();

      // fill the gaps between the kept observations with empty ones
      while (it.hasNext()) {
          final RegularInterval intervalBase = (RegularInterval) it.next();
          // The lookup goes through the TreeMap's ordering, so a period of this span matches a key
          // only if it compares equal. For example, rejections at 1999 and 2001 give a 1999 to
          // 2001 series with an empty observation for 2000.
          Observation observation = (Observation) observationMap.get(intervalBase);
          if (observation == null) {
              observation = Observation.EMPTY_OBSERVATION;
          }
          observationList.add(observation);
      }

      final TimeSeries timeSeries = new TimeSeries(key, interval, observationList);

      // Accepted series go to the inherited listeners. Rejected series go only to those registered
      // through addRejectionListener.
      switch (destination) {
        case ACCEPTED:
            dispatch(timeSeries);
            break;
        case REJECTED:
            rejectionPipe.dispatch(timeSeries);
            break;
        default:
            componentHelper.logger.log(Level.SEVERE, componentHelper.logName,
                    "observationSieveWithReject",
                      new StringBuffer()
                        .append("Dispatched called with destination \"").append(destination).append("\".")
                        .toString());
            break;
        }
    }
}
