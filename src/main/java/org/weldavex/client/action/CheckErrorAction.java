/*
 * Menu action that opens the error window and starts a model check. isApplicable requires the main
 * frame to supply a graph view, a graph, a hierarchy manager and an error frame. perform looks
 * only at the error frame: it docks the frame by its title, makes it visible and then calls
 * runCheck. It returns false when there is no error frame.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.weldavex.client.ErrorFrame;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import graph.view.Graph2D;
import graph.view.Graph2DView;
import graph.view.hierarchy.HierarchyManager;

public class CheckErrorAction extends InohAction {
	public CheckErrorAction() {
		super("Check error", InohApp.getApp().getIcon("ToolCheckError"));
		putValue(AbstractAction.SHORT_DESCRIPTION, "Check error");
		super.mnemonicKey = new Integer(KeyEvent.VK_C);
		putValue(Action.ACTION_COMMAND_KEY, "ToolCheckError");
	}

	public boolean isApplicable() {
		InohFrame mf = InohApp.getApp().getMainFrame();
		Graph2DView g = mf.getGraph2DView();
		Graph2D gv = mf.getGraph2D();
		HierarchyManager hm = mf.getHierarchyManager();
		//---
		if (g == null || gv == null || hm == null) return false;
		if (mf.getErrorFrame() == null) return false;
		return true;
	}

	public boolean perform() {
		ErrorFrame ef = InohApp.getApp().getMainFrame().getErrorFrame();
		if (ef == null) return false;
		InohApp.getApp().getMainFrame().getDockingManager().showFrame(ef.getTitle());
		ef.setVisible(true);
		//---
		ef.runCheck();
		return true;
	}
}
