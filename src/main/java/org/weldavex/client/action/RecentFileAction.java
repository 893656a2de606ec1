/*
 * Reopens one recent-files entry, using the menu label as the file path. Only names ending in
 * .inoh in any case are accepted: an already open document is activated, otherwise it is loaded.
 * Every branch reports to OpenAction.updateRecentFiles.
 */
package org.weldavex.client.action;

import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;

import com.jidesoft.document.DocumentPane;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;

public class RecentFileAction extends InohAction {

	private String filePath;
	
	public RecentFileAction(String menuLabel) {
		super(menuLabel, null);
		putValue(AbstractAction.SHORT_DESCRIPTION, menuLabel);
		putValue(Action.ACTION_COMMAND_KEY, "FileRecentFile");
		this.filePath = menuLabel;
	}

	public boolean isApplicable() {
		return true;
	}

	public boolean perform() {
		InohFrame mf = InohApp.getApp().getMainFrame();
		String filePath = this.filePath;
		//---
		if (filePath.toLowerCase(Locale.ROOT).endsWith(".inoh")) {
			DocumentPane pane = mf.getDocumentPane();
			if (pane.getDocument(filePath) != null) {
				pane.setActiveDocument(filePath);
				OpenAction.updateRecentFiles(filePath, false);
			} else {
				boolean ok = OpenAction.loadDocument(mf, pane, filePath);
				// The second argument is true exactly on the failure paths.
				OpenAction.updateRecentFiles(filePath, !ok);
				return ok;
			}
		} else {
			InohUtil.errorMessage(
					"Can't open file.\n" +
					"name = '" + filePath + "'");
			OpenAction.updateRecentFiles(filePath, true);
			return false;
		}
		return true;
	}
}
