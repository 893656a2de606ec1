/*
 * Forwards each of its visit and query calls unchanged to a wrapped NodeProfile, and adds only a
 * lazily created four-entry Envelope array held by the wrapper itself.
 */
package app.layout.sequence;

import y.slotmap.Edge;
import y.slotmap.EdgeList;
import y.slotmap.ListCell;
import app.path.Envelope;

class DelegatingLayoutData implements NodeProfile {
	/**
	 * Not checked for null in the constructor, so a null delegate only fails with a
	 * NullPointerException when a forwarded method is first called.
	 */
	private NodeProfile delegate;
	/**
	 * Stays null until getBendTable is first called; after that the same array is returned each
	 * time, so callers share it and its entries start as null.
	 */
	private Envelope[] bendTable;
	
	public DelegatingLayoutData( final NodeProfile delegate ) {
		this.delegate = delegate;
	}
	
	/** Returns the array of four entries, creating it on first use. */
	public Envelope[] getBendTable() {
		if( bendTable == null )
			bendTable = new Envelope[4];
		
		return bendTable;
	}
	
	public void visitEdge(Edge e) {
		delegate.visitEdge(e);
	}

	public ListCell getEdges() {
		return delegate.getEdges();
	}

	public PointGenerator getRight(int index) {
		return delegate.getRight( index );
	}

	public double getYCoord(int index) {
		return delegate.getYCoord( index );
	}

	public EdgeList getGraph() {
		return delegate.getGraph();
	}

	public PointGenerator getLeft(int index) {
		return delegate.getLeft( index );
	}

	public double getXCoord(int index) {
		return delegate.getXCoord( index );
	}

	public PointGenerator getTop(int index) {
		return delegate.getTop( index );
	}

	public double getWeight(int index) {
		return delegate.getWeight( index );
	}

	public int getRank(int index) {
		return delegate.getRank( index );
	}
}
