package layout.hierarchic.sequencing;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import y.slotmap.EdgeList;
import y.slotmap.CandidateList;
import y.slotmap.NodeCursor;
import y.slotmap.Edge;
import y.slotmap.DataMap;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import app.layout.ad;
import app.layout.f_2;
import app.layout.LayoutGraphAdapter;
import app.path.s;

/**
 * Helper class that assigns ports to the edges collected from the graph
 * and computes the paths of these edges.
 */
class PortAssigner
{
	/**
	 * The graph the assigner is working with.
	 */
	private j_2 graph;

	/**
	 * The edges of the graph that need further port assignment.
	 */
	private a_2 dummyNodes;

	/**
	 * Maps nodes to their NodePorts data structure.
	 */
	private Map /* <Node,NodePorts> */portDataMap;

	/**
	 * The context this assigner is working with.
	 */
	private PortAllocation context;

	/**
	 * The space between consecutive ports.
	 */
	private double spacing = 20.0d;

	/**
	 * Comparator used for sorting.
	 */
	private Comparator portComparator = new PortComparator();

	/**
	 * Creates a new PortAssigner for the given graph.
	 */
	public PortAssigner(j_2 graph, PortAllocation context)
	{
		// Only edges whose k() test holds are collected; every other edge is left out of port
		// assignment.
		this.context = context;
		this.graph = graph;
		this.dummyNodes = new a_2();
		this.portDataMap = new HashMap();

		/* Populate the list of edges that are to be processed by this
		   assigner. Don't process normal edges! */
		for (y_2 ec = graph.w(); ec.do_(); ec.if_())
		{
			if (ec.else_().k())
			{
				dummyNodes.do_(ec.else_());
			}
		}
	}

	/**
	 * Sets the spacing between ports.
	 */
	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	/**
	 * Tells whether this assigner has edges to be processed.
	 */
	public boolean hasDummyNodes()
	{
		return dummyNodes.size() > 0;
	}

	/**
	 * Removes all collected edges from the graph.
	 */
	public void removeDummyNodes()
	{
		// Collected edges are hidden rather than deleted, so layoutEdges can put the same objects
		// back later.
		for (r lc = dummyNodes.else_(); lc != null; lc = lc.do_())
		{
			graph.case__2((i)lc.a());
		}
	}

	/**
	 * Reinserts all collected edges into the graph and clears their paths.
	 */
	public void layoutEdges()
	{
		// This has to run after removeDummyNodes, because it re-adds exactly the edges that call
		// hid and then clears their paths.
		for (r lc = dummyNodes.else_(); lc != null; lc = lc.do_())
		{
			graph.a((i)lc.a());
			graph.b(lc.a()).a();
		}
	}

	/**
	 * Disposes any allocated resources.
	 */
	public void dispose()
	{
        // After dispose, every method that touches graph, dummyNodes or portDataMap throws
        // NullPointerException.
        graph = null;
        dummyNodes = null;
        portDataMap = null;
        context = null;
	}

	/**
	 * Returns the NodePorts object that is assigned to the given node. If
	 * there is no such object already present it will be created.
	 */
	public PortAllocation.NodePorts getPortData(x node)
	{
		PortAllocation.NodePorts ports = 
			(PortAllocation.NodePorts)portDataMap.get(node);

		if (ports == null)
		{
			// The port data is created lazily from the node's layout at first lookup, so
			// hasPortData turns true after the first getPortData call.
			ports = new PortAllocation.NodePorts(graph.long_(node));
			portDataMap.put(node, ports);
		}

		return ports;
	}

	/**
	 * Returns true if the given node is associated with port data.
	 */
	public boolean hasPortData(x node)
	{
		return portDataMap.containsKey(node);
	}

	/**
	 * Assigns edges to the ports they are connected to and sorts the
	 * edges of each node.
	 */
	public void assignPorts()
	{
		/* For each dummy edge do ... */
		for (r lc = dummyNodes.else_(); lc != null; lc = lc.do_())
		{
			// Each edge is filed only under its source node, so a node that only receives edges
			// gets no port data from this loop.
			i edge = (i) lc.a();
			/* ... associate the edge with the sources node's port data. */
			PortAllocation.NodePorts ports = getPortData(edge.j());
			ports.edges.add(edge);

			ad data1 = getSourcePortData(edge);
			ad data2 = getTargetPortData(edge);
			boolean assign1 = !data1.cx();
			boolean assign2 = !data2.cx();
			// Source directions default to 2 and target directions default to 0 when no side is
			// fixed, so unconstrained edges leave downward and enter from above.
			int dir1 = PortAllocation.getDirection(data1.cy(), 2);
			int dir2 = PortAllocation.getDirection(data2.cy(), 0);

			/* relative direction (dir2 - dir1) MOD 4 */
			int relDir = (4 + dir2 - dir1) & 3;

			// Edges with both ends fixed (cx) get no slot here, but they are still added to the
			// node's edge list.
			if (assign1 || assign2)
			{
				/* Add the dummy edge to the edge lists of the ports it is
				 * connected to, depending on the ports placement side. */
				if (assign1)
				{
					switch (relDir)
					{
					case 0:
						ports.getSideSlot(dir1).edges.add(edge);
						break;
					case 2:
					// Opposite sides (relDir 2) share the clockwise slot with relDir 1; the detour
					// around the third side is handled separately in placePorts and
					// computeEdgePaths.
					case 1:
						ports.getClockwiseSlot(dir1).edges.add(edge);
						break;
					case 3:
						ports.getCounterClockwiseSlot(dir1).edges.add(edge);
						break;
					}
				}
				if (assign2)
				{
					switch (relDir)
					{
					case 0:
						ports.getSideSlot(dir2).edges.add(edge);
						break;
					case 2:
					case 1:
						// The target uses the mirror-image slot of the source, so both ends bend
						// toward the same corner of the node.
						ports.getCounterClockwiseSlot(dir2).edges.add(edge);
						break;
					case 3:
						ports.getClockwiseSlot(dir2).edges.add(edge);
						break;
					}
				}
			}

			/* Keep the edges of the node sorted. */
			ports.edges.a(portComparator);
		}
	}

	/**
	 * Reserves the port slots used by the edges of the given node.
	 */
	public void placePorts(x node)
	{
		PortAllocation.NodePorts ports = getPortData(node);

		/* For every edge in the list ... */
		for (r lc = ports.edges.else_(); lc != null; lc = lc.do_())
		{
			i edge = (i) lc.a();

			/* Get the source ports direction and the target ports
			 * direction. */
			ad data1 = getSourcePortData(edge);
			ad data2 = getTargetPortData(edge);
			int dir1 = PortAllocation.getDirection(data1.cy(), 2);
			int dir2 = PortAllocation.getDirection(data2.cy(), 0);

			// This switch must stay consistent with the one in computeEdgePaths, because both
			// advance the same slots in the same order.
			int relDir = (4 + dir2 - dir1) & 3;

			/* Place the free port with the desired spacing. */
			switch (relDir)
			{
			case 1:
				ports.getClockwiseSlot(dir1).nextGap();
				ports.getCounterClockwiseSlot(dir2).nextGap();
				break;
			case 2:
				ports.getClockwiseSlot(dir1).nextGap();
				// A U-shaped edge also reserves an offset on the side clockwise from the source
				// side.
				ports.allocateOffset((dir1 + 1) & 3);
				ports.getCounterClockwiseSlot(dir2).nextGap();
				break;
			case 3:
				ports.getCounterClockwiseSlot(dir1).nextGap();
				ports.getClockwiseSlot(dir2).nextGap();
				break;
			case 0:
				ports.getSideSlot(dir1).nextGap();
				break;
			}
		}
	}

	/**
	 * Computes the edge paths for this assigner, using previously created
	 * and placed sorted ports, and stores them in the edge layouts of the
	 * graph.
	 */
	public void computeEdgePaths()
	{
		/* Remember the bends that will be added for now. */
		s pt1 = null, pt2 = null;
		s bend1 = null, bend2 = null;

		aa edgePath = new aa();
		double gap1 = 0;
		double gap2 = 0;

		/* For every node ... */
		for (e nc = graph.F(); nc.do_(); nc.if_())
		{
			x node = nc.case_();

			if (hasPortData(node))
			{
				PortAllocation.NodePorts ports = getPortData(node);
				ports.setNodeLayout(graph.long_(node));
				ports.placeSlots();

				/* .. compute the path of each edge in the list. */
				for (r lc = ports.edges.else_(); lc != null; lc = lc.do_())
				{
					i edge = (i) lc.a();
					edgePath.clear();

					/* Get the source ports direction and the target ports
					 * direction. */
					ad data1 = getSourcePortData(edge);
					ad data2 = getTargetPortData(edge);
					int dir1 = PortAllocation.getDirection(data1.cy(), 2);
					int dir2 = PortAllocation.getDirection(data2.cy(), 0);
					// These are reset for every edge so that no point carries over from the
					// previous edge.
					pt1 = pt2 = null;
					bend1 = bend2 = null;
					// dir is kept unmasked here, but only its masked value relDir is used below.
					int dir = 4 + dir2 - dir1;
					int relDir = dir & 3;

					if (!data1.cx())
					{
						switch (relDir)
						{
						case 1:
						case 2:
							PortAllocation.PortSlot ps =
								ports.getClockwiseSlot(dir1);
							pt1 = ps.getPoint(ps.nextPosition(), 0);
							break;
						case 3:
							ps = ports.getCounterClockwiseSlot(dir1);
							pt1 = ps.getPoint(ps.nextPosition(), 0);
							break;
						case 0:
							ps = ports.getSideSlot(dir1);
							pt1 = ps.getPoint(ps.nextPosition(), 0);
							break;
						}
						graph.if__10(edge, pt1);
					}
					else
					{
						/* For edges connected to fixed ports the straight-line
						 * projection is performed with respect to the fixed
						 * port assignment. */
						s fpPt1 = graph.c(edge);
						// Odd directions (1, 3) are the vertical sides, so the slot's x is kept
						// and only y is taken from the fixed port.
						if ((dir1 & 1) == 1)
						{
							/* West or east port side. */
                            pt1 = new s(ports.getSideSlot(dir1).sideX,
                                             fpPt1.for_);
                        }
                        else
                        {
                            /* North or south port side. */
                            pt1 = new s(fpPt1.if_,
                                             ports.getSideSlot(dir1).sideY);
                        }
                    }

                    if (!data2.cx())
                    {
                        switch (relDir)
                        {
                        case 1:
                        case 2:
                            PortAllocation.PortSlot ps = ports.getCounterClockwiseSlot(dir2);
                            pt2 = ps.getPoint(ps.nextPosition(), 0);
                            break;
                        case 3:
                            ps = ports.getClockwiseSlot(dir2);
                            pt2 = ps.getPoint(ps.nextPosition(), 0);
                            break;
						case 0:
							ps = ports.getSideSlot(dir2);
							pt2 = ps.getPoint(ps.nextPosition(), 0);
							break;
						}
						graph.for__3(edge, pt2);
					}
					else
					{
						/* For edges connected to fixed ports the straight-line
						 * projection is performed with respect to the fixed
						 * port assignment. */
						s fpPt2 = graph.long__3(edge);
						if ((dir2 & 1) == 1)
						{
							/* West or east port side. */
							pt2 = new s(ports.getSideSlot(dir2).sideX,
								fpPt2.for_);
						}
						else
						{
							/* North or south port side. */
							pt2 = new s(fpPt2.if_,
								ports.getSideSlot(dir2).sideY);
						}
					}

					switch (relDir)
					{
					case 0:
						PortAllocation.PortSlot ps = ports.getSideSlot(dir1);
						// Both ends share one gap here, so the two bend points sit at the same
						// distance from the side.
						gap1 = gap2 = ps.nextGap();
						ps.reserveGap(gap1);
						bend1 = new s(pt1.if_ + dirX[dir1]*gap1,
							pt1.for_ + dirY[dir1]*gap1);
						bend2 = new s(pt2.if_ + dirX[dir2]*gap2,
							pt2.for_ + dirY[dir2]*gap2);
						break;
					case 2:
						// inv is the side clockwise from the source side; with dir1 = 2, inv is 3.
						int inv = (dir1+1)&3;
						gap1 = ports.getClockwiseSlot(dir1).nextGap();
						bend1 = new s(pt1.if_ + dirX[dir1]*gap1,
							pt1.for_ + dirY[dir1]*gap1);
						gap2 = ports.getCounterClockwiseSlot(dir2).nextGap();
						bend2 = new s(pt2.if_ + dirX[dir2]*gap2,
							pt2.for_ + dirY[dir2]*gap2);

						// The connecting segment runs past the side the two ends avoid, at the
						// offset reserved for this edge.
						ps = ports.getCounterClockwiseSlot(inv);
						gap1 = ports.allocateOffset(inv);
						if ((inv&1) == 0)
						{
							/* North/South port side. */
							double y = ps.getY(0, gap1);
							edgePath.add(new s(bend1.if_, y));
							edgePath.add(new s(bend2.if_, y));
						}
						else
						{
							/* West/East port side. */
							double x = ps.getX(0, gap1);
							edgePath.add(new s(x, bend1.for_));
							edgePath.add(new s(x, bend2.for_));
						}
						break;
					case 1:
						gap1 = ports.getClockwiseSlot(dir1).nextGap();
						bend1 = new s(pt1.if_ + dirX[dir1]*gap1,
							pt1.for_ + dirY[dir1]*gap1);
						gap2 = ports.getCounterClockwiseSlot(dir2).nextGap();
						bend2 = new s(pt2.if_ + dirX[dir2]*gap2,
							pt2.for_ + dirY[dir2]*gap2);
						if ((dir1 & 1) == 0)
						{
							/* North/South port side. */
							edgePath.add(new s(bend2.if_,
								bend1.for_));
						}
						else
						{
							/* West/East port side. */
							edgePath.add(new s(bend1.if_,
								bend2.for_));
						}
						break;
					case 3:
						gap1 = ports.getCounterClockwiseSlot(dir1).nextGap();
						bend1 = new s(pt1.if_ + dirX[dir1]*gap1,
							pt1.for_ + dirY[dir1]*gap1);
						gap2 = ports.getClockwiseSlot(dir2).nextGap();
						bend2 = new s(pt2.if_ + dirX[dir2]*gap2,
							pt2.for_ + dirY[dir2]*gap2);
						if ((dir1 & 1) == 0)
						{
							/* North/South port side. */
							edgePath.add(new s(bend2.if_,
								bend1.for_));
						}
						else
						{
							/* West/East port side. */
							edgePath.add(new s(bend1.if_,
								bend2.for_));
						}
						break;
					}

					// The final path is bend1, then any corner points, then bend2; the ports
					// themselves are set as source and target points, not as bends.
					edgePath.for_(bend1);
					edgePath.new_(bend2);

					app.layout.PathLayoutData pld = graph.b((Object) edge);

					for (r lc2 = edgePath.else_(); lc2 != null; lc2 = lc2.do_())
					{
						s p2 = (s)lc2.a();
						pld.a(p2.if_, p2.for_);
					}
				}
			}
		}
	}

	/**
	 * Get the source's port data for the given edge.
	 */
	ad getSourcePortData(i edge)
	{
		// A missing data provider and a missing or cz() entry both fall back to deriving the value
		// from the opposite end.
		q dm = graph.byte_(f_2.gY);
		ad data1 = null;

		if (dm != null)
		{
			data1 = (ad)dm.for_(edge);
		}

		if (data1 == null || data1.cz())
		{
			/* Derive the data from the target's port data. */
			dm = graph.byte_(f_2.gZ);

			if (dm == null)
			{
				// When neither end carries usable data, the code-1 default is returned.
				return ad.char_((byte) 1);
			}

			ad data2 = (ad)dm.for_(edge);

			if (data2 == null || data2.cz())
			{
				return ad.char_((byte) 1);
			}
			// The derived value is the opposite end's code mirrored: 8 and 1 swap, and 4 and 2
			// swap. If none of the four tests matches, null is returned.
			if (data2.cu())
				data1 = ad.char_((byte) 8);
			else if (data2.cw())
				data1 = ad.char_((byte) 1);
			else if (data2.ct())
				data1 = ad.char_((byte) 4);
			else if (data2.cv())
				data1 = ad.char_((byte) 2);
		}

		return data1;
	}

	/**
	 * Get the target's port data for the given edge.
	 */
    ad getTargetPortData(i edge)
    {
        q dm = graph.byte_(f_2.gZ);
        ad data1 = null;

        if (dm != null)
        {
			data1 = (ad)dm.for_(edge);
		}

		if (data1 == null || data1.cz())
		{
			/* Derive the data from the source's port data. */
			dm = graph.byte_(f_2.gY);

			if (dm == null)
			{
				// The target default is 8, while the source default in getSourcePortData is 1.
				return ad.char_((byte) 8);
			}

			ad data2 = (ad)dm.for_(edge);

			if (data2 == null || data2.cz())
			{
				return ad.char_((byte) 8);
			}
			if (data2.cu())
				data1 = ad.char_((byte) 8);
			else if (data2.cw())
				data1 = ad.char_((byte) 1);
			else if (data2.ct())
				data1 = ad.char_((byte) 4);
			else if (data2.cv())
				data1 = ad.char_((byte) 2);
		}

		return data1;
	}

	/**
	 * Sets the port offset
	 */
	public void setPortOffset(double portOffset)
	{
		this.portOffset = portOffset;
	}

	/**
	 * The port offset.
	 */
	private double portOffset;

	/**
	 * The direction vector's x components for every direction.
	 */
	private final static double dirX[] = { 0, +1, 0, -1 };

	/**
	 * The direction vector's y component for every direction.
	 */
	private final static double dirY[] = { -1, 0, +1, 0 };

	/**
	 * Comparator that orders edges by the sides of their source and
	 * target ports.
	 */
	final class PortComparator implements Comparator
	{
		/**
		 * Only relDir 2 (opposite sides) gets a rank of 1, so those edges sort after every other
		 * edge.
		 */
		int[] sideRank = { 0, 0, 1, 0 };

		/**
		 * Compares two edges by the directions of their source and
		 * target ports.
		 */
		public int compare(Object obj1, Object obj2)
		{
			ad data1 = getSourcePortData((i)obj1);
			ad data2 = getSourcePortData((i)obj2);
			ad data3 = getTargetPortData((i)obj1);
			ad data4 = getTargetPortData((i)obj2);
			int dir1 = PortAllocation.getDirection(data1.cy(), 2);
			int dir2 = PortAllocation.getDirection(data2.cy(), 2);
			int dir3 = PortAllocation.getDirection(data3.cy(), 0);
			int dir4 = PortAllocation.getDirection(data4.cy(), 0);
			int relDir1 = (4 + dir3 - dir1) & 3;
			int relDir2 = (4 + dir4 - dir2) & 3;

			if (relDir1 == 2 && relDir2 == 2)
			{
				int bend1 = Math.min(dir1, dir3);
				int bend2 = Math.min(dir2, dir4);

				/* Order by the smaller port direction, descending. */
				return -bend1 + bend2;
			}
			else
			{
				int rank1 = sideRank[relDir1];
				int rank2 = sideRank[relDir2];

				if (rank1 == rank2)
				{
					return dir1-dir2;
				}
				else
				{
					return rank1-rank2;
				}
			}
		}

	}
}
