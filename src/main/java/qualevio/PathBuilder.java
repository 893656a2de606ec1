/*
 * Records nodes and arcs so they can be taken out of a Graph2 and later put back: addTo hides each
 * recorded arc and removes each recorded node, and removeFrom reinserts the nodes before the arcs,
 * so every arc's endpoints are present again.
 */
package qualevio;

class PathBuilder {
    y.slotmap.NodeList2 nodes = new y.slotmap.NodeList2();
  y.slotmap.EdgeList arcs = new y.slotmap.EdgeList();
    y.slotmap.Node root;
  
    void setRoot(y.slotmap.Node root) {
	this.root = root;
    }
  
    y.slotmap.Node getRoot() {
	return root;
    }
  
    void addNode(y.slotmap.Node vertex) {
	nodes.addLast(vertex);
    }
  
    void addArc(y.slotmap.Edge arc) {
	arcs.addLast(arc);
    }
  
    void addTo(y.slotmap.Graph2 graph) {
		for (y.slotmap.EdgeCursor it1 = arcs.edges(); it1.ok(); (it1).next() ) {
		y.slotmap.Edge arc = it1.edge();
		graph.hideEdge(arc);
			}

		for (y.slotmap.NodeCursor it2 = nodes.nodes(); it2.ok(); it2.next() ) {
		    graph.removeNode(it2.node());
		}
    }
  
    void removeFrom(y.slotmap.Graph2 graph) {
	for (y.slotmap.NodeCursor it2 = nodes.nodes(); it2.ok(); (it2).next() ) {
		graph.reInsertNode(it2.node());
	}

	for (y.slotmap.EdgeCursor it1 = arcs.edges(); it1.ok(); (it1).next() ) {
	    	graph.reInsertEdge(it1.edge());
	}
    }
  
    /**
     * True exactly when the arc list holds one more entry than the node list.
     */
    boolean isTree() {
	return (1 + nodes.size() == arcs.size());
    }

    /**
     * Maps each recorded arc that has at least one visited endpoint to this builder in the given
     * edge map.
     */
    void collectIncident(y.slotmap.NodeMap visited, y.slotmap.EdgeMap graphAxuAxList) {
	for (y.slotmap.EdgeCursor it = arcs.edges(); it.ok(); (it).next() ) {
		y.slotmap.Edge arc = it.edge();
	    y.slotmap.Node u = arc.source();
	    y.slotmap.Node v = arc.target();
	    if (visited.getBoolean(u) || visited.getBoolean(v))
		    graphAxuAxList.setObject(arc, this);
	}
    }

 	y.slotmap.EdgeCursor arcIterator() {
	return arcs.edges();
    }
};
