/*
 * Creates a new document tab. perform builds an EditorView and names it New1, New2 and so on from
 * a static counter. It wraps the view in a closable document component and registers the main
 * frame and its side frames as listeners on both the component and the view's graph. A
 * DocumentHolder is reset and bound to the component, and the graph content is fitted. Finally the
 * component is opened and made active in the document pane, and the frame refreshes its action
 * states. The action is always applicable.
 */
package org.weldavex.client.action;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentPane;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.DocumentHolder;
import org.weldavex.client.ClosableDocumentComponent;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.UndoManager;

public class NewFileAction extends InohAction {

    /** counter */
    private static int docCounter = 0;

    public NewFileAction() {
        super("New", InohApp.getApp().getIcon("FileNew"));
        putValue(SHORT_DESCRIPTION, "New file");
        mnemonicKey = new Integer(KeyEvent.VK_N);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_N,
            Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
        putValue(ACTION_COMMAND_KEY, "FileNew");
    }

    /** return true(always available) */
    public boolean isApplicable() {
        return true;
    }

    public boolean perform() {
        InohFrame mainFrame = InohApp.getApp().getMainFrame();

        // --- create editor view, graph2D
        EditorView editorView = new EditorView();
        // The counter is static and pre-incremented, so the first document in the process is New1,
        // and names keep rising even after tabs close. The same key is the component's name, its
        // title and the id given to setActiveDocument.
        String key = "New" + (++docCounter);
        DocumentComponent docComp = new ClosableDocumentComponent(editorView, key, key);
        editorView.setDocumentComponent(docComp);
        docComp.setTitle(key);
        // The main frame and the property frame hear component events. Below, the property,
        // ontology-link and external-DB-link frames are registered as edit-state listeners on this
        // graph.
        docComp.addDocumentComponentListener(mainFrame);
        docComp.addDocumentComponentListener(mainFrame.getPropertyFrame());
        graph.view.Graph2D graph2D = editorView.getGraphView();

        // --- add graph listener
        graph2D.addEditStateListener(mainFrame.getPropertyFrame());
        graph2D.addEditStateListener(mainFrame.getOntologyViewerLinkFrame());
        graph2D.addEditStateListener(mainFrame.getExternalDBLinkFrame());

        // --- editor view initialization
        DocumentHolder documentHolder = new DocumentHolder(editorView);
        documentHolder.reset();
        documentHolder.setDocumentComponent(docComp);
        GraphUtil.fitContent(graph2D, editorView.getCurrentNode(), editorView.getHierarchyManager());

        // --- add document component to pane
        DocumentPane docPane = mainFrame.getDocumentPane();
        // The document is opened before setActiveDocument, so the pane already holds a document
        // under that key when it is selected.
        docPane.openDocument(docComp);
        docPane.setActiveDocument(key);

        // -- update Action state
        mainFrame.updateActionState();

        return true;
    }
}
