package Int.ecb.gesmescb.csv;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Translates strings to indexes. Never allocates the same index twice. Once a
 * string has been translated, repeated tanslation will always yield the same
 * index.
 */
class CodeToIndexTranslator implements CodeEvaluator {
  /** Map for fast code to index lookup. */
  private final Map indexes = new HashMap();

  /** Determines if codes are entered with translate. */
  private final boolean autoUpdate;

  /**
   * Creates an empty translator. Translation of any string will be updated
   * automatically upon first translation.
   */
  public CodeToIndexTranslator() {
    this.autoUpdate = true;
  }

  /**
   * Creates an translator translating the given coded series. Translation is
   * restricted to the given codes.
   * @param codes Codes separated by commas or spaces.
   */
  public CodeToIndexTranslator(final String codes) {
    // Commas and spaces both separate codes, and runs of them are skipped. For example, "A, B,,C"
    // gives A=1, B=2, C=3, and a repeated code keeps its first index.
    final StringTokenizer translate = new StringTokenizer(codes,", ");

    while (translate.hasMoreTokens()) {
      update(translate.nextToken());
    }

    // This is set only after the initial codes are entered. update ignores the flag, so the order
    // makes no difference to filling.
    this.autoUpdate = false;
  }

  /**
   * Returns the index of the code. With automatic update an unknown code is
   * entered first with the next higher index.
   * @param code String for which the index should be supplied.
   * @return Index of the code, or null if the code is unknown.
   */
  public Integer translate(final String code) {
    // With automatic update, an unknown code is entered and gets an index. Without it, an unknown
    // code returns null.
    if (autoUpdate) update(code);
    return (Integer) indexes.get(code);
  }

  /**
   * True value indicates automatic update of the series code to index
   * translation. When true each translation request updates the translator.
   * If false the translator will never create new values. Any codes not
   * known to exist at initialization time will always be denied.
   * @return True if automatic update is set.
   */
  public boolean isAutomatic() {
    return autoUpdate;
  }

  /**
   * Returns the current dimensionality.
   * @return Current size of the translator dimensionality.
   */
  public int size() {
    return indexes.size();
  }

  /**
   * Makes an entry into the translator if it does not already contain the code.
   * @param code Series group DIME code etc.
   */
  private void update(final String code) {
    if (!indexes.containsKey(code)) {
      // Indexes start at 1. Entries are never removed, so size plus 1 is always unused and no
      // index is handed out twice.
      indexes.put(code,new Integer(1+indexes.size()));
    }
  }
}
