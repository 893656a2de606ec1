/*
 * Presents the nesting kept by a HierarchyManager as a Swing TreeModel whose root is the manager's
 * root graph and whose other entries are nodes. Child lists and parent links are cached in two
 * maps, and these change only as the inner HierarchyHandler receives hierarchy events, so a
 * parent's list holds only children that arrived through insertion events. Each event updates the
 * caches first. The listeners are then told at once or, between batch-begin and batch-end events,
 * the events are queued as QueuedEvent objects. These are replayed, or merged into one
 * structure-changed event, when the outermost batch ends. An optional comparator keeps each child
 * list sorted; reordered or moved nodes are removed and reinserted, and their graph selection is
 * collected beforehand and restored afterwards.
 */
package graph.view.hierarchy;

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

import graph.view.Graph2D;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;

/**
 * A tree model implementation that uses the hierarchy information supplied
 * by a hierarchy manager.
 */
public class HierarchyTreeModel implements TreeModel
{
	
        /**
         * Registered TreeModelListeners, notified by index in the order they were added;
         * duplicates are kept, so a listener added twice gets each event twice.
         */
        ArrayList do_ = new ArrayList( );
		/**
		 * The hierarchy manager that supplies parents, subgraph tests, event paths and the root
		 * graph; the constructor registers a HierarchyHandler with it.
		 */
		HierarchyManager if_;
        /**
         * Cache from a parent (the root graph or a node) to its ordered ArrayList of children;
         * lists are created empty on first lookup and never removed.
         */
        HashMap byte_ = new HashMap( );
        /**
         * Cache from a node to its tree parent, filled lazily by getParent and cleared for a node
         * only when removeChild finds it, so a moved node's new parent is looked up afresh on
         * reinsertion.
         */
        HashMap int_ = new HashMap( );
        /**
         * Optional ordering of siblings; null means children keep insertion order.
         */
        Comparator char_;
		/**
		 * Nodes found selected by collectSelected, held until restoreSelection selects them again
		 * and empties the set.
		 */
		Set a = new HashSet( );
		
		// event types of queued events: removed, inserted, changed, structure changed
		private static final byte for_ = 0;
		/**
		 * The codes 0 to 3 are the ones QueuedEvent.fire switches on; the handler passes them as
		 * literal bytes.
		 */
		private static final byte case_ = 1;
		private static final byte try_ = 2;
		private static final byte new_ = 3;
		
	/**
	 * Creates a new model for the specified hierarchy manager.
	 * @param manager The hierarchy manager.
	 */
    public HierarchyTreeModel( HierarchyManager manager)
    {
        this.if_ = manager;
        manager.addListener( new HierarchyHandler( ) );
    }
    
	/**
	 * Setter for the comparator used to order nodes under the same parent.
	 */
    public void setComparator( Comparator comparator)
    {
        // Lists already built are not reordered; insertChild's binary search expects each list to
        // be sorted by the current comparator, so changing it after children exist can misplace
        // new nodes.
        this.char_ = comparator;
    }
    
	/**
	 * Returns the comparator used to order nodes under the same parent.
	 */
    public Comparator getComparator( )
    {
        return char_;
    }
    
    /**
     * This decides both where insertChild places a node and whether the handler reorders nodes for
     * event kinds 2 and 4.
     */
    private boolean isSorted( )
    {
        return char_ != null;
    }
    
    private Object getParent(Object key)
    {
        Object o = int_.get(key);
        
        if (o == null)
        {
			Node node = (Node)key;
			
			// the tree parent of the node; top level nodes hang below the root
            o = if_.getParentNode(node);
            
            if (o == null)
                o = if_.getRootGraph();
                
            // Because of this cache, a later parent change is seen only after removeChild clears
            // the entry.
            int_.put(node, o);
        }        
        return o;
    }
    
    public void addTreeModelListener( TreeModelListener listener)
    {
        do_.add(listener);
    }
    
    /**
     * The index must lie within the cached list, or ArrayList.get throws
     * IndexOutOfBoundsException; a parent never seen before has an empty list.
     */
    public Object getChild( Object parent, int index)
    {
        ArrayList children = getChildList(parent);
        return children.get(index);
    }
    
    public int getChildCount( Object parent)
    {  
        ArrayList children = getChildList( parent);
        return children.size( );
    }
    
    /**
     * Returns -1 when the child is not in the parent's cached list, as ArrayList.indexOf does.
     */
    public int getIndexOfChild( Object parent, Object child)
    {
        ArrayList children = getChildList(parent);
        return children.indexOf(child);
    }
    
    /**
     * The root graph itself is the tree root; being no Node, isLeaf reports it as a non-leaf.
     */
    public Object getRoot( )
    {
        return if_.getRootGraph();
    }
    
    /**
     * A node detached from any graph is a leaf; grouped nodes and nodes with a subgraph are not;
     * every non-Node object, such as a graph, counts as a non-leaf.
     */
    public boolean isLeaf( Object n)
    {
		if (n instanceof Node)
		{
	        Node node = (Node)n;
            
            if (node.getGraph() == null)
                return true;
            
            if (if_.isGrouped(node))
                return false;
            
			if (if_.hasSubgraph(node))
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
        // Only Node components are edited; edits on the root graph or on nodes whose graph is not
        // a Graph2D are ignored.
        Object last = path.getLastPathComponent( );
        if (last instanceof Node)
        {
			Node node = (Node)last;
			
			if (node.getGraph() instanceof Graph2D)
			{
				Graph2D graph = (Graph2D)node.getGraph();
				
				// value must be non-null here, since toString is called on it.
				graph.setLabelText(node, value.toString( ));
				graph.updateViews( );
				
				// refresh the graphs that contain the ancestor nodes as well
				HierarchyManager hm = HierarchyManager.findManager(graph);

				if (hm != null)
				{
					// getRootNodeOf is applied first to the edited node's graph and then to each
					// found node's graph, climbing outward until it returns null; each found
					// node's graph is cast to Graph2D and refreshed.
					Node root = hm.getRootNodeOf(graph);
					while (root != null)
					{
						Graph2D view = (Graph2D)root.getGraph();
						view.updateViews( );
						root = hm.getRootNodeOf(root.getGraph());
					}
				}
			}
        }
    }
    
    private int indexOf(Object node)
    {
        // The parent comes from the cache, so this finds the node in the list of the parent it was
        // last filed under, or returns -1.
        ArrayList children = getChildList(getParent(node));
        return children.indexOf(node);
    }
    
    
    /**
     * Files the node under its parent and returns its position. Sorted: binarySearch gives either
     * the index of an equal element or -(insertion point)-1; for example -3 becomes 2, so the node
     * goes before the element now at index 2. Unsorted: the node is appended and size-1 is
     * returned.
     */
    private int insertChild(Object node)
    {
        ArrayList children = getChildList(getParent(node));    
        
        if (isSorted( ))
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
    
    
    /**
     * Returns the node's former index, or -1 when it is not in its cached parent's list, in which
     * case its parent cache entry is kept.
     */
    private int removeChild(Object node)
    {
        List children = getChildList(getParent(node));
        
        int index = children.indexOf(node);
        if (index >= 0)
        {
            children.remove(index);
            // Dropping the parent entry makes the next getParent ask the manager again, which lets
            // the following insertChild file a moved node under its new parent.
            int_.remove(node);
        }
        return index;
    }
    
    
    /**
     * Unknown parents get a new empty list that is stored, so even queries such as getChildCount
     * add map entries.
     */
    private ArrayList getChildList( Object parent)
    {        
        ArrayList children = (ArrayList)byte_.get(parent);
        if ( (children == null))
        {
            children = new ArrayList( );
            byte_.put(parent, children);
        }
        
        return children;
    }
    
    
	// collects the selected nodes; restoreSelection() selects them again
	void collectSelected(Node n)
	{
		// The node's graph is cast to Graph2D; detached nodes, whose graph is null, are skipped.
		Graph2D view = (Graph2D)n.getGraph();
		
		if (view != null)
		{
			if (view.isSelected(n))
				a.add(n);
		}
	}
	
	/**
	 * Reselects each collected node that still belongs to a graph, then clears the set so the next
	 * move starts empty.
	 */
	void restoreSelection( )
	{
		Iterator iter = a.iterator( );
		
		while (iter.hasNext( ))
		{
			Node n = (Node)iter.next( );
			
			Graph2D view = (Graph2D)n.getGraph();
			if (view != null)
				view.setSelected(n, true);
		}
		
		a.clear( );
	}
	
	
	
	/**
	 * Returns a comparator that compares objects by their string values.
	 */
    public static Comparator createStringComparator( )
    {
        // Orders by toString values; null arguments throw NullPointerException.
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
    public static Comparator createNodeLabelComparator( )
    {
        // Both nodes must belong to Graph2D graphs; label texts are compared with
        // String.compareTo, which is case-sensitive.
        return new Comparator( )
        {
            public int compare( Object o1, Object o2)
            {
              Node n1 = (Node)o1;
              Node n2 = (Node)o2;
              
              Graph2D g1 = (Graph2D)n1.getGraph( );
              Graph2D g2 = (Graph2D)n2.getGraph( );
              
              return g1.getLabelText(n1).compareTo(g2.getLabelText(n2));
            }
        };
    }                
    
	/**
	 * Returns a comparator that splits the nodes into two blocks using the
	 * given manager and orders each block by label text.
	 */
    public static Comparator createNodeTypeComparator( HierarchyManager manager)
    {
        return new TypeComparator( manager);
    }
    
    /**
     * Nodes for which isNormalNode is false sort before normal nodes, and nodes in the same block
     * are ordered by label text; for example a non-normal node labelled "z" comes before a normal
     * node labelled "a".
     */
    static class TypeComparator implements Comparator
    {
        HierarchyManager a;
        
        TypeComparator( HierarchyManager manager)
        {        
            a = manager;
        }
        
        public int compare( Object o1, Object o2)
        {
            Node n1 = (Node)o1;
            Node n2 = (Node)o2;
            
			boolean g1 = a.isNormalNode(n1);
            boolean g2 = a.isNormalNode(n2);
            if (g1 && !g2)
                return 1;
            else if (!g1 && g2)
                return -1;
            else
            {
                String s1 = ((Graph2D)n1.getGraph( )).getLabelText(n1);
                String s2 = ((Graph2D)n1.getGraph( )).getLabelText(n2);
                if (g1 == g2)
                    return s1.compareTo(s2);
                else
                    return 0;
            }
        }
    }
    
	
	/**
	 * Holds a TreeModelEvent and its type code until a batch ends; both fire methods dispatch on
	 * the code and throw IllegalArgumentException for any value outside 0 to 3.
	 */
	private static final class QueuedEvent
	{
		TreeModelEvent if_;
		byte a;
		
		QueuedEvent( TreeModelEvent event, byte type)
		{
			this.if_ = event;
			this.a = type;
		}
		
		void fire( TreeModelListener listener)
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
		
		/**
		 * Notifies the listeners in list order; the handler uses this form when replaying a batch
		 * that was not merged.
		 */
		void fire( ArrayList listeners)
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
	
    /**
     * Turns manager events into tree events. Each case updates the caches while it builds its
     * event, then fires at once when aK is zero or queues the event otherwise.
     */
    private class HierarchyHandler implements HierarchyChangeListener
    {
		
		
		/**
		 * Events held back while a batch is open, in arrival order.
		 */
		private List aL = new ArrayList( );
		private int aJ = 0;
		
		
		// the batch depth (0 means not in a batch)
		private int aK;
		
        /**
         * Batch kinds 10 and 11 must pair: aK counts open batches, and only the kind 11 that
         * brings it back to zero flushes the queue.
         */
        public void onHierarchyChanged(HierarchyEvent hierarchyEvent)
        {
            switch (hierarchyEvent.getKind())
            {
                case 0:
                {
                    Node node = (Node)hierarchyEvent.getPayload();                                        
                    // The array that the manager's getChildren returns for the node is used as the
                    // event's tree path.
                    Object[] path = HierarchyTreeModel.this.if_.getChildren(node);
                    TreeModelEvent event = new TreeModelEvent(this, path,
                            new int[] {HierarchyTreeModel.this.insertChild(node)}, new Object[] {node});
					
					if (aK == 0)
						fireInserted(event);
					else
						aL.add(new QueuedEvent(event, (byte) 1));
					
                    break;
                }        
                case 1:
                {
                    Node node = (Node)hierarchyEvent.getPayload();
                    Object[] path = HierarchyTreeModel.this.if_.getChildren(node);
                    TreeModelEvent event = new TreeModelEvent(this, path,
                            new int[] {HierarchyTreeModel.this.removeChild(node)}, new Object[] {node});
					
					if (aK == 0)
						fireRemoved(event);
					else
						aL.add(new QueuedEvent(event, (byte) 0));
						
                    break;
                }                
                // Kind 4 is acted on only when a comparator is set; it then falls through into
                // kind 2, which reorders the node.
                case 4:
				{
					if (!HierarchyTreeModel.this.isSorted( ))
						break;
				}
                case 2:
                {
					// with a comparator the node is moved to its sorted position
                    Node n = (Node)hierarchyEvent.getPayload();                    
                    Object[] path = HierarchyTreeModel.this.if_.getChildren(n);
                    TreeModelEvent firstEvent;
                    TreeModelEvent secondEvent;
                    
                    // Without a comparator the node stays in place and one changed event is sent
                    // at its current index.
                    if (!HierarchyTreeModel.this.isSorted( ))
                    {
                        firstEvent = new TreeModelEvent(this, path,
                                new int[] {HierarchyTreeModel.this.indexOf(n)}, new Object[] {n});
						
						if (aK == 0)
							fireChanged(firstEvent);
						else
							aL.add(new QueuedEvent(firstEvent, (byte) 2));
                         
                    }
                    else
                    {                      
                        // The selection is collected first; the node is then removed, which drops
                        // its parent cache, and reinserted at its sorted place under the current
                        // parent. The selection is restored once the insert event has fired, or at
                        // the end of the batch.
                        HierarchyTreeModel.this.collectSelected(n);                                                                         
                        firstEvent = new TreeModelEvent(this, path, 
                                new int[] {HierarchyTreeModel.this.removeChild(n) }, new Object[]{n} );
								
						if (aK == 0)
							fireRemoved(firstEvent);
						else
							aL.add(new QueuedEvent(firstEvent, (byte) 0));
							
                        secondEvent = new TreeModelEvent(this, path,
                                new int[] {HierarchyTreeModel.this.insertChild(n) }, new Object[]{n});
								
						if (aK == 0)
						{	
							fireInserted(secondEvent);
							
							// flush the collected refreshes so that the
							// views are updated immediately
							HierarchyTreeModel.this.restoreSelection( );
						}
						else
						{				
							aL.add(new QueuedEvent(secondEvent, (byte) 1));							
						}
                    }
                    break;
                }
				// Kinds 3 and 8 carry a NodeList2: every node is first removed from its cached old
				// parent, then all are reinserted under the parents the manager reports now.
				case 3:
                case 8:
                {
                    NodeList2 list = (NodeList2)hierarchyEvent.getPayload();
                    // Computed once from the event's subject, this path is reused for every
                    // removal event in the loop.
                    Object[] path = HierarchyTreeModel.this.if_.getChildrenFrom(hierarchyEvent.getSubject(), true);
                    
                    // remove the nodes from their old position
                    for (NodeCursor nc = list.nodes(); nc.ok();)
                    {
                        Node n = nc.node();                                                 
                        
						HierarchyTreeModel.this.collectSelected(n);									                        
                        int[] indices = new int[] { HierarchyTreeModel.this.removeChild(n) };
                        Object[] children = new Object[] { n };
                        TreeModelEvent event = new TreeModelEvent(this, path, indices, children );
						
						if (aK == 0)
							fireRemoved(event);
						else
							aL.add(new QueuedEvent(event, (byte) 0));
							
                        nc.next();
                    }
                    
                    // insert them at their new position
                    path = HierarchyTreeModel.this.if_.getChildren(list.firstNode());                    
                    for (NodeCursor nc = list.nodes(); nc.ok();)
                    {
                        Node n = nc.node();
                        int[] indices = new int[] { HierarchyTreeModel.this.insertChild(n) };
                        Object[] children = new Object[] { n };
                        TreeModelEvent event = new TreeModelEvent(this, path, indices, children );
						
						if (aK == 0)
						{
							fireInserted(event);
							
							// flush the collected refreshes so that the
							// views are updated immediately
							HierarchyTreeModel.this.restoreSelection( );
						}
						else
							aL.add(new QueuedEvent(event, (byte) 1));
                        
                        // A reinserted node with a subgraph also gets insertion events for all its
                        // nested content, via insertSubtree.
                        if (HierarchyTreeModel.this.if_.hasSubgraph(n))
                            insertSubtree( n );
                        
                        nc.next();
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
						// Only a batch with two or more queued events is merged into one
						// structure-changed event; an empty or single-event batch is replayed as
						// is.
						if (aL.size( ) > 1)
						{
							// More than 500 queued events skip the ancestor search and refresh
							// from the root.
							final int TRESHOLD = 500;
							
							// fire a structure changed event but ideally only
							// for the nodes from the subhierarchy based on
							// the supergraph of all the graphs for which
							// events were batched
							
							if (aL.size( ) <= TRESHOLD)
							{
								// The subtree to rebuild is found by folding
								// getCommonAncestorGraph over the graphs owning each event's last
								// path component; for example, components in graphs G1 and G2 with
								// common ancestor G0 give G0. A component that is not a Node, or
								// finding no owner graph at all, leads to the root.
								Graph2 rootGraph = null;
								int size = aL.size( );
								for (int i = 0; i < size; i++)
								{
									// need to find the common ancestor graph of
									// the last path components - these are
									// not necessarily nodes
									Object pathComponent = ((QueuedEvent)aL.get(i)).if_.getTreePath( ).getLastPathComponent( );
									if (!(pathComponent instanceof Node))
									{
										rootGraph = HierarchyTreeModel.this.if_.getRootGraph();
										break;
									}
									else
									{
										Graph2 nodeOwner = ((Node)pathComponent).getGraph( );
										if (rootGraph == null)
											rootGraph = nodeOwner;
										else
										if (nodeOwner != null)
											rootGraph = HierarchyTreeModel.this.if_.getCommonAncestorGraph(rootGraph, nodeOwner);
									}
								}
								if (rootGraph != null)
								{
									Object[] path = HierarchyTreeModel.this.if_.getChildren(rootGraph);
									TreePath treePath = new TreePath(path);
									fireStructureChanged(new TreeModelEvent(this, treePath));
								}
								else
									fireStructureChanged(new TreeModelEvent(this, new Object[]{HierarchyTreeModel.this.getRoot( )}));
							}
							else
								fireStructureChanged(new TreeModelEvent(this, new Object[]{HierarchyTreeModel.this.getRoot( )}));
						}
						else
						{
							// we should not fire structure changed events
							// so just resend the events collected
							int size = aL.size( );
							
							for (int i = 0; i < size; i++)
							{			
								QueuedEvent event = (QueuedEvent)aL.get(i);
								event.fire(HierarchyTreeModel.this.do_);
							}
						}
						
						// The queue is cleared only at the outermost batch end, so events from
						// nested batches are all merged or replayed here.
						aL.clear( );
											
						// flush the collected refreshes so that the
						// views are updated immediately
						HierarchyTreeModel.this.restoreSelection( );
					}
					break;
				}
            }
        }
        
		
        /**
         * Sends an insertion event for every node of root's group graph, depth first through
         * nested subgraphs; positions come from indexOf, so nodes are reported where they already
         * sit in their cached child lists rather than being added to them.
         */
        private void insertSubtree( Node root)
        { 
			TreeModelEvent event;
			
            Graph2 current = HierarchyTreeModel.this.if_.getGroupGraph(root);            
            Object[] path = HierarchyTreeModel.this.if_.getChildren(current);
            int[] index = new int[1];                
            Object[] obj = new Object[1];
            
            for (NodeCursor nc = current.nodes(); nc.ok();)
            {            
                Node n = nc.node( );
                index[0] = HierarchyTreeModel.this.indexOf(n);
                obj[0] = n;
                event = new TreeModelEvent(this, path, index, obj);
				
				if (aK == 0)
					fireInserted(event);
				else
					aL.add(new QueuedEvent(event, (byte) 1));
                
                if (HierarchyTreeModel.this.if_.hasSubgraph(n))
                    insertSubtree(n);
                
                nc.next( );
            }
        }
    
        /**
         * Each fire method notifies listeners in registration order, rereading the list size on
         * every pass.
         */
        private void fireInserted( TreeModelEvent event)
        { 
            for (int i = 0; i < HierarchyTreeModel.this.do_.size( ); i++)
            
            ((TreeModelListener)HierarchyTreeModel.this.do_.get(i)).treeNodesInserted(event);
        }
        
        private void fireChanged( TreeModelEvent event)
        {
            for (int i = 0; i < HierarchyTreeModel.this.do_.size( ); i++)
                ((TreeModelListener)HierarchyTreeModel.this.do_.get(i)).treeNodesChanged(event);
        }
		
        private void fireStructureChanged( TreeModelEvent event)
        {
            for (int i = 0; i < HierarchyTreeModel.this.do_.size( ); i++)
                ((TreeModelListener)HierarchyTreeModel.this.do_.get(i)).treeStructureChanged(event);
        }
		
        private void fireRemoved( TreeModelEvent event)
        {
            for (int i = 0; i < HierarchyTreeModel.this.do_.size( ); i++)
                ((TreeModelListener)HierarchyTreeModel.this.do_.get(i)).treeNodesRemoved(event);
        }
    }
}
