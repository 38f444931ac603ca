package Int.ecb.gesmescb.util;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.CodeList;
import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.KeyFamily;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.MessageEnd;
import Int.ecb.gesmescb.StatisticalConcept;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.event.DataListener;
import Int.ecb.gesmescb.event.GESMESCBEventListenerAdapter;
import Int.ecb.gesmescb.event.GESMESCBWriter;
import Int.ecb.gesmescb.event.StructureListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Returns global information about an EXDI file.
 * <p>
 * The EXDIParameterFilter is a listener that takes all the necessary actions in
 * order to provide central access methods to the attributes of the parsed EXDI file. 
 * These include the function of the EXDI file,
 * the data set identifiers and the interchange identification number 
 * of the EXDI file.
 */

public final class EXDIParameterFilter
extends GESMESCBEventListenerAdapter
implements DataListener, StructureListener, GESMESCBWriter
{
  private String function;
  /**
   * Every data set identifier in arrival order, with duplicates kept. getDSIList returns this list
   * itself, so callers see later additions.
   */
  private ArrayList DSIList = new ArrayList();
  /**
   * Key and value are the same identifier, so a repeated identifier collapses to one entry. Only
   * the values of the map are used.
   */
  private HashMap DSIListUniqueValues = new HashMap();
  private String IRef;
  private String sender;
  private String receiver;
  private Object event;

  /**
   * Records the data set identifier and the function of the message.
   */
  public void handle (MessageBegin messageBegin)
  {
    String dsi = messageBegin.getDataSetId();
    this.DSIList.add(dsi);
    this.DSIListUniqueValues.put(dsi, dsi);
    // Each MessageBegin overwrites this, so after several messages only the last message's
    // function remains.
    this.function = messageBegin.getFunction();
    // Shared with the InterchangeBegin handler, so this holds whichever of the two events arrived
    // last.
    this.event = messageBegin;
  }

  /**
   * Records the IRef, sender and receiver of the interchange.
   */
  public void handle (InterchangeBegin interchangeBegin)
  {
    // Each InterchangeBegin replaces all three values; nothing is kept from an earlier
    // interchange.
    this.IRef = interchangeBegin.getIref();
    this.sender = interchangeBegin.getSender();
    this.receiver = interchangeBegin.getReceiver();
    this.event = interchangeBegin;
  }

  /**
   * @return Function of the current EXDI report.
   */
  public String getFunction ()
  {
    return this.function;
  }

  /**
   * @return ArrayList with all DSIs of the EXDI document.
   * The DSIs may have any value, even values that occur more than one time 
   * within the EXDI report.
   */
  public ArrayList getDSIList ()
  {
    return this.DSIList;
  }

  /**
   * @return ArrayList with different DSIs of the EXDI document.
   * Each DSI value occurs only once in the returned list.
   */
  public ArrayList getDSIListUniqueValues ()
  {
    // Returns a new list on each call. Its order follows HashMap iteration, not the order in which
    // the identifiers arrived.
    return new ArrayList(this.DSIListUniqueValues.values());
  }

  /**
   * @return IRef of the EXDI document.
   */
  public String getIRef ()
  {
    return this.IRef;
  }

  /**
   * @return Sender of the EXDI document.
   */
  public String getSender ()
  {
    return this.sender;
  }

  /**
   * @return Receiver of the EXDI document.
   */
  public String getReceiver ()
  {
    return this.receiver;
  }

  /**
   * @return The last handled MessageBegin or InterchangeBegin event.
   */
  public Object getLastObject()
  {
    return this.event;
  }

  /**
   * Unimplemented method of <code>DataListener</code>.
   */
  public void handle (TimeSeries timeSeries)
  {
  }

  /**
   * Unimplemented listener method.
   */
  public void handle (Attribute attribute)
  {
  }

  /**
   * Unimplemented listener method.
   */
  public void handle (InterchangeEnd interchangeEnd)
  {
  }

  /**
   * Unimplemented listener method.
   */
  public void handle (MessageEnd messageEnd)
  {
  }

  /**
   * Unimplemented method of <code>GESMESCBWriter</code>.
   */
  public void close ()
  {
  }

  /**
   * Unimplemented listener method.
   */
  public void handle (CodeList codeList)
  {
  }

  /**
   * Unimplemented listener method.
   */
  public void handle (StatisticalConcept statisticalConcept)
  {
  }

  /**
   * Unimplemented listener method.
   */
  public void handle (KeyFamily keyFamily)
  {
  }
}
