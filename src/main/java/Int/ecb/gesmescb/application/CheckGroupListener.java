package Int.ecb.gesmescb.application;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Listen to check changes in the structure handling menu.
 */
class CheckGroupListener implements ItemListener
{
  /**
   * Makes a group of checkbox menu items behave like radio buttons, and stores the chosen item's
   * name as the "structureHandling" property.
   */
  private final AwUI awui;
  private CheckboxMenuItem checked;
  
  /**
   * Method initializes the CheckGroupListener.
   * @param checked default selected item
   * @param awui connected AwUI
   */
  public CheckGroupListener(CheckboxMenuItem checked, AwUI awui)
  {
    this.awui = awui;
    this.checked = checked;
    // The default item starts checked, so getCheckedName has a value before any user choice.
    if (false == checked.getState()) {
      checked.setState(true);
    }
  }

  /*
   * There will be only one item changed at any time.
   * 
   * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
   */
  public void itemStateChanged(ItemEvent e)
  {
    final CheckboxMenuItem item = (CheckboxMenuItem) e.getItemSelectable();
    switch (e.getStateChange()) {
      case ItemEvent.SELECTED:
        if ((null != checked) && (checked != item)) {
          // simulate a radio button
          checked.setState(false);
        }
        checked = item;
        // The new choice is saved straight away with every selection.
        awui.setProperty("structureHandling", item.getName());
        // save changes to preference
        awui.saveProperties();
        break;
      // Unchecking the current item is undone, so one item always stays checked.
      case ItemEvent.DESELECTED :
        // always keep one item selected
        item.setState(true);
        break;
    }
  }

  /**
   * Get the name of the currently checked item.
   * 
   * @return the name of the checked item.
   */
  public String getCheckedName()
  {
    return checked.getName();
  }
}
