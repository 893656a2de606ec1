/*
 * Owns one canvas's graph view and wires it to a hierarchy manager, an undo manager and a grouping
 * edit mode, then performs diagram operations on whichever graph the view currently shows. The
 * constructor's wiring order matters, because the undo manager is built from the hierarchy manager
 * and both are registered on the same graph. Edit-state events feed a two-entry selection history
 * and refresh the main frame's action states, while mouse wheel events zoom or scroll. Node
 * creation, ungrouping and label relayout each wrap their graph changes between firePreEvent and
 * firePostEvent, then reselect and repaint.
 */
package org.weldavex.client;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import graph.view.ArrowType;

import org.weldavex.client.action.ChangeEdgeTypeAction2;
import org.weldavex.client.action.ChangeNodeTypeAction;

/**
 *  Provides an interface to the current active graph and implements
 *  diagram and view manipulation functions.
 */
public abstract class GraphViewController implements graph.view.EditStateListener,
MouseWheelListener {

  protected EditorView canvas;
  protected graph.view.Graph2DView graphView;
  protected graph.view.hierarchy.HierarchyManager hierarchyManager;
  /**
   * Undo manager registered on the graph as listener and backup realizers handler, and on the
   * hierarchy manager as listener.
   */
  protected UndoManager controller;
  protected GroupingEditMode interaction;
  /**
   * Holds up to two selected nodes in selection order, fed only by stateChanged.
   */
  protected SelectionHistory selection = new SelectionHistory();

  protected graph.view.Graph2D graph;
  protected graph.view.hierarchy.GroupNodeRealizer.StateChangeListener nodeStyle;
  protected graph.view.hierarchy.HierarchyPropertyListener hierarchyRealizer;

  /**
   * Builds a fresh Graph2DView and installs the navigation key bindings, copied from
   * GraphNavigationActions, for the focused canvas component. Listeners are then hooked onto the
   * view's Graph2D. The edit mode and the click listener are added as view modes last, after the
   * graph and undo wiring exist.
   */
  protected GraphViewController(EditorView canvas) {
    this.canvas = canvas;
    graphView = new graph.view.Graph2DView();
    graph.view.GraphNavigationActions  ngrgNav = new graph.view.GraphNavigationActions(graphView);
    ActionMap  ngrgActionMap = ngrgNav.copyActionMap();
    InputMap  ngrgInputMap = ngrgNav.buildInputMap(ngrgActionMap);
    JComponent  ngrgViewComp = graphView.getCanvasComponent();
    ngrgViewComp.setActionMap(ngrgActionMap);
    ngrgViewComp.setInputMap(
    				       JComponent.WHEN_FOCUSED,
    				       ngrgInputMap);
    // Delete pressed while the canvas has focus is routed to the main frame's editDelete.
    ngrgViewComp.registerKeyboardAction(
    				      new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    					  InohApp.getApp().getMainFrame()
    					    .editDelete();
    					}
    				      },
    				      KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
    				      JComponent.WHEN_FOCUSED);
    graph = graphView.getGraph2D();
    // Attaches an attribute holder to the top graph. focusNode later shares it with inner graphs
    // through setSameInohAttrHolder.
    GraphUtil.attachNewInohAttrHolder(graph);
    graph.getDefaultEdgeRealizer().setTargetArrow(ArrowType.STANDARD);

    hierarchyManager = new graph.view.hierarchy.HierarchyManager(graph);
    hierarchyManager.addListener(new graph.view.hierarchy.GroupNodeRealizer.StateChangeListener());
    graph.addGraph2DListener(new graph.view.hierarchy.HierarchyPropertyListener());

    graph.addEditStateListener(this);

    this.canvas.addMouseWheelListener(this);
    // The undo manager needs the hierarchy manager, so it is created only after it. Its host is
    // the graph view.
    controller = new UndoManager(hierarchyManager);
    graph.addGraphListener((y.slotmap.ChangeListener2)controller);
    graph.setBackupRealizersHandler((graph.view.Graph2D.BackupRealizersHandler)controller);
    hierarchyManager.addListener(controller);
    controller.setHost(graphView);

    //setup for Grouping
    interaction = new GroupingEditMode(this.canvas, graphView, hierarchyManager);
    interaction.setPopupAllowed(true);
    interaction.setTooltipAllowed(true);
    graphView.addViewMode(interaction);
    // The edit mode is handed the ContextMenuFactory, whose popup builders all go through
    // populateMenu.
    interaction.setEdgeMode(new ContextMenuFactory());

    // 選択変更リスナー
    graphView.addViewMode(new SelectionClickListener());
  }

  public graph.view.hierarchy.HierarchyManager getHierarchyManager(){
    return hierarchyManager;
  }

  public graph.view.Graph2DView getGraphView() {
    return this.graphView;
  }

  /**
   * Returns the graph the view currently shows. enterInnerGraph and focusNode swap this graph, so
   * it can differ from the graph field set at construction.
   */
  public graph.view.Graph2D getGraph() {
    return (getGraphView() != null) ? getGraphView().getGraph2D() : null;
  }

  /**
   * Resolves the top of the hierarchy, starting from the displayed graph.
   */
  public graph.view.Graph2D getRootGraph() {
	return GraphUtil.getRootGraph2D(getGraph(), getHierarchyManager());
	}


  public UndoManager getController() {
    return this.controller;
  }

  public GroupingEditMode getInteraction() {
    return this.interaction;
  }

  public EdgeCreationMode getInteractionState() {
    return this.getInteraction().getHierarchyHelper();
  }

  protected void updateActionState2() {
      InohApp.getApp().getMainFrame().updateActionState();
  }

  // マウスホイールを使ったズーム・スクロール操作
  public void mouseWheelMoved(MouseWheelEvent e) {
    // Only unit scrolling is handled. Block scroll events return at once.
    if ( e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL ) return;
    // A rotation of zero or more, meaning the wheel is turned toward the user, counts as plus. A
    // negative rotation counts as minus.
    boolean _plus = (e.getWheelRotation() >= 0);
    boolean _ctrl = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)  == MouseEvent.CTRL_DOWN_MASK;
    boolean _shift = (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK)  == MouseEvent.SHIFT_DOWN_MASK;

    // With Ctrl held, the wheel zooms through the main frame actions: plus zooms in, minus zooms
    // out.
    if ( _ctrl ) {
      InohFrame mf = InohApp.getApp().getMainFrame();
      if ( _plus ) mf.m_actViewZoomIn.perform();
      else mf.m_actViewZoomOut.perform();
    } else {
      // With Shift held, the view scrolls horizontally by 10 units from the world rectangle's x.
      // For example, x 200 with plus moves the view point to 210. Nothing happens when the world
      // and view widths are equal.
      if ( _shift ) {
        Rectangle vRect = getGraphView().getWorldRect().getBounds();
        Rectangle rgn = getGraphView().getViewRect();
        if ( vRect.width != rgn.width ) {
          int _x = ( _plus ? (vRect.x + 10) : (vRect.x - 10) );
          getGraphView().setViewPoint(_x,vRect.y);
          getGraphView().updateView();
        }
      } else {
        // With no modifier, the same 10-unit step is applied vertically. It is skipped when the
        // heights are equal.
        Rectangle vRect = getGraphView().getWorldRect().getBounds();
        Rectangle rgn = getGraphView().getViewRect();
        if ( vRect.height != rgn.height ) {
          int _y = ( _plus ? (vRect.y + 10) : (vRect.y - 10) );
          getGraphView().setViewPoint(vRect.x,_y);
          getGraphView().updateView();
        }
      }
    }
  }

  /**
   * Runs for each edit-state hit event. It records the node selection change first, then has the
   * main frame recompute which actions are enabled.
   */
  public void stateChanged( graph.view.HitEvent e )
  {
    updateSelection( e );
    updateActionState2();
  }

  /**
   * Updates cached selection list.
   * @param eventSource the source that sent the state changed event.
   */
  private void updateSelection( graph.view.HitEvent eventSource ) {
    // Only node hits touch the history, and edges and other items are ignored. A node is added
    // when it is now selected and removed when it is not.
    Object item = eventSource.getItem();
    graph.view.Graph2D view = eventSource.getView();
    if( eventSource.isNode() ) {
      y.slotmap.Node node = (y.slotmap.Node)item;
      if( view.isSelected(node) ) {
        selection.add( node );
      } else {
        selection.remove( node );
      }
    }
  }

  public y.slotmap.Node[] getSelectedNodes() {
    return selection.toArray();
  }

  /** 親グラフへ移動
   */
  public void enterInnerGraph() {
    graph.view.Graph2D inner = getGraph();
    if ( !getHierarchyManager().isRootGraph(inner) ) {
      graph.view.Graph2D outer = (graph.view.Graph2D)getHierarchyManager().getParentGraph(inner);
      getGraphView().setGraph2D(outer);
      y.slotmap.Node groupNode = getHierarchyManager().getRootNodeOf(inner);
      getGraphView().setZoom(1.0);
      getGraphView().setCenter(outer.getCenterX(groupNode),outer.getCenterY(groupNode));
      getGraphView().updateView();
    }
  }

  /* 子グラフへ移動
   */
  public void focusNode( y.slotmap.Node groupNode ) {
    graph.view.Graph2D outer = getGraph();
    if ( getHierarchyManager().hasSubgraph(groupNode) ) {
      graph.view.Graph2D inner = (graph.view.Graph2D)getHierarchyManager().getGroupGraph(groupNode);
      GraphUtil.setSameInohAttrHolder(inner,outer);
      Rectangle innerRegion = inner.getBoundingBox();
      getGraphView().setGraph2D(inner);
      getGraphView().setCenter(
    		          innerRegion.x + innerRegion.width/2, 
    		          innerRegion.y + innerRegion.height/2);
      inner.updateViews();
    }
  }

  /**
   * Creates a new node in the active graph after checking that it may be
   * created there.  Without a selection the node is placed at the given
   * position (the view center when the position is NaN); otherwise the
   * new node is built from the selected nodes.
   */
  public boolean createNodeAt(double x, double y) {
    graph.view.Graph2D cgrg = getGraph();
    ToolSelection toolButtons = InohApp.getApp().getMainFrame().getToolSelectionManager();

    y.slotmap.NodeList2 selectedGroupNodes = new y.slotmap.NodeList2(cgrg.selectedNodes());
    String type2Create = toolButtons.getSelectedName();
    { //// CHECK: valid for 'create new object'
      // The selected tool type must accept the selected nodes as children. When the type name is
      // empty, creation is refused without a message.
      if( !GraphUtil.isValidChildren(cgrg, type2Create, selectedGroupNodes) ) {
        if( !InohUtil.isEmpty(type2Create) ) {
          InohUtil.errorMessage("There is(are) invalid object(s) as child of '"+type2Create+"'");
        }
        return false;
      }
    }
    { //// CHECK: valid for 'parent - child' relation
      // When the selected nodes share a parent, the configurator must accept the new type as a
      // child of that parent's type.
      y.slotmap.Node commonParent = getHierarchyManager().getCommonParent( selectedGroupNodes );
      if( commonParent != null ) {
        Configurator conf = InohApp.getApp().getConfigurator();
        String commonParentNodeType = GraphUtil.getType(cgrg, commonParent);
        String unitType = toolButtons.getSelectedName();
        ArrayList lst = new ArrayList();
        lst.add( unitType );
        if( !conf.isValidChildren(commonParentNodeType, lst) ) {
          if( !InohUtil.isEmpty(commonParentNodeType) ) {
            InohUtil.errorMessage(unitType+" is invalid child of '"+commonParentNodeType+"'");
          }
          return false;
        }
      }
    }

    { // // CHECK: valid for 'passing - grouping'
      // A non-null message from the passing/grouping check aborts creation and is shown to the
      // user.
      String msg = GraphUtil.isValidPassingGroupingBeforeGrouping(
          cgrg,
          getHierarchyManager(),
          selectedGroupNodes,
          type2Create );
      if( msg != null ) {
        InohUtil.errorMessage( msg );
        return false;
      }
    }

    boolean successState = true;

    // Node creation, placement and realizer setup happen inside one pre/post event block.
    cgrg.firePreEvent();
    y.slotmap.Node groupNode = null;
    // With no selection, the new node is made in the displayed graph and centered at x, y, or at
    // the view center when either coordinate is NaN. With a selection, the node is made under the
    // selected nodes' common parent, and the selected nodes are placed beneath it.
    if ( selectedGroupNodes.isEmpty() ) {
      groupNode = getHierarchyManager().duplicateNodeIn(cgrg);
      if ( Double.isNaN(x) || Double.isNaN(y) ) {
        x = getGraphView().getCenter().getX();
        y = getGraphView().getCenter().getY();
      }
      cgrg.setCenterAt(groupNode,x,y);
    } else {
      y.slotmap.Node parentNode = getHierarchyManager().getCommonParent(selectedGroupNodes);
      groupNode = getHierarchyManager().duplicateNode(parentNode);
      y.slotmap.NodeList2 children = new y.slotmap.NodeList2(cgrg.selectedNodes());
      getHierarchyManager().placeNodesUnder(children,groupNode);
    }
    graph.view.AbstractNodeView groupNodeRealizer = cgrg.getRealizer(groupNode);
    double width = groupNodeRealizer.getWidth();
    double height = groupNodeRealizer.getHeight();
    // A realizer failure is reported and makes the result false. The post event, selection of the
    // new node and repaint still run.
    boolean createdFlag = GraphUtil.createGroupNodeRealizer(cgrg,getHierarchyManager(),groupNode,toolButtons.getSelectedName(),x,y,width,height);
    if ( !createdFlag ) {
      InohUtil.errorMessage("Can't create node realizer");
      successState = false;
    }
    cgrg.firePostEvent();
    cgrg.unselectAll();
    cgrg.setSelected(groupNode,true);
    cgrg.updateViews();

    // Deselect after creation.
    toolButtons.deselectAll();

    return successState;
  }

  /**
   * Passes the selected nodes to the hierarchy manager within one
   * graph event block.
   */
  public void deleteSelectedNodes() {
    graph.view.Graph2D cgrg = getGraph();
    cgrg.firePreEvent();
    getHierarchyManager().groupNodesByParent( new y.slotmap.NodeList2(cgrg.selectedNodes()) );
    cgrg.firePostEvent();
    cgrg.updateViews();
  }

  /**
   * Ungroups the given node, or every selected node that passes the
   * hierarchy checks when node is null, and moves the inner nodes by
   * the shift of the node label.
   */
  void ungroupNodes( y.slotmap.Node node ) {
    graph.view.Graph2D cgrg = getGraph();

    y.slotmap.NodeList2 selected = new y.slotmap.NodeList2();
    // With no node given, only selected nodes that are grouped and report no child nodes are
    // taken. A node passed in is used without these checks.
    if ( node == null ) {
      y.slotmap.NodeCursor nc = cgrg.selectedNodes();
      while( nc.ok() ) {
        y.slotmap.Node child = nc.node();
        if ( getHierarchyManager().isGrouped( child ) && getHierarchyManager().getChildNodes( child ).size() == 0 ) {
          selected.add(child);
        }
        nc.next();
      }
    } else {
      selected.add(node);
    }

    // All expansions and moves share one pre/post event block.
    cgrg.firePreEvent();
    {
      y.slotmap.NodeCursor nc = selected.nodes();
      while( nc.ok() ) {
        y.slotmap.Node groupNode = nc.node();

        app.path.LabelInfo preInfo2;
        app.path.LabelInfo postInfo2;
        // 移動量を決定するために保存。
        {
          graph.view.Label groupNodeLabel = cgrg.getRealizer(groupNode).getFirstLabel();
          // The label box is read before and after expandNode, so the label's shift can be
          // measured across the expansion.
          preInfo2 = groupNodeLabel.getBox();
          getHierarchyManager().expandNode( groupNode );
          postInfo2 = groupNodeLabel.getBox();
        }

        // dX is the label's x shift, and dY also subtracts the height change. For example, a box
        // at y 100, height 20 before and y 90, height 40 after gives dY = 10 - (-20) = 30.
        double dX = preInfo2.x - postInfo2.x;
        double dY = (preInfo2.y - postInfo2.y) - (preInfo2.height - postInfo2.height);

        graph.view.Graph2D childGraph = (graph.view.Graph2D)getHierarchyManager().getGroupGraph( groupNode );

        // 移動！
        y.slotmap.NodeList2 nodes = new y.slotmap.NodeList2( childGraph.nodes() );
        // Every node of the group's inner graph is moved by this shift, together with its internal
        // edges.
        app.layout.EdgeLayoutUtils.moveNodesWithInternalEdges(cgrg,nodes.nodes(), dX, dY);
        nc.next();

      }
    }
    cgrg.firePostEvent();
    // The selection is cleared and then restored to exactly the processed nodes.
    cgrg.unselectAll();

    {
      y.slotmap.NodeCursor nc = selected.nodes();
      while( nc.ok() ) {
        y.slotmap.Node child = nc.node();
        cgrg.setSelected(child,true);
        nc.next();
      }
    }

    cgrg.updateViews();
  }

  /**
   *  Expand/Collapse & line breaking label.
   */
  void relayoutLabels( y.slotmap.Node node ) {
    graph.view.Graph2D cgrg = getGraph();
    y.slotmap.NodeList2 groupNodes = new y.slotmap.NodeList2();
    // With no node given, only selected nodes that have a subgraph are taken.
    if ( node == null ) {
      y.slotmap.NodeCursor nc = cgrg.selectedNodes();
      while( nc.ok() ) {
        y.slotmap.Node child = nc.node();
        if ( getHierarchyManager().hasSubgraph(child) ) {
          groupNodes.add(child);
        }
        nc.next();
      }
    } else {
      groupNodes.add(node);
    }

    cgrg.firePreEvent();
    {
      y.slotmap.NodeCursor nc = groupNodes.nodes();
      while( nc.ok() ) {
        y.slotmap.Node groupNode = nc.node();
        graph.view.AbstractNodeView groupNodeGfx = cgrg.getRealizer(groupNode);
        graph.view.Label groupNodeLabel = groupNodeGfx.getFirstLabel();
        // The label box and the inner graph's node list are both captured before collapseNode,
        // because the shift is measured across the collapse and the relabel.
        app.path.LabelInfo preInfo2 = groupNodeLabel.getBox();
        graph.view.Graph2D childGraph = (graph.view.Graph2D)getHierarchyManager().getGroupGraph( groupNode );
        y.slotmap.NodeList2 allChildren = new y.slotmap.NodeList2(childGraph.nodes());
        getHierarchyManager().collapseNode( groupNode );

        String text = GraphUtil.getDisplayName(cgrg,groupNode);
        // The label is re-broken with the display name before the second box is read, so the shift
        // includes the new line breaks.
        GraphUtil.lineBreakLabel(cgrg,groupNode,groupNodeLabel,groupNodeGfx,text);
        app.path.LabelInfo postInfo2 = groupNodeLabel.getBox();

        // Same shift rule as in ungroupNodes. The saved child nodes are moved by it.
        double dX = preInfo2.x - postInfo2.x;
        double dY = (preInfo2.y - postInfo2.y) - (preInfo2.height - postInfo2.height);

        // 移動！
        app.layout.EdgeLayoutUtils.moveNodesWithInternalEdges(cgrg,allChildren.nodes(), dX, dY);
        nc.next();
      }
    }
    cgrg.firePostEvent();
    cgrg.unselectAll();

    {
      y.slotmap.NodeCursor nc = groupNodes.nodes();
      while( nc.ok() ) {
        y.slotmap.Node child = nc.node();
        cgrg.setSelected(child,true);
        nc.next();
      }
    }

    cgrg.updateViews();
  }

  /**
   * Implements selection listener for graph nodes.  The expansion or
   * contraction of nodes depending on which portion of the node was
   * clicked.
   */
  class SelectionClickListener extends graph.view.InteractiveMouseHandler {
    /**
     * A double-click opens the object property dialog only when no tool button is selected. Other
     * clicks are tested against the node's state label.
     */
    public void mouseClicked(MouseEvent e) {
      if ( e.getClickCount() == 2 ) {
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        ToolSelection  selMgr = mainFrame.getToolSelectionManager();
        if ((selMgr != null) && (selMgr.getSelectedButton() == null)) {
          mainFrame.objectProperty();
        }
      } else {
        // Only nodes that are not normal nodes are considered. The click point is converted to
        // world coordinates for the label hit test.
        y.slotmap.Node node = hitTestAt(e).firstNode();
        if ( node != null ) {
          if ( !getHierarchyManager().isNormalNode(node) ) {
            double x = toWorldX( e.getX() );
            double y = toWorldY( e.getY() );
            graph.view.AbstractNodeView realizer = getModel().getRealizer(node);
            graph.view.hierarchy.GroupNodeRealizer nodeGfx = null;
    		// The group realizer is either the realizer itself or the selected child of a
    		// composite realizer. Any other realizer is ignored.
    		if ( realizer instanceof graph.view.hierarchy.GroupNodeRealizer ) {
              nodeGfx = (graph.view.hierarchy.GroupNodeRealizer)realizer;
    		} else if ( realizer instanceof graph.view.CompositeNode ) {
              Object gfx = ((graph.view.CompositeNode)realizer).getSelectedChild();
    		  if ( gfx instanceof graph.view.hierarchy.GroupNodeRealizer ) {
                nodeGfx = (graph.view.hierarchy.GroupNodeRealizer)gfx;
    		  }
    		}
            if ( nodeGfx != null ) {
              // A click inside the state label acts as a toggle. A node with a subgraph goes
              // through relayoutLabels, and any other node goes through ungroupNodes.
              if ( nodeGfx.getStateLabel().getBox().contains(x,y) ) {
                if ( getHierarchyManager().hasSubgraph(node) ) {
                  relayoutLabels(node);
                } else {
                  ungroupNodes(node);
                }
              }
            }
          }
        }
      }
    }
  }

  // Keeps at most two selected nodes in selection order.
  class SelectionHistory {
    private static final int MAX_SIZE = 2;
    private LinkedHashSet items = new LinkedHashSet();
    public void add( y.slotmap.Node node ) {
      // Once two nodes are held, further adds are ignored until one is removed, so a third
      // selected node is not recorded.
      if ( items.size() < MAX_SIZE ) {
        items.add( node );
      }
    }
    public void remove( y.slotmap.Node node ) {
      items.remove( node );
    }
    public void clear() {
      items.clear();
    }
    public y.slotmap.Node[] toArray() {
      return (y.slotmap.Node[])items.toArray( new y.slotmap.Node[0] );
    }
  }

  /**
   * Implements context menu for canvas and object editing.
   */
  class ContextMenuFactory extends graph.view.PopupController {
    /**
     * These type-change listeners are created once per factory and reused in every menu it builds.
     */
    private ChangeNodeTypeAction nodeTypeMenuListener = new ChangeNodeTypeAction();
    private ChangeEdgeTypeAction2 edgeTypeMenuListener = new ChangeEdgeTypeAction2();

    public JPopupMenu getPaperPopup(double worldX, double worldY) {
      JPopupMenu menu = new JPopupMenu();
      return populateMenu(menu, worldX, worldY, null, false);
    }
    public JPopupMenu getNodePopup(y.slotmap.Node node) {
      JPopupMenu menu = new JPopupMenu();
      graph.view.Graph2D graph = getModel();
      double worldX = graph.getCenterX(node);
      double worldY = graph.getCenterY(node);
      return populateMenu(menu, worldX, worldY, node, true);
    }
    /**
     * Edge popups pass world point 0, 0, which becomes the group action's start point.
     */
    public JPopupMenu getEdgePopup(y.slotmap.Edge edge) {
      JPopupMenu menu = new JPopupMenu();
      graph.view.Graph2D graph = getModel();
      double worldX = 0;
      double worldY = 0;
      return populateMenu(menu, worldX, worldY, edge, true);
    }
    public JPopupMenu getSelectionPopup(double worldX, double worldY) {
      JPopupMenu menu = new JPopupMenu();
      graph.view.Graph2D graph = getModel();
      y.slotmap.NodeCursor nc = graph.selectedNodes();
      // The last argument is true only when at least one node is selected.
      boolean canvasMenu = nc.ok();
      return populateMenu(menu, worldX, worldY, null, canvasMenu );
    }

    /**
     * Each call builds a new menu and new submenu objects around the main frame's shared actions.
     */
    JPopupMenu populateMenu(JPopupMenu menu, double worldX, double worldY, Object item, boolean flag) {
      InohFrame mainFrame = InohApp.getApp().getMainFrame();

      menu.add( mainFrame.m_actEditCut );
      menu.add( mainFrame.m_actEditCopy );
      menu.add( mainFrame.m_actEditPasteAsTemplate );
      menu.add( mainFrame.m_actEditPasteAsAlias );

      menu.addSeparator();
      menu.add( mainFrame.m_actEditDelete );

      menu.addSeparator();
      menu.add( mainFrame.m_actEditDupAsTemplate );

      menu.addSeparator();
      LinkMenuItem submenuItem = new LinkMenuItem("Change node type", new Integer(0), InohApp.getApp().getIcon("ObjectChangeNodeType"), nodeTypeMenuListener);
      submenuItem.setToolTipText("Change node type");
      menu.add(submenuItem);
      menu.addPopupMenuListener(submenuItem);
      JPopupMenu submenu = submenuItem.getPopupMenu();
      submenuItem.add(nodeTypeMenuListener);
      submenu.addPopupMenuListener(nodeTypeMenuListener);

      ConditionalPopupMenu submenuItem2 = new ConditionalPopupMenu("Change edge type", new Integer(0), InohApp.getApp().getIcon("ObjectChangeEdgeType"), edgeTypeMenuListener);
      submenuItem2.setToolTipText("Change edge type");
      menu.add(submenuItem2);
      menu.addPopupMenuListener(submenuItem2);
      JPopupMenu submenu2 = submenuItem2.getPopupMenu();
      submenuItem2.add(edgeTypeMenuListener);
      submenu2.addPopupMenuListener(edgeTypeMenuListener);

      menu.addSeparator();
      // The popup position is stored as the group action's start point before that action is
      // added.
      mainFrame.m_actObjectGroupSelection.setStartPoint(worldX,worldY);
      menu.add( mainFrame.m_actObjectGroupSelection );
      menu.add( mainFrame.m_actObjectUngroupSelection );

      menu.addSeparator();
      AlignMenuItem submenuItem3 = new AlignMenuItem("align", new Integer(0));
      submenuItem3.setToolTipText("Align objects");
      menu.addPopupMenuListener(submenuItem3);
      submenuItem3.add( mainFrame.m_actAlignLeft );
      submenuItem3.add( mainFrame.m_actAlignHorizontalCenter );
      submenuItem3.add( mainFrame.m_actAlignRight );
      submenuItem3.addSeparator();
      submenuItem3.add( mainFrame.m_actAlignTop );
      submenuItem3.add( mainFrame.m_actAlignVerticalCenter );
      submenuItem3.add( mainFrame.m_actAlignBottom );
      submenuItem3.addSeparator();
      submenuItem3.add( mainFrame.m_actAlignBringToFront );
      submenuItem3.add( mainFrame.m_actAlignSendToBack );
      menu.add(submenuItem3);

      menu.addSeparator();
      GotoMenuItem submenuItem4 = new GotoMenuItem("goto", new Integer(0));
      submenuItem4.setToolTipText("Goto parent/inner graph");
      menu.addPopupMenuListener(submenuItem4);      
      submenuItem4.add( mainFrame.m_actViewGotoParentGraph );
      submenuItem4.add( mainFrame.m_actViewGotoInnerGraph );
      menu.add(submenuItem4);

      menu.addSeparator();
      menu.add( mainFrame.m_actObjectProperty );

      menu.addSeparator();
      SimilaritySearchMenu submenuItem5= new SimilaritySearchMenu("Similarity search", new Integer(0));
      submenuItem5.setToolTipText("Similarity search on server");
      menu.addPopupMenuListener(submenuItem5);
      submenuItem5.add( mainFrame.m_actSearchSimiMRO );
      submenuItem5.add( mainFrame.m_actSearchSimiEVO );
      menu.add(submenuItem5);

      menu.addSeparator();
      PathwayRetrievalMenuItem submenuItem6 = new PathwayRetrievalMenuItem("Pathway retrieval", new Integer(0));
      submenuItem6.setToolTipText("Pathway retrieval from server");
      menu.addPopupMenuListener(submenuItem6);      
      submenuItem6.add( mainFrame.m_actSearchRelationPrev );
      submenuItem6.add( mainFrame.m_actSearchRelationFollow );
      submenuItem6.add( mainFrame.m_actSearchRelationControl );
      submenuItem6.add( mainFrame.m_actSearchRelationSuperSub );
      submenuItem6.add( mainFrame.m_actSearchRelationHomo );
      submenuItem6.add( mainFrame.m_actSearchRelationMol );
      submenuItem6.addSeparator();
      submenuItem6.add( mainFrame.m_actSearchRelation );
      menu.add(submenuItem6);
      
      // Action enabled states are refreshed as the last step before the menu is returned.
      updateActionState2();
      return menu;
    }
  }
}
