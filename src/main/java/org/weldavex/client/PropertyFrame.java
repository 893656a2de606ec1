/*
 * Shows the properties of the selected diagram element in a docking frame and links editing to
 * undo. Selection events and document or frame activation pick a key: a single selected node, a
 * single edge, the edge that owns a single selected bend, or otherwise the diagram object from
 * GraphVisitor. That key goes to PropertyEditorPane.refreshRows together with pendingObject, the
 * key shown before. When editing ends through an editor stop or focus loss, applyProperties clones
 * the key's Basic and Extended AttributeStore entries into a PropertyEditUndo, records it and
 * refreshes. restoreSnapshot writes such clones back. Focus and editor-stop handlers return early
 * while the main frame reports it is acting from undo.
 */
package org.weldavex.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.document.DocumentComponentEvent;
import com.jidesoft.document.DocumentComponentListener;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;

import org.weldavex.client.action.CloseFileAction;
import org.weldavex.client.action.PropertyEditUndo;

/**
 * Dockable frame showing the properties of the selected diagram object.
 */
public class PropertyFrame extends DockableFrame implements graph.view.EditStateListener, DocumentComponentListener, CellEditorListener, FocusListener, DockableFrameListener, PopupMenuListener {

    /**
     * Supplies the diagram property list used to build the table model and to reset it after the
     * last document closes.
     */
    private Configurator configurator;

    private PropertyTable propertyTable;

    /**
     * Created on the first close request and reused for later ones.
     */
    private CloseFileAction closeGuard;

    /**
     * Key whose properties are shown with edits not yet applied; when it is null, applyProperties
     * falls back to the diagram object.
     */
    private Object pendingObject;

    private PropertyEditorPane propertyPanel;

    /**
     * Editor told to stop editing when a popup menu hides; null until setPopupListener is called.
     */
    private AbstractAttrEditor popupListener;


    public PropertyFrame(String aTitle, Icon aIcon) {
        super(aTitle, aIcon);
        init();
    }


    private void init() {
        configurator = InohApp.getApp().getConfigurator();
        getContext().setInitMode(4);
        getContext().setInitSide(8);
        getContext().setInitIndex(0);

        getContentPane().setLayout(new BorderLayout());

        ArrayList prop = configurator.getDiagramPropList();
        //  Create PropertyTable
        propertyTable = new PropertyTable(new PropertyTableModel(prop));
        // Adds 4 to the default row height.
        propertyTable.setRowHeight(propertyTable.getRowHeight() + 4);

        //  Create PropertyPane
        propertyPanel = new PropertyEditorPane(propertyTable, this);
        propertyPanel.initConfigurator();
        propertyPanel.expandCategories();
        propertyPanel.setShowDescription(false);
        // Listening to its own docking events makes activation refresh the table and deactivation
        // stop the cell editor.
        addDockableFrameListener(this);
        getContentPane().add(propertyPanel);
        setPreferredSize(new Dimension(200, 480));
    }


//
//  PropertyTable メソッド
//

    public PropertyTable getPropertyTable() {
        return propertyTable;
    }


//
//  アクセサ メソッド
//

    /**
     * Returns if there are some not-applied value, such as in-place edit or text-area.
     *
     */
    public boolean hasPendingEdits() {
        return propertyPanel.isEditing();
    }


    /**
     * Sets the editing flag of the property pane.
     *
     */
    public void setEditMode(boolean aFlag) {
        propertyPanel.setEditing(aFlag);
    }


    /**
     * Activate another visible frame which is not "Properties".
     *
     */
    public void activateOtherFrame() {
        DockingManager dm = InohApp.getApp().getMainFrame().getDockingManager();
        // Does nothing unless this frame is the active one.
        if ((dm == null) || !isActive()) {
            return;
        }

        // Activates the first visible frame whose key is not "Properties". For keys ["Properties",
        // "A"] that is "A"; if every visible key is "Properties", nothing is activated.
        String[] frameKeys = dm.getAllVisibleFrameKeys();
        int i = 0;
        for (i = 0; i < frameKeys.length; i++) {
            if ("Properties".equals(frameKeys[i])) {
                continue;
            } else {
                dm.activateFrame(frameKeys[i]);
                break;
            }
        }
    }


//
//  編集制御
//

    /**
     * Records the edited values for undo and refreshes the table.
     *
     */
    public void applyProperties() {
        // The undo unit covers exactly one key: the pending object, or the diagram object when
        // nothing is pending.
        ArrayList objects = new ArrayList();
        if (pendingObject == null) {
            objects.add(GraphVisitor.getInstance());
        } else {
            objects.add(pendingObject);
        }
        recordUndo(InohApp.getApp().getMainFrame().getGraph2D(), objects);
        // Refreshing with true passes the current key to refreshRows as the applying object rather
        // than as the updated one.
        refreshProperties(true);
    }


//
//  イベント処理 メソッド：CellEditorListener
//

    public void editingStopped(ChangeEvent e) {
        // While undo is running, a stop with no edit in progress is ignored, so restoring values
        // does not record another undo unit.
        if (InohApp.getApp().getMainFrame().getFromUndo() && !propertyPanel.isEditing()) {
            return;
        }

        // If the editor still has focus, its text is committed first so the typed value is part of
        // the snapshot. Otherwise values are applied only if the pane was in editing state.
        if (propertyPanel.hasEditorFocus()) {
            propertyPanel.commitEditorText();
            propertyPanel.setEditing(false);
            applyProperties();
        } else {
            if (!propertyPanel.isEditing()) {
                return;
            }
            propertyPanel.setEditing(false);
            applyProperties();
        }
    }


    public void editingCanceled(ChangeEvent e) {
    }


//
//  イベント処理  メソッド：FocusListener
//

    public void focusGained(FocusEvent e) {
    }


    public void focusLost(FocusEvent e) {
        if (InohApp.getApp().getMainFrame().getFromUndo()) {
            return;
        }

        // When nothing is being edited, the flag is cleared and no undo unit is recorded.
        if (!propertyPanel.isEditing()) {
            propertyPanel.setEditing(false);
            return;
        } else {
            propertyPanel.setEditing(false);
            applyProperties();
        }
    }


//
//  イベント処理 メソッド：DockableFrameListener
//

    public void dockableFrameAdded(DockableFrameEvent e) {
    }


    public void dockableFrameRemoved(DockableFrameEvent e) {
    }


    public void dockableFrameShown(DockableFrameEvent e) {
    }


    public void dockableFrameHidden(DockableFrameEvent e) {
    }


    public void dockableFrameDocked(DockableFrameEvent e) {
    }


    public void dockableFrameFloating(DockableFrameEvent e) {
    }


    public void dockableFrameAutohidden(DockableFrameEvent e) {
    }


    public void dockableFrameAutohideShowing(DockableFrameEvent e) {
    }


    public void dockableFrameActivated(DockableFrameEvent e) {
        refreshProperties(false);
    }


    public void dockableFrameDeactivated(DockableFrameEvent e) {
        // Stopping the cell editor on deactivation lets an in-place edit finish before another
        // frame takes over.
        stopEditing();
    }


    public void dockableFrameTabShown(DockableFrameEvent e) {
    }


    public void dockableFrameTabHidden(DockableFrameEvent e) {
    }


    public void dockableFrameMaximized(DockableFrameEvent e) {
    }


    public void dockableFrameRestored(DockableFrameEvent e) {
    }


    public void dockableFrameMoved(DockableFrameEvent e) {
    }


    public void dockableFrameTransferred(DockableFrameEvent e) {
    }


//
//  イベント処理 メソッド：DocumentComponentListener
//

    public void documentComponentOpened(DocumentComponentEvent e) {
    }


    public void documentComponentClosing(DocumentComponentEvent e) {
        // The closing document is made active first, and the result of confirmClose decides
        // whether the close goes ahead.
        ClosableDocumentComponent component = (ClosableDocumentComponent) e.getDocumentComponent();
        if (closeGuard == null) {
            closeGuard = new CloseFileAction();
        }
        InohApp.getApp().getMainFrame().getDocumentPane().setActiveDocument(component.getName());
        component.setAllowClosing(closeGuard.confirmClose());
    }


    public void documentComponentClosed(DocumentComponentEvent e) {
        // Runs only once the last document has closed: the property values are reset and the table
        // gets a fresh model.
        if (InohApp.getApp().getMainFrame().getDocumentPane().getDocumentCount() > 0) {
            return;
        }
        ArrayList prop = configurator.getDiagramPropList();
        PropertyListUtil.resetValues(prop);
        propertyTable.setModel(new PropertyTableModel(prop));
        propertyPanel.expandCategories();
    }


    public void documentComponentActivated(DocumentComponentEvent e) {
        refreshProperties(false);
    }


    public void documentComponentDeactivated(DocumentComponentEvent e) {
        stopEditing();
    }


    public void documentComponentMoving(DocumentComponentEvent e) {
    }


    public void documentComponentMoved(DocumentComponentEvent e) {
    }


    public void documentComponentDocked(DocumentComponentEvent e) {
    }


    public void documentComponentFloated(DocumentComponentEvent e) {
    }


//
//  イベント処理 メソッド：PopupMenuListener
//

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }


    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (popupListener != null) {
            // Ends the registered editor's edit whenever the popup hides.
            popupListener.stopEditing();
        }
    }


    public void popupMenuCanceled(PopupMenuEvent e) {
    }


    /**
     *  Set editor to stop editing when a popup menu becomes invisible.
     */
    public void setPopupListener(AbstractAttrEditor aEditor) {
        this.popupListener = aEditor;
    }


//
//  Undo 制御 メソッド
//

    /**
     * Records the current values via the undo manager.
     *
     */
    public void recordUndo(graph.view.Graph2D aG2d, ArrayList aObjects) {
        // When snapshot returns null (no graph or no object list), nothing is recorded and the
        // action state is not updated.
        PropertyEditUndo edit = snapshot(aG2d, aObjects);
        if (edit != null) {
            InohApp.getApp().getMainFrame().getUndoManager().recordUnit(edit);
            InohApp.getApp().getMainFrame().updateActionState();
        }
    }


    public PropertyEditUndo createEdit(graph.view.Graph2D aG2d, ArrayList aObjects) {
        // Builds the same snapshot as recordUndo without recording it, so the caller decides what
        // to do with the edit.
        return snapshot(aG2d, aObjects);
    }


    /**
     * Builds two lists that run parallel to aObjects by index, holding clones of each key's Basic
     * and Extended attributes so later edits do not change the snapshot. Example: objects [node]
     * gives basicList [clone of node's Basic attribute].
     */
    private PropertyEditUndo snapshot(graph.view.Graph2D aG2d, ArrayList aObjects) {
        if (aG2d == null) {
            return null;
        }
        if (aObjects == null) {
            return null;
        }

        AttributeStore basicAttr = null;
        AttributeStore extAttr = null;
        basicAttr = (AttributeStore) aG2d.getDataProvider("Basic");
        extAttr = (AttributeStore) aG2d.getDataProvider("Extended");

        Object key = null;
        InohAttr basicValue = null;
        InohAttr extValue = null;
        ArrayList basicList = new ArrayList();
        ArrayList extList = new ArrayList();
        Iterator ite = aObjects.iterator();
        while (ite.hasNext()) {
            key = ite.next();
            GraphUtil.getDisplayName(aG2d, key);
            basicValue = basicAttr.getAttr(key);
            extValue = extAttr.getAttr(key);
            basicList.add(basicValue.clone());
            extList.add(extValue.clone());
        }
        return new PropertyEditUndo(aG2d, aObjects, basicList, extList);
    }


    /**
     * Restores values from UndoableEdit.
     *
     */
    public void restoreSnapshot(PropertyEditUndo aEdit) {
        // Writes the recorded attributes back by index; null keys and null entries are skipped.
        // A copy of the instance held by the edit is stored, so the recorded values stay intact.
        AttributeStore basicAttr = null;
        AttributeStore extAttr = null;
        graph.view.Graph2D g2d = aEdit.getGraph();

        basicAttr = (AttributeStore) g2d.getDataProvider("Basic");
        extAttr = (AttributeStore) g2d.getDataProvider("Extended");

        ArrayList objects = aEdit.getObjects();
        ArrayList basicList = aEdit.getBasicAttrs();
        ArrayList extList = aEdit.getExtendedAttrs();

        Object key = null;
        InohAttr basicValue = null;
        InohAttr extValue = null;
        // After writing each key back, the loop selects that key: a node or edge is added to the
        // selection, while the diagram object clears the selection and shows the diagram.
        for (int i = 0; i < objects.size(); i++) {
            key = objects.get(i);
            if (key == null) continue;
            basicValue = (InohAttr) basicList.get(i);
            if (basicValue != null) basicAttr.setAttr(key, (InohAttr) basicValue.clone());
            extValue = (InohAttr) extList.get(i);
            if (extValue != null) extAttr.setAttr(key, (InohAttr) extValue.clone());

            if (key instanceof y.slotmap.Node) {
                g2d.setSelected((y.slotmap.Node) key, true);
            } else if (key instanceof y.slotmap.Edge) {
                g2d.setSelected((y.slotmap.Edge) key, true);
            } else if (key instanceof Diagram) {
                g2d.unselectAll();
                pendingObject = null;
                selectObject(g2d, GraphVisitor.getInstance());
            }
            // The first call stores the key as pending and shows it; the second passes it as the
            // applying object.
            refreshProperties(false);
            refreshProperties(true);
        }
        // Views are repainted once, after every key has been restored.
        g2d.updateViews();
    }


//
//  表示制御 メソッド
//

    /**
     * Handle selected-state change event. ("State" means selection/deselection in a diagram)
     *
     */
    public void stateChanged(graph.view.HitEvent aHitEvent) {
        Object item = aHitEvent.getItem();
        graph.view.Graph2D g2d = aHitEvent.getView();
        if (aHitEvent.isNode()) {
            // A selected bend is handled through the edge that owns it.
            handleNodeSelection(g2d, (y.slotmap.Node) item);
        } else if (aHitEvent.isEdge()) {
            handleEdgeSelection(g2d, (y.slotmap.Edge) item);
        } else if (aHitEvent.isBend()) {
            handleLabelSelection(g2d, (graph.view.Bend) item);
        }
    }


    public void stopEditing() {
        // Does nothing when no cell is being edited.
        TableCellEditor editor = propertyTable.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }


    /**
     *  Refreshes properties table.
     */
    public void refresh() {
        refreshProperties(false);
    }


    /**
     *  Forgets the object whose values are pending.
     *
     */
    public void clearPending() {
        pendingObject = null;
    }


    public void refreshProperties(boolean aFlag) {
        updateCurrentObject(InohApp.getApp().getMainFrame().getGraph2D(), aFlag);
    }


//=====  IMPLEMENTATION ==================================

    /**
     * Update stored value for current node/edge.
     *
     */
    private void updateCurrentObject(graph.view.Graph2D aG2d, boolean aFlag) {
        if (aG2d == null) {
            return;
        }
        Object applying = null;
        Object updated = null;
        Object current = null;
        // key stays the diagram unless one of the checks below finds a count of exactly 1. The
        // third branch uses the edge that owns the selected bend.
        Object key = GraphVisitor.getInstance(); // Diagram.
        if (!aG2d.isSelectionEmpty()) {
            y.slotmap.NodeCursor nodes = aG2d.selectedNodes();
            y.slotmap.EdgeCursor edges = aG2d.selectedEdges();
            graph.view.BendCursor bends = aG2d.selectedBends();
            if (nodes.ok() && nodes.size() == 1) {
                key = nodes.node();
            } else if (edges.ok() && edges.size() == 1) {
                key = edges.edge();
            } else if (bends.ok() && bends.size() == 1) {
                key = bends.bend().getEdge();
            }
        }
        // With aFlag true, the key is passed as the applying object and pendingObject is left
        // alone. With false, it is passed as the updated object and becomes pending.
        if (aFlag) {
            applying = key;
        } else {
            updated = key;
            pendingObject = updated;
        }
        // pendingObject is cleared when refreshRows returns true. Example:
        // refreshProperties(false) with one node selected sets pendingObject to that node and
        // calls refreshRows(g2d, null, node).
        if (applyToEditor(aG2d, applying, updated)) {
            pendingObject = null;
        }
    }


    /**
     * Fill values to property table.
     *
     */
    private boolean applyToEditor(graph.view.Graph2D aG2d, Object aApplying, Object aUpdated) {
        boolean retval = false;
        retval = propertyPanel.refreshRows(aG2d, aApplying, aUpdated);
        return retval;
    }


    private void handleNodeSelection(graph.view.Graph2D aG2d, y.slotmap.Node aItem) {
        // The node is shown only if it is still selected and is the sole selected node;
        // deselection or a multiple selection shows the diagram instead.
        if (aG2d.isSelected(aItem) && GraphUtil.isSingleNodeSelected(aG2d)) {
            selectNode(aG2d, aItem);
        } else {
            selectObject(aG2d, GraphVisitor.getInstance());
        }
    }


    private void handleEdgeSelection(graph.view.Graph2D aG2d, y.slotmap.Edge aItem) {
        // Unlike nodes, an edge is shown whenever it is selected, with no single-selection check.
        if (aG2d.isSelected(aItem)) {
            selectEdge(aG2d, aItem);
        } else {
            selectObject(aG2d, GraphVisitor.getInstance());
        }
    }


    private void handleLabelSelection(graph.view.Graph2D aG2d, graph.view.Bend aItem) {
        y.slotmap.Edge edge = aItem.getEdge();
        // The bend itself has no rows; its edge is shown.
        selectEdge(aG2d, edge);
    }


    /**
     *  Display properties of this diagram.
     *
     */
    public void selectObject(graph.view.Graph2D aG2d, Diagram aObject) {
        // The previously pending key is passed as the first argument before the new object
        // replaces it as pending.
        propertyPanel.refreshRows(aG2d, pendingObject, aObject);
        pendingObject = aObject;
    }


    /**
     * Display properties of this node.
     *
     */
    public void selectNode(graph.view.Graph2D aG2d, y.slotmap.Node aNode) {
        propertyPanel.refreshRows(aG2d, pendingObject, aNode);
        pendingObject = aNode;
    }


    /**
     *  Display properties of this edge.
     *
     */
    public void selectEdge(graph.view.Graph2D aG2d, y.slotmap.Edge aEdge) {
        String sourceObjId = null;
        String targetObjId = null;
        // The edge's source and target FIDs are copied from its endpoint nodes before the rows are
        // filled; a null endpoint is skipped.
        y.slotmap.Node node = aEdge.source();
        if (node != null) {
            sourceObjId = GraphUtil.getFID(aG2d, node);
            GraphUtil.setSourceFID(aG2d, aEdge, sourceObjId);
        }
        node = aEdge.target();
        if (node != null) {
            targetObjId = GraphUtil.getFID(aG2d, node);
            GraphUtil.setTargetFID(aG2d, aEdge, targetObjId);
        }
        propertyPanel.refreshRows(aG2d, pendingObject, aEdge);
        pendingObject = aEdge;
    }


}
