package graph.view;

import java.io.IOException;

/**
 * Thrown when a realizer, label or port cannot be read back from a stream.
 */
public class GraphException extends IOException {

    public GraphException() {
        super("Unsupported format");
    }

    public GraphException(String message) {
        super(message);
    }

    /**
     * Used when a single version byte was read that no reader takes.
     */
    public GraphException(byte version) {
        super("Unsupported format version " + version);
    }

    /**
     * The message names the version that was read first, then the one this reader accepts.
     */
    public GraphException(byte expected, byte version) {
        super("Unsupported format version " + version + ", expected " + expected);
    }
}
