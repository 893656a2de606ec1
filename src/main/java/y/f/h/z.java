package y.f.h;

/**
 * Specialised router for an edge in a known face.
 */
public class z {

    private g if_;
    private y.a.d a;

    public z(g layout)
    {
	this.if_ = layout;
	a = layout.b();
    }

    /**
     * Route the edge <I>e</I> across the edges <I>crossedEdges</I>.
     * This method handles self-loops.
     */
    public y.a.a_2 a(y.a.a_2 crossedEdges, y.a.i e)
    {
	return a(crossedEdges, null, null, e);
    }

    /**
     * Route the edge <I>e</I> in the face identified by <I>crossedEdges</I>, <I>headEdge</I> and <I>tailEdge</I>.
     * This method handles self-loops.
     */
    public y.a.a_2 a(y.a.a_2 crossedEdges, y.a.i headEdge, y.a.i tailEdge, y.a.i e)
    {
	// handle self-loops
	if (e.j() == e.h()) {
	    a.a(e);
	    if_.if_(null, e);
	    if_.try__2();
	    y.a.a_2 result = new y.a.a_2();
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
	y.a.i lastEdge = headEdge;
	r lastFace;
	y.a.x lastNode = e.j();
	y.a.x targetNode = e.h();
	y.a.i nextEdge = null;
	y.a.a_2 result = new y.a.a_2();

	// The start face comes from headEdge when one is given; otherwise the face on the first
	// crossed edge that contains the source node is chosen, trying the edge itself and then the
	// edge returned by try_.
	if (headEdge != null) {
	    lastFace = if_.a(headEdge);
	} else {
	    y.a.i faceEdge = crossedEdges.aG();
	    if (if_.a(faceEdge).a(lastNode)) {
		lastFace = if_.a(faceEdge);
	    } else {
		lastFace = if_.a(if_.try_(faceEdge));
	    }
	}

	// create a chain of edges through the crossing nodes of all crossedEdges
	y.a.y_2 crossedEdgesCursor = crossedEdges.aH();
	while (crossedEdgesCursor.do_()) {
	    y.a.i next = crossedEdgesCursor.else_();
	    if (if_.for_(next)) {
		// we move over an original edge of the orthogonal representation
		// just take the virtual edge
		next = if_.try_(next);
	    }
	    y.a.x crossingNode = if_.void__2(next);
	    // Both edge lists are copied before a.a inserts the new chain edge, so the new edge is not
	    // among them.
	    y.a.a_2 outgoingEdges = new y.a.a_2(crossingNode.long_());
	    y.a.a_2 incomingEdges = new y.a.a_2(crossingNode.try_());
	    nextEdge = a.a(lastNode, crossingNode);
	    result.add(nextEdge);
	    if_.a(lastFace, nextEdge, lastEdge, null);
	    // lastEdge and lastFace are cleared here; if no outgoing edge passes the face test below,
	    // the next chain edge is inserted with a null face.
	    lastEdge = null;
	    lastFace = null;
	    y.a.y_2 outEdges = outgoingEdges.aH();
	    // An outgoing edge opens the next face when the edge after it in that face is an incoming
	    // edge of the crossing node.
	    while (outEdges.do_() && lastFace == null) {
		r oface = if_.a(outEdges.else_());
		y.a.y_2 faceCursor = oface.a();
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
	y.a.i[] topolArray = new y.a.i[result.size()];
	// The chain edges are passed in routing order, source side first.
	if_.for__3(e, (y.a.i[])result.toArray(topolArray));
	if_.a(e, result, 0);
	return result;
    }

    /**
     * Route the edge <I>e</I> in the face identified by <I>headEdge</I> and <I>tailEdge</I>.
     */
    protected y.a.a_2 a(y.a.i headEdge, y.a.i tailEdge, y.a.i e)
    {
        y.a.a_2 result = new y.a.a_2();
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
    protected y.a.a_2 if_(y.a.i headEdge, y.a.i tailEdge, y.a.i e)
    {
	y.a.a_2 result = new y.a.a_2();

	// find common face of the endpoints of e
	r f = null;
	y.a.x source = e.j();
	y.a.x target = e.h();
	a.a(e);
	y.a.aa candidates = new y.a.aa();
	y.a.g bc = null;
	if (headEdge == null && tailEdge == null) {
	    y.a.x n = target;
	    y.a.x m = source;
	    if (source.do_() < target.do_()) {
		n = source;
		m = target;
	    }
	    y.a.y_2 ec = n.try_();
	    while(ec.do_()) {
		if(ec.else_() != e)
		candidates.add(if_.a(ec.else_()));
		ec.if_();
	    }
	    bc = candidates.a();
	    while(bc.do_()) {
		y.a.y_2 ec2 = ((r)bc.for_()).a();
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
