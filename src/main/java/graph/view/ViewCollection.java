/*
 * Treats a candidate list as one candidate set. Painting walks the cursor and paints each element.
 * The bounds are the union of all element bounds.
 */
package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

class ViewCollection extends CandidateList implements CandidateSet{

	public void paint (Graphics2D g)
	{
		BendCursor cursor = cursor();
		while (cursor.ok())
		{
			CandidateSet cand = (CandidateSet)cursor.current();
			cand.paint(g);
			cursor.next();
		}
	}

	public Rectangle getBounds2()
	{
		// An empty list yields width and height -1, the same nonexistent rectangle CandidateGroup
		// returns.
		if(this.isEmpty()) return new Rectangle(0,0,-1,-1);

		BendCursor cursor = cursor();
		CandidateSet cand = (CandidateSet)cursor.current();
		Rectangle rc = cand.getBounds2();
		cursor.next();
		while (cursor.ok())
		{
			cand = (CandidateSet)cursor.current();
			rc = rc.union(cand.getBounds2());
			cursor.next();

		}
		return rc;
	}

}
