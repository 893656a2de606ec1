package app.layout2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import y.slotmap.BendCursor;
import app.graph.util.Log;

/**
 *  Builds the Graphics MenuItems and Menus from a MenuNode
 *  hierarchy
 */
public class MenuBuilder implements ActionListener {

  private MenuNode menuNode;
  private ModuleHandler moduleHandler;
  private static final int LOG_LEVEL = 5;

  private JMenu menu;

  /**
   * Constructor for MenuBuilder
   * @param menuNode the node whose children and items are shown
   * @param moduleHandler executes the module chosen from the menu
   */
  public MenuBuilder(MenuNode menuNode, ModuleHandler moduleHandler) {
    this.menuNode = menuNode;
    this.moduleHandler = moduleHandler;
  }

  /**
   * Adds the sub menus and items of the menu node to the given menu.
   * @param menu the menu to fill
   */
  public void populateMenu(JMenu menu) {
    Log.log(LOG_LEVEL, "Create Menu for Package: " + menuNode.getName());

    // create the menu children
    BendCursor bc = menuNode.getChildren();
    while (bc.ok()) {
      menu.add(((MenuNode) bc.current()).createMenu(moduleHandler));
      bc.next();
    }

    // create the menu items
    bc = menuNode.getItems();
    while (bc.ok()) {
      String item = (String) bc.current();
      Log.log(LOG_LEVEL, "Add item: " + item);
      // The item text is also the action command, which actionPerformed uses to look up the
      // module.
      JMenuItem menuItem = new JMenuItem(item);
      menuItem.addActionListener(this);
      menu.add(menuItem);
      bc.next();
    }
  }

  /**
   * Creates a menu named after the menu node and fills it.
   * @return JMenu
   */
  public JMenu createMenu() {
    menu = new JMenu(menuNode.getName());
    populateMenu(menu);
    return menu;
  }

  /**
   *  Implementation of ActionListener
   * @param e the event of the chosen menu item
   */
  public void actionPerformed(ActionEvent e) {
    String actionCommand = e.getActionCommand();
    // The lookup is by the menu item's text; a text with no module only prints an error.
    y.b.f module = menuNode.findModule(actionCommand);
    if (module != null) {
      moduleHandler.execute(module);
    }
    else {
      System.err.println("Cannot execute module: " + actionCommand);
    }
  }

}
