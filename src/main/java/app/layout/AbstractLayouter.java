package app.layout;

import java.util.ArrayList;
import java.util.List;

import y.slotmap.b;
import y.layout.grouping.GroupingLayouter;

/**
 * Abstract base class that wires together the basic layout modules.
 * From the outermost to the innermost, the chain consists of:
 * <ul>
 * <li>pre layouters
 * <li>self loop layouter
 * <li>port layouter
 * <li>label layouter
 * <li>edge routing
 * <li>path layouter
 * <li>edge layouter
 * <li>node layouter
 * <li>template core layouter
 * <li>post layouters
 * </ul>
 *
 * Subclasses of this class have to implement the template layout method
 * that is called by the core of the chain.
 */
public abstract class AbstractLayouter implements Layouter
{
    private ChainableLayouter nodeLayouter;
    private ChainableLayouter edgeLayouter;
    private ChainableLayouter labelLayouter;
    private ChainableLayouter portLayouter;
    private ChainableLayouter pathLayouter;
    private ChainableLayouter edgeRouter;
    private ChainableLayouter selfLoopLayouter;
    boolean edgeLayoutEnabled = true;
    boolean nodeLayoutEnabled = true;
    boolean labelLayoutEnabled = true;
    boolean portLayoutEnabled = false;
    boolean pathLayoutEnabled = true;
    boolean edgeRoutingEnabled = false;
    boolean selfLoopEnabled = true;
    List preLayouters;
    List postLayouters;

    /**
     * Layouts the graph as decribed in the layout process specified
     * in the description of this class.
     */
    protected abstract void layoutCore(LayoutGraphAdapter graph);

    /**
     * Indicates that the core layouter can process the specified graph.
     * @return true if the template core layouter can process the graph,
     *         false otherwise.
     */
    protected abstract boolean canLayoutCore(LayoutGraphAdapter graph);

    /**
     * Creates a new instance of this class.
     */
    public AbstractLayouter()
    {
        // The initial capacity of 5 is only a sizing hint. Both lists may grow past it and may
        // also stay empty.
        preLayouters = new ArrayList(5);
        postLayouters = new ArrayList(5);

        nodeLayouter = new PortPlacementLayouter();
        edgeLayouter = new EdgeLabelAligner();
        labelLayouter = new PlacementLayouter();
        portLayouter = new SequenceLayouter();
        pathLayouter = new OrientedLayouter();
        // These defaults fill slots that are switched off at first (edge routing, port layout).
        // They take part only once their flag is set.
        edgeRouter = new SequenceLayouter();
        selfLoopLayouter = new GroupingLayouter();
    }

    /**
     * Adds a layouter that wraps all of the standard layouters.
     */
    public void addPreLayouter(ChainableLayouter layouter)
    {
        preLayouters.add(layouter);
    }

    /**
     * Adds a layouter that is placed between the standard layouters
     * and the core layouter.
     */
    public void addPostLayouter(ChainableLayouter layouter)
    {
        postLayouters.add(layouter);
    }

    /**
     * A layouter previously added via addPreLayouter or addPostLayouter
     * is removed from the set of layouters.
     */
    public void removeLayouter(ChainableLayouter layouter)
    {
        // Removing is tried on both lists, so the caller need not know which one the layouter was
        // added to. A layouter that is in neither list is ignored.
        preLayouters.remove(layouter);
        postLayouters.remove(layouter);
    }

    /**
     * Returns the edge routing instance.
     */
    public ChainableLayouter getEdgeRouter()
    {
        return edgeRouter;
    }

    /**
     * Sets the edge routing algorithm.
     */
    public void setEdgeRouter(ChainableLayouter edgeRouter)
    {
        this.edgeRouter = edgeRouter;
    }

    /**
     * Returns the node layout instance.
     */
    public ChainableLayouter getNodeLayouter()
    {
        return nodeLayouter;
    }

    /**
     * Sets the node layout algorithm.
     */
    public void setNodeLayouter(ChainableLayouter nodeLayouter)
    {
        this.nodeLayouter = nodeLayouter;
    }

    /**
     * Returns the edge layout instance.
     */
    public ChainableLayouter getEdgeLayouter()
    {
        return edgeLayouter;
    }

    /**
     * Sets the edge layout algorithm.
     */
    public void setEdgeLayouter(ChainableLayouter edgeLayouter)
    {
        this.edgeLayouter = edgeLayouter;
    }

    /**
     * Returns the label layout instance.
     */
    public ChainableLayouter getLabelLayouter()
    {
        return labelLayouter;
    }

    /**
     * Sets the label layout algorithm.
     */
    public void setLabelLayouter(ChainableLayouter labelLayouter)
    {
        this.labelLayouter = labelLayouter;
    }

    /**
     * Returns the layouter instance used for port calculation.
     */
    public ChainableLayouter getPortLayouter()
    {
        return portLayouter;
    }

    /**
     * Sets the layouter instance used for port calculation.
     */
    public void setPortLayouter(ChainableLayouter portLayouter)
    {
        this.portLayouter = portLayouter;
    }

    /**
     * Returns the layouter instance used for self-loop edges.
     */
    public ChainableLayouter getSelfLoopLayouter()
    {
        return selfLoopLayouter;
    }

    /**
     * Sets the layouter instance used for self-loop edges.
     */
    public void setSelfLoopLayouter(ChainableLayouter selfLoopLayouter)
    {
        this.selfLoopLayouter = selfLoopLayouter;
    }

    /**
     * Returns the layouter instance used for edge path restructuring.
     */
    public ChainableLayouter getPathLayouter()
    {
        return pathLayouter;
    }

    /**
     * Sets the layouter instance used for for edge path restructuring.
     */
    public void setPathLayouter(ChainableLayouter pathLayouter)
    {
        this.pathLayouter = pathLayouter;
    }


    /**
     * Enables or disables the module responsible for edge path restructuring.
     */
    public void setPathLayoutEnabled(boolean enabled)
    {
        this.pathLayoutEnabled = enabled;
    }

    /**
     * Sets the desired orientation of the edges.
     *
     * Note that this only works if the pathLayouter has been set to an
     * instance of OrientedLayouter - e.g. the default layouter.
     */
    public void setPathSpacing(byte spacing)
    {
        // Any other path layouter type ignores this call without an error.
        if (this.pathLayouter instanceof OrientedLayouter) {
            ((OrientedLayouter)pathLayouter).setOrientation(spacing);
        }
    }

    /**
     * Returns the desired orientation of the edges.
     *
     * Note that this only works if the pathLayouter has been set to an
     * instance of OrientedLayouter - e.g. the default layouter.
     * Otherwise 2 is returned.
     */
    public byte getPathSpacing()
    {
        if (this.pathLayouter instanceof OrientedLayouter) {
            return ((OrientedLayouter)pathLayouter).getOrientation();
        } else {
            // 2 is the value reported when the path layouter is not an OrientedLayouter.
            return 2;
        }
    }


    /**
     * Indicates whethter edge path replacement is enabled.
     */
    public boolean isPathLayoutEnabled()
    {
        return pathLayoutEnabled;
    }

    /**
     * Enables or disables the module responsible for node layout.
     */
    public void setNodeLayoutEnabled(boolean b)
    {
        nodeLayoutEnabled = b;
    }

    /**
     * Indicates whether the node layout module is enabled.
     */
    public boolean isNodeLayoutEnabled()
    {
        return nodeLayoutEnabled;
    }

    /**
     * Enables or disables the module responsible for edge routing.
     */
    public void setEdgeRoutingEnabled(boolean b)
    {
        edgeRoutingEnabled = b;
    }

    /**
     * Indicates whether the edge routing module is enabled.
     */
    public boolean isEdgeRoutingEnabled()
    {
        return edgeRoutingEnabled;
    }

    /**
     * Indicates whether self loop edges are rearranged.
     */
    public boolean isSelfLoopEnabled()
    {
        return selfLoopEnabled;
    }

    /**
     * Enables or disables the module responsible for self loop edges.
     */
    public void setSelfLoopEnabled(boolean b)
    {
        selfLoopEnabled = b;
    }

    /**
     * Enables or disables the module responsible for label layout.
     */
    public void setLabelLayoutEnabled(boolean b)
    {
        labelLayoutEnabled = b;
    }

    /**
     * Indicates whether the label layout module is enabled.
     */
    public boolean isLabelLayoutEnabled()
    {
        return labelLayoutEnabled;
    }

    /**
     * Enables or disables the module responsible for edge layout.
     */
    public void setEdgeLayoutEnabled(boolean b)
    {
        edgeLayoutEnabled = b;
    }

    /**
     * Indicates whether the edge layout module is enabled.
     */
    public boolean isEdgeLayoutEnabled()
    {
        return edgeLayoutEnabled;
    }


    /**
     * Enables or disables the module responsible for placing ports.
     */
    public void setPortLayoutEnabled(boolean b)
    {
        portLayoutEnabled = b;
    }

    /**
     * Indicates whether the port layout module is enabled.
     */
    public boolean isPortLayoutEnabled()
    {
        return portLayoutEnabled;
    }

    /**
     * Disables all modules.
     */
    public void disableAll()
    {
        // Pre and post layouters are not affected. After this call the chain still holds them and
        // the core.
        portLayoutEnabled = false;
        edgeLayoutEnabled = false;
        edgeRoutingEnabled = false;
        nodeLayoutEnabled = false;
        labelLayoutEnabled = false;
        pathLayoutEnabled = false;
        selfLoopEnabled = false;
    }

    /**
     * Wires the subalgorithms together.
     */
    private Layouter buildChain()
    {
        // The chain is built from the inside out, so each module wraps the one created before it
        // and runs before it. CoreDelegate sits innermost and calls layoutCore.
        Layouter chain = new CoreDelegate();

        // Post layouters are walked backwards so that the first one added ends up outermost among
        // them and runs first. With [A, B] the order is A, then B, then the core.
        for (int i = postLayouters.size()-1; i>=0; --i) {
            ChainableLayouter l = (ChainableLayouter) postLayouters.get(i);
            // setNext changes the shared instance each time the chain is built. A layouter added
            // to both lists, or used in two chains, keeps only the most recent link.
            l.setNext(chain);
            chain = l;
        }

        // Each enabled module wraps the chain built so far. A disabled module is left out
        // entirely, and its setNext is not called.
        if(nodeLayoutEnabled) {
            nodeLayouter.setNext(chain);
            chain = nodeLayouter;
        }

        if(edgeLayoutEnabled) {
            edgeLayouter.setNext(chain);
            chain = edgeLayouter;
        }

        if(pathLayoutEnabled) {
            pathLayouter.setNext(chain);
            chain = pathLayouter;
        }

        if(edgeRoutingEnabled) {
            edgeRouter.setNext(chain);
            chain = edgeRouter;
        }

        if(labelLayoutEnabled) {
            labelLayouter.setNext(chain);
            chain = labelLayouter;
        }

        if(portLayoutEnabled) {
            portLayouter.setNext(chain);
            chain = portLayouter;
        }

        // Self loop handling wraps every standard module, so only the pre layouters run before it.
        if(selfLoopEnabled) {
            selfLoopLayouter.setNext(chain);
            chain = selfLoopLayouter;
        }

        // Pre layouters are walked forwards, so the last one added ends up outermost and runs
        // first. With [A, B] the order is B, then A, then the standard modules.
        for (int i = 0; i < preLayouters.size(); ++i) {
            ChainableLayouter l = (ChainableLayouter) preLayouters.get(i);
            l.setNext(chain);
            chain = l;
        }

        return chain;
    }

    /*
     * @see app.layout.Layouter#doLayout(app.layout.LayoutGraphAdapter)
     */
    public void doLayout(LayoutGraphAdapter graph)
    {
        // A new chain is built on every call, so toggles and setters take effect on the next
        // layout without any other step.
        buildChain().doLayout(graph);
    }

    /**
     * Applies the layout chain to a graph and stores the result.
     * @param graph the graph representation the layout is applied to.
     * @param store the graph representation the layout is stored into.
     */
    public void doLayoutOn(
        final b graph,
        final GraphLayoutInterface store)
    {
        DelegatingLayouter2 layouter = new DelegatingLayouter2(buildChain());
        layouter.applyLayoutWithData(graph, store);
    }

    /**
     * Calculates the layout of the graph and stores it into the same graph.
     */
    public GraphLayoutInterface layout(LayoutGraphAdapter graph)
    {
        // The same adapter is passed as both the input and the store, so the result is written
        // back into the graph being laid out.
        return layoutOn(graph, graph);
    }

    /**
     * @see #doLayoutOn(Graph, GraphLayoutInterface)
     */
    public GraphLayoutInterface layoutOn(
        final b graph,
        final GraphLayoutInterface store)
    {
        DelegatingLayouter2 layouter = new DelegatingLayouter2(buildChain());
        return layouter.layoutWithData(graph, store);
    }

    /*
     * @see app.layout.Layouter#canLayout(app.layout.LayoutGraphAdapter)
     */
    public boolean canLayout(LayoutGraphAdapter graph)
    {
        // The chain is rebuilt here too, so the answer always reflects the current module
        // settings.
        return buildChain().canLayout(graph);
    }

    /**
     * Innermost element of the chain that runs the core layout.
     */
    class CoreDelegate implements Layouter
    {
        /*
         * @see app.layout.Layouter#doLayout(app.layout.LayoutGraphAdapter)
         */
        public void doLayout(LayoutGraphAdapter graph)
        {
            // layoutCore is the innermost step, so it runs after every enabled outer module has
            // done its pre-processing.
            layoutCore(graph);
        }

        /*
         * @see app.layout.Layouter#canLayout(app.layout.LayoutGraphAdapter)
         */
        public boolean canLayout(LayoutGraphAdapter graph)
        {
            return canLayoutCore(graph);
        }
    }
}
