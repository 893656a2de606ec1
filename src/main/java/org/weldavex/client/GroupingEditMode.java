package org.weldavex.client;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JToggleButton;

import org.weldavex.client.action.EmptyGraphListener;
import org.weldavex.client.undo.GroupingEdit;
import org.weldavex.client.graph.BoundsCollector;

import graph.view.b;

public class GroupingEditMode extends y.view.hierarchy.m implements y.view.hierarchy.p {
	private EditorView view;
	private ToolSelection toolSelection;
	private Configurator configurator;
	private boolean dragging;
	private y.a.x hoveredNode;
	private EdgeCreationMode hierarchyHelper;

	public GroupingEditMode(EditorView view, y.view.ab canvas, y.view.hierarchy.a_2 hierarchyManager) {
		this.view = view;
		hierarchyManager.a(this);
		this.hierarchyHelper = new EdgeCreationMode(view);
		do__6(hierarchyHelper);
		byte__4(new EdgeMode(view));
		new__4(new NodeEditor(view));
		case__3(new y.view.hierarchy.o(hierarchyManager) {
				public void try__2(double posX, double posY) {
					dragging = true;
					super.try__2(posX, posY);
				}

				public void f(double posX, double posY) {
					refreshConfig();
					super.f(posX, posY);
				}

				protected void do__6(double x1, double y1, double x2, double y2) { 
					super.do__6(x1, y1, x2, y2);
					y.view.f graphView = GroupingEditMode.this.view.getGraphView();
					//re-break the label of the parent of the selected node
					y.a.e cursor = graphView.aB();
					if(cursor.do_()) {
						y.a.x node = cursor.case_();
						if(node != null) {
							y.view.hierarchy.a_2 hierarchyManager = GroupingEditMode.this.view.getHierarchyManager();
							y.a.x parent = hierarchyManager.a(node);
							GraphUtil.lineBreakLabelAncestor(graphView, hierarchyManager, parent);
						}
						graphView.aA();
					}
				}
			});
		try__4(new b(canvas) {
			public void f(double posX, double posY) {
				refreshConfig();
				super.f(posX, posY);
			}
		});
	}

	public EdgeCreationMode getHierarchyHelper() { return hierarchyHelper; }

	//event kinds: 8 = nodes grouped, 1 = node removed
	public void if__4(y.view.hierarchy.d e) {
		if(dragging && e.int_() == 8) {
			dragging = false;
			y.view.hierarchy.a_2 hierarchyManager = InohApp.getApp().getHierarchyManager();
			y.view.f graphView = view.getGraphView();
			// The selected nodes are treated as the nodes that were just grouped.
			y.a.w nodes = new y.a.w(graphView.aB());
			if(nodes == null || nodes.isEmpty()) {
				return;
			}
			y.a.x parent = hierarchyManager.if__9(nodes);
			if(parent == null) {
				// With no common parent, the node colours are reset and no undo edit is recorded.
				GraphUtil.resetNodeColor(graphView, new y.a.w(graphView.aB()));
				return;
			}
			String parentType = GraphUtil.getType(graphView, parent);
			UndoManager undoManager = InohApp.getApp().getUndoManager();
			if(!GraphUtil.isValidChildren(graphView, parentType, nodes)) {
				InohUtil.errorMessage("There is(are) invalid object(s) as child of '" + parentType + "'");
				GraphUtil.disableUndoManager(graphView, hierarchyManager, undoManager);
				hierarchyManager.for__6(nodes);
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
				hierarchyManager.for__6(nodes);
				GraphUtil.enableUndoManager(graphView, hierarchyManager, undoManager);
				if(undoManager.canUndo()) {
					undoManager.undo();
				}
				return;
			}
			undoManager.addEdit(new GroupingEdit());
			//figure out GroupNode position and size.
			y.view.hierarchy.i gRealizer = (y.view.hierarchy.i) graphView.m(parent);
			// Auto bounds are turned off while the parent rectangle is grown to enclose every
			// descendant, and turned back on afterwards. Otherwise the realizer would recompute
			// its own bounds while they are being set.
			gRealizer.setAutoBoundsEnabled(false);
			Rectangle2D.Double parentRect = new Rectangle2D.Double(gRealizer.do_(), gRealizer.a(), gRealizer.if_(), gRealizer.for_());
			gRealizer.D();
			gRealizer.O();
			BoundsCollector collector = new BoundsCollector(parentRect);
			GraphUtil.traverse(graphView, hierarchyManager, hierarchyManager.do__4(parent), collector, true);
			//resize
			gRealizer.try__2(parentRect.getX());
			gRealizer.int__3(parentRect.getY());
			gRealizer.new__4(parentRect.getWidth());
			gRealizer.for__4(parentRect.getHeight());
			gRealizer.setAutoBoundsEnabled(true);
			graphView.aA();
		}
		else if(e.int_() == 1) {
			y.view.hierarchy.a_2 hierarchyManager = InohApp.getApp().getHierarchyManager();
			y.view.f graphView = view.getGraphView();
			GraphUtil.lineBreakLabelRecursive(graphView, hierarchyManager);
			graphView.aA();
		}
	}

	/**
	 * Maps event codes to names for diagnostics. Code 9 and anything above 11 give "unknown".
	 */
	private String eventName(y.view.hierarchy.d e) {
		switch(e.int_()) {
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

	/**
	 * The tool selection and configurator are looked up lazily, on first use, from the
	 * application.
	 */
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
	protected JToggleButton getActiveButton() { ensureToolSelection(); return toolSelection.getActiveButton(); }
	protected String getActiveToolName() { ensureToolSelection(); return toolSelection.getActiveToolName(); }
	protected void resetTool() { ensureToolSelection(); toolSelection.reset(); }
	protected boolean isSelectionButton(JToggleButton button) { ensureToolSelection(); return toolSelection.isSelectionButton(button); }
	protected boolean isCreateButton(JToggleButton button) { ensureToolSelection(); return toolSelection.isCreateButton(button); }
	protected boolean isGroupingButton(JToggleButton button) { ensureToolSelection(); return toolSelection.isGroupingButton(button); }
	protected boolean isButtonSelected(JToggleButton button) { ensureToolSelection(); return toolSelection.isButtonSelected(button); }

	protected void refreshConfig() {
		DocumentHolder document = view.getDocumentHolder();
		if(document != null) {
			document.setDirty(true);
		}
	}

	public void int__2(double posX, double posY) {
		a8();
		boolean selected = isSelectionButton(getActiveButton());
		l(selected);
		r(isButtonSelected(getActiveButton()));
		hoveredNode = null;
		// Undo recording is paused here while a group node is being created. char__2 re-enables it
		// around the grouping steps and leaves it enabled at the end.
		if(selected && isGroupingButton(getActiveButton())) {
			y.view.f graphView = view.getGraphView();
			y.view.hierarchy.a_2 hierarchyManager = InohApp.getApp().getHierarchyManager();
			UndoManager undoManager = InohApp.getApp().getUndoManager();
			graphView.S();
			GraphUtil.disableUndoManager(graphView, hierarchyManager, undoManager);
		}
		super.int__2(posX, posY);
	}

	public void f(double posX, double posY) {
		boolean refresh = false;
		y.view.f graphView = view.getGraphView();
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
		super.f(posX, posY);
	}

	public void byte__2(double posX, double posY) {
		super.byte__2(posX, posY);
		if(isSelectionButton(getActiveButton())) {
			// A click on a group or folder node prepares to nest the new node inside it. Folders
			// are opened first, and the child type is checked against the configurator before
			// anything is created.
			hoveredNode = j(posX, posY).do_();
			if(hoveredNode != null) {
				y.view.f graphView = view.getGraphView();
				y.view.hierarchy.a_2 hierarchyManager = InohApp.getApp().getHierarchyManager();
				if(hierarchyManager.d(hoveredNode) || hierarchyManager.if__6(hoveredNode)) {
					String typeOfHovered = GraphUtil.getType(graphView, hoveredNode);
					String activeTool = getActiveToolName();
					ensureConfigurator();
					ArrayList children = new ArrayList();
					children.add(activeTool);
					if(!configurator.isValidChildren(typeOfHovered, children)) {
						InohUtil.errorMessage(activeTool + " is invalid child of '" + typeOfHovered + "'");
					}
					else {
						if(hierarchyManager.if__6(hoveredNode)) {
							hierarchyManager.try_(hoveredNode);
						}
						y.a.x newNode = graphView.if__11(if__7(posX), do_(posY));
						dragging = true;
						char__2(newNode);
					}
				}
			}
		}
		// With a creation tool active, releasing the button finishes the edge being created and
		// resets the tool.
		if(view.getGraphView().ap() && isButtonSelected(getActiveButton())) {
			EdgeCreationMode handler = (EdgeCreationMode) aM();
			if(handler != null) {
				handler.finishCreation();
			}
			resetTool();
		}
	}

	/**
	 * Deliberately left empty so that the base class's handling of a new node does not run.
	 */
	protected void byte__3(y.a.x newNode) {
	}

	protected void char__2(y.a.x newNode) {
		super.char__2(newNode);
		String nodeType = getActiveToolName();
		if(nodeType == null) {
			resetTool();
			return;
		}
		// A grouping tool replaces the plain node with a new group node. Only that creation is
		// recorded for undo, after which recording is disabled again while the realizer is
		// configured.
		boolean isGroupNode = isGroupingButton(getActiveButton());
		y.view.hierarchy.a_2 hierarchyManager = InohApp.getApp().getHierarchyManager();
		y.view.f graphView = view.getGraphView();
		y.view.a5 realizer = graphView.m(newNode);
		double centerX = realizer.char_();
		double centerY = realizer.else_();
		double width = realizer.if_();
		double height = realizer.for_();
		width = defaultNodeSize(nodeType, width, true);
		height = defaultNodeSize(nodeType, height, false);
		if(isGroupNode) {
			UndoManager undoManager = InohApp.getApp().getUndoManager();
			graphView.if_(newNode);
			GraphUtil.enableUndoManager(graphView, hierarchyManager, undoManager);
			newNode = hierarchyManager.goto__2(graphView);
			GraphUtil.disableUndoManager(graphView, hierarchyManager, undoManager);
			if(!GraphUtil.createGroupNodeRealizer(graphView, hierarchyManager, newNode, nodeType, centerX, centerY, width, height)) {
				InohUtil.errorMessage("Can't create GroupNodeRealizer");
			}
			GraphUtil.enableUndoManager(graphView, hierarchyManager, undoManager);
			graphView.D();
			undoManager.addEdit(new EmptyGraphListener());
		}
		else {
			if(!GraphUtil.createNodeRealizer(graphView, newNode, nodeType, "", centerX, centerY, width, height)) {
				InohUtil.errorMessage("Can't create NodeRealizer");
			}
		}
		graphView.am();
		graphView.a(newNode, true);
		PropertyFrame propertyFrame = InohApp.getApp().getMainFrame().getPropertyFrame();
		if(propertyFrame != null) { propertyFrame.refreshProperties(true); }
		graphView.aA();
		resetTool();
		refreshConfig();
		// Only a node created by clicking on a group-capable node gets moved into that node.
		// hoveredNode is cleared so the next creation does not reuse it.
		if(dragging && hoveredNode != null) {
			hierarchyManager.int__4(new y.a.w(newNode), hoveredNode);
			hoveredNode = null; //reset
		}
	}

	protected String case__4(y.a.x node) {
		return GraphUtil.getDisplayName(view.getGraphView(), node);
	}

	protected String new__3(y.a.i edge) {
		y.view.f graphView = view.getGraphView();
		y.a.x sourceNode = (y.a.x) graphView.try_(edge);
		y.a.x targetNode = (y.a.x) graphView.case_(edge);
		String sourceLid = GraphUtil.getLID(graphView, sourceNode);
		String targetLid = GraphUtil.getLID(graphView, targetNode);
		return "<html>Source= " + sourceLid + "<br />Target= " + targetLid + "</html>";
	}

	/**
	 * Every type and direction currently gets 32, whatever the original size is.
	 */
	private double defaultNodeSize(String type, double original, boolean xDirection) {
		double defaultSize = 32;
		return defaultSize;
	}
}
