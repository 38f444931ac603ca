/*
 * Rounds the observation values of each incoming time series to a configured number of decimals
 * before passing it on, and offers a static helper that formats a single double the same way. The
 * constructor reads the dispatchedDecimals preference once, caps it at 15 and builds
 * dispatchFormat. If no format was built, handle forwards the series untouched; otherwise it
 * rebuilds the series with reformatted values. Rounding uses DecimalFormat's default half-even
 * mode, corrected toward half up by rewriting a trailing 5 just past the kept decimals to 6 and
 * formatting that instead.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.logging.Level;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class rounds
 * the observation values of a TimeSeries to a restricted number of decimals.<br>
 * The restricted number of decimals is fixed by the preference
 * <tt>dispatchedDecimals</tt>. If it is not set or negative, the TimeSeries
 * are dispatched unaltered.<br>
 * DecimalsTrimmer 's default name is an empty string.
 */
public final class DecimalsTrimmer
  extends GESMESCBEventBroker
{
  public static final int HALF_EVEN_MODE = 0;
  public static final int HALF_UP_MODE = 1;

  /**
   * Shared by all instances and keyed by the decimal count as a string; getFormatterFromPool fills
   * it lazily and nothing removes entries.
   */
  private static final Map formatterMap = new HashMap();

  private int dispatchedDecimals;
  private int MAX_DISPATCHED_DECIMALS = 15;
  /**
   * Stays null when the preference is missing or negative, which makes handle forward series
   * unchanged.
   */
  private DecimalFormat dispatchFormat;

  /**
   * Empty constructor
   */
  public DecimalsTrimmer() {

        this("");

  }

  public DecimalsTrimmer(String name) {

        super(name, true);

        String decs = componentHelper.getPreference("dispatchedDecimals", null);

        // Without the preference nothing is built, so dispatchFormat remains null and the trimmer
        // is a pass-through.
        if (decs == null){
            componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "DecimalsTrimmer", "dispatchedDecimals NOT set. Trimmer will do nothing.");
            return;
        }
        else {
            try {
                dispatchedDecimals = Integer.parseInt(decs);
                componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "DecimalsTrimmer", "dispatchedDecimals set to "+ dispatchedDecimals);
            }catch (NumberFormatException e){
                componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "DecimalsTrimmer", "Invalid preference value for dispatchedDecimals: "+ decs);
                // A value that is not an integer aborts construction with a NullPointerException
                // carrying the parse message.
                throw new NullPointerException(e.getMessage());
            }

            // For example, 213 is cut down to 15 and a warning is logged.
            if ( dispatchedDecimals > MAX_DISPATCHED_DECIMALS ) {
                componentHelper.logger.log(Level.WARNING, componentHelper.logName, "DecimalsTrimmer",
                    "Large dispatchedDecimals reduced to MAX_DISPATCHED_DECIMALS : "
                    + Integer.toString(MAX_DISPATCHED_DECIMALS) + ".");
            dispatchedDecimals = MAX_DISPATCHED_DECIMALS;
        }
            if ( 0 <= dispatchedDecimals ) {
            // e.g. 0.### for 3 decimals
            StringBuffer pattern = new StringBuffer("0");
            // With 0 decimals the pattern stays 0, so values are rounded to whole numbers with no
            // decimal point.
            if ( 0 <  dispatchedDecimals ) {
                pattern.append(".");
                for (int i=0; i< dispatchedDecimals; i++)
                    pattern.append("#");
            }
            dispatchFormat = new DecimalFormat(pattern.toString());
            } else
                componentHelper.logger.log(Level.WARNING, componentHelper.logName, "DecimalsTrimmer",
                        "negative value for dispatchedDecimals will be ignored.");

        }
  }

  /**
   * Dispatches the TimeSeries with its observation values rounded to
   * dispatchedDecimals decimals.
   */
  public void handle(TimeSeries timeSeries) {

      componentHelper.logger.log(Level.FINE, componentHelper.logName, "handle",
                                "handling TimeSeries", timeSeries);

      // Pass-through forwards the very same instance, which the tests check with assertSame.
      if ( dispatchFormat == null ){
          dispatch(timeSeries);
          return;
      }


      List observationList = new ArrayList();

      for ( Iterator it = timeSeries.observationIterator(); it.hasNext(); ) {
          Observation observation = (Observation)it.next();

          // Empty observations are copied as they are and the dash placeholder is kept. Every
          // other value is reformatted, with status, confidentiality and pre-break value carried
          // over.
          if(Observation.EMPTY_OBSERVATION.equals(observation)) {
              observationList.add(observation);
          }
          else {
              String value = observation.getValue();
              observationList.add(new Observation(
              "-".equals(value) ? "-" : format_with_round_half_up(value),
              observation.getStatus(),
              observation.getConfidentiality(),
              observation.getPreBreakValue()));
          }
      }

      // A new series is built from the original key, interval and rewritten list, so the input
      // series itself is not changed.
      TimeSeries decimalTrimmedTS = new TimeSeries(
      timeSeries.getKey(),
      timeSeries.getInterval(),
      observationList);

      dispatch(decimalTrimmedTS);
  }


  public static String format(
  double value,
  int decimals,
  int mode

  ) throws Exception {
          // Negative counts are rejected before any formatter is created or cached.
          if (decimals < 0)
             throw new Exception ("DecimalsTrimmer Exception in format: Can't format with negative number (\""+decimals+"\")"
                 +"of decimals.\n"
                 );

          DecimalFormat formatter = getFormatterFromPool(decimals);
          // DecimalFormat rounds half-even by default, so HALF_EVEN_MODE needs no further step.
          String formatted_value = formatter.format (value);
          switch (mode) {
              case HALF_EVEN_MODE:
                  break;
              case HALF_UP_MODE:
                  // if value contains '5' as its last decimal then replace it with '6'
                  String valueAsString = String.valueOf(value);
                  int valueLength = valueAsString.length();
                  // Runs on String.valueOf(value) and requires exactly one digit beyond the kept
                  // decimals. For 0.15 with 1 decimal, length 4 minus the dot at 1 minus 2 gives
                  // 1, so 0.16 is formatted instead and yields 0.2.
                  if ("5".equals(valueAsString.substring(valueLength - 1)) &&
                   (valueLength - valueAsString.indexOf(".") -2 == decimals))
                      formatted_value = formatter.format(Double.valueOf (valueAsString.substring(0, valueLength-1)+"6"));
                  break;
              default :
              throw new Exception ("DecimalsTrimmer Exception in format: Unknown formatting decimals mode"+"(\""+mode+"\").\n"
                 );
          }
          return formatted_value;
        }

    /**
     * Builds the same kind of pattern as the constructor, e.g. 0.## for 2, and stores it so that
     * later calls with the same count reuse it.
     */
    private static DecimalFormat getFormatterFromPool (int decimals) {
        DecimalFormat formatter = (DecimalFormat)formatterMap.get(String.valueOf(decimals));
        if (null == formatter) {
            StringBuffer pattern = new StringBuffer("0");
      if ( 0 <  decimals ) {
    pattern.append(".");
    for (int i=0; i< decimals; i++)
          pattern.append("#");
      }
      formatter = new DecimalFormat(pattern.toString());
            formatterMap.put(String.valueOf(decimals), formatter);
        }
        return formatter;
    }

    private String format_with_round_half_up(String value) {
        // Null or empty values become an empty string before Double.valueOf is reached.
        if (null == value || value.isEmpty()) return "";
        String formatted_value = dispatchFormat.format(Double.valueOf (value));
            int valueLength = value.length();
            // Works on the value's own text, so the digits are as received, and the dot test keeps
            // integers like 5 from being bumped when 0 decimals are kept. For 3.85 with 1 decimal,
            // 4 - 1 - 2 = 1 matches, so 3.86 is formatted and gives 3.9. 1.0499999999995 has 12
            // digits past the kept one, so it gets plain rounding and gives 1.
            if ("5".equals(value.substring(valueLength - 1)) &&
        value.indexOf(".") >= 0 &&
        (valueLength - value.indexOf(".") - 2 == dispatchedDecimals))
          formatted_value = dispatchFormat.format(Double.valueOf (value.substring(0, valueLength-1)+"6"));
            return formatted_value;
    }
}
