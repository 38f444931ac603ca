/*
 * Routes deletion requests from a message to one method per kind of target: a time series key or
 * an attribute picks the branch, and the branch method does the work. Every branch method logs a
 * warning and returns true, so handle returns false only when an attribute has no definition in
 * the key family. The constructor passes the helper, database and message header straight to
 * FAMERevisor, whose inherited accessors supply the logger and key family used here.
 */
package Int.ecb.gesmescb.fame;

import Int.ecb.gesmescb.Attribute;
import Int.ecb.gesmescb.KeyFamilyComponent;
import Int.ecb.gesmescb.MessageBegin;
import Int.ecb.gesmescb.TimeSeries;
import Int.ecb.gesmescb.util.ComponentHelper;
import Int.ecb.logging.Level;

public class FAMEDeleter extends FAMERevisor {

  public FAMEDeleter(ComponentHelper componentHelper, FAMEDb fameDb,
      MessageBegin messageBegin) {
    super(componentHelper, fameDb, messageBegin);
  }

  /**
   * The empty-key test must come first, since charAt(0) on an empty key would throw. A key
   * starting with the separator selects a sibling set, an empty period format the whole series,
   * and anything else its observations.
   */
  public boolean handle(TimeSeries timeSeries) {
    getComponentHelper().logger.log(Level.FINE, getComponentHelper().logName, "handle", "Handling TimeSeries");
    boolean ok = true;
    if (timeSeries.getKey().length() == 0) {
      ok = deleteKeyFamily(timeSeries);
    } else if (timeSeries.getKey().charAt(0) == TimeSeries.KEY_SEPARATOR) {
      ok = deleteSiblingSet(timeSeries);
    } else if (timeSeries.getPeriodFormat().equals("")) {
      ok = deleteTimeSeries(timeSeries);
    } else {
      ok = deleteObservations(timeSeries);
    }
    return ok;
  }

  public boolean handle(Attribute attribute) {
    getComponentHelper().logger.log(Level.FINE, getComponentHelper().logName, "handle", "Handling Attribute");
    boolean ok = true;
    // The attribute name is looked up among the key family components; an unknown name is logged
    // as severe and reported as false without trying a deletion.
    KeyFamilyComponent component
      = getKeyFamily().getComponent(attribute.getName());
    if (component == null) {
      getComponentHelper().logger.log(Level.SEVERE, getComponentHelper().logName, "handle",
        "Attribute definition not found for "+attribute);
      ok = false;
    } else if (attribute.getPeriodFormat().equals("")) {
      ok = deleteAttribute(attribute, component);
    } else {
      ok = deleteAttributeObservation(attribute, component); 
    }
    return ok;
  }

  /**
   * Returns true after the warning, so the caller counts this request as handled.
   */
  protected boolean deleteKeyFamily(TimeSeries timeSeries) {
    getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "deleteKeyFamily",
        "Deletion of key family is not implemented");
    return true;
  }
  protected boolean deleteSiblingSet(TimeSeries timeSeries) {
    getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "deleteSiblingSet",
      "Deletion of a sibling set is not implemented");
    return true;
  }
  protected boolean deleteTimeSeries(TimeSeries timeSeries) {
    getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "deleteSiblingSet",
      "Deletion of a time series is not implemented");
    return true;
  }
  protected boolean deleteObservations(TimeSeries timeSeries) {
    getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "deleteObservations",
      "Deletion of a time series observations is not implemented");
    return true;
  }
  protected boolean deleteAttribute(Attribute attribute,
      KeyFamilyComponent component) {
    getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "deleteAttribute",
      "Deletion of attributes is not implemented");
    return true;
  }
  protected boolean deleteAttributeObservation(Attribute attribute,
      KeyFamilyComponent component) {
    getComponentHelper().logger.log(Level.WARNING, getComponentHelper().logName, "deleteAttributeObservation",
      "Deletion of observation level attribute values is not implemented");
    return true;
  }
}
