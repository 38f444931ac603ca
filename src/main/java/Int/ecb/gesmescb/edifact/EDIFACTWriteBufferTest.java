/*
 * Checks the characters that EDIFACTWriteBuffer passes to a StringWriter: escaping, dropping of
 * separators that no data follows, merging of line breaks, and wrapping at the maxColumn limit.
 * Each test writes through the buffer and then calls close(), which flushes and appends one final
 * system line break. Only after that does it compare the whole output string.
 */
package Int.ecb.gesmescb.edifact;

import Int.ecb.gesmescb.util.ComponentHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * JUnit test code for {@link EDIFACTWriteBuffer}.
 */
public class 
EDIFACTWriteBufferTest
extends TestCase 
{

	/** General newline string */
	private static final String NL = 
		System.getProperty("line.separator", "\n");

	


	/**
	 * Constructor.
	 * 
	 * @param name	name for text fixture
	 */
	public EDIFACTWriteBufferTest(String name) 
	{
		super(name);
	}




	/**
	 * Set the maxColumn preference to 80 before each test runs.
	 */
	protected void setUp() 
	{
		// The expected output of testLineBreaking wraps after 80 characters, so it depends on this
		// maxColumn value.
		System.setProperty(
			EDIFACTWriteBufferTest.class.getName() + ".maxColumn",
			"80");
	}




	public static Test suite() 
	{
		TestSuite suite = new TestSuite(EDIFACTWriteBufferTest.class);
		return suite;
	}




	public static void main(String[] arg) 
	{
		String[] testCaseName = {EDIFACTWriteBufferTest.class.getName()};

		TestRunner.main(testCaseName);
	}




	public void testBasicWrite()
	throws IOException
	{
		StringWriter			writer = new StringWriter();
		EDIFACTWriteBuffer		buffer = 
			createEDIFACTWriteBuffer(writer);

		buffer.writeRaw('a');
		buffer.writeRaw("bc");
		buffer.writeRaw(-12);
		buffer.writeEscaped('a');
		buffer.writeEscaped("bc");
		buffer.writeEscaped(':');
		buffer.writeEscaped('+');
		buffer.writeEscaped('\'');
		buffer.writeEscaped('?');
		buffer.writeEscaped(":+'?");
		buffer.newLine();
		buffer.close();
		writer.close();

		// Each escaped separator keeps its '?' prefix. The newLine() call only sets a pending
		// break that no later character emits, so the single trailing NL comes from close().
		assertEquals(
			"abc-12abc?:?+?'???:?+?'??" + NL,
			writer.toString());
	}




	public void testTruncationRules()
	throws IOException
	{
		StringWriter			writer = new StringWriter();
		EDIFACTWriteBuffer		buffer = 
			createEDIFACTWriteBuffer(writer);

		// Simple test for sequences of valid data and truncatable superfluous
		// plus signs and colons
		buffer.writeRaw(":+'a+b:+:c::+d+++'");
		// Tests for escaped separators
		buffer.writeRaw("e?:+f?+'");
		buffer.writeRaw("g:?++?+'");
		buffer.writeRaw("h:??++??+'++?'");
		buffer.writeRaw("i:?:+?++'");
		buffer.close();
		writer.close();

		// Trace for "b:+:c": the '+' discards the colon before it, so "b+:c" is written. "d+++'"
		// loses its plus signs before the apostrophe. A doubled "??" is an escaped question mark,
		// so the '+' after "h:??++??" is an ordinary separator and is dropped before the
		// apostrophe.
		assertEquals(
			"'a+b+:c+d'e?:+f?+'g:?++?+'h:??++??'++?'i:?:+?+'" + NL,
			writer.toString());
	}




	public void testNewlineTruncationRules()
	throws IOException
	{
		StringWriter			writer = new StringWriter();
		EDIFACTWriteBuffer		buffer = 
			createEDIFACTWriteBuffer(writer);

		buffer.writeRaw("a" + NL + ":" + NL + "+" + NL + "'");
		buffer.close();
		writer.close();

		// The three pending breaks merge into one, and the ':' and '+' between them are dropped,
		// so only "a", one NL and "'" remain.
		assertEquals(
			"a" + NL + "'" + NL,
			writer.toString());
	}




	public void testLineBreaking()
	throws IOException
	{
		StringWriter			writer = new StringWriter();
		EDIFACTWriteBuffer		buffer = 
			createEDIFACTWriteBuffer(writer);

		buffer.writeRaw("aaaa\n" +
			"bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbcccccccccc");
		buffer.close();
		writer.close();

		// The 80 b's reach columnCount 80 after "aaaa" and its line break reset the count, so the
		// first 'c' triggers an inserted line break.
		assertEquals(
			"aaaa" + NL + 
			"bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb" +
			"bbbbbbbbbbbbbbbbbbbbbbbbbbbbbb" + NL + 
			"cccccccccc" + NL,
			writer.toString());
	}




	/***************************************************
	 * Internal support methods
	 ***************************************************/
	/**
	 * Create a writer object from the constructor with a valid ComponentHelper.
	 */
	private EDIFACTWriteBuffer createEDIFACTWriteBuffer(Writer writer)
	{
		// With the default capacity of 2048, each test's output fits in the buffer until close()
		// flushes it.
		return new EDIFACTWriteBuffer(
			writer,
			new ComponentHelper("", this));
	}

}
