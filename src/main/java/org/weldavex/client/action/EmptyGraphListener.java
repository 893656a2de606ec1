/*
 * Action implementation whose execute, redo and undo all do nothing.
 */
package org.weldavex.client.action;

/**
 * 何もしない空の実装。
 */
public class EmptyGraphListener implements y.slotmap.Action {
	
	public void execute() {
	}
	
	public void redo() {
	}
	
	public void undo() {
	}
}
