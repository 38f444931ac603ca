package Int.ecb.gesmescb.semanticchecker;

/**
 * Exception used only to find out from where a method is called, for debug output of the tests.
 */
class BackTraceException extends Exception {

	/**
	 * Constructor requiring no parameter.
	 */
	BackTraceException() {
		super("Back trace");
	}

	/**
	 * Returns the stack frame of the method calling this method, e.g.
	 * <code>Int.ecb.gesmescb.semanticchecker.CheckerBaseTest.doTest(CheckerBaseTest.java:586)</code>,
	 * or the empty string if the virtual machine gives no stack trace.
	 */
	static String whereAmI() {
		StackTraceElement[] trace = new BackTraceException().getStackTrace();
		// Frame 0 is this method, frame 1 its caller.
		return trace.length > 1 ? trace[1].toString() : "";
	}
}
