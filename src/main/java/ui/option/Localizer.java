package ui.option;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Creates the buttons of the option dialogs and translates keys into display texts.
 */
public interface Localizer {
  public JButton createButton(Action action);

  /**
   * Creates a button whose action command is the given name.
   */
  public JButton createNamedButton(String name);

  /**
   * Turns a key such as "handler.section" into display text; tab titles are looked up this way.
   */
  public String localize(String key);

  /**
   * Returns the action that shows the help page at the given URL key, or null if there is none.
   */
  public Action createHelpAction(String url);
}
