/*
 * Runs the test cases inherited from DataStoreTest against a TestDataStore as the store under
 * test. suite and main both resolve this test class by name and reuse it from a static cache.
 */
package Int.ecb.gesmescb.database;

import Int.ecb.gesmescb.KeyFamily;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test the {@link AbstractDataSet}.
 */
public class AbstractDataSetTest extends DataStoreTest {
    // Constructors -----------------------------------------------------------
    /**
     * Creates a new <code>AbstractDataSetTest</code>.
     */
    public AbstractDataSetTest(String name) {
        super(name);
    }

    public static Test suite() {
        // JUnit's TestSuite builds a suite from the public test methods of the resolved class.
        return new TestSuite(
            abstractDataSetTestClass == null ?
                (abstractDataSetTestClass =
                    classForName("Int.ecb.gesmescb.database.AbstractDataSetTest")) :
                abstractDataSetTestClass
        );
    }
    private static Class abstractDataSetTestClass;

    public static void main(String[] args) {
        // Passes the class name to JUnit's text TestRunner, which runs the tests from the command
        // line.
        String [] testCaseName = {
            (abstractDataSetTestClass == null ?
                (abstractDataSetTestClass =
                    classForName("Int.ecb.gesmescb.database.AbstractDataSetTest")) :
                abstractDataSetTestClass).getName()
        };
        TestRunner.main(testCaseName);
    }

    // Overrides from DataStoreTest -------------------------------------------
    protected DataStore createDataStore(KeyFamily keyFamily) {
        // Each call returns a new store with a fixed name, so tests share no store state.
        return new TestDataStore("Zomboo", keyFamily);
    }

    // Loads the class with the given name.
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            // Converting to an unchecked Error lets the cache expressions above stay free of try
            // blocks.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
