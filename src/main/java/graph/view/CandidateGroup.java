/*
 * Holds child candidate sets in insertion order and acts as one set. Painting delegates to each
 * child in turn. The bounds are the union of all child bounds.
 */
package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class CandidateGroup implements CandidateSet {
	private List children;

	public CandidateGroup() {
		children = new ArrayList(5);
	}

	public void addChild(CandidateSet cand) {
		children.add(cand);
	}

	public boolean removeChild(CandidateSet cand) {
		return children.remove(cand);
	}

	public Rectangle getBounds2() {
		// With no children it returns width and height -1, which Rectangle's add and union treat
		// as a nonexistent rectangle.
		if (children.size() == 0) return new Rectangle(0,0,-1,-1);
    Rectangle rc = ((CandidateSet)children.get(0)).getBounds2();
		for (int i = 1; i < children.size(); i++) {
			CandidateSet cand = (CandidateSet)children.get(i);
			Rectangle rect = cand.getBounds2();
			rc.add(rect);
		}
		return rc;
	}

	public void paint(Graphics2D g) {
		for (int i = 0; i < children.size(); i++) {
			CandidateSet cand = (CandidateSet)children.get(i);
			cand.paint(g);
		}
	}

}
