/*
 * Edits an option by picking one value from a fixed list, with one radio button per value in a
 * single ButtonGroup. The group also holds a hidden null button. Selecting the null button clears
 * the visible buttons and marks the undefined (updating) state, and its enabled flag stores the
 * editor's enabled state. Values come from the item when it is an ItemArrayHolder, or from the
 * caller. Buttons come from a ButtonFactory attribute or from a default factory that labels them
 * through a Localizer. The current value is the entry at selectedIndex in values.
 */
package ui.option;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import app.graph.util.ConverterRegistry;
import app.graph.util.StringConverter;

class RadioButtonGroupEditor extends AbstractOption
{
/// Name of an item attribute determining the orientation of the radio buttons.
///
/// The value must be either {@link #GRID_ALIGNMENT} or {@link #GRID_BAG_ALIGNMENT},
/// indicating that radio buttons should be laid out in a table or horizontally
/// concatenated way, respectively.
  public static final String ALIGNMENT_KEY = "JRadioButtonGroupEditor.alignment";

/// Name of an item attribute holding the factory that creates the radio buttons.
  public static final String BUTTON_FACTORY_KEY = "JRadioButtonGroupEditor.buttonFactory";

  public static final String ALIGNMENT_TAG = "alignment";
  public static final String FACTORY_TAG = "factory";


  /**
   * Markers are compared by identity, and the private constructor keeps these two as the only
   * instances.
   */
  public static final Marker GRID_BAG_ALIGNMENT = new Marker();
  public static final Marker GRID_ALIGNMENT = new Marker();


  private ObjectArrayList values;

  private JRadioButton[] radioButtons;
  private JRadioButton nullButton;
  /**
   * -1 until a value is chosen by setValue or a click.
   */
  private int selectedIndex;

  private JPanel panel;
  private Marker alignment;

  private ButtonFactory buttonFactory;


  static final class Marker
  {
    private Marker()
    {
    }
  };


/// Creates a radio button group.
  public RadioButtonGroupEditor(AbstractOptionItem item, Localizer labelSource)
  {
    super(item);

    if (item instanceof ItemArrayHolder) {
      initialize(item, labelSource, ((ItemArrayHolder) item).getItems());
    } else {
      initialize(item, labelSource, null);
    }
  }


  public RadioButtonGroupEditor(AbstractOptionItem item, Localizer labelSource, Object[] values)
  {
    super(item);
    initialize(item, labelSource, values);
  }


  private void initialize(AbstractOptionItem item, Localizer labelSource, Object[] initValues)
  {
    Object obj;

    obj = item.getAttribute(ALIGNMENT_KEY);
    // Any attribute that is not a Marker, null included, falls back to GRID_ALIGNMENT.
    if ((obj != null) && (obj instanceof Marker)) {
      alignment = (Marker) obj;
    } else {
      alignment = GRID_ALIGNMENT;
    }

    obj = item.getAttribute(BUTTON_FACTORY_KEY);
    if ((obj != null) && (obj instanceof ButtonFactory)) {
      buttonFactory = (ButtonFactory) obj;
    } else {
      buttonFactory = new DefaultButtonFactory(labelSource);
    }

    this.values = new ObjectArrayList(initValues);

    // A null value array produces no buttons.
    radioButtons = (initValues != null) ? new JRadioButton[initValues.length]
                                        : new JRadioButton[0];

    selectedIndex = -1;

    final ButtonGroup buttonGroup = new ButtonGroup();

    // The null button is never added to the panel. Because it is in the group, selecting it
    // deselects every visible button.
    nullButton = new JRadioButton();
    nullButton.setSelected(false);

    for (int i = 0; i < radioButtons.length; ++ i) {

      final int buttonIndex = i;

      radioButtons[i] = buttonFactory.createButton(initValues[i]);
      radioButtons[i].setSelected(false);

      radioButtons[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev)
        {
          // The old value must be read before selectedIndex changes, so the event carries both
          // values.
          Object oldValue = getValue();
          selectedIndex = buttonIndex;
          fireValueChanged(oldValue, values.getItemAt(buttonIndex));
        }
      });

      buttonGroup.add(radioButtons[i]);
    }
    buttonGroup.add(nullButton);

    // the panel has to exist before the enabled state is applied to it
    if (alignment == GRID_BAG_ALIGNMENT) {
      buildGridBagPanel();
    } else {
      buildGridPanel();
    }

    // The enabled state and the value are applied after the panel exists. A value is set only when
    // the item is defined.
    setUpdating(item.isUndefined());
    setEnabled(item.isEnabled());

    if (!isUpdating()) {
      setValue(item.getValue());
    }
  }


  private void buildGridPanel()
  {
    // Each button gets its own GridLayout cell, and all cells share one size.
    panel = (alignment == GRID_BAG_ALIGNMENT)
          ? new JPanel(new GridLayout(1, radioButtons.length))
          : new JPanel(new GridLayout(radioButtons.length, 1));

    for (int i = 0; i < radioButtons.length; ++ i) {
      panel.add(radioButtons[i]);
    }
  }


  private void buildGridBagPanel()
  {
    panel = new JPanel(new GridBagLayout());

    for (int i = 0; i < radioButtons.length; ++ i) {

      GridBagConstraints constr = new GridBagConstraints();
      constr.anchor = GridBagConstraints.WEST;

      // Every button but the last keeps its natural width with a 5-pixel right gap. The last
      // button absorbs the spare width, so the row stays left-aligned.
      if (i < (radioButtons.length - 1)) {
        constr.fill = GridBagConstraints.NONE;
        constr.weightx = 0.0d;
        constr.insets = new Insets(0, 0, 0, 5);
      } else {
        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.weightx = 1.0d;
      }

      constr.gridx = i;
      constr.gridy = 0;

      panel.add(radioButtons[i], constr);
    }
  }


  public Object getValue()
  {
    return values.getItemAt(selectedIndex);
  }


  public void setValue(Object newValue)
  {
    final Object oldValue = getValue();
    // Setting an equal value fires no events.
    if (!OptionValues.differs(oldValue, newValue)) {
      return;
    }

    try {
      fireVetoableChange(VALUE_PROPERTY, oldValue, newValue);
    } catch (PropertyVetoException ex) {
      // After a veto, the previously chosen button is reselected so the display matches the
      // unchanged value. With nothing chosen, the selection is left alone.
      if (selectedIndex >= 0) {
        radioButtons[selectedIndex].setSelected(true);
      }
      return;
    }

    int index = this.values.indexOf(newValue);
    // A value not in the list is ignored without an event.
    if (index < 0) {
      return;
    }

    selectedIndex = index;
    radioButtons[index].setSelected(true);

    fireValueChanged(oldValue, values.getItemAt(index));
  }


  public boolean isEnabled()
  {
    return nullButton.isEnabled();
  }


  public void setEnabled(boolean enabled)
  {
    final boolean old = nullButton.isEnabled();
    if (old == enabled) {
      return;
    }

    for (int i = 0; i < radioButtons.length; ++ i) {
      radioButtons[i].setEnabled(enabled);
    }

    panel.setEnabled(enabled);
    nullButton.setEnabled(enabled);

    // Since old differs from enabled here, !old equals the new state.
    fireEnabledChanged(old, !old);
  }


  public boolean isUpdating()
  {
    return nullButton.isSelected();
  }


  public void setUpdating(boolean flag)
  {
    final boolean old = nullButton.isSelected();
    if (old == flag) {
      return;
    }

    // Only entering the undefined state changes the selection. Leaving it needs a later setValue
    // or click, which deselects the null button through the group.
    if (flag) {
      nullButton.setSelected(true);
    }
    fireUpdatingChanged(old, flag);
  }


  public JComponent getComponent()
  {
    return panel;
  }


  interface ButtonFactory
  {
    public JRadioButton createButton(Object value);
  }


  /**
   * This is an inner class so it can read the enclosing editor's item when building the key
   * prefix.
   */
  class DefaultButtonFactory implements ButtonFactory
  {
    private Localizer resources;
    private StringConverter formatter;
    private final String keyPrefix;


    public DefaultButtonFactory(Localizer labelSource)
    {
      resources = labelSource;
      formatter = ConverterRegistry.getDefaultConverter();

      Object context = item.getAttribute(AbstractOptionItem.CONTEXT_KEY);
      // With context "graph" and label "Color", the prefix is "graph.Color.VALUE.". Without a
      // context, it is "Color.VALUE.".
      keyPrefix = ((context != null) ? (context.toString() + ".") : "")
                + item.getLabel()
                + ".VALUE.";
    }


    public JRadioButton createButton(Object value)
    {
      String label;

      // The undefined marker gets an empty label. A null value, or a missing Localizer, is
      // formatted by the default converter using the value's class, or Object for null.
      if (value == AbstractOptionItem.undefinedMarker) {
        label = "";
      } else if ((value == null) || (resources == null)) {
        label = formatter.format(value, (value != null) ? value.getClass() : Object.class);
      } else {
        // The localized text is used as returned, with no fallback when the Localizer echoes the
        // key.
        label = resources.localize(keyPrefix + value.toString());
      }

      return new JRadioButton(label);
    }
  }
}
