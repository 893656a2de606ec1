package ui.option;

/**
 * A text option whose editor hides what is typed.
 */
public class PasswordItem extends StringItem {
  /**
   * The value is held as ordinary text; only the editor hides it.
   */
  public PasswordItem(String label, String value) {
    super(label, value);
  }
}
