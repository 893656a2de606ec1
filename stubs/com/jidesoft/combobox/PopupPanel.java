// Stand-in for the commercial toolkit's combo box popup panel (com.jidesoft.combobox.PopupPanel):
// the panel an AbstractComboBox shows to choose its value. Its title names the popup dialog.
package com.jidesoft.combobox;

import javax.swing.JPanel;

public class PopupPanel extends JPanel {

    private Object selectedObject;
    private String title;

    public Object getSelectedObject() { return selectedObject; }
    public void setSelectedObject(Object selectedObject) { this.selectedObject = selectedObject; }
    String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
