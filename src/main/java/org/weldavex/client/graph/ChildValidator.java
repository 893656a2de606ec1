/*
 * Validates a diagram during traversal and adds its findings to the caller's messages list. At the
 * diagram level and for each node it runs EdgeChecker.check. For a node it also checks that the
 * node's type is an allowed child of its parent's type, according to the application configurator.
 * Each unseen edge of the node then goes to NodeChecker.validate. All of these hooks answer true,
 * so the findings never cut the walk short.
 */
package org.weldavex.client.graph;

import java.util.ArrayList;

import org.weldavex.client.ChildRuleChecker;
import org.weldavex.client.Configurator;
import org.weldavex.client.Diagram;
import org.weldavex.client.EdgeChecker;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.NodeChecker;
import org.weldavex.client.ErrorFrame;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class ChildValidator extends AbstractVisitor
{
	private EditorView owner;
	private ArrayList messages;
	private ChildRuleChecker childChecker = new ChildRuleChecker();
	/**
	 * Shared with NodeChecker for every edge this instance checks, and it accumulates across the
	 * whole traversal.
	 */
	private ArrayList pendingErrors = new ArrayList();
	/**
	 * Fetched from the application once, when the validator is built.
	 */
	private Configurator configurator = InohApp.getApp().getConfigurator();
	private EdgeChecker edgeChecker = new EdgeChecker();
	private NodeChecker nodeChecker = new NodeChecker();

	public ChildValidator(EditorView owner, ArrayList messages) {
		this.owner = owner;
		this.messages = messages;
	}

	protected boolean visitLabelHook(Graph2D view, HierarchyManager manager, Diagram graph) {
		edgeChecker.check(owner, view, manager, graph, messages);
		return true;
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		return checkNodeChildren(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		return checkEdge(view, manager, edge);
	}

	private boolean checkNodeChildren(Graph2D view, HierarchyManager manager, Node node) {
		edgeChecker.check(owner, view, manager, node, messages);
		checkChild(view, manager, node, messages);
		return visitEdges(view, manager, node); // 共通処理
	}

	private boolean checkEdge(Graph2D view, HierarchyManager manager, Edge edge) {
		nodeChecker.validate(owner, view, manager, edge, messages, pendingErrors);
		return true;
	}

	private void checkChild(Graph2D view, HierarchyManager manager, Object object, ArrayList errorMessages) {
		String displayName = GraphUtil.getDisplayName(view, object);
		String childElementName = GraphUtil.getType(view, object);
		// The cast holds because checkChild is only called with nodes.
		Node parentNode = manager.getParentNode((Node)object);
		// A top-level node has no parent, so there is no child rule for it to break.
		if (parentNode == null)
			return;
		String parentElementName = GraphUtil.getType(view, parentNode);
		// The configurator takes a list of child names, so the single child is wrapped. For
		// example, child type A under parent P becomes the list [A], which is then checked against
		// P.
		ArrayList childrenElementNames = new ArrayList();
		childrenElementNames.add(childElementName);
		if (! configurator.isValidChildren(parentElementName, childrenElementNames)) {
			// The error records the owner, the view, the manager and the element, along with its
			// type and display name.
			errorMessages.add(new ErrorFrame.ValidationError(owner, view, manager, object, childElementName, displayName
					, childElementName + " is a invalid child of " + parentElementName + "."));
		}
	}
}
