/*
 * Deletes whatever is selected in the main frame's graph. perform first checks isApplicable, then
 * wraps deleteSelection between the pre and post events, marks the document dirty and refreshes
 * the views.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import graph.view.Graph2D;

/**
 * Represents Delete action.
 */
public class DeleteAction extends AppAction
{
    /**
     * DeleteAction Constructor
     */
    public DeleteAction()
    {
        super("Delete",
            InohApp.getApp().getIcon("EditDelete"));
        putValue(SHORT_DESCRIPTION, "Delete selection");
        mnemonicKey = new Integer('D');
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_DELETE, 0));
        putValue(ACTION_COMMAND_KEY, "EditDelete");
        // The action starts disabled, so it cannot fire until something enables it.
        setEnabled(false);
    }
    
    /**
     * Returns true if this action is appropriate for current configuration
     */
    public boolean isApplicable()
    {
        Graph2D graph2d = InohApp.getApp().getMainFrame().getGraph2D();
        
        // In reduced mode only selected bends make the action applicable; selected nodes or edges
        // alone do not.
        if (InohApp.getApp().isReducedMode()) {
            graph.view.BendCursor bc = graph2d.selectedBends();
            return (bc.ok() && (bc.size() > 0));
        } else {
            return (graph2d == null) ? false : (!graph2d.isSelectionEmpty());
        }
    }
    
    /**
     * Perform this action.
     */
    public boolean perform()
    {
        // Returns false when there is nothing to delete, so callers can tell that no change was
        // made.
        if (!isApplicable()) {
            return false;
        }
        
        InohFrame frame = InohApp.getApp().getMainFrame();
        Graph2D graph2d = frame.getGraph2D();
        
        graph2d.firePreEvent(); // begin transaction
        graph2d.deleteSelection(); // delete selected objects
        graph2d.firePostEvent();
        // The document is marked modified only after the post event, so its saved state covers the
        // deletion.
        frame.getDocument().setDirty(true);
        graph2d.updateViews();
        afterAction();
        
        return true;
    }

}
