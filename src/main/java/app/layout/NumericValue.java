package app.layout;

/**
 * The side of its node at which an edge end has to lie: 0 any side, 1 north, 2 south, 4 east,
 * 8 west; a strong constraint also fixes the end's place on that side. One shared instance stands
 * for each side and strength.
 */
public final class NumericValue {
    /**
     * Weak constraints sit at index side and strong ones at side + 9, so side must be 0 to 8.
     */
    private static final NumericValue[] SIDES = new NumericValue[18];

    private final byte side;
    private final boolean strong;

    private NumericValue(byte side, boolean strong) {
        this.side = side;
        this.strong = strong;
    }

    /**
     * Returns the weak constraint for the given side.
     */
    public static NumericValue of(byte side) {
        return create(side, false);
    }

    public static NumericValue create(byte side, boolean strong) {
        int i = strong ? side + 9 : side;
        // Created on first request; later requests return that same object, so equal constraints
        // compare equal with ==.
        if (SIDES[i] == null) {
            SIDES[i] = new NumericValue(side, strong);
        }
        return SIDES[i];
    }

    public byte getSide() {
        return side;
    }

    public boolean isStrong() {
        return strong;
    }

    public boolean isNone() {
        return side == 0;
    }

    public boolean isNorth() {
        return side == 1;
    }

    public boolean isSouth() {
        return side == 2;
    }

    public boolean isEast() {
        return side == 4;
    }

    public boolean isWest() {
        return side == 8;
    }

    /**
     * Returns the constraint the graph's SOURCE_PORT_KEY provider holds for the edge, or null.
     */
    public static NumericValue sourceConstraint(LayoutGraphAdapter graph, y.slotmap.Edge edge) {
        y.slotmap.DataMap constraints = graph.getDataProvider(PortDataKeys.SOURCE_PORT_KEY);
        // The provider must hold NumericValue objects or null.
        return constraints == null ? null : (NumericValue) constraints.getObject(edge);
    }

    /**
     * Returns the constraint the graph's TARGET_PORT_KEY provider holds for the edge, or null.
     */
    public static NumericValue targetConstraint(LayoutGraphAdapter graph, y.slotmap.Edge edge) {
        y.slotmap.DataMap constraints = graph.getDataProvider(PortDataKeys.TARGET_PORT_KEY);
        return constraints == null ? null : (NumericValue) constraints.getObject(edge);
    }
}
