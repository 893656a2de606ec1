package layout.hierarchic.sequencing;

import java.util.Arrays;
import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.NodeMap;
import y.slotmap.DataMap;
import y.slotmap.ListCell;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import app.graph.util.ab;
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
	protected l nodeMap;

	/**
	 * Contains the inserted dummy nodes together with their layers.
	 */
	private w edgeReconnections;

	/**
	 * Maps nodes to their list cells in the layers.
	 */
	private l nodeRefs;

	/**
	 * Map representing the layer IDs.
	 */
	private l layerIdMap;
	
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
	public void sequence(j_2 graph, w[] layers, q layerIDs)
	{
		// A layer id that is not a node map is rejected, because the dummy nodes must be written
		// into it.
		if (layerIDs instanceof l)
		{
			/* Initialize instance fields. */
			layerIdMap = (l) layerIDs;
			nodeRefs = graph.J();
			edgeReconnections = new w();

			/* For all applicable nodes insert a dummy node */
			insertDummyNodes(graph, layers, layerIdMap);
			// The delegate sees the dummy nodes in place, so median edges pull their neighbours
			// together during sequencing.
			delegate.sequence(graph, layers, layerIdMap);
			// Dummy nodes are removed again before nodeRefs is released, since removal looks up
			// their list cells there.
			reconnectEdges(graph, layers, layerIdMap);

			if (layerIdMap != layerIDs)
			{
				/* This is a 'should never occur', just some debug info. */
				throw new IllegalStateException("Expected NodeMap layerID!");
			}

			/* Release the node reference map. */
			graph.a(nodeRefs);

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
	public void setNodeMap(l nodeMap)
	{
		/* Register this nodemap with the delegate layerer. */
		this.nodeMap = nodeMap;
		delegate.setNodeMap(nodeMap);
	}

	/**
	 * @see Layerer#setSpacing(double)
	 */
	public void setSpacing(double spacing)
	{
		delegate.setSpacing(spacing);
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
	public void setPortDistance(double d)
	{
		delegate.setPortDistance(d);
	}

	/**
	 * Performs the actual insertion of the dummy nodes.
	 */
	protected void insertDummyNodes(j_2 graph, final w[] layers, final l layerIds)
	{
		/* Temporary array for the edges of a node. */
		i[] edges = new i[graph.N()];

		/* Determine node positions within their layers. */
		final int[] positions = new int[graph.R()];
		// Positions are counted within each layer starting at 0, and they index by node number
		// d().
		for (int i = 0; i < layers.length; i++)
		{
			int p = 0;
			r lc = layers[i].else_();
			for (; lc != null; p++, lc = lc.do_())
			{
				nodeRefs.a(lc.a(), lc);
				positions[((x) lc.a()).d()] = p;
			}
		}

		/* Comparators for sorting edges. */
		final Comparator incidentEdgeComparator = new Comparator()
		{
			public int compare(Object arg0, Object arg1)
			{
				int pos0 = positions[((i)arg0).j().d()];
				int pos1 = positions[((i)arg1).j().d()];
				return pos0-pos1;
			}
		};

		final Comparator outgoingEdgeComparator = new Comparator()
		{
			public int compare(Object arg0, Object arg1)
			{
				int pos0 = positions[((i)arg0).h().d()];
				int pos1 = positions[((i)arg1).h().d()];
				return pos0-pos1;
			}
		};
	
		for (int i = 0; i < layers.length-1; i++)
		{
			w nl = layers[i+1];
			for (r lc = layers[i].else_(); lc != null; lc = lc.do_())
			{
				x n = (x)lc.a();
				int m = n.do_();
				// Only even degrees of at least 2 have two medians; odd degrees and degrees 0 and
				// 1 are skipped.
				if (m <= 1 || (m % 2) != 0)
				{
					continue;
				}

				/* Get all edges. */
				int ctr = 0;
				i inc = n.else_();
				while (inc != null)
				{
					edges[ctr] = inc;
					inc = inc.i();
					++ctr;
				}

				/* Sort according to the position of the targets. */
				Arrays.sort(edges, 0, ctr, outgoingEdgeComparator);

				/* Compute the index of the left median of the two medians. */
				m = (n.do_()/2)-1;

				i e = edges[m];

				/* Find the left border and the right border of the 
				 * two median edges. */
				r lc1 = (r)nodeRefs.for_(edges[m].h());
				r lc2 = (r)nodeRefs.for_(edges[m+1].h());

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
					    lc1 = lc1.do_();
				    }
				    else
				    {
					    toggle = true;
					    lc2 = lc2.if_();
				    }
				}

				/* Create a new dummy node. */
				x dummy = graph.y();

				/* Remember the dummy node and its layer for later removal. */
				edgeReconnections.add(ab.a(dummy, nl));

				/* Insert the dummy node into the layer structure. */
				nodeRefs.a(dummy, nl.if_(dummy, lc1));
				// The dummy node gets the next layer's id so the delegate treats it like that
				// layer's other nodes.
				layerIds.a(dummy, i + 1);

                /* Attach the median edge to the dummy node. */
                graph.a(n, e, dummy, null, 0, 0);

                /* Place the dummy node at the origin. */
                graph.a(dummy, 0.0, 0.0);
			}
		}

		/* Lastly, handle all nodes with entering edges. */
		for (int i = layers.length-1; i >= 1; i--)
		{
			w nl = layers[i-1];
			for (r lc = layers[i].else_(); lc != null; lc = lc.do_())
			{
				x n = (x)lc.a();
				int m = n.void_();
				if (m <= 1 || (m % 2) != 0)
				{
					continue;
				}

				/* Get all edges. */
				int ctr = 0;
				i inc = n.c();
				while (inc != null)
				{
					edges[ctr] = inc;
					inc = inc.f();
					++ctr;
				}

				/* Sort according to the position of the source. */
				Arrays.sort(edges, 0, ctr, incidentEdgeComparator);

				/* Compute the index of the left median of the two medians. */
				m = (n.void_()/2)-1;
				i e = edges[m];

				/* Find the left border and the right border of the 
				 * two median edges. */
				r lc1 = (r)nodeRefs.for_(edges[m].j());
				r lc2 = (r)nodeRefs.for_(edges[m+1].j());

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
					    lc1 = lc1.do_();
				    }
				    else
				    {
					    toggle = true;
					    lc2 = lc2.if_();
				    }
				}

				/* Create a new dummy node. */
				x dummy = graph.y();

				/* Remember the dummy node and its layer for later removal. */
				edgeReconnections.add(ab.a(dummy, nl));

				/* Insert it into the layer sequence. */
				nodeRefs.a(dummy, nl.if_(dummy,lc1));
				layerIds.a(dummy, i-1);

				/* Attach the median edge to the dummy node. */
                graph.a(dummy, null, n, e, 0, 0);

                /* Place the dummy node at the origin. */
                graph.a(dummy, 0.0, 0.0);
			}
		}
	}

	/**
	 * Takes the inserted dummy nodes out of their layers again once a
	 * sequence of layers is established.
	 */
	protected void reconnectEdges(j_2 graph, w[] layers, l layerIds)
	{
		for (r lc = edgeReconnections.else_(); lc != null; lc = lc.do_())
		{
			ab rec = (ab)lc.a();
			x node = (x)rec.if_;
			w nl = (w)rec.a;

			// The dummy node's cell is unlinked from its layer before the node is removed from the
			// graph.
			nl.a((r)nodeRefs.for_(node));
			graph.if_(node);
		}
	}
}
