package Int.ecb.gesmescb.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.IOException;
import java.io.Reader;

/**
 *	A dialog that shows a text, with a row of buttons below it. A button closes the dialog, and
 *	the index of the button pressed last is kept in {@link #chosen}.
 *
 */
public class InfoDialog extends Dialog {

	/**
	 * The index of the button pressed last, -1 while none has been pressed.
	 */
	int chosen = -1;

	/**
	 *	A dialog with the given text and a single "OK" button.
	 */
	public InfoDialog(Frame owner, String title, String text) {
		this(owner, title, text, new String[] {"OK"}, false);
	}

	/**
	 *	A dialog with the whole text that the reader gives and a single "OK" button; the reader is
	 *	read to its end here and may be closed afterwards.
	 */
	public InfoDialog(Frame owner, String title, Reader reader)
	throws IOException {
		this(owner, title, readAll(reader));
	}

	/**
	 *	A dialog with the given text and a button for each choice.
	 *
	 *	@param modal whether {@link #show} blocks until the dialog is closed
	 */
	public InfoDialog(Frame owner, String title, String text, String[] choices, boolean modal) {
		super(owner, title, modal);
		final TextArea textArea = new TextArea(text, 20, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
		textArea.setEditable(false);
		add(textArea, BorderLayout.CENTER);
		final Panel buttons = new Panel();
		for (int i = 0; i < choices.length; i++) {
			final Button button = new Button(choices[i]);
			button.addActionListener(new ButtonListener(this, i));
			buttons.add(button);
		}
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowCloseListener(this));
	}

	/**
	 *	Returns the index of the button pressed last, -1 if the dialog was closed without one.
	 */
	public int getChosen() {
		return chosen;
	}

	/**
	 *	Forgets the last choice and shows the dialog.
	 */
	public void show() {
		chosen = -1;
		super.show();
	}

	private static String readAll(Reader reader)
	throws IOException {
		final StringBuffer text = new StringBuffer();
		final char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) != -1) {
			text.append(buffer, 0, read);
		}
		return text.toString();
	}
}
