/*
 * Turns edge label placements, read from the EDGE_LABEL_LAYOUT_KEY data provider, into
 * space-reserving dummy nodes in a layered graph, and later positions them along the routed edges.
 * insertDummyNodes runs only when enabled and when that provider exists. It may add a new layer of
 * 1x1 dummies after a layer, splitting each out edge of that layer through one dummy. It then
 * assigns every label to a dummy on its edge's chain and sizes that dummy to hold its stacked
 * labels. applyInsets, called once nodes have coordinates, turns node-relative label positions
 * into absolute ones. It then lays labels along horizontal path segments, first for the given edge
 * list and then for every edge whose sideMap flag is false. edgePorts is created by
 * insertDummyNodes and disposed at the end of applyInsets, so the two must be called in that
 * order.
 */
package layout.hierarchic.sequencing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import y.slotmap.CandidateList;
import y.slotmap.DataMap;
import y.slotmap.Edge;
import y.slotmap.EdgeCursor;
import y.slotmap.EdgeList;
import y.slotmap.ListCell;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.layout.LabelLayoutKeys;
import app.layout.LabelPlacement;
import app.layout.LayoutGraphAdapter;
import app.layout.NodeGeometry;
import app.path.Point2;
import app.graph.util.LayoutUtils;

class PortPlacer {
	private LayoutGraphAdapter graph;
	/**
	 * Maps a node to the CandidateList of label placements assigned to it.
	 */
	private NodeMap edgePorts;
	private boolean enabled;
	private static Comparator portOrder = new PortComparator(false);
	private static Comparator reversePortOrder = new PortComparator(true);
	/**
	 * Maps each node to the Integer slot of its layer in the output layer list, which is also its
	 * slot in keyList.
	 */
	private NodeMap nodeIndices;
	/**
	 * Maps a dummy node to the edge it stands for; a non-null entry marks a node as part of a
	 * split edge's chain.
	 */
	private NodeMap realEdges;
	private DataMap sideMap;
	private boolean strictPorts = false;

	public PortPlacer(LayoutGraphAdapter graph, NodeMap nodeIndices,
		NodeMap realEdges, DataMap sideMap) {
		this.graph = graph;
		this.nodeIndices = nodeIndices;
		this.realEdges = realEdges;
		this.sideMap = sideMap;
		// Overrides the field initializer: by default a dummy layer follows a layer only if that
		// layer has a labeled out edge whose chain has no bend or port dummy.
		this.strictPorts = true;
	}

	public void setEnabled(boolean enable) {
		this.enabled = enable;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public NodeList2[] insertDummyNodes(NodeList2[] layers) {
		if (!canPlacePorts()) {
			return layers;
		}
		NodeMap keys = LayoutUtils.getDummyMap(graph);
		// Position of each node within its layer, indexed by node index, handed to both edge
		// comparators.
		int[] pos = new int[graph.nodeCount()];
		for (int i = 0; i < layers.length; i++) {
			int ind = 0;
			for (NodeCursor nc = layers[i].nodes(); nc.ok();
					nc.next(), ind++) {
				pos[nc.node().index()] = ind;
			}
		}
		EdgeOrderComparator sortBefore =
			new EdgeOrderComparator(pos, (byte) 0);
		EdgeOrderComparator sortAfter =
			new EdgeOrderComparator(pos, (byte) 1);
		graph.sortEdges(sortAfter, sortBefore);
		// Output layers, both original and inserted; keyList is kept parallel to it by index.
		CandidateList nlc = new CandidateList();
		Object[] tempKeys = new Object[layers.length];
		List keyList = new ArrayList(layers.length * 2);
		// keyList starts with one key per original layer; each insertion below puts DUMMY_NODE at
		// the new layer's slot and shifts later keys right. Example: keys [kA,kB,kC] become
		// [kA,D,kB,kC] after a layer follows A, and B then lands at slot 2, matching kB.
		for (int i = 0; i < layers.length; i++) {
			keyList.add(tempKeys[i] =
					LayoutUtils.createKey(layers[i], keys));
		}
		for (int i = 0; i < layers.length; i++) {
			NodeList2 layer = layers[i];
			// nmi is this layer's slot; nli1 is the slot a dummy layer added right after it will
			// take.
			Integer nmi = new Integer(nlc.size());
			Integer nli1 = new Integer(nlc.size() + 1);
			nlc.add(layer);
			// With strictPorts false, hasPorts starts true, so the scan is skipped and every layer
			// but the last gets a dummy layer after it.
			boolean hasPorts = !strictPorts;
			DataMap labelMap =
				graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
			ListCell lc = layer.firstCell();
			// Stops at the first labeled out edge without a bend or port dummy on its chain; the
			// loop below gives the remaining nodes their slot.
			for (; lc != null && !hasPorts;
					lc = lc.getNext()) {
				Node n = (Node) lc.getValue();
				nodeIndices.setObject(n, nmi);
				if (realEdges.getObject(n) == null) {
					for (Edge e = n.firstOutEdge(); e != null && !hasPorts;
							 e = e.nextOutEdge()) {
						LabelPlacement[] ports;
						// When the target stands for an edge, the labels are looked up on that
						// original edge rather than on the split piece.
						Edge realEdge = (Edge) realEdges.getObject(e.target());
						if (realEdge == null) {
							ports =
									(LabelPlacement[]) labelMap.getObject(e);
						} else {
							ports =
									(LabelPlacement[]) labelMap.getObject(realEdge);
						}
						if (ports != null && ports.length > 0) {
							if (!hasDummyNeighbor(e, keyList)) {
								hasPorts = true;
								break;
							}
						}
					}
				}
			}
			for (; lc != null; lc = lc.getNext()) {
				nodeIndices.setObject(lc.getValue(), nmi);
			}
			if (!strictPorts || hasPorts) {
				// A dummy layer is only added between two layers, never after the last one.
				if (i < layers.length - 1) {
					NodeList2 nl2 = new NodeList2();
					nlc.add(nl2);
					keyList.add(nlc.size() - 1,
							LayoutUtils.DUMMY_NODE);
					Node n;
					int deg;
					Edge e;
					Edge ne;
					Edge ne2;
					EdgeCursor ec;
					for (NodeCursor nc = layer.nodes(); nc.ok();
							nc.next()) {
						n = nc.node();
						deg = n.outDegree();
						ec = n.outEdges();
						// deg fixes the count at the original out-degree, so only that many edges
						// are split, even though each split gives n a new out edge.
						while (deg > 0) {
							e = ec.edge();
							Node dn = e.target();
							Node n2 = graph.createNode();
							keys.setObject(n2, LayoutUtils.DUMMY_NODE);
							graph.setSize(n2, 1.0, 1.0);
							ne = graph.createEdge(n, n2);
							ne2 = graph.createEdge(n2, dn);
							// The two new pieces keep the original edge's source and target
							// points.
							graph.edgePathOf((Object) ne).setSourcePoint(
								graph.edgePathOf((Object) e).getSourcePoint());
							graph.edgePathOf((Object) ne2).setTargetPoint(
								graph.edgePathOf((Object) e).getTargetPoint());
							// Takes n's own edge if n is a dummy, else the target's, else e, so
							// all dummies of one chain map to the same original edge.
							Object origEdge = realEdges.getObject(n);
							if (origEdge == null) {
								origEdge = realEdges.getObject(dn);
							}
							if (origEdge == null) {
								origEdge = e;
							}
							realEdges.setObject(n2, origEdge);
							nl2.add(n2);
							nodeIndices.setObject(n2, nli1);
							graph.removeEdge(e);
							ec.next();
							--deg;
						}
					}
				}
			}
		}
		// Sized by the number of layers, since a chain has at most one node per layer.
		Node[] portDummies = new Node[nlc.size()];
		edgePorts = graph.createNodeMap();
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			// Only an edge from a non-dummy into a dummy starts a chain, so each chain is handled
			// once, from its first edge.
			if (!(realEdges.getObject(e.source()) == null && realEdges.getObject(e.target()) != null)) {
				continue;
			}
			Edge origEdge = (Edge) realEdges.getObject(e.target());
			LabelPlacement[] ports = getPorts(origEdge);
			if (ports == null || ports.length <= 0) {
				continue;
			}
			int index = 0;
			Edge ce = e;
			Node cNode;
			while (realEdges.getObject(ce.target()) != null) {
				cNode = ce.target();
				// Collects the chain's nodes whose layer key is DUMMY_NODE, PORT_DUMMY or
				// BEND_DUMMY; index ends as their count.
				Object nodeType = keyList.get(nodeIndices.getInt(cNode));
				if (nodeType == LayoutUtils.DUMMY_NODE ||
                        nodeType == LayoutUtils.PORT_DUMMY ||
                        nodeType == LayoutUtils.BEND_DUMMY) {
					portDummies[index++] = cNode;
				}
				ce = cNode.firstOutEdge();
			}
			Node np = null;
			for (int i = 0; i < ports.length; i++) {
				// the low three bits of the placement select the dummy node
				switch (ports[i].getPlacement() & 7) {
					// Codes 0 and 4 take the middle dummy, e.g. index 5 gives portDummies[2].
					// Codes 1 and 2 take the first or the last, swapped when sideMap is true for
					// the original edge; any other code takes the first.
					case 0:
					case 4:
						np = portDummies[index / 2];
						break;
					case 1:
						np = (sideMap.getBoolean(origEdge)) ?
							portDummies[index - 1] : portDummies[0];
						break;
					case 2:
						np = (sideMap.getBoolean(origEdge)) ? portDummies[0] :
							portDummies[index - 1];
						break;
					default:
						np = portDummies[0];
				}
				addPort(np, ports[i]);
			}
		}
		placePortsOnNodes();
		return (NodeList2[]) nlc.toArray(new NodeList2[nlc.size()]);
	}

	/**
	 * Creates the node's list on first use.
	 */
	private void addPort(Node n, LabelPlacement p) {
		CandidateList ports = (CandidateList) edgePorts.getObject(n);
		if (ports == null) {
			ports = new CandidateList();
			edgePorts.setObject(n, ports);
		}
		ports.add(p);
	}

	/**
	 * Returns 0 for an empty list.
	 */
	double maxPortWidth(List v) {
		double rv = 0;
		for (int i = 0; i < v.size(); i++) {
			rv = Math.max(((LabelPlacement) v.get(i)).getWidth(), rv);
		}
		return rv;
	}

	/**
	 * For each node holding labels, lays them out around a vertical axis at x = outmax and sizes
	 * the node to fit.
	 */
	private void placePortsOnNodes() {
		List p = new ArrayList(5);
		List t = new ArrayList(5);
		List u = new ArrayList(5);
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			CandidateList cd = ((CandidateList) edgePorts.getObject(n));
			if (cd == null) {
				continue;
			}
			LabelPlacement[] ports =
				(LabelPlacement[]) cd.toArray(new LabelPlacement[cd.
					size()]);
			Edge realEdge = (Edge) realEdges.getObject(n);
			if (realEdge == null) {
				throw new IllegalStateException(
					"realEdge == null: Can't be!!!");
			}
			double inpmax = 0;
			double outmax = 0;
			double othmax = 0;
			LabelPlacement cp;
			for (int i = 0; i < ports.length; i++) {
				cp = ports[i];
				// the bits masked by 0x38 sort a port into one of three columns
				int p2 =
					(cp.getPlacement() & 0x38);
				// Code 16 labels extend right of the axis, so inpmax is the room needed there;
				// code 32 labels extend left, giving outmax; all others are centered on the axis.
				if (p2 == 16) {
					inpmax =
							java.lang.Math.max(inpmax, cp.getWidth());
				} else if (p2 == 32) {
					outmax =
							java.lang.Math.max(outmax, cp.getWidth());
				} else {
					othmax =
							java.lang.Math.max(othmax, cp.getWidth());
				}
			}
			// Centered labels need half their width on each side, e.g. inpmax 10, outmax 4 and
			// othmax 30 make both 15, for a width of 30.
			if (othmax > 2 * inpmax) {
				inpmax = othmax / 2;
			}
			if (othmax > 2 * outmax) {
				outmax = othmax / 2;
			}
			double y = 0;
			// Groups are stacked top to bottom by low code 1, 4, 0, 2; labels with codes 3, 5, 6
			// or 7 get no location here but still count toward the widths.
			byte[] portLocs =
				new byte[]{1, 4, 0, 2};
			for (int i = 0; i < portLocs.length; i++) {
				p.clear();
				t.clear();
				u.clear();
				for (int k = 0; k < ports.length; k++) {
					cp = ports[k];
					if ((cp.getPlacement() & 7) ==
							portLocs[i]) {
						switch (cp.getPlacement() &
							0x38) {
							case 16:
								p.add(cp);
								break;
							case 32:
								t.add(cp);
								break;
							default:
								u.add(cp);
						}
					}
				}
				// Right and left columns stack side by side from y, and centered labels go below
				// the taller one; right heights 5 and 5 against a left height of 8 put the
				// centered labels at y + 10.
				double yp = y;
				double yt = y;
				for (int k = 0; k < p.size(); k++) {
					cp = (LabelPlacement) p.get(k);
					cp.setLocation(outmax, yp);
					yp += cp.getHeight();
				}
				for (int k = 0; k < t.size(); k++) {
					cp = (LabelPlacement) t.get(k);
					cp.setLocation(outmax - cp.getWidth(), yt);
					yt += cp.getHeight();
				}
				y = Math.max(yp, yt);
				for (int k = 0; k < u.size(); k++) {
					cp = (LabelPlacement) u.get(k);
					cp.setLocation(outmax - cp.getWidth() / 2.0, y);
					y += cp.getHeight();
				}
			}
			// The axis sits outmax from the left edge, so its offset from the node center is
			// outmax - width/2: inpmax 10 and outmax 4 give width 14 and port x -3. The in edge
			// attaches at the top and the out edge at the bottom.
			graph.setSize(n, inpmax + outmax, y);
			Point2 p1 =
				new Point2(-(inpmax + outmax) / 2.0 + outmax, -y / 2.0);
			graph.setRelativeTargetPort(n.firstInEdge(), p1);
			p1 = new Point2(-(inpmax + outmax) / 2.0 + outmax, y / 2.0);
			graph.setRelativeSourcePort(n.firstOutEdge(), p1);
			// Mirrors every label vertically within the node's height.
			if (sideMap.getBoolean(realEdge)) {
				for (int j = 0; j < ports.length; j++) {
					LabelPlacement pl = ports[j];
					pl.setLocation(pl.getX(), y - pl.getHeight() - pl.getY());
				}
			}
		}
	}

	/**
	 * Returns null when the provider is absent or holds nothing for the edge.
	 */
	public LabelPlacement[] getPorts(Edge edge) {
		DataMap labels =
			graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
		if (labels == null) {
			return null;
		}
		return (LabelPlacement[]) labels.getObject(edge);
	}

	private LabelPlacement[] getPortsOf(Node node) {
		CandidateList portList = (CandidateList) edgePorts.getObject(node);
		if (portList != null) {
			return (LabelPlacement[]) portList.toArray(
				(new LabelPlacement[portList.size()]));
		} else {
			return null;
		}
	}

	private boolean canPlacePorts() {
		if (!getEnabled()) {
			return false;
		}
		DataMap labels =
			graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_KEY);
		if (labels == null) {
			return false;
		}
		return true;
	}

	/**
	 * Shifts each label by its node's layout x and y, lays labels out along paths, then frees
	 * edgePorts.
	 */
	public void applyInsets(EdgeList backEdges) {
		if (!canPlacePorts()) {
			return;
		}
		for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			LabelPlacement[] ports = getPortsOf(n);
			if (ports != null) {
				Edge realEdge = (Edge) realEdges.getObject(n);
				if (realEdge == null) {
					throw new IllegalStateException(
						"realEdge == null: Can't be!!!");
				}
				NodeGeometry l = graph.getNodeLayout(n);
				double nX = l.getX();
				double nY = l.getY();
				l.getWidth();
				l.getHeight();
				for (int j = 0; j < ports.length; j++) {
					double sX = ports[j].getX();
					double sY = ports[j].getY();
					ports[j].setLocation(sX + nX, sY + nY);
				}
			}
		}
		distributePortsOfGraph(backEdges);
		distributePorts();
		graph.disposeNodeMap(edgePorts);
	}

	/**
	 * Handles every edge whose sideMap flag is false. The labels are sorted so that low code 1
	 * comes first and code 2 last. A forward walk from the source finds the first horizontal
	 * segment and places labels up to the first code 2. A backward walk from the target finds the
	 * last horizontal segment and places the code 2 labels. If a walk finds no horizontal segment,
	 * nothing is placed from that end.
	 */
	public void distributePorts() {
		for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
			if (sideMap.getBoolean(ec.edge())) {
				continue;
			}
			Edge e = ec.edge();
			LabelPlacement[] l = getPorts(e);
			if (l == null) {
				continue;
			}
			Arrays.sort(l, portOrder);
			CandidateList path =
				graph.getPathWithEndsCollection(e);
			Point2[] bends =
				(Point2[]) path.toArray(new Point2[path.size()]);
			Point2 lasttop = bends[0];
			int i = 1;
			for (; i < bends.length; i++) {
				if (lasttop.getYCoord() == bends[i].getYCoord()) {
					placePortRun(lasttop, bends[i], l, true);
					break;
				}
				lasttop = bends[i];
			}
			if (i >= bends.length) {
			}
			lasttop = bends[bends.length - 1];
			for (i = bends.length - 2; i >= 0; i--) {
				if (lasttop.getYCoord() == bends[i].getYCoord()) {
					placePortRun(lasttop, bends[i], l, false);
					break;
				}
				lasttop = bends[i];
			}
		}
	}

	/**
	 * Same placement as distributePorts, but over the given edge list and without the sideMap
	 * filter.
	 */
	public void distributePortsOfGraph(EdgeList graphEdges) {
		for (EdgeCursor ec = graphEdges.edges(); ec.ok(); ec.next()) {
			Edge e = ec.edge();
			LabelPlacement[] l = getPorts(e);
			if (l == null) {
				continue;
			}
			Arrays.sort(l, portOrder);
			CandidateList path =
				graph.getPathWithEndsCollection(e);
			Point2[] bends =
				(Point2[]) path.toArray(new Point2[path.size()]);
			Point2 lasttop = bends[0];
			int i = 1;
			for (; i < bends.length; i++) {
				if (lasttop.getYCoord() == bends[i].getYCoord()) {
					placePortRun(lasttop, bends[i], l, true);
					break;
				}
				lasttop = bends[i];
			}
			if (i >= bends.length) {
			}
			lasttop = bends[bends.length - 1];
			for (i = bends.length - 2; i >= 0; i--) {
				if (lasttop.getYCoord() == bends[i].getYCoord()) {
					placePortRun(lasttop, bends[i], l, false);
					break;
				}
				lasttop = bends[i];
			}
		}
	}

	/**
	 * Lays labels in a row 10 units past start, with 10-unit gaps, each centered vertically on the
	 * segment. Going right from x 100 with widths 20 and 30, they start at 110 and 140; going
	 * left, they end at 90 and 60. The forward pass stops at the first code 2 label; the backward
	 * pass stops at the first label that is not code 2.
	 */
	void placePortRun(Point2 start, Point2 end,
		LabelPlacement[] portLabels, boolean upDown) {
		int maxW;
		boolean rightLeft = (start.getXCoord() < end.getXCoord());
		if (rightLeft) {
			if (upDown) {
				maxW = 10;
				double nX = start.getXCoord() + 10;
				double nY = start.getYCoord();
				for (int i = 0; i < portLabels.length; i++) {
					LabelPlacement l = portLabels[i];
					if ((l.getPlacement() & 7) == 2) {
						return;
					}
					l.setLocation(nX, nY - l.getHeight() / 2.0);
					nX += l.getWidth() + maxW;
				}
			} else {
				maxW = 10;
				double nX = start.getXCoord() + 10;
				double nY = start.getYCoord();
				for (int i = portLabels.length - 1; i >= 0; --i) {
					LabelPlacement l = portLabels[i];
					if ((l.getPlacement() & 7) != 2) {
						return;
					}
					l.getBounds();
					l.setLocation(nX, nY - l.getHeight() / 2.0);
					nX += l.getWidth() + maxW;
				}
			}
		} else {
			if (upDown) {
				maxW = 10;
				double nX = start.getXCoord() - 10;
				double nY = start.getYCoord();
				for (int i = 0; i < portLabels.length; i++) {
					LabelPlacement l = portLabels[i];
					if ((l.getPlacement() & 7) == 2) {
						return;
					}
					l.setLocation(nX - l.getWidth(), nY -
						l.getHeight() / 2.0);
					nX -= (l.getWidth() + maxW);
				}
			} else {
				maxW = 10;
				double nX = start.getXCoord() - 10;
				double nY = start.getYCoord();
				for (int i = portLabels.length - 1; i >= 0; --i) {
					LabelPlacement l = portLabels[i];
					if ((l.getPlacement() & 7) != 2) {
						return;
					}
					l.setLocation(nX - l.getWidth(), nY -
						l.getHeight() / 2.0);
					nX -= (l.getWidth() + maxW);
				}
			}
		}
	}

	/**
	 * Walks the edge's chain backward from its source and then forward from it, stepping one
	 * keyList slot per chain node. Returns true if any slot on the way has a BEND_DUMMY or
	 * PORT_DUMMY key, so the caller does not count this edge as needing a new layer.
	 */
	private boolean hasDummyNeighbor(Edge e, List keyList) {
		Edge ce = e;
		int i = nodeIndices.getInt(ce.source());
		while (realEdges.getObject(ce.source()) != null) {
			if ((keyList.get(i) == LayoutUtils.BEND_DUMMY) ||
                    (keyList.get(i) == LayoutUtils.PORT_DUMMY)) {
				return true;
			}
			ce = ce.source().firstInEdge();
			--i;
		}
		ce = e;
		i = nodeIndices.getInt(ce.source()) + 1;
		while (realEdges.getObject(ce.target()) != null) {
			ce = ce.target().firstOutEdge();
			if ((keyList.get(i) == LayoutUtils.BEND_DUMMY) ||
					(keyList.get(i) == LayoutUtils.PORT_DUMMY)) {
				return true;
			}
			++i;
		}
		return false;
	}

	public void dispose() {
		sideMap = null;
		realEdges = null;
		edgePorts = null;
		nodeIndices = null;
		graph = null;
	}

	public boolean getStrictPorts() {
		return strictPorts;
	}

	public void setStrictPorts(boolean b) {
		strictPorts = b;
	}

	/**
	 * Ascending order puts low code 1 first and code 2 last, with other codes tied in between.
	 * Within one code it puts column 16 before 32 before the rest. Descending swaps the operands
	 * and so reverses this.
	 */
	private static class PortComparator implements Comparator {
		boolean descending;

		PortComparator(boolean d) {
			descending = d;
		}

		public int compare(Object obj1, Object obj2) {
			byte p1;
			byte p2;
			if (descending) {
				p1 = ((LabelPlacement) obj1).getPlacement();
				p2 = ((LabelPlacement) obj2).getPlacement();
			} else {
				p2 = ((LabelPlacement) obj1).getPlacement();
				p1 = ((LabelPlacement) obj2).getPlacement();
			}
			int pd1 = (p2 & 0x38);
			int pd2 = (p1 & 0x38);
			int ps1 = (p2 & 7);
			int ps2 = (p1 & 7);
			if (ps1 == ps2) {
				if (pd1 == pd2) {
					return 0;
				}
				if (pd1 == 16) {
					return -1;
				} else if (pd2 == 16) {
					return 1;
				}
				if (pd1 == 32) {
					return -1;
				} else if (pd2 == 32) {
					return 1;
				}
				return 0;
			}
			if (ps1 == 1) {
				return -1;
			} else if (ps1 == 2) {
				return 1;
			}
			if (ps2 == 1) {
				return 1;
			} else if (ps2 == 2) {
				return -1;
			}
			return 0;
		}
	}
}
