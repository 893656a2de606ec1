package graph.view;

/**
 * Maps the class names written into streams to loadable class names and back.
 * Streams of the former package layout name the view classes under "y.view.".
 */
public class ClassNames {

    private static final String OLD_PREFIX = "y.view.";
    private static final String PREFIX = "graph.view.";

    /**
     * Names are written unchanged, so streams written now use the current package names.
     */
    public static String toPersistentName(String className) {
        return className;
    }

    public static String fromPersistentName(String name) {
        // For example, "y.view.Bend" becomes "graph.view.Bend". Any other name passes through
        // unchanged.
        if (name.startsWith(OLD_PREFIX)) {
            return PREFIX + name.substring(OLD_PREFIX.length());
        }
        return name;
    }
}
