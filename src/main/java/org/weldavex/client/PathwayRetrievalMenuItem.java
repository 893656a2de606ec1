package org.weldavex.client;

import javax.swing.event.PopupMenuEvent;

public class PathwayRetrievalMenuItem extends MnemonicMenu {

    public PathwayRetrievalMenuItem(String s, Integer mnemonic) {
        super(s, mnemonic);
    }
    
    /**
     * Recomputed on each opening: enabled when any one of the seven search actions reports if__2
     * true.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent popupmenuevent) {
	  super.popupMenuWillBecomeVisible(popupmenuevent);
      InohFrame mainFrame = InohApp.getApp().getMainFrame();
      this.setEnabled(
        mainFrame.m_actSearchRelation.if__2()
        || mainFrame.m_actSearchRelationPrev.if__2()
        || mainFrame.m_actSearchRelationFollow.if__2()
        || mainFrame.m_actSearchRelationControl.if__2()
        || mainFrame.m_actSearchRelationSuperSub.if__2()
        || mainFrame.m_actSearchRelationHomo.if__2()
        || mainFrame.m_actSearchRelationMol.if__2());
	}
}
