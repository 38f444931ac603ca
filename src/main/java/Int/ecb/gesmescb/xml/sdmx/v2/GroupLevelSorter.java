package Int.ecb.gesmescb.xml.sdmx.v2;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.gesmescb.metabase.Metabase;

import java.util.ArrayList;
import java.util.Iterator;

/** <p>SDMX-ML writer extension which forwards message body contents sorted so that
  * attributes with attachment level 9 come first, followed by the buffered time series
  * and remaining attributes in their original order.
  * The attachment levels are looked up in the key family named by the message header,
  * so this works only with message bodies which pertain to a single Key Family.</p>
  */
public class GroupLevelSorter extends GESMESCBEventBroker {

    /** List for buffering the messages received. */
    ArrayList objectList = new ArrayList();

    /** The current key family as read from the message header. */
    static KeyFamily currKeyFamily;

    /** Constructor for a message sorter. */
    public GroupLevelSorter () {
        super("", false);
    }

    /** Event responder which records the current key family and forwards the message header.
      * @param mb The message header event.
      */
    public void handle(MessageBegin mb) {

        // The key family is static, so every sorter shares it and the last header handled wins. It
        // must be set before any attribute arrives.
        currKeyFamily =
           Metabase.getMetabase()
           .getMaintenanceAgency(mb.getMaintenanceAgencyId())
           .getKeyFamily(mb.getKeyFamilyId());

        // The header passes straight through, so it comes before every buffered event.
        dispatch(mb);
   }


   /** Event responder which buffers the TS events so they can be later dispatched in correct sequence.
     * @param ts The time series event.
     */
    public void handle(TimeSeries ts) {
        objectList.add(ts);
    }

    /** Attribute event responder. Attributes with attachment level 9 are forwarded
      * immediately, all others are buffered.
      * @param att The attribute event.
      */
    public void handle(Attribute att) {
        // With no header handled yet in this JVM, currKeyFamily is still null and this throws
        // NullPointerException. The attachment level is compared as the string "9".
        if (currKeyFamily.getComponent(att.getName()).getAttachmentLevel().equals("9"))

               dispatch(att);

        else
               objectList.add(att);
    }

    /** Event responder which dispatches the buffered time series and attribute events, then the message end event.
      * @param me The body end event
      */
    public void handle(MessageEnd me) {
      // Replays buffered events in arrival order, so series and non-level-9 attributes keep their
      // relative order.
      for (Iterator it = objectList.iterator(); it.hasNext();) {
        Object obj = it.next();
        if (obj instanceof TimeSeries)
          dispatch((TimeSeries)obj);
        else if (obj instanceof Attribute)
          dispatch((Attribute)obj);
      }

      // Emptied before the end event so the next message starts with no leftover events.
      objectList.clear();
      dispatch(me);
   }
}
