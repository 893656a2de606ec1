/*
 * Node of the binary search trees, holding a value, child and parent links and a stored height.
 */
package app.graph.queue;

class TreeNode {

	TreeNode parent;

	TreeNode left;

	TreeNode right;

	/**
	 * Stored as a byte, so heights above 127 cannot be held.
	 */
	byte height;

	Object value;

	public TreeNode(final Object value){
		this.value = value;
	}

	/**
	 * Sets the child and points its parent link back here; the previous child's parent link is
	 * left unchanged.
	 */
	void setLeft(final TreeNode left){
		this.left = left;
		if(left != null){
			left.parent = this;
		}
	}

	void setRight(final TreeNode right){
		this.right = right;
		if(right != null){
			right.parent = this;
		}
	}

	public TreeNode getLeft(){
		return this.left;
	}

	public TreeNode getRight(){
		return this.right;
	}

	public String toString(){
		return this.value.toString() + " / " + this.height;
	}

}
