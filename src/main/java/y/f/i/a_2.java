package y.f.i;

import y.slotmap.Edge;
import y.slotmap.NodeMap;
import y.slotmap.EdgeMap;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import layout.tree.g;

class a_2 extends g
{
	//angle maps, set by a(o, l)
	l           jC;
	o           jz;
	boolean     jB = false;

	//maximum allowed deviation from the requested edge angles
	double      jA = 90.0;

	void q(double angle) { jA = angle; }
	double dF() { return jA; }

	void a(o edgeAngles, l nodeAngles)
	{
		this.jC = nodeAngles;
		this.jz = edgeAngles;
		jB = true;
	}

	protected void z(x node)
	{
		if (!E(node)) {
			super.z(node);
			return;
		}

		// The node keeps myAngle degrees; children may use the rest, centred on 180 degrees: a
		// node angle of 60 gives a start of 150 and a limit maxAngle of 210.
		double scaling = dy();
		double myAngle = D(node);
		double dAngle = 360.0 - myAngle;
		double maxAngle = dAngle/2 + myAngle;

		y.slotmap.EdgeList sorted = new y.slotmap.EdgeList(node.try_());
		// Each pass lays out the children; if they overflow or deviate too far, every neighbour's
		// for_ grows by the factor (1+scaling) and the pass repeats. The loop only ends by
		// returning.
		do {
			u(node);

			r lastToReduce = null;
			g.b lastCri = null;
			double current = (360 - myAngle)/2;

			//for all edges of the node
			for (r cell = sorted.else_();
				 cell != null;
				 cell = cell.do_())
			{
				i e = (i)cell.a();
				x other = e.h();
				g.b cri = x(other);
				double nodeAngle = jz.do_(e);
				double angleOffset = nodeAngle - (current+cri.do_);
				// A child that would pass maxAngle is pulled back to end right on the limit, or
				// moved counterclockwise if even that cannot fit.
				if (angleOffset >= 0 && nodeAngle+cri.if_ >= maxAngle)
				{
					if (current+cri.a() <= maxAngle) //make the angles barely fit
						angleOffset = maxAngle - current - cri.a();
					//move them somewhat IN COUNTERCLOCKWISE direction
					else angleOffset = 2*(maxAngle - (nodeAngle+cri.if_));
				}
				cri.int_ = 0;
				if (angleOffset >= 0) {
					cri.int_ = angleOffset;
					lastToReduce = cell;
					lastCri = cri;
				}
				else {
					// A negative offset means the child wants to sit earlier: half the overlap, at
					// most half the child's span, is taken from current and then recovered from
					// the gaps of earlier children, last one first.
					double reduce;
					if (-angleOffset > cri.if_ + cri.do_)
						reduce = (cri.if_ + cri.do_)/2;
					else reduce = -angleOffset/2;
					current -= reduce;
					// When the shifted child would just pass maxAngle, the shift is cut so that it
					// ends exactly at the limit.
					if(current <= maxAngle && current+cri.a() > maxAngle)
					{
						double previous = current + reduce;
						reduce = previous + cri.a() - maxAngle;
						current = previous - reduce;
					}
					while (lastToReduce != null && reduce > lastCri.int_)
					{
						reduce -= lastCri.int_;
						lastCri.int_ = 0;
						lastToReduce = lastToReduce.if_();
						if (lastToReduce == null) {
							lastCri = null;
							break;
						}
						lastCri = x(((i)lastToReduce.a()).h());
					}
					if (lastToReduce != null)
						lastCri.int_ -= reduce;
					else
						current += reduce;
				}
				current += cri.a();
			}

			//if we're still in the boundaries
			if (current <= maxAngle) {
				//check the deviation from the requested edge angles
				double deviation = 0.0;
				double angle = (360 - myAngle)/2;
				for (y_2 ec = node.try_(); ec.do_(); ec.if_())
				{
					i e = ec.else_();
					x other = e.h();
					double curAngle = jz.do_(e);
					g.b cri = x(other);
					// Deviation is measured between the child's centre position and its requested
					// edge angle.
					double center = angle + cri.int_ + cri.do_; //place=center of node
					if (deviation < Math.abs(center - curAngle)) {
						deviation = Math.abs(center - curAngle);
					}
					angle += cri.a();
				}
				if (deviation <= jA) {
					return;
				}
			}
			//resize to get more space and try again
			for (y.slotmap.NodeCursor nc=node.for_();
				 nc.do_();
				 nc.if_())
			{
				x neighbor = nc.case_();
				g.b cr = x(neighbor);
				cr.for_ *= (1+scaling);
			}
		} while (true);
	}

	protected double D(x node)
	{
		//we have no angles to operate on -> just
		//go for the default implementation
		if (!E(node))
			return super.D(node);

		// Nodes with void_() of zero get the angle from dD(); all others get the one from dB().
		if (node.void_() == 0)
		 return dD(); else
		 return dB();
	}

	boolean E(x node)
	{
		// Only nodes with at least one edge and an angle already stored on their first edge use
		// the angle model.
		if (!jB || node.do_() == 0)
			return false;
		i e = node.else_();
		return jz.for_(e) != null;
	}
}
