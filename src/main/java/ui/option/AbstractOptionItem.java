package ui.option;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import app.graph.util.ConverterRegistry;

/**
 * A labelled option value with attributes. Changes of the value, the enabled and undefined state
 * and the attributes are sent to the property change listeners.
 */
public abstract class AbstractOptionItem implements BindableEditor {
  /**
   * Attribute key of the context (handler and section name) used to localize the item.
   */
  public static final String CONTEXT_KEY = "OptionItem.context";

  /**
   * Attribute key of the tool tip text.
   */
  public static final String TIP_TEXT_KEY = "OptionItem.tipText";

  /**
   * Attribute key of the collection of option groups the item belongs to.
   */
  public static final String GROUPS_KEY = "OptionItem.groups";

  /**
   * Attribute key of a long description, shown by option tables for the selected item.
   */
  public static final String LONG_DESCRIPTION_KEY = "OptionItem.longDescription";

  public static final String VALUE_PROPERTY = "value";
  public static final String ENABLED_PROPERTY = "enabled";
  public static final String UNDEFINED_PROPERTY = "undefined";

  /**
   * Stands for "no value" among the values of a choice.
   */
  public static final Object undefinedMarker = new Object();

  /**
   * The colour that colour swatches show before they are given one.
   */
  public static final Color defaultColor = Color.black;

  private final String label;
  protected Object value;
  private final Object defaultValue;
  private Class classType;
  private boolean enabled = true;
  private boolean undefined = false;
  private final ObservableModel attributes;
  private final List actions = new ArrayList(1);

  protected AbstractOptionItem(String label, Object value) {
    this.label = label;
    this.value = value;
    // The default is the same object as the initial value, not a copy.
    this.defaultValue = value;
    // The type comes from the initial value's runtime class. A null value gives Object.class.
    this.classType = value != null ? value.getClass() : Object.class;
    attributes = new ObservableModel(this);
  }

  public String getLabel() {
    return label;
  }

  /**
   * The name of the item's type as written by OptionHandler.write.
   */
  public abstract String getTypeName();

  public Object getValue() {
    return value;
  }

  /**
   * A vetoed change leaves the value as it is.
   */
  public void setValue(Object newValue) {
    Object old = value;
    try {
      // Vetoable listeners run while getValue still returns the old value.
      attributes.fireVetoableEvent(new PropertyChangeEvent(this, VALUE_PROPERTY, old, newValue), false);
    } catch (PropertyVetoException ex) {
      return;
    }
    // Reached only when no listener vetoed.
    value = newValue;
    attributes.firePropertyChange(VALUE_PROPERTY, old, newValue);
  }

  /**
   * The value given when the item was made.
   */
  public Object getDefaultValue() {
    return defaultValue;
  }

  public Class getClassType() {
    return classType;
  }

  public void setClassType(Class classType) {
    this.classType = classType;
  }

  public String getValueAsString() {
    // Formatting and parsing go by the class type, so setClassType changes how strings are read
    // and written.
    return ConverterRegistry.getDefaultConverter().format(getValue(), getClassType());
  }

  public void setValueFromString(String s) {
    setValue(ConverterRegistry.getDefaultConverter().parse(s, getClassType()));
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    // Enabled changes cannot be vetoed.
    this.enabled = enabled;
    attributes.firePropertyChange(ENABLED_PROPERTY, Boolean.valueOf(old), Boolean.valueOf(enabled));
  }

  public boolean isUndefined() {
    return undefined;
  }

  public void setUndefined(boolean undefined) {
    boolean old = this.undefined;
    this.undefined = undefined;
    attributes.firePropertyChange(UNDEFINED_PROPERTY, Boolean.valueOf(old), Boolean.valueOf(undefined));
  }

  /**
   * Tells whether the value is one the item accepts.
   */
  public boolean isValid() {
    // Always true here.
    return true;
  }

  /**
   * Items with a label are shown with it; others span the whole row.
   */
  public boolean isVisible() {
    return true;
  }

  public String getTipText() {
    return (String) getAttribute(TIP_TEXT_KEY);
  }

  public Object getAttribute(String key) {
    return attributes.getProperty(key);
  }

  public void setAttribute(String key, Object value) {
    attributes.setProperty(key, value);
  }

  public void removeAttribute(String key) {
    attributes.removeProperty(key);
  }

  /**
   * Registers an editor of this item.
   */
  public void addAction(OptionVisitor editor) {
    actions.add(editor);
  }

  /**
   * The editors registered with this item.
   */
  public List getActions() {
    // This is the live list, not a copy; adding to it registers an editor.
    return actions;
  }

  /**
   * Takes over the values of the item's editors.
   */
  public void refresh() {
    // Each editor writes its value in list order, so with several editors the last one to commit
    // sets the value.
    for (Iterator it = actions.iterator(); it.hasNext();) {
      ((OptionVisitor) it.next()).commitValue();
    }
  }

  /**
   * Creates an editor component for this item; its labels are looked up in the given context.
   */
  public JComponent createComponentFor(Localizer localizer, String context) {
    // A new factory is made for every call.
    DefaultEditorFactory factory = new DefaultEditorFactory();
    factory.setModel(localizer);
    return factory.createEditor(this).getComponent();
  }

  /**
   * Lets subclasses send changes of their own properties, such as a list of values.
   */
  protected void firePropertyChangeValues(String name, Object oldValue, Object newValue) {
    attributes.firePropertyChange(name, oldValue, newValue);
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    attributes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    attributes.removePropertyChangeListener(l);
  }

  public void addPropertyChangeListener(String name, PropertyChangeListener l) {
    attributes.addPropertyChangeListener(name, l);
  }

  public void removePropertyChangeListener(String name, PropertyChangeListener l) {
    attributes.removePropertyChangeListener(name, l);
  }

  public void addVetoableChangeListener(VetoableChangeListener l) {
    attributes.addVetoableChangeListener(l);
  }

  public void removeVetoableChangeListener(VetoableChangeListener l) {
    attributes.removeVetoableChangeListener(l);
  }

  public String toString() {
    // The value is shown with its own toString, or "null".
    return getLabel() + "=" + getValue();
  }
}
