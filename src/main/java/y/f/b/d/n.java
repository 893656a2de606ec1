package y.f.b.d;

import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import app.graph.util.o;

/**
 * Flow based compaction.
 */
public class n implements l {
	
	/**
	 * Compacts both constraint graphs globally with flow.
	 */
	public void a(y.f.b.e.j sities, g horizontal, g vertical) {
		o.a(this, 3, "Flow Compaction");
		do_(horizontal);
		do_(vertical);
	}

	/**
	 * Run flow based compaction on one constraint graph.
	 */
	public void do_(g horConstraints) {
		y.slotmap.Graph2 g = horConstraints.a();
		
		int [] excess = new int[g.nodeCount()];
		final int MAX_CAP;  // maximum edge capacity
		
		final y.slotmap.EdgeMap weights = g.createEdgeMap();
		final y.slotmap.EdgeList distEdges = new y.slotmap.EdgeList();
		int sumweights = 0;
		// node excesses according to augmented edges
		EdgeCursor ec = g.edges();
		while(ec.ok()) {
			y.slotmap.Edge e = ec.edge();
			weights.setInt(e, (int) horConstraints.a(e));
			int we = horConstraints.if__4(e);
			excess[e.source().index()] -= we;
			excess[e.target().index()] += we;
			
			sumweights += we;
			ec.next();
		}
		
		o.a(this, "Total weight: " + sumweights);
		// MAX_CAP exceeds the sum of all edge weights, so one distance unit always outweighs any
		// amount of edge weight in the flow cost.
		MAX_CAP = sumweights + 1;
		
		// node excesses according to distances
		y.slotmap.NodeCursor nc = g.nodes();
		while(nc.ok()) {
			Node no = nc.node();
			// Each node's excess is scaled by MAX_CAP; a node with do_() 2 and void_() 1 and
			// MAX_CAP 11 gains 11.
			excess[no.index()] += (MAX_CAP * no.outDegree() - MAX_CAP * no.inDegree());
			nc.next();
		}
		
		// create flow edges and according to longest distance an according weights
		nc = g.nodes();
		while(nc.ok()) {
			a_2 seg = horConstraints.a(nc.node());
			h d = horConstraints.a(seg);
			// Only the segment that d.do_() names adds an edge, so each distance pair yields one
			// flow edge, not two.
			if (d != null && d.do_() == seg) {
				y.slotmap.Edge e = g.a(d.a().try_(), d.do_().try_());
				weights.setInt(e, (int) d.if_());
				distEdges.add(e);
			}
			nc.next();
		}
		
		app.graph.util.AbstractMapper ub = new app.graph.util.AbstractMapper() {
			public int a(Object obj) {
				return MAX_CAP;
			}
		};
		
		app.graph.util.AbstractMapper lb = new app.graph.util.AbstractMapper() {
			public int a(Object obj) {
				return 0;
			}
		};
		
		// excess per node as node map
		y.slotmap.NodeMap excessNodes = y.d.y_2.a(excess);
		y.slotmap.EdgeMap flow = g.createEdgeMap();
		y.slotmap.NodeMap supply = g.createNodeMap();
		
		// Every edge gets the bounds 0 and MAX_CAP, so no edge is ever capped below the total
		// weight.
		y.e.b.a(g, lb, ub, weights, excessNodes, flow, supply);
		nc = g.nodes();
		while(nc.ok()) {
			Node no = nc.node();
			a_2 seg = horConstraints.a(no);
			// The supply computed for each node is written back to its segment, which sets the
			// compacted position.
			seg.a(supply.getInt(nc.node()));
			nc.next();
		}
		
		// clean up
		ec = distEdges.edges();
		while(ec.ok()) {
			g.removeEdge(ec.edge());
			ec.next();
		}
		
		// The three maps were created on g and are released here once their values have been read.
		g.disposeEdgeMap(weights);
		g.disposeEdgeMap(flow);
		g.disposeNodeMap(supply);
	}

}
