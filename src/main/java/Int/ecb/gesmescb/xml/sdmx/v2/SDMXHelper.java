/*
 * Maps a time format code, an ISO 8601 duration such as P1D or P1M, to a date pattern and a
 * numeric frequency code once, in the constructor, and the getters only read the stored pair.
 * Unrecognised, empty or null codes are logged as severe and leave both fields at their defaults.
 */
package Int.ecb.gesmescb.xml.sdmx.v2;

/**
 * Helper class that is used for extracting SDMX specific information from the
 * xml file.
 */
public class SDMXHelper {
  /**
   * Supplies the logger and log name for the severe messages written by initializeFields.
   */
  protected final Int.ecb.gesmescb.util.ComponentHelper componentHelper = new Int.ecb.gesmescb.util.ComponentHelper ( "", this );

  private int frequency;
  private String dateFormat;

  public SDMXHelper ( String timeFormat ) {
    initializeFields ( timeFormat );
  }

  /**
   * Return the SDMX Frequency
   * 
   * @return the Frequency
   */
  public int getFrequency () {
    return frequency;
  }

  /**
   * Return the date format.
   * 
   * @return the date format.
   */
  public String getDateFormat () {
    return dateFormat;
  }

  /**
   * Constant-first equals lets a null code pass every branch without throwing and reach the null
   * case; for example "P3M" yields "yyyy-MM" with 608, the same pattern as P1M and P6M, so only
   * the frequency tells those apart.
   */
  private void initializeFields ( String timeFormat ) {//TODO add hourly etc.
    if ( "P1D".equals ( timeFormat ) ) {
      this.dateFormat = "yyyy-MM-dd";
      this.frequency = 102;
    } else if ( "P1M".equals ( timeFormat ) ) {
      this.dateFormat = "yyyy-MM";
      this.frequency = 610;
    } else if ( "P1Y".equals ( timeFormat ) ) {
      this.dateFormat = "yyyy";
      this.frequency = 602;
    } else if ( "P3M".equals ( timeFormat ) ) {
      this.dateFormat = "yyyy-MM";
      this.frequency = 608;
    } else if ( "P6M".equals ( timeFormat ) ) {
      this.dateFormat = "yyyy-MM";
      this.frequency = 604;
    } else if ( "P7D".equals ( timeFormat ) ) {
      this.dateFormat = "yyyy-MM-dd";
      this.frequency = 616;
    } else if ( "PT1M".equals ( timeFormat ) ) {
      this.dateFormat = "yyyy-MM-dd'T'HH:mm";
      this.frequency = 203;
    } else if ( "".equals ( timeFormat ) ) {
      // This branch and the two after it assign nothing, so frequency stays 0 and dateFormat stays
      // null for callers.
      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE,
                                  componentHelper.logName,
                                  "TimeSeriesReader",
                                  "empty TIME_FORMAT in sdmx-ml file." );
    } else if ( null == timeFormat ) {
      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE,
                                  componentHelper.logName,
                                  "TimeSeriesReader",
                                  "no TIME_FORMAT found in sdmx-ml file." );
    } else {
      componentHelper.logger.log ( Int.ecb.logging.Level.SEVERE,
                                  componentHelper.logName,
                                  "TimeSeriesReader",
                                  "unknown TIME_FORMAT \"" + timeFormat
                                    + "\" found in sdmx-ml file." );
    }
  }
}
