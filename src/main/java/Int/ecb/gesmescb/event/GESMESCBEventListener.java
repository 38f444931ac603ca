package Int.ecb.gesmescb.event;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;

/**
 * A listener for the <code>GESMESC</code> events of a {@link GESMESCBEventSource}: the envelope
 * (interchange and message begin and end) and {@link ErrorEvent errors}. Listeners for the contents
 * of the messages extend it: {@link DataListener} and {@link StructureListener}.
 */
public interface GESMESCBEventListener
{
    /**
     * An inactive listener is removed by the source and receives no more events.
     */
    public boolean isActive();

    public void handle(InterchangeBegin interchangeBegin);

    public void handle(InterchangeEnd interchangeEnd);

    public void handle(MessageBegin messageBegin);

    public void handle(MessageEnd messageEnd);

    public void handle(ErrorEvent event);
}
