/*
 * Extends the undo manager so that hierarchy changes are recorded as undoable units alongside
 * ordinary graph changes, and tracks which graph was most recently touched. Hierarchy events come
 * in through onHierarchyChanged. Each one is wrapped in an inner action that snapshots just enough
 * hierarchy state (edge endpoints, group graphs, node kind) to swap it back on undo and forwards
 * again on redo. While isPerforming() is true, setActiveGraph does not change the active graph; it
 * merges each graph into pendingGraph through the manager's common-ancestor lookup. After
 * super.undo() or super.redo() returns, that merged graph becomes active and an "activeGraph"
 * property change is fired.
 */
package graph.view.hierarchy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.ChangeEvent2;
import y.slotmap.Node;
import y.slotmap.NodeList2;
import y.slotmap.Action;
import graph.view.UndoManager;

public class ActiveGraphTracker extends UndoManager
    implements HierarchyChangeListener
{
  /**
   * Changed only by setActiveGraph when no undo or redo is running; no property change is fired
   * from here.
   */
  private Graph2 activeGraph;
  private HierarchyManager hierarchyManager;
  private PropertyChangeSupport changeSupport;
  /**
   * Collects graphs touched during one undo or redo; undo() and redo() reset it to null before and
   * after the call.
   */
  private Graph2 pendingGraph = null;

  /**
   * Does nothing on execute; subclasses only implement undo and redo, and they act through the
   * enclosing tracker's hierarchyManager.
   */
  abstract class BaseAction implements Action {
    public void execute() {}

  }

  /**
   * Toggles an edge's registration with the hierarchy manager. undo puts the edge back into the
   * registration state seen when the action was built, and redo into the other state, so the two
   * alternate.
   */
  class GroupAction extends BaseAction {
    Graph2 graph;
    Edge edge;
    Graph2 graph2;

    /**
     * Whether the edge was registered when the event was handled, as read through
     * isRegisteredEdge.
     */
    boolean isAddedFlag;
    Node node;
    Node node2;

    public GroupAction(Graph2 graph, Edge edge, boolean isNodeAdd) {
      this.graph = graph;
      this.edge = edge;

      this.isAddedFlag = isNodeAdd;
      if (isNodeAdd) {
        // Endpoints are captured only for a registered edge; otherwise they stay null until undo
        // reads them.
        this.node = hierarchyManager.getEdgeSource(edge);
        this.node2 = hierarchyManager.getEdgeTarget(edge);
      }

    }

    public void undo() {
      if (isAddedFlag) {
        hierarchyManager.registerEdge(edge, node,
                                      node2);
      } else {
        // The endpoints must be read before unregistering, because redo re-registers the edge with
        // them.
        node = hierarchyManager.getEdgeSource(edge);
        node2 = hierarchyManager.getEdgeTarget(edge);
        hierarchyManager.unregisterEdge(edge);
      }
    }

    public void redo() {
      if (isAddedFlag) {
        node = hierarchyManager.getEdgeSource(edge);
        node2 = hierarchyManager.getEdgeTarget(edge);
        hierarchyManager.unregisterEdge(edge);
      } else {
        hierarchyManager.registerEdge(edge, node,
                                      node2);
      }
    }
  }

  /**
   * Moves a list of nodes between two parents. Each undo places the nodes under the stored node
   * and stores their previous parent instead, so redo simply repeats undo. Example: nodes under P
   * with Q stored; undo moves them under Q and stores P, and redo moves them back under P and
   * stores Q.
   */
  class ReparentAction extends BaseAction {

    Node node;
    NodeList2 nodes;

    ReparentAction(Node node, NodeList2 nodes) {
      this.node = node;
      this.nodes = nodes;
    }

    public void undo() {

      // The previous parent is read from the first node only, before the move overwrites it.
      Node node2 = hierarchyManager.getParentNode(nodes.firstNode());
      hierarchyManager.placeNodesUnder(nodes, node);
      node = node2;

    }

    public void redo() {

      undo();
    }
  }

  /**
   * Like GroupAction, but switches a node between holding a group graph (restored with moveNode)
   * and being converted to a plain node, saving the group graph before each conversion.
   */
  class EdgeAction extends BaseAction {
    boolean isAddedFlag;
    Graph2 graph;
    Node node;
    Graph2 savedGraph;

    public EdgeAction(Graph2 graph, Node node, boolean isAdded) {
      this.graph = graph;
      this.node = node;

      isAddedFlag = isAdded;
      if (isAdded) {
        savedGraph = hierarchyManager.getGroupGraph(node);
      }
    }

    public void undo() {
      if (isAddedFlag) {
        hierarchyManager.moveNode(node, savedGraph);
      } else {
        savedGraph = hierarchyManager.getGroupGraph(node);
        hierarchyManager.convertToNode(node);
      }
    }

    public void redo() {
      if (isAddedFlag) {
        savedGraph = hierarchyManager.getGroupGraph(node);
        hierarchyManager.convertToNode(node);
      } else {
        hierarchyManager.moveNode(node, savedGraph);
      }
    }
  }

  /**
   * undo moves the nodes into afterGraph; redo moves them under the root node of afterGraph.
   */
  class ReverseSwapAction extends BaseAction {
    Graph2 beforeGraph, afterGraph;
    NodeList2 nodes;

    public ReverseSwapAction(Graph2 beforeGraph, Graph2 afterGraph,
                             NodeList2 nodes) {
      this.beforeGraph = beforeGraph;
      this.afterGraph = afterGraph;
      this.nodes = nodes;
    }

    public void undo() {
      hierarchyManager.moveNodesToGraph(afterGraph, nodes);
    }

    public void redo() {
      hierarchyManager.moveNodesInto(nodes,
                               hierarchyManager.getRootNodeOf(afterGraph));
    }
  }

  /**
   * undo moves the nodes under the root node of beforeGraph; redo moves them into beforeGraph.
   */
  class SwapAction extends BaseAction {
    Graph2 beforeGraph, afterGraph;
    NodeList2 nodes;

    public SwapAction(Graph2 beforeGraph, Graph2 afterGraph, NodeList2 nodes) {
      this.beforeGraph = beforeGraph;
      this.afterGraph = afterGraph;
      this.nodes = nodes;
    }

    public void undo() {
      hierarchyManager.moveNodesInto(nodes, hierarchyManager.getRootNodeOf(beforeGraph));
    }

    public void redo() {
      hierarchyManager.moveNodesToGraph(beforeGraph, nodes);
    }
  }

  /**
   * Restores a node's hierarchy kind, one of three states chosen by refreshState.
   */
  class NodeAction extends BaseAction {
    static final byte STATE_NONE = 0;
    static final byte STATE_CHILD = 1;
    static final byte STATE_PARENT = 2;

    Node node;
    Graph2 savedGraph;

    byte state;

    public NodeAction(Node node) {
      this.node = node;

      refreshState();
      // Only a node with a subgraph keeps its group graph, so that moveNode can reattach it later.
      if (state == STATE_CHILD) {
        savedGraph = hierarchyManager.getGroupGraph(node);
      }
    }

    /**
     * isGrouped is tested first, so a node that is both grouped and has a subgraph counts as
     * STATE_PARENT.
     */
    void refreshState() {
      if (hierarchyManager.isGrouped(node)) {
        state = STATE_PARENT;
      } else if (hierarchyManager.hasSubgraph(node)) {
        state = STATE_CHILD;
      } else {
        state = STATE_NONE;
      }
    }

    public void undo() {
      // The state to restore is kept before refreshState overwrites the field with the current
      // state. That stored current state is what the next call restores, which is why redo just
      // calls undo. Example: built as STATE_NONE and later made a group; undo converts it back to
      // a plain node, and redo converts it to a group again.
      byte state2 = state;
      refreshState();

      if (state == STATE_CHILD) {
        savedGraph = hierarchyManager.getGroupGraph(node);
      }

      if (state2 == STATE_CHILD) {
        hierarchyManager.moveNode(node, savedGraph);
      } else if (state2 == STATE_NONE) {
        hierarchyManager.convertToNode(node);
      } else if (state2 == STATE_PARENT) {
        hierarchyManager.convertToGroup(node);
      }
    }

    public void redo() {
      undo();
    }
  }

  public ActiveGraphTracker(HierarchyManager manager) {
    this.changeSupport = new PropertyChangeSupport(this);
    this.hierarchyManager = manager;
  }

  //HierarchyChangeListener methods ------------------------------

  public void onHierarchyChanged(HierarchyEvent event) {
    // Only three event kinds are recorded; all other kinds are ignored. Node and edge changes also
    // update the active graph, but a parent change does not.
    switch (event.getKind()) {

      case HierarchyEvent.TYPE_NODE_CHANGED:
        Node node = (Node) event.getPayload();
        Graph2 graph = event.getGraph();

        recordUnit(new NodeAction(node));
        setActiveGraph(graph);
        break;

      case HierarchyEvent.TYPE_EDGE_CHANGED:
        Edge edge = (Edge) event.getPayload();
        graph = event.getGraph();

        // The edge's current registration decides which direction the GroupAction toggles.
        recordUnit(new GroupAction(graph, edge,
                                   hierarchyManager.isRegisteredEdge(edge)));

        setActiveGraph(graph);
        break;

      case HierarchyEvent.TYPE_PARENT_CHANGED:
        NodeList2 nodes = (NodeList2) event.getPayload();

        // An empty list is skipped because ReparentAction reads the list's first node.
        if (!nodes.isEmpty()) {
          nodes.firstNode().getGraph();
          // The event subject is the parent that the first undo will place the nodes under.
          node = (Node) event.getSubject();

          recordUnit(new ReparentAction(node, nodes));
        }
        break;

      default:
    }
  }

  //public methods -------------------------------------------------

  public void addActiveGraphListener(PropertyChangeListener l) {
    changeSupport.addPropertyChangeListener(l);
  }

  public void removeActiveGraphListener(PropertyChangeListener l) {
    changeSupport.removePropertyChangeListener(l);
  }

  public Graph2 getActiveGraph() {
    return activeGraph;
  }

  public void setActiveGraph(Graph2 g) {
    // During undo or redo, graphs are merged instead of set. Example: with A pending, a call with
    // B stores the common ancestor graph of A and B.
    if (isPerforming()) {
      if (pendingGraph == null) {
        pendingGraph = g;
      } else {
        pendingGraph = hierarchyManager.getCommonAncestorGraph(pendingGraph, g);
      }

    } else {
      // Passing the graph that is already active returns early.
      if (activeGraph == g) {
        return;
      }

      activeGraph = g;
    }
  }

  //UndoManager methods -------------------------------------------------

  public void onEvent(ChangeEvent2 event) {
    byte type = event.getType();

    // types 12 and 13 open and close a batch of changes
    if (type != 13 && type != 12) {
      // Any other event marks its graph active, or pending during undo or redo, before the undo
      // manager sees the event.
      setActiveGraph(event.getGraph());
    }

    super.onEvent(event);
  }

  public void redo() {
    // Cleared so that only the graphs touched by this redo are counted.
    pendingGraph = null;
    super.redo();

    // If nothing touched a graph, the active graph stays as it was and no event is fired.
    if (pendingGraph != null) {
      setActiveGraph(pendingGraph);
      // With null as the old value, PropertyChangeSupport always fires, even when the active graph
      // is unchanged.
      changeSupport.firePropertyChange("activeGraph", null,
                                       activeGraph);
      pendingGraph = null;
    }
  }

  public void undo() {
    // Same steps as redo: collect the graphs touched by the undo, then apply and announce the
    // result.
    pendingGraph = null;
    super.undo();

    if (pendingGraph != null) {
      setActiveGraph(pendingGraph);
      changeSupport.firePropertyChange("activeGraph", null,
                                       activeGraph);
      pendingGraph = null;
    }
  }
}
