/*
 * JUnit tests for ErrorHandler: setUp gives each test a fresh handler, the test publishes
 * LogRecords after setting the handler's level, and then it checks which message, severity or
 * count the handler kept.
 */
package Int.ecb.gesmescb.error;

import Int.ecb.logging.Level;
import Int.ecb.logging.LogRecord;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test class for <code>ErrorHandler</code>.
 * 
 * @see ErrorHandler
 * 
 */
public class ErrorHandlerTest extends TestCase {

	private ErrorHandler _handler;

	public ErrorHandlerTest(String name) {
		super(name);
	}

	protected void setUp() {
		_handler = new ErrorHandler();
	}

	protected void tearDown() {
		_handler = null;
	}

	public static Test suite() {
		TestSuite suite = new TestSuite(ErrorHandlerTest.class);

		return suite;
	}

	public static void main(String[] args) {
		String[] testCaseName = { ErrorHandlerTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	public void testPublish() {
		LogRecord r1 = new LogRecord(Level.WARNING, "test1");
		LogRecord r2 = new LogRecord(Level.SEVERE, "test2");
		LogRecord r3 = new LogRecord(Level.SEVERE, "test3");

		_handler.setLevel(Level.INFO);

		_handler.publish(r1);
		_handler.publish(r2);
		_handler.publish(r3);

		// Expects the message of r2, the first SEVERE record, rather than that of the later r3 of
		// equal level or the WARNING r1.
		assertEquals(r2.getMessage(), _handler.getMessage());
		assertEquals(3, _handler.getSeverity());
	}
	
	public void testNumberofRecords() {
		LogRecord r1 = new LogRecord(Level.WARNING, "test1");
		
		_handler.setLevel(Level.WARNING);
		
		// Runs 201 times (0 through 200), so the assertion below expects the handler to keep only
		// 100 messages.
		for (int i=0; i <= 200; i++) {
			_handler.publish(r1);
		}

		assertEquals(_handler.getAllMessages().size(), 100);
	}

}
