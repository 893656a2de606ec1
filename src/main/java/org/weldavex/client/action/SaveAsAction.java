/*
 * Saves the active document under a file name picked in a dialog. saveAs commits pending property
 * edits, prepares the inherited file chooser and writes the file with BioPaxWriter. For a manual
 * save, it also renames the open pane entry and records the file among recent files.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JFileChooser;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentPane;

import org.weldavex.client.BioPaxWriter;
import org.weldavex.client.DocumentHolder;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.PropertyFrame;

/**
 * 名前を付けて保存コマンド。
 * 
 */
public class SaveAsAction extends ExportBaseAction
{
	/**
	 * コンストラクタ。
	 */
	public SaveAsAction() {
		super("Save as...", InohApp.getApp().getIcon("FileSaveAs"));

		putValue(SHORT_DESCRIPTION, "Save file as");
		mnemonicKey = new Integer(KeyEvent.VK_A);
		putValue(Action.ACTION_COMMAND_KEY, "FileSaveAs");
	}

	/**
	 * コマンドが実行可能か判定する。
	 * @return	コマンドが実行可能
	 */
	public boolean isApplicable() {
		return InohApp.getApp().getMainFrame().getDocument() != null;
	}

	/**
	 * 実行される処理を記述する。
	 * @return	コマンド実行成功
	 */
	public boolean perform() {
		return saveAs(true);
	}

	/**
	 * 名前を付けて保存する。
	 * @param isManual	ユーザーによるマニュアル操作かどうか
	 * @return	コマンド実行成功
	 */
	public boolean saveAs(boolean isManual) {
		InohFrame frame = InohApp.getApp().getMainFrame();

		// pending編集をcommitする
		PropertyFrame propFrame = frame.getPropertyFrame();
		if (propFrame != null) {
			propFrame.stopEditing();
		}

		DocumentHolder doc = frame.getDocument();

		// The chooser and its filter are built once and reused, while the last directory is loaded
		// on every call.
		if (fileChooser == null) {
			fileChooser = new JFileChooser();
			InohUtil.setFileFilter(fileChooser);
		}
		// ----- Last directory retrieval
		InohUtil.loadLastDir(fileChooser, true);

		if (chooseSaveFile(frame, "")) {
			String selectedFile = fileChooser.getSelectedFile().toString();
			// The suffix check is case-sensitive: 'report' becomes 'report.inoh', and 'a.INOH'
			// becomes 'a.INOH.inoh'.
			if (!selectedFile.endsWith(".inoh")) {
				selectedFile += ".inoh";
			}

			DocumentPane pane = frame.getDocumentPane();
			// A name that is already open in the pane is refused, so the rename below cannot
			// collide with another open document.
			if(pane.getDocument(selectedFile) != null){
				InohUtil.errorMessage("It is the name of already opened file. Please use diffrenet file name. \nname = '"
						+ selectedFile + "'");
				return false;
			}

			// The document is checked only after the dialog, so a missing document is reported
			// after the user has already picked a name.
			if (doc == null) {
				InohUtil.errorMessage("Can't get active document.");
				return false;
			}

			// A failed write returns false without storing the last directory or renaming
			// anything.
			if (!BioPaxWriter.saveToFile(doc, selectedFile)) {
				return false;
			}

			// ----- Last directory save
			InohUtil.saveLastDir(fileChooser, true);

			// 文書名変更
			if (isManual) {
				DocumentComponent component = frame.getDocumentComponent();
				String selectedFileTitle = component.getName();
				// If the name is unchanged, the pane and recent files are left alone. Otherwise
				// the title, the pane key and the active document all move to the new name.
				if (!selectedFile.equals(selectedFileTitle)) {
					component.setTitle(selectedFile);

					pane.renameDocument(selectedFileTitle, selectedFile);
					pane.updateDocument(selectedFile);
					pane.setActiveDocument(selectedFile);

					OpenAction.updateRecentFiles(selectedFile, false);
				}
			}

			return true;
		}
		return false;
	}

}
