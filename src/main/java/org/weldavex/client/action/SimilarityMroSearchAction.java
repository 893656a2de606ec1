/*
 * Server similarity search fixed to the molecule role ontology. The superclass receives that
 * ontology together with the label and icon, and this class adds only its description, mnemonic
 * and command key.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;

import javax.swing.Action;

import org.weldavex.client.Const;
import org.weldavex.client.InohApp;

/**
 * サーバーに対して、Molecule Role Ontologyで類似性検索を行う。
 * 
 */
public class SimilarityMroSearchAction extends ServerSearchAction
{
	/**
	 * コンストラクタ。
	 */
	public SimilarityMroSearchAction()
	{
		super("Molecule Role Ontology...", InohApp.getApp().getIcon("SearchSimiMRO"), Const.Ontology.MOLECULE_ROLE_ONTOLOGY);

		putValue(SHORT_DESCRIPTION, "Similarity search (Molecule Role Ontology) on server");
		mnemonicKey = new Integer(KeyEvent.VK_M);
		putValue(Action.ACTION_COMMAND_KEY, "SearchSimiMRO");
	}

}
