package org.weldavex.client;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
* INOHEditor用のダイアログの基底クラス.<br>
* 各ダイアログは、本クラスから派生されるように設計する（必ずしも強制しない）.
* 　利点は、ダイアログのデフォルトサイズを決定したり、共通して閉じる方法（ＯＫボタン、キャンセルボタン、
* 　[ESC]キー、またはキャンセルイベント）を支援し、ＯＫ／キャンセル結果値のためのインターフェイスを共通化すること.<br>
*/
public class BaseDialog extends JDialog implements ActionListener{
	/**
	 * The result starts as RESULT_CANCEL, so subclasses must set RESULT_OK explicitly for OK to be
	 * reported.
	 */
	protected int result = -1;
	public static final int RESULT_OK = 0;
	public static final int RESULT_CANCEL = -1;

	/**
	 * Instantiates a BaseDialog related to the given Frame
	 * @param owner This Dialog's owner frame.
	 */
	public BaseDialog(Frame owner) {
		super(owner);
		// Enabling window events makes processWindowEvent receive WINDOW_CLOSING, so closing the
		// window counts as cancel.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/**
	 * Instantiates a BaseDialog related to the given Dialog
	 * @param owner This Dialog's owner dialog.
	 */
	public BaseDialog(Dialog owner) {
		super(owner);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

	/*
	* ダイアログを中央に表示する
	*/
	protected void centerOver(Window w) {
		// Make the dialog (internal) frame just big enough for the preferred
		// sizes of its contents.
		this.setSize(this.getPreferredSize());

		// center
		Dimension myAsize = w.getSize();
        Point myPos = w.getLocation();
		Dimension mySize = this.getSize();
		// The dialog is centered on w's bounds. For example, an owner 800 wide at x=100 with a
		// 200-wide dialog gives x=400; a larger dialog gets a position left of the owner.
		this.setLocation(myPos.x + (myAsize.width - mySize.width)/2, myPos.y + (myAsize.height - mySize.height)/2);
	}

	/**
	 * Invoke a cancel action when the user hits the ESCAPE key.
	 */
	protected void bindEscapeKey(JComponent container, boolean followMove) {
		// With followMove true, Escape works whenever the window has focus; otherwise it works
		// only while the container itself is focused.
		container.registerKeyboardAction(
			new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					cancel();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			(followMove ? JComponent.WHEN_IN_FOCUSED_WINDOW :
				JComponent.WHEN_FOCUSED));
	}

	/**
	 * Calls cancel
	 */
	public void actionPerformed(ActionEvent e) {
		cancel();
	}

	/**
	 * 選択結果を返す
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Calls cancel for window closing event
	 */
	protected void processWindowEvent(WindowEvent e) {
		// Closing via the window frame is treated as cancel before default handling runs.
		if(e.getID() == WindowEvent.WINDOW_CLOSING)
			cancel();
		super.processWindowEvent(e);
	}

	/**
	 * Closes this dialog
	 */
	protected void closeDialog() {
		dispose();
	}

	/**
	 * Close this dialog and set RESULT_CANCEL
	 */
	protected void cancel() {
		result = RESULT_CANCEL;
		closeDialog();
	}

}
