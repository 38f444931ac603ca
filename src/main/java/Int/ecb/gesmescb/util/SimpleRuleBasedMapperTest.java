/*
 * Tests SimpleRuleBasedMapper, which takes a stream of message events and rewrites the dotted keys
 * of time series and attributes according to rules read from system properties or added with
 * addRule. Each test sets the rule properties, builds a fresh mapper, attaches a
 * TestEventListener, feeds fixtures through handle and then checks the last event the listener
 * received and how many it received. Rules have the form left.(match).right->replacement, where
 * the parenthesised part is replaced and `*` works as a wildcard. Other tests call the static
 * helpers createStatus, computeStatus and concatStatus directly, checking how a per-dimension list
 * of ORIGINAL or REPLACED markers grows or shrinks as a key is rewritten. setUp and tearDown reset
 * the shared system properties around each test so that no test's rules carry over into the next.
 */
package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventListener;

import java.util.ArrayList;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * A JUnit 3 test case: every public no-argument method whose name starts with "test" is run, with
 * setUp before it and tearDown after it.
 */
public class
   SimpleRuleBasedMapperTest
extends
   TestCase
{
    /**
     * Start-of-message event. The tests expect the mapper to forward it as the very same instance.
     */
    private
        final
      MessageBegin messageBegin
   = new MessageBegin( "MREF0001",
                       "4F0",
                       "4F0",
                       "ECB",
                       "74",
                       "De subject",
                       new Contact[0],
                       "DSI",
                       "7",
                       "",
                       "",
                       "",
                       "KEY_FAMILY"
                     );

    protected
      final
   Attribute attributeABC
   = new Attribute( "A.B.C", "200109200110", "710", "TEST_ATT", "0" );

    /**
     * Attribute whose key has an empty first dimension. It shows that a key like ".B.C" still
     * counts as three dimensions during the status checks.
     */
    protected
      final
   Attribute attribute_BC
   = new Attribute( ".B.C", "200109200110", "710", "TEST_ATT", "0" );

    protected
      final
   Attribute attributeAZC
   = new Attribute( "A.Z.C", "200109200110", "710", "TEST_ATT", "0" );

    protected
      final
   Attribute attributeW
   = new Attribute( "W", "200109200110", "710", "TEST_ATT", "0" );

    private
        final
      MessageEnd messageEnd
   = new MessageEnd( "MREF0001" );

    /**
     * Input for most mapping tests. Every series fixture has the same second and third constructor
     * arguments and the same observation list and differs only in its key, so the expected result
     * of a key rewrite can be written as another fixture.
     */
    private
       final
    TimeSeries series_ABC
    = new TimeSeries( "A.B.C",
                      "19971998",
                      "702",
                      new Observation[]
                      {
                        new Observation( "1997.0", "A", "", "" ),
                        new Observation( "1998.1", "A", "", "" ),
                        Observation.EMPTY_OBSERVATION,
                        new Observation( "-", "A", "", "" ),
                      }
                    );

    private
       final
    TimeSeries series_AB00
    = new TimeSeries( "A.B.00",
                      "19971998",
                      "702",
                      new Observation[]
                      {
                        new Observation( "1997.0", "A", "", "" ),
                        new Observation( "1998.1", "A", "", "" ),
                        Observation.EMPTY_OBSERVATION,
                        new Observation( "-", "A", "", "" ),
                      }
                    );

    /**
     * Expected output after the swap rule 2,3,1 is applied to series_ABC.
     */
    private final
    TimeSeries series_BCA
    = new TimeSeries( "B.C.A",
                         "19971998",
                         "702",
                         new Observation[]
                         {
                             new Observation( "1997.0", "A", "", "" ),
                             new Observation( "1998.1", "A", "", "" ),
                             Observation.EMPTY_OBSERVATION,
                             new Observation( "-", "A", "", "" ),
                         }
    );

    private
       final
    TimeSeries series_AZC
    = new TimeSeries( "A.Z.C",
                      "19971998",
                      "702",
                      new Observation[]
                      {
                        new Observation( "1997.0", "A", "", "" ),
                        new Observation( "1998.1", "A", "", "" ),
                        Observation.EMPTY_OBSERVATION,
                        new Observation( "-", "A", "", "" ),
                      }
                    );

    /**
     * Expected output after "*.(B).C->W" rewrites the middle dimension of series_ABC.
     */
    private
       final
    TimeSeries series_AWC
    = new TimeSeries( "A.W.C",
                      "19971998",
                      "702",
                      new Observation[]
                      {
                        new Observation( "1997.0", "A", "", "" ),
                        new Observation( "1998.1", "A", "", "" ),
                        Observation.EMPTY_OBSERVATION,
                        new Observation( "-", "A", "", "" ),
                     }
    );

    /**
     * Runs before every test. allowPartialMap is set to true here rather than removed in tearDown,
     * so a test that sets it to false cannot affect the next test through that key.
     */
    protected void setUp()
    {
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.allowPartialMap", "true" );
    }

    protected void tearDown()
    {
      // Removes each rule, fastExit and swapRule property any test sets; rule indices go up to 3
      // because testRulesApply4 uses four rules. Without this, a later test's mapper would also
      // load these leftover rules.
      System.getProperties().remove( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule" );
      System.getProperties().remove( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0" );
      System.getProperties().remove( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.1" );
      System.getProperties().remove( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.2" );
      System.getProperties().remove( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.3" );
      System.getProperties().remove( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.fastExit" );
      System.getProperties().remove( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.swapRule" );
    }

    public
      SimpleRuleBasedMapperTest(String name)
    {
      super( name );
    }

    public static
      Test suite()
    {
      // selfClass is filled on first use and reused afterwards; classForName turns a missing class
      // into an Error, so no throws clause is needed here.
      return new TestSuite( selfClass != null ? selfClass
                                              : ( selfClass = classForName("Int.ecb.gesmescb.util.SimpleRuleBasedMapperTest" ) ) );
    }

    public static
      void main(String argVect[] )
    {
      // TestRunner.main expects the test class's name as its argument, so the cached Class object
      // is resolved only to read its name.
      final String[] testCaseName = {
                                      ( selfClass != null ? selfClass
                                                          : ( selfClass = classForName("Int.ecb.gesmescb.util.SimpleRuleBasedMapperTest" ) ) )
                                                          .getName()
                                    };

      TestRunner.main(testCaseName);
    }

    public void
      testMapABCToAZC()
    {
      // Only the parenthesised middle dimension is replaced, so A.B.C becomes A.Z.C while the A
      // and C context must match exactly.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "A.(B).C->Z"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( messageBegin );
      // assertSame shows that begin and end events pass through untouched, while series are
      // checked with assertEquals because a rewritten series is compared by value against a
      // fixture.
      assertSame( "messageBegin", messageBegin, listener.getLastObject() );

      mapper.handle( series_ABC );
      assertEquals( "series_AZC", series_AZC, listener.getLastObject() );

      mapper.handle( messageEnd );
      assertSame( "messageEnd", messageEnd, listener.getLastObject() );

      // One event out for each event in: begin, the mapped series and end.
      assertEquals( "size", 3, listener.size() );
    }

    public void
      testWildMapABCToAZC()
    {
      // The `*` contexts accept any first and last dimension, so the result for A.B.C is the same
      // as with the literal rule.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B).*->Z"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( messageBegin );
      assertSame( "messageBegin", messageBegin, listener.getLastObject() );

      mapper.handle( series_ABC );
      assertEquals( "series_AZC", series_AZC, listener.getLastObject() );

      mapper.handle( messageEnd );
      assertSame( "messageEnd", messageEnd, listener.getLastObject() );

      assertEquals( "size", 3, listener.size() );
    }

    public void
      testEmptyLeftContextC()
    {
      // The parenthesised part here covers the first two dimensions and the replacement has two
      // parts, so the key keeps three dimensions: A.B.C becomes A.Z.C.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "(A.B).*->A.Z"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( messageBegin );
      assertSame( "messageBegin", messageBegin, listener.getLastObject() );

      mapper.handle( series_ABC );
      assertEquals( "series_AZC", series_AZC, listener.getLastObject() );

      // A.Z.C does not match the (A.B) prefix, so it is passed on unchanged; both inputs therefore
      // leave as A.Z.C, and with begin and end that makes four events.
      mapper.handle( series_AZC );
      assertEquals( "series_AZC", series_AZC, listener.getLastObject() );

      mapper.handle( messageEnd );
      assertSame( "messageEnd", messageEnd, listener.getLastObject() );

      assertEquals( "size", 4, listener.size() );
    }

    public void
      testEmptyRightContextC()
    {
      // Here the replaced part runs to the end of the key, so there is no right context: B.C in
      // A.B.C is replaced by Z.C.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B.C)->Z.C"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( messageBegin );
      assertSame( "messageBegin", messageBegin, listener.getLastObject() );

      mapper.handle( series_ABC );
      assertEquals( "series_AZC", series_AZC, listener.getLastObject() );

      mapper.handle( messageEnd );
      assertSame( "messageEnd", messageEnd, listener.getLastObject() );

      assertEquals( "size", 3, listener.size() );
    }

    public void
      testRuleDoesNotApply()
    {
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B).C->W"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( messageBegin );
      assertSame( "messageBegin", messageBegin, listener.getLastObject() );

      // The middle dimension Z does not match B, so the series reaches the listener unchanged.
      mapper.handle( series_AZC );
      assertEquals( "series_AZC", series_AZC, listener.getLastObject() );

      mapper.handle( messageEnd );
      assertSame( "messageEnd", messageEnd, listener.getLastObject() );

      assertEquals( "size", 3, listener.size() );
    }

    public void
      test2RulesApply()
    {
    // First pass: A.B.C becomes A.W.C under this rule; the result is captured below and mapped
    // again by a second mapper.
    System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                        "*.(B).C->W"
                      );

    SimpleRuleBasedMapper mapper
    = new SimpleRuleBasedMapper();

    final TestEventListener listener
    = new TestEventListener( 10 );

    mapper.addListener( listener, true );

    mapper.handle( messageBegin );
    assertSame( "messageBegin", messageBegin, listener.getLastObject() );

    mapper.handle( series_ABC );

    TimeSeries ts = (TimeSeries)listener.getLastObject();

    System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                    "*.(W).C->B"
                  );
    // A fresh mapper is built so that it runs with the changed rule.0. Both mappers feed the same
    // listener, whose count therefore spans both.
    mapper = new SimpleRuleBasedMapper();
    mapper.addListener( listener, true );

    mapper.handle( ts );
    assertEquals( "series_ABC", series_ABC, listener.getLastObject() );

    mapper.handle( messageEnd );
    assertSame( "messageEnd", messageEnd, listener.getLastObject() );

    // Four events: begin, the A.W.C series from the first mapper, the A.B.C series from the
    // second, and end.
    assertEquals( "size", 4, listener.size() );

    }

    public void
      testRulesApply()
    {
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B).C->W"
                        );
      // With fastExit unset, rule.1 is applied to rule.0's output: A.B.C goes to A.W.C and back to
      // A.B.C, so the result equals the input.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.1",
                          "*.(W).C->B"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );
      mapper.handle( series_ABC );
      assertEquals( "series_ABC", series_ABC, listener.getLastObject() );

      mapper.handle( messageEnd );
      assertSame( "messageEnd", messageEnd, listener.getLastObject() );

      // No begin event is sent in this test, so only the series and the end event are counted.
      assertEquals( "size", 2, listener.size() );
    }

    public void
      testRulesApply4()
    {
      // Trace of the chain: rule.0 turns A.B.C into A.W.C; rule.1 needs an X in the middle and is
      // skipped; rule.2 turns A.W.C into the four-part A.Z.Z.C; rule.3 replaces the leading A.Z
      // with A, giving A.Z.C.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B).C->W"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.1",
                          "*.(X).C->A.B.C.D.E.F"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.2",
                          "*.(W).C->Z.Z"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.3",
                          "(A.Z).*.*->A"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );
      mapper.handle( series_ABC );
      assertEquals( "series_AZC", series_AZC, listener.getLastObject() );

      assertEquals( "size", 1, listener.size() );
    }

    public void
      testBlockingOfPartialMaps()
    {
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B).C->W"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.1",
                          "(A.Z).*.*->A"
                        );
      // Set after setUp, so partial maps are disabled for this test only.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.allowPartialMap",
                          "false"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      // rule.0 changes only the middle dimension (A.W.C), and rule.1 does not match because it
      // needs A.Z in front. With partial maps disabled, the test expects this partly rewritten
      // series to produce no event at all.
      mapper.handle( series_ABC );
      assertEquals( "series_AZC",
                    null,
                    listener.getLastObject()
                  );

      assertEquals( "size", 0, listener.size() );
    }

    public void
      testFastExit()
    {
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B).C->W"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.allowPartialMap",
                          "true"
                        );
      // With fastExit on, the mapper is expected to stop after the first rule that applies. A.B.C
      // becomes A.W.C, and rule.1 (W to Z.Z) is never reached even though it would match. All
      // properties are read when the mapper is built, so setting rule.1 after fastExit makes no
      // difference.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.fastExit",
                          "true"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.1",
                          "*.(W).C->Z.Z"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( series_ABC );
      assertEquals( "series_AWC",
                    series_AWC,
                    listener.getLastObject()
                  );

      assertEquals( "size", 1, listener.size() );
    }

    public void
      testRemapToSelf()
    {
      // Empty parentheses on the right-hand side keep the matched text as it is: B stays B. So
      // rule.1, which needs a W, does not match, and A.B.C comes out unchanged.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "*.(B).C->()"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.allowPartialMap",
                          "true"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.fastExit",
                          "false"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.1",
                          "*.(W).C->Z.Z"
                        );
      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( series_ABC );
      assertEquals( "series_ABC",
                    series_ABC,
                    listener.getLastObject()
                  );

      assertEquals( "size", 1, listener.size() );
    }

    public void
      testStatusWhenRemapToSelf()
    {
      // Each rule remaps one dimension to itself, so together they cover all three dimensions.
      // Even with partial maps disabled, the attribute, whose first dimension is empty, is still
      // expected to be emitted unchanged.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.0",
                          "(*).*.*->()"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.1",
                          "*.(*).*->()"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.rule.2",
                          "*.*.(*)->()"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.allowPartialMap",
                          "false"
                        );
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.fastExit",
                          "false"
                        );
      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      mapper.handle( attribute_BC );
      assertEquals( "attribute_BC",
                    attribute_BC,
                    listener.getLastObject()
                  );

      assertEquals( "size", 1, listener.size() );
    }

    public void
      testStatusAloneWhenRemapToSelf()
    {
      ArrayList status = new ArrayList();

      // Three ORIGINAL entries stand for the three dimensions of ".B.C" before the self-remap of
      // its middle part.
      status.add( SimpleRuleBasedMapper.ORIGINAL );
      status.add( SimpleRuleBasedMapper.ORIGINAL );
      status.add( SimpleRuleBasedMapper.ORIGINAL );

      //simulate : (.).C->()
      SimpleRuleBasedMapper.computeStatus( status, ".", ".C", "B" );

      // Only the middle entry is expected to switch to REPLACED; the list keeps its length of
      // three.
      assertEquals( "dimensionality", 3, status.size() );
      assertEquals( "first elem", SimpleRuleBasedMapper.ORIGINAL, status.get(0) );
      assertEquals( "2ndt elem", SimpleRuleBasedMapper.REPLACED, status.get(1) );
      assertEquals( "3rd elem", SimpleRuleBasedMapper.ORIGINAL, status.get(2) );
    }

    public void
      testConcatStatusAloneWhenRemapToSelf()
    {
      ArrayList leftStatus = new ArrayList();
      leftStatus.add( SimpleRuleBasedMapper.ORIGINAL );
      leftStatus.add( SimpleRuleBasedMapper.ORIGINAL );

      ArrayList replacementStatus = new ArrayList();
      replacementStatus.add( SimpleRuleBasedMapper.REPLACED );

      ArrayList rightStatus = new ArrayList();
      rightStatus.add( SimpleRuleBasedMapper.ORIGINAL );
      rightStatus.add( SimpleRuleBasedMapper.ORIGINAL );

      // Left context "." joined with "B" gives ".B", which still has two dot-separated parts. So
      // the list is expected to stay at two entries, the boundary dimension taking the
      // replacement's marker.
      SimpleRuleBasedMapper.concatStatus( ".",
                                          leftStatus,
                                          "B",
                                          replacementStatus
                                        );
      assertEquals( "result status is 2", 2, leftStatus.size() );

      // ".B" joined with ".C" gives ".B.C", three parts. The right list's leading entry belongs to
      // the shared boundary dimension, so 2 + 2 entries become 3.
      SimpleRuleBasedMapper.concatStatus( ".B",
                                          leftStatus,
                                          ".C",
                                          rightStatus
                                        );

      assertEquals( "dimensionality", 3, leftStatus.size() );
      assertEquals( "first elem", SimpleRuleBasedMapper.ORIGINAL, leftStatus.get(0) );
      assertEquals( "2ndt elem", SimpleRuleBasedMapper.REPLACED, leftStatus.get(1) );
      assertEquals( "3rd elem", SimpleRuleBasedMapper.ORIGINAL, leftStatus.get(2) );
    }

    public void
      testSwap()
    {
      // Each number names the source dimension for that output position: position 1 takes old
      // dimension 2 (B), position 2 takes old 3 (C) and position 3 takes old 1 (A), so A.B.C
      // becomes B.C.A.
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.swapRule",
                          "2,3,1"
                        );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );
      mapper.handle( series_ABC );
      assertEquals( "swapping series_ABC",
                    series_BCA,
                    listener.getLastObject()
                  );

      assertEquals( "size", 1, listener.size() );
    }

    public void
      testAddSwaprule()
    {
      System.setProperty( "Int.ecb.gesmescb.util.SimpleRuleBasedMapper.fastExit", "false" );

      SimpleRuleBasedMapper mapper
      = new SimpleRuleBasedMapper();

      // Rules added with addRule are applied in the order added. The swap first gives B.C.A, then
      // the second rule matches that whole key and rewrites it to A.W.C; fastExit is off so the
      // second rule is reached.
      mapper.addRule( "swap 2,3,1" );
      mapper.addRule( "(B.C.A)->A.W.C" );

      final TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );
      mapper.handle( series_ABC );
      assertEquals( "swapping and add rules",
                    series_AWC,
                    listener.getLastObject()
                  );

      assertEquals( "size", 1, listener.size() );
    }

      public void
        testComputeStatus()
      {
        // simulate A.B -> A

        ArrayList status = SimpleRuleBasedMapper.createStatus( "A.B", SimpleRuleBasedMapper.REPLACED );
        // The assert further down shows that createStatus gives one entry per dot-separated part,
        // so "A.B" yields two REPLACED entries; this adds an ORIGINAL for a third dimension.
        status.add( SimpleRuleBasedMapper.ORIGINAL );

        // Simulates three dimensions collapsing to two. The list is expected to shrink to two
        // entries, and the trailing ORIGINAL marker is expected to stay last.
        SimpleRuleBasedMapper.computeStatus( status, "A", ".C", "" );

        int dim = status.size();
        assertEquals( "status should have 2 elements", 2, dim );

        Integer lastStatus = (Integer)status.get( 1 );
        assertEquals( "last elem should be original...",
                      SimpleRuleBasedMapper.ORIGINAL,
                      lastStatus
                    );

        //simulate M.AT.S.todelete.ESI.000.TT -> M.AT.S.todelete.ESI.000.TT.M

        status = SimpleRuleBasedMapper.createStatus( "M.AT.S.todelete.ESI.000.TT", SimpleRuleBasedMapper.REPLACED );
        // The seven-part key gives seven REPLACED entries, and this adds an eighth, ORIGINAL one.
        status.add( SimpleRuleBasedMapper.ORIGINAL );

        dim = status.size();
        assertEquals( "status should have 8 elements", 8, dim );

        // The expected result has seven entries, the surviving trailing ORIGINAL included, one
        // fewer than the eight going in.
        SimpleRuleBasedMapper.computeStatus( status, "M.AT.S.todelete", "ESI.000.TT.M", "" );

        dim = status.size();
        assertEquals( "status should have 7 elements", 7, dim );

        lastStatus = (Integer)status.get( 6 );
        assertEquals( "last elem should be original...",
                      SimpleRuleBasedMapper.ORIGINAL,
                      lastStatus
                    );
    }

    public void
      testConcatStatus()
    {
      String leftContext;
      String rightContext;

      // Four entries match the four dot-separated parts of leftContext "q.se.bpm.fcc12".
      ArrayList LStatus = new ArrayList();
      LStatus.add( SimpleRuleBasedMapper.REPLACED );
      LStatus.add( SimpleRuleBasedMapper.REPLACED );
      LStatus.add( SimpleRuleBasedMapper.REPLACED );
      LStatus.add( SimpleRuleBasedMapper.ORIGINAL );
      leftContext  =  "q.se.bpm.fcc12";

      ArrayList RStatus = new ArrayList();
      rightContext   = "";
      // An empty right context with an empty list adds nothing: the left list stays at four
      // entries and the right list stays empty.
      SimpleRuleBasedMapper.concatStatus( leftContext, LStatus, rightContext, RStatus );

      assertEquals( "new Status", LStatus.size(), 4 );
      assertEquals( "1.dim1", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 0 ) );
      assertEquals( "1.dim2", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 1 ) );
      assertEquals( "1.dim3", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 2 ) );
      assertEquals( "1.dim4", SimpleRuleBasedMapper.ORIGINAL, (Integer)LStatus.get( 3 ) );
      assertEquals( "1. R Status", 0, RStatus.size() );

      RStatus.add( SimpleRuleBasedMapper.ORIGINAL );
      RStatus.add( SimpleRuleBasedMapper.REPLACED );
      RStatus.add( SimpleRuleBasedMapper.REPLACED  );
      RStatus.add( SimpleRuleBasedMapper.REPLACED  );

      // ".n.4.000" has four parts, the first of them empty, and its leading ORIGINAL entry merges
      // with left dimension 4. So the list grows by three to seven, with dimension 4 staying
      // ORIGINAL and the last three REPLACED.
      rightContext = ".n.4.000";
      SimpleRuleBasedMapper.concatStatus( leftContext, LStatus, rightContext, RStatus );

      assertEquals( "new Status", LStatus.size(), 7 );
      assertEquals( "2.dim1", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 0 ) );
      assertEquals( "2.dim2", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 1 ) );
      assertEquals( "2.dim3", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 2 ) );
      assertEquals( "2.dim4", SimpleRuleBasedMapper.ORIGINAL, (Integer)LStatus.get( 3 ) );
      assertEquals( "2.dim5", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 4 ) );
      assertEquals( "2.dim6", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 5 ) );
      assertEquals( "2.dim7", SimpleRuleBasedMapper.REPLACED, (Integer)LStatus.get( 6 ) );

    }

    public void
      testSimulateReplaceWithinLastDim()
    {
      // Status for the three dimensions of A.B.C, all ORIGINAL before any rewrite.
      ArrayList status = SimpleRuleBasedMapper.createStatus( "A.B.C", SimpleRuleBasedMapper.ORIGINAL );

      //simulate : .CC)->.00 give status(worst case):(rN,rN,rN)->rO no change status(worst case)
      SimpleRuleBasedMapper.computeStatus( status, "AA.BB.CC", "", ".00" );

      // The appended ".00" adds a new fourth dimension, which is expected to be marked REPLACED,
      // taking the list from three entries to four.
      assertEquals( "status should have 4 elements", 4, status.size() );

      Integer finalStatus = (Integer)status.get( 3 );
      assertEquals( "last elem should be new...", SimpleRuleBasedMapper.REPLACED, finalStatus );
    }

    public void
      testdoReplaceWithinLastDim()
    {
      SimpleRuleBasedMapper mapper = new SimpleRuleBasedMapper();

      // COW* matches COWO in the third dimension. The empty parentheses at the end of the key
      // select nothing, so the replacement ".00" is appended as an extra dimension after DOWO.
      mapper.addRule( "*.*.COW*.*()->.00" );

      TestEventListener listener
      = new TestEventListener( 10 );

      mapper.addListener( listener, true );

      // Built locally rather than as a field because it has a four-part key and its own
      // observations.
      final TimeSeries series_COW
      = new TimeSeries( "AOWO.BOWO.COWO.DOWO",
                              "19971998",
                              "702",
                              new Observation[]
                              {
                                  new Observation( "-", "A", "", "" ),
                                  new Observation( "-", "A", "", "" ),
                              }
      );

      // Expected result: the input key with a fifth dimension "00" appended, everything else
      // unchanged.
      final TimeSeries expected
      = new TimeSeries( "AOWO.BOWO.COWO.DOWO.00",
                        "19971998",
                        "702",
                        new Observation[]
                        {
                          new Observation( "-", "A", "", "" ),
                          new Observation( "-", "A", "", "" ),
                        }
                    );

      mapper.handle( series_COW );
      assertEquals( "size", 1, listener.size() );

      assertEquals( "series_COW",
                    expected,
                    listener.getLastObject()
                  );
    }

    /**
     * Wraps Class.forName so that the checked ClassNotFoundException becomes an unchecked
     * NoClassDefFoundError, which lets suite() and main() call it inside expressions.
     */
    static
       Class classForName(final String className)
       throws NoClassDefFoundError
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Cached Class object for this test class. It stays null until suite() or main() first
     * resolves it.
     */
    static Class selfClass;
}
