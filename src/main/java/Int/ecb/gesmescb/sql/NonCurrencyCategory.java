/*
 * Answers for a non-currency category: every getter ignores its numeric argument and returns one
 * fixed code, a pure-number unit or zero decimals.
 */
package Int.ecb.gesmescb.sql;

class NonCurrencyCategory extends AbstractBknCategory {

	public NonCurrencyCategory(String seriesItem, String seriesType, String  dataType) {
		super(seriesItem, seriesType, dataType);
	}
	public String getBknDenom(double holds) {
		return "ZZZZ";
	}

	public String getBknSeries() {
		return "ZZ";
	}

	public String getSeriesDenom(double holds) {
		return "Q";
	}

	public String getUnit(double unit) {
		return "PURE_NUMB";
	}

	public String getDecimals(double holds) {
		return "0";
	}

}
