package app.layout2;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

/**
 * A menu of layout modules: its name, its sub menus, and its items, each the name of a module.
 */
public class MenuNode {
  private final String name;
  private final CandidateList children = new CandidateList();
  private final CandidateList items = new CandidateList();
  /**
   * Keyed by module name, so a second module with the same name replaces the first in this map.
   */
  private final Map modules = new HashMap();

  public MenuNode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void addChild(MenuNode child) {
    children.add(child);
  }

  /**
   * Adds an item for the module, named as the module.
   */
  public void addModule(y.b.f module) {
    items.add(module.getName2());
    modules.put(module.getName2(), module);
  }

  public BendCursor getChildren() {
    return children.cursor();
  }

  public BendCursor getItems() {
    return items.cursor();
  }

  public JMenu createMenu(ModuleHandler moduleHandler) {
    // Builds a new menu on each call.
    return new MenuBuilder(this, moduleHandler).createMenu();
  }

  /**
   * The module of the item with the given name, in this menu or a sub menu, or null.
   */
  public y.b.f findModule(String itemName) {
    y.b.f module = (y.b.f) modules.get(itemName);
    // Depth first in child order, stopping at the first match, so an item in this menu wins over
    // one in a sub menu.
    for (BendCursor bc = children.cursor(); module == null && bc.ok(); bc.next()) {
      module = ((MenuNode) bc.current()).findModule(itemName);
    }
    return module;
  }
}
