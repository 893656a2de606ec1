/*
 * Chooses one placement candidate per label by simulated annealing over a conflict graph whose
 * nodes are candidates and whose adjacency marks conflicts. createConflictNodes builds a graph
 * node per candidate and groups them per label. selectMis then picks a random candidate for each
 * label, scores the whole assignment with evaluate and hands it to anneal, which runs rounds of
 * random single-label moves. The assignment array, conflictCounts, the activeSet flags and the
 * running objective are shared by every step and must agree; annealRound updates them
 * incrementally and undoes rejected moves.
 */
package y.labeling.mis;

import app.layout.BendBase;
import y.slotmap.BendCursor;
import y.slotmap.CandidateList;
import y.slotmap.Node;
import y.slotmap.NodeCursor;
import y.slotmap.NodeList2;
import y.slotmap.NodeMap;
import app.graph.util.Log;
import app.graph.util.RandomSource;

/**
 * Implementation of Labeler, using simulated annealing.
 */
public class AnnealingLabeler extends ConflictGraphLabeler {
    /**
     * Row i holds the conflict-graph nodes for label i's candidates, in the order its candidate
     * list yields them.
     */
    private Node[][] candidateSlots;
    /**
     * Chosen candidate node per label, or null for a label that has no candidates.
     */
    private Node[] assignment;
    /**
     * Per label, how many active candidates are adjacent to its chosen candidate.
     */
    private int[] conflictCounts;
    /**
     * Flags the currently chosen candidates; conflict counting only looks at flagged neighbors.
     */
    private NodeMap activeSet;
    /**
     * Current score, where lower is better: one for each label whose choice has any conflict, plus
     * the nodeCost of every chosen candidate.
     */
    private double objective;

    private double initialTemperature = 2.5d;
    /**
     * anneal stops after maxRounds + 1 rounds, which is 51 with the default, even if rounds keep
     * improving.
     */
    private int maxRounds = 50;
    private int movesPerRound = 100;
    RandomSource random;


    private boolean costDisabled = false;
    /**
     * These flags make annealRound compare the incremental objective with a full evaluate after
     * each move or after each round, and log any gap above 0.0001.
     */
    private boolean verifyIncremental = false;
    private boolean verifyFinal = false;

    /**
     * Order matters here. The flags must be cleared and random created before initRandomAssignment
     * sets choices, and conflictCounts must exist before evaluate fills it. If no label has a
     * candidate the result is empty; otherwise it holds the chosen node of each label that has
     * one.
     */
    protected NodeList2 selectMis(LabelPlacementBase[] basics) {
        Log.debug(this, "Simulated Annealing !");
        assignment = new Node[basics.length];
        activeSet = conflictGraph.createNodeMap();
        NodeCursor nc = conflictGraph.nodes();
        while (nc.ok()) {
            activeSet.setBoolean(nc.node(), false);
            nc.next();
        }
        random = new RandomSource();
        if (initRandomAssignment(basics, assignment)) {
            return new NodeList2();
        }
        objective = 0;

        conflictCounts = new int[basics.length];
        objective = evaluate(basics);
        Log.debug(this, "Init finished, obj:" + objective);

        anneal(basics, assignment);

        NodeList2 result = new NodeList2();
        for (int i = 0; i < assignment.length; i++) {
            if (assignment[i] != null) {
                result.add(assignment[i]);
            }
        }

        Log.debug(this, "Labeling finished");
        return result;
    }

    /**
     * Each new node is mapped to its candidate through labelMap and to its label index through
     * nodeIndex, so later steps can get from a neighbor back to both.
     */
    protected void createConflictNodes(LabelPlacementBase[] bases) {
        candidateSlots = new Node[bases.length][];
        for (int i = 0; i < bases.length; i++) {
            CandidateList list = bases[i].getLabels();
            candidateSlots[i] = new Node[list.size()];
            int cIdx = 0;
            BendCursor bc = list.cursor();
            while (bc.ok()) {
                BendBase bend = (BendBase) bc.current();
                Node n = conflictGraph.createNode();
                labelMap.setObject(n, bend);
                nodeIndex.setInt(n, i);
                candidateSlots[i][cIdx++] = n;
                bc.next();
            }
        }
    }

    /**
     * Labels with no candidates keep a null entry. The method returns true only when no label had
     * any candidate.
     */
    protected boolean initRandomAssignment(LabelPlacementBase[] annealedNodes, Node[] assignment) {
        boolean noAssignments = true;
        for (int i = 0; i < annealedNodes.length; i++) {
            if (candidateSlots[i].length == 0) {
                continue;
            }
            noAssignments = false;
            int idx = random.nextInt(candidateSlots[i].length);
            assignment[i] = candidateSlots[i][idx];
            activeSet.setBoolean(assignment[i], true);
        }
        return noAssignments;
    }

    /**
     * A candidate scores 1 if its overlap value is positive, plus 1 minus labelCost. A
     * non-overlapping candidate with labelCost 0.5 scores 0.5, and one with labelCost 1 scores 0.
     */
    private double nodeCost(Node c) {
        if (costDisabled) return 0;
        double result = 0;
        BendBase bend = (BendBase) labelMap.getObject(c);
        if (bend.getOverlap()>0) result = 1;
        result += (1-labelCost(bend));
        return result;
    }

    /**
     * Rebuilds conflictCounts from scratch by counting the active neighbors of each chosen
     * candidate. The argument only supplies the label count; the choices come from the assignment
     * field.
     */
    private double evaluate(LabelPlacementBase[] assignments) {
        double result = 0;

        for (int i = 0; i < assignments.length; i++) {
            conflictCounts[i] = 0;
            if (assignment[i] == null) continue;
            NodeCursor succs = assignment[i].neighbors();
            while (succs.ok()) {
                if (activeSet.getBoolean(succs.node())) {
                    conflictCounts[i]++;
                }
                succs.next();
            }
            if (conflictCounts[i] > 0) {
                result += 1;
            }
            result += nodeCost(assignment[i]);
        }
        return result;
    }

    /**
     * Keeps running rounds while each round reports an improvement, up to the round limit.
     */
    protected void anneal(LabelPlacementBase[] basics, Node[] assignment) {
        double temperature = initialTemperature;
        int size = basics.length;
        int iterations = 0;
        boolean proceed = true;
        while (proceed) {
            Log.debug(this, "Iteration: " + iterations);
            boolean result = annealRound(basics, assignment, temperature, size);
            temperature *= 0.0;
            proceed = result;
            iterations++;
            if (iterations > maxRounds) {
                proceed = false;
            }
        }
    }

    /**
     * Variant that rescores everything with evaluate after each move instead of updating by
     * deltas, so every move costs a pass over all labels. It logs the per-label conflicts when the
     * round ends.
     */
    protected boolean annealRoundGreedy(LabelPlacementBase[] basics, Node[] assignment, double temperature, int size) {
        int moves = 0;
        boolean improved = false;

        Log.debug(this, "==============");
        Log.debug(this, "New Round :  obj = " + objective);
        while (moves < movesPerRound * size) {
            int idx = random.nextInt(size);
            int cIdx = random.nextInt(candidateSlots[idx].length);
            if (candidateSlots[idx].length == 1) {
                moves++;
                continue;
            }
            Node old = assignment[idx];
            Node newNode = candidateSlots[idx][cIdx];
            assignment[idx] = newNode;
            activeSet.setBoolean(old, false);
            activeSet.setBoolean(newNode, true);
            double lastObjective = objective;
            int lastConflictCount = conflictCounts[idx];

            objective = evaluate(basics);

            double sub = objective - lastObjective;
            // criterion is positiv, we reject with probability 1-P(x)
            if (sub > 0) {
                double propability = 1 - Math.exp(-sub / temperature);
                if (random.nextDouble() < propability) {
                    objective = lastObjective;
                    activeSet.setBoolean(old, true);
                    activeSet.setBoolean(newNode, false);
                    assignment[idx] = old;
                    conflictCounts[idx] = lastConflictCount;
                }
            }
            if (lastObjective > objective) {
                improved = true;
            }
            moves++;
        }
        reportConflicts(basics);
        return improved;
    }

    /**
     * Makes 50 moves per label. Each move gives one random label a random candidate of its own and
     * adjusts the objective using only the neighbors of the old and new candidates. A label with a
     * single candidate uses up a move with no change. Returns true if any single move lowered the
     * objective.
     */
    protected boolean annealRound(LabelPlacementBase[] basics, Node[] assignment, double temperature, int size) {
        int moves = 0;
        boolean improved = false;

        Log.debug(this,"==============");
        Log.debug(this,"New Round :  obj = "+objective);

        while (moves < 50 * size) {
            int idx = random.nextInt(size);
            if (candidateSlots[idx].length == 0) {
                continue;
            }
            int cIdx = random.nextInt(candidateSlots[idx].length);
            if (candidateSlots[idx].length == 1) {
                moves++;
                continue;
            }

            Node old = assignment[idx];
            Node newNode = candidateSlots[idx][cIdx];

            assignment[idx] = newNode;
            activeSet.setBoolean(old, false);
            activeSet.setBoolean(newNode, true);

            double lastObjective = objective;
            int lastConflictCount = conflictCounts[idx];

            objective = objective - nodeCost(old) + nodeCost(newNode);

            // evaluate deltas
            NodeCursor succs = old.neighbors();
            while (succs.ok()) {
                Node adjacent = succs.node();
                // Each other label that conflicted with the old choice loses one conflict, and
                // once its count reaches 0 it stops adding 1. Neighbors of the same label are
                // skipped, so a label's own alternatives never count.
                if (activeSet.getBoolean(adjacent) && adjacent != old) {
                    int ai = nodeIndex.getInt(adjacent);
                    if (ai != idx) {
                        conflictCounts[ai]--;
                        if (conflictCounts[ai] == 0) {
                            objective--;
                        }
                    }
                }
                succs.next();
            }
            int localConflictCount = 0;
            succs = newNode.neighbors();
            while (succs.ok()) {
                Node adjacent = succs.node();
                if (activeSet.getBoolean(adjacent) && adjacent != newNode) {
                    int ai = nodeIndex.getInt(adjacent);
                    if (ai != idx) {
                        conflictCounts[ai]++;
                        localConflictCount++;
                        // A label that goes from zero conflicts to one starts adding 1; any
                        // further conflicts add nothing more.
                        if (conflictCounts[ai] == 1) {
                            objective++;
                        }
                    }
                }
                succs.next();
            }
            conflictCounts[idx] = localConflictCount;
            // The moved label's own term changes only when its count crosses zero. Example: its
            // count goes from 2 to 0 and one neighbor label drops from 1 to 0, which gives a delta
            // of -2 plus the cost change.
            if (lastConflictCount == 0 && localConflictCount > 0) {
                objective++;
            }
            if (lastConflictCount > 0 && localConflictCount == 0) {
                objective--;
            }

            // further test if decline is needed
            double sub = objective - lastObjective;
            if (sub > 0) {
                // A worsening move is undone with probability 1 - exp(-sub/temperature). With sub
                // 1 and temperature 2.5 that is about 0.33. Moves that do not worsen the score are
                // kept.
                double propability = 1 - Math.exp(-sub / temperature);
                if (random.nextDouble() < propability) {
                    // Flags are restored before the neighbor loops, so they find the same active
                    // neighbors as the forward step did and reverse exactly those count changes.
                    objective = lastObjective;
                    activeSet.setBoolean(old, true);
                    activeSet.setBoolean(newNode, false);
                    assignment[idx] = old;
                    conflictCounts[idx] = lastConflictCount;

                    succs = old.neighbors();
                    while (succs.ok()) {
                        Node adjacent = succs.node();
                        int ai = nodeIndex.getInt(adjacent);
                        if (ai != idx) {
                            if (activeSet.getBoolean(adjacent)) {
                                conflictCounts[ai]++;
                            }
                        }
                        succs.next();
                    }
                    succs = newNode.neighbors();
                    while (succs.ok()) {
                        Node adjacent = succs.node();
                        int ai = nodeIndex.getInt(adjacent);
                        if (ai != idx) {
                            if (activeSet.getBoolean(adjacent)) {
                                conflictCounts[ai]--;
                            }
                        }
                        succs.next();
                    }
                }
            }
            // Improvement is judged per move, so a round can return true even if later moves
            // raised the objective again.
            if (lastObjective > objective) {
                improved = true;
            }

            moves++;

            if (verifyIncremental && Math.abs(objective-evaluate(basics))>0.0001) {
                Log.debug(this,"Alert Incosistency -> Obj:"+objective+" evaluate: "+evaluate(basics));
            }
        }
        if (verifyFinal && Math.abs(objective-evaluate(basics))>0.0001) {
            Log.debug(this,"Alert Incosistency -> Obj:"+objective+" evaluate: "+evaluate(basics));
        }
        return improved;
    }

    /**
     * Recounts each label's conflicts from the active flags, which refreshes conflictCounts, and
     * logs each count and their sum.
     */
    private void reportConflicts(LabelPlacementBase[] bases) {
        Log.debug(this, "---------- Conflicts: ----------");

        int totalConflictEdges = 0;
        for (int i = 0; i < bases.length; i++) {
            conflictCounts[i] = 0;
            NodeCursor succs = assignment[i].neighbors();
            while (succs.ok()) {
                if (activeSet.getBoolean(succs.node())) {
                    conflictCounts[i]++;
                }
                succs.next();
            }
            totalConflictEdges += conflictCounts[i];
            Log.debug(this, "Label: " + bases[i] + " Conflict count: " + conflictCounts[i]);
        }
        Log.debug(this, "Total Overlaps: " + totalConflictEdges);
    }

    // debugging aid: shows the assigned candidates and waits for console input
    private void pauseAndShow(LabelPlacementBase[] basics) {
        try {
            for (int i = 0; i < basics.length; i++) {
                ((BendBase) labelMap.getObject(assignment[i])).show();
            }
            System.in.read();
        }
        catch (Exception e) {
        }
    }

    /**
     * Like pauseAndShow, but shows only the candidate chosen for label idx before waiting for
     * input.
     */
    private void pauseAndShowLabel(LabelPlacementBase[] basics, int idx) {
        try {
            ((BendBase) labelMap.getObject(assignment[idx])).show();
            System.in.read();
        }
        catch (Exception e) {
        }
    }


}
