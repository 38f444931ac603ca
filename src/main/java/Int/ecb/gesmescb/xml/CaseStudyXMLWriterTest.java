/*
 * Checks that the case-study XML writer turns ordered sequences of test events into exactly the
 * expected text. Each test passes an array of event constants to writeTempFile, reads the written
 * file back with readTempFile, and compares it line by line with a string built from the
 * expected-output constants below. Every expected document starts with the same prolog, followed
 * by the pieces for the events given. setUp and tearDown set two writer-related system properties
 * around each test and then remove them, and factory returns a new CaseStudyXMLWriter on each
 * call.
 */
package Int.ecb.gesmescb.xml;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit test class.
 *
 */
public class CaseStudyXMLWriterTest extends XMLWriterTest
{
    // =========================================================================
    // Expected Output
    // =========================================================================

    private static final String EPSILON_BEGIN_OUT =
        new StringBuffer(  ).append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" ).append( NEW_LINE )
                             .append( NEW_LINE )
                             .append( "<!-- SDMX Case Study's draft XML from Gesmes/TS Suite -->" ).append( NEW_LINE )
                             .append( "<!-- " ).append( "!WILDCARD!" ).append( " -->" ).append( NEW_LINE )
                             .append( "<?xml-stylesheet href=\"csxml.xsl\" type=\"text/xsl\" media=\"screen,html\"?>" ).append( NEW_LINE )
                             .append( NEW_LINE ).toString(  );

    /**
     * Expected root opening and header that follow the prolog in testInterchangeBegin. The schema
     * file named at the end of xsi:schemaLocation is the same file name that setUp stores under
     * the schemaLocation property, so changing one means changing the other.
     */
    private static final String INTERCHANGE_BEGIN_OUT =
        new StringBuffer(  ).append( "<SDMXTimeSeries xmlns=\"http://www.SDMX.org/resources/SDMXML/schemas/draft/SDMXML\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.SDMX.org/resources/SDMXML/schemas/draft/SDMXML csxml.xsd\">" ).append( NEW_LINE )
                             .append( "\t<Header>" ).append( NEW_LINE )
                             .append( "\t\t<Name>IREF000012</Name>" ).append( NEW_LINE )
                             .append( "\t\t<Sender>BBB</Sender>" ).append( NEW_LINE )
                             .append( "\t\t<Receiver>ZZZ</Receiver>" ).append( NEW_LINE )
                             .append( "\t\t<TestIndicator>true</TestIndicator>" ).append( NEW_LINE )
                             .append( "\t\t<Prepared>2002-08-17T17:48:00</Prepared>" ).append( NEW_LINE )
                             .append( "\t</Header>" ).append( NEW_LINE )
                             .toString(  );
    /**
     * Only the closing root tag is expected here. An interchange with nothing between its start
     * and end gets no Data element, while a message with no series does get one (see
     * testMessageBegin).
     */
    private static final String INTERCHANGE_END_OUT =
        new StringBuffer(  ).append( "</SDMXTimeSeries>" ).append( NEW_LINE )
                            .toString(  );
    /**
     * Empty because a structure message opens with no lines of its own; testStructure appends the
     * StructureDefinition opening tag directly after the prolog instead.
     */
    private static final String STRUCTURE_MESSAGE_BEGIN_OUT = "";
    /**
     * Expected opening of a data message: a StructureDefinition that only refers to the key family
     * KFSUMPF by an external reference, unlike the full definition in KEY_FAMILY_OUT. The Data
     * element from DATA1_OUT or DATA2_OUT, or a bare Data line, follows it.
     */
    private static final String MESSAGE_BEGIN_OUT =
        new StringBuffer(  ).append( "<StructureDefinition>" ).append( NEW_LINE )
                            .append( "\t<KeyFamilies>" ).append( NEW_LINE )
                            .append( "\t\t<KeyFamily uniqueID=\"KFSUMPF\" name=\"Sample Key Family\">" ).append( NEW_LINE )
                            .append( "\t\t\t<ExtKeyRef extKeyURI=\"http://www.vocabulary-host.example/vocabulary/2002-09-12/kfsumpf\">Sample Key Family</ExtKeyRef>" ).append( NEW_LINE )
                            .append( "\t\t</KeyFamily>" ).append( NEW_LINE )
                            .append( "\t</KeyFamilies>" ).append( NEW_LINE )
                            .append( "</StructureDefinition>" ).append( NEW_LINE )
                            .toString(  );
    /**
     * Empty: ending a message adds no text, so each expected message document ends with the last
     * line of its body.
     */
    private static final String MESSAGE_END_OUT = "";
    /**
     * Five codes are expected in the order S, U, M, P, F, each as one Code element holding a Value
     * and a Description. The key value P used in DATA1_OUT is one of these codes. testStructure
     * expects this block two levels deeper than it is written here.
     */
    private static final String CODE_LIST_OUT =
        new StringBuffer(  ).append( "<CodeList uniqueID=\"CL_SUMPF\" name=\"Sumpfige CodeList\">" ).append( NEW_LINE )
                            .append( "\t<Codes>" ).append( NEW_LINE )
                            .append( "\t\t<Code>" ).append( NEW_LINE )
                            .append( "\t\t\t<Value>S</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t<Description>Sumpf</Description>" ).append( NEW_LINE )
                            .append( "\t\t</Code>" ).append( NEW_LINE )
                            .append( "\t\t<Code>" ).append( NEW_LINE )
                            .append( "\t\t\t<Value>U</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t<Description>Und</Description>" ).append( NEW_LINE )
                            .append( "\t\t</Code>" ).append( NEW_LINE )
                            .append( "\t\t<Code>" ).append( NEW_LINE )
                            .append( "\t\t\t<Value>M</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t<Description>Manche</Description>" ).append( NEW_LINE )
                            .append( "\t\t</Code>" ).append( NEW_LINE )
                            .append( "\t\t<Code>" ).append( NEW_LINE )
                            .append( "\t\t\t<Value>P</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t<Description>Parteien</Description>" ).append( NEW_LINE )
                            .append( "\t\t</Code>" ).append( NEW_LINE )
                            .append( "\t\t<Code>" ).append( NEW_LINE )
                            .append( "\t\t\t<Value>F</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t<Description>Finanzierung</Description>" ).append( NEW_LINE )
                            .append( "\t\t</Code>" ).append( NEW_LINE )
                            .append( "\t</Codes>" ).append( NEW_LINE )
                            .append( "</CodeList>" ).append( NEW_LINE )
                            .toString(  );
    /**
     * The label matches the description attribute on the SUMPF dimension in KEY_FAMILY_OUT. FREQ,
     * which has no concept here, carries only conceptName and representation there.
     */
    private static final String CONCEPT_OUT =
        new StringBuffer(  ).append( "<Concept>" ).append( NEW_LINE )
                            .append( "\t<Identifier>SUMPF</Identifier>" ).append( NEW_LINE )
                            .append( "\t<Label>Sumpfiges Concept</Label>" ).append( NEW_LINE )
                            .append( "</Concept>" ).append( NEW_LINE )
                            .toString(  );
    /**
     * Components list the two Dimension entries in key order, FREQ then SUMPF, followed by the
     * Attribute entries. A coded attribute names its code list in Coded, and an uncoded one gives
     * a String maxlength instead, for example 15 for OBS_PRE_BREAK and 1050 for OBS_COM. Each
     * attribute's assignmentLevel matches the place where its value appears in DATA1_OUT.
     */
    private static final String KEY_FAMILY_OUT =
        new StringBuffer(  ).append( "<KeyFamily uniqueID=\"KFSUMPF\" name=\"Sample Key Family\">" ).append( NEW_LINE )
                            .append( "\t<Components>" ).append( NEW_LINE )
                            .append( "\t\t<Dimension conceptName=\"FREQ\" representation=\"CL_FREQ\"/>" ).append( NEW_LINE )
                            .append( "\t\t<Dimension conceptName=\"SUMPF\" description=\"Sumpfiges Concept\" representation=\"CL_SUMPF\"/>" ).append( NEW_LINE )
                            .append( "\t\t<Attribute conceptName=\"OBS_STATUS\" assignmentLevel=\"Observation\" assignmentStatus=\"Mandatory\">" ).append( NEW_LINE )
                            .append( "\t\t\t<Coded>CL_OBS_STATUS</Coded>" ).append( NEW_LINE )
                            .append( "\t\t</Attribute>" ).append( NEW_LINE )
                            .append( "\t\t<Attribute conceptName=\"OBS_CONF\" assignmentLevel=\"Observation\" assignmentStatus=\"Optional\">" ).append( NEW_LINE )
                            .append( "\t\t\t<Coded>CL_OBS_CONF</Coded>" ).append( NEW_LINE )
                            .append( "\t\t</Attribute>" ).append( NEW_LINE )
                            .append( "\t\t<Attribute conceptName=\"OBS_PRE_BREAK\" assignmentLevel=\"Observation\" assignmentStatus=\"Optional\">" ).append( NEW_LINE )
                            .append( "\t\t\t<String maxlength=\"15\"/>" ).append( NEW_LINE )
                            .append( "\t\t</Attribute>" ).append( NEW_LINE )
                            .append( "\t\t<Attribute conceptName=\"OBS_COM\" assignmentLevel=\"Observation\" assignmentStatus=\"Optional\">" ).append( NEW_LINE )
                            .append( "\t\t\t<String maxlength=\"1050\"/>" ).append( NEW_LINE )
                            .append( "\t\t</Attribute>" ).append( NEW_LINE )
                            .append( "\t\t<Attribute conceptName=\"UNIT\" assignmentLevel=\"TimeSeries\" assignmentStatus=\"Mandatory\">" ).append( NEW_LINE )
                            .append( "\t\t\t<Coded>CL_UNIT</Coded>" ).append( NEW_LINE )
                            .append( "\t\t</Attribute>" ).append( NEW_LINE )
                            .append( "\t\t<Attribute conceptName=\"TITLE\" assignmentLevel=\"SiblingGroup\" assignmentStatus=\"Optional\">" ).append( NEW_LINE )
                            .append( "\t\t\t<String maxlength=\"64\"/>" ).append( NEW_LINE )
                            .append( "\t\t</Attribute>" ).append( NEW_LINE )
                            .append( "\t\t<Attribute conceptName=\"DS_COMMENT\" assignmentLevel=\"DataSet\" assignmentStatus=\"Optional\">" ).append( NEW_LINE )
                            .append( "\t\t\t<String maxlength=\"64\"/>" ).append( NEW_LINE )
                            .append( "\t\t</Attribute>" ).append( NEW_LINE )
                            .append( "\t</Components>" ).append( NEW_LINE )
                            .append( "</KeyFamily>" ).append( NEW_LINE )
                            .toString(  );
    /**
     * Each attribute value sits at the level declared in KEY_FAMILY_OUT: DS_COMMENT under DataSet
     * before KeyRef, TITLE under the SiblingGroup, UNIT under the TimeSeries before its Key, and
     * the OBS_ attributes inside each Observation. Key values follow the dimension order, FREQ
     * then SUMPF. An observation attribute with no value still appears as an empty Value element,
     * as OBS_CONF and OBS_PRE_BREAK do in the first observation. The second observation's value
     * prints as NaN, and the third has no Value element, only its OBS_COM attribute and Time.
     */
    private static final String DATA1_OUT =
        new StringBuffer(  ).append( "<Data>" ).append( NEW_LINE )
                            .append( "\t<DataSet name=\"DS1\">" ).append( NEW_LINE )
                            .append( "\t\t<AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t<AttVal name=\"DS_COMMENT\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t<Value>dscom</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t</AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t<KeyRef>KFSUMPF</KeyRef>" ).append( NEW_LINE )
                            .append( "\t\t<SiblingGroup variableDimension=\"FREQ\">" ).append( NEW_LINE )
                            .append( "\t\t\t<AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t<AttVal name=\"TITLE\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t<Value>sgcom</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t</AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t<TimeSeries>" ).append( NEW_LINE )
                            .append( "\t\t\t\t<AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t<AttVal name=\"UNIT\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Value>tscom</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t</AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t<Key>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t<KeyValue name=\"FREQ\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Value>M</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t</KeyValue>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t<KeyValue name=\"SUMPF\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Value>P</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t</KeyValue>" ).append( NEW_LINE )
                            .append( "\t\t\t\t</Key>" ).append( NEW_LINE )
                            .append( "\t\t\t\t<Observations>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t<Observation>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t<AttVal name=\"OBS_STATUS\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t\t<Value>A</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t<AttVal name=\"OBS_CONF\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t\t<Value/>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t<AttVal name=\"OBS_PRE_BREAK\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t\t<Value/>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t</AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Time>2003-01-01</Time>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Value>18.5</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t</Observation>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t<Observation>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t<AttVal name=\"OBS_STATUS\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t\t<Value>M</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t<AttVal name=\"OBS_CONF\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t\t<Value>C</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t<AttVal name=\"OBS_PRE_BREAK\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t\t<Value/>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t</AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Time>2003-02-01</Time>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Value>NaN</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t</Observation>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t<Observation>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t<AttVal name=\"OBS_COM\">" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t\t<Value>obscom</Value>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t\t</AttVal>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t</AttributeList>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t\t<Time>2003-03-01</Time>" ).append( NEW_LINE )
                            .append( "\t\t\t\t\t</Observation>" ).append( NEW_LINE )
                            .append( "\t\t\t\t</Observations>" ).append( NEW_LINE )
                            .append( "\t\t\t</TimeSeries>" ).append( NEW_LINE )
                            .append( "\t\t</SiblingGroup>" ).append( NEW_LINE )
                            .append( "\t</DataSet>" ).append( NEW_LINE )
                            .append( "</Data>" ).append( NEW_LINE )
                            .toString(  );
    /**
     * A series that yields no data set still produces a self-closing Data element, the same line
     * that testMessageBegin expects when no series is written at all.
     */
    private static final String DATA2_OUT =
        new StringBuffer(  ).append( "<Data/>" ).append( NEW_LINE )
                            .toString(  );

    // =========================================================================
    // Test Framework
    // =========================================================================

    public CaseStudyXMLWriterTest( String name )
    {
        // In JUnit 3 this name selects the test method that this instance runs.
        super( name );
    }

    @Override
    protected void setUp(  )
    {
        // The superclass setup runs before the properties below are set, and tearDown undoes the
        // two steps in reverse order.
        super.setUp(  );

        // System properties are JVM-wide, so every test in the same run sees these values until
        // tearDown removes them. The stylesheet value is the href expected in EPSILON_BEGIN_OUT,
        // and the schemaLocation value is the file at the end of xsi:schemaLocation in
        // INTERCHANGE_BEGIN_OUT.
        System.setProperty( "Int.ecb.gesmescb.xml.CaseStudyXMLWriter.stylesheet",
                            "csxml.xsl" );
        System.setProperty( "Int.ecb.gesmescb.xml.CaseStudyXMLWriter.schemaLocation",
                            "csxml.xsd" );
    }

    @Override
    protected void tearDown(  )
    {
        // Both keys are removed rather than reset, so any value they held before setUp is lost,
        // not restored. Later tests in the same JVM see neither key.
        System.getProperties(  )
              .remove( "Int.ecb.gesmescb.xml.CaseStudyXMLWriter.schemaLocation" );
        System.getProperties(  )
              .remove( "Int.ecb.gesmescb.xml.CaseStudyXMLWriter.stylesheet" );

        // The superclass teardown runs last, mirroring setUp, where the superclass setup runs
        // first.
        super.tearDown(  );
    }

    protected String getClassName(  )
    {
        // Fully qualified name of the writer under test, which is also the prefix of both property
        // keys set in setUp.
        return "Int.ecb.gesmescb.xml.CaseStudyXMLWriter";
    }

    protected XMLWriter factory(  ) throws IOException
    {
        // Returns a new instance on each call, so one test's writes start from a fresh writer.
        return new CaseStudyXMLWriter( "" );
    }

    /**
     * Cached Class of this test. It is filled on first use by suite or main, so either entry point
     * may run first and the lookup happens only while the field is still null.
     */
    static Class testClass;

    public static Test suite(  )
    {
        // The conditional both tests testClass and assigns it. TestSuite(Class) then collects the
        // public methods whose names start with "test", including the five declared in this class.
        TestSuite suite =
            new TestSuite( ( testClass == null )
                           ? ( testClass = classForName( "Int.ecb.gesmescb.xml.CaseStudyXMLWriterTest" ) )
                           : testClass );
        return suite;
    }

    public static void main( String[] arg )
    {
        // Same lazy lookup as in suite. Only the class name is needed, because TestRunner.main
        // loads and runs the named class in the text runner.
        String[] testCaseName =
        {
            ( ( testClass == null )
              ? ( testClass = classForName( "Int.ecb.gesmescb.xml.CaseStudyXMLWriterTest" ) )
              : testClass ).getName(  )
        };

        TestRunner.main( testCaseName );
    }

    // =========================================================================
    // JUnit Extension
    // =========================================================================

    public XMLWriter streamFactory(  )
    {
        return null;
    }

    // =========================================================================
    // Tests
    // =========================================================================

    public void testInterchangeBegin(  ) throws Exception
    {
        // Nothing is written between the interchange start and end, so the expected text has a
        // header but no message body.
        writeTempFile( new Object[] { INTERCHANGE_BEGIN, INTERCHANGE_END } );

        // EPSILON_BEGIN_OUT is the prolog expected at the start of every document in this class.
        // Its second comment line is given as the !WILDCARD! marker rather than as literal text.
        assertEqualsLinewise( new StringBuffer(  ).append( EPSILON_BEGIN_OUT )
                                                  .append( INTERCHANGE_BEGIN_OUT )
                                                  .append( INTERCHANGE_END_OUT )
                                                  .toString(  ),
                              readTempFile(  ) );
    }

    /**
     * A message with no series still closes with a Data element: the expected text is the bare
     * "<Data/>" line between MESSAGE_BEGIN_OUT and the empty MESSAGE_END_OUT.
     */
    public void testMessageBegin(  ) throws Exception
    {
        // No INTERCHANGE_BEGIN is written here, so the expected text has no SDMXTimeSeries root or
        // Header after the prolog.
        writeTempFile( new Object[] { MESSAGE_BEGIN, MESSAGE_END } );

        assertEqualsLinewise( new StringBuffer(  ).append( EPSILON_BEGIN_OUT )
                                                  .append( MESSAGE_BEGIN_OUT )
                                                  .append( "<Data/>" )
                                                  .append( NEW_LINE )
                                                  .append( MESSAGE_END_OUT )
                                                  .toString(  ),
                              readTempFile(  ) );
    }

    /**
     * The events arrive as code list, concept, then key family, but the expected output groups
     * them as KeyFamilies, CodeLists, then ConceptList, each inside its own container under
     * StructureDefinition.
     */
    public void testStructure(  ) throws Exception
    {
        writeTempFile( new Object[]
                       {
                           STRUCTURE_MESSAGE_BEGIN, CODE_LIST, CONCEPT,
                           KEY_FAMILY, MESSAGE_END
                       } );

        // moreIndent with 1 shifts a block one level deeper, and the calls nest. The KeyFamily
        // line of KEY_FAMILY_OUT, written with no leading tab, is expected with two tabs: one from
        // the KeyFamilies container and one from StructureDefinition. STRUCTURE_MESSAGE_BEGIN_OUT
        // and MESSAGE_END_OUT add nothing.
        assertEqualsLinewise( new StringBuffer(  ).append( EPSILON_BEGIN_OUT )
                                                  .append( STRUCTURE_MESSAGE_BEGIN_OUT )
                                                  .append( "<StructureDefinition>" )
                                                  .append( NEW_LINE )
                                                  .append( moreIndent( new StringBuffer(   )
                                                                           .append( "<KeyFamilies>" )
                                                                           .append( NEW_LINE )
                                                                           .append( moreIndent( KEY_FAMILY_OUT,
                                                                                                1 ) )
                                                                           .append( "</KeyFamilies>" )
                                                                           .append( NEW_LINE )
                                                                           .append( "<CodeLists>" )
                                                                           .append( NEW_LINE )
                                                                           .append( moreIndent( CODE_LIST_OUT,
                                                                                                1 ) )
                                                                           .append( "</CodeLists>" )
                                                                           .append( NEW_LINE )
                                                                           .append( "<ConceptList>" )
                                                                           .append( NEW_LINE )
                                                                           .append( moreIndent( CONCEPT_OUT,
                                                                                                1 ) )
                                                                           .append( "</ConceptList>" )
                                                                           .append( NEW_LINE )
                                                                           .toString(  ),
                                                                       1 ) )
                                                  .append( "</StructureDefinition>" )
                                                  .append( NEW_LINE )
                                                  .append( MESSAGE_END_OUT )
                                                  .toString(  ),
                              readTempFile(  ) );
    }

    /**
     * The four attribute events come after SERIES1, yet DATA1_OUT places the data set attribute
     * ahead of KeyRef and the series attribute ahead of its Key. The expected text for the series
     * therefore depends on events written after it.
     */
    public void testData(  ) throws Exception
    {
        writeTempFile( new Object[]
                       {
                           MESSAGE_BEGIN, SERIES1, DS_ATT, SG_ATT, TS_ATT,
                           OBS_ATT, MESSAGE_END
                       } );

        // Expected text is the prolog, then the KFSUMPF reference block, then the full Data
        // element; MESSAGE_END_OUT adds nothing after it.
        assertEqualsLinewise( new StringBuffer(  ).append( EPSILON_BEGIN_OUT )
                                                  .append( MESSAGE_BEGIN_OUT )
                                                  .append( DATA1_OUT )
                                                  .append( MESSAGE_END_OUT )
                                                  .toString(  ),
                              readTempFile(  ) );
    }

    public void testEmptySeries(  ) throws Exception
    {
        // SERIES2 yields only DATA2_OUT, so the expected text matches testMessageBegin line for
        // line.
        writeTempFile( new Object[] { MESSAGE_BEGIN, SERIES2, MESSAGE_END } );

        assertEqualsLinewise( new StringBuffer(  ).append( EPSILON_BEGIN_OUT )
                                                  .append( MESSAGE_BEGIN_OUT )
                                                  .append( DATA2_OUT )
                                                  .append( MESSAGE_END_OUT )
                                                  .toString(  ),
                              readTempFile(  ) );
    }

    // =========================================================================
    // Utility Methods
    // =========================================================================

    static Class classForName( String className )
    {
        try
        {
            // Loads the class by its fully qualified name.
            return Class.forName( className );
        }
        catch ( ClassNotFoundException e )
        {
            // The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError with
            // the same message. suite and main can therefore call this without a throws clause,
            // and a missing class ends the run with an Error.
            throw new NoClassDefFoundError( e.getMessage(  ) );
        }
    }
}
