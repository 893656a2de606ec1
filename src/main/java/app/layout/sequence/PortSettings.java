/*
 * Holds port placement settings: one offset per side in a four-slot array, plus a spacing, a bias,
 * a chosen side and a distance. Only spacing and side are range-checked when set; the other values
 * accept anything.
 */
package app.layout.sequence;

public class PortSettings {
	/**
	 * Indexed by the SIDE_ constants 0 to 3; any other index throws ArrayIndexOutOfBoundsException
	 * in both getter and setter.
	 */
	private double[] portOffsets;
	private double portSpacing;
	private double portBias;
	private byte portSide;
	private double portDistance;

	public static final byte SIDE_FIRST = 0;
	public static final byte SIDE_SECOND = 1;
	public static final byte SIDE_THIRD = 2;
	public static final byte SIDE_FOURTH = 3;

	public PortSettings() {
		portOffsets = new double[4];
		this.portOffsets[0] = 0.5;
		this.portOffsets[1] = 0.5;
		this.portOffsets[2] = 0.5;
		this.portOffsets[3] = 0.5;
		portSpacing = 0.5;
		portBias = 0.0;
		// The default side 2 equals SIDE_THIRD.
		portSide = 2;
		portDistance = 5.0;
	}

	public void setPortOffset(int sideIndex, double offset) {
		this.portOffsets[sideIndex] = offset;
	}

	public void setAllPortOffsets(double offset) {
		for (int i = 0; i < 4; i++) {
			setPortOffset(i, offset);
		}
	}

	public double getPortOffset(int sideIndex) {
		return this.portOffsets[sideIndex];
	}

	public void setPortSpacing(double portSpacing) {
		// The closed range 0 to 1 is allowed, so 1.0 is accepted while 1.01 throws and leaves the
		// old spacing in place.
		if ((portSpacing < 0.0D) || (portSpacing > 1.0D)) {
			throw new IllegalArgumentException();
		}
		this.portSpacing = portSpacing;
	}

	public double getPortSpacing() {
		return this.portSpacing;
	}

	public void setPortSide(byte portSide) {
		// Accepts exactly the four values of the SIDE_ constants.
		if ((portSide < 0) || (portSide > 3)) {
			throw new IllegalArgumentException();
		}
		this.portSide = portSide;
	}

	public byte getPortSide() {
		return this.portSide;
	}

	public void setPortBias(double portBias) {
		this.portBias = portBias;
	}

	public double getPortBias() {
		return this.portBias;
	}

	public void setPortDistance(double portDistance) {
		this.portDistance = portDistance;
	}

	public double getPortDistance() {
		return this.portDistance;
	}
}
