/*
 * Asks for confirmation before ending the program, both when a window is closing and when an
 * action fires, through one shared private exit routine.
 */
package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.util.InfoDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ExitListener
extends WindowAdapter
implements ActionListener {
	private final InfoDialog infoDialog;
	
	public ExitListener(final Frame owner) {
		// Built and packed once; the same dialog instance is shown on every request.
		infoDialog = new InfoDialog(owner, "Exit", "Do you truly want to EXIT?", new String[] {"Noo, bro'", "Damn straight"}, true);
		infoDialog.pack();
	}
	
	public void windowClosing(WindowEvent event) {
		exit();
	}
	
	public void actionPerformed(ActionEvent event) {
		exit();
	}
	
	private void exit() {
		infoDialog.show();
		// getChosen is read after show returns; values 1 and 2 call System.exit(0), and any other
		// value lets the program keep running.
		switch (infoDialog.getChosen()) {
			case 1:
			case 2:
				System.exit(0);
			break;
		}
	}
}
