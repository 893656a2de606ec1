/*
 * Holds one segment of a constraint graph: its ordered list of nodes, an index used for matrix and
 * flag arrays, and a START or END type. It also keeps its prev and next neighbour segments in the
 * other constraint graph, its twin node in a dependency graph, its position, and lower and upper
 * bounds. The neighbours and twin are set by DependencyGraph, and the position is read by the
 * compactors and the driver.
 */
package y.f.b.compaction;

import java.util.Iterator;

import y.slotmap.CandidateList;
import y.slotmap.Node;

public class Segment {
    public static final short START = 0;
    public static final short END = 1;
    
    private Node node;
    private Node twin;
    /**
     * Used directly as an array and matrix index, so it must lie between 0 and its graph's segment
     * count minus one.
     */
    private int index;
    private short type;

    private Segment prev;
    private Segment next;
    
    /**
     * Despite the accessor names, this list holds Nodes added through addEdge, in order; firstEdge
     * and lastEdge return its ends.
     */
    private CandidateList edges;
    
    private int position;
    
    private int lowerBound = 0;
    private int upperBound = 0;
    
    public Segment(Node nodepair, int index, short type){
	node = nodepair; 
	this.index = index;
	this.type = type;
	edges = new CandidateList();
    }
    
    public void addEdge(Node n){
    	edges.add(n);
    }
    
    public void setTwin(Node node){
    	twin = node;
    }
    
    public Node getTwin(){
    	return twin;
    }
    
    public Node getNode(){
    	return node;
    }    
    
    public int getIndex(){
    	return index;
    }
    
    public short getType(){
    	return type;
    }
    
    public boolean isEnd(){
    	return type == END;
    }
    
    public boolean isStart(){
    	return type == START;
    }
    
    public void setNeighbors(Segment prev, Segment next){
    	this.prev = prev;
    	this.next = next;
    }

    public Segment getPrev(){
    	return prev;
    }
    
    public Segment getNext(){
    	return next;
    }
    
    public Node firstEdge(){
    	return (Node)edges.first();
    }
    
    public Node lastEdge(){
    	return (Node)edges.last();
    }
    
    public CandidateList getEdges(){
    	return edges;
    }    
    
    public void setPosition(int p){
    	position=p;
    }
    
    public int getPosition(){
    	return position;
    }    
    
    /**
     * Joins the string forms of the nodes with "-", for example "a-b-c"; with no nodes it gives an
     * empty string.
     */
    public String toString(){
    	String result = new String();
    		boolean first=true;
    		for (Iterator it = edges.iterator(); it.hasNext(); first=false){
    			if ( ! first )
    				result += "-";
    			result += it.next().toString();
    		}
    	return result;
    }
    
    public int getLowerBound(){
        return lowerBound;
    }
    
    public int getUpperBound(){
        return upperBound;
    }    
    
    public void setLowerBound(int value){
        lowerBound = value;
    }
    
    public void setUpperBound(int value){
        upperBound = value;
    }    
}
