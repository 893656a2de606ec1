package app.graph.queue;

import java.util.Comparator;

/**
 * AVL tree where height holds the balance factor, right height minus left, always in -1..1.
 */
class AvlTree extends SearchTree {

	public AvlTree(Comparator comparator) {
		super(comparator);
	}


	void verify() {
		if (!isEmpty()) {
			checkBalance(root);
			checkOrder(root);
		}
	}

	void checkContainment(TreeNode node) {
		if (node == null)
			return;
		if (!contains(node.value))
			throw new RuntimeException("Internal error: containment trouble"
					+ node.value);

		checkContainment(node.left);
		checkContainment(node.right);
	}

	void checkOrder(TreeNode node) {
		if (node == null)
			return;
		if (node.left != null && compare(node.left.value, node.value) >= 0
				|| node.right != null
				&& compare(node.right.value, node.value) <= 0) {
			throw new IllegalStateException(
					"Internal error: compare values trouble");
		}
		checkOrder(node.left);
		checkOrder(node.right);
	}

	void printParentLinks(TreeNode node) {
		if (node.parent == null)
			return;
		if (node.parent.left == node)
			System.out.println("left up " + node.parent);
		else
			System.out.println("right up " + node.parent);
		printParentLinks(node.parent);
	}

	void printTree(TreeNode node, String indent) {
		if (node != null) {
			if (node != root)
				System.out.println(indent
						+ ((node.parent.left == node) ? "[l] " : "[r] ") + node);
			else
				System.out.println(indent + node);
			printTree(node.left, indent + " ");
			printTree(node.right, indent + " ");
		}
	}

	/**
	 * Returns subtree height with a leaf counting 1; a node with one child must lean that way by
	 * exactly one, for example height -1 for a lone left child.
	 */
	int checkBalance(TreeNode node) {
		if (node.left == null && node.right == null) {
			if (node.height == 0)
				return 1;
			throw new RuntimeException("Internal error: balance trouble");
		} else if (node.right == null) {
			int leftHeight = checkBalance(node.left);
			if (leftHeight <= 1 && node.height == -1)
				return leftHeight + 1;
			throw new RuntimeException("Internal error: balance trouble");
		} else if (node.left == null) {
			int rightHeight = checkBalance(node.right);
			if (rightHeight <= 1 && node.height == 1)
				return rightHeight + 1;
			throw new RuntimeException("Internal error: balance trouble");
		} else {
			int leftHeight = checkBalance(node.left);
			int rightHeight = checkBalance(node.right);
			if (rightHeight - leftHeight != node.height)
				throw new RuntimeException("Internal error: balance trouble "
						+ leftHeight + " " + rightHeight);
			return Math.max(leftHeight, rightHeight) + 1;
		}
	}

	public void insert(Object value) {
		TreeNode parent = null;
		TreeNode node = root;

		if (node == null) {
			root = new TreeNode(value);
		} else {
			while (node != null) {
				parent = node;
				if (compare(value, node.value) < 0)
					node = node.left;
				else if (compare(value, node.value) > 0)
					node = node.right;
				else {
					// equal value already present: replace it
					node.value = value;
					return;
				}
			}
			TreeNode newNode = new TreeNode(value);
			if (compare(value, parent.value) < 0) {
				parent.setLeft(newNode);
				// A lean to the right is cancelled by the new left child, so the subtree height is
				// unchanged and no rebalance is needed.
				if (parent.height == 1)
					parent.height = 0;
				else {
					parent.height = -1;
					rebalanceAfterInsert(parent);
				}
			} else {
				parent.setRight(newNode);
				if (parent.height == -1)
					parent.height = 0;
				else {
					parent.height = 1;
					rebalanceAfterInsert(parent);
				}
			}
		}
		size++;
	}

	/**
	 * Like insert, but finds the node holding the value and deletes it.
	 */
	public void remove(Object value) {
		TreeNode insertionNode = findNode(value);
		if (insertionNode != null) {
			deleteNode(insertionNode);
			// Size drops only when the value was found.
			size--;
		}
	}

	/**
	 * Deletes the node n from this tree (due to rebalancing, the value of n
	 * might actually be different, but that doesnt matter)
	 */
	void deleteNode(TreeNode n) {
		TreeNode parent = n.parent;
		if (n.left == null && n.right == null) {
			// case no children:
			if (parent == null) {
				root = null;
			} else {
				// Rebalancing runs while n is still attached, since it reads n's position under
				// its parent; the link is cut afterwards.
				rebalanceAfterDelete(n);
				if (n.parent.left == n) {
					n.parent.left = null;
				} else {
					n.parent.right = null;
				}
			}
		} else {
			if (n.left != null && n.right != null) {
				/*
				 * case where both subtrees exist: find the left-most
				 * element in the right subtree, swap its value with
				 * the value of this node and delete that node instead.
				 */
				TreeNode swapWith = minNode(n.right);
				// The minimum of the right subtree has no left child, so the recursive delete
				// falls into a leaf or one-child case.
				swapValues(n, swapWith);

				deleteNode(swapWith);

			} else {
				/*
				 * case path (only one child): take over the child's value
				 * and drop the child.
				 */
				if (n.left != null) {
					// The single child must be a leaf under the balance rule, so copying its value
					// and dropping it removes one level.
					n.value = n.left.value;
				} else {
					n.value = n.right.value;
				}
				n.right = null;
				n.left = null;
				n.height = 0;

				rebalanceAfterDelete(n);
			}
		}
	}

	/**
	 * Rebalances the tree after deleting the AVL-Node n -> all nodes on the
	 * path up from this node are tested for balance and rotated respectively.
	 */
	void rebalanceAfterDelete(TreeNode n) {
		if (n.parent == null)
			return;
		TreeNode parent = n.parent;

		if (parent.left == n) {
			// (re)attached node is one of its parent's left side children
			switch (parent.height) {
			case -1:
				// left side was heavier and shrank: balanced now,
				// subtree got lower, so recurse up the tree
				parent.height = 0;
				rebalanceAfterDelete(parent);
				break;
			case 0:
				// was balanced: now right-heavy, subtree height unchanged
				parent.height = 1;
				break;
			case 1:
				switch (parent.right.height) {
				case -1:
					// Balance of the middle node is read before rotation because rotateRightLeft
					// moves it; it decides the two children's new balances.
					byte betaHeight = parent.right.left.height;
					rotateRightLeft(parent);
					parent.height = 0;
					switch (betaHeight) {
					case -1:
						parent.left.height = 0;
						parent.right.height = 1;
						break;
					case 0:
						parent.right.height = 0;
						break;
					case 1:
						parent.left.height = -1;
						parent.right.height = 0;
						break;
					}
					rebalanceAfterDelete(parent);
					break;
				// A balanced sibling happens only on delete; after rotating the subtree keeps its
				// height, so rebalancing stops here.
				case 0:
					/* ONLY HAPPENS IN DELETING ! */
					rotateLeft(parent);
					parent.height = -1;
					parent.left.height = 1;
					break;
				case 1:
					rotateLeft(parent);
					parent.height = 0;
					parent.left.height = 0;
					rebalanceAfterDelete(parent);
					break;
				}
				break;
			}
		} else if (parent.right == n) {
			// (re)attached node is one of its parent's right side children
			switch (parent.height) {
			case -1:
				switch (parent.left.height) {
				case -1:
					rotateRight(parent);
					parent.height = 0;
					parent.right.height = 0;
					rebalanceAfterDelete(parent);
					break;
				case 0: // NO RECURSE: tree height remains the same.
					/* ONLY HAPPENS IN DELETING ! */
					rotateRight(parent);
					parent.height = 1;
					parent.right.height = -1;
					break;
				case 1:
					byte betaHeight = parent.left.right.height;
					rotateLeftRight(parent);
					parent.height = 0;
					switch (betaHeight) {
					case -1:
						parent.right.height = 1;
						parent.left.height = 0;
						break;
					case 0:
						parent.left.height = 0;
						break;
					case 1:
						parent.right.height = 0;
						parent.left.height = -1;
						break;
					}
					rebalanceAfterDelete(parent);
					break;
				}
				break;
			case 0:
				parent.height = -1; // no recursion: subtree height unchanged
				break;
			case 1:
				parent.height = 0;
				rebalanceAfterDelete(parent);
				break;
			}

		}
	}

	/**
	 * Rebalances the tree after inserting AVL-Node n -> all nodes on the path
	 * up from this node are tested for balance and rotated respectively.
	 */
	void rebalanceAfterInsert(TreeNode n) {
		if (n.parent == null)
			return;
		TreeNode parent = n.parent;

		if (parent.left == n) {
			// (re)attached node is one of its parent's left side children
			switch (parent.height) {
			case -1:
				// left side was already heavier: rotate
				switch (n.height) {
				case -1:
					rotateRight(parent);
					parent.height = 0;
					parent.right.height = 0;
					break;
				// Cannot happen after an insert, since a child whose height grew is never
				// balanced.
				case 0:
					break;
				case 1:
					byte betaHeight = parent.left.right.height;
					rotateLeftRight(parent);
					parent.height = 0;
					switch (betaHeight) {
					case -1:
						parent.left.height = 0;
						parent.right.height = 1;
						break;
					case 0:
						parent.left.height = 0;
						parent.right.height = 0;
						break;
					case 1:
						parent.left.height = -1;
						parent.right.height = 0;
						break;
					}
					break;
				}
				break;
			case 0:
				parent.height = -1;
				rebalanceAfterInsert(parent);
				break;
			case 1:
				parent.height = 0; // no recursion: subtree height unchanged
				break;
			}
			// (re)attached node is one of its parent's right side children
		} else if (parent.right == n) {
			switch (parent.height) {
			case -1:
				parent.height = 0;
				break;
			case 0:
				parent.height = 1;
				rebalanceAfterInsert(parent);
				break;
			case 1:
				switch (n.height) {
				case -1:
					byte betaHeight = parent.right.left.height;
					rotateRightLeft(parent);
					parent.height = 0;
					switch (betaHeight) {
					case -1:
						parent.right.height = 1;
						parent.left.height = 0;
						break;
					case 0:
						parent.right.height = 0;
						parent.left.height = 0;
						break;
					case 1:
						parent.right.height = 0;
						parent.left.height = -1;
						break;
					}
					break;
				case 0:
					break;
				case 1:
					rotateLeft(parent);
					parent.height = 0;
					parent.left.height = 0;
					break;
				}
				break;
			}
		}
	}

	/**
	 * Rotations keep n in place as the subtree root and swap values instead of relinking the
	 * parent, so the parent's pointer to n stays valid.
	 */
	void rotateLeft(TreeNode n) {
		TreeNode t = n.right;
		n.setRight(t.right);
		t.setRight(t.left);
		t.setLeft(n.left);
		n.setLeft(t);
		swapValues(n, t);
	}

	void rotateRight(TreeNode n) {
		TreeNode t = n.left;
		n.setLeft(t.left);
		t.setLeft(t.right);
		t.setRight(n.right);
		n.setRight(t);
		swapValues(n, t);
	}

	void rotateRightLeft(TreeNode n) {
		TreeNode t = n.right;
		TreeNode t2 = t.left;
		t.setLeft(t2.right);
		t2.setRight(t2.left);
		t2.setLeft(n.left);
		n.setLeft(t2);
		swapValues(n, t2);
	}

	void rotateLeftRight(TreeNode n) {
		TreeNode t = n.left;
		TreeNode t2 = t.right;
		t.setRight(t2.left);
		t2.setLeft(t2.right);
		t2.setRight(n.right);
		n.setRight(t2);
		swapValues(n, t2);
	}
}
