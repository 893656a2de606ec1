/*
 * A multi-value combo box whose popup is an EvidenceProperty panel and whose text becomes Evidence
 * objects.
 */
package org.weldavex.client;

import com.jidesoft.combobox.PopupPanel;

public class EvidenceComboBox extends AbsMultiValueComboBox {

    public PopupPanel createPopupComponent() {
        return new EvidenceProperty();
    }
    
    protected AttrValue createObject(String text) {
        return new Evidence(text);
    }
}
