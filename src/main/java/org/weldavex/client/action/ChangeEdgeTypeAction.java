/*
 * Popup action that supplies a ChangeEdgeTypeAction2 as its listener, passing false to
 * PopupAction. It takes its applicability from the inherited typeChangeAction.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.InohApp;

/**
 * エッジタイプ修正ダイアログを表すアクション。
 * 
 */
public class ChangeEdgeTypeAction extends PopupAction
{
	/**
	 * コンストラクタ。
	 */
	public ChangeEdgeTypeAction()
	{
		super("Change edge type", InohApp.getApp().getIcon("ObjectChangeEdgeType"), false);

		putValue(SHORT_DESCRIPTION, "Change edge type");
		mnemonicKey = new Integer(KeyEvent.VK_E);
		putValue(Action.ACTION_COMMAND_KEY, "ObjectChangeEdgeType");

		setEnabled(false);
	}

	public boolean isApplicable()
	{
		// False until typeChangeAction is set; after that it defers to that object's own check.
		return (typeChangeAction == null ? false : typeChangeAction.isApplicable());
	}

	protected TypeChangeAction createPopupListener()
	{
		return new ChangeEdgeTypeAction2();
	}

}
