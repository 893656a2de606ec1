package org.weldavex.layout;

import y.a.e;
import y.a.w;
import y.a.x;
import graph.view.f;

/**
 * Gathers nodes from the graph view using the hierarchy HM. Optionally only nodes that n() accepts
 * are kept, when visibleMask is set.
 */
public class NodeCollector
{
	public f graph;
	public y.view.hierarchy.a_2 HM;
	public boolean visibleMask;
	
	public NodeCollector(boolean mask, f graph, y.view.hierarchy.a_2 HM)
	{
		visibleMask = mask;
		this.graph = graph;
		this.HM = HM;
	}
		
	
	/**
	 * Starts from the top-level group nodes and collects every nested group, with children added
	 * before their parents.
	 */
	public w collectTopLevelNodes()
	{
		w result = new w();
		e nodes = graph.F();
		for(;nodes.do_();nodes.if_())
		{
			if (HM.a(nodes.case_()) == null && HM.d(nodes.case_()))
			{
				collectGroupNodes(result, nodes.case_());
			}
			
		}
		return result;
	}
	
	//recursive method
	private void collectGroupNodes(w result, x node)
	{
		e childNodes_cursor = HM.do__4(node);
		for (;childNodes_cursor.do_();childNodes_cursor.if_())
		{
			if (HM.d(childNodes_cursor.case_()))
			{
				collectGroupNodes(result, childNodes_cursor.case_());
			}
		}
		
		if (visibleMask)
		{				
			if (graph.n(node))
			{
				result.new_(node);
			}
		}
		else
		{
			result.new_(node);
		}
	}
		
	public w collectAllNodes()
	{
		w result = new w();
		
		// Assumes graph.T() has at least graph.R() entries.
		x[] nodes = graph.T();
		int nodeCount = graph.R();
		
		for (int index = 0; index < nodeCount; index++)
		{
			if (!HM.d(nodes[index]))
			{
				// addNode returns null and adds nothing, so the result is always empty.
				addNode(result, nodes[index]);				
			}
		}
		
		return result;
	}
	
	private w addNode(w result, x node)
	{
		return null;
	}
	
	//recursively moves the nodes of colNodes into normalNodes
	private w drainNodes(w normalNodes, w colNodes)
	{
		// Recursion takes one stack frame per node, so very large collections can overflow the
		// stack. The method always ends by returning null.
		if (!colNodes.isEmpty())
		{
			normalNodes.new_(colNodes.if__3());
			return drainNodes(normalNodes, colNodes);
		}
		else
		{
			return null;
		}
	}
	
}
