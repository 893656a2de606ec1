/*
 * Declares a one-method visitor that is handed ViewChangeEvent items through visitItem.
 */
package graph.view;

public interface Visitor
{
    public abstract void visitItem(ViewChangeEvent item);
}
