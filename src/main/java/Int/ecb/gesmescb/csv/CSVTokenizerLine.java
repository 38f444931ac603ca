package Int.ecb.gesmescb.csv;

import java.util.NoSuchElementException;

/**
 * Processes a single line of CSV input, including the method to find the
 * next CSV delimiter and return the cell (String) before it and throw an
 * exception if there aren't any more.
 */
class CSVTokenizerLine implements CSVTokenizer.Line {
  /** Line being iterated over. */
  private final String line;
  /** Line number of the line being iterated over. */
  private final int lineNo;
  /** Length of the line to scan. */
  private final int length;
  /** Pointer to the position on the line. */
  private int cursor;
  /** Pointer to the column on the line. Same as cell count of read cells. */
  private int column;
  /** Number of empty cells still to return from consecutive commas. */
  private int commas;
  /**
   * Creates an instance of a class processing a single line of input.
   * @param line Line to process.
   * @param lineNo Line number in which the line occured.
   */
  CSVTokenizerLine(final String line, int lineNo) {
    this.line = line;
    this.lineNo = lineNo;
    length = line.length();
    cursor = 0;
    column = 0;
    commas = 0;
  }

  public boolean hasMoreCells(){
    // Cells remain while text is unread or empty cells from a run of commas are still pending. An
    // empty line has no cells at all.
    return cursor < length || commas > 0;
  }

  public String nextCell() {
    if (hasMoreCells()) {
      String cell;

      // Pending empty cells are returned before the scan continues.
      if (commas > 0) {
        cell = "";
        commas--;
        column++;
        return cell;
      }

      // For example, "a,,b" yields "a", then "" from the pending comma, then "b". A leading comma
      // yields "" first. Trailing commas, as in "bb,,,", yield no further cells.
      final int nextComma = line.indexOf(',',cursor);

      if (nextComma >= 0) {
        cell = line.substring(cursor,nextComma);
        cursor = nextComma + 1;
        // Consume any additional commas
        while (cursor < length && line.charAt(cursor) == ',') {
          commas++;
          cursor++;
        }

      } else {
        cell = line.substring(cursor);
        cursor = length;
      }

      // Trailing commas yield no further cells
      if (cursor == length) commas = 0;

      column++;
      return cell;

    } else {
      // Reading past the last cell throws rather than returning null.
      throw new NoSuchElementException("No more CSV cells.");
    }
  }

  public int getLineNo() {
    return lineNo;
  }

  public int getCellNo() {
    // The count includes empty cells and is 0 before the first read.
    return column;
  }
}
