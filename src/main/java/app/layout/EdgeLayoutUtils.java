package app.layout;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.path.NodeBox;
import app.path.Point2;
import app.path.PointPath;
import app.path.Segment2;
import app.path.Vector2;

/**
 * A collection of general routines for laying out diagram nodes and edges.
 */
public class EdgeLayoutUtils
{
	public final static int ALIGN_LEFT = 1;
	public final static int ALIGN_RIGHT = 2;
	public final static int ALIGN_JUSTIFY = 3;
	public final static int ALIGN_CENTER = 4;

	private static final double HALF = 0.5;
	private static final PointPath EMPTY_PATH = new PointPath();
	private static final Point2 ORIGIN = new Point2(0.0, 0.0);

	/**
	 * <p>
	 * Calculates the distance between the centers of the two specified nodes.
	 * </p>
	 */
	public static double distanceBetweenNodes(LayoutGraphAdapter graph, Node n1, Node n2)
	{
		return Point2.distance(graph.getCenterX(n1), graph.getCenterY(n1), graph.getCenterX(n2), graph.getCenterY(n2));
	}

	/**
	 * <p>
	 * Calculates the length of the path used to draw the specified edge.
	 * </p>
	 *
	 * <p>
	 * The length of the specified edge's path is measured from edge's source port, through all bend points,
	 * and then to the edge's target port.
	 * </p>
	 */
	public static double edgePathLength(LayoutGraphAdapter graph, Edge e)
	{
		// The length runs source port, each bend in order, then target port; with no bends it is
		// the straight port-to-port distance.
		Point2 lastPoint = graph.getSourcePort(e);
		double lastX = lastPoint.xCoord;
		double lastY = lastPoint.yCoord;
		PathLayoutData path = graph.getEdgePath(e);
		double res = 0;

		for(int i = 0; i < path.getPointCount(); i++)
		{
			Point2 thisPoint = path.getPoint(i);
			double thisX = thisPoint.xCoord;
			double thisY = thisPoint.yCoord;
			res += Point2.distance(lastX,lastY,thisX,thisY);
			lastX = thisX;
			lastY = thisY;
		}
		Point2 finalPt = graph.getTargetPort(e);
		res += Point2.distance(lastX,lastY,finalPt.xCoord,finalPt.yCoord);
		return res;
	}

	/**
	 * Reverse the order of the path anchors passed in and swap its source and target points.
	 */
	public static void reversePath(PathLayoutData path)
	{
		if (path.getPointCount() > 0)
		{
			List temp = new ArrayList(path.getPointCount());

			// Points are copied out first because clearPoints would discard them before they could
			// be re-added in reverse.
			for (int i = path.getPointCount() - 1; i >= 0; i--)
				temp.add(path.getPoint(i));
			
			path.clearPoints();
			
			for (int i = 0; i < temp.size(); i++)
			{
				Point2 ent = (Point2)temp.get(i);
				path.addPoint(ent.getXCoord(), ent.getYCoord());
			}
		}

		// Source and target are read before either is written, so the swap uses the original
		// values.
		Point2 source = path.getSourcePoint();
		Point2 target = path.getTargetPoint();
		path.setSourcePoint(target);
		path.setTargetPoint(source);
	}


	/* *****************************************
	 *                                         *
	 *          Calc/Reset Path Methods        *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Resets every edge in the <B>graph</B>: its end points are set to the origin
	 * and all of its bends are removed.
	 * </p>
	 *
	 * @see #clearBends(LayoutGraphAdapter, boolean)
	 */
	public static void clearAllBends(LayoutGraphAdapter graph)
	{
		clearBends(graph, true);
	}

	/**
	 * <p>
	 * Removes all bends from each edge in the <B>graph</B>. If <B>addOriginBend</B>
	 * is set, the end points of each edge are set to the origin as well.
	 * </p>
	 *
	 * @see #clearAllBends(LayoutGraphAdapter)
	 */
	public static void clearBends(LayoutGraphAdapter graph, boolean addOriginBend)
	{
		if (addOriginBend)
		{
			EdgeCursor ec = graph.edges();
			while (ec.ok())
			{
				Edge esi = ec.edge();
				graph.setRelativeSourcePort(esi, ORIGIN);
				graph.setRelativeTargetPort(esi, ORIGIN);
				graph.setPathPoints(esi, EMPTY_PATH);
				ec.next();
			}
		}
		else
		{
			EdgeCursor ec = graph.edges();
			while (ec.ok())
			{
				graph.setPathPoints(ec.edge(), EMPTY_PATH);
				ec.next();
			}
		}
	}

	/**
	 * <p>
	 * Sets the end points of edge <B>e</B> to the origin and removes all of its bends.
	 * </p>
	 *
	 */
	public static void resetEdge(LayoutGraphAdapter graph, Edge e)
	{
		graph.setRelativeSourcePort(e, ORIGIN);
		graph.setRelativeTargetPort(e, ORIGIN);
		graph.setPathPoints(e, EMPTY_PATH);
	}

	/**
	 * <p>
	 * Removes redundant bends from each edge in the <B>graph</B>.
	 * </p>
	 *
	 * @see #removeCollinearBends(LayoutGraphAdapter, Edge)
	 */
	public static void removeAllCollinearBends(LayoutGraphAdapter graph)
	{
		EdgeCursor ec = graph.edges();
		while (ec.ok())
		{
			removeCollinearBends(graph, ec.edge());
			ec.next();
		}
	}

	/**
	 * <p>
	 * Removes the points of the edge's path that coincide with their predecessor.
	 * </p>
	 *
	 * <p>
	 * Nothing is changed if the edge has no bends, or if no bend coincides with its
	 * predecessor and the last bend differs from the target port.
	 * </p>
	 */
	public static void removeCollinearBends(LayoutGraphAdapter graph, Edge selectedEdge)
	{
		PathLayoutData layout = graph.edgePathOf(selectedEdge);
		boolean containsNull = false;
		Point2 last = graph.getSourcePort(selectedEdge);
		if (layout.getPointCount() > 0)
		{
			for (int i = 0; i < layout.getPointCount(); i++)
			{
				Point2 e = layout.getPoint(i);
				// Only the first coincidence is needed to decide that a cleanup pass is worth
				// running.
				if (last.equals(e))
				{
					containsNull = true;
					break;
				}
				else last = e;
			}
			// A last bend equal to the target port also counts as redundant and triggers the
			// cleanup.
			if (!containsNull)
				if (!last.equals(graph.getTargetPort(selectedEdge)))
					return;

			CandidateList path = graph.getPathWithEndsCollection(selectedEdge);
			Point2 lastPoint = (Point2)path.firstCell().getValue();
			for (ListCell l = path.firstCell().getNext();l != null; l = l.getNext())
			{
				// If the point is the same as the last point, remove it
				// to avoid redundant points.
				if  (l.getValue().equals(lastPoint)) path.removeCell(l);
				lastPoint = (Point2) l.getValue();
			}
			graph.setPathFromCollection(selectedEdge, path);
		}
	}

	/**
	 * <p>
	 * Adjusts the location of all bends on edge <B>e</B> by (<B>dX</B>, <B>dY</B>) units
	 * </p>
	 */
	public static void moveEdgeBends(LayoutGraphAdapter graph, Edge e, double dX, double dY)
	{
		PathLayoutData layout = (graph.edgePathOf(e));
		for (int i = layout.getPointCount() - 1; i >=0; i--)
		{
			Point2 p = layout.getPoint(i);
			layout.setPoint(i, p.xCoord + dX, p.yCoord + dY);
		}
	}

	/**
	 * <p>
	 * Adjusts the location of all bends on all edges (<B>ec</B>) by (<B>dX</B>, <B>dY</B>) units
	 * </p>
	 *
	 * @see #moveEdgeBends(LayoutGraphAdapter, Edge, double, double) moveEdgeBends
	 */
	public static void moveAllEdgeBends(LayoutGraphAdapter graph, EdgeCursor ec, double dX, double dY)
	{
		while (ec.ok())
		{
			PathLayoutData layout = (graph.edgePathOf(ec.edge()));
			for (int i = layout.getPointCount() - 1; i >=0; i--)
			{
				Point2 p = layout.getPoint(i);
				layout.setPoint(i, p.xCoord + dX, p.yCoord + dY);
			}
			ec.next();
		}
	}

	/**
	 * <p>
	 * Adjusts the location of a node (<B>n</B>) by (<B>dX</B>, <B>dY</B>) units
	 * </p>
	 *
	 * @see #moveNodes(LayoutGraphAdapter, NodeCursor, double, double) moveNodes
	 * @see #moveNodesAndEdgeEnds(LayoutGraphAdapter, EdgeCursor, double, double) moveNodesAndEdgeEnds
	 * @see #moveNodesWithInternalEdges(LayoutGraphAdapter, NodeCursor, double, double) moveNodesWithInternalEdges
	 * @see #moveEdgeBends(LayoutGraphAdapter, Edge, double, double) moveEdgeBends
	 */
	public static void moveNode(LayoutGraphAdapter graph, Node n, double dX, double dY)
	{
		NodeGeometry layout = graph.nodeLayoutOf(n);
		layout.setCenter(layout.getX() + dX, layout.getY() + dY);
	}

	/**
	 * <p>
	 * Adjusts the location of all the nodes (<B>nc</B>) by (<B>dX</B>, <B>dY</B>) units
	 * </p>
	 *
	 * @see #moveNode(LayoutGraphAdapter, Node, double, double) moveNode
	 * @see #moveNodesAndEdgeEnds(LayoutGraphAdapter, EdgeCursor, double, double) moveNodesAndEdgeEnds
	 * @see #moveNodesWithInternalEdges(LayoutGraphAdapter, NodeCursor, double, double) moveNodesWithInternalEdges
	 */
	public static void moveNodes(LayoutGraphAdapter graph, NodeCursor nc, double dx, double dy)
	{
		while (nc.ok())
		{
			NodeGeometry layout = graph.nodeLayoutOf(nc.node());
			layout.setCenter(layout.getX() + dx, layout.getY() + dy);
			nc.next();
		}
	}


	/**
	 * <p>
	 * Adjusts the location of the bends of the Edges (<B>ec</B>) and of their source and
	 * target nodes by (<B>dX</B>, <B>dY</B>) units. Each node is moved once.
	 * </p>
	 *
	 * @see #moveNode(LayoutGraphAdapter, Node, double, double) moveNode
	 * @see #moveNodes(LayoutGraphAdapter, NodeCursor, double, double) moveNodes
	 * @see #moveNodesWithInternalEdges(LayoutGraphAdapter, NodeCursor, double, double) moveNodesWithInternalEdges
	 */
	public static void moveNodesAndEdgeEnds(LayoutGraphAdapter graph, EdgeCursor ec, double dX, double dY)
	{
		// A set ensures a node shared by several edges is moved once, not once per edge.
		Set<Node> nodeSet = new HashSet<Node>();

		while (ec.ok())
		{
			Edge ec_edge = ec.edge();

			nodeSet.add(ec_edge.source());
			nodeSet.add(ec_edge.target());

			moveEdgeBends(graph, ec_edge, dX, dY);

			ec.next();
		}

		for (Node node : nodeSet)
			moveNode(graph, node, dX, dY);
	}

	/**
	 * <p>
	 * Adjusts the location of the nodes (<B>nc</B>) by (<B>dX</B>, <B>dY</B>) units
	 * together with the bends of all edges
	 * wholly contained in the moving node set
	 * </p>
	 *
	 * @see #moveNode(LayoutGraphAdapter, Node, double, double) moveNode
	 * @see #moveNodes(LayoutGraphAdapter, NodeCursor, double, double) moveNodes
	 * @see #moveNodesAndEdgeEnds(LayoutGraphAdapter, EdgeCursor, double, double) moveNodesAndEdgeEnds
	 */
	public static void moveNodesWithInternalEdges(LayoutGraphAdapter graph, NodeCursor nc, double dx, double dy)
	{
		Set nodeSet = new HashSet();

		while (nc.ok())
		{
			moveNode(graph, nc.node(), dx, dy);
			nodeSet.add(nc.node());
			nc.next();
		}

		EdgeCursor ec=graph.edges();
		while (ec.ok())
		{
			Edge ec_edge = ec.edge();
			// Only edges with both ends in the moved set carry their bends along; edges leaving
			// the set keep their bends.
			if (nodeSet.contains(ec_edge.source()) && nodeSet.contains(ec_edge.target()))
				moveEdgeBends(graph, ec_edge, dx, dy);
			ec.next();
		}
	}

	/* *****************************************
	 *                                         *
	 *            Area Calc Methods            *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Returns the minimum bounding <CODE>Rect</CODE> that surrounds the given nodes
	 * and the bends and ports of the given edges.
	 * </p>
	 */
	public static Rectangle2D graphBounds(LayoutGraphAdapter graph, NodeCursor nc, EdgeCursor ec)
	{
		Rectangle2D n = nodeBounds(graph, nc);
		Rectangle2D e = bendBounds(graph, ec);

		// A negative width marks an empty input, so the other rectangle is returned alone.
		if (n.getWidth() < 0) return e;
		if (e.getWidth() < 0) return n;

		n.add(e);
		return n;
	}

	/**
	 * <p>
	 * Returns the minimum bounding <CODE>Rect</CODE> that surrounds the given nodes,
	 * or a rectangle of negative size if there are none.
	 * </p>
	 */
	public static Rectangle2D nodeBounds(LayoutGraphAdapter graph, NodeCursor v)
	{
		double minX = Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		if (!v.ok()) return new Rectangle2D.Double(0,0,-1,-1);

		while (v.ok())
		{
			NodeGeometry n = graph.getNodeLayout(v.node());
			minX = Math.min(minX, n.getX());
			minY = Math.min(minY, n.getY());
			maxX = Math.max(maxX, n.getX() + n.getWidth());
			maxY = Math.max(maxY, n.getY() + n.getHeight());
			v.next();
		}

		return new Rectangle2D.Double(minX, minY,maxX - minX,maxY - minY);
	}

	/**
	 * <p>
	 * Returns the minimum bounding <CODE>Rect</CODE> that surrounds the bends and the
	 * source and target ports of the given edges, or a rectangle of negative size if
	 * there are none.
	 * </p>
	 */
	public static Rectangle2D bendBounds(LayoutGraphAdapter graph, EdgeCursor e)
	{
		double minX, minY, maxX, maxY;
		if (!e.ok()) return new Rectangle2D.Double(0,0,-1,-1);

		// Bounds are seeded from the first edge's source port so the running min and max start
		// from a real point.
		Point2 p = graph.getSourcePort(e.edge());
		minX = p.xCoord;
		maxX = p.xCoord;
		minY = p.yCoord;
		maxY = p.yCoord;

		while (e.ok())
		{
			Edge thebasej = e.edge();
			PathLayoutData layout = (graph.getEdgePath(thebasej));
			for (int i = layout.getPointCount() - 1; i >=0; i--)
			{
				p = layout.getPoint(i);
				minX = Math.min(minX, p.xCoord);
				maxX = Math.max(maxX, p.xCoord);
				minY = Math.min(minY, p.yCoord);
				maxY = Math.max(maxY, p.yCoord);
			}

			p = graph.getSourcePort(thebasej);
			minX = Math.min(minX, p.xCoord);
			maxX = Math.max(maxX, p.xCoord);
			minY = Math.min(minY, p.yCoord);
			maxY = Math.max(maxY, p.yCoord);

			p = graph.getTargetPort(thebasej);
			minX = Math.min(minX, p.xCoord);
			maxX = Math.max(maxX, p.xCoord);
			minY = Math.min(minY, p.yCoord);
			maxY = Math.max(maxY, p.yCoord);

			e.next();
		}

		return new Rectangle2D.Double(minX,minY,maxX - minX,maxY - minY);
	}

	/**
	 * <p>
	 * Passes the <CODE>Point(0,0)</CODE> position to <CODE>addBend</CODE> and
	 * <CODE>insertBend</CODE> for each edge, leaving the other bends untouched.
	 * </p>
	 *
	 * @see #clearBends(LayoutGraphAdapter, boolean) clearBends
	 */
	public static void addOriginBends(LayoutGraphAdapter graph)
	{
		Point2 origin = Point2.origin;
		EdgeCursor ec = graph.edges();
		while (ec.ok())
		{
			Edge ec_basej = ec.edge();
			graph.setRelativeSourcePort(ec_basej, origin);
			graph.setRelativeTargetPort(ec_basej, origin);
			ec.next();
		}
	}

	/* *****************************************
	 *                                         *
	 *           Edge/Node Path Methods        *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Returns a <CODE>PointPath</CODE> for the source-bend-target path for
	 * the specified <CODE>PathLayoutData</CODE> originating at node with
	 * <CODE>NodeLayout</CODE> <B>ns</B>, and terminating at the node with
	 * <CODE>NodeLayout</CODE> <B>nt</B>.
	 * </p>
	 *
	 * <p>
	 * The first and last section of the path are clipped at the bounds of
	 * <B>ns</B> and <B>nt</B>.
	 * </p>
	 *
	 * @see #createEdgePath(LayoutGraphAdapter, Edge)
	 * @see #trimAllEdgeEnds(LayoutGraphAdapter)
	 */
	public static PointPath buildEdgePath(PathLayoutData layout, NodeGeometry ns, NodeGeometry nt)
	{
		return buildPaddedEdgePath(layout, ns, nt, 0);
	}

	/**
	 * <p>
	 * Returns a <CODE>PointPath</CODE> for the source-bend-target path for
	 * the specified edge <B>e</B> in the <B>graph</B>, clipped at the bounds
	 * of its source and target nodes.
	 * </p>
	 *
	 * @see #buildEdgePath(PathLayoutData, NodeGeometry, NodeGeometry)
	 * @see #trimAllEdgeEnds(LayoutGraphAdapter)
	 */
	public static PointPath createEdgePath(LayoutGraphAdapter graph, Edge e)
	{
		return buildEdgePath(graph.getEdgePath(e),
			graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target()));
	}

	/**
	 * <p>
	 * Returns a <CODE>PointPath</CODE> for the source-bend-target path for
	 * the specified <CODE>PathLayoutData</CODE> originating at node with
	 * <CODE>NodeLayout</CODE> <B>ns</B>, and terminating at the node with
	 * <CODE>NodeLayout</CODE> <B>nt</B>, where the bounds of both nodes are
	 * enlarged by <B>unit</B> on every side.
	 * </p>
	 *
	 * <p>
	 * The first and last section of the path are clipped at the enlarged bounds.
	 * An empty path is returned if all points lie within the source bounds.
	 * </p>
	 */
	public static PointPath buildPaddedEdgePath(PathLayoutData layout, NodeGeometry ns, NodeGeometry nt, double unit)
	{
		// Both boxes grow by unit on every side; e.g. a 40x20 node at (10,10) with unit 5 becomes
		// 50x30 at (5,5).
		Point2 srcPos = new Point2(ns.getX()-unit, ns.getY()-unit);
		NodeBox srcSize = new NodeBox(ns.getWidth()+unit*2, ns.getHeight()+unit*2);
		Point2 tgtPos = new Point2(nt.getX()-unit, nt.getY()-unit);
		NodeBox tgtSize = new NodeBox(nt.getWidth()+unit*2, nt.getHeight()+unit*2);
		Vector points = new Vector(layout.getPointCount() + 2);
		// Source and target points are stored relative to the node center, so the absolute end is
		// center plus offset.
		points.addElement(new Point2(
			layout.getSourcePoint().getXCoord() + srcPos.getXCoord() + srcSize.getWidth()/2.0,
			layout.getSourcePoint().getYCoord() + srcPos.getYCoord() + srcSize.getHeight()/2.0));
		for(int i = 0; i<layout.getPointCount(); i++)
		{
			points.addElement(layout.getPoint(i));
		}
		points.addElement(new Point2(
			layout.getTargetPoint().getXCoord()+tgtPos.getXCoord() + tgtSize.getWidth()/2.0,
			layout.getTargetPoint().getYCoord()+tgtPos.getYCoord() + tgtSize.getHeight()/2.0));

		Point2 tail = (Point2) points.firstElement();
		Point2 head = (Point2) points.lastElement();
		Vector result = new Vector();
		int i = 0;

		/* Locate first point which lies outside the source rectangle */
		while(isPointInRect(srcPos,srcSize,(Point2)points.elementAt(i)))
		{
			if (++i == points.size()) return new PointPath();
		}
		// Only when the path starts inside the source box is the first segment cut at its border;
		// otherwise the first outside point is kept as is.
		if (i > 0)
		{
			/* Compute intersection of source rectangle with segment */
			result.addElement(intersectionPoint(srcPos, srcSize,
				(Point2)points.elementAt(i-1), (Point2)points.elementAt(i)));
		}

		/* Copy over points from segment until a point inside the target rectangle is found */
		while (!isPointInRect(tgtPos,tgtSize,(Point2)points.elementAt(i)))
		{
			result.addElement(points.elementAt(i++));
			if (i == points.size()) return new PointPath(result);
		}
		if (i > 0)
		{
			/* Compute intersection of target rectangle with last segment */
			result.addElement(intersectionPoint(tgtPos, tgtSize,
				(Point2)points.elementAt(i), (Point2)result.lastElement()));
		}
		else
		{
			/* Simply copy over original bend points */
			result = points;
		}
		return new PointPath(result);
	}

	/**
	 * <p>
	 * Determines whether or not the path for edge <B>e</B> has points outside
	 * the bounds of its source node as well as points outside the bounds of
	 * its target node.
	 * </p>
	 *
	 * @see #isPathCrossing(PathLayoutData, NodeGeometry, NodeGeometry, double)
	 */
	public static boolean isEdgeCrossing(LayoutGraphAdapter graph, Edge e)
	{
		return isPathCrossing(graph.getEdgePath(e),
			graph.getNodeLayout(e.source()), graph.getNodeLayout(e.target()),0);
	}

	/**
	 * <p>
	 * Determines whether or not the <B>path</B> originating from the
	 * <CODE>NodeLayout</CODE> <B>from</B>
	 * and ending at the <CODE>NodeLayout</CODE> <B>to</B> has points outside
	 * the bounds of <B>from</B> as well as points outside the bounds of <B>to</B>.
	 * </p>
	 *
	 * <p>
	 * Both node bounds are enlarged by <B>offs</B> on every side. If the path does
	 * not start inside <B>from</B> (or end inside <B>to</B>), the node's center is
	 * added as an extra end point.
	 * </p>
	 */
	public static boolean isPathCrossing(PathLayoutData path, NodeGeometry from, NodeGeometry to, double offs)
	{
		Point2 fromPos = new Point2(from.getX()-offs, from.getY()-offs);
		NodeBox fromSize = new NodeBox(from.getWidth()+offs*2, from.getHeight()+offs*2);
		Point2 toPos = new Point2(to.getX()-offs, to.getY()-offs);
		NodeBox toSize = new NodeBox(to.getWidth()+offs*2, to.getHeight()+offs*2);
		Vector points = new Vector(path.getPointCount() + 2);
		points.addElement(new Point2(
			path.getSourcePoint().getXCoord() + fromPos.getXCoord() + fromSize.getWidth()/2.0,
			path.getSourcePoint().getYCoord() + fromPos.getYCoord() + fromSize.getHeight()/2.0));
		for(int i = 0; i<path.getPointCount(); i++) points.addElement(path.getPoint(i));
		points.addElement(new Point2(
			path.getTargetPoint().getXCoord()+toPos.getXCoord() + toSize.getWidth()/2.0,
			path.getTargetPoint().getYCoord()+toPos.getYCoord() + toSize.getHeight()/2.0));
		Point2 tail = (Point2) points.firstElement();
		Point2 head = (Point2) points.lastElement();

		// The tail and head are tested against the enlarged boxes, so with offs > 0 a port just
		// outside the node may still count as inside.
		if(! isPointInRect(fromPos, fromSize, tail))
		{
			// Insert the center of the from node as first point, so that the path
			// starts inside the node.
			points.insertElementAt(new Point2(
				fromPos.getXCoord() + fromSize.getWidth()/2.0,
				fromPos.getYCoord() + fromSize.getHeight()/2.0), 0);
		}
		if(! isPointInRect(toPos, toSize, head))
		{
			// Insert the center of the to point.
			points.addElement(new Point2(
				toPos.getXCoord() + toSize.getWidth()/2.0,
				toPos.getYCoord() + toSize.getHeight()/2.0));
		}

		boolean isFrom = false;
		boolean isTo = false;
		// A point counts towards both flags independently; one point outside both boxes sets both.
		for(int i = 0; i<points.size(); i++)
		{
			Point2 apoint = (Point2) points.elementAt(i);
			if(!isPointInRect(fromPos, fromSize, apoint)) isFrom = true;
			if(!isPointInRect(toPos, toSize, apoint)) isTo = true;
		}
		return isTo && isFrom;
	}

	/* *****************************************
	 *                                         *
	 *             Modification Methods        *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Clips the path of every edge in the <B>graph</B> at the bounds of its
	 * source and target nodes.
	 * </p>
	 *
	 * @see #trimEdgeEnds(LayoutGraphAdapter, Edge)
	 */
	public static void trimAllEdgeEnds(LayoutGraphAdapter graph)
	{
		EdgeCursor ec = graph.edges();
		while (ec.ok())
		{
			trimEdgeEnds(graph, ec.edge());
			ec.next();
		}
	}

	/**
	 * <p>
	 * Clips the path of edge <B>e</B> at the bounds of its source and target nodes.
	 * The first and last point of the clipped path become the source and target
	 * ports, the points in between become the bends.
	 * </p>
	 *
	 * @see #trimAllEdgeEnds(LayoutGraphAdapter)
	 * @see #createEdgePath(LayoutGraphAdapter, Edge)
	 */
	public static void trimEdgeEnds(LayoutGraphAdapter graph, Edge e)
	{
		// Clipping keeps at least the two ends unless every point lies inside the source, in which
		// case the edge is left as it is; the ends become the ports while only the inner points
		// remain bends.
		Vector points = createEdgePath(graph, e).toVector();
		if (points.isEmpty()) return;
		graph.setSourcePort(e, (Point2)points.elementAt(0));
		graph.setTargetPort(e, (Point2)points.elementAt(points.size() - 1));

		points.removeElementAt(points.size() - 1);
		points.removeElementAt(0);
		graph.setPathPoints(e, new PointPath(points));
	}

	/**
	 * <p>
	 * Returns the <I>X</I> and <I>Y</I> coordinates of the points of edge <B>e</B>'s
	 * path, one point per line, in path order.
	 * </p>
	 */
	public static String bendsToString(LayoutGraphAdapter graph, Edge e)
	{
		StringBuffer sb = new StringBuffer();
		PointPath layout = graph.getEdgePathAsList(e);
		for(BendCursor bc = layout.getPoints(); bc.ok(); bc.next())
		{
			Point2 p = (Point2) bc.current();
			sb.append("X: " + p.getXCoord() + " Y: " + p.getYCoord() + "\n");
		}
		return sb.toString();
	}

	/* *****************************************
	 *                                         *
	 *          Rounding/Guaranteed Updates    *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Rounds node <B>node</B>'s size and location to whole numbers.
	 * </p>
	 */
	public static void roundNodePorts(LayoutGraphAdapter graph, Node node)
	{
		// Size and location are each rounded to whole numbers, then written back through the
		// adapter.
		graph.setSize(node, roundSize(graph.getSize(node)));
		graph.setLocation(node, roundPoint(graph.getLocation(node)));
	}

	/**
	 * <p>
	 * Rounds the coordinates of edge <B>e</B>'s path to whole numbers.
	 * </p>
	 */
	public static void roundEdge(LayoutGraphAdapter graph, Edge e)
	{
		Vector path = graph.getEdgePathAsList(e).toVector();
		Vector newPath = new Vector(path.size());
		for(int i = 0; i < path.size(); i++)
		{
			newPath.addElement(roundPoint((Point2)path.elementAt(i)));
		}
		graph.setPathPoints(e, new PointPath(newPath));
		// The end bends are rounded after the path is set so they reflect the rounded path.
		graph.setRelativeSourcePort(e, roundPoint(graph.getRelativeSourcePort(e)));
		graph.setRelativeTargetPort(e, roundPoint(graph.getRelativeTargetPort(e)));
	}

	/**
	 * <p>
	 * Rounds the coordinates of all edges and nodes in the <B>graph</B> to whole numbers.
	 * </p>
	 */
	public static void roundGraph(LayoutGraphAdapter graph)
	{
		EdgeCursor ce = graph.edges();
		while(ce.ok())
		{
			roundEdge(graph, ce.edge());
			ce.next();
		}

		NodeCursor cn = graph.nodes();
		while(cn.ok())
		{
			roundNodePorts(graph, cn.node());
			cn.next();
		}
	}

	/* *****************************************
	 *                                         *
	 *         Parallel/Looping Edge Methods   *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Routes edge <B>base2</B> parallel to the reference edge <B>base1</B>,
	 * displaced <B>off</B> units to the side.
	 * </p>
	 *
	 * @see #routeParallelEdgeWithOffset(LayoutGraphAdapter, Edge, Edge, double, boolean, double, double)
	 */
	public static void routeParallelEdge(LayoutGraphAdapter graph, Edge base1, Edge base2, double off)
	{
		routeParallelEdgeWithOffset(graph, base1, base2, off, false, 0, 0);
	}

	/**
	 * <p>
	 * Routes edge <B>base2</B> parallel to the reference edge <B>base1</B>,
	 * displaced <B>off</B> units to the side. If <B>off2</B> is set, the end points
	 * of <B>base2</B> stay on those of <B>base1</B>, and an extra bend is added near
	 * each end whose position depends on <B>min</B> and <B>mult</B>. If the edges
	 * have different sources, the computed path is reversed.
	 * </p>
	 *
	 * @see #createEdgePath(LayoutGraphAdapter, Edge)
	 */
	public static void routeParallelEdgeWithOffset(LayoutGraphAdapter graph, Edge base1, Edge base2, double off, boolean off2, double min, double mult)
	{
		// The array is sized for all points; consecutive duplicates are skipped, so only the first
		// k entries are used.
		Point2 p[] = new Point2[graph.getPathWithEnds(base1).size()];

		int i = 0;
		BendCursor bc = graph.getPathWithEnds(base1).getPoints();
		while(bc.ok())
		{
			Point2 sampler = (Point2) bc.current();
			if((i <= 0) || ! sampler.equals(p[i-1]))
			{
				p[i++] = new Point2(sampler.getXCoord(), sampler.getYCoord());
			}
			bc.next();
		}
		int k = i;
		// A path with fewer than two distinct points has no direction to offset along, and base2
		// is left as it was.
		if(k < 2) return;

		CandidateList newPoints = new CandidateList();

		Vector2 first = new Vector2(p[1], p[0]);

		Vector2 perp = Vector2.perpendicular(first);
		perp.scale(off);
		Vector2.translate(p[0], perp);

		Point2 center = null;
		Point2 clip = null;

		if(off2)
		{
			Vector2 clipper = new Vector2(first);
			double len = clipper.length();
			clipper.scale((mult*len + min) / len);
			clipper.add(perp);
			Point2 p1 = Vector2.translate(p[0],clipper);
			newPoints.add(p1);

			p1 = p[0];
			center = p1;
		}
		else
		{
			center = Vector2.translate(p[0], perp);
		}
		clip = Vector2.translate(p[1], perp);
		Point2 l1 = center;
		Point2 l2 = clip;

		Segment2 l3 = new Segment2(l1,l2);
		// Each inner corner is where the offset lines of the two adjoining segments meet; parallel
		// segments give no intersection and add no corner.
		for(i = 1; i<k-1; i++)
		{
			Segment2 l4 = l3;

			Vector2 vec = new Vector2(p[i+1], p[i]);

			Vector2 perp2 = Vector2.perpendicular(vec);
			perp2.scale(off);

			Point2 from = Vector2.translate(p[i], perp2);
			Point2 to = Vector2.translate(p[i+1], perp2);

			l3 = new Segment2(from,to);

			Point2 corner = Segment2.intersection(l4, l3);
			if(corner != null) newPoints.add(corner);
		}

		Vector2 last = new Vector2(p[k-1], p[k-2]);

		if(off2)
		{
			Vector2 clipper = new Vector2(last);
			Vector2 perp2 = Vector2.perpendicular(last);
			perp2.scale(off);
			double len = clipper.length();
			clipper.scale((mult*len + min) / -len);
			perp2.add(clipper);
			Point2 p1 = Vector2.translate(p[k-1], perp2);
			newPoints.add(p1);
			center = p[k-1];
		}
		else
		{
			Vector2 perp2 = Vector2.perpendicular(last);
			perp2.scale(off);
			center = Vector2.translate(p[k-1], perp2);
		}
		clip = center;

		// When base2 runs the other way its bends and ends are swapped so it still starts at its
		// own source.
		if(base1.source().equals(base2.source()))
		{
			graph.setPathPointsFromCollection(base2, newPoints);
			graph.setEndpoints(base2, l1, clip);
		}
		else
		{
			newPoints.reverse();
			graph.setPathPointsFromCollection(base2, newPoints);
			graph.setEndpoints(base2, clip, l1);
		}
	}

	/**
	 * <p>
	 * Routes each edge in the <CODE>EdgeList</CODE> <B>edges</B> parallel to the
	 * reference edge <B>base</B>, alternating sides with growing multiples of
	 * <B>off</B>.
	 * </p>
	 *
	 * @see #routeParallelEdgesWithOffset(LayoutGraphAdapter, Edge, EdgeList, double, boolean, boolean, double, double)
	 */
	public static void routeParallelEdges(LayoutGraphAdapter graph, Edge base, EdgeList edges, double off)
	{
		routeParallelEdgesWithOffset(graph, base, edges, off, false, false, 0, 0);
	}

	/**
	 * <p>
	 * Routes each edge in the <CODE>EdgeList</CODE> <B>edges</B> parallel to the
	 * reference edge <B>base</B>, alternating sides with growing multiples of
	 * <B>off</B>.
	 * </p>
	 *
	 * <p>
	 * If <B>centerSet</B> is set and <B>edges</B>.<CODE>size</CODE> is odd, all edges
	 * are shifted by half of <B>off</B>, and the reference edge itself is rerouted
	 * at that half offset on the other side.
	 * </p>
	 *
	 * @see #routeParallelEdgeWithOffset(LayoutGraphAdapter, Edge, Edge, double, boolean, double, double)
	 */
	public static void routeParallelEdgesWithOffset(LayoutGraphAdapter graph, Edge base, EdgeList edges, double off, boolean centerSet, boolean off2, double min, double mult)
	{
		// Offsets go off, -off, -2off, 2off, 3off, -3off..., alternating sides with growing
		// distance.
		double current = off;
		double adjust = 0;

		// With an odd count and centerSet, everything shifts by half an offset so the bundle
		// including base is centered.
		if(centerSet && (edges.size() % 2 == 1))
		{
			adjust -= (off * 0.5);
		}

		EdgeCursor nc = edges.edges();
		while(nc.ok())
		{
			routeParallelEdgeWithOffset(graph, base, nc.edge(), current+adjust, off2, min, mult);
			if(current < 0) current -= off;
			current = -current;
			nc.next();
		}

		if(centerSet && (edges.size() % 2 == 1))
		{
			// base is rerouted last, because every other edge above was derived from its unchanged
			// path.
			routeParallelEdgeWithOffset(graph, base, base, -(off * 0.5), off2, min, mult);
		}
	}

	/**
	 * <p>
	 * Creates a default path for self-looping edge <B>self</B>, looping around
	 * the upper left corner of its node.
	 * </p>
	 */
	public static void routeSelfLoop(LayoutGraphAdapter graph, Edge self)
	{
		Vector route = new Vector();
		Point2 start = graph.getLocation(self.source());
		NodeBox size = graph.getSize(self.source());
		// The loop leaves and enters the node at the same point, a quarter of the way in from its
		// upper left corner, and runs 20 units outside the top and left sides.
		Point2 upperCorner = new Point2(start.getXCoord()+size.getWidth()/4,
			start.getYCoord()+size.getHeight()/4);
		route.addElement(new Point2(start.getXCoord()+size.getWidth()/4, start.getYCoord()-20));
		route.addElement(new Point2(start.getXCoord()-20, start.getYCoord()-20));
		route.addElement(new Point2(start.getXCoord()-20, start.getYCoord()+size.getHeight()/4));
		graph.setPathPoints(self, new PointPath(route));
		graph.setSourcePort(self, upperCorner);
		graph.setTargetPort(self, upperCorner);
	}

	/**
	 * <p>
	 * Calculates a duplicate path for <B>dupeEdge</B> which mimics  <B>base</B>, but traces the
	 * path from <B>base</B>'s target node to source node instead of from <B>base</B>'s source
	 * to target node.
	 * </p>
	 */
	public static void copyEdgeRouting(LayoutGraphAdapter graph, Edge dupeEdge, Edge base)
	{
		graph.setSourcePort(dupeEdge, graph.getTargetPort(base));
		graph.setTargetPort(dupeEdge, graph.getSourcePort(base));
		// The bends are reversed to match the swapped ports.
		graph.setPathPoints(dupeEdge, graph.getEdgePathAsList(base).reversed());
	}

	/* *****************************************
	 *                                         *
	 *           Node Resetting/Exploration    *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Returns a string listing all the <B>graph</B>'s <CODE>Nodes</CODE>
	 * with their locations, one per line.
	 * </p>
	 */
	public static String describeNodePositions(LayoutGraphAdapter graph)
	{
		StringBuffer sb = new StringBuffer("Node Positions:\n");
		NodeCursor nc = graph.nodes();

		while(nc.ok())
		{
			sb.append(nc.node() + " "+graph.getLocation(nc.node())+"\n");
			nc.next();
		}
		return sb.toString();
	}

	/**
	 * <p>
	 * Moves all the nodes of the <B>graph</B> to the (<I>0,0</I>) point and
	 * resets all edges.
	 * </p>
	 *
	 * @see #clearAllBends(LayoutGraphAdapter)
	 */
	public static void resetNodePositions(LayoutGraphAdapter graph)
	{
		NodeCursor nc = graph.nodes();
		while(nc.ok())
		{
			graph.setLocation(nc.node(), new Point2(0.0,0.0));
			nc.next();
		}
		clearAllBends(graph);
	}

	/* *****************************************
	 *                                         *
	 *                Helper routines          *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Determines whether or not any segment of the path of <B>basej</B>,
	 * including its ports, intersects <B>rect</B>.
	 * </p>
	 *
	 */
	public static boolean isEdgeIntersectingRect(LayoutGraphAdapter view, Edge basej, Rectangle2D rect)
	{
		// The list is consumed, so one is fetched per call; a path of one point has no segment and
		// gives false.
		CandidateList l = view.getPathWithEndsCollection(basej);
		Point2 p = (Point2) l.pop();
		while(! l.isEmpty())
		{
			Point2 q = (Point2) l.pop();
			if(rect.intersectsLine(p.xCoord, p.yCoord, q.xCoord, q.yCoord)) return true;
			p = q;
		}
		return false;
	}

	/**
	 * Bounds are inclusive, so a point exactly on the border counts as inside.
	 */
	private static boolean isPointInRect(Point2 pos, NodeBox size, Point2 p)
	{
		return((p.xCoord >= pos.xCoord) &&
			(p.yCoord >= pos.yCoord) &&
			(p.xCoord <= pos.xCoord + size.getWidth()) &&
			(p.yCoord <= pos.yCoord + size.getHeight()));
	}

	private static Point2 intersectionPoint(Point2 pos, NodeBox size, Point2 p, Point2 q)
	{
		Point2D.Double r = (Point2D.Double)
			computeLineIntersection(pos.xCoord, pos.yCoord, size.getWidth(), size.getHeight(),
									p.xCoord, p.yCoord, q.xCoord, q.yCoord, null);
		return new Point2(r.x, r.y);
	}

	/*
	 * Returns the point where the ray from (from_x, from_y) towards (to_x, to_y)
	 * leaves the rectangle, or the start point itself if it lies outside.
	 */
	private static Point2D.Double computeLineIntersection(
		double pos_x, double pos_y, double size_x, double size_y,
		double from_x, double from_y, double to_x, double to_y,
		Point2D.Double result)
	{
		// The early exits below all return the same object; callers may pass a reusable result or
		// null for a fresh one.
		if(result == null) result = new Point2D.Double();
		/* Start point is outside */
		if((from_x < pos_x) || (from_y < pos_y) ||
			(from_x > pos_x + size_x) || (from_y > pos_y + size_y))
		{
			result.x = from_x;
			result.y = from_y;
		}
		else
		{
			double dx = to_x - from_x, dy = to_y - from_y;
			// Vertical and horizontal rays are handled apart because the slope dy/dx below would
			// be infinite or zero.
			if(dx == 0.0)
			{
				if(dy < 0.0)
				{
					result.x = from_x;
					result.y = pos_y;
					return result;
				}
				else
				{
					result.x = from_x;
					result.y = pos_y + size_y;
					return result;
				}
			}
			if(dy == 0.0)
			{
				if(dx < 0.0)
				{
					result.x = pos_x;
					result.y = from_y;
					return result;
				}
				else
				{
					result.x = pos_x + size_x;
					result.y = from_y;
					return result;
				}
			}
			double m = dy / dx;
			double y;

			// The ray is tested against the right or left side first; if the crossing there lies
			// above or below the box, the ray leaves through the top or bottom edge instead.
			if(dx > 0.0)
			{
				y = m*(pos_x + size_x - from_x) + from_y;
				if(y < pos_y)
				{
					/* Top segment */
					result.x = from_x + (pos_y - from_y) / m;
					result.y = pos_y;
					return result;
				}
				else
				{
					/* Right segment */
					if(y <= pos_y + size_y)
					{
						result.x = pos_x + size_x;
						result.y = y;
						return result;
					}
					else
					{
						/*Bottom segment */
						result.x = from_x + (pos_y + size_y - from_y) / m;
						result.y = pos_y + size_y;
						return result;
					}
				}
			}
			else
			{
				y = m*(pos_x-from_x) + from_y;
				if(y < pos_y)
				{
					/* Top segment */
					result.x = from_x + (pos_y - from_y) / m;
					result.y = pos_y;
					return result;
				}
				else
				{
					/* Left segment */
					if(y <= pos_y + size_y)
					{
						result.x = pos_x;
						result.y = y;
						return result;
					}
					else
					{
						/*Bottom segment */
						result.x = from_x + (pos_y + size_y - from_y) / m;
						result.y = pos_y + size_y;
						return result;
					}
				}
			}
		}
		return result;
	}

	private static Point2 roundPoint(Point2 p)
	{
		return new Point2(roundCoordinate(p.getXCoord()),roundCoordinate(p.getYCoord()));
	}

	private static NodeBox roundSize(NodeBox s)
	{
		return new NodeBox(roundCoordinate(s.getWidth()),roundCoordinate(s.getHeight()));
	}

	private static double roundCoordinate(double pos)
	{
		// Rounds half up, so 2.5 becomes 3.0 and -2.5 becomes -2.0, unlike Math.round's long
		// result this stays a double.
		return Math.floor(pos + 0.5);
	}

	public final static int packRectanglesDefault(Rectangle2D[] nodes, Rectangle2D bounds, double pageRatio)
	{
		return packRectangles(nodes, bounds, pageRatio,ALIGN_LEFT);
	}

	public static final Dimension packRectanglesGrid(Rectangle2D[] nodes, Rectangle2D bounds, double pageRatio)
	{
		if ((nodes == null) || (nodes.length < 1))
		{
			if (bounds != null)
				bounds.setFrame(0,0,0,0);
			return new Dimension(0,0);
		}
		else
		{
			double maxx = 0;
			double maxy = 0;
			for (int i = 0; i < nodes.length; i++)
			{
				Rectangle2D n = nodes[i];
				maxx = Math.max(maxx, n.getWidth());
				maxy = Math.max(maxy, n.getHeight());
			}

			double area = maxx*maxy*nodes.length;
			// With area A and ratio r this is A / sqrt(A/r) = sqrt(A*r), the target grid width;
			// e.g. cells 10x10, 16 nodes, r=1 give A=1600 and hyp=40, so 4 cells per line.
			double hyp = area / Math.sqrt(area/pageRatio);

			// Floor and ceiling give two candidate line lengths; the one whose line count times
			// length wastes fewer cells is kept below. If hyp is smaller than maxx, rowsA is 0 and
			// the division below yields a huge count rather than failing.
			int rowsA = (int) Math.floor(hyp/ maxx);
			int rowsB = (int) Math.ceil(hyp/ maxx);
			// Columns per line are the cells divided by the line length, rounded up to fit every
			// node.
			int columnsA = (int) Math.ceil((double)nodes.length/ rowsA);
			int columnsB = (int) Math.ceil((double)nodes.length/ rowsB);
			int columns, rows;

			if (rowsA * columnsA < rowsB * columnsB)
			{
				columns = rowsA;
				rows = columnsA;
			}
			else
			{
				columns = rowsB;
				rows = columnsB;
			}

			int i = 0;
			int j = 0;
			double width = 0;
			double height = 0;

			// Wide cells are filled row by row, tall or square cells column by column, so the grid
			// grows along the shorter cell side.
			if (maxx > maxy)
			{
				for (int k = 0; k < nodes.length; k++)
				{
					nodes[k].setFrame(i*maxx,j*maxy,nodes[k].getWidth(),nodes[k].getHeight());
					width = Math.max(width, nodes[k].getMaxX());
					height = Math.max(height, nodes[k].getMaxY());

					if (++i >= columns)
					{
						j++;
						i = 0;
					}
				}
			}
			else
			{
				for (int k = 0; k < nodes.length; k++)
				{
					nodes[k].setFrame(i*maxx,j*maxy,nodes[k].getWidth(),nodes[k].getHeight());
					width = Math.max(width, nodes[k].getMaxX());
					height = Math.max(height, nodes[k].getMaxY());

					if (++j >= rows)
					{
						i++;
						j = 0;
					}
				}
			}

			if (bounds != null)
				bounds.setFrame(0,0,width,height);

			// The Dimension holds rows as width and columns as height.
			return new Dimension((int)rows, (int)columns);
		}
	}


	/**
	 * Packs the rect2d elements packed in a <tt>nodes</tt> list in a
	 * two dimensional <tt>container</tt>.
	 * <tt>pageRatio</tt> indicates the width-height ratio of the container.
	 * The method returns the number of rows.
	 */
	public static final int packRectangles(Rectangle2D[] nodes, Rectangle2D bounds, double pageRatio, int alignment)
	{
		if ((nodes == null) || (nodes.length < 1))
		{
			if (bounds != null)
				bounds.setFrame(0,0,0,0);
			return 0;
		}
		else
		{
			double maxWidth = nodes[0].getWidth();
			double minWidth = maxWidth;
			double maxHeight = nodes[0].getHeight();
			double minHeight = maxHeight;

			for (int i = 1; i < nodes.length; i++)
			{
				double nw = nodes[i].getWidth();
				minWidth = Math.min(minWidth,nw);
				maxWidth = Math.max(maxWidth,nw);

				double nh = nodes[i].getHeight();

				minHeight = Math.min(minHeight,nh);
				maxHeight = Math.max(maxHeight,nh);
			}

			// Rectangles whose widths and heights all lie within 5% of the largest are placed on a
			// uniform grid instead; the result is then the first dimension of the grid's
			// Dimension, not the count of rows built below.
			if (minHeight/maxHeight > 0.95 && minWidth/maxWidth > 0.95)
			{
				Dimension d = packRectanglesGrid(nodes, bounds, pageRatio);
				return d.width;
			}

			Rectangle2D n;
			CandidateList list = new CandidateList();

			double totalWidth = 0;

			for (int i = 0; i < nodes.length; i++)
			{
				n = nodes[i];
				list.add(nodes[i]);
				totalWidth += n.getWidth()*n.getHeight();
			}

			// Sort by height, then width, both descending and truncated to int, so each row is led
			// by its tallest rectangle and rows stack tallest first. Sizes that differ only in the
			// fraction compare as equal.
			list.sort(new Comparator() {
				public int compare(Object o1, Object o2) {
					Rectangle2D r1 = (Rectangle2D)o1;
					Rectangle2D r2 = (Rectangle2D)o2;
					int retVal = (int) r2.getHeight() - (int) r1.getHeight();
					if (retVal == 0) retVal = (int) r2.getWidth() - (int) r1.getWidth();
					return retVal;
				}
			});

			double x = 0;
			double y = 0;
			double currentMax =0;
			double bestMaxy = 0;
			double bestMaxx = 0;
			double maxMinx = totalWidth;

			// Start from 90% of the width a square-ish block of the total area would have at the
			// page ratio, but never narrower than the smallest rectangle. Despite its name
			// totalWidth holds the summed area.
			double width = Math.max(minWidth,0.9*pageRatio*Math.sqrt(totalWidth/pageRatio));

			double bestDiff = Double.MAX_VALUE;
			double currentDiff;
			CandidateList lines = new CandidateList();
			CandidateList bestLines = null;
			CandidateList appendList;
			ListCell c;

			int j = 0;
			int countStop = 0;

			// Fill rows up to the current width, widening it until the rows match the page ratio
			do
			{
				j++;
				maxMinx = Double.MAX_VALUE;

				appendList = new CandidateList();
				lines.add(appendList);

				currentMax = 0;
				x = 0;
				y = 0;


				c = list.firstCell();
				while(c != null)
				{
					n = (Rectangle2D) c.getValue();
					// A rectangle wider than the limit still goes into an empty row, so every row
					// holds at least one item and the loop always makes progress.
					if ((x + n.getWidth() > width) && appendList.size() > 0)
					{
						// maxMinx records the smallest width that would have let one more
						// rectangle join a row, so the next widening step is at least large enough
						// to change the wrapping.
						maxMinx = Math.min(x + n.getWidth(), maxMinx);
						currentMax = Math.max(currentMax, x);
						appendList = new CandidateList();
						lines.add(appendList);

						appendList.add(n);
						x = n.getWidth();
					}
					else
					{
						appendList.add(n);
						x += n.getWidth();
					}

					// Only a row's first rectangle adds to the height; because of the descending
					// sort it is the tallest in that row.
					if (appendList.size() == 1)
						y += ((Rectangle2D)((CandidateList)appendList).first()).getHeight();

					currentMax = Math.max(currentMax, x);

					c = c.getNext();
				}

				int lineCount = lines.size();

				bestMaxx = currentMax;
				bestMaxy = y;

				currentDiff = bestMaxx / bestMaxy;

				// A zero width gives a zero ratio and is never scored, so bestLines can stay null
				// if no pass produced a positive width.
				if (currentDiff > 0)
				{
					currentDiff = Math.max(currentDiff,pageRatio)/Math.min(currentDiff,pageRatio);
					if (currentDiff < bestDiff)
					{
						bestDiff = currentDiff;
						bestLines = lines;
						// The winning list is handed over and a fresh one started, so later passes
						// cannot clear the kept rows.
						lines = new CandidateList();
					}
				}

				if (pageRatio*bestMaxy > bestMaxx && lineCount > 1)
				{
					countStop =0;
					lines.clear();

					if (maxMinx < Double.MAX_VALUE)
					{
						// Grow by at least 10%, or to the next width that changes the wrapping if
						// that is larger.
						width = Math.max(width*1.1,maxMinx);
					}
					else
						width *= 1.1;
				}
				else
					countStop = 1;
			}
			while (countStop == 0 && j <= 50);


			if (bestLines != null) lines = bestLines;

			BendCursor sc;

			x = 0;
			y = 0;
			bestMaxy = 0;
			bestMaxx = 0;

			Rectangle2D r;
			CandidateList bestList;

			sc = lines.cursor();
			while (sc.ok())
			{
				x = 0;
				bestList = (CandidateList) sc.current();
				BendCursor rc = bestList.cursor();

				while(rc.ok())
				{
					r = (Rectangle2D) rc.current();
					r.setFrame(x,y,r.getWidth(),r.getHeight());
					x += r.getWidth();
					rc.next();
				}

				bestMaxx = Math.max(bestMaxx, x);
				// Rows are stacked by their tallest member, so shorter rectangles sit top-aligned
				// within a row.
				y += maxRowHeight(bestList);
				bestMaxy = Math.max(bestMaxy, y);

				sc.next();
			}


			switch (alignment)
			{
				case ALIGN_RIGHT:
					sc = lines.cursor();
					while (sc.ok())
					{
						bestList = (CandidateList) sc.current();
						x = bestMaxx - rowWidth(bestList);

						c = bestList.firstCell();
						while (c != null)
						{
							r = (Rectangle2D) c.getValue();
							r.setFrame(r.getX()+x,r.getY(),r.getWidth(),r.getHeight());
							c = c.getNext();
						}
						sc.next();
					}
				break;

				case ALIGN_JUSTIFY:
					sc = lines.cursor();
					while (sc.ok())
					{
						x = 0;
						bestList = (CandidateList) sc.current();
						if (bestList.size() > 1)
						{
							// The spare width is spread evenly over the gaps; a single-item row
							// keeps its left-aligned place.
							width = (bestMaxx - rowWidth(bestList))/(bestList.size()-1);
							c = bestList.firstCell();
							while (c != null)
							{
								r = (Rectangle2D) c.getValue();
								r.setFrame(x,r.getY(),r.getWidth(),r.getHeight());
								x += r.getWidth() + width;
								c = c.getNext();
							}
						}
						sc.next();
					}
				break;

				case ALIGN_CENTER:
					sc = lines.cursor();
					while (sc.ok())
					{
						bestList = (CandidateList) sc.current();
						x = (bestMaxx - rowWidth(bestList))/2.0d;

						c = bestList.firstCell();
						while (c != null)
						{
							r = (Rectangle2D) c.getValue();
							r.setFrame(r.getX()+x,r.getY(),r.getWidth(),r.getHeight());
							c = c.getNext();
						}
						sc.next();
					}
				break;
			}

			if (bounds != null)
				bounds.setFrame(0,0,bestMaxx,bestMaxy);

			return lines.size();
		}
	}

	private static double maxRowHeight(CandidateList bestList)
	{
		double height = 0;
		Rectangle2D r;

		ListCell c = bestList.firstCell();
		while (c != null)
		{
			r = (Rectangle2D) c.getValue();
			height = Math.max(r.getHeight(),height);
			c = c.getNext();
		}
		return height;
	}

	private static double rowWidth(CandidateList bestList)
	{
		double width = 0;
		Rectangle2D r;

		ListCell c = bestList.firstCell();
		while (c != null)
		{
			r = (Rectangle2D) c.getValue();
			width += r.getWidth();
			c = c.getNext();
		}
		return width;
	}


	/* *****************************************
	 *                                         *
	 *        Application Utility Methods      *
	 *                                         *
	 ******************************************/

	/**
	 * <p>
	 * Copies the layout data of <B>adapter</B> into <B>view</B>: node sizes and
	 * locations, label model parameters, and the source, target and bend points
	 * of the edges.
	 * </p>
	 */
	public static void applyLayout(LayoutGraphAdapter view, GraphLayoutInterface adapter)
	{
		NodeCursor nc = view.nodes();
		while (nc.ok())
		{
			Node node = nc.node();
			NodeGeometry ng = adapter.nodeLayoutOf(node);
			if (ng != null)
			{
				view.setLocation(node, ng.getX(), ng.getY());
				view.setSize(node, ng.getWidth(), ng.getHeight());
			}

			NodeLabelLayout[] nlab1, nlab2;
			nlab1 = adapter.nodeLabelsOf(node);
			nlab2 = view.nodeLabelsOf(node);
			if(nlab1 != null && nlab2 != null)
			{
				// Only labels present on both sides are copied, pairing them by index.
				for(int i = 0; i<nlab1.length && i<nlab2.length; i++)
				{
					nlab2[i].setValue(nlab1[i].getValue());
				}
			}

			nc.next();
		}

		EdgeCursor ec = view.edges();
		while (ec.ok())
		{
			Edge e = ec.edge();
			PathLayoutData lm = adapter.edgePathOf(e);
			if (lm != null)
			{
				PathLayoutData lv = view.edgePathOf(e);

				lv.setSourcePoint(lm.getSourcePoint());
				lv.setTargetPoint(lm.getTargetPoint());

				// Points are updated in place when counts match; otherwise the view's bends are
				// rebuilt from scratch.
				if (lv.getPointCount() != lm.getPointCount())
				{
					lv.clearPoints();

					for (int i = 0; i < lm.getPointCount(); i++)
					{
						Point2 ent = lm.getPoint(i);
						lv.addPoint(ent.getXCoord(), ent.getYCoord());
					}
				}
				else
				{
					for (int i = 0; i < lm.getPointCount(); i++)
					{
						Point2 ent = lm.getPoint(i);
						lv.setPoint(i, ent.getXCoord(), ent.getYCoord());
					}
				}
			}
			EdgeLabelItem[] elab1, elab2;
			elab1 = adapter.edgeLabelsOf(e);
			elab2 = view.edgeLabelsOf(e);
			if(elab1 != null && elab2 != null)
			{
				for(int i = 0; i<elab1.length && i<elab2.length; i++)
				{
					elab2[i].setValue(elab1[i].getValue());
				}
			}
			ec.next();
		}
	}

}
