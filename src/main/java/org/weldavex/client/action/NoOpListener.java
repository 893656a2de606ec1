/*
 * An undo action whose execute, undo and redo all do nothing.
 */
package org.weldavex.client.action;

public class NoOpListener implements y.slotmap.Action {

	public void execute() {
	}

	public void redo() {
	}

	public void undo() {
	}

}
