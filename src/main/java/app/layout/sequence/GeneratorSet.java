package app.layout.sequence;

import app.layout.NodeGeometry;

/**
 * The port generators of the four sides of a node (0 bottom, 1 right, 2 top, 3 left). Each side
 * has three: A and B count positions from the start of the side (left or top), C from its end.
 */
class GeneratorSet {
  private final double width;
  private final double height;
  private final PointGenerator[][] generators = new PointGenerator[4][3];

  GeneratorSet(NodeGeometry box) {
    width = box.getWidth();
    height = box.getHeight();
    for (int side = 0; side < 4; side++) {
      for (int i = 0; i < 3; i++) {
        // Only the third generator of each side, C, counts from the end.
        generators[side][i] = new SideGenerator(side, i == 2);
      }
    }
  }

  PointGenerator getGeneratorA(int side) {
    return generators[side][0];
  }

  PointGenerator getGeneratorB(int side) {
    return generators[side][1];
  }

  PointGenerator getGeneratorC(int side) {
    return generators[side][2];
  }

  /**
   * The length of the side.
   */
  double getWeight(int side) {
    // Bottom and top (even sides) run along the width; right and left (odd) run along the height.
    return (side & 1) == 0 ? width : height;
  }

  private final class SideGenerator extends ArithmeticSeries {
    private final int side;
    private final boolean fromEnd;

    SideGenerator(int side, boolean fromEnd) {
      this.side = side;
      this.fromEnd = fromEnd;
    }

    private double along(double position) {
      // The result is relative to the node's centre. For a width of 40 and position 10: from the
      // start 10 - 20 = -10, from the end 40 - 10 - 20 = 10.
      return (fromEnd ? getWeight(side) - position : position) - getWeight(side) * 0.5;
    }

    public double getX(double position, double distance) {
      switch (side) {
        // The right side lies half a width right of the centre, pushed out by distance.
        case 1: return width * 0.5 + distance;
        case 3: return -width * 0.5 - distance;
        default: return along(position);
      }
    }

    public double getY(double position, double distance) {
      switch (side) {
        // The bottom side has positive y, so y grows downward.
        case 0: return height * 0.5 + distance;
        case 2: return -height * 0.5 - distance;
        default: return along(position);
      }
    }
  }
}
