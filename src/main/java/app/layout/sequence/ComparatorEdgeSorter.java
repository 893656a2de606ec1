/*
 * Reorders the nodes of every layer of a LayerGrid with the held Comparator, one layer at a time,
 * and writes each sorted list back to the same layer.
 */
package app.layout.sequence;

import java.util.Comparator;

import y.slotmap.CandidateList;
import app.layout.LayoutGraphAdapter;

public class ComparatorEdgeSorter implements EdgeSorter {
    private Comparator comparator;

    public ComparatorEdgeSorter() {
        this(null);
    }

    public ComparatorEdgeSorter(Comparator comparatorValue) {
        setComparator(comparatorValue);
    }

    public void setComparator(Comparator c) {
        comparator = c;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public void sortEdges(LayoutGraphAdapter aga, LayerGrid nl, LayoutDataProvider context, GraphOperations dm) {
        for (int i = 0; i < nl.layerCount(); ++i) {
            // Builds a CandidateList from a cursor over the layer's nodes, sorts it and sets it as
            // the layer's node list; the comparator used is the one held at call time.
            CandidateList v = new CandidateList(nl.getLayer(i).getNodes().cursor());
            v.sort(this.comparator);
            nl.getLayer(i).setNodes(v);
        }
    }
}
