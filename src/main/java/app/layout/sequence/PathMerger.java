/*
 * Routes edges that span several layers through inserted connection layers, bundling edges that
 * share a key, then folds the routed pieces back onto the original edges. buildChains groups such
 * edges by a source-side key into left chains and by a target-side key into right chains. It gives
 * each chain one connection node in a new layer, replaces every original edge by segments through
 * those nodes and removes the originals. applyChains must run once the segments have coordinates
 * and before release: it reinserts each original edge, copies its segments' points onto it and
 * deletes the connection nodes. The chain lists and node-to-chain maps are the state the two calls
 * share.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.util.EdgeAuxMap;
import app.layout.LabelLayoutKeys;
import app.layout.LayoutGraphAdapter;
import app.layout.PathLayoutData;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeMap;
import y.slotmap.ListCell;
import y.slotmap.Node;

class PathMerger {

  /**
   * Chains in creation order; applyChains walks left chains before right chains, so an edge that
   * is in both gets its source-side points first.
   */
  private CandidateList leftChains;
  private CandidateList rightChains;

  /**
   * Label placements per new segment. It is created together with bendOwner, and only when the
   * graph provides edge label layouts; otherwise both stay null and no placement is copied.
   */
  private EdgeMap bendStore;
  private DataMap edgeMap;
  private EdgeAuxMap bendOwner;

  /**
   * Connection node to its chain, used by findNextEdge and findPreviousEdge to step from one
   * segment to the next.
   */
  private Map leftByNode;
  private Map rightByNode;


  public PathMerger() {
  }


  public void buildChains(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info, GraphOperations ops) {
    if (graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY) != null) {
      bendStore = graph.createEdgeMap();
      bendOwner = new EdgeAuxMap(bendStore, graph, LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
    }

    leftByNode = new HashMap();
    rightByNode = new HashMap();

    ArrayList edgesToRemove = new ArrayList(255);
    Set altered = new HashSet();

    leftChains = new CandidateList();
    rightChains = new CandidateList();

    // Left chains, by key, that still have edges waiting for a right chain; a later left chain
    // with the same key is linked behind one of these and takes over its waiting edges.
    Map unfinishedLeft = new HashMap();
    // Latest right chain per key, so that right chains with the same key are linked through
    // prev/next.
    Map unfinishedRight = new HashMap();

    // Per-pass grouping: key to chain, plus the chains in discovery order; both are cleared before
    // each grouping step.
    Map depthToChain = new HashMap();
    List orphans = new ArrayList(255);
    List leftBends = new ArrayList();
    List rightBends = new ArrayList();
    new ArrayList();
    // Placements that travel past the connection node onto the next segment instead of the
    // source-side one; refilled for each edge.
    List altLeftBends = new ArrayList();

    int i;


    for (i = 0; i < grid.layerCount() - 1; i++) {
      Layer layer = grid.getLayer(i);
      Layer children = grid.getLayer(i + 1);

      depthToChain.clear();
      orphans.clear();

      // group the edges leaving this layer for a farther layer by their source-side key
      for (ListCell current = layer.getNodes().firstCell(); current != null; current = current.getNext()) {
        Node n = (Node) current.getValue();

        for (Edge e = n.firstOutEdge(); e != null; e = e.nextOutEdge()) {

          Node target = e.target();

          // Only edges whose target depth exceeds this layer's index, and which carry a non-null
          // key in their port info, are bundled.
          if (info.getNodeInfo(target).getDepth() > layer.getIndex()) {

            Object parent = info.getPortInfo(e).getInfo();

            if (parent != null) {


              Chain c = (Chain) depthToChain.get(parent);

              if (c == null) {

                c = new Chain(parent);
                depthToChain.put(parent, c);
                orphans.add(c);
              }

              c.bends.add(e);
            }
          }
        }
      }


      if (depthToChain.size() > 0) {

        // The connection layer is inserted right after layer i, and i is advanced past it so the
        // next pass resumes with the layer that followed.
        i++;
        Layer dummy = grid.insertLayer((byte) 2, i);

        for (int j = orphans.size() - 1; j >= 0; j--) {
          Chain c = (Chain) orphans.get(j);
          leftChains.add(c);
          Node connectionNode = ops.createNode(dummy, c.key);
          c.startNode = connectionNode;
          leftByNode.put(connectionNode, c);

          // A left chain with the same key from an earlier pass still has waiting edges. Its node
          // is linked to the new node by one edge, tagged with one of those edges, and its waiting
          // set moves here so the right side finds the newest chain.
          Chain pred = (Chain) unfinishedLeft.get(c.key);
          if (pred != null) {
            Edge parent = (pred.pending.isEmpty()) ? null : (Edge) pred.pending.iterator().next();
            Edge dead = ops.createEdge(pred.startNode, connectionNode, parent);
            c.headBend = dead;
            pred.tailBend = dead;
            c.prevChain = pred;
            pred.nextChain = c;
            c.pending.addAll(pred.pending);
            pred.pending.clear();
            pred.pending = null;

          }

          Edge segment = null;
          leftBends.clear();

          for (ListCell current = c.bends.firstCell(); current != null; current = current.getNext()) {
            Edge e = (Edge) current.getValue();
            altLeftBends.clear();

            Node left = e.source();

            // Edges from one source node are consecutive in bends because they were collected
            // source by source, so they share one segment into the connection node; a new source
            // first stores the placements gathered for the previous segment.
            if (segment == null || left != segment.source()) {
              if (leftBends.size() > 0 && segment != null) {
                // leftBends is only filled while bendStore exists, so this write never runs
                // without it.
                bendStore.setObject(segment, leftBends.toArray(new app.layout.LabelPlacement[leftBends.size()]));
                leftBends.clear();
              }

              segment = ops.createSegment(left, connectionNode, e, true, false);
            }

            if (bendStore != null) {
              app.layout.LabelPlacement[] buddies = (app.layout.LabelPlacement[]) bendOwner.get(e);

              if (buddies != null && buddies.length > 0) {
                for (int m = buddies.length - 1; m >= 0; m--) {
                  // Placements with the low bit set stay on the source-side segment; the rest go
                  // to the segment that continues the edge.
                  if ((buddies[m].getPlacement() & 1) != 0) {
                    leftBends.add(buddies[m]);
                  } else {
                    altLeftBends.add(buddies[m]);
                  }
                }
              }
            }

            // With no target-side key the edge ends here, so a segment from the connection node to
            // the real target completes it and is recorded in bendMap; otherwise the edge waits in
            // pending for a right chain with a matching key.
            if (info.getPortInfo(e).payload() == null) {
              Edge proper = ops.createSegment(connectionNode, e.target(), e, false, true);
              c.bendMap.put(e, proper);

              if (altLeftBends.size() > 0) {
                bendStore.setObject(proper, altLeftBends.toArray(new app.layout.LabelPlacement[altLeftBends.size()]));
              }
            } else {
              c.pending.add(e);
            }

            // altered lists each original edge once, even when it is bundled again on the target
            // side.
            if (altered.add(e)) {
              edgesToRemove.add(e);
            }

          }

          if (leftBends.size() > 0 && segment != null) {
            bendStore.setObject(segment, leftBends.toArray(new app.layout.LabelPlacement[leftBends.size()]));
            leftBends.clear();
          }

          if (!c.pending.isEmpty()) {
            unfinishedLeft.put(c.key, c);
          }
        }

      }

      depthToChain.clear();
      orphans.clear();

      // group the edges entering the next layer from a nearer layer by their target-side key
      for (ListCell current = children.getNodes().firstCell(); current != null; current = current.getNext()) {
        Node n = (Node) current.getValue();

        for (Edge e = n.firstInEdge(); e != null; e = e.nextInEdge()) {

          Node source = e.source();
          // Mirror of the first grouping: edges entering the next layer from a shallower source,
          // keyed by payload().
          if (info.getNodeInfo(source).getDepth() < children.getIndex()) {
            Object parent = info.getPortInfo(e).payload();

            if (parent != null) {
              Chain c = (Chain) depthToChain.get(parent);
              if (c == null) {
                c = new Chain(parent);
                depthToChain.put(parent, c);
                orphans.add(c);
              }
              c.bends.add(e);
            }
          }
        }
      }

      if (depthToChain.size() > 0) {
        i++;
        Layer dummy = grid.insertLayer((byte) 3, i);

        for (int j = orphans.size() - 1; j >= 0; j--) {
          Chain c = (Chain) orphans.get(j);
          rightChains.add(c);
          Node connectionNode = ops.createNode(dummy, c.key);
          c.startNode = connectionNode;
          rightByNode.put(connectionNode, c);

          // Right chains with the same key are only linked by prev/next here; their connecting
          // edge is created in the walk below, when an edge needs it.
          Chain pred = (Chain) unfinishedRight.get(c.key);

          if (pred != null) {
            pred.nextChain = c;
            c.prevChain = pred;
          }
          unfinishedRight.put(c.key, c);

          Edge segment = null;
          rightBends.clear();

          for (ListCell current = c.bends.firstCell(); current != null; current = current.getNext()) {

            altLeftBends.clear();
            leftBends.clear();
            Edge e = (Edge) current.getValue();

            Node right = e.target();

            if (segment == null || right != segment.target()) {
              if (rightBends.size() > 0 && segment != null) {
                bendStore.setObject(segment, rightBends.toArray(new app.layout.LabelPlacement[rightBends.size()]));
                rightBends.clear();
              }

              segment = ops.createSegment(connectionNode, right, e, false, true);
            }

            if (bendStore != null) {
              app.layout.LabelPlacement[] buddies = (app.layout.LabelPlacement[]) bendOwner.get(e);

              if (buddies != null && buddies.length > 0) {
                for (int j2 = buddies.length - 1; j2 >= 0; j2--) {
                  byte p = buddies[j2].getPlacement();

                  // Placements are split three ways: (p & 7) == 2 goes on the target-side segment,
                  // the low bit on the source side, the rest on the middle edge.
                  if ((p & 7) == 2) {
                    rightBends.add(buddies[j2]);
                  } else if ((p & 1) != 0) {
                    leftBends.add(buddies[j2]);
                  } else {
                    altLeftBends.add(buddies[j2]);
                  }
                }
              }
            }

            Object connection = info.getPortInfo(e).getInfo();
            Edge n = null;
            Chain cr = c;

            // With no source-side key the edge did not pass a left chain, so one segment runs from
            // its source straight to this connection node, carrying the source-side and middle
            // placements together.
            if (connection == null) {
              Edge proper = ops.createSegment(e.source(), cr.startNode, e, true, false);
              cr.bendMap.put(e, proper);

              if (altLeftBends.size() > 0) {
                if (leftBends.size() > 0) {
                  leftBends.addAll(altLeftBends);
                  bendStore.setObject(proper, leftBends.toArray(new app.layout.LabelPlacement[leftBends.size()]));
                } else {
                  bendStore.setObject(proper, altLeftBends.toArray(new app.layout.LabelPlacement[altLeftBends.size()]));
                }
              } else if (leftBends.size() > 0) {
                bendStore.setObject(proper, leftBends.toArray(new app.layout.LabelPlacement[leftBends.size()]));
              }
            } else {

              // Otherwise the left chain waiting under this key is the one the edge left through.
              Chain correlate = (Chain) unfinishedLeft.get(connection);

              int level = info.getNodeInfo(correlate.startNode).getDepth();

              // walk back to the chain right behind the matching left chain, linking missing pieces
              while (cr.prevChain != null) {
                // Predecessors deeper than the left chain's node lie between the two, so the edge
                // must pass through them; each headBend is created only once and then shared.
                if (info.getNodeInfo(cr.prevChain.startNode).getDepth() > level) {
                  if (cr.headBend == null) {
                    cr.headBend = ops.createEdge(cr.prevChain.startNode, cr.startNode, e);
                    cr.prevChain.tailBend = cr.headBend;
                  }
                  cr = cr.prevChain;
                } else {
                  break;
                }
              }

              // An edge that already joins the two nodes is reused, and the new middle placements
              // are merged with those it carries.
              n = correlate.startNode.getEdgeTo(cr.startNode);
              if (n == null) {
                n = ops.createEdge(correlate.startNode, cr.startNode, e);

                if (altLeftBends.size() > 0) {
                  bendStore.setObject(n, altLeftBends.toArray(new app.layout.LabelPlacement[altLeftBends.size()]));
                }
              } else {
                if (altLeftBends.size() > 0) {
                  app.layout.LabelPlacement[] buddies = (app.layout.LabelPlacement[]) bendStore.getObject(n);
                  if (buddies != null) {
                    for (int m = buddies.length - 1; m >= 0; m--) {
                      altLeftBends.add(buddies[m]);
                    }
                  }

                  bendStore.setObject(n, altLeftBends.toArray(new app.layout.LabelPlacement[altLeftBends.size()]));
                }
              }

              // Both chains map the original edge to the middle edge so that the walks in
              // applyChains can cross it.
              correlate.bendMap.put(e, n);
              cr.bendMap.put(e, n);

              // Once every waiting edge of the left chain is matched, its key leaves
              // unfinishedLeft.
              correlate.pending.remove(e);
              if (correlate.pending.isEmpty()) {
                unfinishedLeft.remove(connection);
              }

            }


            if (altered.add(e)) {
              edgesToRemove.add(e);
            }
          }

          if (rightBends.size() > 0 && segment != null) {
            bendStore.setObject(segment, rightBends.toArray(new app.layout.LabelPlacement[rightBends.size()]));
            rightBends.clear();
          }

        }
      }
    }

    // Originals stay in the graph until all passes end, because the target-side grouping walks
    // in-edges that were already bundled on the source side.
    for (i = edgesToRemove.size() - 1; i >= 0; i--) {
      graph.removeEdge((Edge) edgesToRemove.get(i));
    }
  }

  public void applyChains(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info) {
    for (ListCell current = leftChains.firstCell(); current != null; current = current.getNext()) {
      Chain c = (Chain) current.getValue();
      for (ListCell curr = c.bends.firstCell(); curr != null; curr = curr.getNext()) {
        Edge orphan = (Edge) curr.getValue();
        PathLayoutData pl;
        // The first visit reinserts the edge and clears its old points; an edge seen again keeps
        // the points appended so far.
        if (!graph.contains(orphan)) {
          graph.reInsertEdge(orphan);
          pl = graph.edgePathOf((Object) orphan);
          pl.clearPoints();
        } else {
          pl = graph.edgePathOf((Object) orphan);
        }

        // The walk starts at the segment from the original source into this chain's node and
        // follows findNextEdge until it returns null.
        Edge e = c.startNode.getEdgeFrom(orphan.source());

        while (e != null) {
          Node target = e.target();


          PathLayoutData linc = graph.edgePathOf((Object) e);

          // Intermediate nodes add their port as a bend point, while at the original ends the
          // segment's own end point becomes the edge's end point.
          if (e.source() != orphan.source()) {
            Point2 port = graph.getSourcePort(e);
            pl.addPoint(port.xCoord, port.yCoord);
          } else {
            pl.setSourcePoint(linc.getSourcePoint());
          }

          for (int m = 0; m < linc.getPointCount(); m++) {
            Point2 p2 = linc.getPoint(m);
            pl.addPoint(p2.xCoord, p2.yCoord);
          }

          if (target != orphan.target()) {
            Point2 port = graph.getTargetPort(e);
            pl.addPoint(port.xCoord, port.yCoord);
          } else {
            pl.setTargetPoint(linc.getTargetPoint());
          }

          e = findNextEdge(target, orphan);
        }

      }
    }

    List cache = new ArrayList(50);

    // An edge that also ran through a left chain was reinserted above, so contains() is true and
    // these points are appended after its source-side points.
    for (ListCell current = rightChains.firstCell(); current != null; current = current.getNext()) {
      Chain c = (Chain) current.getValue();
      for (ListCell curr = c.bends.firstCell(); curr != null; curr = curr.getNext()) {
        Edge orphan = (Edge) curr.getValue();
        PathLayoutData pl;
        if (!graph.contains(orphan)) {
          graph.reInsertEdge(orphan);
          pl = graph.edgePathOf((Object) orphan);
          pl.clearPoints();
        } else {
          pl = graph.edgePathOf((Object) orphan);
        }

        Edge p = c.startNode.getEdgeTo(orphan.target());

        cache.clear();

        // points are collected backwards from the target and added in reverse afterwards
        while (p != null) {
          Node source = p.source();

          PathLayoutData linc = graph.edgePathOf((Object) p);


          if (p.target() == orphan.target()) {
            pl.setTargetPoint(linc.getTargetPoint());
          } else {
            cache.add(graph.getTargetPort(p));
          }

          // Segment points are taken last to first to match the backward walk.
          for (int m = linc.getPointCount() - 1; m >= 0; m--) {
            cache.add(linc.getPoint(m));
          }

          if (p.source() == orphan.source()) {
            pl.setSourcePoint(linc.getSourcePoint());
          } else {
            cache.add(graph.getSourcePort(p));
          }

          p = findPreviousEdge(source, orphan);
        }

        // Reversing the cache restores source-to-target order.
        for (int m = cache.size() - 1; m >= 0; m--) {
          Point2 cbb = (Point2) cache.get(m);
          pl.addPoint(cbb.xCoord, cbb.yCoord);
        }
      }
    }



    // Connection nodes are removed only after every edge is rebuilt, since both walks look up
    // edges at those nodes.
    for (ListCell current = leftChains.firstCell(); current != null; current = current.getNext()) {
      Chain c = (Chain) current.getValue();
      Node n = c.startNode;

      if (graph.contains(n)) {
        graph.removeNode(n);
      }
    }

    for (ListCell current = rightChains.firstCell(); current != null; current = current.getNext()) {
      Chain c = (Chain) current.getValue();
      Node n = c.startNode;

      if (graph.contains(n)) {
        graph.removeNode(n);
      }
    }
  }

  /**
   * Returns null at the original target or at any node that is not a left connection node;
   * otherwise it returns this chain's own segment for the edge, or tailBend to the next left chain
   * with the same key when it has none.
   */
  private Edge findNextEdge(Node searchendi, Edge item7) {
    if (searchendi == item7.target()) {
      return null;
    }

    Chain c = (Chain) leftByNode.get(searchendi);

    if (c == null) {
      return null;
    }

    Edge e = (Edge) c.bendMap.get(item7);

    return (e == null) ? c.tailBend : e;
  }

  /**
   * Backward counterpart on right chains, falling back on headBend; it also stops when that
   * segment starts at a left connection node, because that stretch was already added by the left
   * pass.
   */
  private Edge findPreviousEdge(Node searchendi, Edge item7) {
    if (searchendi == item7.source()) {
      return null;
    }

    Chain c = (Chain) rightByNode.get(searchendi);


    if (c == null) {
      return null;
    }

    Edge e = (Edge) c.bendMap.get(item7);

    if (e == null) {
      e = c.headBend;
    }

    if (e != null) {
      if (leftByNode.containsKey(e.source())) {
        return null;
      }
    }

    return e;
  }

  /**
   * The label map pair is disposed only when buildChains created it; after release applyChains
   * cannot run.
   */
  public void release(LayoutGraphAdapter graph) {

    if (bendOwner != null) {
      bendOwner.dispose();
      graph.disposeEdgeMap(bendStore);

      bendStore = null;
      bendOwner = null;
    }

    leftByNode = null;
    rightByNode = null;

    leftChains = null;
    rightChains = null;
  }


  /**
   * One bundle of edges that share a key within one inserted layer.
   */
  static final class Chain {
    public CandidateList bends;
    public Object key;

    /**
     * Edges of a left chain still waiting for their target-side chain; the set moves to the next
     * left chain with the same key and is set to null on this one.
     */
    public Set pending;

    public Node startNode;

    /**
     * tailBend and headBend are the edges linking this chain's node to the next or previous chain
     * with the same key.
     */
    public Edge tailBend;

    public Edge headBend;

    public Chain prevChain;
    public Chain nextChain;

    /**
     * Original edge to the segment leaving this chain's node for left chains, or entering it for
     * right chains.
     */
    public Map bendMap;


    public Chain(Object key) {
      this.key = key;
      bends = new CandidateList();
      pending = new HashSet();
      startNode = null;
      tailBend = null;
      headBend = null;
      prevChain = null;
      nextChain = null;
      bendMap = new HashMap();
    }
  }
}
