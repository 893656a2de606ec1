package app.graph.util;

import y.slotmap.DataMap;

/**
 * Base DataMap whose accessors throw an UnsupportedOperationException.
 */
public abstract class AbstractMapper implements DataMap {
  /**
   * Throws an UnsupportedOperationException.
   */
  public Object getObject(Object key) {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws an UnsupportedOperationException.
   */
  public int getInt(Object key) {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws an UnsupportedOperationException.
   */
  public double getDouble(Object key) {
    throw new UnsupportedOperationException();
  }

  /**
   * Throws an UnsupportedOperationException.
   */
  public boolean getBoolean(Object key) {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns false.
   */
  public boolean defined(Object key) {
    // No key is ever reported as defined, which matches getters that always throw.
    return false;
  }
}
