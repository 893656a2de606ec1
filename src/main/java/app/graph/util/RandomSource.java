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

  /** Returns count different numbers from min (inclusive) to max (exclusive), in random order. */
  public int[] uniqueInts(int count, int min, int max) {
    int[] all = new int[max - min];
    for (int i = 0; i < all.length; i++) {
      all[i] = min + i;
    }
    // Partial Fisher-Yates shuffle: each step swaps a random remaining value into place i, so the
    // first count values never repeat. A count above max - min throws.
    for (int i = 0; i < count; i++) {
      int j = i + nextInt(all.length - i);
      int t = all[i];
      all[i] = all[j];
      all[j] = t;
    }
    int[] result = new int[count];
    System.arraycopy(all, 0, result, 0, count);
    return result;
  }
}
