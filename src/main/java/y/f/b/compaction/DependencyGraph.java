/*
 * Finds pairs of a vertical and a horizontal segment that still need separating, and settles the
 * pairs that can be separated in only one way. The constructor links every segment to its
 * neighbour segments in the other constraint graph. build then gives each segment a twin node in a
 * fresh dependency graph and fills a vertical-by-horizontal matrix from the edges of each NodeRef.
 * Marked cells become edges, redundant ones are dropped, and single-choice separations are applied
 * until none are left. setGraph must be called before build, since the matrix walks the graph's
 * NodeRefs and nodes.
 */
package y.f.b.compaction;

import java.util.Iterator;
import java.util.Vector;

import app.graph.util.Log;
import y.layout.orthogonal.edgeports.EdgeFlag;
import y.layout.orthogonal.edgeports.GraphSource;
import taldelin.ItemCursor;
import taldelin.NodeRef;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class DependencyGraph{
    protected GraphSource graph;
    
    protected ConstraintGraph vertical;
    protected ConstraintGraph horizontal;
    
    protected Graph2 dependencies;
    /**
     * Maps each twin node of the dependency graph back to its Segment; filled by assignSegments.
     */
    protected NodeMap segmentMap;

    /**
     * Constructor
     * @param vertical   The graph holding all vertical constraints.
     * @param horizontal The graph holding all horizontal constraints.
     */
    public DependencyGraph(ConstraintGraph vertical, ConstraintGraph horizontal){
	this.vertical = vertical;
	this.horizontal = horizontal;
	
	// Needs both constraint graphs to already hold their segments, because linking reads each
	// segment's first and last node.
	initConstraints();
    }
    
    /**
     * Sets the graph this object should use to build the graph.
     * @param g the graph
     */
    public void setGraph(GraphSource g){
	graph = g;
    }
    
    /**
     * Each entry is a two-element Segment array holding the source and target segment of one
     * dependency edge; edges are created from a vertical segment's twin to a horizontal segment's
     * twin.
     */
    public CandidateList getDependencies() {
	CandidateList result = new CandidateList();
	Edge e;
	for (EdgeCursor ec = dependencies.edges(); ec.ok(); ec.next()){
	    e = ec.edge();
	    Segment[] d = new Segment[2];
	    d[0] = segmentOf(e.source());
	    d[1] = segmentOf(e.target());
	    result.add(d);
	}
	return result;
    }

    public void build() {
	dependencies = new Graph2();
	segmentMap = dependencies.createNodeMap();
	
	assignSegments(vertical);
	assignSegments(horizontal);
	
	Log.log(this, 3,
		"-->> All Pair longest path");
	// All-pairs data is computed before the matrix is built, because the redundancy and separation
	// checks in it query hasPath.
	vertical.computeAllPairs();
	horizontal.computeAllPairs();
	
	Log.log(this, 3,
	   	"-->> Init Dependency Graph");
	buildDependencyMatrix();
	Log.log(this, 5, dumpDependencies());
    }
    
    protected Segment segmentOf(Node n){
        return (Segment)segmentMap.get(n);
    }
    
    /**
     * A pair counts as redundant when any one of the four neighbour paths already exists, checked
     * in both constraint graphs.
     */
    protected boolean isRedundant(Segment s0, Segment s1){
        return (vertical.hasPath(s0, s1.getPrev()) || 
        	vertical.hasPath(s1.getNext(), s0) || 
        	horizontal.hasPath(s1, s0.getPrev()) || 
        	horizontal.hasPath(s0.getNext(), s1));
    }

    /**
     * Each of up to four candidates is kept only when its constraint graph has no path in the
     * opposite direction; for example, the first is kept when there is no vertical path from
     * s1.getPrev() to s0.
     */
    public Vector getSeparationPossibilities(Segment s0, Segment s1){
        Vector result = new Vector(4);
        if ((!vertical.hasPath(s1.getPrev(), s0))){
            result.addElement(new Separation(s0,s1.getPrev(), vertical));
        }
        if ((!vertical.hasPath(s0, s1.getNext()))){
            result.addElement(new Separation(s1.getNext(),s0, vertical));
        }
        if ((!horizontal.hasPath(s0.getPrev(), s1))){
            result.addElement(new Separation(s1,s0.getPrev(), horizontal));
        }
        if ((!horizontal.hasPath(s1, s0.getNext()))){
            result.addElement(new Separation(s0.getNext(),s1, horizontal));
        }
        return result;
    }
    
    /**
     * With exactly one possibility the separation is applied and true is returned; with none an
     * error is printed, and with two or more the pair is left alone; in both those cases the
     * result is false.
     */
    protected boolean separate(Segment s0, Segment s1){
        Vector separations = getSeparationPossibilities(s0, s1);
        
	switch (separations.size()){
	    case 0:
		System.err.println("ERROR: No Possibilities to separate Segments: " + s0 + " " + s1);
		break;
	    case 1:
		Separation sep = (Separation)(separations.firstElement());
		sep.apply();
		return true;
	    default:
	    break;
	}
	return false;
    }
    
    private void buildDependencyMatrix(){
        // Rows are vertical segment indices and columns horizontal ones, so every segment index
        // must be below its graph's segment count.
        IntMatrix m = new IntMatrix(vertical.getSegmentCount(), horizontal.getSegmentCount());
        
        Log.log(this, 3,
		"Init Dependency Matrix");
        CandidateList currentH = new CandidateList();
        CandidateList currentV = new CandidateList();
        boolean flagsH[] = new boolean[horizontal.getSegmentCount()];
        boolean flagsV[] = new boolean[vertical.getSegmentCount()];
        
        // Get constraints
	for (ItemCursor ic = graph.getNodeRefs(); ic.hasNext(); ic.next()){
	    NodeRef curr = ic.current();
	    currentV.clear();
	    currentH.clear();
	    
	    // Reset flags
	    for (int j=0; j<flagsH.length; flagsH[j++] = false);
	    // The flags are cleared for each NodeRef so that each segment is collected at most once
	    // per NodeRef.
	    for (int j=0; j<flagsV.length; flagsV[j++] = false);
	    
	    Node n;
	    Segment s;
	    for (EdgeCursor ec = curr.getEdges(); ec.ok(); ec.next()){
		n = ec.edge().source();
		s = horizontal.segmentOf(n);
		if (!flagsH[s.getIndex()]){
		    currentH.add(s);
		    flagsH[s.getIndex()] = true;
		}
		s = vertical.segmentOf(n);
		if (!flagsV[s.getIndex()]){
		    currentV.add(s);
		    flagsV[s.getIndex()] = true;
		}
	    }
	    
	    // Marks every combination of the collected segments; two vertical and three horizontal
	    // segments set six cells.
	    for(Segment sV : (Iterable<Segment>) currentV){
	        for(Segment sH : (Iterable<Segment>) currentH){
	            m.setCell(sV.getIndex(), sH.getIndex(), 1);
	        }
	    }
	}
	
	// Clear diagonal elements
	NodeCursor nc = graph.getGraph().nodes();
	Node n;
	// The two segments that contain the same node are unmarked, so such a pair never becomes a
	// dependency.
	while (nc.ok()){
	    n = nc.node();
	    m.setCell(vertical.segmentOf(n).getIndex(), horizontal.segmentOf(n).getIndex(), 0);
	    nc.next();
	}
	
	// Remove all existing dependencies, starting with the last one
	EdgeCursor oldEdges = dependencies.edges();
	// Clears any edges left in the dependency graph, walking backwards from the last edge.
	oldEdges.toLast();
	for (; oldEdges.ok(); oldEdges.prev()){
	    dependencies.removeEdge(oldEdges.edge());
	}
	
	// Set dependencies
	Iterator itV, itH;
	for (itV = vertical.getSegments(); itV.hasNext();){
	    Segment curSV = (Segment)itV.next();
	    for (itH = horizontal.getSegments(); itH.hasNext();){
	        Segment curSH = (Segment)itH.next();
	        if (m.getCell(curSV.getIndex(), curSH.getIndex()) == 1 ){
	            // Edges run from the vertical segment's twin to the horizontal segment's twin, so
	            // sources are always vertical segments.
	            dependencies.createEdge(curSV.getTwin(), curSH.getTwin());
	        }
	    }
	}
	
	// Clean up dependencies
	Edge e;
	for (EdgeCursor ec = dependencies.edges(); ec.ok(); ec.next()){
	    e = ec.edge();
	    if (isRedundant(segmentOf(e.source()), segmentOf(e.target()))){
	        dependencies.removeEdge(e);
	    } 
	}
	
	// Assume separations
	Log.log(this, 3,
		"Check for simple Extensions");
	// Passes over all remaining edges are repeated until one full pass applies no separation; each
	// applied separation also removes its edge.
	boolean changed = true;
	while (changed){
	    changed = false;
	    for (EdgeCursor ec = dependencies.edges(); ec.ok(); ec.next()){
		e = ec.edge();
		if (separate(segmentOf(e.source()), segmentOf(e.target()))){
		    changed = true;
		    dependencies.removeEdge(e);
		}
	    }
	}
    }
    
    private void initConstraints(){
        linkSegments(vertical, horizontal);
        linkSegments(horizontal, vertical);
    }
    
    /**
     * A segment's prev and next become the segments of the other graph that contain its first and
     * last node.
     */
    private void linkSegments(ConstraintGraph cg, ConstraintGraph otherCG){
	Segment curr;
	Node currN;
        Iterator it;
        BendCursor bc;
	for (it = cg.getSegments(); it.hasNext();){
	    curr = (Segment)it.next();
	    bc = curr.getEdges().cursor();
	    currN = (Node)bc.current();
	    bc.toLast();
	    Node end = (Node)bc.current();
	    curr.setNeighbors(otherCG.segmentOf(currN), otherCG.segmentOf(end));
	}
    }
    
    /**
     * Gives one new dependency node to each segment and records the mapping both ways, through the
     * twin and through segmentMap.
     */
    private void assignSegments(ConstraintGraph cg){
        Iterator it;
        Segment cSped;
        Node currN;
	for (it = cg.getSegments(); it.hasNext();){
	    cSped = (Segment)it.next();
	    currN = dependencies.createNode();
	    cSped.setTwin(currN);
	    segmentMap.set(currN, cSped);
	}
    }   

    public String dumpDependencies(){
        StringBuffer result = new StringBuffer();
        result.append("Dependencies: ");
	for (BendCursor bc = getDependencies().cursor(); bc.ok(); bc.next()){
		Segment[] s = (Segment[])bc.current();
		result.append(s[0] + " -> " + s[1] + "\n");
	}
	return result.toString();
    }

    /**
     * Sums signed position differences, target minus source: a FIRST-flagged edge adds the
     * difference of its vertical segments, a SECOND-flagged one that of its horizontal segments,
     * and an edge with both flags adds both. For example, vertical positions 2 and 5 add 3.
     */
    public static int computeLength(GraphSource g, ConstraintGraph vertical, ConstraintGraph horizontal){
	int totalEdgeLength = 0;
	Edge e;
	Segment s;
	for(EdgeCursor ec = g.getGraph().edges(); ec.ok(); ec.next()){
	    e = ec.edge();
	    if (g.getFlags(e).contains(EdgeFlag.FIRST)){
		s = vertical.segmentOf(e.source());
		totalEdgeLength += (vertical.segmentOf(e.target()).getPosition() - s.getPosition());
	    }
	    if (g.getFlags(e).contains(EdgeFlag.SECOND)){
		s = horizontal.segmentOf(e.source());
		totalEdgeLength += (horizontal.segmentOf(e.target()).getPosition() - s.getPosition());
	    }
	}
	return totalEdgeLength;
    }
}
