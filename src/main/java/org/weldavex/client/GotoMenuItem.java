/*
 * A mnemonic menu that, each time its popup is about to show, enables itself only if the main
 * frame's go-to-parent or go-to-inner graph action is applicable.
 */
package org.weldavex.client;

import javax.swing.event.PopupMenuEvent;

public class GotoMenuItem extends MnemonicMenu
{
	public GotoMenuItem(String label, Integer keyCode)
	{
		super(label, keyCode);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent evt)
	{
		super.popupMenuWillBecomeVisible(evt);

		// Set flag for enable and disable
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		setEnabled(mainFrame.m_actViewGotoParentGraph.isApplicable() || mainFrame.m_actViewGotoInnerGraph.isApplicable());
	}
}
