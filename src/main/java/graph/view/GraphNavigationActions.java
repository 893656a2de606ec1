package graph.view;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import app.path.LabelInfo;
import app.path.Point2;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
 * This class provides {@link javax.swing.Action}s for
 * navigating in a graph. These actions can be added to a
 * {@link javax.swing.ActionMap} of standard graph visualization components
 * (e.g. {@link Graph}).
 * This class also provides helper methods to support keyboard navigation
 * depending on which node is currently selected.
 */
public class GraphNavigationActions
{
	/**
	 * Graph component whose selection, viewport and zoom the actions read and change.
	 */
	Graph2DView view;
	/**
	 * Direction codes passed to focusNearest and directionalCost; directionalCost gives an unknown
	 * code a zero unit vector, so every candidate costs NaN and none is chosen.
	 */
	static final byte DIR_LEFT = 0;
	static final byte DIR_RIGHT = 1;
	static final byte DIR_UP = 2;
	static final byte DIR_DOWN = 3;
	/**
	 * One action per key, built once in the constructor; copyActionMap hands out these same
	 * instances.
	 */
	ActionMap actions;

	/**
	 * Unique key for the focus right action.
	 */
	public static final Object FOCUS_RIGHT_KEY = "FOCUS_RIGHT_NODE";

	/**
	 * Unique key for the focus left action.
	 */
	public static final Object FOCUS_LEFT_KEY = "FOCUS_LEFT_NODE";

	/**
	 * Unique key for the focus top action.
	 */
	public static final Object FOCUS_TOP_KEY = "FOCUS_TOP_NODE";

	/**
	 * Unique key for the focus bottom action.
	 */
	public static final Object FOCUS_BOTTOM_KEY = "FOCUS_BOTTOM_NODE";

	/**
	 * Unique key for the {@link #getDeleteAction() delete action}.
	 */
	public static final Object DELETE_KEY = "DELETE_SELECTION";

	/**
	 * Unique key for the {@link #getEditLabelAction() edit label action}.
	 */
	public static final Object EDIT_LABEL_KEY = "EDIT_LABEL";

	/**
	 * Creates a new instance of GraphNavigationActions.
	 * @param view the {@link Graph} for which the actions work.
	 */
	public GraphNavigationActions( Graph2DView view )
	{
		this.view = view;

		actions = new ActionMap();
		actions.put( FOCUS_BOTTOM_KEY, createBottomAction() );
		actions.put( FOCUS_TOP_KEY, createTopAction() );
		actions.put( FOCUS_LEFT_KEY, createLeftAction() );
		actions.put( FOCUS_RIGHT_KEY, createRightAction() );
		actions.put( DELETE_KEY, createDeleteAction() );
		actions.put( EDIT_LABEL_KEY, createEditLabelAction() );
	}

	/**
	 * Returns the action defined for navigating the graph elements to the
	 * left.
	 * @return the action defined for navigating to the left.
	 */
	public Action getLeftAction()
	{
		return actions.get( FOCUS_LEFT_KEY );
	}

	Action createLeftAction()
	{
		// The key's string doubles as the action name.
		return new AbstractAction( FOCUS_LEFT_KEY.toString() )
		{
			public void actionPerformed( ActionEvent e )
			{
				focusNearest( DIR_LEFT );
			}
		};
	}

	/**
	 * Returns the action defined for navigating the graph elements to the
	 * right.
	 * @return the action defined for navigating to the right.
	 */
	public Action getRightAction()
	{
		return actions.get( FOCUS_RIGHT_KEY );
	}

	Action createRightAction()
	{
		return new AbstractAction( FOCUS_RIGHT_KEY.toString() )
		{
			public void actionPerformed( ActionEvent e )
			{
				focusNearest( DIR_RIGHT );
			}
		};
	}

	/**
	 * Returns the action defined for navigating the graph elements upwards.
	 * @return the action defined for navigating upwards.
	 */
	public Action getTopAction()
	{
		return actions.get( FOCUS_TOP_KEY );
	}

	Action createTopAction()
	{
		return new AbstractAction( FOCUS_TOP_KEY.toString() )
		{
			public void actionPerformed( ActionEvent e )
			{
				focusNearest( DIR_UP );
			}
		};
	}

	/**
	 * Returns the action defined for navigating the graph elements downwards.
	 * @return the action defined for navigating downwards.
	 */
	public Action getBottomAction()
	{
		return actions.get( FOCUS_BOTTOM_KEY );
	}

	Action createBottomAction()
	{
		return new AbstractAction( FOCUS_BOTTOM_KEY.toString() )
		{
			public void actionPerformed( ActionEvent e )
			{
				focusNearest( DIR_DOWN );
			}
		};
	}

	/**
	 * Returns the Action defined for deleting the selected graph elements.
	 * The delete Action can also be extracted from the {@link ActionMap}
	 * returned by {@link #copyActionMap()} as follows:
	 * <pre>
	 * Action deleteAction = gnActions.copyActionMap().get( GraphNavigationActions.DELETE_KEY );
	 * </pre>
	 * @return the Action defined for deleting the selected graph elements.
	 */
	public Action getDeleteAction()
	{
		return actions.get( DELETE_KEY );
	}

	Action createDeleteAction()
	{
		return new AbstractAction( DELETE_KEY.toString() )
		{
			public void actionPerformed( ActionEvent e )
			{
				Graph2D graph = view.getGraph2D();
				graph.deleteSelection();
			}
		};
	}

	/**
	 * Returns the Action defined for editing the label of the first selected node
	 * or edge.
	 * @return the Action defined for editing.
	 */
	public Action getEditLabelAction()
	{
		return actions.get( EDIT_LABEL_KEY );
	}

	Action createEditLabelAction()
	{
		return new AbstractAction( EDIT_LABEL_KEY.toString() )
		{
			public void actionPerformed( ActionEvent e )
			{
				final Graph2D graph = view.getGraph2D();
				if( view.isLabelEditing() )
				{
					// Returns at once while label editing is already running, so F2 cannot stack
					// editors.
					return; //do not start label editing if already label editing
				}
				NodeCursor selectedNodes = graph.selectedNodes();
				//try to edit node label first
				final AbstractLabel label;
				// Node selection wins: an edge label is tried only when no node is selected, and
				// only the first label of the first selected element is edited.
				if( selectedNodes.ok() )
				{
					AbstractNodeView nr = graph.getRealizer( selectedNodes.current() );
					label = nr.getFirstLabel();
				}
				else
				{
					//then try edge label
					EdgeCursor selectedEdges = graph.selectedEdges();
					if( selectedEdges.ok() )
					{
						EdgeRealizer er = graph.getRealizer( selectedEdges.current() );
						label = er.getFirstLabel();
					}
					else
					{
						label = null;
						return;
					}
				}
				if( label == null )
				{
					//--fail if there is no label to edit
					return;
				}

				Rectangle visibleRect = view.getVisibleRect();
				// Editing starts only if the label bounds intersect the visible rectangle of the
				// view.
				if( !LabelInfo.intersects( label.getBox(), new LabelInfo( visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height ) ) )
				{
					//--fail if the label is not in the view
					return;
				}

				Point2 labelLoc = label.getLocation();

				PropertyChangeListener editListener = new PropertyChangeListener()
				{
					public void propertyChange( PropertyChangeEvent e )
					{
						// Applies the old text, refreshes the owning node or edge, then applies
						// the new text, so the refresh runs against the old text while the label
						// keeps the new one.
						if( label instanceof Label )
						{
							Node n = ( (Label) label ).getNode();
							label.setText( (String) e.getOldValue() );
							graph.backupRealizers( new NodeList2( n ).nodes() );
							label.setText( (String) e.getNewValue() );
						}
						else if( label instanceof EdgeLabel )
						{
							Edge edge = ( (EdgeLabel) label ).getEdge();
							label.setText( (String) e.getOldValue() );
							graph.backupRealizers( new EdgeList( edge ).edges() );
							label.setText( (String) e.getNewValue() );
						}
					}
				};

				// An optional listener stored on the action under this key is called after the
				// internal edit listener, in that order.
				PropertyChangeListener actionListener = (PropertyChangeListener) getValue( "PROPERTY_CHANGE_LISTENER" );
				PropertyChangeListener listener = null;
				if( actionListener != null )
				{
					ChangeListenerList list = new ChangeListenerList();
					list.add( editListener );
					list.add( actionListener );
					listener = list;
				}
				else
				{
					listener = editListener;
				}

				// Single-line mode is taken from the action value only when it is a Boolean; any
				// other value or none means true.
				Object lineMode = getValue( "SINGLE_LINE_MODE" );
				if( lineMode instanceof Boolean )
				{
					view.startLabelEdit(
							label,
							labelLoc.xCoord,
							labelLoc.yCoord,
							listener,
							(Boolean) lineMode );
				}
				else
				{
					view.startLabelEdit(
							label,
							labelLoc.xCoord,
							labelLoc.yCoord,
							listener,
							true );
				}
			}
		};
	}

	/**
	 * Creates a new {@link ActionMap} that contains the actions defined by this
	 * instance of GraphNavigationActions.
	 * @return {@link ActionMap} with actions for keyboard navigation of a graph.
	 */
	public ActionMap copyActionMap()
	{
		// The new map shares the action instances, so enabling or disabling one affects every map
		// holding it.
		ActionMap map = new ActionMap();
		Object[] keys = actions.keys();
		for( int i = 0; i < keys.length; i++ )
		{
			map.put( keys[i], actions.get( keys[i] ) );
		}
		return map;
	}

	/**
	 * Creates a new {@link InputMap} that maps the standard key bindings used
	 * for graph navigation by this instance of GraphNavigationActions.
	 * @return {@link InputMap} with standard key bindings for focusing with the keyboard.
	 */
	public InputMap getInputMap()
	{
		return buildInputMap( actions );
	}

	/**
	 * Binds a plain key only for the action keys present in the given map: arrows to focus
	 * actions, Delete to delete, F2 to label editing.
	 */
	public InputMap buildInputMap( ActionMap actions )
	{
		Set keySet = new HashSet();
		Object[] keys = actions.keys();
		for( int i = 0; i < keys.length; i++ )
		{
			keySet.add( keys[i] );
		}
		InputMap map = new InputMap();

		if( keySet.contains( FOCUS_LEFT_KEY ) )
		{
			KeyStroke leftKey = KeyStroke.getKeyStroke( KeyEvent.VK_LEFT, 0 );
			map.put( leftKey, FOCUS_LEFT_KEY );
		}
		if( keySet.contains( FOCUS_RIGHT_KEY ) )
		{
			KeyStroke rightKey = KeyStroke.getKeyStroke( KeyEvent.VK_RIGHT, 0 );
			map.put( rightKey, FOCUS_RIGHT_KEY );
		}
		if( keySet.contains( FOCUS_BOTTOM_KEY ) )
		{
			KeyStroke downKey = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 );
			map.put( downKey, FOCUS_BOTTOM_KEY );
		}
		if( keySet.contains( FOCUS_TOP_KEY ) )
		{
			KeyStroke upKey = KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 );
			map.put( upKey, FOCUS_TOP_KEY );
		}
		if( keySet.contains( DELETE_KEY ) )
		{
			KeyStroke deleteKey = KeyStroke.getKeyStroke( KeyEvent.VK_DELETE, 0 );
			map.put( deleteKey, DELETE_KEY );
		}
		if( keySet.contains( EDIT_LABEL_KEY ) )
		{
			KeyStroke editLabelKey = KeyStroke.getKeyStroke( KeyEvent.VK_F2, 0 );
			map.put( editLabelKey, EDIT_LABEL_KEY );
		}
		return map;
	}

	/**
	 * Moves the selection to the node in the given direction with the lowest directional cost,
	 * measured from the first selected node or, if none is selected, from the view point.
	 */
	void focusNearest( byte direction )
	{
		Graph2D graph = getGraph();
		Node current = findSelectedNode();
		double x, y;
		if( current == null )
		{
			Point2D center = view.getViewPoint();
			x = center.getX();
			y = center.getY();
		}
		else
		{
			x = graph.getCenterX( current );
			y = graph.getCenterY( current );
		}

		double minCost = Double.MAX_VALUE;
		Node nearest = null;
		for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
		{
			Node candidate = nc.current();
			double tmpX = graph.getCenterX( candidate );
			double tmpY = graph.getCenterY( candidate );

			double cost = directionalCost( x, y, tmpX, tmpY, direction );

			// The strict less-than keeps the first node found among equal costs; the start node
			// itself is skipped.
			if( cost < minCost && candidate != current )
			{
				minCost = cost;
				nearest = candidate;
			}
		}
		// If nothing qualifies, selection and view stay as they are.
		if( nearest != null )
		{
			graph.unselectAll();
			graph.setSelected( nearest, true );
			// Recenters on the new node while keeping the current zoom.
			view.zoomTo( view.getZoom(),
					new Point2D.Double( graph.getCenterX( nearest ), graph.getCenterY( nearest ) ),
					false );
			view.refresh();
		}
	}

	/**
	 * Returns the distance weighted by the angle to the direction axis, or Double.MAX_VALUE for
	 * angles of 90 degrees or more; that value never passes the strict test in focusNearest.
	 */
	double directionalCost( double x1, double y1, double x2, double y2, byte direction )
	{
		double dx = x2 - x1;
		double dy = y2 - y1;
		double ux = 0;
		double uy = 0;
		switch( direction )
		{
		case DIR_LEFT:
			ux = -1;
			uy = 0;
			break;
		case DIR_RIGHT:
			ux = 1;
			uy = 0;
			break;
		case DIR_UP:
			ux = 0;
			uy = -1;
			break;
		case DIR_DOWN:
			ux = 0;
			uy = 1;
			break;
		}
		// Coinciding centers give 0/0 = NaN; acos(NaN) is NaN, which fails both the angle test and
		// cost < minCost, so such nodes are never picked.
		double cosAngle = ( ux * dx + uy * dy ) / Point2.distance( x1, y1, x2, y2 );
		double angle = Math.acos( cosAngle );
		if( angle >= Math.PI / 2 )
		{
			return Double.MAX_VALUE;
		}
		else
		{
			// The factor is 1 + (4a/pi)^8: at a = 0 it is 1, at 45 degrees 2, at about 80 degrees
			// near 49, so nodes close to the axis are strongly favoured.
			return Point2.distance( x1, y1, x2, y2 ) * ( 1 + Math.pow( 4 * angle / Math.PI, 8 ) );
		}
	}

	/**
	 * Returns the first selected node in cursor order, or null when none is selected.
	 */
	Node findSelectedNode()
	{
		Graph2D graph = getGraph();
		for( NodeCursor nc = graph.nodes(); nc.ok(); nc.next() )
		{
			Node candidate = nc.current();
			if( graph.isSelected( candidate ) )
			{
				return candidate;
			}
		}
		return null;
	}

	Graph2D getGraph()
	{
		return view.getGraph2D();
	}

	/**
	 * Passes each event to every contained listener in insertion order.
	 */
	static class ChangeListenerList extends ArrayList implements PropertyChangeListener
	{
		public void propertyChange( PropertyChangeEvent evt )
		{
			for( int i = 0; i < size(); i++ )
			{
				( (PropertyChangeListener) get( i ) ).propertyChange( evt );
			}
		}
	}
}
