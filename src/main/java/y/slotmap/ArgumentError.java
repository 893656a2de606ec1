/*
 * Unchecked exception for invalid arguments, carrying only a message.
 */
package y.slotmap;

public class ArgumentError extends IllegalArgumentException {
    public ArgumentError(String message) {
        super(message);
    }
}
