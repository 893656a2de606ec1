package y.view.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import y.slotmap.NodeList2;
import y.slotmap.Node;

/**
 * A tree model implementation that uses the hierarchy information supplied
 * by a hierarchy manager.
 */
public class r implements TreeModel
{
	
        ArrayList do_ = new ArrayList( );
		y.view.hierarchy.a_2 if_;
        HashMap byte_ = new HashMap( );
        HashMap int_ = new HashMap( );
        Comparator char_;
		Set a = new HashSet( );
		
		// event types of queued events: removed, inserted, changed, structure changed
		private static final byte for_ = 0;
		private static final byte case_ = 1;
		private static final byte try_ = 2;
		private static final byte new_ = 3;
		
	/**
	 * Creates a new model for the specified hierarchy manager.
	 * @param manager The hierarchy manager.
	 */
    public r( y.view.hierarchy.a_2 manager)
    {
        this.if_ = manager;
        manager.a( new a_2( ) );
    }
    
	/**
	 * Setter for the comparator used to order nodes under the same parent.
	 */
    public void a( Comparator comparator)
    {
        this.char_ = comparator;
    }
    
	/**
	 * Returns the comparator used to order nodes under the same parent.
	 */
    public Comparator for_( )
    {
        return char_;
    }
    
    private boolean int_( )
    {
        return char_ != null;
    }
    
    private Object a(Object key)
    {
        Object o = int_.get(key);
        
        if (o == null)
        {
			x node = (x)key;
			
			// the tree parent of the node; top level nodes hang below the root
            o = if_.a(node);
            
            if (o == null)
                o = if_.do__3();
                
            int_.put(node, o);
        }        
        return o;
    }
    
    public void addTreeModelListener( TreeModelListener listener)
    {
        do_.add(listener);
    }
    
    public Object getChild( Object parent, int index)
    {
        ArrayList children = int__2(parent);
        return children.get(index);
    }
    
    public int getChildCount( Object parent)
    {  
        ArrayList children = int__2( parent);
        return children.size( );
    }
    
    public int getIndexOfChild( Object parent, Object child)
    {
        ArrayList children = int__2(parent);
        return children.indexOf(child);
    }
    
    public Object getRoot( )
    {
        return if_.do__3();
    }
    
    public boolean isLeaf( Object n)
    {
		if (n instanceof x)
		{
	        x node = (x)n;
            
            if (node.byte_() == null)
                return true;
            
            if (if_.d(node))
                return false;
            
			if (if_.if__6(node))
                return false;
            
            return true;
        }
        return false;
    }
    
    public void removeTreeModelListener( TreeModelListener listener)
    {
        do_.remove(listener);
    }
    
    public void valueForPathChanged( TreePath path, Object value)
    {
        Object last = path.getLastPathComponent( );
        if (last instanceof x)
        {
			x node = (x)last;
			
			if (node.byte_() instanceof y.view.f)
			{
				y.view.f graph = (y.view.f)node.byte_();
				
				graph.a(node, value.toString( ));
				graph.aA( );
				
				// refresh the graphs that contain the ancestor nodes as well
				y.view.hierarchy.a_2 hm = y.view.hierarchy.a_2.int_(graph);

				if (hm != null)
				{
					x root = hm.try__3(graph);
					while (root != null)
					{
						y.view.f view = (y.view.f)root.byte_();
						view.aA( );
						root = hm.try__3(root.byte_());
					}
				}
			}
        }
    }
    
    private int if_(Object node)
    {
        ArrayList children = int__2(a(node));
        return children.indexOf(node);
    }
    
    
    private int do_(Object node)
    {
        ArrayList children = int__2(a(node));    
        
        if (int_( ))
        {
            int index = Collections.binarySearch(children, node, char_);
            if (index < 0)
                index = -index - 1;
            children.add(index, node);
            return index;
        }
        
        children.add(node);
        return children.size( ) - 1;
    }
    
    
    private int for__2(Object node)
    {
        List children = int__2(a(node));
        
        int index = children.indexOf(node);
        if (index >= 0)
        {
            children.remove(index);
            int_.remove(node);
        }
        return index;
    }
    
    
    private ArrayList int__2( Object parent)
    {        
        ArrayList children = (ArrayList)byte_.get(parent);
        if ( (children == null))
        {
            children = new ArrayList( );
            byte_.put(parent, children);
        }
        
        return children;
    }
    
    
	// collects nodes for which the owning graph's n() holds; do__2() refreshes them
	void a(x n)
	{
		y.view.f view = (y.view.f)n.byte_();
		
		if (view != null)
		{
			if (view.n(n))
				a.add(n);
		}
	}
	
	void do__2( )
	{
		Iterator iter = a.iterator( );
		
		while (iter.hasNext( ))
		{
			x n = (x)iter.next( );
			
			y.view.f view = (y.view.f)n.byte_();
			if (view != null)
				view.a(n, true);
		}
		
		a.clear( );
	}
	
	
	
	/**
	 * Returns a comparator that compares objects by their string values.
	 */
    public static Comparator if__2( )
    {
        return new Comparator( )
        {
            public int compare( Object o1, Object o2)
            {  return o1.toString( ).compareTo(o2.toString( ));
            }
        };
    }    
    
	/**
	 * Returns a comparator that compares nodes by their label text.
	 */
    public static Comparator a( )
    {
        return new Comparator( )
        {
            public int compare( Object o1, Object o2)
            {
              x n1 = (x)o1;
              x n2 = (x)o2;
              
              y.view.f g1 = (y.view.f)n1.byte_( );
              y.view.f g2 = (y.view.f)n2.byte_( );
              
              return g1.l(n1).compareTo(g2.l(n2));
            }
        };
    }                
    
	/**
	 * Returns a comparator that splits the nodes into two blocks using the
	 * given manager and orders each block by label text.
	 */
    public static Comparator a( y.view.hierarchy.a_2 manager)
    {
        return new c( manager);
    }
    
    static class c implements Comparator
    {
        y.view.hierarchy.a_2 a;
        
        c( y.view.hierarchy.a_2 manager)
        {        
            a = manager;
        }
        
        public int compare( Object o1, Object o2)
        {
            x n1 = (x)o1;
            x n2 = (x)o2;
            
			boolean g1 = a.int__3(n1);
            boolean g2 = a.int__3(n2);
            if (g1 && !g2)
                return 1;
            else if (!g1 && g2)
                return -1;
            else
            {
                String s1 = ((y.view.f)n1.byte_( )).l(n1);
                String s2 = ((y.view.f)n1.byte_( )).l(n2);
                if (g1 == g2)
                    return s1.compareTo(s2);
                else
                    return 0;
            }
        }
    }
    
	
	private static final class b
	{
		TreeModelEvent if_;
		byte a;
		
		b( TreeModelEvent event, byte type)
		{
			this.if_ = event;
			this.a = type;
		}
		
		void a( TreeModelListener listener)
		{
			switch (a)
			{
				case 0:
				{
					listener.treeNodesRemoved(if_);
					break;
				}
				case 1:
				{
					listener.treeNodesInserted(if_);
					break;
				}
				case 2:
				{
					listener.treeNodesChanged(if_);
					break;
				}
				case 3:
				{
					listener.treeStructureChanged(if_);
					break;
				}
				default:
{ throw new IllegalArgumentException("Unknown event type " + a);
}
			}
		}
		
		void a( ArrayList listeners)
		{
			switch (a)
			{
				case 0:
				{
					for (int i = 0; i < listeners.size( ); i++)
					{
						TreeModelListener listener = (TreeModelListener)listeners.get(i);
						listener.treeNodesRemoved(if_);
					}
					break;
				}
				case 1:
				{
					for (int i = 0; i < listeners.size( ); i++)
					{
						TreeModelListener listener = (TreeModelListener)listeners.get(i);
						listener.treeNodesInserted(if_);
					}
					break;
				}
				case 2:
				{
					for (int i = 0; i < listeners.size( ); i++)
					{
						TreeModelListener listener = (TreeModelListener)listeners.get(i);
						listener.treeNodesChanged(if_);
					}
					break;
				}
				case 3:
				{
					for (int i = 0; i < listeners.size( ); i++)
					{
						TreeModelListener listener = (TreeModelListener)listeners.get(i);
						listener.treeStructureChanged(if_);
					}
					break;
				}
				default:
{ throw new IllegalArgumentException("Unknown event type " + a);
}
			}
		}
	}
	
    private class a_2 implements p
    {
		
		
		private List aL = new ArrayList( );
		private int aJ = 0;
		
		
		// the batch depth (0 means not in a batch)
		private int aK;
		
        public void if__4(d hierarchyEvent)
        {
            switch (hierarchyEvent.int_())
            {
                case 0:
                {
                    x node = (x)hierarchyEvent.for_();                                        
                    Object[] path = r.this.if_.a((Object)node);
                    TreeModelEvent event = new TreeModelEvent(this, path,
                            new int[] {r.this.do_(node)}, new Object[] {node});
					
					if (aK == 0)
						int__2(event);
					else
						aL.add(new b(event, (byte) 1));
					
                    break;
                }        
                case 1:
                {
                    x node = (x)hierarchyEvent.for_();
                    Object[] path = r.this.if_.a((Object)node);
                    TreeModelEvent event = new TreeModelEvent(this, path,
                            new int[] {r.this.for__2(node)}, new Object[] {node});
					
					if (aK == 0)
						if_(event);
					else
						aL.add(new b(event, (byte) 0));
						
                    break;
                }                
                case 4:
				{
					if (!r.this.int_( ))
						break;
				}
                case 2:
                {
					// with a comparator the node is moved to its sorted position
                    x n = (x)hierarchyEvent.for_();                    
                    Object[] path = r.this.if_.a((Object)n);
                    TreeModelEvent firstEvent;
                    TreeModelEvent secondEvent;
                    
                    if (!r.this.int_( ))
                    {
                        firstEvent = new TreeModelEvent(this, path,
                                new int[] {r.this.if_(n)}, new Object[] {n});
						
						if (aK == 0)
							for_(firstEvent);
						else
							aL.add(new b(firstEvent, (byte) 2));
                         
                    }
                    else
                    {                      
                        r.this.a(n);                                                                         
                        firstEvent = new TreeModelEvent(this, path, 
                                new int[] {r.this.for__2(n) }, new Object[]{n} );
								
						if (aK == 0)
							if_(firstEvent);
						else
							aL.add(new b(firstEvent, (byte) 0));
							
                        secondEvent = new TreeModelEvent(this, path,
                                new int[] {r.this.do_(n) }, new Object[]{n});
								
						if (aK == 0)
						{	
							int__2(secondEvent);
							
							// flush the collected refreshes so that the
							// views are updated immediately
							r.this.do__2( );
						}
						else
						{				
							aL.add(new b(secondEvent, (byte) 1));							
						}
                    }
                    break;
                }
				case 3:
                case 8:
                {
                    w list = (w)hierarchyEvent.for_();
                    Object[] path = r.this.if_.a(hierarchyEvent.a(), true);
                    
                    // remove the nodes from their old position
                    for (y.a.e nc = list.null_(); nc.do_();)
                    {
                        x n = nc.case_();                                                 
                        
						r.this.a(n);									                        
                        int[] indices = new int[] { r.this.for__2(n) };
                        Object[] children = new Object[] { n };
                        TreeModelEvent event = new TreeModelEvent(this, path, indices, children );
						
						if (aK == 0)
							if_(event);
						else
							aL.add(new b(event, (byte) 0));
							
                        nc.if_();
                    }
                    
                    // insert them at their new position
                    path = r.this.if_.a((Object)list.long_());                    
                    for (y.a.e nc = list.null_(); nc.do_();)
                    {
                        x n = nc.case_();
                        int[] indices = new int[] { r.this.do_(n) };
                        Object[] children = new Object[] { n };
                        TreeModelEvent event = new TreeModelEvent(this, path, indices, children );
						
						if (aK == 0)
						{
							int__2(event);
							
							// flush the collected refreshes so that the
							// views are updated immediately
							r.this.do__2( );
						}
						else
							aL.add(new b(event, (byte) 1));
                        
                        if (r.this.if_.if__6(n))
                            int_( n );
                        
                        nc.if_();
                    }
                    break;
                }
				case 10:
				{
					aK++;
					break;
				}
				case 11:
				{
					aK--;
					
					// process the collected events only when the batching
					// has just ended
					if (aK == 0)
					{
						if (aL.size( ) > 1)
						{
							final int TRESHOLD = 500;
							
							// fire a structure changed event but ideally only
							// for the nodes from the subhierarchy based on
							// the supergraph of all the graphs for which
							// events were batched
							
							if (aL.size( ) <= TRESHOLD)
							{
								y.a.d rootGraph = null;
								int size = aL.size( );
								for (int i = 0; i < size; i++)
								{
									// need to find the common ancestor graph of
									// the last path components - these are
									// not necessarily nodes
									Object pathComponent = ((b)aL.get(i)).if_.getTreePath( ).getLastPathComponent( );
									if (!(pathComponent instanceof x))
									{
										rootGraph = r.this.if_.do__3();
										break;
									}
									else
									{
										y.a.d nodeOwner = ((x)pathComponent).byte_( );
										if (rootGraph == null)
											rootGraph = nodeOwner;
										else
										if (nodeOwner != null)
											rootGraph = r.this.if_.a(rootGraph, nodeOwner);
									}
								}
								if (rootGraph != null)
								{
									Object[] path = r.this.if_.a(rootGraph);
									TreePath treePath = new TreePath(path);
									do_(new TreeModelEvent(this, treePath));
								}
								else
									do_(new TreeModelEvent(this, new Object[]{r.this.getRoot( )}));
							}
							else
								do_(new TreeModelEvent(this, new Object[]{r.this.getRoot( )}));
						}
						else
						{
							// we should not fire structure changed events
							// so just resend the events collected
							int size = aL.size( );
							
							for (int i = 0; i < size; i++)
							{			
								b event = (b)aL.get(i);
								event.a(r.this.do_);
							}
						}
						
						aL.clear( );
											
						// flush the collected refreshes so that the
						// views are updated immediately
						r.this.do__2( );
					}
					break;
				}
            }
        }
        
		
        private void int_( x root)
        { 
			TreeModelEvent event;
			
            y.a.d current = r.this.if_.c(root);            
            Object[] path = r.this.if_.a(current);
            int[] index = new int[1];                
            Object[] obj = new Object[1];
            
            for (y.a.e nc = current.F(); nc.do_();)
            {            
                x n = nc.case_( );
                index[0] = r.this.if_(n);
                obj[0] = n;
                event = new TreeModelEvent(this, path, index, obj);
				
				if (aK == 0)
					int__2(event);
				else
					aL.add(new b(event, (byte) 1));
                
                if (r.this.if_.if__6(n))
                    int_(n);
                
                nc.if_( );
            }
        }
    
        private void int__2( TreeModelEvent event)
        { 
            for (int i = 0; i < r.this.do_.size( ); i++)
            
            ((TreeModelListener)r.this.do_.get(i)).treeNodesInserted(event);
        }
        
        private void for_( TreeModelEvent event)
        {
            for (int i = 0; i < r.this.do_.size( ); i++)
                ((TreeModelListener)r.this.do_.get(i)).treeNodesChanged(event);
        }
		
        private void do_( TreeModelEvent event)
        {
            for (int i = 0; i < r.this.do_.size( ); i++)
                ((TreeModelListener)r.this.do_.get(i)).treeStructureChanged(event);
        }
		
        private void if_( TreeModelEvent event)
        {
            for (int i = 0; i < r.this.do_.size( ); i++)
                ((TreeModelListener)r.this.do_.get(i)).treeNodesRemoved(event);
        }
    }
}
