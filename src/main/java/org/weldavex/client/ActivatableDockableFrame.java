/*
 * Subclasses get the activation hook simply by calling this constructor. The hook looks up the
 * property dialog at each activation rather than keeping a reference to it.
 */
package org.weldavex.client;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;

import javax.swing.Icon;

/**
 * このフレームがアクティブになったとき DlgProperty.setNoSelectObj(false)
 * を呼び出すために DockableFrame のサブクラス抽象クラス.
 */
public abstract class ActivatableDockableFrame extends DockableFrame {

    protected ActivatableDockableFrame(String title, Icon icon) {
        super(title, icon);
        addActivationListener();
    }

    private void addActivationListener() {
        addDockableFrameListener(new DockableFrameAdapter() {
            public void dockableFrameActivated(DockableFrameEvent e) {
                DlgProperty dlg = InohApp.getApp().getMainFrame()
                        .getDlgProperty();
                // The main frame may have no property dialog; then activation does nothing.
                if (dlg != null) {
                    dlg.setNoSelectObj(false);
                }
            }
        });
    }
}
