/*
 * Runs a list of chainable layouters one after another and then a final layouter, by linking each
 * to the next and the last to the successor before every canLayout and doLayout call, then
 * starting at the first. Layouters added or reordered through addFirst, addLast or the live list
 * from getLayouts take effect on the next call.
 */
package app.layout;

import java.util.ArrayList;
import java.util.List;

public class LayouterChain implements Layouter {
    private List layouts = new ArrayList();
    private Layouter successor;

    public LayouterChain(ChainableLayouter aFirstLayouter, Layouter anAfterLayouter) {
        addFirst(aFirstLayouter);
        successor = anAfterLayouter;
    }

    public void addFirst(ChainableLayouter aFirstLayouter) {
        layouts.add(0, aFirstLayouter);
    }

    public List getLayouts() {
        return layouts;
    }

    public void addLast(ChainableLayouter aLastLayouter) {
        layouts.add(aLastLayouter);
    }

    /** Links the chain together and asks its first layouter. */
    public boolean canLayout(LayoutGraphAdapter aGraph) {
        for (int i = 0; i < layouts.size() - 1; i++) {
            getLayoutAt(i).setNext(getLayoutAt(i + 1));
        }
        getLayoutAt(layouts.size() - 1).setNext(successor);
        return getLayoutAt(0).canLayout(aGraph);
    }

    public void doLayout(LayoutGraphAdapter aGraph) {
        for (int i = 0; i < layouts.size() - 1; i++) {
            getLayoutAt(i).setNext(getLayoutAt(i + 1));
        }
        getLayoutAt(layouts.size() - 1).setNext(successor);
        getLayoutAt(0).doLayout(aGraph);
    }

    private ChainableLayouter getLayoutAt(int i) {
        return (ChainableLayouter) layouts.get(i);
    }
}
