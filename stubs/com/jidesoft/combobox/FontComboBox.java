// Stand-in for the commercial toolkit's font combo box (com.jidesoft.combobox.FontComboBox): the
// value is a Font chosen by family, style and size.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class FontComboBox extends AbstractComboBox {

    private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold Italic" };

    public FontComboBox() {
        setType(Font.class);
    }

    public Font getSelectedFont() {
        Object item = getSelectedItem();
        return (item instanceof Font) ? (Font) item : null;
    }

    public void setSelectedFont(Font font) {
        setSelectedItem(font);
    }

    public PopupPanel createPopupComponent() {
        final JList families = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        final JComboBox style = new JComboBox(STYLES);
        final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 1, 999, 1));
        PopupPanel panel = new PopupPanel() {
            public Object getSelectedObject() {
                Object family = families.getSelectedValue();
                if (family == null) return super.getSelectedObject();
                return new Font((String) family, style.getSelectedIndex(), ((Number) size.getValue()).intValue());
            }

            public void setSelectedObject(Object item) {
                super.setSelectedObject(item);
                if (!(item instanceof Font)) return;
                Font font = (Font) item;
                families.setSelectedValue(font.getFamily(), true);
                style.setSelectedIndex(font.getStyle() & 3);
                size.setValue(Integer.valueOf(font.getSize()));
            }
        };
        JPanel bottom = new JPanel();
        bottom.add(style);
        bottom.add(size);
        panel.setLayout(new BorderLayout());
        panel.add(new JScrollPane(families), BorderLayout.CENTER);
        panel.add(bottom, BorderLayout.SOUTH);
        return panel;
    }
}
