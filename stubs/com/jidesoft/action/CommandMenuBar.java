// Stand-in for the commercial toolkit's menu command bar (com.jidesoft.action.CommandMenuBar): a
// command bar holding the frame's menus (in a JMenuBar, so they open and take mnemonics as usual).
package com.jidesoft.action;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public class CommandMenuBar extends CommandBar {

    private JMenuBar menuBar = new JMenuBar();
    private boolean isMenuBar;

    public CommandMenuBar(String title) {
        super(title);
        setLayout(new BorderLayout());
        menuBar.setBorderPainted(false);
        add(menuBar, BorderLayout.CENTER);
    }

    public JMenu add(JMenu menu) {
        return menuBar.add(menu);
    }

    public boolean isMenuBar() { return isMenuBar; }
    public void setMenuBar(boolean b) { isMenuBar = b; }
}
