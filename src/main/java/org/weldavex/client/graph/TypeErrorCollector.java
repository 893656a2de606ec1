package org.weldavex.client.graph;

import java.util.ArrayList;

import org.weldavex.client.Configurator;
import org.weldavex.client.EditorView;
import org.weldavex.client.ErrorFrame;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;

import y.slotmap.Edge;
import y.slotmap.Node;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Adds a validation error for every visited node and edge whose type the object definitions do
 * not define. Only the given types are checked; a list empty when the collector is made checks
 * every type.
 */
public class TypeErrorCollector extends AbstractVisitor
{
	private EditorView owner;
	private ArrayList errors;
	private ArrayList types;
	private boolean allTypes;
	private Configurator configurator = InohApp.getApp().getConfigurator();

	public TypeErrorCollector(EditorView owner, ArrayList errors, ArrayList types) {
		this.owner = owner;
		this.errors = errors;
		this.types = types;
		// Emptiness is read once here, while the list itself is kept. Types added to it later
		// still narrow the check, and a list emptied later makes the check match no type.
		this.allTypes = types.isEmpty();
	}

	protected boolean visitNodeHook(Graph2D view, HierarchyManager manager, Node node) {
		check(view, manager, node, configurator.getNodeTypeList());
		// The node's own result does not stop the traversal; visitEdges decides whether it goes
		// on.
		return visitEdges(view, manager, node);
	}

	protected boolean visitEdgeHook(Graph2D view, HierarchyManager manager, Edge edge) {
		check(view, manager, edge, configurator.getEdgeTypeList());
		// Always true, so one undefined type does not hide later ones.
		return true;
	}

	private void check(Graph2D view, HierarchyManager manager, Object o, ArrayList defined) {
		String type = GraphUtil.getType(view, o);
		if (!allTypes && !types.contains(type)) return;
		if (!defined.contains(type)) {
			errors.add(new ErrorFrame.ValidationError(owner, view, manager, o, type,
					GraphUtil.getDisplayName(view, o), "Type '" + type + "' is not defined."));
		}
	}
}
