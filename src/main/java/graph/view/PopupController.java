package graph.view;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import y.slotmap.Edge;
import y.slotmap.Node;

/**
 * Base class for context menus whose contents depend on the item under the cursor.
 */
public
abstract class PopupController
    extends
        InteractiveMouseHandler
{
  private PopupMenuListener bw;
  private boolean          bx = true;
  private boolean          bz = false;
  private Runnable         by = null;

  public
  PopupController ()
      {
      }


  public
  PopupController (
       final
       ViewContext   context
       )
      {
      super (context);
      }


  //- implementation -- Mouse Handler -- Press
  /**
	 * Shows a popup menu when the popup trigger or the right mouse button is pressed.
	 * The menu is created for the node, bend, edge label or edge under the cursor,
	 * checked in this order, or for the canvas if none of them is hit.
	 */
  public
  void mousePressed (
       final
       MouseEvent   event
       )
      {
      // Marks the button as held, so a deferred finish queued when a menu closes waits until the
      // release.
      bz = true;
      if ((event.isPopupTrigger ()) || (SwingUtilities.isRightMouseButton (event)))
          showPopup (this.toWorldX (event.getX()),
             this.toWorldY (event.getY()));
      }

  /**
   * Finishes here only when a menu already closed while the button was still held and left its
   * deferred finish pending.
   */
  public
  void mouseReleased (
       final
       MouseEvent   event
       )
      {
      bz = false;
      if (by != null)
        finish();
      }

  void showPopup (double x, double y)
      {
      final Graph2D   view    = this.getModel();

			// a fresh listener per popup; it finishes the handler once the menu has closed
			final PopupMenuListener popupListener =	new PopupMenuListener()
				{
					public void
					popupMenuCanceled (
						 PopupMenuEvent event
					)
					{
					}

					// Clears any deferred finish still pending from an earlier menu, so it cannot
					// end the handler while this menu is open.
					public void
					popupMenuWillBecomeVisible (
						 PopupMenuEvent event
					)
					{
                      by = null;
					}

					public void
					popupMenuWillBecomeInvisible (
						 PopupMenuEvent event
					)
					{
                      ((JPopupMenu)event.getSource()).removePopupMenuListener(this);
					  // The task runs only if it is still the pending one and the button is up;
					  // otherwise mouseReleased or a newer popup takes over.
					  PopupController.this.by = new Runnable() {
                                         public void run()
                                          {
                                            if ((PopupController.this.by == this) && 
                                                (! PopupController.this.bz)) {
                                              PopupController.this.by = null;
                                              PopupController.this.finish();
                                            }
                                          }
                                        };
					// Deferred to a later event, so the event that closed the menu is handled
					// before the handler finishes.
					SwingUtilities.invokeLater(by);
                                }
				};
      final HitInfo info = view.getHitInfo (x, y);
		final Node node    =  info.firstNode();
      // With more than one node selected, a node hit falls through to the bend, label, edge and
      // canvas checks and keeps the multi-selection.
      if (node != null && view.selectedNodes().size() <= 1) {
				final JPopupMenu menu=getNodePopup(node);
          // A null or empty menu is never shown; the handler finishes at once instead.
          if(menu != null && menu.getComponentCount() != 0){
				menu.addPopupMenuListener(popupListener);
				// Replaces the whole selection with the hit item, so actions in the menu apply to
				// it.
				if(bx) {
				view.unselectAll();
				view.setSelected(node, true);
				view.updateViews();				
			}
              showMenu(menu, x, y);
          }
          else this.finish();
		    return;
      }
	final Bend bend=info.firstBend();
	if(bend != null) {
    JPopupMenu menu=getBendPopup(bend);
    if(menu != null && menu.getComponentCount() != 0){
      menu.addPopupMenuListener(popupListener);
      if(bx){
        view.unselectAll();
        bend.setSelected(true);
        view.updateViews();				
      }
      showMenu(menu, x, y);
    }
    else
      this.finish();
		return;
	}
	final EdgeLabel label=info.firstEdgeLabel();
	if (label != null) {
				JPopupMenu menu=getEdgeLabelPopup(label);
          if(menu != null && menu.getComponentCount() != 0){
				menu.addPopupMenuListener(popupListener);
				if(bx){
					view.unselectAll();
					label.getOwner().setSelected(true);
					view.updateViews();				
				}
				showMenu(menu, x, y);
          }
          else
              this.finish();
		return;
	}

	final Edge edge=info.firstEdge();
	// As for nodes, an edge hit with several edges selected falls through to the canvas menus.
	if (edge != null && view.selectedEdges().size() <= 1) {
				JPopupMenu menu=getEdgePopup(edge);
          if(menu != null && menu.getComponentCount() != 0){
				menu.addPopupMenuListener(popupListener);
				if(bx){
					view.unselectAll();
					view.setSelected(edge, true);
					view.updateViews();				
				}
				showMenu(menu, x, y);
          }
          else
              this.finish();
		return;
	}

      JPopupMenu menu;
      // The canvas menu depends on whether anything is selected, and the selection is left as it
      // is.
      if (view.isSelectionEmpty ()) {
          menu=getPaperPopup(x, y);
      } else {
          menu=getSelectionPopup(x, y);
      }
      if(menu != null && menu.getComponentCount() != 0){
        menu.addPopupMenuListener(popupListener);
        showMenu(menu, x, y);
      }
      else this.finish(); 
			}

      void showMenu(final JPopupMenu menu,double x,double y){
          menu.show(view.getCanvasComponent(), view.toViewCoordX(x), view.toViewCoordY(y));
      }

	/** 
	 * Creates a popup menu for the node under the cursor.
	 */
  public
  JPopupMenu getNodePopup(Node node)
      {
      // The defaults return empty menus, which showPopup never shows, so a subclass must override
      // the kinds it wants.
      return new JPopupMenu ();
      }

	/** 
	 * Creates a popup menu for the bend under the cursor.
	 */
	public JPopupMenu getBendPopup(Bend bend)
	{
      return new JPopupMenu ();
	}

	/**
	 * Creates a popup menu for the edge under the cursor.
	 */
	public JPopupMenu getEdgePopup(Edge edge)
	{
      return new JPopupMenu ();
	}

	/**
	 * Creates a popup menu for the canvas if nothing is hit and the view's
	 * selection is empty.
	 */
  public
  JPopupMenu getPaperPopup (double x,double y)
      {
      return new JPopupMenu ();
      }
    
	/**
	 * Creates a popup menu for the canvas if nothing is hit and the view's
	 * selection is not empty.
	 */
  public
  JPopupMenu getSelectionPopup (double x,double y)
      {
      return new JPopupMenu ();
      }


	/**
	 * Creates a popup menu for the edge label under the cursor.
	 */
  public
  JPopupMenu getEdgeLabelPopup (final EdgeLabel edgeLabel)
      {
      return new JPopupMenu ();
      }


	/**
	 * Sets whether the item under the cursor is selected before the popup menu opens.
	 */
  public
  void setSelectSubject (final boolean value)
      {
      // When false, the menu opens for the hit item without changing the current selection.
      this.bx = value;
      }

	/**
	 * Returns whether the item under the cursor is selected before the popup menu opens.
	 * Initially true.
	 */
  public
  boolean isSelectSubject ()
      {
      return this.bx;
      }

}
