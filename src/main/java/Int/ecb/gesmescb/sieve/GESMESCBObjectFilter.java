package Int.ecb.gesmescb.sieve;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;

/**
 * Decides which GESMES/CB objects a {@link GESMESCBEventSieve} accepts and which it rejects.
 * Each method returns <b>true</b> if the object is accepted.
 *
 * @see GESMESCBObjectFilterAdapter
 */
public interface GESMESCBObjectFilter
{
    public boolean accept(InterchangeBegin interchangeBegin);

    public boolean accept(MessageBegin messageBegin);

    public boolean accept(CodeList codeList);

    public boolean accept(StatisticalConcept statisticalConcept);

    public boolean accept(KeyFamily keyFamily);

    public boolean accept(TimeSeries timeSeries);

    public boolean accept(Attribute attribute);
}
