package graph.view;

import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import app.animation.AbstractAnimation;
import app.path.LabelInfo;
import app.path.Point2;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.layout.EdgeLabelItem;
import app.layout.GraphLayoutInterface;
import app.layout.LabelModel;
import app.layout.LabelPlacer;
import app.layout.NodeGeometry;
import app.layout.NodeLabelLayout;
import app.layout.PathLayoutData;
import app.graph.util.Log;

/**
 *	An animator subclass that performs an animated transition of the nodes and
 *  {@link EdgeRealizer edge realizers} of a graph from their old layout to
 *  the new layout computed by a {@link GraphLayoutInterface} instance.
 *  @see GraphLayoutInterface
 */
public class EdgeLayoutAnimator extends AbstractAnimation
{
	/**
	 * deltaX/deltaY are filled per node and bendDeltaX/bendDeltaY per edge in cursor order;
	 * advance walks the same cursors, so the graph must not change between prepare and the last
	 * step.
	 */
	Graph2D graph;
	GraphLayoutInterface layouter;
	/**
	 * Surplus bends moved toward the target side of their edge in prepare; finish removes each
	 * from its edge realizer.
	 */
	CandidateList bends;
	CandidateList spareBends;
	double[] deltaX;
	double[] deltaY;
	double[][] bendDeltaX;
	double[][] bendDeltaY;
	Node focusNode;
	Point2D center;
	/**
	 * Zoom change per step when adjustViewport is set.
	 */
	double zoomDelta;
	Graph2DView view;
	boolean adjustViewport = false;
	int savedX;
	int savedY;

	/**
	 *
	 * Creates a new animator for a transition from the current layout to
	 * a layout computed by the given {@link GraphLayoutInterface} instance.
	 */
	public EdgeLayoutAnimator( Graph2DView view, GraphLayoutInterface layouter )
	{
		super( view );
		this.graph = view.getGraph2D();
		this.view = view;
		this.layouter = layouter;
		// 25 steps over 1000 ms.
		this.setStepCount( 25 );
		this.setDuration( 1000 );
	}

	/**
	 *	Sets a Node to focus during the animation process.
	 *	The view will automatically be translated so that
	 *	the given focusNode remains visible.
	 */
	public void setFocusNode( Node n )
	{
		focusNode = n;
	}

	/**
	 * Specifies whether the viewport should be adjusted.
	 * <p>
	 * If this property is set to <code>true</code>, the viewport
	 * will be enlarged or shrinked to "fit" the new layout.
	 * </p>
	 * @param adjust whether or not the viewport should be adjusted.
	 */
	public void setAdjustViewport( boolean adjust )
	{
		adjustViewport = adjust;
	}

	/**
	 * Adapts node sizes, ports, labels and bend counts to the computed layout
	 * and records the displacements that the animation steps apply.
	 */
	public void prepare()
	{
		savedX = view.getVerticalScrollPolicy();
		savedY = view.getHorizontalScrollPolicy();

		// Index i follows node cursor order; advance relies on that same order.
		deltaX = new double[graph.nodeCount()];
		deltaY = new double[graph.nodeCount()];
		int i = 0;
		for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
		{
			Node node = nc.current();
			NodeGeometry geom = layouter.nodeLayoutOf( nc.current() );

			double x = graph.getWidth( node );
			double y = graph.getHeight( node );
			// Sizes are set right away, not animated; only positions are interpolated.
			if( geom.getWidth() != x || geom.getHeight() != y )
			{
				graph.setSize( node, geom.getWidth(), geom.getHeight() );
			}

			deltaX[i] = geom.getX() - graph.getX( node );
			deltaY[i] = geom.getY() - graph.getY( node );
			NodeLabelLayout[] nll = layouter.nodeLabelsOf( node );
			if( nll != null && nll.length > 0 )
			{
				// Only the first node label layout is used.
				graph.getRealizer( node ).getFirstLabel().setValue( nll[0].getValue() );
			}
			i++;
		}

		int j = 0;
		bendDeltaX = new double[graph.edgeCount()][];
		bendDeltaY = new double[graph.edgeCount()][];

		bends = new CandidateList();
		Rectangle2D.Double tmp = new Rectangle2D.Double();
		for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next() )
		{
			Edge e = ec.current();
			EdgeRealizer er = graph.getRealizer( e );

			// determine graphics bounds
			er.unionBounds( tmp );

			PathLayoutData pld = layouter.edgePathOf( e );
			if( pld == null )
				Log.warn( "edgelayout is null! "
						  + e );
			Point2 p = pld.getSourcePoint();
			Port sp = er.getSourcePort();
			sp.setOffset( p.getXCoord(), p.getYCoord() );

			p = pld.getTargetPoint();
			Port tp = er.getTargetPort();
			tp.setOffset( p.getXCoord(), p.getYCoord() );


			//setze Bendzahl und Positionen
			if( pld.getPointCount() > er.getBendCount() )
			{
				Point2D.Double sourceCenter = new Point2D.Double( graph.getCenterX( e.source() ), graph.getCenterY( e.source() ) );
				Point2D nextBendCenter;
				if( er.getBendCount() > 0 )
				{
					Bend b = er.getBend( 0 );
					nextBendCenter = new Point2D.Double( b.getX(), b.getY() );
				}
				else
				{
					nextBendCenter = new Point2D.Double( graph.getCenterX( e.target() ), graph.getCenterY( e.target() ) );
				}
				double xx = ( nextBendCenter.getX() + sourceCenter.getX() ) / 2;
				double yy = ( nextBendCenter.getY() + sourceCenter.getY() ) / 2;

				while( pld.getPointCount() > er.getBendCount() )
				{
					// Stops when insertBend returns null so the loop cannot run forever.
					if( er.insertBend( xx, yy, er.getBend( 0 ), 1 ) == null )
						break; //sicherheit gegen endlosschleife
				}
				bendDeltaX[j] = new double[er.getBendCount()];
				bendDeltaY[j] = new double[er.getBendCount()];

				double[] bdx = bendDeltaX[j];
				double[] bdy = bendDeltaY[j];

				//rechne Positionen der Bends aus
				BendCursor bc = er.bendCursor();

				// Bends beyond the layout point count keep delta 0.
				for( int k = 0; k < pld.getPointCount() && bc.ok(); k++ )
				{
					p = pld.getPoint( k );
					bdx[k] = p.getXCoord() - bc.bend().getX();
					bdy[k] = p.getYCoord() - bc.bend().getY();
					bc.next();
				}
			}
			else if( pld.getPointCount() <= er.getBendCount() )
			{
				//surplus bends move to the middle between the last layout point and the target center
				double startX, startY;
				if( pld.getPointCount() == 0 )
				{
					Point2 sourcePort = pld.getSourcePoint();
					NodeGeometry sourceLayout = layouter.nodeLayoutOf( e.source() );
					// With no layout points the surplus bends head for the midpoint between the
					// source port and target port, each port offset from its node center. For
					// example, source center (50,50), port (10,0), target point (210,50) gives a
					// midpoint of (130,50).
					startX = sourcePort.getXCoord() + sourceLayout.getX() + sourceLayout.getWidth() / 2;
					startY = sourcePort.getYCoord() + sourceLayout.getY() + sourceLayout.getHeight() / 2;
				}
				else
				{
					Point2 lastBend = pld.getPoint( pld.getPointCount() - 1 );
					startX = lastBend.getXCoord();
					startY = lastBend.getYCoord();
				}
				NodeGeometry targetLayout = layouter.nodeLayoutOf( e.target() );
				Point2 targetPort = pld.getTargetPoint();
				double endX = targetPort.getXCoord() + targetLayout.getX() + targetLayout.getWidth() / 2;
				double endY = targetPort.getYCoord() + targetLayout.getY() + targetLayout.getHeight() / 2;
				double middleX = ( endX + startX ) / 2;
				double middleY = ( endY + startY ) / 2;

				int k = 0;
				bendDeltaX[j] = new double[er.getBendCount()];
				bendDeltaY[j] = new double[er.getBendCount()];

				double[] bdx = bendDeltaX[j];
				double[] bdy = bendDeltaY[j];

				//rechne Positionen der Bends aus
				BendCursor bc = er.bendCursor();
				for( ; k < pld.getPointCount(); k++ )
				{
					Point2 p2 = pld.getPoint( k );
					bdx[k] = p2.getXCoord() - bc.bend().getX();
					bdy[k] = p2.getYCoord() - bc.bend().getY();
					bc.next();
				}
				for( ; bc.ok(); k++ )
				{
					bdx[k] = middleX - bc.bend().getX();
					bdy[k] = middleY - bc.bend().getY();
					// Remembers surplus bends for finish.
					bends.add( bc.current() );
					bc.next();
				}
			}

			//--edgelabels
			EdgeLabelItem[] labelItems = graph.edgeLabelsOf( e );
			EdgeLabelItem[] labelLayouts = layouter.edgeLabelsOf( e );

			// The loop reads both arrays by the length of labelItems, so it expects labelLayouts
			// to hold at least that many entries.
			if( labelItems != null && labelLayouts != null )
			{
				for( int k = 0; k < labelItems.length; k++ )
				{
					labelItems[k].setValue( labelLayouts[k].getValue() );
				}
			}
			j++;
		}
		if( adjustViewport )
		{
			// save the viewport center.
			view.setScrollBarPolicy( 21, 31 );
			view.updateView();
			center = view.getViewPoint();

			Rectangle requiredBounds = layouter.getBoundingBox();

			// center becomes the offset from the current view point to the layout center, to be
			// covered across the steps.
			Rectangle2D bounds = computeBounds( graph, layouter, requiredBounds );
			center.setLocation(
				bounds.getX() + bounds.getWidth() / 2.0 - center.getX(),
				bounds.getY() + bounds.getHeight() / 2.0 - center.getY() );

			// compute the zoomDelta.
			java.awt.Rectangle owBounds = view.getVisibleRect();
			double oldZoom = view.getZoom();
			// Scrolls to the target bounds to read the zoom they need, then scrolls back and
			// resets the zoom; zoomDelta is the change spread over the steps.
			view.zoomToArea( requiredBounds.getX(), requiredBounds.getY(), requiredBounds.getWidth(), requiredBounds.getHeight() );
			double newZoom = view.getZoom();
			view.zoomToArea( owBounds.getX(), owBounds.getY(), owBounds.getWidth(), owBounds.getHeight() );
			zoomDelta = ( newZoom - oldZoom ) / getStepCount();
			// reset zoom.
			view.setZoom( oldZoom );
		}
		else if( focusNode != null )
		{
			// save the viewport center.
			center = view.getViewPoint();
			NodeGeometry nodeLayout = layouter.nodeLayoutOf( focusNode );
			// center becomes the offset from the view point to the focus node's new center.
			center.setLocation(
				nodeLayout.getX() + nodeLayout.getWidth() / 2.0 - center.getX(),
				nodeLayout.getY() + nodeLayout.getHeight() / 2.0 - center.getY() );
		}
		else
		{
			Rectangle requiredBounds = layouter.getBoundingBox();
			if( requiredBounds != null )
			{
				computeBounds( graph, layouter, requiredBounds );
				//--keep everything in view
				view.setScrollBarPolicy( 21, 31 );
				view.updateView();
				view.zoomToArea( requiredBounds.getX(), requiredBounds.getY(), requiredBounds.getWidth(), requiredBounds.getHeight() );
			}
		}
	}

	/**
	 * A negative width means empty bounds: they start at the first node's frame, then grow over
	 * nodes, node labels, edge ports, edge points and edge labels; the passed rectangle is changed
	 * and returned.
	 */
	protected Rectangle2D computeBounds( Graph2 g, GraphLayoutInterface layouter, Rectangle2D bounds )
	{
		/* compute bounds of the layout. */
		for( NodeCursor nc = g.nodes(); nc.ok(); nc.next() )
		{
			NodeGeometry nodeLayout = layouter.nodeLayoutOf( nc.current() );
			if( bounds.getWidth() < 0 )
			{
				bounds.setFrame(
					nodeLayout.getX(),
					nodeLayout.getY(),
					nodeLayout.getWidth(),
					nodeLayout.getHeight() );
			}

			bounds.add( nodeLayout.getX(), nodeLayout.getY() );
			bounds.add( nodeLayout.getX() + nodeLayout.getWidth(),
						nodeLayout.getY() + nodeLayout.getHeight() );

			NodeLabelLayout[] nll = layouter.nodeLabelsOf( nc.current() );
			if( nll != null && nll.length > 0 )
			{
				for( int i = 0; i < nll.length; i++ )
				{
					LabelPlacer placer = nll[i].getLabelModel();
					LabelInfo labelGeometry = nll[i].getLabelInfo();
					Point2 labelLoc = placer.placeLabel( labelGeometry, nodeLayout, nll[i].getValue() );
					bounds.add( labelLoc.xCoord, labelLoc.yCoord );
					bounds.add( labelLoc.xCoord + labelGeometry.width,
								labelLoc.yCoord + labelGeometry.height );
				}
			}
		}
		/* compute bounds of the edge layouts and their labels. */
		for( EdgeCursor ec = g.edges(); ec.ok(); ec.next() )
		{
			EdgeLabelItem[] labelItems = layouter.edgeLabelsOf( ec.current() );
			PathLayoutData epl = layouter.edgePathOf( ec.current() );
			NodeGeometry sourceLayout = layouter.nodeLayoutOf( ec.current().source() );
			NodeGeometry targetLayout = layouter.nodeLayoutOf( ec.current().target() );

			bounds.add(
				sourceLayout.getX() + sourceLayout.getWidth() * 0.5 + epl.getSourcePoint().xCoord,
				sourceLayout.getY() + sourceLayout.getHeight() * 0.5 + epl.getSourcePoint().yCoord );
			bounds.add(
				targetLayout.getX() + targetLayout.getWidth() * 0.5 + epl.getTargetPoint().xCoord,
				targetLayout.getY() + targetLayout.getHeight() * 0.5 + epl.getTargetPoint().yCoord );
			for( int i = 0; i < epl.getPointCount(); i++ )
			{
				Point2 point = epl.getPoint( i );
				bounds.add( point.xCoord, point.yCoord );
			}

			if( labelItems != null && labelItems.length > 0 )
			{
				for( int i = 0; i < labelItems.length; i++ )
				{
					LabelModel model = labelItems[i].getLabelModel();
					LabelInfo labelGeometry = labelItems[i].getLabelInfo();
					Point2 labelLoc = model.getLabelPosition(
						labelGeometry,
						epl,
						sourceLayout,
						targetLayout,
						labelItems[i].getValue() );
					bounds.add( labelLoc.xCoord, labelLoc.yCoord );
					bounds.add( labelLoc.xCoord + labelGeometry.width,
								labelLoc.yCoord + labelGeometry.height );
				}
			}
		}

		return bounds;
	}

	/**
	 *	Performs one step of the interpolative transition between the
	 *	old layout and the new layout.
	 *	While <code>step</code> is below the step count, every element is moved by
	 *	<code>duration</code> step fractions of its total displacement;
	 *	otherwise the new layout is applied directly.
	 */
	public void advance( int step, int duration )
	{
		int i = 0;
		int stepCount = this.getStepCount();
		if( step < stepCount )
		{
			for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
			{
				AbstractNodeView nr = graph.getRealizer( nc.current() );
				// Each step moves by duration/stepCount of the full delta; with steps of 1 the
				// deltas add up to the full displacement after stepCount steps.
				nr.translate( ( duration * deltaX[i] ) / stepCount, ( duration * deltaY[i] ) / stepCount );
				i++;
			}

			int j = 0;
			for( EdgeCursor ec = graph.edges(); ec.ok(); ec.next() )
			{
				int k = 0;
				for( BendCursor bc = graph.getRealizer( ec.current() ).bendCursor(); bc.ok(); bc.next(), k++ )
				{
					bc.bend().moveBy( ( duration * bendDeltaX[j][k] ) / stepCount,
										 ( duration * bendDeltaY[j][k] ) / stepCount );
				}
				j++;
			}
		}
		else
		{
			// At or past the step count the layout is set exactly, which absorbs rounding left
			// from the steps.
			applyLayout(graph, layouter);
		}

		if( focusNode != null )
		{
			Point2D viewPos = view.getViewPoint();
			view.setViewPoint( viewPos.getX() + duration * center.getX() / stepCount, viewPos.getY() + duration * center.getY() / stepCount );
		}
		else if( adjustViewport )
		{
			Point2D viewPos = view.getViewPoint();
			view.setViewPoint( viewPos.getX() + duration * center.getX() / stepCount, viewPos.getY() + duration * center.getY() / stepCount );
			// zoomDelta is already per step, so only duration scales it here.
			view.setZoom( view.getZoom() + duration * zoomDelta );
		}
	}

	/**
	 *	Restores the saved viewport position and updates the view.
	 *	Then removes every bend that was moved to the middle of its edge
	 *	during {@link #prepare()} from the realizer of its edge.
	 */
	public void finish()
	{
		// Restores the scroll bar policies saved at the start of prepare.
		view.setScrollBarPolicy( savedX, savedY );
		view.updateView();
		view.updateView();

		for( y.slotmap.BendCursor bc = bends.cursor(); bc.ok(); bc.next() )
		{
			Bend bend = (Bend) bc.current();
			EdgeRealizer er = graph.getRealizer( bend.getEdge() );
			er.removeBend( bend );
		}
	}

	protected static void applyLayout( Graph2D view, GraphLayoutInterface layouter )
	{
		//--Nodes
		for( NodeCursor nc = view.nodes(); nc.ok(); nc.next() )
		{
			AbstractNodeView real = view.getRealizer( nc.current() );
			NodeGeometry nodeLayout = layouter.nodeLayoutOf( nc.current() );
			real.setX( nodeLayout.getX() );
			real.setY( nodeLayout.getY() );
		}
		//--Edges
		for( EdgeCursor ec = view.edges(); ec.ok(); ec.next() )
		{
			PathLayoutData pld = layouter.edgePathOf( ec.current() );
			EdgeRealizer er = view.getRealizer( ec.current() );
			// Source and target points of the layout are added to the realizer first, then bends
			// take the layout points in order; bends beyond the point count stay where they are.
			er.setSourcePoint( pld.getSourcePoint() );
			er.setTargetPoint( pld.getTargetPoint() );

			//--setzt die Positionen der Bends
			BendCursor bc = er.bendCursor();
			int k = 0;
			for( ; bc.ok() && k < pld.getPointCount(); k++ )
			{
				Point2 p = pld.getPoint( k );
				Bend b = bc.bend();
				b.setLocation( p.getXCoord(), p.getYCoord() );
				bc.next();
			}
		}
	}

	public void init()
	{
	}

	/** The transition is not an undoable step of its own; the layout it applies is recorded by the graph's undo support. */
	public void undo()
	{
	}

	public void redo()
	{
	}

	public void cleanup()
	{
	}
}
