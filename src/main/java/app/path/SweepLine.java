/*
 * Finds pairs of Boundable objects whose bounding boxes overlap by sweeping along x. createEvents
 * turns each box into a START and an END event at its left and right x, both carrying its
 * y-interval, and sorts them. sweep then walks the events while keeping the y-intervals of boxes
 * currently open in x. At each START the new interval is checked against every active one and
 * overlaps go to the visitor; at each END the interval is dropped.
 */
package app.path;

import java.util.Comparator;

import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import app.graph.util.Stopwatch;

/**
 * A sweep line sweeps over the set of candidates/objects and reports pairs
 * whose bounds overlap.
 */
public class SweepLine	{
	/**
	 * Receives each overlapping pair as the owner of the newly starting interval, followed by the
	 * owner of an already active one.
	 */
	public interface PairVisitor {
		void visit(Object first, Object second);
	}

	public static void sweep(CandidateList interfaceList, PairVisitor reporter) {

		BendCursor e = createEvents(interfaceList).cursor();

		Stopwatch amortizedWatch = new Stopwatch();

		//====init===//
		IntervalSet strechList = new IntervalList();
		Stopwatch inputWatch = new Stopwatch();


		while(e.ok()) {
			Event event = (Event)e.current();
			switch(event.getKind())	{
				case EventType.START :
					// Overlaps are reported before the add, so an interval is never compared with
					// itself.
					strechList.reportOverlaps(event.getInterval(), reporter);
					strechList.add(event.getInterval());
					break;
				case EventType.END :
					strechList.remove(event.getInterval());
					break;
			}//switch
			e.next();
		}
	}//sweep

	protected static CandidateList createEvents(CandidateList interfaces) {
		//===init===
		CandidateList eventList = new CandidateList();
		//==== compute labelEvents ====
		BendCursor bc = interfaces.cursor();
		while( bc.ok() ) {
			Boundable bounded = (Boundable)bc.current();
			//==== normalize labelInfo on interval ====
			LabelInfo labelInfo = bounded.getBounds();
			// The interval keeps the bounded object as its owner, so the visitor receives the
			// original objects rather than intervals.
			Interval labelInterval = new Interval( labelInfo.getY(), ( labelInfo.getY() + labelInfo.getHeight() ), bounded );
			//==== compute Events ====
			Event
				labelStartEvent = new Event( labelInfo.getX(), EventType.START, labelInterval ),
				labelEndEvent = new Event( labelInfo.getX() + labelInfo.getWidth(), EventType.END, labelInterval );
			// Without this flag, a zero-width box at x=5 would have its END (rank 0) sort before
			// its START (rank 3). It would then be removed before being added and would stay
			// active for the rest of the sweep.
			labelStartEvent.zeroWidth = labelEndEvent.zeroWidth = ( labelInfo.getWidth() == 0 );
			//add new Events to Event list
			eventList.add( labelStartEvent );
			eventList.add( labelEndEvent );
			bc.next();
		}//bc
		//==== sort events ====
		eventList.sort( new EventComparator() );

		return eventList;
	}//createEvents

	interface EventType {
		public final static int START = 0;
		public final static int END = 1;
	}

	static class Event implements EventType {
		private double position;
		private int kind;
		private Interval interval;
		boolean zeroWidth;

		public Event(double position, int kind, Interval interval)	{
			this.interval = interval;
			this.position = position;
			this.kind = kind;
		}
		public double getPosition() { return this.position; }
		public int getKind() { return this.kind; }
		public Interval getInterval() { return this.interval; }
	}//class Event

	static class Interval {
		private double low, high;
		private int kind;
		private Object owner;

		public Interval(double low, double high, Object owner) {
			this.low = low;
			this.high = high;
			this.kind = 0;
			this.owner = owner;
		}

		public Interval(double low, double high, Object owner, int kind) {
			this.low = low;
			this.high = high;
			this.kind = kind;
			this.owner = owner;
		}

		public int getKind() {
			return this.kind;
		}

		public double getLow() { return this.low; }

		public double getHigh() { return this.high; }

		public Object getOwner() { return this.owner; }
	}

	interface IntervalSet {
		public void add(Interval p);
		public void remove(Interval p);
		public void reportOverlaps(Interval p, PairVisitor reporter);
	}

	static class IntervalList implements IntervalSet {
		/**
		 * Holds the active intervals in insertion order; reportOverlaps scans all of them
		 * linearly.
		 */
		CandidateList s;

		public IntervalList() {
			this.s = new CandidateList();
		}

		public void add(Interval p) {
			this.s.add(p);
		}

		public void remove(Interval p) {
			this.s.remove(p);
		}

		public void reportOverlaps(Interval p, PairVisitor reporter) {
			final double low = p.getLow();
			final double high = p.getHigh();
			final Object owner = p.getOwner();

			BendCursor bc = s.cursor();
			while(bc.ok()) {
				Interval t = (Interval)bc.current();
				// Closed-interval test: true when t covers p's low end, covers its high end, or
				// starts inside p. So y-ranges [0,5] and [5,9] count as overlapping, unlike boxes
				// that only touch along x.
				if(
				(t.getLow() <= low && t.getHigh() >= low) ||
					(t.getLow() <= high && t.getHigh() >= high) ||
					(t.getLow() >= low && t.getLow() <= high)
				) {
					reporter.visit(owner, t.getOwner()); // report the overlap
				}
				bc.next();
			}
		}
	}

	static class EventComparator implements Comparator {
		public int compare(Object a, Object b) {
			Event ai = (Event)a;
			Event bi = (Event)b;
			// At equal positions END sorts before START, so boxes that only touch along x are not
			// reported; a zero-width box keeps its own START before its END.
			if(ai.getPosition() < bi.getPosition()) return -1;
			if(ai.getPosition() > bi.getPosition()) return +1;
			else {
				//==== cope with events at an equal position ====
				int ra = rank(ai), rb = rank(bi);
				if(ra < rb) return -1;
				if(ra > rb) return +1;
				return 0;
			}
		}//compare

		/**
		 * Ranks at one position are: ordinary END 0, zero-width START 1, zero-width END 2,
		 * ordinary START 3. If A ends and B starts at x=10, a zero-width box at 10 is seen by
		 * neither of them.
		 */
		private static int rank(Event e) {
			if(e.zeroWidth) return e.getKind() == Event.START ? 1 : 2;
			return e.getKind() == Event.END ? 0 : 3;
		}

		public boolean equals(Object o) { return false; }
	}//class EventComparator
}//class SweepLine
