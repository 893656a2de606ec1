/*
 * Lets the user switch the selected edges to a related edge type from a popup menu. A static table
 * of type pairs is loaded once into a map shared by all instances. When the popup opens, the
 * selection's sub type, or its main type if there is none, picks the candidate list, which is
 * filtered and put in the menu. Applying a choice records undo data, then rewrites each edge's
 * type, sub type, label, properties and realizer.
 */
package org.weldavex.client.action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;

import org.weldavex.client.Configurator;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.PropertyListUtil;

public class ChangeEdgeTypeAction2 extends TypeChangeAction {
    /**
     * Each row pairs two edge types; the rows are passed to the inherited addMutualPairs to fill
     * subTypeMap.
     */
    private static String[][] edgeTypeRules = {
        { "IN", "Control" },
        { "IN", "Catalyze" },
        { "Control", "Catalyze" }
    };

    /**
     * Maps a type name to an ArrayList of type values; being static, it is shared by every
     * instance.
     */
    private static LinkedHashMap subTypeMap;

    public ChangeEdgeTypeAction2() {
        super("Change edge type", null, false);
        putValue(Action.SHORT_DESCRIPTION, "Change edge type");
        mnemonicKey = new Integer('E');
        putValue(Action.ACTION_COMMAND_KEY, "ObjectChangeEdgeType");

        setEnabled(false);

        // Build hash map on demand
        if (subTypeMap == null) {
            // Only the first constructed instance fills the map; later instances reuse it.
            subTypeMap = new LinkedHashMap();
            addMutualPairs(edgeTypeRules, subTypeMap);
        }
    }

    public boolean containsType(String type) {
        // A null type counts as unknown rather than being looked up.
        return (type == null) ? false : (subTypeMap.get(type) != null);
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
        // Reconfigure sub-type menu item
        super.popupMenuWillBecomeVisible(ev);

        String[] types = getSelectedTypes(false);
        if (types == null)
            return;

        String mainType = types[0];
        String subType = types[1];
        ArrayList typeValues = null;
        // With no sub type the main type chooses the list, for example main type IN looks up the
        // entry for IN; otherwise the sub type chooses it.
        if (InohUtil.isEmpty(subType)) {
            typeValues = (ArrayList) subTypeMap.get(mainType);
        }
        else {
            typeValues = (ArrayList) subTypeMap.get(subType);
        }
        if ((typeValues == null) || (typeValues.size() == 0))
            return;

        // The current main and sub types are handed to excludeTypes with the candidates, and only
        // its result reaches the menu.
        ArrayList newTypeValues = excludeTypes(mainType, subType, typeValues);
        JPopupMenu popupMenu = (JPopupMenu) ev.getSource();
        populateTypeMenu(popupMenu, newTypeValues, false);
    }

    public boolean isApplicable() {
        if (!super.isApplicable())
            return false;

        String[] types = getSelectedTypes(false);
        if (types == null)
            return false;

        // Applicable only when the selection's main type has an entry in subTypeMap.
        return containsType(types[0]);
    }


    //***
    // TypeChangeAction overrides
    //***
    protected boolean applyChange(InohFrame inohFrame,
                                  EditorView editorView,
                                  graph.view.hierarchy.HierarchyManager hm,
                                  graph.view.Graph2D graph,
                                  LinkedHashSet edgeSet,
                                  String oldMainType,
                                  String oldSubType,
                                  String mainType,
                                  String subType) {
        Configurator config = InohApp.getApp().getConfigurator();

        // Save properties (for undo)
        ArrayList undoList = new ArrayList();
        // Undo data is recorded for every edge before any edge is changed.
        undoList.addAll(edgeSet);
        inohFrame.getPropertyFrame().
                recordUndo(graph, undoList);

        for (Iterator it = edgeSet.iterator(); it.hasNext();) {
            // A fresh copy of the default realizer per edge, so no two edges share one realizer.
            graph.view.EdgeRealizer edgeRealizer = graph.getDefaultEdgeRealizer().copy();

            y.slotmap.Edge modifiedEdge = (y.slotmap.Edge) it.next();

            // Set type values and edge label
            GraphUtil.setType(graph, modifiedEdge, mainType);
            GraphUtil.setSubType(graph, modifiedEdge, subType);
            // The label shows the main type even when a sub type is set.
            GraphUtil.setDisplayName(graph, modifiedEdge, mainType);

            // Setup properties
            PropertyListUtil.copyValues(graph, modifiedEdge,
                    PropertyListUtil.getPropList(graph, modifiedEdge, config));

            // Setup edge realizer
            GraphUtil.setupEdgeRealizer(graph, modifiedEdge, edgeRealizer, 1.0);

            // Apply edge realizer
            graph.setRealizer(modifiedEdge, edgeRealizer);
        }

        return true;
    }
}
