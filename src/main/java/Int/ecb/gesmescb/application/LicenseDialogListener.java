/*
 * Loads the license text from the classpath resource license.txt into an InfoDialog when
 * constructed and shows that dialog on each action event.
 */
package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.util.InfoDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class LicenseDialogListener
implements ActionListener {
	private final InfoDialog infoDialog;
	
	public LicenseDialogListener(Frame owner)
	throws IOException {
		final ClassLoader loader = getClass().getClassLoader();
		InputStream in = loader.getResourceAsStream("license.txt");
		// A missing resource fails construction with FileNotFoundException instead of producing an
		// empty dialog.
		if (in == null) {
			throw new FileNotFoundException("License file not found.");
		}
		Reader reader = new InputStreamReader(new BufferedInputStream(in));
		infoDialog = new InfoDialog(owner, "License", reader);
		// Closed only after the InfoDialog constructor has been given the reader.
		reader.close();
		infoDialog.pack();
	}
	
	public void actionPerformed(ActionEvent event) {
		infoDialog.show();
	}
}
