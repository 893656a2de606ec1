/*
 * Static helpers that read the diagram, node and edge layout option attributes from the
 * application's current Graph2D. When the graph holds none, each falls back to a default from a
 * newly built InohLayoutOptionHandler. The type lookup and string cleanup simply delegate to
 * client utilities.
 */
package org.weldavex.layout;

import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohAttr;
import org.weldavex.client.InohUtil;

import y.slotmap.Edge;
import y.slotmap.Node;

public class AttributeAccess {
	/**
	 * Node/Edgeの Type を取得するファサード。 
	 * @param og
	 * @param element Node or Edge
	 */
	public static final String getType(graph.view.Graph2D og, Object element){
		return GraphUtil.getType(og, element);
	}
	
	/**
	 * @param s
	 * @return
	 */
	public static final String toSafeString(String s){
		return InohUtil.safeString(s);
	}

	/**
	 * 図のレイアウト設定を取得する. 未設定ならデフォルト設定.
	 */
	public static final InohAttr getDiagramOption(){
		InohAttr ret = GraphUtil.getDiagramLayoutOption(InohApp.getApp().getGraph2D() );
		if(ret == null){
			// Nothing is written back to the graph, so every later call with no stored option
			// falls back to the default again.
			return new InohLayoutOptionHandler().getDefaultDiagramOption();
		}
		return ret;
	}

	/**
	 * ノードのレイアウト設定を取得する. 未設定ならデフォルト設定.
	 */
	public static final InohAttr getNodeOption(Node node){
		InohAttr ret = GraphUtil.getNodeLayoutOption(InohApp.getApp().getGraph2D(),node);
		if(ret == null){
			return new InohLayoutOptionHandler().getDefaultNodeOption();
		}
		return ret;
	}
	
	/**
	 * エッジのレイアウト設定を取得する. 未設定ならデフォルト設定.
	 */
	public static final InohAttr getEdgeOption(Edge edge){
		InohAttr ret = GraphUtil.getEdgeLayoutOption(InohApp.getApp().getGraph2D(),edge);
		if(ret == null){
			return new InohLayoutOptionHandler().getDefaultEdgeOption();
		}
		return ret;
	}
}
