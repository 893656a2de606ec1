package app.path;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.TreeSet;

import app.path.Intervals.EntryAccessor;
import app.path.Intervals.Interval;
import app.path.Intervals.IntervalContainer;
import app.path.Intervals.OverlapVisitor;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

/**
 * This class implements an interval tree over a fixed set of endpoints.
 * It reports, for a query interval, every stored interval overlapping it.
 */
class IntervalTree implements IntervalContainer {
  private IntervalNode root; // the actual tree

  private int nodeCount;     // number of nodes in the tree

  private int idCounter;     // used to assign a consistent id to each node for saveAsGML purposes

  private int maxOverlap;    // largest number of entries stored at a single node

  private static final Interval positiveInfinityEntry
          = new Interval(Double.POSITIVE_INFINITY,
                         Double.POSITIVE_INFINITY, null, -1);

  private static final Interval negativeInfinityEntry
          = new Interval(Double.NEGATIVE_INFINITY,
                         Double.NEGATIVE_INFINITY, null, -1);

  private static final EndpointOrder ascendingOrder = new EndpointOrder(EndpointOrder.ASCENDING);
  private static final EndpointOrder descendingOrder = new EndpointOrder(EndpointOrder.DESCENDING);

  private NodeStack pendingNodes;

  /**
   * globally constructs an interval tree over an empty set.
   *
   */
  public IntervalTree() {
    root = null;
    pendingNodes = null;
    nodeCount = 0;
    // With idCounter at -1, nextId() keeps returning -1, so saveAsGML's node ids would all be -1
    // for a tree built with this constructor.
    idCounter = -1;    // -1 keeps nextId() from assigning ids
    maxOverlap = 0;
  }

  /**
   * globally constructs an interval tree over a set of intervals.
   *
   * @param edges: a <code>CandidateList</code> of objects that have a getInterval() method, i.e edges
   */

  public IntervalTree(CandidateList edges) {
    // take all the endpoints and insert into a tree set
    // so we get rid of any duplicates
    TreeSet endPoints = new TreeSet();
    BendCursor c = edges.cursor();
    while (c.ok()) {
      Interval i = ((EntryAccessor) c.current()).getInterval();
      endPoints.add(new Double(i.getLow()));
      endPoints.add(new Double(i.getHigh()));
      c.next();
    }
    // put them into a double array so that the buildNode() can access them quickly
    double[] endPointsVector = new double[endPoints.size()];
    Iterator e = endPoints.iterator();
    for (int i=0; i<endPointsVector.length; i++) {
      endPointsVector[i] = ((Double) e.next()).doubleValue();
    }

    // ensure a tidy heap
    Object o = null;
    System.gc();

    // initialization
    nodeCount = 0;
    // Starting at 0 makes the first nextId() return 1; appendGML treats parentId 0 as "no parent",
    // so that value is kept for the root alone.
    idCounter = 0;
    maxOverlap = 0;
    pendingNodes = new NodeStack();

    if (endPointsVector.length == 0) {
      root = null;
    } else {
      root = new IntervalNode();

      // BUILD TREE
      buildNode(endPointsVector,0 ,endPointsVector.length, root);
    }
    o = null;
    System.gc();
  }

  /**
   * constructs an interval tree over a sorted array of endpoints.
   */

  public IntervalTree(double[] endPoints) {

    // initialization
    nodeCount = 0;
    idCounter = 0;
    maxOverlap = 0;
    pendingNodes = new NodeStack();

    if (endPoints.length == 0) {
      root = null;
    } else {
      root = new IntervalNode();
      // BUILD TREE
      buildNode(endPoints, 0, endPoints.length, root);
    }
  }

  /**
   * build an <em>ideal balanced</em> interval tree over a presorted array of endpoints
   *
   * @param endPoints a sorted array of doubles
   * @param leftBound an integer which indicates beginning of segment of endPoint array
   * @param length an integer which indicates length of segment of endPoint array
   * @param node the node that receives the segment
   */
  private void buildNode( 
          double[] endPoints,
          int  leftBound,
          int  length,
          IntervalNode node ) {

    nodeCount++;

    // Leaves keep null entry lists; the query loop tests ascending for null to tell a leaf apart
    // from an inner node.
    if (length == 1) { // leaf node
      node.center = endPoints[leftBound];

    } else {
      // Picks the lower-middle index; the center falls halfway between it and the next endpoint,
      // so e.g. endpoints 1,3,5,7 give a center of 4 and no endpoint ever equals an inner node's
      // center.
      int centerIndex = leftBound + (length-1)/2;
      node.center = ( endPoints[centerIndex] + endPoints[centerIndex +1]) * 0.5;

      // construct the EntryLists for this node
      node.ascending = new EntryList( ascendingOrder );
      node.descending = new EntryList( descendingOrder );

      node.left = new IntervalNode();
      node.right = new IntervalNode();

      // The left half gets the extra endpoint when length is odd; (length+1)/2 + length/2 always
      // equals length, so every endpoint lands in exactly one leaf.
      buildNode(endPoints, leftBound, (length+1)/2, node.left);
      buildNode(endPoints, centerIndex + 1, length/2, node.right);
    }
  }

  private int nextId() {
    if (idCounter != -1) idCounter++;
    return idCounter;
  }

  public int getMaxOverlap() {
    // Subtracts the sentinel counted in maxOverlap; on a tree with no insertions this returns -1.
    return maxOverlap - 1; // the plus infinity is always in there!
  }

  /**
   * Inserts an interval into the tree.
   *
   * @param interval the interval to insert
   *
   * the insertion fails if interval.getLow() or interval.getHigh() return
   * endpoints which were not present when constructing the tree.
   */
  public void insert(Interval interval) {
    // find the highest node in the tree intersecting the interval
    IntervalNode node = root;
    // Descends until the interval contains the node's center; this relies on its endpoints having
    // been in the build set, otherwise the walk can run into a leaf or off a null child.
    while( interval.getHigh() < node.center
            || interval.getLow() > node.center ) {

      if( interval.getHigh() < node.center) node = node.left;
      else if( interval.getLow() > node.center) node = node.right;
    }

    node.addInterval(interval);

    // The first real entry also gets infinity sentinels, which end the scans in forEachOverlap
    // without a separate bounds check.
    if (node.ascending.size() == 1) { 
      node.ascending.add(positiveInfinityEntry);
      node.descending.add(negativeInfinityEntry);
    }

    // The count includes the positive-infinity sentinel, which getMaxOverlap subtracts back out.
    if (node.ascending.size() > maxOverlap) maxOverlap = node.ascending.size();
  }

  public void remove(Interval interval) {
    // find the first (highest) node in the tree intersecting the interval
    IntervalNode node = root;
    while (
            (interval.getHigh() < node.center) ||
                    (interval.getLow() > node.center)) {

      if (interval.getHigh() < node.center) {
        node = node.left;
      } else if(interval.getLow() > node.center) {
        node = node.right;
      }
    }

    node.removeInterval(interval);

    // Once only the sentinel is left, it is removed so an empty node has empty lists again.
    if (node.ascending.size() == 1) {
      node.ascending.remove(positiveInfinityEntry);
      node.descending.remove(negativeInfinityEntry);
    }
  }

  /**
   * Calls OverlapVisitor.visit(Object obj1, Object obj2) for every overlapping
   * interval (where obj1 is interval.getData() and obj2 is the data of the overlapping interval).
   *
   * @param interval the query interval
   * @param visitor a visitor class that will do something with the data
   *
   * The tree is traversed iteratively; subtrees still to be visited are kept on a stack.
   */

  public void forEachOverlap(Interval interval, OverlapVisitor visitor) {
    double low=interval.getLow();
    double high=interval.getHigh();
    Object data=interval.getData();
    int size;
    Interval tempInterval;

    IntervalNode pendingNode = null;
    IntervalNode node = root;

    // pendingNodes is a field, so each query starts with it empty only because the previous query
    // drained it.
    while (node != null || !pendingNodes.isEmpty()) {
      if (node == null){
        node = pendingNodes.pop();
      }
      // The query lies wholly left of the center, so only stored intervals whose low end is at or
      // below the query's high end can overlap; the ascending scan stops at the first one that is
      // not, and the sentinel at +infinity guarantees that stop.
      if (high < node.center) {
        EntryList asc = node.ascending;
        // Unguarded, a list holding entries but no sentinel would make get(i) run past its end.
        if (((size = asc.size()) > 0)) {
          int i = 0;
          tempInterval = (Interval)asc.get(i);
          while (high >= tempInterval.getLow()) {
            visitor.visit(data, tempInterval.getData());
            ++i;
            tempInterval = (Interval)asc.get(i);
          }
        }
        if(node.left.ascending != null) {
          pendingNode = node.left;
          node = pendingNode;
        } else {
          node = null;
        }
      } else if (low > node.center) {
        EntryList desc = node.descending;

        if (((size = desc.size()) > 0)) {
          int i = 0;
          tempInterval = (Interval)desc.get(i);
          while (low <= tempInterval.getHigh()) {
            visitor.visit(data, tempInterval.getData());
            ++i;
            tempInterval = (Interval)desc.get(i);
          }
        }
        if(node.right.ascending != null) {
          pendingNode = node.right;
          node = pendingNode;
        } else {
          node = null;
        }
      } else {
        EntryList asc = node.ascending;

        // every entry except the trailing sentinel overlaps the center
        int i = 0;
        while (i < (asc.size()-1)) {
          visitor.visit(data, ((Interval)asc.get(i)).getData());
          ++i;
        }

        // Both subtrees may hold overlaps here, so the right one is saved for later while the left
        // is walked at once.
        if (node.right.ascending != null) pendingNodes.push(node.right);

        if (node.left.ascending != null) {
          pendingNode = node.left;
          node = pendingNode;
        } else {
          node = null;
        }

      }
    }
  }

  /**
   * writes the structure of the tree in <b>gml</b> format
   * (will not save any intervals - meant to see structure of tree)
   *
   * @param fileName  must specify path to GML file to write in
   *
   */
  public void saveAsGML(String fileName) {

    // The extension check matches ".gml" anywhere in the name, not just at the end.
    if (fileName.indexOf(".gml") == -1) {
      System.err.println("Wrong format specified.");
      System.err.println("File extension must be \".gml\".");
      return;
    }

    StringBuffer sb = new StringBuffer();
    StringBuffer nodesList = new StringBuffer();
    StringBuffer edgesList = new StringBuffer();

    sb.append("Creator \"IntervallTree.java\""
            + "\nVersion 1"
            + "\ngraph"
            + "\n[\n"
    );
    sb.append("\tlabel\t\"\"" + "\n\tdirected\t1\n");

    if (root != null) {
      appendGML(root, nextId(), 0, nodesList, edgesList);
      sb.append(nodesList.toString());
      sb.append(edgesList.toString());
      sb.append("]\n");

      try {
        BufferedWriter f = new BufferedWriter(
                new OutputStreamWriter(
                        new FileOutputStream(fileName)));

        f.write(sb.toString(), 0, sb.length());
        f.close();
      }
      catch (IOException e) {
        System.err.println("IOException in IntervallTree.toGML( String ): ");
        System.err.println(e.toString());
      }
    } else System.err.println("Empty tree.");
  }

  private void appendGML( 
          IntervalNode node, 
          int cargo, 
          int parentId, 
          StringBuffer nodes, 
          StringBuffer edges) {

    IntervalNode tempNode;
    nodes.append("\tnode" 
            + "\n\t["
            + "\n\t\tid\t" + cargo
            + "\n\t\tlabel\t\"" + node.toString()
            + "\"\n\t]\n");

    // Only the root is called with parent id 0, so it is the only node written without an incoming
    // edge.
    if( parentId != 0 ) 
      edges.append("\tedge" 
              + "\n\t[" 
              + "\n\t\tsource\t" + parentId
              + "\n\t\ttarget\t" + cargo
              + "\n\t\tlabel\t\"\""
              + "\n\t]\n");

    int parent = cargo;
    // Leaves have null children, which ends the recursion.
    if( ( tempNode = node.left ) != null)
      appendGML( tempNode, nextId(), parent, nodes, edges );
    if( (tempNode = node.right) != null)
      appendGML( tempNode, nextId(), parent, nodes, edges );
  }
}
