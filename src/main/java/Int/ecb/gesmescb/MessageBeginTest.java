/*
 * Exercises MessageBegin with JUnit 3, using the parallel Object arrays original,
 * originalWithOrgDSI and modified, where each index holds one constructor argument in constructor
 * order. setUp builds two kinds of instances from them. Value copies (m1, ms1) must equal the
 * originals. The arrays m and ms hold variants that each swap in exactly one modified argument, so
 * tests can check that equals, hashCode and toString all react to that single field. Other tests
 * cover the Collection-based and Date/Interval-based constructors, getters, values derived from
 * function and mref, string-to-date conversion and a serialization round trip.
 */
package Int.ecb.gesmescb;

import Int.ecb.gesmescb.time.GregorianRegularInterval;
import Int.ecb.gesmescb.time.Interval;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the MessageBegin class
 */
public class MessageBeginTest extends TestCase {
    /**
     * JUnit 3 passes the test method name here; TestSuite creates one instance per test method
     * through this constructor.
     */
    public MessageBeginTest(final String pName) {
        super(pName);
    }
    
    // first class (valid) instance's parameters
    private final static Object[]original={
        "MREF0001",     // 0: mref 
        "DE2",          // 1: sender 
        "4F0",          // 2: receiver
        "ECB",          // 3: maintenanceAgencyId
        "74",           // 4: function
        "The subject",  // 5: identity
        new Contact[] { // 6: contacts
            new Contact("CP","ECB-SIS", "Quasimodo", 
                new ContactChannel[] {
                    new ContactChannel("EM", "helpdesk@mail.example")
                }
            ),
        },
        "DATASET1",       // 7: dataSetId
        "6",              // 8: action
        "200103201423",   // 9: extractionDateTime
        "1999",           //10: reportingPeriod
        "602",            //11: reportingPeriodFormat
        "ECB_BOP1"        //12: keyFamilyId
    };
    /**
     * Same values as original plus index 13, an originalDataSetId equal to dataSetId; testEquals
     * expects the fourteen-argument instance built from it to equal m0.
     */
    final static private Object[]originalWithOrgDSI={
        "MREF0001",     // 0: mref
        "DE2",          // 1: sender
        "4F0",          // 2: receiver
        "ECB",          // 3: maintenanceAgencyId
        "74",           // 4: function
        "The subject",  // 5: identity
        new Contact[] { // 6: contacts
            new Contact("CP","ECB-SIS", "Quasimodo",
                        new ContactChannel[] {
                            new ContactChannel("EM", "helpdesk@mail.example")
                        }
            ),
        },
        "DATASET1",       // 7: dataSetId
        "6",              // 8: action
        "200103201423",   // 9: extractionDateTime
        "1999",           //10: reportingPeriod
        "602",            //11: reportingPeriodFormat
        "ECB_BOP1",       //12: keyFamilyId
        "DATASET1"        //13: originalDataSetid
    };

    // instances differing from the original
    private final static Object[] modified={
        "MREFPULP",       // 0: mref
        "4F0",          // 1: sender
        "DE2",          // 2: receiver
        "BIS",          // 3: maintenanceAgencyId
        "75",           // 4: function
        "No subject",   // 5: identity
        new Contact[0], // 6: contacts
        "DATASET2",       // 7: dataSetId
        "0",              // 8: action (!=6)
        "200103201723",   // 9: extractionDateTime (!= original)
        "1998",           //10: reportingPeriod (!= original)
        "610",            //11: reportingPeriodFormat (!= original)
        "ECB_BOPP"        //12: keyFamilyId (!= original)
    }; 

    /**
     * All built from original: m0 from the thirteen leading arguments, m00 adds the
     * originalDataSetId, and ms0 uses only the seven header arguments (mref through contacts).
     */
    private MessageBegin // first sample objects
        m0,
        ms0,
        m00;  
    
    /**
     * Same values as m0 and ms0 but built from fresh String copies and a cloned contacts array, so
     * equality cannot pass by reference identity alone; the array clone is shallow, so the Contact
     * element itself is still shared.
     */
    private MessageBegin // second sample objects
        m1,  
        ms1;  

        // array with modified MessageBegins
    private MessageBegin[] 
        m,
        ms;

    /**
     * JUnit runs this before every test method, so each test gets freshly built samples and cannot
     * see changes made by another.
     */
    protected void setUp() {
        m0=new MessageBegin(
            (String)original[0],
            (String)original[1],
            (String)original[2],
            (String)original[3],
            (String)original[4],
            (String)original[5],
            (Contact[])original[6],
            (String)original[7],
            (String)original[8],
            (String)original[9],
            (String)original[10],
            (String)original[11],
            (String)original[12]
        );
        m00=new MessageBegin(
            (String)originalWithOrgDSI[0],
            (String)originalWithOrgDSI[1],
            (String)originalWithOrgDSI[2],
            (String)originalWithOrgDSI[3],
            (String)originalWithOrgDSI[4],
            (String)originalWithOrgDSI[5],
            (Contact[])originalWithOrgDSI[6],
            (String)originalWithOrgDSI[7],
            (String)originalWithOrgDSI[8],
            (String)originalWithOrgDSI[9],
            (String)originalWithOrgDSI[10],
            (String)originalWithOrgDSI[11],
            (String)originalWithOrgDSI[12],
            (String)originalWithOrgDSI[13]
        );
        ms0=new MessageBegin(
            (String)original[0],
            (String)original[1],
            (String)original[2],
            (String)original[3],
            (String)original[4],
            (String)original[5],
            (Contact[])original[6]
        );
        m1=new MessageBegin(
            new String((String)original[0]),
            new String((String)original[1]),
            new String((String)original[2]),
            new String((String)original[3]),
            new String((String)original[4]),
            new String((String)original[5]),
            (Contact[])((Contact[])original[6]).clone(),
            new String((String)original[7]),
            new String((String)original[8]),
            new String((String)original[9]),
            new String((String)original[10]),
            new String((String)original[11]),
            new String((String)original[12])
        );
        ms1=new MessageBegin(
            new String((String)original[0]),
            new String((String)original[1]),
            new String((String)original[2]),
            new String((String)original[3]),
            new String((String)original[4]),
            new String((String)original[5]),
            (Contact[])((Contact[])original[6]).clone()
        );
        // modify fields one by one
        m=new MessageBegin[original.length];
        // One variant per argument index: m[i] takes modified[i] at index i and original
        // everywhere else, e.g. m[8] differs only in action, "0" instead of "6"; the length is
        // original.length, 13, so every argument of the thirteen-argument constructor is varied
        // exactly once.
        for(int i=0;i<m.length;i++) m[i]=new MessageBegin(
           (String)(i==0 ? modified[0] : original[0]),
           (String)(i==1 ? modified[1] : original[1]),
           (String)(i==2 ? modified[2] : original[2]),
           (String)(i==3 ? modified[3] : original[3]),
           (String)(i==4 ? modified[4] : original[4]),
           (String)(i==5 ? modified[5] : original[5]),
           (Contact[])(i==6 ? (Contact[])modified[6] : (Contact[])original[6]),
           (String)(i==7 ? modified[7] : original[7]),
           (String)(i==8 ? modified[8] : original[8]),
           (String)(i==9 ? modified[9] : original[9]),
           (String)(i==10 ? modified[10] : original[10]),
           (String)(i==11 ? modified[11] : original[11]),
           (String)(i==12 ? modified[12] : original[12])
        );
        // modify fields one by one
        ms=new MessageBegin[5];
        // Only indices 0 to 4 are varied here, so ms[i] is a seven-argument instance differing
        // from ms0 in field i alone; identity and contacts keep their original values in every
        // element.
        for(int i=0;i<ms.length;i++) ms[i]=new MessageBegin(
            (String)(i==0 ? modified[0] : original[0]),
            (String)(i==1 ? modified[1] : original[1]),
            (String)(i==2 ? modified[2] : original[2]),
            (String)(i==3 ? modified[3] : original[3]),
            (String)(i==4 ? modified[4] : original[4]),
            (String)(i==5 ? modified[5] : original[5]),
            (Contact[])(i==6 ? (Contact[])modified[6] : (Contact[])original[6])
        );

    }

    
    /**
     * Nothing to release, since setUp reassigns every sample field before the next test.
     */
    protected void tearDown() {        
    } 

    //------------------------------------
    // static methods for running the test
    //------------------------------------
    static public Test suite() {
        // Builds one test per public test method of this class, found by reflection.
        TestSuite suite=new TestSuite(MessageBeginTest.class);
        return suite;
    }
    static public void main(String[] pstrArgs) {
        String[] strarrMainArgs={
            MessageBeginTest.class.getName()    
        };
        // Runs the suite in the text-mode runner, with this class name as the only argument.
        TestRunner.main(strarrMainArgs);
    }
    //--------------------
    // testing (test case order probably determined by runner
    //--------------------
        
    public void testConstructors() {
        // The Collection-based constructor receives the same single Contact that ms0 got in an
        // array, so the two instances must be equal.
        Collection dsets=new ArrayList();
        dsets.add(((Contact[])original[6])[0]);
        final MessageBegin mc= new MessageBegin(
            (String)original[0], // mref
            (String)original[1], // sender
            (String)original[2], // receiver
            (String)original[3], // maintenanceAgencyId
            (String)original[4], // function
            (String)original[5], // identity
            dsets
        );
        assertEquals("contacts collection",ms0,mc);

        // Thirteen-argument constructor with all six dataset fields set to empty strings; the test
        // expects it to equal ms1, so the seven-argument constructor must behave as if those six
        // fields were empty.
        final MessageBegin mnodsi=new MessageBegin(
            new String((String)original[0]),
            new String((String)original[1]),
            new String((String)original[2]),
            new String((String)original[3]),
            new String((String)original[4]),
            new String((String)original[5]),
            (Contact[])((Contact[])original[6]).clone(),
            // the remaining fields are empty
            new String(""),
            new String(""),    
            new String(""),        
            new String(""),            
            new String(""),            
            new String("")             
        );
        assertEquals("mnodsi.equals",mnodsi,ms1);
        assertEquals("mnodsi.hashCode",mnodsi.hashCode(),ms1.hashCode());
        assertEquals("mnodsi.toString",mnodsi.toString(),ms1.toString());
        // Each ms variant differs in one header field, so equals, hashCode and toString must all
        // tell it apart from mnodsi; the hashCode check is strict, so a collision with any of the
        // five variants fails the test.
        for(int i=0;i<ms.length;i++) {
            assertTrue("mnodsi unequal",!mnodsi.equals(ms[i]));
            assertTrue("mnodsi.hashCode unequal",
                mnodsi.hashCode()!=ms[i].hashCode()
            );
            assertTrue("mnodsi.toString unequal",
                !mnodsi.toString().equals(ms[i].toString())
            );
        }
        
    }

    /**
     * Checks that the constructor taking a Date and an Interval produces the same object as the
     * all-String constructor, which the test treats as the reference.
     */
    public void testDatebasedConstructor() throws ParseException {
        // Parses timestamps in the default time zone; e.g. 1995-06-13T16:29:00 must turn into the
        // extractionDateTime string 199506131629, the yyyyMMddHHmm digits also used in
        // testTimeConversions.
        final DateFormat dateFormatter=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The Interval with format code 610, begin 2056-03-01 and count 24 is expected to yield
        // reportingPeriod "205603205802" with reportingPeriodFormat "710".
        assertEquals("Extracted and reporting period set",
             // original object
             new MessageBegin("MREF000", // mref
                "4F0", // sender
                "DE2", // receiver
                "BIS", // maintenanceAgencyId
                "75", // function
                "No subject",  // identity
                new Contact[0], // contacts
                // extra 
                "DATASET2",       // dataSetId
                "0",              // action
                "199506131629",   // extractionDateTime
                "205603205802",   // reportingPeriod
                "710",            // reportingPeriodFormat
                "ECB_BLUP"        // keyFamilyId
             ),
             // Date+Interval based object
             new MessageBegin("MREF000", // mref
                "4F0", // sender
                "DE2", // receiver
                "BIS", // maintenanceAgencyId
                "75", // function
                "No subject",  // identity
                new Contact[0], // contacts
                // extra
                "DATASET2",       // dataSetId
                "0",              // action
                dateFormatter.parse("1995-06-13T16:29:00"),  // extractionDateTime
                new GregorianRegularInterval(
                    610, // format code
                    dateFormatter.parse("2056-03-01T00:00:00"),
                    // begin date
                    24
                ),
                "ECB_BLUP"        //keyFamilyId
             )
          );
        // A null Interval must leave both reportingPeriod and reportingPeriodFormat as empty
        // strings; the 1834 timestamp must still turn into "183412310059".
        assertEquals("Reporting period not set",
          // original object
          new MessageBegin(
            "MREF000", // mref
            "4F0", // sender
            "DE2", // receiver
            "BIS", // maintenanceAgencyId
            "75", // function
            "No subject",  // identity
            new Contact[0], // contacts
            "DATASET2",       // dataSetId
            "0",              // action
            "183412310059",   // extractionDateTime
            "",   // reportingPeriod
            "", // reportingPeriodFormat
            "ECB_WLUP"        // keyFamilyId
          ),
          // Date+Interval based object
          new MessageBegin(
            "MREF000", // mref
            "4F0", // sender
            "DE2", // receiver
            "BIS", // maintenanceAgencyId
            "75", // function
            "No subject",  // identity
            new Contact[0], // contacts
            "DATASET2",       // dataSetId
            "0",              // action
            dateFormatter.parse("1834-12-31T00:59:00"),  // extractionDateTime
            null,
            "ECB_WLUP"        // keyFamilyId
          )
        );
    }
    public void testEquals() {
        // m1 shares no String instances with m0, so this checks equality by value.
        assertEquals("m0 equals m1",m0,m1);
        // m00 carries an extra originalDataSetId, yet must still equal m0.
        assertEquals("m0 equals m00",m0,m00);
        assertEquals("m0.hashCode == m1.hashCode", m0.hashCode(), m1.hashCode());
        assertEquals("m0.toString equals m1.toString", m0.toString(), m1.toString());
        // Every one of the 13 variants in m, including m[6] with an empty contacts array, must
        // differ from m0 in equals, hashCode and toString.
        for(int i=0;i<m.length;i++) {
            assertTrue("m0 unequal",!m0.equals(m[i]));           
            // The failure message is built on every iteration, not only on failure, and calls
            // getOriginalDataSetId().hashCode() on m0 and m[i], so those getters must not return
            // null or the message itself throws NullPointerException.
            assertTrue("m0.hashCode("+m0.hashCode()+"), with String\n"+m0.toString()+
                                 "\nshould be diffrent from m["+i+"].hashcode ("+m[i].hashCode()+
                                 "), with string:\n"+m[i].toString()+".\n"+
                       "And actually their originalDatasetId hashcodes should be different too:\n"+
                       m0.getOriginalDataSetId().hashCode()+" as opposed to :\n"+
                       m[i].getOriginalDataSetId().hashCode()+".",
              m0.hashCode()!=m[i].hashCode()
            );
            assertTrue("m0.toString unequal",
                !m0.toString().equals(m[i].toString())
            );
        }
    }
    
    /**
     * Each getter on m1 must return the value passed at the matching index of original.
     */
    public void testNormalFields() {
        assertEquals(
            (String)original[0], 
            m1.getMref()
        );
        assertEquals(
            (String)original[1], 
            m1.getSender()
        );
        assertEquals(
            (String)original[2], 
            m1.getReceiver()
        );
        assertEquals(
            (String)original[3], 
            m1.getMaintenanceAgencyId()
        );
        assertEquals(
            (String)original[4], 
            m1.getFunction()
        );
        assertEquals(
            (String)original[5], 
            m1.getIdentity()
        );
        // The iterator must yield exactly the single Contact from original[6], equal to it, and
        // then report no further element.
        Iterator it=m1.contactIterator();
        assertEquals(
            "contact 0", 
            ((Contact[])original[6])[0], 
            it.next()
        );
        assertTrue("no contact 1",!it.hasNext());
        assertEquals(
            (String)original[7], 
            m1.getDataSetId()
        );
        assertEquals(
            (String)original[8], 
            m1.getAction()
        );
        assertEquals(
            (String)original[9], 
            m1.getExtractionDateTime()
        );
        assertEquals(
            (String)original[10], 
            m1.getReportingPeriod()
        );
        assertEquals(
            (String)original[11], 
            m1.getReportingPeriodFormat()
        );
        assertEquals(
            (String)original[12], 
            m1.getKeyFamilyId()
        );
    }
    
    /**
     * Per these assertions, function "74" marks statistical data and "75" a data request, and
     * neither marks statistical definitions.
     */
    public void testComputedFields() {
        assertTrue(m1.isStatisticalData());
        assertTrue(!m1.isStatisticalDefinitions());
        assertTrue(!m1.isDataRequest());
        // getMrefNo takes the digits after the "MREF" prefix: "MREF0001" gives 1, while "MREFPULP"
        // for m2 is not numeric and gives -1.
        assertEquals("MREF",1,m1.getMrefNo());
        MessageBegin m2=new MessageBegin(
            (String)modified[0],
            (String)modified[1],
            (String)modified[2],
            (String)modified[3],
            (String)modified[4],
            (String)modified[5],
            (Contact[])(Contact[])modified[6],
            (String)modified[7],
            (String)modified[8],
            (String)modified[9],
            (String)modified[10],
            (String)modified[11],
            (String)modified[12]
        );
        assertTrue(!m2.isStatisticalData());
        assertTrue(!m2.isStatisticalDefinitions());
        assertTrue(m2.isDataRequest());
        assertEquals("INVALID_MREF",((MessageBegin)m2).getMrefNo(),-1);
    }

    public void testTimeConversions() {      
        // cal.clear() before each set zeroes the seconds and milliseconds, so getTime gives an
        // exact minute or midnight to compare against the converted values.
        final Calendar cal=Calendar.getInstance();

        // A seven-argument instance has no extraction time or reporting period, so both
        // conversions must return null instead of throwing.
        final MessageBegin m5=new MessageBegin("MREF234768",
            "BBB",
            "4F0",
            "BODI",
            "73", // function
            "Sample Definiitons",
            new Contact[0]
        );
        assertNull("date 1",m5.getExtractionDateTimeAsDate());
        assertNull("interval 1",m5.getReportingPeriodAsInterval());

        // "200202031856" must convert to 3 February 2002 18:56, and "200204" with format "610"
        // must convert to an Interval from 1 April 2002 to 1 May 2002.
        final MessageBegin m6=new MessageBegin("MREF234768",
             "BBB",  // sender
             "4F0",  // receiver
             "BODI", // maintenanceAgencyId
             "74",   // function
             "Sample Data",
             new Contact[0],
             "BBB_BOP1",
            "7",
            "200202031856",   // extractionDateTime
            "200204",         // reportingPeriod (April 2002)
            "610",            // reportingPeriodFormat
            "BBB_BOP1"        // keyFamilyId
        );
        cal.clear();
        cal.set(2002,Calendar.FEBRUARY,3,18,56);
        assertEquals("date 2",
            cal.getTime(),
            m6.getExtractionDateTimeAsDate()
        );
        final Interval i6=m6.getReportingPeriodAsInterval();
        cal.clear();
        cal.set(2002,Calendar.APRIL,1);
        assertEquals("begin 2",
            cal.getTime(),
            i6.getBegin()
        );
        // No clear is needed here, because the hour and smaller fields are still zero from the
        // previous clear; the expected end is midnight on 1 May, the start of the following month.
        cal.set(2002,Calendar.MAY,1);
        assertEquals("end 2",
            cal.getTime(),
            i6.getEnd()
        );

        // no parseable strings 
        final MessageBegin m7=new MessageBegin("MREF234768",
             "BBB",  // sender
             "4F0",  // receiver
             "BODI", // maintenanceAgencyId
             "74",   // function
             "Sample Data",
             new Contact[0],
             "BBB_BOP1",
            "7",
            "200200031856",   // extractionDateTime
            "20025",          // reportingPeriod
            "608",            // reportingPeriodFormat
            "BBB_BOP1"        // keyFamilyId
        );
        // Month "00" makes the extraction timestamp unparseable, and the test expects "20025" with
        // format "608" to be unparseable too; both conversions must then return null rather than
        // throw.
        assertNull("date 3",m7.getExtractionDateTimeAsDate());
        assertNull("interval 3",m7.getReportingPeriodAsInterval());
    }

    public void testSerialization() {
        // AttributeTest.transserialize returns a copy of m0, which must equal it and agree on
        // hashCode and the parsed mref number.
        final MessageBegin m_=(MessageBegin)AttributeTest.transserialize(m0);
        assertEquals(m0,m_);
        assertEquals(m0.hashCode(),m_.hashCode());
        assertEquals(m0.getMrefNo(),m_.getMrefNo());
    }

}
