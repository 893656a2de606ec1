/*
 * Routes graph edges orthogonally as a path step. It measures each edge's angle, groups the edges
 * around each node into bend lists with a quarter-turn orientation and a spacing, marks the edges
 * at port nodes as routed, and hands all of it to a BendAssigner. It then tries the four start
 * directions for orientation assignment and keeps the one whose segments deviate least from the
 * measured angles. bind must run before step, since step reads the graph and node model set there,
 * and count reports the bends of the last step.
 */
package app.layout.orthogonal;

import app.layout.LayoutGraphAdapter;
import layout.edgeports.Direction;
import y.layout.orthogonal.edgeports.GraphSource;
import layout.edgeports.PathStep;
import app.path.AngleMath;
import app.path.Vector2;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.graph.util.AbstractMapper;

public class OrthogonalRouter implements PathStep
{
    /**
     * Static, so every router passes false to the assigner, and no setter in this class changes
     * it.
     */
    private static boolean reverseAllowed= false;
    protected Graph2 graph;
    protected GraphSource nodeModel;
    protected DataMap blockedNodes;
    /**
     * Bends found by the last step's assigner; it stays 0 until step runs.
     */
    private int bendCount= 0;
    private int spacing= 10;
    private int gridSpacing= 5;
    private int portMargin= 2;

    public OrthogonalRouter()
    {
        // The default blocking map answers false for every key, so no edge is skipped until
        // setBlockedNodes is called.
        blockedNodes = new AbstractMapper()
        { public boolean getBoolean(Object key) {return false;} };
    }

    public void bind(GraphSource nodeModel)
    {
        this.nodeModel= nodeModel;
        graph = nodeModel.getGraph();
    }

    public int count()
    {
        return bendCount;
    }

    public void setBlockedNodes(EdgeMap blockedNodes)
    {
        this.blockedNodes= blockedNodes;
    }

    public void setSpacing(int spacing)
    {
        this.spacing= spacing;
    }
    public int getSpacing()
    {
        return this.spacing;
    }
    public void setGridSpacing(int gridSpacing)
    {
        this.gridSpacing= gridSpacing;
    }
    public int getGridSpacing()
    {
        return this.gridSpacing;
    }
    public void setPortMargin(int portMargin)
    {
        this.portMargin= portMargin;
    }
    public int getPortMargin()
    {
        return this.portMargin;
    }

    public void step()
    {
        // The cast assumes the bound graph is a LayoutGraphAdapter; port positions and first bends
        // are read through it.
        LayoutGraphAdapter graph= (LayoutGraphAdapter)this.graph;

        NodeMap bendListMap= this.graph.createNodeMap();
        EdgeMap edgeAngles= this.graph.createEdgeMap();

        buildBendLists(graph, edgeAngles, blockedNodes, bendListMap);

        EdgeMap routedEdge= this.graph.createEdgeMap();
        markRoutedEdges(routedEdge);
        // Every edge gets the same width; with the defaults, 2*(5+2) gives 14.
        int width= 2*(gridSpacing+portMargin);
        EdgeMap edgeWidth= graph.createEdgeMap();
        for (EdgeCursor ec= graph.edges();
             ec.ok(); ec.next())
            edgeWidth.setInt(ec.getData(),width);
        BendAssigner assigner= new BendAssigner();
        assigner.bind(nodeModel);
        assigner.setBendLists(bendListMap);
        assigner.setRoutedEdges(routedEdge);
        assigner.setEdgeWidths(edgeWidth);
        assigner.setReverseAllowed(reverseAllowed);
        EdgeMap orientations = this.graph.createEdgeMap();
        assigner.setOrientations(orientations);
        assigner.step();
        // Runs after the assigner has filled orientations, and updateLayout follows so that the
        // chosen orientation reaches the layout before the maps are disposed.
        chooseBestOrientation(orientations, edgeAngles);
        nodeModel.updateLayout();
        this.graph.disposeEdgeMap(orientations);
        this.graph.disposeEdgeMap(edgeAngles);
        this.graph.disposeNodeMap(bendListMap);
        this.graph.disposeEdgeMap(routedEdge);

        // Read last, so count() reflects this step.
        bendCount= assigner.count();
    }

    private void markRoutedEdges(EdgeMap routedEdge)
    {
        // Only edges at port nodes are marked, and only when the far end is neither a dummy nor a
        // port node; the flag goes on the mapped edge, not on the edge itself.
        for (NodeCursor nc= graph.nodes();
             nc.ok(); nc.next())
        {
            Node node= nc.node();
            if (nodeModel.isPortNode(node))
            {
                for (EdgeCursor ec= node.edges();
                     ec.ok(); ec.next())
                {
                    Edge edge= ec.getData();
                    if (!isBlocked(edge.opposite(node)))
                        routedEdge.setBoolean(
                            nodeModel.getMappedEdge(edge),true);
                }
            }
        }
    }

    // tries the four directions for the first edge and keeps the one
    // with the smallest total angular deviation
    private void chooseBestOrientation(
        EdgeMap orientations, EdgeMap edgeAngles
    )
    {
        Direction bestDirection= null;
        double currentCost, bestCost= Double.MAX_VALUE;

        // The graph's first edge is the anchor for every trial, so the graph needs at least one
        // edge.
        Edge e0= graph.edges().getData();
        for (int i= 0; i<4; ++i)
        {
            Direction d= Direction.fromIndex(i);
            nodeModel.assignOrientations(orientations, e0, d);
            currentCost= 0.0;
            for (EdgeCursor ec= graph.edges();
                 ec.ok(); ec.next())
            {
                Edge e= ec.getData();
                if (blockedNodes.getBoolean(e)) continue;
                if (blockedNodes.getBoolean(
                    nodeModel.getMappedEdge(e))) continue;
                // Segment 2's direction index counts quarter turns, so index 1 maps to π/2
                // radians.
                double angle= nodeModel.getEdgeInfo(e)
                    .getSegment(2).getDirectionIndex() * Math.PI / 2;
                double orientedEdgeAngle= edgeAngles.getDouble(e);
                if (Double.isNaN(orientedEdgeAngle)) continue;
                double angleDiff= AngleMath.addAngles(
                    angle, -orientedEdgeAngle);
                // Folds the difference to at most π, so that 3π/2 becomes π/2 and turning either
                // way costs the same.
                if (angleDiff> Math.PI)
                    angleDiff= 2 * Math.PI - angleDiff;
                currentCost+= angleDiff;
            }
            // The strict comparison keeps the earliest direction on a tie.
            if (currentCost< bestCost)
            {
                bestCost= currentCost;
                bestDirection= d;
            }
        }
        // Reassigns the winner, because the loop left the last tried direction in orientations.
        nodeModel.assignOrientations(orientations, e0, bestDirection);
        nodeModel.applyOrientation();
    }

    private boolean isBlocked(Node node)
    {
        return nodeModel.isDummyNode(node)
            || nodeModel.isPortNode(node);
    }

    private void buildBendLists(LayoutGraphAdapter graph,
                                EdgeMap edgeAngles,
                                DataMap blockedNodes,
                                NodeMap bendListMap)
    {
        // Indexed by edge index for the neighbour lookups below; blocked edges keep 0 here and get
        // no entry in edgeAngles.
        double[] edgeAngle= new double[graph.edgeCount()];
        Vector2 referenceAxis= new Vector2(0.0,1.0);
        for (EdgeCursor ec= graph.edges();
             ec.ok(); ec.next())
        {
            Edge edge= ec.getData();
            if (blockedNodes.getBoolean(edge))
                continue;
            // Each angle is measured against the (0,1) axis, using a vector built from the edge's
            // target and source ports.
            double angle= Vector2.angleBetween(
                referenceAxis, new Vector2(
                    graph.getTargetPort(edge),
                    graph.getSourcePort(edge)));
            edgeAngle[edge.index()]= angle;
            edgeAngles.setDouble(edge,angle);
        }

        for (NodeCursor nc= graph.nodes();
             nc.ok(); nc.next())
        {
            Node node= nc.node();        
            CandidateList bendLists= new CandidateList();
            int unblockedEdgeCount= 0;
            for (EdgeCursor ec= node.edges();
                 ec.ok(); ec.next())
                if (!blockedNodes.getBoolean(ec.getData()))
                    ++unblockedEdgeCount;
            // A node with fewer than two unblocked edges has no pair to bend between, so it gets
            // an empty candidate list.
            if (unblockedEdgeCount< 2)
            {
                bendListMap.setObject(node,bendLists);
                continue;
            }
            // Skips to the first unblocked edge; the count above guarantees that one exists.
            EdgeCursor ec= node.edges();
            while (blockedNodes.getBoolean(ec.getData()))
                ec.next();
            NodeStack bendList= new NodeStack();
            bendList.addEdge(ec.getData());
            Edge[] bendPair= {ec.getData(),null};
            ec.next();
            // walks cyclically once around the node
            for (int i= 0; i< node.degree(); ++i, ec.cyclicNext())
            {
                // Over degree steps the cursor wraps back to the starting edge, so the last pair
                // closes the cycle. Blocked edges are only appended to the current list, while
                // each unblocked edge ends it and starts the next.
                bendPair[1]= ec.getData();
                bendList.addEdge(bendPair[1]);
                
                if (!blockedNodes.getBoolean(bendPair[1]))
                {
                    double angleBetween=
                        AngleMath.addAngles(
                            edgeAngle[bendPair[1].index()],
                            -edgeAngle[bendPair[0].index()]); 
                    // The orientation is the angle rounded to quarter turns, minus one: π/2 gives
                    // floor(1.5)-1 = 0, π gives floor(2.5)-1 = 1, and 3π/2 gives 2.
                    int orientation;
                    // Equal angles cannot be told apart by angle, so the first bends decide:
                    // counter-clockwise gives -1, otherwise 3.
                    if (angleBetween == 0.0)
                    {
                        if (Vector2.isCcwFrom(
                            new Vector2(graph.getFirstBend(bendPair[0])),
                            new Vector2(graph.getFirstBend(bendPair[1]))))
                            orientation= -1;
                        else
                            orientation= 3;
                    }
                    else
                        orientation= (int)
                            Math.floor(2*angleBetween/Math.PI+0.5) - 1;
                    bendList.setOrientation(orientation);

                    if (nodeModel.isPortNode(node))
                    {
                        // At port nodes the spacing depends on the orientation. With the defaults,
                        // orientation 0 gives 2*(5-2) = 6, orientation 2 gives max(0,-6) = 0, and
                        // the others use spacing 10.
                        if (orientation==0)
                            bendList.setSpacing(
                                new Integer(Math.max(
                                0,2*(gridSpacing-portMargin))));
                        else if (orientation==2)
                            bendList.setSpacing(
                                new Integer(Math.max(
                                0,2*(portMargin-gridSpacing))));
                        else
                            bendList.setSpacing(new Integer(spacing));
                    }
                    else
                        bendList.setSpacing(new Integer(spacing));

                    bendLists.add(bendList);
                    // The new list starts with the closing edge, so consecutive lists share that
                    // edge.
                    bendList= new NodeStack();
                    bendList.addEdge(bendPair[1]);
                    bendPair[0]= bendPair[1];
                }
            }
            bendListMap.setObject(node,bendLists);
        }
    }
}
