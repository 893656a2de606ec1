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
		
		setEnabled(mainFrame.m_actAlignBottom.isApplicable()
		   || mainFrame.m_actAlignBringToFront.isApplicable()
		   || mainFrame.m_actAlignHorizontalCenter.isApplicable()
		   || mainFrame.m_actAlignLeft.isApplicable()
		   || mainFrame.m_actAlignRight.isApplicable()
		   || mainFrame.m_actAlignSendToBack.isApplicable()
		   || mainFrame.m_actAlignTop.isApplicable()
		   || mainFrame.m_actAlignVerticalCenter.isApplicable()
		   );
	}
}
