package graph.view;

/**
 * PopupController and other handlers take their view from an implementation of this interface.
 */
public
interface
ViewContext
{


    /**
     * The view that handlers built from this context work on.
     */
    public
    View createViewFactory ();

    /**
     * Registers a handler that is told when the current view changes.
     */
    public
    void addCallback (final Callback handler);

}
