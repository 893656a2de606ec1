package app.layout;

/**
 * Marks layout parts that take the orientation of the drawing into account.
 */
public interface Orientable {
}
