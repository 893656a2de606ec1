package app.layout.sequence;

import app.layout.LayoutGraphAdapter;

/**
 * Lays out the edges of a layered graph.
 */
public interface EdgeLayoutStage {

	/**
	 * Performs the edge layouting for the specified graph
	 * using the given layering data.
	 * @param layoutGraph the graph to layout.
	 * @param nodeLayout the layout data of the graph elements.
	 * @param layerGrid the layer contents of the graph.
	 */
	public void layoutEdges( final LayoutGraphAdapter layoutGraph, 
			                       final LayoutDataProvider nodeLayout,
			                       final LayerGrid layerGrid );
	
	/**
	 * Performs the edge layouting for the specified graph
	 * using the given router.
	 * @param layoutGraph the graph to layout.
	 * @param nodeLayout the layout data of the graph elements.
	 * @param layerGrid the layer contents of the graph.
	 * @param router the router to use.
	 */
	public void layoutEdges( final LayoutGraphAdapter layoutGraph,
			                 final LayoutDataProvider nodeLayout,
			                     final LayerGrid layerGrid,
								 final Router router );
}
