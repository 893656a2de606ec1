/*
 * A single routing pass over a layered graph, given its layers, layout data and edge-building
 * operations.
 */
package app.layout.sequence;

import app.layout.LayoutGraphAdapter;

public interface EdgeRoutingStep {
	public void routeEdges( LayoutGraphAdapter graph, 
			                  LayerGrid layers, 
			                  LayoutDataProvider layoutData,
			                  GraphOperations edgeLayouter );
}
