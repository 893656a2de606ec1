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
		
		int [] excess = new int[g.x()];
		final int MAX_CAP;  // maximum edge capacity
		
		final y.slotmap.EdgeMap weights = g.V();
		final y.slotmap.EdgeList distEdges = new y.slotmap.EdgeList();
		int sumweights = 0;
		// node excesses according to augmented edges
		y_2 ec = g.w();
		while(ec.do_()) {
			y.slotmap.Edge e = ec.else_();
			weights.a(e, (int) horConstraints.a(e));
			int we = horConstraints.if__4(e);
			excess[e.j().d()] -= we;
			excess[e.h().d()] += we;
			
			sumweights += we;
			ec.if_();
		}
		
		o.a(this, "Total weight: " + sumweights);
		// MAX_CAP exceeds the sum of all edge weights, so one distance unit always outweighs any
		// amount of edge weight in the flow cost.
		MAX_CAP = sumweights + 1;
		
		// node excesses according to distances
		y.slotmap.NodeCursor nc = g.F();
		while(nc.do_()) {
			x no = nc.case_();
			// Each node's excess is scaled by MAX_CAP; a node with do_() 2 and void_() 1 and
			// MAX_CAP 11 gains 11.
			excess[no.d()] += (MAX_CAP * no.do_() - MAX_CAP * no.void_());
			nc.if_();
		}
		
		// create flow edges and according to longest distance an according weights
		nc = g.F();
		while(nc.do_()) {
			a_2 seg = horConstraints.a(nc.case_());
			h d = horConstraints.a(seg);
			// Only the segment that d.do_() names adds an edge, so each distance pair yields one
			// flow edge, not two.
			if (d != null && d.do_() == seg) {
				y.slotmap.Edge e = g.a(d.a().try_(), d.do_().try_());
				weights.a(e, (int) d.if_());
				distEdges.add(e);
			}
			nc.if_();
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
		y.slotmap.EdgeMap flow = g.V();
		y.slotmap.NodeMap supply = g.J();
		
		// Every edge gets the bounds 0 and MAX_CAP, so no edge is ever capped below the total
		// weight.
		y.e.b.a(g, lb, ub, weights, excessNodes, flow, supply);
		nc = g.F();
		while(nc.do_()) {
			x no = nc.case_();
			a_2 seg = horConstraints.a(no);
			// The supply computed for each node is written back to its segment, which sets the
			// compacted position.
			seg.a(supply.a(nc.case_()));
			nc.if_();
		}
		
		// clean up
		ec = distEdges.aH();
		while(ec.do_()) {
			g.byte__2(ec.else_());
			ec.if_();
		}
		
		// The three maps were created on g and are released here once their values have been read.
		g.a(weights);
		g.a(flow);
		g.a(supply);
	}

}
