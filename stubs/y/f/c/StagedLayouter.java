// Stand-in (not in the tree): the base of the orthogonal layouter stand-in y.f.b.a_2 that LayoutBase
// runs: a core placement that runs behind an optional stage, the fixed-group stage
// y.layout.grouping.GroupNodeCompactor.
package y.f.c;

import app.layout.ChainableLayouter;
import app.layout.LayoutGraphAdapter;
import app.layout.Layouter;

public abstract class StagedLayouter implements Layouter {

	private ChainableLayouter stage;

	// LayoutBase sets it to true on every layouter; what it switches is not inferable, so it is only kept.
	private boolean flag;

	protected abstract void layoutCore(LayoutGraphAdapter graph);

	public void long_(boolean flag) {
		this.flag = flag;
	}

	/** Puts a stage in front of the core placement. */
	public void new_(ChainableLayouter stage) {
		this.stage = stage;
	}

	/** Takes the stage away again. */
	public void char_(ChainableLayouter stage) {
		if (this.stage == stage) {
			this.stage = null;
		}
	}

	public boolean canLayout(LayoutGraphAdapter graph) {
		return true;
	}

	public void doLayout(LayoutGraphAdapter graph) {
		if (stage == null) {
			layoutCore(graph);
			return;
		}
		stage.setNext(new Layouter() {
			public boolean canLayout(LayoutGraphAdapter g) {
				return true;
			}
			public void doLayout(LayoutGraphAdapter g) {
				layoutCore(g);
			}
		});
		stage.doLayout(graph);
	}
}
