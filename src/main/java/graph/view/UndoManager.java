/*
 * Records graph changes as undoable Action units in a bounded queue and replays them through Swing
 * undo and redo actions. onEvent turns each graph change event into a unit and passes it to
 * recordUnit. recordUnit pushes the unit at once, or, while a pre/post event bracket (types 12 and
 * 13) is open, collects it in pendingUnits until the outermost post event merges the collected
 * units into one step. undo and redo first flush anything pending, then replay the queue with
 * suspendDepth raised so the changes they cause are not recorded again. recordNodes and
 * recordEdges add realizer snapshots, and listeners hear of every unit pushed.
 */
package graph.view;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.AbstractAction;

import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.Graph2;
import y.slotmap.ChangeEvent2;
import y.slotmap.ChangeListener2;
import y.slotmap.BendCursor;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.Action;

/**
 * Keeps track of undoable changes in the graph.
 */
public class UndoManager implements ChangeListener2, Graph2D.BackupRealizersHandler {
    private javax.swing.Action undoAction;
    private javax.swing.Action redoAction;

    /**
     * Units gathered while postEventDepth is above zero, in arrival order; replaced by a fresh
     * list whenever they are wrapped into a CompoundUnit.
     */
    private CandidateList pendingUnits;
    private UndoQueue undoQueue;

    /**
     * Count of pre events not yet matched by a post event.
     */
    private int postEventDepth;
    /**
     * Above zero while undo or redo runs; recordUnit drops every unit during that time.
     */
    private int suspendDepth;
    /**
     * Chooses how recordNodes and recordEdges record: one unit per element with realizer copies in
     * batch mode, one SelectionChange snapshot otherwise.
     */
    private boolean batchMode = false;
    /**
     * Optional; when set, its view factory is refreshed after the Swing actions undo or redo.
     */
    private ViewContext host;

    private List undoListeners;

    public UndoManager() {
        pendingUnits = new CandidateList();
        undoQueue = new UndoQueue();

        undoAction = new UndoAction(this);
        redoAction = new RedoAction(this);

        undoListeners = new ArrayList();
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public boolean canUndo() {
        return undoQueue.canUndo();
    }

    public boolean canRedo() {
        return undoQueue.canRedo();
    }

    /**
     * Records one Action change in the undo queue.
     *
     * @see #recordNodes
     * @see #recordEdges
     */
    public void recordUnit(Action unit) {
        // The queue limit doubles as an on/off switch: a limit below one means nothing is
        // recorded.
        if (getCapacity() < 1) {
            return;
        }

        if (suspendDepth == 0) {
            if (postEventDepth == 0) {
                // this is the usual case, a single registered undoable
                undoQueue.push(unit);
                fireUndoable(unit);
                updateActions();
            } else {
                // inside a pre/post event bracket, collect until the post event
                pendingUnits.add(unit);
            }
        }
    }

    public void setCapacity(int i) {
        undoQueue.setCapacity(i);
        updateActions();
    }

    /**
     * Drops the limit to zero and sets it back to the same value, then refreshes the actions to
     * match whatever the queue now holds.
     */
    public void swapTop() {
        int cap = undoQueue.size();
        undoQueue.setCapacity(0);
        undoQueue.setCapacity(cap);
        updateActions();
    }

    /**
     * Returns the queue limit (40 unless changed), not the number of stored units.
     */
    public int getCapacity() {
        return undoQueue.size();
    }

    public void undo() {
        // Pending units are pushed first, so an unfinished bracket becomes a step of its own and
        // is the one undone.
        flushPending();

        // Raised around the replay so the graph events fired by the undo reach recordUnit while
        // suspended and are not recorded as new units.
        suspendDepth++;
        undoQueue.popUndo();
        suspendDepth--;

        updateActions();
    }

    public void redo() {
        // Same flush and suspension as in undo, replaying forward.
        flushPending();

        suspendDepth++;
        undoQueue.popRedo();
        suspendDepth--;

        updateActions();
    }

    protected void flushPending() {
        // Forces any open bracket closed; with a null graph, a merged unit gets no pre/post event
        // wrapper.
        postEventDepth = 0;
        flushPendingInto(null);
        updateActions();
    }

    public Object getCurrentUnit() {
        return undoQueue.peek();
    }

    /**
     * Delegates to isCurrent of the wrapped queue.
     */
    public boolean containsUnit(Object arg) {
        return undoQueue.contains(arg);
    }

    public boolean isPerforming() {
        return suspendDepth > 0;
    }

    public void onEvent(ChangeEvent2 ev) {
        // Same capacity switch as in recordUnit, checked here so no unit objects are built.
        if (getCapacity() < 1) {
            return;
        }
        // Each listed change type maps to one unit class that holds the graph and the changed
        // element; types 12 and 13 only adjust the bracket depth, and unlisted types are ignored.
        switch (ev.getType()) {
            case 0:
                recordUnit(new NodeMoveChange(ev.getGraph(), (Node) ev.getData()));
                break;
            case 1:
                recordUnit(new EdgeSelectChange(ev.getGraph(), (Edge) ev.getData()));
                break;
            case 3:
                recordUnit(new NodeHideChange(ev.getGraph(), (Node) ev.getData()));
                break;
            case 5:
                recordUnit(new EdgeDeselectChange(ev.getGraph(), (Edge) ev.getData()));
                break;
            case 6:
                recordUnit(new NodeShowChange(ev.getGraph(), (Node) ev.getData()));
                break;
            case 7:
                recordUnit(new EdgeFlipChange(ev.getGraph(), (Edge) ev.getData()));
                break;
            case 8:
                recordUnit(new EdgePortChange(ev.getGraph(), (Edge) ev.getData()));
                break;
            case 11:
                recordUnit(new BendListChange(ev.getGraph(), (NodeList2) ev.getData()));
                break;
            case 12:
                // pre event
                postEventDepth++;
                break;
            case 13:
                // post event
                postEventDepth--;
                // Only the outermost post event flushes, and it passes the graph so a step of
                // several units is wrapped in pre/post events when replayed.
                if (postEventDepth == 0) {
                    flushPendingInto(ev.getGraph());
                } else if (postEventDepth < 0) {
                    throw new IllegalStateException("Too many POST_EVENTs!");
                }
                break;
            default:
                break;
        }
    }

    public javax.swing.Action getUndoAction() {
        return undoAction;
    }

    public javax.swing.Action getRedoAction() {
        return redoAction;
    }

    public void addUndoListener(UndoListener listener) {
        undoListeners.add(listener);
    }

    public void removeUndoListener(UndoListener listener) {
        undoListeners.remove(listener);
    }

    /**
     * Listeners are called in registration order, once per pushed unit, whether single or
     * compound.
     */
    protected void fireUndoable(Action unit) {
        for (int i = 0; i < undoListeners.size(); i++) {
            ((UndoListener) undoListeners.get(i)).undoableAdded(unit);
        }
    }

    /**
     * Called after every change to the queue so the enabled state of the Swing actions follows
     * canUndo and canRedo.
     */
    private void updateActions() {
        undoAction.setEnabled(canUndo());
        redoAction.setEnabled(canRedo());
    }

    private void flushPendingInto(Graph2 graph) {
        Action unit = null;
        // Example: pending A and B with a graph become [GroupToggleUndo, A, B, GroupToggleChange].
        // Undo replays this backwards: it fires a pre event, undoes B then A, then fires a post
        // event. Redo fires a pre event, redoes A and B, then fires a post event. Either way the
        // replay reaches listeners as one bracket.
        if (pendingUnits.size() > 1) {
            if (graph != null) {
                // bracket the collected units with the graph's pre and post events
                pendingUnits.addFirst(new GroupToggleUndo(graph));
                pendingUnits.addLast(new GroupToggleChange(graph));
            }
            unit = new CompoundUnit(pendingUnits);
            // A fresh list is needed because the CompoundUnit keeps the old one.
            pendingUnits = new CandidateList();
        } else if (pendingUnits.size() == 1) {
            // A single unit is pushed as it is, without wrapping.
            unit = (Action) pendingUnits.pop();
        } else if (pendingUnits.size() == 0) {
            return;
        }
        undoQueue.push(unit);
        fireUndoable(unit);

        updateActions();
    }

    /**
     * Called by the Swing actions after undo or redo; without a host nothing is refreshed.
     */
    private void updateHost() {
        if (host != null) {
            host.createViewFactory().refresh();
        }
    }

    public void setHost(ViewContext host) {
        this.host = host;
    }

    public ViewContext getHost() {
        return host;
    }

    public void recordNodes(Graph2D v, NodeCursor nc) {
        if (getCapacity() == 0) {
            return;
        }

        // Batch mode gives every node its own unit; an exhausted cursor records nothing.
        if (batchMode) {
            if (!nc.ok()) {
                return;
            }
            // The cursor's element on entry, used below to put the cursor back where it was.
            Node lastNode = nc.node();
            for (; nc.ok(); nc.next()) {
                Node n = nc.node();
                AbstractNodeView nv = v.getRealizer(n);
                // The node keeps the new copy from here on while the unit holds the original, so
                // later edits change only the copy and undo reinstalls the untouched original.
                AbstractNodeView lastNv = nv.copy();
                v.setRealizer(n, lastNv);
                recordUnit(new NodeLayoutChange(nv, lastNv));
            }
            // move the cursor back to the node it started at
            nc.toFirst();
            for (; nc.ok()
                    && nc.node() != lastNode; nc.next()) {}
        } else {
            // One unit snapshots all the nodes; building it runs the cursor to its end.
            recordUnit(new SelectionChange(v, nc, null));
        }
    }

    /**
     * Edge counterpart of recordNodes, with the same batch and snapshot behavior.
     */
    public void recordEdges(Graph2D v, EdgeCursor ec) {
        if (getCapacity() == 0) {
            return;
        }

        if (batchMode) {
            if (!ec.ok()) {
                return;
            }
            Edge lastEdge = ec.edge();
            for (; ec.ok(); ec.next()) {
                Edge e = ec.edge();
                EdgeRealizer np = v.getRealizer(e);
                EdgeRealizer lastNp = np.copy();
                v.setRealizer(e, lastNp);
                recordUnit(new EdgeLayoutChange(np, lastNp));
            }
            // move the cursor back to the edge it started at
            ec.toFirst();
            for (; ec.ok()
                    && ec.edge() != lastEdge; ec.next()) {}
        } else {
            recordUnit(new SelectionChange(v, null, ec));
        }
    }

    public interface UndoListener {
        public void undoableAdded(Action undoable);
    }

    /**
     * Thin wrapper over the library undo queue; size reports the limit, which starts at 40 here.
     */
    static class UndoQueue {
        y.slotmap.UndoQueue stack;

        public UndoQueue() {
            stack = new y.slotmap.UndoQueue();
            stack.setLimit(40);
        }

        public void setCapacity(int c) {
            stack.setLimit(c);
        }

        public int size() {
            return stack.getLimit();
        }

        public void push(Action undoable) {
            stack.add(undoable);
        }

        public boolean canUndo() {
            return stack.canUndo();
        }

        public boolean canRedo() {
            return stack.canRedo();
        }

        public void popUndo() {
            // The unit returned by the wrapped queue is run here; null leaves the graph unchanged.
            Action u = stack.undo();
            if (u != null) {
                u.undo();
            }
        }

        public void popRedo() {
            Action u = stack.redo();
            if (u != null) {
                u.redo();
            }
        }

        public Object peek() {
            return stack.getCurrent();
        }

        public boolean contains(Object o) {
            return stack.isCurrent(o);
        }
    }

    /**
     * execute is a no-op; replay goes through undo and redo.
     */
    static abstract class UndoableChange implements Action {
        public void execute() {
        }
    }

    /**
     * Replays a list of units as one step: undo runs them last to first and redo first to last, so
     * each unit meets the graph in the state it was recorded against.
     */
    private static class CompoundUnit extends UndoableChange {
        CandidateList units;

        CompoundUnit(CandidateList lm) {
            units = lm;
        }

        public void undo() {
            // undo the units in reverse order
            BendCursor lc = units.cursor();
            lc.toLast();
            for (; lc.ok(); lc.prev()) {
                Action u = (Action) lc.current();
                u.undo();
            }
        }

        public void redo() {
            for (BendCursor lc = units.cursor(); lc.ok(); lc.next()) {
                Action u = (Action) lc.current();
                u.redo();
            }
        }
    }

    /**
     * Undo removes the node, and redo puts the same node object back into the graph.
     */
    private static class NodeMoveChange extends UndoableChange {
        Node node;
        Graph2 graph;

        NodeMoveChange(Graph2 g, Node node) {
            this.node = node;
            graph = g;
        }

        public void undo() {
            graph.removeNode(node);
        }

        public void redo() {
            graph.reInsertNode(node);
        }
    }


    /** Used by recordNodes and recordEdges. */
    private static class SelectionChange extends UndoableChange {
        /**
         * before holds realizer copies taken at construction; after is filled by the first undo
         * with the realizers in place at that moment.
         */
        Hashtable before, after;
        Graph2D view;

        SelectionChange(Graph2D v, NodeCursor nc, EdgeCursor ec) {
            view = v;
            int e_cnt = 0, n_cnt = 0;
            if (nc != null) {
                n_cnt = nc.size();
            }
            if (ec != null) {
                e_cnt = ec.size();
            }
            // Sized at twice the element count; with no elements the table has capacity zero,
            // which Hashtable accepts.
            before = new Hashtable(2 * (e_cnt + n_cnt));
            if (nc != null) {
                for (; nc.ok(); nc.next()) {
                    before.put(nc.node(), v.getRealizer(nc.node()).copy());
                }
            }
            if (ec != null) {
                for (; ec.ok(); ec.next()) {
                    before.put(ec.edge(), v.getRealizer(ec.edge()).copy());
                }
            }
        }

        public void undo() {
            // after is created once; later undos overwrite the same keys with the realizers
            // installed by the redo before them.
            if (after == null) {
                after = new Hashtable(before.size());
            }
            for (Enumeration en = before.keys(); en.hasMoreElements(); ) {
                Object k = en.nextElement();
                if (k instanceof Node) {
                    after.put(k, view.getRealizer((Node) k));
                    // The snapshot object itself is installed, not a further copy.
                    view.setRealizer((Node) k, (AbstractNodeView) before.get(k));
                } else if (k instanceof Edge) {
                    after.put(k, view.getRealizer((Edge) k));
                    view.setRealizer((Edge) k, (EdgeRealizer) before.get(k));
                }
            }
        }

        public void redo() {
            for (Enumeration en = after.keys(); en.hasMoreElements(); ) {
                Object k = en.nextElement();
                if (k instanceof Node) {
                    view.setRealizer((Node) k, (AbstractNodeView) after.get(k));
                } else if (k instanceof Edge) {
                    view.setRealizer((Edge) k, (EdgeRealizer) after.get(k));
                }
            }
        }
    }


    /** Used by recordEdges. */
    private static class EdgeLayoutChange extends UndoableChange {
        /**
         * before is the realizer that was replaced, and after is the copy that recordEdges
         * installed in its place.
         */
        EdgeRealizer before, after;


        EdgeLayoutChange(EdgeRealizer b, EdgeRealizer a) {
            before = b;
            after = a;
        }

        public void undo() {
            // The edge and its graph are read from the realizer, so the unit stores no edge or
            // view of its own.
            Edge e = after.getEdge();
            Graph2D v = (Graph2D) e.getGraph();
            v.setRealizer(e, before);
        }

        public void redo() {
            Edge e = before.getEdge();
            Graph2D v = (Graph2D) e.getGraph();
            v.setRealizer(e, after);
        }
    }


    /** Used by recordNodes. */
    private static class NodeLayoutChange extends UndoableChange {
        /**
         * Node counterpart of EdgeLayoutChange, holding the replaced realizer and the installed
         * copy.
         */
        AbstractNodeView before, after;


        NodeLayoutChange(AbstractNodeView b, AbstractNodeView a) {
            before = b;
            after = a;
        }

        public void undo() {
            Node n = after.getNode();
            Graph2D v = (Graph2D) n.getGraph();
            v.setRealizer(n, before);
        }

        public void redo() {
            Node n = before.getNode();
            Graph2D v = (Graph2D) n.getGraph();
            v.setRealizer(n, after);
        }
    }


    /**
     * Stores the endpoints captured at construction. Each undo swaps them with the edge's current
     * endpoints, so redo is the same swap. Example: stored a to b while the edge now runs c to d;
     * undo sets a to b and keeps c, d, and redo then sets c to d again.
     */
    private static class EdgePortChange extends UndoableChange {
        Edge edge;
        Node oldSource, oldTarget;
        Graph2 graph;

        EdgePortChange(Graph2 g, Edge e) {
            edge = e;
            graph = g;
            oldSource = e.source();
            oldTarget = e.target();
        }

        public void undo() {
            Node newSource = edge.source();
            Node newTarget = edge.target();
            graph.changeEdge(edge, oldSource, oldTarget);
            oldSource = newSource;
            oldTarget = newTarget;
        }

        public void redo() {
            undo();
        }
    }

    /**
     * Reverses the edge on both undo and redo, since reversing twice restores the first direction.
     */
    private static class EdgeLabelChange extends UndoableChange {
        Edge edge;
        Graph2 graph;

        EdgeLabelChange(Graph2 g, Edge e) {
            edge = e;
            graph = g;
        }

        public void undo() {
            graph.reverseEdge(edge);
        }

        public void redo() {
            graph.reverseEdge(edge);
        }
    }

    /**
     * Undo reinserts the edge and redo removes it again.
     */
    private static class EdgeDeselectChange extends UndoableChange {
        Edge edge;
        Graph2 graph;

        EdgeDeselectChange(Graph2 g, Edge e) {
            edge = e;
            graph = g;
        }

        public void undo() {
            graph.reInsertEdge(edge);
        }

        public void redo() {
            graph.removeEdge(edge);
        }
    }

    /**
     * Inverse of EdgeDeselectChange: undo removes the edge and redo reinserts it.
     */
    private static class EdgeSelectChange extends UndoableChange {
        Edge edge;
        Graph2 graph;

        EdgeSelectChange(Graph2 g, Edge e) {
            edge = e;
            graph = g;
        }

        public void undo() {
            graph.removeEdge(edge);
        }

        public void redo() {
            graph.reInsertEdge(edge);
        }
    }

    /**
     * Same remove and reinsert pair as EdgeSelectChange, for its own event type.
     */
    private static class EdgeFlipChange extends UndoableChange {
        Edge edge;
        Graph2 graph;

        EdgeFlipChange(Graph2 g, Edge e) {
            edge = e;
            graph = g;
        }

        public void undo() {
            graph.removeEdge(edge);
        }

        public void redo() {
            graph.reInsertEdge(edge);
        }
    }

    /**
     * Moves the node list between two graphs. Each call moves it from the graph its first node is
     * in into graph, then remembers the graph it came from, so undo and redo are the same move. An
     * empty list does nothing.
     */
    private static class BendListChange extends UndoableChange {
        NodeList2 nodes;
        Graph2 graph;

        BendListChange(Graph2 g, NodeList2 nl) {
            nodes = nl;
            graph = g;
        }

        public void undo() {
            if (nodes.size() > 0) {
                Graph2 g = nodes.firstNode().getGraph();
                g.moveSubGraph(nodes, graph);
                graph = g;
            }
        }

        public void redo() {
            undo();
        }
    }

    /**
     * Undo reinserts the node and redo removes it.
     */
    private static class NodeHideChange extends UndoableChange {
        Node node;
        Graph2 graph;

        NodeHideChange(Graph2 g, Node n) {
            node = n;
            graph = g;
        }

        public void undo() {
            graph.reInsertNode(node);
        }

        public void redo() {
            graph.removeNode(node);
        }
    }

    /**
     * Inverse of NodeHideChange: undo removes the node and redo reinserts it.
     */
    private static class NodeShowChange extends UndoableChange {
        Node node;
        Graph2 graph;

        NodeShowChange(Graph2 g, Node n) {
            node = n;
            graph = g;
        }

        public void undo() {
            graph.removeNode(node);
        }

        public void redo() {
            graph.reInsertNode(node);
        }
    }

    /**
     * Starts disabled until updateActions finds canUndo true; after undoing it refreshes the host
     * view.
     */
    private final static class UndoAction extends AbstractAction {
        private final UndoManager owner;

        UndoAction(UndoManager owner) {
            super("Undo");
            this.owner = owner;
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            owner.undo();
            owner.updateHost();
        }
    }

    /**
     * Starts disabled until updateActions finds canRedo true; after redoing it refreshes the host
     * view.
     */
    private final static class RedoAction extends AbstractAction {
        private final UndoManager owner;

        RedoAction(UndoManager owner) {
            super("Redo");
            this.owner = owner;
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
            owner.redo();
            owner.updateHost();
        }
    }

    /**
     * Placed first in a wrapped CompoundUnit: its undo runs last and closes the bracket with a
     * post event, and its redo runs first and opens it with a pre event.
     */
    private static class GroupToggleUndo extends UndoableChange {
        private Graph2 graph;

        GroupToggleUndo(Graph2 g) {
            graph = g;
        }

        public void undo() {
            graph.firePostEvent();
        }

        public void redo() {
            graph.firePreEvent();
        }
    }

    /**
     * Placed last in a wrapped CompoundUnit: its undo runs first and opens the bracket with a pre
     * event, and its redo runs last and closes it with a post event.
     */
    private static class GroupToggleChange extends UndoableChange {
        private Graph2 graph;

        GroupToggleChange(Graph2 g) {
            graph = g;
        }

        public void undo() {
            graph.firePreEvent();
        }

        public void redo() {
            graph.firePostEvent();
        }
    }
}
