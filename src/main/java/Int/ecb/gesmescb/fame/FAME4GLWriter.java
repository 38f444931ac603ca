/*
 * Writes GESMESCB structure events out as FAME 4GL commands to a text file. The constructor opens
 * the file named by the "destination" preference, so every instance needs that preference set
 * before it is built. Each message begin picks the maintenance agency id that prefixes every
 * series name and restarts the concept counter. Statistical concepts and code lists each become a
 * pair of CASE-indexed string series, VALUE and DESCR, filled by SET commands. Other events are
 * only logged, and close() flushes the file and reports write errors.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.StructureListener;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.gesmescb.util.Named;
import Int.ecb.logging.Level;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;

public class FAME4GLWriter extends GESMESCBEventListenerAdapter
	implements Named, StructureListener, DataListener, GESMESCBWriter {
	/**
	 * CASE positions in the generated series start at 1, both for concept numbering and for code
	 * list entries.
	 */
	private final int FIRST_CASE_INDEX = 1;

	private ComponentHelper componentHelper;

	private PrintWriter writer;
	private FileWriter fileWriter;
	private String filename;
	private int statisticalConceptCount;
	private String maintenanceAgencyId;

	public FAME4GLWriter() throws IOException {
		this("");
	}
	
	public FAME4GLWriter(String name) throws IOException {

		componentHelper = new ComponentHelper(name, this);

		open();
	}
	
	public String getName(){
		return componentHelper.name;
	}

	public void close() {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"close",
			"Closing.");
		setActive(false);

		try {
			writer.close();
			// PrintWriter swallows IOExceptions, so checkError() after close() is the only way to
			// find out that earlier println calls failed; the failure is turned into an
			// IOException so it is logged as SEVERE below.
			if (writer.checkError()) {
				throw new IOException("Error writing FAME 4GL output" + (filename != null ? " to " + filename : "") + '.');
			}
			if (filename != null && fileWriter != null) {
				fileWriter.close();
				componentHelper.logger.log(
					Level.INFO,
					componentHelper.logName,
					"close()",
					"Closed FAME 4GL output"
						+ (filename != null ? " to " + filename : "")
						+ '.');
			}
		} catch (IOException ioe) {
			componentHelper.logger.log(
				Level.SEVERE,
				componentHelper.logName,
				"close()",
				"Output problem.",
				ioe);
		}
	}

	/**
	 * FAME strings use quote characters to delimit value. Inside the string to be used as a value,
	 * quote characters must be doubled.
	 */
	public String getFAMEString(String text) {
		// Each double quote is written twice so the value stays inside its delimiters, e.g. ab"c
		// becomes "ab""c" including the outer quotes.
		StringBuffer buffer = new StringBuffer();
		char c;
		for (int i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			switch (c) {
				case '"' :
					{
						buffer.append("\"");
						break;
					}
			}
			buffer.append(c);
		}
		return "\"" + buffer.toString() + "\"";
	}

	public void handle(InterchangeBegin interchangeBegin) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Interchange begins");
	}

	public void handle(InterchangeEnd interchangeEnd) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Interchange ends");
	}

	public void handle(MessageBegin messageBegin) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Message begins");
		// Look for MaintenanceAgencyId, first in the user preferences,
		// falling back to the message's own
		maintenanceAgencyId =
			componentHelper.getPreference(
				"maintenanceAgencyId",
				messageBegin.getMaintenanceAgencyId());
		// The message's own id is passed as the default, but an explicitly empty preference would
		// still win, so an empty result falls back to the message's id as well.
		if (maintenanceAgencyId.equals("")) {
			maintenanceAgencyId = messageBegin.getMaintenanceAgencyId();
		}
		componentHelper.logger.log(
			Level.CONFIG,
			componentHelper.logName,
			"handle",
			"MaintenanceAgencyId set to " + maintenanceAgencyId);

		// Reset counters
		statisticalConceptCount = 1;
	}

	public void handle(MessageEnd messageEnd) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Message ends");
	}

	public void handle(StatisticalConcept statisticalConcept) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Handling statistical concept");

		String caseSeriesName = maintenanceAgencyId + ".CL_CONCEPT";

		// The two concept series are declared only for the first concept after a message begin,
		// since handle(MessageBegin) resets the counter to 1; later concepts just add SET lines.
		if (statisticalConceptCount == FIRST_CASE_INDEX) {
			writer.println(
				"SERIES <STRINGLENGTH AUTO> "
					+ caseSeriesName
					+ ".VALUE: STRING INDEXED BY CASE");
			writer.println(
				"SERIES <STRINGLENGTH AUTO> "
					+ caseSeriesName
					+ ".DESCR: STRING INDEXED BY CASE");
		}
		// With agency "ECB", counter 2 and concept id FREQ this prints SET
		// ECB.CL_CONCEPT.VALUE[2]="FREQ"; SET ECB.CL_CONCEPT.DESCR[2]= followed by the quoted
		// name.
		writer.println(
			"SET "
				+ caseSeriesName
				+ ".VALUE["
				+ statisticalConceptCount
				+ "]="
				+ getFAMEString(statisticalConcept.getId())
				+ "; SET "
				+ caseSeriesName
				+ ".DESCR["
				+ statisticalConceptCount
				+ "]="
				+ getFAMEString(statisticalConcept.getName()));

		statisticalConceptCount++;
	}

	public void handle(CodeList codeList) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Handling code list");

		String codelistName =
			maintenanceAgencyId + "." + codeList.getId();

		// Unlike concepts, every code list declares its own VALUE and DESCR series, named after
		// the agency and the code list id.
		writer.println(
			"SERIES <STRINGLENGTH AUTO> "
				+ codelistName
				+ ".VALUE: STRING INDEXED BY CASE");
		writer.println(
			"SERIES <STRINGLENGTH AUTO> "
				+ codelistName
				+ ".DESCR: STRING INDEXED BY CASE");
		Iterator vit = codeList.codeValueIterator();
		Iterator dit = codeList.codeDescriptionIterator();
		String value, desc;
		int i = FIRST_CASE_INDEX;
		// Values and descriptions are read in step, so the code list needs at least as many
		// descriptions as values; a shorter description list makes dit.next() throw, and extra
		// descriptions are ignored.
		while (vit.hasNext()) {
			value = (String) vit.next();
			desc = (String) dit.next();
			writer.println(
				"SET "
					+ codelistName
					+ ".VALUE["
					+ i
					+ "]="
					+ getFAMEString(value)
					+ "; SET "
					+ codelistName
					+ ".DESCR["
					+ i
					+ "]="
					+ getFAMEString(desc));
			i++;
		}
	}

	public void handle(KeyFamily keyFamily) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Handling key family");
	}

	public void handle(TimeSeries timeSeries) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Handling time series");
	}

	public void handle(Attribute attribute) {
		componentHelper.logger.log(
			Level.FINE,
			componentHelper.logName,
			"handle",
			"Handling attribute");
	}

	protected void open() throws IOException {
		filename = componentHelper.getPreference("destination","");
		if (filename.equals("")) {
			String desc =
				"No preference variable \"destination\" found to determine the output file.";
			componentHelper.logger.log(
				Level.SEVERE,
				componentHelper.logName,
				"getColumnDefinition",
				desc);
			// A missing destination stops construction before any file is created; the exception
			// is a NullPointerException carrying the logged message.
			throw new NullPointerException(desc);
		}
		componentHelper.logger.log(
			Level.CONFIG,
			componentHelper.logName,
			"open",
			"Writing to file "+filename);
		fileWriter = new FileWriter(filename);
		writer = new PrintWriter(fileWriter);
	}
}
