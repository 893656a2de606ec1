package app.graph.util;

/**
 * Turns values into text and back.
 */
public interface StringConverter {
  /**
   * The text of a value of the given type.
   */
  public String format(Object value, Class type) throws IllegalArgumentException;

  /**
   * The value of the given type that the text stands for.
   */
  public Object parse(String text, Class type) throws IllegalArgumentException;
}
