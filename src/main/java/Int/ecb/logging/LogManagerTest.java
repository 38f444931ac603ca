package Int.ecb.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * Test that the LogManager closes its configured handlers when the JVM ends.
 */
public class LogManagerTest extends TestCase {

    public LogManagerTest(String name) {
        super(name);
    }

    /**
     * A checker run in a JVM of its own logs to a FileHandler with the NormalLogFormatter; at
     * the end of the run the file gets the formatter's tail.
     */
    public void testHandlersClosedAtExit() throws Exception {
        File example = new File(System.getProperty("basedir", "."), "example");
        File log = File.createTempFile("checker", ".log");
        File config = File.createTempFile("logging", ".properties");
        log.deleteOnExit();
        config.deleteOnExit();
        Writer writer = new FileWriter(config);
        writer.write("handlers=Int.ecb.logging.FileHandler\n"
                + "Int.ecb.logging.FileHandler.pattern=" + log.getPath().replace('\\', '/') + "\n"
                + "Int.ecb.logging.FileHandler.formatter=Int.ecb.gesmescb.util.NormalLogFormatter\n");
        writer.close();

        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "-DInt.ecb.logging.config.file=" + config.getPath(),
                "Int.ecb.gesmescb.application.BatchTextUI",
                new File(example, "structure.gsm").getPath(),
                new File(example, "data.gsm").getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());

        String text = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1").trim();
        assertTrue(text, text.startsWith("Log opened: "));
        assertTrue(text, text.substring(text.lastIndexOf('\n') + 1).startsWith("Log closed: "));
    }
}
