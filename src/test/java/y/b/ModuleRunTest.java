/*
 * Runs an anonymous subclass of module f on a one-node Graph2D and logs, in one list, the calls to
 * the backup handler, the graph events and the module's three hooks. It then checks the full order
 * of that log and that the node created inside runAlgorithm stays in the graph.
 */
package y.b;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import graph.view.Graph2D;
import y.slotmap.ChangeEvent2;
import y.slotmap.ChangeListener2;
import y.slotmap.EdgeCursor;
import y.slotmap.NodeCursor;

public class ModuleRunTest {

    /** A module run in the foreground (the auto layout action): the realizers are backed up and the work is bracketed by pre/post events, one undo step. */
    @Test
    public void foregroundRunBracketsTheWorkForUndo() {
        // A single list keeps the order of the entries from every source.
        final List log = new ArrayList();
        Graph2D g = new Graph2D();
        g.createNode();
        g.setBackupRealizersHandler(new Graph2D.BackupRealizersHandler() {
            // Each backup entry records how many items the cursor held: 1 node, then 0 edges.
            public void recordNodes(Graph2D graph, NodeCursor nc) { log.add("backup " + nc.size()); }
            public void recordEdges(Graph2D graph, EdgeCursor ec) { log.add("backup " + ec.size()); }
        });
        g.addGraphListener(new ChangeListener2() {
            public void onEvent(ChangeEvent2 e) { log.add("event " + e.getType()); }
        });
        f module = new f("test", "author", "description") {
            protected void prepare() { log.add("before"); }
            protected void runAlgorithm() { log.add("run"); getView().createNode(); }
            protected void cleanup() { log.add("after"); }
        };
        module.performLayout(g);
        // Events 12 and 13 come before the backups and after cleanup; the event 0 right after
        // "run" comes from the node created in runAlgorithm.
        assertEquals("[event 12, backup 1, backup 0, before, run, event 0, after, event 13]", log.toString());
        assertEquals(2, g.nodeCount());
    }
}
