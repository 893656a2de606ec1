/*
 * Gathers nodes from a graph view through its hierarchy manager. collectTopLevelNodes returns the
 * grouped nodes under each parentless group, nested groups before their parents, keeping only
 * selected ones when visibleMask is true.
 */
package org.weldavex.layout;

import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import graph.view.Graph2D;

public class NodeCollector
{
	public Graph2D graph;
	public graph.view.hierarchy.HierarchyManager HM;
	public boolean visibleMask;
	
	public NodeCollector(boolean mask, Graph2D graph, graph.view.hierarchy.HierarchyManager HM)
	{
		visibleMask = mask;
		this.graph = graph;
		this.HM = HM;
	}
		
	
	/**
	 * Starts only from grouped nodes that have no parent; ungrouped top-level nodes are never
	 * added.
	 */
	public NodeList2 collectTopLevelNodes()
	{
		NodeList2 result = new NodeList2();
		NodeCursor nodes = graph.nodes();
		for(;nodes.ok();nodes.next())
		{
			if (HM.getParentNode(nodes.node()) == null && HM.isGrouped(nodes.node()))
			{
				collectGroupNodes(result, nodes.node());
			}
			
		}
		return result;
	}
	
	//recursive method
	private void collectGroupNodes(NodeList2 result, Node node)
	{
		// Children are visited before the node itself is appended, so a nested group lands ahead
		// of its enclosing group; ungrouped children are not added.
		NodeCursor childNodes_cursor = HM.getChildNodes(node);
		for (;childNodes_cursor.ok();childNodes_cursor.next())
		{
			if (HM.isGrouped(childNodes_cursor.node()))
			{
				collectGroupNodes(result, childNodes_cursor.node());
			}
		}
		
		if (visibleMask)
		{				
			if (graph.isSelected(node))
			{
				result.addLast(node);
			}
		}
		else
		{
			result.addLast(node);
		}
	}
		
	public NodeList2 collectAllNodes()
	{
		NodeList2 result = new NodeList2();
		
		// Walks the node array up to nodeCount and passes each ungrouped node to addNode.
		Node[] nodes = graph.getNodeArray();
		int nodeCount = graph.nodeCount();
		
		for (int index = 0; index < nodeCount; index++)
		{
			if (!HM.isGrouped(nodes[index]))
			{
				addNode(result, nodes[index]);				
			}
		}
		
		return result;
	}
	
	private NodeList2 addNode(NodeList2 result, Node node)
	{
		return null;
	}
	
	//recursively moves the nodes of colNodes into normalNodes
	private NodeList2 drainNodes(NodeList2 normalNodes, NodeList2 colNodes)
	{
		// Moves one node from colNodes to the end of normalNodes per call and recurses until
		// colNodes is empty, so recursion depth equals the number of nodes moved; the result is
		// null.
		if (!colNodes.isEmpty())
		{
			normalNodes.addLast(colNodes.pop());
			return drainNodes(normalNodes, colNodes);
		}
		else
		{
			return null;
		}
	}
	
}
