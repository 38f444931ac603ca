/*
 * Replaces the IREF of each non-test InterchangeBegin with a number obtained by evaluating a
 * configured expression on a FAME server, and stamps the same IREF on the InterchangeEnd. The iref
 * field carries the value from the begin handler to the end handler, so a begin must be handled
 * before its end. Missing configuration or a failed evaluation deactivates the broker and
 * dispatches an ErrorEvent instead of the begin.
 */
package Int.ecb.gesmescb.conversion;

import Int.ecb.gesmescb.InterchangeBegin;
import Int.ecb.gesmescb.InterchangeEnd;
import Int.ecb.gesmescb.event.ErrorEvent;
import Int.ecb.gesmescb.event.GESMESCBEventBroker;
import Int.ecb.gesmescb.fame.FAMEDb;
import Int.ecb.logging.Level;

import com.fame.timeiq.TiqObject;

/**
 * FAMEIREFConverter obtains an IREF number from the FAME server and uses it
 * in any non-test InterchangeBegin it gets.
 */
public class FAMEIREFConverter extends GESMESCBEventBroker {
  /**
   * IREF of the interchange in progress, set by handle(InterchangeBegin) and reused for
   * InterchangeEnd.
   */
  private String iref;

  public FAMEIREFConverter() {
    this("");
  }

  public FAMEIREFConverter(String name) {
    super(name, true);
  }

  public void handle(InterchangeBegin interchangeBegin) {
    String serverName = componentHelper.getPreference("serverName", null);
    // Test interchanges keep their IREF and need no server, so this branch comes before the server
    // check.
    if (interchangeBegin.isTest()) {
      componentHelper.logger.log(Level.INFO, componentHelper.logName, 
          "handle", "Interchange is a test: IREF not converted.");
      iref = interchangeBegin.getIref();
      dispatch(interchangeBegin);
      return;
    }
    if (serverName == null) {
      String text = "Cannot read property \"serverName\".";
      componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle", text);
      setActive(false);
      dispatch(new ErrorEvent(text, 3));
      return;
    }
    componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "handle", 
        "Using MCADBS server " + serverName);

    // Falls back to "$iref()" when no fameExpression preference is set.
    String expression = componentHelper.getPreference("fameExpression", "$iref()");
    componentHelper.logger.log(Level.CONFIG, componentHelper.logName, "handle", 
        "Using FAME expression " + expression);

    // A connection is opened and closed for each interchange, and it is closed before the result
    // is checked.
    FAMEDb db = new FAMEDb("");
    db.open(serverName, "", null);
    TiqObject irefScalar = db.remEval(expression);
    db.close(true);
    if (irefScalar == null) {
      String text = "Cannot retrieve new IREF number.";
      componentHelper.logger.log(Level.SEVERE, componentHelper.logName, "handle", text);
      setActive(false);
      dispatch(new ErrorEvent(text, 3));
      return;
    }
    // The scalar's string value is appended to "IREF"; for example, a string value 42 gives
    // "IREF42".
    iref = "IREF" + irefScalar.getTiqValue().getStringValue();
    if (!iref.equals(interchangeBegin.getIref()))
      componentHelper.logger.log(Level.INFO, componentHelper.logName, "handle", 
          interchangeBegin.getIref() + " converted to " + iref + ".");
    
    // Sender, receiver, preparation time and test flag are copied; only the IREF changes.
    dispatch(new InterchangeBegin(iref, interchangeBegin.getSender(), 
        interchangeBegin.getReceiver(), interchangeBegin.getPreparationDateTime(), 
        interchangeBegin.isTest()));
  }
  
  public void handle(InterchangeEnd interchangeEnd) {
    dispatch(new InterchangeEnd(iref));
  }
}
