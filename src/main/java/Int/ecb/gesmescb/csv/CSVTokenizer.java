package Int.ecb.gesmescb.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.NoSuchElementException;

/**
 * Splits character input into lines and each line into comma separated
 * cells. Lines are numbered from 1. A final line terminator does not start
 * another line.
 */
public class CSVTokenizer {
  /**
   * Iterates over the cells of a single line of CSV input.
   */
  public interface Line {
    /**
     * Tells whether another cell remains on the line.
     * @return true if <code>nextCell()</code> yields another cell.
     */
    boolean hasMoreCells();

    /**
     * Returns the next cell of the line.
     * @return content of the next cell, empty for an empty cell.
     * @throws NoSuchElementException if there are no more cells.
     */
    String nextCell();

    /**
     * Returns the number of the line, starting at 1.
     * @return line number within the input.
     */
    int getLineNo();

    /**
     * Returns the number of cells read so far from the line.
     * @return 0 before the first cell is read, then the number of the last
     *         cell read.
     */
    int getCellNo();
  }

  /** Input split into lines. */
  private final BufferedReader reader;
  /** Line read ahead, null if not yet read or the input is exhausted. */
  private String nextLine;
  /** Number of lines handed out so far. */
  private int lineNo;

  /**
   * Creates a tokenizer reading from the given input.
   * @param reader Input of comma separated lines.
   */
  public CSVTokenizer(final Reader reader) {
    this.reader = new BufferedReader(reader);
    this.nextLine = null;
    this.lineNo = 0;
  }

  /**
   * Tells whether another line remains in the input.
   * @return true if <code>nextLine()</code> yields another line.
   * @throws IOException if the input cannot be read.
   */
  public boolean hasMoreLines() throws IOException {
    // The line is read ahead and kept until nextLine() hands it out.
    if (nextLine == null) {
      nextLine = reader.readLine();
    }
    return nextLine != null;
  }

  /**
   * Returns the next line of the input.
   * @return cells of the next line.
   * @throws IOException if the input cannot be read.
   * @throws NoSuchElementException if there are no more lines.
   */
  public Line nextLine() throws IOException {
    if (!hasMoreLines()) {
      throw new NoSuchElementException("No more CSV lines.");
    }
    final String line = nextLine;
    nextLine = null;
    return new CSVTokenizerLine(line, ++lineNo);
  }
}
