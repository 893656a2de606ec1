package layout.edgeports;

/**
 * Direction type (up, right, down, left or none) with operations such as
 * previous, next, opposite, horizontal, vertical and comparison.
 */
public class Direction {

	public static final Direction UP    = new Direction( 0 );    // up
	public static final Direction RIGHT = new Direction( 1 );    // right
	public static final Direction DOWN  = new Direction( 2 );    // down
	public static final Direction LEFT  = new Direction( 3 );    // left
	/**
	 * 1000 marks none and is never wrapped into 0..3.
	 */
	public static final Direction NONE  = new Direction( 1000 ); // none

	/**
	 * Both arrays are indexed by direction index, so their order must stay up, right, down, left.
	 */
	private static final String[] a = { "^", ">", "_", "<" };

	private static final char[] for_ = { '^', '>', '_', '<' };

	private int int_;

	private static double if_ = 0.0001;

	/**
	 * Indices other than 1000 wrap into 0..3, so 5 becomes 1 and -1 becomes 3.
	 */
	Direction(int i) {
		if (i != 1000) {
			while (i < 0) {
				i += 4;
			}
			while (i > 3) {
				i -= 4;
			}
		}
		// int_ is now either 0..3 or 1000.
		int_ = i;
	}


	/**
	 * Static constructor.
	 */
	public static Direction fromAngle( double angle ) {
		// The small offset keeps values just below an integer, such as 1.99995, from flooring one
		// step too low; 1.99995 yields 2, which is down.
		return fromIndex( (int) Math.floor( angle + if_ ) );
	}


	/**
	 * Static constructor.
	 */
	public static Direction fromIndex( int index ) {
		// Wraps the same way as the constructor, so every call returns one of the five shared
		// instances and identity comparison with == holds.
		if (index != 1000) {
			while (index < 0) {
				index += 4;
			}
			// Only exactly 1000 means none. For example, 999 wraps to 3 and 1001 wraps to 1.
			while (index > 3) {
				index -= 4;
			}
		}
		switch( index ) {
			case 0: return UP;
			case 1: return RIGHT;
			case 2: return DOWN;
			case 3: return LEFT;
			case 1000: return NONE;
			default: throw new RuntimeException( "Invalid number in direction construction: " + index );
		}
	}

	/**
	 * Static constructor.
	 */
	public static Direction fromChar( char c ) {
		int i = -1;
		switch( c ) {
			case '^':i = 0;break;
			case '>':i = 1;break;
			case '_':i = 2;break;
			case '<':i = 3;break;
			// '+' stands for none and maps to 1000.
			case '+':i = 1000;break;
			// Characters other than ^ > _ < + throw RuntimeException.
			default: throw new RuntimeException( "Direction Constructor: Invalid character: " + c );
		}
		// Going through fromIndex returns the shared instance.
		return fromIndex( i );
	}

	// next direction clockwise
	public Direction next() {
		// None stays none; fromIndex(1000) returns NONE.
		if (this == NONE) return fromIndex(int_);
		int newIndex = int_ + 1;
		// Left wraps to up.
		if (newIndex > 3) newIndex = 0;
		return fromIndex( newIndex );
	}

	// direction i steps clockwise
	public Direction next( int i ) {
		if (this == NONE) return fromIndex(int_);
		// Each step is one call to next, so next(5) equals next(1).
		Direction n = this;
		// A negative i leaves the direction unchanged.
		for( int j=0; j<i; j++ ) {
			n = n.next();
		}
		return n;
	}

	// previous direction counterclockwise
	public Direction prev() {
		if (this == NONE) return fromIndex(int_);
		int newIndex = int_ - 1;
		// Up wraps to left.
		if (newIndex < 0) newIndex = 3;
		return fromIndex( newIndex );
	}

	// direction i steps counterclockwise
	public Direction prev( int i ) {
		if (this == NONE) return fromIndex(int_);
		Direction n = this;
		// A negative i leaves the direction unchanged, as in next(int).
		for( int j=0; j<i; j++ ) {
			n = n.prev();
		}
		return n;
	}

	// opposite direction
	public Direction opposite() {
		// Adding 2 modulo 4 swaps up with down and right with left.
		if (this == NONE) return NONE;
		int newIndex = int_ + 2;
		// For example, left gives 3 + 2 = 5, minus 4 = 1, which is right.
		if (newIndex > 3) newIndex -= 4;
		return fromIndex( newIndex );
	}

	// true for right and left
	public boolean isHorizontal() {
		int i = index();
		// None has index 1000 and is neither horizontal nor vertical.
		return  i == 1 || i == 3;
	}

	// true for up and down
	public boolean isVertical() {
		int i = index();
		// None, with index 1000, is not vertical either.
		return i == 0 || i == 2;
	}

	// same direction, never true for none
	public boolean sameAs(Direction d) {
		if (this == NONE || d == NONE) return false;
		// Unlike ==, this returns false even when both are NONE.
		return int_ == d.index();
	}

	public int index() {
		return int_;
	}

	/**
	 * Returns the same value as index().
	 */
	public int getIndex() {
		return int_;
	}

	public char toChar() {
		// NONE is checked first because its index 1000 lies beyond the arrays.
		if (this == NONE) return '+';
		return for_[ int_ ];
	}

	public String toString() {
		if (this == NONE) return "+";
		return a[ int_ ];
	}

}
