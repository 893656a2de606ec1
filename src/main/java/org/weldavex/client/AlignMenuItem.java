package org.weldavex.client;

import javax.swing.event.PopupMenuEvent;

public class AlignMenuItem extends MnemonicMenu
{
	public AlignMenuItem(String label, Integer mnemonic)
	{
		super(label, mnemonic);
	}
	
	/*
	 * This fires just before a menu is displayed.
	 * The menu is enabled when any of the align actions is available.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		// Enabled when at least one of the eight align or ordering actions can run.
		super.popupMenuWillBecomeVisible(e);
		
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
		
		setEnabled(mainFrame.m_actAlignBottom.isAvailable()
		   || mainFrame.m_actAlignBringToFront.isAvailable()
		   || mainFrame.m_actAlignHorizontalCenter.isAvailable()
		   || mainFrame.m_actAlignLeft.isAvailable()
		   || mainFrame.m_actAlignRight.isAvailable()
		   || mainFrame.m_actAlignSendToBack.isAvailable()
		   || mainFrame.m_actAlignTop.isAvailable()
		   || mainFrame.m_actAlignVerticalCenter.isAvailable()
		   );
	}
}
