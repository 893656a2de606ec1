package y.f.b.e;

import y.slotmap.x;

/**
 * Holds two nodes, a cost, a depth and a direction.
 */
public class g {

	// type values
	public static final int new_  = 0;
	public static final int byte_ = 1;
	public static final int do_   = 2;

	private x   a;
	private x   int_;
	private int if_;
	private int try_;
	private f   for_;

	/**
	 * Create a new Instance
	 * @param a
	 * @param b
	 * @param cost
	 * @param depth
	 * @param direction
	 */
	public g(x a, x b, int cost, int depth, f direction) {
		// The nodes are stored as passed, and no null check is made.
		this.a = a;
		int_ = b;
		if_ = cost;
		try_ = depth;
		for_ = direction;
	}


	/**
	 * @return the first node
	 */
	public x int_() {
		return a;
	}

	/**
	 * @return the second node
	 */
	public x for_() {
		return int_;
	}

	/**
	 * @return the cost
	 */
	public int do_() {
		return if_;
	}

	/**
	 * @return the depth
	 */
	public int a() {
		return try_;
	}

	/**
	 * @return the direction
	 */
	public f if_() {
		return for_;
	}

}
