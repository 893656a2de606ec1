package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A drawable set of geometric primitives.
 */
public interface CandidateSet {

  /**
   * Paints this candidate set into <code>g</code>.
   *
   * @param g the target graphics instance
   */
  void paint(Graphics2D g);

  /**
   * The bounds of this candidate set.
   */
  Rectangle getBounds2();
}
