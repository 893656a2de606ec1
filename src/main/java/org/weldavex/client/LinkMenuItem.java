package org.weldavex.client;

import javax.swing.ImageIcon;
import javax.swing.event.PopupMenuEvent;

import org.weldavex.client.action.ChangeNodeTypeAction;

public class LinkMenuItem extends MnemonicMenu
{
	private ChangeNodeTypeAction linkDefinition;

	public LinkMenuItem(String label, Integer mnemonic, ChangeNodeTypeAction linkDefinition)
	{
		super(label, mnemonic);
		
		this.linkDefinition = linkDefinition;
	}
	
	public LinkMenuItem(String label, Integer mnemonic, ImageIcon icon, ChangeNodeTypeAction linkDefinition)
	{
		super(label, mnemonic, icon);

		this.linkDefinition = linkDefinition;
	}

	/*
	 * This fires just before a menu is displayed.
	 * The menu is enabled only when the action is available.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		super.popupMenuWillBecomeVisible(e);
		
		// A menu built without an action stays disabled.
		setEnabled(linkDefinition == null ? false : this.linkDefinition.isApplicable());
	}
}
