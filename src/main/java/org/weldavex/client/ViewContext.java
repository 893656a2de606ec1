/*
 * Adds no behaviour to GraphViewController; it only passes the EditorView to its constructor.
 */
package org.weldavex.client;

public class ViewContext extends GraphViewController {
    public ViewContext(EditorView aView) {
        super(aView);
    }

}
