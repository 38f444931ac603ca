package Int.ecb.gesmescb.util;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *	A window listener that hides the window when it is closed or when an
 *  action is performed.
 *
 */
class WindowCloseListener extends WindowAdapter implements ActionListener {

	private final Window window;

	/**
	 *	Initialize a <code>WindowCloseListener</code> for the given window.
	 */
	public WindowCloseListener(Window window) {
		this.window = window;
	}

	public void windowClosing(WindowEvent e) {
		// Hiding keeps the window and its contents so it can be shown again.
		window.hide();
	}

	public void actionPerformed(ActionEvent event) {
		// Any action source this listener is added to hides the same window.
		window.hide();
	}
}
