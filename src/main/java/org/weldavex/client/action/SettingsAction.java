/*
 * Shows the settings dialog and saves what it returns. perform fills a new SettingsDialog from the
 * application's current values: server URI, pathway depth, author, mail, font, organism and the
 * similarity.* properties. It then shows the dialog. On any result but OK it returns false and
 * changes nothing. On OK it writes each value back, re-applies the font to every open document
 * only if name, size or style changed, and calls storeProps. Two helpers normalise the stored font
 * name and size before a Font is built.
 */
package org.weldavex.client.action;

import com.jidesoft.document.DocumentComponent;
import com.jidesoft.document.DocumentPane;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.SettingsDialog;

public class SettingsAction extends InohAction {

    public SettingsAction() {
        super("Settings...", InohApp.getApp().getIcon("ToolSetting"));
        putValue(SHORT_DESCRIPTION, "Settings");
        mnemonicKey = new Integer(KeyEvent.VK_S);
        putValue(ACTION_COMMAND_KEY, "ToolSetting");
    }

    public boolean isApplicable() {
        return true;
    }

    public boolean perform() {
        InohApp app = InohApp.getApp();
        InohFrame mainFrame = app.getMainFrame();
        SettingsDialog settingsDialog = new SettingsDialog(mainFrame);
        settingsDialog.setServerUri(app.getServerURI());
        settingsDialog.setPathwayDepth(app.getPathwayDepth());
        settingsDialog.setAuthor(app.getAuthor());
        settingsDialog.setAuthorMail(app.getAuthorMailAdd());
        // The stored name and size are normalised first, so the dialog's initial Font gets a
        // non-empty name and a size in 1..72.
        String oldFontName = fontNameOrDefault(app.getFontName());
        int oldFontSize = parseFontSize(app.getFontSize());
        int oldFontStyle = app.getFontStyleByInt();
        Font f = new Font(oldFontName, oldFontStyle, oldFontSize);
        settingsDialog.setFont(f);

        settingsDialog.setOrganism(app.getOrganism());
        settingsDialog.setBaseUri(app.getProp(
            "similarity.server-base-uri", "http://server.example/similarity/"));
        settingsDialog.setSubmitPath(app.getProp(
            "similarity.submit-path", "inoh_submit.php"));
        settingsDialog.setMailAddress(app.getProp("similarity.mail-addr"));
        settingsDialog.setNoExecution(app.getPropByBool("similarity.noexec", false));


        settingsDialog.setVisible(true);

        // Cancel, close or any other non-OK result returns here before any setter runs.
        if (settingsDialog.getResult() != JOptionPane.OK_OPTION) {
            return false;
        }
        app.setServerURI(settingsDialog.getServerUri());
        app.setPathwayDepth(settingsDialog.getPathwayDepth());
        app.setAuthor(settingsDialog.getAuthor());
        app.setAuthorMailAdd(settingsDialog.getAuthorMail());
        Font newFont = settingsDialog.getFont();
        // The new name goes through the same default as the old one, so an empty name compares as
        // DialogInput on both sides.
        String newFontName = fontNameOrDefault(newFont.getName());
        int newFontSize = newFont.getSize();
        int newFontStyle = newFont.getStyle();
        app.setFontName(newFontName);
        app.setFontSize(String.valueOf(newFontSize));
        app.setFontStyle(String.valueOf(newFontStyle));
        // The new font is compared against the normalised old values. For example, an unparsable
        // stored size becomes 12, and a new size of 12 then counts as unchanged, so open documents
        // are not relabelled.
        if (!oldFontName.equals(newFontName)
        || (oldFontSize != newFontSize)
        || (oldFontStyle != newFontStyle)) {
            applyFontToOpenDocs(new Font(newFontName, newFontStyle, newFontSize));
        }

         app.setOrganism(settingsDialog.getOrganism());
         app.setProp("similarity.server-base-uri", settingsDialog.getBaseUri());
         app.setProp("similarity.submit-path", settingsDialog.getSubmitPath());
         app.setProp("similarity.mail-addr", settingsDialog.getMailAddress());
         app.setPropByBool("similarity.noexec", settingsDialog.isNoExecution());
         // storeProps is called once, after every value above has been set.
         app.storeProps();

        return true;
    }
    /**
     * Returns DialogInput when InohUtil.isEmpty judges the name empty; otherwise the name is
     * returned unchanged.
     */
    private String fontNameOrDefault(String fontName) {
        if (InohUtil.isEmpty(fontName)) {
            fontName = "DialogInput";
        }
        return fontName;
    }
    /**
     * Accepts only whole numbers from 1 to 72 inclusive. Empty, non-numeric or out-of-range input
     * falls back to 12; for example "14" gives 14, while "80" or "abc" give 12.
     */
    private int parseFontSize(String value) {
        if (!InohUtil.isEmpty(value)) {
            try {
                int newFontSize = Integer.parseInt(value);
                if ((1 <= newFontSize) && (newFontSize <= 72)) {
                    return newFontSize;
                }
            } catch (NumberFormatException ne) {
            }
        }
        return 12;
    }

    /**
     * For each document in the pane, sets the label font in the editor's current graph and
     * re-breaks labels recursively through the hierarchy manager. Paste positions are reset once
     * at the end, and only when at least one document exists.
     */
    private void applyFontToOpenDocs(Font newFont) {
        InohFrame mainFrame = InohApp.getApp().getMainFrame();
        DocumentPane documentPane = mainFrame.getDocumentPane();
        int n = documentPane.getDocumentCount();
        for (int ii = 0; ii < n; ii ++) {
            DocumentComponent docComp = documentPane.getDocumentAt(ii);
            // The cast is unchecked, so every document in the pane must hold an EditorView.
            EditorView editorView = (EditorView)docComp.getComponent();
            graph.view.hierarchy.HierarchyManager hm = editorView.getHierarchyManager();
            graph.view.Graph2D graph2D = editorView.getCurrentNode().getGraph2D();

            GraphUtil.changeLabelFont(graph2D, hm, newFont);
            GraphUtil.lineBreakLabelRecursive(graph2D, hm);
        }
        if (n > 0) {
            mainFrame.resetAllPastePosition();
        }
    }
}
