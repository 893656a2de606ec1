package app.graph.util;

import java.util.Random;

/**
 * The random numbers of the layout and labeling algorithms; a given seed repeats a run.
 */
public class RandomSource extends Random {
  public RandomSource() {
    super();
  }

  public RandomSource(long seed) {
    super(seed);
  }
}
