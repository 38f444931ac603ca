/*
 * Derives currency key parts from a denomination amount. Amount 0 stands for all denominations,
 * shown in EUR with two decimals. Any other amount becomes a coded denomination counted in pure
 * numbers with no decimals.
 */
package Int.ecb.gesmescb.sql;

import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class CurrencyCategory extends AbstractBknCategory {

  // Constants
  // ---------
  private static final NumberFormat AMOUNT_FORMAT = new DecimalFormat("0.0E0");

  // Data members
  // ------------
  protected final ComponentHelper componentHelper;

  /**
   * Public and mutable so that CISReader can mark an entry as not extractable after building it.
   */
  public boolean isExtractable = true;

  // Constructors
  // ------------
  public CurrencyCategory(String bknItem, String bknType, String dataTypeBkn) {
    super(bknItem, bknType, dataTypeBkn);
    componentHelper = new ComponentHelper(getClass().getName(), this);
  }

  // Methods
  // -------
  public String getBknDenom(double amount) {
    if (0 == amount) {
      return "ALLD";
    }

    String amountString;
    // The one DecimalFormat is shared by all instances and is not thread-safe, so calls to format
    // are serialised on it.
    synchronized (AMOUNT_FORMAT) {
      amountString = AMOUNT_FORMAT.format(amount);
    }

    if (('.' != amountString.charAt(1)) || ('E' != amountString.charAt(3))) {
      componentHelper.logger.log(Level.SEVERE,
          componentHelper.name, "bknDenomMap()", new StringBuffer().append("Unknown denomination amount \"").append(
              amount).append("\".").toString());
    }

    // The code is the mantissa digits, then P or N for the exponent's sign, then the exponent. For
    // example, 50 formats as "5.0E1" and gives "50P1", while 0.5 formats as "5.0E-1" and gives
    // "50N1".
    StringBuffer denomination = new StringBuffer();
    denomination.append(amountString.charAt(0));
    denomination.append(amountString.charAt(2));
    if ('-' == amountString.charAt(4)) {
      denomination.append('N');
      denomination.append(amountString.substring(5));
    } else {
      denomination.append('P');
      denomination.append(amountString.substring(4));
    }

    return denomination.toString();
  }

  public String getBknSeries() {
    return "01";
  }

  public String getSeriesDenom(double amount) {
    return 0 == amount ? "E" : "Q";
  }

  public String getUnit(double amount) {
    return 0 == amount ? "EUR" : "PURE_NUMB";
  }

  public String getDecimals(double amount) {
    return 0 == amount ? "2" : "0";
  }
  
  public boolean isExtractable() {
      return isExtractable;// as set in the categoryMap 
  }
}
