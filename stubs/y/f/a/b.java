// Stand-in for the smart organic layouter y.f.a.b (not in the tree): the same spring placement
// as the organic stand-in y.f.a.d.
package y.f.a;

public class b extends d {

	// Set by LayoutBase (e(true), d(false), try__3(40), case__2(0.5), char__3(1)) but not
	// inferable from it; only kept.
	private boolean firstOption;
	private boolean secondOption;
	private double firstValue;
	private double secondValue;
	private double thirdValue;

	public void e(boolean option) {
		this.firstOption = option;
	}

	public void d(boolean option) {
		this.secondOption = option;
	}

	public void try__3(double value) {
		this.firstValue = value;
	}

	public void case__2(double value) {
		this.secondValue = value;
	}

	public void char__3(double value) {
		this.thirdValue = value;
	}
}
