/*
 * Menu that shows its mnemonic and icon only while its popup is opening or open, and resets the
 * mnemonic to 0 when the popup hides or is cancelled.
 */
package org.weldavex.client;

import com.jidesoft.swing.JideMenu;

import javax.swing.ImageIcon;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * ポップアップ表示時にニーモニックとアイコンを設定し、閉じるとニーモニックを外すメニュー。
 */
public class MnemonicMenu extends JideMenu implements PopupMenuListener {

    Integer mnemonic;
    ImageIcon icon;


    public MnemonicMenu(String s, Integer mnemonic) {
        super(s);
        this.mnemonic = mnemonic;
        this.icon = null;
    }


    public MnemonicMenu(String s, Integer mnemonic, ImageIcon icon) {
        super(s);
        this.mnemonic = mnemonic;
        this.icon = icon;
    }


    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        // mnemonic must be non-null here, since it is unboxed on every showing.
        setMnemonic(mnemonic.intValue());
        setIcon(icon);

    }


    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        setMnemonic(0);
    }


    public void popupMenuCanceled(PopupMenuEvent e) {
        setMnemonic(0);
    }
}
