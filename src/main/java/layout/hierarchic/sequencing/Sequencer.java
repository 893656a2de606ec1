/*
 * One-method contract: graph, node map and edge list in, int out.
 */
package layout.hierarchic.sequencing;

import y.slotmap.EdgeList;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;

public interface Sequencer {
	int applySequence(LayoutGraphAdapter graph, NodeMap coords, EdgeList routes);
}
