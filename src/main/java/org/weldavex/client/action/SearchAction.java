/*
 * Fetches from the server the pathways related to one selected event node and lists them in a
 * dialog. isApplicable both checks the selection and stores the node's search ID, which
 * searchPathways then sends with the search scope; perform repeats the check so the ID comes from
 * the current selection. Subclasses use the protected constructor and may set another searchScope.
 */
package org.weldavex.client.action;

import java.util.HashMap;

import javax.swing.ImageIcon;

import org.weldavex.client.Const;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.RetrievedObjectsDialog;
import org.weldavex.client.ServerQueries;

public class SearchAction extends ModeRestrictedAction {
    protected String searchId;
    /**
     * Defaults to all pathway types; the public constructor keeps this.
     */
    protected Const.PathwayType searchScope = Const.PathwayType.ALL;

    /**
     * Constructor for subclasses.
     */
    protected SearchAction(String s, ImageIcon icon) {
        super(s, icon);
    }

    /**
     * Constructor for retrieving all pathways.
     */
    public SearchAction() {
        super("All...", InohApp.getApp().getIcon("SearchRelation"));

        putValue(SHORT_DESCRIPTION, "Pathway retrieval all from server");
        mnemonicKey = new Integer('A');
        putValue(ACTION_COMMAND_KEY, "SearchRelation");
    }

    /**
     * {@inheritDoc}
     */
    public boolean isApplicable() {
        // Overrides the inherited rule entirely, so the reduced-mode and selection checks are done
        // here.
        if (InohApp.getApp().isReducedMode())
            return false;

        InohApp app = InohApp.getApp();
        InohFrame inohFrame = app.getMainFrame();
        graph.view.Graph2D graph = inohFrame.getGraph2D();
        if (graph == null)
            return false;

        if (GraphUtil.isNodeSelected(graph)) {
            y.slotmap.NodeCursor nc = graph.selectedNodes();
            if (nc.ok()) {
                // Exactly one selected node is required; more than one makes the action
                // inapplicable.
                if (nc.size() == 1) {
                    y.slotmap.Node node = nc.node();
                    // Requires a graph ID or a material ID
                    String gvalue = GraphUtil.getGID(graph, node);
                    String mvalue = GraphUtil.getMatID(graph, node);
                    // A node with neither graph ID nor material ID is rejected.
                    if (InohUtil.isEmpty(gvalue) && InohUtil.isEmpty(mvalue))
                        return false;

                    String type = GraphUtil.getType(graph, node);
                    if (!InohUtil.isEmpty(type)) {
                        // Only nodes typed Event or EventCompound qualify; any other or empty type
                        // falls through to false.
                        if ("EventCompound".equals(type) ||
                            "Event".equals(type)) {
                            // Side effect: the search ID is stored each time the check passes.
                            searchId = GraphUtil.getSearchID(graph, node);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public boolean perform() {
        // Rerun so searchId matches the current selection before the query.
        if (!isApplicable())
            return false;

        return searchPathways();
    }

    /**
     * Retrieves pathway information and shows result.
     */
    protected boolean searchPathways() {
        int doAnswer = -1;
        HashMap diagramsHM = new HashMap();
        HashMap partiDiagramsHM = new HashMap();
        HashMap eventsHM = new HashMap();
        HashMap partiEventsHM = new HashMap();
        boolean success = true;
        InohApp app = InohApp.getApp();
        InohFrame inohFrame = app.getMainFrame();

        // The four maps are passed in empty; after a successful call the same maps go to the
        // dialog.
        success = ServerQueries.fetchRelations(searchId, searchScope,
                                                       diagramsHM,
                                                       partiDiagramsHM,
                                                       eventsHM,
                                                       partiEventsHM);
        if (!success) {
        	InohUtil.errorMessage("Can't get pathway information.");
            return false;
        }

        RetrievedObjectsDialog dialog = new RetrievedObjectsDialog(inohFrame,
                    searchId, searchScope, diagramsHM, partiDiagramsHM,
                    eventsHM, partiEventsHM);
        dialog.setVisible(true);

        return true;
    }
}
