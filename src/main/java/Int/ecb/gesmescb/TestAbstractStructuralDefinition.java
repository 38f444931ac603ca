package Int.ecb.gesmescb;

import java.util.Date;

/**
 * A concrete {@link AbstractStructuralDefinition} for the tests of the abstract class.
 */
public class TestAbstractStructuralDefinition extends AbstractStructuralDefinition {

    public TestAbstractStructuralDefinition(String identifier, String name, String description, Date versionDate) {
        super(identifier, name, description, versionDate);
    }

    public TestAbstractStructuralDefinition(String identifier, String name, String description) {
        super(identifier, name, description);
    }
}
