/*
 * Tracks the order of parsed interchange events and complains when an element arrives where the
 * structure does not allow it. Each check overload first delegates to CheckerBase, then compares
 * lastEventType with the predecessors allowed for that element, then (for message content)
 * compares messageType with the kind of message opened by MessageBegin, and finally records its
 * own event type. Because the state is updated even after a complaint, checking continues from the
 * misplaced element instead of stopping. close must be called after the last event to report an
 * interchange that never ended.
 */
package Int.ecb.gesmescb.semanticchecker;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;

class SequenceChecker extends CheckerBase
{

   public SequenceChecker()
   {
      super();
   }

   /**
    * An interchange may open only at the start of the stream or after the previous interchange has
    * ended, so a begin inside an open interchange is reported.
    */
   void check(InterchangeBegin interchangeBegin)
   {
      super.check(interchangeBegin);
      if (lastEventType != NONE && lastEventType != INTERCHANGE_END)
      {
         complain("InterchangeBegin out of sequence", "check", interchangeBegin, 2);
      }
      lastEventType = INTERCHANGE_BEGIN;
   }

   void check(InterchangeEnd interchangeEnd)
   {
      super.check(interchangeEnd);
      // An interchange may be empty (end right after begin) or end after a closed message; ending
      // while a message is still open, e.g. with last event MESSAGE_BEGIN or CODE_LIST, complains.
      if (lastEventType != INTERCHANGE_BEGIN && lastEventType != MESSAGE_END)
      {
         complain("InterchangeEnd out of sequence", "check", interchangeEnd, 2);
      }
      lastEventType = INTERCHANGE_END;
   }

   void check(MessageBegin messageBegin)
   {
      super.check(messageBegin);
      if (lastEventType != INTERCHANGE_BEGIN && lastEventType != MESSAGE_END)
      {
         complain("MessageBegin out of sequence", "check", messageBegin, 2);
      }
      // The kind chosen here governs the content checks until the matching MessageEnd: metadata
      // admits code lists, concepts and key families, and data admits time series and attributes.
      if (messageBegin.isStatisticalDefinitions())
      {
         messageType = METADATA_MESSAGE;
      }
      else if (messageBegin.isStatisticalData())
      {
         messageType = DATA_MESSAGE;
      }
      else
      {
         complain("Message BEGIN with unsupported type " + messageBegin.getFunction(), "check", messageBegin, 2);
         // Left unsupported, every content element in this message also fails its message-type
         // check.
         messageType = UNSUPPORTED_MESSAGE;
      }
      lastEventType = MESSAGE_BEGIN;
   }

   void check(MessageEnd messageEnd)
   {
      super.check(messageEnd);
      // An empty message or one ending with any content type may be closed; this check does not
      // compare the last content type with messageType.
      if (lastEventType != MESSAGE_BEGIN &&
          lastEventType != CODE_LIST &&
          lastEventType != STATISTICAL_CONCEPT &&
          lastEventType != KEY_FAMILY &&
          lastEventType != TIME_SERIES_OR_ATTRIBUTE)
      {
         complain("MessageEnd out of sequence.", "check", messageEnd, 2);
      }
      lastEventType = MESSAGE_END;
      // Reset so that content arriving between messages fails the "outside ... message" check as
      // well as the sequence check.
      messageType = UNSUPPORTED_MESSAGE;
   }

   void check(CodeList codeList)
   {
      super.check(codeList);
      // Within a metadata message the order is code lists, then statistical concepts, then key
      // families, each repeatable; e.g. a CodeList after a concept or key family is out of
      // sequence.
      if (lastEventType != MESSAGE_BEGIN && lastEventType != CODE_LIST)
      {
         complain("CodeList out of sequence", "check", codeList, 2);
      }
      if (messageType != METADATA_MESSAGE)
      {
         complain("CodeList outside metadata message", "check", codeList, 2);
      }
      lastEventType = CODE_LIST;
   }

   void check(StatisticalConcept statisticalConcept)
   {
      super.check(statisticalConcept);
      if (lastEventType != MESSAGE_BEGIN
          && lastEventType != CODE_LIST
          && lastEventType != STATISTICAL_CONCEPT)
      {
         complain("StatisticalConcept out of sequence", "check", statisticalConcept, 2);
      }
      if (messageType != METADATA_MESSAGE)
      {
         complain("StatisticalConcept outside metadata message", "check", statisticalConcept, 2);
      }
      lastEventType = STATISTICAL_CONCEPT;
   }

   void check(KeyFamily keyFamily)
   {
      super.check(keyFamily);
      // Key families may follow any earlier metadata element or another key family, closing the
      // ordering chain.
      if (lastEventType != MESSAGE_BEGIN
          && lastEventType != STATISTICAL_CONCEPT
          && lastEventType != CODE_LIST
          && lastEventType != KEY_FAMILY)
      {
         complain("KeyFamily out of sequence.", "check", keyFamily, 2);
      }
      if (messageType != METADATA_MESSAGE)
      {
         complain("KeyFamily outside metadata message", "check", keyFamily, 2);
      }
      lastEventType = KEY_FAMILY;
   }

   void check(TimeSeries timeSeries)
   {
      super.check(timeSeries);
      // Time series and attributes share one state, so within a data message they may interleave
      // in any order.
      if (lastEventType != MESSAGE_BEGIN && lastEventType != TIME_SERIES_OR_ATTRIBUTE)
      {
         complain("TimeSeries out of sequence", "check", timeSeries, 2);
      }
      if (messageType != DATA_MESSAGE)
      {
         complain("TimeSeries outside data message", "check", timeSeries, 2);
      }
      lastEventType = TIME_SERIES_OR_ATTRIBUTE;
   }

   void check(Attribute attribute)
   {
      super.check(attribute);
      if (lastEventType != MESSAGE_BEGIN && lastEventType != TIME_SERIES_OR_ATTRIBUTE)
      {
         complain("Attribute out of sequence", "check", attribute, 2);
      }
      if (messageType != DATA_MESSAGE)
      {
         complain("Attribute outside data message", "check", attribute, 2);
      }
      lastEventType = TIME_SERIES_OR_ATTRIBUTE;
   }

   public void close()
   {
      super.close();
      // NONE means no interchange was seen, so an empty stream passes; any other state except
      // INTERCHANGE_END means the last interchange was left open, and null is passed since no
      // element caused it.
      if (lastEventType != NONE && lastEventType != INTERCHANGE_END)
      {
         complain("Unclosed interchange", "close", null, 2);
      }
   }

   // last encountered element in a stream
   private int lastEventType = NONE;

   // The type of the currently read message.
   private int messageType = UNSUPPORTED_MESSAGE;

   /**
    * Event codes are only compared for equality, so just their distinctness matters.
    */
   private static final int NONE = 0;
   private static final int INTERCHANGE_BEGIN = 1;
   private static final int INTERCHANGE_END = 2;
   private static final int MESSAGE_BEGIN = 3;
   private static final int MESSAGE_END = 4;
   private static final int CODE_LIST = 10;
   private static final int STATISTICAL_CONCEPT = 11;
   private static final int KEY_FAMILY = 12;
   private static final int TIME_SERIES_OR_ATTRIBUTE = 20;

   /**
    * Message kinds; UNSUPPORTED_MESSAGE is also the state before the first message and after each
    * MessageEnd.
    */
   private static final int UNSUPPORTED_MESSAGE = 0;
   private static final int METADATA_MESSAGE = 1;
   private static final int DATA_MESSAGE = 2;
}
