package y.slotmap;

import java.util.Iterator;

/**
 * Interface of keyed lookups, iterators and an array view; its members have one- or two-letter
 * names.
 */
public interface b {
	Iterator t();

	Iterator u();

	Object try_(Object key);

	Object case_(Object key);

	q byte_(Object key);

	Object[] s();
}
