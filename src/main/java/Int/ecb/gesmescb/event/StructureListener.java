package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.StatisticalConcept;

/**
 * A {@link GESMESCBEventListener} for the contents of structural definitions messages.
 */
public interface StructureListener extends GESMESCBEventListener
{
    public void handle(CodeList codeList);

    public void handle(StatisticalConcept statisticalConcept);

    public void handle(KeyFamily keyFamily);
}
