package layout.hierarchic.sequencing;

import java.util.Arrays;
import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.NodeMap;
import y.slotmap.DataMap;
import y.slotmap.ListCell;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import y.slotmap.CandidateList;
import app.layout.LayoutGraphAdapter;

/** 
 * Layerer implementation that inserts dummy nodes into the layers before
 * the actual sequencing is passed on to a delegate layerer.
 * 
 * <p>For each node with an even number (greater than one) of outgoing
 * edges a dummy node is inserted into the next layer between the targets
 * of its two median edges. Nodes with an even number of incoming edges are
 * handled likewise with the previous layer. After the delegate has run,
 * the dummy nodes are taken out of the layers again.
 * </p>
 */
public class DummyNodeInserter implements Layerer 
{
	/** 
	 * Delegate layerer.
	 */
	protected Layerer delegate;

	/**
	 * Node map that is forwarded to the delegate.
	 */
	protected NodeMap nodeMap;

	/**
	 * Contains the inserted dummy nodes together with their layers.
	 */
	private CandidateList edgeReconnections;

	/**
	 * Maps nodes to their list cells in the layers.
	 */
	private NodeMap nodeRefs;

	/**
	 * Map representing the layer IDs.
	 */
	private NodeMap layerIdMap;
	
	/**
	 * Creates a new DummyNodeInserter instance. 
	 * @param delegate the delegate Layerer
	 * @see #getDelegate
	 */
	public DummyNodeInserter(Layerer delegate)
	{
		this.delegate = delegate;
	}
	
	/**
	 * @see Layerer#sequence
	 */
	public void doLayout(LayoutGraphAdapter graph, NodeList2[] layers, DataMap layerIDs)
	{
		// A layer id that is not a node map is rejected, because the dummy nodes must be written
		// into it.
		if (layerIDs instanceof NodeMap)
		{
			/* Initialize instance fields. */
			layerIdMap = (NodeMap) layerIDs;
			nodeRefs = graph.createNodeMap();
			edgeReconnections = new CandidateList();

			/* For all applicable nodes insert a dummy node */
			insertDummyNodes(graph, layers, layerIdMap);
			// The delegate sees the dummy nodes in place, so median edges pull their neighbours
			// together during sequencing.
			delegate.doLayout(graph, layers, layerIdMap);
			// Dummy nodes are removed again before nodeRefs is released, since removal looks up
			// their list cells there.
			reconnectEdges(graph, layers, layerIdMap);

			if (layerIdMap != layerIDs)
			{
				/* This is a 'should never occur', just some debug info. */
				throw new IllegalStateException("Expected NodeMap layerID!");
			}

			/* Release the node reference map. */
			graph.disposeNodeMap(nodeRefs);

			/* Clean up. */
			nodeRefs = null;
			edgeReconnections = null;
			nodeMap = null;
		}
		else
		{
			throw new IllegalStateException("Expected NodeMap layerID!");
		}
	}
	
	/**
	 * @return the delegate layerer
	 */
	public Layerer getDelegate()
	{
		return delegate;
	}

	/**
	 * @param delegate the delegate Layerer
	 */
	public void setDelegate(Layerer delegate)
	{
		this.delegate = delegate;
	}

	/**
	 * @see Layerer#setNodeMap
	 */
	public void setNodeMap(NodeMap nodeMap)
	{
		/* Register this nodemap with the delegate layerer. */
		this.nodeMap = nodeMap;
		delegate.setNodeMap(nodeMap);
	}

	/**
	 * @see Layerer#setSpacing(double)
	 */
	public void setBorderTop(double spacing)
	{
		delegate.setBorderTop(spacing);
	}

	/**
	 * @see Layerer#setNodeDistance(double)
	 */
	public void setNodeDistance(double d)
	{
		delegate.setNodeDistance(d);
	}

	/**
	 * @see Layerer#setLayerDistance(double)
	 */
	public void setLayerDistance(double d)
	{
		delegate.setLayerDistance(d);
	}

	/**
	 * @see Layerer#setPortDistance(double)
	 */
	public void setBorderBottom(double d)
	{
		delegate.setBorderBottom(d);
	}

	/**
	 * Performs the actual insertion of the dummy nodes.
	 */
	protected void insertDummyNodes(LayoutGraphAdapter graph, final NodeList2[] layers, final NodeMap layerIds)
	{
		/* Temporary array for the edges of a node. */
		Edge[] edges = new Edge[graph.edgeCount()];

		/* Determine node positions within their layers. */
		final int[] positions = new int[graph.nodeCount()];
		// Positions are counted within each layer starting at 0, and they index by node number
		// d().
		for (int i = 0; i < layers.length; i++)
		{
			int p = 0;
			ListCell lc = layers[i].firstCell();
			for (; lc != null; p++, lc = lc.getNext())
			{
				nodeRefs.setObject(lc.getValue(), lc);
				positions[((Node) lc.getValue()).index()] = p;
			}
		}

		/* Comparators for sorting edges. */
		final Comparator incidentEdgeComparator = new Comparator()
		{
			public int compare(Object arg0, Object arg1)
			{
				int pos0 = positions[((Edge)arg0).source().index()];
				int pos1 = positions[((Edge)arg1).source().index()];
				return pos0-pos1;
			}
		};

		final Comparator outgoingEdgeComparator = new Comparator()
		{
			public int compare(Object arg0, Object arg1)
			{
				int pos0 = positions[((Edge)arg0).target().index()];
				int pos1 = positions[((Edge)arg1).target().index()];
				return pos0-pos1;
			}
		};
	
		for (int i = 0; i < layers.length-1; i++)
		{
			NodeList2 nl = layers[i+1];
			for (ListCell lc = layers[i].firstCell(); lc != null; lc = lc.getNext())
			{
				Node n = (Node)lc.getValue();
				int m = n.outDegree();
				// Only even degrees of at least 2 have two medians; odd degrees and degrees 0 and
				// 1 are skipped.
				if (m <= 1 || (m % 2) != 0)
				{
					continue;
				}

				/* Get all edges. */
				int ctr = 0;
				Edge inc = n.firstOutEdge();
				while (inc != null)
				{
					edges[ctr] = inc;
					inc = inc.nextOutEdge();
					++ctr;
				}

				/* Sort according to the position of the targets. */
				Arrays.sort(edges, 0, ctr, outgoingEdgeComparator);

				/* Compute the index of the left median of the two medians. */
				m = (n.outDegree()/2)-1;

				Edge e = edges[m];

				/* Find the left border and the right border of the 
				 * two median edges. */
				ListCell lc1 = (ListCell)nodeRefs.getObject(edges[m].target());
				ListCell lc2 = (ListCell)nodeRefs.getObject(edges[m+1].target());

				// If both medians end at the same node, there is no gap and no dummy node is
				// added.
				if (lc1 == lc2)
				{
					continue;
				}

				/* Move from both sides 'inwards' to find the position for
				 * a new dummy node. */
				boolean toggle = true;
				// Stepping alternately from the left and the right meets roughly in the middle;
				// the dummy node is then inserted at lc1.
				while (lc1 != lc2)
				{
				    if (toggle)
				    {
					    toggle = false;
					    lc1 = lc1.getNext();
				    }
				    else
				    {
					    toggle = true;
					    lc2 = lc2.getPrev();
				    }
				}

				/* Create a new dummy node. */
				Node dummy = graph.createNode();

				/* Remember the dummy node and its layer for later removal. */
				edgeReconnections.add(new Object[] {dummy, nl});

				/* Insert the dummy node into the layer structure. */
				nodeRefs.setObject(dummy, nl.insertBefore(dummy, lc1));
				// The dummy node gets the next layer's id so the delegate treats it like that
				// layer's other nodes.
				layerIds.setInt(dummy, i + 1);

                /* Attach the median edge to the dummy node. */
                graph.createEdge(n, e, dummy, null, 0, 0);

                /* Place the dummy node at the origin. */
                graph.setLocation(dummy, 0.0, 0.0);
			}
		}

		/* Lastly, handle all nodes with entering edges. */
		for (int i = layers.length-1; i >= 1; i--)
		{
			NodeList2 nl = layers[i-1];
			for (ListCell lc = layers[i].firstCell(); lc != null; lc = lc.getNext())
			{
				Node n = (Node)lc.getValue();
				int m = n.inDegree();
				if (m <= 1 || (m % 2) != 0)
				{
					continue;
				}

				/* Get all edges. */
				int ctr = 0;
				Edge inc = n.firstInEdge();
				while (inc != null)
				{
					edges[ctr] = inc;
					inc = inc.nextInEdge();
					++ctr;
				}

				/* Sort according to the position of the source. */
				Arrays.sort(edges, 0, ctr, incidentEdgeComparator);

				/* Compute the index of the left median of the two medians. */
				m = (n.inDegree()/2)-1;
				Edge e = edges[m];

				/* Find the left border and the right border of the 
				 * two median edges. */
				ListCell lc1 = (ListCell)nodeRefs.getObject(edges[m].source());
				ListCell lc2 = (ListCell)nodeRefs.getObject(edges[m+1].source());

				if (lc1 == lc2)
				{
					continue;
				}

				/* Move from both sides 'inwards' to find the position for
				 * a new dummy node. */
				boolean toggle = true;
				while (lc1 != lc2)
				{
				    if (toggle)
				    {
					    toggle = false;
					    lc1 = lc1.getNext();
				    }
				    else
				    {
					    toggle = true;
					    lc2 = lc2.getPrev();
				    }
				}

				/* Create a new dummy node. */
				Node dummy = graph.createNode();

				/* Remember the dummy node and its layer for later removal. */
				edgeReconnections.add(new Object[] {dummy, nl});

				/* Insert it into the layer sequence. */
				nodeRefs.setObject(dummy, nl.insertBefore(dummy,lc1));
				layerIds.setInt(dummy, i-1);

				/* Attach the median edge to the dummy node. */
                graph.createEdge(dummy, null, n, e, 0, 0);

                /* Place the dummy node at the origin. */
                graph.setLocation(dummy, 0.0, 0.0);
			}
		}
	}

	/**
	 * Takes the inserted dummy nodes out of their layers again once a
	 * sequence of layers is established.
	 */
	protected void reconnectEdges(LayoutGraphAdapter graph, NodeList2[] layers, NodeMap layerIds)
	{
		for (ListCell lc = edgeReconnections.firstCell(); lc != null; lc = lc.getNext())
		{
			Object[] rec = (Object[])lc.getValue();
			Node node = (Node)rec[0];
			NodeList2 nl = (NodeList2)rec[1];

			// The dummy node's cell is unlinked from its layer before the node is removed from the
			// graph.
			nl.removeCell((ListCell)nodeRefs.getObject(node));
			graph.removeNode(node);
		}
	}
}
