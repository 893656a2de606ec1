package ui.option;

import java.util.Map;

/**
 * Stores option values as maps, one for each option handler name.
 */
public interface MapHolder {
  /**
   * Returns the map stored under the name, or null.
   */
  public Map getMap(String name);

  /**
   * Stores the map under the handler's name, for getMap to read back.
   */
  public void setMap(String name, Map map);
}
