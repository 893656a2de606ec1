/*
 * Validates one graph edge and appends ValidationError entries to a list the caller supplies.
 * validate runs four checks in a fixed order: structure through EdgeChecker, source and target
 * validity, passing-type rules through ChildRuleChecker, then a self-loop check. validateByType
 * runs only the check named by a type string. Both always return true, so callers learn about
 * problems only from the errors and subProblems lists.
 */
package org.weldavex.client;

import java.util.ArrayList;

/**
 * Validation helper for graph elements.
 */
public class NodeChecker {

    private EdgeChecker structureChecker = new EdgeChecker();
    private ChildRuleChecker passingChecker = new ChildRuleChecker();

    /**
     * An edge with an empty type gets two "Can't get Type." errors, one from checkPassingType and
     * one from checkConnectedNode, because none of the checks stops the ones after it.
     */
    public boolean validate(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe,
        ArrayList errors, ArrayList subProblems) {

        checkStructure(view, view2, hm, gpe, errors);
        checkSourceTarget(view, view2, hm, gpe, errors);
        checkPassingType(view, view2, hm, gpe, errors, subProblems);
        checkConnectedNode(view, view2, hm, gpe, errors);

        return true;
    }

    /**
     * Types other than PASSING and Connected add nothing. PASSING runs only the grouping check,
     * not the checkPassing call that validate makes.
     */
    public boolean validateByType(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe, String type,
        ArrayList errors, ArrayList subProblems) {

        if("PASSING".equals(type)) {
            checkPassingNode(view, view2, hm, gpe, errors, subProblems);            
        }
        if("Connected".equals(type)) {
            checkConnectedNode(view, view2, hm, gpe, errors);            
        }

        return true;
    }

    private void checkStructure(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe,
        ArrayList errors) {

        structureChecker.check(view, view2, hm, gpe, errors);
    }

    private void checkSourceTarget(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe,
        ArrayList errors) {

        String type = GraphUtil.getType(view2, gpe);
        String name = GraphUtil.getDisplayName(view2, gpe);

        boolean invalidSource = false;
        y.slotmap.Node source = gpe.source();
        // Any non-zero result rejects the source node for this edge type; the true flag selects
        // the source-side message.
        if( 0 != GraphUtil.isValidSource(view2, type, source) ) {
            String message = GraphUtil.makeSourceTargetErrorMessage(true, view2, type, source);
            errors.add(new ErrorFrame.ValidationError(view, view2, hm, gpe, type, name, message));
            invalidSource = true;
        }

        int status = GraphUtil.isValidSourceTarget(
                        view2, type, source, gpe.target());

        // Of the non-zero statuses only -1 is reported, with the target-side message; any other
        // non-zero value adds no error.
        if( 0 != status ) {
            // invalid
            if( -1 == status ) {
                String message = GraphUtil.makeSourceTargetErrorMessage(false, view2, type, source);
                errors.add(new ErrorFrame.ValidationError(view, view2, hm, gpe, type, name, message));
            }
        }
    }

    private void checkPassingType(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe,
        ArrayList errors, ArrayList subProblems) {

        String type = GraphUtil.getType(view2, gpe);
        if(InohUtil.isEmpty(type)) {
            errors.add(new ErrorFrame.ValidationError(view, view2, hm, gpe, type,
                GraphUtil.getDisplayName(view2, gpe), "Can't get Type."));
            return;
        }

        // Both real and pseudo passing edges are handed to checkPassing with true as the last
        // argument.
        if("PASSING".equals(type) || "PseudoPASSING".equals(type)) {
            passingChecker.checkPassing(view, view2, hm, gpe, errors, subProblems, true);
        }
    }

    /**
     * Runs the grouping check without looking at the edge type first.
     */
    private void checkPassingNode(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe,
        ArrayList errors, ArrayList subProblems) {

        passingChecker.checkPassingGrouping(view, view2, hm, gpe, errors, subProblems);
    }

    /**
     * fullCheck chooses between checkPassing and checkPassingGrouping for PASSING and
     * PseudoPASSING edges; an empty type is reported instead.
     */
    private void checkPassingNodeOpt(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe,
        ArrayList errors, ArrayList subProblems, boolean fullCheck) {

        String type = GraphUtil.getType(view2, gpe);
        if(InohUtil.isEmpty(type)) {
            errors.add(new ErrorFrame.ValidationError(view, view2, hm, gpe, type,
                GraphUtil.getDisplayName(view2, gpe), "Can't get Type."));
            return;
        }

        if("PASSING".equals(type) || "PseudoPASSING".equals(type)) {
            if(fullCheck) {
                passingChecker.checkPassing(view, view2, hm, gpe, errors, subProblems, true);
            } else {
                passingChecker.checkPassingGrouping(view, view2, hm, gpe, errors, subProblems);
            }
        }
    }

    private void checkConnectedNode(EditorView view, graph.view.Graph2D view2, graph.view.hierarchy.HierarchyManager hm, y.slotmap.Edge gpe,
        ArrayList errors) {

        String type = GraphUtil.getType(view2, gpe);
        if(InohUtil.isEmpty(type)) {
            errors.add(new ErrorFrame.ValidationError(view, view2, hm, gpe, type,
                GraphUtil.getDisplayName(view2, gpe), "Can't get Type."));
            return;
        }

        y.slotmap.Node src = (y.slotmap.Node) view2.getSource(gpe);
        y.slotmap.Node dst = (y.slotmap.Node) view2.getTarget(gpe);
        // A self-loop, meaning the graph view reports the same node as source and target, is an
        // error unless the edge type is Connected.
        if(src == dst && !"Connected".equals(type)) {
            errors.add(new ErrorFrame.ValidationError(view, view2, hm, gpe, type,
                GraphUtil.getDisplayName(view2, gpe),
                "Type of source node must be different type of target node."));
        }
    }
}
