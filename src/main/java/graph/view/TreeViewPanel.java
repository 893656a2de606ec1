package graph.view;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeViewPanel implements View {
	/** The tree shown by this panel. */
	protected JTree tree;
	/** The owning View that serves as data model. */
	private Graph2D owner;
	private GraphTreeModel treeModel;

	public TreeViewPanel(final Graph2D view) {
		this.tree = new JTree();
		this.owner = view;
		this.treeModel = new GraphTreeModel(this.owner);
		this.tree.setModel(this.treeModel);
		// The root is hidden and expanded so its children appear as the top-level rows.
		this.tree.setRootVisible(false);
		this.tree.expandPath(new TreePath(this.treeModel.getRoot()));
		// Registers with the owner as one of its views.
		this.owner.addView(this);
	}

	public JTree getTree() {
		return this.tree;
	}

	public Graph2D getGraph2D() {
		return this.owner;
	}

	/**
	 * Updates the tree representation based on the current state of this
	 * panel's owner.
	 */
	public void refresh() {
		this.treeModel.fireTreeStructureChanged();
		this.tree.repaint();
	}

	public Frame getFrame() {
		// This panel has no frame of its own.
		return null;
	}

	public Component getComponent() {
		return this.tree;
	}
}
