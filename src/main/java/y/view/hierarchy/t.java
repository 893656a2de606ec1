package y.view.hierarchy;

import java.awt.Color;
import java.util.Iterator;

import y.a.x;
import y.a.z;
import graph.view.a5;
import graph.view.ax;
import graph.view.bb;
import graph.view.v;

/**
 * A graph factory whose nodes use a delegating realizer that holds copies
 * of two default realizers.
 */
public class t extends y.view.h
{
    
    private int if_ = 0;
	private a5 a;
	private a5 for_;
	private boolean do_ = false;
    
	/**
	 * Creates a factory and sets up its two default realizers.
	 */
    public t( )
    {
 		// Both defaults must exist before if_() runs, because it calls int_() on each of them.
 		a( );
   
 	}
    
    /**
     * The view from the superclass is then configured from the source before it is returned.
     */
    public y.a.d a(Object source)
    {
        y.view.f view = (y.view.f)super.a(source);
        a(view, source);
        return view;
    }
	
	protected void a(y.view.f graph, Object style)
	{
		if ((style) instanceof y.a.d)
		{
            Iterator iter = ((y.a.d)style).K();
            while (iter.hasNext())
            {
                graph.a((z)iter.next());
            }
		}
		
		// A source that is a y.view.f is also a y.a.d, so it goes through both steps.
		if ((style) instanceof y.view.f)
		{
			y.view.f view = (y.view.f)style;
			
			Iterator iter = view.ay();
			while (iter.hasNext())
				graph.if__18((v)iter.next());
				
			iter = view.aC();
			while (iter.hasNext())
				graph.a((bb)iter.next());
				
			graph.a(view.ar());
			graph.a(view.aw());
		}
	}
    
    /**
     * Every node gets a realizer from if_(), so userData decides which default is active on it.
     */
    public x a(y.a.d pred, Object userData)
    {
        a5 real = if_(userData);
        y.view.f graph = (y.view.f)pred;
    	return graph.if__12(real);
    }
 
    /**
     * Creates a delegating realizer holding copies of both default
     * realizers; the second one is active when a parameter is given.
     */ 
    public a5 if_(Object param)
    {
		Object o = null;
		
		ax delegate = new c( );
		
		a5 normal = if__3( ).int_( );
		delegate.for__7(normal); 

		a5 selected = for_( ).int_( );
		delegate.for__7(selected);

		// A null parameter activates the normal realizer; any non-null value activates the
		// selected one.
		delegate.do__9(param == null ? normal : selected);

		
		// should we share the realizers?
		a5 result;
		
		// By default a copy made by C() is returned, not the delegate that was just built.
		if (do_)
			result = delegate;
		else 
		{
			result = delegate.C( );
		}
		
        if_++;
        
        return result;
    }
    
    
    /**
     * Sets up the two default realizers.
     */	
	void a( )
	{
		i normal = new i( );
		
		normal.if__2(100.0, 60.0);
		normal.if__3( new Color(248, 236, 201));
		// The two defaults match in size, color and the byte setting; only the for__7 flag differs
		// (false here, true below).
		normal.for__6((byte)6);
		normal.for__7(false);
		
		
		a = normal;
		
		i selected = new i( );
		
		selected.if__2(100.0, 60.0);
		selected.if__3(new Color(248, 236, 201));
		selected.for__6((byte)6);
		selected.for__7(true);
		
		for_ = selected;
	}
    
	public void if__2( a5 realizer)
	{
		a = realizer;
	}
	
	public void a( a5 realizer)
	{
		for_ = realizer;
	}
	
	public a5 if__3( )
	{
		return a;
	}
	
	public a5 for_( )
	{
		return for_;
	}
	
	/**
	 * If set to <code>true</code>, the factory returns the delegating
	 * realizer itself instead of a copy of it.
	 */
	public void a( boolean flag)
	{
		do_ = flag;
	}
	
	/**
	 * Returns whether the factory returns the delegating realizer itself
	 * instead of a copy of it.
	 */
	public boolean do_( )
	{
		return do_;
	}
	
}
