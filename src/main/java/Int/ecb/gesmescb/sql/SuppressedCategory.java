/*
 * Shared BknCategory that marks a category as not extractable and answers null for every item,
 * type, denomination, series, unit and decimals query, whatever rate is passed.
 */
package Int.ecb.gesmescb.sql;

class SuppressedCategory implements BknCategory {

    public static final BknCategory SUPPRESSED_CATEGORY=
        new SuppressedCategory();

    /**
     * The private constructor keeps SUPPRESSED_CATEGORY the only instance.
     */
    private SuppressedCategory() {}

    public boolean isExtractable() {
        return false;
    }

    public String getBknItem() {return null;}

    public String getBknType() {return null;}

    public String getBknDenom(final double rate) {return null;}

    public String getBknSeries() {return null;}

    public String getDataTypeBkn() {return null;}

    public String getSeriesDenom(final double rate) {return null;}

    public String getUnit(final double rate) {return null;}

    public String getDecimals(final double rate) {return null;}

}
