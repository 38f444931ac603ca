/*
 * Checks that EDIFACTUnlimitedWriter turns a fixed sequence of event objects into exact EDIFACT
 * text. Each event constant is paired with the segment text it should produce, and testInput and
 * testOutput join these pairs in the same order. setUp makes a temporary output file and feeds
 * message 1 and the SIS_FOOB key family to the metabase. outputTest then sends the events to the
 * metabase and the writer, closes the writer, and compares the file with the expected text one
 * segment at a time using readSegment. testUnlimitedCB switches the format through a system
 * property whose name comes from the writer's class and the writer name "Zampano".
 */
package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.ContactChannel;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.Observation;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.TestEventSource;
import Int.ecb.gesmescb.metabase.Metabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests the EDIFACT unlimited writer.
 */
public class EDIFACTUnlimitedWriterTest extends TestCase {
    
    protected final static Date versionDate;
    static {
        Calendar stamp = Calendar.getInstance();
        // After clear() every calendar field is unset, so getTime gives the same fixed instant on
        // every run; the metadata built with it therefore does not vary with the current time.
        stamp.clear();
        versionDate = stamp.getTime();
    }

    // Events
    protected final static InterchangeBegin INTERCHANGE_BEGIN =
        new InterchangeBegin("IREF000215", "4F0", "ZZZ", "001201:1410", true);
    /**
     * The UNA service string advice comes before UNB, and "GESMES/TS" is the format element that
     * testUnlimitedCB expects to become "GESMES/CB".
     */
    protected final static String INTERCHANGE_BEGIN_OUT =
        "UNA:+.? '\nUNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/TS++++1'\n";
        
	/**
	 * Two contacts with three channels in all; the expected text puts the COM segments for each
	 * contact's channels, in array order, right after that contact's CTA.
	 */
	protected final static MessageBegin MESSAGE_BEGIN_1 =
        new MessageBegin("MREF000001", "4F0", "ZZZ", "ECB", "73", "Test metadata",
                                    new Contact[] {
                                        new Contact("CP", "SIS", "Obelix", new ContactChannel[] {
                                            new ContactChannel("EM", "person@mail.example"),
                                            new ContactChannel("TE", "003"),
                                        }),
                                        new Contact("CE", "SIS", "Majestix", new ContactChannel[] {
                                            new ContactChannel("FX", "0002"),
                                        })
                                    } );
    /**
     * The NAD segments come out as Z02 (the fourth constructor argument), then MR (the third),
     * then MS (the second), which is not the order of the constructor arguments.
     */
    protected final static String MESSAGE_BEGIN_1_OUT =
        "UNH+MREF000001+GESMES:2:1:E6'\nBGM+73'\nNAD+Z02+ECB'\nNAD+MR+ZZZ'\nNAD+MS+4F0'\nIDE+10+Test metadata'\nCTA+CP+SIS:Obelix'\nCOM+person@mail.example:EM'\nCOM+003:TE'\nCTA+CE+SIS:Majestix'\nCOM+0002:FX'\n";                                   
    /**
     * Codes and descriptions are matched by index, so "EPS" has an empty description.
     */
    protected final static CodeList CL_OBJ =
        new CodeList("CL_OBJ", "Test codes", "", versionDate,
                          new String[] { "EPS", "HOX", "SOX", "OBI", "NOX" },
                          new String[] { "", "Hoax", "Smelly ObjeX", "German drink", "Latin night" });
    protected final static CodeList CL_CONF =
        new CodeList("CL_CONF", "Further test codes", "", versionDate,
                          new String[] { "N", "C", "S", "T", "U" },
                          new String[] { "Not classified", "Confidential", "Secret", "Top secret", "So secret that unknown" });
    /**
     * Each code gives CDV followed by FTX+ACM; for "EPS", whose description is empty, FTX+ACM has
     * no text elements. Line breaks are only for reading, because readSegment skips control
     * characters.
     */
    protected final static String CL_OBJ_OUT =
        "VLI+CL_OBJ+++Test codes'\nCDV+EPS'FTX+ACM'\nCDV+HOX'FTX+ACM+++Hoax'\nCDV+SOX'FTX+ACM+++Smelly ObjeX'\nCDV+OBI'FTX+ACM+++German drink'\nCDV+NOX'FTX+ACM+++Latin night'\n";
    protected final static String CL_CONF_OUT =
        "VLI+CL_CONF+++Further test codes'\nCDV+N'FTX+ACM+++Not classified'\nCDV+C'FTX+ACM+++Confidential'\nCDV+S'FTX+ACM+++Secret'\nCDV+T'FTX+ACM+++Top secret'\nCDV+U'FTX+ACM+++So secret that unknown'\n";
    /**
     * The empty description of SECRECY gives a bare FTX+ACM, while INSANITY carries its text after
     * "+++".
     */
    protected final static String SECRECY_OUT =
            "STC+SECRECY'FTX+ACM'\n";
    protected final static String INSANITY_OUT =
            "STC+INSANITY'FTX+ACM+++The degree of'\n";
    protected final static StatisticalConcept SECRECY =
            new StatisticalConcept("SECRECY", "", "", versionDate);
    protected final static StatisticalConcept INSANITY =
                new StatisticalConcept("INSANITY", "The degree of", "", versionDate);
    /**
     * Eight components have a position as their third argument, and seven Z09 components have
     * none. The fifth and sixth arguments are minimum and maximum occurrence, and the last is the
     * code list, which may be empty.
     */
    protected final static KeyFamily SIS_FOOB =
        new KeyFamily("SIS_FOOB", "Secret Intelligence Service: Foobar stuff", "", versionDate, new KeyFamilyComponent[] {
                new KeyFamilyComponent("WHO",           "4",  "1",   "AN3",  "",  "",  "CL_OBJ"),
                new KeyFamilyComponent("SECURITY",      "4",  "2",   "AN1",  "",  "",  "CL_CONF"),
                new KeyFamilyComponent("TIME_PERIOD",   "1",  "3",   "AN..35", "", "",  ""),
                new KeyFamilyComponent("TIME_FORMAT",   "1",  "4",   "AN3",  "",  "",  ""),
                new KeyFamilyComponent("OBS_VALUE",     "3",  "5",   "AN..15", "", "",  ""),
                new KeyFamilyComponent("OBS_STATUS",    "3",  "6",   "AN1",  "2", "5", "CL_OBS_STATUS"),
                new KeyFamilyComponent("OBS_CONF",      "3",  "7",   "AN1",  "1", "5", "CL_OBS_CONF"),
                new KeyFamilyComponent("OBS_PRE_BREAK", "3",  "8",   "AN..15", "1", "5", ""),
                new KeyFamilyComponent("STUS",    "Z09",   "",    "AN..70", "1", "1", "CL_UNIT"),
                new KeyFamilyComponent("SLUS",    "Z09",   "",    "AN..12", "1", "1", ""),
                new KeyFamilyComponent("XCUS",    "Z09",   "",    "AN..70", "2", "4", "CL_UNIT"),
                new KeyFamilyComponent("APPETITE",    "Z09",  "",   "AN..1050", "2", "9", ""),
                new KeyFamilyComponent("MARIA",    "Z09",   "",    "AN..1750", "1", "9", ""),
                new KeyFamilyComponent("BANANA",    "Z09",   "",   "AN..170", "1", "9", "CL_UNIT"),
                new KeyFamilyComponent("COMMENT",   "Z09",   "",   "AN..100", "1", "5", "")
            });
    /**
     * In the description, ':' is escaped as "?:". In this default format WHO is written as
     * "SCD+13", although its second argument is "4". Only positioned components get "++++:n".
     * "ATT+3+35" and "ATT+3+32" appear only when the occurrence arguments are non-empty, and IDE+1
     * appears only when a code list is given. The Z09 components follow an order set by this
     * string, not by the array. The "\n" inside "CL_OBS\n_STATUS" is dropped by readSegment before
     * comparing.
     */
    protected final static String SIS_FOOB_OUT =
        "ASI+SIS_FOOB'FTX+ACM+++Secret Intelligence Service?: Foobar stuff'\nSCD+13+WHO++++:1'ATT+3+5+:::AN3'IDE+1+CL_OBJ'\nSCD+4+SECURITY++++:2'ATT+3+5+:::AN1'IDE+1+CL_CONF'\nSCD+1+TIME_PERIOD++++:3'ATT+3+5+:::AN..35'\nSCD+1+TIME_FORMAT++++:4'ATT+3+5+:::AN3'\nSCD+3+OBS_VALUE++++:5'ATT+3+5+:::AN..15'\nSCD+3+OBS_STATUS++++:6'ATT+3+5+:::AN1'ATT+3+35+2:USS'ATT+3+32+5:ALV'IDE+1+CL_OBS\n_STATUS'\nSCD+3+OBS_CONF++++:7'ATT+3+5+:::AN1'ATT+3+35+1:USS'ATT+3+32+5:ALV'IDE+1+CL_OBS_C\nONF'\nSCD+3+OBS_PRE_BREAK++++:8'ATT+3+5+:::AN..15'ATT+3+35+1:USS'ATT+3+32+5:ALV'\nSCD+Z09+COMMENT'ATT+3+5+:::AN..100'ATT+3+35+1:USS'ATT+3+32+5:ALV'\nSCD+Z09+XCUS'ATT+3+5+:::AN..70'ATT+3+35+2:USS'ATT+3+32+4:ALV'IDE+1+CL_UNIT'\nSCD+Z09+APPETITE'ATT+3+5+:::AN..1050'ATT+3+35+2:USS'ATT+3+32+9:ALV'\nSCD+Z09+BANANA'ATT+3+5+:::AN..170'ATT+3+35+1:USS'ATT+3+32+9:ALV'IDE+1+CL_UNIT'\nSCD+Z09+MARIA'ATT+3+5+:::AN..1750'ATT+3+35+1:USS'ATT+3+32+9:ALV'\nSCD+Z09+SLUS'ATT+3+5+:::AN..12'ATT+3+35+1:USS'ATT+3+32+1:ALV'\nSCD+Z09+STUS'ATT+3+5+:::AN..70'ATT+3+35+1:USS'ATT+3+32+1:ALV'IDE+1+CL_UNIT'\n";
    protected final static MessageEnd MESSAGE_END_1 =
        new MessageEnd("MREF000001");
    /**
     * UNT carries the message's segment count, with UNH and UNT included.
     */
    protected final static String MESSAGE_END_1_OUT =
        "UNT+97+MREF000001'\n";
    
    /**
     * The contact has no channels, so only CTA is expected. The empty fields after "200008091923"
     * give no DTM+Z02 segment; compare message 3.
     */
    protected final static MessageBegin MESSAGE_BEGIN_2 =
        new MessageBegin("MREF000002", "4F0", "BIS", "ECB", "74", "Test data",
                                    new Contact[] {
                                        new Contact("CC", "SIS", "Troubadix", new ContactChannel[0])
                                    },
                                    "FOO_BAROON", "7", "200008091923", "",
                                    "", "SIS_FOOB" );
    /**
     * The timestamp becomes DTM+242 with qualifier 203, and two GIS segments close the message
     * header.
     */
    protected final static String MESSAGE_BEGIN_2_OUT =
        "UNH+MREF000002+GESMES:2:1:E6'\nBGM+74'\nNAD+Z02+ECB'\nNAD+MR+BIS'\nNAD+MS+4F0'\nIDE+10+Test data'\nCTA+CC+SIS:Troubadix'\nDSI+FOO_BAROON'\nSTS+3+7'\nDTM+242:200008091923:203'\nIDE+5+SIS_FOOB'\nGIS+AR3'\nGIS+1:::-'\n";
    
    /**
     * The series key "HOX.S" is split at the dot into colon-separated ARR components. Period,
     * format and then the observation fields follow.
     */
    protected final static TimeSeries HOX_S =
        new TimeSeries("HOX.S", "2001", "602",
                            new Observation[] {
                                new Observation("13.6", "S", "C", "")
                            });
    protected final static TimeSeries SOX_S =
        new TimeSeries("SOX.S", "20102013", "702",
                            new Observation[] {
                                new Observation("13.6", "S", "N", ""),
                                new Observation("13.5", "A", "", ""),
                                new Observation("1", "A", "C", "13"),
                                new Observation("1.2", "C", "", "")
                            });
    protected final static TimeSeries SOX_N =
        new TimeSeries("SOX.N", "20102019", "702",
                            new Observation[] {
                                new Observation("13.6", "S", "N", ""),
                                new Observation("", "", "", ""),
                                new Observation("", "", "", ""),
                                new Observation("", "", "", ""),
                                new Observation("", "", "", ""),
                                new Observation("", "", "", ""),
                                new Observation("", "", "", ""),
                                new Observation("13.5", "A", "", ""),
                                new Observation("1", "A", "C", "13"),
                                new Observation("1.2", "C", "", "")
                            });
    protected final static String HOX_S_OUT =
        "ARR++HOX:S:2001:602:13.6:S:C'\n";
    /**
     * Observations are separated by '+', and trailing empty parts of an observation are dropped:
     * ("13.5","A","","") is written as "13.5:A".
     */
    protected final static String SOX_S_OUT =
        "ARR++SOX:S:20102013:702:13.6:S:N+13.5:A+1:A:C:13+1.2:C'\n";
    /**
     * Six all-empty observations each become an empty element, so seven '+' signs separate
     * "13.6:S:N" from "13.5:A".
     */
    protected final static String SOX_N_OUT =
        "ARR++SOX:N:20102019:702:13.6:S:N+++++++13.5:A+1:A:C:13+1.2:C'\n";
        
    /**
     * The first argument is the attachment key and the next two are period and format. An empty
     * key attaches STUS at the level written as "REL+Z01+1" with "ARR+0".
     */
    protected final static Attribute STUS =
    	new Attribute("", "", "", "STUS", "RUHR");
    protected final static Attribute SLUS =
        new Attribute("", "", "", "SLUS", "Kulimuliluli");
    protected final static Attribute XCUS =
        new Attribute("NOX.C", "", "", "XCUS", "XANA");
    /**
     * This long free text checks how the writer cuts text into FTX elements and segments. In
     * ATT_1_OUT the first element is the 70 characters ending in " spc ", and a second FTX+ACM
     * segment starts after five elements. The blanks that followed "spcs5" open that segment.
     */
    protected final static Attribute APPETITE =
        new Attribute(".C", "", "", "APPETITE", "A1234567890123456789012345678901234567890123456789012345678901234 spc B12345678901234567890123456789012345678901234567890123456789 spcs5" + spcs(4) + "C123456789012345678901234567890123456789" + "012345678901234567890123456789" + "D123456789012345678901234567890123456789" + "012345678901234567890123456789" + "E123456789012345678901234567890123456789" + "01234567890123456789 spcs5" + spcs(4) + "F123456789012345678901234567890123456789" + "012345678901234567890123456789" + "G123456789012345678901234567890123456789" + "012345678901234567 spcs3" + spcs(5) + "9" + "H123456789012345678901234567890123456789" + "012345678901234567890123456789" + "I123456789012345678901234567890123456789" + "012345678901234567890123456789" + "J123456789012345678901234567890123456789" + "012345678901234567 s3" + spcs(8) + "9");
    /**
     * Tests escaping inside split text: ':' becomes "?:", '+' becomes "?+", the apostrophe becomes
     * "?'", and '?' becomes "??". Each escaped pair counts as one character when the text is cut.
     */
    protected final static Attribute MARIA =
        new Attribute(".C", "", "", "MARIA", "A12345678901234567890123456789012345678901234567890123456789012345678:B12345678901234567890123456789012345678901234567890123456789012345 +++C" + spcs(69) + "D123456789012345678901234567890123456789" + "0123456789012345678901234567 +" + "E123456789012345678901234567890123456789" + "01234567890123456789" + spcs(3) + "''''''?");
    protected final static Attribute BANANA =
        new Attribute("NOX.", "", "", "BANANA", "SWEET");
    /**
     * Only COMMENT has a period and format, so it is expected under "REL+Z01+5" with the four-part
     * "ARR+4+SOX:C:2020:602".
     */
    protected final static Attribute COMMENT = 
        new Attribute("SOX.C", "2020", "602", "COMMENT", "Text01234");
    /**
     * Attributes whose components name a code list (STUS, XCUS, BANANA) give IDE+Z10 with CDV, and
     * the others give IDE+Z11 with FTX. APPETITE and MARIA share the key ".C", so they share one
     * "ARR+2+:C". "NOX." is written "ARR+2+NOX" because the trailing empty part is dropped, while
     * the count stays 2.
     */
    protected final static String ATT_1_OUT =
        "FNS+Attributes:10'\nREL+Z01+1'\nARR+0'\nIDE+Z10+STUS'CDV+RUHR'\nIDE+Z11+SLUS'FTX+ACM+++Kulimuliluli'\nREL+Z01+4'\nARR+2+NOX:C'\nIDE+Z10+XCUS'CDV+XANA'\nARR+2+:C'\nIDE+Z11+APPETITE'FTX+ACM+++A1234567890123456789012345678901234567890123456789012345678901234 spc :B12345678901234567890123456789012345678901234567890123456789 spcs5" + spcs(4) + ":" + "C123456789012345678901234567890123456789" + "012345678901234567890123456789:" + "D123456789012345678901234567890123456789" + "012345678901234567890123456789:" + "E123456789012345678901234567890123456789" + "01234567890123456789 spcs5'FTX+ACM+++" + spcs(4) + "F123456789012345678901234567890123456789" + "01234567890123456789012345:6789" + "G123456789012345678901234567890123456789" + "012345678901234567 spcs3" + spcs(2) + ":" + spcs(3) + "9" + "H123456789012345678901234567890123456789" + "01234567890123456789012345:6789" + "I123456789012345678901234567890123456789" + "01234567890123456789012345:6789" + "J123456789012345678901234567890123456789" + "012345678901234567 s3'FTX+ACM+++" + spcs(8) + "9'\n" + "IDE+Z11+MARIA'FTX+ACM+++" + "A123456789012345678901234567890123456789" + "01234567890123456789012345678:?:" + "B123456789012345678901234567890123456789" + "01234567890123456789012345 :?+?+?+" + "C" + spcs(63) + ":" + spcs(6) + "D123456789012345678901234567890123456789" + "012345678901234567890123:4567 ?+" + "E123456789012345678901234567890123456789" + "01234567890123456789'FTX+ACM+++" + spcs(3) + "?'?'?'?'?'?'??'" + "ARR+2+NOX'\n" + "IDE+Z10+BANANA'CDV+SWEET'\n" + "REL+Z01+5'\n" + "ARR+4+SOX:C:2020:602'\n" + "IDE+Z11+COMMENT'\n" + "FTX+ACM+++Text01234'\n";
    protected final static MessageEnd MESSAGE_END_2 =
        new MessageEnd("MREF000002");
    protected final static String MESSAGE_END_2_OUT =
        "UNT+43+MREF000002'\n";
        
    /**
     * With no contacts there is no CTA. The non-empty "2000" and "602" add "DTM+Z02:2000:602"
     * after DTM+242.
     */
    protected final static MessageBegin MESSAGE_BEGIN_3 =
        new MessageBegin("MREF000003", "4F0", "BIS", "ECB", "74", "Test data delete",
                                    new Contact[0],
                                    "FOO_BALLOON", "6", "200008091923", "2000",
                                    "602", "SIS_FOOB" );
    protected final static String MESSAGE_BEGIN_3_OUT =
        "UNH+MREF000003+GESMES:2:1:E6'\nBGM+74'\nNAD+Z02+ECB'\nNAD+MR+BIS'\nNAD+MS+4F0'\nIDE+10+Test data delete'\nDSI+FOO_BALLOON'\nSTS+3+6'\nDTM+242:200008091923:203'\nDTM+Z02:2000:602'\nIDE+5+SIS_FOOB'\nGIS+AR3'\nGIS+1:::-'\n";
    /**
     * These series have no observations. HOX_S_2 keeps its period and format, and the next three
     * check how empty key parts are written.
     */
    protected final static TimeSeries HOX_S_2 =
        new TimeSeries("HOX.S", "2001", "602", new Observation[0]);
    protected final static TimeSeries SOX_S_2 =
        new TimeSeries("SOX.S", "", "", new Observation[0]);
    protected final static TimeSeries S_2 =
        new TimeSeries(".S", "", "", new Observation[0]);
    protected final static TimeSeries SOX_2 =
        new TimeSeries("SOX.", "", "", new Observation[0]);
    protected final static String HOX_S_2_OUT =
        "ARR++HOX:S:2001:602'\n";
    /**
     * An empty period and format are dropped completely, leaving "SOX:S".
     */
    protected final static String SOX_S_2_OUT =
        "ARR++SOX:S'\n";
    /**
     * A leading empty key part is kept as an empty component, giving ":S", while a trailing one
     * disappears (see SOX_2_OUT).
     */
    protected final static String S_2_OUT =
        "ARR++:S'\n";
    protected final static String SOX_2_OUT =
        "ARR++SOX'\n";
        
    /**
     * The same attributes with empty values, to check that the writer emits only the IDE segments.
     */
    protected final static Attribute STUS_2 =
        new Attribute("", "", "", "STUS", "");
    protected final static Attribute SLUS_2 =
        new Attribute("", "", "", "SLUS", "");
    protected final static Attribute XCUS_2 =
        new Attribute("NOX.S", "", "", "XCUS", "");
    protected final static Attribute APPETITE_2 =
        new Attribute(".N", "", "", "APPETITE", "");
    protected final static Attribute MARIA_2 =
        new Attribute("NOX.", "", "", "MARIA", "");
    protected final static Attribute COMMENT_2 = 
        new Attribute("SOX.C", "2020", "602", "COMMENT", "");
    /**
     * No CDV follows XCUS either, even though it has a code list, because the value is empty.
     */
    protected final static String ATT_2_OUT =
        "FNS+Attributes:10'\nREL+Z01+1'\nARR+0'\nIDE+Z10+STUS'\nIDE+Z11+SLUS'\nREL+Z01+4'\nARR+2+NOX:S'\nIDE+Z10+XCUS'\nARR+2+:N'\nIDE+Z11+APPETITE'\nARR+2+NOX'\nIDE+Z11+MARIA'\nREL+Z01+5'\nARR+4+SOX:C:2020:602'\nIDE+Z11+COMMENT'\n";
    protected final static MessageEnd MESSAGE_END_3 =
        new MessageEnd("MREF000003");
    /**
     * Worked count: 13 header segments, 4 ARR and 15 attribute segments make 32, and UNT makes 33.
     */
    protected final static String MESSAGE_END_3_OUT =
        "UNT+33+MREF000003'\n";
        
    protected final static InterchangeEnd INTERCHANGE_END =
        new InterchangeEnd("IREF000215");
    /**
     * UNZ counts the three messages of testInput; testUnlimitedCB expects "UNZ+1" for its single
     * message.
     */
    protected final static String INTERCHANGE_END_OUT =
        "UNZ+3+IREF000215'\n";
    
    /**
     * Events in dispatch order; each message runs from its MessageBegin to its MessageEnd inside
     * one interchange.
     */
    protected final static Object[] testInput = {
            // interchange
            INTERCHANGE_BEGIN,
            // message 1
            MESSAGE_BEGIN_1,
            CL_OBJ, CL_CONF, SECRECY, INSANITY,
            SIS_FOOB,
            MESSAGE_END_1,
            // message 2
            MESSAGE_BEGIN_2,
            HOX_S, SOX_S, SOX_N,
            STUS, SLUS, XCUS, APPETITE, MARIA, BANANA, COMMENT,
            MESSAGE_END_2,
            // message 3
            MESSAGE_BEGIN_3,
            HOX_S_2, SOX_S_2, S_2, SOX_2,
            STUS_2, SLUS_2, XCUS_2, APPETITE_2, MARIA_2, COMMENT_2,
            MESSAGE_END_3,
            // end interchange
            INTERCHANGE_END };
    /**
     * Built in the same order as testInput, so each event's expected text stands where that event
     * is dispatched.
     */
    protected final static String testOutput =
            INTERCHANGE_BEGIN_OUT +
            MESSAGE_BEGIN_1_OUT +
            CL_OBJ_OUT + CL_CONF_OUT + SECRECY_OUT + INSANITY_OUT +
            SIS_FOOB_OUT +
            MESSAGE_END_1_OUT +
            MESSAGE_BEGIN_2_OUT +
            HOX_S_OUT + SOX_S_OUT + SOX_N_OUT +
            ATT_1_OUT +
            MESSAGE_END_2_OUT +
            MESSAGE_BEGIN_3_OUT +
            HOX_S_2_OUT + SOX_S_2_OUT + S_2_OUT + SOX_2_OUT +
            ATT_2_OUT + // the emptied attributes are written without FTX segments
            MESSAGE_END_3_OUT +
            INTERCHANGE_END_OUT;
    
    /**
     * A new temporary file for each test, made in setUp and deleted in tearDown and on exit.
     */
    private File testFile;

    /**
     * Filled lazily by suite() or main through classForName.
     */
    static Class testClass;
    
    /**
     * Constructor.
     * 
     * @param name test case name 
     */
    public EDIFACTUnlimitedWriterTest(String name) {
        super(name);
    }

    /**
     * Set up test case.
     */
    protected void setUp() {
        // Failing to create the output file fails the test at once instead of letting it run
        // without a file.
        try {
            testFile = File.createTempFile("edifact_testoutput.", null);
            testFile.deleteOnExit();
        } catch (IOException ioe) {
            fail("Write testFile failed: " + ioe);
        }
        // prepare test metabase
        TestEventSource source = new TestEventSource();
        // Message 1 and SIS_FOOB reach the metabase before the test runs, so it has received
        // SIS_FOOB before messages 2 and 3, which name it, are dispatched.
        source.addListener(Metabase.getMetabase(), true);
        source.dispatch(MESSAGE_BEGIN_1);
        source.dispatch(SIS_FOOB);
        source.dispatch(MESSAGE_END_1);
    }

    /**
     * Tear down test case.
     */
    protected void tearDown() throws IOException {
        // The format property is removed here as well, because an assertion failure in
        // testUnlimitedCB skips its own removal and would leave GESMES/CB set for later tests.
        String propName = createdEDIFACTWriterClassName("Zampano");
        System.getProperties().remove(propName + ".format");
        testFile.delete();
    }

    /**
     * Creates an EDIFACT writer.
     * 
     * @param name writer name
     * @param filename output filename
     * @return the writer
     */
    protected EDIFACTUnlimitedWriter createEDIFACTWriter(final String name, final String filename)
            throws IOException {
        // A protected factory: a subclass can return another writer, and the property name in
        // createdEDIFACTWriterClassName then follows that writer's runtime class.
        return new EDIFACTUnlimitedWriter(name, filename);
    }

    /**
     * Obtains the Java class name of the created EDIFACT writer, followed by the writer name.
     */
    protected String createdEDIFACTWriterClassName(final String name) throws IOException {
        // The writer is opened on the test file and closed straight away; only its runtime class
        // name is used. With this factory, "Zampano" gives
        // "Int.ecb.gesmescb.edifact.EDIFACTUnlimitedWriter.Zampano".
        EDIFACTUnlimitedWriter creator = createEDIFACTWriter(name, testFile.getPath());
        creator.close();
        return creator.getClass().getName() + "." + name;
    }
    
    /**
     * Obtains the test suite of this test case.
     */
    public static Test suite() {
        // The Class object is loaded only on the first call and cached in testClass for later
        // calls and for main.
        return new TestSuite(testClass == null
                ? (testClass = classForName("Int.ecb.gesmescb.edifact.EDIFACTUnlimitedWriterTest"))
                : testClass);
    }
    
	/**
	 * Runs the test suite of this test case stand-alone.
	 */
	public static void main(String[] arg) {
		// Passes the class name to the text runner, loading and caching the class as suite() does.
		String testCaseName[] = { (testClass == null
			? (testClass = classForName("Int.ecb.gesmescb.edifact.EDIFACTUnlimitedWriterTest"))
			: testClass)
		.getName() };
		TestRunner.main(testCaseName);
	}
    
    //
    // Test methods
    //
    
    /**
     * Test case. 
     */
    public void test() throws IOException {
        // Runs the full three-message interchange against the joined expected text.
        outputTest(testInput, testOutput);
    }

    /**
	 * Tests output in the GESMES/CB format.
	 */
	public void testUnlimitedCB() throws IOException {
		// The CB key family differs only in WHO's qualifier: the text from "SCD+13" up to "+WHO"
		// is replaced, turning "SCD+13" into "SCD+4".
		StringBuffer kfOut = new StringBuffer(SIS_FOOB_OUT);
        kfOut.replace(
            SIS_FOOB_OUT.indexOf("SCD+13"),
            SIS_FOOB_OUT.indexOf("+WHO"),
            "SCD+4");
        // Code lists and concepts are dispatched here, so message 1 loses 26 segments (11 for each
        // code list, 2 for each concept). That turns the 97 of the full test into "UNT+71"; UNZ
        // counts one message.
        String output = 
            "UNA:+.? '\nUNB+UNOC:3+4F0+ZZZ+001201:1410+IREF000215++GESMES/CB++++1'\n"
            + "UNH+MREF000001+GESMES:2:1:E6'\nBGM+73'\nNAD+Z02+ECB'\nNAD+MR+ZZZ'\nNAD+MS+4F0'\nIDE+10+Test metadata'\nCTA+CP+SIS:Obelix'\nCOM+person@mail.example:EM'\nCOM+003:TE'\nCTA+CE+SIS:Majestix'\nCOM+0002:FX'\n"
            + kfOut.toString()
            + "UNT+71+MREF000001'\n"
            + "UNZ+1+IREF000215'\n";

        String propName = createdEDIFACTWriterClassName("Zampano");
        // Set before outputTest creates the writer whose output must carry GESMES/CB.
        System.setProperty(propName + ".format", "GESMES/CB");
        outputTest(
        	new Object[] {
        		INTERCHANGE_BEGIN,
        		MESSAGE_BEGIN_1,
        		SIS_FOOB,
        		MESSAGE_END_1,
        		INTERCHANGE_END
        	},
        	output);
		System.getProperties().remove(propName + ".format");
	}
	
    /**
     * Outputs a series of events to the writer.
     */
    protected void outputTest(Object[] input, String expectedOutput) throws IOException {
        TestEventSource source = new TestEventSource();
        Metabase metabase = Metabase.getMetabase();
        EDIFACTUnlimitedWriter writer = createEDIFACTWriter("Zampano", testFile.getPath());
        // The metabase and the writer listen to the same source, so both get every dispatched
        // event.
        source.addListener(metabase, false);
        source.addListener(writer, true);
        source.dispatch(input);
        // The writer is closed before the file is read back.
        writer.close();
        // check output
        LineNumberReader actual = new LineNumberReader(new InputStreamReader(
                new FileInputStream(testFile.getPath()), "ISO8859-1"));
        LineNumberReader expected = new LineNumberReader(new StringReader(expectedOutput));
        try {
            for (;;) {
                String actualSegment = readSegment(actual);
                String expectedSegment = readSegment(expected);
                // readSegment skips line breaks, so the expected reader's line number points at
                // the line where the compared segment ends.
                String where = "Line " + expected.getLineNumber();
                // The two messages name the side that ended early before the assertion below
                // reports only that the two ends do not match.
                if (expectedSegment != null && actualSegment == null)
                    System.out.println("Received null but expected: " + expectedSegment);
                if (expectedSegment == null && actualSegment != null)
                    System.out.println("Expected null but received: " + actualSegment);
                assertEquals("Both same time zero" + where, (actualSegment == null),
                        (expectedSegment == null)); 
                // Both readers are exhausted, so every segment matched.
                if (expectedSegment == null)
                    break;
                // Both segments are printed before the assertion so that a mismatch shows them in
                // full.
                if (!actualSegment.equals(expectedSegment)) {
                    System.out.println("expected: " + expectedSegment);
                    System.out.println("received: " + actualSegment);
                }
                assertEquals(where, expectedSegment, actualSegment);
            }
        } finally { // always close
            actual.close();
            expected.close();
        }
    }
    
    /**
     * Reads a segment from an EDIFACT file.
     * @return <code>null</code> at end of file
     */
    protected static String readSegment(Reader reader) throws IOException {
        // The buffer stays null until a non-control character arrives, so input holding only line
        // breaks, or nothing, gives null.
        StringBuffer buffer = null;
        boolean escaped = false; // last character was an unescaped '?'
        for (;;) {
            int c = reader.read();
            if (c < 0)
                break;
            // Only control characters are skipped; blanks stay part of the segment.
            if (Character.isISOControl((char)c)) // \n, \r, \b, \t, etc.
                continue;
            if (buffer == null)
                buffer = new StringBuffer();
            buffer.append((char)c);
            switch (c) {
                // A '?' flips the escape state, so "??" leaves it off. In MARIA's "??'" the
                // apostrophe therefore ends the segment, while in "?'" it does not.
                case '?': escaped = !escaped; continue;
                case '\'': if (!escaped) return (buffer != null
                        ? buffer.toString() : null);
            }
            // Any other character clears the escape. In "UNA:+.? '" the blank after '?' clears it,
            // so the final apostrophe ends the UNA segment.
            escaped = false;
        }
        // EOF
        return (buffer != null
                ? buffer.toString() : null);
    }
    
    /**
     * Creates a string with the specified length of whitespace characters.
     */
    protected static String spcs(int length) {
        // Used to build long runs of blanks in the attribute texts without writing them out by
        // hand.
        return stringMult(" ", length);
    }
    
    /**
     * Forms the multiple of a string.
     */
    protected static String stringMult(String string, int multiplicity) {
        // The capacity is sized to the result, and a multiplicity of zero gives an empty string. A
        // negative multiplicity makes the StringBuffer constructor throw.
        StringBuffer buffer = new StringBuffer(string.length() * multiplicity);
        for (int i=0; i<multiplicity; i++)
            buffer.append(string);
        return buffer.toString();
    }
    
    /**
     * Returns the <code>Class</code> object of a named class.
     */
    static Class classForName(String className) {
        try {
            // A missing class becomes NoClassDefFoundError, an unchecked Error, so suite() and
            // main need no throws clause.
            return Class.forName(className);
        } catch (ClassNotFoundException notFound) {
            throw new NoClassDefFoundError(notFound.getMessage());
        }
    }
}
