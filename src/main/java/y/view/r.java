package y.view;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Base class for context menus whose contents depend on the item under the cursor.
 */
public
abstract class r
    extends
        al
{
  private PopupMenuListener bw;
  private boolean          bx = true;
  private boolean          bz = false;
  private Runnable         by = null;

  public
  r ()
      {
      }


  public
  r (
       final
       q   context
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
      bz = true;
      if ((event.isPopupTrigger ()) || (SwingUtilities.isRightMouseButton (event)))
          m (this.for_ (event.getX()),
             this.do__2 (event.getY()));
      }

  public void N ()
      {
		super.N();
      }

  public
  void mouseReleased (
       final
       MouseEvent   event
       )
      {
      bz = false;
      if (by != null)
        N();
      }

  void m (double x, double y)
      {
      final f   view    = this.O();

			// a fresh listener per popup; it finishes the handler once the menu has closed
			final PopupMenuListener popupListener =	new PopupMenuListener()
				{
					public void
					popupMenuCanceled (
						 PopupMenuEvent event
					)
					{
					}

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
					  r.this.by = new Runnable() {
                                         public void run()
                                          {
                                            if ((r.this.by == this) && 
                                                (! r.this.bz)) {
                                              r.this.by = null;
                                              r.this.N();
                                            }
                                          }
                                        };
					SwingUtilities.invokeLater(by);
                                }
				};
      final bu info = view.do__6 (x, y);
		final y.a.x node    =  info.do_();
      if (node != null && view.aB().new_() <= 1) {
				final JPopupMenu menu=new__3(node);
          if(menu != null && menu.getComponentCount() != 0){
				menu.addPopupMenuListener(popupListener);
				if(bx) {
				view.am();
				view.a(node, true);
				view.aA();				
			}
              if_(menu, x, y);
          }
          else this.N();
		    return;
      }
	final o bend=info.a();
	if(bend != null) {
    JPopupMenu menu=if__9(bend);
    if(menu != null && menu.getComponentCount() != 0){
      menu.addPopupMenuListener(popupListener);
      if(bx){
        view.am();
        bend.a(true);
        view.aA();				
      }
      if_(menu, x, y);
    }
    else
      this.N();
		return;
	}
	final ao label=info.e();
	if (label != null) {
				JPopupMenu menu=if__11(label);
          if(menu != null && menu.getComponentCount() != 0){
				menu.addPopupMenuListener(popupListener);
				if(bx){
					view.am();
					label.W().if__10(true);
					view.aA();				
				}
				if_(menu, x, y);
          }
          else
              this.N();
		return;
	}

	final y.a.i edge=info.for_();
	if (edge != null && view.av().new_() <= 1) {
				JPopupMenu menu=if__10(edge);
          if(menu != null && menu.getComponentCount() != 0){
				menu.addPopupMenuListener(popupListener);
				if(bx){
					view.am();
					view.if__14(edge, true);
					view.aA();				
				}
				if_(menu, x, y);
          }
          else
              this.N();
		return;
	}

      JPopupMenu menu;
      if (view.ap ()) {
          menu=k(x, y);
      } else {
          menu=l(x, y);
      }
      if(menu != null && menu.getComponentCount() != 0){
        menu.addPopupMenuListener(popupListener);
        if_(menu, x, y);
      }
      else this.N(); 
			}

      void if_(final JPopupMenu menu,double x,double y){
          aQ.a(menu, x, y);
      }

	/** 
	 * Creates a popup menu for the node under the cursor.
	 */
  public
  JPopupMenu new__3(y.a.x node)
      {
      return new JPopupMenu ();
      }

	/** 
	 * Creates a popup menu for the bend under the cursor.
	 */
	public JPopupMenu if__9(o bend)
	{
      return new JPopupMenu ();
	}

	/**
	 * Creates a popup menu for the edge under the cursor.
	 */
	public JPopupMenu if__10(y.a.i edge)
	{
      return new JPopupMenu ();
	}

	/**
	 * Creates a popup menu for the canvas if nothing is hit and the view's
	 * {@code ap()} holds.
	 */
  public
  JPopupMenu k (double x,double y)
      {
      return new JPopupMenu ();
      }
    
	/**
	 * Creates a popup menu for the canvas if nothing is hit and the view's
	 * {@code ap()} does not hold.
	 */
  public
  JPopupMenu l (double x,double y)
      {
      return new JPopupMenu ();
      }


	/**
	 * Creates a popup menu for the edge label under the cursor.
	 */
  public
  JPopupMenu if__11 (final ao edgeLabel)
      {
      return new JPopupMenu ();
      }


	/**
	 * Sets whether the item under the cursor is selected before the popup menu opens.
	 */
  public
  void goto__2 (final boolean value)
      {
      this.bx = value;
      }

	/**
	 * Returns whether the item under the cursor is selected before the popup menu opens.
	 * Initially true.
	 */
  public
  boolean T ()
      {
      return this.bx;
      }

}
