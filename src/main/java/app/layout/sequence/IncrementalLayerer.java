/*
 * Places nodes that have no layer yet into an existing layer grid. Components that touch an
 * already layered node are solved together: each existing layer becomes one node of a small
 * weighted graph, each of their unlayered nodes another, and QualeVioSolver ranks it. The ranks
 * become layer indices, with empty layers inserted to fill gaps. Every other component is then
 * layered on its own by separateComponentsLayerer into an empty copy of the grid and merged back
 * by layeredComponentsMerger, one component at a time, after a GroupRemover keyed by the component
 * indices is called for it.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import app.layout.LayoutGraphAdapter;
import qualevio.QualeVioSolver;
import qualevio.NodePartitions;
import y.slotmap.Edge;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import app.graph.util.GroupRemover;

class IncrementalLayerer
{
    /**
     * Both strategies start as default instances and can be replaced through configure or the
     * setters, which refuse null.
     */
    private RoutingStage separateComponentsLayerer = new LayerAssigner(new layout.hierarchic.sequencing.LayerAssigner());
    private PostProcessor layeredComponentsMerger = new PortAlignment();
    
    public IncrementalLayerer()
    {
    }
    
    /**
     * Reads two optional entries from the map. A value that is missing or not of the expected type
     * leaves the current strategy as it is, so a partial map only overrides what it names.
     */
    void configure(final Map configuration) 
    {
        final Object ro = configuration.get("IncrementalLayerer.separateComponentsLayerer");
        if (ro instanceof RoutingStage)
        {
            setSeparateComponentsLayerer((RoutingStage)ro);
        }
        
        final Object rt = configuration.get("IncrementalLayerer.layeredComponentsMerger");
        if (rt instanceof PostProcessor)
        {
            setLayeredComponentsMerger((PostProcessor)rt);
        }
    }
    
    public void layer(final LayoutGraphAdapter adapter, final LayerGrid layers, final LayoutDataProvider ldp, final List unlayeredNodes)
    {
        final Graph2 layeringGraph = new Graph2();
        final NodeMap componentIndices = adapter.createNodeMap();
        // components[i] starts as i for each index numberNodes reports. Indices later joined to
        // the layered part are redirected to rootComponent.
        final int[] components = new int[NodePartitions.numberNodes(adapter, componentIndices)];
        for (int i = 0; i < components.length; ++i)
        {
            components[i] = i;
        }
        // Maps an adapter node index to its node in layeringGraph. It stays null for nodes that
        // get no layering node.
        final Node[] mapping = new Node[adapter.nodeCount()];
        final EdgeMap costs = layeringGraph.createEdgeMap();
        final EdgeMap span = layeringGraph.createEdgeMap();
        final NodeMap ranks = layeringGraph.createNodeMap();
        final NodeMap artificial = layeringGraph.createNodeMap();
        final Node[] layerNodes = new Node[layers.layerCount()];
        // factor exceeds the number of existing layers plus new nodes, e.g. 4 layers and 3
        // unlayered nodes give 9. minCost starts there and grows to the largest per-layer
        // out-degree sum. Both scale the costs of the artificial edges below.
        final int factor = layers.layerCount() + unlayeredNodes.size() + 2;
        int minCost = factor;
        // The index of the component holding the first node of layer 0, or -1 for an empty grid.
        // With -1 no component index ever equals it, so every component then goes to the separate
        // layerer at the end.
        int rootComponent = layers.layerCount() > 0 ? componentIndices.getInt(layers.getLayer(0).getNodes().first()) : -1;
        // each existing layer is represented by one node, chained in layer order
        for (int i = 0; i < layerNodes.length; ++i)
        {
            final Node n1 = layeringGraph.createNode();
            layerNodes[i] = n1;
            
            int cnt = 0;
            for (ListCell c = layers.getLayer(i).getNodes().firstCell(); c != null; c = c.getNext())
            {
                final Node n2 = (Node)c.getValue();
                cnt += n2.outDegree();
                mapping[n2.index()] = n1;
                // Any component that contains a layered node is joined to the root component here.
                components[componentIndices.getInt(n2)] = rootComponent;
            }
            
            if (i > 0)
            {
                final Edge e = layeringGraph.createEdge(layerNodes[i - 1], n1);
                span.setInt(e, 1);
                // The chain edge into layer i costs the summed out-degree of the nodes in layer i.
                costs.setInt(e, cnt);
                minCost = Math.max(minCost, cnt);
            }
        }
        
        for (NodeCursor nc = adapter.nodes(); nc.ok(); nc.next())
        {
            final Node available = nc.node();
            // Relabels each node of a joined component with rootComponent, so later checks only
            // need componentIndices.
            if (components[componentIndices.getInt(available)] == rootComponent)
            {
                componentIndices.setInt(available, rootComponent);
            }
        }
        
        final List unconnectedNodes = new ArrayList(unlayeredNodes.size() + 32);
        for (final Iterator it = unlayeredNodes.iterator(); it.hasNext();)
        {
            final Node node = (Node)it.next();
            // Only unlayered nodes connected to the layered part get a layering node. The rest are
            // left to the separate layerer.
            if (componentIndices.getInt(node) == rootComponent)
            {
                final Node n2 = layeringGraph.createNode();
                mapping[node.index()] = n2;
                
                int cnt = 0;
                for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge())
                {
                    if (e.isSelfLoop())
                    {
                        continue;
                    }
                    ++cnt;
                    
                    // Only neighbours that already have a layering node contribute: layered nodes
                    // and unlayered nodes earlier in the list. An edge between two unlayered nodes
                    // is therefore added when the second of them is visited.
                    final Node t1 = mapping[e.target().index()];
                    if (t1 != null)
                    {
                        // Parallel adapter edges between the same two layering nodes collapse into
                        // one edge whose cost counts them, e.g. three edges into one layer give
                        // cost 3.
                        final Edge e1 = t1.getEdgeTo(n2);
                        if (e1 == null)
                        {
                            // For an out-edge the layering edge runs from the target's node to the
                            // new node, and for an in-edge from the new node to the source's node.
                            // Either way it points from the adapter edge's target side to its
                            // source side.
                            final Edge ne = layeringGraph.createEdge(t1, n2);
                            unconnectedNodes.add(ne);
                            costs.setInt(ne, 1);
                        }
                        else
                        {
                            costs.setInt(e1, costs.getInt(e1) + 1);
                        }
                    }
                }
                for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge())
                {
                    if (e.isSelfLoop())
                    {
                        continue;
                    }
                    ++cnt;
                    
                    final Node s1 = mapping[e.source().index()];
                    if (s1 != null)
                    {
                        final Edge e1 = n2.getEdgeTo(s1);
                        if (e1 == null)
                        {
                            final Edge ne = layeringGraph.createEdge(n2, s1);
                            unconnectedNodes.add(ne);
                            costs.setInt(ne, 1);
                        }
                        else
                        {
                            costs.setInt(e1, costs.getInt(e1) + 1);
                        }
                    }
                }
            }
        }
        
        // each new edge is split by an artificial node
        for (int i = 0; i < unconnectedNodes.size(); ++i)
        {
            final Edge e1 = (Edge)unconnectedNodes.get(i);
            // Worked example: cost 2 with minCost 5 and factor 9 gives the new edge
            // artificial-to-source cost 10 and span 1. The original edge is re-sourced to the
            // artificial node and gets cost 90.
            final int cnt = costs.getInt(e1) * minCost;
            final Node s1 = layeringGraph.createNode();
            artificial.setBoolean(s1, true);
            final Edge e2 = layeringGraph.createEdge(s1, e1.source());
            span.setInt(e2, 1);
            costs.setInt(e2, cnt);
            costs.setInt(e1, factor * cnt);
            layeringGraph.changeEdge(e1, s1, e1.target());
        }

        // ranks is read after this call for every layering node.
        QualeVioSolver.rank(layeringGraph, ranks, costs, span);

        // The smallest rank among non-artificial nodes. Subtracting it puts the topmost real node
        // at layer 0, whatever ranks the artificial nodes get.
        int shift = Integer.MAX_VALUE;
        for (NodeCursor nc = layeringGraph.nodes(); nc.ok(); nc.next())
        {
            final Node available = nc.node();
            if (!artificial.getBoolean(available))
            {
                shift = Math.min(shift, ranks.getInt(available));
            }
        }
    
        // Inserts empty layers until each existing layer's index equals its normalised rank; l is
        // computed once per layer. E.g. normalised ranks 0 and 3 for two layers insert empties at
        // 1 and 2, moving the second layer to index 3.
        for (int i = 0, j = 0; i < layerNodes.length; ++i, ++j)
        {
            for (final int l = ranks.getInt(layerNodes[i]) - shift; l > j; ++j)
            {
                layers.insertLayer((byte)0, j);
            }
        }

        for (final Iterator it = unlayeredNodes.iterator(); it.hasNext();)
        {
            final Node node = (Node)it.next();
            if (componentIndices.getInt(node) != rootComponent)
            {
                continue;
            }
            
            // A node without a layering node goes to layer 0, which is created if the grid is
            // empty.
            final Node layerNode = mapping[node.index()];
            if (layerNode == null)
            {
                if (layers.layerCount() == 0)
                {
                    layers.insertLayer((byte)0, 0);
                }
                layers.getLayer(0).add(node);
                continue;
            }            
            
            // Appends empty layers at the bottom while the rank lies past the last layer.
            final int layer = ranks.getInt(layerNode) - shift;
            while (layer >= layers.layerCount())
            {
                layers.insertLayer((byte)0, layers.layerCount());
            }
            layers.getLayer(layer).add(node);
        }  
        
        final GroupRemover remover = new GroupRemover(adapter, componentIndices);
        // Non-root entries of components still hold their own index, so each separate component is
        // processed exactly once and entries joined to the root are skipped.
        for (int i = 0; i < components.length; ++i)
        {
            final int cind = components[i];
            if (cind != rootComponent)
            {
                remover.removeOtherGroups(new Integer(cind));
                // Each component is layered into a fresh empty copy of the grid and only then
                // merged into layers, so the main grid changes only through the merger.
                final LayerGrid layers2 = layers.emptyCopy();
                separateComponentsLayerer.process(adapter, layers2, ldp);
                layeredComponentsMerger.postProcess(adapter, ldp, layers2, layers);
            }
        }
        remover.flushPending();
    }
    
    public RoutingStage getSeparateComponentsLayerer() 
    {
        return separateComponentsLayerer;
    }

    /**
     * Null is rejected here and in setLayeredComponentsMerger, and configure only passes
     * type-checked values, so layer never runs with a missing strategy.
     */
    public void setSeparateComponentsLayerer(final RoutingStage separateComponentsLayerer) 
    {
        if (separateComponentsLayerer == null)
        {
            throw new NullPointerException();
        }
        
        this.separateComponentsLayerer = separateComponentsLayerer;
    }

    public PostProcessor getLayeredComponentsMerger() 
    {
        return layeredComponentsMerger;
    }

    public void setLayeredComponentsMerger(final PostProcessor layeredComponentsMerger) 
    {
        if (layeredComponentsMerger == null)
        {
            throw new NullPointerException();
        }
        
        this.layeredComponentsMerger = layeredComponentsMerger;
    }
}
