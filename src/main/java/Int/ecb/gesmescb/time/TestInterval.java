package Int.ecb.gesmescb.time;

import java.util.Date;

/**
 * A plain {@link AbstractInterval} with fixed begin and end for the tests of the abstract class.
 */
public class TestInterval extends AbstractInterval {

    private final Date begin;

    private final Date end;

    public TestInterval(Date begin, Date end) {
        this.begin = begin;
        this.end = end;
    }

    public Date getBegin() {
        return begin;
    }

    public Date getEnd() {
        return end;
    }
}
