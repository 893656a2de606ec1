package y.g.a;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This writer serializes graphs and their hierarchy.	
 */	
public class x implements p {
	
	/**
	 * Writes a graph: an optional hierarchic flag, the node writer's output, then one interedge
	 * section per collected entry.
	 */
	private x byte_;
	
	private p else_;
	private p char_;
	private List case_;
	
	/**
	 * Creates a new instance.
	 * @param parent the writer of the enclosing graph
	 */
	public x(x parent) {
		this(null, null, parent);
	}

	/**
	 * Creates a new serializer with special node and edge IO.
	 */
	public x(p nodeSerializer, p edgeSerializer, x parent) {
		this.byte_ = parent;
		this.else_ = nodeSerializer;
		this.char_ = edgeSerializer;
		case_ = new ArrayList(20);
	}
	
	  public void a(Object graph, h tag) throws IOException {
		// Entries added before this call are discarded. Entries added while else_ runs are written
		// by the loop below, so the node writer must run first.
		case_.clear();
		y.view.hierarchy.a_2 hm = y.view.hierarchy.a_2.int_((y.view.f)graph);
		if (hm !=  null) {
			// mark the graph as hierarchic
			tag.a("hierarchic", 1);
		}
			
	  	if (else_ != null) {
	  		else_.a(graph, tag);
	  	}
	  	if (char_ != null) {
	  		for (Iterator i = case_.iterator(); i.hasNext(); ) {
	  			tag.a("interedge");
	  			// Every entry must be a b, or a ClassCastException is thrown.
	  			b inter = (b)i.next();
	  			char_.a(inter, tag);
	  			tag.if__3();
	  		}
	  	}
	  }

	public p byte_() {
		return char_;
	}

	/**
	 * @param edgeSerializer The edgeSerializer to set.
	 */
	public void new_(p edgeSerializer) {
		this.char_ = edgeSerializer;
	}
	
	/**
	 * Returns the list of inter-edge entries that are written after the
	 * nodes. The list is cleared at the start of each write.
	 */
	public List try_() {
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
	public String a(y.slotmap.Graph2 graph, y.slotmap.Node n, y.view.hierarchy.a_2 hm) {
		// The graph must be n's graph or an ancestor reached by repeated else__2. For example,
		// node 3 inside a group whose node is 7 in graph gives "7:3".
		y.slotmap.Graph2 localgraph = n.byte_();
		String path = Integer.toString(n.d());
		while (localgraph != graph) {
			y.slotmap.Node p = hm.try__3(localgraph);
			path = Integer.toString(p.d()) + ":" + path;
			localgraph = hm.else__2(localgraph);
		}
		return path;
	}

	public p new__2() {
		return else_;
	}

	/**
	 * @param nodeSerializer The nodeSerializer to set.
	 */
	public void try__2(p nodeSerializer) {
		this.else_ = nodeSerializer;
	}

}
