/*
 * Places a radial tree's children near the requested angles for their edges. Once a(edgeAngles,
 * nodeAngles) stores the maps and sets jB, balanceChildren and getAvailableAngle take over for
 * nodes that pass E; other nodes keep the superclass behaviour. Balancing packs the children in
 * out-edge order across the node's wedge, then measures how far each child's center lies from its
 * requested angle. If the wedge overflows or the worst deviation exceeds jA, the children's radii
 * grow and the pass repeats.
 */
package y.f.i;

import y.slotmap.Edge;
import y.slotmap.NodeMap;
import y.slotmap.EdgeMap;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import layout.tree.RadialTreeLayouter;

class a_2 extends RadialTreeLayouter
{
	//angle maps, set by a(o, l)
	NodeMap     jC;
	EdgeMap     jz;
	boolean     jB = false;

	//maximum allowed deviation from the requested edge angles
	double      jA = 90.0;

	void q(double angle) { jA = angle; }
	double dF() { return jA; }

	void a(EdgeMap edgeAngles, NodeMap nodeAngles)
	{
		this.jC = nodeAngles;
		this.jz = edgeAngles;
		jB = true;
	}

	protected void balanceChildren(Node node)
	{
		if (!E(node)) {
			super.balanceChildren(node);
			return;
		}

		double scaling = getSpacingFactor();
		double myAngle = getAvailableAngle(node);
		// The wedge runs from (360 - myAngle)/2 to maxAngle; with myAngle 180 that is 90 to 270.
		double dAngle = 360.0 - myAngle;
		double maxAngle = dAngle/2 + myAngle;

		y.slotmap.EdgeList sorted = new y.slotmap.EdgeList(node.outEdges());
		// The only exit is the return below, so the loop ends only once the children fit within
		// jA.
		do {
			computeAngleSum(node);

			ListCell lastToReduce = null;
			RadialTreeLayouter.NodeInfo lastCri = null;
			double current = (360 - myAngle)/2;

			//for all edges of the node
			for (ListCell cell = sorted.firstCell();
				 cell != null;
				 cell = cell.getNext())
			{
				Edge e = (Edge)cell.getValue();
				Node other = e.target();
				RadialTreeLayouter.NodeInfo cri = getNodeInfo(other);
				double nodeAngle = jz.getDouble(e);
				double angleOffset = nodeAngle - (current+cri.rightSlope);
				// A child asking to sit past the wedge end is placed flush against maxAngle if its
				// angle sum still fits; otherwise it is shifted by twice its overshoot.
				if (angleOffset >= 0 && nodeAngle+cri.leftSlope >= maxAngle)
				{
					if (current+cri.getAngleSum() <= maxAngle) //make the angles barely fit
						angleOffset = maxAngle - current - cri.getAngleSum();
					//move them somewhat IN COUNTERCLOCKWISE direction
					else angleOffset = 2*(maxAngle - (nodeAngle+cri.leftSlope));
				}
				cri.ownAngle = 0;
				if (angleOffset >= 0) {
					cri.ownAngle = angleOffset;
					lastToReduce = cell;
					lastCri = cri;
				}
				else {
					// A child asking to come before the current position gets half the overshoot,
					// capped at half its slopes; that amount is then taken from the gaps of
					// earlier children, newest first.
					double reduce;
					if (-angleOffset > cri.leftSlope + cri.rightSlope)
						reduce = (cri.leftSlope + cri.rightSlope)/2;
					else reduce = -angleOffset/2;
					current -= reduce;
					if(current <= maxAngle && current+cri.getAngleSum() > maxAngle)
					{
						double previous = current + reduce;
						reduce = previous + cri.getAngleSum() - maxAngle;
						current = previous - reduce;
					}
					while (lastToReduce != null && reduce > lastCri.ownAngle)
					{
						reduce -= lastCri.ownAngle;
						lastCri.ownAngle = 0;
						lastToReduce = lastToReduce.getPrev();
						if (lastToReduce == null) {
							lastCri = null;
							break;
						}
						lastCri = getNodeInfo(((Edge)lastToReduce.getValue()).target());
					}
					// When every earlier gap is used up, the amount not absorbed is added back to
					// current.
					if (lastToReduce != null)
						lastCri.ownAngle -= reduce;
					else
						current += reduce;
				}
				current += cri.getAngleSum();
			}

			//if we're still in the boundaries
			if (current <= maxAngle) {
				//check the deviation from the requested edge angles
				double deviation = 0.0;
				double angle = (360 - myAngle)/2;
				for (EdgeCursor ec = node.outEdges(); ec.ok(); ec.next())
				{
					Edge e = ec.edge();
					Node other = e.target();
					double curAngle = jz.getDouble(e);
					RadialTreeLayouter.NodeInfo cri = getNodeInfo(other);
					double center = angle + cri.ownAngle + cri.rightSlope; //place=center of node
					if (deviation < Math.abs(center - curAngle)) {
						deviation = Math.abs(center - curAngle);
					}
					angle += cri.getAngleSum();
				}
				if (deviation <= jA) {
					return;
				}
			}
			//resize to get more space and try again
			for (y.slotmap.NodeCursor nc=node.successors();
				 nc.ok();
				 nc.next())
			{
				Node neighbor = nc.node();
				RadialTreeLayouter.NodeInfo cr = getNodeInfo(neighbor);
				cr.radius *= (1+scaling);
			}
		} while (true);
	}

	protected double getAvailableAngle(Node node)
	{
		//we have no angles to operate on -> just
		//go for the default implementation
		if (!E(node))
			return super.getAvailableAngle(node);

		// Nodes with no incoming edges use the leaf angle, all others the maximum child angle.
		if (node.inDegree() == 0)
		 return getLeafAngle(); else
		 return getMaxChildAngle();
	}

	boolean E(Node node)
	{
		// Only the first out-edge is checked, so one mapped edge enables the mode for the whole
		// node.
		if (!jB || node.outDegree() == 0)
			return false;
		Edge e = node.firstOutEdge();
		return jz.getObject(e) != null;
	}
}
