/*
 * Holds the diagram, node and edge option attributes for a LayoutOptionHandler as three
 * independent fields with plain setters and getters. Subclasses supply the default options and
 * doOption.
 */
package org.weldavex.layout;

import org.weldavex.client.InohAttr;
import org.weldavex.client.LayoutOptionHandler;

/**
 * オプション設定に関する処理を切り並いたハンドラ．
 */
public abstract class LayoutOptionBase implements LayoutOptionHandler {

	/**
	 * Each option is null until set. The getters return whatever was last stored, including null,
	 * and never fall back to the defaults.
	 */
	protected InohAttr diagramOption;
	protected InohAttr nodeOption;
	protected InohAttr edgeOption;

	/**
	 * デフォルトコンストラクタ
	 */
	public LayoutOptionBase() {
		super();
	}

	/**
	 * 図のオプション設定
	 * @param option
	 */
	public void setDiagramOption(InohAttr option) {
		this.diagramOption =  option;
	}

	/**
	 * 図のオプション取得
	 * @return InohAttr 現在設定されている図のオプションを返す
	 */
	public InohAttr getDiagramOption() {
		return diagramOption;
	}


	/**
	 * 図のデフォルトのオプションを取得する
	 */
	public abstract InohAttr getDefaultDiagramOption();


	/**
	 * ノードのオプション設定
	 * @param option
	 */
	public void setNodeOption(InohAttr option) {
		this.nodeOption =  option;
	}

	/**
	 * ノードのオプション取得
	 * @return InohAttr 現在設定されているノードのオプションを返す
	 */
	public InohAttr getNodeOption() {
		return nodeOption;
	}


	/**
	 * ノードのデフォルトのオプションを取得する
	 */
	public abstract InohAttr getDefaultNodeOption();


	/**
	 * エッジのオプション設定
	 * @param option
	 */
	public void setEdgeOption(InohAttr option) {
		this.edgeOption =  option;
	}

	/**
	 * エッジのオプション取得
	 * @return InohAttr 現在設定されているエッジのオプションを返す
	 */
	public InohAttr getEdgeOption() {
		return edgeOption;
	}


	/**
	 * エッジのデフォルトのオプションを取得する
	 */
	public abstract InohAttr getDefaultEdgeOption();


	/**
	 * Abstract: each subclass decides what running the option step does and what its boolean
	 * result means.
	 */
	public abstract boolean doOption();

}
