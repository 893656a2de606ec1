package ui.option;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import app.graph.util.ConverterRegistry;
import app.graph.util.StringConverter;

/**
 * Base class for editors that are displayed using a text view and that
 * are backed by a document.
 */
abstract class TextOptionEditor extends AbstractOption {
    /**
     * Name of the {@link #getConverter()} property.
     */
    public static final String CONVERTER_PROPERTY = "converter";

    /**
     * Name of the {@link #getDocument()} property.
     */
    public static final String DOCUMENT_PROPERTY = "document";

    /**
     * Target text component.
     */
    protected JTextComponent textComponent;

    /**
     * Value returned by {@link #isUpdating()}.
     */
    protected boolean updating;

    /**
     * Current string representation of the editor's value.
     */
    String text;

    /**
     * Current converter for the string representation of the editor's value.
     */
    StringConverter converter;

    /**
     * The change listener we attach to our text document.
     */
    private final DocumentListener documentListener;

    /**
     * Constructor for TextOptionEditor.
     * @param item the option item that we edit
     * @param textComponent the text component we use to display/edit the model value
     */
    public TextOptionEditor(AbstractOptionItem item, JTextComponent textComponent) {
        // The converter must be chosen before setText below, because parsing and formatting use
        // it.
        super(item);

        // check for a custom converter
        Object attributeValue = item.getAttribute(StringItem.CONVERTER_PROPERTY);
        if (attributeValue instanceof StringConverter) {
            converter = (StringConverter) attributeValue;
        } else {
            converter = ConverterRegistry.getDefaultConverter();
        }

        this.textComponent = textComponent;
        textComponent.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Ctrl+Enter commits the typed text. The exact modifier comparison means any extra
                // held modifier skips the commit.
                if (KeyEvent.VK_ENTER == event.getKeyCode() && InputEvent.CTRL_MASK == event.getModifiers()) {
                    setText(textComponent.getText(), false);
                }
            }
        });
        textComponent.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent event) {
                // Temporary focus loss, such as a popup, does not commit. Neither does focus loss
                // while the editor is in the undefined state.
                if (!isUpdating() && !event.isTemporary()) {
                    setText(textComponent.getText(), false);
                }
            }
        });

        // The initial value is pushed into the component before the document listener exists, so
        // filling it cannot clear the undefined flag.
        setText(formatValue(item.getValue()), true);
        // The updating flag is reset so that setUpdating sees a real state change and fires its
        // event.
        updating = false;
        setUpdating(item.isUndefined());
        setEnabled(item.isEnabled());

        documentListener = new TextChangeListener(this);
        textComponent.getDocument().addDocumentListener(documentListener);
    }

    /* (non-Javadoc)
     * @see ui.option.AbstractOption#getValue()
     */
    public Object getValue() {
        // The value is reparsed on every call. It is not cached and depends on the current
        // converter.
        return parseValue(text);
    }

    /* (non-Javadoc)
     * @see ui.option.AbstractOption#setValue(java.lang.Object)
     */
    public void setValue(Object newValue) {
        setText(formatValue(newValue), true);
    }

    /**
     * Returns the document associated with this editor.
     * @return this editor's document
     * @see #setDocument(javax.swing.text.Document)
     */
    public Document getDocument() {
        return textComponent.getDocument();
    }

    /**
     * Sets the document associated with this editor.
     * @see #getDocument()
     */
    public void setDocument(Document document) {
        // On a document swap, the listener is moved to the new document and the current text is
        // carried over.
        final Document oldDocument = textComponent.getDocument();
        if (OptionValues.differs(oldDocument, document)) {
            oldDocument.removeDocumentListener(documentListener);

            String currentText = textComponent.getText();
            textComponent.setDocument(document);

            firePropertyChange(DOCUMENT_PROPERTY, oldDocument, document);

            // The text is copied into the new document while the listener is still detached, so
            // the copy does not clear the undefined flag.
            textComponent.setText(currentText);
            document.addDocumentListener(documentListener);
        }
    }

    /* (non-Javadoc)
     * @see ui.option.AbstractOption#isEnabled()
     */
    public boolean isEnabled() {
        return textComponent.isEnabled();
    }

    /* (non-Javadoc)
     * @see ui.option.AbstractOption#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        boolean oldEnabled = textComponent.isEnabled();
        if (oldEnabled != enabled) {
            textComponent.setEnabled(enabled);
            fireEnabledChanged(oldEnabled, enabled);
        }
    }

    /* (non-Javadoc)
     * @see ui.option.AbstractOption#isUpdating()
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * An undefined editor shows an empty field on the undefined background.
     */
    public void setUpdating(boolean flag) {
        if (updating == flag) {
            return;
        }
        boolean oldState = updating;
        updating = flag;
        if (flag) {
            textComponent.setBackground(UiUtil.getUndefinedColor());
            textComponent.setText("");
        } else {
            textComponent.setBackground(isEnabled() ? UiUtil.getColor("TextField.background") : UiUtil.getColor("TextField.inactiveBackground"));
        }
        fireUpdatingChanged(oldState, flag);
    }

    /* (non-Javadoc)
     * @see ui.option.AbstractOption#getComponent()
     */
    public JComponent getComponent() {
        return textComponent;
    }

    /**
     * Returns the current converter instance.
     * @see #setConverter(app.graph.util.StringConverter)
     */
    public StringConverter getConverter() {
        return converter;
    }

    /**
     * Sets the current converter instance.
     * @see #getConverter()
     */
    public void setConverter(StringConverter newValue) {
        StringConverter oldValue = converter;
        if (OptionValues.differs(oldValue, newValue)) {
            converter = newValue;
            firePropertyChange(CONVERTER_PROPERTY, oldValue, newValue);
        }
    }

    /**
     * Sets the current string representation for the editor's value.
     * @param newText the new string representation for the editor's value.
     * @param doUpdate if <code>true</code> then the text view of the underlying
     * text component is also updated with the new value.
     */
    void setText(String newText, boolean doUpdate) {
        // No events fire when the text is unchanged.
        String oldText = text;

        if (OptionValues.differs(oldText, newText)) {
            Object oldValue = null;
            Object newValue = null;

            // If either the old or the new text fails to parse, the component reverts to the old
            // text and nothing fires.
            try {
                oldValue = parseValue(oldText);
                newValue = parseValue(newText);
            } catch (Exception ignored) {
                textComponent.setText(oldText);
                return;
            }

            // A veto likewise reverts the component and leaves the text field unchanged.
            try {
                fireVetoableChange(AbstractOption.VALUE_PROPERTY, oldValue, newValue);
            } catch (PropertyVetoException ignored) {
                textComponent.setText(oldText);
                return;
            }

            text = newText;

            // doUpdate is false when the text came from the component itself, so it is not written
            // back over the user's typing.
            if (doUpdate) {
                textComponent.setText(text);
            }

            fireValueChanged(oldValue, newValue);
        }
    }

    /**
     * Formats the given value using the converter of
     * this string data model. If no converter has been
     * set the default converter will be used.
     */
    private String formatValue(Object value) {
        // A String is passed through without going through the converter.
        if (value instanceof String) {
            return (String) value;
        } else {
            final StringConverter converter = this.converter != null ? this.converter : ConverterRegistry.getDefaultConverter();

            Class clazz;
            if (value != null) {
                clazz = value.getClass();
            } else {
                // A null value is formatted as java.lang.Object; that class is resolved once and
                // cached.
                if (objectClass == null) {
                    objectClass = classForName("java.lang.Object");
                    clazz = objectClass;
                } else {
                    clazz = objectClass;
                }
            }

            return converter.format(value, clazz);
        }
    }

    /**
     * Parses the given String in the string representation of this string data model
     * and returns a new instance of the parsed object. If no converter has been
     * set the default converter will be used.
     */
    private Object parseValue(String newText) {
        final StringConverter converter = this.converter != null ? this.converter : ConverterRegistry.getDefaultConverter();
        // Text is parsed into the item's class type, not the type of the formatted value.
        return converter.parse(newText, item.getClassType());
    }

    /**
     * Returns the number of columns to use for the internal text component for
     * the given option item.
     */
    static int getColumns(AbstractOptionItem item) {
        final Object columns = item.getAttribute(StringItem.COLUMNS_KEY);
        if (columns instanceof Integer) {
            return ((Integer) columns).intValue();
        } else {
            // Without an Integer attribute, the column count falls back to 5.
            return 5;
        }
    }

    /**
     * Returns the maximum number of character to accept for
     * a string editor assoziated with the specified option item.
     */
    static int getMaxLength(AbstractOptionItem item) {
        final Object maxLength = item.getAttribute(StringItem.MAX_LENGTH_KEY);
        if (maxLength instanceof Integer) {
            return ((Integer) maxLength).intValue();
        } else {
            // Without an Integer attribute, the maximum length also falls back to 5.
            return 5; // default
        }
    }

    /**
     * Loads the class of the given name.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The change listener we attach to our text document.
     */
    private static final class TextChangeListener implements DocumentListener {

        /**
         * The editor whose document we are listening to.
         */
        private final TextOptionEditor owner;

        /**
         * Contstructor for TextChangeListener.
         */
        public TextChangeListener(TextOptionEditor editor) {
            owner = editor;
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(DocumentEvent e) {
            updateIfNotEmpty();
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(DocumentEvent e) {
            updateIfNotEmpty();
        }

        /* (non-Javadoc)
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(DocumentEvent e) {
            updateIfNotEmpty();
        }

        /**
         * Marks this editor as no longer <em>undefined</em> if
         * the underlying document is not empty.
         */
        private void updateIfNotEmpty() {
            // Any document edit that leaves text present ends the undefined state. An edit that
            // empties the field does not set it again.
            int textLength = textLength();
            if (textLength > 0) {
                owner.setUpdating(false);
            }
        }

        /**
         * Returns the length of the underlying document or -1 if
         * the length of the document could not be determined.
         */
        private int textLength() {
            // Returns -1 when there is no text component; updateIfNotEmpty treats that the same as
            // empty.
            return owner.textComponent != null ? owner.textComponent.getText().length() : -1;
        }
    }

    static Class objectClass;

}
