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
public class b extends aj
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

	private j_2 iZ;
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

  public boolean new__2(j_2 graph)
	{
		return true;
	}

	public void int__2(j_2 graph)
	{
		//nothing to lay out for less than two nodes
		if (graph.x() < 2)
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
		while (nc.do_())
		{
			x node = nc.case_();
			w nodes = grouper.k(node);

			if (nodes.size() > 1)
			{
				//layout the subgraph
				y.slotmap.EdgeList edges      = grouper.j(node);

				// Only the group's own edges are put back before layout, and line 491 hides
				// everything again so the next group starts empty.
				t.if__4(iZ, edges.aH());
				iX.int__2(iZ);
				//use the resulting bounding box as size of the group node
				Rectangle bb = iZ.W();

				grouper.a(node, bb.width, bb.height);
			} else if (nodes.size() == 1)
			{
				//just take the node
				//and use its dimension as node size
				x group = nodes.long_();
				grouper.a(node, iZ.d(group));
				// A single node is moved to the origin so that group coordinates are relative to
				// the group centre, as with the laid-out subgraphs.
				iZ.for_(group, 0.0, 0.0);
			} else { //size == 0
				//nothing to touch
				grouper.a(node, 1.0, 1.0);
			}

			t.a(iZ, iZ.w());
			nc.if_();
		}
		// the sublayouts are finished - restore the original input graph
		remover.byte_();

		//restore all removable edges
		grouper.af();

		// The group with the most members is the root; it must be chosen after af restores the
		// edges that s.a uses.
		x root = a(grouper);
		s.a(grouper, root);

		//second step - layout the resulting tree circularly
		l           nodeAngles = grouper.J();
		o           edgeAngles = grouper.V();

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
		while (nc.do_())
		{
			x grouped = nc.case_();
			app.path.Point2 nodeLoc = grouper.null__2(grouped);

			grouper.d(grouped);

			w nodes = grouper.k(grouped);
			y.slotmap.NodeCursor nc2 = nodes.null_();
			while (nc2.do_())
			{
				x tmp = nc2.case_();
				iZ.for_(tmp,
				 nodeLoc.a()+iZ.c(tmp),
				 nodeLoc.if_()+iZ.long__2(tmp)
				);
				nc2.if_();
			}
			nc.if_();
		}
	}

	//the group node with the most nodes
	x a(e grouper)
	{
		// Starting at -1 means a group with no members can still be picked; null is returned only
		// when there are no group nodes.
		int best =-1;
		x result = null;

		y.slotmap.NodeCursor nc = grouper.F();
		while (nc.do_())
		{
			x node = nc.case_();
			if (grouper.k(node).size() > best)
			{
				result = node;
				best = grouper.k(node).size();
			}
			nc.if_();
		}
		return result;
	}

	void a(y.slotmap.Graph2 graph, o edgeAngles)
	{
		Comparator AComparator = new b.a_2(edgeAngles);
		y.slotmap.NodeCursor nc = graph.F();
		while (nc.do_())
		{
			x node = nc.case_();
			node.a(AComparator);
			nc.if_();
		}
	}

	void a(e grouper, o edgeAngles, l nodeAngles)
	{
		//step 1: assign nodes to their tree nodes:
		//this is a mapping from a virtual node to its representing node
		int[]        targetTrees = new int[iZ.x()];
		y.slotmap.NodeCursor nc = grouper.F();
		while (nc.do_())
		{
			x tmp = nc.case_();
			w nodes = grouper.k(tmp);
			y.slotmap.NodeCursor nc2 = nodes.null_();
			while (nc2.do_())
			{
				x targetTree = nc2.case_();
				targetTrees[targetTree.d()] = tmp.d();
				nc2.if_();
			}
			nc.if_();
		}

		x nBegin = s.if_(grouper);
		a(grouper, nBegin, targetTrees, edgeAngles, nodeAngles);
	}

	//turns the group of the node so that the middle of the largest gap
	//between its edges lies at angle 0
	void a(e grouper, x node, o edgeAngles)
	{
		w group = grouper.k(node);
		if (group.size() <= 1) return;

		//find the largest gap between the edges
		double last = 0, largest = 0, angle=0;
		y_2 ec = node.try_();
		while (ec.do_())
		{
			i current = ec.else_();
			double next = edgeAngles.do_(current);
			if (next - last > largest)
			{
				largest = next-last;
				angle = (last+next)/2;
			}
			last = next;
			ec.if_();
		}
		//the one between last and 0
		if (360 - last > largest)
		{
			angle = (360+last)/2;
		}

		//rotate the children
		a(grouper, node, angle);
		//shift the angles of the edges by the same amount
		ec = node.try_();
		while (ec.do_())
		{
			i current = ec.else_();
			double nodeAngle = edgeAngles.do_(current)-angle;
			// Angles stay within [0, 360) after the shift, which the comparator used for sorting
			// relies on.
			for (; nodeAngle < 0; nodeAngle+=360);
			edgeAngles.a(current, nodeAngle);
			ec.if_();
		}

		//finally the edges themselves have to be sorted by their angles
		Comparator AComparator = new b.a_2(edgeAngles);
		node.a(AComparator);
	}

	//sets the edge and node angles for the child tree of this node
	//by adding vectors from the centers of the connected nodes
	void a(e grouper, x node, int[] targetTrees, o edgeAngles, l nodeAngles)
	{
		int         top     = node.d();
		double      angle   = nodeAngles.do_(node);

		for (y_2 ec = node.try_(); ec.do_(); ec.if_())
		{
			i current = ec.else_();
			y.slotmap.EdgeList collected = grouper.g(current);

			//use the edge set for this node to compute the center
			double centerX = 0, centerY = 0;
			double curX = 0, curY = 0;
			for (y_2 ec2 = collected.aH(); ec2.do_(); ec2.if_())
			{
				i child = ec2.else_();
				x one=null,two=null;
				if (targetTrees[child.j().d()] == top)
				{
					one = child.j();
					two = child.h();
				} else {
					one = child.h();
					two = child.j();
				}

				centerX -= iZ.c(one);
				centerY += iZ.long__2(one);

				curX-=iZ.c(two);
				curY+=iZ.long__2(two);
			}

			//create a single angle from the summed vectors
			if (centerX != 0 || centerY != 0)
			{
				double feAngle = u.a(Math.atan2(centerY, centerX));
				for (feAngle-=angle; feAngle < 0; feAngle+=360);
				edgeAngles.a(current, feAngle);
			}
			// Both parts must be nonzero here, so a child lying exactly on an axis keeps its
			// earlier angle.
			if (curX !=0 && curY != 0)
			{
				double cAngle = u.a(Math.atan2(curY, curX));
				if (cAngle < 0) cAngle += 360;
				nodeAngles.a(current.h(), cAngle);
			}

			a(grouper, current.h(), targetTrees, edgeAngles, nodeAngles);
		}
	}

	//rotates the groups of all descendants of the node
	void a(e grouper, x root, l nodeAngles)
	{
		app.path.Point2 center = grouper.null__2(root);
		for (y_2 ec=root.try_(); ec.do_(); ec.if_())
		{
			x current = ec.else_().h();
			app.path.Point2 next  = grouper.null__2(current);

			//get rotation
			double xDiff = next.a()-center.a();
			double yDiff = next.if_()-center.if_();

			double angle = u.a(Math.atan2(yDiff, xDiff));
			if (nodeAngles.for_(current) != null)
			angle += nodeAngles.do_(current);

			//rotate the children
			a(grouper, current, angle);

			//second step: rotate their children as well
			a(grouper, current, nodeAngles);
		}
	}

	//rotates the nodes of the group of a node by the given angle in degrees
	void a(e grouper, x root, double angle)
	{
		// u.if__3 converts the angle before it goes to Math.cos and Math.sin, which take radians.
		angle = u.if__3(angle);
		w group = grouper.k(root);

		//nothing to rotate for a single node
		if (group.size() <= 1) return;

		x next;
		for (y.slotmap.NodeCursor nc = group.null_(); nc.do_(); nc.if_())
		{
			next = nc.case_();

			double x   = iZ.c(next);
			double y   = iZ.long__2(next);

			double pX  = x*Math.cos(angle) - y*Math.sin(angle);
			double pY  = x*Math.sin(angle) + y*Math.cos(angle);

			iZ.for_(next, pX, pY);
		}

	}

	private void a(y.slotmap.Graph2 graph, Object who, o outAngles, l inAngles)
	{
		app.graph.util.Log.int_(who);
		app.graph.util.Log.int_("nodes: "+graph.x());
		for (y.slotmap.NodeCursor nc= graph.F(); nc.do_(); nc.if_())
		{
			x next = nc.case_();
			app.graph.util.Log.int_(next+" inAngle: "+inAngles.for_(next));
			x end;
			for (y_2 ec=next.try_(); ec.do_(); ec.if_())
			{
				i feEdge = ec.else_();
				end = feEdge.h();
				app.graph.util.Log.int_(" >edge to "+end+
				" outAngle: "+outAngles.for_(feEdge));
			}
		}
	}

	private void a(y.slotmap.Graph2 graph, Object who)
	{
		app.graph.util.Log.int_(who);
		app.graph.util.Log.int_("nodes: "+graph.x());
		for (y.slotmap.NodeCursor nc = graph.F(); nc.do_(); nc.if_())
		{
			app.graph.util.Log.int_(nc.case_());
		}
		app.graph.util.Log.int_("edges: "+graph.z());
		for (y_2 ec=graph.w(); ec.do_(); ec.if_())
		{
			app.graph.util.Log.int_(ec.else_());
		}
	}

	/**
	* Comparator-Class for edges.
	* This class is able to compare edges by the angle lying for each edge
	*/
	class a_2 implements Comparator
	{
		o a;

		a_2(o angles)
		{
			this.a = angles;
		}

		public int compare(Object first, Object second)
		{
			i e1 = (i)first;
			i e2 = (i)second;

			// Only the sign of the difference is returned, since casting a small fractional
			// difference to int would give 0.
			double diff = (a.do_(e1)-a.do_(e2));
			if (diff > 0)
				 return 1;
			else if (diff < 0)
				 return -1;
			else return 0;
		}
	}

}
