package ui.option;

/**
 * Object providing a value.
 */
public interface Valued {
  /**
   * Returns the value provided by this object.
   */
  public Object getValue();
}
