/*
 * Builds an "inoh" DOM document from a diagram's graph view and hierarchy manager, and adds a
 * "reduced" section first when a second view has root nodes. buildDocument collects the root nodes
 * and splits the other nodes through GraphUtil. It then writes the diagram node, the edge-bound
 * nodes, the remaining nodes and finally the edges. Each writer returns false on failure, and
 * buildDocument then returns null. writeAttributeGroups is the shared path for the diagram, nodes
 * and edges. The system and editing name sets are static and are filled from the Configurator by
 * the first instance only.
 */
package org.weldavex.client;

import org.weldavex.client.graph.BasicAttributeCopier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* ノードやエッジから<inoh>要素を生成する
*/
public class InohXmlExporter {
	/**
	 * initDOM is called in the constructor, before buildDocument asks this helper for a new
	 * document.
	 */
	private DOMOpsR domHelper;

	//Configuratorから取り込んだ属性名
	private static HashMap systemAttrs;
	/**
	 * Like systemAttrs, this is filled only while null, so the names read by the first instance
	 * are used by every later instance.
	 */
	private static HashMap editingAttrs;

	public InohXmlExporter() {
		domHelper = new DOMOpsR();

		// DOMインスタンスを生成
		domHelper.initDOM();

		Configurator conf = InohApp.getApp().getConfigurator();
		if(systemAttrs == null) {
			systemAttrs = new HashMap();
			String[] sysAttrArray = conf.getSystemAttrNames();
			fillMap(systemAttrs, sysAttrArray);
		}
		if(editingAttrs == null) {
			editingAttrs = new HashMap();
			String[] editAttrArray = conf.getEditingAttrNames();
			fillMap(editingAttrs, editAttrArray);
		}
	}

	/**
	 * Maps each name to itself, so writeAttributes can test membership with targetNames.get(key)
	 * != null.
	 */
	private void fillMap(HashMap aMap, String[] anArray) {
		for(int ii = 0; ii < anArray.length; ii++) {
			aMap.put(anArray[ii], anArray[ii]);
		}
	}

	/**
	* INOHXMLのDocumentインスタンスを生成する。
	*/
	public Document buildDocument(graph.view.Graph2D aGraphView, graph.view.hierarchy.HierarchyManager aManager, graph.view.Graph2D reduced, graph.view.hierarchy.HierarchyManager reducedManager) {
		//書き出し対象のノードリストを作成
		y.slotmap.NodeList2 rootNodes = new y.slotmap.NodeList2();
		// Root lists become the diagram's childNodePtr entries in writeNodes.
		y.slotmap.NodeList2 reducedRootNodes = new y.slotmap.NodeList2();
		GraphUtil.makeDiagramChildList(aGraphView,  aManager, rootNodes);
		GraphUtil.makeDiagramChildList(reduced,  reducedManager, reducedRootNodes);

		y.slotmap.NodeList2 nodeList = new y.slotmap.NodeList2();
		y.slotmap.NodeList2 edgeBoundList = new y.slotmap.NodeList2();
		y.slotmap.NodeList2 reducedNodeList = new y.slotmap.NodeList2();
		y.slotmap.NodeList2 reducedEdgeList = new y.slotmap.NodeList2();
		HashMap subNodesMap = new HashMap();
		HashMap reducedSubNodesMap = new HashMap();
		// subNodesMap maps a node to its list of child nodes; writeNodeList looks up each node
		// there.
		GraphUtil.splitNodes(aGraphView, aManager, nodeList, edgeBoundList, subNodesMap);
		GraphUtil.splitNodes(reduced, reducedManager, reducedNodeList, reducedEdgeList, reducedSubNodesMap);

		//XML文書作成
		Document doc = domHelper.newDocument();
		//ルート要素作成
		Element aElement = doc.createElement("inoh");
		aElement.setAttribute("FormatVersion", "11/01/05");
		doc.appendChild(aElement);

		//簡易モデル
		if(!reducedRootNodes.isEmpty()) {
			Element reducedElement = doc.createElement("reduced");
			aElement.appendChild(reducedElement);
			if(!writeNodes(reduced, reducedManager, doc, reducedElement, reducedRootNodes, true))
				return null;
			if(!writeNodeList(reduced, reducedManager, doc, reducedElement, reducedEdgeList, "node", reducedSubNodesMap, true))
				return null;
			if(!writeNodeList(reduced, reducedManager, doc, reducedElement, reducedNodeList, "node", reducedSubNodesMap, true))
				return null;
			if(!writeGraphEdges(reduced, reducedManager, doc, reducedElement, true))
				return null;
		}

		//詳細モデル
		if(!writeNodes(aGraphView, aManager, doc, aElement, rootNodes, false))
			return null;
		//ノード出力
		if(!writeNodeList(aGraphView, aManager, doc, aElement, edgeBoundList, "node", subNodesMap, false))
			return null;
		if(!writeNodeList(aGraphView, aManager, doc, aElement, nodeList, "node", subNodesMap, false))
			return null;
		//エッジ出力
		if(!writeGraphEdges(aGraphView, aManager, doc, aElement, false))
			return null;

		return doc;
	}

	/**
	 * aViewのIDを登録し、INOHID, secondaryINOHID, Commentをキーとして rView を走査する.
	 */
	private void registerIds(graph.view.Graph2D aView, graph.view.hierarchy.HierarchyManager aManager, graph.view.Graph2D rView, graph.view.hierarchy.HierarchyManager rManager) {
		HashMap inohidMap = new HashMap();
		HashMap srcIdsMap = new HashMap();
		HashMap attrMap = new HashMap();

		GraphUtil.registerID(aView, aManager, inohidMap, srcIdsMap, attrMap, new HashMap(), new HashMap());

		ArrayList keys = new ArrayList();
		keys.add("INOHID");
		keys.add("secondaryINOHID");
		keys.add("Comment");
		GraphUtil.traverse(rView, rManager, new BasicAttributeCopier(aView, aManager, attrMap, keys));
	}

	/**
	 * Generate nodeElement and gather children nodes under nodeElement
	 */
	private boolean writeNodes(graph.view.Graph2D aView, graph.view.hierarchy.HierarchyManager aManager, Document aDoc, Element anElement, y.slotmap.NodeList2 rootNodes, boolean isReduced) {
		// The Diagram instance is the key for the diagram's entries in the attribute stores.
		// registerDiagram runs when the Basic store has no entry, because writeAttributes returns
		// false without one.
		Diagram diagram = GraphVisitor.getInstance();
		AttributeStore basicStore = (AttributeStore)aView.getDataProvider("Basic");
		InohAttr attr = basicStore.getAttr(diagram);
		if(attr == null) {
			GraphUtil.registerDiagram(aView);
		}

		Element nElement = aDoc.createElement("node");
		anElement.appendChild(nElement);

		if(!writeAttributeGroups(aView, aManager, aDoc, diagram, nElement, true, isReduced))
			return false;
		// The diagram has no parent, so its hierarchy holds only childNodePtr entries, and none is
		// written when rootNodes is empty.
		if(!writeHierarchy(aView, aDoc, nElement, null, rootNodes)) {
			return false;
		}

		return true;
	}

	/**
	 * XMLを生成し、anElementに追加する
	 * @param aMap key:ノード, value:子ノードのリスト
	 */
	private boolean writeNodeList(graph.view.Graph2D aView, graph.view.hierarchy.HierarchyManager aManager, Document aDoc, Element anElement, y.slotmap.NodeList2 aList, String anType, HashMap aMap, boolean isReduced) {
		// The diagram's own ids, used as the parentNodePtr of top-level nodes.
		String LID = GraphUtil.getLID(aView, GraphVisitor.getInstance());
		String GID = GraphUtil.getGID(aView, GraphVisitor.getInstance());

		// real属性
		AttributeStore gStore = (AttributeStore)aView.getDataProvider("Graphics");

		y.slotmap.NodeCursor aCursor = aList.nodes();
		y.slotmap.Node aNode;
		while(aCursor.ok()) {
			Element nElement = aDoc.createElement(anType);
			anElement.appendChild(nElement);
			aNode = aCursor.node();

			// 現在の形状と位置をRealizerからINOH Graphics属性へコンバートし、rectangle属性値にセットする.
			GraphUtil.setupRectangleToInohAttr(aNode, aView.getRealizer(aNode), gStore);

			// withGraphics is the node's grouped state, so layout is written only for grouped
			// nodes.
			if(!writeAttributeGroups(aView, aManager, aDoc, aNode, nElement, aManager.isGrouped(aNode), isReduced))
				return false;

			y.slotmap.Node parent = aManager.getParentNode(aNode);
			// A node missing from aMap gets null children, so it receives at most a parentNodePtr.
			if(!writeHierarchy(aView, aDoc, nElement, parent, (y.slotmap.NodeList2)aMap.get(aNode))) {
				return false;
			}
			//親がnullであれば、ダイアグラムがparentだということ
			if(parent == null) {
				Element hierarchy = InohXmlParser.getHierarchy(nElement);
				if(hierarchy == null) {
					hierarchy = aDoc.createElement("hierarchy");
					nElement.appendChild(hierarchy);
				}
				Element parentPtr = aDoc.createElement("parentNodePtr");
				parentPtr.setAttribute("GID", GID);
				parentPtr.setAttribute("LID", LID);
				hierarchy.appendChild(parentPtr);
			}

			aCursor.next();
		}
		return true;
	}

	/**
	 * ダイアグラム上のエッジをXML化する.
	 */
	private boolean writeGraphEdges(graph.view.Graph2D aView, graph.view.hierarchy.HierarchyManager aManager, Document aDoc, Element anElement, boolean isReduced) {
		// The folders opened are recorded in this set so closeGroupNodes restores exactly those.
		// ret is returned only after that restore, so the restore also runs when writeEdges fails.
		HashSet folders = new HashSet();
		GraphUtil.openFolderNodes(aView, aManager, folders);
		boolean ret = writeEdges(aView, aManager, aDoc, anElement, isReduced);
		//Folderノードの復帰
		GraphUtil.closeGroupNodes(aView, aManager, folders);
		return ret;
	}

	/**
	 * ダイアグラム上のエッジをXML化する.
	 */
	private boolean writeEdges(graph.view.Graph2D aView, graph.view.hierarchy.HierarchyManager aManager, Document aDoc, Element anElement, boolean isReduced) {
		// Each edge gets an "edge" element with its attribute groups and then source and target
		// pointers by GID and LID. A failure partway leaves earlier edge elements in place, but
		// buildDocument discards the document.
		y.slotmap.EdgeCursor ec = aView.edges();
		y.slotmap.Node src, tgt;
		while(ec.ok()) {
			Element eElement = aDoc.createElement("edge");
			anElement.appendChild(eElement);

			y.slotmap.Edge ee = ec.edge();
			// withGraphics is true, so edges in the detailed model also get their layout.
			if(!writeAttributeGroups(aView, aManager, aDoc, ee, eElement, true, isReduced))
				return false;

			//端点ノードのGID, LID
			src = (y.slotmap.Node)aView.getSource(ee);
			tgt = (y.slotmap.Node)aView.getTarget(ee);
			String srcGID = GraphUtil.getGID(aView, src);
			String tgtGID = GraphUtil.getGID(aView, tgt);
			String srcLID = GraphUtil.getLID(aView, src);
			String tgtLID = GraphUtil.getLID(aView, tgt);

			Element sourceElement = aDoc.createElement("source");
			Element targetElement = aDoc.createElement("target");
			sourceElement.setAttribute("GID", srcGID);
			sourceElement.setAttribute("LID", srcLID);
			targetElement.setAttribute("GID", tgtGID);
			targetElement.setAttribute("LID", tgtLID);
			eElement.appendChild(sourceElement);
			eElement.appendChild(targetElement);

			ec.next();
		}
		return true;
	}

	/**
	 * XMLを生成し、anElementに追加する
	 */
	private boolean writeHierarchy(graph.view.Graph2D aView, Document aDoc, Element anElement, y.slotmap.Node aParent, y.slotmap.NodeList2 aChildren) {
		// Writes no empty hierarchy element when there is neither a parent nor any children.
		if(aParent == null && (aChildren == null || aChildren.size() == 0))
			return true;
		Element hElement = aDoc.createElement("hierarchy");
		AttributeStore basicStore = (AttributeStore)aView.getDataProvider("Basic");
		if(aParent != null) {
			Element parentElement = aDoc.createElement("parentNodePtr");
			// Parent ids come from the Basic store through safeString, while child ids come from
			// GraphUtil.getGID and getLID.
			String parentGID = InohUtil.safeString(basicStore.getValue(aParent, "GID"));
			String parentLID = InohUtil.safeString(basicStore.getValue(aParent, "LID"));
			parentElement.setAttribute("GID", parentGID);
			parentElement.setAttribute("LID", parentLID);
			hElement.appendChild(parentElement);
		}

		HashSet childEdges;
		y.slotmap.Edge childEdge;
		y.slotmap.EdgeCursor edges;
		if(aChildren != null && aChildren.size() > 0) {
			y.slotmap.Node childNode;
			// Deduplicates edges across children: an edge between children A and B is listed once,
			// under whichever child is reached first. Each edge touching a child is listed,
			// including edges to nodes outside the group.
			childEdges = new HashSet();
			for(y.slotmap.NodeCursor nc = aChildren.nodes(); nc.ok(); nc.next()) {
				childNode = nc.node();
				Element childElement = aDoc.createElement("childNodePtr");
				childElement.setAttribute("GID", GraphUtil.getGID(aView, childNode));
				childElement.setAttribute("LID", GraphUtil.getLID(aView, childNode));
				hElement.appendChild(childElement);

				edges = childNode.edges();
				while(edges.ok()) {
					childEdge = edges.edge();
					if(!childEdges.contains(childEdge)) {
						childEdges.add(childEdge);
						Element childEdgeElement = aDoc.createElement("childEdgePtr");
						childEdgeElement.setAttribute("GID", GraphUtil.getGID(aView, childEdge));
						childEdgeElement.setAttribute("LID", GraphUtil.getLID(aView, childEdge));
						hElement.appendChild(childEdgeElement);
					}
					edges.next();
				}
			}
		}
		anElement.appendChild(hElement);
		return true;
	}

	/**
	 * Always writes the System list and the graphics. Editing and Biological are written only when
	 * not reduced, and layout only when not reduced and withGraphics is true. A Biological list is
	 * added even when it ends up empty.
	 */
	private boolean writeAttributeGroups(graph.view.Graph2D aView, graph.view.hierarchy.HierarchyManager aManager, Document aDoc, Object obj, Element anElement, boolean withGraphics, boolean reduced) {
		AttributeStore basicStore = (AttributeStore)aView.getDataProvider("Basic");
		AttributeStore extendedStore = (AttributeStore)aView.getDataProvider("Extended");
		AttributeStore gStore = (AttributeStore)aView.getDataProvider("Graphics");
		AttributeStore layoutStore = (AttributeStore)aView.getDataProvider("Layout");

// Write System/Editing/Biological Attributes
		Element groupElement = aDoc.createElement("attributeGroup");
		anElement.appendChild(groupElement);

		// System属性のエクスポート. GID, LIDなどはattributeListではなく要素の属性として出力する。
		Element attrList = aDoc.createElement("attributeList");
		groupElement.appendChild(attrList);
		attrList.setAttribute("Name", "System");
		if(!writeAttributes(aView, aDoc, obj, anElement, attrList, basicStore, systemAttrs))
			return false;

		if(!reduced) {
			attrList = aDoc.createElement("attributeList");
			groupElement.appendChild(attrList);
			attrList.setAttribute("Name", "Editing");
			//Basic属性のないノード、エッジはエラーとする。
			if(basicStore.getAttr(obj) == null)
				return false;
			if(!writeAttributes(aView, aDoc, obj, anElement, attrList, basicStore, editingAttrs))
				return false;

			attrList = aDoc.createElement("attributeList");
			groupElement.appendChild(attrList);
			attrList.setAttribute("Name", "Biological");
			if(!writeMultiValueAttributes(aView, aDoc, obj, attrList, extendedStore))
				return false;
		}

//Write Graphics
		if(!writeGraphics(aView, aManager, aDoc, obj, anElement, gStore))
			return false;

//Write Layout
		if(!reduced && withGraphics) {
			if(!writeLayout(aView, aDoc, obj, anElement, layoutStore))
				return false;
		}

		return true;
	}

	/**
	 * An empty LID is replaced with a new one and put into myAttr before the loop, so the new
	 * value is emitted when LID is in targetNames. Only keys found in targetNames are written.
	 */
	private boolean writeAttributes(graph.view.Graph2D aView, Document aDoc, Object obj, Element anElement, Element attrList, AttributeStore anAttrStore, HashMap targetNames) {
		InohAttr myAttr = anAttrStore.getAttr(obj);
		if(myAttr == null)
			return false;

		//LIDが空の場合はLIDを振る
		String lid = myAttr.getValue("LID");
		if(InohUtil.isEmpty(lid)) {
			lid = GraphUtil.getNewLID();
			myAttr.put("LID", lid);
		}

		String key, value;
		for(Iterator ite = myAttr.entrySet().iterator(); ite.hasNext(); ) {
			Map.Entry anEntry = (Map.Entry)ite.next();
			key = (String)anEntry.getKey();
			if(targetNames.get(key) == null)
				continue;
			value = (String)anEntry.getValue();

			// These eight identity and type keys become XML attributes on the owning node, edge or
			// diagram element, and every other key becomes an attribute child of attrList.
			if("Type".equals(key) || "SubType".equals(key) ||
				"GID".equals(key) || "LID".equals(key) ||
				"MatID".equals(key) || "PreMatID".equals(key) ||
				"INOHID".equals(key) || "secondaryINOHID".equals(key)) {
				anElement.setAttribute(key, value);
			} else {
				writeAttribute(aDoc, attrList, key, value);
			}
		}
		return true;
	}

	/**
	 * Exports extended attribute values. Values of multi-value properties are split
	 * into separate attribute elements.
	 */
	private boolean writeMultiValueAttributes(graph.view.Graph2D aView, Document aDoc, Object obj, Element attrList, AttributeStore anAttrStore) {
		Configurator conf = InohApp.getApp().getConfigurator();
		InohAttr myAttr = anAttrStore.getAttr(obj);
		if(myAttr == null)//no extended attributes
			return true;

		String key, value;
		for(Iterator ite = myAttr.entrySet().iterator(); ite.hasNext(); ) {
			Map.Entry anEntry = (Map.Entry)ite.next();
			key = (String)anEntry.getKey();
			value = (String)anEntry.getValue();
			if(conf.isMultiValuePropName(key)) {
				AttrValue attrValue = null;
				if(conf.isSubAttrPropName(key)) {
					if("Evidence".equals(key)) {
						attrValue = new Evidence(value);
					} else if("SequenceFeature".equals(key)) {
						attrValue = new SequenceFeature(value);
					} else {
						continue;
					}
				} else {
					attrValue = new MultiValue(value);
				}

				// Each part returned by the subclass's getValues becomes its own attribute element
				// with the same Name. Sub-attribute properties also get sub-attribute children.
				String[] data = attrValue.getValues();
				if(data.length == 0)
					continue;
				String elem;
				Element sElement;
				for(int ii = 0; ii < data.length; ii++) {
					elem = data[ii];
					if(AttrValue.isBlank(value))
						continue;
					sElement = writeAttribute(aDoc, attrList, key, elem);
					if(conf.isSubAttrPropName(key))
						writeSubAttributes(aDoc, sElement, key, elem);
				}
			} else {
				// Single-valued properties with an empty value are left out.
				if(InohUtil.isEmpty(value))
					continue;
				writeAttribute(aDoc, attrList, key, value);
			}
		}
		return true;
	}

	private boolean writeGraphics(graph.view.Graph2D aView, graph.view.hierarchy.HierarchyManager aManager, Document aDoc, Object obj, Element anElement, AttributeStore anAttrStore) {
		InohAttr myAttr = anAttrStore.getAttr(obj);
		if(myAttr == null)  {
			// Only the Diagram may lack Graphics attributes; a node or edge without them makes the
			// export fail.
			return (obj instanceof Diagram);
		}

		Element gElement = aDoc.createElement("graphics");
		anElement.appendChild(gElement);

		String key, value;
		for(Iterator ite = myAttr.entrySet().iterator(); ite.hasNext(); ) {
			Map.Entry anEntry = (Map.Entry)ite.next();
			key = (String)anEntry.getKey();
			value = (String)anEntry.getValue();
			// Every stored graphics entry is copied as-is as an XML attribute of the graphics
			// element.
			gElement.setAttribute(key, value);
		}

		if(obj instanceof y.slotmap.Node) {
			// Nodes that have a subgraph are marked Close="true".
			if(aManager.hasSubgraph((y.slotmap.Node)obj))
				gElement.setAttribute("Close", "true");
		}

		//エッジならば曲点、端点を吐き出す
		if(obj instanceof y.slotmap.Edge) {
			graph.view.EdgeRealizer per = aView.getRealizer((y.slotmap.Edge)obj);
			if(per != null) {
				graph.view.BendCursor bc = per.bendCursor();
				// A bend element appears only when the edge has at least one bend, with one point
				// per bend in cursor order.
				if(bc.size() > 0) {
					Element bendElement = aDoc.createElement("bend");
					gElement.appendChild(bendElement);
					graph.view.Bend b;
					while(bc.ok()) {
						b = bc.bend();
						writeXYPoint(aDoc, bendElement, b.getX(), b.getY());
						bc.next();
					}
				}
				//端点
				writePointElement(aDoc, gElement, per.getSourcePoint(), "sourcePoint");
				writePointElement(aDoc, gElement, per.getTargetPoint(), "targetPoint");
			}
		}
		return true;
	}

	/**
	 * A point exactly at (0, 0) is left out: (0, 5) is written and (0, 0) is not.
	 */
	private void writePointElement(Document aDoc, Element anElement, app.path.Point2 pt, String tagName) {
		//座標が(0, 0)でない場合のみ出力する.
		if(pt.getXCoord() != 0.0 || pt.getYCoord() != 0.0) {
			Element ptElement = aDoc.createElement(tagName);
			anElement.appendChild(ptElement);
			writeXYPoint(aDoc, ptElement, pt.getXCoord(), pt.getYCoord());
		}
	}

	private void writeXYPoint(Document aDoc, Element pElement, double x, double y) {
		Element pointElement = aDoc.createElement("point");
		pElement.appendChild(pointElement);
		pointElement.setAttribute("XPoint", InohUtil.doubleToStr(x));
		pointElement.setAttribute("YPoint", InohUtil.doubleToStr(y));
	}

	/**
	 * No layout element is written when the store has no entry or an empty one; otherwise each
	 * entry becomes an attribute child.
	 */
	private boolean writeLayout(graph.view.Graph2D aView, Document aDoc, Object obj, Element anElement, AttributeStore anAttrStore) {
		InohAttr myAttr = anAttrStore.getAttr(obj);
		if(myAttr == null)
			return true;
		Iterator ite = myAttr.entrySet().iterator();
		if(!ite.hasNext()) {
			return true;
		}

		Element lElement = aDoc.createElement("layout");
		anElement.appendChild(lElement);

		String key, value;
		while(ite.hasNext()) {
			Map.Entry anEntry = (Map.Entry)ite.next();
			key = (String)anEntry.getKey();
			value = (String)anEntry.getValue();
			writeAttribute(aDoc, lElement, key, value);
		}
		return true;
	}

	private Element writeAttribute(Document aDoc, Element anElement, String key, String value) {
		Element attrElement = aDoc.createElement("attribute");
		anElement.appendChild(attrElement);
		attrElement.setAttribute("Name", key);
		attrElement.setAttribute("Value", value);
		return attrElement;
	}

	private void writeSubAttributes(Document aDoc, Element anElement, String attrName, String attrValue) {
		if(attrValue == null)
			return;
		Configurator conf = InohApp.getApp().getConfigurator();
		// Sub-attribute definitions come from the Configurator per attribute name. With none, no
		// sub-attribute elements are written.
		NodeList subAttrNodes = conf.getSubAttrAttrNodeList(attrName);
		if(subAttrNodes == null)
			return;
		int subAttrCount = subAttrNodes.getLength();
		// The value is split on ',' into at most subAttrCount parts, and the parts are paired with
		// the definitions by position. For example, definitions X and Y with "p,q" give X=p and
		// Y=q.
		String[] subAttrValues = InohUtil.splitEscapedMultiValue(attrValue, ',', subAttrCount);
		Element eactor = null;
		for(int ii = 0; ii < subAttrCount; ii++) {
			String name = ((Element)subAttrNodes.item(ii)).getAttribute("Name");
			eactor = aDoc.createElement("sub-attribute");
			anElement.appendChild(eactor);
			eactor.setAttribute("Name", name);
			eactor.setAttribute("Value", subAttrValues[ii]);
		}
	}
}
