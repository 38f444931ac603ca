/*
 * Keeps the trustDefaults property in step with a checkbox: SELECTED stores "true", DESELECTED
 * stores "false", and the properties are saved after every state change.
 */
package Int.ecb.gesmescb.application;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class TrustDefaultsListener implements ItemListener {
	
	private final AwUI awui;
	
	public TrustDefaultsListener(AwUI awui) {
		this.awui = awui;
	}

	public void itemStateChanged(ItemEvent e) {
		switch (e.getStateChange()) {
			case ItemEvent.SELECTED:
				awui.setProperty("trustDefaults", "true");
				break;
			case ItemEvent.DESELECTED:
				awui.setProperty("trustDefaults", "false");
				break;
		}
		awui.saveProperties();
	}

}
