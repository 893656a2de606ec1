package org.weldavex.client;

import java.awt.event.KeyListener;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * Text editor of an editable combo box that also keeps the index of the item the up and down keys
 * move to while the list is open.
 */
public class SearchEditor extends BasicComboBoxEditor {

    private int itemCount;
    /**
     * -1 means no item yet; selectNext from -1 moves to 0.
     */
    private int currentIndex = -1;

    public void addEditorKeyListener(KeyListener listener) {
        editor.addKeyListener(listener);
    }

    public String getEditorText() {
        return editor.getText();
    }

    public void setEditorText(String text) {
        editor.setText(text);
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void selectPrevious() {
        // Stops at the first item; from -1 it stays -1.
        if (currentIndex > 0) {
            currentIndex--;
        }
    }

    public void selectNext() {
        // Stops at the last item; with itemCount 0 the index never moves.
        if (currentIndex < itemCount - 1) {
            currentIndex++;
        }
    }
}
