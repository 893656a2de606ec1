/*
 * Search command that is never applicable; its perform does nothing and returns false.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.InohApp;

/**
 * サーバーに対して、詳細検索Dialogを表示する。
 * 
 */
public class DetailSearchAction extends ModeRestrictedAction
{
	/**
	 * コンストラクタ。
	 */
	public DetailSearchAction() {
		super("Detail search...", InohApp.getApp().getIcon("SearchDetail"));

		putValue(SHORT_DESCRIPTION, "Detail search on server");
		mnemonicKey = new Integer(KeyEvent.VK_D);
		putValue(Action.ACTION_COMMAND_KEY, "SearchDetail");
	}

	/**
	 * コマンドが実行可能か判定する。
	 * @return	コマンドが実行可能
	 */
	public boolean isApplicable() {
		// Fixed at false, whatever the mode or document state.
		return false;
	}

	/**
	 * 実行される処理を記述する。
	 * @return	コマンド実行成功
	 */
	public boolean perform() {
		// 詳細検索はサポート対象外。
		return false;
	}
}
