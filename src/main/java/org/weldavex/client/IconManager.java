package org.weldavex.client;

import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;

/**
 * Serves the application's icons by name from the images/icons folder next to this class
 * (images/icons/&lt;name&gt;.gif). An icon that is not there is null.
 */
public class IconManager {

    private static final String ICON_FOLDER = "images/icons/";

    private HashMap icons = new HashMap();

    /**
     * Loads the application icon; false when the icon set is missing.
     */
    public boolean init() {
        return getIcon("Inoh") != null;
    }

    public ImageIcon getIcon(String name) {
        // A missing icon is cached as null too, so the resource is looked up once per name.
        // containsKey, not get, tells a cached miss from a name not yet tried.
        if (!icons.containsKey(name)) {
            URL url = getClass().getResource(ICON_FOLDER + name + ".gif");
            icons.put(name, url == null ? null : new ImageIcon(url));
        }
        return (ImageIcon) icons.get(name);
    }
}
