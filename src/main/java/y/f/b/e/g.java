package y.f.b.e;

import layout.edgeports.Direction;
import y.slotmap.Node;

/**
 * Holds two nodes, a cost, a depth and a direction.
 */
public class g {

	// type values
	public static final int new_  = 0;
	public static final int byte_ = 1;
	public static final int do_   = 2;

	private Node   a;
	private Node   int_;
	private int if_;
	private int try_;
	private Direction   for_;

	/**
	 * Create a new Instance
	 * @param a
	 * @param b
	 * @param cost
	 * @param depth
	 * @param direction
	 */
	public g(Node a, Node b, int cost, int depth, Direction direction) {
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
	public Node int_() {
		return a;
	}

	/**
	 * @return the second node
	 */
	public Node for_() {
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
	public Direction if_() {
		return for_;
	}

}
