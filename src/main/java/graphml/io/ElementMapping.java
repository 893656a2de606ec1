package graphml.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * This writer serializes graphs and their hierarchy.	
 */	
public class ElementMapping implements ItemWriter {
	
	/**
	 * Writes a graph: an optional hierarchic flag, the node writer's output, then one interedge
	 * section per collected entry.
	 */
	private ElementMapping byte_;
	
	private ItemWriter else_;
	private ItemWriter char_;
	private List case_;
	
	/**
	 * Creates a new instance.
	 * @param parent the writer of the enclosing graph
	 */
	public ElementMapping(ElementMapping parent) {
		// With no node or edge writer, write emits only the hierarchic flag.
		this(null, null, parent);
	}

	/**
	 * Creates a new serializer with special node and edge IO.
	 */
	public ElementMapping(ItemWriter nodeSerializer, ItemWriter edgeSerializer, ElementMapping parent) {
		this.byte_ = parent;
		this.else_ = nodeSerializer;
		this.char_ = edgeSerializer;
		case_ = new ArrayList(20);
	}
	
	  public void write(Object graph, XmlWriter tag) throws IOException {
		// Entries added before this call are discarded. Entries added while else_ runs are written
		// by the loop below, so the node writer must run first.
		case_.clear();
		HierarchyManager hm = HierarchyManager.findManager((Graph2D)graph);
		// The flag is written before the node writer's output, so it precedes the nested content.
		if (hm !=  null) {
			// mark the graph as hierarchic
			tag.writeAttribute("hierarchic", 1);
		}
			
	  	if (else_ != null) {
	  		else_.write(graph, tag);
	  	}
	  	// Without an edge writer, the collected entries are not written at all.
	  	if (char_ != null) {
	  		for (Iterator i = case_.iterator(); i.hasNext(); ) {
	  			// Each entry gets its own interedge scope, opened and closed around the edge
	  			// writer's output.
	  			tag.beginScope("interedge");
	  			// Every entry must be a b, or a ClassCastException is thrown.
	  			TypedAttribute inter = (TypedAttribute)i.next();
	  			char_.write(inter, tag);
	  			tag.endScope();
	  		}
	  	}
	  }

	/**
	 * Returns the edge writer.
	 */
	public ItemWriter byte_() {
		return char_;
	}

	/**
	 * @param edgeSerializer The edgeSerializer to set.
	 */
	public void setEdgeWriter(ItemWriter edgeSerializer) {
		this.char_ = edgeSerializer;
	}
	
	/**
	 * Returns the list of inter-edge entries that are written after the
	 * nodes. The list is cleared at the start of each write.
	 */
	public List getEntries() {
		// This is the live list, not a copy, so callers add entries to it directly.
		return case_;
	}

	/**
	 * Gets the path key for node n.
	 * @param graph the graph the node n is contained in
	 * @param n the node
	 * @param hm the hierarchy manager that provides access to the grouping information
	 * @return a key suitable for representing the given node beyond the barrier that is
	 * represented by graph.
	 */
	public String getId(y.slotmap.Graph2 graph, y.slotmap.Node n, HierarchyManager hm) {
		// The graph must be n's graph or an ancestor reached by repeated else__2. For example,
		// node 3 inside a group whose node is 7 in graph gives "7:3".
		y.slotmap.Graph2 localgraph = n.getGraph();
		// When n lies in graph itself, the path is just its index, such as "3".
		String path = Integer.toString(n.index());
		while (localgraph != graph) {
			y.slotmap.Node p = hm.getRootNodeOf(localgraph);
			// Each step prepends the index of the node that stands for the inner graph, so the
			// path reads from the outermost level inward.
			path = Integer.toString(p.index()) + ":" + path;
			localgraph = hm.getParentGraph(localgraph);
		}
		return path;
	}

	/**
	 * Returns the node writer.
	 */
	public ItemWriter new__2() {
		return else_;
	}

	/**
	 * @param nodeSerializer The nodeSerializer to set.
	 */
	public void setGraphContentWriter(ItemWriter nodeSerializer) {
		this.else_ = nodeSerializer;
	}

}
