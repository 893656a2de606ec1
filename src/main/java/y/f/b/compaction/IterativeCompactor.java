/*
 * Compacts the two constraint graphs in alternating passes. compact starts with the horizontal
 * graph, then alternates with the vertical one, recomputing the total edge length after each pass.
 * applyMode sweeps the start and end events of a graph's segments in sorted order and keeps the
 * active segments sorted by position. When a segment starts, it gets a constraint of 1 to its
 * nearest lower and higher neighbour unless they share its position or can merge with it. The
 * field mode then picks which packer is run.
 */
package y.f.b.compaction;

import java.util.Comparator;

import app.graph.util.Log;
import y.layout.orthogonal.edgeports.EdgeFlag;
import y.layout.orthogonal.edgeports.GraphSource;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.ListCell;

public class IterativeCompactor implements Compactor {
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    
    /**
     * Selects only the packer in applyMode; the pass order in compact uses its own local variable.
     */
    private int mode = MODE_SECOND;
    
    public IterativeCompactor(){
    }
    
    public void setMode(int mode){
        this.mode = mode;
    }
    
    public int getMode(){
        return this.mode;
    }
    
    public void compact(GraphSource g, ConstraintGraph vertical, ConstraintGraph horizontal){
	DependencyGraph dependencies = new DependencyGraph(vertical, horizontal);
	dependencies.setGraph(g);
	
	// Starting with MODE_SECOND makes the first pass work on the horizontal graph.
	int mode = MODE_SECOND; // current mode of iteration steps
	int minLength = Integer.MAX_VALUE; // edge length of the previous iteration
	int totalEdgeLength = 0; // current total edge length
	boolean allowNext; // true if a new iteration should start
	
	allowNext = true;
	int newMode;
	boolean optimizedLength;
	// Each pass compares against the previous pass, not the best one. With lengths 100, 90 and 95,
	// the third pass ends the loop. The first pass compares against Integer.MAX_VALUE, so a second
	// pass follows unless the length equals that value.
	while (allowNext){
	    Log.log(this, "New Iteration: " + mode);
	    newMode= MODE_FIRST;
	    optimizedLength = false;
	    allowNext = false;
	    switch (mode){
		case MODE_FIRST:
		    newMode = MODE_SECOND;
		    this.applyMode(g, vertical, EdgeFlag.FIRST);
		    totalEdgeLength = DependencyGraph.computeLength(g, vertical, horizontal);
		    if (totalEdgeLength < minLength){
			optimizedLength = true;
		    }
		    minLength = totalEdgeLength;
		    break;
		case MODE_SECOND:
		    newMode = MODE_FIRST;
		    this.applyMode(g, horizontal, EdgeFlag.SECOND);
		    totalEdgeLength = DependencyGraph.computeLength(g, vertical, horizontal);
		    if (totalEdgeLength < minLength){
			optimizedLength = true;
		    }
		    minLength = totalEdgeLength;
		    break;
	    }
	    mode=newMode;
	    Log.log(this, "Total Edge Length: " + totalEdgeLength);
	    allowNext = optimizedLength;
	}
    }

    /** 
     * Adds spacing constraints between neighbouring segments of the
     * constraint graph and packs it according to the current mode.
     * @param    edgeStay  not used.
    */
    public void applyMode(GraphSource g, ConstraintGraph cg, EdgeFlag edgeStay) {
	// Build the sorted start and end events of the segments
	cg.reset();
	// A segment's start event sits at its prev segment's position and its end event at its next
	// segment's position.
	BendCursor bc = buildEvents(cg.segmentCursor()).cursor();
	NeighborList neighbors = new NeighborList(cg);
	// Do iteration
	while (bc.ok()) {
	    Event e = (Event)bc.current();
	    switch (e.getKind()) {
		case Event.KIND_START: {
		    // Get neighbours
		    Segment curr = e.getSegment();
		    Segment left, right, t[];
		    t = neighbors.findNeighbors(curr);
		    left = t[0];
		    right = t[1];
		    // Positions that are equal, or segments that canMerge accepts, get no constraint.
		    if (left!=null && left.getPosition()!=curr.getPosition() && !canMerge(g, left, curr)) {
			cg.addConstraint(left, curr, 1);
		    }
		    if (right!=null && curr.getPosition()!=right.getPosition() && !canMerge(g, curr, right)) {
			cg.addConstraint(curr, right, 1);
		    }
		    break;
		}
		case Event.KIND_END:
		    // Remove segment
		    neighbors.remove(e.getSegment());
		    break;
	    }
	    bc.next();
	}
	switch (mode){
	    case MODE_FIRST:
	        (new VerticalPacker()).pack(cg);
	        break;
	    case MODE_SECOND:
	        (new HorizontalPacker()).pack(cg);
	        break;
	    case MODE_THIRD:
	        // This packer compacts the constraint graph in place.
	        ExtendedPacker p = new ExtendedPacker();
	        p.compactGraph(cg);
	        break;
	}
    }
    
    class NeighborList {
	ConstraintGraph graph;
	CandidateList neighbors = new CandidateList();
	
	NeighborList(ConstraintGraph cg){
	    graph = cg;
	}
	
	/**
	 * Scans to the first active segment whose position is not smaller than s's and inserts s
	 * before it. The last smaller one becomes the left neighbour and the one scanned to becomes
	 * the right. With active positions 1, 4 and 7 and s at 4, left is at 1 and right is at 4;
	 * because the positions are equal, applyMode adds no right constraint.
	 */
	public Segment[] findNeighbors(Segment s){
	    Segment result[] = new Segment[2];
	    result[0] = null;
	    result[1] = null;
	    ListCell cit = neighbors.firstCell();
	    ListCell prev = null;
	    
	    // Search
	    while ((cit != null) && (((Segment)neighbors.getInfo(cit)).getPosition() < s.getPosition())){
		prev = cit;
		cit = neighbors.nextCell(cit);
	    }
	    
	    // Add current segment
	    neighbors.insertBefore(s, cit);

	    // Neighbors found?
	    if (prev != null){
		result[0] = (Segment)neighbors.getInfo(prev);
	    }
	    if (cit != null){
		result[1] = (Segment)neighbors.getInfo(cit);
	    }
	    
	    return result;
	}
	
	public void remove(Segment segment){
	    neighbors.remove(segment);
	}
    }

    protected CandidateList buildEvents(BendCursor sc){
	CandidateList eventCursor = new CandidateList();
	Segment curr;
	Event e;
	while (sc.ok()) {
	    curr = (Segment)sc.current();
	    e = new Event(curr.getPrev().getPosition(), Event.KIND_START, curr);
	    eventCursor.add(e);
	    e = new Event(curr.getNext().getPosition(), Event.KIND_END, curr);
	    eventCursor.add(e);
	    sc.next();
	}
	// Sorting by EventOrder puts starts before ends at equal coordinates, so segments that only
	// touch are active together.
	eventCursor.sort(new EventOrder());
	return eventCursor;
    }
    
    /**
     * True only when one segment's next equals the other's prev and the first one's last node has
     * an edge to the other's first node; both orders are tried.
     */
    protected static boolean canMerge(GraphSource g, Segment right, Segment left) {
	if (right.getNext() == left.getPrev()) {
	    return (right.lastEdge().getEdgeTo(left.firstEdge())!=null);
	}
	else if (left.getNext() == right.getPrev()) {
	    return (left.lastEdge().getEdgeTo(right.firstEdge())!=null);
	}
	return false;
    }
    
    interface EventKind {
	final int KIND_START = 0;
	final int KIND_END = 1;
    }
    
    class Event implements EventKind {
	private double coordinate;
	private int kind; // START or END
	private Segment segment;
	
	public Event(double coordinate, int kind, Segment segment){
	    this.segment = segment;
	    this.coordinate = coordinate;
	    this.kind = kind;
	}
	
	public double getCoordinate(){
	    return coordinate;
	}
	
	public int getKind(){
	    return kind;
	}
	
	public Segment getSegment(){
	    return segment;
	}
	
	public String toString(){
	    if (kind == EventKind.KIND_START){
		return ("S: " + coordinate + " " + segment);
	    } 
	    if (kind == EventKind.KIND_END){
		return ("E: " + coordinate + " " + segment);
	    }
	    return null;
	}
    }    
    
    public class EventOrder implements Comparator {
	/**
	 * Ordered by coordinate first, then start before end, then by segment position; 0 results only
	 * when all three are equal.
	 */
	public int compare(Object o1, Object o2){
	    Event e1 = (Event)o1;
	    Event e2 = (Event)o2;
	    
	    // Coordinate comparison
	    if (e1.getCoordinate() < e2.getCoordinate()){
		return -1;
	    } 
	    else if (e1.getCoordinate() > e2.getCoordinate()){
		return 1;
	    }
	    
	    // One of the segments ends while the other starts
	    // Start events come before end events
	    if ((e1.getKind() == Event.KIND_END) && (e2.getKind() == Event.KIND_START)){
		return 1;
	    }
	    else if ((e1.getKind() == Event.KIND_START) && (e2.getKind() == Event.KIND_END)){
		return -1;
	    }

	    // Segment comparison
	    if (e1.getSegment().getPosition() < e2.getSegment().getPosition()){
		return -1;
	    }
	    
	    if (e1.getSegment().getPosition() > e2.getSegment().getPosition()){
		return 1;
	    }
	    
	    return 0;
	}
	
	public boolean equals(Object obj){
	    return false;
	}
    }
}
