package layout.hierarchic.sequencing;

import java.util.Arrays;
import java.util.Comparator;

import y.slotmap.EdgeList;
import y.slotmap.Graph2;
import y.slotmap.Accessible;
import y.slotmap.NodeMap;
import y.slotmap.DataMap;
import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

/**
 * A layering algorithm that uses an already existing layering.
 * <p>
 * The layering is defined using the layer id data provider
 *  with the constant identifier {@link GivenLayersLayerer#layerIdKey}. In this
 *  data provider the key is associated with the integral id
 *  for each node.
 *  </p>
 */
public class GivenLayersLayerer implements Sequencer
{
	/**
	 * The data provider constant identifying the data provider that holds
	 * integer id data for each node.
	 * @see #assignGivenLayers
	 */
	public static final Object layerIdKey = "y.layout.hierarchic.GivenLayersLayerer.LAYER_ID_KEY";

	/**
	 * Assigns layers to the nodes of the graph that are defined
	 * with a sequential integral id associated with each node.
	 * <p>
	 * The integral layer ids for each node will be used to define
	 * the layer of a node. N.b. that the ids will be sorted and
	 * will not be interpreted absolutely, but as relative hints
	 * for the resulting layering, i.e., the least id equals layer
	 * 0, the second smallest id one layer over that one and so on.
	 * </p> 
	 * @param graph the graph for which to define a layering
	 * @param layerId the provider for the layer ids
	 * @param layers the resulting layering
	 * @return the number of layers defined by the given layer ids
	 */
	public int assignGivenLayers(Graph2 graph, 
								 DataMap layerId, 
								 Accessible layers)
	{
		int layerCount = 0;
		// An empty graph yields 0 layers, and nodes[0] below is never read.
		if (graph.isEmpty())
		{
			return layerCount;
		}

		/* Get all nodes and sort them according to the given layer ids. */
		Node[] nodes = graph.getNodeArray();
		Arrays.sort(nodes, new Comparator() {
			public int compare(Object n1, Object n2) {
				return Integer.compare(layerId.getInt(n1), layerId.getInt(n2));
			}
		});

		int previousLayer, offset;
		// The smallest id is subtracted, so it maps to layer 0.
		previousLayer = offset = layerId.getInt(nodes[0]);

		for (int i = 0; i < nodes.length; i++)
		{
			int currentLayer = layerId.getInt(nodes[i]);
			if (currentLayer-previousLayer > 1)
			{
				// Gaps shrink to a step of one; for example, ids 3, 3, 7 become layers 0, 0, 1
				// with a final offset of 6.
				offset += currentLayer-previousLayer-1;
			}
			layers.setInt(nodes[i], currentLayer-offset);
			previousLayer = currentLayer;
		}
		// For example, previousLayer 7 and offset 6 give 2 layers.
		layerCount = previousLayer-offset+1;
		return layerCount;
	}

	/**
	 * Assigns the given layers and reverses all edges that point from
	 * a higher to a lower layer.
	 * @see Sequencer#applySequence
	 */
	public int applySequence(LayoutGraphAdapter graph, 
							  NodeMap layers, 
							  EdgeList reversedEdges)
	{
		int layerCount = 0;
		if (graph.isEmpty())
		{
			return layerCount;
		}

		DataMap layerId = graph.getDataProvider(layerIdKey);
		if (layerId == null)
		{
			throw new IllegalArgumentException(
					"Given graph does not yield LAYER_ID_KEY DataProvider");
		}
		layerCount = assignGivenLayers(graph, layerId, layers);
		// Edges are reversed only after every node has a layer, because the comparison reads both
		// ends.
		reversedEdges.addAll(
			EdgeReverser.reverseBackEdges(graph, layers));

		return layerCount;
	}
}
