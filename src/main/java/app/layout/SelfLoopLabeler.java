/*
 * Describes an edge label's place as a polar offset from the edge's source anchor, measured
 * against the direction of the edge's first segment, so the label keeps its relative place when
 * the node or the first bend moves. createLabelParameter turns a label's current box into such an
 * offset and getLabelPosition turns an offset back into an upper-left corner; both derive the
 * anchor and reference direction the same way, so a position converted both ways comes back
 * unchanged. createPlacements offers only the label's current point as a candidate.
 */
package app.layout;

import app.path.Geometry;
import app.path.LabelInfo;
import app.path.NodeBox;
import app.path.Point2;
import y.slotmap.CandidateList;

public class SelfLoopLabeler implements LabelModel {

	public Object createDefaultParameter() {
		// Radius 20 and an angle of 20 read as radians, since getLabelPosition adds theta to an
		// atan2 result.
		return new PolarOffset(20, 20);
	}

	public Object createLabelParameter(LabelInfo label,
			PathLayoutData points, NodeGeometry source, NodeGeometry target) {
		final Point2 srcAnchor, tgtAnchor;
		double angle0, angle, x, y, radius;
		Point2 sp = points.getSourcePoint();
		srcAnchor = new Point2(sp.getXCoord() + source.getX() + source.getWidth()/2,
				sp.getYCoord() + source.getY() + source.getHeight()/2);

		// With no bends the reference direction points at the target anchor; otherwise it points
		// at the first bend, which is used as an absolute point.
		if(points.getPointCount() == 0) {
			sp = points.getTargetPoint();
			tgtAnchor = new Point2(sp.getXCoord() + target.getX() + target.getWidth()/2,
								   sp.getYCoord() + target.getY() + target.getHeight()/2);
		} else
			tgtAnchor = points.getPoint(0);

		angle0 = angleBetween(srcAnchor, tgtAnchor);

		sp = new Point2(label.getX()+label.getWidth()  * 0.5,
						label.getY()+label.getHeight() * 0.5);
		// The label centre's angle is taken relative to the reference direction, so
		// getLabelPosition can add the reference angle back.
		angle = angleBetween(srcAnchor, sp) - angle0;

		x = sp.getXCoord() - srcAnchor.getXCoord();
		y = sp.getYCoord() - srcAnchor.getYCoord();
		radius = (x == 0) && (y == 0) ? 0 : Math.sqrt(x * x + y * y);
		return createPolarParameter(radius, angle);
	}



	private Object createPolarParameter(double radius, double angle) {
		return new PolarOffset(radius, angle);
	}

	private double angleBetween(Point2 p1, Point2 p2) {
		double x = p2.getXCoord() - p1.getXCoord();
		double y = p2.getYCoord() - p1.getYCoord();
		return (x == 0) && (y == 0) ? 0 : Math.atan2(y, x);
	}




	public Point2 getLabelPosition(NodeBox label,
			PathLayoutData points, NodeGeometry source, NodeGeometry target, Object parameter) {
		Point2 srcAnchor, tgtAnchor;
		double x, y, c, s, a;
		Point2 sp = points.getSourcePoint();
		srcAnchor = new Point2(sp.getXCoord() + source.getX() + source.getWidth()/2,
				sp.getYCoord() + source.getY() + source.getHeight()/2);

		if(points.getPointCount() == 0) {
			sp = points.getTargetPoint();
			tgtAnchor = new Point2(sp.getXCoord() + target.getX() + target.getWidth()/2,
								   sp.getYCoord() + target.getY() + target.getHeight()/2);
		} else
			tgtAnchor = points.getPoint(0);

		c = angleBetween(srcAnchor, tgtAnchor);

		PolarOffset polar = (PolarOffset)parameter;
		// Example: anchor (100,100) and first bend (100,50) give c=-π/2; theta π/2 makes a=0,
		// radius 30 puts the centre at (130,100), and a 20x10 label gets corner (120,95).
		a = c + polar.theta;
		c = Math.cos(a); s = Math.sin(a);
		x = c * polar.radius;
		y = s * polar.radius;
		return new Point2(srcAnchor.getXCoord() + x - label.getWidth()  * 0.5,
                          srcAnchor.getYCoord() + y - label.getHeight() * 0.5);
	}


    public static class PolarOffset {
        double radius;
        double theta;

        public PolarOffset() {
            radius = 50f;
            theta = 0f;
        }
        public PolarOffset(double radius, double theta) {
            this.radius = radius;
            this.theta = theta;
        }

        /**
         * Packs radius as x and theta as y; the result is not a position.
         */
        public Point2 toPoint() {
            return new Point2(radius, theta);
        }

        public void setPolar(double radius, double theta) {
            this.radius = radius;
            this.theta = theta;
        }

        public String toString() {
            return new StringBuffer()
                    .append(getClass())
                    .append(" radius=")
                    .append(radius)
                    .append("  theta(deg)=")
                    .append(Geometry.toDegrees(theta)).toString();
        }
    }



	public CandidateList createPlacements(EdgeLabelItem labelItem, PathLayoutData points,
			NodeGeometry source, NodeGeometry target) {
		LabelInfo label = labelItem.getLabelInfo();
		CandidateList list = new CandidateList();
		list.add(new LabelModel2(label.getPoint(), label,
			        labelItem.getValue(), labelItem));
		return list;
	}
}
