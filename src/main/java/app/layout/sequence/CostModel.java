/*
 * Combines four cost models into one pairwise cost for neighbouring nodes of a layer, exposed as a
 * Router. init must run before costOf: it pushes the three configurable costs into the path and
 * sequence models and initializes all four. postProcess releases them afterwards in the same
 * order. costOf asks the sequence model first and falls back to the path model, then adds the loop
 * cost and uses the crossing cost as a floor.
 */
package app.layout.sequence;

import y.slotmap.Node;
import app.layout.LayoutGraphAdapter;

public class CostModel implements Router{

    private double baseCost = 30.0;
    private double rankCost = 15.0;
    private double loopCost = 20.0;

    private EdgeCostCalculator pathModel;
    private WeightCalculator sequenceModel;
    private LoopCost loopModel;
    private CrossingCost crossingModel;


    public CostModel() {
        pathModel = new EdgeCostCalculator();
        sequenceModel = new WeightCalculator();
        loopModel = new LoopCost();
        crossingModel = new CrossingCost();
    }

    /**
     * With the defaults the path model gets node penalty 20, crossing penalty 30 and bend penalty
     * 15, and the sequence weight is max(20, 15) = 20.
     */
    public void init(LayoutGraphAdapter aga, LayerGrid nl, LayoutDataProvider context) {
        pathModel.setNodePenalty(getLoopCost());
        pathModel.setCrossingPenalty(getBaseCost());
        pathModel.setBendPenalty(getRankCost());
        pathModel.initialize(aga, nl, context);
        sequenceModel.setWeight(Math.max(getLoopCost(), getRankCost()));
        sequenceModel.computeCosts(aga, nl, context);
        loopModel.init(aga, nl, context);
        crossingModel.init(aga, nl, context);
    }

    public void postProcess(LayoutGraphAdapter aga, LayerGrid nl, LayoutDataProvider context) {
        pathModel.finish(aga, nl, context);
        sequenceModel.clearCosts(aga, nl, context);
        loopModel.postProcess(aga, nl, context);
        crossingModel.postProcess(aga, nl, context);
    }

    public double costOf(LayoutGraphAdapter agl, Layer nl, LayoutDataProvider data, Node n, Node m) {
        // A sequence cost of Double.MAX_VALUE, or of zero or less, is not used; the path model's
        // cost replaces it.
        double cost = sequenceModel.getCost(agl, nl, data, n, m);
        if (cost == Double.MAX_VALUE) {
            cost = pathModel.calculateCost(agl, nl, data, n, m);
        } else if (cost <= 0) {
            cost = pathModel.calculateCost(agl, nl, data, n, m);
        }
        // The inner max ignores a negative loop cost, and the crossing cost acts as a lower bound.
        // Example: path cost 12, loop 5 and crossing 10 give max(17, 10) = 17.
        return Math.max(Math.max(cost, cost + loopModel.costOf(agl, nl, data, n, m)), crossingModel.costOf(agl, nl, data, n, m));
    }

    public double getBaseCost() {
        return baseCost;
    }

    public void setBaseCost(double baseCost) {
        this.baseCost = baseCost;
    }

    public double getRankCost() {
        return rankCost;
    }

    public void setRankCost(double rankCost) {
        this.rankCost = rankCost;
    }

    public double getLoopCost() {
        return loopCost;
    }

    public void setLoopCost(double loopCost) {
        this.loopCost = loopCost;
    }
}
