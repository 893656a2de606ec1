/*
 * Keeps one converter and one number factory in static fields that every caller shares, and uses
 * them to move values between two forms around collection mapping and transformation. setConverter
 * installs a converter and takes its factory. setFactory drops any converter, after which each
 * convert and revert helper returns its argument unchanged. mapCollectionWith reverts the input,
 * builds node classes and edge types on a graph or planar embedding through CollectionMapper, then
 * converts the stored map values. convertCollection does the same round trip around
 * NumberCollections.transform.
 */
package math.number.convert;

import java.util.Collection;
import java.util.Iterator;

import y.layout.taldelin.PlanarEmbedding;
import math.number.types.NumberFactory;
import math.number.types.PlainNumberFactory;
import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeMap;

public class NumberConversions {

    /**
     * Null means no conversion, and every convert and revert helper then returns its input as is.
     */
    private static NumberConverter converter = null;
	private static NumberFactory factory = new PlainNumberFactory();


	/**
	 * conv must be non-null because its factory is read at once; to return to plain numbers, call
	 * setFactory instead.
	 */
	public static void setConverter(NumberConverter conv) {
		converter = conv;
		factory = converter.factory();
	}

	public static void setFactory(NumberFactory fact) {
		converter = null;
		factory = fact;
	}

    protected static Object convert(Object c) {
		if (converter == null) return c;
		return converter.convert(c);
    }

    protected static Object revert(Object n) {
		if (converter == null) return n;
		return converter.revert(n);
    }

	/**
	 * With a converter set, returns a new CandidateList in iteration order and leaves the given
	 * collection alone; without one, the same collection object comes back.
	 */
	protected static Collection revertAll(Collection c) {
		if (converter == null) return c;
		CandidateList list = new CandidateList();
		Iterator it = c.iterator();
		while (it.hasNext()) {
			list.add(converter.revert(it.next()));
		}
		return list;
	}

	protected static Collection convertAll(Collection n) {
		if (converter == null) return n;
		CandidateList list = new CandidateList();
		Iterator it = n.iterator();
		while (it.hasNext()) {
			list.add(converter.convert(it.next()));
		}
		return list;
	}

    protected static Object convertAlt(Object c) {
		if (converter == null) return c;
		return converter.convertAlt(c);
    }

    protected static Object revertAlt(Object n) {
		if (converter == null) return n;
		return converter.revertAlt(n);
    }

	protected static Collection revertAltAll(Collection c) {
		if (converter == null) return c;
		CandidateList list = new CandidateList();
		Iterator it = c.iterator();
		while (it.hasNext()) {
			list.add(converter.revertAlt(it.next()));
		}
		return list;
	}

	protected static Collection convertAltAll(Collection n) {
		if (converter == null) return n;
		CandidateList list = new CandidateList();
		Iterator it = n.iterator();
		while (it.hasNext()) {
			list.add(converter.convertAlt(it.next()));
		}
		return list;
	}


	public static void mapCollection(Collection c, Graph2 g, NodeMap classes, EdgeMap types) {
		mapCollectionWith(c, g, classes, types, null, false);
	}

	public static void mapCollection(Collection c, PlanarEmbedding n, NodeMap classes, EdgeMap types) {
		mapCollectionWith(c, n, classes, types, null, false);
	}

	/**
	 * options may be null, as both mapCollection overloads pass it. The collection is reverted
	 * with revertAlt before mapping, and the values the mapper leaves in classes and types are
	 * then converted with convert and convertAlt, so callers see converted values in both maps.
	 */
	public static void mapCollectionWith(Collection c, Object n, NodeMap classes, EdgeMap types, CollectionMapper.MappingOptions options, boolean edgesReversed) {
		PlanarEmbedding embedding;

		Collection convertedCollection = revertAltAll(c);
		CollectionMapper mapper = new CollectionMapper();
		mapper.setOptions(options);
		Graph2 g;
		if (n instanceof Graph2) {
			g = (Graph2) n;
			mapper.map(factory, convertedCollection, g, classes, types);
			// With edgesReversed set, a second mapping pass runs into the same maps; this branch
			// passes false as the last argument, while the embedding branch passes true with the
			// embedding's graph.
			if (edgesReversed) {
				mapper.map(factory, convertedCollection, g, classes, types, false);
			}
		} else if (n instanceof PlanarEmbedding) {
			embedding = (PlanarEmbedding) n;
			g = embedding.graph();
			mapper.map(factory, convertedCollection, embedding, classes, types);
			if (edgesReversed) {
				mapper.map(factory, convertedCollection, g, classes, types, true);
			}
		} else {
		    throw new RuntimeException("wrong parameter: " + n);
		}

		for (NodeCursor nc = g.nodes(); nc.valid(); nc.next()) {
			Node v = nc.node();
			classes.setObject(v, convert(classes.getObject(v)));
		}
		for (EdgeCursor ec = g.edges(); ec.valid(); ec.next()) {
			Edge e = ec.getData();
			types.setObject(e, convertAlt(types.getObject(e)));
		}
	}

	public static Collection convertCollection(Collection init) {
		Collection temp = revertAll(init);
		return convertAll(NumberCollections.transform(factory, temp));
	}

	/**
	 * Uses the factory given here, which hides the static field, and does no converting or
	 * reverting.
	 */
	public static Collection transformCollection(NumberFactory factory, Collection collection) {
		return NumberCollections.transform(factory, collection);
	}
}
