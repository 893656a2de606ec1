package org.weldavex.layout;

import java.util.TreeMap;

import org.weldavex.client.InohAttr;

/**
 * Edgeやノードタイプで処理をスイッチさせるための便利メッソドクラス．
 */
public class EdgeKindResolver extends AttributeAccess {
	
	/**
	 * Filled only by initStyles, which LayoutContext's constructor calls; getStyle fails with a
	 * NullPointerException before that.
	 */
	static TreeMap styleMap; 

	/**
	 * edgeやnodeのタイプ名に対するレイアウト用名前解決
	 */
	public static final String getStyle(graph.view.Graph2D view, Object elm){
		// Unmapped types give a null lookup that is passed through toSafeString, so callers
		// compare the result with equals rather than expecting a fixed null.
		return toSafeString((String)styleMap.get(AttributeAccess.getType(view,elm)));
	}
	public static final void initStyles(){

		// Maps element type names to layout styles; several types share one style, for example
		// Process and Event both map to "Process".
		TreeMap tm = new TreeMap();
		tm.put("Protein", "Simple");
		tm.put("ChemicalSubstance", "Simple");
		tm.put("Process", "Process");
		tm.put("DNA", "Simple");
		tm.put("RNA", "Simple");
		tm.put("MolecularComplex", "Simple");
		tm.put("Event", "Process");
		tm.put("Terminal","Simple");
		tm.put("EventRelationNode","EventRelation");
		tm.put("EventRelation","EventRelation");
		tm.put("MolecularComplexCompound", "Compound");
		tm.put("EventCompound", "Compound");
		tm.put("DNACompound", "Compound");
		tm.put("IN", "In");
		tm.put("OUT", "Out");
		tm.put("Control", "Control");
		tm.put("Catalyze", "Control");
		tm.put("Connected", "Logical");
		tm.put("EventRelation_both", "Logical_both"); // 両方向
		tm.put("PASSING", "Passing");
		tm.put("Identical", "Logical_both");
		tm.put("Instantiation", "Logical");

		// The whole map is built first and then assigned, so each call replaces styleMap with a
		// complete new table.
		styleMap = tm;
	}
	
	/**
	 * レイアウト方向を取得する
	 * orientationオプションが無い場合, またはデフォルトの場合は viewのorientationをみる
	 * @param view
	 * @return boolean top to bottom なら true
	 */
	public static boolean isTopToBottom(graph.view.Graph2D view){
		// オプションを確認
		InohAttr a = AttributeAccess.getDiagramOption();
		// getDiagramOption never returns null; a missing ORIENTATION key is treated as the default
		// and falls back to the view's orientation.
		String mode = a.getValue("ORIENTATION");
		if(mode == null) mode = "";
		// 上から下へ　階層
		if(mode.compareTo("TOP_TO_BOTTOM") == 0){
			return true;
		}
		// 左から右へ
		if(mode.compareTo("LEFT_TO_RIGHT") == 0){
			return false;
		}
		// Any other ORIENTATION value falls back to the view's own orientation, where 0 means top
		// to bottom.
		return LayoutBase.getPreferredOrientation(view,view) == 0;
	}
	
	/**
	 * レイアウト方向を取得する
	 * orientationオプションが無い場合, またはデフォルトの場合は viewのorientationをみる
	 * @param view
	 * @return boolean left to right なら true
	 */
	public static boolean isLeftToRight(graph.view.Graph2D view){
		// オプションを確認
		InohAttr a = AttributeAccess.getDiagramOption();
		String mode = a.getValue("ORIENTATION");
		if(mode == null) mode = "";
		// 上から下へ　階層
		if(mode.compareTo("TOP_TO_BOTTOM") == 0){
			return false;
		}
		// 左から右へ
		if(mode.compareTo("LEFT_TO_RIGHT") == 0){
			return true;
		}
		// Mirrors isTopToBottom; the fallback orientation value 1 means left to right.
		return LayoutBase.getPreferredOrientation(view,view) == 1;
	}

	/**
	 * Ignores the view and returns a constant, which fixes the branch taken in
	 * LayoutContext.layout.
	 */
	public static boolean alwaysTrue(graph.view.Graph2D view){
		return true;
	}

	public static boolean alwaysFalse(graph.view.Graph2D view){
		return false;
	}
}
