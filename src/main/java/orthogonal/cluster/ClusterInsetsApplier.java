/*
 * Spacing stage that turns cluster insets into minimum widths and heights in the network before
 * the base spacing runs. Each non-reversed edge with an entry under NodeSplitter's insets key has
 * its inset values converted to grid units and written to both itself and its reverse edge.
 * super.applyStage then runs with these values set.
 */
package orthogonal.cluster;

import java.awt.Insets;

import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.layout.orthogonal.compaction.SpacingStage;
import y.layout.orthogonal.ports.PortSide;

public class ClusterInsetsApplier extends SpacingStage {

    /**
     * Applies the insets stored under the node splitter's insets key.
     */
    public void applyStage() {
        // This string matches NodeSplitter.INSETS_KEY. The map exists only when the graph had
        // group insets; without it, only the base spacing runs.
        DataMap dataMap = graph.getDataProvider("y.layout.orthogonal.cluster.NodeSplitter.INSETS_KEY");
        if (dataMap != null) {
            EdgeCursor edges = graph.edges();
            while (edges.valid()) {
                Edge edge = edges.current();
                // Reversed edges are skipped because each forward edge also writes its reverse.
                if (!network.isReversed( edge )) {
                    Insets insets = ((Insets) dataMap.get( edge ));
                    PortSide side = network.getSides( edge );

                    if (insets != null) {
                        int topGap = 0;
                        int bottomGap = 0;
                        // Left and top feed topGap, right and bottom feed bottomGap; when a side
                        // set has both, the later check wins, so top overrides left and bottom
                        // overrides right.
                        if (side.hasSide(PortSide.LEFT)) {
                            topGap = insets.left;
                        }
                        if (side.hasSide(PortSide.TOP)) {
                            topGap = insets.top;
                        }
                        if (side.hasSide(PortSide.RIGHT)) {
                            bottomGap = insets.right;
                        }
                        if (side.hasSide(PortSide.BOTTOM)) {
                            bottomGap = insets.bottom;
                        }

                        // Rounds up to whole grid cells: with gridSize 10, an inset of 25 becomes
                        // 3, and so does an inset of 30.
                        bottomGap = (int) Math.ceil((double) bottomGap / gridSize);
                        topGap = (int) Math.ceil((double) topGap / gridSize);

                        network.setWidth(edge, bottomGap);
                        network.setWidth(network.getReverse(edge), bottomGap);
                        network.setHeight(edge, topGap);
                        network.setHeight(network.getReverse(edge), topGap);
                    }
                }

                edges.next();
            }
        }

        super.applyStage();
    }

}
