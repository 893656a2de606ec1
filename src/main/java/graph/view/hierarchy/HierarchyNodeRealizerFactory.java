package graph.view.hierarchy;

import java.awt.Color;
import java.util.Iterator;

import y.slotmap.ChangeListener2;
import y.slotmap.Graph2;
import y.slotmap.Node;
import graph.view.AbstractNodeView;
import graph.view.CompositeNode;
import graph.view.DefaultRealizerFactory;
import graph.view.Graph2D;
import graph.view.EditStateListener;
import graph.view.Visitor;

/**
 * A graph factory whose nodes use a delegating realizer that holds copies
 * of two default realizers.
 */
public class HierarchyNodeRealizerFactory extends DefaultRealizerFactory
{
    
    /**
     * Incremented only after createRealizer() has finished building its result.
     */
    private int createdCount = 0;
	private AbstractNodeView normalRealizer;
	private AbstractNodeView selectedRealizer;
	private boolean sharedRealizers = false;
    
	/**
	 * Creates a factory and sets up its two default realizers.
	 */
    public HierarchyNodeRealizerFactory( )
    {
 		// Both defaults must exist before createRealizer() runs, because it copies each of them.
 		initRealizers( );
   
 	}
    
    /**
     * The view from the superclass is then configured from the source before it is returned.
     */
    public Graph2 createGraph(Object source)
    {
        // The superclass must return a Graph2D here, or the cast throws ClassCastException.
        Graph2D view = (Graph2D)super.createGraph(source);
        configure(view, source);
        return view;
    }
	
	protected void configure(Graph2D graph, Object style)
	{
		// A null source, or one of another type, leaves the new view unconfigured.
		if ((style) instanceof Graph2)
		{
            Iterator iter = ((Graph2)style).getGraphListeners();
            while (iter.hasNext())
            {
                // The new graph notifies the same listener objects as the source graph.
                graph.addGraphListener((ChangeListener2)iter.next());
            }
		}
		
		// A source that is a Graph2D is also a Graph2, so it goes through both steps.
		if ((style) instanceof Graph2D)
		{
			Graph2D view = (Graph2D)style;
			
			Iterator iter = view.graph2DListeners();
			while (iter.hasNext())
				graph.addGraph2DListener((Visitor)iter.next());
				
			iter = view.editStateListeners();
			while (iter.hasNext())
				graph.addEditStateListener((EditStateListener)iter.next());
				
			// Both defaults come from the source view, not from this factory's own two realizers.
			graph.setDefaultNodeRealizer(view.getDefaultNodeRealizer());
			graph.setDefaultEdgeRealizer(view.getDefaultEdgeRealizer());
		}
	}
    
    /**
     * Every node gets a realizer from createRealizer(), so userData decides which default is active on it.
     */
    public Node createNode(Graph2 pred, Object userData)
    {
        AbstractNodeView real = createRealizer(userData);
        // The realizer is built before this cast, so a pred that is not a Graph2D fails only after
        // createdCount was incremented.
        Graph2D graph = (Graph2D)pred;
    	return graph.createNode(real);
    }
 
    /**
     * Creates a delegating realizer holding copies of both default
     * realizers; the second one is active when a parameter is given.
     */ 
    public AbstractNodeView createRealizer(Object param)
    {
		Object o = null;
		
		CompositeNode delegate = new AutoBoundsDelegateView( );
		
		// Both defaults must be non-null here. copy() runs for every node, so the stored defaults
		// themselves never become children.
		AbstractNodeView normal = getNormalRealizer( ).copy( );
		delegate.addChild(normal); 

		AbstractNodeView selected = getSelectedRealizer( ).copy( );
		delegate.addChild(selected);

		// A null parameter activates the normal realizer; any non-null value activates the
		// selected one.
		delegate.setSelectedChild(param == null ? normal : selected);

		
		// should we share the realizers?
		AbstractNodeView result;
		
		// By default the active child is returned, not the delegate that was just built.
		if (sharedRealizers)
			result = delegate;
		else 
		{
			result = delegate.getSelectedChild( );
		}
		
        createdCount++;
        
        return result;
    }
    
    
    /**
     * Sets up the two default realizers.
     */	
	void initRealizers( )
	{
		GroupNodeRealizer normal = new GroupNodeRealizer( );
		
		normal.setSize(100.0, 60.0);
		normal.setFillColor( new Color(248, 236, 201));
		// The two defaults match in size, color and shape; only the closed state differs
		// (false here, true below).
		normal.setShapeType((byte)6);
		normal.setGroupClosed(false);
		
		
		normalRealizer = normal;
		
		GroupNodeRealizer selected = new GroupNodeRealizer( );
		
		selected.setSize(100.0, 60.0);
		selected.setFillColor(new Color(248, 236, 201));
		selected.setShapeType((byte)6);
		selected.setGroupClosed(true);
		
		selectedRealizer = selected;
	}
    
	/**
	 * Only realizers created afterwards use the new value.
	 */
	public void setNormalRealizer( AbstractNodeView realizer)
	{
		normalRealizer = realizer;
	}
	
	public void setSelectedRealizer( AbstractNodeView realizer)
	{
		selectedRealizer = realizer;
	}
	
	public AbstractNodeView getNormalRealizer( )
	{
		return normalRealizer;
	}
	
	public AbstractNodeView getSelectedRealizer( )
	{
		return selectedRealizer;
	}
	
	/**
	 * If set to <code>true</code>, the factory returns the delegating
	 * realizer itself instead of a copy of it.
	 */
	public void setSharedRealizers( boolean flag)
	{
		sharedRealizers = flag;
	}
	
	/**
	 * Returns whether the factory returns the delegating realizer itself
	 * instead of a copy of it.
	 */
	public boolean isSharedRealizers( )
	{
		return sharedRealizers;
	}
	
}
