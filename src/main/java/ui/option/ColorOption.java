/*
 * Edits a colour item through a swatch button. A click opens a colour chooser titled with the
 * localized display name, or with the bare label when there is no localizer. A chosen colour goes
 * through setValue, which updates the swatch, clears the undefined state and notifies listeners
 * only when OptionValues.differs reports a change.
 */
package ui.option;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * Edits a colour with a swatch button that opens a colour chooser.
 */
class ColorOption extends AbstractOption {
  private final ColorButton button;

  public ColorOption(final ColorItem item, final Localizer localizer) {
    super(item);
    button = new ColorButton((Color) item.getValue());
    button.setColor((Color) item.getValue());
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        String title = localizer != null ? localizer.localize(OptionValues.displayName(item)) : item.getLabel();
        Color chosen = JColorChooser.showDialog(button, title, button.getColor());
        // Cancelling the chooser returns null and keeps the colour.
        if (chosen != null) {
          setValue(chosen);
        }
      }
    });
    setUpdating(item.isUndefined());
    setEnabled(item.isEnabled());
  }

  public Object getValue() {
    return button.getColor();
  }

  public void setValue(Object value) {
    Object old = button.getColor();
    if (OptionValues.differs(old, value)) {
      button.setColor((Color) value);
      setUpdating(false);
      fireValueChanged(old, value);
    }
  }

  public JComponent getComponent() {
    return button;
  }
}
