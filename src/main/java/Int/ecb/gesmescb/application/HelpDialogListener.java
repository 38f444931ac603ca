/*
 * Builds one InfoDialog holding a fixed help text when constructed, and shows that same dialog on
 * every action event, so layout by pack() happens once rather than on each request.
 */
package Int.ecb.gesmescb.application;

import Int.ecb.gesmescb.util.InfoDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HelpDialogListener
implements ActionListener {
	private final InfoDialog infoDialog;
	/**
	 * Plain text with \n line breaks and dashed rules under each heading; it explains the two
	 * kinds of checked files, structural definitions and data, checking by drag and drop with the
	 * background colour showing the highest severity found, clearing that colour, the check,
	 * memorise and trust options for structural definitions, and setting a default structural
	 * definitions file that is read on start-up.
	 */
	private final static String helpText = "Dear User!\n\nWe congratulate you on using the ECB's Gesmes/TS checker! This is free software. You can find the license information in the \"Help\" menu under the item \"License\".\n\nPurpose\n--------------------------------------------------------\nThe checker validates files in the Gesmes/TS and earlier Gesmes/CB EDIFACT formats. To learn more about these formats, visit http://www.ecb.int/stats/services/gesmes/html/index.en.html Gesmes/TS and Gesmes/CB foresee two kinds of files:\n1) Structural definitions files determine the structure of data (breakdown of multi-dimensional time series keys and allowed code values)\n2) Data files transport the actual time series data (observation values and attributes)\n\nChecking data\n--------------------------------------------------------\nTo check a file, drag and drop it into the checker window. After the checks are finished, the window background colour indicates the highest reported severity of problem encountered while checking. To reset the background, use in the \"File\" menu the item \"Clear\". Remember that you must provide suitable structural definitions before you can check a data file.\n\nChecking structural definitions\n--------------------------------------------------------\nIn the \"Structural Definitions\" menu activate either \"check\" or \"memorise\". In the latter case, the checked structural definitions will be used to check subsequent data files. Memorised structural definitions will be forgotten only upon exit.\n\nTo memorise structural definitions without checking, activate \"trust\". This can be used if they are not 100% living up to the standard, but still meaningful. However, it is not recommended.\n\nSetting default structural definitions\n--------------------------------------------------------\nIf you usually use the same structural definitions file over and over again, you can set it as the default. Its content will then be read and memorised upon starting up the graphical user interface.\n";
	
	public HelpDialogListener(Frame owner) {
		infoDialog = new InfoDialog(owner, "Help", helpText);
		// Sized here, before the first show, so each later show reuses the computed layout.
		infoDialog.pack();
	}
	
	public void actionPerformed(ActionEvent event) {
		infoDialog.show();
	}
}
