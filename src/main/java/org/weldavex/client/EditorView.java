package org.weldavex.client;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.swing.JideSplitPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Holds a hierarchy view and a graph view that share one split pane, one overview panel and one
 * detail panel. currentView decides which view all the delegating methods below act on.
 */
public class EditorView extends JPanel {

  protected GraphViewController currentView;
  protected ViewContext hierarchyView;
  protected ContentInfo graphView;
  protected AutoLayoutAction overviewPanel;
  protected ZoomToOneAction detailPanel;

  protected DocumentComponent documentComponent;
  protected DocumentHolder documentModel;

  protected boolean switchedView;
  protected boolean viewLocked;

  private JideSplitPane splitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);

  public EditorView() {
    this.hierarchyView = new ViewContext(this);
    this.graphView = new ContentInfo(this);

    // initial view
    this.currentView = this.hierarchyView;

    // initialize overview panel
    this.overviewPanel = new AutoLayoutAction();
    this.overviewPanel.setView(this.getCurrentNode());
    overviewPanel.setPreferredSize(new Dimension(150, 150));

    // initialize detail panel
    this.detailPanel = new ZoomToOneAction();
    this.detailPanel.setup(this.getCurrentNode(), this.getGraphView(),
                           this.getHierarchyManager(),
                           (OverviewNavigator)overviewPanel.getNavigator());
    detailPanel.setPreferredSize(new Dimension(150, 150));

    // setup right side panel
    // Overview panel is placed on the top-half of the panel
    // Detail panel is place on the bottom-half of the panel
    JideSplitPane rightPanel = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
    rightPanel.setOneTouchExpandable(true);
    rightPanel.setShowGripper(true);
    rightPanel.addPane(this.overviewPanel);
    rightPanel.addPane(this.detailPanel);
    // A zero minimum size lets the split pane collapse the right side fully.
    rightPanel.setMinimumSize(new Dimension(0, 0));

    // setup split pane
    this.splitPane.setOneTouchExpandable(true);
    this.splitPane.setShowGripper(true);
    // The left pane starts as the hierarchy view's graph; switchView swaps the pane at this index.
    this.splitPane.addPane(this.getCurrentNode());
    this.splitPane.addPane(rightPanel);

    this.setLayout(new BorderLayout());
    this.add(splitPane, BorderLayout.CENTER);
  }

  public DocumentComponent getDocumentComponent() {
    return documentComponent;
  }

  public void setDocumentComponent(DocumentComponent documentComponent) {
    this.documentComponent = documentComponent;
  }

  public DocumentHolder getDocumentModel() {
    return documentModel;
  }

  public void setDocumentModel(DocumentHolder documentModel) {
    this.documentModel = documentModel;
  }

  /**
   * switch the view to hierarchyView
   */
  public void showHierarchyView() {

    // switchView picks its direction from its argument, not from currentView, so currentView can
    // be updated afterwards.
    switchView(false);

    this.currentView = this.hierarchyView;
  }

  /**
   * switch the view to graphView
   */
  public void showGraphView() {

    switchView(true);

    this.currentView = this.graphView;
  }

  /**
   * <p>switches the views.</p>
   * <p>There are two kinds of views, i.e., hierarchy view and graph view.
   * The shown graph is replaced in the split pane and in the overview and
   * detail panels, keeping their zoom.</p>
   *
   * @param toTwin
   *     <p>if toTwin is true, the hierarchy view is changed to the graph view,
   *        otherwise the graph view is changed to the hierarchy view</p>
   */
  private void switchView(boolean toTwin) {

    // Zooms are saved before replaceView and restored after validate, so a switch keeps both
    // panels' zoom.
    double overviewPanelZoom = this.overviewPanel.getZoom();
    double detailPanelZoom = this.detailPanel.getZoom();

    ViewContext hierarchyView = this.getViewContext();
    ContentInfo graphView = this.getContentInfo();
    graph.view.Graph2DView hierarchyGraph = hierarchyView.getGraphView();
    graph.view.Graph2DView graph = graphView.getGraphView();

    graph.view.Graph2DView currentGraph = toTwin ? hierarchyGraph : graph;
    graph.view.Graph2DView nextGraph = toTwin ? graph : hierarchyGraph;

    // switching view
    int index = this.splitPane.indexOfPane(currentGraph);
    // -1 when the split pane does not hold currentGraph, for example when switching to the view
    // already shown. The pane is then left as it is, but the overview and detail panels are still
    // given nextGraph.
    if (index >= 0) {
      this.splitPane.setPaneAt(nextGraph, index);
    }

    // relpaces the view for preview panel
    this.overviewPanel.replaceView(nextGraph);
    this.detailPanel.replaceView(nextGraph);
    // validates and paints the panel
    this.overviewPanel.validate();
    this.detailPanel.validate();
    // restore an original zoom
    this.overviewPanel.setZoom(overviewPanelZoom);
    this.detailPanel.setZoom(detailPanelZoom);

    InohFrame mainFrame = InohApp.getApp().getMainFrame();
    graph.view.Graph2D g2d = nextGraph.getGraph2D();
    g2d.addEditStateListener(mainFrame.getPropertyFrame());
    g2d.addEditStateListener(mainFrame.getOntologyViewerLinkFrame());
    g2d.addEditStateListener(mainFrame.getExternalDBLinkFrame());

    mainFrame.getToolSelectionManager().deselectAll();
  }

  /**
   * Decided by the type of currentView alone.
   */
  public boolean isHierarchyView() {
    return this.currentView instanceof ViewContext;
  }

  public boolean isGraphView() {
    return this.currentView instanceof ContentInfo;
  }

  public ViewContext getViewContext() {
    return this.hierarchyView;
  }

  public ContentInfo getContentInfo() {
    return this.graphView;
  }

  public boolean isSwitched() {
    return this.switchedView;
  }

  public void setSwitched(boolean switchedView) {
    this.switchedView = switchedView;
  }

  public boolean isViewLocked() {
    return this.viewLocked;
  }

  public void setViewLocked(boolean viewLocked) {
    this.viewLocked = viewLocked;
  }

  /**
   * get hierarchy in current view, i.e.,
   * graph view or hierarchy view object
   */
  public graph.view.hierarchy.HierarchyManager getHierarchyManager() {
    return this.currentView.getHierarchyManager();
  }

  /**
   * get graph in current view,
   * graph view or hierarchy view object
   */
  public graph.view.Graph2DView getCurrentNode() {
    return this.currentView.getGraphView();
  }

  public graph.view.Graph2D getGraphView() {
    // Null when the current view has no view.
    return (this.getCurrentNode() != null)
        ? this.getCurrentNode().getGraph2D() : null;
  }
  
  public graph.view.Graph2D getRootGraph() {
      return GraphUtil.getRootGraph2D(
              this.getGraphView(), this.getHierarchyManager());
  }

  /**
   * get a UndoManager in current view,
   * graph view or hierarchy view object
   */
  public UndoManager getCurrentView() {
    // Returns the current view's UndoManager, despite the method name.
    return this.currentView.getController();
  }

  public GroupingEditMode getCurrentSelection() {
    return this.currentView.getInteraction();
  }

  public EdgeCreationMode getCurrentSelectionInfo() {
    return this.getCurrentSelection().getHierarchyHelper();
  }

  public void refreshActionState() {
    InohFrame mainFrame = InohApp.getApp().getMainFrame();
    mainFrame.updateActionState();
  }

  public AutoLayoutAction getOverviewPanel() {
    return this.overviewPanel;
  }

  public ZoomToOneAction getDetailPanel() {
    return this.detailPanel;
  }

  /**
   * Refresh overview
   */
  public void refreshOverviewLater() {
    // Checked at call time; the runnable reads the panel again when it runs on the event thread.
    if (this.getOverviewPanel() == null) {
      return;
    }

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // Runs later on the event dispatch thread, after the events already queued.
        getOverviewPanel().refresh();
      }
    });
  }

  public void resetView() {
    this.currentView.enterInnerGraph();
  }

  /**
   * Add a node to the current view
   */
  public void addNode(y.slotmap.Node node) {
    this.currentView.focusNode(node);
  }

  public boolean hitTest(double x, double y) {
    return this.currentView.createNodeAt(x, y);
  }

  public void updateView() {
    this.currentView.deleteSelectedNodes();
  }

  public y.slotmap.Node[] getSelectedNodes() {
    return this.currentView.getSelectedNodes();
  }

}
