package app.graph.util;

import java.awt.Color;

/**
 * Gives the converter used for option values that have none of their own.
 */
public final class ConverterRegistry {
  private static final StringConverter DEFAULT = new DefaultConverter();

  private ConverterRegistry() {
  }

  public static StringConverter getDefaultConverter() {
    return DEFAULT;
  }

  /**
   * Strings, numbers, booleans and colours (#RRGGBB); null is the empty text, and the empty text
   * is null for every type but String.
   */
  private static final class DefaultConverter implements StringConverter {
    public String format(Object value, Class type) {
      if (value == null) return "";
      if (value instanceof Color) {
        // The mask drops the alpha byte. Padding keeps six digits: 0x00FF00 gives "FF00", which
        // prints as "#00FF00".
        String hex = Integer.toHexString(((Color) value).getRGB() & 0xffffff).toUpperCase();
        return "#" + "000000".substring(hex.length()) + hex;
      }
      return value.toString();
    }

    public Object parse(String text, Class type) {
      // Text for these types is returned untrimmed, so blank text stays text rather than becoming
      // null.
      if (type == String.class || type == Object.class) return text;
      if (text == null || text.trim().length() == 0) return null;
      String s = text.trim();
      if (type == Integer.class || type == int.class) return Integer.valueOf(s);
      if (type == Double.class || type == double.class) return Double.valueOf(s);
      if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(s);
      if (type == Color.class) return Color.decode(s);
      // Malformed numbers and colours also throw: NumberFormatException is an
      // IllegalArgumentException.
      throw new IllegalArgumentException("cannot convert to " + type.getName() + ": " + text);
    }
  }
}
