package y.g.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *	Graph builder that places the recorded node lists under their group nodes.
 */
public class y_2 extends f {
	protected Map case_ = new HashMap();
	protected Map char_ = new HashMap();
	
	public y_2(y.view.f parent) {
		super(parent);
	}
	
	/**
	 * Moves each recorded list under the node that try_ maps its key to. Without a hierarchy
	 * manager, nothing happens.
	 */
	public void do__2() {
		y.view.hierarchy.a_2 hm = y.view.hierarchy.a_2.int_(byte_);
		if (hm != null) {
			for (Iterator i = char_.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry e = (Map.Entry)i.next();
				y.slotmap.Node nodeToGroup = (y.slotmap.Node)try_.get(e.getKey());
				y.slotmap.NodeList2 list = (y.slotmap.NodeList2)e.getValue();
				// Keys recorded with a null list are skipped.
				if (list != null) {
					hm.int__4(list, nodeToGroup);
				}
			}
		}
	}

}
