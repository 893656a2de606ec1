/*
 * Adds no state or behaviour to BendBase; both constructors pass their arguments straight to the
 * matching BendBase constructor.
 */
package app.layout;

import app.path.NodeBox;
import app.path.Point2;

public class EdgeBend extends BendBase {
   public EdgeBend(Point2 point, NodeBox owning, Object path, NodeLabelLayout link) {
      super(point, owning, path, link);
   }

   public EdgeBend(Point2 point, NodeBox owning, Object path, NodeLabelLayout link, boolean outgoing) {
      super(point, owning, path, link, outgoing);
   }
}
