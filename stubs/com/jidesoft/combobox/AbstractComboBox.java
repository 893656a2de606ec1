// Stand-in for the commercial toolkit's combo box base (com.jidesoft.combobox.AbstractComboBox): an
// editor field showing the selected item through its converter, and a button that opens the popup
// panel in a modal dialog (OK takes the panel's selected object, Cancel or Escape keeps the value).
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicArrowButton;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

public abstract class AbstractComboBox extends JPanel {

    /** The text field of the combo box. Typed text becomes the selected item on Enter or focus loss. */
    public class EditorComponent extends JPanel implements ComboBoxEditor {

        private JTextField textField = new JTextField();

        public EditorComponent() {
            super(new BorderLayout());
            textField.setBorder(null);
            add(textField, BorderLayout.CENTER);
            textField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitText();
                }
            });
            textField.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    commitText();
                }
            });
        }

        public void setEditable(boolean b) { textField.setEditable(b); }
        public boolean isEditable() { return textField.isEditable(); }
        public Component getEditorComponent() { return this; }
        public void setItem(Object item) { textField.setText(toText(item)); }
        public Object getItem() { return textField.getText(); }
        public void selectAll() { textField.selectAll(); }
        public void addActionListener(ActionListener l) { textField.addActionListener(l); }
        public void removeActionListener(ActionListener l) { textField.removeActionListener(l); }

        private void commitText() {
            String text = textField.getText();
            if (textField.isEditable() && !text.equals(toText(selectedItem))) {
                setSelectedItem((type == null || type == String.class) ? text
                        : ObjectConverterManager.fromString(text, type, converterContext));
            }
        }
    }

    private Object selectedItem;
    private Class type;
    private ConverterContext converterContext;
    private EditorComponent editor;
    private PopupPanel popupPanel;
    private JDialog popupDialog;

    public AbstractComboBox() {
        super(new BorderLayout());
        setBorder(UIManager.getBorder("TextField.border"));
        editor = createEditorComponent();
        add(editor, BorderLayout.CENTER);
        JButton button = new BasicArrowButton(SwingConstants.SOUTH);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
        add(button, BorderLayout.EAST);
    }

    public EditorComponent createEditorComponent() {
        return new EditorComponent();
    }

    public abstract PopupPanel createPopupComponent();

    public ComboBoxEditor getEditor() { return editor; }

    public Object getSelectedItem() { return selectedItem; }

    public void setSelectedItem(Object item) {
        Object old = selectedItem;
        selectedItem = item;
        editor.setItem(item);
        firePropertyChange("selectedItem", old, item);
    }

    public Class getType() { return type; }
    public void setType(Class type) { this.type = type; }
    public ConverterContext getConverterContext() { return converterContext; }

    public void setConverterContext(ConverterContext context) {
        converterContext = context;
        editor.setItem(selectedItem);
    }

    protected String toText(Object item) {
        if (item == null) return "";
        if (item instanceof String) return (String) item;
        return ObjectConverterManager.toString(item, (type != null) ? type : item.getClass(), converterContext);
    }

    public void addPopupMenuListener(PopupMenuListener l) { listenerList.add(PopupMenuListener.class, l); }
    public void removePopupMenuListener(PopupMenuListener l) { listenerList.remove(PopupMenuListener.class, l); }

    /** Opens the popup panel under the combo box and waits until it is closed. */
    public void showPopup() {
        if (popupPanel == null) popupPanel = createPopupComponent();
        if (popupDialog == null) popupDialog = createPopupDialog();
        popupPanel.setSelectedObject(selectedItem);
        popupDialog.pack();
        Point p = getLocationOnScreen();
        popupDialog.setLocation(p.x, p.y + getHeight());
        firePopupEvent(0);
        popupDialog.setVisible(true);
    }

    /**
     * The popup is a modal dialog with OK and Cancel buttons, unlike the toolkit's drop-down popup
     * window. The value changes only through OK; closing the dialog, Cancel or Escape leaves the
     * selected item as it was.
     */
    private JDialog createPopupDialog() {
        final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), popupPanel.getTitle(),
                                           Dialog.ModalityType.APPLICATION_MODAL);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setSelectedItem(popupPanel.getSelectedObject());
                closePopup(false);
            }
        });
        ActionListener canceller = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closePopup(true);
            }
        };
        cancel.addActionListener(canceller);
        dialog.getRootPane().registerKeyboardAction(canceller, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                closePopup(true);
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(popupPanel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        return dialog;
    }

    private void closePopup(boolean canceled) {
        popupDialog.setVisible(false);
        firePopupEvent(1);
        if (canceled) firePopupEvent(2);
    }

    private void firePopupEvent(int kind) {
        PopupMenuEvent e = new PopupMenuEvent(this);
        Object[] ls = listenerList.getListenerList();
        for (int i = ls.length - 2; i >= 0; i -= 2) {
            if (ls[i] != PopupMenuListener.class) continue;
            PopupMenuListener l = (PopupMenuListener) ls[i + 1];
            if (kind == 0) l.popupMenuWillBecomeVisible(e);
            else if (kind == 1) l.popupMenuWillBecomeInvisible(e);
            else l.popupMenuCanceled(e);
        }
    }
}
