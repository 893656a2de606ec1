package y.f.i;

import java.awt.Rectangle;
import java.util.Comparator;

import y.slotmap.Edge;
import y.slotmap.NodeMap;
import y.slotmap.EdgeMap;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import app.graph.util.t;
import qualevio.s;
import app.layout.ag;
import app.layout.AbstractLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import layout.tree.g;
import app.path.u;

/**
 * Layouter for input graphs which contain groups of nodes.
 * Each group is laid out on its own and occupies a rectangular area.
 * The layouter then uses a circular tree layout method to place the groups.
 */
public class b extends AbstractLayouter
{

	/**
	* The layout modes.
	*/
	public static byte i0 = 0;
	public static byte iW = 1;
	public static byte iY = 2;

	/**
	 * The mode starts as i0; iY hands the whole graph to the d stage, every other value runs the
	 * group layout in dm.
	 */
	private byte iV = i0;

	private LayoutGraphAdapter iZ;
	private d iX = new d();
	private y.f.i.a_2 iU = new y.f.i.a_2();

	public b()
	{
		((ag) ak()).aj(true);
	}


	/**
	 * sets the maximum deviation from the uniform edge distribution model
	 * in degrees.
	 */
	public void n(int degrees)
	{
		iU.q((double)degrees);
	}

	public int di()
	{
		return (int)iU.dF();
	}

	public void b(byte mode)
	{
		this.iV = mode;
	}

	public byte dl()
	{
		return iV;
	}

	/**
	 * returns the internally created layout stage
	 */
	public d dj()
	{
		return iX;
	}

	/**
	 * returns the internally created layout stage
	 */
  public g dk()
	{
		return iU;
	}

  public boolean new__2(LayoutGraphAdapter graph)
	{
		return true;
	}

	public void int__2(LayoutGraphAdapter graph)
	{
		//nothing to lay out for less than two nodes
		if (graph.nodeCount() < 2)
			return;

		this.iZ = graph;

		if (dl() == iY)
			iX.int__2(graph);
		else dm();
	}

	void dm()
	{
		at.do_(iZ);
		at.new_(iZ);

		e grouper;
		grouper = new e(iZ);
		grouper.a(iV);

		grouper.ae();
		grouper.ad();

		//first step - lay out the nodes of each group
		t remover = new t(iZ);
		remover.int_();

		y.slotmap.NodeCursor nc = grouper.F();
		while (nc.ok())
		{
			Node node = nc.node();
			NodeList2 nodes = grouper.k(node);

			if (nodes.size() > 1)
			{
				//layout the subgraph
				y.slotmap.EdgeList edges      = grouper.j(node);

				// Only the group's own edges are put back before layout, and line 491 hides
				// everything again so the next group starts empty.
				t.if__4(iZ, edges.edges());
				iX.int__2(iZ);
				//use the resulting bounding box as size of the group node
				Rectangle bb = iZ.getBoundingBox();

				grouper.a(node, bb.width, bb.height);
			} else if (nodes.size() == 1)
			{
				//just take the node
				//and use its dimension as node size
				Node group = nodes.firstNode();
				grouper.a(node, iZ.getSize(group));
				// A single node is moved to the origin so that group coordinates are relative to
				// the group centre, as with the laid-out subgraphs.
				iZ.setCenterAt(group, 0.0, 0.0);
			} else { //size == 0
				//nothing to touch
				grouper.a(node, 1.0, 1.0);
			}

			t.a(iZ, iZ.edges());
			nc.next();
		}
		// the sublayouts are finished - restore the original input graph
		remover.byte_();

		//restore all removable edges
		grouper.af();

		// The group with the most members is the root; it must be chosen after af restores the
		// edges that s.a uses.
		Node root = a(grouper);
		s.a(grouper, root);

		//second step - layout the resulting tree circularly
		NodeMap           nodeAngles = grouper.J();
		EdgeMap           edgeAngles = grouper.V();

		// Angles are computed first, then every edge list is sorted by them, then the root is
		// turned, before iU uses the order.
		a(grouper, edgeAngles, nodeAngles);
		a(grouper, edgeAngles);

		//spread the edges of the root uniformly around it
		a(grouper, root, edgeAngles);

		//now we can place the edges for each node (and therefore try to place their
		//children)
		iU.a(edgeAngles, nodeAngles);
		iU.int__2(grouper);

		//now the nodes of the groups have to be assigned rotations
		a(grouper, root, nodeAngles);

		//restore the original graph
		nc = grouper.F();
		// Group members are stored relative to their group, so adding the final group position
		// gives absolute coordinates.
		while (nc.ok())
		{
			Node grouped = nc.node();
			app.path.Point2 nodeLoc = grouper.null__2(grouped);

			grouper.d(grouped);

			NodeList2 nodes = grouper.k(grouped);
			y.slotmap.NodeCursor nc2 = nodes.nodes();
			while (nc2.ok())
			{
				Node tmp = nc2.node();
				iZ.for_(tmp,
				 nodeLoc.a()+iZ.getCenterX(tmp),
				 nodeLoc.if_()+iZ.getCenterY(tmp)
				);
				nc2.next();
			}
			nc.next();
		}
	}

	//the group node with the most nodes
	Node a(e grouper)
	{
		// Starting at -1 means a group with no members can still be picked; null is returned only
		// when there are no group nodes.
		int best =-1;
		Node result = null;

		y.slotmap.NodeCursor nc = grouper.F();
		while (nc.ok())
		{
			Node node = nc.node();
			if (grouper.k(node).size() > best)
			{
				result = node;
				best = grouper.k(node).size();
			}
			nc.next();
		}
		return result;
	}

	void a(y.slotmap.Graph2 graph, EdgeMap edgeAngles)
	{
		Comparator AComparator = new b.a_2(edgeAngles);
		y.slotmap.NodeCursor nc = graph.nodes();
		while (nc.ok())
		{
			Node node = nc.node();
			node.sortOutEdges(AComparator);
			nc.next();
		}
	}

	void a(e grouper, EdgeMap edgeAngles, NodeMap nodeAngles)
	{
		//step 1: assign nodes to their tree nodes:
		//this is a mapping from a virtual node to its representing node
		int[]        targetTrees = new int[iZ.nodeCount()];
		y.slotmap.NodeCursor nc = grouper.F();
		while (nc.ok())
		{
			Node tmp = nc.node();
			NodeList2 nodes = grouper.k(tmp);
			y.slotmap.NodeCursor nc2 = nodes.nodes();
			while (nc2.ok())
			{
				Node targetTree = nc2.node();
				targetTrees[targetTree.index()] = tmp.index();
				nc2.next();
			}
			nc.next();
		}

		Node nBegin = s.if_(grouper);
		a(grouper, nBegin, targetTrees, edgeAngles, nodeAngles);
	}

	//turns the group of the node so that the middle of the largest gap
	//between its edges lies at angle 0
	void a(e grouper, Node node, EdgeMap edgeAngles)
	{
		NodeList2 group = grouper.k(node);
		if (group.size() <= 1) return;

		//find the largest gap between the edges
		double last = 0, largest = 0, angle=0;
		EdgeCursor ec = node.outEdges();
		while (ec.ok())
		{
			Edge current = ec.edge();
			double next = edgeAngles.getDouble(current);
			if (next - last > largest)
			{
				largest = next-last;
				angle = (last+next)/2;
			}
			last = next;
			ec.next();
		}
		//the one between last and 0
		if (360 - last > largest)
		{
			angle = (360+last)/2;
		}

		//rotate the children
		a(grouper, node, angle);
		//shift the angles of the edges by the same amount
		ec = node.outEdges();
		while (ec.ok())
		{
			Edge current = ec.edge();
			double nodeAngle = edgeAngles.getDouble(current)-angle;
			// Angles stay within [0, 360) after the shift, which the comparator used for sorting
			// relies on.
			for (; nodeAngle < 0; nodeAngle+=360);
			edgeAngles.setDouble(current, nodeAngle);
			ec.next();
		}

		//finally the edges themselves have to be sorted by their angles
		Comparator AComparator = new b.a_2(edgeAngles);
		node.sortOutEdges(AComparator);
	}

	//sets the edge and node angles for the child tree of this node
	//by adding vectors from the centers of the connected nodes
	void a(e grouper, Node node, int[] targetTrees, EdgeMap edgeAngles, NodeMap nodeAngles)
	{
		int         top     = node.index();
		double      angle   = nodeAngles.getDouble(node);

		for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next())
		{
			Edge current = ec.edge();
			y.slotmap.EdgeList collected = grouper.g(current);

			//use the edge set for this node to compute the center
			double centerX = 0, centerY = 0;
			double curX = 0, curY = 0;
			for (EdgeCursor ec2 = collected.edges(); ec2.ok(); ec2.next())
			{
				Edge child = ec2.edge();
				Node one=null,two=null;
				if (targetTrees[child.source().index()] == top)
				{
					one = child.source();
					two = child.target();
				} else {
					one = child.target();
					two = child.source();
				}

				centerX -= iZ.getCenterX(one);
				centerY += iZ.getCenterY(one);

				curX-=iZ.getCenterX(two);
				curY+=iZ.getCenterY(two);
			}

			//create a single angle from the summed vectors
			if (centerX != 0 || centerY != 0)
			{
				double feAngle = u.a(Math.atan2(centerY, centerX));
				for (feAngle-=angle; feAngle < 0; feAngle+=360);
				edgeAngles.setDouble(current, feAngle);
			}
			// Both parts must be nonzero here, so a child lying exactly on an axis keeps its
			// earlier angle.
			if (curX !=0 && curY != 0)
			{
				double cAngle = u.a(Math.atan2(curY, curX));
				if (cAngle < 0) cAngle += 360;
				nodeAngles.setDouble(current.target(), cAngle);
			}

			a(grouper, current.target(), targetTrees, edgeAngles, nodeAngles);
		}
	}

	//rotates the groups of all descendants of the node
	void a(e grouper, Node root, NodeMap nodeAngles)
	{
		app.path.Point2 center = grouper.null__2(root);
		for (EdgeCursor ec=root.outEdges(); ec.ok(); ec.next())
		{
			Node current = ec.edge().target();
			app.path.Point2 next  = grouper.null__2(current);

			//get rotation
			double xDiff = next.a()-center.a();
			double yDiff = next.if_()-center.if_();

			double angle = u.a(Math.atan2(yDiff, xDiff));
			if (nodeAngles.getObject(current) != null)
			angle += nodeAngles.getDouble(current);

			//rotate the children
			a(grouper, current, angle);

			//second step: rotate their children as well
			a(grouper, current, nodeAngles);
		}
	}

	//rotates the nodes of the group of a node by the given angle in degrees
	void a(e grouper, Node root, double angle)
	{
		// u.if__3 converts the angle before it goes to Math.cos and Math.sin, which take radians.
		angle = u.if__3(angle);
		NodeList2 group = grouper.k(root);

		//nothing to rotate for a single node
		if (group.size() <= 1) return;

		Node next;
		for (y.slotmap.NodeCursor nc = group.nodes(); nc.ok(); nc.next())
		{
			next = nc.node();

			double x   = iZ.getCenterX(next);
			double y   = iZ.getCenterY(next);

			double pX  = x*Math.cos(angle) - y*Math.sin(angle);
			double pY  = x*Math.sin(angle) + y*Math.cos(angle);

			iZ.setCenterAt(next, pX, pY);
		}

	}

	private void a(y.slotmap.Graph2 graph, Object who, EdgeMap outAngles, NodeMap inAngles)
	{
		app.graph.util.Log.int_(who);
		app.graph.util.Log.int_("nodes: "+graph.nodeCount());
		for (y.slotmap.NodeCursor nc= graph.nodes(); nc.ok(); nc.next())
		{
			Node next = nc.node();
			app.graph.util.Log.int_(next+" inAngle: "+inAngles.getObject(next));
			Node end;
			for (EdgeCursor ec=next.outEdges(); ec.ok(); ec.next())
			{
				Edge feEdge = ec.edge();
				end = feEdge.target();
				app.graph.util.Log.int_(" >edge to "+end+
				" outAngle: "+outAngles.getObject(feEdge));
			}
		}
	}

	private void a(y.slotmap.Graph2 graph, Object who)
	{
		app.graph.util.Log.int_(who);
		app.graph.util.Log.int_("nodes: "+graph.nodeCount());
		for (y.slotmap.NodeCursor nc = graph.nodes(); nc.ok(); nc.next())
		{
			app.graph.util.Log.int_(nc.node());
		}
		app.graph.util.Log.int_("edges: "+graph.edgeCount());
		for (EdgeCursor ec=graph.edges(); ec.ok(); ec.next())
		{
			app.graph.util.Log.int_(ec.edge());
		}
	}

	/**
	* Comparator-Class for edges.
	* This class is able to compare edges by the angle lying for each edge
	*/
	class a_2 implements Comparator
	{
		EdgeMap a;

		a_2(EdgeMap angles)
		{
			this.a = angles;
		}

		public int compare(Object first, Object second)
		{
			Edge e1 = (Edge)first;
			Edge e2 = (Edge)second;

			// Only the sign of the difference is returned, since casting a small fractional
			// difference to int would give 0.
			double diff = (a.getDouble(e1)-a.getDouble(e2));
			if (diff > 0)
				 return 1;
			else if (diff < 0)
				 return -1;
			else return 0;
		}
	}

}
