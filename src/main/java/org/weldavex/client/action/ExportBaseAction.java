/*
 * Shared save-file selection for export actions: it shows a save dialog and asks before
 * overwriting an existing file. It returns only once the user cancels or settles on a target.
 */
package org.weldavex.client.action;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;

public abstract class ExportBaseAction extends InohAction {

	/**
	 * Created on first use and reused afterwards, so the chooser keeps its state between exports.
	 */
	protected JFileChooser fileChooser;

	protected ExportBaseAction(String name, Icon icon) {
		super(name, icon);
	}

	/**
	 *
	 * @return false user canceled
	 */
	protected boolean chooseSaveFile(InohFrame frame, String path) {
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			InohUtil.setFileFilter(fileChooser);
		}
		if (path != null) {
			fileChooser.setSelectedFile(new File(path));
		}
		// Loops until the chosen file does not exist or the user agrees to overwrite it. Answering
		// No reopens the dialog, and cancelling it returns false.
		do {
			int ret = fileChooser.showSaveDialog(frame);
			if (ret != JFileChooser.APPROVE_OPTION) {
				return false;
			}
			File file = fileChooser.getSelectedFile();
			if (!file.exists()) {
				break;
			}
			String msg = "File " + file.getName() + " already exists. OverWrite?";
			int retOverwrite = InohUtil.showConfirm(msg, "Confirm", JOptionPane.YES_NO_OPTION);
			if (retOverwrite == JOptionPane.YES_OPTION) {
				break;
			}
		} while (true);

		return true;
	}
}
