/*
 * Converts between flat Properties keys and nested maps. getMap gathers the keys under "name."
 * into a map, splitting once more at the first dot into a submap for each section; setMap walks a
 * map recursively and writes dotted keys.
 */
package ui.option;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps option maps in a Properties object; a value of section s of handler h is stored under the
 * key "h.s.label", a value of the root section under "h.label".
 */
public class PropertiesIOHandler implements MapHolder {
  private final Properties properties;

  public PropertiesIOHandler(Properties properties) {
    this.properties = properties;
  }

  public Map getMap(String name) {
    String prefix = name + ".";
    // m stays null when no key has the prefix, so an unknown handler reads as null, not as an
    // empty map.
    Map m = null;
    for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      if (!key.startsWith(prefix)) continue;
      if (m == null) m = new HashMap();
      String rest = key.substring(prefix.length());
      int dot = rest.indexOf('.');
      // For name "h", the key "h.a" lands as {a}, and "h.s.t.a" as {s={t.a}}, because only the
      // first dot after the prefix splits.
      if (dot < 0) {
        m.put(rest, properties.getProperty(key));
      } else {
        String section = rest.substring(0, dot);
        Object sm = m.get(section);
        if (!(sm instanceof Map)) {
          sm = new HashMap();
          m.put(section, sm);
        }
        ((Map) sm).put(rest.substring(dot + 1), properties.getProperty(key));
      }
    }
    return m;
  }

  public void setMap(String name, Map map) {
    for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
      Map.Entry e = (Map.Entry) it.next();
      String key = name + "." + e.getKey();
      if (e.getValue() instanceof Map) {
        setMap(key, (Map) e.getValue());
      } else if (e.getValue() != null) {
        properties.setProperty(key, e.getValue().toString());
      } else {
        // A null value deletes the stored key.
        properties.remove(key);
      }
    }
  }
}
