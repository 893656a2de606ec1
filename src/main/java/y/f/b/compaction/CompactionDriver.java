/*
 * Runs the compaction pipeline for a graph source. It builds a vertical and a horizontal
 * constraint graph, lets the optional separation heuristic and then the configured compactor work
 * on both, and for any mode other than MODE_THREE also runs an IterativeCompactor over them. It
 * then writes the positions of each node's two segments into a caller-supplied NodeMap and
 * disposes both graphs. The graph and the compactor must be set before run is called, and the
 * timing getters report the phases of the latest run.
 */
package y.f.b.compaction;

import app.graph.util.Log;
import app.graph.util.Stopwatch;
import app.path.Point2;
import y.layout.orthogonal.edgeports.GraphSource;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;
import y.slotmap.Node;

public class CompactionDriver {

    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    
    private GraphSource graph;
    private Heuristic separationHeuristic;
    private Compactor compactor;
    /**
     * Any value other than MODE_THREE turns on the iterative pass in run, and the value goes
     * unchanged to IterativeCompactor.setMode, whose MODE_FIRST to MODE_THIRD are 0 to 2.
     */
    private int mode = MODE_THREE;
    private boolean verbose = false;
    
    // Time management
    private int verticalTime  = 0;
    /**
     * Measures only the separation heuristic, so it keeps its earlier value when no heuristic is
     * set.
     */
    private int horizontalTime = 0;
    private int compactionTime = 0;
    /**
     * Set only when the iterative pass runs, so under MODE_THREE it keeps its earlier value.
     */
    private int edgeCrossTime = 0;
    
    public CompactionDriver() {
    }
    
    public void setGraph(GraphSource g) {
        graph = g;
    }
    
    public void setCompactor(Compactor c) {
        compactor = c;
    }
    
    public void setSeparationHeuristic(Heuristic h) {
        separationHeuristic = h;
    }
    
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    public int getMode() {
        return mode;
    }

    public void setVerbose(boolean open){
	verbose = open;
    }
    
    public boolean isVerbose(){
	return verbose;
    }
    
    public void run(NodeMap x_position) {
	Log.log(this, 1,
		"---->> Entering Simple Compactor:");

	Stopwatch watch = new Stopwatch();

	Log.log(this, 1,
		 "-->> Start Compaction process:");
	Log.log(this, 1,
		 "Properties of simplified graph:");
	Log.log(this, 1,
		"---> Number of nodes: " + graph.getGraph().nodeCount());
	Log.log(this, 1,
		"---> Number of edges: " + graph.getGraph().edgeCount());
	Log.log(this, 1,
		"---> Number of faces: " + graph.getFaceCount());

	Log.log(this, 3,
		"-->> Init Vertical Constraint Graph");
        ConstraintGraph vertical = new ConstraintGraph(0, graph);
        Log.log(this, 3,
		"-->> Init Horizontal Constraint Graph");
        ConstraintGraph horizontal = new ConstraintGraph(1, graph);
	
	// Covers construction of both constraint graphs, not just the vertical one.
	verticalTime = (int)watch.getElapsedTime();
	watch.reset();
	
	if (separationHeuristic != null) {
	    Log.log(this, 1,
		"Using SeparationHeuristic");
	    separationHeuristic.apply(graph, vertical, horizontal);
	    horizontalTime = (int)watch.getElapsedTime();
	    watch.reset();
	}

	// Required: run calls it unconditionally, after any heuristic has already worked on both
	// graphs.
	compactor.compact(graph, vertical, horizontal);

	compactionTime = (int)watch.getElapsedTime();
	watch.reset();

        if (mode!=MODE_THREE){
            IterativeCompactor c = new IterativeCompactor();
            c.setMode(mode);
            c.compact(graph, vertical, horizontal);
	    edgeCrossTime = (int)watch.getElapsedTime();
        }
	
	// Map values
	NodeCursor nc = graph.getGraph().nodes();
	while (nc.ok()){
	    Node n = nc.node();
	    int x = horizontal.segmentOf(n).getPosition();
	    int y = vertical.segmentOf(n).getPosition();
	    // The vertical graph's position is passed as the first coordinate and the horizontal
	    // graph's as the second.
	    x_position.set(n, new Point2(y,x));
	    nc.next();
	}
	
	// Both graphs are disposed here, so nothing may use them after run returns.
	horizontal.dispose();
	vertical.dispose();
    }
    
    public int getVerticalTime(){
	return verticalTime;
    }
    
    public int getHorizontalTime(){
	return horizontalTime;
    }

    public int getCompactionTime(){
	return compactionTime;
    }
    
    public int getEdgeCrossTime(){
	return edgeCrossTime;
    }
    
}
