/*
 * Action handler for choosing a structure file: the dialog opens on the path stored in the
 * structureFile property, and a newly chosen file is checked with true, stored back in that
 * property and saved.
 */
package Int.ecb.gesmescb.application;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class StructureFileDialogListener implements ActionListener {
	
	private final FileDialog fileDialog;
	private final AwUI awui;
	
	public StructureFileDialogListener(FileDialog fileDialog, AwUI awui) {
		this.fileDialog = fileDialog;
		this.awui = awui;
	}

	public void actionPerformed(ActionEvent e) {
		File oldFile;
		// With no stored path the dialog keeps its own directory and file, and oldFile stays null
		// so any pick counts as new.
		String filename = awui.getProperty("structureFile", null);
		if (filename != null) {
			oldFile = new File(filename);
			fileDialog.setDirectory(oldFile.getParent());
			fileDialog.setFile(oldFile.getName());
		} else {
			oldFile = null;
		}
		
		fileDialog.show();
		
		String directory = fileDialog.getDirectory();
		String file = fileDialog.getFile();
		if (file != null) {
			File newFile = new File(directory, file);
			
			// Picking the stored file again skips the check and the save.
			if (oldFile == null || !oldFile.equals(newFile)) {
				String newFilename = newFile.getPath();
				awui.checkFile(newFilename, true); 
				awui.setProperty("structureFile", newFilename);
				awui.saveProperties();
			}
		}
	}

}
