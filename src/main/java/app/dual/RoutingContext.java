/*
 * Holds the scratch data that routing steps keep per edge and per node, on top of a LayoutContext
 * that handles redundancy, representatives and faces. Per-edge records (NodeInfo) sit in an edge
 * map and per-node records (NodeEdges) in a node map, and both are created on first access.
 * setState must come before any method that reads state. Most edge getters first swap a redundant
 * edge for its representative, so all edges of a redundant group share one record. partitionEdges
 * splits each node's out-edges into inner and outer lists by tree parenthood; face ordering, face
 * splitting and reverse-edge lookup all read those lists.
 */
package app.dual;

import java.util.Comparator;

import app.layout.LayoutGraphAdapter;
import taldelin.ItemCursor;
import taldelin.LayoutContext;
import taldelin.PlanarData.NodeAttributes;
import taldelin.NodeRef;
import taldelin.ReverseEdgeFinder;
import tree.GraphTree;
import tree.MappedNode;
import tree.TreeNode;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class RoutingContext
{
	Graph2 graph;
	LayoutContext state;
	private GraphTree settings;
	
	/**
	 * Per-node NodeEdges records, keyed by node.
	 */
	private NodeMap nodeMap;
	/**
	 * Per-edge NodeInfo records, keyed by edge despite the field name.
	 */
	private EdgeMap nodeData;
	
	/**
	 * Both maps come from the graph itself; registerMaps hands them back to it through its
	 * register calls.
	 */
	public RoutingContext(LayoutGraphAdapter graph, GraphTree settings)
	{
		this.graph 	= graph;
		this.settings = settings;
		
		this.nodeMap = graph.nodeMap();
		this.nodeData = graph.edgeMap();
	}
	
	public void setState(LayoutContext state)
	{
		this.state = state;
	}
	
	public void registerMaps()
	{
		graph.registerNodeMap(nodeMap);
		graph.registerEdgeMap(nodeData);
	}
	
	public GraphTree getSettings()
	{
		return settings;
	}
	
	public LayoutContext getState()
	{
		return state;
	}
	
	public Graph2 getGraph()
	{
		return graph;
	}
	
	/**
	 * The flag is the redundant flag of the layout context, not a field of NodeInfo.
	 */
	public boolean isFlagged(Edge e)
	{
		return state.isRedundant(e);
	}
	
	public void setFlagged(Edge e, boolean status)
	{
		state.setRedundant(e, status);
	}
	
	public NodeRef getFace(Edge e)
	{
		return state.getRef(e);
	}
	
	public Edge getRepresentative(Edge e)
	{
		return state.getRepresentative(e);
	}
	
	public void setRepresentative(Edge e, Edge e2)
	{
		state.setRepresentative(e, e2);
	}
	
	public ItemCursor getFaces()
	{
		return state.faces();
	}

	public void installListener()
	{
		state.addListener(mapper);
	}

	/**
	 * payload is shared by edge lists, payload edges and split-edge lists; this setter sets
	 * hasEdges from the null check and clears defined, so getPayloadNode on e returns null
	 * afterwards.
	 */
	public void setEdgeList(Edge e, EdgeList edges) 
	{
		if(edges == null)
			setHasEdges(e, false);
		else
			setHasEdges(e, true);
		this.getNodeInfo(e).defined = false;
		
		this.getNodeInfo(e).payload = edges;
	}

	/**
	 * A redundant edge reads the list stored on its representative; null when hasEdges is false.
	 */
	public EdgeList getEdgeList(Edge e) 
	{
		if(state.isRedundant(e))
			e = state.getRepresentative(e);
			
		if(!hasEdges(e)) return null;		
		return (EdgeList)getNodeInfo(e).payload;
	}

	public void setNext(Edge e, Edge next) 
	{
		this.getNodeInfo(e).next = next;
	}

	public Edge getNext(Edge e) 
	{
		if(state.isRedundant(e))
			e = state.getRepresentative(e);
		
		return this.getNodeInfo(e).next;
	}	

	/**
	 * getNext swaps for the representative as well, and the second swap only matters if the
	 * representative is itself redundant.
	 */
	public EdgeList getNextEdgeList(Edge e)
	{
		EdgeList result = null;
		
		if(state.isRedundant(e))
			e = state.getRepresentative(e);
			
		Edge next = getNext(e);
		if(next != null)	
			result = getEdgeList(next);
		
		return result;
	}	
	
	/**
	 * Returns the edge held by the cell after the ring cell of e
	 * (or of its representative), or null if there is none.
	 */
	public Edge getPrevNode(Edge e) 
	{
		if(state.isRedundant(e))
			e = state.getRepresentative(e);
		
		ListCell lc = this.getNodeInfo(e).ring;
		if(lc == null) return null;
		
		lc = lc.next();
		if(lc == null) return null;

		return (Edge)lc.getData();
	}
	
	/**
	 * Returns the edge held by the cell before the ring cell of e
	 * (or of its representative), or null if there is none.
	 */	
	public Edge getNextNode(Edge e) 
	{
		if(state.isRedundant(e))
			e = state.getRepresentative(e);
		
		ListCell lc = this.getNodeInfo(e).ring;
		if(lc == null) return null;
		
		lc = lc.previous();
		if(lc == null) return null;
		
		return (Edge)lc.getData();
	}
	
	public void setDual(Edge e, Edge dual) 
	{
		this.getNodeInfo(e).dual = dual;
	}

	public Edge getDual(Edge e) 
	{
		if(state.isRedundant(e))
			e = state.getRepresentative(e);
		
		return this.getNodeInfo(e).dual;
	}
	
	public void setRing(Edge e, ListCell ring) 
	{
		this.getNodeInfo(e).ring = ring;
	}

	public ListCell getRing(Edge e) 
	{
		return this.getNodeInfo(e).ring;
	}

	/**
	 * The new edge has the same endpoints as e, becomes e's representative and is registered with
	 * the state as a split edge.
	 */
	public Edge splitEdge(Edge e) 
	{
		state.getRepresentative(e);
		Edge e2 = graph.createEdge(e.source(), e.target());
		
		state.setRepresentative(e, e2);
		state.addSplitEdge(e2);
		
		return e2;
	}

	/**
	 * Chooses the list the same way partitionEdges does: inner when the source's tree node is the
	 * parent of the target's, outer otherwise.
	 */
	public Edge resolveEdge(Edge e) 
	{
		MappedNode n1 = settings.getNode(e.source());
		TreeNode n2 = settings.getNode(e.target());

		Edge repr = state.getRepresentative(e);
		
		EdgeList edges;
		if(n1 == n2.getParent())
			edges = getInnerEdges(e.source());
		else
			edges = getOuterEdges(e.source());
		
		// The answer is the edge in the cell after e's representative, so the chosen list must
		// hold the representative with a cell after it.
		return (Edge)edges.nextCell(edges.cellOf(repr)).getData();
	}

	public void markDeleted(Edge e)
	{
		this.getNodeInfo(e).deleted = true;
	}

	public boolean isDeleted(Edge e)
	{
		return this.getNodeInfo(e).deleted;
	}
	
  public void markMoved(Edge e) 
  {
    this.getNodeInfo(e).moved = true;
  }

  public boolean isMoved(Edge e)
  {
    return this.getNodeInfo(e).moved;
  }
  
	public void markHidden(Edge e) 
	{
		this.getNodeInfo(e).hidden = true;
	}

	public boolean isHidden(Edge e) 
	{
		return this.getNodeInfo(e).hidden;
	}

	public void markVisited(Edge e) 
	{
		this.getNodeInfo(e).visited = true;
	}
	
	public boolean isVisited(Edge e)
	{
		return this.getNodeInfo(e).visited;
	}

	public void markOuter(Edge e) 
	{
		this.getNodeInfo(e).outer = true;
	}

	public boolean isOuter(Edge e)
	{
		return this.getNodeInfo(e).outer;
	}

	
	public void setHasEdges(Edge e, boolean value)
	{
		this.getNodeInfo(e).hasEdges = value;	
	}
	
	public boolean hasEdges(Edge e)
	{
		return this.getNodeInfo(e).hasEdges;
	}
	
	public void setDefined(Edge e, boolean value)
	{
		this.getNodeInfo(e).defined = value;	
	}
	
	public boolean isDefined(Edge e)
	{
		return this.getNodeInfo(e).defined;
	}
	
	/**
	 * defined records whether a payload edge is stored, so a null e2 makes getPayloadNode return
	 * null.
	 */
	public void setPayloadNode(Edge e, Edge e2)
	{
		if(e2 == null)
			this.getNodeInfo(e).defined = false;
		else
			this.getNodeInfo(e).defined = true;
		
		this.getNodeInfo(e).payload = e2;
	}
	
	public Edge getPayloadNode(Edge e)
	{
		if(!getNodeInfo(e).defined) return null;
		
		return (Edge)this.getNodeInfo(e).payload;
	}
	
	public void setSplit(Edge e, boolean value) 
	{
		this.getNodeInfo(e).split = value;
	}
	
	public boolean isSplit(Edge e) 
	{
		return this.getNodeInfo(e).split;
	}
	
	/**
	 * split tells whether payload holds a split-edge list; defined is cleared, so the payload is
	 * no longer read as an edge.
	 */
	public void setSplitEdges(Edge e, EdgeList value) 
	{
		if(value == null)
			this.getNodeInfo(e).split = false;
		else
			this.getNodeInfo(e).split = true;
		this.getNodeInfo(e).defined = false;
		
		this.getNodeInfo(e).payload = value;
	}
	
	public EdgeList getSplitEdges(Edge e) 
	{
		if(!getNodeInfo(e).split) return null;
		
		return (EdgeList)this.getNodeInfo(e).payload;
	}
	
	public void incrementCounter(Edge e) 
	{
		this.getNodeInfo(e).counter++;
	}
	
	public void decrementCounter(Edge e) 
	{
		this.getNodeInfo(e).counter--;
	}
	
	public void setCounter(Edge e, int value) 
	{
		this.getNodeInfo(e).counter = value;
	}
	
	public int getCounter(Edge e) 
	{
		return this.getNodeInfo(e).counter;
	}
	
	/**
	 * The record is created lazily, so reading a flag on a fresh edge yields the field defaults:
	 * false, null or a counter of 0.
	 */
	protected NodeInfo getNodeInfo(Edge e)
	{
		NodeInfo ndata = (NodeInfo)nodeData.get(e);
		if(ndata == null)
		{
			ndata = createNodeInfo();
			nodeData.set(e, ndata);
		}
		
		return ndata;
	}
	
	protected NodeInfo createNodeInfo()
	{
		return new NodeInfo();
	}
	
	public EdgeList getOuterEdges(Node v)
	{
		return getEdgeInfo(v).outerEdges;
	}
	
	public void setOuterEdges(Node v, EdgeList edges)
	{
		getEdgeInfo(v).outerEdges = edges;
	}
	
	public void removeOuterEdge(Node v, Edge e)
	{
		getOuterEdges(v).remove(e);		
	}

	/**
	 * e2 goes in just before e and e stays in the list; moveOuterEdge is the variant that also
	 * drops the old edge.
	 */
	public void replaceOuterEdge(Node v, Edge e, Edge e2)
	{
		EdgeList outer = getOuterEdges(v);
		
		outer.insertBefore(e2, outer.cellOf(e));
	}

	public void insertOuterEdge(Node v, Edge existing, Edge inlink)
	{
		EdgeList outer = getOuterEdges(v);
		outer.insertAfter(inlink, outer.cellOf(existing));	
	}

	/**
	 * Net effect is an in-place swap: with outer [a, b, c], moving b to x gives [a, x, c].
	 */
	public void moveOuterEdge(Node v, Edge existing, Edge inlink)
	{
		EdgeList outer = getOuterEdges(v);
		outer.insertBefore(inlink, outer.cellOf(existing));
		outer.remove(existing);	
	}
	
	//Methods dealing with inner-edges of specific node
	public EdgeList getInnerEdges(Node v)
	{
		return getEdgeInfo(v).innerEdges;
	}
	
	public void setInnerEdges(Node v, EdgeList edges)
	{
		getEdgeInfo(v).innerEdges = edges;
	}
	
	public void removeInnerEdge(Node v, Edge e)
	{
		getInnerEdges(v).remove(e);		
	}

	public void replaceInnerEdge(Node v, Edge e, Edge e2)
	{
		EdgeList inner = getInnerEdges(v);
		
		inner.insertBefore(e2, inner.cellOf(e));		
	}

	public void insertInnerEdge(Node v, Edge existing, Edge inlink)
	{
		EdgeList inner = getInnerEdges(v);
		inner.insertAfter(inlink, inner.cellOf(existing));
	}

	public void moveInnerEdge(Node v, Edge existing, Edge inlink)
	{
		EdgeList inner = getInnerEdges(v);
		inner.insertBefore(inlink, inner.cellOf(existing));
		inner.remove(existing);	
	}
	
	public void setStatePending(Node v)
	{
		getEdgeInfo(v).state = NodeEdges.STATE_PENDING;	
	}

	public boolean isStatePending(Node v)
	{
		return getEdgeInfo(v).state == NodeEdges.STATE_PENDING ? true : false;
	}
	
	public boolean isStateNone(Node v)
	{
		return getEdgeInfo(v).state == NodeEdges.STATE_NONE ? true : false;
	}

	public void setStateDone(Node v)
	{
		getEdgeInfo(v).state = NodeEdges.STATE_DONE;	
	}
	
	public boolean isStateDone(Node v)
	{
		return getEdgeInfo(v).state == NodeEdges.STATE_DONE ? true : false;
	}
	
	public int getNodeState(Node v)
	{
		return getEdgeInfo(v).state;
	}
	
	public void setFaceEdges(Node v, EdgeList value)
	{
		this.getEdgeInfo(v).faceEdges = value;
	}

	public EdgeList getFaceEdges(Node v)
	{
		return this.getEdgeInfo(v).faceEdges;
	}
	
	/**
	 * New records start with two empty lists, STATE_NONE and no face edges, so the lists returned
	 * by the getters are not null.
	 */
	private NodeEdges getEdgeInfo(Node v)
	{
		NodeEdges einfo = (NodeEdges)nodeMap.get(v);
		if(einfo == null)
		{
			einfo = new NodeEdges();
			einfo.innerEdges = new EdgeList();
			einfo.outerEdges = new EdgeList();
			einfo.state = NodeEdges.STATE_NONE;
			einfo.faceEdges = null;

			nodeMap.set(v, einfo);
		}
		
		return einfo;
	}
	
	//Methods for manipulating edge-partitions
	
	public void partitionAllEdges()
	{
		NodeCursor nodes = graph.nodes(); 
		while(nodes.ok())
		{
			partitionEdges(nodes.current());
			nodes.next();
		}		
		
	}
	
	/**
	 * Out-edges only are sorted; an edge v stores here is an in-edge of its target and is filed
	 * there only if that node has it as an out-edge.
	 */
	public void partitionEdges(Node v)
	{
		EdgeList outerEdges = getOuterEdges(v);
		outerEdges.clear();

		EdgeList innerEdges = getInnerEdges(v);
		innerEdges.clear();
		
		EdgeCursor edges = v.outEdges();
		while(edges.ok())
		{
			Node neighbor = edges.current().target();
			// Edges are split by tree parenthood: when v is the tree parent of the target, the
			// edge is inner, otherwise outer. Both lists are cleared first, so calling this again
			// rebuilds them.
			if(settings.getNode(v) != settings.getNode(neighbor).getParent())
				outerEdges.appendEdge(edges.current());
			else
				innerEdges.appendEdge(edges.current());
			
			edges.next();
		}
	}

	public void buildFaceEdges()
	{
		NodeCursor nodes = graph.nodes(); 
		while(nodes.ok())
		{
			linkFaceEdges(nodes.current());
			nodes.next();
		}		
	}	
	
	/**
	 * Links inner- and outer-edge lists into a single order and
	 * installs a comparator for that order on v.
	 */
	public void linkFaceEdges(Node v)
	{
		// Inner edges come first and outer edges after, each in its list's order: inner [a, b] and
		// outer [c] give a, b, c, and comparing a with c is negative.
		EdgeList face = new EdgeList();
	
		EdgeCursor innerEdges = getInnerEdges(v).cursor();
		face.addAll(innerEdges);
		
		EdgeCursor outerEdges = getOuterEdges(v).cursor();
		face.addAll(outerEdges);
		
		v.setComparator(new NodeComparator(face));
	}
	
	/**
	 * The old face leaves the face list, and one new face is built from a0 and one from a0's
	 * representative.
	 */
	public NodeRef[] splitFaceByEdge(NodeRef ref, Edge a0)
	{
		state.faceList.remove(ref);
		NodeRef[] faces = new NodeRef[2];
		
		// One visited array, sized by the current edge count, is passed to both createRef calls,
		// so the second call sees the marks left by the first.
		boolean[] edgesVisited = new boolean[graph.edgeCount()];
		NodeRef f0 = state.createRef(a0, mapper, edgesVisited);
		NodeRef f1 = state.createRef(getRepresentative(a0), mapper, edgesVisited);
		
		faces[0] = f0;
		faces[1] = f1;
		
		return faces;
	}

	public NodeRef[] splitFaceAtNode(NodeRef ref, Edge a0, Node v)
	{
		//If edge-source is v, use its representative
		Edge arepr = a0;
		// An edge leaving v is swapped for its representative before it is searched in v's outer
		// edges.
		if(a0.source() == v)
			arepr = getRepresentative(a0);
		
		//Find new boundary edge for a face-edge-list
		EdgeList boundary = getOuterEdges(v);
		// b0 is the representative of the edge after arepr in v's outer list, and b1 is the edge
		// two cells further on; both lists must have those cells.
		ListCell cell = boundary.nextCell(boundary.cellOf(arepr));
		Edge b0 = getRepresentative((Edge)cell.getData());
		Edge b1 = (Edge)boundary.nextCell(boundary.nextCell(cell)).getData();

		//Find a0's corresponding edge-counterpart in face
		Edge edge = null;
		// Looks for the face edge that runs from b0's target to b1's source, the gap that b0 and
		// b1 bridge.
		EdgeCursor edges = ref.edges();
		while(edges.ok())
		{
			edge = edges.current();
			if(edge.target() == b1.source() && edge.source() == b0.target())
				break;
					
			edges.next();
		}
	
		if(edge == null)
			System.out.println("Error in splitFace!");

		//Find the face associated with that edge and replace it
		//with new boundary edges at that edge
		Edge edge2 = getRepresentative(edge);
		// The face on the other side of that edge gets edge2 replaced by b0 and b1, and both new
		// edges point to it before ref itself is split.
		NodeRef otherface = getFace(edge2);
		otherface.replaceEdge(edge2, b0, b1);
		
		state.setRef(b0, otherface);
		state.setRef(b1, otherface);
		
		NodeRef[] faces = splitFaceByEdge(ref, a0);
		
		return faces;
	}
	
	//Debug methods
	public void printNodes()
	{
		NodeCursor nodes = graph.nodes(); 
		while(nodes.ok())
		{
			Node v = nodes.current();
			System.out.println("\nNode ["+v+"]: ");
			
			EdgeCursor edges = v.outEdges();
			while(edges.ok())
			{
				System.out.println("\t"+edges.current());
				edges.next();
			}
			
			nodes.next();
		}
	}
	
	public void printEdgeOrders()
	{
		System.out.println("\nEdgeorders: \n-----------");
		
		NodeCursor nodes = graph.nodes(); 
		while(nodes.ok())
		{
			Node v = nodes.current();
			System.out.println("\nNode ["+v+"]: ");
			
			System.out.println("Inner edges: ");
			printEdges(getInnerEdges(v));
			
			System.out.println("Outer edges: ");
			printEdges(getOuterEdges(v));
			
			nodes.next();
		}
	}

	public void printOutEdges()
	{
		NodeCursor nodes = graph.nodes(); 
		while(nodes.ok())
		{
			Node v = nodes.current();
			System.out.println("\nNode ["+v+"]: ");
			
			System.out.println("Outedges: ");
			EdgeCursor edges = v.outEdges();
			while(edges.ok())
			{
				// getNext follows the representative, so a redundant edge prints its
				// representative's successor.
				System.out.println("\t" + edges.current() + "\t" + getNext(edges.current()));
				edges.next();
			}
			
			nodes.next();
		}
	}
	
	private void printEdges(EdgeList edges)
	{
		EdgeCursor cursor = edges.cursor();
		while(cursor.ok())
		{
			System.out.println(cursor.current() + "\t" + getNext(cursor.current()));
			cursor.next();
		}
	}
	
	public void printFaces()
	{
		System.out.println("\nFaces: \n------");
		
		ItemCursor faces = state.faces();
		while(faces.ok())
		{
			System.out.println(faces.current());
			faces.next();
		}		
	}
	
	class NodeComparator implements Comparator
	{
		private EdgeList order;
		
		public NodeComparator(EdgeList order)
		{
			this.order = order;
		}
		
		public int compare(Object o1, Object o2)
		{
			Edge a1 = (Edge)o1;
			Edge a2 = (Edge)o2;
			
			// Edges are ranked by their position in the combined inner-then-outer list from
			// linkFaceEdges.
			return order.orderOf(a1) - order.orderOf(a2);
		}
	}
	
	/**
	 * Per-node record: its inner, outer and face edge lists plus a processing state.
	 */
	private static class NodeEdges
	{
	  private final static int STATE_NONE = 0;
	  private final static int STATE_PENDING = 1;
	  private final static int STATE_DONE =2;
	  
	  //Node-state: STATE_NONE, STATE_PENDING or STATE_DONE
		int state;
		
		EdgeList outerEdges;
		EdgeList innerEdges;
		EdgeList faceEdges;		
	}

	/**
	 * Reverse-edge lookup given to the state by installListener and to createRef in
	 * splitFaceByEdge; it answers through resolveEdge.
	 */
	private final ReverseEdgeFinder mapper = new ReverseEdgeFinder()
	{
		public Edge findReverse(Edge e) 
		{
			return resolveEdge(e);
		}
	};

	/**
	 * Edge-data with explicit access fields.
	 */
	private static class NodeInfo extends NodeAttributes
	{
		/**
		 * Holds an EdgeList for setEdgeList or setSplitEdges, or an Edge for setPayloadNode; the
		 * last setter called decides which.
		 */
		Object payload;

		Edge next, dual;
		ListCell ring;
		
		/**
		 * Changed only through the counter methods; nothing here bounds it, so it can go below
		 * zero.
		 */
		int counter = 0;

		boolean deleted;
		boolean moved;
		boolean hidden;
		boolean visited;
		boolean outer;
		boolean hasEdges;
		boolean defined;
		boolean split;
	}
}
