// Stand-in for the commercial toolkit's document event (com.jidesoft.document.DocumentComponentEvent).
package com.jidesoft.document;

import java.awt.AWTEvent;

public class DocumentComponentEvent extends AWTEvent {

    public static final int DOCUMENT_COMPONENT_OPENED = 5199;
    public static final int DOCUMENT_COMPONENT_CLOSING = 5200;
    public static final int DOCUMENT_COMPONENT_CLOSED = 5201;
    public static final int DOCUMENT_COMPONENT_ACTIVATED = 5202;
    public static final int DOCUMENT_COMPONENT_DEACTIVATED = 5203;

    public DocumentComponentEvent(DocumentComponent source, int id) {
        super(source, id);
    }

    public DocumentComponent getDocumentComponent() {
        return (DocumentComponent) getSource();
    }
}
