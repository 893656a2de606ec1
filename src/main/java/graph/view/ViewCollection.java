package graph.view;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;

class ViewCollection extends CandidateList implements CandidateSet{

	public void paint (Graphics2D g)
	{
		BendCursor cursor = cursor();
		while (cursor.hasNext())
		{
			CandidateSet cand = (CandidateSet)cursor.next();
			cand.paint(g);
			cursor.advance();
		}
	}

	public Rectangle getBounds2()
	{
		// Empty yields a rectangle of width and height -1, which Rectangle treats as empty;
		// otherwise the union of all members.
		if(this.isEmpty()) return new Rectangle(0,0,-1,-1);

		BendCursor cursor = cursor();
		CandidateSet cand = (CandidateSet)cursor.next();
		Rectangle rc = cand.getBounds2();
		cursor.advance();
		while (cursor.hasNext())
		{
			cand = (CandidateSet)cursor.next();
			rc = rc.union(cand.getBounds2());
			cursor.advance();

		}
		return rc;
	}

}
