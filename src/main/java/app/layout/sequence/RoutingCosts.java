/*
 * Mutable set of cost values and flags for routing one edge, each with a plain getter and setter
 * and a fixed default.
 */
package app.layout.sequence;

public class RoutingCosts {
	
	/**
	 * EdgeCostCalculator uses either this or bendCost as the port cost for kinds 2 and 3, chosen
	 * by edge direction and reversal.
	 */
	private double baseCost = 10.0;
	
	private double bendCost = 15.0;
	
	private double crossingCost = 20.0;
	
	/**
	 * Read and written only through isMinimal and setMinimal, not through the preferred-cost
	 * methods.
	 */
	private boolean preferred = false;
	
	private double slopeFactor = 0.3;
	
	/**
	 * Backs getPreferredCost and setPreferredCost; EdgeCostCalculator raises a node pair's cost to
	 * at least this value, so with the default 10 a base of 15 stays 15.
	 */
	private double minimumCost = 10.0;
	
	private boolean enforced = false;
	
	private boolean strict = false;
	
	public void setBaseCost( final double baseCost ) {
		this.baseCost = baseCost;
	}
	
	public double getBaseCost() {
		return baseCost;
	}
	
	public void setBendCost( final double bendCosts ) {
		this.bendCost = bendCosts;
	}
	
	public double getBendCost() {
		return bendCost;
	}
	
	public void setCrossingCost( final double crossing ) {
		this.crossingCost = crossing;
	}
	
	public double getCrossingCost() {
		return crossingCost;
	}
	
	public void setPreferredCost( final double preferred ) {
		this.minimumCost = preferred;
	}
	
	public double getPreferredCost() {
		return minimumCost;
	}
	
	public void setSlopeFactor( final double slope ) {
		this.slopeFactor = slope;
	}
	
	public double getSlopeFactor() {
		return slopeFactor;
	}
	
	public boolean isEnforced() {
		return enforced;
	}
	
	public void setEnforced( final boolean enforced ) {
		this.enforced = enforced;
	}
	
	public boolean isStrict() {
		return strict;
	}
	
	public void setStrict( final boolean strict ) {
		this.strict = strict;
	}
	
	public void setMinimal( final boolean enforced ) {
		this.preferred = enforced;
	}
	
	public boolean isMinimal() {
		return preferred;
	}
}
