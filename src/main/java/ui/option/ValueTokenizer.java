package ui.option;

import java.util.StringTokenizer;

/**
 * Splits tag text into words and the single characters < > = " and white space, which are
 * returned as tokens of their own.
 */
class ValueTokenizer extends StringTokenizer {
  public ValueTokenizer(String text) {
    // With returnDelims true each delimiter is a token, so two spaces give two tokens.
    super(text, "<>=\" \t\n\r\f", true);
  }
}
