package ui.option;

/**
 * A read-only text shown across the whole row of a section.
 */
public class CommentItem extends StringItem {
  /**
   * @param nPerLine characters per line, or -1 for the default width
   */
  public CommentItem(String comment, int nPerLine) {
    // The comment is both the label and the value.
    super(comment, comment);
    // Zero or a negative count leaves the default width.
    if (nPerLine > 0) {
      setAttribute(COLUMNS_KEY, new Integer(nPerLine));
    }
  }

  public String getTypeName() {
    return "Comment";
  }

  public boolean isVisible() {
    // Not shown with a label, so the comment spans the whole row.
    return false;
  }
}
