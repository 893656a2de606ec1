package ui.option;

import javax.swing.JComponent;

/**
 * An item that brings its own editing component.
 */
public abstract class ComponentItem extends AbstractOptionItem {
  protected ComponentItem(String label, Object value) {
    super(label, value);
  }

  /**
   * Supplies the Swing component that edits this item's value.
   */
  public abstract JComponent createComponent();
}
