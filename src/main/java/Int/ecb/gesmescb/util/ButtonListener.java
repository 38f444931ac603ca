package Int.ecb.gesmescb.util;

import java.awt.event.ActionEvent;

/**
 * Closes the dialog and records which choice was made.
 */
class ButtonListener extends WindowCloseListener {
	private final InfoDialog infoDialog;
	private final int choice;
	public ButtonListener(final InfoDialog infoDialog, final int choice) {
		super(infoDialog);
		this.infoDialog = infoDialog;
		this.choice = choice;
	} // <init>(infoDialog, choice)
	public void actionPerformed(ActionEvent ae) {
		// The inherited handling runs first; chosen is overwritten on every press, so the last
		// button pressed wins.
		super.actionPerformed(ae);
		infoDialog.chosen = choice;
	} // actionPerformed(ActionEvent)
} // ButtonListener
