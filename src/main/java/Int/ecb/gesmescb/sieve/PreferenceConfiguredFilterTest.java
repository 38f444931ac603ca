/*
 * JUnit tests for PreferenceConfiguredFilter, built on the inherited
 * GESMESCBObjectFilterAdapterTest fixtures such as DATA_MESSAGE_BEGIN. setUp writes a temporary
 * key file holding the single key ABC. It also sets system properties, named after the filter
 * class followed by a flow, for one structural flow and three data flows, and hands the shared
 * Metabase a small interchange that defines key family ECB_BOP1 for ECB. Each test builds a fresh
 * filter and feeds it headers, then series or attributes. tearDown removes the properties, deletes
 * the file and clears the metabase so that no test sees another's state.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.logging.ConsoleHandler;
import Int.ecb.logging.Handler;
import Int.ecb.logging.LogManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class PreferenceConfiguredFilterTest extends GESMESCBObjectFilterAdapterTest {
    private File tempFile;
    private Metabase metabase;
    
    public PreferenceConfiguredFilterTest(String name) {
        super(name);
    }


    protected void setUp() throws IOException {

        // Logging properties for FINE level and a console handler using the gesmescb formatter, so
        // the filter's warnings show during the run.
        System.setProperty(".Level", "FINE");
        System.setProperty("handlers", "Int.ecb.logging.ConsoleHandler");
        System.setProperty("Int.ecb.logging.ConsoleHandler.formatter",
            "Int.ecb.gesmescb.util.NormalLogFormatter");

        // The file holds ABC without a line break; readLine still returns it as one line, so ABC
        // is the only expected key for flows pointing here.
        tempFile = File.createTempFile("expected", null);
        FileWriter out = new FileWriter(tempFile);
        out.write("ABC");
        out.close();
        tempFile.deleteOnExit();

        // The class is looked up once and cached in a static field; its name prefixes every
        // property, e.g. Int.ecb.gesmescb.sieve.PreferenceConfiguredFilter.Data.RO5.4F1.ECB.*.*.
        String prefix = (preferenceConfiguredFilterClass == null ? (preferenceConfiguredFilterClass = classForName("Int.ecb.gesmescb.sieve.PreferenceConfiguredFilter")) : preferenceConfiguredFilterClass).getName();
        System.setProperty(new StringBuffer(prefix)
            .append(".StructuralDefinitions.4F0.ZZZ.ECB").toString(), "*");
        System.setProperty(new StringBuffer(prefix)
            .append(".Data.AT2.4F0.ECB.ECB_OB1.ECB_OB1").toString(),
            tempFile.getAbsolutePath());
        // Both of these flows wildcard key family and dataset: RO5 sending to 4F1 for ECB gets the
        // ABC key file, while CH5 gets '*' and so accepts every key.
        System.setProperty(new StringBuffer(prefix)
            .append(".Data.RO5.4F1.ECB.*.*").toString(),
            tempFile.getAbsolutePath());
        System.setProperty(new StringBuffer(prefix)
            .append(".Data.CH5.4F1.ECB.*.*").toString(),
            "*");

        metabase = createMetabase();
    }


    protected void tearDown() {
        String prefix = (preferenceConfiguredFilterClass == null ? (preferenceConfiguredFilterClass = classForName("Int.ecb.gesmescb.sieve.PreferenceConfiguredFilter")) : preferenceConfiguredFilterClass).getName();
        Properties p = System.getProperties();
        // Removes just the four flow properties set in setUp; the logging properties remain set.
        p.remove(new StringBuffer(prefix)
            .append(".StructuralDefinitions.4F0.ZZZ.ECB")
            .toString());
        p.remove(new StringBuffer(prefix)
            .append(".Data.AT2.4F0.ECB.ECB_OB1.ECB_OB1")
            .toString());
        p.remove(new StringBuffer(prefix)
            .append(".Data.RO5.4F1.ECB.*.*")
            .toString());
        p.remove(new StringBuffer(prefix)
            .append(".Data.CH5.4F1.ECB.*.*")
            .toString());

        tempFile.delete();
        tempFile = null;
        // The metabase comes from the static Metabase.getMetabase(), so it is cleared here to keep
        // ECB_BOP1 out of later tests.
        metabase.clear();
    }


	public static Test suite() {
		return new TestSuite((preferenceConfiguredFilterTestClass == null ? (preferenceConfiguredFilterTestClass = classForName("Int.ecb.gesmescb.sieve.PreferenceConfiguredFilterTest")) : preferenceConfiguredFilterTestClass));
	}


    public static void main(String[] args) {
        String[] testCaseName = {  (preferenceConfiguredFilterTestClass == null ? (preferenceConfiguredFilterTestClass = classForName("Int.ecb.gesmescb.sieve.PreferenceConfiguredFilterTest")) : preferenceConfiguredFilterTestClass).getName()  };
        TestRunner.main(testCaseName);
    }


    public void testAcceptMessageBegin() {
        GESMESCBObjectFilter filter = new PreferenceConfiguredFilter();
        assertTrue("Data Message OK",
            filter.accept(DATA_MESSAGE_BEGIN));
        // FI2 to 4F0 for ECB with ECB_BOP1 matches none of the data flows, so it is refused even
        // though the metabase knows ECB_BOP1.
        MessageBegin message = new MessageBegin("MREF0001", "FI2", "4F0", "ECB", "74", "Test message", Collections.EMPTY_SET, "ECB_BOP1", "7", "20010329:1423", "", "", "ECB_BOP1");
        assertTrue("Data Message NOK",
            ! filter.accept(message));
        assertTrue("Structure Message OK",
            filter.accept(STRUCTURE_MESSAGE_BEGIN));
        // No StructuralDefinitions flow is configured for GR2, 4F0 and BIS, so this message is
        // refused.
        MessageBegin messageBegin = new MessageBegin("MREF0001", "GR2", "4F0", "BIS", "73", "Test message", Collections.EMPTY_SET);
        assertTrue("Structure Message NOK",
            ! filter.accept(messageBegin));
    }


    public void testAcceptMessageBeginWildcarding() {
        GESMESCBObjectFilter filter = new PreferenceConfiguredFilter();
        // RO2 matches no flow and is refused; RO5 and CH5 are accepted only through the .*.*
        // wildcard flows set in setUp.
        MessageBegin bopMessage = new MessageBegin("MREF0001", "RO2", "4F1", "ECB", "74", "Test message", Collections.EMPTY_SET, "ECB_BOP2", "7", "20010329:1423", "", "", "ECB_BOPT");
        assertTrue("BOP Message NOK", ! filter.accept(bopMessage));
        MessageBegin ro5Message = new MessageBegin("MREF0001", "RO5", "4F1", "ECB", "74", "Test message", Collections.EMPTY_SET, "ECB_BOP2", "7", "20010329:1423", "", "", "ECB_BOPT");
        assertTrue("RO5 Message OK", filter.accept(ro5Message));
        MessageBegin ch5Message = new MessageBegin("MREF0001", "CH5", "4F1", "ECB", "74", "Test message", Collections.EMPTY_SET, "ECB_BOP2", "7", "20010329:1423", "", "", "ECB_BOPT");
        assertTrue("CH5 Message OK", filter.accept(ch5Message));

    }

    public void testAcceptStructure() {
        GESMESCBObjectFilter filter = new PreferenceConfiguredFilter();
        acceptCodeList(filter);        
        acceptStatisticalConcept(filter);
        acceptKeyFamily(filter);
    }


    public void testAcceptTimeSeries() {
        GESMESCBObjectFilter filter = new PreferenceConfiguredFilter();
        // Accepting the header first loads the ABC key file, so ABCD is refused; the header is
        // passed again before ABC, which rebuilds the same set.
        assertTrue("MessageBegin OK", filter.accept(DATA_MESSAGE_BEGIN));
        assertTrue("TimeSeries NOK",
            ! filter.accept(new TimeSeries("ABCD", "", "", Collections.EMPTY_LIST)));
        assertTrue("MessageBegin OK", filter.accept(DATA_MESSAGE_BEGIN));
        assertTrue("TimeSeries OK",
            filter.accept(new TimeSeries("ABC", "", "", Collections.EMPTY_LIST)));
    }


    public void testAcceptAttribute() {
        GESMESCBObjectFilter filter = new PreferenceConfiguredFilter();
        assertTrue("MessageBegin OK", filter.accept(DATA_MESSAGE_BEGIN));
        // Same check as for time series: ABCD is not in the file, while ABC is.
        assertTrue("Attribute NOK",
            ! filter.accept(new Attribute("ABCD", "", "", "", "P")));
        assertTrue("MessageBegin OK", filter.accept(DATA_MESSAGE_BEGIN));
        assertTrue("Attribute OK",
            filter.accept(new Attribute("ABC", "", "", "", "P")));
    }




    /**
     * Handles the objects in arrival order: interchange begin, a definitions message from 4F0 for
     * ECB carrying ECB_BOP1, its end, an empty message from 5B0, then the interchange end.
     */
    private Metabase createMetabase() {
        Metabase metabase = Metabase.getMetabase();

        InterchangeBegin ib = new InterchangeBegin("IREF0001", "DE2", "4F0", "000315124533", false);
        InterchangeEnd ie = new InterchangeEnd("IREF0001");
        MessageBegin mb = new MessageBegin("MREF0001", "4F0", "4F0", "ECB", "73", "subject: definitions", new Contact[] {  });
        MessageEnd me = new MessageEnd("MREF0001");
        MessageBegin mb2 = new MessageBegin("MREF0002", "5B0", "4F0", "ECB", "73", "subject: definitions", new Contact[] {  });
        MessageEnd me2 = new MessageEnd("MREF0002");
        KeyFamily kf = new KeyFamily("ECB_BOP1", "name", "desc", new Date(), new KeyFamilyComponent[] {  });
        metabase.handle(ib);
        metabase.handle(mb);
        metabase.handle(kf);
        metabase.handle(me);
        metabase.handle(mb2);
        metabase.handle(me2);
        metabase.handle(ie);

        return metabase;
    }



    public void testRefuseInvalidDatasets() {
        GESMESCBObjectFilter filter = new PreferenceConfiguredFilter();
        LogManager logmaster=LogManager.getLogManager();
        Handler h= new ConsoleHandler();
        logmaster.addGlobalHandler(h);
        // The extra console handler is removed in finally, so a failed assertion does not leave it
        // attached for later tests.
        try {
        assertTrue("Data Message OK", filter.accept(DATA_MESSAGE_BEGIN));
        MessageBegin msgReal = new MessageBegin("MREF0001", "RO5", "4F1", "ECB", "74", "Test message", Collections.EMPTY_SET, "ECB_BOP2", "7", "20010329:1423", "", "", "ECB_BOPT");
        // ECB_BOP2 is not in the metabase, yet the message passes: the metabase is consulted only
        // when no flow matched.
        assertTrue("Data Message OK-BOPT", filter.accept(msgReal));
        // Unknown key family for ECB
        msgReal = new MessageBegin("MREF0001", "FI2", "4F0", "ECB", "74", "Test message", Collections.EMPTY_SET, "ECB_UNKNW", "7", "20010329:1423", "", "", "ECB_UNKNW");
        assertTrue("Data Message NOK", ! filter.accept(msgReal));
        // Known key family but unknown maintenance agency
        msgReal = new MessageBegin("MREF0001", "FI2", "4F0", "BIS", "74", "Test message", Collections.EMPTY_SET, "ECB_BOP1", "7", "20010329:1423", "", "", "ECB_BOP1");
        assertTrue("Data Message NOK", ! filter.accept(msgReal));
        } finally {
            logmaster.removeGlobalHandler(h);
        }
        }



    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so the cached lookups need no
     * checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Filled on first use by the lookups above and kept for the life of the class.
     */
    static Class preferenceConfiguredFilterClass;
    static Class preferenceConfiguredFilterTestClass;
}
