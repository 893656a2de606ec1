/*
 * Edge-drawing mode for one editor view. It takes the edge type from the main frame's tool
 * selection and checks each gesture before an edge is built. Base-class hooks drive the flow:
 * isCreationAllowed checks the source node and remembers it, and isValidTarget checks the
 * source-target pair. onEdgeCreated then builds the realizer and selects the new edge, while
 * onTargetRejected ends the gesture. The suppressed flag is cleared on every press and lets
 * callers stop finishCreation from cancelling.
 */
package org.weldavex.client;

public class EdgeCreationMode extends graph.view.hierarchy.HierarchyEdgeCreationMode {
    private EditorView view;
    /**
     * Fetched on first use by ensureToolManager; each tool accessor below goes through that
     * method.
     */
    private ToolSelection toolSelectionManager = null;
    /**
     * The source node accepted by isCreationAllowed. isValidTarget reads it, and it is cleared
     * once a target passes.
     */
    private y.slotmap.Node sourceNode2;
    private boolean suppressed;

    public EdgeCreationMode(EditorView view) {
        super();
        this.view = view;
    }

    protected void ensureToolManager() {
        if (toolSelectionManager == null) {
            toolSelectionManager = InohApp.getApp().getMainFrame()
                    .getToolSelectionManager();
        }
    }

    protected String getEdgeType() {
        ensureToolManager();
        return toolSelectionManager.getSelectedName();
    }

    protected void resetTool() {
        ensureToolManager();
        toolSelectionManager.deselectAll();
    }

    protected void bindView(EditorView view) {
        ensureToolManager();
        toolSelectionManager.setView(view);
    }

    protected EditorView getCurrentView() {
        ensureToolManager();
        return toolSelectionManager.getView2();
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public void onPress(double x, double y) {
        setSuppressed(false);

        super.onPress(x, y);
    }

    /**
     * Cancels only when the mode is not suppressed and the tool selection's bound view is this
     * mode's view. A gesture started in another view is therefore left alone.
     */
    public void finishCreation() {
        if (isSuppressed()) {
            return;
        }

        EditorView view = getCurrentView();
        if (this.view != view) {
            return;
        }

        cancelEdgeCreation();
    }

    public void createEdge(EditorView curView,
                           y.slotmap.Edge edge) {
        String edType = getEdgeType();
        // With no tool selected there is no edge type, so the tool is reset and no realizer is
        // built.
        if (edType == null) {
            resetTool();
            return;
        }

        graph.view.Graph2D graphView = curView.getGraphView();

        // ここでエッジを生成する
        boolean ok = GraphUtil.createEdgeRealizer(graphView, edge, edType,
                curView.getCurrentNode().getZoom());
        // If the realizer fails, the error is reported, but the edge is still selected and the
        // document is still marked dirty.
        if (!ok) {
            InohUtil.errorMessage("Can't create EdgeRealizer.");
        }

        graphView.unselectAll();
        graphView.setSelected(edge, true);

        PropertyFrame propFrame = InohApp.getApp().getMainFrame()
                .getPropertyFrame();
        if (propFrame != null) {
            propFrame.refreshProperties(true);
        }

        DocumentHolder doc = curView.getDocumentModel();
        if (doc != null) doc.setDirty(true);
    }

    protected void onEdgeCreated(y.slotmap.Edge edge) {
        createEdge(view, edge);
    }

    /**
     * Binds the view first so that getEdgeType and later getCurrentView refer to it. A nonzero
     * code from isValidSource means this node cannot start the selected edge type.
     */
    public boolean canStartEdge(EditorView curView, y.slotmap.Node sourceNode) {
        bindView(curView);

        String edType = getEdgeType();
        if (edType == null) {
            return false;
        }

        graph.view.Graph2D graphView = curView.getGraphView();
        String sourceType = GraphUtil.getType(graphView, sourceNode);

        int errCode = GraphUtil.isValidSource(graphView, edType, sourceNode);
        if (0 != errCode) {
            InohUtil.errorMessage(GraphUtil.makeSourceTargetErrorMessage(true,
                    graphView, edType, sourceNode));
            return false;
        }

        return true;
    }

    protected boolean isCreationAllowed(y.slotmap.Node node, double x, double y) {
        if (canStartEdge(view, node)) {
            sourceNode2 = node;
            return true;
        } else {
            return false;
        }
    }

    public boolean canConnect(EditorView curView, y.slotmap.Node sourceNode,
                              y.slotmap.Node targetNode) {
        bindView(curView);

        String edgeType = getEdgeType();
        if (edgeType == null) {
            return false;
        }

        graph.view.Graph2D graphView = curView.getGraphView();

        String sourceType = GraphUtil.getType(graphView, sourceNode);
        String targetType = GraphUtil.getType(graphView, targetNode);

        int errCode = GraphUtil.isValidSourceTarget(graphView, edgeType,
                sourceNode, targetNode);
        if (0 != errCode) {
            InohUtil.errorMessage(GraphUtil.makeSourceTargetErrorMessage(false,
                    graphView, edgeType, sourceNode));
            return false;
        }

        // A PASSING edge must also satisfy the grouping rule checked against the hierarchy
        // manager; any non-empty message rejects the target.
        if ("PASSING".equals(edgeType)) {
            String groupError = GraphUtil.isValidPassingGrouping(graphView,
                    curView.getHierarchyManager(), sourceNode, targetNode);
            if (!InohUtil.isEmpty(groupError)) {
                InohUtil.errorMessage(groupError);
                return false;
            }
        }

        // These four edge types require both ends to have the same node type. When the types
        // differ, the message names the source type as the only valid target.
        if ("PASSING".equals(edgeType) || "PseudoPASSING".equals(edgeType)
                || "Identical".equals(edgeType)
                || "PseudoIdentical".equals(edgeType)) {
            if (!sourceType.equals(targetType)) {
                InohUtil.errorMessage("Target is invalid.\nValid target is "
                        + sourceType);
                return false;
            }
        }

        return true;
    }

    protected boolean isValidTarget(y.slotmap.Node node, double x, double y) {
        if (canConnect(view, sourceNode2, node)) {
            // Cleared after a successful check so that a later gesture cannot reuse a stale
            // source.
            sourceNode2 = null;
            return true;
        } else {
            return false;
        }
    }

    protected void onTargetRejected(y.slotmap.Node targetNode, double x, double y) {
        finishCreation();
    }
}
