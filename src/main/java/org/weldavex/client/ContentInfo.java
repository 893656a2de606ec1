package org.weldavex.client;

/**
 * Adds nothing to GraphViewController; it only passes the view on.
 */
public class ContentInfo extends GraphViewController {

    public ContentInfo(EditorView view) {
        super(view);
    }
}
