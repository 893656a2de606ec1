package qualevio;

import java.util.Collection;
import java.util.Iterator;

/**
 * Union Find.
 * Implements a path compression for a set of nodes.
 */
class UnionFind
{

public UnionFind()
{
}

/**
 * Create singleton node set.
 * @param value The value stored in the nodes
 * @return a singelton node
 */
public Node makeSet(Object value)
{
	return new Node(value); // singelton set
}

/**
 * Find the representitive of the nodes set.
 * Maintains a path compression.
 */
public Node find(Node x)
{
	// A root has no parent, so it is returned without walking.
	Node parent = x.parent;
	if (parent == null) return x;
	Node root = x;
	while (root.parent != null) root = root.parent;
	
	// Second pass re-points every node on the walked path straight at the root, so later finds on
	// them take one step.
	while (parent != root)
	{
		x.parent = root;
		x = parent;
		parent = x.parent;
	}

	return root;
}

/**
 * Returns true if the given nodes are in the same set.
 */
public boolean sameSet(Node x, Node y)
{
	return find(x) == find(y);
}

/**
 * Merge the sets of the given nodes.
 */
public void union(Node x, Node y)
{
	Node representativeX = find(x);
	Node representativeY = find(y);
	if (representativeX == representativeY) return;
	
	// Rank holds subtree size here: the smaller tree is hung under the larger and the sizes add;
	// ties hang x under y.
	if (representativeX.rank > representativeY.rank)
	{
		representativeY.parent = representativeX;
		representativeX.rank += representativeY.rank;
	}
	else
	{
		representativeX.parent = representativeY;
		representativeY.rank += representativeX.rank;
	}
}

/**
 * Undo the union operation on Node x.
 */
void unlink(Node x)
{
	Node parent = x.parent;
	if (parent == null) return;
	
	// Resets the former parent to size 1 regardless of other children it still has.
	parent.rank = 1;
	x.parent = null;
}

public void unlinkAll(Collection c)
{
	Iterator it = c.iterator();
	while(it.hasNext()) 
		unlink((Node)it.next());
}

/**
 * Returns the value of the node x.
 */
public Object getValue(Node x)
{
	return x.value;
}

/** Represents one node in the union find set. */
static class Node
{
	/* Parent node in tree. */
	Node parent;
	/* Rank of nodes subtree. */
	int rank = 1;
	Object value;
	
	protected Node(Object value)
	{
		parent = null;
		this.value = value;
	}
}

}// end of class
