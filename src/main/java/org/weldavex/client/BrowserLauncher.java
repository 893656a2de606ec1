/*
 * Hands a URL string to the desktop's browse action and reports both an unsupported desktop and a
 * malformed URL as an IOException, so callers handle one failure type.
 */
package org.weldavex.client;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL in the system's web browser.
 */
public class BrowserLauncher {

    public static void openURL(String url) throws IOException {
        // The support checks come first because getDesktop and browse are not usable on a system
        // without them.
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            throw new IOException("No web browser can be started on this system.");
        }
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (URISyntaxException e) {
            throw new IOException("Invalid URL: " + url);
        }
    }
}
