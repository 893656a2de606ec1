package y.f.organic;

import java.util.Arrays;

import app.layout.AbstractLayouter;
import app.layout.EdgeLayoutUtils;
import app.layout.LayoutGraphAdapter;
import qualevio.NodeSorting;
import qualevio.NodePartitions;
import y.slotmap.NodeList2;
import app.graph.util.GraphRemover;
import java.awt.Rectangle;
import y.slotmap.Edge;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.util.NodeQueue;
import app.graph.util.RandomSource;

/**
 * Common parameters:
 * spacing: preferred distance between adjacent nodes
 * deterministic: must be set before the layout is run; uses a fixed random
 * seed so that the same graph structure results in the same node positions
 */
public class ForceDirectedLayouter extends AbstractLayouter {
	/**
	 * Per-node arrays below are indexed by node.index() and sized to the node count of the current
	 * run.
	 */
	private int nodeCount;
	private double temperature[];
	private double prevForceMagnitude[];
	private double forceMagnitude[];
	private double forceX[];
	private double forceY[];
	private double prevForceX[];
	private double prevForceY[];
	private double lastCosine[];
	private double posX[];
	private double posY[];

	private int spacing = 40;
	/**
	 * Computed from the default spacing only; setSpacing does not update it, so initialize
	 * recomputes it before any force is evaluated.
	 */
	private double spacingSquared = spacing * spacing;
	private int initialTemp = 15;
	private int startNodeCount = 3;

	// set layout parameters (runtime depends on them)
	private int iterations = 10;
	private int innerIterations = 25;
	private int levelCount;
	private int levelSizes[];
	private Node[] orderedNodes;
	private Levels levels;
	private int nodeLevels[];

	private Node[] anchors;
	private int[] anchorDistances;

	private LayoutGraphAdapter graph;
	private Node[] nodes;
	private double averageSize;

	private int[] neighborLimits;
	private Neighborhood[][] neighborhoods;
	private RandomSource random;

	private double stiffness = 2.0;
	private double repulsion;
	private double attraction;
	private int[] visitStamp;
	private int[] visitDepth;
	private double[][] distances = new double[6][6];
	private int[] bestTriangle = new int[3];
	private double[] triangleX = new double[6];
	private double[] triangleY = new double[6];
	private NodeQueue queue;
	private int stamp;
	private boolean useTriangulation = true;
	private boolean deterministic = false;
	private boolean sizeAware;

	public boolean canLayoutCore(LayoutGraphAdapter graph) {
		return graph != null;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	public void setInnerIterations(int innerIterations) {
		this.innerIterations = innerIterations;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setInitialTemp(int initialTemp) {
		this.initialTemp = initialTemp;
	}

	public int getIterations() {
		return iterations;
	}

	public int getInnerIterations() {
		return innerIterations;
	}

	public int getSpacing() {
		return spacing;
	}

	public int getInitialTemp() {
		return initialTemp;
	}

	/**
	 * Layouts the given graph. Graphs with fewer than two nodes only get their
	 * edge bends cleared.
	 * 
	 * @param graph
	 *            The graph to be layouted
	 */
	public void layoutCore(LayoutGraphAdapter graph) {
		if (graph == null || graph.nodeCount() < 2) {
			if (graph != null) {
				EdgeLayoutUtils.clearBends(graph, true);
			}
			return;
		}
		// Two nodes are stacked vertically; with sizeAware the gap also clears half of each
		// height, e.g. spacing 40 and heights 30 and 20 put the second center at y = 65.
		if (graph.nodeCount() == 2) {
			EdgeLayoutUtils.clearBends(graph, true);
			NodeCursor cursor = graph.nodes();
			Node first = cursor.node();
			graph.setCenterAt(first, 0, 0);
			cursor.next();
			if (sizeAware) {
				graph.setCenterAt(cursor.node(),0,spacing + graph.getHeight(cursor.node())/2.0 + graph.getHeight(first)/2.0);
			} else {
				graph.setCenterAt(cursor.node(), 0, spacing);
			}
			return;
		}
		
		// Must be set before initialize, which reads start positions through nodes[i]; positions
		// are indexed by node.index(), so this relies on nodes[k].index() == k.
		// The forces act along the paths of the graph, so each connected component is laid out on
		// its own.
		NodeList2[] components = NodePartitions.partitionNodes(graph);
		if (components.length > 1) {
			layoutComponents(graph, components);
			return;
		}
		nodes = graph.getNodeArray();
		int baseSpacing = spacing;
		if (sizeAware) {
			averageSize = 0;
			for(int n = nodes.length-1; n >= 0; n--) {
				Node node = nodes[n];
				averageSize += (graph.getWidth(node) + graph.getHeight(node))/4.0;
			}
			averageSize /= nodes.length;
			// Spacing is widened by twice the average half-extent for the whole run, e.g. nodes of
			// 40x20 give averageSize 15 and spacing 40 becomes 70.
			spacing = (int) (spacing + 2 * averageSize);
		}
		initialize(graph);
		int topLevel = levelCount - 1;
		// The top level must be placed first, since every later node is placed relative to anchors
		// on higher levels.
		placeInitialCircle();
		for (int it = iterations - 1; it > 0; it--) {
			relaxLevel(topLevel, false);
		}
		// Levels are refined top-down: each pass adds the nodes new on level lv and relaxes all
		// nodes on that level or above.
		for (int lv = levelCount - 2; lv >= 0; lv--) {
			int levelEnd = levelSizes[lv];
			double weight;
			if (lv > 0) {
				// Step width is initialTemp times 4^(lv-1), scaled by 1 + spacing / 80 in integer
				// division; e.g. initialTemp 15, lv 2 and spacing 80 give 15 * 4 * 2 = 120, and
				// level 0 with spacing 40 gives 7.5.
				weight = initialTemp * (1 << (lv - 1) * 2)
						* (1 + spacing / 80);
			} else {
				weight = initialTemp * 0.5F * (1 + spacing / 80);
			}
			// orderedNodes keeps higher levels first, so the first levelEnd entries are exactly
			// the nodes on level lv or above.
			for (int k = levelEnd - 1; k >= 0; k--) {
				temperature[orderedNodes[k].index()] = weight;
			}
			// Only the nodes new on this level, between the size of the level above and this
			// level's size.
			for (int k = levelSizes[lv + 1]; k < levelEnd; k++) {
				Node node = orderedNodes[k];
				int idx = node.index();
				buildNeighborhood(node);
				int n0 = anchors[0].index();
				int n1 = anchors[1].index();
				int n2 = anchors[2].index();
				if (useTriangulation) {
					// Each anchor pair yields two candidate points, filling slots 0 to 5.
					placeCircleIntersection(0, 1, 0);
					placeCircleIntersection(0, 2, 2);
					placeCircleIntersection(1, 2, 4);
					placeByTriangle(idx);
				} else {
					posX[idx] = (posX[n0] + posX[n1] + posX[n2]) / 3.0f;
					posY[idx] = (posY[n0] + posY[n1] + posY[n2]) / 3.0f;
				}
				// Two steps pull the new node toward its anchor distances before the whole level
				// is relaxed.
				for (int step = 2; step > 0; step--) {
					computeAnchorForces(node, 3);
					updateTemperature(node);
					// The raw force is saved before scaling so the next updateTemperature compares
					// directions of unscaled forces.
					prevForceX[idx] = forceX[idx];
					prevForceY[idx] = forceY[idx];
					prevForceMagnitude[idx] = forceMagnitude[idx];
					forceX[idx] *= temperature[idx];
					forceY[idx] *= temperature[idx];
					// Dividing by the magnitude makes the step length equal to the temperature; a
					// zero force leaves forceX and forceY at zero.
					if (forceMagnitude[idx] != 0.0f) {
						forceX[idx] /= forceMagnitude[idx];
						forceY[idx] /= forceMagnitude[idx];
					}
					posX[idx] += forceX[idx];
					posY[idx] += forceY[idx];
				}
			}
			// Level 0 uses edge attraction plus repulsion for innerIterations - 1 rounds; higher
			// levels use graph-distance forces for (iterations - 1) * (1 + lv²) rounds, e.g. 45
			// rounds for iterations 10 and lv 2.
			if (lv < 1) {
				for (int k = innerIterations - 1; k > 0; k--) {
					relaxLevel(lv, true);
				}
			} else {
				for (int k = (iterations - 1) * (1 + lv * lv); k > 0; k--) {
					relaxLevel(lv, false);
				}
			}
		}
		// Restores the spacing from before the widening before it is read by a later run.
		if (sizeAware) {
			spacing = baseSpacing;
		}
		// posX[k] belongs to the node whose index() is k.
		for (int k = nodeCount - 1; k >= 0; k--) {
			graph.setCenterAt(nodes[k], posX[k], posY[k]);
		}
		releaseArrays();
	}

	/**
	 * Lays out each component while the others are taken out, then puts the components side by
	 * side in rows about as wide as the square of their total area, spacing apart.
	 */
	private void layoutComponents(LayoutGraphAdapter graph, NodeList2[] components) {
		Rectangle[] boxes = new Rectangle[components.length];
		double area = 0;
		double widest = 0;
		for (int i = 0; i < components.length; i++) {
			GraphRemover remover = new GraphRemover(graph);
			for (int j = 0; j < components.length; j++) {
				if (j != i) {
					remover.removeNodes(components[j]);
				}
			}
			layoutCore(graph);
			boxes[i] = graph.getBoundingBox();
			remover.flushPending();
			area += (boxes[i].width + spacing) * (boxes[i].height + spacing);
			widest = Math.max(widest, boxes[i].width);
		}
		double rowWidth = Math.max(widest, Math.sqrt(area));
		double x = 0;
		double y = 0;
		double rowHeight = 0;
		for (int i = 0; i < components.length; i++) {
			if (x > 0 && x + boxes[i].width > rowWidth) {
				x = 0;
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			for (NodeCursor nc = components[i].nodes(); nc.ok(); nc.next()) {
				graph.moveBy(nc.node(), x - boxes[i].x, y - boxes[i].y);
			}
			x += boxes[i].width + spacing;
			rowHeight = Math.max(rowHeight, boxes[i].height);
		}
	}

	// Releases the working arrays after the layout
	private void releaseArrays() {
		nodes = null;
		queue = null;
		visitStamp = null;
		visitDepth = null;
		forceX = null;
		forceY = null;
		temperature = null;
		prevForceMagnitude = null;
		forceMagnitude = null;
		prevForceX = null;
		prevForceY = null;
		lastCosine = null;
		posX = null;
		posY = null;
		neighborLimits = null;
		neighborhoods = null;
		anchors = null;
		anchorDistances = null;
		levelSizes = null;
		orderedNodes = null;
		nodeLevels = null;
	}

	// Places the node at the center of the smallest triangle formed by three
	// of the six candidate points
	private void placeByTriangle(final int index) {
		double sumX = 0.0F;
		double sumY = 0.0F;
		for (int i = 0; i < 6; i++) {
			for (int j = i + 1; j < 6; j++) {
				distances[i][j] = distances[j][i] = Math.sqrt((triangleX[i] - triangleX[j])
						* (triangleX[i] - triangleX[j])
						+ (triangleY[i] - triangleY[j])
														  * (triangleY[i] - triangleY[j]));
			}
		}
		double bestCost = Double.MAX_VALUE;
		// Among the 20 triples of the six candidates, keeps the one with the smallest perimeter;
		// ties keep the first triple found.
		for (int i = 0; i < 6; i++) {
			for (int j = i + 1; j < 6; j++) {
				for (int k = j + 1; k < 6; k++) {
					double cost = distances[i][j] + distances[i][k]
							+ distances[j][k];

					if (cost < bestCost) {
						bestCost = cost;
						bestTriangle[0] = i;
						bestTriangle[1] = j;
						bestTriangle[2] = k;
					}
				}
			}
		}
		posX[index] = (triangleX[bestTriangle[0]] + triangleX[bestTriangle[1]] + triangleX[bestTriangle[2]]) / 3.0f;
		posY[index] = (triangleY[bestTriangle[0]] + triangleY[bestTriangle[1]] + triangleY[bestTriangle[2]]) / 3.0f;
	}

	// Intersects the circles around two anchors (radius: graph distance times
	// half the spacing) and stores two candidate points at slot and slot + 1
	private void placeCircleIntersection(final int first, final int second,
			int slot) {
		int n1 = anchors[first].index();
		int n2 = anchors[second].index();
		double dx = posX[n2] - posX[n1];
		double dy = posY[n2] - posY[n1];
		double r1 = anchorDistances[first] * spacing * 0.5f;
		double r2 = anchorDistances[second] * spacing * 0.5f;
		double dist = (double) Math.sqrt(dx * dx + dy * dy);
		if (dist > 0) {
			// a is the distance from the first anchor to the chord's foot, (r1² + d² - r2²) /
			// (2d); e.g. anchors at (0,0) and (60,0), graph distance 2 and spacing 40 give radii
			// 40, a = 30, h ≈ 26.46 and candidates (30, -26.46) and (30, 26.46).
			double a = (r2 * r2 - r1 * r1 - dist * dist) / (-2 * dist);
			double h2 = r1 * r1 - a * a;

			if (h2 > 0) {
				double h = (double) Math.sqrt(h2);
				triangleX[slot] = posX[n1] + (dx * a + dy * h) / dist;
				triangleY[slot] = posY[n1] + (dy * a - dx * h) / dist;
				triangleX[++slot] = posX[n1] + (dx * a - dy * h) / dist;
				triangleY[slot] = posY[n1] + (dy * a + dx * h) / dist;
			} else {
				// Circles that do not meet give one point on the line through both anchors,
				// written to both slots so the triangle search still sees six points.
				double t;
				if (r1 > r2 + dist)
					t = (r1 + r2 + dist) / (2 * dist);
				else if (r2 > r1 + dist)
					t = (-r1 + (dist - r2)) / (2 * dist);
				else
					t = (r1 + (dist - r2)) / (2 * dist);
				triangleX[slot] = triangleX[1 + slot] = posX[n1] + dx * t;
				triangleY[slot] = triangleY[1 + slot] = posY[n1] + dy * t;
			}
		} else {
			// Coincident anchors give no direction; both slots take the first anchor's position.
			triangleX[slot] = triangleX[1 + slot] = posX[n1];
			triangleY[slot] = triangleY[1 + slot] = posY[n1];
		}
	}

	/**
	 * Computes every force of the level before moving any node, so all nodes of a round react to
	 * the same positions; flag selects edge attraction plus repulsion instead of graph-distance
	 * forces.
	 */
	private void relaxLevel(final int level, boolean flag) {
		int count = levelSizes[level];
		for (int k = 0; k < count; k++) {
			if (flag)
				computeTotalForces(orderedNodes[k], level);
			else
				computeNeighborForces(orderedNodes[k], level);
			updateTemperature(orderedNodes[k]);
			int idx = orderedNodes[k].index();
			prevForceX[idx] = forceX[idx];
			prevForceY[idx] = forceY[idx];
			prevForceMagnitude[idx] = forceMagnitude[idx];
			forceX[idx] *= temperature[idx];
			forceY[idx] *= temperature[idx];
			if (forceMagnitude[idx] != 0.0f) {
				forceX[idx] = forceX[idx] / forceMagnitude[idx];
				forceY[idx] = forceY[idx] / forceMagnitude[idx];
			}
		}
		for (int k = 0; k < count; k++) {
			int idx = orderedNodes[k].index();
			posX[idx] += forceX[idx];
			posY[idx] += forceY[idx];
		}
	}

	/*
	 * Place the first <code>startNodeCount</code> nodes in a circle and build
	 * their neighborhoods. Then center the top level at the origin.
	 */
	private void placeInitialCircle() {
		int top = levelCount - 1;
		int topCount = levelSizes[top];
		double sumX = 0.0F;
		double sumY = 0.0F;
		// Radius is 2^levelCount times spacing / 4 in integer division; e.g. three levels with
		// spacing 40 give 8 * 10 = 80.
		double radius = (1 << levelCount) * (spacing / 4);
		// Node i sits at angle 2πi / startNodeCount, so node 0 starts at (0, radius).
		for (int i = 0; i < startNodeCount; i++) {
			Node node = orderedNodes[i];
			posX[node.index()] = (double) Math.sin(i * Math.PI * 2.0
					/ startNodeCount)
					* radius;
			posY[node.index()] = (double) Math.cos(i * Math.PI * 2.0
					/ startNodeCount)
					* radius;
			buildNeighborhood(node);
		}
		// buildLevels gives the top level exactly startNodeCount nodes, so this centers the nodes
		// just placed.
		for (int i = 0; i < topCount; i++) {
			sumX += posX[orderedNodes[i].index()];
			sumY += posY[orderedNodes[i].index()];
		}
		double meanX = sumX / topCount;
		double meanY = sumY / topCount;
		for (int i = 0; i < topCount; i++) {
			posX[orderedNodes[i].index()] -= meanX;
			posY[orderedNodes[i].index()] -= meanY;
		}
	}

	/**
	 * Initializes all algorithm parameters.
	 */
	private void initialize(LayoutGraphAdapter graph) {
		this.graph = graph;
		if (deterministic) {
			// A fixed seed makes the jitter for coincident nodes repeatable; the seed is chosen
			// here, so setDeterministic only affects later runs.
			this.random = new RandomSource(42L);
		} else {
			this.random = new RandomSource();
		}
		EdgeLayoutUtils.clearBends(graph, true);

		nodeCount = graph.nodeCount();
		stamp = 0;
		queue = new NodeQueue(nodeCount + 1);
		visitStamp = new int[nodeCount];
		visitDepth = new int[nodeCount];
		anchors = new Node[3];
		anchorDistances = new int[3];
		// Recomputed because spacing may have changed through setSpacing or the size-aware
		// widening.
		spacingSquared = spacing * spacing;
		// With stiffness 2 and spacing 40, repulsion is 16000 and attraction 1/160; edge
		// attraction d² * attraction and repulsion repulsion / d² balance at d = spacing.
		repulsion = spacingSquared * spacing / (2 * stiffness);
		attraction = 1.0f / (2 * stiffness * spacing);
		startNodeCount = Math.min(nodeCount, startNodeCount);

		// level structure build-up
		levels = buildLevels(graph, startNodeCount);
		levelCount = levels.levelCount;
		levelSizes = levels.levelSizes;
		orderedNodes = levels.orderedNodes;
		nodeLevels = levels.nodeLevels;

		temperature = new double[nodeCount];
		prevForceMagnitude = new double[nodeCount];
		forceMagnitude = new double[nodeCount];
		forceX = new double[nodeCount];
		forceY = new double[nodeCount];
		prevForceX = new double[nodeCount];
		prevForceY = new double[nodeCount];
		lastCosine = new double[nodeCount];
		posX = new double[nodeCount];
		posY = new double[nodeCount];

		// Needs levelSizes and levelCount from buildLevels, and must run before buildNeighborhood
		// sizes the neighbor arrays.
		computeNeighborLimits();
		neighborhoods = new Neighborhood[nodeCount][levelCount];

		// initialize arrays
		for (int i = 0; i < nodeCount; i++) {
			temperature[i] = initialTemp;
			// A start cosine of 1 makes the first comparison count as continuing in the same
			// direction.
			lastCosine[i] = 1.0;
			prevForceX[i] = 0.0;
			prevForceY[i] = 0.0;
			forceX[i] = 0.0;
			forceY[i] = 0.0;
			posX[i] = graph.getCenterX(nodes[i]);
			posY[i] = graph.getCenterY(nodes[i]);
		}
	}

	/**
	 * Computes the force that the first anchor nodes exert on the given node
	 * and stores it in forceX, forceY and forceMagnitude.
	 */
	private void computeAnchorForces(final Node node, final int levelIdx) {
		int idx = node.index();
		double x0 = posX[idx];
		double y0 = posY[idx];
		double fx = 0.0F;
		double fy = 0.0F;

		// Only the first levelIdx anchors are used; callers pass 3.
		for (int k = levelIdx - 1; k >= 0; k--) {
			int anchorIdx = anchors[k].index();
			double dx = posX[anchorIdx] - x0;
			double dy = posY[anchorIdx] - y0;
			double dd2 = dx * dx + dy * dy;
			// A coincident anchor contributes nothing, since it gives no direction.
			if (dd2 > 0) {
				int dd = anchorDistances[k];
				// Target length is graph distance times spacing: farther nodes are pulled, closer
				// ones pushed; e.g. distance 1, spacing 40 and Euclidean 80 give (4 - 1) / 80 per
				// unit of dx, a pull of 3.
				double force = (dd2 / (dd * dd * spacingSquared) - 1)
						/ (Math.sqrt(dd2) * dd);
				fx += force * dx;
				fy += force * dy;
			}
		}
		forceX[idx] = (double) fx;
		forceY[idx] = (double) fy;
		forceMagnitude[idx] = (double) Math.sqrt(fx * fx + fy * fy);
	}

	/*
	 * Computes the force that the neighbors of a node on the given level exert
	 * on it and stores it in forceX, forceY and forceMagnitude.
	 */
	private void computeNeighborForces(final Node node, final int levelIdx) {
		int idx = node.index();
		Node[] neighbors = neighborhoods[idx][levelIdx].neighbors;
		int[] distances = neighborhoods[idx][levelIdx].distances;
		double fx = 0.0;
		double fy = 0.0;
		for (int k = neighborLimits[levelIdx] - 1; k >= 0; k--) {
			int other = neighbors[k].index();
			int dist = distances[k];
			if (dist != 0) {
				double dx = posX[other] - posX[idx];
				double dy = posY[other] - posY[idx];
				double dd2 = dx * dx + dy * dy;
				// Coincident nodes get a random direction within ±0.5 and a nominal squared
				// distance of 0.01, avoiding division by zero and letting them separate.
				if (dd2 == 0.0) {
					dx = random.nextDouble(-0.5, 0.5);
					dy = random.nextDouble(-0.5, 0.5);
					dd2 = 0.01;
				}
				double force = (dd2 / (dist * dist * spacingSquared) - 1)
						/ (Math.sqrt(dd2) * dist);
				fx += dx * force;
				fy += dy * force;
			}
		}
		forceX[idx] = fx;
		forceY[idx] = fy;
		forceMagnitude[idx] = Math.sqrt((fx * fx + fy * fy));
	}

	/*
	 * Computes the attraction along the edges of a node and the repulsion of
	 * its neighbors on the given level and stores the result in forceX, forceY
	 * and forceMagnitude.
	 */
	private void computeTotalForces(final Node node, final int levelIdx) {
		int idx = node.index();
		Node[] neighbors = neighborhoods[idx][levelIdx].neighbors;
		double fy = 0.0;
		double fx = 0.0;
		for (Edge edge = node.firstOutEdge(); edge != null; edge = edge
				.nextOutEdge()) {
			int other = edge.target().index();
			double dx = posX[other] - posX[idx];
			double dy = posY[other] - posY[idx];
			// Attraction grows with the square of the edge length; repulsion below falls with the
			// inverse square.
			double w = Math.sqrt(dx * dx + dy * dy) * attraction;
			fx += dx * w;
			fy += dy * w;
		}
		for (Edge edge = node.firstInEdge(); edge != null; edge = edge
				.nextInEdge()) {
			int other = edge.source().index();
			double dx = posX[other] - posX[idx];
			double dy = posY[other] - posY[idx];
			double w = Math.sqrt(dx * dx + dy * dy) * attraction;
			fx += dx * w;
			fy += dy * w;
		}
		for (int k = neighborLimits[levelIdx] - 1; k >= 0; k--) {
			int other = neighbors[k].index();
			double dx = posX[idx] - posX[other];
			double dy = posY[idx] - posY[other];
			double dd2 = dx * dx + dy * dy;
			// Same jitter as for coincident nodes in computeNeighborForces.
			if (dd2 == 0) {
				dx = random.nextDouble(-0.5, 0.5);
				dy = random.nextDouble(-0.5, 0.5);
				dd2 = 0.01;
			}
			double force = repulsion / ((dd2 * Math.sqrt(dd2)));
			fx += dx * force;
			fy += dy * force;
		}
		forceX[idx] = fx;
		forceY[idx] = fy;
		forceMagnitude[idx] = Math.sqrt((fx * fx + fy * fy));
	}

	/*
	 * Updates the temperature/step width of a node based on the differences
	 * between the most recent force and the previous force and its magnitude.
	 */
	private void updateTemperature(final Node node) {
		int idx = node.index();
		double temp = temperature[idx];
		double prevMagnitude = prevForceMagnitude[idx];
		double magnitude = forceMagnitude[idx];
		// Skipped while either force is zero, e.g. on the first step, before a previous force
		// exists.
		if (magnitude != 0.0f && prevMagnitude != 0.0f) {
			// cosine of angle between force and previous force
			double cos = (forceX[idx] * prevForceX[idx] + forceY[idx] * prevForceY[idx])
					/ (magnitude * prevMagnitude);
			double newTemp;
			// Two consecutive cosines of equal sign change the step by 0.45 * cos, otherwise by
			// 0.15 * cos; e.g. temperature 15 with repeated cos 1 grows to 15.45, and reversing
			// forces shrink it.
			if (lastCosine[idx] * cos > 0.0f) {
				newTemp = temp + (cos * 0.45);
			} else {
				newTemp = temp + (cos * 0.15);
			}
			lastCosine[idx] = cos;
			temperature[idx] = newTemp;
		}
	}

	/*
	 * Computes the maximum number of neighbors that will be considered on each
	 * level during the neighborhood traversal.
	 */
	private void computeNeighborLimits() {
		double threshold = 10000.0f;
		int split = 0;
		// The budget is twice the edge count but at least 10000.
		double limit = graph.edgeCount() * 2;
		if (limit < threshold) {
			limit = threshold;
		}
		// find the first level whose squared size does not exceed the threshold
		for (int l = 0; l < levelCount; l++) {
			// split is the first level with at most 100 nodes; that level and those after it keep
			// every other node of the level as neighbor.
			if (levelSizes[l] * levelSizes[l] - threshold <= 0) {
				split = l;
				break;
			}
		}
		neighborLimits = new int[levelCount];
		for (int l = 0; l < levelCount; l++) {
			if (l < split) {
				// large level: limit derived from the edge count
				neighborLimits[l] = Math.max(
						Math.min((int) ((interpolate(l, 0, 2, 10000, 1) * limit / levelSizes[l])),
								levelSizes[l] - 1), startNodeCount - 1);
			} else {
				neighborLimits[l] = Math.max(levelSizes[l] - 1,
						startNodeCount - 1);
			}
		}

		// level 0 gets twice the limit, bounded by the node count
		neighborLimits[0] = 2 * neighborLimits[0];
		// The doubled limit is capped at the number of other nodes.
		neighborLimits[0] = Math.min(neighborLimits[0], nodeCount - 1);
	}

	// interpolates linearly between startVal and endVal
	private static final double interpolate(final int value, final int start, final int startVal, final int end,
			final int endVal) {
		// E.g. interpolate(5000, 0, 2, 10000, 1) returns 1.5.
		if (value <= start) {
			return startVal;
		} else if (start <= value && value <= end) {
			return (double) ((endVal - startVal) / (double) (end - start))
					* (value - start) + startVal;
		} else {
			return endVal;
		}
	}

	/**
	 * Performs a breadth-first traversal of the graph. During this traversal,
	 * the <code>neighbors</code> arrays of the given node are filled with the
	 * given number of closest neighbors in ascending distance. The array
	 * <code>anchors</code> receives up to three nearest nodes of a higher
	 * level. The <code>neighbors</code> arrays for all levels the given node
	 * can occur in are allocated and filled. The given
	 * <code>neighborLimits</code> array holds the maximum number of nodes to be
	 * entered for each level.
	 */
	private void buildNeighborhood(final Node node) {
		// A fresh stamp marks visited nodes without clearing visitStamp between searches.
		int currentStamp = ++stamp;
		int idx = node.index();
		queue.clear();
		boolean full = false;
		int count = 0;
		int maxAnchors = anchors.length;
		int minLevel = 0;
		// counts[l] is the number of neighbors recorded for level l; only levels up to the node's
		// own level get arrays.
		int[] counts = new int[nodeLevels[idx] + 1];
		for (int l = nodeLevels[idx]; l >= 0; l--) {
			neighborhoods[idx][l] = new Neighborhood();
			neighborhoods[idx][l].neighbors = new Node[neighborLimits[l]];
			neighborhoods[idx][l].distances = new int[neighborLimits[l]];
		}
		int depth = 1;
		Node current = node;
		do {
			visitStamp[current.index()] = currentStamp;
			boolean inEdges = true;
			// Out edges first, then in edges; inEdges is true while walking out edges.
			Edge edge = current.firstOutEdge();

			if (edge == null) {
				edge = current.firstInEdge();
				inEdges = false;
			}
			while (edge != null) {
				Node other = inEdges ? edge.target() : edge.source();
				int otherIdx = other.index();
				if (visitStamp[otherIdx] != currentStamp) {
					visitStamp[otherIdx] = currentStamp;
					queue.append(other);
					visitDepth[otherIdx] = depth;
					// A neighbor is recorded on each level both nodes belong to; BFS order keeps
					// each list in ascending depth.
					int lim = Math.min(nodeLevels[otherIdx], nodeLevels[idx]);
					for (int lv = minLevel; lv <= lim; lv++) {
						if (counts[lv] < neighborLimits[lv]) {
							neighborhoods[idx][lv].neighbors[counts[lv]] = other;
							neighborhoods[idx][lv].distances[counts[lv]++] = depth;
						} else if (lv == minLevel) {
							minLevel++;
						}
					}
					// Anchors are the first three nodes found on a strictly higher level, with
					// their BFS depth as target distance.
					if (!full && count < maxAnchors
							&& nodeLevels[otherIdx] > nodeLevels[idx]) {
						anchorDistances[count] = depth;
						anchors[count++] = other;
						if (count == maxAnchors) {
							full = true;
						}
					}
				}
				if (inEdges) {
					edge = edge.nextOutEdge();
					if (edge == null) {
						inEdges = false;
						edge = current.firstInEdge();
					}
				} else {
					edge = edge.nextInEdge();
				}
			}
			// Exhausting the component ends with partly filled lists and possibly fewer than three
			// anchors.
			if (queue.isEmpty()) {
				return;
			}
			current = (Node) queue.poll();
			// Continues until three anchors are found and every level up to the node's own is
			// full.
			depth = visitDepth[current.index()] + 1;
		} while ((!full || minLevel <= nodeLevels[idx]) && queue.size() >= 0);
	}

	public boolean isUseTriangulation() {
		return useTriangulation;
	}

	public void setUseTriangulation(boolean useTriangulation) {
		this.useTriangulation = useTriangulation;
	}

	public boolean isDeterministic() {
		return deterministic;
	}

	public void setDeterministic(boolean deterministic) {
		this.deterministic = deterministic;
	}

	public double getStiffness() {
		return stiffness;
	}

	public void setStiffness(double stiffness) {
		this.stiffness = stiffness;
	}

	public boolean isSizeAware() {
		return sizeAware;
	}

	public void setSizeAware(boolean sizeAware) {
		this.sizeAware = sizeAware;
	}

	// Selects one representative out of the first nodeCount nodes for every
	// breadth-first region of 2^level layers; result[0] holds the number of
	// representatives, result[i + 1] is 1 for selected and 0 for covered nodes
	static int[] partitionNodes(LayoutGraphAdapter graph, Node nodes[],
			int nodeCount, int level) {
		int mask = 1 << level;
		int components = 0;
		// -1 marks a position not yet covered.
		int[] result = new int[(nodeCount + 1)];
		int spare = 0;
		Arrays.fill(result, -1);
		NodeQueue members = new NodeQueue(graph.nodeCount());
		// Room for every node plus one null layer separator per unit of budget.
		NodeQueue queue = new NodeQueue(graph.nodeCount() + mask + 1);
		int[] position = new int[graph.nodeCount()];
		for (int i = 0; i < nodes.length; i++) {
			position[nodes[i].index()] = i;
		}
		int[] marks = new int[(graph.nodeCount())];
		for (int i = 0; i < nodeCount; i++) {
			if (result[(i + 1)] == -1) {
				// id i + 1 is never 0, so id and -id differ from each other and from the unmarked
				// value 0.
				markComponent(graph, nodes[i], mask, (i + 1), queue, marks,
						members);
				components++;
				result[(i + 1)] = 1;
				// The first member is the start node itself, which stays selected.
				members.poll();
				while (!members.isEmpty()) {
					int pos = position[((Node) members.poll()).index()];
					// Only the first nodeCount positions belong to the level being partitioned.
					if (pos < nodeCount)
						result[(pos + 1)] = 0;
				}
			}
		}
		result[0] = components;
		return result;
	}

	// Breadth-first search from start over at most budget layers; visited
	// nodes are marked with id and collected in members
	static void markComponent(LayoutGraphAdapter graph, Node start, int budget,
			int id, NodeQueue queue, int[] marks, NodeQueue members) {
		queue.clear();
		queue.add(start);
		// null separates BFS layers and each separator spends one unit of budget, so budget 2
		// collects the start and its direct neighbors.
		queue.add(null);
		while (!queue.isEmpty()) {
			Node current = (Node) queue.poll();
			if (current == null) {
				if (--budget == 0) {
					return;
				}
				if (queue.isEmpty()) {
					return;
				}
				if (!queue.isEmpty()) {
					queue.add(null);
					current = (Node) queue.poll();
					if (current == null) {
						return;
					}
				}
			}
			members.add(current);
			marks[current.index()] = id;
			for (Edge edge = current.firstInEdge(); edge != null; edge = edge
					.nextInEdge()) {
				Node other = edge.source();
				int d = other.index();
				// Negative id marks nodes already queued, positive id nodes already collected.
				if (marks[d] == id || marks[d] == -id) {
					continue;
				}
				queue.add(other);
				marks[d] = -(id);
			}
			for (Edge edge = current.firstOutEdge(); edge != null; edge = edge
					.nextOutEdge()) {
				Node other = edge.target();
				int d = other.index();
				if (marks[d] == id || marks[d] == -id) {
					continue;
				}
				queue.add(other);
				marks[d] = -id;
			}
		}
	}

	/**
	 * Builds the level hierarchy. Each level keeps one representative node out
	 * of every neighborhood on the level below; the top level holds
	 * <code>startCount</code> nodes.
	 * 
	 * @param graph
	 *            The graph to build the levels for
	 * @param startCount
	 *            The number of nodes on the top level
	 * @return A levels structure as defined above.
	 */
	private static final Levels buildLevels(LayoutGraphAdapter graph,
			int startCount) {
		int nodeCount = graph.nodeCount();
		// floor(log10 n) + 2 levels at most, e.g. 500 nodes give 4.
		int numLevels = (int) ((Math.log((double) nodeCount) / Math.log(10.0)) + 2);
		int[] levelSizes = new int[numLevels];
		int[] nodeLevels = new int[nodeCount];
		Levels levels = new Levels();
		// Later levels are prefixes of this order, so degree order decides which node represents a
		// region.
		Node[] order = NodeSorting.sortByDegree(graph);
		for (int i = 0; i < nodeCount; i++) {
			nodeLevels[i] = 0;
		}
		levelSizes[0] = nodeCount;
		for (int lv = 1; lv < numLevels; lv++) {
			// Partitions only the previous level, which occupies the first levelSizes[lv - 1]
			// positions.
			int[] comp = partitionNodes(graph, order, levelSizes[lv - 1], lv);
			levelSizes[lv] = comp[0];
			int pos = 0;
			for (int k = 1; k <= levelSizes[lv - 1]; k++) {
				if (comp[k] == 1) {
					nodeLevels[order[k - 1].index()] = lv;
					// Moves representatives to the front; comp indices refer to positions before
					// swapping, and each swap only touches positions already scanned.
					swapNodes(order, pos++, k - 1);
				}
			}
			// A level with at most startCount representatives becomes the top: it is padded to
			// startCount with the next nodes in order and the loop ends.
			if (levelSizes[lv] < startCount + 1) {
				for (int k = levelSizes[lv]; k < startCount; k++) {
					nodeLevels[order[k].index()] = lv;
				}
				numLevels = lv + 1;
				levelSizes[lv] = startCount;
			}
		}
		// Otherwise the surplus of the top level moves down one level so the top holds exactly
		// startCount nodes.
		if (levelSizes[numLevels - 1] > startCount) {
			for (int k = startCount; k < levelSizes[numLevels - 1]; k++) {
				nodeLevels[order[k].index()] = numLevels - 2;
			}
			levelSizes[numLevels - 1] = startCount;
		}
		levels.levelCount = numLevels;
		levels.levelSizes = levelSizes;
		levels.orderedNodes = order;
		levels.nodeLevels = nodeLevels;
		return levels;
	}

	private static void swapNodes(final Node[] nodes, final int i, final int j) {
		Node tmp = nodes[i];
		nodes[i] = nodes[j];
		nodes[j] = tmp;
	}

	/**
	 * orderedNodes lists higher levels first, so its first levelSizes[l] entries are the nodes of
	 * level l or above; nodeLevels is indexed by node.index().
	 */
	static final class Levels {
		int levelCount;
		int[] levelSizes;
		Node[] orderedNodes;
		int[] nodeLevels;
	}

	/**
	 * neighbors[k] was found at BFS depth distances[k]; unfilled trailing entries stay null.
	 */
	static final class Neighborhood {
		Node[] neighbors;
		int[] distances;
	}
}
