/*
 * Popup action that supplies a ChangeNodeTypeAction as its listener, passing true to PopupAction.
 * It takes its applicability from the inherited typeChangeAction.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.InohApp;

/**
 * ノードタイプ修正ダイアログを表すアクション。
 * 
 */
public class ChangeNodeTypeAction2 extends PopupAction
{
	/**
	 * コンストラクタ。
	 */
	public ChangeNodeTypeAction2()
	{
		super("Change node type", InohApp.getApp().getIcon("ObjectChangeNodeType"), true);

		putValue(SHORT_DESCRIPTION, "Change node type");
		mnemonicKey = new Integer(KeyEvent.VK_N);
		putValue(Action.ACTION_COMMAND_KEY, "ObjectChangeNodeType");

		setEnabled(false);
	}

	public boolean isApplicable()
	{
		// False until typeChangeAction is set; after that it defers to that object's own check.
		return (typeChangeAction == null ? false : typeChangeAction.isApplicable());
	}

	protected TypeChangeAction createPopupListener()
	{
		return new ChangeNodeTypeAction();
	}

}
