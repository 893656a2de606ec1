/*
 * Keeps a linear undo and redo history in a list of cells whose first cell, base, is a sentinel.
 * current points at the cell of the last performed action, so cells after it can be redone. add
 * discards the redo cells, appends after current and trims to limit. undo returns current's action
 * and steps back; redo steps forward and returns the action there. When trimming drops the oldest
 * action, its value moves into base.
 */
package y.slotmap;

public class UndoQueue {
    private CandidateList history = new CandidateList();
    private ListCell current;
    private ListCell base;
    private int limit;

    public UndoQueue() {
        // Unbounded by default; reset creates the base sentinel before any add.
        this.limit = Integer.MAX_VALUE;
        this.reset();
    }

    public void setLimit(int limit) {
        this.limit = limit;
        // Lowering the limit trims the existing history at once.
        this.trim(limit);
    }

    public int getLimit() {
        return this.limit;
    }

    public void add(Action action) {
        // Removes every cell after current, discarding the redo branch.
        for(ListCell cell = this.history.lastCell(); cell != this.current; cell = cell.getPrev()) {
            this.history.removeCell(cell);
        }

        // For example, with base, A, B and current at B, adding C gives base, A, B, C with current
        // at C.
        this.history.insertAfter(action, this.current);
        this.current = this.current.getNext();
        this.trim(this.limit);
    }

    public boolean canUndo() {
        return this.current != this.base;
    }

    /**
     * Removes cells from the end until it reaches the given action's cell or base; if current
     * itself is removed, the whole history is reset.
     */
    public void discardUntil(Action action) {
        for(ListCell cell = this.history.lastCell(); cell != this.base && cell.getValue() != action; cell = cell.getPrev()) {
            this.history.removeCell(cell);
            if (cell == this.current) {
                this.reset();
                return;
            }
        }

    }

    public void reset() {
        this.history.clear();
        // The new base is seeded with current's value, which is null on the constructor's first
        // call.
        Object value = this.current != null ? this.current.getValue() : null;
        this.base = this.history.addLast(value);
        this.current = this.base;
    }

    public Action undo() {
        if (!this.canUndo()) {
            return null;
        } else {
            // Returns the action to undo and steps back: with base, A, B and current at B, it
            // returns B and current becomes A.
            Object value = this.current.getValue();
            this.current = this.current.getPrev();
            return (Action)value;
        }
    }

    public boolean canRedo() {
        // Redo is possible whenever a cell follows current.
        return this.current.getNext() != null;
    }

    public Action redo() {
        if (!this.canRedo()) {
            return null;
        } else {
            // Unlike undo, redo moves first and then returns the action at the new position.
            this.current = this.current.getNext();
            return (Action)this.current.getValue();
        }
    }

    public Object getCurrent() {
        return this.current.getValue();
    }

    public boolean isCurrent(Object value) {
        return this.current.getValue() == value;
    }

    // drops the oldest entries until at most maxSize actions remain
    private void trim(int maxSize) {
        // A limit of zero or less clears the entire history.
        if (maxSize <= 0) {
            this.reset();
        } else {
            ListCell cell;
            Object value;
            // history.size() - 1 counts actions without base; for example, with limit 2 and base,
            // A, B, C at current C, A is removed and stored in base, leaving base, B, C.
            while(this.history.size() - 1 > maxSize && this.history.firstCell().getNext() != this.current) {
                cell = this.history.firstCell().getNext();
                value = this.history.removeCell(cell);
                this.base.setValue(value);
            }

            // When the oldest action is current itself, it is dropped and current falls back to
            // base, leaving nothing to undo.
            if (this.history.size() - 1 > maxSize && this.history.firstCell().getNext() == this.current) {
                cell = this.history.firstCell().getNext();
                value = this.history.removeCell(cell);
                this.base.setValue(value);
                this.current = this.base;
            }

            // Any excess that remains is cut from the redo end; reaching current resets the
            // history.
            while(this.history.size() - 1 > maxSize) {
                cell = this.history.lastCell();
                if (cell == this.current) {
                    this.reset();
                    return;
                }

                this.history.removeCell(cell);
            }
        }

    }
}
