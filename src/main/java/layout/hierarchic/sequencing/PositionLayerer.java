/*
 * Assigns layers from existing vertical positions. Each node is widened to an interval of length
 * s, centered on its center, where s is the spacing term clamped between minOffset and maxOffset.
 * Nodes are swept by the top of that interval. A node starts a new layer only when its top lies
 * below the lower end of the current layer, so overlapping intervals chain into one layer. Back
 * edges under this layering are then reversed and reported, and the method returns the number of
 * layers.
 */
package layout.hierarchic.sequencing;

import java.util.Arrays;
import java.util.Comparator;

import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.Orientable;

/**
 * Extract layers for nodes using NodeGeometry information.
 */
public class PositionLayerer implements Sequencer, Orientable {
	/**
	 * Stored and returned through the Orientable accessors.
	 */
	private byte layoutMode;
	/**
	 * Scales node height in the interval length; setter rejects negatives.
	 */
	private double widthFactor;
	private double minOffset;
	private double maxOffset;
	/**
	 * Added twice to the scaled height, once on each side of the node.
	 */
	private double spacing;

	/**
	 * Create a new instance of this class.
	 */
	public PositionLayerer() {
		layoutMode = 0;     //not necessary
		widthFactor = 1;
		minOffset = 0;
		// Effectively no upper clamp on the interval length.
		maxOffset = Double.MAX_VALUE;
		spacing = 0;
	}

	public void setLayoutMode(byte layoutMode) {
		this.layoutMode = layoutMode;
	}

	public byte getLayoutMode() {
		return this.layoutMode;
	}

	public double getWidthFactor() {
		return widthFactor;
	}

	public void setWidthFactor(double widthFactor) {
		if (widthFactor<0)
			throw new IllegalArgumentException();
		this.widthFactor = widthFactor;
	}

	public double getMaxOffset() {
		return maxOffset;
	}

	public void setMaxOffset(double maxOffset) {
		if (maxOffset<0)
			throw new IllegalArgumentException();
		this.maxOffset = maxOffset;
	}

	public double getMinOffset() {
		return minOffset;
	}

	public void setMinOffset(double minOffset) {
		if (maxOffset<0)
			throw new IllegalArgumentException();
		this.minOffset = minOffset;
	}

	public void setSpacing(double spacing) {
		this.spacing = spacing;
	}

	public double getSpacing() {
		return spacing;
	}

	public int applySequence(LayoutGraphAdapter graph, NodeMap layers, EdgeList reversedEdges) {
		// An empty graph yields zero layers; otherwise sortedNodes[0] below always exists.
		if (graph.isEmpty()) return 0;
		
		Node[] sortedNodes = graph.getNodeArray();
		
		// Ascending by interval top; ties keep their relative order because the sort is stable.
		Arrays.sort(sortedNodes, new Comparator() {
			public int compare(Object o1, Object o2) {
				double d = getLeftPosition(graph, (Node) o1) -
						getLeftPosition(graph, (Node) o2);
				if (d>0) return 1;
				if (d<0) return -1;
				return 0;
			}
		});
		
		int current_layer = 0;
		double last_y = graph.getY(sortedNodes[0]);
		// Lower end of the current layer's span; it starts from the first node's widened interval,
		// like all other nodes.
		double last_bottom = getRightPosition(graph, sortedNodes[0]);
		
		layers.setInt(sortedNodes[0], current_layer);
		for (int i=1; i<sortedNodes.length;i++) {
			Node current_node = sortedNodes[i];
			double current_left = getLeftPosition(graph,current_node);
			double current_right = getRightPosition(graph,current_node);
			
			// A gap between intervals closes the current layer; a top that exactly equals the
			// current lower end still joins it.
			if (current_left > last_bottom) {
				current_layer++;
				double layer_start = current_left;
				last_bottom = current_right;
			} else if (current_right > last_bottom) {
				last_bottom = current_right;
			}
			layers.setInt(current_node,current_layer);
		}
		// Reversal depends on the finished layer numbers, so it must run after the sweep.
		EdgeList reversed = EdgeReverser.reverseBackEdges(graph,layers);
		reversedEdges.addAll(reversed);
		
		// Layers are numbered 0 to current_layer.
		return current_layer +1;
	}
	
	protected double getLeftPosition(LayoutGraphAdapter graph, Node node) {
		NodeGeometry nl = graph.getNodeLayout(node);
		// For example, y=100, height 20, spacing 5 and widthFactor 1 give s=30 with default
		// offsets.
		double s = Math.max(minOffset,
				Math.min(maxOffset,
					spacing * 2 + nl.getHeight() * widthFactor));
		// With those values this returns 95, and getRightPosition returns 125; both are symmetric
		// around the center at 110.
		return nl.getY() + .5 * (nl.getHeight() - s);
	}
	
	protected double getRightPosition(LayoutGraphAdapter graph, Node node) {
		NodeGeometry nl = graph.getNodeLayout(node);
		double s = Math.max(minOffset,
				Math.min(maxOffset,
					spacing * 2 + nl.getHeight() * widthFactor));
		return nl.getY() + .5 * (nl.getHeight() + s);
	}

}
