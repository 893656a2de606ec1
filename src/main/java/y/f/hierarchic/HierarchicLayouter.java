package y.f.hierarchic;

import y.slotmap.EdgeMap;
import app.layout.AbstractLayouter;
import app.layout.LabelLayoutKeys;
import app.layout.LayoutGraphAdapter;
import y.layout.NodeSizeAwareLayouter;
import y.layout.hierarchic.compaction.CompactionStep;
import y.layout.hierarchic.edgeports.CompositeLayouter;
import y.layout.hierarchic.edgeports.EdgeLayouter;
import y.layout.hierarchic.edgeports.NodePlacer;
import y.layout.hierarchic.grid.GridNodePlacer;
import y.layout.hierarchic.grid.NodeOrderer;
import y.layout.hierarchic.grid.ShortPortRouter;
import y.layout.hierarchic.layered.GroupingNodeLayouter;
import y.layout.hierarchic.layered.LayeredLayouter;
import y.layout.hierarchic.layered.NodeSorter;
import y.layout.hierarchic.layered.SimpleNodeLayouter;
import y.layout.taldelin.GroupLayoutStage;
import y.layout.taldelin.LayoutStage;
import y.layout.taldelin.NodeLayoutCore;
import layout.tree.ComponentTreeLayouter;
import y.layout.tree.TreeModel;
import app.graph.util.LayoutUtils;

/**
 * This Layouter combines a layer assignment, a node placement and an edge routing
 * step in a composite layouter.
 *
 * Various aesthetic styles can be set.
 */
public class HierarchicLayouter
        extends AbstractLayouter {
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALTERNATE = 1;

    public static final short PORT_SHORT_DEFAULT = 2;
    public static final short PORT_SHORT_ALTERNATE = 3;

    public static final int STYLE_FIXED = 4;

    private int layoutStyle = STYLE_DEFAULT;

    private int gridSize = 25;

    private boolean compactRouting = true;

    private boolean alignNodes = true;

    private boolean fillCorners = true;

    private boolean groupNodes = false;

    private CompositeLayouter compositeLayouter;

    public static final int NODE_MODEL_FREE = 0;
    public static final int NODE_MODEL_GRID = 1;

    private int nodeModel = NODE_MODEL_FREE;

    private boolean compactLabels;

    private boolean allowOverlap;

    public void setNodeModel(int model) {
        // A value cannot be both below NODE_MODEL_FREE and above 2, so this check never throws.
        if (model < NODE_MODEL_FREE && model > 2) {
            throw new IllegalArgumentException("Illegal value for node model: " + model);
        } else {
            // Choosing a node model also resets the layout style, so a style set earlier is
            // overwritten.
            if (model == NODE_MODEL_FREE) {
                setLayoutStyle(STYLE_DEFAULT);
            }
            else if(model == NODE_MODEL_GRID) {
                setLayoutStyle(STYLE_ALTERNATE);
        }

        nodeModel = model;
    }
    }

    public int getNodeModel() {
        return nodeModel;
    }

    public HierarchicLayouter() {
        disableAll();
    }

    /**
     * Specifies whether corners are filled. The flag is passed on to the
     * layer assignment step.
     * @param fillCorners whether corners are filled
     */
    public void setFillCorners(boolean fillCorners) {
        this.fillCorners = fillCorners;
    }

    /**
     * Retrieves whether corners are filled.
     * @return whether corners are filled
     */
    public boolean isFillCorners() {
        return fillCorners;
    }

    /**
     * Specifies whether nodes are aligned. The flag is passed on to the
     * layer assignment step.
     * @param alignNodes true if nodes should be aligned, false otherwise
     */
    public void setAlignNodes(boolean alignNodes) {
        this.alignNodes = alignNodes;
    }

    /**
     * Retrieves whether nodes are aligned.
     * @return true if nodes are aligned, false otherwise
     */
    public boolean isAlignNodes() {
        return alignNodes;
    }

    /**
     * Default value: false. Declares whether the node placement allows overlaps.
     */
    public boolean isAllowOverlap()
    {
        return allowOverlap;
    }

    public void setAllowOverlap(boolean b)
    {
        allowOverlap = b;
    }


    /**
     * Sets the grid size used by this layouter.
     * @param gridSize the grid size. Must be greater than zero.
     * @see #getGridSize
     */
    public void setGridSize(int gridSize) {
        if (gridSize < 1) {
            throw new IllegalArgumentException("Illegal value for grid size: " + gridSize);
        } else {
            this.gridSize = gridSize;
        }
    }

    /**
     * Retrieves the grid size used by this layouter.
     * @return the grid size
     * @see #setGridSize
     */
    public int getGridSize() {
        return gridSize;
    }


    /**
     * Sets the layout style this layouter uses. This can be
     * {@link #STYLE_DEFAULT}, {@link #STYLE_ALTERNATE}, {@link #PORT_SHORT_DEFAULT},
     * {@link #PORT_SHORT_ALTERNATE} or {@link #STYLE_FIXED}
     * @param style the layout style this layouter uses
     * @see #getLayoutStyle
     */
    public void setLayoutStyle(int style) {
        // A style cannot be both below STYLE_DEFAULT and above STYLE_FIXED, so any value is
        // accepted here.
        if (style < STYLE_DEFAULT && style > STYLE_FIXED) {
            throw new IllegalArgumentException("Illegal value for layout style: " + style);
        } else {
            layoutStyle = style;
        }
    }

    /**
     * Retrieves the layout style this layouter uses.
     * @return the layout style this layouter uses
     * @see #setLayoutStyle
     */
    public int getLayoutStyle() {
        return layoutStyle;
    }

    /**
     * Setting this value has no effect.
     * @see #isLayoutDisabled
     */
    public void setIgnoredFlag(boolean ignoredFlag) {
    }

    /**
     * Retrieves the value of the layout disabled flag, which is always
     * false.
     * @return false
     * @see #setIgnoredFlag
     */
    public boolean isLayoutDisabled() {
        return false;
    }

    /**
     * Specifies whether the edge routing step uses compact routing.
     * @param compact whether compact routing is used
     * @see #isCompactRouting
     */
    public void setCompactRouting(boolean compact) {
        this.compactRouting = compact;
    }

    /**
     * Retrieves whether the edge routing step uses compact routing.
     * @return whether compact routing is used
     * @see #setCompactRouting
     */
    public boolean isCompactRouting() {
        return compactRouting;
    }

    /**
     * Specifies whether nodes are grouped.
     * @return true if nodes are group, false otherwise
     * @see #setGroupNodes
     */
    public boolean isGroupNodes() {
        return groupNodes;
    }

    /**
     * Specifies whether nodes should be grouped.
     * @param on whether nodes should be grouped
     * @see #isGroupNodes
     */
    public void setGroupNodes(boolean on) {
        this.groupNodes = on;
    }



    /**
     * Retrieves the result from the composite layouter which is used by this layouter.
     * @return the result from the composite layouter which is used by this layouter
     */
    public Object getCompositeResult() {
        // compositeLayouter is only created in layoutCore, so calling this before the first layout
        // throws a NullPointerException.
        return compositeLayouter.getResult();
    }







    /**
     * Specifies whether the layered edge routing uses compaction for labels.
     * @param compactLabels true or false
     */
    public void setCompactLabels(boolean compactLabels) {
        this.compactLabels = compactLabels;
    }

// --------------------------------------------------------------------------



    public boolean canLayoutCore(LayoutGraphAdapter graph) {
        return true;
    }

    public void layoutCore(LayoutGraphAdapter graph) {

        compositeLayouter = new CompositeLayouter();
        compositeLayouter.setGridSize(gridSize);

        EdgeMap groupEdgeMap = null;
        EdgeLayouter edgeLayouter = null;
        NodePlacer nodePlacer = null;
        NodeOrderer orderer = null;

        // The two short-port styles are the only ones that are not layered; they use grid
        // placement, the port router and a node orderer.
        boolean layered =
                layoutStyle == STYLE_DEFAULT
                || layoutStyle == STYLE_FIXED
                || layoutStyle == STYLE_ALTERNATE;

        // setup node sorter
        if (layered) {
            NodeSorter nodeSorter = new NodeSorter();
            compositeLayouter.setSorter(nodeSorter);

        }

        // tree layouter for the fixed style
        if (layoutStyle == STYLE_FIXED) {
            TreeModel treeModel = new TreeModel();
            treeModel.setMode(TreeModel.STANDARD_MODE);
            treeModel.init();
            ComponentTreeLayouter treeLayouter = new ComponentTreeLayouter(treeModel);
            // The tree is reversed unless node grouping is on.
            treeLayouter.setReversed(!isGroupNodes());
            compositeLayouter.setTreeLayouter(treeLayouter);
            compositeLayouter.setConsolidationEnabled(true);
        }
        else {
            compositeLayouter.setConsolidationEnabled(false);
        }

        // setup the layer assignment layouter
        LayoutStage layerAssignmentLayouter;
        if (groupNodes) {
            // The group edge map is shared between the group layer assignment and the grouping
            // node placer, and it is disposed only after the composite layout finishes.
            groupEdgeMap = graph.createEdgeMap();
            GroupLayoutStage groupLayouter = new GroupLayoutStage();
            groupLayouter.setGroupEdgeMap(groupEdgeMap);
            layerAssignmentLayouter = groupLayouter;
            if (layered) {
                groupLayouter.setLayered(true);
            } else {
                groupLayouter.setLayered(false);
            }
        }
        else {
            NodeLayoutCore nodeLayouter = new NodeLayoutCore();
            // A limit of -1 is passed on to the node layout core unchanged.
            nodeLayouter.setLimit(-1);
            nodeLayouter.setEnabled(true);
            nodeLayouter.setFillCorners(fillCorners);
            nodeLayouter.setAlignNodes(alignNodes);
            layerAssignmentLayouter = nodeLayouter;

        }

        // setup node placement
        if (layered) {
            if (groupNodes) {
                GroupingNodeLayouter groupingNodeLayouter = new GroupingNodeLayouter();
                groupingNodeLayouter.setGroupEdgeMap(groupEdgeMap);
                nodePlacer = groupingNodeLayouter;
            }
            else {
                SimpleNodeLayouter simpleNodeLayouter = new SimpleNodeLayouter();
                simpleNodeLayouter.setAllowOverlap(isAllowOverlap());
                nodePlacer = simpleNodeLayouter;
            }
        }
        else {
          // Non-layered styles always use grid placement and ignore groupNodes and allowOverlap.
          nodePlacer = new GridNodePlacer();
        }

        // setup routing
        if (layered) {
            LayeredLayouter layeredLayouter = new LayeredLayouter();
            layeredLayouter.setCompactionEnabled(false);
            // The constant 5 is published under the layered parameter key on the graph itself,
            // where it stays after the layout.
            graph.addDataProvider(LayeredLayouter.PARAMETER_KEY, LayoutUtils.createConstant(new Integer(5)));

            switch (layoutStyle) {
                case STYLE_ALTERNATE:
                    layeredLayouter.setStyle((short) 1);
                    break;
                case STYLE_DEFAULT:
                case STYLE_FIXED:
                    layeredLayouter.setStyle((short) 0);
                    break;
            }


            // Label compaction overrides the style chosen by the switch above.
            if (compactLabels) {
                layeredLayouter.setStyle((short) 3);
                layeredLayouter.setCompactionStep(new CompactionStep());
                layeredLayouter.setCompactionEnabled(true);
            }

            layeredLayouter.setPortAssignment((short) 0);

            if (compactRouting) {
                // Compact routing selects routing style 2 and the non-compact style 3, in both the
                // layered and the port router branches.
                layeredLayouter.setRoutingStyle(2);
            }
            else {
                layeredLayouter.setRoutingStyle(3);
            }
            edgeLayouter = layeredLayouter;
        }
        else if ((layoutStyle == PORT_SHORT_DEFAULT)
                || (layoutStyle == PORT_SHORT_ALTERNATE)) {
            ShortPortRouter portRouter = new ShortPortRouter();
            portRouter.setPortAssignment((short) 0);
            if (compactRouting) {
                portRouter.setRoutingStyle(2);
            } else {
                portRouter.setRoutingStyle(3);
            }
            edgeLayouter = portRouter;
        }

        // The ordering is chosen by style: 1 for PORT_SHORT_ALTERNATE, 0 for PORT_SHORT_DEFAULT.
        if (!layered) {
            NodeOrderer no = new NodeOrderer();
            if (getLayoutStyle() == PORT_SHORT_ALTERNATE) {
                no.setOrdering((short) 1);
            }
            else if (getLayoutStyle() == PORT_SHORT_DEFAULT) {
                no.setOrdering((short) 0);
            }
            orderer = no;
        }

        // setup sub-layouters

        compositeLayouter.setLayerAssignment(layerAssignmentLayouter);
        compositeLayouter.setNodePlacer(nodePlacer);
        compositeLayouter.setEdgeLayouter(edgeLayouter);
        compositeLayouter.setNodeOrderer(orderer);


        // disable consolidation for non-layered styles
        if (!layered) {
            compositeLayouter.setConsolidationEnabled(false);
        }

        // disable reversal for non-layered styles
        if (!layered) {
            compositeLayouter.setReversalEnabled(false);
        }

        if (layered) {
            // Labeling is only enabled when the graph provides edge label layout data.
            compositeLayouter.setLabelingEnabled(graph.getDataProvider(LabelLayoutKeys.edgeLabelLayoutKey) != null);
        } else {
            compositeLayouter.setLabelingEnabled(false);
        }

        if (getLabelLayouter() instanceof NodeSizeAwareLayouter) {
            ((NodeSizeAwareLayouter) getLabelLayouter()).setNodeDistance(getGridSize());
        }

        compositeLayouter.setLabelLayouter(getLabelLayouter());

        // For a node-size-aware label layouter, node distance follows the grid size and edge
        // distance is zero.
        if (getLabelLayouter() instanceof NodeSizeAwareLayouter) {
            NodeSizeAwareLayouter nsal = (NodeSizeAwareLayouter) getLabelLayouter();
            nsal.setNodeDistance(getGridSize());
            nsal.setEdgeDistance(0.0);
        }

        //perform composite layout
        compositeLayouter.doLayout(graph);


        if (groupNodes) {
            graph.disposeEdgeMap(groupEdgeMap);
        }
    }
}
