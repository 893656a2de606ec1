package ui.option;

import java.util.Map;

/**
 * Creates the editor for a whole option handler.
 */
public interface EditorFactory {
  public Localizer getModel();

  public void setModel(Localizer model);

  /**
   * Returns the editor of all the handler's sections; the second form also takes an attribute map.
   */
  public OptionItem createEditor(OptionHandler option);

  public OptionItem createEditor(OptionHandler option, Map attributes);
}
