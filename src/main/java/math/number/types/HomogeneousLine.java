/*
 * Line given by three exact Numeric coefficients A, B, C, with double copies kept for the
 * approximate distance and angle methods. dotSign and equals use the exact values; normalize
 * reduces the coefficients and refreshes the double copies. The hash is fixed at construction from
 * A/C + B/C.
 */
package math.number.types;

public class HomogeneousLine {

    protected ObjectArithmetic numberOps;  // arithmetic comparison object

	private Numeric coefA;
	private Numeric coefB;
	private Numeric coefC;
    protected double normA;
    protected double normB;
    protected double normC;

	private int hashValue;


    public HomogeneousLine(Numeric a, Numeric b, Numeric c, ObjectArithmetic numberOps) {

        this.coefA = a;
        this.coefB = b;
        this.coefC = c;
        this.numberOps = numberOps;


        normA = coefA.doubleValue2();
        normB = coefB.doubleValue2();
        normC = coefC.doubleValue2();
        // Example: (2, 4, 2) gives (int)(1 + 2) = 3, and the proportional (1, 2, 1) also gives 3,
        // matching equals; C equal to 0 hashes to 0.
        hashValue = (normC == 0) ? 0 : (int)(normA/normC + normB/normC);
    }
    


	public HomogeneousLine(Numeric a, Numeric b, Numeric c) {
        this(a,b,c,RobustPredicates.getInstance());
	}
	

	public HomogeneousLine(HomogeneousPoint p1, HomogeneousPoint p2) {

        this(p1, p2, RobustPredicates.getInstance());
	}

        
	/**
	 * Computes A = x2*w1 - x1*w2, B = y2*w1 - y1*w2 and C = w1*w2; for (0,0,1) and (3,4,1) this
	 * gives (3, 4, 1).
	 */
	public HomogeneousLine(HomogeneousPoint p1, HomogeneousPoint p2, ObjectArithmetic numberOps) {
        this(
			p2.getXCoord().multiply(p1.getWCoord()).subtract(
				p1.getXCoord().multiply(p2.getWCoord())
			),
            p2.getYCoord().multiply(p1.getWCoord()).subtract(
                p1.getYCoord().multiply(p2.getWCoord())
            ),
            p1.getWCoord().multiply(p2.getWCoord()),
            numberOps
        );
    }


	public Numeric getCoefA() {
		return coefA;
	}

	public Numeric getCoefB() {
		return coefB;
	}

	public Numeric getCoefC() {
		return coefC;
	}


    public int dotSign(HomogeneousLine l) {
        return coefA.multiply(l.getCoefA()).add(
            coefB.multiply(l.getCoefB())
        ).signum();
    }


    public double distanceToOrigin() {
        return (Math.sqrt(normA*normA+normB*normB)/normC);
    }


    public double cosineWith(HomogeneousLine l) {
        return (normA*l.normA+normB*l.normB)/(normC*l.normC);
    }


    /**
     * acos gives an angle in [0, pi]; when the cross term A*B' - B*A' is positive, the angle is
     * turned into 2*pi minus it. For (1,0) against (0,1), the cosine 0 gives pi/2, and the cross
     * term 1 turns it into 3*pi/2. A zero (A, B) gives NaN.
     */
    public double angleTo(HomogeneousLine l) {
       double result = Math.acos((normA*l.normA+normB*l.normB)/
                (Math.sqrt(normA*normA+normB*normB)*
                Math.sqrt(l.normA*l.normA+l.normB*l.normB)));
        if ((normA*l.normB-normB*l.normA)>0) result = 2*Math.PI - result;
       return result;
    }


	/**
	 * Divide all coefficients by their gcd.
	 */

	public final void normalize() {

		// A gcd of ONE, as Fraction and DoubleNumber return, leaves the coefficients unchanged.
		Numeric gcd = coefA.gcd(coefB).gcd(coefC);
		coefA = coefA.divide2(gcd);
		coefB = coefB.divide2(gcd);
		coefC = coefC.divide2(gcd);
        normA = coefA.doubleValue2();
        normB = coefB.doubleValue2();
        normC = coefC.doubleValue2();
	}
	



	/**
	 * Equal when A*C' = A'*C and B*C' = B'*C, so A and B are compared relative to C; any two lines
	 * whose C coefficients are both zero count as equal.
	 */
	public boolean equals(Object o) {

		Numeric cross1,cross2;

		if (this == o) return true;
		if (!(o instanceof HomogeneousLine)) return false;
	    HomogeneousLine l = (HomogeneousLine) o;
        cross1 = coefA.multiply(l.getCoefC()).subtract(
						  l.getCoefA().multiply(coefC)
		);
		cross2 = coefB.multiply(l.getCoefC()).subtract(
						  l.getCoefB().multiply(coefC)
		);
        return ( (cross1.signum()==0) && (cross2.signum()==0) );
	}


	public int hashCode() {
		return hashValue;
	}


	public String toString() {
		return "(" + coefA + "," + coefB + "," + coefC +")";
	}
}
