/*
 * Reorders the nodes inside each layer of a layered graph so that fewer edges cross, and writes
 * the final order back to the layer grid. sortEdges first adds one temporary node for each edge
 * listed in a node's edge info and records each node's layer and position. It then runs rounds of
 * alternating downward and upward sweeps that sort every layer by barycenter or median values,
 * optionally followed by adjacent swaps, and measures each result with a sweep-line crossing
 * count. Restarts from randomised orders keep the best position snapshot until the iteration
 * count, the time limit or zero crossings ends the search. All working arrays are instance fields
 * that are valid only during sortEdges and are cleared in its finally block, so one instance must
 * not run two layouts at once.
 */
package app.layout.sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import y.slotmap.CandidateList;
import y.slotmap.Edge;
import y.slotmap.Graph2;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import app.graph.util.RandomSource;
import app.layout.LayoutGraphAdapter;
import qualevio.Port;
import qualevio.CancelledException;

/**
 * A strategy for bringing nodes to those positions within their layers that reduce
 * the number of edge crossings. Layers are reordered by barycenter or median sweeps,
 * optionally followed by swapping neighbouring nodes ("sifting").
 */
public class CrossingMinimizer implements EdgeSorter {

	/**
	 * Upper bound on restart rounds after the first optimizeRound; the loop in sortEdges also ends
	 * early on zero crossings or when the deadline passes.
	 */
	private int iterations = 50;
	/**
	 * When true, every sweep pass is followed by sweepLayers, and sweepDown/sweepUp run a
	 * one-sided swap pass after sorting a layer.
	 */
	private boolean sifting = true;
	private Comparator valueComparator;
	/**
	 * Milliseconds added to the current time to form the deadline in sortEdges; it is checked only
	 * between rounds, so a running round may go past it.
	 */
	private long timeLimit = 10000L;
	/**
	 * Chooses whether sweepDown and sweepUp call barycenterPosition or medianPosition.
	 */
	private byte mode = MODE_BARYCENTER;
	private ListCell[] nodeCells;
	private CandidateList workA;
	private CandidateList workB;
	/**
	 * Sort key per node index, written by the sweeps, randomizeValues and the random restarts.
	 * valueComparator holds this same array, so it must be filled in place and not replaced while
	 * that comparator is in use.
	 */
	private float[] nodeValues;
	/**
	 * Buffer for medianPosition with one slot per adjacent edge; sortEdges sizes it to maxDegree +
	 * 2.
	 */
	private float[] scratchValues;
	/**
	 * Position-indexed buffer shared by sortLayer and applyOrder; it needs at least as many slots
	 * as the largest layer.
	 */
	private Node[] nodeOrder;
	/**
	 * One list cell per edge index, reused by the crossing counters so an edge can be added to or
	 * removed from a work list without allocation. A null cell value means the edge is not in any
	 * work list.
	 */
	private ListCell[] edgeCells;
	/**
	 * Work lists of countLayerCrossings; all four are cleared before each pair of layers is
	 * counted.
	 */
	private CandidateList upperList;
	private CandidateList lowerList;
	private CandidateList upperTemp;
	private CandidateList lowerTemp;
	/**
	 * Side rank per edge index (one of the SIDE_ values) at the source end; targetRank holds the
	 * same for the target end. Both start as SIDE_NONE.
	 */
	private byte[] sourceRank;
	private byte[] targetRank;
	/**
	 * Weight per edge index at the source end, and targetWeight at the target end; both start at
	 * 0. Zero or negative weights are skipped by the tie-breaks below.
	 */
	private int[] sourceWeight;
	private int[] targetWeight;
	private Comparator orderComparator;
	private Comparator groupComparator;

	public void setSifting(final boolean s) {
		sifting = s;
	}

	public boolean isSifting() {
		return sifting;
	}

	/**
	 * Only the two MODE_ constants are accepted; any other value throws and leaves the current
	 * mode unchanged.
	 */
	public void setMode(final byte mode) {
		if (mode != MODE_BARYCENTER && mode != MODE_MEDIAN) {
			throw new IllegalArgumentException();
		}
		this.mode = mode;
	}

	public byte getMode() {
		return mode;
	}

	public long getTimeLimit() {
		return timeLimit;
	}

	public int getIterations() {
		return iterations;
	}

	/**
	 * No check is made; zero or a negative value means only the first optimizeRound runs.
	 */
	public void setIterations(int r) {
		iterations = r;
	}

	public void setTimeLimit(final long limit) {
		timeLimit = limit;
	}

	/**
	 * Called after the temporary nodes and their edges exist, so the four per-edge arrays are
	 * sized to include those edges. They are handed to LayerOrdering.createFromGraph together with
	 * the position and layer arrays.
	 */
	private LayerOrdering buildSorter(final LayoutGraphAdapter g, final LayerGrid grid, final LayoutDataProvider pd,
			final int[] nodePos, final int[] nodeLayer) {
		sourceRank = new byte[g.edgeCount()];
		Arrays.fill(sourceRank, SIDE_NONE);
		sourceWeight = new int[g.edgeCount()];
		targetRank = new byte[g.edgeCount()];
		Arrays.fill(targetRank, SIDE_NONE);
		targetWeight = new int[g.edgeCount()];

		return LayerOrdering.createFromGraph(g, grid, pd, nodeLayer, nodePos, sourceRank, sourceWeight, targetRank,
				targetWeight, (byte) 1, (byte) 0);
	}

	/**
	 * Gives every node a random integer value, stored as a float, and then sorts the edge lists by
	 * the value at each edge's source (first comparator) and at its target (second comparator).
	 * updateOrdering calls it to randomise the traversal.
	 */
	private void randomizeValues(final Graph2 g, final RandomSource r) {
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			nodeValues[nc.node().index()] = r.nextInt();
			nc.next();
		}
		g.sortEdges(new Comparator() {
			public int compare(final Object o1, final Object o2) {
				return ((int) nodeValues[((Edge) o1).source().index()] - (int) nodeValues[((Edge) o2).source().index()]);
			}
		}, new Comparator() {
			public int compare(final Object o1, final Object o2) {
				return ((int) nodeValues[((Edge) o1).target().index()] - (int) nodeValues[((Edge) o2).target().index()]);
			}
		});
	}

	/**
	 * Edge lists are sorted first because the per-node counters walk them in list order. Crossings
	 * are then summed over every adjacent pair of layers; with zero or one layer the result is 0.
	 */
	private int countCrossings() {
		sortGraphEdges(graph, edgeComparatorLeft, edgeComparatorRight);
		int n = 0;
		for (int i = layers.length - 1; i > 0; --i) {
			n += countLayerCrossings(layers[i - 1], layers[i]);
		}
		return n;
	}

	/**
	 * Walks both layers in step, handling the i-th upper node's out-edges and then the i-th lower
	 * node's in-edges. Once one layer runs out, the rest of the other is handled alone. An edge is
	 * put into a list when its first end is seen and taken out when its second end is seen, and
	 * crossings are counted against the edges that are still open.
	 */
	private int countLayerCrossings(final CandidateList layerUpper, final CandidateList layerLower) {
		ListCell nc1 = layerUpper.firstCell();
		ListCell nc2 = layerLower.firstCell();
		upperList.clear();
		lowerList.clear();
		upperTemp.clear();
		lowerTemp.clear();

		int count = 0;
		while ((nc1 != null) && (nc2 != null)) {
			count += countCrossingsAbove((Node) nc1.getValue(), upperList, upperTemp, lowerList, lowerTemp);
			count += countCrossingsBelow((Node) nc2.getValue(), lowerList, lowerTemp, upperList, lowerTemp);
			nc1 = nc1.getNext();
			nc2 = nc2.getNext();
		}
		while (nc1 != null) {
			count += countCrossingsAbove((Node) nc1.getValue(), upperList, upperTemp, lowerList, lowerTemp);
			nc1 = nc1.getNext();
		}
		while (nc2 != null) {
			count += countCrossingsBelow((Node) nc2.getValue(), lowerList, lowerTemp, upperList, upperTemp);
			nc2 = nc2.getNext();
		}
		return count;
	}

	/**
	 * Handles the out-edges of upper node v. An edge seen for the first time is registered. An
	 * edge already registered from below is removed, and the open or earlier-listed edges it
	 * passes are counted, with ties settled by source rank and weight.
	 */
	private int countCrossingsAbove(final Node v, final CandidateList aboveAll, final CandidateList aboveRight,
			final CandidateList belowAll, final CandidateList belowRight) {
		final int index = nodePosition[v.index()];
		int count = 0;

		// sideCounts is indexed by rank + 2, which maps SIDE_NONE, SIDE_LEFT, SIDE_CENTER and
		// SIDE_RIGHT to 0, 1, 2 and 3. It is reset so it tallies only edges registered while
		// handling this node.
		sideCounts[SIDE_RIGHT + 2] = 0;
		sideCounts[SIDE_CENTER + 2] = 0;
		sideCounts[SIDE_LEFT + 2] = 0;
		sideCounts[SIDE_NONE + 2] = 0;

		for (Edge e = v.firstOutEdge(); e != null; e = e.nextOutEdge()) {
			final ListCell lc = edgeCells[e.index()];
			if (lc.getValue() == null) { // edge not registered yet
				if (nodeLayer[e.target().index()] < 0) { // target is a dummy node
					// The target is a temporary node, so the code takes that node's other incoming
					// edge, whichever neighbour of e exists in its in-edge list, and registers
					// that edge instead.
					Edge aboveEdge = (e.nextInEdge() == null ? e.prevInEdge() : e.nextInEdge());
					final ListCell below_lc = edgeCells[aboveEdge.index()];
					aboveRight.addLastCell(below_lc);
					below_lc.setValue(aboveEdge);
				} else {
					// Every edge waiting in aboveRight at this point is crossed by the newly
					// registered edge.
					count += aboveRight.size();
					belowAll.addLastCell(lc);
					lc.setValue(e);
				}
				// count the edge by its side
				++sideCounts[sourceRank[e.index()] + 2];
			} else { // edge already registered
				if (nodeLayer[e.target().index()] < 0) { // target is a dummy node
					aboveRight.removeCell(lc);
					lc.setValue(null);
					for (ListCell cc = lc.getNext(); cc != null; cc = cc.getNext()) {
						++count;
					}
				} else {
					aboveAll.removeCell(lc);
					lc.setValue(null);
					// A positively weighted edge counts every edge listed before it, plus all open
					// edges, without any rank comparison.
					if (sourceWeight[e.index()] > 0) {
						for (ListCell cc = lc.getPrev(); cc != null; cc = cc.getPrev()) {
							++count;
						}
						count += belowAll.size() + aboveRight.size();
					} else {
						// Without a weight, an earlier edge counts only if its source lies right
						// of v or if both ranks are set and the earlier one is higher.
						final byte rank = sourceRank[e.index()];
						for (ListCell cc = lc.getPrev(); cc != null; cc = cc.getPrev()) {
							final Edge crossedEdge = (Edge) cc.getValue();
							if (nodePosition[crossedEdge.source().index()] > index || rank != SIDE_NONE
									&& sourceRank[crossedEdge.index()] > rank) {
								++count;
							}
						}
						count += belowAll.size() + aboveRight.size();
						// Edges of the same rank that this node registered itself are subtracted,
						// so edges leaving the same side of v are not counted as crossing one
						// another.
						switch (rank) {
						case SIDE_LEFT:
							count -= sideCounts[SIDE_LEFT + 2];
							break;
						case SIDE_CENTER:
							count -= sideCounts[SIDE_CENTER + 2];
							break;
						case SIDE_RIGHT:
							count -= sideCounts[SIDE_RIGHT + 2];
							break;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Mirror of countCrossingsAbove for the in-edges of lower node v. It uses targetRank and
	 * targetWeight, and looks through temporary source nodes to their other outgoing edge.
	 */
	private int countCrossingsBelow(final Node v, final CandidateList belowAll, final CandidateList belowRight,
			final CandidateList aboveAll, final CandidateList aboveRight) {
		final int index = nodePosition[v.index()];
		int count = 0;

		sideCounts[SIDE_RIGHT + 2] = 0;
		sideCounts[SIDE_CENTER + 2] = 0;
		sideCounts[SIDE_LEFT + 2] = 0;
		sideCounts[SIDE_NONE + 2] = 0;

		for (Edge e = v.firstInEdge(); e != null; e = e.nextInEdge()) {
			final ListCell lc = edgeCells[e.index()];
			if (lc.getValue() == null) { // edge not registered yet
				if (nodeLayer[e.source().index()] < 0) { // source is a dummy node
					Edge aboveEdge = (e.nextOutEdge() == null ? e.prevOutEdge() : e.nextOutEdge());
					final ListCell above_lc = edgeCells[aboveEdge.index()];
					belowRight.addLastCell(above_lc);
					above_lc.setValue(aboveEdge);
				} else {
					count += belowRight.size();
					aboveAll.addLastCell(lc);
					lc.setValue(e);
				}
				// count the edge by its side
				++sideCounts[targetRank[e.index()] + 2];
			} else { // edge already registered
				if (nodeLayer[e.source().index()] < 0) { // source is a dummy node
					belowRight.removeCell(lc);
					lc.setValue(null);
					for (ListCell cc = lc.getNext(); cc != null; cc = cc.getNext()) {
						++count;
					}
				} else {
					belowAll.removeCell(lc);
					lc.setValue(null);

					if (targetWeight[e.index()] > 0) {
						for (ListCell cc = lc.getPrev(); cc != null; cc = cc.getPrev()) {
							++count;
						}
						count += aboveAll.size() + belowRight.size();
					} else {
						final byte rank = targetRank[e.index()];
						for (ListCell cc = lc.getPrev(); cc != null; cc = cc.getPrev()) {
							final Edge crossedEdge = (Edge) cc.getValue();
							if (nodePosition[crossedEdge.target().index()] > index || rank != SIDE_NONE
									&& targetRank[crossedEdge.index()] > rank) {
								++count;
							}
						}
						count += aboveAll.size() + belowRight.size();
						switch (rank) {
						case SIDE_LEFT:
							count -= sideCounts[SIDE_LEFT + 2];
							break;
						case SIDE_CENTER:
							count -= sideCounts[SIDE_CENTER + 2];
							break;
						case SIDE_RIGHT:
							count -= sideCounts[SIDE_RIGHT + 2];
							break;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Runs the adjacent-swap passes over every layer from first to last.
	 */
	private byte sweepLayers(final int[] nodePosition) {
		return sweepRange(0, layers.length - 1, nodePosition);
	}

	/**
	 * Runs passes from lower to upper, counting down when lower is greater than upper. repetitions
	 * is decremented before the test, so at most 19 passes run. The returned byte is the OR of all
	 * flags seen.
	 */
	private byte sweepRange(final int lower, final int upper, final int[] nodePosition) {
		boolean repeat = true;
		int repetitions = 20;
		byte result = 0;

		byte flags = 0;
		if (lower <= upper) {
			while (repeat && --repetitions > 0) {
				repeat = false;
				for (int c = lower; c <= upper; ++c) {
					final CandidateList layer = layers[c];
					// Both edge lists of every node are sorted before swapping, because the
					// inversion counters assume the edges are in comparator order.
					sortNodeEdges(layer, targetSortComparator, sourceSortComparator);
					flags = swapEdgesBoth(c, layer, true, true, nodePosition);
					repeat = ((flags & FLAG_SWAPPED) != 0);
					result |= flags;
				}
			}
		} else {
			while (repeat && --repetitions > 0) {
				repeat = false;
				for (int c = lower; c >= upper; --c) {
					final CandidateList layer = layers[c];
					sortNodeEdges(layer, targetSortComparator, sourceSortComparator);
					flags = swapEdgesBoth(c, layer, true, true, nodePosition);
					repeat = ((flags & FLAG_SWAPPED) != 0);
					result |= flags;
				}
			}
		}
		return result;
	}

	/**
	 * A forward pass followed by a backward pass. left counts in-edge crossings through
	 * countInversionsRight and right counts out-edge crossings through countInversionsLeft.
	 */
	private byte swapEdgesBoth(final int level, final CandidateList layer, final boolean left, final boolean right,
			final int[] nodePosition) {
		final byte forward = swapForward(layer, left, right, nodePosition);
		final byte backward = swapBackward(layer, left, right, nodePosition);
		return (byte) (forward | backward);
	}

	/**
	 * nc2 is the left cell and nc1 the right cell of each adjacent pair. After a swap n1 sits in
	 * nc1, which becomes the left cell of the next pair, so one node can travel several places to
	 * the right in a single pass.
	 */
	private byte swapForward(final CandidateList layer, final boolean left, final boolean right,
			final int[] nodePosition) {
		boolean swapped = false;
		boolean anyFlipped = false;
		boolean anySwapped = false;
		ListCell nc1 = layer.firstCell();
		ListCell nc2;
		for (int i = 0; i < layer.size() - 1; ++i) {
			nc2 = nc1;
			nc1 = nc2.getNext();
			final Node n1 = (Node) nc2.getValue();
			final Node n2 = (Node) nc1.getValue();

			// determine costs
			int cost = 0;
			int rv_cost = 0;

			// A negative fixed value means the node is not fixed; two fixed nodes with different
			// values are never swapped.
			if (fixedLayers != null) { // never swap nodes with different fixed layer values
				int fixedLayer1 = fixedLayers[n1.index()];
				int fixedLayer2 = fixedLayers[n2.index()];
				if ((fixedLayer1 >= 0 && fixedLayer2 >= 0 && fixedLayer1 != fixedLayer2)) {
					continue;
				}
			}
			// With only one side active and a cost of 0, rv_cost stays 0 and the pair goes on to
			// the tie-break below.
			if (left) {
				cost = countInversionsRight(n1, n2, nodePosition);
				if (right || (cost > 0)) {
					rv_cost = countInversionsRight(n2, n1, nodePosition);
				}
			}
			if (right) {
				cost += countInversionsLeft(n1, n2, nodePosition);
				if (left || (cost > 0)) {
					rv_cost += countInversionsLeft(n2, n1, nodePosition);
				}
			}
			// cost covers the current order and rv_cost the swapped order. A strictly lower
			// rv_cost swaps and sets swapped. Equal costs go to the pairCost tie-break, whose
			// swaps never set swapped, so sweepRange does not repeat passes just for ties.
			if (cost >= rv_cost) {
				if (cost > rv_cost) {
					swapped = true;
					// Swaps both the positions and the cell contents so that nodePosition and the
					// layer list describe the same order.
					final int p = nodePosition[n1.index()];
					nodePosition[n1.index()] = nodePosition[n2.index()];
					nodePosition[n2.index()] = p;
					nc1.setValue(n1);
					nc2.setValue(n2);
					// These booleans become bit 1 (some swapped node has out-edges) and bit 2
					// (some swapped node has in-edges) of the result.
					anyFlipped |= (n1.outDegree() > 0 || n2.outDegree() > 0);
					anySwapped |= (n1.inDegree() > 0 || n2.inDegree() > 0);

					// Repairs the edge-list order at both nodes after the swap: forward for n1,
					// which moved right, and backward for n2, which moved left.
					reorderEdges(n1, left ? targetSortComparator : null, right ? sourceSortComparator : null, true);
					reorderEdges(n2, left ? targetSortComparator : null, right ? sourceSortComparator : null, false);
				} else {
					cost = pairCost(n1, n2, true, true, nodePosition);
					rv_cost = pairCost(n2, n1, true, true, nodePosition);
					// A tie in pairCost still swaps when both sides are counted.
					if (rv_cost < cost || (rv_cost == cost && right && left)) {
						final int p = nodePosition[n1.index()];
						nodePosition[n1.index()] = nodePosition[n2.index()];
						nodePosition[n2.index()] = p;
						nc1.setValue(n1);
						nc2.setValue(n2);
						anyFlipped |= (n1.outDegree() > 0 || n2.outDegree() > 0);
						anySwapped |= (n1.inDegree() > 0 || n2.inDegree() > 0);
						reorderEdges(n1, left ? targetSortComparator : null, right ? sourceSortComparator : null, true);
						reorderEdges(n2, left ? targetSortComparator : null, right ? sourceSortComparator : null, false);
					}
				}
			}
		}

		// Literal bits that match FLAG_SWAPPED (4), FLAG_FLIP (2) and FLAG_ANY (1).
		byte flags = 0;
		if (swapped) { // at least one cost-reducing swap took place
			flags |= /* SWAPPED */4;
		}
		if (anySwapped) {
			flags |= /* FLIP */2;
		}
		if (anyFlipped) {
			flags |= /* ANY */FLAG_ANY;
		}
		return flags;
	}

	/**
	 * Mirror of swapForward that starts at the right end; here nc1 is the left cell and nc2 the
	 * right cell. After a swap n2 sits in nc1, which becomes the right cell of the next pair, so a
	 * node can move several places to the left in one pass.
	 */
	private byte swapBackward(final CandidateList layer, final boolean left, final boolean right,
			final int[] nodePosition) {
		boolean swapped = false;
		boolean anyFlipped = false;
		boolean anySwapped = false;
		ListCell nc1 = layer.lastCell();
		for (int i = layer.size() - 2; i >= 0; --i) {
			ListCell nc2 = nc1;
			nc1 = nc1.getPrev();
			final Node n1 = (Node) nc1.getValue();
			final Node n2 = (Node) nc2.getValue();

			int cost = 0;
			int rv_cost = 0;

			// determine costs
			if (fixedLayers != null) { // never swap nodes with different fixed layer values
				int fixedLayer1 = fixedLayers[n1.index()];
				int fixedLayer2 = fixedLayers[n2.index()];
				if ((fixedLayer1 >= 0 && fixedLayer2 >= 0 && fixedLayer1 != fixedLayer2)) {
					continue;
				}
			}
			if (left) {
				cost = countInversionsRight(n1, n2, nodePosition);
				if (right || (cost > 0)) {
					rv_cost = countInversionsRight(n2, n1, nodePosition);
				}
			}
			if (right) {
				cost += countInversionsLeft(n1, n2, nodePosition);
				if (left || (cost > 0)) {
					rv_cost += countInversionsLeft(n2, n1, nodePosition);
				}
			}
			if (cost >= rv_cost) {
				if (cost > rv_cost) {
					swapped = true;
					final int p = nodePosition[n1.index()];
					nodePosition[n1.index()] = nodePosition[n2.index()];
					nodePosition[n2.index()] = p;
					nc2.setValue(n1);
					nc1.setValue(n2);
					anyFlipped |= (n1.outDegree() > 0 || n2.outDegree() > 0);
					anySwapped |= (n1.inDegree() > 0 || n2.inDegree() > 0);
					reorderEdges(n1, left ? targetSortComparator : null, right ? sourceSortComparator : null, true);
					reorderEdges(n2, left ? targetSortComparator : null, right ? sourceSortComparator : null, false);
				} else {
					cost = pairCost(n1, n2, true, true, nodePosition);
					rv_cost = pairCost(n2, n1, true, true, nodePosition);
					if (rv_cost < cost || (rv_cost == cost && right && left)) {
						final int p = nodePosition[n1.index()];
						nodePosition[n1.index()] = nodePosition[n2.index()];
						nodePosition[n2.index()] = p;
						nc2.setValue(n1);
						nc1.setValue(n2);
						anyFlipped |= (n1.outDegree() > 0 || n2.outDegree() > 0);
						anySwapped |= (n1.inDegree() > 0 || n2.inDegree() > 0);
						reorderEdges(n1, left ? targetSortComparator : null, right ? sourceSortComparator : null, true);
						reorderEdges(n2, left ? targetSortComparator : null, right ? sourceSortComparator : null, false);
					}

				}
			}
		}

		byte flags = 0;
		if (swapped) { // at least one cost-reducing swap took place
			flags |= 4;
		}
		if (anySwapped) {
			flags |= 2;
		}
		if (anyFlipped) {
			flags |= 1;
		}
		return flags;
	}

	/**
	 * While the comparator still orders the node's first edge after its last one (or the reverse
	 * when forward is false), the end edge is repositioned through changeEdge with the opposite
	 * end edge as reference. Because the end edge is re-read after each call, the loop stops only
	 * once that comparison no longer holds. Nodes with fewer than two edges on a side are left
	 * alone.
	 */
	private void reorderEdges(final Node node, final Comparator sorter1, final Comparator sorter2, boolean forward) {
		if (forward) {
			if (sorter1 != null && node.inDegree() > 1) {

				final Edge separatingEdge = node.firstInEdge();
				Edge nodeEdge = node.lastInEdge();
				while (sorter1.compare(separatingEdge, nodeEdge) > 0) {
					if (nodeEdge.nextOutEdge() != null) {
						graph.changeEdge(nodeEdge, nodeEdge.nextOutEdge(), separatingEdge, 1, 1);
					} else {
						graph.changeEdge(nodeEdge, nodeEdge.prevOutEdge(), separatingEdge, 0, 1);
					}
					nodeEdge = node.lastInEdge();
				}
			}
			if (sorter2 != null && node.outDegree() > 1) {

				final Edge separatingEdge = node.firstOutEdge();
				Edge nodeEdge = node.lastOutEdge();
				while (sorter2.compare(separatingEdge, nodeEdge) > 0) {
					if (nodeEdge.nextInEdge() != null) {
						graph.changeEdge(nodeEdge, separatingEdge, nodeEdge.nextInEdge(), 1, 1);
					} else {
						graph.changeEdge(nodeEdge, separatingEdge, nodeEdge.prevInEdge(), 1, 0);
					}
					nodeEdge = node.lastOutEdge();
				}
			}
		} else {
			if (sorter1 != null && node.inDegree() > 1) {

				final Edge separatingEdge = node.lastInEdge();
				Edge nodeEdge = node.firstInEdge();
				while (sorter1.compare(nodeEdge, separatingEdge) > 0) {
					if (nodeEdge.nextOutEdge() != null) {
						graph.changeEdge(nodeEdge, nodeEdge.nextOutEdge(), separatingEdge, 1, 0);
					} else {
						graph.changeEdge(nodeEdge, nodeEdge.prevOutEdge(), separatingEdge, 0, 0);
					}
					nodeEdge = node.firstInEdge();
				}
			}
			if (sorter2 != null && node.outDegree() > 1) {
				// now traverse outgoing edges
				final Edge separatingEdge = node.lastOutEdge();
				Edge nodeEdge = node.firstOutEdge();
				while (sorter2.compare(nodeEdge, separatingEdge) > 0) {
					if (nodeEdge.nextInEdge() != null) {
						graph.changeEdge(nodeEdge, separatingEdge, nodeEdge.nextInEdge(), 0, 1);
					} else {
						graph.changeEdge(nodeEdge, separatingEdge, nodeEdge.prevInEdge(), 0, 0);
					}
					nodeEdge = node.firstOutEdge();
				}
			}
		}
	}

	/**
	 * The same combined in-edge and out-edge inversion count that the swap passes build when both
	 * sides are active, for nodeA placed before nodeB.
	 */
	private int crossingDelta(Node nodeA, Node nodeB, final int[] nodePosition) {
		int delta = countInversionsRight(nodeA, nodeB, nodePosition);

		delta += countInversionsLeft(nodeA, nodeB, nodePosition);
		return delta;
	}

	/**
	 * Signed tie-break score made from the edges that run through temporary nodes, summed over
	 * in-edges and out-edges.
	 */
	private int pairCost(final Node n1, final Node n2, final boolean source, final boolean target,
			final int[] nodePosition) {
		// determine costs
		int cost = 0;

		if (source) {
			cost = countSourceCrossings(n1, n2, nodePosition);
		}
		if (target) {
			cost += countTargetCrossings(n1, n2, nodePosition);
		}
		return cost;
	}

	/**
	 * For each in-edge of n1 coming from a temporary node, finds the node nt at the other end of
	 * that temporary node. Unless nt is n2, it adds +1 if nt lies right of n1 and -1 if it lies
	 * left. Example: n1 at 3 with such ends at 5 and 1 gives +1 - 1 = 0.
	 */
	private int countSourceCrossings(final Node n1, final Node n2, final int[] nodePosition) {
		int count = 0;
		int index1 = nodePosition[n1.index()];

		Edge v2 = n1.firstInEdge();
		while (v2 != null) {
			if (nodeLayer[v2.source().index()] < 0) {
				Node nt = (v2.nextOutEdge() == null ? v2.prevOutEdge().target() : v2.nextOutEdge().target());
				if (nt != n2) {
					int d = nodePosition[nt.index()] - index1;
					count += (d > 0 ? 1 : (d < 0 ? -1 : 0));
				}
			}
			v2 = v2.nextInEdge();
		}
		return count;
	}

	/**
	 * Same as countSourceCrossings but over out-edges into temporary nodes, reaching the far end
	 * through the temporary node's other in-edge.
	 */
	private int countTargetCrossings(final Node n1, final Node n2, final int[] nodePosition) {
		int count = 0;
		final int index1 = nodePosition[n1.index()];
		{
			Edge v2 = n1.firstOutEdge();
			while (v2 != null) {
				if (nodeLayer[v2.target().index()] < 0) {
					Node nt = (v2.nextInEdge() == null ? v2.prevInEdge().source() : v2.nextInEdge().source());
					if (nt != n2) {
						int d = nodePosition[nt.index()] - index1;
						count += (d > 0 ? 1 : (d < 0 ? -1 : 0));
					}
				}
				v2 = v2.nextOutEdge();
			}
		}
		return count;
	}

	/**
	 * Counts out-edge crossings with n1 placed left of n2 by merging the two ordered edge lists.
	 * counter holds how many n2 edges must come first, and each n1 edge adds counter. Example: n1
	 * targets at 2 and 4, n2 targets at 1 and 3; the merge adds 1 for target 2 and 2 for target 4,
	 * giving 3 crossings.
	 */
	private int countInversionsLeft(final Node n1, final Node n2, final int[] nodePosition) {
		Edge v1 = n1.firstOutEdge();
		Edge v2 = n2.firstOutEdge();

		int counter = 0;
		int crossings = 0;
		while ((v1 != null) && (v2 != null)) {
			boolean swapOrder = true;
			// An edge into a temporary node is placed by the position of the node at that
			// temporary node's other end. Edges that join n1 and n2 to each other are skipped,
			// because the swap does not change them.
			if (nodeLayer[v1.target().index()] < 0) {
				Edge ev1 = (v1.nextInEdge() == null ? v1.prevInEdge() : v1.nextInEdge());
				final Node n3 = ev1.source();
				if (n3 == n2) {
					v1 = v1.nextOutEdge(); // dummy edge leads back to n2
					continue;
				}
				swapOrder = (nodePosition[n3.index()] < nodePosition[n1.index()]);
				if (nodeLayer[v2.target().index()] < 0) {
					Edge ev2 = (v2.nextInEdge() == null ? v2.prevInEdge() : v2.nextInEdge());
					final Node n4 = ev2.source();
					if (n4 == n1) {
						v2 = v2.nextOutEdge(); // dummy edge leads back to n1
						continue;
					}
					// When both edges lead through temporary nodes on the same side, the far-end
					// positions decide. Equal positions fall back to source rank and then to
					// positive weight.
					if ((nodePosition[n4.index()] < nodePosition[n2.index()]) == swapOrder) {
						final int p = nodePosition[n3.index()] - nodePosition[n4.index()];
						if (p == 0) {
							swapOrder = true;
							final byte w1 = sourceRank[ev1.index()];
							final byte w2 = sourceRank[ev2.index()];
							if ((w1 != SIDE_NONE) && (w2 != SIDE_NONE)) {
								if (w1 < w2) {
									swapOrder = false;
								} else if (w1 == w2) {
									final int wt1 = sourceWeight[ev1.index()];
									final int wt2 = sourceWeight[ev2.index()];
									if ((wt1 != 0) && (wt2 != 0) && (wt1 < wt2)) {
										swapOrder = false;
									}
								}
							}
						} else {
							swapOrder = p > 0;
						}
					}
				}
			} else if (nodeLayer[v2.target().index()] < 0) {
				Node n3 = (v2.nextInEdge() == null ? v2.prevInEdge().source() : v2.nextInEdge().source());
				if (n3 == n1) {
					v2 = v2.nextOutEdge();
					continue;
				}
				swapOrder = (nodePosition[n3.index()] >= nodePosition[n1.index()]);
			} else {
				final int p2 = nodePosition[v1.target().index()];
				final int p3 = nodePosition[v2.target().index()];
				// Edges into the same target are ordered by target rank and then by positive
				// weight; without both ranks set, n1's edge is taken first and no crossing is
				// counted.
				if (p2 == p3) {
					final byte w1 = targetRank[v1.index()];
					final byte w2 = targetRank[v2.index()];
					if ((w1 != SIDE_NONE) && (w2 != SIDE_NONE)) {
						if (w1 > w2) {
							swapOrder = false;
						} else if (w1 == w2) {
							final int wt1 = targetWeight[v1.index()];
							final int wt2 = targetWeight[v2.index()];
							if ((wt1 != 0) && (wt2 != 0) && (wt1 > wt2)) {
								swapOrder = false;
							}
						}
					}
				} else {
					swapOrder = (p2 < p3);
				}
			}
			if (swapOrder) {
				crossings += counter;
				v1 = v1.nextOutEdge();
			} else {
				++counter;
				v2 = v2.nextOutEdge();
			}
		}
		// Once n2's list is exhausted, every remaining n1 edge crosses all counted n2 edges,
		// except temporary edges that lead back to n2.
		if (counter > 0) {
			while (v1 != null) {
				if (nodeLayer[v1.target().index()] < 0) {
					if ((v1.nextInEdge() == null ? v1.prevInEdge().source() : v1.nextInEdge().source()) != n2) {
						crossings += counter;
					}
				} else {
					crossings += counter;
				}
				v1 = v1.nextOutEdge();
			}
		}
		return crossings;
	}

	/**
	 * Mirror of countInversionsLeft over in-edges and source positions; the roles of the source
	 * and target rank arrays are exchanged.
	 */
	private int countInversionsRight(final Node n1, final Node n2, final int[] nodePosition) {
		Edge v1 = n1.firstInEdge();
		Edge v2 = n2.firstInEdge();

		int counter = 0;
		int crossings = 0;
		while ((v1 != null) && (v2 != null)) {
			boolean swapOrder = true;
			if (nodeLayer[v1.source().index()] < 0) {
				Edge ev1 = (v1.nextOutEdge() == null ? v1.prevOutEdge() : v1.nextOutEdge());
				final Node n3 = ev1.target();
				if (n3 == n2) {
					v1 = v1.nextInEdge();
					continue;
				}
				swapOrder = (nodePosition[n3.index()] < nodePosition[n1.index()]);
				if (nodeLayer[v2.source().index()] < 0) {
					Edge ev2 = (v2.nextOutEdge() == null ? v2.prevOutEdge() : v2.nextOutEdge());
					final Node n4 = ev2.target();
					if (n4 == n1) {
						v2 = v2.nextInEdge();
						continue;
					}
					if ((nodePosition[n4.index()] < nodePosition[n2.index()]) == swapOrder) {
						final int p = nodePosition[n3.index()] - nodePosition[n4.index()];
						if (p == 0) {
							swapOrder = true;
							final byte w1 = targetRank[ev1.index()];
							final byte w2 = targetRank[ev2.index()];
							if ((w1 != SIDE_NONE) && (w2 != SIDE_NONE)) {
								if (w1 < w2) {
									swapOrder = false;
								} else if (w1 == w2) {
									final int wt1 = targetWeight[ev1.index()];
									final int wt2 = targetWeight[ev2.index()];
									if ((wt1 != 0) && (wt2 != 0) && (wt1 < wt2)) {
										swapOrder = false;
									}
								}
							}
						} else {
							swapOrder = p > 0;
						}
					}
				}
			} else if (nodeLayer[v2.source().index()] < 0) {
				Node n3 = (v2.nextOutEdge() == null ? v2.prevOutEdge().target() : v2.nextOutEdge().target());
				if (n3 == n1) {
					v2 = v2.nextInEdge();
					continue;
				}
				swapOrder = (nodePosition[n3.index()] >= nodePosition[n1.index()]);
			} else {
				final int p2 = nodePosition[v1.source().index()];
				final int p3 = nodePosition[v2.source().index()];
				if (p2 == p3) {
					final byte w1 = sourceRank[v1.index()];
					final byte w2 = sourceRank[v2.index()];
					if ((w1 != SIDE_NONE) && (w2 != SIDE_NONE)) {
						if (w1 > w2) {
							swapOrder = false;
						} else if (w1 == w2) {
							final int wt1 = sourceWeight[v1.index()];
							final int wt2 = sourceWeight[v2.index()];
							if ((wt1 != 0) && (wt2 != 0) && (wt1 > wt2)) {
								swapOrder = false;
							}
						}
					}
				} else {
					swapOrder = (p2 < p3);
				}
			}
			if (swapOrder) {
				crossings += counter;
				v1 = v1.nextInEdge();
			} else {
				++counter;
				v2 = v2.nextInEdge();
			}
		}
		if (counter > 0) {
			while (v1 != null) {
				if (nodeLayer[v1.source().index()] < 0) {
					if ((v1.nextOutEdge() == null ? v1.prevOutEdge().target() : v1.nextOutEdge().target()) != n2) {
						crossings += counter;
					}
				} else {
					crossings += counter;
				}
				v1 = v1.nextInEdge();
			}
		}
		return crossings;
	}

	public void sortEdges(final LayoutGraphAdapter g, final LayerGrid grid, final LayoutDataProvider pd,
			final GraphOperations ops) {
		layers = new CandidateList[grid.layerCount()];
		int maxDegree = 0;
		final List dummyList = new ArrayList();
		int edgeCount = 0;
		// The edge-info counts size the arrays: half their total is one slot per temporary node,
		// assuming each listed edge appears at both of its ends. Example: three edges listed at
		// both ends give 6, so 3 extra slots.
		NodeCursor nc = g.nodes();
		while (nc.ok()) {
			EdgeInfo ei = pd.getNodeInfo(nc.node());
			edgeCount += ei.count();
			nc.next();
		}

		// Real nodes store their layer. A temporary node stores -(layer + 1), so a negative value
		// marks it and still encodes the layer; for example layer 0 becomes -1.
		nodeLayer = new int[g.nodeCount() + (edgeCount / 2)];
		nodePosition = new int[g.nodeCount() + (edgeCount / 2)];
		for (int layer = 0; layer < grid.layerCount(); ++layer) {
			layers[layer] = new CandidateList();
			int p = 0;
			ListCell lc = grid.getLayer(layer).getNodes().firstCell();
			while (lc != null) {
				Node origNode = (Node) lc.getValue();
				final EdgeInfo ei = pd.getNodeInfo(origNode);
				if (ei.count() > 0) {
					ListCell ce = ei.getEdgeList();
					while (ce != null) {
						final Edge edge = (Edge) ce.getValue();
						final PortInfo portInfo = pd.getPortInfo(edge);
						// Created only at the edge's source, so an edge listed at both ends gets
						// exactly one temporary node.
						if (edge.source() == origNode) {
							final Node n = g.createNode();
							dummyList.add(n);
							// For reversed edges the segment endpoints are given in the opposite
							// order; the counters handle a temporary node both as a shared source
							// and as a shared target.
							if (portInfo.isReversed()) {
								ops.createSegment(n, origNode, edge, false, true);
								ops.createSegment(n, edge.target(), edge, false, true);
								maxDegree = Math.max(maxDegree, edge.target().inDegree());
							} else {
								ops.createSegment(origNode, n, edge, true, false);
								ops.createSegment(edge.target(), n, edge, true, false);
								maxDegree = Math.max(maxDegree, edge.target().outDegree());
							}
							// Degree is at least 2 because each temporary node has two edges.
							maxDegree = Math.max(2, maxDegree);
							// Temporary nodes are in no layer list, so they get no real position.
							nodePosition[n.index()] = -1;
							nodeLayer[n.index()] = -(layer + 1);
						}
						ce = ce.getNext();
					}
				}
				// Read after the temporary edges were added, so this degree includes them.
				maxDegree = Math.max(maxDegree, Math.max(origNode.inDegree(), origNode.outDegree()));
				layers[layer].add(origNode);
				nodePosition[origNode.index()] = p;
				nodeLayer[origNode.index()] = layer;
				lc = lc.getNext();
				++p;
			}
		}
		workA = new CandidateList();
		workB = new CandidateList();
		upperList = new CandidateList();
		lowerList = new CandidateList();
		upperTemp = new CandidateList();
		lowerTemp = new CandidateList();
		nodeCells = new ListCell[g.nodeCount()];
		nodeOrder = new Node[g.nodeCount()];
		nodeValues = new float[g.nodeCount()];
		// Allocated after the temporary edges exist, so every edge index has a cell; each cell is
		// detached by adding it to a scratch list and popping it.
		edgeCells = new ListCell[g.edgeCount()];
		{
			CandidateList edgeListCells = new CandidateList();
			for (int i = g.edgeCount() - 1; i >= 0; --i) {
				edgeCells[i] = edgeListCells.addFirst(null);
				edgeListCells.pop();
			}
		}
		scratchValues = new float[maxDegree + 2];
		valueComparator = new ValueComparator(nodeValues);
		orderComparator = new LayerOrdering.EdgeRankComparator(nodePosition);
		groupComparator = new LayerOrdering.EdgeLayerComparator(nodeLayer);
		// When fixed values exist, each layer is first sorted with a comparator built on
		// fixedLayers, and priorityComparator keeps that grouping later on.
		if (initPriorities(g, layers, pd)) {
			priorityComparator = new LayerOrdering.EdgeRankComparator(fixedLayers);
			for (int i = 0; i < layers.length; ++i) {
				sortLayer(layers[i], nodePosition, priorityComparator);
			}
		}
		// Set before the try block because countCrossings and reorderEdges read this field.
		graph = g;
		try {
			sorter = buildSorter(g, grid, pd, nodePosition, nodeLayer);

			leftSortComparator = sorter.edgeComparator(false);
			rightSortComparator = sorter.edgeComparator(true);
			sourceSortComparator = sorter.sourceComparator(true);
			targetSortComparator = sorter.sourceComparator(false);
			edgeComparatorLeft = leftSortComparator;
			edgeComparatorRight = rightSortComparator;

			// Deadline for the restart loop; the first optimizeRound always runs in full.
			long deadline = System.currentTimeMillis() + getTimeLimit();
			// Seeded with a constant, so the restarts do not depend on the clock.
			RandomSource random = new RandomSource(666L);

			// The initial order comes from a traversal with no randomisation.
			updateOrdering(g, layers, nodePosition, null);

			int[] betterOrdering = new int[nodePosition.length];
			int minCrossings = optimizeRound(random);
			copyOrder(nodePosition, betterOrdering);
			if (System.currentTimeMillis() < deadline && minCrossings > 0) {
				for (int i = 0; i < iterations && minCrossings > 0 && System.currentTimeMillis() < deadline; ++i) {
					// i & 3 below 2 chooses a randomised traversal; otherwise random values are
					// used. Example: i = 5 gives 1 (traversal) and i = 6 gives 2 (random values).
					if (((i) & 3) < 2) {
						updateOrdering(g, layers, nodePosition, random);
					} else {
						if (fixedLayers == null) {
							for (int j = 0; j < nodeValues.length; ++j) {
								nodeValues[j] = random.nextFloat();
							}
						} else {
							// Unfixed nodes spread over [0, 2(max + 1)), while fixed value L lands
							// in [2(L + 1), 2(L + 1) + 1). Example with max = 2: unfixed values
							// fall in [0, 6) and fixed value 1 in [4, 5).
							for (int j = 0; j < nodeValues.length; ++j) {
								final int layer = fixedLayers[j];
								if (layer < 0) {
									nodeValues[j] = random.nextFloat() * (maxFixedLayer + 1) * 2.0f;
								} else {
									nodeValues[j] = random.nextFloat() + (layer + 1) * 2;
								}
							}

						}
						for (int j = 0; j < layers.length; ++j) {
							sortLayer(layers[j], nodePosition, valueComparator);
						}
					}
					// Only a strictly better round replaces the snapshot, so an equal result keeps
					// the earlier order.
					int cr = optimizeRound(random);
					if (cr < minCrossings) {
						copyOrder(nodePosition, betterOrdering);
						minCrossings = cr;
					}
				}
				// Puts the best snapshot back into both nodePosition and the layer lists.
				restoreOrder(betterOrdering);
			}
			if (sifting) {
				sweepLayers(nodePosition);
			}
		} finally {
			// Runs even when a round throws. It puts the fixed grouping back, removes every
			// temporary node and drops all working state.
			if (priorityComparator != null) {
				// restore node ordering
				for (int level = 0; level < layers.length; ++level) {
					sortLayer(layers[level], nodePosition, priorityComparator);
				}
			}
			for (int i = 0; i < dummyList.size(); ++i) {
				g.removeNode((Node) dummyList.get(i));
			}
			nodePosition = null;
			nodeCells = null;
			workA = null;
			workB = null;
			upperTemp = null;
			lowerTemp = null;
			upperList = null;
			lowerList = null;
			nodeValues = null;
			edgeCells = null;
			scratchValues = null;
			nodeOrder = null;
			sourceRank = null;
			targetRank = null;
			sorter = null;
			orderComparator = null;
			groupComparator = null;
			valueComparator = null;
			sourceWeight = null;
			targetWeight = null;
			leftSortComparator = null;
			rightSortComparator = null;
			sourceSortComparator = null;
			targetSortComparator = null;
			edgeComparatorLeft = null;
			edgeComparatorRight = null;
			priorityComparator = null;
			fixedLayers = null;
		}
		// Reached only without an exception; each grid layer receives its reordered list.
		if (layers != null) {
			for (int i = 0; i < grid.layerCount(); ++i) {
				grid.getLayer(i).setNodes(layers[i]);
			}
		}
		layers = null;
	}

	/**
	 * Per-rank tallies shared by both crossing counters and indexed by rank + 2.
	 */
	final int[] sideCounts = new int[4];
	private static final byte /* all result flags */FLAG_ALL = 3;
	private static final byte /* a swapped node has outgoing edges */FLAG_ANY = 1;
	private static final byte /* a swapped node has incoming edges */FLAG_FLIP = 2;
	/**
	 * sweepRange repeats passes only while a pass returns this bit; the swap passes write it as
	 * the literal 4.
	 */
	private static final byte /* at least one cost-reducing swap took place */FLAG_SWAPPED = 4;
	/**
	 * Rank comparisons rely on the order -2 < -1 < 0 < 1; adding 2 turns a rank into an index from
	 * 0 to 3.
	 */
	static final byte SIDE_LEFT = -1;
	static final byte SIDE_CENTER = 0;
	static final byte SIDE_RIGHT = 1;
	static final byte /* no rank assigned */SIDE_NONE = -2;
	private Comparator leftSortComparator;
	private Comparator rightSortComparator;
	private Comparator sourceSortComparator;
	private Comparator targetSortComparator;
	private Comparator edgeComparatorLeft, edgeComparatorRight;
	private LayerOrdering sorter;
	private LayoutGraphAdapter graph;
	private CandidateList[] layers;
	private int[] nodeLayer;
	/**
	 * Index of each node inside its layer list; temporary nodes hold -1.
	 */
	private int[] nodePosition;
	/**
	 * Fixed value per node index, or -1 for unfixed nodes; null when no grouping applies.
	 */
	int[] fixedLayers;
	int maxFixedLayer;
	/**
	 * Non-null only when fixed values exist; layers are re-sorted with it at the start, after each
	 * traversal and in the finally block.
	 */
	Comparator priorityComparator;
	public static final byte MODE_BARYCENTER = 0;
	public static final byte MODE_MEDIAN = 1;

	/**
	 * Initializes the fixed layer values of the nodes.
	 * @return true if at least one node has a fixed layer value and the largest one is greater than zero.
	 */
	boolean initPriorities(final Graph2 g, final CandidateList[] layerList, final LayoutDataProvider pd) {
		// This local array hides the field of the same name; -1 marks nodes without a fixed value.
		int[] layers = new int[g.nodeCount()];
		for (int i = 0; i < layers.length; ++i) {
			layers[i] = -1;
		}
		int count = 0;
		int max = -1;
		// look at each layer
		for (int layer = 0; layer < layerList.length; ++layer) {
			// look at each node
			ListCell lc = layerList[layer].firstCell();
			while (lc != null) {
				final Node v = (Node) lc.getValue();
				// A node counts as fixed only when its info has a head entry, whose index becomes
				// its value.
				final NodeCostData cd = pd.getNodeInfo(v).getHead();
				if (cd != null) {
					count++;
					int p = cd.getIndex();
					layers[v.index()] = p;
					max = Math.max(max, p);
				}
				lc = lc.getNext();
			}
		}
		// Grouping needs a value above 0; if every fixed node has value 0, for example, nothing is
		// grouped.
		if (count > 0 && max > 0) {
			fixedLayers = layers;
			maxFixedLayer = max;
			return true;
		} else {
			fixedLayers = null;
			maxFixedLayer = -1;
			return false;
		}
	}

	/**
	 * Rebuilds the order of the nodes within the layers by a traversal of the graph.
	 * @param g the layered graph to work on.
	 * @param layers the layering as lists.
	 * @param nodePosition receives the position of each node within its layer.
	 * @param random if not null, edges are first shuffled by random node values.
	 */
	void updateOrdering(final Graph2 g, final CandidateList[] layers, final int[] nodePosition,
			final RandomSource random) {

		// allocate temporary storage
		Node startNode = null;
		// ll stores level + 1, so the default 0 marks nodes that are in no layer (the temporary
		// nodes); the visitor skips them.
		ListCell[] listCells = new ListCell[g.nodeCount()];
		int[] ll = new int[g.nodeCount()];

		// build mapping node->listcell
		for (int level = 0; level < layers.length; ++level) {
			final CandidateList l = layers[level];
			if (startNode == null) {
				startNode = (Node) l.first();
			}
			for (ListCell lc = l.firstCell(); lc != null; lc = lc.getNext()) {
				final Node v = (Node) lc.getValue();
				listCells[v.index()] = lc;
				ll[v.index()] = level + 1;
			}
		}

		if (random != null) {
			// assign random values
			randomizeValues(g, random);
			// reset positions
			Arrays.fill(nodePosition, 0);
		}

		// sort edges by rank, then move each visited node to the end of its layer
		g.sortEdges(new LayerOrdering.NodeStateComparator(targetRank), new LayerOrdering.NodeStateComparator(sourceRank));
		// Each visited node is moved to the end of its layer, so every layer ends up in visit
		// order, which follows the edge order sorted just before.
		class Visitor extends Port {
			public void visitNode(final Node v, int s) {
				final ListCell lc = listCells[v.index()];
				final int level = ll[v.index()] - 1;
				if (level >= 0) {
					final CandidateList l = layers[level];
					l.removeCell(lc);
					l.addLastCell(lc);
				}
			}
		}
		Visitor visitor = new Visitor();
		visitor.setDirected(false);
		visitor.setVisitAll(true);
		visitor.start(g, startNode);

		// resort each layer after assigning indices to nodes
		if (priorityComparator != null) {
			for (int i = 0; i < layers.length; ++i) {
				sortLayer(layers[i], nodePosition, priorityComparator);
			}
		} else {
			for (int i = 0; i < layers.length; ++i) {
				assignIndices(layers[i], nodePosition);
			}
		}
	}


	/**
	 * Alternates sweep directions, starting with a random one, and stops at zero crossings, after
	 * six equal results or after two worse results (both counted over the whole round). Example:
	 * 10, 8, 8, 9, 9 stops with 8 and restores that order, because the last pass was worse.
	 */
	private int optimizeRound(final RandomSource random) {
		// If this throws, the finally block in sortEdges still removes the temporary nodes.
		CancelledException.checkInterrupted();
		int cr = Integer.MAX_VALUE;

		boolean improved = false;
		int minCrossings = Integer.MAX_VALUE;
		int equal = 0;
		int minimum = 2;
		int[] bestOrder = new int[nodePosition.length];
		boolean dir = random.nextBoolean();
		while (minimum > 0 && equal < 6 && minCrossings > 0) {
			cr = sweepPass(dir);
			if (cr < minCrossings) {
				minCrossings = cr;
				improved = true;
				copyOrder(nodePosition, bestOrder);
			} else if (cr > minCrossings) {
				--minimum;
			} else {
				++equal;
			}
			dir = !dir;
		}
		if (improved && cr > minCrossings) {
			restoreOrder(bestOrder);
		}
		return minCrossings;
	}

	/**
	 * Sorts in-edges with the first comparator and out-edges with the second; a null comparator
	 * leaves that side unsorted.
	 */
	private void sortNodeEdges(final CandidateList layer, final Comparator leftRight, final Comparator rightLeft) {
		if (leftRight != null || rightLeft != null) {
			for (ListCell n = layer.firstCell(); n != null; n = n.getNext()) {
				final Node v = (Node) n.getValue();
				if (leftRight != null) {
					v.sortInEdges(leftRight);
				}
				if (rightLeft != null) {
					v.sortOutEdges(rightLeft);
				}
			}
		}
	}

	private void sortGraphEdges(final Graph2 g, final Comparator leftRight, final Comparator rightLeft) {
		if (leftRight != null || rightLeft != null) {
			g.sortEdges(leftRight, rightLeft);
		}

	}

	/**
	 * A downward pass places layers 1..n-1 against the layer above; an upward pass places n-2..0
	 * against the layer below. Optional sifting follows, and the crossing count is returned.
	 */
	int sweepPass(final boolean down) {
		if (down) {
			for (int i = 1; i < layers.length; ++i) {
				sweepDown(layers, i, nodePosition, leftSortComparator, rightSortComparator);
			}
		} else {
			for (int i = layers.length - 2; i >= 0; --i) {
				sweepUp(layers, i, nodePosition, leftSortComparator, rightSortComparator);
			}
		}
		if (sifting) {
			sweepLayers(nodePosition);
		}
		return countCrossings();
	}

	/**
	 * Each node's value is its barycenter or median over the layer above, plus a small fraction of
	 * its current position so that equal values keep their present order. Example: upperSize 5 and
	 * position 3 add 3 / 1000 = 0.003.
	 */
	void sweepDown(final CandidateList[] layers, final int i, final int[] nodePosition, final Comparator leftRight,
			final Comparator rightLeft) {
		final CandidateList upper = layers[i - 1];
		final CandidateList layer = layers[i];
		final int upperSize = upper.size();
		final int layerSize = layer.size();
		for (ListCell nc = layer.firstCell(); nc != null; nc = nc.getNext()) {
			final Node v = (Node) nc.getValue();
			final int index = v.index();
			switch (mode) {
			case MODE_BARYCENTER:
				nodeValues[index] = barycenterPosition(v, layerSize, false, upperSize, nodePosition);
				break;
			case MODE_MEDIAN:
				nodeValues[index] = medianPosition(v, layerSize, false, upperSize, nodePosition);
				break;
			}
			// use original position to generate fractional value
			nodeValues[index] += nodePosition[index] / (float) (upperSize * 200);

			// Example with upperSize 4: fixed value 0 adds 10 and fixed value 1 adds 20. Unfixed
			// values are multiplied by 2(maxFixedLayer + 1).
			if (fixedLayers != null) { // keep nodes with a fixed layer value in their group
				final int layer2 = fixedLayers[index];
				if (layer2 < 0) {
					nodeValues[index] = 2.0f * nodeValues[index] * (maxFixedLayer + 1); // boost value
				} else {
					nodeValues[index] += (layer2 + 1) * (2 * (upperSize + 1));
				}
			}
		}
		sortLayer(layer, nodePosition, valueComparator);
		// The reordered layer is swapped counting in-edges only. The upper layer's out-edges are
		// then re-sorted because the order of their targets has changed.
		if (sifting) {
			sortNodeEdges(layer, targetSortComparator, null);
			swapEdgesBoth(i, layer, true, false, nodePosition);
			sortNodeEdges(upper, null, rightLeft);
		}
	}

	/**
	 * Mirror of sweepDown that places layer i against the layer below it, using out-edges.
	 */
	void sweepUp(final CandidateList[] layers, final int i, final int[] nodePosition, final Comparator leftRight,
			final Comparator rightLeft) {
		final CandidateList lower = layers[i + 1];
		final CandidateList layer = layers[i];
		final int lowerSize = lower.size();
		final int layerSize = layer.size();
		for (ListCell nc = layer.firstCell(); nc != null; nc = nc.getNext()) {
			final Node v = (Node) nc.getValue();
			final int index = v.index();
			switch (mode) {
			case MODE_BARYCENTER:
				nodeValues[index] = barycenterPosition(v, layerSize, true, lowerSize, nodePosition);
				break;
			case MODE_MEDIAN:
				nodeValues[index] = medianPosition(v, layerSize, true, lowerSize, nodePosition);
				break;
			}
			nodeValues[index] += (float) nodePosition[index] / (lowerSize * 200);
			if (fixedLayers != null) { // keep nodes with a fixed layer value in their group
				int layer2 = fixedLayers[index];
				if (layer2 < 0) {
					nodeValues[index] = 2.0f * nodeValues[index] * (maxFixedLayer + 1); // boost value
				} else {
					nodeValues[index] += (layer2 + 1) * (2 * (lowerSize + 1));
				}
			}
		}
		sortLayer(layer, nodePosition, valueComparator);
		if (sifting) {
			sortNodeEdges(layer, null, sourceSortComparator);
			swapEdgesBoth(i, layer, false, true, nodePosition);
			sortNodeEdges(lower, leftRight, null);
		}
	}

	/**
	 * Collects the neighbour positions, each shifted by ±0.3 for its side and by 0.01 per unit of
	 * weight. An odd count returns the middle value and two values return their mean. Larger even
	 * counts interpolate toward the tighter half. Example: [0, 1, 4, 10] gives (1·6 + 4·1) / 7 ≈
	 * 1.43.
	 */
	private float medianPosition(final Node v, final int L, final boolean up, final int M, final int[] nodePosition) {

		int rp = 0;
		if (up) {
			Edge e = v.firstOutEdge();
			while (e != null) {
				float pos = nodePosition[e.target().index()];
				if (targetRank != null) {
					int i;
					switch (targetRank[i = e.index()]) {
					case SIDE_LEFT:
						pos -= .3f;
						break;
					case SIDE_RIGHT:
						pos += .3f;
						break;
					}
					pos += targetWeight[i] * .01f;
				}
				scratchValues[rp++] = pos;
				e = e.nextOutEdge();
			}
		} else {
			Edge e = v.firstInEdge();
			while (e != null) {
				final int sourceLayer = nodeLayer[e.source().index()];
				if (sourceLayer < 0) {
					Edge ve = e.nextOutEdge() == null ? e.prevOutEdge() : e.nextOutEdge();
					float pos = nodePosition[ve.target().index()];

					if (sourceRank != null) {
						int i;
						switch (sourceRank[i = e.index()]) {
						case SIDE_LEFT:
							pos -= .3f;
							break;
						case SIDE_RIGHT:
							pos += .3f;
							break;
						}
						pos += sourceWeight[i] * .01f;
					}
					scratchValues[rp++] = pos;
				} else {
					float pos = nodePosition[e.source().index()];
					if (sourceRank != null) {
						int i;
						switch (sourceRank[i = e.index()]) {
						case SIDE_LEFT:
							pos -= .3f;
							break;
						case SIDE_RIGHT:
							pos += .3f;
							break;
						}
						pos += sourceWeight[i] * .01f;
					}
					scratchValues[rp++] = pos;
				}
				e = e.nextInEdge();
			}
		}

		// A node with no neighbours scales its own position to the other layer's width. Example: M
		// = 5, L = 3 and position 2 give 4.
		if (rp == 0) {
			return (float) ((M - 1) * nodePosition[v.index()]) / (L - 1);
		}
		Arrays.sort(scratchValues, 0, rp);
		int m = rp >> 1;
		if ((rp % 2) == 1) {
			return scratchValues[m];
		} else if (rp == 2) {
			return (scratchValues[0] + scratchValues[1]) * 0.5f;
		}
		final float dl = scratchValues[m - 1] - scratchValues[0];
		final float dr = scratchValues[rp - 1] - scratchValues[m];
		if (dl == 0 && dr == 0) {
			return (scratchValues[m - 1] + scratchValues[m]) * 0.5f;
		} else {
			return (scratchValues[m - 1] * dr + scratchValues[m] * dl) / (dl + dr);
		}
	}

	/**
	 * Averages the adjusted neighbour positions. A temporary neighbour contributes the scaled
	 * position of its far end, with the side shifts inverted. Example: neighbours at 1 and 4 with
	 * no rank give 2.5.
	 */
	private float barycenterPosition(final Node v, final int L, final boolean up, final int M, final int[] nodePosition) {
		// calculate barycenter index
		float n = 0;
		float pos;
		final int deg = up ? v.outDegree() : v.inDegree();
		if (deg == 0) {
			pos = (float) ((M - 1) * nodePosition[v.index()]) / (L - 1);
		} else {
			// obtain position of adjacent nodes
			if (up) {
				Edge e = v.firstOutEdge();
				while (e != null) {
					final int targetLayer = nodeLayer[e.target().index()];
					if (targetLayer < 0) {
						Edge ve = e.nextInEdge() == null ? e.prevInEdge() : e.nextInEdge();
						n += (float) ((M - 1) * nodePosition[ve.source().index()]) / (L - 1);
						if (sourceRank != null) {
							int i;
							switch (sourceRank[i = ve.index()]) {
							case SIDE_LEFT:
								n += .3f;
								break;
							case SIDE_RIGHT:
								n -= .3f;
								break;
							}
							n -= sourceWeight[i] * .01f;
						}
					} else {
						n += nodePosition[e.target().index()];
						if (targetRank != null) {
							int i;
							switch (targetRank[i = e.index()]) {
							case SIDE_LEFT:
								n -= .3f;
								break;
							case SIDE_RIGHT:
								n += .3f;
								break;
							}
							n += targetWeight[i] * .01f;
						}
					}
					e = e.nextOutEdge();
				}
			} else {
				Edge e = v.firstInEdge();
				while (e != null) {
					final int sourceLayer = nodeLayer[e.source().index()];
					if (sourceLayer < 0) {
						Edge ve = e.nextOutEdge() == null ? e.prevOutEdge() : e.nextOutEdge();
						n += (float) ((M - 1) * nodePosition[ve.target().index()]) / (L - 1);
						if (targetRank != null) {
							int i;
							switch (targetRank[i = ve.index()]) {
							case SIDE_LEFT:
								n += .3f;
								break;
							case SIDE_RIGHT:
								n -= .3f;
								break;
							}
							n -= targetWeight[i] * .01f;
						}
					} else {
						n += nodePosition[e.source().index()];
						if (sourceRank != null) {
							int i;
							switch (sourceRank[i = e.index()]) {
							case SIDE_LEFT:
								n -= .3f;
								break;
							case SIDE_RIGHT:
								n += .3f;
								break;
							}
							n += sourceWeight[i] * .01f;
						}

					}
					e = e.nextInEdge();
				}
			}
			pos = (float) (n / (float) deg);
		}
		return pos;
	}

	/**
	 * Positions follow list order, starting at 0.
	 */
	private final void assignIndices(final CandidateList layer, final int[] nodePosition) {
		int p = 0;
		for (ListCell lc = layer.firstCell(); lc != null; lc = lc.getNext()) {
			final Node v = (Node) lc.getValue();
			nodePosition[v.index()] = p++;
		}
	}

	private final void copyOrder(final int[] source, final int[] target) {
		System.arraycopy(source, 0, target, 0, source.length);
	}

	/**
	 * The snapshot must hold positions 0..size-1 for every layer, because applyOrder stores each
	 * node at its position.
	 */
	private final void restoreOrder(final int[] source) {
		copyOrder(source, nodePosition);
		for (int i = 0; i < layers.length; ++i) {
			applyOrder(layers[i], nodePosition);
		}
	}

	/**
	 * All nodes are read into nodeOrder before any cell is overwritten; writing cells during the
	 * first pass would lose nodes that had not been read yet.
	 */
	private final void applyOrder(final CandidateList layer, final int[] nodePosition) {
		ListCell lc = layer.firstCell();
		while (lc != null) {
			final Node v = (Node) lc.getValue();
			// do not yet touch the node pointers in the node list
			nodeOrder[nodePosition[v.index()]] = v;
			lc = lc.getNext();
		}
		int p = 0;
		lc = layer.firstCell();
		while (lc != null) {
			// touch the node pointers in the list now
			final Node v = nodeOrder[p];
			lc.setValue(v);
			lc = lc.getNext();
			++p;
		}

	}

	/**
	 * Arrays.sort on objects is stable, so nodes that compare equal keep their current list order;
	 * the new positions are written as the cells are refilled.
	 */
	private final void sortLayer(final CandidateList layer, final int[] nodePosition, final Comparator comparator) {
		int p = 0;
		for (ListCell lc = layer.firstCell(); lc != null; lc = lc.getNext()) {
			nodeOrder[p++] = (Node) lc.getValue();
		}
		Arrays.sort(nodeOrder, 0, layer.size(), comparator);
		p = 0;
		ListCell lc = layer.firstCell();
		while (lc != null) {
			// touch the node pointers in the list now
			final Node v = nodeOrder[p];
			lc.setValue(v);
			nodePosition[v.index()] = p;
			lc = lc.getNext();
			++p;
		}

	}

	/**
	 * Compares edges by rank, then puts positive weights first in ascending order, then compares
	 * source layer and flag, then positive ties. Example: weights 3 and 0 give -1. Note the
	 * constructor's parameter order.
	 */
	class EdgeOrderComparator implements Comparator {
		final byte flagKey[];
		final byte rankKey[];
		final int tieKey[];
		final int weightKey[];
		final int layerKey[];

		EdgeOrderComparator(final int[] ll, final byte[] fk, final int[] t, final byte[] rk, final int[] wk) {
			layerKey = ll;
			flagKey = fk;
			rankKey = rk;
			tieKey = t;
			weightKey = wk;
		}

		public int compare(final Object o1, final Object o2) {
			final Edge e1 = (Edge) o1;
			final Edge e2 = (Edge) o2;

			int o;
			if ((o = rankKey[e1.index()] - rankKey[e2.index()]) != 0) {
				return o;
			} else {
				int i1 = weightKey[e1.index()];
				int i2 = weightKey[e2.index()];
				if (i1 > 0) {
					if (i2 > 0) {
						return i1 - i2;
					} else {
						return -1;
					}
				} else if (i2 > 0) {
					return 1;
				}
			}
			if ((o = layerKey[e1.source().index()] - layerKey[e2.source().index()]) != 0) {
				return o;
			} else if ((o = flagKey[e1.index()] - flagKey[e2.index()]) != 0) {
				return o;
			} else {
				int i1 = tieKey[e1.index()];
				int i2 = tieKey[e2.index()];
				if (i1 > 0) {
					if (i2 > 0) {
						return i1 - i2;
					} else {
						return -1;
					}
				} else if (i2 > 0) {
					return 1;
				}
			}
			return 0;
		}
	}

	/**
	 * Compares edges by flag, then positive ties, then target layer, then rank, then positive
	 * weights.
	 */
	static final class ReverseEdgeComparator implements Comparator {
		final byte flagKey[];
		final byte rankKey[];
		final int tieKey[];
		final int weightKey[];
		final int layerKey[];

		ReverseEdgeComparator(final int[] fl, final byte[] f, final int[] t, final byte[] r, final int[] w) {
			layerKey = fl;
			flagKey = f;
			rankKey = r;
			tieKey = t;
			weightKey = w;
		}

		public int compare(final Object o1, final Object o2) {
			final Edge e1 = (Edge) o1;
			final Edge e2 = (Edge) o2;
			int o;

			if ((o = flagKey[e1.index()] - flagKey[e2.index()]) != 0) {
				return o;
			} else {
				int i1 = tieKey[e1.index()];
				int i2 = tieKey[e2.index()];
				if (i1 > 0) {
					if (i2 > 0) {
						return i1 - i2;
					} else {
						return -1;
					}
				} else if (i2 > 0) {
					return 1;
				}
			}

			if ((o = layerKey[e1.target().index()] - layerKey[e2.target().index()]) != 0) {
				return o;
			} else if ((o = rankKey[e1.index()] - rankKey[e2.index()]) != 0) {
				return o;
			} else {
				int i1 = weightKey[e1.index()];
				int i2 = weightKey[e2.index()];
				if (i1 > 0) {
					if (i2 > 0) {
						return i1 - i2;
					} else {
						return -1;
					}
				} else if (i2 > 0) {
					return 1;
				}
			}
			return 0;
		}

	}

	/**
	 * Returns only the sign of the difference, so small fractions such as 0.003 are not truncated
	 * to 0 as an integer cast would do.
	 */
	static final class ValueComparator implements Comparator {
		final float[] values;

		ValueComparator(final float[] v) {
			values = v;
		}

		public int compare(final Object o1, final Object o2) {
			final float f = values[((Node) o1).index()] - values[((Node) o2).index()];
			return f > 0.0f ? (1) : ((f < 0.0f) ? (-1) : (0));
		}
	}
}
