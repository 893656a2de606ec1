/*
 * Integer-priority node queue backed by an AvlTree whose comparator reads each node's level from a
 * node map at comparison time, ordering equal levels by node index. Because the order comes from
 * the map, a queued node's level must not change while it sits in the tree. For that reason insert
 * writes the level first, and decreaseKey removes the node, rewrites its level, then reinserts it.
 * The map is either created from the graph and disposed with the queue, or supplied by the caller
 * and left alone.
 */
package app.graph.queue;

import java.util.Comparator;

import y.slotmap.DataMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

/**
 * In this implementation, elements can be re-added after they have been removed.
 */
public class LevelQueue implements NodeIntQueue {

	/**
	 * Level per node, read by the comparator; it keeps a node's last level after removal, and
	 * priorityOf returns that.
	 */
	private NodeMap levelMap = null;
	/**
	 * True when this queue created levelMap and must release it in dispose.
	 */
	private boolean owned = false;
	private Graph2 graph;
	private AvlTree queue = null;

	public LevelQueue(final Graph2 graph){
		this.graph = graph;
		this.levelMap = this.graph.createNodeMap();
		this.setLevels(this.levelMap);
		this.owned = true;
	}

	/**
	 * Inserts all current graph nodes with their initial levels.
	 */
	public LevelQueue(final Graph2 graph, final DataMap initialLevels){
		this.graph = graph;
		this.levelMap = this.graph.createNodeMap();
		this.setLevels(this.levelMap);
		for(NodeCursor cursor = this.graph.nodes(); cursor.ok(); cursor.next()){
			this.insert(cursor.node(), initialLevels.getInt(cursor.node()));
		}
		this.owned = true;
	}

	/**
	 * Uses the caller's map with no graph; dispose then leaves the map in place.
	 */
	public LevelQueue(final NodeMap levelMap){
		this.setLevels(levelMap);
		this.graph = null;
		this.owned = false;
	}

	private void setLevels(final NodeMap levelMap){
		this.levelMap = levelMap;
		this.queue = new AvlTree(new Comparator(){
			public int compare(final Object arg1, final Object arg2){
				Node n1 = (Node) arg1;
				Node n2 = (Node) arg2;
				int l1 = LevelQueue.this.levelMap.getInt(n1);
				int l2 = LevelQueue.this.levelMap.getInt(n2);
				// Example: equal levels with indexes 5 and 3 give 2, placing index 3 first.
				if(l1 == l2){
					return n1.index() - n2.index();
				}
				if(l1 < l2){
					return -1;
				}else{
					return 1;
				}
			}
		});
	}

	public boolean isEmpty2(){
		return this.queue.isEmpty();
	}

	public boolean contains(final Node node){
		return this.queue.contains(node);
	}

	public void insert(final Node node, final int level){
		this.levelMap.setInt(node, level);
		this.queue.insert(node);
	}

	public void remove(final Node node){
		this.queue.remove(node);
	}

	public Node peek(){
		return (Node) this.queue.first();
	}

	public Node poll(){
		Node min = this.peek();
		this.remove(min);
		return min;
	}

	/**
	 * Accepts a higher level as well, since the node is reinserted at its new position.
	 */
	public void decreaseKey(final Node node, final int newLevel){
		this.queue.remove(node);
		this.levelMap.setInt(node, newLevel);
		this.queue.insert(node);
	}

	public void clear2(){
		this.queue.clear();
	}

	public int priorityOf(final Node node){
		return this.levelMap.getInt(node);
	}

	public void dispose(){
		this.queue.clear();
		if(this.owned){
			this.graph.disposeNodeMap(this.levelMap);
		}
	}

}
