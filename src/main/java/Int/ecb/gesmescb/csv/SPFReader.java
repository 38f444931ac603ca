package Int.ecb.gesmescb.csv;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventSourceAdapter;
import Int.ecb.gesmescb.event.GESMESCBReader;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/** <p>The <code>SPFReader</code> class parses <code>CSVTokenizer</code>
  * output according to the rules for 'SPF' and
  * dispatches <code>Observation</code> objects derived from the blocks
  * of variable columns described in the first two lines of the input file
  * which describe the structure of the file together with expressions of
  * point forecasts of a variable on specific points in time and/or
  * probability distributions over intervals of possible outcomes to the
  * connected consumers.
  * 
  * <p><strong>Note:</strong> This implementation has been coded in a way so
  * that it processes correct and good input in the fastest way,
  * but that it can still handle other input according to the specification,
  * albeit slightly slower and/or aborting with a less precise error message.
  *
  */
public class SPFReader
  extends GESMESCBEventSourceAdapter
  implements GESMESCBReader, Named {
  
  /* ------------------------------------------------------------ */
  protected final ComponentHelper
    componentHelper;

  /* ------------------------------------------------------------ */
  private final String
    filename;
  
  /* ------------------------------------------------------------ */
  private final Reader
    reader;

  /* ------------------------------------------------------------ */
  private final CSVTokenizer
    tokenizer;

  /* ------------------------------------------------------------ */
  private CSVTokenizer.Line
    line; // current line being read

  /* ------------------------------------------------------------ */
  private final List
    blockDescriptors; // <BlockDescriptor>

  /* ------------------------------------------------------------ */
  private final List
    columnDescriptors; // <ColumnDescriptor>
  
  /* ------------------------------------------------------------ */
  private final SPFObservationFactory
    observationFactory;
  
  /* ------------------------------------------------------------ */
  private final ColumnDescriptor
    emptyColumnDescriptor;
  
  /* ------------------------------------------------------------ */
  /** <p>Constructs an <code>SPFReader</code> object reading SPF input from
    * the given file or, if that is null, from the file named by the
    * property value <code>source</code>.
    * 
    * <p><strong>Discussion:</strong> Maybe nobody will ever need it but
    * at least in theory everything that delivers a <code>char</code>
    * stream could be plugged in instead of a file reader.
    * 
    * <p><strong>Note:</strong> The constructor intentionally does not read
    * nor parse the input yet until the
    * <code>run()</code> method is being called because parsing exceptions
    * should be reported according to the <code>GESMESCBEventSource</code>
    * paradigm and therefore must be raised within - and not prior to - the
    * <code>run()</code> method as well as that it is desirable
    * to have a fully functional object available already before the parsing
    * of the input starts taking place.
    * 
    * @param name the name that shall be associated with the reader
    * @param filename the filename to be preferred to the "source" preference if not null
    * @throws IOException if the input file cannot be opened for reading
    */
  public SPFReader(String name, String filename) throws IOException {
    super();
    
    /* setup component helper methods */
    componentHelper = new ComponentHelper(name, this);
    
    // null filename means to use source preference attribute instead
    this.filename = (filename != null) 
      ? filename
      : componentHelper.getPreference("source", null);
    // Without a file name and a "source" preference, construction fails here before any file is
    // opened.
    if (this.filename == null) {
    	String desc = "No preference variable \"source\" found to determine the input file.";
    	componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "SPFReader()", 
    			"No preference variable \"source\" found to determine the input file.");
    	throw new NullPointerException("No preference variable \"source\" found to determine the input file.");
    }
    
    /* setup input */
    reader = new FileReader(this.filename);
    // Opening the file here means a missing file raises an IOException from the constructor. The
    // content is read only in run().
    tokenizer = new CSVTokenizer(reader);
    
    /* setup list of block descriptors */
    blockDescriptors = new ArrayList();
    
    /* setup list of column descriptors */
    columnDescriptors = new ArrayList();
    
    /* setup observation factory */
    observationFactory = new SPFObservationFactory(this);
    
    /* setup shared empty column descriptor for surplus cells */
    emptyColumnDescriptor = new EmptyColumnDescriptor(observationFactory);
  }

  /* ------------------------------------------------------------ */
  /** <p>Constructs an <code>SPFReader</code> object taking property value
    * <code>source</code> as the source from where to read SPF input.
    * 
    * @param name the name that shall be associated with the reader
    * @see #SPFReader(java.lang.String, java.lang.String)
    */
  public SPFReader(String name) throws IOException {
    this(name, null);
  }

  /* ============================================================ */ 
 
  /** <p>Returns the name of the reader.
    * 
    * @return the name of the reader. 
    */
  public String getName() {
    return componentHelper.name;
  } // end method getName
  
  /* ------------------------------------------------------------ */
  /** <p>Reads, parses and forgets the complete input and dispatches
    * the encountered tokens to the connected consumers.
    * 
    * <p><strong>Note:</strong> This method must only be invoked
    * from within a thread in order to avoid stuck consumers to
    * block any producer's thread.
    * 
    * <p>If an <code>Exception</code> appears then an <code>ErrorEvent</code>
    * with severity 2 is dispatched.
    * 
    * @see Int.ecb.gesmescb.event.ErrorEvent 
    * @see Int.ecb.gesmescb.event.ErrorEvent#setSeverity(int)
    */
  public void run() {
    // Any exception ends parsing with a severity 2 ErrorEvent. The MessageEnd and InterchangeEnd
    // are then not dispatched.
    try {
      /* Setup header */
      componentHelper.logger.log(Level.INFO, componentHelper.logName, "run()", 
          "Starting to parse SPF input from \"" + filename + "\".");
      String iref = componentHelper.getPreference("iref", "IREF000000");
      String sender = componentHelper.getPreference("sender", "4F0");
      String receiver = componentHelper.getPreference("receiver", "4F0");
      // Two-digit year, month and day, a colon, then hour and minute.
      SimpleDateFormat format1 = new SimpleDateFormat("yyMMdd:HHmm");
      String prepared = format1.format(new Date());
      // Only a value equal to "false" in any case gives a non-test interchange. Any other value,
      // such as "no", sets the test flag.
      boolean test = !"false".equalsIgnoreCase(componentHelper.getPreference("test", "false"));
      InterchangeBegin interchangeBegin =
        new InterchangeBegin(iref, sender, receiver, prepared, test);
      componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", 
          "Dispatching InterchangeBegin", interchangeBegin);
      dispatch(interchangeBegin); 
      String maintenanceAgencyId = componentHelper.getPreference("maintenanceAgency", "ECB");
      String keyFamilyId = componentHelper.getPreference("keyFamily", "ECB_FCT1");
      File sourceFile = new File(filename);
      // Only the file name is used as subject, without its directory.
      String subject = sourceFile.getName();
      String dataSetId = componentHelper.getPreference("dataSet", "ECB_SPF");
      SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmm");
      // If the file's timestamp cannot be read, lastModified() returns 0, which formats as the
      // epoch.
      String extracted = format2.format(new Date(sourceFile.lastModified()));
      // This message reference must equal the one given to MessageEnd below.
      MessageBegin messageBegin =
        new MessageBegin("MREF000001", sender, receiver,
            maintenanceAgencyId, "74", subject, new Contact[0],
            dataSetId, "7", extracted, "", "", keyFamilyId);
      componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", 
          "Dispatching MessageBegin", messageBegin);
      dispatch(messageBegin);
      
      /* Read input file */
      String cell;
      
      /* Evaluate first line in order to identify the blocks */
      if (tokenizer.hasMoreLines()) {
        // First line: file type, survey date, then topic headings. The cell number of each heading
        // becomes its block's start column.
        line = tokenizer.nextLine();
        cell = line.nextCell();
        // file type
        if (! "SPF".equals(cell)) {
          if ("Survey".equals(cell)) {
            warn("First line starts with \"" + cell + "\", which is deprecated, but still allowed"
                + " for backward compatibility for some time." +
                " First cell content in new files" +
                " should be \"SPF\".");
          } else {
            complain("Parsing problem: First line starts with \"" + cell + "\", but first cell content " +
              "should be \"SPF\".");
          }
        }
        // survey date
        cell = line.nextCell();
        observationFactory.setSurveyDate(cell);
        // topic block head cells
        while (line.hasMoreCells()) {
          cell = line.nextCell();
          // Empty cells are skipped so that blocks start only at heading cells.
          if ("".equals(cell)) {
            continue;
          } else if ("HICP".equals(cell)) {
            blockDescriptors.add(new BlockDescriptor("HICP", line.getCellNo()));
          } else if ("GDP".equals(cell)) {
            // The "GDP" heading is stored under topic "RGDP".
            blockDescriptors.add(new BlockDescriptor("RGDP", line.getCellNo()));
          } else if ("Unemployment".equals(cell)) {
            blockDescriptors.add(new BlockDescriptor("UNEM", line.getCellNo()));
          } else if ("Assumptions".equals(cell)) {
            blockDescriptors.add(new BlockDescriptor("ASSU", line.getCellNo()));
          } else {
            complain("Parsing problem: First line contains \"" + cell +
                "\" but should only contain" +
                " HICP, GDP, Unemployment," +
                " Assumptions or empty cells.");
          }
        } // end while line.hasMoreCells()
      } // end if tokenizer.hasMoreLines() for the first line
      
      /* Evaluate second line in order to setup column descriptors */
      /* Note: For the sake of speed this part must never be
       * executed more than once - except of the "processValue()"
       * statements at the end of the method. */
      if (tokenizer.hasMoreLines()) {
        line = tokenizer.nextLine();
        // The first two columns of every data line are the period code and the forecaster, in that
        // order.
        if (line.hasMoreCells()) {
          cell = line.nextCell();
          if (! "Period".equals(cell)) {
            complain("Parsing problem: Second line starts with \"" + cell +
              "\" but should contain \"Period\" there.");
          } else {
        	columnDescriptors.add(
        			new PeriodCodeColumnDescriptor(observationFactory));
          }
        }
        if (line.hasMoreCells()) {
          cell = line.nextCell();
          if (! "Forecaster".equals(cell)) {
          complain("Parsing problem: Second line starts with \"" + cell +
            "\" but should contain \"Forecaster\" there.");
          } else {
        	columnDescriptors.add(
        			new ForecasterColumnDescriptor(observationFactory));
          }
        }
        Iterator blocks = blockDescriptors.iterator();
        BlockDescriptor currentBlock = null;
        BlockDescriptor nextBlock = blocks.hasNext() ?
            (BlockDescriptor) blocks.next() : null;
        boolean isFirstColumnOfBlock = false;
        while (line.hasMoreCells()) {
          cell = line.nextCell();
          boolean isDateColumn = false;
          // Blocks were added left to right in the first line, so each cell position at or beyond
          // the next block's heading column moves on to that block.
          if ((nextBlock != null) && (line.getCellNo() >= nextBlock.startColumn)) {
              currentBlock = nextBlock;
              nextBlock = blocks.hasNext() ? (BlockDescriptor) blocks.next() : null;
              isFirstColumnOfBlock = true;
          }
          // An empty cell under a topic heading marks the block's date column. Elsewhere an empty
          // descriptor is still added so the descriptor list keeps its position in step with the
          // cells.
          if ("".equals(cell)) {
        	if (isFirstColumnOfBlock) {
        	  columnDescriptors.add(
        			  new DateColumnDescriptor(observationFactory));
        	  isDateColumn = true;
        	} else {
              columnDescriptors.add(
            	new EmptyColumnDescriptor(observationFactory));
        	}
          } else if ("Sum".equals(cell)) {
        	// A "Sum" column is recorded as breakdown "SUM" in percent.
        	columnDescriptors.add(
          	  new ProbabilityColumnDescriptor(observationFactory, 
          		currentBlock, "SUM", "PC"));
          } else if ("Point".equals(cell)  ||
        		"ir".equals(cell) ||
        		"lab".equals(cell)) {
        	// percentage values; unemployment in percent, other topics in percent per annum
        	columnDescriptors.add(
        	  new PercentageColumnDescriptor(observationFactory, 
        		currentBlock, cell.toUpperCase(), 
        		"UNEM".equals(currentBlock.topic) ? "PC" : "PCPA"));
          } else if ("oil".equals(cell)  ||
        	"usd".equals(cell)) {
            // plain values measured in USD
        	columnDescriptors.add(
       	      new PlainColumnDescriptor(observationFactory, 
              currentBlock, cell.toUpperCase(), "USD"));
          } else { // Probability distribution over interval
        	// Any other heading is read as an interval, such as "1.5-2.0" or "<0", and converted
        	// to a breakdown code.
        	columnDescriptors.add(
        	  new ProbabilityColumnDescriptor(observationFactory, 
      		  currentBlock, intervalBreakDownCode(cell), "PC"));
          }
          // The cell under a topic heading should be the date column, and a date column should sit
          // under a heading. Both cases only warn.
          if ((currentBlock != null) &&
        	  (currentBlock.startColumn == line.getCellNo())) {
            if (! isDateColumn) {
            	warn("Only the date column should be below a topic heading"
            		+ " in the first line but there was found \"" + cell + "\".");
            }
          } else if (isDateColumn) {
            	warn("The date column should be below the topic heading in the first line.");
          }
          // Only the cell that switched blocks counts as a block's first column.
          isFirstColumnOfBlock = false;
        } // end while line.hasMoreCells()
      } // end if tokenizer.hasMoreLines() for second line
      
      /* Process third and all subsequent lines as described
       * by the templates resulting from the first two lines */
      while (tokenizer.hasMoreLines()) {
        line = tokenizer.nextLine();
        Iterator descriptors = columnDescriptors.iterator();
        // Note: Here it is necessary to process all descriptors no matter
        // whether this line comes with enough cells or not
        while (descriptors.hasNext() || line.hasMoreCells()) {
          ColumnDescriptor descriptor = descriptors.hasNext() ?
            (ColumnDescriptor) descriptors.next() : emptyColumnDescriptor;
          // Missing cells are read as empty strings.
          cell = line.hasMoreCells() ? line.nextCell() : "";
          descriptor.processValue(cell);
        }
      } // end while tokenizer.hasMoreLines() for subsequent lines
      
      /* Tear down footer */
      MessageEnd messageEnd = new MessageEnd("MREF000001");
      componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", 
          "Dispatching MessageEnd", messageEnd);
      dispatch(messageEnd);
      // The same iref as InterchangeBegin, so the pair matches.
      InterchangeEnd interchangeEnd = new InterchangeEnd(iref);
      componentHelper.logger.log(Level.FINE, componentHelper.logName, "run()", 
          "Dispatching InterchangeEnd", interchangeEnd);
      dispatch(interchangeEnd);
      componentHelper.logger.log(Level.INFO, componentHelper.logName, "run()", 
      "Ending to parse SPF input from \"" + filename + "\".");
    } catch (Exception e) {
      String desc = "Problem: " + e.getMessage() + ".";
      componentHelper.logger.log(Level.SEVERE, getName(), "run()", desc, e);
      dispatch(new ErrorEvent(desc, 2));
    }
  } // end method run
   
  /* ------------------------------------------------------------ */
  /** <p>Closes the SPF source file which can subsequently
    * be overwritten with new values.
    * 
    * <p><strong>Note:</strong> This method should be called as soon
    * as possible - normally a thread should invoke it right after the
    * <code>run()</code> method has finished.
    */
  public void close() {
    try {
      componentHelper.logger.log(Level.FINE, componentHelper.logName, "close()", 
          "Closing SPF input file \"" + filename + "\".");
      // Failures while closing are reported as an ErrorEvent instead of being thrown.
      reader.close();
    } catch (Exception e) {    
      String desc = "Problem: " + e.getMessage() + ".";
      componentHelper.logger.log(Level.SEVERE, getName(), "close()", desc, e);
      dispatch(new ErrorEvent(desc, 2));
    }
  } // end method close
  
  /* ------------------------------------------------------------ */
  void complain(String description) {
	// Reports a severity 2 error, naming the line and cell when a line is current. It does not
	// throw, so the caller keeps parsing.
	String desc = "File \"" + filename + 
	  (line != null ? "\" line " + line.getLineNo() + " cell " + line.getCellNo() : "")
	  + ": " + description;
	componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "run()", desc);
	dispatch(new ErrorEvent(desc, 2));
  }
  
  /* ------------------------------------------------------------ */
  void warn(String description) {
	// Same as complain() but with severity 1.
	String desc = "File \"" + filename + 
	  (line != null ? "\" line " + line.getLineNo() + " cell " + line.getCellNo() : "")
	  + ": " + description;
	componentHelper.logger.log(Level.WARNING, componentHelper.logName, "run()", desc);
	dispatch(new ErrorEvent(desc, 1));
  }
  
  /* ------------------------------------------------------------ */
  void dispatchSeries(TimeSeries timeSeries) {
	componentHelper.logger.log(Level.FINER, componentHelper.logName, "dispatchSeries()", 
	    "Dispatching TimeSeries", timeSeries);
	dispatch(timeSeries);
  }
  
  /* ------------------------------------------------------------ */
  void dispatchAttribute(Attribute attribute) {
	componentHelper.logger.log(Level.FINER, componentHelper.logName, "dispatchAttribute()", 
	    "Dispatching Attribute", attribute);
	dispatch(attribute);
  }
  
  /* ------------------------------------------------------------ */
  private String intervalBreakDownCode(String cell) {
	 StringBuffer buffer = new StringBuffer();
	 int length = cell.length();
	 boolean replacedHyphen = false; // make a note if we replaced the first '-'
	 for (int i = 0; i < length; i++) {
		 char c = cell.charAt(i);
		 switch (c) {
		   // Blanks and '%' are left out of the code and only warned about, so "1.5 %" gives
		   // "F1_5".
		   case ' ':
		   case '%':
		     warn("Interval breakdown \"" + cell + "\" contains deprecated character (blank or %).");
		   	 break;
		   case '-':
			 // A hyphen at the start, or after the first "to" hyphen, is a minus sign. So
			 // "-1.0--0.5" gives "M1_0TM0_5", and "1.5-2.0" gives "F1_5T2_0".
			 if ((i == 0) || replacedHyphen) { // "-" means "minus" in this case
			   buffer.append('M');
			   break;
			 } else { // "-" means "to" in this case
			   buffer.append('T');
			   replacedHyphen = true;
			   break;
			 }
		   case '<':
		     buffer.append('T');
		     break;
		   case '>':
		     buffer.append('F');
		     break;
		   case '.':
		     buffer.append('_');
		     break;
		   case '0':
		   case '1':
		   case '2':
		   case '3':
		   case '4':
		   case '5':
		   case '6':
		   case '7':
		   case '8':
		   case '9':
		     // A leading digit or 'N' gets an 'F' prefix: ">4" and "4" both give "F4", and "N"
		     // gives "FN". A leading blank or '%' is dropped, so the digit after it sees i > 0 and
		     // gets no 'F'.
		     if (i == 0) {
		       buffer.append('F');
		     }
		     buffer.append(c);
		     break;
		   case 'N':
		     if (i == 0) {
		       buffer.append('F');
		     }
		     buffer.append('N');
		     break;
		   default:
			 // The character is dropped and parsing goes on, so the returned code may still be
			 // used for the column.
			 complain("Character '" + c + "' not allowed in breakdown code \"" + cell + "\".");
		 	 break;
		 }
	 }
	 return buffer.toString();
  }

}
