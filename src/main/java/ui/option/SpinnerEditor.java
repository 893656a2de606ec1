/*
 * Edits an IntItem or a DoubleItem with a JSpinner that the static create methods build from the
 * item's minimum and maximum attributes; both must be set, or unboxing them fails. Each change of
 * the spinner clears the undefined state and fires a value change with the previous and the new
 * value.
 */
package ui.option;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a bounded number with a spinner.
 */
class SpinnerEditor extends AbstractOption {
  private final JSpinner spinner;

  private SpinnerEditor(AbstractOptionItem item, SpinnerNumberModel model) {
    super(item);
    spinner = new JSpinner(model);
    spinner.addChangeListener(new ChangeListener() {
      // Starts at the model's initial value, so the first event reports a real old value.
      private Object last = spinner.getValue();

      public void stateChanged(ChangeEvent e) {
        Object old = last;
        last = spinner.getValue();
        // Any change, one made through setValue included, marks the editor as holding a value.
        setUpdating(false);
        fireValueChanged(old, last);
      }
    });
    setUpdating(item.isUndefined());
    setEnabled(item.isEnabled());
  }

  /**
   * The step is one unit of the last decimal place the item asks for, or 1.
   */
  public static SpinnerEditor create(DoubleItem item) {
    double min = ((Double) item.getAttribute(DoubleItem.MIN_VALUE_KEY)).doubleValue();
    double max = ((Double) item.getAttribute(DoubleItem.MAX_VALUE_KEY)).doubleValue();
    Object precision = item.getAttribute(DoubleItem.PRECISION_KEY);
    // A precision of 2 gives a step of 0.01.
    double step = precision instanceof Integer ? Math.pow(10, -((Integer) precision).intValue()) : 1;
    double value = item.getValue() instanceof Double ? ((Double) item.getValue()).doubleValue() : min;
    // The start value is clamped because SpinnerNumberModel rejects one outside its bounds; an
    // undefined item starts at min, and a value of 12 with bounds 0..10 starts at 10.
    SpinnerEditor editor = new SpinnerEditor(item, new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, step));
    if (precision instanceof Integer) {
      // A precision of 3 gives the pattern "0.000", so three decimals are always shown.
      StringBuffer pattern = new StringBuffer("0.");
      for (int i = 0; i < ((Integer) precision).intValue(); i++) pattern.append('0');
      editor.spinner.setEditor(new JSpinner.NumberEditor(editor.spinner, pattern.toString()));
    }
    return editor;
  }

  public static SpinnerEditor create(IntItem item) {
    int min = ((Integer) item.getAttribute(IntItem.MIN_VALUE_KEY)).intValue();
    int max = ((Integer) item.getAttribute(IntItem.MAX_VALUE_KEY)).intValue();
    int value = item.getValue() instanceof Integer ? ((Integer) item.getValue()).intValue() : min;
    return new SpinnerEditor(item, new SpinnerNumberModel(Math.max(min, Math.min(max, value)), min, max, 1));
  }

  public Object getValue() {
    return spinner.getValue();
  }

  /**
   * Values outside the bounds are refused by the spinner's model.
   */
  public void setValue(Object value) {
    spinner.setValue(value);
  }

  public JComponent getComponent() {
    return spinner;
  }
}
