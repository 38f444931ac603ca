package Int.ecb.gesmescb.application;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener that clears a TextArea.
 */
class ClearListener implements ActionListener {
	private final TextArea textArea;
	private final Color color;

/**
 * Constructs a ClearListener for a given TextArea.
 */
	public ClearListener(TextArea textArea) {
		this.textArea = textArea;
		// The background is captured once here, so each clear undoes any colour set later and
		// restores the colour the area had at construction.
		this.color = textArea.getBackground();
	}

/**
 * Override default actionPerformed method.
 * Performs the function of clearing the TextArea and
 * restoring the background it had when this listener was created.
 */
	public void actionPerformed(
		ActionEvent event)
		{
      textArea.setText("");
      textArea.setBackground(color);
  }
}
