/*
 * Drives HeaderReader21 through simulated SAX events for an SDMX structure-specific data header
 * and checks the objects it reports to the harness listener. The inherited SAX2ReaderTest harness
 * calls factory to build the reader under test. Each test pushes elements, attribute strings, text
 * and namespace prefixes through the inherited openElement, characters, closeElement and
 * setNamespace helpers. Before each test, setUp writes a sample structure message to a temporary
 * file and registers a message header and the ECB_EXR1 key family in the Metabase. The assertions
 * then read the listener in order: InterchangeBegin, MessageBegin and MessageEnd once the DataSet
 * closes, and InterchangeEnd only after the root element closes.
 */
package Int.ecb.gesmescb.xml.sdmx.v2.compact;

import Int.ecb.gesmescb.Contact;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.metabase.Metabase;
import Int.ecb.gesmescb.xml.SAX2Reader;
import Int.ecb.gesmescb.xml.SAX2ReaderTest;
import Int.ecb.gesmescb.xml.TestConstants;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * JUnit 3 builds a separate instance of this class for each test method, so the structureFile
 * field and the reader returned by factory belong to one test only.
 */
public class HeaderReader21Test extends SAX2ReaderTest {

	/**
	 * Temporary copy of structureInput, created in setUp and deleted in tearDown; it stays null
	 * until setUp has reached createTempFile.
	 */
	private File structureFile;

    /**
     * An SDMX 2.0 structure message held as one string: a header, eleven code lists, the concepts
     * they describe, and one key family with id KF whose urn names ECB_EXR1. The key family has
     * five coded dimensions: FREQ, marked as the frequency dimension; CURRENCY and CURRENCY_DENOM,
     * which both draw on CL_CURRENCY; EXR_TYPE; and EXR_SUFFIX. It also has the TIME_PERIOD time
     * dimension. A group named Group lists every dimension except FREQ, and attributes attach at
     * group, series and observation level, some coded and some with a TextFormat length range.
     * setUp writes this string verbatim to structureFile.
     */
    private static final String structureInput = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
        + "<message:Structure xsi:schemaLocation=\""
        + "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message "
        + "http://schemas.example:8080/scorpio-external/vocabulary/sdmx/2.0/SDMXMessage.xsd "
        + "http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure "
        + "http://schemas.example:8080/scorpio-external/vocabulary/sdmx/2.0/SDMXStructure.xsd\" "
        + "xmlns:generic=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/generic\" "
        + "xmlns:message=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/message\" "
        + "xmlns:structure=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/structure\" "
        + "xmlns:compact=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/compact\" "
        + "xmlns:metadatareport=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/metadatareport\" "
        + "xmlns:utility=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/utility\" "
        + "xmlns:common=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/common\" "
        + "xmlns:query=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/query\" "
        + "xmlns:genericmetadata=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/genericmetadata\" "
        + "xmlns:registry=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/registry\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
        + "xmlns:cross=\"http://www.SDMX.org/resources/SDMXML/schemas/v2_0/cross\">\n"
        + "    <message:Header>\n"
        + "        <message:ID>45759fe8-56b1-48a0-a42b-3e2e53389315</message:ID>\n"
        + "        <message:Test>false</message:Test>\n"
        + "        <message:Prepared>2009-05-27T10:19:25+02:00</message:Prepared>\n"
        + "        <message:Sender id=\"ECB\">\n"
        + "            <message:Name>European Central Bank</message:Name>\n"
        + "            <message:Contact>\n"
        + "                <message:Email>statistics@sender.example</message:Email>\n"
        + "            </message:Contact>\n"
        + "        </message:Sender>\n"
        + "    </message:Header>\n"
        + "    <message:CodeLists>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_COLLECTION\">\n"
        + "            <structure:Name>Collection indicator</structure:Name>\n"
        + "            <structure:Code value=\"A\">\n"
        + "                <structure:Description>Average of observations through period</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_CURRENCY\">\n"
        + "            <structure:Name>Currency sale</structure:Name>\n"
        + "            <structure:Code value=\"EUR\">\n"
        + "                <structure:Description>Euro</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"USD\">\n"
        + "                <structure:Description>US dollar</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"ZWN\">\n"
        + "                <structure:Description>Zimbabwe, Zimbabwe Dollars</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_DECIMALS\">\n"
        + "            <structure:Name>Decimals</structure:Name>\n"
        + "            <structure:Code value=\"0\">\n"
        + "                <structure:Description>Zero</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"1\">\n"
        + "                <structure:Description>One</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_EXR_SUFFIX\">\n"
        + "            <structure:Name>Series variation - EXR context</structure:Name>\n"
        + "            <structure:Code value=\"A\">\n"
        + "                <structure:Description>Average or standardised measure for given frequency</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"E\">\n"
        + "                <structure:Description>End-of-period</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_EXR_TYPE\">\n"
        + "            <structure:Name>Exchange rate type</structure:Name>\n"
        + "            <structure:Code value=\"BRC0\">\n"
        + "                <structure:Description>Real bilateral exchange rate, CPI deflated</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_FREQ\">\n"
        + "            <structure:Name>Frequency of the survey</structure:Name>\n"
        + "            <structure:Code value=\"A\">\n"
        + "                <structure:Description>Annual</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"B\">\n"
        + "                <structure:Description>Business</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"D\">\n"
        + "                <structure:Description>Daily</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_OBS_CONF\">\n"
        + "            <structure:Name>Observation confidentiality</structure:Name>\n"
        + "            <structure:Code value=\"C\">\n"
        + "                <structure:Description>Confidential statistical information</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"D\">\n"
        + "                <structure:Description>Secondary confidentiality set by the sender, not for publication</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"F\">\n"
        + "                <structure:Description>Free</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"N\">\n"
        + "                <structure:Description>Not for publication, restricted for internal use only</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"S\">\n"
        + "                <structure:Description>Secondary confidentiality set and managed by the receiver, not for publication</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_OBS_STATUS\">\n"
        + "            <structure:Name>Observation status</structure:Name>\n"
        + "            <structure:Code value=\"A\">\n"
        + "                <structure:Description>Normal value</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"B\">\n"
        + "                <structure:Description>Break</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"E\">\n"
        + "                <structure:Description>Estimated value</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"F\">\n"
        + "                <structure:Description>Forecast value</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_ORGANISATION\">\n"
        + "            <structure:Name>Source agency</structure:Name>\n"
        + "            <structure:Code value=\"4D0\">\n"
        + "                <structure:Description>Statistical Office of the European Commission (Eurostat)</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"4F0\">\n"
        + "                <structure:Description>European Central Bank (ECB)</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"5B0\">\n"
        + "                <structure:Description>Bank for International Settlements</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_UNIT\">\n"
        + "            <structure:Name>Unit</structure:Name>\n"
        + "            <structure:Code value=\"EUR\">\n"
        + "                <structure:Description>Euro</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"UNITS\">\n"
        + "                <structure:Description>Unit described in title</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"USD\">\n"
        + "                <structure:Description>US dollar</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"ZWD\">\n"
        + "                <structure:Description>Zimbabwe dollar</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"ZWN\">\n"
        + "                <structure:Description>Zimbabwe, Zimbabwe Dollars</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "        <structure:CodeList isFinal=\"true\" version=\"1.0\" agencyID=\"ECB\" id=\"CL_UNIT_MULT\">\n"
        + "            <structure:Name>Unit multiplier</structure:Name>\n"
        + "            <structure:Code value=\"-2\">\n"
        + "                <structure:Description>Hundredth</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"0\">\n"
        + "                <structure:Description>Units</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"1\">\n"
        + "                <structure:Description>Tens</structure:Description>\n"
        + "            </structure:Code>\n"
        + "            <structure:Code value=\"2\">\n"
        + "                <structure:Description>Hundreds</structure:Description>\n"
        + "            </structure:Code>\n"
        + "        </structure:CodeList>\n"
        + "    </message:CodeLists>\n"
        + "    <message:Concepts>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"BREAKS\">\n"
        + "            <structure:Name>Breaks</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"COLLECTION\">\n"
        + "            <structure:Name>Collection indicator</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"COMPILATION\">\n"
        + "            <structure:Name>Compilation</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"COVERAGE\">\n"
        + "            <structure:Name>Coverage</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"CURRENCY\">\n"
        + "            <structure:Name>Currency</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"CURRENCY_DENOM\">\n"
        + "            <structure:Name>Currency denominator</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"DECIMALS\">\n"
        + "            <structure:Name>Decimals</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"DOM_SER_IDS\">\n"
        + "            <structure:Name>Domestic series ids</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"EXR_SUFFIX\">\n"
        + "            <structure:Name>Series variation - EXR context</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"EXR_TYPE\">\n"
        + "            <structure:Name>Exchange rate type</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"FREQ\">\n"
        + "            <structure:Name>Frequency</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"NAT_TITLE\">\n"
        + "            <structure:Name>National language title</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_COM\">\n"
        + "            <structure:Name>Observation comment</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_CONF\">\n"
        + "            <structure:Name>Observation confidentiality</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_PRE_BREAK\">\n"
        + "            <structure:Name>Pre-break observation value</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_STATUS\">\n"
        + "            <structure:Name>Observation status</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"OBS_VALUE\">\n"
        + "            <structure:Name>Observation value</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"PUBL_ECB\">\n"
        + "            <structure:Name>Source publication (ECB only)</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"PUBL_MU\">\n"
        + "            <structure:Name>Source publication (Euro area only)</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"PUBL_PUBLIC\">\n"
        + "            <structure:Name>Source publication (public)</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"SOURCE_AGENCY\">\n"
        + "            <structure:Name>Source agency</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"SOURCE_PUB\">\n"
        + "            <structure:Name>Source publication</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TIME_FORMAT\">\n"
        + "            <structure:Name>Time format code</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TIME_PERIOD\">\n"
        + "            <structure:Name>Time period or range</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TITLE\">\n"
        + "            <structure:Name>Title</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"TITLE_COMPL\">\n"
        + "            <structure:Name>Title complement</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"UNIT\">\n"
        + "            <structure:Name>Unit</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"UNIT_INDEX_BASE\">\n"
        + "            <structure:Name>Unit index base</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "        <structure:Concept version=\"1.0\" agencyID=\"ECB\" id=\"UNIT_MULT\">\n"
        + "            <structure:Name>Unit multiplier</structure:Name>\n"
        + "        </structure:Concept>\n"
        + "    </message:Concepts>\n"
        + "    <message:KeyFamilies>\n"
        + "        <structure:KeyFamily isFinal=\"true\" urn=\"urn:sdmx:org.sdmx.infomodel.keyfamily.KeyFamily=ECB:ECB_EXR1\" version=\"1.0\" agencyID=\"ECB\" id=\"KF\">\n"
        + "            <structure:Name>Exchange Rates</structure:Name>\n"
        + "            <structure:Components>\n"
        + "                <structure:Dimension isFrequencyDimension=\"true\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_FREQ\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"FREQ\"/>\n"
        + "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_CURRENCY\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"CURRENCY\"/>\n"
        + "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_CURRENCY\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"CURRENCY_DENOM\"/>\n"
        + "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_EXR_TYPE\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"EXR_TYPE\"/>\n"
        + "                <structure:Dimension codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_EXR_SUFFIX\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"EXR_SUFFIX\"/>\n"
        + "                <structure:TimeDimension conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TIME_PERIOD\"/>\n"
        + "                <structure:Group id=\"Group\">\n"
        + "                    <structure:DimensionRef>CURRENCY</structure:DimensionRef>\n"
        + "                    <structure:DimensionRef>CURRENCY_DENOM</structure:DimensionRef>\n"
        + "                    <structure:DimensionRef>EXR_TYPE</structure:DimensionRef>\n"
        + "                    <structure:DimensionRef>EXR_SUFFIX</structure:DimensionRef>\n"
        + "                </structure:Group>\n"
        + "                <structure:PrimaryMeasure conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_VALUE\"/>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"COMPILATION\">\n"
        + "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"COVERAGE\">\n"
        + "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_DECIMALS\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"DECIMALS\">\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"NAT_TITLE\">\n"
        + "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_ORGANISATION\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"SOURCE_AGENCY\">\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"SOURCE_PUB\">\n"
        + "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TITLE\">\n"
        + "                    <structure:TextFormat maxLength=\"70\" minLength=\"0\" textType=\"String\"/>\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TITLE_COMPL\">\n"
        + "                    <structure:TextFormat maxLength=\"1050\" minLength=\"1\" textType=\"String\"/>\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_UNIT\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"UNIT\">\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Group\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_UNIT_MULT\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"UNIT_MULT\">\n"
        + "                    <structure:AttachmentGroup>Group</structure:AttachmentGroup>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"BREAKS\">\n"
        + "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Series\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_COLLECTION\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"COLLECTION\"/>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"DOM_SER_IDS\">\n"
        + "                    <structure:TextFormat maxLength=\"70\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"PUBL_ECB\">\n"
        + "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"PUBL_MU\">\n"
        + "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"PUBL_PUBLIC\">\n"
        + "                    <structure:TextFormat maxLength=\"1050\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute isTimeFormat=\"true\" assignmentStatus=\"Mandatory\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"TIME_FORMAT\">\n"
        + "                    <structure:TextFormat maxLength=\"3\" minLength=\"1\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Series\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"UNIT_INDEX_BASE\">\n"
        + "                    <structure:TextFormat maxLength=\"35\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Observation\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_COM\">\n"
        + "                    <structure:TextFormat maxLength=\"350\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Observation\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_OBS_CONF\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_CONF\"/>\n"
        + "                <structure:Attribute assignmentStatus=\"Conditional\" attachmentLevel=\"Observation\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_PRE_BREAK\">\n"
        + "                    <structure:TextFormat maxLength=\"15\" minLength=\"0\" textType=\"String\"/>\n"
        + "                </structure:Attribute>\n"
        + "                <structure:Attribute assignmentStatus=\"Mandatory\" attachmentLevel=\"Observation\" codelistAgency=\"ECB\" codelistVersion=\"1.0\" codelist=\"CL_OBS_STATUS\" conceptAgency=\"ECB\" conceptVersion=\"1.0\" conceptRef=\"OBS_STATUS\"/>\n"
        + "            </structure:Components>\n"
        + "        </structure:KeyFamily>\n"
        + "    </message:KeyFamilies>\n" + "</message:Structure>\n";

	/**
	 * The name is handed to the JUnit 3 TestCase base, which uses it to pick the test method this
	 * instance runs.
	 */
	public HeaderReader21Test(String name) {
		super(name);
	}


	/**
	 * Hook the SAX2ReaderTest harness calls to build the reader under test; parser and parent are
	 * passed straight into the HeaderReader21 constructor.
	 */
	protected SAX2Reader factory(XMLReader parser, SAX2Reader parent) {
		HeaderReader21 reader = new HeaderReader21(parser, parent);
		// The key family is set before the reader is returned, so it is already in place when the
		// first event arrives; the same TestConstants.ECB_EXR1 object is also registered in the
		// metabase by setUp.
		reader.setKeyFamily(TestConstants.ECB_EXR1);
		return reader;
	}

	/**
	 * Calls the base setUp first, then prepares two separate fixtures in two try blocks. A failure
	 * while writing the file stops the test through fail, which also skips the metabase step. A
	 * NullPointerException or ParseException in the metabase step is only printed, and the test
	 * goes on with whatever the metabase already holds.
	 */
	protected void setUp() {
		super.setUp();
		// Obtained once through the static getMetabase and used only by the second try block.
		Metabase metabase = Metabase.getMetabase();
		try {
			// With a null suffix, createTempFile uses the default .tmp suffix; the prefix must be
			// at least three characters long, which this prefix satisfies.
			structureFile = File.createTempFile("structureFile.", null);
			// Registered as a backstop, so the file is removed when the JVM exits even if tearDown
			// does not run for this test.
			structureFile.deleteOnExit();
			Reader input = new StringReader(structureInput);
			// Every character of structureInput is encoded to ISO-8859-1 by this writer, and the
			// buffer keeps the per-character writes below from each reaching the file stream on
			// its own.
			Writer data = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(structureFile), "ISO8859-1"));
			// c holds one char as an int, or -1 once the StringReader is exhausted; -1 ends the
			// loop, and write(int) writes only the low 16 bits, so each char passes through
			// unchanged.
			int c = 0;
			while ((c = input.read()) != -1) {
				data.write(c);
			}
			// Closing the buffered writer flushes its buffer and closes the file stream beneath
			// it; without this the temp file could be left short or empty.
			data.close();
			input.close();
		}  catch (IOException ioe) {
			// fail throws, so the metabase registration below never runs when the file could not
			// be written.
			fail("Write structureFile failed: " + ioe);
		}
		try {
			// The values registered here, such as the message reference MREF000001 and the codes
			// 74, 7 and 710, appear nowhere in the simulated header events, yet the tests expect
			// them in the MessageBegin read from the listener, so this registration is part of
			// what they depend on. The timestamp is parsed with a pattern whose Z letter accepts a
			// numeric offset such as +0100.
			MessageBegin fedToMetabaseMB=new MessageBegin("MREF000001",
				"4F3",
				"4F0",
				"ECB",
				"74",
				"ECB_EXR1 EU EERs update (EXR)",
				new Contact[]{},
				"ECB_EXR1",
				"7",
				new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssZ").parse("2011-02-21T00:00:00+0100"),
				"200101200112",
				"710",
				"ECB_EXR1",
				"EXR");
			// The header entry is handed to the metabase before the key family entry.
			metabase.handle(fedToMetabaseMB);
			// This is the same constant the factory sets on the reader, so metabase and reader
			// refer to one key family object.
			metabase.handle(TestConstants.ECB_EXR1);
		} catch (NullPointerException e) {
			// A NullPointerException from either handle call is only printed, so setUp still
			// completes and the test runs.
			e.printStackTrace();
		} catch (ParseException e) {
			// A ParseException is thrown while the constructor arguments are evaluated, so
			// fedToMetabaseMB is never built and neither handle call runs.
			e.printStackTrace();
		}
	}

	/**
	 * Runs after each test; it does not call the base tearDown.
	 */
	protected void tearDown() {
		// File.delete reports failure only through its boolean result, which is ignored here; the
		// deleteOnExit registration from setUp still covers the file in that case.
		structureFile.delete();
	}

	/**
	 * A TestSuite built from the class collects every public, void, no-argument method whose name
	 * starts with test, and creates one instance per method through the String constructor.
	 */
	public static Test suite() {
		return new TestSuite(HeaderReader21Test.class);
	}

	public static void main(String[] arg) {
		// Runs this class in the JUnit text runner, which is given only the class name and loads
		// the tests itself; the command-line arguments in arg are not passed on.
		TestRunner.main(new String[] { HeaderReader21Test.class.getName() });
	}
	
	/**
	 * Feeds a full header whose root opens with no attributes; the structure-specific data prefix
	 * is then bound through setNamespace, and the DataSet attributes carry the data: prefix. It
	 * checks that closing the DataSet has produced exactly InterchangeBegin, MessageBegin and
	 * MessageEnd, and that InterchangeEnd appears only after the root closes.
	 */
	public void notestBeautifulFile() throws SAXException, ParseException {
		openElement("StructureSpecificData","");
		setNamespace("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/data/structurespecific","data");
		openElement("Header","");
		openElement("ID","");
		characters("IREF1215572");
		closeElement("ID");
		openElement("Test","");
		characters("false");
		closeElement("Test");
		openElement("Prepared","");
		characters("2011-02-21T00:00:00+0100");
		closeElement("Prepared");
		// Sender and Receiver carry their ids only as attributes, with no child elements; 4F3 and
		// 4F0 come back as sender and receiver in both expected begin objects.
		openElement("Sender","id=4F3");
		closeElement("Sender");
		openElement("Receiver","id=4F0");
		closeElement("Receiver");
		// This Name text comes back as the title argument of the expected MessageBegin.
		openElement("Name","");
		characters("ECB_EXR1 EU EERs update (EXR)");
		closeElement("Name");
		// The message prefix is bound only here, after ID, Test, Prepared, Sender, Receiver and
		// Name have already been sent.
		setNamespace("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message");
		// The outer Structure carries structureID, dimensionAtObservation and namespace in one
		// string; like every openElement call here, the attributes are written as space-separated
		// name=value pairs.
		openElement("Structure","dimensionAtObservation=TIME_PERIOD structureID=ECB_EXR1 namespace=urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:ECB_EXR1(1.0):ObsLevelDim:TIME_PERIOD");
		setNamespace("", "somethingElse");
		// The nested Structure and its Ref child carry the agencyID and id of the referenced
		// structure; both Structure elements close before DataSetID, so open and close calls stay
		// balanced.
		openElement("Structure","");
		openElement("Ref","agencyID=ECB id=ECB_EXR1");
		closeElement("Ref");
		closeElement("Structure");
		closeElement("Structure");
		// DataSetID, ReportingBegin and ReportingEnd are the last header fields; ECB_EXR1 here
		// matches the data set id in the expected MessageBegin.
		openElement("DataSetID","");
		characters("ECB_EXR1");
		closeElement("DataSetID");
		openElement("ReportingBegin","");
		characters("2001-01");
		closeElement("ReportingBegin");
		openElement("ReportingEnd","");
		characters("2001-12");
		closeElement("ReportingEnd");
		closeElement("Header");
		// An empty DataSet is opened and closed before the first check, and the root element is
		// still open when the listener is read.
		openElement("DataSet","data:action=Replace structureRef=ECB_EXR1 dataScope=DataStructure xsi:type=ecb_exr1:DataSetType");
		closeElement("DataSet");
		// The iterator runs over the objects the listener has collected so far, starting from the
		// first one received.
		Iterator iteratorBegin = listener.iterator();
		assertTrue("There should be an InterchangeBegin", iteratorBegin.hasNext());
		// Parsed from the same text and pattern as the Prepared element, so the expected
		// InterchangeBegin holds the instant the header carried; the trailing false matches the
		// Test element's text.
		Date pDate = (new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ").parse("2011-02-21T00:00:00+0100"));
		InterchangeBegin expectedIB =new InterchangeBegin("IREF1215572",
			"4F3",
			"4F0",
			pDate,
			false);
		assertEquals("Did not receive the expected InterchangeBegin",
			expectedIB,
			iteratorBegin.next());
		assertTrue("There should be a MessageBegin", iteratorBegin.hasNext());
		// These values match the MessageBegin registered in setUp with two exceptions: the tenth
		// argument is an empty string where setUp passed a parsed Date, and the last argument is
		// ECB_EXR1 where setUp passed EXR. The reference MREF000001 appears only in that
		// registration, since the events carry the interchange id IREF1215572.
		MessageBegin expectedMB = new MessageBegin("MREF000001",
				"4F3",
				"4F0",
				"ECB",
				"74",
				"ECB_EXR1 EU EERs update (EXR)",
				new Contact[]{},
				"ECB_EXR1",
				"7",
				"",
				"200101200112",
				"710",
				"ECB_EXR1",
				"ECB_EXR1");
		assertEquals(
			"Did not receive the expected MessageBegin",
			expectedMB,
			iteratorBegin.next());
		assertTrue("Expecting MessageEnd", iteratorBegin.hasNext());
		// MessageEnd is keyed by the same message reference as the MessageBegin.
		MessageEnd expectedME = new MessageEnd("MREF000001");
		assertEquals("Did not receive the expected MessageEnd",expectedME, iteratorBegin.next());
		// Exactly three objects must exist at this point; an InterchangeEnd emitted before the
		// root closes would fail this check.
		assertTrue("No object expected", !iteratorBegin.hasNext());
		// Closing the root is the step expected to add InterchangeEnd.
		closeElement("StructureSpecificData");

		// A new iterator is taken because the collection has grown; the first three objects were
		// checked above, so they are skipped here without assertions.
		Iterator iteratorIE = listener.iterator();
		iteratorIE.next(); // interchange begin
		iteratorIE.next(); // message begin
		iteratorIE.next(); // message end
		assertTrue("There should be another object", iteratorIE.hasNext());
		// InterchangeEnd carries the interchange reference from the ID element, not the message
		// reference.
		InterchangeEnd expectedIE = new InterchangeEnd("IREF1215572");
		assertEquals(
			"It should be a InterchangeEnd",
			expectedIE,
			iteratorIE.next());
		// Four objects in total, and nothing may follow InterchangeEnd.
		assertTrue("No object expected", !iteratorIE.hasNext());
	}
	
	/**
	 * Sends the same header and expects the same four objects as notestBeautifulFile, with three
	 * differences. The data namespace is declared as an xmlns:data attribute on the root, and the
	 * DataSet attributes are unprefixed, with the data prefix bound just before DataSet opens. Two
	 * more setNamespace calls come between opening and closing DataSet. The assertions require the
	 * same objects in the same order, so none of these variations may change what the reader
	 * reports.
	 */
	public void testBeautifulFile2() throws SAXException, ParseException {
		// The namespace declaration travels here as an ordinary name=value attribute on the root
		// rather than through setNamespace.
		openElement("StructureSpecificData","xmlns:data=http://www.sdmx.org/resources/sdmxml/schemas/v2_1/data/structurespecific");
		openElement("Header","");
		openElement("ID","");
		characters("IREF1215572");
		closeElement("ID");
		openElement("Test","");
		characters("false");
		closeElement("Test");
		openElement("Prepared","");
		characters("2011-02-21T00:00:00+0100");
		closeElement("Prepared");
		openElement("Sender","id=4F3");
		closeElement("Sender");
		openElement("Receiver","id=4F0");
		closeElement("Receiver");
		openElement("Name","");
		characters("ECB_EXR1 EU EERs update (EXR)");
		closeElement("Name");
		// As in the other tests, the message prefix is bound only after the ID, Test, Prepared,
		// Sender, Receiver and Name events have been sent.
		setNamespace("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message");
		openElement("Structure","dimensionAtObservation=TIME_PERIOD structureID=ECB_EXR1 namespace=urn:sdmx:org.sdmx.infomodel.datastructure.DataStructure=ECB:ECB_EXR1(1.0):ObsLevelDim:TIME_PERIOD");
		setNamespace("", "somethingElse");
		// The nested Structure and Ref pair carries the agencyID and id of the referenced
		// structure, and it closes before the outer Structure.
		openElement("Structure","");
		openElement("Ref","agencyID=ECB id=ECB_EXR1");
		closeElement("Ref");
		closeElement("Structure");
		closeElement("Structure");
		// DataSetID, ReportingBegin and ReportingEnd close the header exactly as in
		// notestBeautifulFile.
		openElement("DataSetID","");
		characters("ECB_EXR1");
		closeElement("DataSetID");
		openElement("ReportingBegin","");
		characters("2001-01");
		closeElement("ReportingBegin");
		openElement("ReportingEnd","");
		characters("2001-12");
		closeElement("ReportingEnd");
		closeElement("Header");
		// The data prefix is bound only here, after the header has closed, and the action,
		// structureRef and dataScope attributes below are passed without a prefix.
		setNamespace("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/data/structurespecific","data");
		openElement("DataSet","action=Replace structureRef=ECB_EXR1 dataScope=DataStructure xsi:type=ecb_exr1:DataSetType");
		// These two setNamespace calls come while DataSet is still open; the count checks below
		// require that they add no objects.
		setNamespace("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message");
		setNamespace("", "somethingElse");
		closeElement("DataSet");
		// The listener is read after DataSet closes but while the root is still open, so exactly
		// three objects must be present.
		Iterator iteratorBegin = listener.iterator();
		assertTrue("There should be an InterchangeBegin", iteratorBegin.hasNext());
		Date pDate = (new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ").parse("2011-02-21T00:00:00+0100"));
		// Sender 4F3, receiver 4F0 and the Test value false come straight from the header events
		// above, and pDate from the Prepared text.
		InterchangeBegin expectedIB =new InterchangeBegin("IREF1215572",
			"4F3",
			"4F0",
			pDate,
			false);
		assertEquals("Did not receive the expected InterchangeBegin",
			expectedIB,
			iteratorBegin.next());
		assertTrue("There should be a MessageBegin", iteratorBegin.hasNext());
		// Identical to the expectation in notestBeautifulFile: MREF000001 and the codes match the
		// setUp registration, with an empty string where a date was registered and ECB_EXR1 as the
		// last value.
		MessageBegin expectedMB = new MessageBegin("MREF000001",
				"4F3",
				"4F0",
				"ECB",
				"74",
				"ECB_EXR1 EU EERs update (EXR)",
				new Contact[]{},
				"ECB_EXR1",
				"7",
				"",
				"200101200112",
				"710",
				"ECB_EXR1",
				"ECB_EXR1");
		assertEquals(
			"Did not receive the expected MessageBegin",
			expectedMB,
			iteratorBegin.next());
		assertTrue("Expecting MessageEnd", iteratorBegin.hasNext());
		MessageEnd expectedME = new MessageEnd("MREF000001");
		assertEquals("Did not receive the expected MessageEnd",expectedME, iteratorBegin.next());
		// A fourth object at this point would mean InterchangeEnd, or something else, was emitted
		// before the root closed.
		assertTrue("No object expected", !iteratorBegin.hasNext());
		// Only this close may add InterchangeEnd.
		closeElement("StructureSpecificData");

		// Iterates again from the start, skipping the three objects already verified.
		Iterator iteratorIE = listener.iterator();
		iteratorIE.next(); // interchange begin
		iteratorIE.next(); // message begin
		iteratorIE.next(); // message end
		assertTrue("There should be another object", iteratorIE.hasNext());
		// Keyed by IREF1215572 from the ID element, not by the message reference in MessageEnd.
		InterchangeEnd expectedIE = new InterchangeEnd("IREF1215572");
		assertEquals(
			"It should be a InterchangeEnd",
			expectedIE,
			iteratorIE.next());
		// Nothing may follow InterchangeEnd.
		assertTrue("No object expected", !iteratorIE.hasNext());
	}
	
	/**
	 * Sends a header with no Structure element, putting a DataSetAction element in the message
	 * namespace in its place. It expects opening the DataSet to throw NullPointerException; any
	 * other outcome fails the test.
	 */
	public void notestNoStructure() throws SAXException, ParseException {
		openElement("StructureSpecificData","");
		openElement("Header","");
		openElement("ID","");
		characters("IREF1215572");
		closeElement("ID");
		openElement("Test","");
		characters("false");
		closeElement("Test");
		openElement("Prepared","");
		characters("2011-02-21T00:00:00+0100");
		closeElement("Prepared");
		openElement("Sender","id=4F3");
		closeElement("Sender");
		openElement("Receiver","id=4F0");
		closeElement("Receiver");
		openElement("Name","");
		characters("ECB_EXR1 EU EERs update (EXR)");
		closeElement("Name");
		setNamespace("http://www.sdmx.org/resources/sdmxml/schemas/v2_1/message","message");
		// DataSetAction stands where the other tests put the structure reference, so no Structure
		// or Ref element is ever opened in this header.
		openElement("DataSetAction","");
		characters("Replace");
		closeElement("DataSetAction");
		openElement("DataSetID","");
		characters("ECB_EXR1");
		closeElement("DataSetID");
		openElement("ReportingBegin","");
		characters("2001-01");
		closeElement("ReportingBegin");
		openElement("ReportingEnd","");
		characters("2001-12");
		closeElement("ReportingEnd");
		closeElement("Header");
		try {
			// Here the action, structureRef and dataScope attributes all carry the data: prefix.
			openElement("DataSet","data:action=Replace data:structureRef=ECB_EXR1 data:dataScope=DataStructure xsi:type=ecb_exr1:DataSetType");
			// assertTrue with false throws AssertionFailedError, an Error rather than an
			// Exception, so neither catch below intercepts it and the failure reaches JUnit.
			assertTrue("Managed to open a Dataset without defining any structureRef before!???",false);
		} catch (NullPointerException e) {
			// This branch is reached only when openElement throws NullPointerException; the
			// assertion itself always holds.
			assertTrue("Fine, the NPE is expected",true);
		} catch (Exception ee) {
			// Any other Exception thrown by openElement, checked or unchecked, including
			// SAXException, ends up here and is turned into a failure.
			assertTrue("Something very wrong occurred.",false);
		}
	}
}
