package layout.hierarchic.sequencing;

import y.base.EdgeList;
import y.base.NodeMap;
import y.layout.LayoutGraph;

/**
 * Computes a sequence and returns an int result.
 */
public interface Sequencer {
	int applySequence(LayoutGraph graph, NodeMap coords, EdgeList routes);
}
