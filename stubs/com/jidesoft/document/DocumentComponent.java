// Stand-in for the commercial toolkit's document (com.jidesoft.document.DocumentComponent): a
// component shown in a DocumentPane tab under a unique name, with its own listeners.
package com.jidesoft.document;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class DocumentComponent {

    private JComponent component;
    private String name;
    private String title;
    private Icon icon;
    private EventListenerList documentListeners = new EventListenerList();

    public DocumentComponent(JComponent component, String name) {
        this(component, name, name, null);
    }

    public DocumentComponent(JComponent component, String name, String title) {
        this(component, name, title, null);
    }

    public DocumentComponent(JComponent component, String name, String title, Icon icon) {
        this.component = component;
        this.name = name;
        this.title = title;
        this.icon = icon;
    }

    public JComponent getComponent() { return component; }
    public String getName() { return name; }
    void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public Icon getIcon() { return icon; }

    /** Closable documents get a close button on their tab. */
    public boolean isClosable() {
        // This stub always answers true and has no setter, while the toolkit's DocumentComponent
        // lets setClosable turn the close button off.
        return true;
    }

    /** Asked after the closing event; a document that answers false stays open. */
    public boolean allowClosing() {
        return true;
    }

    public void addDocumentComponentListener(DocumentComponentListener l) {
        documentListeners.add(DocumentComponentListener.class, l);
    }

    void fireDocumentComponentEvent(int id) {
        DocumentComponentEvent e = new DocumentComponentEvent(this, id);
        Object[] ls = documentListeners.getListenerList();
        for (int i = ls.length - 1; i >= 0; i -= 2) {
            DocumentComponentListener l = (DocumentComponentListener) ls[i];
            switch (id) {
            case DocumentComponentEvent.DOCUMENT_COMPONENT_OPENED: l.documentComponentOpened(e); break;
            case DocumentComponentEvent.DOCUMENT_COMPONENT_CLOSING: l.documentComponentClosing(e); break;
            case DocumentComponentEvent.DOCUMENT_COMPONENT_CLOSED: l.documentComponentClosed(e); break;
            case DocumentComponentEvent.DOCUMENT_COMPONENT_ACTIVATED: l.documentComponentActivated(e); break;
            case DocumentComponentEvent.DOCUMENT_COMPONENT_DEACTIVATED: l.documentComponentDeactivated(e); break;
            }
        }
    }
}
