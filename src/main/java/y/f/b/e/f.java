package y.f.b.e;

/**
 * Direction type (up, right, down, left or none) with operations such as
 * previous, next, opposite, horizontal, vertical and comparison.
 */
public class f {

	public static final f do_    = new f( 0 );    // up
	public static final f byte_  = new f( 1 );    // right
	public static final f new_   = new f( 2 );    // down
	public static final f case_  = new f( 3 );    // left
	public static final f try_   = new f( 1000 ); // none

	private static final String[] a = { "^", ">", "_", "<" };

	private static final char[] for_ = { '^', '>', '_', '<' };

	private int int_;

	private static double if_ = 0.0001;

	/**
	 * Indices other than 1000 wrap into 0..3, so 5 becomes 1 and -1 becomes 3.
	 */
	f(int i) {
		if (i != 1000) {
			while (i < 0) {
				i += 4;
			}
			while (i > 3) {
				i -= 4;
			}
		}
		int_ = i;
	}


	/**
	 * Static constructor.
	 */
	public static f a( double angle ) {
		// The small offset keeps values just below an integer, such as 1.99995, from flooring one
		// step too low; 1.99995 yields 2, which is down.
		return if_( (int) Math.floor( angle + if_ ) );
	}


	/**
	 * Static constructor.
	 */
	public static f if_( int index ) {
		// Wraps the same way as the constructor, so every call returns one of the five shared
		// instances and identity comparison with == holds.
		if (index != 1000) {
			while (index < 0) {
				index += 4;
			}
			while (index > 3) {
				index -= 4;
			}
		}
		switch( index ) {
			case 0: return do_;
			case 1: return byte_;
			case 2: return new_;
			case 3: return case_;
			case 1000: return try_;
			default: throw new RuntimeException( "Invalid number in direction construction: " + index );
		}
	}

	/**
	 * Static constructor.
	 */
	public static f a( char c ) {
		int i = -1;
		switch( c ) {
			case '^':i = 0;break;
			case '>':i = 1;break;
			case '_':i = 2;break;
			case '<':i = 3;break;
			// '+' stands for none and maps to 1000.
			case '+':i = 1000;break;
			default: throw new RuntimeException( "Direction Constructor: Invalid character: " + c );
		}
		return if_( i );
	}

	// next direction clockwise
	public f for_() {
		// None stays none; if_(1000) returns try_.
		if (this == try_) return if_(int_);
		int newIndex = int_ + 1;
		if (newIndex > 3) newIndex = 0;
		return if_( newIndex );
	}

	// direction i steps clockwise
	public f do_( int i ) {
		if (this == try_) return if_(int_);
		f n = this;
		// A negative i leaves the direction unchanged.
		for( int j=0; j<i; j++ ) {
			n = n.for_();
		}
		return n;
	}

	// previous direction counterclockwise
	public f new_() {
		if (this == try_) return if_(int_);
		int newIndex = int_ - 1;
		if (newIndex < 0) newIndex = 3;
		return if_( newIndex );
	}

	// direction i steps counterclockwise
	public f a( int i ) {
		if (this == try_) return if_(int_);
		f n = this;
		for( int j=0; j<i; j++ ) {
			n = n.new_();
		}
		return n;
	}

	// opposite direction
	public f a() {
		// Adding 2 modulo 4 swaps up with down and right with left.
		if (this == try_) return try_;
		int newIndex = int_ + 2;
		if (newIndex > 3) newIndex -= 4;
		return if_( newIndex );
	}

	// true for right and left
	public boolean int_() {
		int i = try_();
		// None has index 1000 and is neither horizontal nor vertical.
		return  i == 1 || i == 3;
	}

	// true for up and down
	public boolean byte_() {
		int i = try_();
		return i == 0 || i == 2;
	}

	// same direction, never true for none
	public boolean a(f d) {
		if (this == try_ || d == try_) return false;
		return int_ == d.try_();
	}

	public int try_() {
		return int_;
	}

	public int if__2() {
		return int_;
	}

	public char do__2() {
		if (this == try_) return '+';
		return for_[ int_ ];
	}

	public String toString() {
		if (this == try_) return "+";
		return a[ int_ ];
	}

}
