/*
 * Captures one graph element's attributes and structure so that two captures can be tested for
 * sameness. populate classifies the object as diagram, node or edge and copies the "Basic" and
 * "Extended" attribute maps from the graph's data providers. It trims those copies, then records
 * data that depends on the kind: member ids for a diagram, child ids from memberChildMap for a
 * node, or source and target ids for an edge. sameAs compares the kind, both attribute copies, and
 * only the structure block that matches the kind. The inner data classes build equals from the
 * outer objectsEqual helper, which is why they are non-static.
 */
package org.weldavex.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AttrSnapshot {
    /**
     * Set by populate from the result of clone() rather than the store's own object. Stays null
     * when the store is missing or has no attribute for the object.
     */
    public InohAttr basicAttr;
    public InohAttr extendedAttr;

    /**
     * Anything that is neither a Diagram nor a Node is classed as EDGE. If it is not an Edge
     * either, no structure block is filled and edgeData stays null.
     */
    public ElementKind kind;

    /**
     * populate fills only the block that matches kind; the other two stay null.
     */
    public GroupData groupData;
    public NodeData nodeData;
    public EdgeData edgeData;

    public AttrSnapshot() {
    }

    /**
     * Call once on a fresh snapshot. nodeList is read only for diagrams, and a null nodeList is
     * tolerated. memberChildMap is read only for nodes and must then be non-null.
     */
    public void populate(graph.view.Graph2D graphView, graph.view.hierarchy.HierarchyManager hmgr,
                         Object object, y.slotmap.NodeList2 nodeList, HashMap memberChildMap, String date) {
        if (object instanceof Diagram) {
            kind = ElementKind.DIAGRAM;
        } else if (object instanceof y.slotmap.Node) {
            kind = ElementKind.NODE;
        } else {
            kind = ElementKind.EDGE;
        }

        AttributeStore attrStore = (AttributeStore) graphView
                .getDataProvider("Basic");
        if (attrStore != null) {
            InohAttr attr = attrStore.getAttr(object);
            basicAttr = cloneAttr(attr);
            // Date is filled in before the editing attributes are removed, and the removal skips
            // Date, so the supplied date survives. For example, editing names {A, Date} remove
            // only A.
            setDateIfEmpty(basicAttr, date);
            removeNonDateEditingAttrs(basicAttr);
        }

        attrStore = (AttributeStore) graphView
                .getDataProvider("Extended");
        if (attrStore != null) {
            InohAttr attr = attrStore.getAttr(object);
            extendedAttr = cloneAttr(attr);
            removeEmptyAttrs(extendedAttr);
        }

        if (object instanceof Diagram) {
            fillGroupData(graphView, hmgr, (Diagram) object, nodeList);
        } else if (object instanceof y.slotmap.Node) {
            fillNodeData(graphView, hmgr, (y.slotmap.Node) object, memberChildMap);
        } else if (object instanceof y.slotmap.Edge) {
            fillEdgeData(graphView, hmgr, (y.slotmap.Edge) object);
        }
    }

    private InohAttr cloneAttr(InohAttr attr) {
        if (attr == null) return null;

        return attr.clone();
    }

    private void setDate(InohAttr attr, String date) {
        if (attr == null) return;

        attr.setValue("Date", date);
    }

    /**
     * An existing Date is kept; only a value that InohUtil.isEmpty reports as empty is replaced.
     */
    private void setDateIfEmpty(InohAttr attr, String date) {
        if (attr == null) return;

        String d = attr.getValue("Date");
        if (InohUtil.isEmpty(d)) {
            setDate(attr, date);
        }
    }

    /**
     * Removes every configured editing attribute except Date from basicAttr, so those fields play
     * no part in sameAs.
     */
    private void removeNonDateEditingAttrs(InohAttr attr) {
        if (attr == null) return;

        String[] editingAttrNames = InohApp.getApp().getConfigurator()
                .getEditingAttrNames();
        for (int i = 0; i < editingAttrNames.length; i++) {
            String name = editingAttrNames[i];
            if (!"Date".equals(name)) {
                basicAttr.remove(name);
            }
        }
    }

    /**
     * Keys are collected first and removed after the loop, because removing entries while
     * iterating the entry set could invalidate the iterator.
     */
    private void removeEmptyAttrs(InohAttr attr) {
        if (attr == null) return;

        Configurator config = InohApp.getApp().getConfigurator();
        ArrayList keysToRemove = new ArrayList();
        for (Iterator iter = attr.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String name = (String) entry.getKey();
            String s = (String) entry.getValue();

            boolean allEmpty = false;
            // A multi-value property counts as empty only when every parsed value is blank. For
            // example, values [" ", ""] are all blank and the key is removed, while ["", "x"]
            // keeps it.
            if (config.isMultiValuePropName(name)) {
                AttrValue av = null;
                if (config.isSubAttrPropName(name)) {
                    if ("Evidence".equals(name)) {
                        av = new Evidence(s);
                    } else if ("SequenceFeature".equals(name)) {
                        av = new SequenceFeature(s);
                    } else {
                        continue; // unknown attribute; just ignore
                    }
                } else {
                    av = new MultiValue(s);
                }
                String[] values = av.getValues();
                allEmpty = true;
                for (int i = 0; i < values.length; i++) {
                    String v = values[i];
                    if (!AttrValue.isBlank(v)) {
                        allEmpty = false;
                        break;
                    }
                }
                if (allEmpty) {
                    keysToRemove.add(name);
                }
            } else {
                // A single-valued property is removed when its string is empty by
                // InohUtil.isEmpty.
                if (InohUtil.isEmpty(s)) {
                    keysToRemove.add(name);
                }
            }
        }

        for (Iterator iter = keysToRemove.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            attr.remove(key);
        }
    }

    private void fillGroupData(graph.view.Graph2D graphView, graph.view.hierarchy.HierarchyManager hmgr,
                               Diagram group, y.slotmap.NodeList2 nodeList) {
        // The diagram's member ids come only from the supplied nodeList.
        groupData = new GroupData();
        IdSet member_ids = collectIds(graphView, nodeList);
        groupData.ids = member_ids;
    }

    private void fillNodeData(graph.view.Graph2D graphView, graph.view.hierarchy.HierarchyManager hmgr,
                              y.slotmap.Node node, HashMap memberChildMap) {
        nodeData = new NodeData();
        // A node absent from memberChildMap yields null, which collectIds turns into an IdSet
        // whose ids field is null.
        y.slotmap.NodeList2 child_node_list = (y.slotmap.NodeList2) memberChildMap.get(node);
        IdSet child_ids = collectIds(graphView, child_node_list);
        nodeData.ids = child_ids;
    }

    private void fillEdgeData(graph.view.Graph2D graphView, graph.view.hierarchy.HierarchyManager hmgr,
                              y.slotmap.Edge edge) {
        edgeData = new EdgeData();

        // Endpoints are stored as id strings, so the comparison depends only on those ids and not
        // on the node objects.
        edgeData.source = new String(GraphUtil.getLID(graphView, (y.slotmap.Node) graphView.getSource(edge)));
        edgeData.target = new String(GraphUtil.getLID(graphView, (y.slotmap.Node) graphView.getTarget(edge)));
    }

    /**
     * A null or empty list returns an IdSet with ids left null, so the two cases compare equal.
     * Otherwise ids holds the cursor's ids in visiting order, and duplicates collapse.
     * LinkedHashSet equality ignores order.
     */
    private IdSet collectIds(graph.view.Graph2D graphView, y.slotmap.NodeList2 nodeList) {
        IdSet idSet = new IdSet();

        if (nodeList == null || nodeList.size() <= 0) return idSet;

        Set idSet2 = new HashSet();
        Set idSet3 = new LinkedHashSet();
        idSet.ids = (LinkedHashSet) idSet3;

        y.slotmap.NodeCursor nc = nodeList.nodes();
        while (nc.ok()) {
            y.slotmap.Node node = nc.node();

            String id = GraphUtil.getLID(graphView, node);
            idSet3.add(new String(id));

            nc.next();
        }

        return idSet;
    }

    /**
     * kind is checked first, so the structure comparison can branch on other.kind alone. For
     * example, two NODE snapshots with equal attributes but different child id sets are not the
     * same. A null argument fails the instanceof test and returns false.
     */
    public boolean sameAs(AttrSnapshot object) {
        if (!(object instanceof AttrSnapshot)) return false;
        AttrSnapshot other = object;

        if (other == null) return false;
        if (this == other) return true;

        if (kind != other.kind) return false;

        if (!objectsEqual(basicAttr, other.basicAttr)) return false;

        if (!objectsEqual(extendedAttr, other.extendedAttr)) return false;

        if (other.kind == ElementKind.DIAGRAM) {
            if (!objectsEqual(groupData, other.groupData)) return false;
        } else if (other.kind == ElementKind.NODE) {
            if (!objectsEqual(nodeData, other.nodeData)) return false;
        } else if (other.kind == ElementKind.EDGE) {
            if (!objectsEqual(edgeData, other.edgeData)) return false;
        }

        return true;
    }

    /**
     * Null-safe equality: two nulls are equal, exactly one null is not, and otherwise the result
     * comes from o1.equals(o2).
     */
    private boolean objectsEqual(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return true;
        } else if (o1 == null && o2 != null) {
            return false;
        } else if (o1 != null && o2 == null) {
            return false;
        }

        return o1.equals(o2);
    }

    /**
     * Two IdSets are equal when their ids sets are equal (both null counts as equal), so insertion
     * order does not matter.
     */
    public class IdSet {
        public LinkedHashSet ids;

        public IdSet() {
        }

        public boolean equals(Object object) {
            if (!(object instanceof IdSet)) return false;

            IdSet ids2 = (IdSet)object;

            if (ids2 == null) return false;
            if (this == ids2) return true;

            if (!objectsEqual(ids, ids2.ids)) return false;

            return true;
        }
    }

    /**
     * Two GroupData objects are equal when their member IdSets are equal.
     */
    public class GroupData {
        public IdSet ids;

        public GroupData() {
        }

        public boolean equals(Object object) {
            if (!(object instanceof GroupData)) return false;

            GroupData other = (GroupData)object;

            if (other == null) return false;
            if (this == other) return true;

            if (!objectsEqual(ids, other.ids)) return false;

            return true;
        }
    }

    /**
     * Two NodeData objects are equal when their child IdSets are equal.
     */
    public class NodeData {
        public IdSet ids;

        public NodeData() {
        }

        public boolean equals(Object object) {
            if (!(object instanceof NodeData)) return false;

            NodeData other = (NodeData)object;

            if (other == null) return false;
            if (this == other) return true;

            if (!objectsEqual(ids, other.ids)) return false;

            return true;
        }
    }

    /**
     * Two EdgeData objects are equal when both the source id and the target id match.
     */
    public class EdgeData {
        public String source;
        public String target;

        public EdgeData() {
        }

        public boolean equals(Object object) {
            if (!(object instanceof EdgeData)) return false;

            EdgeData other = (EdgeData)object;

            if (other == null) return false;
            if (this == other) return true;

            if (!objectsEqual(source, other.source)) return false;
            if (!objectsEqual(target, other.target)) return false;

            return true;
        }
    }

    /**
     * Enumeration of the three element kinds as fixed singletons. equals and hashCode go by
     * identity, clone is refused, and the order follows the ordinal set in the constructor.
     */
    public static final class ElementKind implements Serializable, Comparable {
        public static final ElementKind DIAGRAM = new ElementKind("DIAGRAM", 0);
        public static final ElementKind NODE = new ElementKind("NODE", 1);
        public static final ElementKind EDGE = new ElementKind("EDGE", 2);

        private static final ElementKind[] VALUES = {DIAGRAM, NODE, EDGE};

        private final String name;

        private final int ordinal;

        protected final Object clone() throws CloneNotSupportedException {
            throw new CloneNotSupportedException();
        }

        public int compareTo(Object o) {
            return compareOrdinal((ElementKind)o);
        }

        public int compareOrdinal(ElementKind that) {
            // The sign of the ordinal difference gives the order; for example, NODE against EDGE
            // gives 1 - 2 = -1.
            return (ordinal - that.ordinal);
        }

        public final boolean equals(Object that) {
            return (this == that);
        }

        /**
         * Returns the class itself when its superclass is Object, and the superclass otherwise.
         * objectClass is loaded on first use through class$.
         */
        public final Class getDeclaringClass() {
            Class clazz = getClass();
            Class zuper = clazz.getSuperclass();
            return ((zuper == (objectClass == null ? objectClass = class$("java.lang.Object") : objectClass)) ? clazz
                    : zuper);
        }

        public final int hashCode() {
            return System.identityHashCode(this);
        }

        public final String getName() {
            return name;
        }

        public final int getOrdinal() {
            return ordinal;
        }

        /**
         * Matches names exactly, such as "NODE". Any other name, including one in a different case
         * or null, throws IllegalArgumentException.
         */
        public static ElementKind valueOf(String name) {
            for (int i = 0; i < VALUES.length; i++) {
                if (VALUES[i].getName().equals(name)) {
                    return VALUES[i];
                }
            }
            throw new IllegalArgumentException(name);
        }

        public static final ElementKind[] values() {
            // Returns a copy so callers cannot change the shared VALUES array.
            return (ElementKind[]) VALUES.clone();
        }

        private ElementKind(String name, int ordinal) {
            this.ordinal = ordinal;
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Cached Class for java.lang.Object, filled in on first use by getDeclaringClass.
     */
    static Class objectClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the ClassNotFoundException as its
     * cause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
