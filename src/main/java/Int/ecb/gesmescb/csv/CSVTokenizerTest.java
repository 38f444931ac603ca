/*
 * Drives CSVTokenizer over a three-line string and checks, line by line and cell by cell, the
 * cells returned and the line and cell counters. It also checks the NoSuchElementException thrown
 * when reading past the end of a line or of the input. The input covers a trailing comma, a run of
 * commas with nothing after it and a leading empty cell.
 */
package Int.ecb.gesmescb.csv;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.NoSuchElementException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CSVTokenizerTest extends TestCase {
  public CSVTokenizerTest(final String name) {
    super(name);
  }

  //========================================================================
  // Bag of test cases
  //========================================================================

  public static Test suite() {
    return new TestSuite(
        csvTokenizerTestClass == null
          ? (csvTokenizerTestClass =
            loadClass("Int.ecb.gesmescb.csv.CSVTokenizerTest"))
          : csvTokenizerTestClass);
  }

  public static void main( final String[] arg ) {
    final String[] testCaseName = {
        (csvTokenizerTestClass == null
          ? (csvTokenizerTestClass =
            loadClass("Int.ecb.gesmescb.csv.CSVTokenizerTest"))
          : csvTokenizerTestClass)
            .getName()
    };
    TestRunner.main( testCaseName );
  }

  //========================================================================
  // Test cases
  //========================================================================
  static Class csvTokenizerTestClass;

  public void test()
    throws IOException
  {
    // Expected split: "abc,ced," gives abc and ced; "bb,,," gives only bb; ",d" gives an empty
    // cell, then d. Commas that reach the end of a line produce no empty cells.
    final Reader reader = new StringReader("abc,ced,\nbb,,,\n,d\n");
    final CSVTokenizer tokenizer = new CSVTokenizer(reader);


    assertTrue("1st line exists",tokenizer.hasMoreLines());
    final CSVTokenizer.Line line1 = tokenizer.nextLine();
    // Line numbers count from 1, while the cell counter holds the number of cells already read and
    // so starts at 0.
    assertEquals("Is line 1",1, line1.getLineNo());
    assertEquals("Is cell 0",0, line1.getCellNo());

    assertTrue("1st cell exists",line1.hasMoreCells());
    assertEquals("1st cell","abc",line1.nextCell());
    assertEquals("Is cell 1",1, line1.getCellNo());
    assertTrue("2nd cell exists",line1.hasMoreCells());
    assertEquals("2nd cell","ced",line1.nextCell());

    // The comma after ced is the last character of the line, so no empty third cell is expected.
    assertTrue("nothing more in line 1",!line1.hasMoreCells());

    assertTrue("2nd line exists",tokenizer.hasMoreLines());
    final CSVTokenizer.Line line2 = tokenizer.nextLine();
    assertTrue("2,1 cell exists",line2.hasMoreCells());
    assertEquals("bb",line2.nextCell());

    // The two extra commas after bb run to the end of the line, so they yield no empty cells.
    assertTrue("nothing more in line 2",!line2.hasMoreCells());
    // Reading past the last cell must throw rather than return an empty string.
    try {
      line2.nextCell();
      fail("'No line remainder' should throw exception.");
    } catch (NoSuchElementException ne) {
      // Ignored. Expected the exception.
    }

    assertTrue("3nd line exists",tokenizer.hasMoreLines());
    final CSVTokenizer.Line line3 = tokenizer.nextLine();
    assertTrue("3,1 cell exists",line3.hasMoreCells());
    // A leading comma yields an empty first cell before d.
    assertEquals("",line3.nextCell());
    assertTrue("3,2 cell exists",line3.hasMoreCells());
    assertEquals("d",line3.nextCell());
    assertTrue("nothing more in line 3",!line3.hasMoreCells());

    // The final newline must not start an empty fourth line.
    assertTrue("4nd line doesn't exist",!tokenizer.hasMoreLines());
    try {
      tokenizer.nextLine();
      fail("'No file remainder' should throw exception.");
    } catch (NoSuchElementException ne) {
      // Ignored. Expected the excpetion.
    }

    reader.close();
  }

  // ========================================================================
  //  Helpers
  // ========================================================================

  /** Loads the named class and rethrows any load exception as an Error. */
  static Class loadClass( final String name ) {
    try {
      return Class.forName( name );

    } catch (ClassNotFoundException e) {
      // A missing test class becomes an Error, so suite and main need no checked-exception
      // handling.
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }
}
