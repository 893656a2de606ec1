/*
 * Marker interface combining DataMap reads with Accessible; it declares no members.
 */
package y.slotmap;

public interface Bends extends DataMap, Accessible {
}
