/*
 * Reorders the nodes inside each layer by a rank taken from their NodeCostData heads. assignOrder
 * must run first: it gives every head a dense rank and switches sorting on. sortEdges then checks
 * each layer and reorders it only when two ranked nodes appear in descending order, letting each
 * unranked node take the rank of the ranked node before it.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import app.layout.LayoutGraphAdapter;
import y.slotmap.ListCell;
import y.slotmap.NodeCursor;
import y.slotmap.Node;

class EdgeOrderer {
  /**
   * Set by assignOrder once at least one head was ranked; sortEdges returns at once until then.
   */
  private boolean sorted;


  public EdgeOrderer() {
    sorted = false;
  }

  public void sortEdges(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info) {

    if (!sorted) {
      return;
    }

    // Rank per node index, -1 for a node without a head.
    final int[] sid = new int[graph.nodeCount()];
    Comparator local = new Comparator() {

      public int compare(Object arg0, Object arg1) {
        return sid[((Node) arg0).index()] - sid[((Node) arg1).index()];
      }

    };

    NodeCursor it = graph.nodes();
    Node alpha;

    while (it.ok()) {
      alpha = it.current();

      NodeCostData nc = info.getNodeInfo(alpha).getHead();

      if (nc != null) {
        sid[alpha.index()] = nc.getIndex();
      } else {
        sid[alpha.index()] = -1;
      }
      it.next();
    }

    ListCell cell, last;
    int i, j, k;

    Node[] nodeList = null;

    for (j = 0; j < grid.layerCount(); j++) {

      Layer layer = grid.getLayer(j);

      last = layer.getNodes().lastCell();
      cell = null;
      int prev = -1;

      // find the first pair of ordered nodes that is out of order, skipping nodes without an order
      for (cell = layer.getNodes().firstCell(); cell != last; cell = cell.getNext()) {
        k = ((Node) cell.getValue()).index();
        i = ((Node) cell.getNext().getValue()).index();
        if (sid[k] >= 0) {
          prev = sid[k];
        }
        // prev holds the last rank seen, so an unranked node in between does not hide a descent;
        // e.g. ranks 2, -1, 1 break at the pair (-1, 1).
        if (prev >= 0 && sid[i] >= 0 && prev > sid[i]) {
          last = cell;
          break;
        }
      }


      // cell is non-null only when a descent was found; a layer already in order is left
      // untouched.
      cell = last != layer.getNodes().lastCell() ? last : null;

      int begin = -1;

      if (cell != null) {
        if (nodeList == null || nodeList.length < layer.getNodes().size()) {
          nodeList = new Node[layer.getNodes().size()];
        }

        // nodes without an order inherit the one of their predecessor
        for (i = 0, cell = layer.getNodes().firstCell(); cell != null; i++, cell = cell.getNext()) {
          k = ((Node) cell.getValue()).index();

          if (sid[k] < 0) {
            // Unranked nodes before the first ranked one keep -1 and so sort to the front.
            sid[k] = begin;
          } else {
            begin = sid[k];
          }
          nodeList[i] = (Node) cell.getValue();
        }

        // Arrays.sort on objects is stable, so equal ranks keep their layer order; e.g. ranks 3,
        // -1, 1 become 3, 3, 1 and the order becomes third, first, second.
        Arrays.sort(nodeList, 0, i, local);

        // The sorted nodes are written back into the layer's existing cells.
        for (k = 0, cell = layer.getNodes().firstCell(); cell != null; k++, cell = cell.getNext()) {
          cell.setValue(nodeList[k]);
        }

        layer.setNodes(layer.getNodes());
      }

    }
  }

  /**
   * Ranks the heads of all grid nodes densely in their natural order, so equal heads share an
   * index; e.g. sorted heads a < b = b < c get 0, 1, 1, 2.
   */
  public void assignOrder(LayoutGraphAdapter graph, LayerGrid grid, LayoutDataProvider info) {

    List list = new ArrayList();
    for (int c = 0; c < grid.layerCount(); c++) {
      for (ListCell cell = grid.getLayer(c).getNodes().firstCell(); cell != null; cell = cell.getNext()) {
        NodeCostData nc = info.getNodeInfo((Node) cell.getValue()).getHead();
        if (nc != null) {
          list.add(nc);
        }
      }
    }

    if (list.size() > 0) {
      sorted = true;
      Collections.sort(list);

      ListIterator alt = list.listIterator();
      int count = 0;
      NodeCostData cn, ln;
      ln = (NodeCostData) alt.next();
      ln.setIndex(count);
      while (alt.hasNext()) {
        cn = (NodeCostData) alt.next();
        if (cn.compareTo(ln) > 0) {
          ++count;
        }
        cn.setIndex(count);
        ln = cn;
      }
    }
  }
}
