/*
 * Offers a popup submenu of alternative types for the selected node and rebuilds each selected
 * node with the chosen type. A static map, built on the first construction by addMutualPairs and
 * addAllPairs, links each changeable type to a list of candidate types. isApplicable and
 * isChangeable consult that map, and popupMenuWillBecomeVisible uses it to fill the menu.
 * applyChange records an undo step, then for each selected node either reuses it or creates a
 * replacement when it crosses between compound and noncompound. It then copies geometry and
 * attributes onto the result, and moves the edges and removes the old node when the node was
 * replaced.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;

import org.weldavex.client.AttributeStore;
import org.weldavex.client.Configurator;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohAttr;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.PropertyListUtil;

import y.slotmap.NodeCursor;
import y.slotmap.Edge;
import y.slotmap.NodeList2;
import y.slotmap.Node;
import y.slotmap.EdgeCursor;
import graph.view.AbstractNodeView;
import graph.view.Label;
import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class ChangeNodeTypeAction extends TypeChangeAction {

	/**
	 * Pairs handed to addMutualPairs when typeMap is first built; each inner array has exactly two
	 * entries, and the trailing commas add none.
	 */
	private static String[][] compoundTypePairs = {
			{ "DNA", "DNACompound",  },
			{ "Event", "EventCompound",  },
	};

	/**
	 * Handed whole to addAllPairs when typeMap is first built.
	 */
	private static String[] proteinTypes = {
		"MolecularComplex", "MolecularComplexCompound",
		"Protein", "Protein_pink_modify", 
		"Protein_pink_phospho", "Protein_green",
		"Protein_green_modify", "Protein_green_phospho",
		"Protein_orange", "Protein_orange_modify",
		"Protein_orange_phospho", "Protein_purple",
		"Protein_purple_modify", "Protein_purple_phospho"
	};

	/**
	 * Shared by every instance and built only while still null; its values are ArrayLists of
	 * candidate types, and popupMenuWillBecomeVisible casts them to ArrayList.
	 */
	private static LinkedHashMap typeMap;

	public ChangeNodeTypeAction() {
		super("Change node type", null, true);
		putValue(SHORT_DESCRIPTION, "Change node type");
		mnemonicKey = new Integer(KeyEvent.VK_N);
		putValue(ACTION_COMMAND_KEY, "ObjectChangeNodeType");
		setEnabled(false);

		// Later instances reuse the map that is already built.
		if (typeMap == null) {
			typeMap = new LinkedHashMap();
			addMutualPairs(compoundTypePairs, typeMap);
			addAllPairs(proteinTypes, typeMap);
		}
	}

	/**
	 * A type is changeable only when typeMap holds a non-null entry for it; null input returns
	 * false before the lookup.
	 */
	public boolean isChangeable(String nodeType) {
		if (nodeType == null) {
			return false;
		}
		return (typeMap.get(nodeType) != null);
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		super.popupMenuWillBecomeVisible(e);
		// When getSelectedTypes gives null, the menu stays as the superclass set it up.
		String[] types = getSelectedTypes(true);
		if (types == null) {
			return;
		}
		String nodeType = types[0];
		String subType = types[1];
		ArrayList modiList;
		// A non-empty subtype is used as the lookup key, e.g. a Protein node with subtype
		// Protein_green is looked up under Protein_green.
		if (InohUtil.isEmpty(subType)) {
			modiList = (ArrayList) typeMap.get(nodeType);
		} else {
			modiList = (ArrayList) typeMap.get(subType);
		}
		// No entry or an empty list means there are no alternatives, so no items are added.
		if (modiList == null || modiList.size() == 0) {
			return;
		}
		final boolean SUB_TYPE = true;
		// The candidates pass through excludeTypes with both current type names before they become
		// menu items, flagged as subtype entries.
		populateTypeMenu((JPopupMenu) e.getSource(), excludeTypes(nodeType,
				subType, modiList), SUB_TYPE);
	}

	public boolean isApplicable() {
		if (!super.isApplicable()) {
			return false;
		}
		// Only the main type decides applicability, even though the popup may look up the subtype.
		String[] types = getSelectedTypes(true);
		if (types == null) {
			return false;
		}
		String nodeType = types[0];
		return isChangeable(nodeType);
	}

	protected boolean applyChange(InohFrame frame, EditorView view,
			HierarchyManager hierarchy, Graph2D graph,
			LinkedHashSet selectedNodes, String nodeType, String subType, 
			String oldType, String newType) {

		Configurator config = InohApp.getApp().getConfigurator();

		ArrayList nodeList = new ArrayList();
		nodeList.addAll(selectedNodes);
		// The undo snapshot is taken on a copy of the selection before any node is altered or
		// replaced, so one undo covers the whole batch.
		frame.getPropertyFrame().recordUndo(graph,
				nodeList);
		boolean oldTypeCompound = config.isCompoundNode(nodeType);
		// Compoundness of the target comes from oldType, the same value later written with
		// setType, so oldType is the type being applied, newType becomes the subtype and nodeType
		// is the current type.
		boolean newTypeCompound = config.isCompoundNode(oldType);
		
		for (Iterator it = selectedNodes.iterator(); it.hasNext();) {
			Node oldNode = (Node) it.next();
			// The parent is read before any change so that a replacement node can be placed back
			// under it.
			Node nextNode = hierarchy.getParentNode(oldNode);
			boolean reParent = false;
			Node realizerSource = oldNode;
			Node newNode;

			// copy node realization (core part)
			AbstractNodeView nodeView = graph.getRealizer(oldNode);
			double centerX = nodeView.getCenterX();
			double centerY = nodeView.getCenterY();
			double width = nodeView.getWidth();
			double height = nodeView.getHeight();
			// Attributes are cloned before the realizer is built and written back to oldNode once
			// it exists, so the old node keeps its values from before realizer creation.
			InohAttr[] clonedValues = GraphUtil.getClonedInohAttrs(graph, oldNode);

			AbstractNodeView newStyle = null;
			if (newTypeCompound) {
				if (oldTypeCompound) {
					// compound : compound
					newNode = oldNode;
				} else {
					// noncompound : compound
					newNode = hierarchy.duplicateNodeIn(graph);
					reParent = true;
					// A node that becomes a group is grown to at least 64 by 64, e.g. a 40 by 80
					// node becomes 64 by 80.
					if (width < 64) {
						width = 64;
					}
					if (height < 64) {
						height = 64;
					}
				}

				// The realizer is created without being attached; setRealizer attaches it near the
				// end, after geometry, labels and attributes are set.
				newStyle = GraphUtil.createGroupNodeRealizerNoSetRealizer(graph, hierarchy,
						newNode, oldType, 0.0, 0.0, 0.0, 0.0);
			} else {
				if (oldTypeCompound) {
					// compound : noncompound
					NodeCursor children = hierarchy.getChildNodes(oldNode);
					// The compound node's children go through groupNodesByParent before a new
					// plain node is created to replace the group.
					NodeList2 nodeList2 = new NodeList2(children);
					hierarchy.groupNodesByParent(nodeList2);
					newNode = graph.createNode();
					reParent = true;
					// A plain replacement gets a fixed 32 by 32 size whatever the group's former
					// size.
					width = 32;
					height = 32;
				} else {
					// noncompound : noncompound
					newNode = oldNode;
				}
				newStyle = GraphUtil.createNodeRealizerNoSetRealizer(graph, newNode, oldType, newType,
					0.0, 0.0, 0.0, 0.0);
			}
			GraphUtil.setInohAttrs(graph, oldNode, clonedValues);

			// A null realizer stops the whole batch with false, and nodes earlier in the selection
			// keep their changes.
			if (newStyle == null) {
				InohUtil.errorMessage("Can't setup node realizer.");
				return false;
			}
			// Attributes are copied from realizerSource, which stays oldNode in every branch.
			GraphUtil.cloneInohAttr(graph, newNode, graph,
					realizerSource);
			// restore the node geometry
			newStyle.setCenterX(centerX);
			newStyle.setCenterY(centerY);
			newStyle.setWidth(width);
			newStyle.setHeight(height);
			// The restored geometry is also stored in the node's attributes, and then the type,
			// subtype and label text are refreshed.
			GraphUtil.setupRectangleToInohAttr(graph, newNode, newStyle);

			GraphUtil.setType(graph, newNode, oldType);
			GraphUtil.setSubType(graph, newNode, newType);
			Label label = newStyle.getFirstLabel();
			GraphUtil.lineBreakLabel(graph, newNode, label, newStyle,
				GraphUtil.getDisplayName(graph, newNode));
			// 描画方法を設定
			GraphUtil.setDefaultLayoutOption(graph, newNode,
					newTypeCompound);
			// 物理プロパティ値を複写
			PropertyListUtil.copyValues(graph, newNode,
					PropertyListUtil.getPropList(graph, newNode, config));
			// The arguments are nodeType as the previous type and oldType as the applied one, so
			// evidence is trimmed only when the type loses SequenceFeature.
			removeSequenceFeatureEvidence(graph, nodeType, oldType,
				newNode, config);

			ArrayList lostList = new ArrayList();
			// collectLostAttrs runs both ways: current-to-applied gives the attributes to remove,
			// and applied-to-current gives the ones to add.
			if (collectLostAttrs(nodeType, oldType, lostList) && lostList.size() > 0) {
				removeAttrs(graph, newNode, lostList);
			}
			ArrayList gainedList = new ArrayList();
			if (collectLostAttrs(oldType, nodeType, gainedList) && gainedList.size() > 0) {
				addAttrs(graph, newNode, gainedList);
			}
			graph.setRealizer(newNode, newStyle);

			// Only replaced nodes need re-parenting, and a node with no parent stays at the top
			// level.
			if (reParent && nextNode != null) {
				NodeList2 newNodeList = new NodeList2(newNode);
				hierarchy.placeNodesUnder(newNodeList, nextNode);
			}

			// Edges are moved onto the replacement before oldNode is removed.
			if (reParent && oldNode != null) {
				replaceEdgeEndpoints(graph, oldNode, newNode);
			}
			if (reParent && oldNode != null) {
				graph.removeNode(oldNode);
			}
		}

		return true;
	}

	/**
	 * Strips SequenceFeature entries from the node's Evidence value only when the old type has
	 * that attribute and the new one lacks it. Each match runs from SequenceFeature to the next
	 * semicolon or the end, e.g. "SequenceFeature:x;Other" becomes "Other". Nothing happens
	 * without an Extended store or a record for the node.
	 */
	private void removeSequenceFeatureEvidence(Graph2D graph,
			String oldType, String newType, Node newNode,
			Configurator config) {
		final boolean old = config.isAttr(oldType,
				"SequenceFeature");
		final boolean now = config.isAttr(newType,
				"SequenceFeature");
		if (!old || now) {
			return;
		}
		AttributeStore inoh2Store = (AttributeStore) graph
				.getDataProvider("Extended");
		if (inoh2Store == null) {
			return;
		}
		InohAttr inohAttr = inoh2Store.getAttr(newNode);
		if (inohAttr == null) {
			return;
		}
		String evid = inohAttr.getValue("Evidence");
		String evid1 = evid.replaceAll("SequenceFeature.*?(;|$)", "");
		inohAttr.setValue("Evidence", evid1);
	}

	/**
	 * Recreates each edge of oldNode with newNode at whichever ends touched oldNode, so a
	 * self-loop gets both ends, by cloning the edge and then removing the original.
	 */
	private void replaceEdgeEndpoints(Graph2D graph, Node oldNode, Node newNode) {
		EdgeCursor edges = oldNode.edges();
		if (edges.size() == 0) {
			return;
		}
		while (edges.ok()) {
			Edge oldEdge = edges.edge();
			Node oldFrom = oldEdge.source();
			Node oldTo = oldEdge.target();
			Node newFrom = oldEdge.source();
			Node newTo = oldEdge.target();
			if (oldFrom == oldNode) {
				newFrom = newNode;
			}
			if (oldTo == oldNode) {
				newTo = newNode;
			}
			GraphUtil.cloneEdge(graph, graph,
					oldEdge, newFrom, newTo);
			graph.removeEdge(oldEdge);
			edges.next();
		}
	}
}
