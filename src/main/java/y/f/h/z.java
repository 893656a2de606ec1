package y.f.h;

/**
 * Specialised router for an edge in a known face.
 */
public class z {

    private g if_;
    private y.slotmap.Graph2 a;

    public z(g layout)
    {
	this.if_ = layout;
	a = layout.b();
    }

    /**
     * Route the edge <I>e</I> across the edges <I>crossedEdges</I>.
     * This method handles self-loops.
     */
    public y.slotmap.EdgeList a(y.slotmap.EdgeList crossedEdges, y.slotmap.Edge e)
    {
	return a(crossedEdges, null, null, e);
    }

    /**
     * Route the edge <I>e</I> in the face identified by <I>crossedEdges</I>, <I>headEdge</I> and <I>tailEdge</I>.
     * This method handles self-loops.
     */
    public y.slotmap.EdgeList a(y.slotmap.EdgeList crossedEdges, y.slotmap.Edge headEdge, y.slotmap.Edge tailEdge, y.slotmap.Edge e)
    {
	// handle self-loops
	if (e.j() == e.h()) {
	    a.a(e);
	    if_.if_(null, e);
	    if_.try__2();
	    y.slotmap.EdgeList result = new y.slotmap.EdgeList();
	    result.add(e);
	    return result;
	}

	// A null crossing list routes e directly between head and tail edge, while an empty list
	// searches for a common face of both endpoints.
	if (crossedEdges == null) {
	    return a(headEdge, tailEdge, e);
	}
	if (crossedEdges.size() == 0) {
	    return if_(headEdge, tailEdge, e);
	}
	y.slotmap.Edge lastEdge = headEdge;
	r lastFace;
	y.slotmap.Node lastNode = e.j();
	y.slotmap.Node targetNode = e.h();
	y.slotmap.Edge nextEdge = null;
	y.slotmap.EdgeList result = new y.slotmap.EdgeList();

	// The start face comes from headEdge when one is given; otherwise the face on the first
	// crossed edge that contains the source node is chosen, trying the edge itself and then the
	// edge returned by try_.
	if (headEdge != null) {
	    lastFace = if_.a(headEdge);
	} else {
	    y.slotmap.Edge faceEdge = crossedEdges.aG();
	    if (if_.a(faceEdge).a(lastNode)) {
		lastFace = if_.a(faceEdge);
	    } else {
		lastFace = if_.a(if_.try_(faceEdge));
	    }
	}

	// create a chain of edges through the crossing nodes of all crossedEdges
	y.slotmap.EdgeCursor crossedEdgesCursor = crossedEdges.aH();
	while (crossedEdgesCursor.do_()) {
	    y.slotmap.Edge next = crossedEdgesCursor.else_();
	    if (if_.for_(next)) {
		// we move over an original edge of the orthogonal representation
		// just take the virtual edge
		next = if_.try_(next);
	    }
	    y.slotmap.Node crossingNode = if_.void__2(next);
	    // Both edge lists are copied before a.a inserts the new chain edge, so the new edge is not
	    // among them.
	    y.slotmap.EdgeList outgoingEdges = new y.slotmap.EdgeList(crossingNode.long_());
	    y.slotmap.EdgeList incomingEdges = new y.slotmap.EdgeList(crossingNode.try_());
	    nextEdge = a.a(lastNode, crossingNode);
	    result.add(nextEdge);
	    if_.a(lastFace, nextEdge, lastEdge, null);
	    // lastEdge and lastFace are cleared here; if no outgoing edge passes the face test below,
	    // the next chain edge is inserted with a null face.
	    lastEdge = null;
	    lastFace = null;
	    y.slotmap.EdgeCursor outEdges = outgoingEdges.aH();
	    // An outgoing edge opens the next face when the edge after it in that face is an incoming
	    // edge of the crossing node.
	    while (outEdges.do_() && lastFace == null) {
		r oface = if_.a(outEdges.else_());
		y.slotmap.EdgeCursor faceCursor = oface.a();
		while (faceCursor.do_() && faceCursor.else_() != outEdges.else_()) {
		    faceCursor.if_();
		}
		// char_ moves the cursor back onto the matching edge, so the following read gives the edge
		// after it.
		faceCursor.char_();
		if (incomingEdges.contains(faceCursor.else_())) {
		    lastEdge = outEdges.else_();
		    lastFace = oface;
		}
		outEdges.if_();
	    }
	    lastNode = crossingNode;
	    crossedEdgesCursor.if_();
	}

	// The last chain edge joins the final crossing node to the target and is bounded by tailEdge.
	nextEdge = a.a(lastNode, targetNode);
	result.add(nextEdge);
	if_.a(lastFace, nextEdge, lastEdge, tailEdge);
	y.slotmap.Edge[] topolArray = new y.slotmap.Edge[result.size()];
	// The chain edges are passed in routing order, source side first.
	if_.for__3(e, (y.slotmap.Edge[])result.toArray(topolArray));
	if_.a(e, result, 0);
	return result;
    }

    /**
     * Route the edge <I>e</I> in the face identified by <I>headEdge</I> and <I>tailEdge</I>.
     */
    protected y.slotmap.EdgeList a(y.slotmap.Edge headEdge, y.slotmap.Edge tailEdge, y.slotmap.Edge e)
    {
        y.slotmap.EdgeList result = new y.slotmap.EdgeList();
        a.a(e);
        if_.a(e,headEdge, tailEdge);
        result.add(e);
        return result;
    }

    /**
     * Route the edge <I>e</I> in the face identified by <I>headEdge</I> and <I>tailEdge</I>.
     * Without <I>headEdge</I> and <I>tailEdge</I> the face
     * is the common face of the endpoints of <I>e</I>.
     */
    protected y.slotmap.EdgeList if_(y.slotmap.Edge headEdge, y.slotmap.Edge tailEdge, y.slotmap.Edge e)
    {
	y.slotmap.EdgeList result = new y.slotmap.EdgeList();

	// find common face of the endpoints of e
	r f = null;
	y.slotmap.Node source = e.j();
	y.slotmap.Node target = e.h();
	a.a(e);
	y.slotmap.CandidateList candidates = new y.slotmap.CandidateList();
	y.slotmap.BendCursor bc = null;
	if (headEdge == null && tailEdge == null) {
	    y.slotmap.Node n = target;
	    y.slotmap.Node m = source;
	    if (source.do_() < target.do_()) {
		n = source;
		m = target;
	    }
	    y.slotmap.EdgeCursor ec = n.try_();
	    while(ec.do_()) {
		if(ec.else_() != e)
		candidates.add(if_.a(ec.else_()));
		ec.if_();
	    }
	    bc = candidates.a();
	    while(bc.do_()) {
		y.slotmap.EdgeCursor ec2 = ((r)bc.for_()).a();
		while(ec2.do_()) {
		    // No break, so when several faces match, the last one found is used.
		    if (ec2.else_().h() == m) {
			f = if_.a(ec2.else_());
		    }
		    ec2.if_();
		}
		bc.if_();
	    }
	} else {
	    if(headEdge != null) {
		f = if_.a(headEdge);
	    } else {
		f = if_.a(tailEdge);
	    }
	}

	// The edge that a.a added is removed again with case__2 before failing, so no face-less edge
	// stays in the graph.
	if (f == null) {
	    a.case__2(e);
	    throw new RuntimeException("No common face found !");
	}

	if_.a(f,e, headEdge, tailEdge);
	result.add(e);
	return result;
    }

}
