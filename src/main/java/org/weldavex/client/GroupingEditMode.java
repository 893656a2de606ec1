/*
 * Mouse mode for the hierarchical graph editor. It installs its own bend, node, root, creation and
 * port modes, creates plain or group nodes for the active tool, and checks groupings when the
 * hierarchy changes. Three fields carry state between callbacks. dragging is set on a press or a
 * release-over-group and is consumed by onHierarchyChanged or onNodeClicked. hoveredNode places a
 * new node under the group it was released over. undoPaused ties the undo pause begun in onPress
 * to its end in onNodeClicked or mouseReleased. Edits mark the document dirty through
 * refreshConfig.
 */
package org.weldavex.client;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JToggleButton;

import org.weldavex.client.action.EmptyGraphListener;
import org.weldavex.client.action.NoOpListener;
import org.weldavex.client.graph.BoundsCollector;

import graph.view.LabelMoveMode;

public class GroupingEditMode extends graph.view.hierarchy.HierarchyHitMode implements graph.view.hierarchy.HierarchyChangeListener {
	private EditorView view;
	/**
	 * Both are looked up from the application on first use by the ensure methods and then kept.
	 */
	private ToolSelection toolSelection;
	private Configurator configurator;
	/**
	 * True from a press in the creation mode, or from a release over a group, until the next
	 * grouping event or node placement uses it.
	 */
	private boolean dragging;
	/**
	 * Node hit by a left release with a selection tool; it is cleared on each press and after a
	 * new node is placed under it.
	 */
	private y.slotmap.Node hoveredNode;
	private EdgeCreationMode hierarchyHelper;
	/**
	 * True while onPress has paused undo recording and fired the pre event that still needs its
	 * matching post event.
	 */
	private boolean undoPaused;

	public GroupingEditMode(EditorView view, graph.view.Graph2DView canvas, graph.view.hierarchy.HierarchyManager hierarchyManager) {
		this.view = view;
		// Registers this mode, so onHierarchyChanged runs for every change this manager reports.
		hierarchyManager.addListener(this);
		this.hierarchyHelper = new EdgeCreationMode(view);
		setBendMode(hierarchyHelper);
		setNodeMode(new EdgeMode(view));
		setRootMode(new NodeEditor(view));
		// The press sets dragging so that the grouping event that follows is checked in
		// onHierarchyChanged; each drag step marks the document dirty.
		setCreationMode(new graph.view.hierarchy.AutoBoundsSelectionMode(hierarchyManager) {
				public void onLeftPress(double posX, double posY) {
					dragging = true;
					super.onLeftPress(posX, posY);
				}

				public void onLeftDrag(double posX, double posY) {
					refreshConfig();
					super.onLeftDrag(posX, posY);
				}

				protected void onMoveEnded(double x1, double y1, double x2, double y2) { 
					super.onMoveEnded(x1, y1, x2, y2);
					graph.view.Graph2D graphView = GroupingEditMode.this.view.getGraphView();
					//re-break the label of the parent of the selected node
					y.slotmap.NodeCursor cursor = graphView.selectedNodes();
					// Only the first selected node's parent is relabeled, and the views update
					// only when a node is selected.
					if(cursor.ok()) {
						y.slotmap.Node node = cursor.node();
						if(node != null) {
							graph.view.hierarchy.HierarchyManager hierarchyManager = GroupingEditMode.this.view.getHierarchyManager();
							y.slotmap.Node parent = hierarchyManager.getParentNode(node);
							GraphUtil.lineBreakLabelAncestor(graphView, hierarchyManager, parent);
						}
						graphView.updateViews();
					}
				}
			});
		// Label moves made through the port mode also mark the document dirty.
		setPortMode(new LabelMoveMode(canvas) {
			public void onLeftDrag(double posX, double posY) {
				refreshConfig();
				super.onLeftDrag(posX, posY);
			}
		});
	}

	public EdgeCreationMode getHierarchyHelper() { return hierarchyHelper; }

	//event kinds: 8 = nodes grouped, 1 = node removed
	public void onHierarchyChanged(graph.view.hierarchy.HierarchyEvent e) {
		// A grouping event is checked only while dragging is set, and dragging is cleared on the
		// first one. A removal is handled whether or not a drag is in progress; other kinds do
		// nothing.
		if(dragging && e.getKind() == 8) {
			dragging = false;
			graph.view.hierarchy.HierarchyManager hierarchyManager = InohApp.getApp().getHierarchyManager();
			graph.view.Graph2D graphView = view.getGraphView();
			y.slotmap.NodeList2 nodes = new y.slotmap.NodeList2(graphView.selectedNodes());
			if(nodes == null || nodes.isEmpty()) {
				return;
			}
			y.slotmap.Node parent = hierarchyManager.getCommonParent(nodes);
			// Without a common parent, the selected nodes only get their color reset, with no
			// check and no resize.
			if(parent == null) {
				GraphUtil.resetNodeColor(graphView, new y.slotmap.NodeList2(graphView.selectedNodes()));
				return;
			}
			String parentType = GraphUtil.getType(graphView, parent);
			UndoManager undoManager = InohApp.getApp().getUndoManager();
			// For invalid children, groupNodesByParent runs with undo recording off, then the most
			// recent undo unit, if any, is undone. A non-null message from the pre-grouping check
			// below takes the same path.
			if(!GraphUtil.isValidChildren(graphView, parentType, nodes)) {
				InohUtil.errorMessage("There is(are) invalid object(s) as child of '" + parentType + "'");
				GraphUtil.disableUndoManager(graphView, hierarchyManager, undoManager);
				hierarchyManager.groupNodesByParent(nodes);
				GraphUtil.enableUndoManager(graphView, hierarchyManager, undoManager);
				if(undoManager.canUndo()) {
					undoManager.undo();
				}
				return;
			}
			String message = GraphUtil.isValidPassingGroupingBeforeGrouping(graphView, hierarchyManager, nodes, parentType);
			if(message != null) {
				InohUtil.errorMessage(message);
				GraphUtil.disableUndoManager(graphView, hierarchyManager, undoManager);
				hierarchyManager.groupNodesByParent(nodes);
				GraphUtil.enableUndoManager(graphView, hierarchyManager, undoManager);
				if(undoManager.canUndo()) {
					undoManager.undo();
				}
				return;
			}
			// A unit is recorded before the group is resized.
			undoManager.recordUnit(new NoOpListener());
			//figure out GroupNode position and size.
			graph.view.hierarchy.GroupNodeRealizer gRealizer = (graph.view.hierarchy.GroupNodeRealizer) graphView.getRealizer(parent);
			// Auto bounds stay off while the bounds are set by hand. The collector is built around
			// parentRect, and after the traversal of the children its values become the group's
			// position and size.
			gRealizer.setAutoBoundsEnabled(false);
			Rectangle2D.Double parentRect = new Rectangle2D.Double(gRealizer.getX(), gRealizer.getY(), gRealizer.getWidth(), gRealizer.getHeight());
			gRealizer.getBorderInsets();
			gRealizer.getAutoBoundsInsets();
			BoundsCollector collector = new BoundsCollector(parentRect);
			GraphUtil.traverse(graphView, hierarchyManager, hierarchyManager.getChildNodes(parent), collector, true);
			//resize
			gRealizer.setX(parentRect.getX());
			gRealizer.setY(parentRect.getY());
			gRealizer.setWidth(parentRect.getWidth());
			gRealizer.setHeight(parentRect.getHeight());
			gRealizer.setAutoBoundsEnabled(true);
			graphView.updateViews();
		}
		else if(e.getKind() == 1) {
			graph.view.hierarchy.HierarchyManager hierarchyManager = InohApp.getApp().getHierarchyManager();
			graph.view.Graph2D graphView = view.getGraphView();
			GraphUtil.lineBreakLabelRecursive(graphView, hierarchyManager);
			graphView.updateViews();
		}
	}

	/**
	 * Turns a hierarchy event kind code into its name; codes without a case, such as 9, give
	 * "unknown".
	 */
	private String eventName(graph.view.hierarchy.HierarchyEvent e) {
		switch(e.getKind()) {
			case 0:
				return "NODE_ADDED";
			case 1:
				return "NODE_REMOVED";
			case 2:
				return "NODE_CHANGED";
			case 3:
				return "NODES_MOVED";
			case 4:
				return "NODE_STATE_CHANGED";
			case 5:
				return "EDGE_STATE_CHANGED";
			case 6:
				return "PRE_NODE_STATE_CHANGE";
			case 7:
				return "PRE_EDGE_STATE_CHANGE";
			case 8:
				return "NODES_GROUPED";
			case 10:
				return "BEGIN_BLOCK";
			case 11:
				return "END_BLOCK";
		}
		return "unknown";
	}

	protected void ensureToolSelection() {
		if(toolSelection == null) {
			toolSelection = InohApp.getApp().getMainFrame().getToolSelectionManager();
		}
	}

	protected void ensureConfigurator() {
		if(configurator == null) {
			configurator = InohApp.getApp().getConfigurator();
		}
	}

	//delegate some functions to ToolSelection
	protected JToggleButton getActiveButton() { ensureToolSelection(); return toolSelection.getSelectedButton(); }
	/**
	 * Each wrapper resolves toolSelection first, so any of them can be the first call.
	 */
	protected String getActiveToolName() { ensureToolSelection(); return toolSelection.getSelectedName(); }
	protected void resetTool() { ensureToolSelection(); toolSelection.deselectAll(); }
	protected boolean isSelectionButton(JToggleButton button) { ensureToolSelection(); return toolSelection.isEditableButton(button); }
	protected boolean isCreateButton(JToggleButton button) { ensureToolSelection(); return toolSelection.isPassingButton(button); }
	protected boolean isGroupingButton(JToggleButton button) { ensureToolSelection(); return toolSelection.isConnectionButton(button); }
	protected boolean isButtonSelected(JToggleButton button) { ensureToolSelection(); return toolSelection.isCcButton(button); }

	/**
	 * Marks the document dirty; a view without a document is skipped.
	 */
	protected void refreshConfig() {
		DocumentHolder document = view.getDocumentModel();
		if(document != null) {
			document.setDirty(true);
		}
	}

	public void onPress(double posX, double posY) {
		// Moving is allowed only for a selection tool; resizing follows isButtonSelected.
		boolean selected = isSelectionButton(getActiveButton());
		setMoveAllowed(selected);
		setResizeAllowed(isButtonSelected(getActiveButton()));
		hoveredNode = null;
		// Undo recording is paused here while a group node is being created. onNodeClicked re-enables it
		// around the grouping steps and leaves it enabled at the end; mouseReleased ends the pause when
		// no group node was created.
		if(selected && isGroupingButton(getActiveButton())) {
			graph.view.Graph2D graphView = view.getGraphView();
			graph.view.hierarchy.HierarchyManager hierarchyManager = InohApp.getApp().getHierarchyManager();
			UndoManager undoManager = InohApp.getApp().getUndoManager();
			// This pre event is paired with the firePostEvent in onNodeClicked, or in
			// mouseReleased if no group node was made.
			graphView.firePreEvent();
			GraphUtil.disableUndoManager(graphView, hierarchyManager, undoManager);
			undoPaused = true;
		}
		super.onPress(posX, posY);
	}

	public void mouseReleased(java.awt.event.MouseEvent e) {
		// super runs first, so if the release created a group node, undoPaused is already false
		// and nothing is resumed twice.
		super.mouseReleased(e);
		if(undoPaused) {
			undoPaused = false;
			GraphUtil.enableUndoManager(view.getGraphView(), InohApp.getApp().getHierarchyManager(), InohApp.getApp().getUndoManager());
			view.getGraphView().firePostEvent();
		}
	}

	public void onLeftDrag(double posX, double posY) {
		// The document is marked dirty if any tool button is active or a node, edge or bend is
		// selected.
		boolean refresh = false;
		graph.view.Graph2D graphView = view.getGraphView();
		JToggleButton button = getActiveButton();
		if(button != null) {
			refresh = true;
		}
		if(GraphUtil.isNodeOrEdgeOrBendSelected(graphView)) {
			refresh = true;
		}
		if(refresh) {
			refreshConfig();
		}
		super.onLeftDrag(posX, posY);
	}

	public void onLeftRelease(double posX, double posY) {
		super.onLeftRelease(posX, posY);
		if(isSelectionButton(getActiveButton())) {
			// When a selection tool is released over a grouped node or one with a subgraph, the
			// active tool's type is checked as a child of that node. If it is valid, the node is
			// collapsed when it has a subgraph, and a node is created at the snapped point.
			// dragging is then set so that onNodeClicked places the new node under hoveredNode.
			hoveredNode = hitTest(posX, posY).firstNode();
			if(hoveredNode != null) {
				graph.view.Graph2D graphView = view.getGraphView();
				graph.view.hierarchy.HierarchyManager hierarchyManager = InohApp.getApp().getHierarchyManager();
				if(hierarchyManager.isGrouped(hoveredNode) || hierarchyManager.hasSubgraph(hoveredNode)) {
					String typeOfHovered = GraphUtil.getType(graphView, hoveredNode);
					String activeTool = getActiveToolName();
					ensureConfigurator();
					ArrayList children = new ArrayList();
					children.add(activeTool);
					if(!configurator.isValidChildren(typeOfHovered, children)) {
						InohUtil.errorMessage(activeTool + " is invalid child of '" + typeOfHovered + "'");
					}
					else {
						if(hierarchyManager.hasSubgraph(hoveredNode)) {
							hierarchyManager.collapseNode(hoveredNode);
						}
						y.slotmap.Node newNode = graphView.createNode(snapToGridRounded(posX), snapToGrid(posY));
						dragging = true;
						onNodeClicked(newNode);
					}
				}
			}
		}
		// With nothing selected and that tool active, edge creation is finished and the tool is
		// reset. The cast relies on the constructor having set an EdgeCreationMode as the bend
		// mode.
		if(view.getGraphView().isSelectionEmpty() && isButtonSelected(getActiveButton())) {
			EdgeCreationMode handler = (EdgeCreationMode) getBendMode();
			if(handler != null) {
				handler.finishCreation();
			}
			resetTool();
		}
	}

	/**
	 * Left empty, so node selection through this mode does nothing here.
	 */
	protected void onNodeSelected(y.slotmap.Node newNode) {
	}

	/**
	 * The new node keeps its center but takes its size from defaultNodeSize. Example: a node
	 * clicked at (200, 120) becomes a 32 by 32 node centered there.
	 */
	protected void onNodeClicked(y.slotmap.Node newNode) {
		super.onNodeClicked(newNode);
		String nodeType = getActiveToolName();
		// With no tool selected, the tool is reset and no node is built.
		if(nodeType == null) {
			resetTool();
			return;
		}
		boolean isGroupNode = isGroupingButton(getActiveButton());
		graph.view.hierarchy.HierarchyManager hierarchyManager = InohApp.getApp().getHierarchyManager();
		graph.view.Graph2D graphView = view.getGraphView();
		graph.view.AbstractNodeView realizer = graphView.getRealizer(newNode);
		double centerX = realizer.getCenterX();
		double centerY = realizer.getCenterY();
		double width = realizer.getWidth();
		double height = realizer.getHeight();
		width = defaultNodeSize(nodeType, width, true);
		height = defaultNodeSize(nodeType, height, false);
		if(isGroupNode) {
			// The plain node is removed, and the group node is created through the hierarchy
			// manager while undo is on, so that creation is recorded. Undo is off again while the
			// realizer is set, then re-enabled. undoPaused is cleared so mouseReleased does not
			// resume a second time. The post event closes the pre event fired in onPress.
			UndoManager undoManager = InohApp.getApp().getUndoManager();
			graphView.removeNode(newNode);
			GraphUtil.enableUndoManager(graphView, hierarchyManager, undoManager);
			newNode = hierarchyManager.duplicateNodeIn(graphView);
			GraphUtil.disableUndoManager(graphView, hierarchyManager, undoManager);
			if(!GraphUtil.createGroupNodeRealizer(graphView, hierarchyManager, newNode, nodeType, centerX, centerY, width, height)) {
				InohUtil.errorMessage("Can't create GroupNodeRealizer");
			}
			GraphUtil.enableUndoManager(graphView, hierarchyManager, undoManager);
			undoPaused = false;
			graphView.firePostEvent();
			undoManager.recordUnit(new EmptyGraphListener());
		}
		else {
			if(!GraphUtil.createNodeRealizer(graphView, newNode, nodeType, "", centerX, centerY, width, height)) {
				InohUtil.errorMessage("Can't create NodeRealizer");
			}
		}
		// The new node becomes the only selection, and the property frame shows it.
		graphView.unselectAll();
		graphView.setSelected(newNode, true);
		PropertyFrame propertyFrame = InohApp.getApp().getMainFrame().getPropertyFrame();
		if(propertyFrame != null) { propertyFrame.refreshProperties(true); }
		graphView.updateViews();
		resetTool();
		refreshConfig();
		// hoveredNode is set only by onLeftRelease, so only nodes created over a group are moved
		// under it.
		if(dragging && hoveredNode != null) {
			hierarchyManager.placeNodesUnder(new y.slotmap.NodeList2(newNode), hoveredNode);
			hoveredNode = null; //reset
		}
	}

	protected String labelText(y.slotmap.Node node) {
		return GraphUtil.getDisplayName(view.getGraphView(), node);
	}

	/**
	 * Builds a two-line HTML label with the LIDs of the edge's source and target.
	 */
	protected String edgeLabelText(y.slotmap.Edge edge) {
		graph.view.Graph2D graphView = view.getGraphView();
		y.slotmap.Node sourceNode = (y.slotmap.Node) graphView.getSource(edge);
		y.slotmap.Node targetNode = (y.slotmap.Node) graphView.getTarget(edge);
		String sourceLid = GraphUtil.getLID(graphView, sourceNode);
		String targetLid = GraphUtil.getLID(graphView, targetNode);
		return "<html>Source= " + sourceLid + "<br />Target= " + targetLid + "</html>";
	}

	/**
	 * Returns 32 for every type and direction.
	 */
	private double defaultNodeSize(String type, double original, boolean xDirection) {
		double defaultSize = 32;
		return defaultSize;
	}
}
