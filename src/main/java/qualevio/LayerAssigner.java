/*
 * Splits a graph into breadth-first layers from a source list: layer 0 is the sources, and each
 * later layer holds the unlabelled nodes adjacent to the previous layer. The wrappers only supply
 * a scratch level map, a source list built from rank, or the direction flag before calling
 * layersFromSourcesDirected.
 */
package qualevio;

import app.graph.util.DataMaps;
import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Graph2;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;

public class LayerAssigner
{

public static NodeList2[] layersFromSources(Graph2 G, NodeList2 sources)
{ return layersFromSourcesLabeled(G, sources, DataMaps.fromInts(new int[G.nodeCount()])); }

public static NodeList2[] layersByRank(Graph2 G, DataMap rank)
{ return layersFromSources(G,new NodeList2(G.nodes(), rank)); }

public static NodeList2[] layersByRankLabeled(Graph2 G, DataMap rank, NodeMap level)
{ return layersFromSourcesLabeled(G,new NodeList2(G.nodes(), rank),level); }

public static NodeList2[] layersFromSourcesLabeled(Graph2 G, NodeList2 sources, NodeMap level)
{ return layersFromSourcesDirected(G, sources, false, level); }

public static NodeList2[] layersFromSourcesDirected(Graph2 G, NodeList2 sources, boolean dircn,  NodeMap level)
{
	CandidateList layers = new CandidateList();
	// An empty graph returns no layers and leaves level untouched.
	if (G.isEmpty()) return new NodeList2[0];
	NodeList2 cms = new NodeList2(), nms;
	int lvl = 0;
	for(NodeCursor ncc = G.nodes();ncc.ok();ncc.next()){
		// -1 means unlabelled; nodes that no source reaches keep it and appear in no layer. For
		// example, path a-b-c started from a gives levels 0, 1, 2 and layers [a], [b], [c].
		level.setInt(ncc.current(), -1);
	}
	for(NodeCursor nccc = sources.nodes();nccc.ok();nccc.next()) {
		Node nn = nccc.current();
		level.setInt(nn,lvl);
		cms.addLast(nn);
	}
	// Stops once a round finds no new nodes; that empty list is never added as a layer.
	while (!cms.isEmpty())
	{
		nms = cms;
		layers.addLast(nms);
		cms = new NodeList2();
		lvl++;
		for(NodeCursor ncc = nms.nodes();ncc.ok();ncc.next()) {
			Node n = ncc.current();
			// dircn false walks neighbors, ignoring edge direction; true walks successors.
			NodeCursor nc = dircn ? n.successors() : n.neighbors();
			for (; nc.ok() ; nc.next())
			{
				Node nn = nc.current();
				if (level.getInt(nn) == -1)
				{
					level.setInt(nn,lvl);
					cms.addLast(nn);
				}
			}
		}
	}

	return (NodeList2[])layers.toArray(new NodeList2[layers.size()]);
}
}
