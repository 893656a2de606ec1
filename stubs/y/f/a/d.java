// Stand-in for the organic layouter y.f.a.d (not in the tree; y.f.organic.ForceDirectedLayouter
// is another algorithm with other options): a few rounds of a spring embedder (nodes push each
// other away, edges pull their ends together, the steps shrink each round); edges straight.
package y.f.a;

import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeMap;

public class d extends y.f.c.StagedLayouter {

	private static final int ROUNDS = 50;

	// Set by LayoutBase (byte__2(0), case__2(2), f(true), c(20)) but not inferable from it; only kept.
	private byte firstMode;
	private byte secondMode;
	private boolean option;
	private double value;

	public void byte__2(byte mode) {
		this.firstMode = mode;
	}

	public void case__2(byte mode) {
		this.secondMode = mode;
	}

	public void f(boolean option) {
		this.option = option;
	}

	public void c(double value) {
		this.value = value;
	}

	protected void layoutCore(LayoutGraphAdapter graph) {
		Node[] nodes = graph.getNodeArray();
		int n = nodes.length;
		if (n == 0) {
			return;
		}
		NodeMap index = graph.createNodeMap();
		double[] x = new double[n];
		double[] y = new double[n];
		double size = 0;
		for (int i = 0; i < n; i++) {
			x[i] = graph.getCenterX(nodes[i]);
			y[i] = graph.getCenterY(nodes[i]);
			size += (graph.getWidth(nodes[i]) + graph.getHeight(nodes[i])) / 2;
			index.setInt(nodes[i], i);
		}
		// the edge length the springs aim at: twice the mean node size
		double length = Math.max(2 * size / n, 1);
		int[] source = new int[graph.edgeCount()];
		int[] target = new int[graph.edgeCount()];
		int edges = 0;
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			if (!e.isSelfLoop()) {
				source[edges] = index.getInt(e.source());
				target[edges] = index.getInt(e.target());
				edges++;
			}
		}
		graph.disposeNodeMap(index);
		for (int round = 0; round < ROUNDS; round++) {
			double[] dx = new double[n];
			double[] dy = new double[n];
			for (int i = 0; i < n; i++) {
				for (int j = i + 1; j < n; j++) {
					double ddx = x[i] - x[j];
					double ddy = y[i] - y[j];
					double dist = Math.sqrt(ddx * ddx + ddy * ddy);
					if (dist < 0.01) {
						ddx = 1;
						ddy = 0;
						dist = 1;
					}
					double force = length * length / dist;
					dx[i] += ddx / dist * force;
					dy[i] += ddy / dist * force;
					dx[j] -= ddx / dist * force;
					dy[j] -= ddy / dist * force;
				}
			}
			for (int k = 0; k < edges; k++) {
				int s = source[k];
				int t = target[k];
				double ddx = x[t] - x[s];
				double ddy = y[t] - y[s];
				double dist = Math.sqrt(ddx * ddx + ddy * ddy);
				if (dist < 0.01) {
					continue;
				}
				double force = dist * dist / length;
				dx[s] += ddx / dist * force;
				dy[s] += ddy / dist * force;
				dx[t] -= ddx / dist * force;
				dy[t] -= ddy / dist * force;
			}
			double step = 2 * length * (ROUNDS - round) / ROUNDS;
			for (int i = 0; i < n; i++) {
				double move = Math.sqrt(dx[i] * dx[i] + dy[i] * dy[i]);
				if (move > 0) {
					x[i] += dx[i] / move * Math.min(move, step);
					y[i] += dy[i] / move * Math.min(move, step);
				}
			}
		}
		for (int i = 0; i < n; i++) {
			graph.setCenterAt(nodes[i], x[i], y[i]);
		}
		EdgeLayoutUtils.clearAllBends(graph);
	}
}
