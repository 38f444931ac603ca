package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.TimeSeries;

/**
 * A {@link GESMESCBEventListener} for the contents of data messages.
 */
public interface DataListener extends GESMESCBEventListener
{
    public void handle(TimeSeries timeSeries);

    public void handle(Attribute attribute);
}
