/*
 * Search command that differs from its superclass only in its label, icon, description, mnemonic,
 * command key, and a search scope set to the MOL pathway type.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

/**
 * サーバーに対して、Molecular Variationで関係のあるパスウェイの検索を行う。
 * 
 */
public class MolecularVariationSearchAction extends SearchAction
{
	/**
	 * コンストラクタ。
	 */
	public MolecularVariationSearchAction()
	{
		super("MolecularVariation...", InohApp.getApp().getIcon("SearchRelationMol"));

		putValue(SHORT_DESCRIPTION, "Pathway retrieval MolecularVariation from server");
		mnemonicKey = new Integer(KeyEvent.VK_V);
		putValue(Action.ACTION_COMMAND_KEY, "SearchRelationMol");
		searchScope = Const.PathwayType.MOL;
	}

}
