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

import org.weldavex.client.action.ChangeEdgeTypeAction2;
import org.weldavex.client.action.ChangeNodeTypeAction;

/**
 *  Provides an interface to the current active graph and implements
 *  diagram and view manipulation functions.
 */
public abstract class GraphViewController implements y.view.bb,
MouseWheelListener {

  protected EditorView canvas;
  protected y.view.ab graphView;
  protected y.view.hierarchy.a_2 hierarchyManager;
  protected UndoManager controller;
  protected GroupingEditMode interaction;
  /**
   * Keeps at most two selected nodes, updated from the selection events that reach if__3.
   */
  protected SelectionHistory selection = new SelectionHistory();

  protected y.view.f graph;
  protected y.view.hierarchy.i.b nodeStyle;
  protected y.view.hierarchy.q hierarchyRealizer;

  /**
   * Wires the view in order: navigation key and action maps, the Delete key, the undo controller
   * as listener, then the grouping edit mode and click listener. The hierarchy manager is built
   * before the UndoManager because the UndoManager constructor takes it.
   */
  protected GraphViewController(EditorView canvas) {
    this.canvas = canvas;
    graphView = new y.view.ab();
    y.view.bk  ngrgNav = new y.view.bk(graphView);
    ActionMap  ngrgActionMap = ngrgNav.goto_();
    InputMap  ngrgInputMap = ngrgNav.a(ngrgActionMap);
    JComponent  ngrgViewComp = graphView.M();
    ngrgViewComp.setActionMap(ngrgActionMap);
    ngrgViewComp.setInputMap(
    				       JComponent.WHEN_FOCUSED,
    				       ngrgInputMap);
    // Delete fires only while the view component has focus, and it calls the main frame's
    // editDelete.
    ngrgViewComp.registerKeyboardAction(
    				      new ActionListener(){
    					public void actionPerformed(ActionEvent e) {
    					  InohApp.getApp().getMainFrame()
    					    .editDelete();
    					}
    				      },
    				      KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
    				      JComponent.WHEN_FOCUSED);
    graph = graphView.a();
    GraphUtil.attachNewInohAttrHolder(graph);
    graph.aw().do__6(y.view.an.try_);

    hierarchyManager = new y.view.hierarchy.a_2(graph);
    hierarchyManager.a(new y.view.hierarchy.i.b());
    graph.if__18(new y.view.hierarchy.q());

    // Registers this object as the graph's y.view.bb listener.
    graph.a(this);

    this.canvas.addMouseWheelListener(this);
    controller = new UndoManager(hierarchyManager);
    // The same controller is registered under two listener types and on the hierarchy manager, so
    // all three sources report to one object.
    graph.a((y.a.z)controller);
    graph.a((y.view.f.a_2)controller);
    hierarchyManager.a(controller);
    controller.if__10(graphView);

    //setup for Grouping
    interaction = new GroupingEditMode(this.canvas, graphView, hierarchyManager);
    // Both options are set before the mode is attached to the view.
    interaction.q(true);
    interaction.o(true);
    graphView.for__2(interaction);
    interaction.int__3(new ContextMenuFactory());

    // 選択変更リスナー
    graphView.for__2(new SelectionClickListener());
  }

  public y.view.hierarchy.a_2 getHierarchyManager(){
    return hierarchyManager;
  }

  public y.view.ab getGraphView() {
    return this.graphView;
  }

  public y.view.f getGraph() {
    return (getGraphView() != null) ? getGraphView().a() : null;
  }

  public y.view.f getRootGraph() {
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
    // Only unit scrolling is handled; block scroll events are ignored.
    if ( e.getScrollType() != MouseWheelEvent.WHEEL_UNIT_SCROLL ) return;
    // A rotation of zero counts as plus, so it zooms in or scrolls forward.
    boolean _plus = (e.getWheelRotation() >= 0);
    boolean _ctrl = (e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)  == MouseEvent.CTRL_DOWN_MASK;
    boolean _shift = (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK)  == MouseEvent.SHIFT_DOWN_MASK;

    if ( _ctrl ) {
      InohFrame mf = InohApp.getApp().getMainFrame();
      if ( _plus ) mf.m_actViewZoomIn.a();
      else mf.m_actViewZoomOut.a();
    } else {
      if ( _shift ) {
        Rectangle vRect = getGraphView().getVisibleRect();
        Rectangle rgn = getGraphView().af();
        // When the visible width already equals af()'s width, the view does not move. Each step
        // moves 10 units: x=100 becomes 110 for plus and 90 for minus.
        if ( vRect.width != rgn.width ) {
          int _x = ( _plus ? (vRect.x + 10) : (vRect.x - 10) );
          getGraphView().if__7(_x,vRect.y);
          getGraphView().if_();
        }
      } else {
        Rectangle vRect = getGraphView().getVisibleRect();
        Rectangle rgn = getGraphView().af();
        // The vertical scroll follows the same rule, using heights and y.
        if ( vRect.height != rgn.height ) {
          int _y = ( _plus ? (vRect.y + 10) : (vRect.y - 10) );
          getGraphView().if__7(vRect.x,_y);
          getGraphView().if_();
        }
      }
    }
  }

  /**
   * Refreshes the cached selection first, so the main frame's action state reads the new
   * selection.
   */
  public void if__3( y.view.as e )
  {
    updateSelection( e );
    updateActionState2();
  }

  /**
   * Updates cached selection list.
   * @param eventSource the source that sent the state changed event.
   */
  private void updateSelection( y.view.as eventSource ) {
    Object item = eventSource.for_();
    y.view.f view = eventSource.do_();
    // Only events for which int_() is true are tracked, and their item is cast to a node.
    if( eventSource.int_() ) {
      y.a.x node = (y.a.x)item;
      if( view.n(node) ) {
        // Ignored when two nodes are already held, so a third selection is not recorded until one
        // is removed.
        selection.add( node );
      } else {
        selection.remove( node );
      }
    }
  }

  /**
   * Holds at most two nodes, in the order they were added.
   */
  public y.a.x[] getSelectedNodes() {
    return selection.toArray();
  }

  /** 親グラフへ移動
   */
  public void enterInnerGraph() {
    y.view.f inner = getGraph();
    // Does nothing when for__4 is true for the current graph.
    if ( !getHierarchyManager().for__4(inner) ) {
      y.view.f outer = (y.view.f)getHierarchyManager().else__2(inner);
      getGraphView().a(outer);
      y.a.x groupNode = getHierarchyManager().try__3(inner);
      // Resets zoom to 1.0 and centers on groupNode's coordinates in outer.
      getGraphView().else__3(1.0);
      getGraphView().int__2(outer.c(groupNode),outer.long__2(groupNode));
      getGraphView().if_();
      getController().z();
    }
  }

  /* 子グラフへ移動
   */
  public void focusNode( y.a.x groupNode ) {
    y.view.f outer = getGraph();
    // Does nothing unless if__6 holds for groupNode.
    if ( getHierarchyManager().if__6(groupNode) ) {
      y.view.f inner = (y.view.f)getHierarchyManager().c(groupNode);
      // The attribute holder is shared before the view switches to inner.
      GraphUtil.setSameInohAttrHolder(inner,outer);
      Rectangle innerRegion = inner.W();
      getGraphView().a(inner);
      // Centers on the region midpoint, using integer halves: x=0 and width=201 give 100.
      getGraphView().int__2(
    		          innerRegion.x + innerRegion.width/2, 
    		          innerRegion.y + innerRegion.height/2);
      inner.aA();
      getController().z();
    }
  }

  /**
   * Creates a new node in the active graph after checking that it may be
   * created there.  Without a selection the node is placed at the given
   * position (the view center when the position is NaN); otherwise the
   * new node is built from the selected nodes.
   */
  public boolean createNodeAt(double x, double y) {
    // The three checks run before any change. A failed check returns false, leaves the graph
    // untouched and keeps the tool selection.
    y.view.f cgrg = getGraph();
    ToolSelection toolButtons = InohApp.getApp().getMainFrame().getToolSelectionManager();

    y.a.w selectedGroupNodes = new y.a.w(cgrg.aB());
    String type2Create = toolButtons.getSelectedName();
    { //// CHECK: valid for 'create new object'
      if( !GraphUtil.isValidChildren(cgrg, type2Create, selectedGroupNodes) ) {
        if( !InohUtil.isEmpty(type2Create) ) {
          InohUtil.errorMessage("There is(are) invalid object(s) as child of '"+type2Create+"'");
        }
        return false;
      }
    }
    { //// CHECK: valid for 'parent - child' relation
      y.a.x commonParent = getHierarchyManager().if__9( selectedGroupNodes );
      // When there is no common parent, the parent-child check is skipped.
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

    // Every path between S() and D() reaches D(); no return happens inside this block.
    cgrg.S();
    y.a.x groupNode = null;
    if ( selectedGroupNodes.isEmpty() ) {
      groupNode = getHierarchyManager().goto__2(cgrg);
      // A NaN coordinate is replaced by the view center only when nothing is selected.
      if ( Double.isNaN(x) || Double.isNaN(y) ) {
        x = getGraphView().ab().getX();
        y = getGraphView().ab().getY();
      }
      cgrg.for_(groupNode,x,y);
    } else {
      y.a.x parentNode = getHierarchyManager().if__9(selectedGroupNodes);
      groupNode = getHierarchyManager().goto_(parentNode);
      y.a.w children = new y.a.w(cgrg.aB());
      getHierarchyManager().int__4(children,groupNode);
    }
    y.view.a5 groupNodeRealizer = cgrg.m(groupNode);
    double width = groupNodeRealizer.if_();
    double height = groupNodeRealizer.if_();
    boolean createdFlag = GraphUtil.createGroupNodeRealizer(cgrg,getHierarchyManager(),groupNode,toolButtons.getSelectedName(),x,y,width,height);
    // A failed realizer still closes the block, selects the node and clears the tool selection,
    // but returns false.
    if ( !createdFlag ) {
      InohUtil.errorMessage("Can't create node realizer");
      successState = false;
    }
    cgrg.D();
    cgrg.am();
    cgrg.a(groupNode,true);
    cgrg.aA();

    // Deselect after creation.
    toolButtons.deselectAll();

    return successState;
  }

  /**
   * Passes the selected nodes to the hierarchy manager within one
   * graph event block.
   */
  public void deleteSelectedNodes() {
    y.view.f cgrg = getGraph();
    cgrg.S();
    // The selection cursor is copied into a list before it is passed on.
    getHierarchyManager().for__6( new y.a.w(cgrg.aB()) );
    cgrg.D();
    cgrg.aA();
  }

  /**
   * Ungroups the given node, or every selected node that passes the
   * hierarchy checks when node is null, and moves the inner nodes by
   * the shift of the node label.
   */
  void ungroupNodes( y.a.x node ) {
    y.view.f cgrg = getGraph();

    y.a.w selected = new y.a.w();
    // With null, candidates are the nodes from aB() for which d() is true and for__5() is 0. They
    // are collected before S() opens the block.
    if ( node == null ) {
      y.a.e nc = cgrg.aB();
      while( nc.do_() ) {
        y.a.x child = nc.case_();
        if ( getHierarchyManager().d( child ) && getHierarchyManager().for__5( child ) == 0 ) {
          selected.add(child);
        }
        nc.if_();
      }
    } else {
      selected.add(node);
    }

    cgrg.S();
    {
      y.a.e nc = selected.null_();
      while( nc.do_() ) {
        y.a.x groupNode = nc.case_();

        y.h.k preInfo2;
        y.h.k postInfo2;
        // 移動量を決定するために保存。
        {
          y.view.ac groupNodeLabel = cgrg.m(groupNode).f();
          preInfo2 = groupNodeLabel.a();
          getHierarchyManager().e( groupNode );
          postInfo2 = groupNodeLabel.a();
        }

        double dX = preInfo2.e - postInfo2.e;
        double dY = (preInfo2.g - postInfo2.g) - (preInfo2.c - postInfo2.c);

        y.view.f childGraph = (y.view.f)getHierarchyManager().c( groupNode );

        // 移動！
        y.a.w nodes = new y.a.w( childGraph.F() );
        y.f.at.a(cgrg,nodes.null_(), dX, dY);
        nc.if_();

      }
    }
    cgrg.D();
    cgrg.am();

    {
      y.a.e nc = selected.null_();
      while( nc.do_() ) {
        y.a.x child = nc.case_();
        cgrg.a(child,true);
        nc.if_();
      }
    }

    cgrg.aA();
  }

  /**
   *  Expand/Collapse & line breaking label.
   */
  void relayoutLabels( y.a.x node ) {
    y.view.f cgrg = getGraph();
    y.a.w groupNodes = new y.a.w();
    // With null, every node from aB() that passes if__6 is processed.
    if ( node == null ) {
      y.a.e nc = cgrg.aB();
      while( nc.do_() ) {
        y.a.x child = nc.case_();
        if ( getHierarchyManager().if__6(child) ) {
          groupNodes.add(child);
        }
        nc.if_();
      }
    } else {
      groupNodes.add(node);
    }

    cgrg.S();
    {
      y.a.e nc = groupNodes.null_();
      while( nc.do_() ) {
        y.a.x groupNode = nc.case_();
        y.view.a5 groupNodeGfx = cgrg.m(groupNode);
        y.view.ac groupNodeLabel = groupNodeGfx.f();
        y.h.k preInfo2 = groupNodeLabel.a();
        y.view.f childGraph = (y.view.f)getHierarchyManager().c( groupNode );
        // Children are listed before try_ runs, so the nodes moved are those in childGraph at that
        // moment.
        y.a.w allChildren = new y.a.w(childGraph.F());
        getHierarchyManager().try_( groupNode );

        String text = GraphUtil.getDisplayName(cgrg,groupNode);
        // The label is re-broken before the second reading so that the shift includes the new text
        // layout.
        GraphUtil.lineBreakLabel(cgrg,groupNode,groupNodeLabel,groupNodeGfx,text);
        y.h.k postInfo2 = groupNodeLabel.a();

        double dX = preInfo2.e - postInfo2.e;
        double dY = (preInfo2.g - postInfo2.g) - (preInfo2.c - postInfo2.c);

        // 移動！
        y.f.at.a(cgrg,allChildren.null_(), dX, dY);
        nc.if_();
      }
    }
    cgrg.D();
    cgrg.am();

    {
      y.a.e nc = groupNodes.null_();
      while( nc.do_() ) {
        y.a.x child = nc.case_();
        cgrg.a(child,true);
        nc.if_();
      }
    }

    cgrg.aA();
  }

  /**
   * Implements selection listener for graph nodes.  The expansion or
   * contraction of nodes depending on which portion of the node was
   * clicked.
   */
  class SelectionClickListener extends y.view.al {
    public void mouseClicked(MouseEvent e) {
      // A double-click opens properties only when no tool button is selected.
      if ( e.getClickCount() == 2 ) {
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        ToolSelection  selMgr = mainFrame.getToolSelectionManager();
        if ((selMgr != null) && (selMgr.getSelectedButton() == null)) {
          mainFrame.objectProperty();
        }
      } else {
        y.a.x node = do__4(e).do_();
        if ( node != null ) {
          // Single clicks act only on nodes for which int__3 is false, and only inside the I().a()
          // region of the node graphic, in world coordinates.
          if ( !getHierarchyManager().int__3(node) ) {
            double x = for_( e.getX() );
            double y = do__2( e.getY() );
            y.view.a5 realizer = O().m(node);
            y.view.hierarchy.i nodeGfx = null;
    		if ( realizer instanceof y.view.hierarchy.i ) {
              nodeGfx = (y.view.hierarchy.i)realizer;
    		} else if ( realizer instanceof y.view.ax ) {
              Object gfx = ((y.view.ax)realizer).C();
    		  if ( gfx instanceof y.view.hierarchy.i ) {
                nodeGfx = (y.view.hierarchy.i)gfx;
    		  }
    		}
            if ( nodeGfx != null ) {
              if ( nodeGfx.I().a().a(x,y) ) {
                if ( getHierarchyManager().if__6(node) ) {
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
    public void add( y.a.x node ) {
      if ( items.size() < MAX_SIZE ) {
        items.add( node );
      }
    }
    public void remove( y.a.x node ) {
      items.remove( node );
    }
    public void clear() {
      items.clear();
    }
    public y.a.x[] toArray() {
      return (y.a.x[])items.toArray( new y.a.x[0] );
    }
  }

  /**
   * Implements context menu for canvas and object editing.
   */
  class ContextMenuFactory extends y.view.r {
    private ChangeNodeTypeAction nodeTypeMenuListener = new ChangeNodeTypeAction();
    private ChangeEdgeTypeAction2 edgeTypeMenuListener = new ChangeEdgeTypeAction2();

    public JPopupMenu k(double worldX, double worldY) {
      JPopupMenu menu = new JPopupMenu();
      return populateMenu(menu, worldX, worldY, null, false);
    }
    public JPopupMenu new__3(y.a.x node) {
      JPopupMenu menu = new JPopupMenu();
      y.view.f graph = O();
      // Node menus use the node's coordinates as the world position.
      double worldX = graph.c(node);
      double worldY = graph.long__2(node);
      return populateMenu(menu, worldX, worldY, node, true);
    }
    public JPopupMenu if__10(y.a.i edge) {
      JPopupMenu menu = new JPopupMenu();
      y.view.f graph = O();
      // Edge menus always pass 0,0 as the world position.
      double worldX = 0;
      double worldY = 0;
      return populateMenu(menu, worldX, worldY, edge, true);
    }
    public JPopupMenu l(double worldX, double worldY) {
      JPopupMenu menu = new JPopupMenu();
      y.view.f graph = O();
      y.a.e nc = graph.aB();
      // flag is true only when aB() yields at least one node.
      boolean canvasMenu = nc.do_();
      return populateMenu(menu, worldX, worldY, null, canvasMenu );
    }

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
      // Each submenu listens to the main popup so it can update its state when the popup opens.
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
      // The grouping action is given the click position before it is added.
      mainFrame.m_actObjectGroupSelection.a(worldX,worldY);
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
      
      // Action states are refreshed before the menu is returned for display.
      updateActionState2();
      return menu;
    }
  }
}
