package org.weldavex.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 * The Inoh CenterSelection Action.
 */
public class CenterSelectionAction extends AbstractToolButtonPanel implements ActionListener
{
    /**
     * Constructor fo the Action.
     * 
     * @param name
     *            name of the Action
     * @param icon
     *            Icon of the Action
     */
    public CenterSelectionAction(String name, Icon icon)
    {
        super(name, icon);
        // Every button created here is wired to this listener, so all of them run the same
        // actionPerformed.
        initToolButtons(true, true);
        ArrayList list = this.getToolButtons();
        for (int i = 0, n = list.size(); i < n; i++) {
            JToggleButton button = (JToggleButton) list.get(i);
            button.addActionListener(this);
        }
    }

    // methods solely for use as part of the ActionListener interface

    public void actionPerformed(ActionEvent ev)
    {
        InohFrame frame = InohApp.getApp().getMainFrame();
        boolean selected = GraphUtil.isNodeSelected(frame.getGraph2D());
        // Nothing happens unless at least one node is selected. In that case the document is
        // marked dirty only after the hit test.
        if (selected) {
            EditorView view = frame.getView();
            view.hitTest(0.0, 0.0);
            DocumentHolder doc = view.getDocumentModel();
            // With no open document, the dirty flag is not touched.
            if (doc != null) {
                doc.setDirty(true);
            }
        }
    }
}
