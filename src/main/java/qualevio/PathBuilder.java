package qualevio;

/**
 * Collects nodes and arcs with a separate root, so they can be added to or removed from a graph as
 * one group.
 */
class PathBuilder {
    y.a.w nodes = new y.a.w();
  y.a.a_2 arcs = new y.a.a_2();
    y.a.x root;
  
    void setRoot(y.a.x root) {
	this.root = root;
    }
  
    y.a.x getRoot() {
	return root;
    }
  
    void addNode(y.a.x vertex) {
	nodes.new_(vertex);
    }
  
    void addArc(y.a.i arc) {
	arcs.new_(arc);
    }
  
    void addTo(y.a.d graph) {
		for (y.a.y_2 it1 = arcs.aH(); it1.do_(); (it1).if_() ) {
		y.a.i arc = it1.else_();
		graph.case__2(arc);
			}

		for (y.a.e it2 = nodes.null_(); it2.do_(); it2.if_() ) {
		    graph.int__2(it2.case_());
		}
    }
  
    void removeFrom(y.a.d graph) {
	for (y.a.e it2 = nodes.null_(); it2.do_(); (it2).if_() ) {
		graph.try__3(it2.case_());
	}

	for (y.a.y_2 it1 = arcs.aH(); it1.do_(); (it1).if_() ) {
	    	graph.a(it1.else_());
	}
    }
  
    boolean isTree() {
	return (1 + nodes.size() == arcs.size());
    }

    /**
     * Maps each arc with at least one visited endpoint to this builder.
     */
    void collectIncident(y.a.l visited, y.a.o graphAxuAxList) {
	for (y.a.y_2 it = arcs.aH(); it.do_(); (it).if_() ) {
		y.a.i arc = it.else_();
	    y.a.x u = arc.j();
	    y.a.x v = arc.h();
	    if (visited.if_(u) || visited.if_(v))
		    graphAxuAxList.a(arc, this);
	}
    }

 	y.a.y_2 arcIterator() {
	return arcs.aH();
    }
};
