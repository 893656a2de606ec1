package ui.option;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;

import app.graph.util.Log;

/**
 * A GUI factory whose texts come from the resource bundle of an algorithm.
 */
public class ba implements Localizer {
  /**
   * Null until for_ succeeds; until then localize falls back to key text and createHelpAction
   * returns null.
   */
  private ResourceBundle bundle;

  /**
   * Loads the bundle of the given name; throws MissingResourceException when there is none.
   */
  public void for_(String bundleName) {
    bundle = ResourceBundle.getBundle(bundleName);
  }

  public JButton createButton(Action action) {
    return new JButton(action);
  }

  public JButton createNamedButton(String name) {
    JButton b = new JButton(localize(name + ".NAME"));
    b.setActionCommand(name);
    return b;
  }

  /**
   * Keys the bundle lacks give the text after their last dot.
   */
  public String localize(String key) {
    if (key == null) return null;
    if (bundle != null) {
      try {
        return bundle.getString(key);
      } catch (MissingResourceException ex) {
      }
    }
    // Also reached when the bundle lacks the key. "HELP_ACTION.NAME" gives "NAME"; a key with no
    // dot, or only a leading or trailing one, is returned whole.
    int i = key.lastIndexOf('.');
    return i > 0 && i < key.length() - 1 ? key.substring(i + 1) : key;
  }

  /**
   * An action that opens the page the bundle names under the key, or null if it names none.
   */
  public Action createHelpAction(String url) {
    // The argument is a bundle key, not the page itself.
    if (bundle == null || !bundle.containsKey(url)) return null;
    final String page = bundle.getString(url);
    return new AbstractAction(localize("HELP_ACTION.NAME")) {
      public void actionPerformed(ActionEvent e) {
        try {
          Desktop.getDesktop().browse(new URI(page));
        } catch (Exception ex) {
          // Failures are only logged, including platforms without desktop browsing.
          Log.warn("cannot open help page: " + ex);
        }
      }
    };
  }
}
