/*
 * Extracts banknote and coin figures from the CIS views over JDBC and emits them as a stream of
 * events: interchange and message headers, then attributes and time series, then the closing
 * events. run() drives the flow and passes the main query and the net-circulation query to
 * runQuery(). runQuery() groups consecutive rows into series by key and hands each finished series
 * to dispatchSeries(), which aligns it onto a regular time grid. BKN_CATEGORY_MAP, filled once in
 * the static block, decides which category names the main query selects and turns each row's
 * category into key codes.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.RegularInterval;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.gesmescb.util.Strings;
import Int.ecb.logging.Level;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CISReader extends GESMESCBEventSourceAdapter implements GESMESCBReader, Named {

  // Constants
  // ---------
  private static final Map BKN_CATEGORY_MAP = new HashMap();

  /**
   * Built in the static block only after the map is filled, because its IN list comes from the
   * map's extractable keys.
   */
  private static final String QUERY;

  /**
   * The inner UNION keeps category 1 sums positive and negates the sums of categories 2-9 and 14;
   * the outer query adds them per bank, date, denomination and period type, so sums of 100, -30
   * and -10 give 60. Rows are labelled 'Net circulation of euro banknotes' so runQuery() maps them
   * to the non-extractable entry. Each denomination's rows stay together in date order, as
   * runQuery() needs.
   */
  private static final String QUERY_NC10_B;

  static {
    BKN_CATEGORY_MAP.put("Issued banknotes", new CurrencyCategory("IS10", "B", "F"));
    BKN_CATEGORY_MAP.put("Returned banknotes", new CurrencyCategory("RE10", "B", "F"));
    BKN_CATEGORY_MAP.put("Sorted banknotes", new CurrencyCategory("SR10", "B", "F"));
    BKN_CATEGORY_MAP.put("Banknotes sorted to unfit", new CurrencyCategory("SR11", "B", "F"));

    BKN_CATEGORY_MAP.put("Issued coins", new CurrencyCategory("IS10", "C", "F"));
    BKN_CATEGORY_MAP.put("Returned coins", new CurrencyCategory("RE10", "C", "F"));
    BKN_CATEGORY_MAP.put("Collector coins", new CurrencyCategory("CL10", "C", "S"));
    // This second spelling, with a double space, points to the same category object, so rows under
    // either name land in the same series.
    BKN_CATEGORY_MAP.put("Collector  coins", BKN_CATEGORY_MAP.get("Collector coins"));
    BKN_CATEGORY_MAP.put("Net circulation of euro coins", new CurrencyCategory("NC10", "C", "S"));

    BKN_CATEGORY_MAP.put("Number of branches", new NonCurrencyCategory("A030", "Z", "S"));
    BKN_CATEGORY_MAP.put("Number of branches of commercial banks",
        new NonCurrencyCategory("A020", "Z", "S"));
    BKN_CATEGORY_MAP.put("Number of ATM", new NonCurrencyCategory("A010", "Z", "S"));

    // All of these names share the one SUPPRESSED_CATEGORY instance, so the same isExtractable()
    // answer applies to each of them when the IN list is built.
    BKN_CATEGORY_MAP.put("Created banknotes", SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Logistical stocks of new banknotes", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Logistical stocks of reissuable banknotes", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Stocks of unfit banknotes", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Stocks of banknotes to be sorted", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Banknotes held to order", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Banknotes in transit", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Eurosystem strategic reserve of new banknotes", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Eurosystem strategic reserve of reissuable banknotes", 
        SuppressedCategory.SUPPRESSED_CATEGORY);
    BKN_CATEGORY_MAP.put("Destroyed banknotes", 
        SuppressedCategory.SUPPRESSED_CATEGORY);

    CurrencyCategory netCirculationOfEuroBanknotesCategory = new CurrencyCategory("NC10", "B", "S");
    // Leaving this entry out of the main query's IN list keeps its stored facts out. Its rows come
    // only from QUERY_NC10_B, whose label matches this key exactly so that the lookup still finds
    // the entry.
    netCirculationOfEuroBanknotesCategory.isExtractable = false;
    BKN_CATEGORY_MAP.put("Net circulation of euro banknotes", netCirculationOfEuroBanknotesCategory);


    // Derived from "BKN_CATEGORY_MAP"
    StringBuffer buffer = new StringBuffer();
    boolean isFirst = true;
    // HashMap iteration order is unspecified, so the order of names in the IN list can vary
    // between runs, which SQL IN does not care about. Names are pasted in as quoted literals, so a
    // new key must not contain a single quote.
    for (Iterator iterator = BKN_CATEGORY_MAP.entrySet().iterator(); iterator
        .hasNext();) {
      Map.Entry entry = (Map.Entry) iterator.next();
      String key = (String) entry.getKey();
      BknCategory category = (BknCategory) entry.getValue();
      
      if (category.isExtractable()) {
          // The isFirst flag puts ", " before every selected name except the first, giving for
          // example 'Issued coins', 'Returned coins'.
          if (isFirst) {
              isFirst = false;
          } else {
            buffer.append(", ");
          }

          buffer.append('\'');
        buffer.append(key);
        buffer.append('\'');
      }
    }

    // The ORDER BY keeps all rows of one central bank, category and denomination together and in
    // date order. runQuery() relies on that to detect where one series ends and the next begins.
    QUERY = new StringBuffer().append(
        "SELECT cis.v_i_cb.country_iso_code, cis.v_i_category.name, cis.v_i_denomination.amount, "
            + "cis.v_i_period_type.description, cis.v_i_fact.start_date, cis.v_i_fact.value "
            + "FROM cis.v_i_cb, cis.v_i_category, cis.v_i_denomination, cis.v_i_fact, "
            + "cis.v_i_period_type " + "WHERE cis.v_i_cb.cb_id=cis.v_i_fact.cb_from "
            + "AND cis.v_i_category.category_id=cis.v_i_fact.category_id "
            + "AND cis.v_i_denomination.denomination_id=cis.v_i_fact.denomination_id "
            + "AND cis.v_i_period_type.period_type_id=cis.v_i_fact.period_type_id "
            + "AND cis.v_i_category.name IN ( ").append(buffer.toString()).append(" )").append(
        " ORDER BY cis.v_i_cb.cb_id ASC,").append(" cis.v_i_category.category_id ASC,").append(
        " cis.v_i_denomination.denomination_id ASC,").append(" start_date ASC").toString();


    // Net circulation of banknotes: the issued facts (category 1) minus the
    // sum of the removing categories, per central bank, date and denomination
    QUERY_NC10_B = " SELECT cb.country_iso_code "
        + "      , 'Net circulation of euro banknotes' as name "
        + "      , denomination.amount "
        + "      , period_type.description "
        + "      , start_date, value "

        + "   FROM (" 
        + "        SELECT cb_from "
        + "             , 50 as category_id "
        + "             , start_date "
        + "             , denomination_id "
        + "             , sum(value) as value "
        + "             , period_type_id "
        + "          FROM (" 
        + "               SELECT cb_from "
        + "                    , category_id "
        + "                    , start_date "
        + "                    , denomination_id "
        + "                    , sum(value) as value "
        + "                    , period_type_id "
        + "                 FROM cis.v_i_fact "

        + "                WHERE category_id = 1 "
        + "                  AND denomination_id IN (1,2,3,4,5,6,7)" 
        + "                GROUP BY cb_from, category_id, start_date" 
        + "                    , denomination_id, period_type_id" 
        + "                UNION" 
        + "               SELECT cb_from "
        + "                    , category_id "
        + "                    , start_date "
        + "                    , denomination_id "
        + "                    , -sum(value) as value "
        + "                    , period_type_id "
        + "                 FROM cis.v_i_fact "
        + "                WHERE category_id IN (2,3,4,5,6,7,8,9,14)" 
        + "                  AND denomination_id IN (1,2,3,4,5,6,7)" 
        + "                GROUP BY cb_from, category_id, start_date" 
        + "                    , denomination_id, period_type_id" 
        + "             ) producedAndRemovedBanknotes" 
        + "         GROUP BY cb_from" 
        + "             , start_date" 
        + "             , denomination_id" 
        + "             , period_type_id" 
        + "      ) facts" 
        
        + "      , cis.v_i_denomination denomination" 
        + "      , cis.v_i_period_type period_type" 
        + "      , cis.v_i_cb cb" 

        + "  WHERE facts.denomination_id in (1,2,3,4,5,6,7)" 
        + "    AND facts.cb_from in (1000)" 
        + "    AND facts.denomination_id=denomination.denomination_id" 
        + "    AND facts.period_type_id=period_type.period_type_id" 
        + "    AND facts.cb_from=cb.cb_id"
        
        + " ORDER BY cb.country_iso_code ASC, denomination.amount DESC, start_date ASC";
  }

  // Data members
  // ------------
  protected final ComponentHelper componentHelper;

  /**
   * Owns the database connection. run() borrows it through getConnection(), and close() releases
   * it through the connector.
   */
  private final SQLConnector connector;

  // Constructors
  // ------------
  public CISReader(String name, String database) throws SQLException {
    // The helper is created first because the connector is built from it. The helper also supplies
    // the name, logger and preferences used throughout.
    componentHelper = new ComponentHelper(name, this);
    connector = new SQLConnector(componentHelper, database, false);
  }

  public CISReader(String name) throws SQLException {
    // Delegates with a null database and leaves the choice of database to SQLConnector.
    this(name, null);
  }

  // Methods
  // -------
  public String getName() {
    return componentHelper.name;
  }

  /**
   * Sends InterchangeBegin, MessageBegin, the series from both queries, MessageEnd and
   * InterchangeEnd, in that order. An exception anywhere stops the sequence, so the closing events
   * are not sent; instead the stack trace is logged as SEVERE and dispatched as an ErrorEvent
   * carrying 2, where skipped rows use 1.
   */
  public void run() {
    try {
      componentHelper.logger.log(Level.INFO, componentHelper.logName,
          "run()", new StringBuffer().append("Starting to extract CIS data from \"").append(
              connector.getDatabaseURL()).append("\".").toString());

      // One instant feeds both the interchange preparation stamp and the message extraction stamp,
      // so the two always agree.
      Date now = new Date();

      String iref = componentHelper.getPreference("iref", "IREF000000");
      String sender = componentHelper.getPreference("sender", "ZZZ");
      String receiver = componentHelper.getPreference("receiver", "ZZZ");
      String prepared = new SimpleDateFormat("yyMMdd:HHmm").format(now);
      // Any value other than "false", ignoring case (for example "no"), marks the interchange as a
      // test. The default gives false.
      boolean test = !"false".equalsIgnoreCase(componentHelper.getPreference("test", "false"));

      InterchangeBegin interchangeBegin = new InterchangeBegin(iref, sender, receiver, prepared,
          test);
      componentHelper.logger.log(Level.FINE, componentHelper.logName,
          "run()", "Dispatching InterchangeBegin", interchangeBegin);
      dispatch(interchangeBegin);

      String maintenanceAgencyId = componentHelper.getPreference("maintenanceAgency",
          "ECB");
      String keyFamilyId = componentHelper.getPreference("keyFamily", "ECB_BKN1");
      String subject = componentHelper.getPreference("subject", "");
      String dataSetId = componentHelper.getPreference("dataSet", "ECB_BKN1");
      String extracted = new SimpleDateFormat("yyyyMMddHHmm").format(now);

      // The message reference must match the one given to MessageEnd further down.
      MessageBegin messageBegin = new MessageBegin("MREF000001", sender, receiver,
          maintenanceAgencyId, "74", subject, new Contact[] {}, dataSetId, "7",
          extracted, "", "", keyFamilyId);
      componentHelper.logger.log(Level.FINE, componentHelper.logName,
          "run()", "Dispatching MessageBegin", messageBegin);
      dispatch(messageBegin);

      componentHelper.logger.log(Level.FINER, componentHelper.logName,
          "run()", new StringBuffer().append("Get connection to \"").append(
              connector.getDatabaseURL()).append("\".").toString());
      // The connection is not closed here; it stays with the connector until close() is called.
      Connection connection = connector.getConnection();

      // QUERY runs first, so the net-circulation series from QUERY_NC10_B follow all other series
      // in the output.
      runQuery(connection, QUERY);
      runQuery(connection, QUERY_NC10_B);
      
      MessageEnd messageEnd = new MessageEnd("MREF000001");
      componentHelper.logger.log(Level.FINE, componentHelper.logName,
          "run()", "Dispatching MessageEnd", messageEnd);
      dispatch(new MessageEnd("MREF000001"));

      InterchangeEnd interchangeEnd = new InterchangeEnd(iref);
      componentHelper.logger.log(Level.FINE, componentHelper.logName,
          "run()", "Dispatching InterchangeEnd", interchangeEnd);
      dispatch(interchangeEnd);
      componentHelper.logger.log(Level.INFO, componentHelper.logName,
          "run()", new StringBuffer().append("Ending to extract CIS data from \"").append(
              connector.getDatabaseURL()).append("\".").toString());
    } catch (Exception e) {
      String desc = new StringBuffer().append("Problem: ").append(Strings.stackTrace(e)).toString();
      componentHelper.logger.log(Level.SEVERE, getName(), "run()", desc, e);
      dispatch(new ErrorEvent(desc, 2));
    }
  }

  public void close() {
    connector.close();
  }

  /**
   * Turns one query's rows into events. Observations are buffered in a date-sorted map until the
   * series key changes, then flushed through dispatchSeries(). The attributes of a new group or
   * series are sent after the previous series has been flushed.
   */
  private void runQuery(Connection connection, String query) throws Exception {

    Statement statement = null;
    ResultSet resultSet = null;
    try {
      // Create and execute the statement
      statement = connection.createStatement();
      componentHelper.logger.log(Level.FINER, componentHelper.logName,
          "runQuery()", new StringBuffer().append("Execute query \"").append(query).append("\".").toString());
      resultSet = statement.executeQuery(query);

      // Prepare temporary buffers
      String oldGroupKey = "";
      // oldSeriesKey starts empty, and every series key begins with a frequency code of "M" or
      // "?". So the first row always starts a series, and the flush it triggers finds the map
      // empty and sends nothing.
      String oldSeriesKey = "";
      // Holds the frequency of the buffered series and stays MIN_VALUE until the first row sets
      // it.
      int oldFrequency = Integer.MIN_VALUE;
      SortedMap observationsMap = new TreeMap();

      while (resultSet.next()) {
        // Get the data from the actual row
        String country = resultSet.getString(1);
        String category = resultSet.getString(2);
        String periodType = resultSet.getString(4);
        String value = resultSet.getString(6);
        // getDouble returns 0 for a NULL amount, which CurrencyCategory treats as all
        // denominations.
        double amount = resultSet.getDouble(3);
        // The timestamp becomes the key in the TreeMap, so the dates, not the row order, fix the
        // slot order inside a series.
        Date startDate = resultSet.getTimestamp(5);

        BknCategory bknCategory = bknCategoryMap(category);
        // Unknown names get a WARNING and an ErrorEvent carrying 1 here, on top of the SEVERE
        // entry from bknCategoryMap(). The row is dropped, and the buffered series is left
        // untouched.
        if (null == bknCategory) {
          // Ignore the row and log a small message
          String desc = new StringBuffer().append("Skipping data concerning unknown category \"").append(category).append("\".").toString();
          componentHelper.logger.log(Level.WARNING,
              getName(), "runQuery()", desc, resultSet);
          dispatch(new ErrorEvent(desc, 1));
          continue;
        }

        // A period type other than MONTH yields "?" here and MIN_VALUE from frequencyMap(), yet
        // the row is still processed.
        String freq = freqMap(periodType);
        String refArea = refAreaMap(country);

        // Generate the key
        String bknItem = bknCategory.getBknItem();
        String bknType = bknCategory.getBknType();
        String bknDenom = bknCategory.getBknDenom(amount);
        String bknSeries = bknCategory.getBknSeries();
        String dataTypeBkn = bknCategory.getDataTypeBkn();
        String seriesDenom = bknCategory.getSeriesDenom(amount);
        // The group key lists the dimensions, each led by the separator, with no frequency. The
        // series key puts the frequency code in front, for example "M" for a monthly row, so the
        // series of one group differ only in that code.
        String groupKey = new StringBuffer().append(TimeSeries.KEY_SEPARATOR).append(
            refArea).append(TimeSeries.KEY_SEPARATOR).append(bknItem).append(
            TimeSeries.KEY_SEPARATOR).append(bknType).append(TimeSeries.KEY_SEPARATOR).append(
            bknDenom).append(TimeSeries.KEY_SEPARATOR).append(bknSeries).append(
            TimeSeries.KEY_SEPARATOR).append(dataTypeBkn).append(TimeSeries.KEY_SEPARATOR).append(
            seriesDenom).toString();
        String seriesKey = new StringBuffer().append(freq).append(groupKey).toString();

        // Adapt statement state if necessary
        if (!seriesKey.equals(oldSeriesKey)) {
          // Dispatch old observations
          dispatchSeries(oldSeriesKey, oldFrequency, observationsMap);
          // dispatchSeries() has already copied the values into its own list, so the map can be
          // cleared and reused for the new series.
          observationsMap.clear();

          // Adapt state
          oldFrequency = frequencyMap(periodType);
        }

        // Collect the observation to the pending time series
        observationsMap.put(startDate, value);

        // Dispatch any, new group definitions
        if (!groupKey.equals(oldGroupKey)) {
          // Group attributes are sent only when the group key differs from the previous row's, and
          // they follow that row's amount. For example, amount 0 with a CurrencyCategory gives EUR
          // and 2 decimals.
          String unit = bknCategory.getUnit(amount);
          String unitMult = "0";
          String decimals = bknCategory.getDecimals(amount);

          dispatch(new Attribute(groupKey, "", "", "UNIT", unit));
          dispatch(new Attribute(groupKey, "", "", "UNIT_MULT", "0"));
          dispatch(new Attribute(groupKey, "", "", "DECIMALS", decimals));

          oldGroupKey = groupKey;
        }

        // Dispatch any, new series definitions
        if (!seriesKey.equals(oldSeriesKey)) {
          // oldSeriesKey still holds the previous key here, because only this block updates it. So
          // this test fires on the same row as the flush above, and each series' COLLECTION
          // attribute goes out before its TimeSeries.
          String collection = "E";
          dispatch(new Attribute(seriesKey, "", "", "COLLECTION", "E"));

          oldSeriesKey = seriesKey;
        }
      }

      // Teardown
      statement.close();

      // Process observations for the very last series
      dispatchSeries(oldSeriesKey, oldFrequency, observationsMap);

      // Teardown even more
      resultSet.close();
    } catch (Exception e) {
      throw e;
    } finally {
      // The finally block closes both objects again on every path, including errors. JDBC defines
      // close() on an already closed object as having no effect.
      if (resultSet != null) {
        try {
          resultSet.close();
        } catch (SQLException ignored) {
        }
      }
      if (statement != null) {
        try {
          statement.close();
        } catch (SQLException ignored) {
        }
      }
    }
  }

  /**
   * Only "MONTH" is known; any other value, null included, gives "?" and a SEVERE log entry.
   */
  private String freqMap(String periodType) {
    if ("MONTH".equals(periodType)) {
      return "M";
    } else {
      componentHelper.logger.log(Level.SEVERE,
          getName(), "freqMap()", new StringBuffer().append("Unknown period type \"").append(periodType).append(
              "\".").toString());
      return "?";
    }
  }

  private String refAreaMap(String country) {
    // Replaces the country code "EU" with "4F" for the reference area; any other code, null
    // included, passes through unchanged.
    if ("EU".equals(country)) {
      return "4F";
    } else {
      return country;
    }
  }

  private BknCategory bknCategoryMap(String category) {
    // Returns null for a name missing from the map, and the caller then skips the row.
    BknCategory bknCategory = (BknCategory) BKN_CATEGORY_MAP.get(category);
    if (null == bknCategory) {
      componentHelper.logger.log(Level.SEVERE,
          getName(), "bknCategoryMap()", new StringBuffer().append("Unknown category \"").append(category).append(
              "\".").toString());
      return null;
    } else {
      return bknCategory;
    }
  }

  private int frequencyMap(String periodType) {
    // Returns 610 for "MONTH", a value passed as-is to GregorianRegularInterval as the frequency.
    // Any other period type gets MIN_VALUE.
    if ("MONTH".equals(periodType)) {
      return 610;
    } else {
      componentHelper.logger.log(Level.SEVERE,
          getName(), "frequencyMap()", new StringBuffer().append("Unknown period type \"").append(periodType).append(
              "\".").toString());
      return Integer.MIN_VALUE;
    }
  }

  /**
   * Builds one TimeSeries spanning the first to the last buffered date. Slots with no matching
   * observation get EMPTY_OBSERVATION, so the list lines up with the interval.
   */
  private void dispatchSeries(String seriesKey, int frequency, SortedMap observationsMap) {
    if (observationsMap.isEmpty()) {
      // Return because there's nothing left to dispatch
      return;
    }

    // Build the interval spanning the first to the last observation
    Date begin = (Date) observationsMap.firstKey();
    Date end = (Date) observationsMap.lastKey();
    // The inner interval only measures the span from begin to end. Its size plus one becomes the
    // slot count of the interval iterated below.
    RegularInterval interval = new GregorianRegularInterval(frequency, begin,
        new GregorianRegularInterval(frequency, begin, end).getSize() + 1);

    // Calculate the aligned list of observations
    Iterator observations = observationsMap.entrySet().iterator();
    // The map is known to be non-empty here, so next() has an element. obsPair holds the earliest
    // observation not yet placed or passed over, and becomes null once none remain.
    Map.Entry obsPair = (Map.Entry) observations.next();

    List observationsList = new ArrayList(observationsMap.size());
    for (Iterator periods = interval.iterator(); periods.hasNext();) {
      RegularInterval period = (RegularInterval) periods.next();

      // Example: observations dated 1 January and 1 March, with slots beginning 1 January, 1
      // February and 1 March, give January's value, EMPTY_OBSERVATION, then March's value.
      int comparison = period.getBegin().compareTo((Date) obsPair.getKey());
      if (comparison < 0) {
        // No observation yet
        observationsList.add(Observation.EMPTY_OBSERVATION);

      } else if (comparison == 0) {
        // Yes; add the observation ...
        observationsList.add(new Observation((String) obsPair.getValue(), "A", "F", ""));

        // ... and read the next observation
        obsPair = observations.hasNext() ? (Map.Entry) observations.next() : null;
      } else {
        // The only case left
        componentHelper.logger.log(Level.SEVERE, getName(),
            "dispatchSeries()", new StringBuffer().append("Database contains misaligned or multiple observation at ").append(obsPair.getKey()).append(
                " for time slot ").append(period).append(".").toString());
        // Pass over the observations before this period, then fill its slot
        while (obsPair != null && period.getBegin().compareTo((Date) obsPair.getKey()) > 0) {
          obsPair = observations.hasNext() ? (Map.Entry) observations.next() : null;
        }
        // Example: an observation dated 15 January, with slots starting 1 January and 1 February,
        // leaves January empty. At February that observation is passed over and dropped, and
        // February is filled only if the next observation starts exactly then.
        if (obsPair != null && period.getBegin().compareTo((Date) obsPair.getKey()) == 0) {
          observationsList.add(new Observation((String) obsPair.getValue(), "A", "F", ""));
          obsPair = observations.hasNext() ? (Map.Entry) observations.next() : null;
        } else {
          observationsList.add(Observation.EMPTY_OBSERVATION);
        }
      }
    }
    // A non-null obsPair means some observations lie beyond the last slot; they are only logged
    // and left out of the TimeSeries.
    if (obsPair != null) {
      // Implementation error
      componentHelper.logger.log(Level.SEVERE, getName(),
          "dispatchSeries()", new StringBuffer().append("Implementation error at time slot assignment of ").append(obsPair.getKey()).append(".").toString());
    }

    // Each loop pass adds exactly one entry, so the list holds one observation per slot of the
    // interval.
    dispatch(new TimeSeries(seriesKey, interval, observationsList));
  }
}
