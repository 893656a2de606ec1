/*
 * Keeps per-element attributes for a graph editor in four AttributeStore data providers keyed
 * "Basic", "Extended", "Graphics" and "Layout", and builds and styles node, group and edge
 * realizers from those attributes and the application's Configurator. It also walks nested groups
 * and folder subgraphs with ElementVisitor objects. A graph needs its stores from
 * attachNewInohAttrHolder, which createGraph and clearGraph call, before the setup methods run,
 * because several of them dereference the stores without a null check. During traversal, folder
 * subgraphs are given the parent graph's stores, so nested nodes' attributes live in one place.
 */
package org.weldavex.client;

import a.a.a.b;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Random;

import javax.swing.SwingUtilities;

import org.weldavex.client.graph.AutoBoundsSetter;
import org.weldavex.client.graph.DisplayNameLabeler;
import org.weldavex.client.graph.FontApplier;
import org.weldavex.client.graph.FontSizeSetter;
import org.weldavex.client.graph.ElementVisitor;
import org.weldavex.client.graph.IdIndexer;
import org.weldavex.client.graph.LabelFinder;
import org.weldavex.client.graph.NodeFinder;
import org.weldavex.client.graph.NodeFinder2;
import org.weldavex.client.graph.NodeHider;
import org.weldavex.client.graph.NodeMarker;
import org.weldavex.client.graph.NodeRemover;
import org.weldavex.client.graph.NodeToggler;
import org.weldavex.client.graph.PositionApplier;
import org.weldavex.client.graph.SearchIndexer;
import org.weldavex.client.graph.TypeCollector;
import org.weldavex.client.graph.UniqueIdChecker;
import org.weldavex.client.graph.ZoomFontScaler;

public class GraphUtil {
    /**
     * Shared generator for getNewLID. It is seeded once from the clock when the class loads, so
     * every LID in a run comes from one sequence.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Ellipsis that truncateLabel appends. Its rendered width is taken out of the label width
     * before any fitting is tried.
     */
    static final String DOT3 = "...";

    /**
     * Returns a graph that already has the four attribute stores and a registered diagram entry,
     * both set up by clearGraph.
     */
    public static graph.view.Graph2D createGraph() {
        graph.view.Graph2D graph2d = new graph.view.Graph2D();
        clearGraph(graph2d);
        return graph2d;
    }

    /**
     * Order matters here. The stores are attached after clear and before registerDiagram, because
     * registerDiagram casts and writes into all four providers without checking them for null.
     */
    public static void clearGraph(graph.view.Graph2D graph2d) {

        graph2d.clear();

        attachNewInohAttrHolder(graph2d);
        registerDiagram(graph2d);
    }

    /**
     * Gives the diagram its own attribute sets and a new random LID. The diagram object is
     * obtained from GraphVisitor.getInstance(), not taken from graph2d.
     */
    public static void registerDiagram(graph.view.Graph2D graph2d) {
        Diagram diagram = GraphVisitor.getInstance();
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        // A fresh InohAttr is installed before any value is written, so the diagram entry starts
        // with no leftover Basic values.
        basicAttr.setAttr(diagram, new InohAttr());
        basicAttr.setValue(diagram, "LID", getNewLID());
        basicAttr.setValue(diagram, "Type", "Diagram");
        basicAttr.setValue(diagram, "Author", InohApp.getApp().getAuthor());
        basicAttr.setValue(diagram, "AuthorMailAdd", InohApp.getApp().getAuthorMailAdd());

        AttributeStore extAttr = (AttributeStore)graph2d.getDataProvider("Extended");
        extAttr.setAttr(diagram, new InohAttr());

        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");
        gAttr.setAttr(diagram, new InohAttr());

        // The diagram still gets the diagram default with isGroupNode false, because
        // getDefaultLayoutOption tests for Diagram before it looks at the flag.
        setDefaultLayoutOption(graph2d, diagram, false);
    }

    /**
     * Installs a new, empty AttributeStore under each of the four keys the rest of the class
     * reads. setSameInohAttrHolder later replaces these same four keys with stores shared from
     * another graph.
     */
    public static void attachNewInohAttrHolder(final graph.view.Graph2D graph2d) {
        graph2d.addDataProvider("Basic", new AttributeStore());
        graph2d.addDataProvider("Extended", new AttributeStore());
        graph2d.addDataProvider("Graphics", new AttributeStore());
        graph2d.addDataProvider("Layout", new AttributeStore());
    }

    /**
     * Shared reader for the plain Basic getters below. A graph with no Basic store yields
     * InohUtil.safeString(null) instead of failing.
     */
    private final static String getBasicAttr(graph.view.Graph2D graph2d, Object o, String attrS) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;
        if (basicAttr != null) {
            str = basicAttr.getValue(o, attrS);
        }
        return InohUtil.safeString(str);
    }

    /**
     * Shared writer that does nothing when the graph has no Basic store. Its argument order puts
     * the value before the key, unlike AttributeStore.setValue.
     */
    private final static void setBasicAttr(graph.view.Graph2D graph2d, Object o, String strValue, String attrS) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        if (basicAttr != null) {
            basicAttr.setValue(o, attrS, strValue);
        }
    }

    public final static String getLID(graph.view.Graph2D graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "LID"));
    }

    public final static void setLID(graph.view.Graph2D graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "LID");
    }

    public final static String getGID(graph.view.Graph2D graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "GID"));
    }

    public final static void setGID(graph.view.Graph2D graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "GID");
    }

    public final static String getMatID(graph.view.Graph2D graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "MatID"));
    }

    public final static void setMatID(graph.view.Graph2D graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "MatID");
    }

    public final static String getPreMatID(graph.view.Graph2D graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "PreMatID"));
    }

    public final static void setPreMatID(graph.view.Graph2D graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "PreMatID");
    }

    public final static String getInohID(graph.view.Graph2D graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "INOHID"));
    }

    public final static void setInohID(graph.view.Graph2D graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "INOHID");
    }

    public final static String getSecondaryInohID(graph.view.Graph2D graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "secondaryINOHID"));
    }

    public final static void setSecondaryInohID(graph.view.Graph2D graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "secondaryINOHID");
    }

    /**
     * The FID is not stored as one value. It is read from the separate GID and LID keys and joined
     * as gid + ":" + lid.
     */
    public final static String getFID(graph.view.Graph2D graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;

        if (basicAttr != null) {
            String gid = InohUtil.safeString(basicAttr.getValue(o, "GID"));
            String lid = InohUtil.safeString(basicAttr.getValue(o, "LID"));
            str = gid + ":" + lid;
        }
        return InohUtil.safeString(str);
    }

    /**
     * Inverse of getFID. It splits fid with InohUtil.splitId and stores part 0 under GID and part
     * 1 under LID. Index 1 is read unconditionally, so splitId must yield at least two parts for
     * any fid passed here.
     */
    public final static void setFID(graph.view.Graph2D graph2d, Object o, String fid) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");

        if (basicAttr != null) {
            String[] ids = InohUtil.splitId(fid);
            String gid = ids[0];
            String lid = ids[1];
            basicAttr.setValue(o, "GID", gid);
            basicAttr.setValue(o, "LID", lid);
        }
    }

    /**
     * Builds a three-part gid:lid:matid key. Each part that InohUtil.isEmpty reports as empty
     * becomes "*". Example: no GID, LID "id5" and MatID "M3" give "*:id5:M3".
     */
    public final static String getSearchID(graph.view.Graph2D graph2d, Object o) {
        String gid = getGID(graph2d, o);
        String lid = getLID(graph2d, o);
        String matid = getMatID(graph2d, o);

        StringBuffer sb = new StringBuffer();

        if (InohUtil.isEmpty(gid)) { sb.append("*"); } else { sb.append(gid); }
        sb.append(":");
        if (InohUtil.isEmpty(lid)) { sb.append("*"); } else { sb.append(lid); }
        sb.append(":");
        if (InohUtil.isEmpty(matid)) { sb.append("*"); } else { sb.append(matid); }

        return sb.toString();
    }

    /**
     * An edge's endpoint references are kept as plain strings under SourcePtr and TargetPtr in the
     * Basic store. The result is "" when the graph has no Basic store.
     */
    public final static String getSourceLID(graph.view.Graph2D graph2d, y.slotmap.Edge e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = "";

        if (basicAttr != null) {
            str = InohUtil.safeString(basicAttr.getValue(e, "SourcePtr"));
        }
        return str;
    }
    public final static String getTargetLID(graph.view.Graph2D graph2d, y.slotmap.Edge e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = "";

        if (basicAttr != null) {
            str = InohUtil.safeString(basicAttr.getValue(e, "TargetPtr"));
        }
        return str;
    }

    /**
     * Both ends of an edge share one GID key. The source FID is GID plus SourcePtr, and the target
     * FID is GID plus TargetPtr.
     */
    public final static String getSourceFID(graph.view.Graph2D graph2d, y.slotmap.Edge e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;

        if (basicAttr != null) {
            String gid = InohUtil.safeString(basicAttr.getValue(e, "GID"));
            String srcLid = InohUtil.safeString(basicAttr.getValue(e, "SourcePtr"));
            str = gid + ":" + srcLid;
        }
        return InohUtil.safeString(str);
    }

    /**
     * This setter and setTargetFID write the same "GID" key. Calling both with different group
     * parts leaves the later call's group part for both ends.
     */
    public final static void setSourceFID(graph.view.Graph2D graph2d, y.slotmap.Edge e, String srcFid) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");

        if (basicAttr != null) {
            String[] ids = InohUtil.splitId(srcFid);
            String gid = ids[0];
            String srcLid = ids[1];
            basicAttr.setValue(e, "GID", gid);
            basicAttr.setValue(e, "SourcePtr", srcLid);
        }
    }

    public final static String getTargetFID(graph.view.Graph2D graph2d, y.slotmap.Edge e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;

        if (basicAttr != null) {
            String gid = InohUtil.safeString(basicAttr.getValue(e, "GID"));
            String srcLid = InohUtil.safeString(basicAttr.getValue(e, "TargetPtr"));
            str = gid + ":" + srcLid;
        }
        return InohUtil.safeString(str);
    }

    public final static void setTargetFID(graph.view.Graph2D graph2d, y.slotmap.Edge e, String srcFid) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");

        if (basicAttr != null) {
            String[] ids = InohUtil.splitId(srcFid);
            String gid = ids[0];
            String srcLid = ids[1];
            basicAttr.setValue(e, "GID", gid);
            basicAttr.setValue(e, "TargetPtr", srcLid);
        }
    }

    /**
     * Blanks GID, MatID, PreMatID, INOHID and secondaryINOHID. LID, Type, DisplayName and the
     * other three stores keep their values.
     */
    public final static void changeToTemplate(graph.view.Graph2D graph2d, Object o) {
        setGID(graph2d, o, "");
        setMatID(graph2d, o, "");
        setPreMatID(graph2d, o, "");
        setInohID(graph2d, o, "");
        setSecondaryInohID(graph2d, o, "");
    }

    public final static String getType(graph.view.Graph2D graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;
        if (basicAttr != null) {
            str = basicAttr.getValue(o, "Type");
        }
        return InohUtil.safeString(str);
    }

    /**
     * The value passes through InohUtil.safeString before it is stored, and getType applies it
     * again on read.
     */
    public final static void setType(graph.view.Graph2D graph2d, Object o, String strValue) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String s = InohUtil.safeString(strValue);
        if (basicAttr != null) {
            basicAttr.setValue(o, "Type", s);
        }
    }

    public final static String getSubType(graph.view.Graph2D graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;
        if (basicAttr != null) {
            str = basicAttr.getValue(o, "SubType");
        }
        return InohUtil.safeString(str);
    }

    public final static void setSubType(graph.view.Graph2D graph2d, Object o, String strValue) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String s = InohUtil.safeString(strValue);
        if (basicAttr != null) {
            basicAttr.setValue(o, "SubType", s);
        }
    }

    public final static String getDisplayName(graph.view.Graph2D graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;

        if (basicAttr != null) {
            str = basicAttr.getValue(o, "DisplayName");
        }
        return InohUtil.safeString(str);
    }

    public final static void setDisplayName(graph.view.Graph2D graph2d, Object o, String s) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        if (basicAttr != null) {
            basicAttr.setValue(o, "DisplayName", InohUtil.safeString(s));
        }
    }

    /**
     * Basic takes priority. Extended is consulted only when Basic returns null for attrName, and
     * not at all when the graph has no Basic store.
     */
    public final static String getAttrValue(graph.view.Graph2D graph2d, Object o, String attrName) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        String str = null;

        if (basicAttr != null) {
            str = basicAttr.getValue(o, attrName);
            if (str == null) {
                AttributeStore eAttr = (AttributeStore)graph2d.getDataProvider("Extended");
                if (eAttr != null ) {
                    str = eAttr.getValue(o, attrName);
                }
            }
        }
        return InohUtil.safeString(str);
    }

    /**
     * Appends ancestors nearest-first, starting from startNode's parent; startNode itself is never
     * added. endNode is added when reached and stops the walk, while a null or unrelated endNode
     * walks to the top. Example: with A inside B inside C, the list is [B, C] for a null endNode
     * and [B] for endNode B.
     */
    public final static void getAncestorNodes(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Node startNode, final y.slotmap.Node endNode, ArrayList nodeList) {
        y.slotmap.Node node = graph.getParentNode(startNode);
        while(node != null) {
            nodeList.add(node);
            if(node == endNode) break;
            node = graph.getParentNode(node);
        }
    }

    /**
     * Walks like getAncestorNodes but only counts. With endNode null the result is the nesting
     * depth: 0 for a top-level node, and 2 for a node inside B inside C.
     */
    public final static int getAncestorCount(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Node startNode, final y.slotmap.Node endNode) {
        int count = 0;
        y.slotmap.Node node = graph.getParentNode(startNode);
        while(node != null) {
            count++;
            if(node == endNode) break;
            node = graph.getParentNode(node);
        }
        return count;
    }

    /**
     * Compares nesting depths only. The two endpoints may sit under different parents and still
     * give true.
     */
    public final static boolean isSameAncestorCount(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Edge ed) {
        y.slotmap.Node source = ed.source();
        y.slotmap.Node target = ed.target();

        int count1 = getAncestorCount(graph2d, graph, source, null);
        int count2 = getAncestorCount(graph2d, graph, target, null);

        return (count1 == count2);
    }

    /**
     * Counts ancestors up to and including the first one whose Type equals type; with no match it
     * counts all ancestors. Example: with A inside B (Type X) inside C, the result is 1 for type X
     * and 2 for any other type.
     */
    public final static int getAncestorCountByType(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Node startNode, String type) {
        int count = 0;
        y.slotmap.Node node = graph.getParentNode(startNode);
        while(node != null) {
            count++;
            String foundType = getType(graph2d, node);
            if(foundType == null) break;
            if(foundType.equals(type)) break;
            node = graph.getParentNode(node);
        }
        return count;
    }

    public final static boolean isSameAncestorCountByType(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Edge ed, String type) {
        y.slotmap.Node source = ed.source();
        y.slotmap.Node target = ed.target();

        int count1 = getAncestorCountByType(graph2d, graph, source, type);
        int count2 = getAncestorCountByType(graph2d, graph, target, type);

        return (count1 == count2);
    }

    /**
     * Recursive. Each call checks only the immediate parent and then repeats from that parent.
     * Once the top is passed, null arrives as startNode and the result is false.
     */
    public final static boolean findTypeInAncestor(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Node startNode, String type) {
        if (startNode == null) {
            return false;
        }
        y.slotmap.Node parentNode = graph.getParentNode(startNode);
        if (parentNode != null) {
            String nodeType = getType(graph2d, parentNode);
            // Returning false here ends the whole search; ancestors further up are not examined.
            if (nodeType == null) {
                return false;
            }
            if (nodeType.equals(type)) {
                return true;
            }
        }
        return findTypeInAncestor(graph2d, graph, parentNode, type);
    }

    /**
     * Delegates to getCommonParent with both endpoints. isUnderSameAncestor and isUnderSameGroup
     * below interpret the result.
     */
    public final static y.slotmap.Node getNearestCommonAncestor(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Edge ed) {
        y.slotmap.NodeList2 nodeList = new y.slotmap.NodeList2();
        nodeList.add(ed.source());
        nodeList.add(ed.target());

        return graph.getCommonParent(nodeList);
    }

    public final static boolean isUnderSameAncestor(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Edge ed) {
        y.slotmap.Node commonAncestor = getNearestCommonAncestor(graph2d, graph, ed);
        return (commonAncestor != null);
    }

    /**
     * Compares the common parent with group by identity.
     */
    public final static boolean isUnderSameGroup(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Edge ed, y.slotmap.Node group) {
        y.slotmap.Node commonAncestor = getNearestCommonAncestor(graph2d, graph, ed);

        return (commonAncestor == group);
    }

    /**
     * Returns "id" followed by a value from 0 to Integer.MAX_VALUE - 1, for example "id1234567",
     * drawn from the shared random field.
     */
    public static String getNewLID() {
        return "id" + String.valueOf(random.nextInt(Integer.MAX_VALUE));
    }

    /**
     * Requires the Basic, Extended and Graphics stores, since none is checked for null. Basic
     * values are written with setValue without installing a new set first, whereas Extended first
     * gets a brand-new InohAttr that drops any earlier Extended values.
     */
    public static void setupNewNodeInohAttrs(graph.view.Graph2D graph2d
                                             , final y.slotmap.Node node
                                             , final String type
                                             , final String subtype
                                             , double x, double y, double w, double h
                                             , boolean isGroupNode) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        basicAttr.setValue(node, "Type", type);
        basicAttr.setValue(node, "SubType", subtype);
        basicAttr.setValue(node, "Author", InohApp.getApp().getAuthor());
        basicAttr.setValue(node, "AuthorMailAdd", InohApp.getApp().getAuthorMailAdd());
        basicAttr.setValue(node, "LID", getNewLID());
        // DisplayName starts empty for nodes, whereas setupNewEdgeInohAttrs starts an edge's
        // display name as its type.
        basicAttr.setValue(node, "DisplayName", "");

        AttributeStore extAttr = (AttributeStore)graph2d.getDataProvider("Extended");
        extAttr.setAttr(node, new InohAttr());
        // Organism is copied from the application only for types whose configuration marks it as
        // required.
        if (InohApp.getApp().getConfigurator().isReqAttr(type, "Organism")) {
            extAttr.setValue(node, "Organism", InohApp.getApp().getOrganism());
        }

        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");
        // x and y are stored as the centre. setupRectangleToNodeRealizer later feeds them to
        // setCenterX and setCenterY.
        gAttr.setValue(node, "XPoint", x);
        gAttr.setValue(node, "YPoint", y);
        gAttr.setValue(node, "Width", w);
        gAttr.setValue(node, "Height", h);
        gAttr.setValue(node, "Font", "DialogInput");
        gAttr.setValue(node, "FontSize", 12);

        setDefaultLayoutOption(graph2d, node, isGroupNode);
    }

    public static void setupNewEdgeInohAttrs(graph.view.Graph2D graph2d
                                             , final y.slotmap.Edge edge
                                             , final String type) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        basicAttr.setValue(edge, "Type", type);
        basicAttr.setValue(edge, "Author", InohApp.getApp().getAuthor());
        basicAttr.setValue(edge, "AuthorMailAdd", InohApp.getApp().getAuthorMailAdd());
        basicAttr.setValue(edge, "LID", getNewLID());
        basicAttr.setValue(edge, "DisplayName", type);

        AttributeStore extAttr = (AttributeStore)graph2d.getDataProvider("Extended");
        extAttr.setAttr(edge, new InohAttr());

        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");
        gAttr.setValue(edge, "Font", "DialogInput");
        gAttr.setValue(edge, "FontSize", 12);

        setDefaultLayoutOption(graph2d, edge, false);
    }

    /**
     * Picks the default layout attributes by checking Diagram first, then Edge, then the
     * isGroupNode flag. A plain node, a null object or a missing option handler gets a new empty
     * InohAttr. Because the flag is tested last, it has no effect for diagrams and edges.
     */
    public static InohAttr getDefaultLayoutOption(Object o, boolean isGroupNode) {
        LayoutOptionHandler optHandler = InohApp.getApp().getLayoutOptionHandler();
        if (optHandler != null && o != null) {
            if (o instanceof Diagram) {
                return optHandler.getDefaultDiagramOption();
            } else if (o instanceof y.slotmap.Edge) {
                return optHandler.getDefaultEdgeOption();
            } else if (isGroupNode) {
                return optHandler.getDefaultNodeOption();
            }
        }
        return new InohAttr();
    }

    /**
     * Does nothing when the Layout store is absent. Otherwise it replaces the object's whole
     * layout set.
     */
    public static void setDefaultLayoutOption(graph.view.Graph2D graph2d, Object o, boolean isGroupNode) {
        AttributeStore layoutAttr = (AttributeStore)graph2d.getDataProvider("Layout");
        if (layoutAttr != null) {
            layoutAttr.setAttr(o, getDefaultLayoutOption(o, isGroupNode));
        }
    }

    /**
     * Returns false when no realizer can be produced for the type. In that case the node's
     * realizer and attributes are left untouched.
     */
    public static boolean createNodeRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Node node, final String type, final String subtype, double x, double y, double w, double h) {
        graph.view.AbstractNodeView r = createNodeRealizerNoSetRealizer(graph2d, node, type, subtype, x, y, w, h);
        if (r != null) {
            graph2d.setRealizer(node, r);
            return true;
        }
        return false;
    }

    /**
     * Attributes are written only once a realizer exists, and before setupNodeRealizer, which
     * reads position, size, display name and type from them.
     */
    public static graph.view.AbstractNodeView createNodeRealizerNoSetRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Node node, final String type, final String subtype, double x, double y, double w, double h) {
        graph.view.AbstractNodeView r = getNodeRealizer(graph2d, type, subtype);
        if (r == null) return null;
        setupNewNodeInohAttrs(graph2d, node, type, subtype, x, y, w, h, false);
        setupNodeRealizer(graph2d, node, r);
        return r;
    }

    public static void setupNodeRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Node node, final graph.view.AbstractNodeView r) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        AttributeStore eAttr = (AttributeStore)graph2d.getDataProvider("Extended");
        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");
        setupNodeRealizer(graph2d, node, r, basicAttr, eAttr, gAttr);
    }

    /**
     * Bounds are applied first so that the label step measures the new width through
     * getLabelWidth. Colours then follow from the Basic type and subtype.
     */
    public static void setupNodeRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Node node, final graph.view.AbstractNodeView r, AttributeStore basicAttr, AttributeStore eAttr, AttributeStore gAttr) {
        setupRectangleToNodeRealizer(node, r, gAttr);

        // A new label is created and set here, whereas setupGroupNodeRealizer reuses the
        // realizer's existing first label.
        graph.view.Label label = r.createLabel();
        setupNodeLabel(graph2d, label, node, r, basicAttr, gAttr, false);
        r.setLabel(label);

        setupColor(node, r, basicAttr);

        r.setAltColor(Color.black);
    }

    /**
     * Same contract as createNodeRealizer, applied to group nodes.
     */
    public static boolean createGroupNodeRealizer(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Node node, final String type, double x, double y, double w, double h) {
        graph.view.hierarchy.GroupNodeRealizer r = createGroupNodeRealizerNoSetRealizer(graph2d, graph, node, type, x, y, w, h);
        if (r != null) {
            graph2d.setRealizer(node, r);
            return true;
        }
        return false;
    }

    public static graph.view.hierarchy.GroupNodeRealizer createGroupNodeRealizerNoSetRealizer(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Node node, final String type, double x, double y, double w, double h) {
        // A temporary group node is created only to obtain a group realizer, then removed again.
        y.slotmap.Node normalNode = graph.duplicateNodeIn(graph2d);
        graph.view.hierarchy.GroupNodeRealizer r = (graph.view.hierarchy.GroupNodeRealizer)graph2d.getRealizer(normalNode);
        graph2d.removeNode(normalNode);

        if (r == null) return null;
        // The subtype is always "" and isGroupNode is true, so a new group gets the layout
        // handler's default node option.
        setupNewNodeInohAttrs(graph2d, node, type, "", x, y, w, h, true);
        setupGroupNodeRealizer(graph2d, node, r);
        return r;
    }

    /**
     * Detaches undoManager from all three hooks: the graph listener, the backup realizers handler
     * and the hierarchy listener. A null manager makes this a no-op. enableUndoManager reattaches
     * the same three hooks.
     */
    public static void disableUndoManager(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, UndoManager undoManager) {
        if (undoManager != null) {
            graph2d.removeGraphListener(undoManager);
            graph2d.setBackupRealizersHandler((graph.view.Graph2D.BackupRealizersHandler)null);
            graph.removeListener(undoManager);
        }
    }

    /**
     * The casts require undoManager to implement both ChangeListener2 and BackupRealizersHandler;
     * otherwise a ClassCastException is thrown.
     */
    public static void enableUndoManager(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, UndoManager undoManager) {
        if (undoManager != null) {
            graph2d.addGraphListener((y.slotmap.ChangeListener2)undoManager);
            graph2d.setBackupRealizersHandler((graph.view.Graph2D.BackupRealizersHandler)undoManager);
            graph.addListener(undoManager);
        }
    }

    public static void setupGroupNodeRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Node node, final graph.view.hierarchy.GroupNodeRealizer r) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        AttributeStore eAttr = (AttributeStore)graph2d.getDataProvider("Extended");
        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");

        setupGroupNodeRealizer(graph2d, node, r, basicAttr, eAttr, gAttr);
    }

    /**
     * Unlike setupNodeRealizer, this passes isFolder true, so the folder caption styling and the
     * decomposition-edge label are added.
     */
    public static void setupGroupNodeRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Node node, final graph.view.hierarchy.GroupNodeRealizer r, AttributeStore basicAttr, AttributeStore eAttr, AttributeStore gAttr) {
        setupRectangleToNodeRealizer(node, r, gAttr);

        graph.view.Label label = r.getFirstLabel();
        setupNodeLabel(graph2d, label, node, r, basicAttr, gAttr, true);
        r.setLabel(label);

        setupColor(node, r, basicAttr);

        r.setAltColor(Color.black);

        r.setShapeType((byte) 1);
    }

    /**
     * The default edge realizer is copied and the copy is styled. Attributes are written before
     * setupEdgeRealizer because it reads Type and DisplayName from the Basic store.
     */
    public static boolean createEdgeRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Edge edge, final String type, double zoom) {
        graph.view.EdgeRealizer r = graph2d.getDefaultEdgeRealizer().copy();
        if (r == null) return false;
        setupNewEdgeInohAttrs(graph2d, edge, type);
        setupEdgeRealizer(graph2d, edge, r, zoom);
        graph2d.setRealizer(edge, r);
        return true;
    }

    public static void setupEdgeRealizer(final graph.view.Graph2D graph2d, final y.slotmap.Edge edge, final graph.view.EdgeRealizer r, double zoom) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        AttributeStore eAttr = (AttributeStore)graph2d.getDataProvider("Extended");
        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");

        setupEdgeRealizer(edge, r, basicAttr, eAttr, gAttr, zoom);
    }

    public static void setupEdgeRealizer(final y.slotmap.Edge edge, final graph.view.EdgeRealizer r, AttributeStore basicAttr, AttributeStore eAttr, AttributeStore gAttr, double zoom) {
        final graph.view.EdgeLabel edgeLabel = r.createLabel();
        setupLabel(edgeLabel, edge, basicAttr, gAttr);
        r.addLabel(edgeLabel);

        String type = basicAttr.getValue(edge, "Type");
        Configurator config = InohApp.getApp().getConfigurator();
        // The stroke colour is looked up by the edge's Type. A null result leaves the copied
        // realizer's colour in place.
        Color edgeColor = config.getStrokeColor(type, false);

        if (edgeColor != null) {
            r.setLineColor(edgeColor);
        }
        // In this method the line style is SOLID_WIDTH_1 whatever zoom value was passed.
        r.setLineStyle(graph.view.LineStyle.SOLID_WIDTH_1);

        // Edges whose configured "Direct" value is "both" also get the target arrow at the source
        // end.
        if ("both".equals(config.getAttrValueFromDefObj("edge", type, "Direct"))) {
            r.setSourceArrow(r.getTargetArrow());
        }
    }

    /**
     * Maps zoom to one of five line types, using thresholds 1.0, 0.8, 0.6 and 0.4. Lower bounds
     * are inclusive. Example: a zoom of 0.8 picks SOLID_WIDTH_2, and 0.79 picks SOLID_WIDTH_3.
     */
    public static graph.view.LineStyle getLineTypeFromZoom(double zoom) {
        if (zoom >= 1.0 ) {
            return graph.view.LineStyle.SOLID_WIDTH_1;
        } else if (zoom >= 0.8) {
            return graph.view.LineStyle.SOLID_WIDTH_2;
        } else if (zoom >= 0.6) {
            return graph.view.LineStyle.SOLID_WIDTH_3;
        } else if (zoom >= 0.4) {
            return graph.view.LineStyle.SOLID_WIDTH_4;
        } else {
            return graph.view.LineStyle.SOLID_WIDTH_5;
        }
    }

    /**
     * Base setup and truncation apply to every node label, and the block below runs only for
     * folder labels. setupLabel first puts in the full DisplayName, which lineBreakLabel may then
     * replace with a shortened form.
     */
    public static void setupNodeLabel(final graph.view.Graph2D graph2d, final graph.view.Label label,
                                      final y.slotmap.Node node, final graph.view.AbstractNodeView r, AttributeStore basicAttr,
                                      AttributeStore gAttr, boolean isFolder) {
        setupLabel(label, node, basicAttr, gAttr);
        lineBreakLabel(graph2d, node, label, r, getDisplayName(graph2d, node));
        if (isFolder) {
            // The insets are top, left, bottom and right in AWT order, which gives the folder
            // caption a wider left margin of 20.
            label.setInsets(new Insets(5, 20, 5, 5));
            label.setModel((byte) 1);
            label.setPosition((byte) 117);
            label.setAlignment((byte) 0);
            label.setBackgroundColor(Color.lightGray);
            label.setTextColor(Color.black);

            addDETypeLabel(node, r, basicAttr);
        }
    }

    /**
     * Font name and style always come from the application settings. The size is applied only when
     * it is positive, so a zero or negative setting keeps the label's own size.
     */
    public static void setupLabel(graph.view.AbstractLabel label, Object o,
                                  AttributeStore basicAttr, AttributeStore gAttr) {
        label.setFontName(InohApp.getApp().getFontName());
        int fontSize = InohApp.getApp().getFontSizeByInt();
        if(fontSize > 0)
            label.setFontSize(fontSize);
        label.setFontStyle(InohApp.getApp().getFontStyleByInt());
        label.setText(InohUtil.safeString(basicAttr.getValue(o, "DisplayName")));
    }

    /**
     * Adds a second label showing the DecompositionEdgeType configured for the node's type under
     * the "compound" definition. The text may be empty.
     */
    public static void addDETypeLabel(y.slotmap.Node node, graph.view.AbstractNodeView r, AttributeStore basicAttr) {
        Configurator config = InohApp.getApp().getConfigurator();
        String type = InohUtil.safeString(basicAttr.getValue(node, "Type"));
        String decompositionEdgeDefaultValue = config.getAttrValueFromDefObj("compound", type, "DecompositionEdgeType");
        decompositionEdgeDefaultValue = InohUtil.safeString(decompositionEdgeDefaultValue);
        final graph.view.Label deTypeLabel = r.createLabel();
        deTypeLabel.setModel((byte) 1);
        deTypeLabel.setPosition((byte) 119);
        deTypeLabel.setText(decompositionEdgeDefaultValue);
        r.addLabel(deTypeLabel);
    }

    /**
     * Without a current view nothing happens, not even the LabelPosition handling, because
     * measuring needs the view component's Graphics and FontMetrics. The text is shortened with an
     * ellipsis, not wrapped onto several lines.
     */
    public static void lineBreakLabel(final graph.view.Graph2D graph2d, final y.slotmap.Node node, final graph.view.Label label,
                                      final graph.view.AbstractNodeView r, String str) {
        double labelWidth = getLabelWidth(r);
        graph.view.View view = graph2d.getCurrentView();
        if(view == null) return;
        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");

        if(gAttr != null) {
            // Only the exact Graphics value "S" changes the label's model and position.
            if("S".equals(gAttr.getValue(node, "LabelPosition"))) {
                label.setModel((byte) 3);
                label.setPosition((byte) 109);
            }
            // "true" in NoCutLabelText shows the full text and skips measuring.
            if("true".equals(gAttr.getValue(node, "NoCutLabelText"))) {
                label.setText(str);
                return;
            }
        }

        final Component gv = view.getComponent();
        label.setText(truncateLabel(str, labelWidth, gv.getGraphics(), gv.getFontMetrics(label.getFont())));
    }

    /**
     * Room for "..." is reserved from the start, so text that would exactly fill labelWidth is
     * still cut unless it also fits beside the ellipsis. Example: labelWidth 100 with "..." 12
     * wide leaves 88, so a 90-wide string becomes its longest prefix no wider than 88 plus "...".
     * If not even one character fits, "" is returned.
     */
    private static String truncateLabel(String labelStr, double labelWidth, Graphics graphics, FontMetrics fm) {
        if(InohUtil.isEmpty(labelStr)) return "";
        double DOT3Width = fm.getStringBounds(DOT3, graphics).getWidth();
        labelWidth -= DOT3Width;
        if (fm.getStringBounds(labelStr, graphics).getWidth() <= labelWidth) {
            return labelStr;
        }
        // Shortens one character at a time from the end and measures each prefix, so the cost
        // grows with text length.
        for (int i = labelStr.length(); i > 0; i--) {
            double strWidth = fm.getStringBounds(labelStr, 0, i,
                                                 graphics).getWidth();
            if (strWidth <= labelWidth) {
                return labelStr.substring(0, i) + DOT3;
            }
        }
        return "";
    }

    /**
     * Width allowed for a node label, taken from the realizer bounds with a floor of 8. A group
     * loses the state icon width plus 24 for the count, still floored at 8. Any other node gets 48
     * extra, so a 60-wide node allows 108.
     */
    private static double getLabelWidth(graph.view.AbstractNodeView r) {
        double w = Math.max(8, r.getBounds().width);
        double labelWidth;

        if (r instanceof graph.view.hierarchy.GroupNodeRealizer) {
            final int countWidth = 24;
            labelWidth = (float)Math.max(8, w
                                         - graph.view.hierarchy.GroupNodeRealizer.STATE_ICON.getIconWidth()
                                         - countWidth);
        } else {
            labelWidth = w + 48;
        }
        return labelWidth;
    }

    private static String wrapText(String[] words, double labelWidth, FontMetrics fm) {
        double lineSpace = labelWidth;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            boolean firstWord = i == 0;

            // A word costs its pixel width plus one per character. A word that is not first also
            // costs one space width plus one more.
            int spaceLeft = fm.stringWidth(word) + word.length() * 1;

            if (spaceLeft <= lineSpace) {
                if (!firstWord) {
                    buffer.append(" ");
                    int space = fm.stringWidth(" ");
                    spaceLeft += (space + 1);
                }
                buffer.append(word);
                lineSpace -= spaceLeft;
            } else {
                // A word that does not fit the space left is handed to wrapLine, which returns the
                // space left on the line it ends on.
                lineSpace = wrapLine(buffer, word, labelWidth, lineSpace, fm, firstWord);
            }
        }
        return buffer.toString();
    }

    /**
     * Breaks an oversize word after its last '-' that fits, or else after its last '_' that fits.
     * If the word has neither, it goes whole onto a new line. A newline is added first unless this
     * is the first word or the buffer already ends with one.
     */
    private static double wrapLine(StringBuilder buffer, String word,
                                   double labelWidth, double lineSpace, FontMetrics fm, boolean firstWord) {
        if (InohUtil.isEmpty(word)) {
            return lineSpace;
        }
        int lastDash = lastBreakIndex(word, '-', lineSpace, fm);
        int lastLowLine = lastBreakIndex(word, '_', lineSpace, fm);

        if (lastDash == -1 && lastLowLine == -1) {
            if (!firstWord && (buffer.length() == 0 || (buffer.charAt(buffer.length() - 1) != '\n'))) {
                buffer.append("\n");
            }
            buffer.append(word);
            return labelWidth - fm.stringWidth(word);
        }

        int indexToBreak = (lastDash != -1) ? lastDash : lastLowLine;
        if (!firstWord && (buffer.length() == 0 || (buffer.charAt(buffer.length() - 1) != '\n'))) {
            buffer.append("\n");
        }
        buffer.append(word.substring(0, indexToBreak + 1));
        buffer.append("\n");

        word = word.substring(indexToBreak + 1);

        return wrapRemainder(buffer, word, labelWidth, fm);
    }

    /**
     * Searches backwards for the last occurrence of delim whose prefix fits within lineSpace. If
     * no prefix fits, the earliest occurrence is returned instead of -1, so -1 means only that
     * delim does not occur.
     */
    private static int lastBreakIndex(String word, char delim, double lineSpace, FontMetrics fm) {
        int lastIndex = word.lastIndexOf(delim);

        if (lastIndex == -1) {
            return -1;
        }

        int indexToBreak = lastIndex;
        while (lastIndex != -1 && !(fm.stringWidth(word.substring(0, lastIndex + 1)) <= lineSpace)) {
            lastIndex = word.lastIndexOf(delim, lastIndex - 1);

            if (lastIndex != -1) {
                indexToBreak = lastIndex;
            }
        }
        return indexToBreak;
    }

    /**
     * Places the rest of a broken word on the new line, going back through wrapLine while it is
     * still too wide.
     */
    private static double wrapRemainder(StringBuilder buffer, String word, double labelWidth, FontMetrics fm) {
        if (InohUtil.isEmpty(word)) {
            return labelWidth;
        }
        double lineSpace = labelWidth;

        int spaceLeft = fm.stringWidth(word);
        if (spaceLeft <= lineSpace) {
            buffer.append(word);
            lineSpace -= spaceLeft;
        } else {
            lineSpace = wrapLine(buffer, word, labelWidth, lineSpace, fm, false);
        }
        return lineSpace;
    }

    /**
     * All four values are parsed before any setter runs, so a NumberFormatException leaves the
     * realizer unchanged and is only printed.
     */
    public static void setupRectangleToNodeRealizer(final y.slotmap.Node node, final graph.view.AbstractNodeView r, AttributeStore gAttr) {
        try {
            double x = gAttr.getDoubleValue(node, "XPoint");
            double y = gAttr.getDoubleValue(node, "YPoint");
            double w = gAttr.getDoubleValue(node, "Width");
            double h = gAttr.getDoubleValue(node, "Height");

            r.setCenterX(x);
            r.setCenterY(y);
            r.setWidth(w);
            r.setHeight(h);
        }
        catch(NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    public static void setupRectangleToInohAttr(graph.view.Graph2D graph2d, final y.slotmap.Node node, final graph.view.AbstractNodeView r) {
        AttributeStore gAttr = (AttributeStore)graph2d.getDataProvider("Graphics");
        setupRectangleToInohAttr(node, r, gAttr);
    }

    /**
     * Reverse of setupRectangleToNodeRealizer. It stores the realizer's centre and size back under
     * XPoint, YPoint, Width and Height, and does nothing without a Graphics store.
     */
    public static void setupRectangleToInohAttr(final y.slotmap.Node node, final graph.view.AbstractNodeView r, AttributeStore gAttr) {
        if (gAttr == null) return;

        double centerX = r.getCenterX();
        double centerY = r.getCenterY();
        double width = r.getWidth();
        double height = r.getHeight();

        gAttr.setValue(node, "XPoint", centerX);
        gAttr.setValue(node, "YPoint", centerY);
        gAttr.setValue(node, "Width", width);
        gAttr.setValue(node, "Height", height);
    }

    /**
     * A non-empty SubType takes precedence over Type for both fill and stroke. When the
     * configurator returns null for a colour, the realizer keeps its current one.
     */
    public static void setupColor(final y.slotmap.Node node, final graph.view.AbstractNodeView r, AttributeStore basicAttr) {
        Configurator config = InohApp.getApp().getConfigurator();
        String type = basicAttr.getValue(node, "Type" );
        String subtype = basicAttr.getValue(node, "SubType" );

        Color c = config.getFillColor(
            InohUtil.isEmpty(subtype) ? type : subtype, true);
        if (c != null) r.setFillColor(c);
        c = config.getStrokeColor(InohUtil.isEmpty(subtype) ? type : subtype, true);
        if (c != null) r.setOutlineColor(c);
    }

    /**
     * Reapplies setupColor to each listed node using its current realizer and the Basic store.
     */
    public static void resetNodeColor(graph.view.Graph2D graph2d, y.slotmap.NodeList2 nodeList) {
        y.slotmap.NodeCursor nodeCursor = nodeList.nodes();
        while (nodeCursor.ok()) {
            y.slotmap.Node n = nodeCursor.node();
            setupColor(n, graph2d.getRealizer(n), (AttributeStore)graph2d.getDataProvider("Basic"));
            nodeCursor.next();
        }
    }

    /**
     * When an SVG URL is configured, it is installed as the default only long enough to copy a
     * realizer based on it, and the previous default is then put back. A failure to load returns
     * null, and callers treat null as "no node created". With no URL, a copy of the default is
     * returned.
     */
    public static graph.view.AbstractNodeView getNodeRealizer(final graph.view.Graph2D graph2d, String type, String subType) {
        Configurator config = InohApp.getApp().getConfigurator();
        // A present subtype picks the URL from the subtype setting; otherwise the type's URL is
        // used.
        URL url = InohUtil.isEmpty(subType) ? config.getNodeSVGURL(type)
            : config.getSubTypeSVGURL(subType);
        if (url != null) {
            graph.view.AbstractNodeView prev = graph2d.getDefaultNodeRealizer();
            try {
                graph2d.setDefaultNodeRealizer(new b(url));
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            graph.view.AbstractNodeView r = graph2d.getDefaultNodeRealizer().copy();
            graph2d.setDefaultNodeRealizer(prev);
            return r;
        }
        return graph2d.getDefaultNodeRealizer().copy();
    }

    /**
     * True when the selected-node cursor is ok and its size is non-zero. The single and two-node
     * variants below compare the size to exactly 1 or 2.
     */
    public static boolean isNodeSelected(graph.view.Graph2D graph2d) {
        y.slotmap.NodeCursor nc = graph2d.selectedNodes();
        if (nc.ok() && nc.size() != 0) {
            return true;
        }
        return false;
    }

    public static boolean isSingleNodeSelected(graph.view.Graph2D graph2d) {
        y.slotmap.NodeCursor nc = graph2d.selectedNodes();
        if (nc.ok() && nc.size() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isTwoNodesSelected(graph.view.Graph2D graph2d) {
        y.slotmap.NodeCursor nc = graph2d.selectedNodes();
        if (nc.ok() && nc.size() == 2) {
            return true;
        }
        return false;
    }

    public static boolean isEdgeSelected(graph.view.Graph2D graph2d) {
        y.slotmap.EdgeCursor yc = graph2d.selectedEdges();
        if (yc.ok() && yc.size() != 0) {
            return true;
        }
        return false;
    }

    public static boolean isSingleEdgeSelected(graph.view.Graph2D graph2d) {
        y.slotmap.EdgeCursor yc = graph2d.selectedEdges();
        if (yc.ok() && yc.size() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isBendSelected(graph.view.Graph2D graph2d) {
        graph.view.BendCursor bc = graph2d.selectedBends();
        if (bc.ok() && bc.size() != 0) {
            return true;
        }
        return false;
    }

    public static boolean isNodeOrEdgeSelected(graph.view.Graph2D graph2d) {
        return isNodeSelected(graph2d) || isEdgeSelected(graph2d);
    }

    public static boolean isNodeOrEdgeOrBendSelected(graph.view.Graph2D graph2d) {
        return isNodeSelected(graph2d) || isEdgeSelected(graph2d) || isBendSelected(graph2d);
    }

    public static boolean isSingleNodeOrSingleEdgeSelected(graph.view.Graph2D graph2d) {
        return isSingleNodeSelected(graph2d) || isSingleEdgeSelected(graph2d);
    }

    /**
     * True as soon as any selected node is grouped in hiddenGraph.
     */
    public static boolean isGroupNodeSelected(graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager hiddenGraph) {
        if (!isNodeSelected(graph2d)) return false;

        y.slotmap.NodeCursor nc = graph2d.selectedNodes();
        while (nc.ok()) {
            if (hiddenGraph.isGrouped(nc.node())) return true;
            nc.next();
        }
        return false;
    }

    /**
     * True only if at least one node is selected and every selected node is grouped. A single
     * ungrouped node makes it false.
     */
    public static boolean isGroupNodeOnlySelected(graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager hiddenGraph) {
        if (!isNodeSelected(graph2d)) return false;
        y.slotmap.NodeCursor nc = graph2d.selectedNodes();
        while (nc.ok()) {
            if (!hiddenGraph.isGrouped(nc.node())) {
                return false;
            }
            nc.next();
        }
        return true;
    }

    public static boolean isGroupNodeOrEdgeSelected(graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager hiddenGraph) {
        return isGroupNodeSelected(graph2d, hiddenGraph) || isEdgeSelected(graph2d);
    }

    public static boolean isGroupNodeOnlyOrEdgeSelected(graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager hiddenGraph) {
        return isGroupNodeOnlySelected(graph2d, hiddenGraph) || isEdgeSelected(graph2d);
    }

    /**
     * True as soon as any selected node has a parent node in the hierarchy.
     */
    public static boolean isGroupChildNodeSelected(graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager hiddenGraph) {
        y.slotmap.NodeCursor nc = graph2d.selectedNodes();
        while (nc.ok()) {
            y.slotmap.Node child = hiddenGraph.getParentNode(nc.node());
            if (child != null) return true;
            nc.next();
        }
        return false;
    }

    /**
     * Copies a node from sgraph into graph2d according to its kind. A node with a subgraph gets
     * insertNodeIn and a grouped node gets duplicateNodeIn, and both receive a copy of the source
     * group realizer. Any other node is created from a copy of its realizer. The four attribute
     * sets are then cloned from the source node.
     */
    public static y.slotmap.Node cloneNode(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager hiddenGraph, final graph.view.Graph2D sgraph, graph.view.hierarchy.HierarchyManager shiddenGraph, final y.slotmap.Node sourceNode) {
        y.slotmap.Node nn = null;
        if (shiddenGraph.isGrouped(sourceNode)
            || shiddenGraph.hasSubgraph(sourceNode)) {
            if (shiddenGraph.hasSubgraph(sourceNode)) {
                nn = hiddenGraph.insertNodeIn(graph2d);
            } else {
                nn = hiddenGraph.duplicateNodeIn(graph2d);
            }
            graph2d.setRealizer(nn, (graph.view.hierarchy.GroupNodeRealizer) sgraph.getRealizer(sourceNode).copy());
        } else {
            nn = graph2d.createNode(sgraph.getRealizer(sourceNode).copy());
        }
        cloneInohAttr(graph2d, nn, sgraph, sourceNode);
        return nn;
    }

    /**
     * The caller passes endpoints that already exist in graph2d. Bends are added from the source
     * realizer after the edge has been created.
     */
    public static y.slotmap.Edge cloneEdge(final graph.view.Graph2D graph2d, final graph.view.Graph2D sgraph, final y.slotmap.Edge sourceEdge, final y.slotmap.Node sourceNode, final y.slotmap.Node targetNode) {
        y.slotmap.Edge nn = null;
        graph.view.EdgeRealizer sr = sgraph.getRealizer(sourceEdge);
        graph.view.EdgeRealizer nr = sr.copy();
        nn = graph2d.createEdge(sourceNode, targetNode, nr);
        cloneInohAttr(graph2d, nn, sgraph, sourceEdge);
        cloneBend(nr, sr);
        return nn;
    }

    public static void cloneBend(graph.view.EdgeRealizer nr, graph.view.EdgeRealizer sr) {
        graph.view.BendCursor bc = sr.bendCursor();
        while (bc.ok()) {
            graph.view.Bend bend = bc.bend();
            nr.addBend(bend.getX(),bend.getY());
            bc.next();
        }
    }

    /**
     * Each of the four stores is copied on its own. Where the source has no set in a store, the
     * target's entry in that store is left as it was.
     */
    public static void cloneInohAttr(final graph.view.Graph2D graph2d, final Object target
                                     , final graph.view.Graph2D graph, final Object source) {
        copyAttrHolder("Basic", graph2d, target, graph, source);
        copyAttrHolder("Extended", graph2d, target, graph, source);
        copyAttrHolder("Graphics", graph2d, target, graph, source);
        copyAttrHolder("Layout", graph2d, target, graph, source);
    }

    /**
     * Both graphs must have a store under attr, since neither is checked for null.
     */
    private static void copyAttrHolder(String attr, final graph.view.Graph2D graph2d, final Object target, final graph.view.Graph2D graph, final Object source) {
        final AttributeStore fromTable = (AttributeStore)graph.getDataProvider(attr);
        final AttributeStore toTable = (AttributeStore)graph2d.getDataProvider(attr);

        final InohAttr attrValue = fromTable.getAttr(source);
        if (attrValue != null) {
            toTable.setAttr(target, attrValue.clone());
        }
    }

    /**
     * Snapshot of Basic, Extended and Graphics at indexes 0, 1 and 2; Layout is not included. A
     * missing set becomes an empty InohAttr, so the array never holds null. setInohAttrs expects
     * the same order.
     */
    public static InohAttr[] getClonedInohAttrs(final graph.view.Graph2D graph2d, final Object o) {
        final InohAttr[] attrValues = new InohAttr[3];

        final AttributeStore fromBasicAttrTable = (AttributeStore)graph2d.getDataProvider("Basic");
        final InohAttr basicAttr = fromBasicAttrTable.getAttr(o);
        attrValues[0] = (basicAttr != null) ? basicAttr.clone() : new InohAttr();
        final AttributeStore fromExtAttrTable = (AttributeStore)graph2d.getDataProvider("Extended");
        final InohAttr extAttr = fromExtAttrTable.getAttr(o);
        attrValues[1] = (extAttr != null) ? extAttr.clone() : new InohAttr();
        final AttributeStore fromGraphicsAttrTable = (AttributeStore)graph2d.getDataProvider("Graphics");
        final InohAttr gAttr = fromGraphicsAttrTable.getAttr(o);
        attrValues[2] = (gAttr != null) ? gAttr.clone() : new InohAttr();

        return attrValues;
    }

    /**
     * Writes attrs[0], attrs[1] and attrs[2] into Basic, Extended and Graphics, skipping absent
     * stores. attrs must have at least three elements.
     */
    public static void setInohAttrs(final graph.view.Graph2D graph2d, final Object o, final InohAttr[] attrs) {
        final AttributeStore basicAttrTable = (AttributeStore)graph2d.getDataProvider("Basic");

        if (basicAttrTable != null) {
            basicAttrTable.setAttr(o, attrs[0]);
        }

        final AttributeStore extAttrTable = (AttributeStore)graph2d.getDataProvider("Extended");

        if (extAttrTable != null) {
            extAttrTable.setAttr(o, attrs[1]);
        }

        final AttributeStore gAttrTable = (AttributeStore)graph2d.getDataProvider("Graphics");

        if (gAttrTable != null) {
            gAttrTable.setAttr(o, attrs[2]);
        }
    }

    /**
     * These wrappers differ only in the visitor and in whether groups are descended into.
     * selectTopLevel visits only the given top-level nodes, not their children.
     */
    public static void selectRecursive(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeCursor nodes, boolean select) {
        traverse(graph2d, graph, nodes, new NodeMarker(select), true);
    }

    public static void selectTopLevel(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeCursor nodes, boolean select) {
        traverse(graph2d, graph, nodes, new NodeMarker(select), false);
    }

    public static void removeRecursive(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeCursor nodes) {
        traverse(graph2d, graph, nodes, new NodeToggler(), true);
    }

    public static void bringToFront(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager  graph, final y.slotmap.NodeCursor nodes) {
        traverse(graph2d, graph, nodes, new NodeRemover(), true);
    }

    public static void sendToBack(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager  graph, final y.slotmap.NodeCursor nodes) {
        traverse(graph2d, graph, nodes, new NodeHider(), true);
    }

    public static void moveBy(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager  graph, final y.slotmap.NodeCursor nodes, double dx, double dy) {
        traverse(graph2d, graph, nodes, new PositionApplier(dx, dy), true);
    }

    /**
     * Returns the traversal result, which is false as soon as any visit method of the checker
     * returns false.
     */
    public static boolean checkId(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph) {
        return traverse(graph2d, graph, new UniqueIdChecker());
    }

    /**
     * Fills the five caller-owned maps in one full recursive traversal.
     */
    public static void registerID(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph,
                                  final HashMap lidCache, final HashMap midCache, final HashMap eLidCache, final HashMap midFCache, final HashMap midHLidCache) {
        traverse(graph2d, graph, new IdIndexer(lidCache, midCache, eLidCache, midFCache, midHLidCache));
    }
    public static void autoBoundsRecursive(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, boolean resetFontSize) {
        traverse(graph2d, graph, new AutoBoundsSetter(resetFontSize));
    }
    public static void lineBreakLabelRecursive(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph) {
        traverse(graph2d, graph, new DisplayNameLabeler());
    }

    public static Diagram findDiagram(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final String lid, final boolean accurate) {
        return findDiagramEx(graph2d, graph, lid, accurate).getMatchedLabel();
    }

    /**
     * Runs the full traversal and returns the finder itself, so callers can read more from it than
     * the single match findDiagram returns.
     */
    public static LabelFinder findDiagramEx(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final String lid, final boolean accurate) {
        LabelFinder lf = new LabelFinder(lid, accurate);
        traverse(graph2d, graph, lf);
        return lf;
    }

    public static y.slotmap.Node findNode(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final String name, final boolean accurate) {
        return findNodeEx(graph2d, graph, name, accurate).getFoundNode();
    }

    public static NodeFinder2 findNodeEx(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final String name, final boolean accurate) {
        NodeFinder2 i = new NodeFinder2(name, accurate);
        traverse(graph2d, graph, i);
        return i;
    }

    public static y.slotmap.Edge findEdge(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final String id, final boolean accurate) {
        return findEdgeEx(graph2d, graph, id, accurate).getFoundEdge();
    }

    /**
     * Edge search is driven by a NodeFinder, and findEdge reads getFoundEdge from it.
     */
    public static NodeFinder findEdgeEx(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final String id, final boolean accurate) {
        NodeFinder nf = new NodeFinder(id, accurate);
        traverse(graph2d, graph, nf);
        return nf;
    }

    public static void findAlias(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final String key, final LinkedHashMap resultMap) {
        traverse(graph2d, graph, new SearchIndexer(key, resultMap));
    }

    public static void gatherObjectsByType(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final String type, final LinkedHashSet foundNodes) {
        traverse(graph2d, graph, new TypeCollector(type, foundNodes));
    }

    public static void changeLabelFont(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final Font newFont) {
        traverse(graph2d, graph, new FontApplier(newFont));
    }

    public static void changeLabelFontSize(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final int newFontSize) {
        traverse(graph2d, graph, new FontSizeSetter(newFontSize));
    }

    /**
     * Passes the application's integer font size together with the zoom to the visitor.
     */
    public static void changeLabelFontSizeAndEdgeWidth(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final double zoom) {
        traverse(graph2d, graph, new ZoomFontScaler(InohApp.getApp().getFontSizeByInt(), zoom));
    }

    /**
     * Full recursive traversal over all nodes of graph2d; traverseTopLevel below covers the same
     * nodes without descending.
     */
    public static boolean traverse(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, ElementVisitor visitor) {
        return traverse(graph2d, graph, graph2d.nodes(), visitor, true);
    }

    public static boolean traverseTopLevel(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, ElementVisitor visitor) {
        return traverse(graph2d, graph, graph2d.nodes(), visitor, false);
    }

    /**
     * Each call, including nested ones, first runs visitGraph with the shared diagram object,
     * which can veto that level. Children of grouped nodes in the cursor are removed by
     * filterGroupDescendant, so they are reached only through their group. Any visit method
     * returning false aborts the entire traversal, and the false is passed up through every outer
     * level.
     */
    public static boolean traverse(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeCursor nodeCursor, ElementVisitor visitor, boolean isRecursive) {
        if(!visitor.visitGraph(graph2d, graph, GraphVisitor.getInstance())) return false;

        y.slotmap.NodeCursor nc = filterGroupDescendant(graph2d, graph, nodeCursor).nodes();
        while(nc.ok()) {
            final y.slotmap.Node currentNode = nc.node();

            // For a grouped node, visitNodeAfter runs first, then its children when recursive,
            // then visitNodeChildren.
            if (graph.isGrouped(currentNode)) {
                if(!visitor.visitNodeAfter(graph2d, graph, currentNode)) return false;
                if (isRecursive && !traverse(graph2d, graph, graph.getChildNodes(currentNode), visitor, isRecursive)) return false;
                if(!visitor.visitNodeChildren(graph2d, graph, currentNode)) return false;
            } else if (graph.hasSubgraph(currentNode)) {
                final graph.view.Graph2D subgraph = (graph.view.Graph2D)graph.getGroupGraph(currentNode);
                setSameInohAttrHolder(subgraph, graph2d);
                if(!visitor.visitNodeLeave(graph2d, graph, currentNode)) return false;
                if (isRecursive && !traverse(subgraph, graph, subgraph.nodes(), visitor, isRecursive)) return false;
                if(!visitor.visitNodeSkip(graph2d, graph, currentNode)) return false;
            } else {
                // A plain node gets only visitNodeBefore.
                if(!visitor.visitNodeBefore(graph2d, graph, currentNode)) return false;
            }
            nc.next();
        }
        return true;
    }

    /**
     * Returns the given nodes minus any that lie inside a grouped node also in the set. Example:
     * {G, A, B} with A a child of G gives {G, B}, in cursor order.
     */
    public static y.slotmap.NodeList2 filterGroupDescendant(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeCursor nodes) {
        return collectTopLevelNodes(graph2d, graph, nodes, new HashSet(), new HashSet());
    }

    /**
     * The first pass marks every descendant reachable through grouped nodes as a leaf, and the
     * visited set makes each node processed once. The second pass keeps the non-leaf nodes in
     * their original order. Children of folder (subgraph) nodes are not descended into here, since
     * only isGrouped is checked.
     */
    private static y.slotmap.NodeList2 collectTopLevelNodes(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeCursor nodes, HashSet leafNodes, HashSet visited) {
        final y.slotmap.NodeList2 nl = new y.slotmap.NodeList2(nodes);

        y.slotmap.NodeCursor nc = nl.nodes();
        while(nc.ok()) {
            final y.slotmap.Node currentNode = nc.node();
            if (!visited.contains(currentNode)) {
                visited.add(currentNode);
                if (graph.isGrouped(currentNode)) {
                    final y.slotmap.NodeCursor nc2 = graph.getChildNodes(currentNode);
                    while(nc2.ok()) {
                        leafNodes.add(nc2.node());
                        nc2.next();
                    }
                    collectTopLevelNodes(graph2d, graph, graph.getChildNodes(currentNode), leafNodes, visited);
                }
            }
            nc.next();
        }

        final y.slotmap.NodeList2 topLevelNodes = new y.slotmap.NodeList2();
        nc = nl.nodes();
        while(nc.ok()) {
            final y.slotmap.Node currentNode = nc.node();
            if (!leafNodes.contains(currentNode)) {
                topLevelNodes.add(currentNode);
            }
            nc.next();
        }
        return topLevelNodes;
    }

    /**
     * Makes graph2d use graph's four stores in place of its own. The first argument receives the
     * stores and the second provides them, so afterwards both graphs read and write the same data.
     */
    public static void setSameInohAttrHolder(final graph.view.Graph2D graph2d, final graph.view.Graph2D graph) {
        if ((AttributeStore)graph2d.getDataProvider("Basic") != null) {
            graph2d.removeDataProvider("Basic");
        }
        graph2d.addDataProvider("Basic", graph.getDataProvider("Basic"));

        if ((AttributeStore)graph2d.getDataProvider("Extended") != null) {
            graph2d.removeDataProvider("Extended");
        }
        graph2d.addDataProvider("Extended",  graph.getDataProvider("Extended"));

        if ((AttributeStore)graph2d.getDataProvider("Graphics") != null) {
            graph2d.removeDataProvider("Graphics");
        }
        graph2d.addDataProvider("Graphics",  graph.getDataProvider("Graphics"));

        if ((AttributeStore)graph2d.getDataProvider("Layout") != null) {
            graph2d.removeDataProvider("Layout");
        }
        graph2d.addDataProvider("Layout",  graph.getDataProvider("Layout"));
    }

    /**
     * Climbs getParentGraph until the hierarchy reports a root graph. Returns null for a null
     * graph or hierarchy.
     */
    public static graph.view.Graph2D getRootGraph2D(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph) {
        if (graph2d == null || graph == null) return null;
        if (graph.isRootGraph(graph2d)) {
            return graph2d;
        }

        y.slotmap.Graph2 parent = graph.getParentGraph(graph2d);
        while(!graph.isRootGraph(parent)) {
            parent = graph.getParentGraph(parent);
        }

        return (graph.view.Graph2D)parent;
    }

    /**
     * Child types are gathered in cursor order through getType, and the decision is left to the
     * configurator.
     */
    public static boolean isValidChildren(final graph.view.Graph2D graph2d, final String parentType, final y.slotmap.NodeList2 children) {
        ArrayList childListType = new ArrayList();

        y.slotmap.NodeCursor nc = children.nodes();
        while (nc.ok()) {
            final y.slotmap.Node child = nc.node();
            childListType.add(getType(graph2d, child));
            nc.next();
        }
        return InohApp.getApp().getConfigurator().isValidChildren(parentType, childListType);
    }

    /**
     * Returns a message naming the compound type when the two nodes' common parent is a
     * MolecularComplexCompound or a DNACompound. Otherwise it returns null, which callers treat as
     * valid.
     */
    public static String isValidPassingGrouping(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph,
                                         final y.slotmap.Node source, final y.slotmap.Node target) {
        String message = null;
        y.slotmap.NodeList2 nodeList = new y.slotmap.NodeList2();
        nodeList.add(source);
        nodeList.add(target);
        y.slotmap.Node commonAncestor = graph.getCommonParent(nodeList);

        if (commonAncestor != null) {
            final String ancestorType = getType(graph2d, commonAncestor);
            if ("MolecularComplexCompound".equals(ancestorType) || "DNACompound".equals(ancestorType)) {
                String anc = ("MolecularComplexCompound".equals(ancestorType)) ?
                    "MolecularComplexCompound" : "DNACompound";
                message = "PASSING: Both source and target nodes are inside the same "+ anc;
            }
        }
        return message;
    }

    /**
     * Only PASSING edges are checked; an edge of any other type gives null.
     */
    public static String isValidPassingGrouping(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Edge ed) {

        String type = getType(graph2d, ed);

        if (!"PASSING".equals(type)) return null;
        return isValidPassingGrouping(graph2d, graph, ed.source(), ed.target());
    }

    /**
     * Checks each edge touching a listed node once, so an edge between two listed nodes is not
     * checked twice. Returns the first message found, or null.
     */
    public static String isValidPassingGrouping(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeList2 nodeList) {
        HashSet notLookEdge = new HashSet();

        y.slotmap.NodeCursor nc = nodeList.nodes();
        while (nc.ok()) {
            y.slotmap.Node node = nc.node();

            final y.slotmap.EdgeCursor yc2 = node.edges();
            while(yc2.ok()) {
                final y.slotmap.Edge ed = yc2.edge();
                if (!notLookEdge.contains(ed)) {
                    final String validPassing = isValidPassingGrouping(graph2d, graph, ed);
                    if (validPassing != null) return validPassing;
                    notLookEdge.add(ed);
                }
                yc2.next();
            }
            nc.next();
        }
        return null;
    }

    /**
     * Runs before the group exists, so the future parent cannot be queried. Equal nesting depth of
     * the endpoints stands in for sharing the new group. A message results only when groupNodeType
     * is one of the two compound types.
     */
    public static String isValidPassingGroupingBeforeGrouping(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Edge ed, final String groupNodeType) {
        String message = null;
        String type = getType(graph2d, ed);

        if (!"PASSING".equals(type)) return null;

        final boolean sameAncestor = isSameAncestorCount(graph2d, graph, ed);

        if (sameAncestor &&
            ("MolecularComplexCompound".equals(groupNodeType) || "DNACompound".equals(groupNodeType))) {
            String anc = ("MolecularComplexCompound".equals(groupNodeType)) ?
                "MolecularComplexCompound" : "DNACompound";
            message = "PASSING: Both source and target nodes are inside the same "+ anc;
        }
        return message;
    }

    /**
     * edgeList holds nodes. Their incident edges are examined, each once, and the first message
     * found is returned.
     */
    public static String isValidPassingGroupingBeforeGrouping(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.NodeList2 edgeList, final String groupNodeType) {

        HashSet notLookEdge = new HashSet();

        y.slotmap.NodeCursor nc = edgeList.nodes();
        while (nc.ok()) {
            y.slotmap.Node node = nc.node();

            final y.slotmap.EdgeCursor yc2 = node.edges();
            while(yc2.ok()) {
                final y.slotmap.Edge ed = yc2.edge();
                if (!notLookEdge.contains(ed)) {
                    final String validPassing = isValidPassingGroupingBeforeGrouping(graph2d, graph, ed, groupNodeType);
                    if (validPassing != null) return validPassing;
                    notLookEdge.add(ed);
                }
                yc2.next();
            }
            nc.next();
        }
        return null;
    }

    /**
     * Returns the configurator's integer result for the source's Type unchanged.
     */
    public static int isValidSource(final graph.view.Graph2D graph2d, final String edgeType, final y.slotmap.Node source) {
        String sourceType = getType(graph2d, source);
        return InohApp.getApp().getConfigurator().isValidSource(edgeType, sourceType);
    }

    public static int isValidSourceTarget(final graph.view.Graph2D graph2d, final String edgeType, final y.slotmap.Node source, final y.slotmap.Node target) {
        final String sourceType = getType(graph2d, source);
        final String targetType = getType(graph2d, target);
        return InohApp.getApp().getConfigurator().isValidSourceTarget(edgeType, sourceType, targetType);
    }

    public static ArrayList getValidSourceList(String edgeType) {
        return InohApp.getApp().getConfigurator().getValidSourceList(edgeType);
    }

    public static ArrayList getValidTargetList(final graph.view.Graph2D graph2d, final String edgeType, final y.slotmap.Node source) {
        final String sourceType = getType(graph2d, source);
        return InohApp.getApp().getConfigurator().getValidTargetList(edgeType, sourceType);
    }

    /**
     * Starts with "Source is invalid." or "Target is invalid.". If the valid types join to a
     * non-empty string, it appends a newline, "Valid Source type(s):" or "Valid Target type(s):",
     * another newline and the types joined with ", ". For targets, the list depends on the
     * source's type.
     */
    public static String makeSourceTargetErrorMessage(boolean isSource
                                                      , final graph.view.Graph2D graph2d, final String edgeType, final y.slotmap.Node source) {

        String message = (isSource) ? "Source is invalid." : "Target is invalid.";
        ArrayList valueList = (isSource) ? getValidSourceList(edgeType)
            : getValidTargetList(graph2d, edgeType, source);
        String types = InohUtil.joinString(valueList, ", ");
        if (!InohUtil.isEmpty(types)) {
            message = message + "\nValid " + ((isSource) ? "Source" : "Target") + " type(s):\n" + types;
        }
        return message;
    }

    /**
     * Re-truncates the first label of fromNode and then of each parent up to the top, recursing
     * once per nesting level.
     */
    public static void lineBreakLabelAncestor(final graph.view.Graph2D graph2d, final graph.view.hierarchy.HierarchyManager graph, final y.slotmap.Node fromNode) {
        if (fromNode == null) return;

        final graph.view.AbstractNodeView r = graph2d.getRealizer(fromNode);
        lineBreakLabel(graph2d, fromNode, r.getFirstLabel(), r, getDisplayName(graph2d, fromNode));

        final y.slotmap.Node parent = graph.getParentNode(fromNode);
        if (parent != null) {
            lineBreakLabelAncestor(graph2d, graph, parent);
        }
    }

    /**
     * Diagram-level layout options are stored in the Layout store under the shared GraphVisitor
     * instance, the same key registerDiagram uses.
     */
    public static InohAttr getDiagramLayoutOption(graph.view.Graph2D graph2d) {
        return getLayoutAttr(graph2d, GraphVisitor.getInstance());
    }

    public static InohAttr getNodeLayoutOption(graph.view.Graph2D graph2d, final y.slotmap.Node node) {
        return getLayoutAttr(graph2d, node);
    }

    public static InohAttr getEdgeLayoutOption(graph.view.Graph2D graph2d, final y.slotmap.Edge ed) {
        return getLayoutAttr(graph2d, ed);
    }

    /**
     * Returns null when graph2d or its Layout store is absent, or when no set is stored for o.
     */
    private static InohAttr getLayoutAttr(graph.view.Graph2D graph2d, Object o) {
        if (graph2d == null) return null;
        AttributeStore layoutAttr = (AttributeStore)graph2d.getDataProvider("Layout");
        return (layoutAttr != null) ? layoutAttr.getAttr(o) : null;
    }

    public static void setDiagramLayoutOption(graph.view.Graph2D graph2d, InohAttr layoutAttr) {
        setLayoutAttr(graph2d, GraphVisitor.getInstance(), layoutAttr);
    }

    public static void setNodeLayoutOption(graph.view.Graph2D graph2d, final y.slotmap.Node node, InohAttr layoutAttr) {
        setLayoutAttr(graph2d, node, layoutAttr);
    }

    public static void setEdgeLayoutOption(graph.view.Graph2D graph2d, final y.slotmap.Edge ed, InohAttr layoutAttr) {
        setLayoutAttr(graph2d, ed, layoutAttr);
    }

    /**
     * Does nothing when graph2d or its Layout store is absent; otherwise the given set is stored
     * as it is.
     */
    private static void setLayoutAttr(graph.view.Graph2D graph2d, Object o, InohAttr layoutAttr) {
        if (graph2d == null) return;
        AttributeStore attrh = (AttributeStore)graph2d.getDataProvider("Layout");
        if (attrh != null) {
            attrh.setAttr(o, layoutAttr);
        }
    }

    /**
     * Works depth-first over folder nodes. Each one is added to exFolderList, its subgraph is
     * handled while still reachable, and then collapseNode is called and the node is marked
     * ExFolder "true" in graph2d's Basic store. The list and the marker let the closeGroupNodes
     * overloads find these nodes later.
     */
    public static void openFolderNodes(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final HashSet exFolderList) {
        final y.slotmap.NodeCursor nc = graph2d.nodes();
        while(nc.ok()) {
            final y.slotmap.Node node = nc.node();
            if (graph.hasSubgraph(node)) {
                exFolderList.add(node);
                final graph.view.Graph2D subGraph = (graph.view.Graph2D)graph.getGroupGraph(node);

                openFolderNodes(subGraph, graph, exFolderList);
                graph.collapseNode(node);
                AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
                if (basicAttr != null) {
                    basicAttr.setValue(node, "ExFolder", "true");
                }
            }
            nc.next();
        }
    }

    /**
     * Reverses openFolderNodes for grouped nodes that appear in exFolderList. It clears the
     * marker, calls expandNode, and then recurses into the group graph fetched after expansion.
     */
    public static void closeGroupNodes(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, final HashSet exFolderList) {
        final y.slotmap.NodeCursor nc = graph2d.nodes();
        while(nc.ok()) {
            final y.slotmap.Node node = nc.node();
            if(graph.isGrouped(node) && exFolderList.contains(node)) {
                removeExFolderAttr(graph2d, node);
                graph.expandNode(node);
                final graph.view.Graph2D subFolder = (graph.view.Graph2D)graph.getGroupGraph(node);
                closeGroupNodes(subFolder, graph, exFolderList);
            }
            nc.next();
        }
    }

    /**
     * Same steps as the list-based overload, but nodes are chosen by the ExFolder marker. Any
     * stored marker value counts, not only "true".
     */
    public static void closeGroupNodes(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph) {
        final y.slotmap.NodeCursor nc = graph2d.nodes();
        while(nc.ok()) {
            final y.slotmap.Node node = nc.node();
            if(graph.isGrouped(node)) {
                if (hasExFolder(graph2d, node)) {
                    removeExFolderAttr(graph2d, node);
                    graph.expandNode(node);
                    final graph.view.Graph2D subFolder = (graph.view.Graph2D)graph.getGroupGraph(node);
                    closeGroupNodes(subFolder, graph);
                }
            }
            nc.next();
        }
    }

    /**
     * Clears the ExFolder marker on grouped nodes of graph2d only. It neither expands them nor
     * descends into them.
     */
    public static void removeExFolderAttrFromGroupNodes(final graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph) {
        final y.slotmap.NodeCursor nc = graph2d.nodes();
        while(nc.ok()) {
            final y.slotmap.Node node = nc.node();
            if(graph.isGrouped(node)) {
                if (hasExFolder(graph2d, node)) {
                    removeExFolderAttr(graph2d, node);
                }
            }
            nc.next();
        }
    }

    /**
     * Any non-null ExFolder value counts as present. The result is false when the Basic store is
     * absent.
     */
    private static boolean hasExFolder(final graph.view.Graph2D graph2d, final y.slotmap.Node node) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        if (basicAttr != null) {
            return (basicAttr.getValue(node, "ExFolder") != null);
        }
        return false;
    }

    /**
     * Removes the key from the node's Basic set, with no effect when the store or the set is
     * missing.
     */
    private static void removeExFolderAttr(final graph.view.Graph2D graph2d, final y.slotmap.Node node) {
        AttributeStore basicAttr = (AttributeStore)graph2d.getDataProvider("Basic");
        if (basicAttr != null) {
            InohAttr nAttr = basicAttr.getAttr(node);
            if (nAttr != null) {
                nAttr.remove("ExFolder");
            }
        }
    }

    /**
     * Returns the union of the bounds of selected nodes and edges, or null when nothing is
     * selected. newBox is handed to unionBounds and then returned, so the result relies on
     * unionBounds enlarging it in place.
     */
    public static Rectangle2D calcBoundingBox(final graph.view.Graph2D graph2d) {
        Rectangle2D.Double newBox = null;
        final y.slotmap.NodeCursor nodes = graph2d.selectedNodes();
        if (nodes.ok()) {
            newBox = graph2d.getRealizer(nodes.node()).getBounds();
            nodes.next();
            while(nodes.ok()) {
                final graph.view.AbstractNodeView r1 = graph2d.getRealizer(nodes.node());
                r1.unionBounds(newBox);
                nodes.next();
            }
        }
        final y.slotmap.EdgeCursor edges = graph2d.selectedEdges();
        if (edges.ok()) {
            // With only edges selected, the first edge's source node bounds start the box, so that
            // node is always inside the result.
            if (newBox == null) {
                newBox = graph2d.getRealizer(edges.edge().source()).getBounds();
            }
            while(edges.ok()) {
                final graph.view.EdgeRealizer r1 = graph2d.getRealizer(edges.edge());
                r1.unionBounds(newBox);
                edges.next();
            }
        }
        return newBox;
    }

    /**
     * Appends the nodes of graph2d that have no parent node, in graph order, to a list the caller
     * owns and that is not cleared first.
     */
    public static void makeDiagramChildList(graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, y.slotmap.NodeList2 diagramChildren) {
        final y.slotmap.NodeCursor nc = graph2d.nodes();
        while(nc.ok()) {
            final y.slotmap.Node node = nc.node();
            if (graph.getParentNode(node) == null) {
                diagramChildren.add(node);
            }
            nc.next();
        }
    }

    /**
     * Sorts nodes into folderNodes (subgraph or grouped) and fileFaceNodes (all others),
     * descending into folder subgraphs. Every node with a parent is also appended under that
     * parent in leafToRoot, so the map goes from a parent to its direct children. Example: B
     * inside group G adds G → [B].
     */
    public static void splitNodes(graph.view.Graph2D graph2d, graph.view.hierarchy.HierarchyManager graph, y.slotmap.NodeList2 fileFaceNodes, y.slotmap.NodeList2 folderNodes, final HashMap leafToRoot) {
        final y.slotmap.NodeCursor nc = graph2d.nodes();
        while(nc.ok()) {
            final y.slotmap.Node node = nc.node();
            if (graph.hasSubgraph(node)) {
                folderNodes.add(node);
                final graph.view.Graph2D subgraph = (graph.view.Graph2D)graph.getGroupGraph(node);
                splitNodes(subgraph, graph, fileFaceNodes, folderNodes, leafToRoot);
            }
            else if (graph.isGrouped(node)) {
                folderNodes.add(node);
            }
            else {
                fileFaceNodes.add(node);
            }

            final y.slotmap.Node parentNode = graph.getParentNode(node);
            if (parentNode != null) {
                y.slotmap.NodeList2 children = (y.slotmap.NodeList2)leafToRoot.get(parentNode);
                if (children == null) {
                    children = new y.slotmap.NodeList2();
                    leafToRoot.put(parentNode, children);
                }
                children.add(node);
            }
            nc.next();
        }
    }

    public static void setZoom(final graph.view.Graph2D graph2d, graph.view.Graph2DView ig, graph.view.hierarchy.HierarchyManager graph, final double zoom) {
        applyZoom(graph2d, ig, graph, zoom, true);
    }

    public static void setZoomNoUpdateViews(final graph.view.Graph2D graph2d, graph.view.Graph2DView ig, graph.view.hierarchy.HierarchyManager graph, final double zoom) {
        applyZoom(graph2d, ig, graph, zoom, false);
    }

    /**
     * Sets the zoom and runs refreshView, then calls updateViews only when asked. The
     * NoUpdateViews variant lets the caller repaint once after several changes.
     */
    private static void applyZoom(final graph.view.Graph2D graph2d, graph.view.Graph2DView ig, graph.view.hierarchy.HierarchyManager graph, final double zoom, boolean updateViews) {
        ig.setZoom(zoom);
        refreshView(graph2d, ig, graph);
        if (updateViews) {
            graph2d.updateViews();
        }
    }

    public static void fitContent(final graph.view.Graph2D graph2d, final graph.view.Graph2DView ig, final graph.view.hierarchy.HierarchyManager graph) {
        fitContentView(graph2d, ig, graph, true);
    }

    public static void fitContentNoUpdateViews(final graph.view.Graph2D graph2d, final graph.view.Graph2DView ig, final graph.view.hierarchy.HierarchyManager graph) {
        fitContentView(graph2d, ig, graph, false);
    }

    /**
     * Deferred with SwingUtilities.invokeLater, so the work runs later on the event thread after
     * pending events. Callers therefore return before the view has been fitted.
     */
    private static void fitContentView(final graph.view.Graph2D graph2d, final graph.view.Graph2DView ig, final graph.view.hierarchy.HierarchyManager graph, final boolean updateViews) {
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshView(graph2d, ig, graph);
                    ig.fitContent();
                    if (updateViews) {
                        graph2d.updateViews();
                    }
                }
            });
    }

    private static void refreshView(final graph.view.Graph2D graph2d, final graph.view.Graph2DView ig, final graph.view.hierarchy.HierarchyManager graph) {
        // Does nothing.
    }

    /**
     * Prints each of the four stores' debug text for target to standard output. All four stores
     * must exist, since none is checked for null.
     */
    public static void debugPrintAttr(graph.view.Graph2D graph2d, Object target) {
        System.out.println("== BASIC attr ==");
        String str = ((AttributeStore)graph2d.getDataProvider("Basic")).toDebugString(target);
        System.out.println(str);

        System.out.println("== EXTENED attr ==");
        str = ((AttributeStore)graph2d.getDataProvider("Extended")).toDebugString(target);
        System.out.println(str);

        System.out.println("== Graphics attr ==");
        str = ((AttributeStore)graph2d.getDataProvider("Graphics")).toDebugString(target);
        System.out.println(str);

        System.out.println("== Layout attr ==");
        str = ((AttributeStore)graph2d.getDataProvider("Layout")).toDebugString(target);
        System.out.println(str);
    }
}
