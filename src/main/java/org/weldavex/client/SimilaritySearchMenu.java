/*
 * Menu whose enabled state follows the main frame's two similarity search actions. The state is
 * recomputed each time the popup is about to open, so it reflects the current selection and
 * document.
 */
package org.weldavex.client;

import javax.swing.event.PopupMenuEvent;

public class SimilaritySearchMenu extends MnemonicMenu {

    public SimilaritySearchMenu(String s, Integer mnemonic) {
        super(s, mnemonic);
    }

    /**
     * Recomputed on each opening: enabled when either similarity search action is applicable.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent popupmenuevent) {
      super.popupMenuWillBecomeVisible(popupmenuevent);
      InohFrame mainFrame = InohApp.getApp().getMainFrame();
      this.setEnabled(
        mainFrame.m_actSearchSimiMRO.isApplicable()
        || mainFrame.m_actSearchSimiEVO.isApplicable());
    }
}
