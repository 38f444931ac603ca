package Int.ecb.gesmescb.xml;

import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.logging.Level;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.xml.sax.Attributes;

/**
 * Parse incoming data message cube (whether a plain <code>Cube</code>
 * element or the contents of a <code>DataSet</code> element) and putting
 * them in {@link TimeSeries} class.
 *
 */
final class CubeReader extends SAX2Reader {

    private final XMLDateFormat format = new XMLDateFormat();

    private final MapStack mapStack = new MapStack();

    /**
     * If <code>true</code> state that empty time series are fine, too, even if
     * they do not hold a time specification.
     *
     */
    private final boolean fakeTimeForEmptySeries =
        componentHelper.getPreference(
            "fakeTimeForEmptySeries", "false")
         .equalsIgnoreCase("true");

    /**
     * The Key Family associated with this Data Set to parse.
     */
    private KeyFamily keyFamily = null;

    /**
     * Creates an instance to parse the given data set. Must
     * have key family set before use.
     *
     * @param parser
     *                  The parser to parse this data set with, provided
     *                  externally. Is used by super constructor.
     * @param parent
     *                  The parent {@link SAX2Reader}.
     */
    public CubeReader(
      org.xml.sax.XMLReader parser,
      SAX2Reader parent) {
        super(parser, parent);
    }

    /**
     * Sets the key family for subsequent processing.
     *
     * @param keyFamily
     *                  The {@link KeyFamily} to use for building the keys for
     *                  the time series built from this XML data set.
     */
    public void setKeyFamily(KeyFamily keyFamily) {
        this.keyFamily = keyFamily;
    }

    /**
     * {@inheritDoc}
     * And in addition, it collects the attributes of the opened element
     * and dispatches a time series as soon as a complete key can be built.
     */
    public void startElement(
     String namespaceURI,
     String localName,
     String qName,
     Attributes atts) {
        super.startElement(namespaceURI, localName, qName, atts);
        // Every element gets its own map level, even without attributes, so the pop in endElement
        // always has a level to remove.
        mapStack.push();
        // Copy attributes to map so we can check for meta-data.
        int length = atts.getLength();
        for (int i = 0; i < length; i++) {
            // Attributes are keyed by local name, the same keys looked up below by concept ID.
            mapStack.put(atts.getLocalName(i), atts.getValue(i));
        }
        // A series is dispatched for each element at which every key component has a value.
        String key = distilTimeSeriesKey();
        if (key != null) {
            // we can construct a key, hence we can dispatch time series data
            Observation observation = distilObservation();
            boolean haveObservations =
             observation != null && !observation.isEmpty();
            // The interval holds room for 1 value when there is an observation, otherwise 0. A
            // fake period is requested only for series without an observation, and only when the
            // preference is set.
            RegularInterval interval =
             distilRegularInterval(
              haveObservations ? 1 : 0,
              fakeTimeForEmptySeries && !haveObservations);
            // Without an interval or an observation, the series is dispatched with no observations
            // and possibly a null interval.
            if (interval != null && haveObservations) {
                dispatch(
                  new TimeSeries(
                   key,
                   interval,
                   new Observation[] { observation }));
            } else {
                dispatch(
                  new TimeSeries(
                   key,
                   interval,
                   new Observation[0]));
            }
        }
    }

    /**
     * Extends the overridden implementation by dropping the attributes of
     * the closed element and finishing once the outermost element is closed.
     *
     * @see org.xml.sax.helpers.DefaultHandler#endElement(
     *      java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(
     String namespaceURI,
     String localName,
     String qName) {
        super.endElement(namespaceURI, localName, qName);
        // At nesting depth 0 the outermost element has closed, so reading finishes.
        mapStack.pop();
        if (getNestingDepth() == 0) {
            // we need to make sure we're not going to continue
            finish();
        }
    }

    /**
     * Distills the time series key for the current data elements (time series
     * series and cube) by concatenating the components according to the
     * current key family property.
     *
     * @return The time series key or <code>null</code> if not all components
     *         are specified.
     */
    String distilTimeSeriesKey() {
        // The values are joined in key structure order with KEY_SEPARATOR between them. For values
        // "A", "B", "C" the key is A, sep, B, sep, C, with no trailing separator.
        StringBuffer buffer = new StringBuffer();
        Iterator iterator = keyFamily.keyStructureIterator();
        while (iterator.hasNext()) {
            KeyFamilyComponent component =
              (KeyFamilyComponent)iterator.next();
            String value = mapStack.get(component.getConceptId());
            if (value != null) {
                buffer.append(value);
                if (iterator.hasNext()) {
                    buffer.append(TimeSeries.KEY_SEPARATOR);
                }
            } else {
                // Any missing component aborts, so a partial key is never built.
                return null;
            }
        }
        return buffer.toString();
    }

    /**
     * Distills the base period and time format from the current
     * data elements.
     *
     * @param size  number of observations to make place for
     * @param fakePeriod    if <code>true</code>, use a fixed base period
     *                      when none is given
     * @return the regular interval parsed or <code>null</code> if no inforamtion
     * had been found
     */
    RegularInterval distilRegularInterval(int size, boolean fakePeriod) {
        // Retrieve base period (if any).
        String origPeriod =
         keyFamily.getTimePeriod() != null
          ? mapStack.get(keyFamily.getTimePeriod().getConceptId())
          : null;
        // The fixed date only replaces a missing period, never one that fails to parse.
        String period =
         origPeriod != null
          ? origPeriod
          : (fakePeriod ? "2001-01-01" : null);

        // Retrieve time format.
        String periodFormat =
         keyFamily.getTimeFormat() != null
          ? mapStack.get(keyFamily.getTimeFormat().getConceptId())
          : null;

        // Both period and format are required. If either is missing, null is returned without
        // logging.
        if (period != null
         && periodFormat != null) {
            try {
                Date date = format.parse(period);
                int frequency = XMLDateFormat.parseDuration(periodFormat);
                return new GregorianRegularInterval(
                  frequency,
                  date,
                  size);
            } catch (ParseException ex) {
                // A parse failure is logged and yields null, so the caller dispatches the series
                // without observations.
                componentHelper.logger.log(
                  Level.SEVERE,
                  componentHelper.logName,
                  "distilRegularInterval()",
                  "Cannot parse date \"" + period + "\""
                   + " and duration \"" + periodFormat + "\" to a base period.",
                  ex);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Distills the meta-data for a single observation from the current
     * data elements.
     *
     * @return The observation's meta data.
     */
    Observation distilObservation() {
        // Retrieve observation value and status (if any)
        String value =
         keyFamily.getObsValue() != null
          ? mapStack.get(keyFamily.getObsValue().getConceptId())
          : null;

        String status =
          keyFamily.getObsStatus() != null
           ? mapStack.get(keyFamily.getObsStatus().getConceptId())
           : null;

        String conf =
          keyFamily.getObsConf() != null
           ? mapStack.get(keyFamily.getObsConf().getConceptId())
           : null;

        String preBreak =
          keyFamily.getObsPreBreak() != null
           ? mapStack.get(keyFamily.getObsPreBreak().getConceptId())
           : null;

        // Missing values become "". A value or pre-break of "NaN" becomes "-", while status and
        // conf are copied as they are.
        return new Observation(
         value == null ? "" : "NaN".equals(value) ? "-" : value,
         status == null ? "" : status,
         conf == null ? "" : conf,
         preBreak == null ? "" : "NaN".equals(preBreak) ? "-" : preBreak);
    }

}
