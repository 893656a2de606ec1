/*
 * Submenu that gathers the main frame's pathway retrieval actions. Its enabled state is recomputed
 * from those actions each time the menu is about to open.
 */
package org.weldavex.client;

import javax.swing.event.PopupMenuEvent;

public class PathwayRetrievalMenuItem extends MnemonicMenu {

    public PathwayRetrievalMenuItem(String s, Integer mnemonic) {
        super(s, mnemonic);
    }
    
    /**
     * Recomputed on each opening: enabled when any one of the seven search actions reports isApplicable
     * true.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent popupmenuevent) {
	  super.popupMenuWillBecomeVisible(popupmenuevent);
      InohFrame mainFrame = InohApp.getApp().getMainFrame();
      // The chain of ORs stops at the first applicable action, so the later isApplicable calls are
      // skipped.
      this.setEnabled(
        mainFrame.m_actSearchRelation.isApplicable()
        || mainFrame.m_actSearchRelationPrev.isApplicable()
        || mainFrame.m_actSearchRelationFollow.isApplicable()
        || mainFrame.m_actSearchRelationControl.isApplicable()
        || mainFrame.m_actSearchRelationSuperSub.isApplicable()
        || mainFrame.m_actSearchRelationHomo.isApplicable()
        || mainFrame.m_actSearchRelationMol.isApplicable());
	}
}
