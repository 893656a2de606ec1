/*
 * Labels a graph after an optional inner layouter has run. Every node and edge label is wrapped
 * with its placement candidates, and labels outside the chosen subset or of a disabled kind are
 * marked selected, which fixes them. The candidates are then swept against node boxes and edge
 * segments to flag overlaps, and may be dropped. The subclass's runAlgorithm picks the final
 * candidates, and all candidates can optionally be gathered for callers. labelingInfo holds a
 * grouping view only while a labeling run that builds it is active.
 */
package y.labeling.mis;

import java.util.Hashtable;

import app.layout.BendBase;
import app.layout.DelegatingLayouter;
import app.layout.EdgeBend;
import app.layout.EdgeLabelItem;
import app.layout.EdgeLayoutUtils;
import app.layout.LabelMeasurer;
import app.layout.LabelModel2;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.layout.NodeLabelLayout;
import app.layout.PortDataKeys;
import app.layout.SideLabelModel;
import y.layout.grouping.GraphView;
import y.layout.grouping.GroupingKeys;
import app.path.LabelInfo;
import app.path.PathCursor;
import app.path.Segment;
import app.path.SweepLine;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.graph.util.AbstractMapper;
import app.graph.util.Log;
import app.graph.util.Stopwatch;

public abstract class LabelLayouter extends DelegatingLayouter {
    private LabelMeasurer costModel = null;
    private boolean edgeOverlapRemoval = false;
    private boolean nodeOverlapRemoval = false;
    private boolean reverseEdgeMode = false;
    private boolean nodeLabelsEnabled = true;
    private boolean edgeLabelsEnabled = true;
    /**
     * Key of a data provider whose boolean per label tells runLabeling which labels may move.
     * Labels mapped to false stay fixed; a null key leaves every label movable.
     */
    private Object coreObject = null;



    /**
     * Grouping view, built only when the graph has group data and cleared after the run.
     * NodeOverlapVisitor uses it to let a label sit inside an enclosing group node.
     */
    GraphView labelingInfo;
    /**
     * Label candidates collected when collectCandidates is set.
     */
    CandidateList labelCandidates;
    boolean collectCandidates = false;

    public void setNodeOverlapRemoval(boolean overlapRemoval) {
        this.nodeOverlapRemoval = overlapRemoval;
    }

    public void setEdgeOverlapRemoval(boolean overlapRemoval) {
        this.edgeOverlapRemoval = overlapRemoval;
    }

    public boolean isNodeOverlapRemoval() {
        return nodeOverlapRemoval;
    }

    public boolean isEdgeOverlapRemoval() {
        return edgeOverlapRemoval;
    }

    public void setNodeLabelsEnabled(boolean enabled) {
        this.nodeLabelsEnabled = enabled;
    }

    public void setEdgeLabelsEnabled(boolean enabled) {
        this.edgeLabelsEnabled = enabled;
    }

    public boolean isNodeLabelsEnabled() {
        return nodeLabelsEnabled;
    }

    public boolean isEdgeLabelsEnabled() {
        return edgeLabelsEnabled;
    }

    public void setCoreObject(Object key) {
        coreObject = key;
    }

    public Object getCoreObject() {
        return coreObject;
    }

    public boolean canLayout(LayoutGraphAdapter adapter) {
        if (getNext() != null) {
            return getNext().canLayout(adapter);
        }
        return true;
    }

    /**
     * The inner layouter runs first, so label candidates are computed against the final node and
     * edge geometry.
     */
    public void doLayout(LayoutGraphAdapter adapter) {
        if (getNext() != null) {
            getNext().doLayout(adapter);
        }
        runLabeling(adapter);
    }

    /**
     * Wraps labels (limited by coreObject when one is set), runs the subclass algorithm, then
     * collects candidates if asked. The elapsed time is logged.
     */
    public void runLabeling(LayoutGraphAdapter adapter) {
        Log.debug(this, "Start labeling");
        if (adapter.getDataProvider(GroupingKeys.groupKey) != null) {
            labelingInfo = new GraphView(adapter);
        }
        Stopwatch stopWatch = new Stopwatch();
        DataMap subSet;
        if (coreObject != null) {
            subSet = adapter.getDataProvider(coreObject);
        } else {
            subSet = null;
        }
        LabelPlacementBase[] nodes = createLabelNodes(adapter, subSet);
        Log.debug(this, "Label Number: " + nodes.length);
        runAlgorithm(adapter, nodes);
        collectCandidates(nodes);

        Log.debug(this, "Time: " + stopWatch);
        labelingInfo = null;
    }

    /**
     * Same flow as runLabeling but with the given key and without a grouping view. If the adapter
     * gives null for the key, every label stays movable.
     */
    public void labelWithCoreObject(LayoutGraphAdapter adapter, Object coreObject) {
        Stopwatch stopWatch = new Stopwatch();

        LabelPlacementBase[] nodes = createLabelNodes(adapter, adapter.getDataProvider(coreObject));
        Log.debug(this, "Label Number: " + nodes.length);
        runAlgorithm(adapter, nodes);
        collectCandidates(nodes);

        Log.debug(this, "Time: " + stopWatch);
    }

    /**
     * Only the labels in the two lists may move. A hash set of those label objects backs an ad hoc
     * mapper that returns true for members, so every other label is fixed.
     */
    public void labelWithSubset(LayoutGraphAdapter adapter, CandidateList nodeSubset, CandidateList edgeSubset) {
        Stopwatch stopWatch = new Stopwatch();
        if (adapter.getDataProvider(GroupingKeys.groupKey) != null) {
            labelingInfo = new GraphView(adapter);
        }
        final Hashtable hash = new Hashtable();
        final Object marker = new Object();
        BendCursor bc = nodeSubset.cursor();
        while (bc.ok()) {
            hash.put((NodeLabelLayout) bc.current(), marker);
            bc.next();
        }
        bc = edgeSubset.cursor();
        while (bc.ok()) {
            hash.put((EdgeLabelItem) bc.current(), marker);
            bc.next();
        }
        LabelPlacementBase[] nodes = createLabelNodes(adapter, new AbstractMapper() {
            public boolean getBoolean(Object key) {
                return hash.get(key) != null;
            }
        });
        // The mapper is only consulted while the wrappers are being built, so the set can be
        // emptied right away.
        hash.clear();
        runAlgorithm(adapter, nodes);
        collectCandidates(nodes);
        Log.debug(this, "Time: " + stopWatch);
        labelingInfo = null;
    }

    /**
     * Fills an array sized by countLabels: node labels first, then edge labels, each at its own
     * index. Two nodes with one label each and one edge with two labels give indices 0 and 1 for
     * node labels and 2 and 3 for edge labels. Each wrapper is marked and placed before the
     * overlap passes, because those passes read the candidates.
     */
    private LabelPlacementBase[] createLabelNodes(LayoutGraphAdapter adapter, DataMap selectedLabels) {
        LabelPlacementBase[] result = new LabelPlacementBase[countLabels(adapter)];
        int index = 0;

        NodeCursor nc = adapter.nodes();
        while (nc.ok()) {
            NodeLabelLayout[] labels = adapter.getNodeLabels(nc.node());
            for (int j = 0; j < labels.length; j++) {
                result[index] = new ModelNode(index, labels[j]);
                if (selectedLabels != null) {
                    if (!selectedLabels.getBoolean(labels[j])) {
                        result[index].setSelected(true);
                    }
                }
                if (!nodeLabelsEnabled) {
                    result[index].setSelected(true);
                }
                result[index].place(adapter);
                index++;
            }
            nc.next();
        }
        CandidateList cl = new CandidateList();

        EdgeCursor ec = adapter.edges();
        while (ec.ok()) {
            EdgeLabelItem[] labels = adapter.getEdgeLabels(ec.getData());
            for (int j = 0; j < labels.length; j++) {
                result[index] = new EdgeLabel(index, labels[j]);
                if (selectedLabels != null) {
                    if (!selectedLabels.getBoolean(labels[j])) {
                        result[index].setSelected(true);
                    }
                }
                if (!edgeLabelsEnabled) {
                    result[index].setSelected(true);

                }
                result[index].place(adapter);
                index++;
            }
            ec.next();
        }
        removeNodeOverlaps(adapter, result);
        removeEdgeOverlaps(adapter, result);
        return result;
    }

    /**
     * Sweeps node bounds together with every candidate. The visitor flags candidates that overlap
     * a node, and the flag is kept whether or not removal is enabled.
     */
    protected void removeNodeOverlaps(LayoutGraphAdapter adapter, LabelPlacementBase[] labels) {
        Stopwatch stopWatch = new Stopwatch();
        Log.debug(this, "Handle Node Overlaps !");
        CandidateList input = new CandidateList();
        NodeCursor nc = adapter.nodes();
        while (nc.ok()) {
            input.add(new NodeBox(adapter.getBounds(nc.node()), nc.node()));
            nc.next();
        }

        for (int i = 0; i < labels.length; i++) {
            BendCursor bc = labels[i].getLabels().cursor();
            while (bc.ok()) {
                input.add(bc.current());
                bc.next();
            }
        }
        SweepLine.sweep(input, new NodeOverlapVisitor(adapter, labelingInfo));
        // Only with removal enabled are candidates flagged for node overlap taken out of their
        // label's list.
        if (nodeOverlapRemoval) {
            for (int i = 0; i < labels.length; i++) {
                CandidateList list = labels[i].getLabels();
                for (BendCursor bc = list.cursor(); bc.ok(); bc.next()) {
                    BendBase bend = (BendBase) bc.current();
                    if (bend.getNodeOverlap()>0) {
                        list.remove(bend);
                    }
                }
            }
        }
        Log.debug(this, "Time: " + stopWatch);
    }

    /**
     * Sweeps every candidate against the segments of each edge's path. EdgeOverlapVisitor flags
     * candidates that touch a segment, and those are dropped only when edge overlap removal is
     * enabled.
     */
    protected void removeEdgeOverlaps(LayoutGraphAdapter adapter, LabelPlacementBase[] labels) {
        Stopwatch stopWatch = new Stopwatch();
        Log.debug(this, "Handle Edge Overlaps !");

        CandidateList input = new CandidateList();
        for (int i = 0; i < labels.length; i++) {
            BendCursor bc = labels[i].getLabels().cursor();
            while (bc.ok()) {
                input.add(bc.current());
                bc.next();
            }
        }
        EdgeCursor ec = adapter.edges();
        while (ec.ok()) {
            PathCursor pc = EdgeLayoutUtils.createEdgePath(adapter, ec.getData()).segmentIterator();
            while (pc.ok()) {
                Segment s = pc.getLine();
                input.add(new NodeEdgeSegment(s, ec.getData()));
                pc.next();
            }
            ec.next();
        }
        SweepLine.sweep(input, new EdgeOverlapVisitor(adapter, reverseEdgeMode));
        if (edgeOverlapRemoval) {
            for (int i = 0; i < labels.length; i++) {
                CandidateList list = labels[i].getLabels();
                for (BendCursor bc = list.cursor(); bc.ok(); bc.next()) {
                    BendBase bend = (BendBase) bc.current();
                    if (bend.getEdgeOverlap()>0) {
                        list.remove(bend);
                    }
                }
            }
        }
        Log.debug(this, "Time: " + stopWatch);
    }


    /**
     * Total number of node and edge labels, which sizes the array in createLabelNodes.
     */
    private static int countLabels(LayoutGraphAdapter adapter) {
        int count = 0;
        NodeCursor nc = adapter.nodes();
        while (nc.ok()) {
            count += adapter.getNodeLabels(nc.node()).length;
            nc.next();
        }
        EdgeCursor ec = adapter.edges();
        while (ec.ok()) {
            count += adapter.getEdgeLabels(ec.getData()).length;
            ec.next();
        }
        return count;
    }


    public void setCostModel(LabelMeasurer costModel) {
        this.costModel = costModel;
    }

    /**
     * Quality of a candidate from 0 to 1; a set cost model overrides the rule. For a
     * SideLabelModel candidate, weight 0.5 gives 1, 0.25 gives 0.5 and 0 or 1 gives 0. Any other
     * candidate gives 1.
     */
    public double labelCost(BendBase bend) {
        double result = 0;
        if (costModel != null) {
            return costModel.measure(bend);
        }
        Object model = bend.getParameter();
        if (model instanceof SideLabelModel.PlacementCandidate) {
            double centerDev = Math.abs(0.5 - ((SideLabelModel.PlacementCandidate) model).getWeight()) * 2;
            result = 1 - centerDev;
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Subclasses choose the final placement for each label from its remaining candidates.
     */
    protected abstract void runAlgorithm(LayoutGraphAdapter adapter, LabelPlacementBase[] owners);

    public CandidateList getLabelCandidates() {
        return labelCandidates;
    }

    public void setCollectCandidates(boolean collectCandidates) {
        this.collectCandidates = collectCandidates;
    }

    public boolean isCollectCandidates() {
        return collectCandidates;
    }

    /**
     * Reuses the same list across runs by clearing it, so earlier references see the new contents.
     * The method does nothing unless collection is enabled.
     */
    private void collectCandidates(LabelPlacementBase[] labels) {
        if (!collectCandidates) return;
        if (labelCandidates == null) {
            labelCandidates = new CandidateList();
        } else {
            labelCandidates.clear();
        }

        for (int i = 0; i < labels.length; i++) {
            BendCursor bc = labels[i].getLabels().cursor();
            while (bc.ok()) {
                labelCandidates.add(bc.current());
                bc.next();
            }
        }

    }

    public boolean isReverseEdgeMode() {
        return reverseEdgeMode;
    }

    public void setReverseEdgeMode(boolean reverseEdgeMode) {
        this.reverseEdgeMode = reverseEdgeMode;
    }

    /**
     * A node's bounds tagged with the node, so the node overlap visitor can tell which node a
     * swept box belongs to.
     */
    static final class NodeBox extends LabelInfo {
        Node node;

        public NodeBox(LabelInfo box, Node node) {
            super(box.x, box.y, box.width, box.height);
            this.node = node;
        }
    }

    /**
     * A path segment tagged with the edge it belongs to. The field named node holds that edge.
     */
    static class NodeEdgeSegment extends Segment {
        Edge node;

        NodeEdgeSegment(Segment s, Edge node) {
            super(s.getStart(), s.getEnd());
            this.node = node;
        }

        Edge getNode() {
            return node;
        }
    }


    /**
     * Handles a swept pair only when it is one candidate and one edge segment. Pairs of two
     * candidates, or with no candidate, are ignored.
     */
    static class EdgeOverlapVisitor implements SweepLine.PairVisitor {
        LayoutGraphAdapter adapter;
        boolean reverseMode;

        EdgeOverlapVisitor(LayoutGraphAdapter adapter, boolean reverseMode) {
            this.reverseMode = reverseMode;
            this.adapter = adapter;
        }

        public void visit(Object o1, Object o2) {
            BendBase bend = null;
            NodeEdgeSegment other = null;

            if (o1 instanceof BendBase) {
                bend = (BendBase) o1;
            }
            if (o1 instanceof NodeEdgeSegment) {
                other = (NodeEdgeSegment) o1;
            }
            if (o2 instanceof BendBase) {
                if (bend != null) return;
                bend = (BendBase) o2;
            }
            if (bend == null) {
                return;
            }
            if (o2 instanceof NodeEdgeSegment) {
                other = (NodeEdgeSegment) o2;
            }
            // In reverse edge mode, an edge label ignores segments of an edge that has the same
            // non-null source port assignment, or the same non-null target port assignment, as the
            // label's own edge.
            if (reverseMode && other.getNode() instanceof Edge && bend.getOwner() instanceof EdgeLabelItem) {
                Edge adjacentEdge = other.getNode();

                DataMap sourcePortAssignmentsOnAdjacentEdge = adapter.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
                Object adjacentEdgeSourcePortAssignment = sourcePortAssignmentsOnAdjacentEdge.getObject(adjacentEdge);
                Object edgeOwnerOfLabelSourcePortAssignment = sourcePortAssignmentsOnAdjacentEdge.getObject(adapter.getEdgeOwner((EdgeLabelItem) bend.getOwner()));
                if ((adjacentEdgeSourcePortAssignment != null) && (adjacentEdgeSourcePortAssignment.equals(edgeOwnerOfLabelSourcePortAssignment))) {
                    return;
                }
                DataMap targetPortAssignmentsOnAdjacentEdge = adapter.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
                Object adjacentEdgeTargetPortAssignment = targetPortAssignmentsOnAdjacentEdge.getObject(adjacentEdge);
                Object edgeOwnerOfLabelTargetPortAssignment = targetPortAssignmentsOnAdjacentEdge.getObject(adapter.getEdgeOwner((EdgeLabelItem) bend.getOwner()));
                if (adjacentEdgeTargetPortAssignment != null && adjacentEdgeTargetPortAssignment.equals(edgeOwnerOfLabelTargetPortAssignment)) {
                    return;
                }

            }
            // An internal candidate of an edge label does not count overlap with its own edge's
            // segments.
            if (bend.isInternal()) {
                if (bend.getOwner() instanceof EdgeLabelItem) {
                    if (adapter.getEdgeOwner((EdgeLabelItem) bend.getOwner()) == other.getNode()) {
                        return;
                    }
                }
            }
            // The flag is only ever set to 1 here, never cleared.
            if (other.intersects(bend.getBounds())) {
                bend.setEdgeOverlap(1);
            }
        }
    }


    /**
     * Handles a swept pair only when it holds a candidate; pairs of two candidates or two node
     * boxes are skipped. A candidate that meets a node is flagged unless it sits fully inside a
     * group node it belongs to.
     */
    static class NodeOverlapVisitor implements SweepLine.PairVisitor {
        GraphView nodeSearch;
        LayoutGraphAdapter adapter;

        public NodeOverlapVisitor(LayoutGraphAdapter adapter, GraphView nodeSearch) {
            this.nodeSearch = nodeSearch;
            this.adapter = adapter;
        }

        public void visit(Object o1, Object o2) {
            BendBase bend = null;
            Node node = null;

            if (o1 instanceof BendBase) {
                bend = (BendBase) o1;
            } else if (o1 instanceof NodeBox) {
                node = ((NodeBox) o1).node;
            }
            if (o2 instanceof BendBase) {
                if (bend != null) return;
                bend = (BendBase) o2;
            } else if (o2 instanceof NodeBox) {
                if (node != null) return;
                node = ((NodeBox) o2).node;
            }
            if (bend == null) {
                return;
            }
            // An internal candidate is never flagged. Otherwise, if the node is a group, the walk
            // goes from the label's own node up through its parents. If it reaches this node and
            // the candidate lies fully inside it, there is no overlap.
            if (bend instanceof EdgeBend) {
                EdgeBend eBend = (EdgeBend) bend;
                if (eBend.isInternal()) return;
                if (nodeSearch != null && node != null && nodeSearch.hasChildren(node)) {
                    NodeGeometry layout = adapter.nodeLayoutOf(node);

                    Node owner = adapter.getLabelOwner((NodeLabelLayout) eBend.getOwner());
                    while (owner != null) {
                        if (owner == node) {
                            // Containment uses closed bounds. A group at (0,0) that is 100 wide
                            // and a candidate at x 90 that is 20 wide reach 110, so the candidate
                            // is not contained.
                            if (layout.getX() <= eBend.getX() &&
                                    layout.getY() <= eBend.getY() &&
                                    layout.getX() + layout.getWidth() >= eBend.getX() + eBend.getWidth() &&
                                    layout.getY() + layout.getHeight() >= eBend.getY() + eBend.getHeight()) {
                                return;
                            }
                        }
                        owner = nodeSearch.getParent(owner);
                    }
                }
            } else {
                // An edge label's candidate escapes the flag when the group node encloses either
                // end node of its edge, found by walking from that end node's parent upward, and
                // it also fully contains the candidate.
                if (bend instanceof LabelModel2) {
                    if (nodeSearch != null && node != null && nodeSearch.hasChildren(node)) {
                        LabelModel2 lm2 = (LabelModel2) bend;
                        Edge owner = adapter.getEdgeOwner((EdgeLabelItem) lm2.getOwner());
                        NodeGeometry layout = adapter.nodeLayoutOf(node);
                        Node gnode = nodeSearch.getParent(owner.source());
                        while (gnode != null) {
                            if (gnode == node) {
                                if (layout.getX() <= lm2.getX() &&
                                        layout.getY() <= lm2.getY() &&
                                        layout.getX() + layout.getWidth() >= lm2.getX() + lm2.getWidth() &&
                                        layout.getY() + layout.getHeight() >= lm2.getY() + lm2.getHeight()) {
                                    return;
                                }
                            }
                            gnode = nodeSearch.getParent(gnode);
                        }
                        gnode = nodeSearch.getParent(owner.target());
                        while (gnode != null) {
                            if (gnode == node) {
                                if (layout.getX() <= lm2.getX() &&
                                        layout.getY() <= lm2.getY() &&
                                        layout.getX() + layout.getWidth() >= lm2.getX() + lm2.getWidth() &&
                                        layout.getY() + layout.getHeight() >= lm2.getY() + lm2.getHeight()) {
                                    return;
                                }
                            }
                            gnode = nodeSearch.getParent(gnode);
                        }
                    }
                }
            }
            // Every case not excused above counts as a node overlap.
            bend.setNodeOverlap(1);
        }
    }
}
