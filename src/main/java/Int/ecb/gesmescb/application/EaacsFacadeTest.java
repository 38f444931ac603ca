/*
 * Drives EaacsFacade end to end through its static calls in the order loadPreferences,
 * loadStructure, open, handle, close, result, remove, then checks the numeric result and the
 * EDIFACT text written to a file. setUp writes a properties file and a structure file to temporary
 * files and points the writer's destination system property at a temporary output file; tearDown
 * removes that property and the three files. Preference keys are a class name, mostly with a
 * channel suffix, followed by a property name. The last test also sets a second channel's
 * preferences directly through setPreference.
 */
package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.conversion.CodeBasedConverter;
import Int.ecb.gesmescb.conversion.SimpleDSIConverter;
import Int.ecb.gesmescb.csv.EaacsLabConfig;
import Int.ecb.gesmescb.edifact.EDIFACTWriter;
import Int.ecb.gesmescb.essbase.FunctionInvokedSource;
import Int.ecb.logging.Level;
import Int.ecb.logging.LogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class EaacsFacadeTest 
extends TestCase {
	/**
	 * Key prefixes for the preferences; the names with the suffix configure one channel, while the
	 * code and DSI converter names carry none.
	 */
	private static final String eaacsFacadeName = EaacsFacade.class.getName() + ".Bobby";
	private static final String functionInvokedSourceName = FunctionInvokedSource.class.getName() + ".Bobby";
	private static final String codeConverterName = CodeBasedConverter.class.getName();
	private static final String eaacsLabConfigName = EaacsLabConfig.class.getName() + ".Bobby";
	private static final String dsiConverterName = SimpleDSIConverter.class.getName();
	private static final String edifactWriterName = EDIFACTWriter.class.getName() + ".Bobby";
	/**
	 * Facade switches for the channel: code and DSI conversion on, both checkers off, and
	 * EDIFACTWriter as the first data writer.
	 */
	private static final String[][] eaacsFacadeProperties = {
		{"useCodeConverter", "true"},
		{"useSemanticChecker", "false"},
		{"useECBRestrictionsChecker", "false"},
		{"useDSIConverter", "true"},
		{"dataWriterClass.1", EDIFACTWriter.class.getName()}
	};
	private static final String[][] functionInvokedSourceProperties = {
		{"maintenanceAgency", "ECB"},
		{"keyFamily", "ECB_IEA1"},
		{"dataSet", "ECB_IEAQ"},
		{"prepared", "2007-04-04T00:45:00"},
		{"extracted", "2007-04-04T00:44:00"},
		{"maxCache", "100"}
	};
	/**
	 * These prefixes match the keys passed to handle: "FQ_A" and "RA_DE" come out as "A" and "DE"
	 * in the ARR segment of testOutput.
	 */
	private static final String[][] codeConverterProperties = {
		{"1.dataSet", "ECB_IEAQ"},
		{"1.maintenanceAgency", "ECB"},
		{"1.keyFamily", "ECB_IEA1"},
		{"1.inverse", "true"},
		{"1.component.FREQ.prefix", "FQ_"},
		{"1.component.REF_AREA.prefix", "RA_"}
	};
	/**
	 * Both handled points use FREQ A and the years 2000 and 2001, which lie inside the begin to
	 * end span.
	 */
	private static final String[][] eaacsLabConfigProperties = {
		{"begin", "2000-01-01T00:00:00"},
		{"end", "2002-01-01T00:00:00"},
		{"1.dataSet", "ECB_IEAQ"},
		{"1.maintenanceAgency", "ECB"},
		{"1.keyFamily", "ECB_IEA1"},
		{"1.dimension.FREQ.accept", "A"},
		{"1.dimension.REF_AREA.translate", "EE,U2"}
	};
	private static final String[][] dsiConverterProperties = {
		{"internalName.ECB_IEAQ", "IEAQ"}
	};
	/**
	 * Key family structure read by loadStructure; it declares FREQ and REF_AREA with their code
	 * list ids, the time components and the observation attributes.
	 */
	private static final String testStructure = "UNA:+.? '\nUNB+UNOC:3+4F0+ZZZ+070330:1357+IREF800528++GESMES/TS'\nUNH+MREF000001+GESMES:2:1:E6'\nBGM+73'\nNAD+Z02+ECB'\nNAD+MR+ZZZ'\nNAD+MS+4F0'\nIDE+10+Test KF structure'\nASI+ECB_IEA1'\nFTX+ACM+++Euro area Accounts'\nSCD+13+FREQ++++:1'ATT+3+5+:::AN1'IDE+1+CL_FREQ'\nSCD+4+REF_AREA++++:2'ATT+3+5+:::AN2'IDE+1+CL_AREA_EE'\nSCD+1+TIME_PERIOD++++:3'ATT+3+5+:::AN..35'\nSCD+1+TIME_FORMAT++++:4'ATT+3+5+:::AN3'\nSCD+3+OBS_VALUE++++:5'ATT+3+5+:::AN..15'\nSCD+3+OBS_STATUS++++:6'ATT+3+5+:::AN1'ATT+3+35+2:USS'ATT+3+32+5:ALV'\nSCD+3+OBS_CONF++++:7'ATT+3+5+:::AN1'ATT+3+35+2:USS'ATT+3+32+5:ALV'\nSCD+3+OBS_PRE_BREAK++++:8'ATT+3+5+:::AN..15'\nUNT+31+MREF000001'\nUNZ+1+IREF800528'\n";
	
	/**
	 * Expected output of testCycle: prepared 2007-04-04T00:45:00 shows up as 070404:0045 in UNB,
	 * extracted as 200704040044 in DTM, the DSI name IEAQ in DSI, and the handled values 3.5 and
	 * 8.125 in ARR.
	 */
	private static final String testOutput = "UNA:+.? '\nUNB+UNOC:3+ZZZ+ZZZ+070404:0045+IREF000000++GESMES/TS'\nUNH+MREF000001+GESMES:2:1:E6'\nBGM+74'\nNAD+Z02+ECB'\nNAD+MR+ZZZ'\nNAD+MS+ZZZ'\nDSI+IEAQ'\nSTS+3+7'\nDTM+242:200704040044:203'\nDTM+Z02:20002001:702'\nIDE+5+ECB_IEA1'\nGIS+AR3'\nGIS+1:::-'\nARR++A:DE:20002001:702:3.5:A:F+8.125:A:F'\nUNT+14+MREF000001'\nUNZ+1+IREF000000'\n";
	private File testPropertiesFile;
	private File testStructureFile;
	private File testOutputFile;
	
	public EaacsFacadeTest(String name) {
		super(name);
	}
	
	@Override
	protected void setUp() 
	throws IOException {
		// Each preference goes on its own line as prefix, dot, key, " = ", value; the first one
		// reads Int.ecb.gesmescb.application.EaacsFacade.Bobby.useCodeConverter = true.
		testPropertiesFile = File.createTempFile("test_properties.", ".txt");
		Writer propertiesWriter = new FileWriter(testPropertiesFile);
		Object[][] propertySets = {
			{eaacsFacadeName, eaacsFacadeProperties},
			{functionInvokedSourceName, functionInvokedSourceProperties},
			{codeConverterName, codeConverterProperties},
			{eaacsLabConfigName, eaacsLabConfigProperties},
			{dsiConverterName, dsiConverterProperties}
		};
		for (int i = 0; i<propertySets.length; i++) {
			String objectName = (String)propertySets[i][0];
			String[][] objectProperties = (String[][])propertySets[i][1];
			for (int j = 0; j<objectProperties.length; j++) {
				propertiesWriter.write(objectName + "." + objectProperties[j][0] + " = " + objectProperties[j][1] + "\n");
			}
		}
		// Closing flushes every line before loadPreferences reads the file.
		propertiesWriter.close();
		testStructureFile = File.createTempFile("test_structure.", ".gsm");
		Writer structureWriter = new FileWriter(testStructureFile);
		structureWriter.write(testStructure);
		structureWriter.close();
		testOutputFile = File.createTempFile("test_output.", ".ges");
		// The writer destination comes from a system property rather than the file; tearDown
		// removes it so it does not carry over into later tests in the same JVM.
		System.setProperty(edifactWriterName + ".destination", testOutputFile.getAbsolutePath());
	}
	
	@Override
	protected void tearDown() {
		System.getProperties().remove(edifactWriterName + ".destination");
		testOutputFile.delete();
		testStructureFile.delete();
		testPropertiesFile.delete();
	}
	
	public static Test suite() {
		return new TestSuite(EaacsFacadeTest.class);
	}
	
	public static void main(String[] arg) {
		String[] testCaseName = {EaacsFacadeTest.class.getName()};
		TestRunner.main(testCaseName);
	}
	
	public void testCycle()
	throws IOException {
		EaacsFacade.loadPreferences(testPropertiesFile.getAbsolutePath());
		EaacsFacade.loadStructure(testStructureFile.getAbsolutePath());
		// A fresh String instance, so the later calls with the literal exercise finding the
		// channel by an equal name rather than by the same object.
		EaacsFacade.open(new String("Bobby"));
		EaacsFacade.handle("Bobby", new String[] {"FQ_A", "RA_DE"}, "Y2000", "A", 3.5);
		EaacsFacade.handle("Bobby", new String[] {"FQ_A", "RA_DE"}, "Y2001", "A", 8.125);
		EaacsFacade.close("Bobby");
		// 0.0 means nothing was reported; testBadFirstPointOfNewSeries expects 98.0 after a logged
		// error.
		double result = EaacsFacade.result("Bobby");
		assertEquals("All o.k.", 0.0, result, 0.0);
		EaacsFacade.remove("Bobby");
		BufferedReader expectedReader = new BufferedReader(new StringReader(testOutput));
		BufferedReader actualReader = new BufferedReader(new FileReader(testOutputFile));
		try {
		// Compares line by line from 1; once the expected text runs out the output must end too,
		// so both missing and extra lines fail with their line number.
		for (int i = 1; true; i++) {
			final String expected = expectedReader.readLine();
			final String actual = actualReader.readLine();
			if (null == expected) {
				assertNull("Last line " + i, actual);
				break;
			}
			assertEquals("Line " + i, expected, actual);
		}
		} finally {
			actualReader.close();
		}
		expectedReader.close();
	}

	/**
	 * The logging settings in the preferences file configure the logging.
	 */
	public void testLoggingFromPreferences()
	throws IOException {
		// Appends to the file written by setUp, so all earlier preferences are reloaded along with
		// the level; the key uses the plain facade class name, which is the logger name checked
		// below.
		Writer propertiesWriter = new FileWriter(testPropertiesFile, true);
		propertiesWriter.write(EaacsFacade.class.getName() + ".level = SEVERE\n");
		propertiesWriter.close();
		EaacsFacade.loadPreferences(testPropertiesFile.getAbsolutePath());
		assertEquals(Level.SEVERE, LogManager.getLogManager().getLevel(EaacsFacade.class.getName()));
	}

	/**
	 * A point of a new series with a year lacking the "Y" is reported and dropped: the good points
	 * are written as in testCycle, and the logged error gives 98.0.
	 */
	public void testBadFirstPointOfNewSeries()
	throws IOException {
		EaacsFacade.loadPreferences(testPropertiesFile.getAbsolutePath());
		EaacsFacade.loadStructure(testStructureFile.getAbsolutePath());
		EaacsFacade.open("Bobby");
		EaacsFacade.handle("Bobby", new String[] {"FQ_A", "RA_DE"}, "Y2000", "A", 3.5);
		EaacsFacade.handle("Bobby", new String[] {"FQ_A", "RA_DE"}, "Y2001", "A", 8.125);
		EaacsFacade.handle("Bobby", new String[] {"FQ_A", "RA_FR"}, "2001", "A", 1.0);
		EaacsFacade.close("Bobby");
		assertEquals("Component error", 98.0, EaacsFacade.result("Bobby"), 0.0);
		EaacsFacade.remove("Bobby");
		// The whole file is compared at once, so the expected text is first converted to the
		// platform line separator.
		assertEquals(testOutput.replace("\n", System.lineSeparator()), new String(Files.readAllBytes(testOutputFile.toPath())));
	}

	/**
	 * Channel "Bob", with Bobby's preferences and the SemanticChecker, is closed, read and removed
	 * before Bobby is closed; removing it closes nothing a second time, so Bobby still reports 0.0.
	 */
	public void testTwoChannels()
	throws IOException {
		EaacsFacade.loadPreferences(testPropertiesFile.getAbsolutePath());
		EaacsFacade.loadStructure(testStructureFile.getAbsolutePath());
		// The code lists of testStructure, which the SemanticChecker needs.
		Writer structureWriter = new FileWriter(testStructureFile);
		structureWriter.write("UNA:+.? 'UNB+UNOC:3+4F0+ZZZ+070330:1357+IREF800529++GESMES/TS'UNH+MREF000001+GESMES:2:1:E6'BGM+73'NAD+Z02+ECB'NAD+MR+ZZZ'NAD+MS+4F0'VLI+CL_FREQ+++F'CDV+A'FTX+ACM+++A'VLI+CL_AREA_EE+++E'CDV+DE'FTX+ACM+++D'UNT+12+MREF000001'UNZ+1+IREF800529'");
		structureWriter.close();
		// Loaded second, after the key family structure from setUp.
		EaacsFacade.loadStructure(testStructureFile.getAbsolutePath());
		File bobOutputFile = File.createTempFile("test_output.", ".ges");
		// The second channel gets the same facade, source and lab config preferences, then a row
		// setting useSemanticChecker to true written after the full facade row, and its own writer
		// destination in place of the system property.
		Object[][] propertySets = {
			{eaacsFacadeName, eaacsFacadeProperties},
			{eaacsFacadeName, new String[][] {{"useSemanticChecker", "true"}}},
			{functionInvokedSourceName, functionInvokedSourceProperties},
			{eaacsLabConfigName, eaacsLabConfigProperties},
			{edifactWriterName, new String[][] {{"destination", bobOutputFile.getAbsolutePath()}}}
		};
		for (int i = 0; i<propertySets.length; i++) {
			String[][] objectProperties = (String[][])propertySets[i][1];
			for (int j = 0; j<objectProperties.length; j++) {
				// replaceFirst changes only a trailing "Bobby", so ...EaacsFacade.Bobby becomes
				// ...EaacsFacade.Bob before the dot and key are appended; names without that
				// suffix stay as they are.
				EaacsFacade.setPreference(((String)propertySets[i][0]).replaceFirst("Bobby$", "Bob") + "." + objectProperties[j][0], objectProperties[j][1]);
			}
		}
		// Both channels are open at the same time, and each receives one point.
		EaacsFacade.open("Bobby");
		EaacsFacade.open("Bob");
		EaacsFacade.handle("Bobby", new String[] {"FQ_A", "RA_DE"}, "Y2000", "A", 3.5);
		EaacsFacade.handle("Bob", new String[] {"FQ_A", "RA_DE"}, "Y2001", "A", 8.125);
		EaacsFacade.close("Bob");
		assertEquals("Bob", 0.0, EaacsFacade.result("Bob"), 0.0);
		EaacsFacade.remove("Bob");
		EaacsFacade.close("Bobby");
		assertEquals("Bobby", 0.0, EaacsFacade.result("Bobby"), 0.0);
		EaacsFacade.remove("Bobby");
		bobOutputFile.delete();
	}
}
