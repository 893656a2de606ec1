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
import app.graph.util.t;
import qualevio.s;
import qualevio.z;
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
        implements aq
{
    /**
     * Key under which the set of dummy nodes is registered on the graph while O() runs, so that
     * layouter can tell dummies from real nodes.
     */
    public static final Object kZ = "y.layout.tree.TreeComponentLayouter.DUMMY_NODE_DPKEY";

    /////////////////////////////////////////////////////////////////////////
    //private members
    /////////////////////////////////////////////////////////////////////////

    private ap kY;
    private ap k1;

    private boolean k0;

    /////////////////////////////////////////////////////////////////////////
    //construction
    /////////////////////////////////////////////////////////////////////////

    public a_2(ap fallbackLayouter)
    {
        this.k1 = fallbackLayouter;
    }

    /////////////////////////////////////////////////////////////////////////
    //layouter methods
    /////////////////////////////////////////////////////////////////////////

    @Override
    public boolean canLayout(j_2 graph)
    {
        // Both layouters are required; doLayout dereferences k1 and O() without null checks.
        return kY != null && k1 != null;
    }

    @Override
    public void doLayout(j_2 graph)
    {
        //the whole graph forms a single group
        w[] groups = s.for_(graph);
        // One group holding every node means nothing to collapse, so the fallback handles the
        // whole graph directly.
        if(groups.length == 1 && groups[0].size() == graph.x())
        {
            // When z.int_ rejects the graph, the fallback is wrapped in ao before it runs.
            if(z.int_(graph))
                k1.doLayout(graph);
            else
                new ao(k1).doLayout(graph);
            return;
        }

        if(z.char_(graph))
        {
            k1.doLayout(graph);
            return;
        }

        //compute the groups again between two passes of int_ over all edges
        y_2 adapterEdges = graph.w();
        // Each edge goes through graph.int_ once before the groups are computed and once after, so
        // the computation sees the edges in the altered state and the graph ends in the state the
        // second pass leaves.
        while(adapterEdges.do_())
        {
            graph.int_(adapterEdges.else_());
            adapterEdges.if_();
        }
        w[] container = s.for_(graph);
        adapterEdges = graph.w();
        while(adapterEdges.do_())
        {
            graph.int_(adapterEdges.else_());
            adapterEdges.if_();
        }

        // Same single-group shortcut, tested on the grouping computed in the altered edge state.
        if(container.length == 1 && container[0].size() == graph.x())
        {
            k1.doLayout(graph);
            return;
        }

        t remover = new t(graph);

        //collect a list of dummy nodes inserted in the graph
        Set created = new HashSet();

        //edges of each group
        y.slotmap.EdgeList[] edges = s.a(graph, groups);

        //main processing step -- layout all groups
        List nodes = new ArrayList();
        // Hides everything first, so each group is laid out alone after being brought back on its
        // own.
        remover.int_();
        for(int i = 0; i < groups.length; i++)
        {
            w group = groups[i];
            y.slotmap.EdgeList subgraph = edges[i];
            // Called before the size check, so it runs for small groups as well.
            group.long_();

            //skip groups of at most two nodes
            if(group.size() <= 2)
            {
                continue;
            }

            t.if__4(graph, subgraph.aH());

            // The graph bounds before this group's layout become the starting position of its
            // dummy.
            Rectangle oldBounds = graph.W();
            k1.doLayout(graph);

            //temporary calculate bounds
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;

            y.slotmap.NodeCursor adapterNodes = group.null_();
            for(adapterNodes.if_(); adapterNodes.do_();
                adapterNodes.if_())
            {
                al nOf = graph.long_(adapterNodes.case_());
                minX = Math.min(minX, nOf.do_());
                minY = Math.min(minY, nOf.a());
                maxX = Math.max(maxX, nOf.do_() + nOf.if_());
                maxY = Math.max(maxY, nOf.a() + nOf.for_());
            }

            // Edge bends count too, so the dummy covers the whole drawing of the group and not
            // only its nodes.
            adapterEdges = subgraph.aH();
            while(adapterEdges.do_())
            {
                q pOf = graph.b((Object)adapterEdges.else_());
                for(int j = 0; j < pOf.if__2(); j++)
                {
                    app.path.Point2 p = pOf.a(j);
                    minX = Math.min(minX, p.if_);
                    minY = Math.min(minY, p.for_);
                    maxX = Math.max(maxX, p.if_);
                    maxY = Math.max(maxY, p.for_);
                }
                adapterEdges.if_();
            }

            adapterNodes = group.null_();
            adapterNodes.if_();

            //add a dummy node with the size of the group's bounds
            x dummy = graph.y();
            created.add(dummy);
            al dOf = graph.long_(dummy);
            // Example: nodes and bends spanning x 10..110 and y 20..70 give a 100 x 50 dummy.
            dOf.if__2(maxX - minX, maxY - minY);
            dOf.a(oldBounds.x, oldBounds.y);

            //connect the group to this dummy
            y.slotmap.Edge dummyEdge = graph.a(group.long_(), dummy);

            // The group is hidden again once its dummy stands in for it; the dummy and its edge
            // stay for the O() pass.
            remover.a(group);
            remover.int_();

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
        remover.byte_();

        for(int i = 0; i < nodes.size(); i++)
        {
            y.slotmap.NodeCursor adapterNodes = ((a_3)nodes.get(i)).a.null_();
            adapterNodes.if_();
            while(adapterNodes.do_())
            {
                remover.if__2(adapterNodes.case_());
                adapterNodes.if_();
            }
        }

        //finish the layout with the layouter returned by O()
        if_(graph, new b(created));
        // Second restore after O(), bringing the group nodes back before they are moved.
        remover.byte_();

        //move all groups to the place of their dummy nodes
        int diffX = 0;
        int diffY = 0;
        for(int i = 0; i < nodes.size(); i++)
        {
            a_3 group = (a_3)nodes.get(i);
            app.path.Point2 grSrc = graph.b((Object)group.if_).do_();
            q pOf = graph.b((Object)group.if_);

            boolean verticalEdge;
            // With no bends the edge direction is taken from its two end points; otherwise from
            // the source point and the first bend.
            if(pOf.if__2() > 0)
            {
                app.path.Point2 p1 = graph.c(group.if_);
                app.path.Point2 p2 = pOf.a(0);
                // True when the horizontal offset exceeds the vertical one, in spite of the name.
                verticalEdge = Math.abs(p1.if_ - p2.if_) >
                               Math.abs(p1.for_ - p2.for_);
            } else
            {
                app.path.Point2 p1 = graph.c(group.if_);
                app.path.Point2 p2 = graph.long__3(group.if_);
                verticalEdge = Math.abs(p1.if_ - p2.if_) >
                               Math.abs(p1.for_ - p2.for_);
            }

            al rNO = graph.long_(group.int_);
            // Old group center and new dummy center; every node and bend is moved by its offset
            // from the old center, negated on a flipped axis.
            double oldCX = group.for_.getCenterX();
            double oldCY = group.for_.getCenterY();
            double rootCX = rNO.do_() + rNO.if_() / 2.0;
            double rootCY = rNO.a() + rNO.for_() / 2.0;
            y.slotmap.NodeCursor adapterNodes = group.a.null_();
            graph.long_(adapterNodes.case_());

            //adjust the direction according to the ports
            boolean flipVertical = graph.long__3(group.if_).if_ <
                                   graph.c(group.if_).
                                   if_;
            boolean flipHorizontal = graph.long__3(group.if_).for_ <
                                     graph.c(group.if_).
                                     for_;
            // The dummy edge is removed here, after its geometry has been read.
            graph.byte__2(group.if_);

            // Example: a 5-node group flipped on x adds -5, an unflipped 3-node group adds 3, so
            // diffX = -2 and mirroring applies on x.
            diffX += flipVertical ? -group.a.size() : group.a.size();

            diffY += flipHorizontal ? -group.a.size() : group.a.size();

            adapterNodes.if_();
            for( ; adapterNodes.do_();
                adapterNodes.if_())
            {
                al nOf = graph.long_(adapterNodes.case_());
                double cX = nOf.do_() + nOf.if_() / 2.0;
                double cY = nOf.a() + nOf.for_() / 2.0;
                double newX = flipVertical ? rootCX - (cX - oldCX) :
                              rootCX + (cX - oldCX);
                double newY = flipHorizontal ? rootCY - (cY - oldCY) :
                              rootCY + (cY - oldCY);
                nOf.a(newX - nOf.if_() / 2.0,
                      newY - nOf.for_() / 2.0);
            }

            // Points are gathered first because the path is cleared before they are written back.
            List l = new ArrayList(6);
            //and all edges in the group
            y_2 ec = group.do_.aH();
            while(ec.do_())
            {
                l.clear();
                pOf = graph.b((Object)ec.else_());
                l.clear();
                for(int j = 0; j < pOf.if__2(); j++)
                {
                    app.path.Point2 pt = pOf.a(j);
                    double cX = pt.if_;
                    double cY = pt.for_;
                    double newX = flipVertical ? rootCX - (cX - oldCX) :
                                  rootCX + (cX - oldCX);
                    double newY = flipHorizontal ? rootCY - (cY - oldCY) :
                                  rootCY + (cY - oldCY);
                    l.add(new app.path.Point2(newX, newY));
                }
                pOf.a();
                for(int j = 0; j < l.size(); j++)
                {
                    app.path.Point2 p2 = (app.path.Point2)l.get(j);
                    pOf.a(p2.if_, p2.for_);
                }
                // Edges leaving the group's long_() node take the dummy edge's source point and
                // have their first segment rebuilt as one right-angle corner; other edges only
                // have their source point flipped.
                if(ec.else_().j() == group.a.long_())
                {
                    app.path.Point2 pt = pOf.for_();
                    pOf.if_(new app.path.Point2(flipVertical ? -pt.if_ : pt.if_,
                                      flipHorizontal ? -pt.for_ : pt.for_));
                    pOf.a(grSrc);

                    //recalculate the new path!
                    app.path.Point2 s = graph.c(ec.else_());
                    // Corner target is the first bend, or the target point when there are no
                    // bends.
                    app.path.Point2 t = pOf.if__2() > 0 ? pOf.a(0) :
                              graph.long__3(ec.else_());

                    aa path = graph.null__3(ec.else_());
                    if(verticalEdge)
                        path.for_(new app.path.Point2(t.if_,
                                            s.for_));
                    else
                        path.for_(new app.path.Point2(s.if_,
                                            t.for_));
                    graph.a(ec.else_(), path);
                } else
                {
                    app.path.Point2 pt = pOf.do_();
                    pOf.a(new app.path.Point2(flipVertical ? -pt.if_ : pt.if_,
                                    flipHorizontal ? -pt.for_ : pt.for_));

                }
                ec.if_();
            }

            // The dummy node is removed last, once its position has been used.
            graph.if_(group.int_);

        }

        //mirror the layout along each axis whose accumulated direction is negative
        if(d7())
        {
            // Mirroring happens only when d7() is set and at least one sum is negative; each node
            // is reflected at the origin on that axis, keeping its size.
            if(diffX < 0 || diffY < 0)
            {
                y.slotmap.NodeCursor nodes2 = graph.F();
                while(nodes2.do_())
                {
                    x n = nodes2.case_();
                    al nF = graph.long_(n);
                    if(diffX < 0)
                        nF.a(-nF.do_() - nF.if_(), nF.a());
                    if(diffY < 0)
                        nF.a(nF.do_(), -nF.a() - nF.for_());
                    // Only edges listed by n.try_() are mirrored for each node, so edges are
                    // reached through their end nodes.
                    y_2 edges2 = n.try_();
                    while(edges2.do_())
                    {
                        y.slotmap.Edge e = edges2.else_();
                        q p = graph.b((Object)e);
                        app.path.Point2 np = p.do_();
                        p.a(new app.path.Point2(diffX < 0 ? -np.if_ : np.if_,
                                      diffY < 0 ? -np.for_ : np.for_));
                        np = p.for_();
                        p.if_(new app.path.Point2(diffX < 0 ? -np.if_ : np.if_,
                                        diffY < 0 ? -np.for_ : np.for_));

                        aa pc = graph.null__3(e);
                        r cell = pc.else_();
                        while(cell != null)
                        {
                            app.path.Point2 pt = (app.path.Point2)cell.a();
                            cell.a(new app.path.Point2(diffX < 0 ? -pt.if_ : pt.if_,
                                             diffY < 0 ? -pt.for_ : pt.for_));
                            cell = cell.do_();
                        }
                        graph.a(e, pc);
                        edges2.if_();
                    }
                    nodes2.if_();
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
    protected void if_(j_2 graph, y.slotmap.DataMap selectedNodes)
    {
        ap secondary = O();
        // Registered only for the duration of O()'s layout and removed afterwards.
        graph.a(kZ, selectedNodes);
        secondary.doLayout(graph);
        graph.else_(kZ);
    }

    /////////////////////////////////////////////////////////////////////////
    //Property load and store
    /////////////////////////////////////////////////////////////////////////

    /**
     * Returns the layouter that lays out the graph with the dummy nodes.
     * @return  the layouter that is used for the graph layout.
     */
    public ap O()
    {
        return kY;
    }

    /**
     * Sets the layouter that lays out the graph with the dummy nodes.
     * @param l the algorithm that will layout the graph.
     */
    public void a(ap l)
    {
        kY = l;
    }

    /**
     * Returns the layouter given to the constructor, used for the whole graph
     * or for each single group.
     * @return the layouter that is used for the graph layout.
     */
    public ap d8()
    {
        return k1;
    }

    /**
     * Sets the layouter used for the whole graph or for each single group.
     * @param l the algorithm that will layout the graph or the groups.
     */
    public void int_(ap l)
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

        public Object for_(Object nodeOrEdge)
        {
            throw new UnsupportedOperationException("Objects not supported!");
        }

        public boolean if_(Object nodeOrEdge)
        {
            return aI.contains(nodeOrEdge);
        }

        public double do_(Object nodeOrEdge)
        {
            throw new UnsupportedOperationException("doubles not supported!");
        }

        public int a(Object nodeOrEdge)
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
        public x int_;
        public y.slotmap.Edge if_;
        public Rectangle2D for_;

        public w a;
        public y.slotmap.EdgeList do_;
    }
}
