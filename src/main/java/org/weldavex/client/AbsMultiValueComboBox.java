package org.weldavex.client;

import com.jidesoft.combobox.AbstractComboBox;

/**
 * Combo box of a multi-valued attribute: the editor shows the value as text, the popup panel edits
 * its parts, and typed text becomes a value through createObject.
 */
public abstract class AbsMultiValueComboBox extends AbstractComboBox {

    protected abstract AttrValue createObject(String text);

    public AttrValue getValue() {
        Object item = getSelectedItem();
        // A String item is typed text and becomes a new value on each call; any other item must be
        // an AttrValue.
        return (item instanceof String) ? createObject((String) item) : (AttrValue) item;
    }

    public void setValue(AttrValue value) {
        setSelectedItem(value);
    }
}
