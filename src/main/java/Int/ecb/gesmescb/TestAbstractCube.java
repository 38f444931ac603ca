package Int.ecb.gesmescb;

import Int.ecb.gesmescb.time.RegularInterval;

/**
 * A concrete {@link AbstractCube} for the tests of the abstract class.
 */
public class TestAbstractCube extends AbstractCube {

    public TestAbstractCube(String key, String period, String periodFormat) {
        super(key, period, periodFormat);
    }

    public TestAbstractCube(String key, RegularInterval interval) {
        super(key, interval);
    }
}
