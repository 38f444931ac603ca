/*
 * Action handler that lets the user pick a file in an AWT FileDialog and passes the chosen path to
 * AwUI.checkFile with false.
 */
package Int.ecb.gesmescb.application;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class OpenFileDialogListener implements ActionListener {
	
	private final FileDialog fileDialog;
	private final AwUI awui;
	
	public OpenFileDialogListener(FileDialog fileDialog, AwUI awui) {
		this.fileDialog = fileDialog;
		this.awui = awui;
	}

	public void actionPerformed(ActionEvent e) {
		// show() blocks until the modal dialog closes; getFile() returns null when the user
		// cancels, and then nothing happens.
		fileDialog.show();
		
		String directory = fileDialog.getDirectory();
		String file = fileDialog.getFile();
		if (file != null) {
			File newFile = new File(directory, file);
			
			String filename = newFile.getPath();
			awui.checkFile(filename, false);
		}
	}

}
