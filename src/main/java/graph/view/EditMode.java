package graph.view;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import y.slotmap.Edge;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;

/**
 * A basic view edit InteractiveMouseHandler for graph views. View edit modes control the editing
 * operations allowed to the user, including the creation, selection and moving of graph
 * elements: nodes, edges, bends, node and edge labels.
 *
 * @see GraphView
 */
public class EditMode extends InteractiveMouseHandler
{

	/** hit info of the last press */
	private HitInfo hitInfo;
	/** whether the mouse has been dragged since the last press */
	private boolean dragIgnored;
	/**
	 * True when the last press came through onLeftPress. Set in prepareHit.
	 */
	private boolean inSpace;
	/**
	 * One of the HIT_ constants, set by prepareHit and read by the release and drag handlers.
	 */
	private int hitKind;
	/**
	 * hit element on press event (tested on drag)
	 */
	protected Node hitEdge;
	/**
	 * These values are only switch keys. Hit priority is fixed by the order of tests in
	 * prepareHit.
	 */
	static final int HIT_CANVAS = 0;           //hit empty canvas		
	static final int HIT_NODE = 1;             //hit node
	static final int HIT_SELECTED_NODE = 2;
	static final int HIT_BEND = 3;             //hit bend
	static final int HIT_SELECTED_BEND = 4;
	static final int HIT_EDGE = 5;             //hit edge
	static final int HIT_SELECTED_EDGE = 6;
	static final int HIT_LABEL = 7;            //hit node label
	static final int HIT_EDGE_LABEL = 8;       //hit edge label
	static final int HIT_SELECTED_ITEM = 9;    //hit a resize handle of a selected node
	static final int HIT_PORT = 10;            //hit a port symbol

	private double pressX4;
	private double pressY4;

	/** handler to delegate right presses to when node creation is disabled */
	protected InteractiveMouseHandler edgeMode;

	/** handler to delegate drags on the empty canvas to */
	protected InteractiveMouseHandler labelMode;

	/** handler to delegate drags starting on an unselected node to */
	protected InteractiveMouseHandler bendMode;

	/** handler to delegate interaction to when (re)sizing nodes */
	protected InteractiveMouseHandler nodeMode;

	/** handler to delegate moving the selection to */
	protected InteractiveMouseHandler creationMode;

	/** handler to delegate interaction to when moving labels */
	protected InteractiveMouseHandler portMode;

	/** handler to delegate interaction to when dragging ports */
	protected InteractiveMouseHandler rootMode;

	/** whether clicking the empty canvas creates a node */
	boolean allowMove = true;
	/** whether dragging an unselected node is handed to the bend mode */
	boolean allowResize = true;
	/** whether edge bends can be created/modified */
	boolean allowBends = true;
	/** whether selected elements can be dragged */
	boolean allowLabels = true;
	/** whether the resize handles of selected nodes are active */
	boolean allowSelect = true;
	/** whether new nodes can be created */
	boolean allowCreate = true;
	/** enable/disable node tooltips */
	boolean allowPopup = false;
	/** enable/disable edge tooltips */
	boolean allowTooltip = false;

	/**
	 * Creates a default view edit mode for graph views.
	 *
	 * @param view the graph view associated with this view edit mode
	 */
	public EditMode(ViewContext view)
	{
		super(view);
		setInfo("EDIT_MODE");
		// initModes runs inside the constructor. Overridden factory methods therefore run before
		// subclass fields are initialised.
		initModes();
	}

	/**
	 * Creates a default view edit mode for graph views, without an initial association to a graph
	 * view.
	 */
	public EditMode()
	{
		super();
		setInfo("EDIT_MODE");
		initModes();
	}

	/**
	 * Initializes the event dispatching handlers. The factory methods allow sub classes
	 * to override these handlers with more specialised handlers.
	 */
	private void initModes()
	{
		// fetch useful modes
		nodeMode = createNodeMode();
		labelMode = createLabelMode();
		bendMode = createBendMode();
		creationMode = createCreationMode();
		portMode = createPortMode();
		rootMode = createRootMode();
		edgeMode = createEdgeMode();
	}

	/**
	 * Factory method for a resizing mode. This mode will be invoked in order to allow the user to
	 * resize nodes.
	 *
	 * @return an edit mode for resizing node contents
	 */
	protected InteractiveMouseHandler createNodeMode()
	{
		return new NodeResizer();
	}

	/**
	 * Factory method for the mode invoked when the user drags a port.
	 *
	 * @return an edit mode for dragging ports
	 */
	protected InteractiveMouseHandler createRootMode()
	{
		return new MovePortMode();
	}

	/**
	 * Factory method for the mode invoked when the user drags a node or edge label.
	 *
	 * @return an edit mode for moving labels
	 */
	protected InteractiveMouseHandler createPortMode()
	{
		return new LabelMoveMode();
	}

	/**
	 * Factory method for the mode invoked when the user drags selected elements.
	 *
	 * @return an edit mode for moving the selection
	 */
	protected InteractiveMouseHandler createCreationMode()
	{
		return new EdgeEditorBase();
	}

	/**
	 * Factory method for the mode invoked when the user drags from an unselected node.
	 *
	 * @return an edge creation mode
	 */
	protected InteractiveMouseHandler createBendMode()
	{
		return new EdgeCreationMode();
	}

	/**
	 * Factory method for the mode invoked when the user drags on the empty canvas.
	 *
	 * @return a rectangle selection mode
	 */
	protected InteractiveMouseHandler createLabelMode()
	{
		return new RectangleSelectionMode();
	}

	/**
	 * Factory method for the mode invoked on right presses when node creation is disabled.
	 *
	 * @return <code>null</code> by default
	 */
	protected InteractiveMouseHandler createEdgeMode()
	{
		// With null, isCreateAllowed depends on allowCreate alone.
		return null;
	}

	/**
	 * Overridden to reset the cursor and repaint the view when activated.
	 */
	public void onEditingChanged(boolean activate)
	{
		super.onEditingChanged(activate);

		if (activate == true)
		{
			view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			view.repaint();
		}

	}

// A C C E S S O R   M E T H O D S  ///////////////////////////////////////////

	/**
	 * Sets whether clicking the empty canvas creates a node.
	 */
	public void setMoveAllowed(boolean allowMove)
	{
		this.allowMove = allowMove;
	}

	/**
	 * Sets whether dragging an unselected node is handed to the bend mode.
	 */
	public void setResizeAllowed(boolean allowResize)
	{
		this.allowResize = allowResize;
	}

	/**
	 * Sets whether the user can add bends to edges.
	 */
	public void setBendsAllowed(boolean allowBends)
	{
		this.allowBends = allowBends;

		// Only an EdgeCreationMode bend mode receives the flag. A different bend mode set later is
		// not updated.
		if (bendMode instanceof EdgeCreationMode)
		{
			((EdgeCreationMode) bendMode).setBendsAllowed(allowBends);
		}
	}

	/**
	 * Sets whether the user can drag selected elements.
	 */
	public void setLabelsAllowed(boolean allowLabels)
	{
		this.allowLabels = allowLabels;
	}

	/**
	 * Sets whether the user can interactively create new nodes.
	 */
	public void setCreateAllowed(boolean allowCreate)
	{
		this.allowCreate = allowCreate;
	}

	/**
	 * Sets whether the resize handles of selected nodes are active.
	 */
	public void setSelectAllowed(boolean allowSelect)
	{
		this.allowSelect = allowSelect;
	}

	/**
	 * @return true if clicking the empty canvas creates a node.
	 */
	public boolean isMoveAllowed()
	{
		return allowMove;
	}

	/**
	 * @return true if dragging an unselected node is handed to the bend mode.
	 */
	public boolean isResizeAllowed()
	{
		return allowResize;
	}

	/**
	 * @return true if adding/editing of bends is allowed.
	 */
	public boolean isBendAllowed()
	{
		return allowBends;
	}

	/**
	 * @return true if selected elements can be dragged.
	 */
	public boolean isLabelAllowed()
	{
		return allowLabels;
	}

	/**
	 * @return true if the creation of new nodes is allowed and no edge mode is set.
	 */
	public boolean isCreateAllowed()
	{
		// Setting any edge mode turns off node creation on right press, even while allowCreate is
		// true.
		return allowCreate && (edgeMode == null);
	}

	/**
	 * @return true if the resize handles of selected nodes are active.
	 */
	public boolean isSelectAllowed()
	{
		return allowSelect;
	}

	/**
	 * Sets whether to show a node's label as a tooltip.
	 */
	public void setPopupAllowed(boolean allowPopup)
	{
		this.allowPopup = allowPopup;
	}

	/**
	 * Returns true if hovering over a node shows the node's label as a tooltip.
	 */
	public boolean isPopupAllowed()
	{
		return allowPopup;
	}

	/**
	 * Sets whether to show an edge's first label as a tooltip.
	 */
	public void setTooltipAllowed(boolean allowTooltip)
	{
		this.allowTooltip = allowTooltip;
	}

	/**
	 * Returns true if hovering over an edge shows the edge's first label as a tooltip.
	 */
	public boolean isTooltipAllowed()
	{
		return allowTooltip;
	}

//================ MODES ===========================================

	/**
	 * Getter method for the edge mode.
	 *
	 * @return the edge mode
	 */
	public InteractiveMouseHandler getEdgeMode()
	{
		return edgeMode;
	}

	/**
	 * Setter method for the edge mode.
	 *
	 * @param edgeMode the new edge mode
	 */
	public void setEdgeMode(InteractiveMouseHandler edgeMode)
	{
		this.edgeMode = edgeMode;
	}

	/**
	 * Getter method for the creation mode.
	 *
	 * @return the creation mode
	 */
	public InteractiveMouseHandler getCreationMode()
	{
		return creationMode;
	}

	/**
	 * Setter method for the creation mode.
	 *
	 * @param creationMode the new creation mode
	 */
	public void setCreationMode(InteractiveMouseHandler creationMode)
	{
		this.creationMode = creationMode;
	}

	/**
	 * Getter method for the bend mode.
	 *
	 * @return the bend mode
	 */
	public InteractiveMouseHandler getBendMode()
	{
		return bendMode;
	}

	/**
	 * Setter method for the bend mode.
	 *
	 * @param bendMode the new bend mode
	 */
	public void setBendMode(InteractiveMouseHandler bendMode)
	{
		this.bendMode = bendMode;
	}

	/**
	 * Getter method for the label mode.
	 *
	 * @return the label mode
	 */
	public InteractiveMouseHandler getLabelMode()
	{
		return labelMode;
	}

	/**
	 * Setter method for the label mode.
	 *
	 * @param labelMode the new label mode
	 */
	public void setLabelMode(InteractiveMouseHandler labelMode)
	{
		this.labelMode = labelMode;
	}

//================ ACTION ===========================================

	/**
	 * Remembers the hit element and the mouse position.
	 */
	public void onPress(double x, double y)
	{
		prepareHit(x, y, false);
	}

	/**
	 * Performs canvas pressLeft actions. <p> This method remembers the hit item and cursor position.
	 * </p>
	 */
	public void onLeftPress(double x, double y)
	{
		prepareHit(x, y, true);
	}

	/**
	 * A release after any drag does nothing here, because the first drag sets dragIgnored. Label,
	 * handle and port hits fall through to default.
	 */
	public void onLeftRelease(double x, double y)
	{
		Graph2D view = getModel();

		if (!dragIgnored)
		{
			switch (hitKind)
			{
				case HIT_CANVAS:
					clickNode(view, x, y, false);
					break;

				case HIT_NODE:
					// as for a drag, a click on a node that isDragging rejects reaches what lies below
					if (!isDragging(pressEvent, releaseEvent)) clickNode(view, x, y, false);
					else toggleEdgeSelection(view, getHitNode().firstNode(), false, x, y, false);
					break;

				case HIT_SELECTED_NODE:
					if (!isSelectedNodeHit(pressEvent, releaseEvent)) clickNode(view, x, y, false);
					else toggleEdgeSelection(view, getHitNode().firstNode(), true, x, y, false);
					break;

				case HIT_BEND:
					toggleNodeSelection(view, getHitNode().firstBend(), false, x, y, false);
					break;

				case HIT_SELECTED_BEND:
					toggleNodeSelection(view, getHitNode().firstBend(), true, x, y, false);
					break;

				case HIT_EDGE:
					toggleLabelSelection(view, getHitNode().firstEdge(), false, x, y, false);
					break;

				case HIT_SELECTED_EDGE:
					toggleLabelSelection(view, getHitNode().firstEdge(), true, x, y, false);
					break;

				default:
					break;

			}
		}
	}

	/**
	 * Same dispatch as onLeftRelease but with withControl set, so clicks toggle selection instead
	 * of replacing it. A canvas click creates no node.
	 */
	public void onModifiedLeftRelease(double x, double y)
	{
		Graph2D view = getModel();

		if (!dragIgnored)
		{
			switch (hitKind)
			{
				case HIT_CANVAS:
					clickNode(view, x, y, true);
					break;

				case HIT_NODE:
					// as for a drag, a click on a node that isDragging rejects reaches what lies below
					if (!isDragging(pressEvent, releaseEvent)) clickNode(view, x, y, true);
					else toggleEdgeSelection(view, getHitNode().firstNode(), false, x, y, true);
					break;

				case HIT_SELECTED_NODE:
					if (!isSelectedNodeHit(pressEvent, releaseEvent)) clickNode(view, x, y, true);
					else toggleEdgeSelection(view, getHitNode().firstNode(), true, x, y, true);
					break;

				case HIT_BEND:
					toggleNodeSelection(view, getHitNode().firstBend(), false, x, y, true);
					break;

				case HIT_SELECTED_BEND:
					toggleNodeSelection(view, getHitNode().firstBend(), true, x, y, true);
					break;

				case HIT_EDGE:
					toggleLabelSelection(view, getHitNode().firstEdge(), false, x, y, true);
					break;

				case HIT_SELECTED_EDGE:
					toggleLabelSelection(view, getHitNode().firstEdge(), true, x, y, true);
					break;

				default:
					break;

			}
		}
	}

	/**
	 * Delegates a right press to a node creation mode, or to the edge mode if node creation is
	 * not allowed.
	 */
	public void onRightPress(double x, double y)
	{
		if (isCreateAllowed())
		{
			// A new NavigationMode is made for every right press.
			delegateTo(new NavigationMode(), pressEvent, null);
		}
		else
		{
			InteractiveMouseHandler h = getEdgeMode();

			if (h != null)
			{
				delegateTo(h, pressEvent, null);
			}
		}
	}

	/**
	 * Dispatches the drag event to various sub modes. <p>The sub modes are identified by the hitKind
	 * variable previously set on press. </p>
	 *
	 * @see #onLeftPress
	 */
	public void onLeftDrag(double x, double y)
	{
		Graph2D view = getModel();
		// The hit result is not used here. Dispatch goes by the hitKind recorded on press.
		hitTest(x, y);

		// firstDrag is true only for the first drag after a press. Branches guarded by it set up
		// selection or edits once per gesture.
		boolean firstDrag = !dragIgnored;
		dragIgnored = true;

		switch (hitKind)
		{
			case HIT_CANVAS:
				delegateTo(getLabelMode(), pressEvent, dragEvent);
				break;

			case HIT_NODE:
				Node n = hitEdge;

				if (!isDragging(pressEvent, dragEvent))
				{
					// When isDragging is false the drag is treated like a drag on empty canvas.
					delegateTo(getLabelMode(), pressEvent, dragEvent);
				}
				else if (isResizeAllowed())
				{
					delegateTo(getBendMode(), pressEvent, dragEvent);
				}
				else if (!isResizeAllowed() && firstDrag)
				{
					// Starts an edit and selects the node's edges before the selection is handed
					// on to be moved.
					view.unselectAll();
					SelectionUtils.selectNode(view, hitInfo.firstNode());
					if (isLabelAllowed())
						delegateTo(creationMode, pressEvent, dragEvent);
				}
				break;

			case HIT_SELECTED_NODE:
				if (firstDrag && !view.isSelectionEmpty())
				{
					if (isLabelAllowed())
						delegateTo(creationMode, pressEvent, dragEvent);

				}
				break;

			case HIT_BEND:
				if (firstDrag)
				{
					// The selection is replaced by just this bend, so only the bend moves.
					view.unselectAll();
					hitInfo.firstBend().setSelected(true);
					if (isLabelAllowed())
						delegateTo(creationMode, pressEvent, dragEvent);
				}
				break;

			case HIT_SELECTED_BEND:
				if (firstDrag && !view.isSelectionEmpty())
				{
					if (isLabelAllowed())
						delegateTo(creationMode, pressEvent, dragEvent);
				}
				break;

			case HIT_EDGE:
			case HIT_SELECTED_EDGE:
				if (firstDrag)
				{
					if (allowBends)
					{
						view.unselectAll();
						view.updateViews();

						Edge e = hitInfo.firstEdge();
						EdgeList ec = new EdgeList(e);
						view.backupRealizers(ec.edges());

						// The bend is created at the press point, not the current point. If
						// newBend returns null, nothing is delegated.
						Bend b = view.getRealizer(e).newBend(pressX4, pressY4);

						if (b != null)
						{
							b.setSelected(true);
							if (isLabelAllowed())
							{
								delegateTo(creationMode, pressEvent, dragEvent);
							}
						}
					}
				}
				break;

			case HIT_LABEL:
				// Delegation to the label mover happens once, inside a fresh edit.
				if (firstDrag)
				{
					view.unselectAll();
					delegateTo(portMode, pressEvent, dragEvent);
				}
				break;

			case HIT_EDGE_LABEL:
				if (firstDrag)
				{
					view.unselectAll();
					delegateTo(portMode, pressEvent, dragEvent);
				}
				break;

			// Resize and port drags are delegated on every drag event, not only the first.
			case HIT_SELECTED_ITEM:
				delegateTo(nodeMode, pressEvent, dragEvent);
				break;

			case HIT_PORT:
				delegateTo(rootMode, pressEvent, dragEvent);
				break;

			default:
				break;
		}
	}

	/**
	 * Updates the tooltip and the cursor for the element under the mouse.
	 */
	public void onMove(double x, double y)
	{
		HitInfo hit;
		Graph2D view = getModel();

		hit = hitTest(x, y);

		// One cursor serves both loops below. It is rewound before the second.
		NodeCursor cursor = view.selectedNodes();

		String s = null;

		if (hit.firstNode() != null)
		{
			if (isPopupAllowed())
			{
				s = labelText(hit.firstNode());
			}
		}
		else if (hit.firstEdge() != null)
		{
			if (isTooltipAllowed())
			{
				s = edgeLabelText(hit.firstEdge());
			}
		}

		// Empty text is treated like no text.
		if ((s != null) && (s.length() < 1))
		{
			s = null;
		}

		this.view.setToolTipText(s);

		// Cursor priority: move over a selected node (only while creation is allowed), hand over
		// an edge when bends are allowed, resize over a selected node's handle, otherwise default.
		if (isCreateAllowed())
		{
			// Hovering over a selected node shows the move cursor.
			while (cursor.ok())
			{
				Node node = cursor.node();

				if (view.getRealizer(node).containsPoint(x, y))
				{
					this.view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
					return;
				}
				else
				{
					cursor.next();
				}
			}
		}

		// Mouse hovers over edges. Invite the user to create a bend.

		if (isBendAllowed() && (hit.firstEdge() != null))
		{
			this.view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			return;
		}

		// Check whether the node's selection handle boxes are hit and change
		// cursors accordingly.

		if (isSelectAllowed())
		{
			cursor.toFirst();

			while (cursor.ok())
			{
				AbstractNodeView nv = view.getRealizer((Node) cursor.current());

				// Any hit position other than 8 selects the matching resize cursor.
				if (nv.getHitPosition(x, y) != 8)
				{
					this.view.setCursor(NodeResizer.cursorFor(nv.getHitPosition(x, y)));
					return;
				}
				else
				{
					cursor.next();
				}
			}
		}

		// we have nothing to see here
		this.view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Evaluate pressed mouse button state for handled item
	 */
	private void prepareHit(double x, double y, boolean onBackground)
	{
		// Hit priority: handles of selected nodes, then ports, nodes, bends, edges, node labels,
		// edge labels, and finally canvas. A handle wins even over a node lying above it.
		hitInfo = hitTest(x, y);
		dragIgnored = false;
		inSpace = onBackground;

		pressX4 = x;
		pressY4 = y;

		Graph2D view = getModel();
		NodeCursor nc;

		if (isSelectAllowed())
		{
			for (nc = view.nodes(); nc.ok(); nc.next())
			{
				AbstractNodeView nv = view.getRealizer(nc.node());

				if (nv.isSelected() && (nv.getHitPosition(x, y) != 8))
				{
					hitKind = HIT_SELECTED_ITEM;

					return;
				}
			}
		}

		// port?

		if (hitInfo.firstPort() != null)
		{
			hitKind = HIT_PORT;

			return;
		}

		// hit a node?

		hitEdge = hitInfo.firstNode();

		if (hitEdge != null)
		{
			if (view.isSelected(hitEdge))
			{
				hitKind = HIT_SELECTED_NODE;
			}
			else
			{
				hitKind = HIT_NODE;
			}

			return;
		}

		// hit a bend?

		Bend b = hitInfo.firstBend();

		if (b != null)
		{
			if (b.isSelected())
			{
				hitKind = HIT_SELECTED_BEND;
			}
			else
			{
				hitKind = HIT_BEND;
			}

			return;
		}

		// hit an edge?

		Edge e = hitInfo.firstEdge();

		if (e != null)
		{
			if (view.isSelected(e))
			{
				hitKind = HIT_SELECTED_EDGE;
			}
			else
			{
				hitKind = HIT_EDGE;
			}

			return;
		}

		if (hitInfo.firstNodeLabel() != null)
		{
			hitKind = HIT_LABEL;

			return;
		}

		if (hitInfo.firstEdgeLabel() != null)
		{
			hitKind = HIT_EDGE_LABEL;

			return;
		}

		// hit canvas

		hitKind = HIT_CANVAS;
	}

	/**
	 * Overrideable selection action
	 */
	protected void toggleEdgeSelection(Graph2D view, Node node, boolean selected, double x, double y, boolean withControl)
	{

		// clicked into a node
		if (withControl)
		{
			// With control held, a selected node's edges are deselected. An unselected node's
			// edges are added to the selection.
			if (selected)
			{
				SelectionUtils.deselectNode(view, getHitNode().firstNode());
			}
			else
			{
				SelectionUtils.selectNode(view, getHitNode().firstNode());
			}

			view.updateViews();
		}
		else
		{
			// The hook runs on every plain click. Selection changes only when the node was
			// unselected.
			onNodeSelected(node);
			if (!selected)
			{
				view.unselectAll();
				SelectionUtils.selectNode(view, node);
				view.updateViews();
			}
		}
	}

	/**
	 * Overrideable bend selection action
	 */
	protected void toggleNodeSelection(Graph2D view, Bend node, boolean selected, double x, double y, boolean withControl)
	{

		// clicked on a bend
		if (withControl)
		{
			if (selected)
			{
				node.setSelected(false);
			}
			else
			{
				// While the selection state is active, control-clicking an unselected bend toggles
				// its whole edge instead.
				if (!view.isSelectionEmpty())
				{
					view.setSelected(node.getEdge(), !view.isSelected(node.getEdge()));
				}
				else
				{
					node.setSelected(true);
				}
			}

			view.updateViews();
		}
		else
		{
			if (!selected)
			{
				view.unselectAll();
				node.setSelected(true);
				view.updateViews();
			}
		}
	}

	/**
	 * Overrideable edge selection action
	 */
	protected void toggleLabelSelection(Graph2D view, Edge node, boolean selected, double x, double y, boolean withControl)
	{

		// clicked on an edge
		if (withControl)
		{
			if (selected)
			{
				view.setSelected(node, false);
			}
			else
			{
				boolean nodeSel = view.selectedNodes().ok();
				boolean edgeSel = view.selectedEdges().ok();

				// With nothing selected, the edge itself is selected. Otherwise its bends are
				// toggled as a group. For example, with 2 of 3 bends selected, all 3 become
				// selected. An edge without bends is left unchanged.
				if (!(nodeSel || edgeSel))
				{
					view.setSelected(getHitNode().firstEdge(), true);
				}
				else
				{
					EdgeRealizer er = view.getRealizer(node);

					if (er.getBendCount() > 0)
					{
						int selCount = 0;

						for (BendCursor bi = er.bendCursor(); bi.ok(); bi.next())
						{
							if (bi.bend().isSelected())
							{
								selCount += 1;
							}
						}

						if (selCount == er.getBendCount())
						{
							for (BendCursor bi = er.bendCursor(); bi.ok(); bi.next())
							{
								bi.bend().setSelected(false);
							}
						}
						else
						{
							for (BendCursor bi = er.bendCursor(); bi.ok(); bi.next())
							{
								bi.bend().setSelected(true);
							}
						}
					}
				}
			}

			view.updateViews();
		}
		else
		{
			if (!selected)
			{
				view.unselectAll();
				view.setSelected(node, true);
				view.updateViews();
			}
		}
	}

	/**
	 * Clicking into the empty canvas creates a new node at the mouse position if
	 * <code>isMoveAllowed()</code> is enabled. <p> This method is called on releasing the mouse
	 * button and does nothing for modified releases. It can be overriden by sub classes to create
	 * nodes of different types. </p>
	 *
	 * @param x mouse x coordinate
	 * @param y mouse y coordinate
	 */
	protected void clickNode(Graph2D view, double x, double y, boolean withMiddleButton)
	{
		// Modified releases never create a node.
		if (!withMiddleButton)
		{
			if (view.isSelectionEmpty() && isMoveAllowed())
			{
				Node n = createNodeAt(view, x, y);

				// An override may return null, and then onNodeClicked is skipped.
				if (n != null)
				{
					view.updateViews();
					onNodeClicked(n);
				}
			}
			else
			{
				view.unselectAll();
				view.updateViews();
			}
		}
	}

	/**
	 * Create a new node at the current given mouse position
	 */
	protected Node createNodeAt(Graph2D view, double x, double y)
	{
		// x and y are snapped by different helpers.
		Node node = view.createNode(snapToGrid(x), snapToGridRounded(y));

		// create label for the node
		if (view.getLabelText(node).equals(""))
		{
			// Unlabelled nodes are named by the node count at this point.
			view.setLabelText(node, "" + view.nodeCount());
		}

		view.updateViews();

		return node;
	}

	/** Returns a textual description of the associated node. */
	protected String labelText(Node node)
	{
		return getModel().getLabelText(node);
	}

	/** Returns a textual description of the associated edge. */
	protected String edgeLabelText(Edge edge)
	{
		EdgeRealizer re = getModel().getRealizer(edge);

		// Only the first label is used. Null when the edge has none.
		if (re.getLabelCount() > 0)
		{
			return re.getLabel(0).getText();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Called when a node has been created by clicking into the canvas.
	 */
	protected void onNodeClicked(Node node)
	{
	}

	/**
	 * Called when a node has been clicked without modifier.
	 */
	protected void onNodeSelected(Node node)
	{
	}

	/**
	 * Getter method for the port mode.
	 *
	 * @return the port mode
	 */
	public InteractiveMouseHandler getPortMode()
	{
		return portMode;
	}

	/**
	 * Setter method for the port mode.
	 *
	 * @param portMode a <code>InteractiveMouseHandler</code> value
	 */
	public void setPortMode(InteractiveMouseHandler portMode)
	{
		this.portMode = portMode;
	}

	/**
	 * Getter method for the root mode.
	 *
	 * @return the root mode
	 */
	public InteractiveMouseHandler getRootMode()
	{
		return rootMode;
	}

	/**
	 * Setter method for the root mode.
	 *
	 * @param rootMode a <code>InteractiveMouseHandler</code> value
	 */
	public void setRootMode(InteractiveMouseHandler rootMode)
	{
		this.rootMode = rootMode;
	}

	/**
	 * Getter method for the node mode.
	 *
	 * @return the node mode
	 */
	public InteractiveMouseHandler getNodeMode()
	{
		return nodeMode;
	}

	/**
	 * Setter method for the node mode.
	 *
	 * @param nodeMode a <code>InteractiveMouseHandler</code> value
	 */
	public void setNodeMode(InteractiveMouseHandler nodeMode)
	{
		this.nodeMode = nodeMode;
	}

	/**
	 * Test method for dragging. This is  enabled if the source node of a dragging operation is not
	 * selected in the model.
	 *
	 * @return a boolean value for the drag action indicator.
	 */
	protected boolean isDragging(MouseEvent press, MouseEvent drag)
	{
		// False when no node was hit or there is no press event. Otherwise true only while the hit
		// node is unselected.
		return (hitEdge != null) && (press != null) ? !getModel().isSelected(hitEdge) : false;
	}

	/**
	 * Whether a click on the selected hit node counts as a hit on it; when not, the click reaches
	 * what lies below. Always true here.
	 */
	protected boolean isSelectedNodeHit(MouseEvent press, MouseEvent release)
	{
		return true;
	}
}                                //EOC
