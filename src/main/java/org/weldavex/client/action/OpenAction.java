/*
 * Lets the user pick one or more files and opens each one in its own tab of the main frame's
 * document pane. perform reuses a single chooser that it creates on first use and checks each file
 * name's extension. A file that is already open is made active instead of being loaded again;
 * otherwise loadDocument loads it. Each outcome updates the recent-files list through
 * updateRecentFiles. loadDocument builds an EditorView inside a closable document component,
 * attaches the frame's listeners, loads the file and builds an attribute map, and only then adds
 * the component to the pane.
 */
package org.weldavex.client.action;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentPane;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.KeyStroke;

import org.weldavex.client.BioPaxWriter;
import org.weldavex.client.ClosableDocumentComponent;
import org.weldavex.client.DocumentHolder;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.MruList;
import org.weldavex.client.UndoManager;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * Represents a "open file" action.
 */
public class OpenAction extends InohAction
{
    /**
     * Created on the first perform and kept for the life of the action.
     */
    private JFileChooser fileChooser = null;
    
    /**
     * OpenAction Constructor
     */
    public OpenAction()
    {
        super("Open...",
            InohApp.getApp().getIcon("FileOpen"));
        putValue(SHORT_DESCRIPTION, "Open file");
        mnemonicKey = new Integer('O');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(),
                false));
        putValue(ACTION_COMMAND_KEY, "FileOpen");
    }
    
    /**
     * Returns true if this action is appropriate for current configuration
     */
    public boolean isApplicable()
    {
        return true;
    }
    
    /**
     * Perform this action.
     */
    public boolean perform()
    {
        if (fileChooser == null) {
            //Create a file chooser
            fileChooser = new JFileChooser();
            fileChooser.setMultiSelectionEnabled(true);
            InohUtil.setFileFilter(fileChooser);
        }
        
        // The chooser is reused, so before each showing it restores the last directory and clears
        // the file name field.
        InohUtil.loadLastDir(fileChooser, false);
        fileChooser.setSelectedFile(new File(""));
        InohFrame frame = InohApp.getApp().getMainFrame();
        int returnVal = fileChooser.showOpenDialog(frame);
        
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = fileChooser.getSelectedFiles();
            // Files are handled in order, and the first failure returns false at once; files
            // opened earlier in the loop stay open, and files after the failure are not tried.
            for (int i=0; i<files.length; i++) {
                String name = files[i].toString();
                // Only names ending in ".inoh", in any case, are accepted; a rejected name is also
                // dropped from the recent-files list.
                if (!name.toLowerCase(Locale.ROOT).endsWith(".inoh")) {
                    InohUtil.errorMessage("Can't open file.\nname = " +
                                      "'" + name + "'");
                    updateRecentFiles(name, true);
                    return false;
                }

                DocumentPane documentPane = frame.getDocumentPane();
                // Documents are keyed by their full path name, so choosing an open file only
                // activates its tab and refreshes its recent-files entry.
                if (documentPane.getDocument(name) != null) {
                    documentPane.setActiveDocument(name);
                    updateRecentFiles(name, false);
                    // The last directory is saved only for files that opened or were already open.
                    InohUtil.saveLastDir(fileChooser, false);
                } else if (!loadDocument(frame, documentPane, name)) {
                    updateRecentFiles(name, true);
                    return false;
                } else {
                    updateRecentFiles(name, false);
                    InohUtil.saveLastDir(fileChooser, false);
                }
            }
        } else {
            return false;
        }
        
        return true;
    }
    /**
     * Load a file in EditorView.
     */
    public static boolean loadDocument(InohFrame frame,
                                       DocumentPane documentPane,
                                          String name)
    {
        EditorView editorView = new EditorView();
        // The path serves as both the pane key and the displayed name.
        DocumentComponent documentComponent = new ClosableDocumentComponent(editorView, name, name);
        editorView.setDocumentComponent(documentComponent);
        documentComponent.setTitle(name);
        documentComponent.addDocumentComponentListener(frame);
        documentComponent.addDocumentComponentListener(frame.getPropertyFrame());
        
        Graph2D graph2d = editorView.getRootGraph();
        // The property, ontology link and external database link frames receive edit-state events
        // from the root graph of the new view.
        graph2d.addEditStateListener(frame.getPropertyFrame());
        graph2d.addEditStateListener(frame.getOntologyViewerLinkFrame());
        graph2d.addEditStateListener(frame.getExternalDBLinkFrame());
        
        DocumentHolder document = new DocumentHolder(editorView);
        // On a load failure the component has not been added to the pane, so the new view is
        // simply dropped; the caller then removes the name from the recent list.
        if (!document.loadFile(name)) {
            InohUtil.errorMessage("Can't open file.\nname = " +
                                      "'" + name + "'");
            return false;
        }
        // create attribute map
        HashMap attrMap = BioPaxWriter.buildAttributeMap(document.getSelectedGraph(),
                                                           document.getEditHierarchy());
        
        // A null attribute map also counts as a failure, and the component is again never opened.
        if (attrMap == null) {
            InohUtil.errorMessage("Can't create attribute map.\nname = '" + name + "'");
            return false;
        } else {
            document.setAttributes(attrMap);
            document.setDocumentComponent(documentComponent);
            documentPane.openDocument(documentComponent);
            documentPane.setActiveDocument(name);
            // The undo manager may be null; when it is present, swapTop runs once the new document
            // is the active one.
            UndoManager undoManager = frame.getUndoManager();
            if (undoManager != null) {
                undoManager.swapTop();
            }
            
            // adjust label font sizes
            graph.view.Graph2DView root = editorView.getCurrentNode();
            HierarchyManager hm = editorView.getHierarchyManager();
            // Label fonts are set to the app's current size and labels are line-broken through the
            // hierarchy before the fit, so fitContent works on the final label sizes.
            GraphUtil.changeLabelFontSize(graph2d, hm, InohApp.getApp().getFontSizeByInt());
            GraphUtil.lineBreakLabelRecursive(graph2d, hm);
            // fit contents
            GraphUtil.fitContent(graph2d, root, hm);
            editorView.refreshOverviewLater();
            return true;
        }
    }
    /**
     * updates list of recent file menu items
     * @param name file name
     * @param removeFlag if true, remove file name from list
     */
    public static void updateRecentFiles(String name, boolean removeFlag)
    {
        // The list is read, changed, then stored back through setFileMruList.
        InohApp app = InohApp.getApp();
        MruList mru = app.getFileMruList();
        if (removeFlag) {
            mru.remove(name);
        } else {
            mru.addRecent(name);
        }
        app.setFileMruList(mru);
    }
}
