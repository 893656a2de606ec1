/*
 * Declares a one-method callback, visitEdge, that receives a View.
 */
package graph.view;

public interface Callback
{
    public void visitEdge(View e);
}
