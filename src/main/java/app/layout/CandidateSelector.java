package app.layout;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import app.path.Point2;

class CandidateSelector {
    
    /**
	 * Finds the candidate closest to the given location
	 *
	 * @param candidates   the collection of candidates 
	 * @param location     the location to measure the distance from
	 * @return the nearest candidate, or null if there is none
	 */
	public static BendBase findNearest(CandidateList candidates, Point2 location) {
		// Strict less-than keeps the first of several equally near candidates.
		double minDistance = Double.MAX_VALUE;
		BendBase nearest = null;
		BendCursor rc = candidates.cursor();
		while (rc.ok()) {
			BendBase b = (BendBase) rc.current();
			double dist = Point2.distance(location, b.getPosition());
			if (dist < minDistance) {
				minDistance = dist;
				nearest = b;
			}
			rc.next();
		}
		return nearest;
	}

}
