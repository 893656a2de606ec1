package app.layout.sequence;

import java.util.Arrays;
import java.util.Comparator;
import qualevio.NodePartitions;
import y.slotmap.DataMap;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LayoutGraphAdapter;
import app.graph.util.GroupRemover;

/**
 * Runs the core layouter once for each partition of the nodes and merges
 * each result into the overall layering with the post step.
 */
public class CompositeLayouter implements RoutingStage {
	
	/**
	 * The layouter that is run for each partition.
	 */
	private RoutingStage coreLayouter;
	
	/**
	 * The procedure that is executed in every loop of the main procedure.
	 */
	private PostProcessor postStep;
	
	/**
	 * Defines the order in which the partitions are processed.
	 * A null reference keeps the original order.
	 */
	private Comparator edgeComparator;
	
	public CompositeLayouter( final RoutingStage coreLayouter ) { 
		this(coreLayouter, new PortAlignment(), null);
	}
	
	public CompositeLayouter( final RoutingStage coreLayouter,
			                       final PostProcessor postStep,
			                       final Comparator edgeComparator ) {
		// A null comparator is allowed and leaves the partitions in their original order.
		if (coreLayouter == null || postStep == null)
			throw new NullPointerException();

		this.edgeComparator = edgeComparator;
		this.postStep = postStep;
		this.coreLayouter = coreLayouter;
	}
	

	public void process(LayoutGraphAdapter layoutGraph, 
			                LayerGrid layerGrid, 
                            LayoutDataProvider layoutData) {
		final RoutingStage coreLayouter = getCoreLayouter();
		final PostProcessor postStep = getPostStep();

		final NodeMap groupMap = layoutGraph.createNodeMap();
		try {
			// Each node is numbered with its partition index, from 0 to groupCount - 1, in
			// groupMap.
			final int groupCount = NodePartitions.numberNodes(layoutGraph, groupMap);
			
			// A single partition is laid out directly on the given grid, with no copy or merge.
			if( groupCount == 1) 
				coreLayouter.process( layoutGraph, layerGrid, layoutData );
			else {				
				// collect all nodes that belong to the same group
				final NodeList2[] nodeGroups = new NodeList2[groupCount];
				
				for (int i = 0; i < nodeGroups.length; i++)
					nodeGroups[i] = new NodeList2();

				final NodeCursor nodeCursor = layoutGraph.nodes();
				while (nodeCursor.ok()) {
					nodeGroups[groupMap.getInt(nodeCursor.node())]
							.add(nodeCursor.node());
					nodeCursor.next();
				}

				// Partitions are sorted before the loop, so the comparator decides the order in
				// which they are merged.
				sortGroups(nodeGroups, groupMap);					// hook

				// route each group separately
				final GroupRemover remover = new GroupRemover(layoutGraph, groupMap);
				
				for( int i=0; i<groupCount; i++ ) {	
					// Only the current partition stays in the graph while the core layouter runs.
					remover.removeOtherGroups( groupMap.getObject(nodeGroups[i].firstNode()));
					
					// layer the current group into a separate grid
					final LayerGrid workingGrid = layerGrid.emptyCopy();

					coreLayouter.process( layoutGraph, workingGrid, layoutData );
					
					// merge the group's layers into the overall layering
					postStep.postProcess( layoutGraph, layoutData, workingGrid, layerGrid );
				}

				// The graph is assumed to be restored here, after all partitions are done.
				remover.flushPending();
			}
		} finally {
			// The node map is disposed even when layering throws.
			layoutGraph.disposeNodeMap(groupMap);
		}
	}
	
	/**
	 * Rearranges the components in order to produce a specific layout
	 * in each loop.
	 * @param components Collection of all components in the graph.
	 * @param groups Groupmapping of the nodes.
	 */
	protected void sortGroups( final NodeList2[] components, final DataMap groups ) {
		final Comparator comparator = getEdgeComparator();
		if( comparator != null )
			Arrays.sort( components, comparator );
	}
	
	/**
	 * Provides the actual core layouter.
	 * @return The contained core layouter.
	 */
	public RoutingStage getCoreLayouter() {
		return coreLayouter;
	}
	
	/**
	 * Sets the actual core layouter.
	 * @param coreLayouter The core layouter to be contained by this CompositeLayouter.
	 */
	public void setCoreLayouter( final RoutingStage coreLayouter ) {
		if( coreLayouter == null )
			throw new NullPointerException();
		else
			this.coreLayouter = coreLayouter;
	}
	
	/**
	 * Provides the actual poststep.
	 * @return The contained post step.
	 */
	public PostProcessor getPostStep() {
		return postStep;
	}
	
	/**
	 * Sets the post step.
	 * @param postStep The post step to be contained by this CompositeLayouter.
	 */
	public void setPostStep( final PostProcessor postStep ) {
		if ( postStep == null )
			throw new NullPointerException();
		else
			this.postStep = postStep;
	}
	
	public Comparator getEdgeComparator() {
		return edgeComparator;
	}
	
	/**
	 * Sets the comparator used to sort the partitions.
	 * @param comparator The comparator used to sort the partitions.
	 */
	public void setEdgeComparator( final Comparator comparator ) {
		this.edgeComparator = comparator;
	}
}
