package y.slotmap;

import java.util.Iterator;

/**
 * Interface of keyed lookups, iterators and an array view: the nodes and edges as objects, the
 * ends of an edge, and the data providers by key.
 */
public interface b {
	Iterator nodeObjects();

	Iterator edgeObjects();

	Object getSource(Object key);

	Object getTarget(Object key);

	DataMap getDataProvider(Object key);

	Object[] getDataProviderKeys();
}
