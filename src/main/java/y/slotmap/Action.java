/*
 * Contract for a reversible operation: execute performs it, undo reverts it and redo reapplies it.
 */
package y.slotmap;

public interface Action {
    void execute();

    void undo();

    void redo();
}
