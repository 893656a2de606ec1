/*
 * Classifies points against a polygon given as an array of vertex objects, with every geometric
 * step handed to a supplied ObjectArithmetic. The constructor finds the polygon's orientation with
 * computeStartIndex, stores the vertices (reversed when asked), builds one segment per edge with
 * subtractValues and records the extreme vertices under two comparators. classify rejects points
 * beyond those extremes, then checks each segment for the point lying on it, then counts crossings
 * and uses their parity. locate turns that class into a signed result using the stored parity, and
 * intersectionsWith merges a query segment with each edge.
 */
package math.number.types;

import java.util.ArrayList;
import java.util.Comparator;

public class PolygonLocator {

    public static final int ON_BOUNDARY = 0;
    public static final int INSIDE = 1;
    public static final int FORWARD = 0;
    public static final int REVERSED = 1;
    public static final int OUTSIDE = 2;
    /**
     * All comparisons, segment building and orientation tests go through this object, so results
     * depend entirely on the arithmetic passed to the constructor.
     */
    protected ObjectArithmetic predicates;
    private Object[] vertices;
    private Object[] segments;
    /**
     * Extreme vertices under descendingOrder (primary) and naturalOrder (secondary); classify uses
     * them as a quick rejection box.
     */
    private Object minPrimary;
    private Object maxPrimary;
    private Object minSecondary;
    private Object maxSecondary;
    /**
     * Either 0 or 1; locate swaps the signs of inside and outside results when this is 1
     * (REVERSED).
     */
    int parity;

    /**
     * poly must hold at least one vertex, since poly[0] is read directly; an empty array throws.
     */
    public PolygonLocator(Object[] poly, boolean countCCW, ObjectArithmetic polyArithmetic) {

        predicates = polyArithmetic;
        int reverse = 0;

        // orientation of the input polygon (0 or 1)
        int orientation = computeStartIndex(poly);

        // countCCW keeps the input order and records its orientation;
        // otherwise the vertices are stored reversed when the orientation is 1
        if (countCCW) {
            parity = orientation;
        } else {
            parity = 0;
            if (orientation == 1) {
                reverse = 1;
            }
        }

        // Configure the internal vertex and segment lists
        int len = poly.length;
        vertices = new Object[len];
        segments = new Object[len];

        Comparator compXPrimary = predicates.descendingOrder();
        Comparator compYPrimary = predicates.naturalOrder();

        // Seeding all four extremes with the first vertex lets the loop use strict comparisons, so
        // on ties the earliest vertex stays.
        minPrimary = poly[0];
        maxPrimary = poly[0];
        minSecondary = poly[0];
        maxSecondary = poly[0];

        for (int i = 0; i < len; i++) {

            Object vIndex = poly[i];

            // When reversed, input vertex i lands at slot len-i-1 and its segment joins it to the
            // previous input vertex, so each stored segment still runs from a stored vertex to the
            // next stored one, wrapping at the end.
            if (reverse != 0) {
                vertices[len - i - 1] = vIndex;
                segments[len - i - 1] = predicates.subtractValues(vIndex, poly[(i - 1 + len) % len]);
            } else {
                vertices[i] = vIndex;
                segments[i] = predicates.subtractValues(vIndex, poly[(i + 1) % len]);
            }
            if (compXPrimary.compare(vIndex, minPrimary) < 0) {
                minPrimary = vIndex;
            }
            if (compXPrimary.compare(vIndex, maxPrimary) > 0) {
                maxPrimary = vIndex;
            }
            if (compYPrimary.compare(vIndex, minSecondary) < 0) {
                minSecondary = vIndex;
            }
            if (compYPrimary.compare(vIndex, maxSecondary) > 0) {
                maxSecondary = vIndex;
            }
        }
    }

    public int classify(Object cPoint) {
        Comparator xComp = predicates.descendingOrder();
        // A point beyond the recorded extremes on either comparator is OUTSIDE without any segment
        // being examined.
        int comparePrimaryMinimumX = xComp.compare(cPoint, minPrimary);
        int comparePrimaryMaximumX = xComp.compare(cPoint, maxPrimary);
        int compareSecondaryMinimumY = predicates.naturalOrder().compare(cPoint, minSecondary);
        int compareSecondaryMaximumY = predicates.naturalOrder().compare(cPoint, maxSecondary);

        if (comparePrimaryMinimumX < 0 || comparePrimaryMaximumX > 0 || compareSecondaryMinimumY < 0 || compareSecondaryMaximumY > 0) {
            return OUTSIDE;
        }

        // The boundary test runs before the crossing count, so a point that equalValues puts on an
        // edge is never reported as INSIDE or OUTSIDE.
        for (int i = 0; i < segments.length; i++) {
            Object cSegment = segments[i];
            if (predicates.equalValues(cSegment,cPoint)) {
                return ON_BOUNDARY;
            }
        }

        Comparator compareX = predicates.descendingOrder();
        int total = 0;

        for (int i = 0; i < segments.length; i++) {

            Object cSegment = segments[i];
            // The two ends come from negateValue and absValue, then are swapped so start precedes
            // end under compareX; segments whose ends compare equal are skipped.
            Object start = predicates.negateValue(cSegment);
            Object end = predicates.absValue(cSegment);
            int n = compareX.compare(start, end);
            if (n != 0) {
                if (n > 0) {
                    Object temp = start;
                    start = end;
                    end = temp;
                }
                // Start is inclusive and end exclusive, so a point level with a shared endpoint is
                // tested only against segments where that endpoint is the start.
                if (compareX.compare(start, cPoint) <= 0 && compareX.compare(cPoint, end) < 0) {
                    // Only a negative orientation of start, end and point counts as a crossing.
                    if (predicates.
                            compareWithTolerance(start, end, cPoint)
                            < 0) {
                        total++;
                    }
                }
            }
        }

        // An odd number of counted crossings means INSIDE; zero or any even count means OUTSIDE.
        if (total % 2 == 0) {
            return OUTSIDE;
        }
        return INSIDE;
    }

    /**
     * Returns 0 on the boundary, otherwise 1 or -1: with parity FORWARD inside is 1 and outside
     * -1, and parity REVERSED swaps them. The case labels are the literal values of ON_BOUNDARY,
     * INSIDE and OUTSIDE.
     */
    public int locate(Object cPoint) {
        int classify = classify(cPoint);
        switch (classify) {
            case 0:
                return 0;
            case 1:
                if (parity == FORWARD) {
                    return 1;
                }
                return -1;
            case 2:
                if (parity == FORWARD) {
                    return -1;
                }
                return 1;
        }
        throw new RuntimeException("Illegal return value of regionOf: " + classify);
    }

    /**
     * Collects every non-null result of multiplyValues between the query segment and each edge, in
     * edge order; the array is empty when none is returned.
     */
    public Object[] intersectionsWith(Object cSegment) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < segments.length; i++) {
            Object intersection = predicates.multiplyValues(cSegment, segments[i]);
            if (intersection != null) {
                list.add(intersection);
            }
        }
        return list.toArray();
    }

    public int getParity() {
        return parity;
    }

    /**
     * Returns 0 if the orientation test at the lowest vertex is non-negative, 1 otherwise.
     */
    protected int computeStartIndex(Object[] poly) {
        int len = poly.length;
        int startIndex = 0;
        // lowest vertex in ascending order
        Object minCP = poly[startIndex];

        // ascendingOrder picks the lowest vertex; ties keep the earliest index because the test is
        // strict.
        Comparator cPrimary = predicates.ascendingOrder();

        for (int i = 1; i < len; i++) {
            Object cPM = poly[i];
            if (cPrimary.compare(cPM, minCP) < 0) {
                minCP = cPM;
                startIndex = i;
            }
        }
        // vertex preceding the lowest one
        Object BA = poly[startIndex > 0 ? startIndex - 1 : poly.length - 1];

        Object AC = null;
        int test = 0;

        // walk forward from the lowest vertex until the test is non-zero or the walk reaches BA
        while (true) {
            // The first vertex tested is the lowest one itself, and the modulo wraps startIndex
            // past the end; with RobustPredicates that first test is always 0 because b and c
            // coincide.
            AC = poly[startIndex++ % len];
            test = predicates.compareWithTolerance(BA, minCP, AC);
            // AC == BA is an identity check, so the walk ends at the predecessor object even if
            // every test was 0, and the result is then 0.
            if (test != 0 || AC == BA) {
                break;
            }
        }
        // Example with RobustPredicates and unit weights: for (0,0),(1,0),(1,1),(0,1) the lowest
        // vertex is (0,0), BA is (0,1), the test against (1,0) gives 1, so 0 is returned.
        return test >= 0 ? 0 : 1;
    }

}
