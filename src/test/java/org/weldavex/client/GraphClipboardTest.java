/*
 * Builds a group node holding one member, copies both and pastes them into the same graph, then
 * checks that the paste returned one new group whose single child is a new node, not the original.
 */
package org.weldavex.client;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.junit.Test;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;
import y.slotmap.Node;
import y.slotmap.NodeList2;

public class GraphClipboardTest {

    /** A compound copied with its member pastes as one new compound holding one new member. */
    @Test
    public void copyAndPasteCompoundWithMember() throws Exception {
        if (InohApp.getApp() == null) {
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("inoh-home").toString());
            InohApp.main(new String[0]);
        }
        Graph2D g = GraphUtil.createGraph();
        HierarchyManager hm = new HierarchyManager(g);
        Node group = hm.duplicateNodeIn(g);
        Node member = g.createNode(0, 0);
        hm.placeNodesUnder(new NodeList2(member), group);
        // Local IDs are set so the pasted member can be told apart from the original by its ID.
        GraphUtil.setLID(g, group, "g1");
        GraphUtil.setLID(g, member, "m1");
        g.setSelected(group, true);
        g.setSelected(member, true);

        GraphClipboard clipboard = new GraphClipboard();
        clipboard.copy(g, hm, g.selectedNodes());
        // The assertions expect the returned list to hold only the pasted group, while the graph
        // gains both the group and its member.
        NodeList2 pasted = clipboard.paste(g, hm, true, false, false, new HashMap());

        // Two original nodes plus the pasted group and its member make four.
        assertEquals(4, g.nodeCount());
        assertEquals(1, pasted.size());
        Node groupCopy = pasted.firstNode();
        assertTrue(hm.isGrouped(groupCopy));
        NodeList2 members = new NodeList2(hm.getChildNodes(groupCopy));
        assertEquals(1, members.size());
        assertFalse("m1".equals(GraphUtil.getLID(g, members.firstNode())));
    }
}
