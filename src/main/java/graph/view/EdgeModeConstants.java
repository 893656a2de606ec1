/*
 * Four integer mode constants, numbered 0 to 3, shared through an interface.
 */
package graph.view;

/**
 * Mode constants.
 */
public interface EdgeModeConstants {
  public static final int MODE_DEFAULT = 0;
  public static final int MODE_SELECT = 1;
  public static final int MODE_ADD = 2;
  public static final int MODE_REMOVE = 3;
}
