package app.layout2;

/**
 * Runs the layout modules chosen from the menus that {@link MenuBuilder} builds.
 */
public interface ModuleHandler {
  /**
   * Receives a module registered through MenuNode.addModule.
   */
  public void execute(y.b.f module);
}
