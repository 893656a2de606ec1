/*
 * Picks label candidates greedily from the conflict graph. It sorts the candidates so that those
 * of already-selected labels come first, followed by the rest in descending priority. It then
 * walks the list and takes a candidate when no conflicting chosen candidate has excluded it and
 * its label has no candidate taken yet. Each taken candidate excludes all its neighbours in the
 * conflict graph.
 */
package y.labeling.mis;

import java.util.Comparator;

import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.Log;

public class GreedyMis extends ConflictGraphLabeler {
	/**
	 * Priorities are max cost minus own cost within a label; for costs 3 and 7 they are 4 and 0.
	 */
	private NodeMap nodeStates, priorities;
	
	/**
	 * Identity markers compared with ==, so only these instances count as states.
	 */
	private static Object UNMARKED = new Object(), EXCLUDED = new Object(), SELECTED = new Object();
	/**
	 * Indexed by label index; ensures at most one candidate per label is taken.
	 */
	private boolean[] nodeCovered;

	/** Creates a new instance of GreedyMis */
	public GreedyMis() {}

	protected NodeList2 selectMis(LabelPlacementBase[] labels) {
		Log.debug(this, "Greedy mis !");
		
		priorities = computePriorities();

		NodeList2 sortedNodes = new NodeList2();
		NodeCursor nodeCursor = conflictGraph.nodes();
		for (;nodeCursor.ok();nodeCursor.next()) {
			sortedNodes.add(nodeCursor.node());
		}
		
		// Must follow computePriorities, since the comparator reads the priorities map.
		sortedNodes.sort(new PriorityComparator(labels));
				
		// keeps information whether a model is already selected
		NodeList2 misNodeList = new NodeList2();			
		nodeCovered = new boolean[labels.length];
		for (int i=0; i<labels.length;i++) {
			nodeCovered[i]=false;
		}
		
		nodeStates = conflictGraph.createNodeMap();
		for (NodeCursor nc = sortedNodes.nodes();nc.ok();nc.next()) {
			nodeStates.setObject(nc.node(),UNMARKED);
		}
		
		NodeCursor nodeIter = sortedNodes.nodes();
		while (nodeIter.ok()) {
			Node currentNode = nodeIter.node();
			// Both checks are needed: a node can be unmarked while another candidate of its label
			// was already taken.
			if (nodeStates.getObject(currentNode) == UNMARKED && !nodeCovered[nodeIndex.getInt(currentNode)]) {
				nodeStates.setObject(currentNode,SELECTED);
				misNodeList.add(currentNode);
				nodeCovered[nodeIndex.getInt(currentNode)]=true;
				for (NodeCursor ad=currentNode.neighbors();ad.ok();ad.next()) {
					// Exclusion is permanent even when a neighbour was already selected, but
					// selected nodes are never revisited.
					nodeStates.setObject(ad.node(),EXCLUDED);
				}
			}
			nodeIter.next();
		}
		// Only the state map is released; the priorities map is kept in the field.
		conflictGraph.disposeNodeMap(nodeStates);
		
		return misNodeList;
	}
	
	class PriorityComparator implements Comparator {
		LabelPlacementBase[] nodes;
		
		PriorityComparator(LabelPlacementBase[] nodes) {
			this.nodes = nodes;
		}
		
		public int compare(Object o1, Object o2) {
			Node n1 = (Node) o1;
			Node n2 = (Node) o2;

			boolean n1sel = nodes[nodeIndex.getInt(n1)].isSelected();
			boolean n2sel = nodes[nodeIndex.getInt(n2)].isSelected();

			// Candidates of already-selected labels sort ahead of everything else, with no
			// priority order among them.
			if (n1sel && n2sel) return 0;
			if (n1sel) return -1;
			if (n2sel) return 1;
						
			// A higher priority sorts earlier.
			if (priorities.getDouble(n1) < priorities.getDouble(n2)) {
				return 1;
			} else if (priorities.getDouble(n2) < priorities.getDouble(n1)  ) {
				return -1;
			}
			return 0;
		}

		public boolean equals(Object obj) {
			return false;
		}		
	}
}
