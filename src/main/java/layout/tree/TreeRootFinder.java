package layout.tree;

import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

/**
 * Provides some helper methods to find nodes within the tree
 * structure, like the root and the parent of a node.
 */
public class TreeRootFinder
{
    /**
     * Holds the graph which contains the tree structure.
     */
    LayoutGraphAdapter if_;

    /**
     * Holds the root node of the tree structure.
     */
    Node a;

    /**
     * Creates the helper and looks up the root node.
     * @param aGraph the graph containing the tree
     */
    public TreeRootFinder(LayoutGraphAdapter aGraph)
    {
        this.if_ = aGraph;
        // The root is looked up once here; later changes to the graph are not seen while one is
        // found.
        if__2();
    }

    /**
     * Find parent node of the given node.
     * @param n node whose parent to find
     * @return parent of the given node if found, null otherwise
     */
    public Node for_(Node n)
    {
        y.slotmap.Edge edge = if_(n);
        // Source of the first in edge; null for a root.
        return (edge == null) ? null : edge.source();
    }

    /**
     * Helper method to get the first in edge of a node.
     * @param n node whose first in edge to get
     * @return beginning of the list of incoming edges at node <CODE>n</CODE>
     */
    public y.slotmap.Edge if_(Node n)
    {
        // Only the first in edge counts, so a node with several in edges reports one of them as
        // its parent.
        return n.inEdges().edge();
    }

    /**
     * Check if the given node is a root
     * @param n node to check
     * @return true if the node is root, false otherwise
     */
    public boolean int_(Node n)
    {
        // Identity check against the cached root, which may be null.
        return a == n;
    }

    /**
     * Get the root node of the tree structure
     * @return Root node
     */
    public Node getRoot()
    {
        // Looks again only while no root has been found; a found root is kept.
        if(a == null) if__2();
        return a;
    }

    /**
     * Get the depth of the tree.
     * @return the depth of the tree structure (maximum level of the tree), or -1 without a root
     */
    public int getLevelCount()
    {
        // Counted in levels, so a lone root has depth 1.
        return (a == null) ? -1 : do__2(a);
    }

    /**
     * Helper method to compute the depth of a tree
     * @param n the node whose depth to compute
     * @return the depth of the node
     */
    private int do__2(Node n)
    {
        // Depth counts nodes on the longest path down: a root with a chain of two children gives
        // 3. The successors must form no cycle, or the recursion does not end.
        int md = 0;
        for(y.slotmap.NodeCursor nc = n.successors(); nc.ok(); nc.next())
            md = Math.max(md, do__2(nc.node()));
        return md + 1;
    }

    /**
     * Check whether the given node is a leaf node.
     */
    public boolean isLeaf(Node n)
    {
        return n.outDegree() == 0;
    }

    /**
     * Helper method to determine the root of the tree structure.
     */
    private void if__2()
    {
        // Takes the first node without in edges; with several such nodes the rest are ignored, and
        // with none the root stays null.
        for(y.slotmap.NodeCursor nc = if_.nodes(); nc.ok(); nc.next())
        {
            //we've got a source node.
            if(nc.node().inDegree() == 0)
            {
                a = nc.node();
                break;
            }
        }
    }
}
