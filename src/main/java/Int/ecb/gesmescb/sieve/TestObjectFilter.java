/*
 * Stub filter for tests that answers every accept call with one settable value and records the
 * object it was last given. Tests can check which object reached it and control the answer it
 * returns.
 */
package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.GESMESCBObject;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;

class TestObjectFilter implements GESMESCBObjectFilter {

    public TestObjectFilter() {}

    /**
     * Null until the first accept call; each accept call overwrites it.
     */
    public GESMESCBObject getLastObject() {
        return lastObject;
    }


    /**
     * Until this is called every accept returns false, the default value of the boolean field.
     */
    public void setDefaultResponse(boolean b) {
        defaultResponse = b;
    }


    public boolean accept(InterchangeBegin interchangeBegin) {
        lastObject = interchangeBegin;
        return defaultResponse;
    }


    public boolean accept(MessageBegin message) {
        lastObject = message;
        return defaultResponse;
    }


    public boolean accept(CodeList codeList) {
        lastObject = codeList;
        return defaultResponse;
    }


    public boolean accept(StatisticalConcept concept) {
        lastObject = concept;
        return defaultResponse;
    }


    public boolean accept(KeyFamily keyFamily) {
        lastObject = keyFamily;
        return defaultResponse;
    }


    public boolean accept(TimeSeries timeSeries) {
        lastObject = timeSeries;
        return defaultResponse;
    }


    public boolean accept(Attribute attribute) {
        lastObject = attribute;
        return defaultResponse;
    }

    private GESMESCBObject lastObject;
    private boolean defaultResponse;
}
