package org.weldavex.client;

/**
 * Adds nothing to GraphViewController; it only passes the view on.
 */
public class ContentInfo extends GraphViewController {

    public ContentInfo(EditorView view) {
        super(view);
    }

    /**
     * The document shown; ReducedModeAction marks it up to date once the reduced graph is rebuilt.
     */
    public DocumentHolder getDocument() {
        return canvas.getDocumentModel();
    }
}
