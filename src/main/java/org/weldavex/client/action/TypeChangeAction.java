/*
 * Base for actions that change the type of one selected node or edge. populateTypeMenu builds one
 * subclass instance per target type, each with that type as its action command, and
 * actionPerformed saves the triggering event so the target can be read back from it. performChange
 * opens folder nodes and reads the single selected object's type and subtype. It validates the
 * change, asks for confirmation when properties would be lost, records all nodes and edges for
 * undo, and calls the abstract applyChange between pre and post events before closing the folders.
 * Helpers build from→to type maps and add or remove attribute keys in the Extended attribute
 * store.
 */
package org.weldavex.client.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.Configurator;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohAttr;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.UndoManager;

public abstract class TypeChangeAction extends InohAction {

    /** last event */
    protected ActionEvent lastEvent;
    /** is for node */
    protected boolean forNodes;

    /** pair of type . */
    protected static class TypePair {
        /** key */
        String key;
        /** value */
        String value;
        /** constructor */
        TypePair(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /** constructor */
    public TypeChangeAction(String name, Icon icon, boolean forNodes) {
        super(name, icon);
        // forNodes picks whether this instance acts on the selected node or the selected edge.
        this.forNodes = forNodes;
    }

    /** for last event(call perform() method) */
    public void actionPerformed(ActionEvent e) {
        // The event is stored before the superclass dispatch so that parseActionCommand reads this
        // event's command; it stays set until the next call.
        lastEvent = e;
        super.actionPerformed(e);
    }

    /** add mutual type pairs */
    protected void addMutualPairs(String[][] conversions, LinkedHashMap typePairs) {
        // Each row's first two entries are registered in both directions. For example, {A,B}
        // appends B to A's list and A to B's list, adding to any lists already present.
        for (int kk = 0; kk < conversions.length; kk ++) {
            String type1 = conversions[kk][0];
            String type2 = conversions[kk][1];
            addPair(type1, type2, typePairs);
            addPair(type2, type1, typePairs);
        }
    }
    /**
     * Appends type2 to the list mapped under type1 and creates the list on first use. Duplicates
     * are kept, so adding the same pair twice lists the target twice, and a key keeps the
     * insertion position it first got in the LinkedHashMap.
     */
    private void addPair(String type1, String type2, LinkedHashMap typePairs) {
        TypePair pair = new TypePair(type1, type2);
        ArrayList toTypes = (ArrayList)typePairs.get(pair.key);
        if (toTypes == null) {
            toTypes = new ArrayList();
        }
        toTypes.add(pair.value);
        typePairs.put(pair.key, toTypes);
    }
    /** add all pairs(n**2) */
    protected void addAllPairs(String[] nodeTypes, LinkedHashMap typePairs) {
        // Adds every ordered pair of distinct positions, n·(n−1) entries; for example {A,B,C}
        // gives A→[B,C], B→[A,C] and C→[A,B]. Equal strings at different positions are still
        // paired.
        for (int ii = 0; ii < nodeTypes.length; ii ++) {
            for (int jj = 0; jj < nodeTypes.length; jj ++) {
                if (ii == jj) {
                    continue;
                }
                addPair(nodeTypes[ii], nodeTypes[jj], typePairs);
            }
        }
    }

    /** get the selected node/edge(if only one). */
    protected Object getSelectedObject(boolean forNodes) {
        // Returns the node or edge only when exactly one of the requested kind is selected,
        // otherwise null. A selection of the other kind is not looked at.
        graph.view.Graph2D graph2D = InohApp.getApp().getMainFrame().getGraph2D();
        if (forNodes) {
            y.slotmap.NodeCursor nc = graph2D.selectedNodes();
            if (nc.ok() && nc.size() == 1) {
                return nc.node();
            }
        } else {
            y.slotmap.EdgeCursor fc = graph2D.selectedEdges();
            if (fc.ok() && fc.size() == 1) {
                return fc.edge();
            }
        }
        return null;
    }
    /** get selected node/edge type(s) if only one is selected */
    protected String[] getSelectedTypes(boolean forNodes) {
        graph.view.Graph2D graph2D = InohApp.getApp().getMainFrame().getGraph2D();
        Object selected = getSelectedObject(forNodes);
        if (selected == null) {
            return null;
        }
        String[] types = new String[2];
        types[0] = GraphUtil.getType(graph2D, selected);
        types[1] = GraphUtil.getSubType(graph2D, selected);
        return types;
    }

    /** get change-to type from sender's action command. */
    protected String[] parseActionCommand() {
        // Splits the command at its first underscore when that index is above 0. "A_B" gives
        // {"A","A_B"}, keeping the whole command as the subtype, while "A" or "_A" give {command,
        // ""}. A missing event or empty command yields null.
        if (lastEvent == null) {
            return null;
        }
        String type = lastEvent.getActionCommand();
        if (InohUtil.isEmpty(type)) {
            return null;
        }
        String[] params = new String[2];
        int uidx = type.indexOf('_');
        if (uidx > 0) {
            params[0] = type.substring(0, uidx);
            params[1] = type;
        } else {
            params[0] = type;
            params[1] = "";
        }
        return params;
    }

    /** populate menu item(available to change) node/edge type */
    protected void populateTypeMenu(JPopupMenu typeMenu, ArrayList toTypes, boolean forNodes) {
        // Every existing item is removed by taking index 0 as many times as the menu had items;
        // then one item is added per entry of toTypes, in list order.
        int cc = typeMenu.getComponentCount();
        for (int ii = 0; ii < cc; ii ++) {
            typeMenu.remove(0);
        }

        Iterator iter = toTypes.iterator();
        while (iter.hasNext()) {
            String type = (String)iter.next();
            TypeChangeAction ca;
            if (forNodes) {
                // Each item gets its own action instance whose name and command are the target
                // type. The chosen item's command therefore tells performChange what to change to.
                ca = new ChangeNodeTypeAction();
            } else {
                ca = new ChangeEdgeTypeAction2();
            }
            ca.putValue(Action.NAME, type);
            ca.putValue(Action.ACTION_COMMAND_KEY, type);
            ca.putValue(Action.SHORT_DESCRIPTION, "Change "
                + (forNodes ? "node" : "edge") + " type to " + type);
            String iconname = "MI_" + type;
            ca.putValue(Action.SMALL_ICON, InohApp.getApp().getIcon(iconname));
            ca.setEnabled(true);
            JMenuItem mi = new JMenuItem(ca);
            typeMenu.add(mi);
        }
    }
    /**
     * Drops entries equal to the subtype when one is set, otherwise entries equal to the type. For
     * example, type A, subtype A_B and [A, A_B, C] give [A, C]. Order is kept and a new list is
     * returned.
     */
    protected ArrayList excludeTypes(String fromType, String fromSubType, ArrayList toTypes) {
        ArrayList filteredTypes = new ArrayList();
        for (int ii = 0; ii < toTypes.size(); ii ++) {
            String type = (String)toTypes.get(ii);
            String matchType = fromType;
            if (!InohUtil.isEmpty(fromSubType)) {
                matchType = fromSubType;
            }
            if (type.equals(matchType)) {
                continue;
            }
            filteredTypes.add(type);
        }
        return filteredTypes;
    }

    /** apply change type */
    protected abstract boolean applyChange(InohFrame mainFrame, EditorView editorView,
        graph.view.hierarchy.HierarchyManager hm, graph.view.Graph2D graph2D, LinkedHashSet selectedObjects,
        String fromNodeType, String fromSubType, String toNodeType, String toSubType);

    /**
     * get availability
     */
    public boolean isApplicable() {
        // On macOS, an instance carrying an ActionKeyMacOsMenu value is never applicable.
        // Otherwise reduced mode makes it inapplicable, and it also needs a current graph that is
        // not empty.
        if (InohUtil.isMacOS()) {
            if (getValue("ActionKeyMacOsMenu") != null) {
                return false;
            }
        }
        if (InohApp.getApp().isReducedMode()) {
            return false;
        }
        return InohApp.getApp().getMainFrame().getGraph2D() != null && !InohApp.getApp().getMainFrame().getGraph2D().isEmpty();
    }

    /** perform */
    public boolean perform() {
        if (!isApplicable()) {
            return false;
        }
        return performChange();
    }

    /** impl of perform */
    protected boolean performChange() {
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        graph.view.Graph2D graph2D = mainFrame.getGraph2D();
        EditorView editorView = mainFrame.getView();
        graph.view.hierarchy.HierarchyManager hm = mainFrame.getHierarchyManager();
        UndoManager undoManager = mainFrame.getUndoManager();

        // --- open all folder nodes
        HashSet openedFolders = new HashSet();
        // The set receives what openFolderNodes opened and is passed to closeGroupNodes on both
        // return paths below.
        GraphUtil.openFolderNodes(graph2D, hm, openedFolders);
        LinkedHashSet selectedObjects = new LinkedHashSet();
        String fromNodeType = null;
        String fromSubType = null;
        String toNodeType = null;
        String toSubType = null;
        // collectSelection fills this array as from type, from subtype, to type, to subtype.
        String[] changeTypes = new String[4];
        if (!collectSelection(selectedObjects, changeTypes, forNodes)) {
            GraphUtil.closeGroupNodes(graph2D, hm, openedFolders);
            return false;
        }
        fromNodeType = changeTypes[0];
        fromSubType = changeTypes[1];
        toNodeType = changeTypes[2];
        toSubType = changeTypes[3];

        graph2D.firePreEvent();

        // --- record undo
        undoManager.recordNodes(graph2D, graph2D.nodes());
        // Every node and edge in the graph is recorded, not just the selection, before applyChange
        // alters anything.
        undoManager.recordEdges(graph2D, graph2D.edges());

        // --- apply the change
        boolean changed = applyChange(mainFrame, editorView, hm, graph2D, selectedObjects,
            fromNodeType, fromSubType, toNodeType, toSubType);

        graph2D.firePostEvent();

        // --- close group nodes
        GraphUtil.closeGroupNodes(graph2D, hm, openedFolders);

        // --- set dirty
        if (changed) {
            // The dirty flag and the return value both follow applyChange's result, while
            // updateViews runs either way.
            mainFrame.getDocument().setDirty(true);
        }
        graph2D.updateViews();

        return changed;
    }
    /**
     * Adds the selected object to the set before any check, so the set may get null. It fails when
     * there is no single selection, no target in the last event, or validateTypes rejects the
     * pair.
     */
    private boolean collectSelection(LinkedHashSet selectedObjects, String[] changeTypes, boolean forNodes) {
        Object obj = getSelectedObject(forNodes);
        selectedObjects.add(obj);
        String[] fromTypes = getSelectedTypes(forNodes);
        String[] toTypes = parseActionCommand();
        if ((fromTypes == null) || (toTypes == null)) {
            return false;
        }
        String fromNodeType = fromTypes[0];
        String fromSubType = fromTypes[1];
        String toNodeType = toTypes[0];
        String toSubType = toTypes[1];
        if (!validateTypes(fromNodeType, fromSubType, toNodeType, toSubType)) {
            return false;
        }
        changeTypes[0] = fromNodeType;
        changeTypes[1] = fromSubType;
        changeTypes[2] = toNodeType;
        changeTypes[3] = toSubType;
        return true;
    }
    /**
     * Rejects empty types, and shows an error when both type and subtype match. Same type with a
     * different subtype passes, for example A/A_B to A/A_C. The last step is the user
     * confirmation.
     */
    private boolean validateTypes(String fromNodeType, String fromSubType,
        String toNodeType, String toSubType) {
        if (InohUtil.isEmpty(fromNodeType) || InohUtil.isEmpty(toNodeType)) {
            return false;
        }
        if (fromNodeType.equals(toNodeType)) {
            if (fromSubType.equals(toSubType)) {
                InohUtil.errorMessage("<From> object's type '" + fromNodeType + "' and "
                    + "<To> object's type '" + toNodeType + "' is same type.");
                return false;
            }
        }
        if (!confirmTypeChange(fromNodeType, toNodeType)) {
            return false;
        }
        return true;
    }
    /** collect lost attrs and check if has attr in from type but not exists in to type */
    protected boolean collectLostAttrs(String fromNodeType, String toNodeType, ArrayList lostAttrs) {
        Configurator conf = InohApp.getApp().getConfigurator();

        ArrayList fromAttrs = conf.getAttrs(fromNodeType);
        ArrayList toAttrs = conf.getAttrs(toNodeType);
        if (fromAttrs == null) {
            InohUtil.errorMessage("Can't get properties of '" + fromNodeType + "'.");
            return false;
        }
        if (toAttrs == null) {
            InohUtil.errorMessage("Can't get properties of '" + toNodeType + "'.");
            return false;
        }
        // lostAttrs gets the from-type attributes minus each one the to-type shares; for example,
        // from [a,b,c] and to [b,d] leave [a,c]. retainAll narrows toAttrs in place.
        lostAttrs.addAll(fromAttrs);
        toAttrs.retainAll(fromAttrs);
        for (int ii = 0; ii < toAttrs.size(); ii ++) {
            String toAttr = (String)toAttrs.get(ii);
            if (lostAttrs.contains(toAttr)) {
                lostAttrs.remove(toAttr);
            }
        }
        return true;
    }
    /**
     * Returns true without asking when nothing would be lost; otherwise it lists each lost
     * property on its own line and goes on only on YES. A failed lookup in collectLostAttrs also
     * gives false.
     */
    private boolean confirmTypeChange(String fromNodeType, String toNodeType) {
        ArrayList lostAttrs = new ArrayList();
        if (!collectLostAttrs(fromNodeType, toNodeType, lostAttrs)) {
            return false;
        }
        if (lostAttrs.size() == 0) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        Iterator iter = lostAttrs.iterator();
        while (iter.hasNext()) {
            sb.append((String)iter.next());
            sb.append("\n");
        }
        int yesno = InohUtil.showConfirm("Properties below will be lost.\n"
            + "Are you sure to change object type?\n" + sb.toString(),
            "Confirm", JOptionPane.YES_NO_OPTION);
        if (yesno != JOptionPane.YES_OPTION) {
            return false;
        }
        return true;
    }

    /** remove attr */
    protected void removeAttrs(graph.view.Graph2D graph2D, Object toItem, ArrayList attrs) {
        // --- get store
        AttributeStore store = (AttributeStore)graph2D.getDataProvider("Extended");
        // Does nothing when the graph has no Extended data provider or the item has no InohAttr.
        if (store == null) {
            return;
        }
        // --- ignore if InohAttr is not found
        InohAttr attr = store.getAttr(toItem);
        if (attr == null) {
            return;
        }
        // --- remove attr
        Iterator iter = attrs.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            attr.remove(key);
        }
    }

    /** add attr */
    protected void addAttrs(graph.view.Graph2D graph2D, Object toItem, ArrayList attrs) {
        // --- get store
        AttributeStore store = (AttributeStore)graph2D.getDataProvider("Extended");
        // Each key is given an empty string through the store. Unlike removeAttrs, no InohAttr
        // lookup happens first.
        if (store == null) {
            return;
        }
        // --- add empty attr
        Iterator iter = attrs.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            store.setValue(toItem, key, "");
        }
    }
}
