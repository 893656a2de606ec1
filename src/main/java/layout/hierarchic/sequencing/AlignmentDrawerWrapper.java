package layout.hierarchic.sequencing;

import y.slotmap.DataMap;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.graph.util.AbstractMapper;

/**
 * Add an extra drawing step to the chain of layerers.
 * This step handles arbitrary alignment of node centers
 * given by a data provider.
 */
public class AlignmentDrawerWrapper implements Layerer {
	/**
	 * Key of the data provider holding the alignment points.
	 */
	public static final Object ALIGNMENT_POINT_KEY = "y.layout.hierarchic.AlignmentDrawer.NODE_ALIGNMENT_POINT_DPKEY";

	private Layerer delegate;

	/**
	 * Create a new instance of the class.
	 * @param delegate The actual drawing step.
	 */
	public AlignmentDrawerWrapper(Layerer delegate) {
		// A delegate is required; every Layerer call is forwarded to it.
		if (delegate == null) {
			throw new NullPointerException();
		}
		this.delegate = delegate;
	}

	/**
	 * Align nodes according to the marked alignment points.
	 * A node without a marked alignment point uses 0.
	 */
	protected void alignNodes(LayoutGraphAdapter graph, NodeList2[] layers) {
                // Accumulated shift from earlier layers, so the room a layer gains by alignment
                // pushes later layers along.
                double yrun = 0;
		// align nodes
		for (int i = 0;i < layers.length;i++) {
			NodeCursor nc = layers[i].nodes();
			// Both start at 0, so the extents above and below the alignment line are never
			// negative.
			double max = 0.0;
			double min = 0.0;
			double minTop = Double.MAX_VALUE;
			double maxBottom = -Double.MAX_VALUE;
			for(nc.toFirst();nc.ok();nc.next()) {
				Node n = nc.node();
				NodeGeometry nl = graph.getNodeLayout(n);
				minTop = Math.min(minTop,nl.getY());
				maxBottom  = Math.max(maxBottom,nl.getY()+nl.getHeight());
				double alignPoint = getAlignmentPoint(n);
				// Extent above the alignment line; e.g. height 10 with point 2 gives 7 above and 3
				// below.
				max = Math.max(max,nl.getHeight() * 0.5 + alignPoint);
				min = Math.max(min,nl.getHeight() * 0.5 - alignPoint);
			}
			// Layer height needed once every node's alignment point shares one line.
			double columnHeight = max + min;
		
			//adapt the yrun to avoid growing space
			double alignYrun = minTop + yrun + max;

			for(nc.toFirst();nc.ok();nc.next()) {
				Node n = nc.node();
				double alignPoint = getAlignmentPoint(n);
				graph.setCenterAt(n, graph.getCenterX(n),
					alignYrun - alignPoint);
			}
			// Adds how much taller the aligned layer is than its original span; e.g. span 20,
			// aligned height 26 adds 6.
			yrun += columnHeight - (maxBottom - minTop);
		}
	}

	private static final double getAlignmentPoint(Node n) {
		DataMap clamp = n.getGraph().getDataProvider(ALIGNMENT_POINT_KEY);
		// Without the data map every node aligns on its center.
		return clamp == null ? 0 : clamp.getDouble(n);
	}

	// LAYERER METHODS

	public void doLayout(LayoutGraphAdapter graph, NodeList2[] layers, DataMap layerIDs) {
		// The delegate draws first; alignment only adjusts the centers it produced.
		delegate.doLayout(graph, layers, layerIDs);
		alignNodes(graph, layers);
	}

	public void setNodeMap(NodeMap indices) {
		delegate.setNodeMap(indices);
	}

	public void setBorderTop(double spacing) {
		delegate.setBorderTop(spacing);
	}

	public void setNodeDistance(double nodeSpacing) {
		delegate.setNodeDistance(nodeSpacing);
	}

	public void setBorderBottom(double edgeSpacing) {
		delegate.setBorderBottom(edgeSpacing);
	}

	public void setLayerDistance(double layerDistance) {
		delegate.setLayerDistance(layerDistance);
	}

	// MAPPER TYPES

	/**
	 * Mapper type that maps each node to 0.5 times its height.
	 */
	public final static class TopOffsetFunction extends AbstractMapper {
		public double getDouble(Object node) {
			Node n = (Node) node;
			return 0.5 * ((LayoutGraphAdapter) n.getGraph()).getHeight(n);
		}
	}

	/**
	 * Mapper type that maps each node to -0.5 times its width.
	 */
	public final static class NegativeSizeOffsetFunction extends AbstractMapper {
		public double getDouble(Object node) {
			Node n = (Node) node;
			return -0.5 * ((LayoutGraphAdapter) n.getGraph()).getWidth(n);
		}
	}

	/**
	 * Mapper type that maps each node to -0.5 times its width.
	 */
	public final static class NegativeDepthOffsetFunction extends AbstractMapper {
		public double getDouble(Object node) {
			Node n = (Node) node;
			return -0.5 * ((LayoutGraphAdapter) n.getGraph()).getWidth(n);
		}
	}


	/**
	 * Mapper type that maps each node to -0.5 times its height.
	 */
	public final static class NegativeHeightOffsetFunction extends AbstractMapper {
		public double getDouble(Object node) {
			Node n = (Node) node;
			return -0.5 * ((LayoutGraphAdapter) n.getGraph()).getHeight(n);
		}
	}
}
