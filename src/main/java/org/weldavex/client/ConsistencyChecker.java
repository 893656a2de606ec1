/*
 * Rebuilds parent–child grouping in a hierarchy manager from ID maps. For each top-level ID it
 * looks up the parent node, resolves each child ID to a node, and places those children under the
 * parent. All five inputs come in through the constructor. build reads the maps from the two
 * builders and hands them to buildChildren. Processing stops after an error message and returns
 * false at the first missing parent or child. An invalid child type only produces a message, and
 * the children are still placed.
 */
package org.weldavex.client;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsistencyChecker {

  protected graph.view.Graph2D graphView;
  protected HierarchyBuilder nodeModel;
  protected ObjectBuilder graphModel;
  protected graph.view.hierarchy.HierarchyManager hierarchyModel;
  protected HashMap childrenByParent;

  public ConsistencyChecker(graph.view.Graph2D graphView, HierarchyBuilder nodeModel,
                            ObjectBuilder graphModel, graph.view.hierarchy.HierarchyManager hierarchyModel,
                            HashMap childrenByParent) {
    this.graphView = graphView;
    this.nodeModel = nodeModel;
    this.graphModel = graphModel;
    this.hierarchyModel = hierarchyModel;
    this.childrenByParent = childrenByParent;
  }

  protected boolean build() {
    HashMap nodesByID = this.nodeModel.getObjectMap();
    ArrayList root = this.nodeModel.getIds();
    HashMap graphMap = this.graphModel.getObjectMap();
    boolean result = buildChildren(this.hierarchyModel, this.childrenByParent,
                                   nodesByID, root, graphMap);
    return result;
  }

  /**
   * Child IDs are looked up first in parentNodeToChildID, which build fills from the graph
   * builder's map, and only then in nodesByID. Parents with no entry in childrenByParent are
   * skipped unchanged. Placements already made for earlier IDs stay in place when a later ID
   * fails.
   */
  protected boolean buildChildren(graph.view.hierarchy.HierarchyManager model,
                                  HashMap childrenByParent, HashMap nodesByID,
                                  ArrayList root, HashMap parentNodeToChildID) {
    int size = root.size();
    for (int i = 0; i < size; i++) {
      String key = (String) root.get(i);
      y.slotmap.Node parent = (y.slotmap.Node) nodesByID.get(key);
      if (parent == null) {
        InohUtil.errorMessage("Parent node is missing. ID = " + key);
        return false;
      }
      ArrayList children = (ArrayList) childrenByParent.get(key);
      y.slotmap.Node[] childNodes = null;
      if (children != null) {
        int count = children.size();
        childNodes = new y.slotmap.Node[count];
        for (int j = 0; j < count; j++) {
          String childID = (String) children.get(j);
          y.slotmap.Node child = (y.slotmap.Node) parentNodeToChildID.get(childID);
          if (child == null) {
            child = (y.slotmap.Node) nodesByID.get(childID);
            if (child == null) {
              InohUtil.errorMessage("Child node is missing. ID = " + childID);
              return false;
            }
          }
          childNodes[j] = child;
        }
        y.slotmap.NodeList2 childList = new y.slotmap.NodeList2(childNodes);

        // Check if children is valid.
        String type = GraphUtil.getType(this.graphView, parent);
        if (!GraphUtil.isValidChildren(this.graphView, type, childList)) {
          InohUtil.errorMessage("There is(are) invalid object(s) as child of '" +
                                type + "'");
        }

        if (childList != null) {
          model.placeNodesUnder(childList, parent);
        }
      }
    }
    return true;
  }

}
