// Stand-in for the commercial toolkit's document pane (com.jidesoft.document.DocumentPane): the
// documents as tabs of one JideTabbedPane, addressed by name. Switching tabs sends the deactivated
// and activated events; closing sends closing, asks allowClosing(), then sends closed.
package com.jidesoft.document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.jidesoft.swing.JideTabbedPane;

public class DocumentPane extends JPanel {

    public interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    private JideTabbedPane tabbedPane = new JideTabbedPane();
    private ArrayList documents = new ArrayList();
    private DocumentComponent activeDocument;
    private boolean groupsAllowed;

    public DocumentPane() {
        super(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                activate(getDocumentAtTab(tabbedPane.getSelectedIndex()));
            }
        });
        // The close button on a tab closes its document the same way closeDocument does.
        tabbedPane.setCloseAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                DocumentComponent document = getDocumentOf((Component) e.getSource());
                if (document != null) closeDocument(document.getName());
            }
        });
    }

    public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
        // This stub runs the customizer once, right away, on its single tabbed pane; the toolkit
        // keeps the customizer and applies it to each tabbed pane it creates.
        if (customizer != null) customizer.customize(tabbedPane);
    }

    /** Tab groups are not offered by this stand-in; the flag is only kept. */
    public void setGroupsAllowed(boolean b) { groupsAllowed = b; }

    public void openDocument(DocumentComponent document) {
        if (getDocument(document.getName()) != null) return;
        documents.add(document);
        document.fireDocumentComponentEvent(DocumentComponentEvent.DOCUMENT_COMPONENT_OPENED);
        tabbedPane.addTab(document.getTitle(), document.getIcon(), document.getComponent());
        tabbedPane.setTabClosableAt(tabbedPane.indexOfComponent(document.getComponent()), document.isClosable());
    }

    public void setActiveDocument(String name) {
        DocumentComponent document = getDocument(name);
        if (document != null) {
            tabbedPane.setSelectedComponent(document.getComponent());
            activate(document);
        }
    }

    public DocumentComponent getActiveDocument() { return activeDocument; }

    public DocumentComponent getDocument(String name) {
        for (Iterator it = documents.iterator(); it.hasNext();) {
            DocumentComponent document = (DocumentComponent) it.next();
            if (document.getName().equals(name)) return document;
        }
        return null;
    }

    /** Names in tab order. */
    public String[] getDocumentNames() {
        String[] names = new String[getDocumentCount()];
        for (int i = 0; i < names.length; i++) names[i] = getDocumentAt(i).getName();
        return names;
    }

    public int getDocumentCount() { return tabbedPane.getTabCount(); }
    public DocumentComponent getDocumentAt(int index) { return getDocumentAtTab(index); }

    public int indexOfDocument(String name) {
        DocumentComponent document = getDocument(name);
        return (document == null) ? -1 : tabbedPane.indexOfComponent(document.getComponent());
    }

    public void closeDocument(String name) {
        DocumentComponent document = getDocument(name);
        if (document == null) return;
        document.fireDocumentComponentEvent(DocumentComponentEvent.DOCUMENT_COMPONENT_CLOSING);
        if (!document.allowClosing()) return;
        documents.remove(document);
        tabbedPane.remove(document.getComponent());
        if (activeDocument == document) activate(getDocumentAtTab(tabbedPane.getSelectedIndex()));
        document.fireDocumentComponentEvent(DocumentComponentEvent.DOCUMENT_COMPONENT_CLOSED);
    }

    public void renameDocument(String oldName, String newName) {
        DocumentComponent document = getDocument(oldName);
        if (document != null && getDocument(newName) == null) document.setName(newName);
    }

    /** Shows the document's current title and icon on its tab. */
    public void updateDocument(String name) {
        int index = indexOfDocument(name);
        if (index < 0) return;
        DocumentComponent document = getDocumentAtTab(index);
        tabbedPane.setTitleAt(index, document.getTitle());
        tabbedPane.setIconAt(index, document.getIcon());
    }

    private DocumentComponent getDocumentAtTab(int index) {
        return (index < 0 || index >= tabbedPane.getTabCount()) ? null : getDocumentOf(tabbedPane.getComponentAt(index));
    }

    private DocumentComponent getDocumentOf(Component component) {
        for (Iterator it = documents.iterator(); it.hasNext();) {
            DocumentComponent document = (DocumentComponent) it.next();
            if (document.getComponent() == component) return document;
        }
        return null;
    }

    private void activate(DocumentComponent document) {
        if (document == activeDocument) return;
        DocumentComponent old = activeDocument;
        activeDocument = document;
        if (old != null) old.fireDocumentComponentEvent(DocumentComponentEvent.DOCUMENT_COMPONENT_DEACTIVATED);
        if (document != null) document.fireDocumentComponentEvent(DocumentComponentEvent.DOCUMENT_COMPONENT_ACTIVATED);
    }
}
