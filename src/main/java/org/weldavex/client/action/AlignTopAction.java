package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;

import org.weldavex.client.InohApp;

/**
 * トップの高さを揃えるコマンド。
 * 
 */
public class AlignTopAction extends AlignmentAction2
{
	/**
	 * コンストラクタ。
	 */
	public AlignTopAction()
	{
		super("Top", InohApp.getApp().getIcon("AlignTop"));

		putValue(SHORT_DESCRIPTION, "align to top");
		mnemonicKey = new Integer(KeyEvent.VK_T);
		putValue(Action.ACTION_COMMAND_KEY, "AlignTop");

		setEnabled(false);
	}

	/**
	 * 実行される処理を記述する。
	 * @return	コマンド実行成功
	 */
	public boolean perform()
	{
		// 上端揃えのモード
		return alignSelected(11);
	}

	/**
	 * X軸のオフセットを計算して返す。
	 * @param	marginBox	複数ノードのボーダーを含むマージンボックス
	 * @param	child	移動対象ノード
	 * @return	オフセット
	 */
	protected double computeDx(Rectangle2D.Double marginBox, graph.view.AbstractNodeView child)
	{
		// Top alignment moves nodes vertically only, so the x offset is always 0.
		return 0;
	}

	/**
	 * Y軸のオフセットを計算して返す。
	 * @param	marginBox	複数ノードのボーダーを含むマージンボックス
	 * @param	child	移動対象ノード
	 * @return	オフセット
	 */
	protected double computeDy(Rectangle2D.Double marginBox, graph.view.AbstractNodeView child)
	{
		// For example, marginBox.y 40 and child.a() 55 give -15.
		return marginBox.y - child.getY();
	}

}
