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
import org.weldavex.client.ValidationMessages;

import y.a.i;
import y.a.x;
import graph.view.f;
import graph.view.hierarchy.a_2;

/**
 * Collects validation messages for diagrams, nodes and edges, including whether each node is an
 * allowed child of its parent.
 */
public class ChildValidator extends AbstractVisitor
{
	private EditorView owner;
	private ArrayList messages;
	private ChildRuleChecker childChecker = new ChildRuleChecker();
	private ArrayList pendingErrors = new ArrayList();
	private Configurator configurator = InohApp.getApp().getConfigurator();
	private EdgeChecker edgeChecker = new EdgeChecker();
	private NodeChecker nodeChecker = new NodeChecker();

	public ChildValidator(EditorView owner, ArrayList messages) {
		this.owner = owner;
		this.messages = messages;
	}

	protected boolean visitLabelHook(f view, a_2 manager, Diagram graph) {
		edgeChecker.checkDiagram(owner, view, manager, graph, messages);
		return true;
	}

	protected boolean visitNodeHook(f view, a_2 manager, x node) {
		return checkNodeChildren(view, manager, node);
	}

	protected boolean visitEdgeHook(f view, a_2 manager, i edge) {
		return checkEdge(view, manager, edge);
	}

	private boolean checkNodeChildren(f view, a_2 manager, x node) {
		edgeChecker.checkNode(owner, view, manager, node, messages);
		checkChild(view, manager, node, messages);
		// Edges are checked through their nodes, each one only once.
		return visitEdges(view, manager, node); // 共通処理
	}

	private boolean checkEdge(f view, a_2 manager, i edge) {
		nodeChecker.checkEdge(owner, view, manager, edge, messages, pendingErrors);
		return true;
	}

	/**
	 * Top-level nodes, which have no parent, are not checked. The child is checked alone, as a
	 * one-item list, against its parent's type.
	 */
	private void checkChild(f view, a_2 manager, Object object, ArrayList errorMessages) {
		String displayName = GraphUtil.getDisplayName(view, object);
		String childElementName = GraphUtil.getType(view, object);
		x parentNode = manager.a((x)object);
		if (parentNode == null)
			return;
		String parentElementName = GraphUtil.getType(view, parentNode);
		ArrayList childrenElementNames = new ArrayList();
		childrenElementNames.add(childElementName);
		if (! configurator.isValidChildren(parentElementName, childrenElementNames)) {
			errorMessages.add(new ValidationMessages.ValidationError(owner, view, manager, object, childElementName, displayName
					, childElementName + " is a invalid child of " + parentElementName + "."));
		}
	}
}
