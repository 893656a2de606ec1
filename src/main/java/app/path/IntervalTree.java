package app.path;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.TreeSet;

import app.path.SweepLine.Event;
import app.path.SweepLine.Interval;
import app.path.SweepLine.IntervalSet;
import app.path.SweepLine.PairVisitor;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

/**
 * This class implements an interval tree over a fixed set of endpoints.
 * It reports, for a query interval, every stored interval overlapping it.
 */
class IntervalTree implements IntervalSet {
  private SweepStatus root; // the actual tree

  private int nodeCount;     // number of nodes in the tree

  private int idCounter;     // used to assign a consistent id to each node for saveAsGML purposes

  private int maxOverlap;    // largest number of entries stored at a single node

  private static final Interval positiveInfinityEntry
          = new Interval(Double.POSITIVE_INFINITY,
                         Double.POSITIVE_INFINITY, null, -1);

  private static final Interval negativeInfinityEntry
          = new Interval(Double.NEGATIVE_INFINITY,
                         Double.NEGATIVE_INFINITY, null, -1);

  private static final EndpointComparator ascendingOrder = new EndpointComparator(EndpointComparator.ASCENDING);
  private static final EndpointComparator descendingOrder = new EndpointComparator(EndpointComparator.DESCENDING);

  private NodeStack pendingNodes;

  /**
   * globally constructs an interval tree over an empty set.
   *
   */
  public IntervalTree() {
    root = null;
    pendingNodes = new NodeStack();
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
      Interval i = ((Event) c.current()).getInterval();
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
      root = new SweepStatus();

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
      root = new SweepStatus();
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
          SweepStatus node ) {

    nodeCount++;

    // Leaves keep null entry lists; the query loop tests ascending for null to tell a leaf apart
    // from an inner node.
    if (length == 1) { // leaf node
      node.sweepValue = endPoints[leftBound];

    } else {
      // Picks the lower-middle index; the center falls halfway between it and the next endpoint,
      // so e.g. endpoints 1,3,5,7 give a center of 4 and no endpoint ever equals an inner node's
      // center.
      int centerIndex = leftBound + (length-1)/2;
      node.sweepValue = ( endPoints[centerIndex] + endPoints[centerIndex +1]) * 0.5;

      // construct the EntryLists for this node
      node.leftIntervals = new SortedList( ascendingOrder );
      node.rightIntervals = new SortedList( descendingOrder );

      node.prev = new SweepStatus();
      node.next = new SweepStatus();

      // The left half gets the extra endpoint when length is odd; (length+1)/2 + length/2 always
      // equals length, so every endpoint lands in exactly one leaf.
      buildNode(endPoints, leftBound, (length+1)/2, node.prev);
      buildNode(endPoints, centerIndex + 1, length/2, node.next);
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
  public void add(Interval interval) {
    // find the highest node in the tree intersecting the interval
    SweepStatus node = root;
    // Descends until the interval contains the node's center; this relies on its endpoints having
    // been in the build set, otherwise the walk can run into a leaf or off a null child.
    while( interval.getHigh() < node.sweepValue
            || interval.getLow() > node.sweepValue ) {

      if( interval.getHigh() < node.sweepValue) node = node.prev;
      else if( interval.getLow() > node.sweepValue) node = node.next;
    }

    node.addEndpoint(interval);

    // The first real entry also gets infinity sentinels, which end the scans in forEachOverlap
    // without a separate bounds check.
    if (node.leftIntervals.size() == 1) { 
      node.leftIntervals.add(positiveInfinityEntry);
      node.rightIntervals.add(negativeInfinityEntry);
    }

    // The count includes the positive-infinity sentinel, which getMaxOverlap subtracts back out.
    if (node.leftIntervals.size() > maxOverlap) maxOverlap = node.leftIntervals.size();
  }

  public void remove(Interval interval) {
    // find the first (highest) node in the tree intersecting the interval
    SweepStatus node = root;
    while (
            (interval.getHigh() < node.sweepValue) ||
                    (interval.getLow() > node.sweepValue)) {

      if (interval.getHigh() < node.sweepValue) {
        node = node.prev;
      } else if(interval.getLow() > node.sweepValue) {
        node = node.next;
      }
    }

    node.removeEndpoint(interval);

    // Once only the sentinel is left, it is removed so an empty node has empty lists again.
    if (node.leftIntervals.size() == 1) {
      node.leftIntervals.remove(positiveInfinityEntry);
      node.rightIntervals.remove(negativeInfinityEntry);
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

  public void reportOverlaps(Interval interval, PairVisitor visitor) {
    double low=interval.getLow();
    double high=interval.getHigh();
    Object data=interval.getOwner();
    int size;
    Interval tempInterval;

    SweepStatus pendingNode = null;
    SweepStatus node = root;

    // pendingNodes is a field, so each query starts with it empty only because the previous query
    // drained it.
    while (node != null || !pendingNodes.isEmpty()) {
      if (node == null){
        node = pendingNodes.pop();
      }
      // The query lies wholly left of the center, so only stored intervals whose low end is at or
      // below the query's high end can overlap; the ascending scan stops at the first one that is
      // not, and the sentinel at +infinity guarantees that stop.
      if (high < node.sweepValue) {
        SortedList asc = node.leftIntervals;
        // Unguarded, a list holding entries but no sentinel would make get(i) run past its end.
        if (((size = asc.size()) > 0)) {
          int i = 0;
          tempInterval = (Interval)asc.get(i);
          while (high >= tempInterval.getLow()) {
            visitor.visit(data, tempInterval.getOwner());
            ++i;
            tempInterval = (Interval)asc.get(i);
          }
        }
        if(node.prev.leftIntervals != null) {
          pendingNode = node.prev;
          node = pendingNode;
        } else {
          node = null;
        }
      } else if (low > node.sweepValue) {
        SortedList desc = node.rightIntervals;

        if (((size = desc.size()) > 0)) {
          int i = 0;
          tempInterval = (Interval)desc.get(i);
          while (low <= tempInterval.getHigh()) {
            visitor.visit(data, tempInterval.getOwner());
            ++i;
            tempInterval = (Interval)desc.get(i);
          }
        }
        if(node.next.leftIntervals != null) {
          pendingNode = node.next;
          node = pendingNode;
        } else {
          node = null;
        }
      } else {
        SortedList asc = node.leftIntervals;

        // every entry except the trailing sentinel overlaps the center
        int i = 0;
        while (i < (asc.size()-1)) {
          visitor.visit(data, ((Interval)asc.get(i)).getOwner());
          ++i;
        }

        // Both subtrees may hold overlaps here, so the right one is saved for later while the left
        // is walked at once.
        if (node.next.leftIntervals != null) pendingNodes.push(node.next);

        if (node.prev.leftIntervals != null) {
          pendingNode = node.prev;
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
          SweepStatus node, 
          int cargo, 
          int parentId, 
          StringBuffer nodes, 
          StringBuffer edges) {

    SweepStatus tempNode;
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
    if( ( tempNode = node.prev ) != null)
      appendGML( tempNode, nextId(), parent, nodes, edges );
    if( (tempNode = node.next) != null)
      appendGML( tempNode, nextId(), parent, nodes, edges );
  }
}
