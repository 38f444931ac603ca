package Int.ecb.gesmescb.sql;

/**
 * Derives the BKN key parts and the group attributes of a CIS category. The amount passed in is
 * the denomination amount of the row, 0 for the all-denomination total.
 */
interface BknCategory {

  /**
   * Whether the category is named in the IN list of CISReader's query.
   */
  public boolean isExtractable();

  public String getBknItem();

  public String getBknType();

  public String getBknDenom(double amount);

  public String getBknSeries();

  public String getDataTypeBkn();

  public String getSeriesDenom(double amount);

  /**
   * Value of the UNIT group attribute.
   */
  public String getUnit(double amount);

  /**
   * Value of the DECIMALS group attribute.
   */
  public String getDecimals(double amount);
}
