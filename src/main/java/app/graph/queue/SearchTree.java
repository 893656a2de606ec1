/*
 * Base for binary search trees of objects ordered by a Comparator. Lookup, minimum, in-order
 * successor and in-order collection are shared here. Subclasses supply insert and remove, which
 * must keep size and the parent links up to date. Values that compare equal count as the same
 * entry for contains and findNode.
 */
package app.graph.queue;

import java.util.Comparator;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

abstract class SearchTree {

	/**
	 * Changed only by subclasses and clear; isEmpty ignores it and tests root instead.
	 */
	protected int size;

	protected TreeNode root;

	private Comparator comparator;

	public SearchTree(final Comparator comparator){
		this.comparator = comparator;
	}

	public TreeNode getRoot(){
		return this.root;
	}

	public void clear(){
		this.root = null;
		this.size = 0;
	}

	public boolean isEmpty(){
		return (this.root == null);
	}

	public Object first(){
		if(!this.isEmpty()){
			return this.minNode(this.root).value;
		}
		return null;
	}

	/**
	 * Finds the minimum and then calls remove with its value, which searches the tree again.
	 */
	public Object pollFirst(){
		if(!this.isEmpty()){
			Object value = this.minNode(this.root).value;
			this.remove(value);
			return value;
		}
		return null;
	}

	/**
	 * Equality means the comparator returns 0, not object identity.
	 */
	public boolean contains(final Object x){
		TreeNode node = this.findNode(x);
		return (node != null);
	}

	public int size(){
		return this.size;
	}

	public abstract void insert(final Object x);

	public abstract void remove(final Object x);

	protected int compare(final Object a, final Object b){
		return this.comparator.compare(a, b);
	}

	/**
	 * Descends left on a negative comparison and right on a positive one, stopping at a node that
	 * compares equal; returns null when none does.
	 */
	protected TreeNode findNode(final Object x){
		TreeNode current = this.root;
		while(current != null){
			if(this.compare(x, current.value) < 0){
				current = current.left;
			}else if(this.compare(x, current.value) > 0){
				current = current.right;
			}else{
				break;
			}
		}
		return current;
	}

	protected static void swapValues(final TreeNode n1, final TreeNode n2){
		Object value = n1.value;
		n1.value = n2.value;
		n2.value = value;
	}

	protected TreeNode minNode(TreeNode current){
		while(current.left != null){
			current = current.left;
		}
		return current;
	}

	/**
	 * In-order successor: the leftmost node of the right subtree, or else the first ancestor
	 * reached from its left side; null for the largest node.
	 */
	protected TreeNode successor(final TreeNode node){
		if(node.right != null){
			return this.minNode(node.right);
		}

		TreeNode current = node;
		TreeNode parent = node.parent;
		while((parent != null) && (current == parent.right)){
			current = parent;
			parent = parent.parent;
		}
		return parent;
	}

	/**
	 * Iterates over the nodes in ascending order
	 * @return a cursor with the nodes ordered ascending.
	 */
	public BendCursor iterator(){
		return this.collectAll().cursor();
	}

	/**
	 * Collects the nodes in ascending order
	 * @return a list with the nodes ordered ascending.
	 */
	public CandidateList collectAll(){
		CandidateList list = new CandidateList();
		if(this.getRoot() != null){
			this.collectNodes(this.getRoot(), list);
		}
		return list;
	}

	/**
	 * Adds the left subtree, then the node, then the right subtree, giving ascending order;
	 * recursion depth equals the tree height.
	 */
	private void collectNodes(final TreeNode n, final CandidateList l){
		if(n.getLeft() != null){
			this.collectNodes(n.getLeft(), l);
		}
		l.add(n.value);
		if(n.getRight() != null){
			this.collectNodes(n.getRight(), l);
		}
	}

}
