package y.f.k;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import y.slotmap.CandidateList;
import y.slotmap.ListCell;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import app.graph.util.GraphRemover;
import qualevio.PlanarDecomposition;
import qualevio.GraphChecks;
import app.layout.NodeGeometry;
import app.layout.DelegatingLayouter2;
import app.layout.Layouter;
import app.layout.ChainableLayouter;
import app.layout.LayoutGraphAdapter;
import app.layout.PathLayoutData;

/**
 * Lays out each group of more than two nodes with the fallback layouter, replaces the group by one
 * dummy node sized to its bounds, lays out the reduced graph with O(), then moves every group back
 * to where its dummy ended up.
 */
public class a_2
        implements ChainableLayouter
{
    /**
     * Key under which the set of dummy nodes is registered on the graph while O() runs, so that
     * layouter can tell dummies from real nodes.
     */
    public static final Object kZ = "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";

    /////////////////////////////////////////////////////////////////////////
    //private members
    /////////////////////////////////////////////////////////////////////////

    private Layouter kY;
    private Layouter k1;

    private boolean k0;

    /////////////////////////////////////////////////////////////////////////
    //construction
    /////////////////////////////////////////////////////////////////////////

    public a_2(Layouter fallbackLayouter)
    {
        this.k1 = fallbackLayouter;
    }

    /////////////////////////////////////////////////////////////////////////
    //layouter methods
    /////////////////////////////////////////////////////////////////////////

    @Override
    public boolean canLayout(LayoutGraphAdapter graph)
    {
        // Both layouters are required; doLayout dereferences k1 and O() without null checks.
        return kY != null && k1 != null;
    }

    @Override
    public void doLayout(LayoutGraphAdapter graph)
    {
        //the whole graph forms a single group
        NodeList2[] groups = PlanarDecomposition.findSubgraphs(graph);
        // One group holding every node means nothing to collapse, so the fallback handles the
        // whole graph directly.
        if(groups.length == 1 && groups[0].size() == graph.nodeCount())
        {
            // When z.int_ rejects the graph, the fallback is wrapped in ao before it runs.
            if(GraphChecks.isSeriesParallelPath(graph))
                k1.doLayout(graph);
            else
                new DelegatingLayouter2(k1).doLayout(graph);
            return;
        }

        if(GraphChecks.isEulerian(graph))
        {
            k1.doLayout(graph);
            return;
        }

        //compute the groups again between two passes of int_ over all edges
        EdgeCursor adapterEdges = graph.edges();
        // Each edge goes through graph.int_ once before the groups are computed and once after, so
        // the computation sees the edges in the altered state and the graph ends in the state the
        // second pass leaves.
        while(adapterEdges.ok())
        {
            graph.reverseEdge(adapterEdges.edge());
            adapterEdges.next();
        }
        NodeList2[] container = PlanarDecomposition.findSubgraphs(graph);
        adapterEdges = graph.edges();
        while(adapterEdges.ok())
        {
            graph.reverseEdge(adapterEdges.edge());
            adapterEdges.next();
        }

        // Same single-group shortcut, tested on the grouping computed in the altered edge state.
        if(container.length == 1 && container[0].size() == graph.nodeCount())
        {
            k1.doLayout(graph);
            return;
        }

        GraphRemover remover = new GraphRemover(graph);

        //collect a list of dummy nodes inserted in the graph
        Set created = new HashSet();

        //edges of each group
        y.slotmap.EdgeList[] edges = PlanarDecomposition.collectPaths(graph, groups);

        //main processing step -- layout all groups
        List nodes = new ArrayList();
        // Hides everything first, so each group is laid out alone after being brought back on its
        // own.
        remover.removeAllNodes();
        for(int i = 0; i < groups.length; i++)
        {
            NodeList2 group = groups[i];
            y.slotmap.EdgeList subgraph = edges[i];
            // Called before the size check, so it runs for small groups as well.
            group.firstNode();

            //skip groups of at most two nodes
            if(group.size() <= 2)
            {
                continue;
            }

            GraphRemover.restoreEdges(graph, subgraph.edges());

            // The graph bounds before this group's layout become the starting position of its
            // dummy.
            Rectangle oldBounds = graph.getBoundingBox();
            k1.doLayout(graph);

            //temporary calculate bounds
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;

            y.slotmap.NodeCursor adapterNodes = group.nodes();
            for(adapterNodes.next(); adapterNodes.ok();
                adapterNodes.next())
            {
                NodeGeometry nOf = graph.getNodeLayout(adapterNodes.node());
                minX = Math.min(minX, nOf.getX());
                minY = Math.min(minY, nOf.getY());
                maxX = Math.max(maxX, nOf.getX() + nOf.getWidth());
                maxY = Math.max(maxY, nOf.getY() + nOf.getHeight());
            }

            // Edge bends count too, so the dummy covers the whole drawing of the group and not
            // only its nodes.
            adapterEdges = subgraph.edges();
            while(adapterEdges.ok())
            {
                PathLayoutData pOf = graph.edgePathOf((Object)adapterEdges.edge());
                for(int j = 0; j < pOf.getPointCount(); j++)
                {
                    app.path.Point2 p = pOf.getPoint(j);
                    minX = Math.min(minX, p.xCoord);
                    minY = Math.min(minY, p.yCoord);
                    maxX = Math.max(maxX, p.xCoord);
                    maxY = Math.max(maxY, p.yCoord);
                }
                adapterEdges.next();
            }

            adapterNodes = group.nodes();
            adapterNodes.next();

            //add a dummy node with the size of the group's bounds
            Node dummy = graph.createNode();
            created.add(dummy);
            NodeGeometry dOf = graph.getNodeLayout(dummy);
            // Example: nodes and bends spanning x 10..110 and y 20..70 give a 100 x 50 dummy.
            dOf.setSize(maxX - minX, maxY - minY);
            dOf.setCenter(oldBounds.x, oldBounds.y);

            //connect the group to this dummy
            y.slotmap.Edge dummyEdge = graph.createEdge(group.firstNode(), dummy);

            // The group is hidden again once its dummy stands in for it; the dummy and its edge
            // stay for the O() pass.
            remover.removeNodes(group);
            remover.removeAllNodes();

            //remember all saved data
            a_3 info = new a_3();
            info.if_ = dummyEdge;
            info.int_ = dummy;
            info.for_ = new Rectangle2D.Double(minX, minY, maxX - minX,
                                               maxY - minY);
            info.a = group;
            info.do_ = edges[i];
            nodes.add(info);
        }

        // Brings back everything hidden so far; the group nodes are then hidden again one by one,
        // so O() sees dummies instead of groups.
        remover.flushPending();

        for(int i = 0; i < nodes.size(); i++)
        {
            y.slotmap.NodeCursor adapterNodes = ((a_3)nodes.get(i)).a.nodes();
            adapterNodes.next();
            while(adapterNodes.ok())
            {
                remover.removeNode(adapterNodes.node());
                adapterNodes.next();
            }
        }

        //finish the layout with the layouter returned by O()
        if_(graph, new b(created));
        // Second restore after O(), bringing the group nodes back before they are moved.
        remover.flushPending();

        //move all groups to the place of their dummy nodes
        int diffX = 0;
        int diffY = 0;
        for(int i = 0; i < nodes.size(); i++)
        {
            a_3 group = (a_3)nodes.get(i);
            app.path.Point2 grSrc = graph.edgePathOf((Object)group.if_).getSourcePoint();
            PathLayoutData pOf = graph.edgePathOf((Object)group.if_);

            boolean verticalEdge;
            // With no bends the edge direction is taken from its two end points; otherwise from
            // the source point and the first bend.
            if(pOf.getPointCount() > 0)
            {
                app.path.Point2 p1 = graph.getSourcePort(group.if_);
                app.path.Point2 p2 = pOf.getPoint(0);
                // True when the horizontal offset exceeds the vertical one, in spite of the name.
                verticalEdge = Math.abs(p1.xCoord - p2.xCoord) >
                               Math.abs(p1.yCoord - p2.yCoord);
            } else
            {
                app.path.Point2 p1 = graph.getSourcePort(group.if_);
                app.path.Point2 p2 = graph.getTargetPort(group.if_);
                verticalEdge = Math.abs(p1.xCoord - p2.xCoord) >
                               Math.abs(p1.yCoord - p2.yCoord);
            }

            NodeGeometry rNO = graph.getNodeLayout(group.int_);
            // Old group center and new dummy center; every node and bend is moved by its offset
            // from the old center, negated on a flipped axis.
            double oldCX = group.for_.getCenterX();
            double oldCY = group.for_.getCenterY();
            double rootCX = rNO.getX() + rNO.getWidth() / 2.0;
            double rootCY = rNO.getY() + rNO.getHeight() / 2.0;
            y.slotmap.NodeCursor adapterNodes = group.a.nodes();
            graph.getNodeLayout(adapterNodes.node());

            //adjust the direction according to the ports
            boolean flipVertical = graph.getTargetPort(group.if_).xCoord <
                                   graph.getSourcePort(group.if_).
                                   xCoord;
            boolean flipHorizontal = graph.getTargetPort(group.if_).yCoord <
                                     graph.getSourcePort(group.if_).
                                     yCoord;
            // The dummy edge is removed here, after its geometry has been read.
            graph.removeEdge(group.if_);

            // Example: a 5-node group flipped on x adds -5, an unflipped 3-node group adds 3, so
            // diffX = -2 and mirroring applies on x.
            diffX += flipVertical ? -group.a.size() : group.a.size();

            diffY += flipHorizontal ? -group.a.size() : group.a.size();

            adapterNodes.next();
            for( ; adapterNodes.ok();
                adapterNodes.next())
            {
                NodeGeometry nOf = graph.getNodeLayout(adapterNodes.node());
                double cX = nOf.getX() + nOf.getWidth() / 2.0;
                double cY = nOf.getY() + nOf.getHeight() / 2.0;
                double newX = flipVertical ? rootCX - (cX - oldCX) :
                              rootCX + (cX - oldCX);
                double newY = flipHorizontal ? rootCY - (cY - oldCY) :
                              rootCY + (cY - oldCY);
                nOf.setCenter(newX - nOf.getWidth() / 2.0,
                      newY - nOf.getHeight() / 2.0);
            }

            // Points are gathered first because the path is cleared before they are written back.
            List l = new ArrayList(6);
            //and all edges in the group
            EdgeCursor ec = group.do_.edges();
            while(ec.ok())
            {
                l.clear();
                pOf = graph.edgePathOf((Object)ec.edge());
                l.clear();
                for(int j = 0; j < pOf.getPointCount(); j++)
                {
                    app.path.Point2 pt = pOf.getPoint(j);
                    double cX = pt.xCoord;
                    double cY = pt.yCoord;
                    double newX = flipVertical ? rootCX - (cX - oldCX) :
                                  rootCX + (cX - oldCX);
                    double newY = flipHorizontal ? rootCY - (cY - oldCY) :
                                  rootCY + (cY - oldCY);
                    l.add(new app.path.Point2(newX, newY));
                }
                pOf.clearPoints();
                for(int j = 0; j < l.size(); j++)
                {
                    app.path.Point2 p2 = (app.path.Point2)l.get(j);
                    pOf.addPoint(p2.xCoord, p2.yCoord);
                }
                // Edges leaving the group's long_() node take the dummy edge's source point and
                // have their first segment rebuilt as one right-angle corner; other edges only
                // have their source point flipped.
                if(ec.edge().source() == group.a.firstNode())
                {
                    app.path.Point2 pt = pOf.getTargetPoint();
                    pOf.setTargetPoint(new app.path.Point2(flipVertical ? -pt.xCoord : pt.xCoord,
                                      flipHorizontal ? -pt.yCoord : pt.yCoord));
                    pOf.setSourcePoint(grSrc);

                    //recalculate the new path!
                    app.path.Point2 s = graph.getSourcePort(ec.edge());
                    // Corner target is the first bend, or the target point when there are no
                    // bends.
                    app.path.Point2 t = pOf.getPointCount() > 0 ? pOf.getPoint(0) :
                              graph.getTargetPort(ec.edge());

                    CandidateList path = graph.getEdgePathAsCollection(ec.edge());
                    if(verticalEdge)
                        path.addFirst(new app.path.Point2(t.xCoord,
                                            s.yCoord));
                    else
                        path.addFirst(new app.path.Point2(s.xCoord,
                                            t.yCoord));
                    graph.setPathPointsFromCollection(ec.edge(), path);
                } else
                {
                    app.path.Point2 pt = pOf.getSourcePoint();
                    pOf.setSourcePoint(new app.path.Point2(flipVertical ? -pt.xCoord : pt.xCoord,
                                    flipHorizontal ? -pt.yCoord : pt.yCoord));

                }
                ec.next();
            }

            // The dummy node is removed last, once its position has been used.
            graph.removeNode(group.int_);

        }

        //mirror the layout along each axis whose accumulated direction is negative
        if(d7())
        {
            // Mirroring happens only when d7() is set and at least one sum is negative; each node
            // is reflected at the origin on that axis, keeping its size.
            if(diffX < 0 || diffY < 0)
            {
                y.slotmap.NodeCursor nodes2 = graph.nodes();
                while(nodes2.ok())
                {
                    Node n = nodes2.node();
                    NodeGeometry nF = graph.getNodeLayout(n);
                    if(diffX < 0)
                        nF.setCenter(-nF.getX() - nF.getWidth(), nF.getY());
                    if(diffY < 0)
                        nF.setCenter(nF.getX(), -nF.getY() - nF.getHeight());
                    // Only edges listed by n.try_() are mirrored for each node, so edges are
                    // reached through their end nodes.
                    EdgeCursor edges2 = n.outEdges();
                    while(edges2.ok())
                    {
                        y.slotmap.Edge e = edges2.edge();
                        PathLayoutData p = graph.edgePathOf((Object)e);
                        app.path.Point2 np = p.getSourcePoint();
                        p.setSourcePoint(new app.path.Point2(diffX < 0 ? -np.xCoord : np.xCoord,
                                      diffY < 0 ? -np.yCoord : np.yCoord));
                        np = p.getTargetPoint();
                        p.setTargetPoint(new app.path.Point2(diffX < 0 ? -np.xCoord : np.xCoord,
                                        diffY < 0 ? -np.yCoord : np.yCoord));

                        CandidateList pc = graph.getEdgePathAsCollection(e);
                        ListCell cell = pc.firstCell();
                        while(cell != null)
                        {
                            app.path.Point2 pt = (app.path.Point2)cell.getValue();
                            cell.setValue(new app.path.Point2(diffX < 0 ? -pt.xCoord : pt.xCoord,
                                             diffY < 0 ? -pt.yCoord : pt.yCoord));
                            cell = cell.getNext();
                        }
                        graph.setPathPointsFromCollection(e, pc);
                        edges2.next();
                    }
                    nodes2.next();
                }
            }
        }
        // Only the local list is emptied; the graph keeps the final layout.
        nodes.clear();
    }

    /////////////////////////////////////////////////////////////////////////
    //protected members
    /////////////////////////////////////////////////////////////////////////

    /**
     * Lays out the graph with the layouter returned by O() while the given nodes
     * are registered under kZ.
     */
    protected void if_(LayoutGraphAdapter graph, y.slotmap.DataMap selectedNodes)
    {
        Layouter secondary = getNext();
        // Registered only for the duration of O()'s layout and removed afterwards.
        graph.addDataProvider(kZ, selectedNodes);
        secondary.doLayout(graph);
        graph.removeDataProvider(kZ);
    }

    /////////////////////////////////////////////////////////////////////////
    //Property load and store
    /////////////////////////////////////////////////////////////////////////

    /**
     * Returns the layouter that lays out the graph with the dummy nodes.
     * @return  the layouter that is used for the graph layout.
     */
    public Layouter getNext()
    {
        return kY;
    }

    /**
     * Sets the layouter that lays out the graph with the dummy nodes.
     * @param l the algorithm that will layout the graph.
     */
    public void setNext(Layouter l)
    {
        kY = l;
    }

    /**
     * Returns the layouter given to the constructor, used for the whole graph
     * or for each single group.
     * @return the layouter that is used for the graph layout.
     */
    public Layouter d8()
    {
        return k1;
    }

    /**
     * Sets the layouter used for the whole graph or for each single group.
     * @param l the algorithm that will layout the graph or the groups.
     */
    public void int_(Layouter l)
    {
        k1 = l;
    }

    /**
     * Returns whether or not the graph should be mirrored along the axes whose
     * accumulated direction is negative. The default is false.
     *
     * @return true, if the final graph layout is to be mirrored; false, otherwise.
     */
    public boolean d7()
    {
        return k0;
    }

    /**
     * If reversed is true, the layout is mirrored along the axes whose
     * accumulated direction is negative.
     * @param reversed true, if the graph should be mirrored; false, otherwise
     */
    public void O(boolean reversed)
    {
        this.k0 = reversed;
    }

    /////////////////////////////////////////////////////////////////////////
    //helper classes
    /////////////////////////////////////////////////////////////////////////

    static final class b
            implements y.slotmap.DataMap
    {

        private Set aI;

        b(Set nodes)
        {
            this.aI = nodes;
        }

        public Object getObject(Object nodeOrEdge)
        {
            throw new UnsupportedOperationException("Objects not supported!");
        }

        public boolean getBoolean(Object nodeOrEdge)
        {
            return aI.contains(nodeOrEdge);
        }

        public double getDouble(Object nodeOrEdge)
        {
            throw new UnsupportedOperationException("doubles not supported!");
        }

        public int getInt(Object nodeOrEdge)
        {
            throw new UnsupportedOperationException("ints not supported!");
        }

    }

    /**
     *
     * Helper class that saves all necessary information about the group to be laid out.
     */
    static final class a_3
    {
        public Node int_;
        public y.slotmap.Edge if_;
        public Rectangle2D for_;

        public NodeList2 a;
        public y.slotmap.EdgeList do_;
    }
}
