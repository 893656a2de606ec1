/*
 * Closes the active document in two stages. First, confirmClose commits pending property edits
 * and, for a modified document, asks whether to save. Then perform unregisters the hierarchy
 * manager, clears the modified flag and closes the pane entry named after the document component.
 * The saving is done by saveGuard, a SaveAction created on first use and reused afterwards.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentPane;

import org.weldavex.client.DocumentHolder;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.PropertyFrame;

/**
 * ファイルクローズコマンド。
 * 
 */
public class CloseFileAction extends InohAction
{
	// data for save before close
	private SaveAction saveGuard;

	/**
	 * コンストラクタ。
	 */
	public CloseFileAction()
	{
		super("Close", InohApp.getApp().getIcon("FileClose"));

		putValue(SHORT_DESCRIPTION, "Close file");
		mnemonicKey = new Integer(KeyEvent.VK_C);
		putValue(Action.ACTION_COMMAND_KEY, "FileClose");
	}

	/**
	 * コマンドが実行可能か判定する。
	 * @return	コマンドが実行可能
	 */
	public boolean isApplicable()
	{
		return InohApp.getApp().getMainFrame().getDocument() != null;
	}

	/**
	 * 実行される処理を記述する。
	 * @return	コマンド実行成功
	 */
	public boolean perform()
	{
		// close前の保存確認
		if (!confirmClose()) {
			return false;
		}

		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		graph.view.hierarchy.HierarchyManager hier = mainFrame.getHierarchyManager();
		if (hier != null) {
			hier.unregister();
		}

		DocumentComponent component = mainFrame.getDocumentComponent();
		if (component != null) {
			DocumentHolder doc = mainFrame.getDocument();
			if (doc != null) {
				// By this point the user has already chosen to save or discard, so the flag is
				// cleared before the pane closes the document.
				doc.setDirty(false);
			}

			String selectedFile = component.getName();
			// close document
			DocumentPane pane = mainFrame.getDocumentPane();
			// The pane entry is looked up by the component's name, the same name confirmClose
			// falls back to for its prompt.
			pane.closeDocument(selectedFile);
		}

		return true;
	}

	/**
	 * Close前の保存の確認を行う。
	 * @return	クローズ可能である
	 */
	public boolean confirmClose()
	{
		if (saveGuard == null) {
			saveGuard = new SaveAction();
		}

		InohFrame frame = InohApp.getApp().getMainFrame();

		// pending編集をcommitする
		PropertyFrame propFrame = frame.getPropertyFrame();
		if (propFrame != null) {
			// Committing first means an edit still open in the property frame counts toward the
			// modified check and is included in the save below.
			propFrame.stopEditing();
		}

		DocumentHolder doc = frame.getDocument();
		if (doc == null) {
			InohUtil.errorMessage("Can't get active document.");
			return false;
		}

		boolean needSave = false;

		if (doc.isDirty()) {
			String name = doc.getFileName();
			// If the document has no file name, the component name is shown in the prompt instead.
			if (InohUtil.isEmpty(name)) {
				DocumentComponent component = frame.getDocumentComponent();
				if (component != null) {
					name = component.getName();
				}
			}
			name = InohUtil.safeString(name);

			int type = JOptionPane.YES_NO_CANCEL_OPTION;

			String msg = "Save modified document?\n'" + name + "'";
			// Yes saves and then closes, No closes without saving, and Cancel or any other result
			// keeps the document open.
			switch (InohUtil.showConfirm(msg, type)) {
			case JOptionPane.YES_OPTION:
				needSave = true;
				break;
			case JOptionPane.NO_OPTION:
				needSave = false;
				break;
			case JOptionPane.CANCEL_OPTION:
			default:
				return false;
			}
		}

		// ドキュメントの内容が変更されている場合は保存を確認。
		if (needSave) {
			if (!saveGuard.save(false)) {
				// 保存に失敗した場合は、保存せずに閉じるか確認する
				int type = JOptionPane.OK_CANCEL_OPTION;

				switch (InohUtil.showConfirm("Close document anyway?", type)) {
				case JOptionPane.OK_OPTION:
					break;
				default:
					return false;
				}
			}
		}

		// Reached when the document was unmodified, the user chose No, the save succeeded, or the
		// user agreed with OK to close after a failed save.
		return true;
	}

}
