/*
 * Menu action labelled send backward that passes kind 4 to the inherited alignSelection. Its
 * alignNodes override does no graph work and always reports success.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import org.weldavex.client.InohApp;

/**
 * This class send node to backward.
 * 
 */
public class SendBackwardAction extends AlignmentAction {

	public SendBackwardAction() {
		super("Send backward", InohApp.getApp().getIcon("AlignSendBackward"));
		putValue(SHORT_DESCRIPTION, "send backward");
		mnemonicKey = new Integer(KeyEvent.VK_A);
		putValue(ACTION_COMMAND_KEY, "AlignSendBackward");
		setEnabled(false);
	}

	public boolean perform() {
		// The result is whatever alignSelection returns for kind 4.
		return alignSelection(4);
	}

	protected boolean alignNodes(graph.view.Graph2D graph, graph.view.hierarchy.HierarchyManager manager) {
		// Reports success without touching the graph or the hierarchy manager.
		return true;
	}

}
