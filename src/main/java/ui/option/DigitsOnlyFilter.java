package ui.option;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets into a text document only what keeps it a (possibly signed) whole number.
 */
class DigitsOnlyFilter extends DocumentFilter {
  private boolean signsDisallowed;

  public void setSignsDisallowed(boolean signsDisallowed) {
    this.signsDisallowed = signsDisallowed;
  }

  /**
   * The pattern a whole text must match; a sign is allowed only at the start.
   */
  protected String pattern() {
    return (signsDisallowed ? "" : "[+-]?") + "\\d*";
  }

  /**
   * Insertions and removals go through replace, so every edit is checked against the whole text it
   * would produce.
   */
  public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
    replace(fb, offset, 0, string, attr);
  }

  public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
    replace(fb, offset, length, "", null);
  }

  public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
    // The edit is tried on a copy first; if the result does not match, the document stays
    // unchanged, e.g. typing "-" after "12" is refused. An empty result matches, so everything can
    // be deleted.
    String old = fb.getDocument().getText(0, fb.getDocument().getLength());
    String result = old.substring(0, offset) + (text != null ? text : "") + old.substring(offset + length);
    if (result.matches(pattern())) {
      fb.replace(offset, length, text, attrs);
    }
  }
}
