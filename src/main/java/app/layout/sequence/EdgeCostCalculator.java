package app.layout.sequence;

import y.slotmap.Edge;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

/**
 * Computes the cost between two nodes of a layer from the kinds of the nodes
 * and the routing costs of their edges.
 */
public class EdgeCostCalculator {

	/** The cost for two nodes of the same unclassified kind. */
	private double crossingPenalty = 30.0;
	
	/** The base cost for two nodes of different kinds. */
	private double bendPenalty = 15.0;
			
	/** The base cost for two edge-related nodes. */
	private double nodePenalty = 10.0;
	
	/** The cost for two nodes of kind 11. */
	private double sameLinePenalty = 15.0;
	
	/**
	 * Kinds are grouped into types. Kinds 1, 2, 3, 6, 7, 8, 9 and 10 become type 1, kind 4 becomes
	 * type 2, kind 11 becomes type 3, and all others become type 0.
	 */
	public double calculateCost( final LayoutGraphAdapter layoutGraph,
			                     final Layer currentLayer,
			                     final LayoutDataProvider layoutData,
			                     final Node sourceNode, 
			                     final Node targetNode) {
		/** Without both nodes there is no cost. */
		if( sourceNode == null || targetNode == null ) {
			return 0.0d;
		}
		
		final EdgeInfo sourceRange = layoutData.getNodeInfo( sourceNode );
		final EdgeInfo targetRange = layoutData.getNodeInfo( targetNode );
	
		int sourceType, targetType;
		byte sourceRangeType = sourceRange.kind();
		double portCost = 0.0d;
		Edge sourceEdge = null;
		switch( sourceRangeType ) {
			
			case 1:
			case 8:
			case 9:
			case 10:
				sourceEdge = sourceRange.getEdge();
				sourceType = 1;
				break;
			case 2:
				sourceEdge = sourceRange.getEdge();
				if( sourceRange.getNode() == targetNode ) {
					final RoutingCosts costs = layoutData.getPortInfo( sourceEdge ).getCosts();
					
					if( costs != null ) {
						// The base cost is used when exactly one of these holds: the node has no
						// incoming edges, or the edge is reversed. In every other case the bend
						// cost is used.
						if( sourceNode.inDegree() == 0 ^ layoutData.getPortInfo( sourceEdge ).isReversed() )
							portCost = costs.getBaseCost();
						else
							portCost = costs.getBendCost();
					}
				}
				sourceType = 1;
				break;
			case 3: {
				final Edge passEdge = sourceRange.getEdge();
				final RoutingCosts costs = layoutData.getPortInfo( passEdge ).getCosts();
				if( costs != null && sourceRange.getNode() == targetNode ) {
					if( passEdge.source() == targetNode ^ layoutData.getPortInfo( passEdge ).isReversed() )
						portCost = costs.getBaseCost();
					else
						portCost = costs.getBendCost();
				}
				sourceEdge = sourceRange.getEdge();
				sourceType = 1;
				break;
			}
			case 4:
				sourceType = 2;
				break;
			case 6:
			case 7:
				sourceType = 1;
				break;
			case 11:
				sourceType = 3;
				break;
			default:
				sourceType = 0;
		}
		
		Edge targetEdge = null;
		switch( targetRange.kind() ) {
			
			case 1:
			case 8:
			case 9:
			case 10:
				targetEdge = targetRange.getEdge();
				targetType = 1;
				break;
			case 2:
				targetEdge = targetRange.getEdge();
				// If both nodes carry port costs, this target side overwrites the source side's
				// portCost.
				if( targetRange.getNode() == sourceNode ) {
					final RoutingCosts costs = layoutData.getPortInfo( targetEdge ).getCosts();
					
					if( costs != null ) {
						if( targetNode.inDegree() == 0 ^ layoutData.getPortInfo( targetEdge ).isReversed() )
							portCost = costs.getBaseCost();
						else
							portCost = costs.getBendCost();
					}
				}
				targetType = 1;
				break;
			case 3: {
				final Edge passEdge = targetRange.getEdge();
				final RoutingCosts costs = layoutData.getPortInfo( passEdge ).getCosts();
				if( costs != null && targetRange.getNode() == sourceNode ) {
					if( passEdge.source() == sourceNode ^ layoutData.getPortInfo( passEdge ).isReversed() )
						portCost = costs.getBaseCost();
					else
						portCost = costs.getBendCost();
				}
				targetEdge = targetRange.getEdge();
				targetType = 1;
				break;
			}
			case 4:
				targetType = 2;
				break;
			case 6:
			case 7:
				targetType = 1;
				break;
			case 11:
				targetType = 3;
				break;
			default:
				targetType = 0;
		}	

		if( sourceType == targetType ) {
			switch( sourceType ) {
				case 2:
					// Two nodes of type 2 cost nothing.
					return 0.0d;
				case 3:
					return sameLinePenalty;
				case 1:
					double cost = nodePenalty;
					
					/** Raise the cost to the preferred cost of the adjacent edges. */
					if( sourceEdge != null ) {
						final PortInfo edgeStats = layoutData.getPortInfo( sourceEdge );
						if( edgeStats != null ) {
							final RoutingCosts costs = edgeStats.getCosts();
							if( costs != null )
								cost = Math.max( cost, costs.getPreferredCost() );
						}
					}
					
					if( targetEdge != null ) {
						final PortInfo edgeStats = layoutData.getPortInfo( targetEdge );
						if( edgeStats != null ) {
							final RoutingCosts costs = edgeStats.getCosts();
							if( costs != null )
								cost = Math.max( cost, costs.getPreferredCost() );
						}
					}
					
					// Example: with defaults, a nodePenalty of 10, a preferred cost of 12 and a
					// portCost of 15 give 15.
					return Math.max( portCost, cost );

				case 0:
					return crossingPenalty;
				default:	return crossingPenalty;
			}
		} else {
			// This branch is never reached, because two type-3 nodes are always handled in the
			// equal-type branch above.
			if( (sourceType == 3 && targetType == 3) ) 
				return sameLinePenalty;
			// Any pairing with a type-2 node costs nothing.
			if( (sourceType == 2 || targetType == 2) )
				return 0.0d;
			
			// Example: a type-1 node next to a type-0 node costs at least 15, or more if a
			// preferred cost or port cost is higher.
			double cost = bendPenalty;
			
			/** Raise the cost to the preferred cost of the adjacent edges. */
			if( sourceEdge != null ) {
				final PortInfo edgeStats = layoutData.getPortInfo( sourceEdge );
				if( edgeStats != null ) {
					final RoutingCosts costs = edgeStats.getCosts();
					if( costs != null )
						cost = Math.max( cost, costs.getPreferredCost() );
				}
			}
			
			if( targetEdge != null ) {
				final PortInfo edgeStats = layoutData.getPortInfo( targetEdge );
				if( edgeStats != null ) {
					final RoutingCosts costs = edgeStats.getCosts();
					if( costs != null )
						cost = Math.max( cost, costs.getPreferredCost() );
				}
			}
			
			return Math.max( portCost, cost );
		}
	}
	
	/**
	 * Returns the cost for two nodes of the same unclassified kind.
	 *
	 * @return The crossingPenalty.
	 */
	public double getCrossingPenalty() {
		return crossingPenalty;
	}

	/**
	 * Sets the cost for two nodes of the same unclassified kind.
	 *
	 * @param crossingPenalty The crossingPenalty to set.
	 */
	public void setCrossingPenalty(double crossingPenalty) {
		this.crossingPenalty = crossingPenalty;
	}

	/**
	 * Returns the base cost for two nodes of different kinds.
	 * 
	 * @return The bendPenalty.
	 */
	public double getBendPenalty() {
		return bendPenalty;
	}

	/**
	 * Sets the base cost for two nodes of different kinds.
	 * 
	 * @param bendPenalty The bendPenalty to set.
	 */
	public void setBendPenalty(double bendPenalty) {
		this.bendPenalty = bendPenalty;
	}
	
	/**
	 * Returns the base cost for two edge-related nodes.
	 * @return The nodePenalty.
	 */
	public double getNodePenalty() {
		return nodePenalty;
	}
	
	/**
	 * Sets the base cost for two edge-related nodes.
	 * @param nodePenalty The nodePenalty to set.
	 */
	public void setNodePenalty( final double nodePenalty ) {
		this.nodePenalty = nodePenalty;
	}

	public void initialize(LayoutGraphAdapter layoutGraph, LayerGrid layerGrid, LayoutDataProvider nodeLayout) {
		// nothing to do
	}

	public void finish(LayoutGraphAdapter layoutGraph, LayerGrid layerGrid, LayoutDataProvider nodeLayout) {
		// nothing to do		
	}
	
	public double getSameLinePenalty() {
		return sameLinePenalty;
	}
	
	public void setSameLinePenalty( final double sameLinePenalty ) {
		this.sameLinePenalty = sameLinePenalty;
	}
}
