package app.layout.sequence;

import y.slotmap.Edge;
import app.layout.LayoutGraphAdapter;

/**
 * Cleans up the edges of a layered graph.
 */
public interface EdgeCleanupStage {

	/**
	 * Performs the edge cleanup for the specified graph
	 * using the given layouting data.
	 * @param layoutGraph the graph to cleanup.
	 * @param layoutData the layout data of the graph elements.
	 */
	public void cleanEdges( final LayoutGraphAdapter layoutGraph, 
			                      final LayoutDataProvider layoutData );
	
	/**
	 * Performs the cleanup of a single edge
	 * using the given layouting data.
	 * @param layoutGraph the graph to cleanup.
	 * @param layoutData the layout data of the graph elements.
	 * @param cleanedEdge the edge to cleanup.
	 */
	public void cleanEdge( final LayoutGraphAdapter layoutGraph, 
			                     final LayoutDataProvider layoutData,
			                       final Edge cleanedEdge );
	
	/**
	 * Finishes the edge cleanup.
	 * @param layoutGraph the graph to cleanup.
	 * @param layoutData the layout data of the graph elements.
	 */
	public void finishEdges( final LayoutGraphAdapter layoutGraph, 
			                       final LayoutDataProvider layoutData);	
}
