/*
 * Finds the given nodes, edges or diagrams in the main frame's editor and brings them into view.
 * It first activates the document of the source view, then looks up each object by the FID read
 * from the source graph, collapses ancestors that have subgraphs, and sets or clears selection. At
 * the end it either zooms to the selection or scrolls to it. The int it returns is one of the
 * result codes, and getMessage turns the non-zero ones into user text.
 */
package org.weldavex.client;

import com.jidesoft.document.DocumentPane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.weldavex.client.graph.LabelFinder;
import org.weldavex.client.graph.NodeFinder;
import org.weldavex.client.graph.NodeFinder2;

public class ObjectSelector {
	public static final int RESULT_DIAGRAM = 1;
	public static final int RESULT_NODE_OR_EDGE = 0;
	public static final int RESULT_NOT_FOUND = -1;
	public static final int RESULT_DOCUMENT_CLOSED = -2;
	private static final String DOC_CLOSED_MESSAGE = "The document which contains the object may have been closed.";
	private static final String NOT_FOUND_MESSAGE = "The object does not exist. It may have been deleted.\nOr if it is a compound node and you went to inner graph, it is what you are seeing in the current tab window.";
	private static final String DIAGRAM_MESSAGE = "The object is diagram. It is what you are seeing in the current tab window.";
	/**
	 * Codes and messages are paired by index, and the static block copies them into messageByCode.
	 * A new code needs an entry at the same index in both arrays.
	 */
	private static final int[] RESULT_CODES = {
		RESULT_DOCUMENT_CLOSED, RESULT_NOT_FOUND, RESULT_DIAGRAM
	};
	private static final String[] RESULT_MESSAGES = {
		DOC_CLOSED_MESSAGE, NOT_FOUND_MESSAGE, DIAGRAM_MESSAGE
	};
	private static HashMap messageByCode = new HashMap();
	static {
		for(int i = 0; i < RESULT_CODES.length; ++i) {
			messageByCode.put(new Integer(RESULT_CODES[i]), RESULT_MESSAGES[i]);
		}
	}

	/**
	 * Gives null for RESULT_NODE_OR_EDGE and any unlisted code.
	 */
	public String getMessage(int code) {
		return (String) messageByCode.get(new Integer(code));
	}

	/**
	 * Activation comes first, since frame.getView is read afterwards and the search runs there.
	 * The first object not found returns RESULT_NOT_FOUND at once. Selections already made are
	 * kept, with no view update or scroll. If any object found is a Diagram, the result is
	 * RESULT_DIAGRAM. An empty list returns RESULT_NODE_OR_EDGE and still updates and scrolls the
	 * view.
	 */
	public int selectObjects(EditorView view, graph.view.Graph2D graphView, ArrayList objects, boolean isSelected, boolean zoomIn) {
		if(!activateDocument(view)) {
			return RESULT_DOCUMENT_CLOSED;
		}
		InohFrame frame = InohApp.getApp().getMainFrame();
		graph.view.Graph2D mainView = frame.getGraph2D();
		EditorView editorView = frame.getView();
		int result = RESULT_NODE_OR_EDGE;
		Iterator iterator = objects.iterator();
		while(iterator.hasNext()) {
			Object object = iterator.next();
			String fid = GraphUtil.getFID(graphView, object);
			Object finder = findObject(editorView, object, fid);
			Object targetObject = null;
			graph.view.Graph2D targetView = null;
			graph.view.hierarchy.HierarchyManager targetHierarchy = null;
			// The finder's class decides which getters are read. An object that is not a node,
			// edge or Diagram gets a null finder and counts as not found.
			if(finder instanceof NodeFinder2) {
				NodeFinder2 finder2 = (NodeFinder2) finder;
				targetObject = finder2.getFoundNode();
				targetView = finder2.getFoundGraph();
				targetHierarchy = finder2.getFoundHierarchy();
			}
			else if(finder instanceof NodeFinder) {
				NodeFinder finder2 = (NodeFinder) finder;
				targetObject = finder2.getFoundEdge();
				targetView = finder2.getFoundView();
				targetHierarchy = finder2.getFoundHierarchy();
			}
			else if(finder instanceof LabelFinder) {
				LabelFinder finder2 = (LabelFinder) finder;
				targetObject = finder2.getMatchedLabel();
				targetView = finder2.getMatchedGraph();
				targetHierarchy = finder2.getMatchedHierarchy();
			}
			if(targetObject != null) {
				// Ancestors are collapsed in the main graph using the hierarchy where the target
				// was found.
				collapseAncestors(mainView, targetHierarchy, targetObject);
				if(targetObject instanceof y.slotmap.Node) {
					targetView.setSelected((y.slotmap.Node) targetObject, isSelected);
				}
				else if(targetObject instanceof y.slotmap.Edge) {
					targetView.setSelected((y.slotmap.Edge) targetObject, isSelected);
				}
				else if(targetObject instanceof Diagram) {
					result = RESULT_DIAGRAM;
					if(isSelected) {
						PropertyFrame propertyFrame = frame.getPropertyFrame();
						if(propertyFrame != null) {
							propertyFrame.selectObject(targetView, (Diagram) targetObject);
						}
					}
				}
			}
			else {
				return RESULT_NOT_FOUND;
			}
		}
		editorView.getGraphView().updateViews();
		if(zoomIn) {
			frame.zoomSelected();
		}
		else {
			scrollToSelection(editorView);
		}
		return result;
	}

	/**
	 * The document is matched by its title; if no document with that title is open, nothing
	 * changes.
	 */
	private boolean activateDocument(EditorView view) {
		InohFrame frame = InohApp.getApp().getMainFrame();
		String docName = view.getDocumentComponent().getTitle();
		DocumentPane docPane = frame.getDocumentPane();
		if(docPane.indexOfDocument(docName) == -1) {
			return false;
		}
		docPane.setActiveDocument(docName);
		return true;
	}

	private Object findObject(EditorView view, Object object, String fid) {
		if(object instanceof y.slotmap.Node) {
			return GraphUtil.findNodeEx(view.getGraphView(), view.getHierarchyManager(), fid, true);
		}
		else if(object instanceof y.slotmap.Edge) {
			return GraphUtil.findEdgeEx(view.getGraphView(), view.getHierarchyManager(), fid, true);
		}
		else if(object instanceof Diagram) {
			return GraphUtil.findDiagramEx(view.getGraphView(), view.getHierarchyManager(), fid, true);
		}
		return null;
	}

	private void collapseAncestors(graph.view.Graph2D graphView, graph.view.hierarchy.HierarchyManager hierarchyManager, Object object) {
		if(object instanceof y.slotmap.Node) {
			collapseNodeAncestors(graphView, hierarchyManager, (y.slotmap.Node) object);
		}
		else if(object instanceof y.slotmap.Edge) {
			// For an edge, the ancestors of both end nodes are collapsed.
			y.slotmap.Edge edge = (y.slotmap.Edge) object;
			collapseNodeAncestors(graphView, hierarchyManager, edge.source());
			collapseNodeAncestors(graphView, hierarchyManager, edge.target());
		}
	}

	private void collapseNodeAncestors(graph.view.Graph2D graphView, graph.view.hierarchy.HierarchyManager hierarchyManager, y.slotmap.Node node) {
		ArrayList ancestors = new ArrayList();
		GraphUtil.getAncestorNodes(graphView, hierarchyManager, node, null, ancestors);
		Iterator i = ancestors.iterator();
		while(i.hasNext()) {
			y.slotmap.Node ancestor = (y.slotmap.Node) i.next();
			if(hierarchyManager.hasSubgraph(ancestor)) {
				hierarchyManager.collapseNode(ancestor);
			}
		}
	}

	/**
	 * Recenters only if the bounding box is not fully inside the visible area, keeping the zoom.
	 * Example: box (100, 100, 50, 40) in visible area (0, 0, 120, 300) sticks out on the right,
	 * since 150 is greater than 120, so it recenters on (125, 120). A null box changes nothing.
	 */
	private void scrollToSelection(EditorView view) {
		graph.view.Graph2DView canvas = view.getCurrentNode();
		Rectangle2D bounds = GraphUtil.calcBoundingBox(view.getGraphView());
		if(bounds != null) {
			//ensure selected target set is visible.
			Rectangle area = canvas.getVisibleRect();
			if(bounds.getX() < area.getX() || bounds.getY() < area.getY() || bounds.getX()+bounds.getWidth() > area.getX()+area.getWidth() || bounds.getY()+bounds.getHeight() > area.getY()+area.getHeight()) {
				Point newCenter = new Point();
				newCenter.setLocation(bounds.getX()+bounds.getWidth()/2, bounds.getY()+bounds.getHeight()/2);
				canvas.zoomTo(canvas.getZoom(), newCenter, false);
			}
			canvas.updateView();
		}
	}
}
