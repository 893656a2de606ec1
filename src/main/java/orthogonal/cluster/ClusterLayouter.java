/*
 * Runs a clustered orthogonal layout on a LayoutGraphAdapter. layoutCore snapshots the nodes and
 * edges, builds the cluster tree if none was given, and wraps the graph and tree in a
 * RoutingContext. It then splits edges between a node and a cluster that contains it, routes and
 * orients the edges, and runs an EdgePortLayouter with the planar stage, NodeSplitter,
 * ClusterNodeCollector and ClusterInsetsApplier, in that order. Finally it discards the split
 * nodes and clears all per-run fields, so a tree given through setNodeInfo lasts for one run only.
 */
package orthogonal.cluster;

import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import app.layout.AbstractLayouter;
import app.layout.LayoutGraphAdapter;
import y.layout.common.DefaultLabelLayouter;
import app.dual.ConnectionRouter;
import app.dual.EdgeOrienter;
import app.dual.PlanarLayouter;
import app.dual.RoutingContext;
import tree.GraphTree;
import tree.MappedNode;
import tree.TreeBuilder;
import tree.TreeUtil;
import y.layout.orthogonal.ports.EdgePortLayouter;
import taldelin.ItemCursor;
import y.layout.planar.PlanarGraph;

/**
 * Lays out a clustered graph orthogonally: edges that run between a node and a cluster containing
 * it are split at a zero-size node, then a port layouter runs the taldelin, splitting,
 * compaction and spacing stages.
 */
public class ClusterLayouter extends AbstractLayouter {

    /**
     * If this is null when layoutCore starts, the tree is built from the graph; it is set back to
     * null at the end of every run.
     */
    private GraphTree nodeInfo = null;

    private RoutingContext workGraph;
    private LayoutGraphAdapter layoutGraph;
    private int spacing;
    private int cutMode = 1;
    /**
     * Passed to PlanarLayouter.setBalanced.
     */
    private boolean boundaryAware = true;
    /**
     * Passed to PlanarLayouter.setReverseEdges; insertBendNodes runs whatever this flag is set to.
     */
    private boolean splitEdges = true;
    /**
     * Snapshot of the original edges, taken before any splitting; NodeSplitter and
     * updateClusterNodes look up split halves through it.
     */
    private EdgeList bendEdges;
    private NodeList2 nodeList;



    public ClusterLayouter() {
        super();

        setSelfLoopEnabled(false);
        setEdgeLayoutEnabled(false);

        setLabelLayouter(new DefaultLabelLayouter());
        setLabelLayoutEnabled(true);
        setSpacing(25);
    }

    /**
     * Sets the nodeInfo.
     * @param nodeInfo The nodeInfo to set.
     */
    public void setNodeInfo(GraphTree nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    /**
     * Sets the spacing.
     * @param spacing The spacing to set.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * @return Returns the spacing.
     */
    public int getSpacing() {
        return spacing;
    }

    /**
     * Sets the cutMode.
     * @param cutMode The cutMode to set.
     */
    public void setCutMode(int cutMode) {
        this.cutMode = cutMode;
    }

    /**
     * @return Returns the cutMode.
     */
    public int getCutMode() {
        return cutMode;
    }
    /**
     * Sets the boundaryAware.
     * @param boundaryAware The boundaryAware to set.
     */
    public void setBoundaryAware(boolean boundaryAware) {
        this.boundaryAware = boundaryAware;
    }

    /**
     * @return Returns the boundaryAware.
     */
    public boolean isBoundaryAware() {
        return boundaryAware;
    }

    /**
     * Sets the splitEdges.
     * @param splitEdges The splitEdges to set.
     */
    public void setSplitEdges(boolean splitEdges) {
        this.splitEdges = splitEdges;
    }

    /**
     * @return Returns the splitEdges.
     */
    public boolean isSplitEdges() {
        return splitEdges;
    }

    public boolean canLayoutCore(final LayoutGraphAdapter layoutGraph) {
        return true;
    }

    public void layoutCore(final LayoutGraphAdapter layoutGraph) {
        this.layoutGraph = layoutGraph;
        this.nodeList = new NodeList2();
        this.bendEdges = new EdgeList();

        // Both lists are filled before insertBendNodes runs, so they hold only original nodes and
        // edges, never the split nodes or halves.
        this.nodeList.addAll(this.layoutGraph.nodes());
        this.bendEdges.addAll(this.layoutGraph.edges());

        if (this.nodeInfo == null) {
            this.nodeInfo = TreeBuilder.buildFromGraph(this.layoutGraph);
        }

        this.workGraph = new RoutingContext(this.layoutGraph, this.nodeInfo);
        // Every edge of the wrapped graph is marked deleted before splitting; the edges returned
        // by routeFirstMode are marked visited afterwards.
        EdgeCursor ec0 = workGraph.getGraph().edges();
        while (ec0.valid()) {
            workGraph.markDeleted(ec0.current());
            ec0.next();
        }

    	// Needs the RoutingContext first, because the splits are recorded there, and must come
    	// before routing, so that routing works on the halves.
    	insertBendNodes();
        EdgeCursor ec = ConnectionRouter.routeFirstMode(workGraph.getGraph(),
                                                        workGraph.getSettings()).edges();

     	while(ec.valid()){
        	workGraph.markVisited(ec.current());
      		ec.next();
     	}
        EdgeOrienter.orientEdges(workGraph);

        EdgePortLayouter l = new EdgePortLayouter();
        l.setSpacing(spacing);
        l.setBendsEnabled(false);

        PlanarLayouter pl = new PlanarLayouter(workGraph);
        pl.setAlgorithm(cutMode);
        pl.setReverseEdges(splitEdges);
        pl.setBalanced(boundaryAware);
        l.addStage(pl);
        l.setPortsFixed(false);

        // NodeSplitter gets this same bendEdges list, so ClusterGeometryUpdater later rebuilds
        // exactly the original edges.
        l.addStage(new NodeSplitter(workGraph, bendEdges));
        ClusterNodeCollector cnc = new ClusterNodeCollector();
        cnc.setNodeInfo(nodeInfo);
        cnc.setGraph(workGraph);

        l.addStage(cnc);
        ClusterInsetsApplier rcia = new ClusterInsetsApplier();
        rcia.setMargin(1);
        l.addStage(rcia);
        l.setRecursive(false);
        l.setStrict(false);
        l.setPreserveBends(false);
        // layout orthogonal graph
        l.doLayout(layoutGraph);

        // Must run before the fields below are cleared, because it reads workGraph and bendEdges.
        updateClusterNodes();
        
        // clean up routing context
        workGraph.registerMaps();
        // Dropping the per-run state means the next layoutCore call rebuilds the tree from the
        // graph unless setNodeInfo is called again.
        nodeInfo = null;
        workGraph = null;
        layoutGraph = null;
        bendEdges = null;
        nodeList = null;
   }

    /**
     * Removes all superfluos nodes introduced during the split operation.
     */
    void updateClusterNodes() {
        EdgeCursor edges = bendEdges.edges();
    	while(edges.valid()) {
    	    Edge e = edges.current();
            EdgeList splits = workGraph.getSplitEdges(e);
    	    if (splits != null) {
    	    	// The target of the first half is the zero-size node that insertBendNodes created
    	    	// for this edge.
    	    	layoutGraph.discardNode(splits.firstEdge().target());
    	    }
            edges.next();
    	}
    }


    /**
     * Walks the edges from last to first. When one endpoint's tree node is the lowest common
     * ancestor of both ends, that endpoint is a cluster containing the other. The edge is then
     * replaced by two halves that meet at a new zero-size node, added under the containing
     * endpoint's parent. The halves are recorded in workGraph under the original edge, which is
     * then removed.
     */
    private void insertBendNodes() {
        EdgeCursor ec = layoutGraph.edges();
        ec.toLast();
        while (ec.valid()) {
            Edge e = ec.current();
            MappedNode source = nodeInfo.getNode(e.source());
            MappedNode target = nodeInfo.getNode(e.target());
	    MappedNode lca = (MappedNode)TreeUtil.lowestCommonAncestor(source,target);
	    // Example: for an edge from cluster C to a node v inside C, the lowest common ancestor is
	    // C, the source. A new node n goes into C's parent, and the edge becomes C to n and n to
	    // v.
	    if (lca == source) {
	    	MappedNode pa = (MappedNode)source.getParent(); // parent cluster
	    	Node n = layoutGraph.createNode();
	        layoutGraph.setSize(n,0.0,0.0);
	        pa.addChild(nodeInfo.createNode(pa, n)); // insert node in cluster
	        // split edge into two parts
	        Edge e0 = layoutGraph.createEdge(e.source(), n);
	        Edge e1 = layoutGraph.createEdge(n, e.target());

	        EdgeList splits = new EdgeList();
	        splits.addLast(e0);
	        splits.addLast(e1);
	        
	        workGraph.setSplitEdges(e, splits);
	        layoutGraph.removeEdge(e);
	    }
	    else if (lca == target) {
	    	MappedNode pb = (MappedNode)target.getParent(); // parent cluster
	    	Node n = layoutGraph.createNode();
		layoutGraph.setSize(n,0.0,0.0);
		pb.addChild(nodeInfo.createNode(pb, n)); // insert node in cluster
	        Edge e0 = layoutGraph.createEdge(e.source(), n);
	        Edge e1 = layoutGraph.createEdge(n, e.target());
	        EdgeList splits = new EdgeList();
	        splits.addLast(e0);
	        splits.addLast(e1);

	        workGraph.setSplitEdges(e, splits);
	        layoutGraph.removeEdge(e);
	    }
	    ec.prev();
	}
    }

    /**
     * Prints the outgoing edges of every node.
     */
    protected void printNodeEdges(PlanarGraph planarGraph) {
        // Debug output: prints each host node with its outgoing edges to standard out.
        NodeCursor nc = planarGraph.getHost().nodes();
        while (nc.valid()) {
            Node n = nc.current();
            System.out.println("\nNode [" +n+ "]: ");
            System.out.println("Outedges: ");
            EdgeCursor ec2 = n.outEdges();
            while (ec2.valid()) {
                System.out.println("\t"+ec2.current());
                ec2.next();
            }
            nc.next();
        }
    }

    /**
     * Prints facial cycles.
     */
    protected void printFaces(PlanarGraph planarGraph) {
        System.out.println("\nFaces: \n------");
        ItemCursor ic = planarGraph.getFaces();
        while (ic.valid()) {
            System.out.println(ic.current());
            ic.next();
        }
    }
}
