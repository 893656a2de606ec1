/*
 * Spreads the port points of each regular node's edges along the sides of its box. routeEdges
 * first gives each edge listed in a node's edge info that enters that node a temporary dummy node
 * with two segments. It records each node's layer and position in ns and np and builds
 * LayerOrdering comparators from them. It then orders each node's out-edges and in-edges, settles
 * unpositioned edges with sortPorts and -2-coded ones with assignSides, and files the edges into
 * GeneratorSet generators by side, spaced with edgeCost and balancedCost. Last, port values and
 * relative ports are copied from the segments back onto the original edges and the dummies are
 * removed.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import app.layout.LayoutGraphAdapter;
import app.layout.NumericValue;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

public class SidePortAssigner implements EdgeRoutingStep
{
    /**
     * Both collaborators come from package-private setters. Both must be set before routeEdges,
     * which dereferences each.
     */
    private SameLayerEdgeSupport portModel;
    private EdgeRouter portProvider;
    /**
     * Port margin, measured in steps between ports, used by portCost when a node has no
     * PortSettings.
     */
    private double defaultCost = 0.5;
    
    void setPortModel(final SameLayerEdgeSupport portModel) 
    {
        this.portModel = portModel;
    }
    
    void setPortProvider(final EdgeRouter portProvider) 
    {
        this.portProvider = portProvider;
    }
    
    public void routeEdges(final LayoutGraphAdapter ga, final LayerGrid layers, final LayoutDataProvider ldp, final GraphOperations go) 
    {
        portModel.getEdgeList();
        final List dummies = new ArrayList(64);
        
        // cnt totals the edge-info counts of all nodes. The arrays below hold one slot per
        // original node plus cnt / 2 for dummies. portEdges is indexed by pd.index() - nodeCount,
        // which requires dummies to get consecutive indices from nodeCount on.
        int cnt = 0;        
        for (NodeCursor nc = ga.nodes(); nc.ok(); nc.next())
        {
            cnt += ldp.getNodeInfo(nc.node()).count();
        }
        
        final int[] np = new int[ga.nodeCount() + cnt / 2];
        final int[] ns = new int[ga.nodeCount() + cnt / 2];
        final int nodeCount = ga.nodeCount();
        final Edge[] portEdges = new Edge[cnt / 2];
        // Becomes the largest degree seen, at least 2, and sizes es. es must hold all out-edges or
        // all in-edges of any node placed in the second pass.
        int mpc = 2;
        
        for (int i = 0; i < layers.layerCount(); ++i)
        {
            final Layer layer = layers.getLayer(i);
            int lc = 0;
            
            for (ListCell c = layer.getNodes().firstCell(); c != null; c = c.getNext(), ++lc)
            {
                final Node n = (Node)c.getValue();
                ns[n.index()] = i;
                np[n.index()] = lc;
                
                final EdgeInfo ei = ldp.getNodeInfo(n);
                if (ei.count() > 0)
                {
                    for (ListCell c2 = ei.getEdgeList(); c2 != null; c2 = c2.getNext())
                    {
                        final Edge pe = (Edge)c2.getValue();
                        if (pe.target() == n)
                        {
                            // the edge is temporarily attached through a dummy node
                            final Node pd = ga.createNode();
                            final PortInfo pi = ldp.getPortInfo(pe);
                            dummies.add(pd);
                            
                            // A reversed edge gets the dummy as the source of both segments,
                            // otherwise as the target of both. The copy-back loop tells these
                            // apart by pd.inDegree().
                            if (pi.isReversed())
                            {
                                go.createSegment(pd, n, pe, false, true);
                                go.createSegment(pd, pe.source(), pe, false, true);
                                mpc = Math.max(mpc, pe.source().inDegree());
                            }
                            else
                            {
                                go.createSegment(n, pd, pe, true, false);
                                go.createSegment(pe.source(), pd, pe, true, false);
                                mpc = Math.max(mpc, pe.source().outDegree());
                            }

                            mpc = Math.max(2, mpc);
                            // Dummies get position -1 and layer code -(i + 1), e.g. -1 for layer 0
                            // and -3 for layer 2. The code still records layer i but never equals
                            // a real layer index, which is 0 or more.
                            np[pd.index()] = -1;
                            ns[pd.index()] = -(i + 1);
                            portEdges[pd.index() - nodeCount] = pe;
                        }
                    }
                }
                // Taken after the dummy segments were attached, so they count toward n's degree.
                mpc = Math.max(mpc, Math.max(n.outDegree(), n.inDegree()));
            }
        }
        
        // Per-edge side codes (outs, ins) and positions (out, in). Below, sides are set to -1, 0
        // or 1, and positions to numbers above 0; sortPorts treats position 0 as unpositioned, and
        // assignSides handles code -2.
        final byte[] outs = new byte[ga.edgeCount()];
        final byte[] ins = new byte[ga.edgeCount()];
        final int[] out = new int[ga.edgeCount()];
        final int[] in = new int[ga.edgeCount()];
        final LayerOrdering lo = LayerOrdering.createFromGraph(ga, layers, ldp, ns, np, outs, out, ins, in, (byte)1, (byte)0);
        final Comparator oc1 = lo.edgeComparator(true), oc2 = lo.edgeComparator(false);
        final Comparator nc1 = lo.nodeComparator(true), nc2 = lo.nodeComparator(false);
        final LayerOrdering lo2 = LayerOrdering.create(ns, np, outs, out, ins, in, (byte)3, (byte)3);
        final Comparator oc3 = lo2.nodeComparator(true), oc4 = lo2.nodeComparator(false);
        final Edge[] es = new Edge[mpc];
        // Cells are recycled from node to node: cl1 holds the current node's edges, cl2 the spare
        // cells.
        final CandidateList cl1 = new CandidateList();
        final CandidateList cl2 = new CandidateList();
        
        for (int i = 0; i < layers.layerCount(); ++i)
        {
            final Layer layer = layers.getLayer(i);
            int lc = 0;
            
            for (ListCell c = layer.getNodes().firstCell(); c != null; c = c.getNext(), ++lc)
            {
                final Node n = (Node)c.getValue();
                NodeProfile pp = null;
                // route runs before the kind check, so it is called for every node the provider
                // reports as routed. Only kind-0 nodes get ports placed here.
                if (portProvider.isRouted(n))
                {
                    pp = portProvider.route(ga, n);
                }
                if (ldp.getNodeInfo(n).kind() != 0)
                {
                    continue;
                }
    
                // The generator index is the side index j also passed to edgeCost and portCost in
                // the loop further down.
                final GeneratorSet gs1 = new GeneratorSet(ga.nodeLayoutOf(n));
                PointGenerator t1 = gs1.getGeneratorA(0), t2 = gs1.getGeneratorB(1), t3 = gs1.getGeneratorC(3);
                int cnt2 = 0;
                
                for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge())
                {
                    es[cnt2++] = e;
                }
                if (cnt2 > 0)
                {
                    // Arrays.sort is stable, so sorting by oc2 and then by nc2 leaves nc2 as the
                    // main key with oc2 breaking ties.
                    Arrays.sort(es, 0, cnt2, oc2);
                    Arrays.sort(es, 0, cnt2, nc2);
                    
                    // reuse list cells, surplus cells are parked in the second list
                    ListCell bottom = cl1.firstCell();
                    for (int p = 0; p < cnt2; ++p)
                    {
                        if (bottom == null)
                        {
                            if (cl2.isEmpty())
                            {
                                bottom = cl1.addLast(null);
                            }
                            else
                            {
                                bottom = cl2.firstCell();
                                cl2.removeCell(bottom);
                                cl1.addLastCell(bottom);
                            }
                        }
                        bottom.setValue(es[p]);
                        bottom = bottom.getNext();
                    }
                    while (bottom != null)
                    {
                        final ListCell next = bottom.getNext();
                        cl1.removeCell(bottom);
                        cl2.addLastCell(bottom);
                        bottom = next;
                    }

                    // sortPorts places unpositioned edges among the positioned ones of their side.
                    // assignSides then gives leading -2-coded edges a side; both read and update
                    // the ins/in codes.
                    sortPorts(cl1, oc3, ins, in);
                    assignSides(go, cl1, oc3, ins, in, false);
                    
                    // snp numbers the edges 1, 2, 3 in final list order and stores them in in[],
                    // so they all count as positioned.
                    int snp = 0;
                    for (ListCell w = cl1.firstCell(); w != null; w = w.getNext())
                    {
                        final Edge e = (Edge)w.getValue();
                        final NumericValue nv = ldp.getPortInfo(e).getTargetValue();
                        
                        // Missing, none or south values go to t1 with code 0, east to t2 with 1,
                        // and west to t3 with -1. A strong value keeps its code but adds no point,
                        // so applyCosts does not move that port. Any other value keeps the code it
                        // had.
                        if (nv == null || nv.isNone() || nv.isSouth())
                        {
                            if (nv == null || !nv.isStrong())
                            {
                                t1.addPoint(e);
                            }
                            ins[e.index()] = 0;
                        }
                        else
                        {
                            if (nv.isEast())
                            {
                                if (!nv.isStrong())
                                {
                                    t2.addPoint(e);
                                }
                                ins[e.index()] = 1;
                            }
                            else if (nv.isWest())
                            {
                                if (!nv.isStrong())
                                {
                                    t3.addSecondaryPoint(e);
                                }
                                ins[e.index()] = -1;
                            }
                        }
                        in[e.index()] = ++snp;
                    }
                }
                
                // In-edges use the mirrored set: missing, none or north values go to side 2, east
                // to side 1 through C, and west to side 3 through B.
                final PointGenerator b1 = gs1.getGeneratorA(2), b2 = gs1.getGeneratorC(1), b3 = gs1.getGeneratorB(3);
                int cnt3 = 0;
                for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge())
                {
                    es[cnt3++] = e;
                }
                
                if (cnt3 > 0)
                {
                    // Same stable two-key sort as for out-edges, with the opposite-direction
                    // comparators.
                    Arrays.sort(es, 0, cnt3, oc1);
                    Arrays.sort(es, 0, cnt3, nc1);
                    
                    ListCell bottom = cl1.firstCell();
                    for (int p = 0; p < cnt3; ++p)
                    {
                        if (bottom == null)
                        {
                            if (cl2.isEmpty())
                            {
                                bottom = cl1.addLast(null);
                            }
                            else
                            {
                                bottom = cl2.firstCell();
                                cl2.removeCell(bottom);
                                cl1.addLastCell(bottom);
                            }
                        }
                        bottom.setValue(es[p]);
                        bottom = bottom.getNext();
                    }
                    while (bottom != null)
                    {
                        final ListCell next = bottom.getNext();
                        cl1.removeCell(bottom);
                        cl2.addLastCell(bottom);
                        bottom = next;
                    }
                    
                    sortPorts(cl1, oc4, outs, out);
                    assignSides(go, cl1, oc4, outs, out, true);
                        
                    int snp = 0;
                    // snp advances in the loop header and again before each store, so in-edge
                    // positions run 1, 3, 5. sortPorts itself only compares them with zero.
                    for (ListCell w = cl1.firstCell(); w != null; ++snp, w = w.getNext())
                    {
                        final Edge e = (Edge)w.getValue();
                        final NumericValue nv = ldp.getPortInfo(e).getSourceValue();
                        
                        if (nv == null || nv.isNone() || nv.isNorth())
                        {
                            if (nv == null || !nv.isStrong())
                            {
                                b1.addSecondaryPoint(e);
                            }
                            outs[e.index()] = 0;
                        }
                        else
                        {
                            if (nv.isEast())
                            {
                                if (!nv.isStrong())
                                {
                                    b2.addPoint(e);
                                }
                                outs[e.index()] = 1;
                            }
                            else if (nv.isWest())
                            {
                                if (!nv.isStrong())
                                {
                                    b3.addSecondaryPoint(e);
                                }
                                outs[e.index()] = -1;
                            }
                        }

                        out[e.index()] = ++snp;
                    }
                }

                // On each side j, points from generators B, A and C, plus the left, right and top
                // points of a routed NodeProfile, share one spacing. edgeCost gives the margin and
                // balancedCost the step.
                for (int j = 0; j < 4; ++j) 
                {
                    final PointGenerator pg1 = gs1.getGeneratorB(j), pg2 = gs1.getGeneratorA(j), pg3 = gs1.getGeneratorC(j);
                    final double weight = gs1.getWeight(j);
                    int cnt4 = pg1.getPointCount() + pg2.getPointCount() + pg3.getPointCount();
    
                    PointGenerator gpg1 = null, gpg2 = null, gpg3 = null;
                    if (pp != null) 
                    {
                        gpg1 = pp.getLeft(j); 
                        gpg2 = pp.getRight(j); 
                        gpg3 = pp.getTop(j);
                        
                        cnt4 += gpg1.getPointCount();
                        cnt4 += gpg2.getPointCount();
                        cnt4 += gpg3.getPointCount();
                    }
    
                    if (cnt4 > 0) 
                    {
                        final double edgeCost2 = edgeCost(ga, ldp, n, j, weight, cnt4);
                        final double offset = balancedCost(ga, ldp, n, j, weight, cnt4, edgeCost2);
                        pg1.setIncrement(offset);
                        pg2.setIncrement(offset);
                        pg3.setIncrement(offset);
                        
                        // With a profile, its left then right points come first and B and A follow
                        // on. Its top points come before C. Each later run starts at the previous
                        // one's extended end.
                        if (pp != null) 
                        {
                            gpg1.setIncrement(offset);
                            gpg1.setOffset(edgeCost2);
                            gpg2.setIncrement(offset);
                            gpg2.setOffset(gpg1.getExtendedEnd());
                            pg1.setOffset(gpg2.getExtendedEnd());
                            gpg3.setIncrement(offset);
                            gpg3.setOffset(edgeCost2);
                            pg3.setOffset(gpg3.getExtendedEnd());
                        }
                        else
                        {
                            // Without a profile, B and C start at the margin and A continues after
                            // B.
                            pg1.setOffset(edgeCost2);
                            pg3.setOffset(edgeCost2);
                        }
                        
                        applyCosts(ga, pg1, n);
                        pg2.setOffset(pg1.getExtendedEnd());
                        applyCosts(ga, pg2, n);
                        applyCosts(ga, pg3, n);
                    }
                }
            }
        }

        // copy port values and bends of the dummy edges back onto the original edges
        for (int i = 0; i < dummies.size(); ++i)
        {
            final Node pd = (Node)dummies.get(i);
            final Edge pe = portEdges[pd.index() - nodeCount];
            // The original path's bends are dropped before the edge gets its ports back.
            ga.edgePathOf(pe).clearPoints();
            
            PortInfo pi = ldp.getPortInfo(pe);            
            // inDegree > 0 is the non-reversed case, where pd is the target of both segments.
            // Checking e1.source() against pe.target() tells which segment belongs to which end,
            // rather than relying on their order at pd.
            if (pd.inDegree() > 0)
            {
                final Edge e1 = pd.firstInEdge(), e2 = pd.lastInEdge();
                final PortInfo cpi1 = ldp.getPortInfo(e1), cpi2 = ldp.getPortInfo(e2);
                if (e1.source() == pe.target())
                {
                    // Values are compared by reference and written only when they differ. pi takes
                    // the returned PortInfo for the second check.
                    if (cpi1.getTargetValue() != pi.getSourceValue())
                    {
                        pi = go.setPortValue(pe, true, cpi1.getTargetValue());
                    }
                    if (cpi2.getTargetValue() != pi.getTargetValue())
                    {
                        go.setPortValue(pe, false, cpi2.getTargetValue());
                    }
                    // Each relative port comes from the segment end at the real node. The segment
                    // at pe's target supplies pe's target port, the other its source port.
                    ga.setRelativeTargetPort(pe, ga.getRelativeSourcePort(e1));
                    ga.setRelativeSourcePort(pe, ga.getRelativeSourcePort(e2));
                }
                else
                {
                    if (cpi2.getTargetValue() != pi.getSourceValue())
                    {
                        pi = go.setPortValue(pe, true, cpi2.getTargetValue());
                    }
                    if (cpi1.getTargetValue() != pi.getTargetValue())
                    {
                        go.setPortValue(pe, false, cpi1.getTargetValue());
                    }
                    ga.setRelativeTargetPort(pe, ga.getRelativeSourcePort(e2));
                    ga.setRelativeSourcePort(pe, ga.getRelativeSourcePort(e1));
                }
            }
            else
            {
                // Reversed case: pd is the source of both segments, so values and ports are taken
                // from the segments' target ends.
                final Edge e1 = pd.firstOutEdge(), e2 = pd.lastOutEdge();
                final PortInfo cpi1 = ldp.getPortInfo(e1), cpi2 = ldp.getPortInfo(e2);
                if (e1.target() == pe.target())
                {
                    if (cpi1.getSourceValue() != pi.getSourceValue())
                    {
                        pi = go.setPortValue(pe, true, cpi1.getSourceValue());
                    }
                    if (cpi2.getSourceValue() != pi.getTargetValue())
                    {
                        go.setPortValue(pe, false, cpi2.getSourceValue());
                    }
                    ga.setRelativeTargetPort(pe, ga.getRelativeTargetPort(e1));
                    ga.setRelativeSourcePort(pe, ga.getRelativeTargetPort(e2));
                }
                else
                {
                    if (cpi2.getSourceValue() != pi.getSourceValue())
                    {
                        pi = go.setPortValue(pe, true, cpi2.getSourceValue());
                    }
                    if (cpi1.getSourceValue() != pi.getTargetValue())
                    {
                        go.setPortValue(pe, false, cpi1.getSourceValue());
                    }
                    ga.setRelativeTargetPort(pe, ga.getRelativeTargetPort(e2));
                    ga.setRelativeSourcePort(pe, ga.getRelativeTargetPort(e1));
                }
            }
            ga.reInsertEdge(pe);
        }
        
        // Dummies are removed only after every original edge has been restored.
        for (int i = 0; i < dummies.size(); ++i)
        {
            ga.removeNode((Node)dummies.get(i));
        }
    }
    
    /**
     * Gives the margin the side's generators start from. With c = portCost, the result c * weight
     * / (cnt - 1 + 2c) is exactly c times the step balancedCost derives, so c is the margin
     * measured in steps. E.g. weight 10, cnt 3, c 0.5 give margin 1.667 and step 3.333, i.e.
     * positions 1.667, 5 and 8.333. One port or an infinite portCost gives half the weight, the
     * middle.
     */
    protected double edgeCost(final LayoutGraphAdapter graph, final LayoutDataProvider ldp, final Node n, final int side, final double weight, final int cnt)
    {
        if (cnt <= 1)
        {
            return weight * .5;
        }
        final double offset = portCost(graph, ldp, n, side, weight, cnt);
        if (offset == Double.POSITIVE_INFINITY)
        {
            return weight * .5;
        }
        return offset * (weight / (cnt - 1 + 2 * offset));
    }
    
    /**
     * The step between neighbouring ports: what remains of weight after both margins, shared over
     * cnt - 1 gaps. With one port or none it is 0.
     */
    protected double balancedCost(final LayoutGraphAdapter graph, final LayoutDataProvider ldp, final Node n, final int side, final double weight, final int cnt, final double cost)
    {
        if (cnt <= 1)
        {
            return 0;
        }
        return (weight - 2 * cost) / (cnt - 1);
    }
    
    /**
     * Overridable. Reads the side's offset from the node's PortSettings, otherwise defaultCost.
     */
    protected double portCost(final LayoutGraphAdapter graph, final LayoutDataProvider ldp, final Node n, final int side, final double weight, final int cnt) 
    {
        final PortSettings portProfile = ldp.getNodeInfo(n).getInfo();
        return portProfile != null ? portProfile.getPortOffset(side) : defaultCost;
    }
    
    /**
     * Gives each point edge the generator's next position, in point order. It sets the port at n's
     * end: the target port when n is the edge's target, otherwise the source port.
     */
    private static final void applyCosts(final LayoutGraphAdapter graph, final PointGenerator gen, final Node n) 
    {
        if (gen.getPointCount() > 0) 
        {
            for (ListCell w = gen.getPoints().firstCell(); w != null; w = w.getNext()) 
            {
                final Edge e1 = (Edge)w.getValue();
                final double off = gen.nextPosition();
                double invertDir = 0;
                
                if (e1.target() == n) 
                {
                    graph.setRelativeTargetPort(e1, gen.getPointFor(off, invertDir));
                }
                else
                {
                    graph.setRelativeSourcePort(e1, gen.getPointFor(off, invertDir));
                }
            }
        }
    }
    
    /**
     * Turns a side value 1, 2, 4 or 8 into side index 0, 2, 1 or 3. Anything else, including
     * combined values such as 3, returns default1.
     */
    static final int mapPortSide(final byte side, final int default1)
    {
        switch (side) 
        {
            case 1:
                return 0;
            case 2:
                return 2;
            case 4:
                return 1;
            case 8:
                return 3;
            default:
                return default1;
        }
    }
    
    /**
     * A null value gives default1; otherwise the side is mapped through mapPortSide.
     */
    static final int portSideOf(final NumericValue nv, final int default1)
    {
        if (nv == null)
        {
            return default1;
        }
        return mapPortSide(nv.getSide(), default1);
    }
    
    /**
     * Expects edges grouped by side code -1, 0, 1. For a side whose group starts with unpositioned
     * edges (position 0) followed by positioned ones, each unpositioned edge moves to the slot in
     * the positioned run that leaves the fewest pairs out of comparator order. A group that starts
     * positioned, or has no positioned edge, stays unchanged. A run that reaches the list's end
     * stops the method.
     */
    private void sortPorts(final CandidateList edges, final Comparator comparator, final byte[] sides, final int[] positions)
    {
        if (edges.size() > 1)
        {
            ListCell separator1 = edges.firstCell();
            byte currentSide;
            for (byte side = -1; side <= 1; side = (byte)(currentSide + 1))
            {
                ListCell c1;
                // Finds the first cell at or past the current side. No such cell means nothing is
                // left to sort.
                for (c1 = separator1; c1 != null && sides[((Edge)c1.getValue()).index()] < side; c1 = c1.getNext());
                if (c1 == null)
                {
                    return;
                }
                
                currentSide = sides[((Edge)c1.getValue()).index()];
                // A side group that starts with a positioned edge is skipped whole, as side moves
                // on to currentSide + 1.
                if (positions[((Edge)c1.getValue()).index()] > 0)
                {
                    separator1 = c1;
                    continue;
                }
                
                // unpositioned run of edges that have to be placed among the positioned ones
                ListCell start = c1;
                int count1 = 1;
                ListCell end;
                for (end = start.getNext(); end != null && sides[((Edge)end.getValue()).index()] == currentSide && positions[((Edge)end.getValue()).index()] == 0; end = end.getNext())
                {
                    ++count1;
                }
                
                if (end == null)
                {
                    return;
                }
                // No positioned edge on this side, so the next side starts from this cell.
                if (sides[((Edge)end.getValue()).index()] != currentSide)
                {
                    separator1 = end;
                    continue;
                }
                
                // separator1 ends the positioned run of this side and bounds the search window
                // from end to separator1.
                for (separator1 = end.getNext(); separator1 != null && sides[((Edge)separator1.getValue()).index()] == currentSide && positions[((Edge)separator1.getValue()).index()] > 0; separator1 = separator1.getNext());
                
                for (; count1 > 0; --count1)
                {
                    int tweight = 0, min = 0;
                    ListCell minc = end;
                    final Edge splitter = (Edge)start.getValue();
                    
                    // tweight is a running sum: -1 for each edge ordered before splitter, +1 for
                    // each after. Its minimum marks the slot with the fewest inversions. E.g.
                    // comparisons <, >, <, < give sums -1, 0, -1, -2, so minc is the cell after
                    // the fourth edge. Ties leave the sum unchanged, and the earliest minimum
                    // wins.
                    for (ListCell j = end; j != separator1; j = j.getNext())
                    {
                        final int comp1 = comparator.compare((Edge)j.getValue(), splitter);
                        
                        if (comp1 < 0)
                        {
                            --tweight;
                            if (tweight < min)
                            {
                                min = tweight;
                                minc = j.getNext();
                            }
                        }
                        else if (comp1 > 0)
                        {
                            ++tweight;
                        }
                    }
                    
                    final ListCell moved = start;
                    start = start.getNext();
                    // minc equal to start means the edge already sits at its best slot, so it
                    // stays put.
                    if (minc != start)
                    {
                        edges.removeCell(moved);
                        if (minc == null)
                        {
                            edges.addLastCell(moved);
                        }
                        else
                        {
                            edges.insertCellBefore(moved, minc);
                        }
                    }
                    // The next unpositioned edge searches only from here on, which keeps the run's
                    // order.
                    end = minc;
                }
            }
        }
    }
    
    /**
     * Handles the leading edges whose side code is -2, in list order. Each moves to the slot from
     * the split point on that leaves the fewest pairs out of comparator order and takes a side
     * code from its new neighbours. It then gets a matching port value through go and stores the
     * code so later edges see it. Nothing happens with fewer than two edges, or when no edge or
     * every edge is coded -2.
     */
    private void assignSides(final GraphOperations go, final CandidateList edges, final Comparator comp, final byte[] sides, final int[] order, final boolean vertical)
    {
        if (edges.size() > 1)
        {
            ListCell outer = edges.firstCell();
            int count1 = 0;
            
            while (outer != null && sides[((Edge)outer.getValue()).index()] == -2)
            {
                outer = outer.getNext();
                ++count1;
            }
            if (count1 == 0 || count1 == edges.size())
            {
                return;
            }
            
            ListCell startEdge = edges.firstCell();
            ListCell split = outer;
            
            while (count1 > 0)
            {
                final Edge sub = (Edge)startEdge.getValue();
                int sxt = 0, tyt = 0;
                ListCell splitSub = split;
                byte prev_side = -1;
                
                for (ListCell subi = split; subi != null; subi = subi.getNext())
                {
                    final Edge id2 = (Edge)subi.getValue();
                    final byte side = sides[id2.index()];
                    final int comp1 = comp.compare(id2, sub);
                    
                    if (comp1 < 0)
                    {
                        --sxt;
                        if (sxt < tyt)
                        {
                            tyt = sxt;
                            splitSub = subi.getNext();
                        }
                    }
                    else if (comp1 > 0)
                    {
                        ++sxt;
                    }
                    else if (tyt == sxt && prev_side <= 0 && side >= 0)
                    {
                        splitSub = subi;
                    }
                    
                    prev_side = side;
                }
                
                final ListCell c = startEdge;
                startEdge = startEdge.getNext();
                byte sys = 0;
                
                if (splitSub != startEdge)
                {
                    edges.removeCell(c);
                    if (splitSub == null)
                    {
                        // lastCell is read after c was removed, so it is the edge c will follow. A
                        // positive code is inherited, otherwise 0.
                        sys = sides[((Edge)edges.lastCell().getValue()).index()];
                        if (sys <= 0)
                        {
                            sys = 0;
                        }
                        edges.addLastCell(c);
                    }
                    else
                    {
                        // ss is the code of the edge c will follow (-1 at the list head) and sj
                        // that of the edge it will precede. A positive ss is taken, then a
                        // negative sj overrides it, so landing between two 0-coded edges gives 0.
                        // E.g. ss 1 and sj -1 give -1.
                        final byte ss = (splitSub.getPrev() == null ? -1 : sides[((Edge)splitSub.getPrev().getValue()).index()]);
                        final byte sj = sides[((Edge)splitSub.getValue()).index()];
                        edges.insertCellBefore(c, splitSub);
                        if (ss > 0)
                        {
                            sys = ss;
                        }
                        if (sj < 0)
                        {
                            sys = sj;
                        }
                    }
                }
                else
                {
                    final byte sj = sides[((Edge)splitSub.getValue()).index()];
                    if (sj < 0)
                    {
                        sys = sj;
                    }
                }
                
                // Code 0 becomes value 2 or 1 depending on vertical, a negative code 8 and a
                // positive code 4. This follows the same sign convention as the -1/1 codes
                // routeEdges stores.
                go.setPortValue(sub, vertical, (sys == 0) ? NumericValue.of(vertical ? (byte)2 : (byte)1) : NumericValue.of((sys < 0) ? (byte)8 : (byte)4));
                sides[sub.index()] = sys;
                // The next -2 edge searches only from this slot on, so these edges keep their
                // relative order.
                split = splitSub;
                --count1;
            }
        }
    }
    
    public double getDefaultCost() 
    {
        return defaultCost;
    }
    
    public void setDefaultCost(final double defaultCost) 
    {
        this.defaultCost = defaultCost;
    }
}
