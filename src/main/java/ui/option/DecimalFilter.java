package ui.option;

import java.util.regex.Pattern;

/**
 * Lets into a text document only what keeps it a decimal number, with an optional exponent.
 */
class DecimalFilter extends DigitsOnlyFilter {
  private char decimalSeparator = '.';

  public void setDecimalSeparator(char decimalSeparator) {
    this.decimalSeparator = decimalSeparator;
  }

  protected String pattern() {
    // The separator is quoted, so '.' matches only a dot; with ',' the text "-1,5e+3" passes.
    return super.pattern() + "(" + Pattern.quote(String.valueOf(decimalSeparator)) + "\\d*)?([eE][+-]?\\d*)?";
  }
}
