/*
 * Lets the sweep line read an object's axis-aligned bounds as a LabelInfo.
 */
package app.path;

public interface Boundable {
	public LabelInfo getBounds();
}
