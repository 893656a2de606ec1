/*
 * Opens the Find dialog and fills it from stored application properties each time. The dialog is
 * created once and reused, so every perform reloads the keyword history, the last keyword and each
 * search flag before showing it. isApplicable requires an open document.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.FindDialog;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.MruList;

public class FindAction extends ModeRestrictedAction {
	private FindDialog findDialog;
	public FindAction() {
		super("Find...", InohApp.getApp().getIcon("SearchFind"));
		putValue(SHORT_DESCRIPTION, "Find local");

		mnemonicKey = new Integer(KeyEvent.VK_F);
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
		putValue(ACTION_COMMAND_KEY, "SearchFind");
	}

	public boolean isApplicable() {
		boolean applicable = true;
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		if (mainFrame.getDocument() == null) {
			applicable = false;
		}
		return applicable;
	}

	public boolean perform() {
		InohApp app = InohApp.getApp();
		InohFrame mainFrame = app.getMainFrame();
		if (findDialog == null) {
			findDialog = new FindDialog(mainFrame);
		}
		// The last keyword, when not empty, is added to the history list before the dialog reloads
		// it, so it appears among the choices.
		MruList findMruList = app.getPropMruList("find.keyword.mru", 10);
		String keyword = app.getProp("find.keyword");
		if (!InohUtil.isEmpty(keyword)) {
			findMruList.add(keyword);
		}
		findDialog.setHistory(findMruList);
		findDialog.reloadHistoryModel();
		// Order matters: the history model is reloaded first, so the selected keyword can be
		// matched in the freshly loaded list.
		findDialog.selectKeyword(keyword);
		// Each flag falls back to its stated default when the property is unset, e.g. ignore case
		// is on and regex is off.
		findDialog.setIgnoreCase(app.getPropByBool("find.ignorecase", true));
		findDialog.setSelectAll(app.getPropByBool("find.selectall", false));
		findDialog.setRegex(app.getPropByBool("find.regex", false));
		findDialog.setName(app.getPropByBool("find.names", true));
		findDialog.setType(app.getPropByBool("find.type", true));
		findDialog.setId(app.getPropByBool("find.ids", true));
		findDialog.setComment(app.getPropByBool("find.comment", true));
		findDialog.setBio(app.getPropByBool("find.bioinfos", true));
		findDialog.setZoom(app.getPropByBool("find.zoom", true));
		findDialog.focusKeyword();
		findDialog.updateDefaultButton();
		findDialog.setVisible(true);

		return true;
	}
}
