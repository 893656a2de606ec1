/*
 * Implementation of y.slotmap.Action whose execute, redo and undo methods all do nothing.
 */
package org.weldavex.client.action;

public class NoopListener implements y.slotmap.Action {

	public void execute() {
	}

	public void redo() {
	}

	public void undo() {
	}

}
