/*
 * Opens a property-editing dialog for whatever is selected in the main frame's graph, or for the
 * diagram itself when nothing is selected. perform sorts the selection into cases: empty, mixed
 * nodes and edges (refused), a single node or edge, or several nodes or edges that must share one
 * type. Each accepted case gathers property groups from PropertyListUtil and a list of target
 * elements. openPropertiesDialog then extracts the values and shows DlgProperty for those targets.
 * Multi-selections take their filtered property list from the first selected element.
 */
package org.weldavex.client.action;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.KeyStroke;

import org.weldavex.client.Configurator;
import org.weldavex.client.Diagram;
import org.weldavex.client.DlgProperty;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.GraphVisitor;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.PropertyListUtil;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Represents a "show property dialog" action.
 */
public class PropertiesAction extends InohAction
{
    /**
     * PropertiesAction Constructor
     */
    public PropertiesAction()
    {
        super("Properties...",
            InohApp.getApp().getIcon("ObjectProperty"));
        putValue(SHORT_DESCRIPTION, "Edit Object properties");
        mnemonicKey = new Integer('P');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
                false));
        putValue(ACTION_COMMAND_KEY, "ObjectProperty");
    }
    
    /**
     * Returns true if this action is appropriate for current selection.
     */
    public boolean isApplicable()
    {
        // Only an open document is required; an empty selection is still valid because it edits
        // the diagram.
        return (InohApp.getApp().getMainFrame().getDocument() != null);
    }
    
    /**
     * Perform this action.
     */
    public boolean perform()
    {
        InohFrame frame = InohApp.getApp().getMainFrame();
        // The hierarchy manager comes from the app, not from the editor view.
        HierarchyManager hm = InohApp.getApp().getHierarchyManager(); 
        EditorView editorView = frame.getView();
        Graph2D graph2d = frame.getGraph2D();
        Object sameType = null;
        ArrayList targets = new ArrayList();
        Configurator c = InohApp.getApp().getConfigurator();
        
        // GraphVisitor.getInstance supplies the diagram object whose properties stand for the
        // whole canvas.
        if (graph2d.isSelectionEmpty()) {
            // Canvas
            Diagram diagram = GraphVisitor.getInstance();
            ArrayList groups = PropertyListUtil.getPropList(graph2d, diagram, c);
            targets.add(diagram);
            openPropertiesDialog(frame, editorView, hm, graph2d, targets, groups);
        } else if (GraphUtil.isNodeSelected(graph2d)
                   && GraphUtil.isEdgeSelected(graph2d))
        {
            // both node and edge selected
            InohUtil.errorMessage("Nodes and edges are selected. Please select objects of same type.");
            // Mixed selections are refused with a message, and false is returned without opening
            // any dialog.
            return false;
        } else if (GraphUtil.isSingleNodeSelected(graph2d)) {
            // single node selected
            y.slotmap.Node node = graph2d.selectedNodes().node();
            ArrayList groups = PropertyListUtil.getPropList(graph2d, node, c);
            targets.add(node);
            openPropertiesDialog(frame, editorView, hm, graph2d, targets, groups);
        } else if (GraphUtil.isSingleEdgeSelected(graph2d)) {
            // single edge selected
            y.slotmap.Edge edge = graph2d.selectedEdges().edge();
            ArrayList groups = PropertyListUtil.getPropList(graph2d, edge, c);
            targets.add(edge);
            openPropertiesDialog(frame, editorView, hm, graph2d, targets, groups);
        } else if (GraphUtil.isNodeSelected(graph2d)) {
            // multiple nodes selected
            if (!allSameNodeType(graph2d)) {
                InohUtil.errorMessage("Different type Nodes are selected. Please select objects of same type.");
                return false;
            }
            // The property groups come from the first selected node through getFilteredPropList,
            // while every selected node becomes a target.
            ArrayList groups = PropertyListUtil.getFilteredPropList(graph2d,
                    graph2d.selectedNodes().node(), c);
            // A fresh cursor is taken so the loop starts again at the first selected node.
            y.slotmap.NodeCursor nc = graph2d.selectedNodes();
            while (nc.ok()) {
                targets.add(nc.node());
                nc.next();
            }
            openPropertiesDialog(frame, editorView, hm, graph2d, targets, groups);
        } else if (GraphUtil.isEdgeSelected(graph2d)) {
            // multiple edges selected
            if (!allSameEdgeType(graph2d)) {
                InohUtil.errorMessage("Different type Edges are selected. Please select objects of same type.");
                return false;
            }
            // As with nodes, the groups come from the first selected edge and every selected edge
            // becomes a target.
            ArrayList groups = PropertyListUtil.getFilteredPropList(graph2d,
                    graph2d.selectedEdges().edge(), c);
            y.slotmap.EdgeCursor ec = graph2d.selectedEdges();
            while (ec.ok()) {
                targets.add(ec.edge());
                ec.next();
            }
            openPropertiesDialog(frame, editorView, hm, graph2d, targets, groups);
        } else {
            // Canvas
            Diagram diagram = GraphVisitor.getInstance();
            // Any selection that none of the checks above match falls back to editing the diagram,
            // as the empty case does.
            ArrayList groups = PropertyListUtil.getPropList(graph2d, diagram, c);
            targets.add(diagram);
            openPropertiesDialog(frame, editorView, hm, graph2d, targets, groups);
        }
    
        // Returns true whenever a dialog was opened, whatever the user then does in it.
        return true;
    }
    
    /**
     * Returns true if all selected nodes are of the same type, otherwise false
     */
    private boolean allSameNodeType(Graph2D graph2d)
    {
        Object sameType = null;
        
        y.slotmap.NodeCursor nc = graph2d.selectedNodes();
        // An empty cursor yields false, so an empty node selection never counts as sharing one
        // type.
        if (nc.ok()) {
            sameType = GraphUtil.getType(graph2d, nc.node());
            // The first node's type is cast to String, and a null or empty type fails at once. For
            // types A, A, A the loop compares each later node with A and returns true.
            if (InohUtil.isEmpty((String)sameType)) {
                return false;
            }
            nc.next();
            while (nc.ok()) {
                // equals is called on the first type, which is known to be non-empty here, so a
                // later null type simply compares unequal.
                if (!sameType.equals(GraphUtil.getType(graph2d, nc.node()))) {
                    return false;
                }
                nc.next();
            }
        } else {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns true if all selected edges are of the same type, otherwise false
     */
    private boolean allSameEdgeType(Graph2D graph2d)
    {
        Object sameType = null;
        
        y.slotmap.EdgeCursor ec = graph2d.selectedEdges();
        if (ec.ok()) {
            sameType = GraphUtil.getType(graph2d, ec.edge());
            // The same rules apply as for nodes: an empty cursor or an empty first type gives
            // false.
            if (InohUtil.isEmpty((String)sameType)) {
                return false;
            }
            ec.next();
            while (ec.ok()) {
                if (!sameType.equals(GraphUtil.getType(graph2d, ec.edge()))) {
                    return false;
                }
                ec.next();
            }
        } else {
            return false;
        }
        
        return true;
    }

    /**
     * open properties dialog
     */
    private void openPropertiesDialog(InohFrame frame,
                                        EditorView editorView,
                                        HierarchyManager hm,
                                        Graph2D graph2d,
                                        ArrayList graphElements,
                                        ArrayList groups)
    {
        // extractValues turns the groups into the value list the dialog shows; graphElements are
        // the objects those edits apply to.
        ArrayList result = PropertyListUtil.extractValues(groups);
        DlgProperty dialog = new DlgProperty(frame, "Edit Properties",
            result,
            editorView,
            hm,
            graph2d,
            graphElements);
        // Showing the dialog is the last step, and nothing about its outcome is passed back to
        // perform.
        dialog.setVisible(true);
    }
}
