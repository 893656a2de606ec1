/*
 * Abstract action that opens the application's user manual in the browser, in Japanese or English
 * according to the flag given by the subclass. The manual base is the configured one when set,
 * otherwise it is derived from where InohApp.class was loaded.
 */
package org.weldavex.client.action;

import java.io.IOException;

import javax.swing.Icon;

import org.weldavex.client.BrowserLauncher;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohUtil;

/**
 * User's manual.
 */
public abstract class LinkAction extends InohAction {
    protected boolean japanese;

    /**
     * Constructor.
     *
     * @param japanese True for Japanese pages, false otherwise.
     */
    protected LinkAction(String s, Icon icon, boolean japanese) {
        super(s, icon);
        this.japanese = japanese;
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean perform() {
        // Determine manual URL
        String manURL = resolveManualUrl();
        if (manURL == null)
            return false;

        try {
            BrowserLauncher.openURL(manURL);
        }
        catch (IOException e) {
            // A launch failure is shown as a warning and reported as false.
            InohUtil.warningMessage(e.toString());
            return false;
        }

        return true;
    }

    private String resolveManualUrl() {
        String manBase = InohApp.getApp().getManBase();
        if (! InohUtil.isEmpty(manBase)) {
            return buildManualUrl(manBase);
        }

        // Derives the base from the class location:
        // jar:file:/app/lib/InohApp.jar!/org/weldavex/client/InohApp.class loses its jar: prefix,
        // and the text before lib/InohApp.jar! plus doc/ gives file:/app/doc/.
        String appPath = InohApp.class.getResource("InohApp.class").toString();
        if (InohUtil.isEmpty(appPath)) {
            InohUtil.errorMessage("Failed to get user's manual.");
            return null;
        }
        if (appPath.startsWith("jar:")) {
            appPath = appPath.substring("jar:".length(), appPath.length());
        }
        int pos = appPath.lastIndexOf("lib/InohApp.jar!");
        if (pos == -1) {
            // Fallback for an unpacked class directory:
            // "file:/app/classes/org/weldavex/client/InohApp.class" also gives "file:/app/doc/".
            pos = appPath.lastIndexOf("classes/org/weldavex/client/InohApp.class");
            if (pos == -1) {
                InohUtil.errorMessage("Failed to get user's manual.");
                return null;
            }
        }
        manBase = appPath.substring(0, pos) + "doc/";

        return buildManualUrl(manBase);
    }

    private String buildManualUrl(String manBase) {
        // Adds a missing trailing slash, so file:/app/doc becomes
        // file:/app/doc/inoh-client-user_en.html for English.
        if (! manBase.endsWith("/"))
            manBase += "/";
        String manURL = manBase + "inoh-client-user_";
        manURL += (japanese) ? "ja" : "en";
        manURL += ".html";

        return manURL;
    }
}
