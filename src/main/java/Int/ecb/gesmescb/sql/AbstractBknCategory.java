/*
 * Stores the three code values a category is built with and returns them unchanged; every category
 * reports itself extractable unless a subclass overrides isExtractable().
 */
package Int.ecb.gesmescb.sql;

abstract class AbstractBknCategory implements BknCategory {

  final String bknItem;
  final String bknType;
  final String dataTypeBkn;

  public AbstractBknCategory(String bknItem, String bknType, String dataTypeBkn) {
    this.bknItem = bknItem;
    this.bknType = bknType;
    this.dataTypeBkn = dataTypeBkn;
  }

  public boolean isExtractable() {
    return true;
  }

  public String getBknItem() {
    return bknItem;
  }

  public String getBknType() {
    return bknType;
  }

  public String getDataTypeBkn() {
    return dataTypeBkn;
  }
}
