package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.logging.Level;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Builds one SPF observation per cell from cube attributes set beforehand. setSurveyDate must run
 * before setInterval, because the horizon is measured against surveyQuarterIndex. The setters keep
 * their values across cells until they are called again.
 */
class SPFObservationFactory {
    /** This factory's SPF reader. */
    private final SPFReader reader;

    // ********************************************************************************************
    // * Format Utilities
    // ********************************************************************************************

    /**
     * overall format for regular time intervals
     */
    private final RegularIntervalFormat periodFormat;

    /**
     * The survey date in Month-Year notation.
     */
    private RegularInterval surveyMonth;

    /**
     * The survey quarter corresponding to {@link #surveyMonth}.
     */
    private RegularInterval surveyQuarter;

    /**
     * The comparable 4 * year + quarter index for {@link #surveyMonth}.
     */
    private int surveyQuarterIndex;

    /**
     * Utility.
     */
    private final Calendar calendar;

    // ********************************************************************************************
    // * Validated Attributes of the Current Cube
    // ********************************************************************************************

    // Client must set these before dispatchValue

    /** The survey month. */
    private String surveyMonthText;

    /** The reference period text as in input. */
    private String periodText;

    /**
     * Cube dimension: The frequency of the survey reference period: annual,
     * quarterly or monthly.
     */
    private String frequency;

    /**
     * Cube dimension: The reference area of the forecasts. This is at the
     * moment set to "U2" for the euro area.
     */
    private String refArea;

    /**
     * Cube dimension: The macroeconomic variable for which the respondent is
     * asked to provide a forecast.
     */
    private String topic;

    /**
     * Cube dimension: The break-down attributes of the survey.
     */
    private String breakDown;

    /**
     * Cube dimension: The forecast horizon in "Pn M" or "Mn M" format, where
     * "n" is three times the difference in quarters between the reference
     * period and the survey quarter.
     */
    private String horizon;

    /**
     * Cube dimension: The frequency of the survey. Fixed to quarterly.
     */
    private String surveyFrequency;

    /**
     * Cube dimension: The forecaster id, padded to three characters.
     */
    private String forecaster;

    /** The observation status: A for actual, F for forecast. */
    private String obsStatus;

    /** The observation confidentiality: F for free, C for confidential. */
    private String obsConf;

    /** The reference period parsed. */
    private RegularInterval period;

    /** Flag indicating whether the factory is to generate attributes. */
    private final boolean generateAttributes;

    /**
     * Creates a new observation factory for an SPF cell data reader. The
     * preference <code>generateAttributes</code> controls whether artificial
     * <code>UNIT</code> attributes are generated.
     * 
     * @param reader
     *            the SPF reader this factory will work for.
     */
    public SPFObservationFactory(SPFReader reader) {
        this.reader = reader;
        this.periodFormat = new RegularIntervalFormat();

        this.periodText = "";
        this.surveyMonthText = "";

        // SPF data is only for the Euro Area
        this.refArea = "U2";

        // SPF data is always quarterly
        this.surveyFrequency = "Q";

        // Attributes are generated only when the preference equals "true", ignoring case; a
        // missing preference counts as false.
        this.generateAttributes = "true".equalsIgnoreCase(reader.componentHelper.getPreference(
                "generateAttributes", "false"));
        this.reader.componentHelper.logger.log(Level.CONFIG, this.reader.componentHelper.logName, "SPFObservationFactory()",
                "Generate attributes: " + this.generateAttributes);

        // One calendar is reused by setSurveyDate and setInterval, so each call overwrites the
        // date the other left in it.
        this.calendar = Calendar.getInstance();
    }

    /**
     * Sets the survey date. Also defines the survey quarter and sets the survey
     * quarter index.
     */
    public void setSurveyDate(final String surveyDate) {
        this.surveyMonthText = surveyDate;
        try {
            this.reader.componentHelper.logger.log(Level.FINE, this.reader.componentHelper.logName, "setSurveyDate()", "Survey date: " + surveyDate);
            // The survey date is parsed as a month label such as "Sep-2001"; the quarter is
            // derived from its month index.
            this.surveyMonth = periodFormat.parse(surveyDate);
            // Integer division of the zero-based month index by 3 gives the zero-based quarter:
            // index 8 (Sep) gives 2, the third quarter.
            this.surveyQuarter = new GregorianRegularInterval(
                    608,
                    this.surveyMonth.getFirstPeriodYear(),
                    this.surveyMonth.getFirstPeriodIndex() / 3,
                    1);
            this.reader.componentHelper.logger.log(Level.FINE, this.reader.componentHelper.logName, "setSurveyDate()", "Survey quarter begins at: "
                    + this.surveyQuarter.getBegin());
            this.calendar.setTime(this.surveyQuarter.getBegin());
            // Example: for Sep-2001 the quarter begins in July, Calendar.MONTH 6, so the index is
            // 4 * 2001 + 2 = 8006. Consecutive quarters differ by exactly 1, also across a year
            // boundary.
            this.surveyQuarterIndex = 4 * this.calendar.get(Calendar.YEAR)
                    + this.calendar.get(Calendar.MONTH) / 3;
        } catch (final ParseException pe) {
            // On a parse failure only complain is called; the survey quarter fields are not
            // updated.
            complain("Problem with survey cycle date: " + pe);
        }
    }

    /**
     * Sets the current cube's topic.
     */
    public void setTopic(final String topic) {
        this.topic = topic;
    }

    /**
     * Sets the current cube's break-down.
     */
    public void setBreakDown(final String breakDown) {
        this.breakDown = breakDown;
    }

    /**
     * Sets the current cube's reference period. In addition to storing the
     * underlying regular interval, produces the frequency, the horizon and the
     * observation status.
     * 
     * @param interval
     *            the interval to be parsed.
     */
    public void setInterval(final String interval) {
        this.periodText = interval;
        // An empty or "X" cell clears the period so isCubeDefined returns false; frequency,
        // horizon and status keep their values.
        if ("".equals(interval) || "X".equals(interval)) {
            this.period = null;
        } else {
            try {
                this.period = this.periodFormat.parse(interval);
                // The horizon is measured from the end of the reference period.
                this.calendar.setTime(this.period.getEnd());
                switch (this.period.getFrequency()) {
                    case 602:
                        this.frequency = "A";
                        break;
                    case 610:
                        this.frequency = "M";
                        // Shift the calendar so monthly reference periods are
                        // compared by quarter.
                        this.calendar.add(Calendar.MONTH, 2 - ((this.calendar.get(Calendar.MONTH) + 2) % 3));
                        break;
                    case 608:
                        this.frequency = "Q";
                        break;
                    default:
                        // An unsupported frequency is only reported; the horizon is still computed
                        // below.
                        complain("In cell \"" + interval + "\":"
                                + " Frequencies other than annual, quarterly, monthly"
                                + " are not supported.");
                        break;
                }

                // Same quarter index scheme as surveyQuarterIndex, so d is the distance in
                // quarters from the survey quarter.
                int d = (4 * this.calendar.get(Calendar.YEAR) + this.calendar.get(Calendar.MONTH) / 3)
                        - this.surveyQuarterIndex;

                final StringBuffer horizonBuffer = new StringBuffer();
                // Periods ending in or before the survey quarter are marked actual with an "M"
                // prefix. Examples: d = 0 gives "M0M", d = -1 gives "M3M", d = 2 gives "P6M".
                if (d <= 0) {
                    // "Nowcast"
                    d = -d;
                    horizonBuffer.append('M');
                    this.obsStatus = "A";
                } else {
                    // Forecast
                    horizonBuffer.append('P');
                    this.obsStatus = "F";
                }
                horizonBuffer.append(3 * d);
                horizonBuffer.append('M');
                this.horizon = horizonBuffer.toString();

            } catch (final ParseException pe) {
                complain("\"" + interval + "\" is not a valid time period: " + pe);
            }
        }
    }

    /**
     * Sets the current cube's forecaster. Also detects if the forecaster is the
     * aggregate "ECB" forecaster.
     */
    public void setForecaster(final String forecaster) {
        // Ids of one or two characters are left-padded with zeros, so "7" becomes "007". An empty
        // id clears the forecaster so isCubeDefined returns false. An id longer than three
        // characters is only reported, and the previous id is kept.
        final int l = forecaster.length();
        switch (l) {
            case 0:
                this.forecaster = null;
                break;
            case 1:
                // pad forecaster ids to three digits
                this.forecaster = "00" + forecaster;
                break;
            case 2:
                this.forecaster = "0" + forecaster;
                break;
            case 3:
                this.forecaster = forecaster;
                break;
            default:
                complain("Bad forecaster id \"" + forecaster + "\".");
                break;
        }
        // The raw argument is compared, ignoring case, not the padded id.
        if ("ECB".equalsIgnoreCase(forecaster)) {
            // This is an aggregation forecast for the Euro Area. "C"
            // confidential only applies to individual forecasts.
            obsConf = "F";
        } else {
            obsConf = "C";
        }
    }

    /**
     * Dispatches a value to construct the corresponding time series from the
     * current cube's attributes.
     *
     * @param value
     *            of the observation.
     */
    public void dispatchValue(final String value) {
        // For the aggregate forecaster, HICP and UNEM must carry horizon M0M and RGDP must carry
        // M3M. A mismatch is reported but the value is still dispatched.
        if ("ECB".equalsIgnoreCase(forecaster)) {
            if ((("HICP".equals(topic) && !"M0M".equals(horizon))
                    || ("RGDP".equals(topic) && !"M3M".equals(horizon)) || ("UNEM".equals(topic) && !"M0M"
                    .equals(horizon)))) {
                complain("Survey month " + surveyMonthText + " does not fit " + topic
                        + " reference period " + periodText + ".");
            }
        }
        // Combine attributes and period to compute series key.
        final TimeSeries timeSeries = new TimeSeries(frequency
                + TimeSeries.KEY_SEPARATOR + refArea + TimeSeries.KEY_SEPARATOR + topic
                + TimeSeries.KEY_SEPARATOR + breakDown + TimeSeries.KEY_SEPARATOR + horizon
                + TimeSeries.KEY_SEPARATOR + surveyFrequency + TimeSeries.KEY_SEPARATOR + forecaster,
                period,
                new Observation[]{
                        new Observation(value, "-".equals(value) ? "M" : obsStatus, obsConf, "")});
        // The series key order is frequency, area, topic, break-down, horizon, survey frequency,
        // forecaster. A "-" value gets status M instead of the cube's status.
        reader.dispatchSeries(timeSeries);
    }

    /**
     * Dispatches an artificial "unit" attribute for the cube if
     * generateAttributes is enabled.
     */
    public void dispatchUnit(final String value) {
        // The attribute key leaves the frequency component empty but otherwise follows the series
        // key order.
        if (generateAttributes) {
            // Generate artificial UNIT attribute
            final Attribute attribute = new Attribute(
                    TimeSeries.KEY_SEPARATOR + refArea + TimeSeries.KEY_SEPARATOR + topic
                            + TimeSeries.KEY_SEPARATOR + breakDown + TimeSeries.KEY_SEPARATOR + horizon
                            + TimeSeries.KEY_SEPARATOR + surveyFrequency + TimeSeries.KEY_SEPARATOR
                            + forecaster, "", "", "UNIT", value);
            reader.dispatchAttribute(attribute);
        }
    }

    /**
     * Determine if this cube is defined, that is, both forecaster and period
     * are non-<code>null</code>.
     * 
     * @return <code>true</code> if and only if this cube is defined.
     */
    public boolean isCubeDefined() {

        return this.forecaster != null && this.period != null;
    }

    /**
     * Signals an error during SPF reading. This does not roll back results
     * previously gained.
     * 
     * @param description
     *            the error message describing the nature of the problem.
     */
    protected void complain(final String description) {
        this.reader.complain(description);
    }

    /**
     * Warns about a format error in an SPF file.
     *
     * @param description
     *            the error message describing the nature of the problem.
     */
    protected void warn(final String description) {
        this.reader.warn(description);
    }
}
