package app.dual;

import qualevio.NodePartitions;
import tree.GraphTree;
import tree.Node;
import tree.NodeVisitor;
import tree.Traversal;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Graph2;

/**
 * Collects the edges computed for each step of a {@link DualStructure}
 * in one of two connection modes, or checks all steps for validity.
 *
 * @see DualStructure
 */
public class ConnectionRouter 
{
	private Graph2 graph;
	private GraphTree settings;
	private DualStructure pass;

	private int mode;
	private EdgeList edges;
	
	private static final int MODE_FIRST 	= 0;
	private static final int MODE_SECOND 	= 1; 

	public ConnectionRouter(Graph2 graph, GraphTree settings)
	{
		this.graph = graph;
		this.settings = settings;
		
		this.pass = new DualStructure(this.graph, settings);
		this.edges = new EdgeList();
	}
	
	public void runPass()
	{
		pass.detach();
	}
	
	public EdgeList getEdges()
	{
		return edges;
	}
	
	public static EdgeList routeFirstMode(Graph2 graph, GraphTree settings)
	{
		ConnectionRouter pass = new ConnectionRouter(graph, settings); 
		// Setting the mode also runs the whole pass, so the mode must be set before runPass and
		// before getEdges is read.
		pass.setFirstMode();
		pass.runPass();
		
		return pass.getEdges();		
	}
	
	public static EdgeList routeSecondMode(Graph2 graph, GraphTree settings)
	{
		ConnectionRouter pass = new ConnectionRouter(graph, settings); 
		pass.setSecondMode();
		pass.runPass();
		
		return pass.getEdges();
	}
	
	public static boolean isValid(Graph2 graph, GraphTree settings)
	{
		ConnectionRouter pass = new ConnectionRouter(graph, settings); 
		// verify runs its own create, merge, split and collapse cycle, so runPass follows it here
		// just as it follows execute in the two routing modes.
		boolean valid = pass.verify();
		pass.runPass();
		
		return valid;
	}
	
	private void setSecondMode()
	{
		mode = MODE_SECOND;
		execute();
	}

	private void setFirstMode()
	{
		mode = MODE_FIRST;
		execute();
	}

	private void execute()
	{
		// Clearing first keeps each call to execute from adding to edges left by an earlier run.
		edges.clear();
		
		//Create dual edges and merge edge-cells
		pass.createDualEdges();
		pass.mergeEdgeCells();

		//Compute routings for multi-edges
		collectEdges();
		
		//Collapse dual edges
		pass.collapseDualEdges();
	}
	
	private void collectEdges()
	{
		// Faces are split only for the traversal and merged again right after, so later steps see
		// the structure as it was before collecting.
		pass.splitFaces();
		Traversal.traverseDepthFirst(new EdgeCollector(), pass);
		pass.mergeFaces();
	}
	
	private boolean verify()
	{
		// Same order as execute: dual edges and merged cells must exist before faces are split and
		// steps traversed.
		pass.createDualEdges();
		pass.mergeEdgeCells();

		pass.splitFaces();
		ValidityCheck func = new ValidityCheck();
		Traversal.traverseDepthFirst(func, pass);
		pass.mergeFaces();

		pass.collapseDualEdges();
		
		return func.valid;
	}
	
	/**
	 * Checks each non-empty step for linearity.
	 */
	private class ValidityCheck implements NodeVisitor
	{
		EdgeBag step;
		boolean valid = true;
		
		public void visit(Node node)
		{
			// Steps visited in depth-first order; an empty step is skipped and adds no edges and
			// cannot clear the valid flag.
			step = (EdgeBag)node;
			if(step.isEmpty()) return;
			
			//Collapse edge-cell to be used by routing algorithm
			step.collectEdges(graph);
			
			//Check if linear-instances exist
			if(!NodePartitions.isLinear(graph))
				valid = false;
			
			//Uncollapse edge-cell
			step.transferEdgesTo(graph);
		}
	}
	
	/**
	 * Collects the edges computed for each non-empty step according to the connection mode.
	 */
	private class EdgeCollector implements NodeVisitor
	{
		EdgeBag step;
		EdgeList result;
		
		public void visit(Node node)
		{
			// A step with no edges is skipped before collectEdges, so the graph is only loaded for
			// steps that hold edges.
			step = (EdgeBag)node;
			if(step.isEmpty()) return;
			
			//Collapse edge-cell to be used by routing algorithm
			step.collectEdges(graph);
			
			//Execute routing based on mode
			if(mode == MODE_FIRST)
				result = NodePartitions.buildChain(graph);
			else if(mode == MODE_SECOND)
				result = NodePartitions.buildPath(graph);
			else
				throw new RuntimeException("Bad connection mode!");
			
			//Add result to global multi-edge collection
			EdgeCursor cursor = result.cursor();
			// Each edge the routing returns goes into the shared list and is also registered on
			// the step through setMapper, before transferEdgesTo hands the step's edges back.
			while(cursor.ok())
			{
				edges.add(cursor.current());
				step.setMapper(cursor.current());
				
				cursor.next();
			}
			
			//Uncollapse edge-cell
			step.transferEdgesTo(graph);
		}
	}

}
