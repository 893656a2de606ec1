package org.weldavex.client;

import java.util.Stack;

import org.weldavex.client.action.EmptyGraphListener;
import org.weldavex.client.action.NoOpListener;
import org.weldavex.client.action.NoopListener;

import y.slotmap.Action;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

/**
 * A special undo manager for inoh.
 */
public class UndoManager extends graph.view.hierarchy.ActiveGraphTracker
{
    /**
     * Set after an EmptyGraphListener arrives. The next action passed to recordUnit is then dropped,
     * and the flag clears itself.
     */
    private boolean suppressNext;
    /**
     * Set after a NoOpListener is recorded. The next action goes onto pendingStack instead of to
     * the base class.
     */
    private boolean groupPending;
    private Stack pendingStack;

    /**
     * Creates a new UndoManager for the given manager.
     * 
     * @param hierarchyManager
     *            The hierarchy manager to use.
     */
    public UndoManager(HierarchyManager hierarchyManager)
    {
        super(hierarchyManager);
        this.pendingStack = new Stack();
    }

    /**
     * Undoes the last action; marker actions also undo the actions grouped with them.
     * Labels are line-broken again afterwards.
     */
    public void undo()
    {
        Object action = getCurrentUnit();
        // For a NoOpListener, a deferred action is popped and passed to the base recordUnit, and then
        // undo() runs twice more.
        if (action instanceof NoOpListener) {
            super.undo();
            if (! pendingStack.empty()) {
                Action prevAction = (Action)pendingStack.pop();
                super.recordUnit(prevAction);
                super.undo();
                super.undo();
            }
        }
        else if (action instanceof NoopListener) {
            // A NoopListener calls the base undo() twice and refits the view to its content.
            super.undo();
            super.undo();
            InohFrame frame = InohApp.getApp().getMainFrame();
            frame.m_actViewFitContent.perform();
        } else {
            super.undo();
        }

        // Labels are re-broken after every undo(). This is skipped when there is no hierarchy manager
        // or graph.
        HierarchyManager hierMgr = InohApp.getApp().getHierarchyManager();
        Graph2D g = InohApp.getApp().getGraph2D();
        if (hierMgr != null && g != null) {
            GraphUtil.lineBreakLabelRecursive(g, hierMgr);
        }
    }

    /**
     * Redoes the last undone action and line-breaks the labels again.
     */
    public void redo()
    {
        super.redo();

        HierarchyManager hierMgr = InohApp.getApp().getHierarchyManager();
        Graph2D g = InohApp.getApp().getGraph2D();
        if (hierMgr != null && g != null) {
            GraphUtil.lineBreakLabelRecursive(g, hierMgr);
        }
    }

    /**
     * Records an action, skipping or deferring actions that follow marker actions.
     */
    public void recordUnit(Action action)
    {
        // The marker itself is never recorded. It only arms the skip for the following action.
        if (action instanceof EmptyGraphListener) {
            this.suppressNext = true; // skip the next action ...
            return;
        }
        if (! suppressNext) {
            if (groupPending) {
                pendingStack.push(action);
                groupPending = false;
            } else {
                super.recordUnit(action);
            }
            // The NoOpListener is passed on or deferred first, and only then arms grouping for the
            // action after it.
            if (action instanceof NoOpListener) {
                groupPending = true;
            }
        } else {
            // The skipped action is discarded, not deferred. Only one action is skipped per
            // marker.
            suppressNext = false; // reset after skip one ...
        }
    }
}
