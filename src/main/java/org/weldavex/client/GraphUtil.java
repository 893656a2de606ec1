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
import org.weldavex.client.GraphVisitor;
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
     * Seeded from the current time. Runs started in the same millisecond produce the same LID
     * sequence.
     */
    private static Random random = new Random(System.currentTimeMillis());

    static final String DOT3 = "...";

    /**
     * A fresh graph gets the four attribute stores and a registered diagram entry through
     * clearGraph.
     */
    public static y.view.f createGraph() {
        y.view.f graph2d = new y.view.f();
        clearGraph(graph2d);
        return graph2d;
    }

    /**
     * The graph is reset first, then new attribute stores are attached. registerDiagram needs
     * those stores, so this order must stay.
     */
    public static void clearGraph(y.view.f graph2d) {

        graph2d.v();

        attachNewInohAttrHolder(graph2d);
        registerDiagram(graph2d);
    }

    /**
     * Gives the diagram its own attribute sets and a new random LID. The diagram object is
     * obtained from DiagramHolder, not taken from graph2d.
     */
    public static void registerDiagram(y.view.f graph2d) {
        Diagram diagram = DiagramHolder.getDiagram();
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        basicAttr.setAttr(diagram, new InohAttr());
        basicAttr.setValue(diagram, "LID", getNewLID());
        basicAttr.setValue(diagram, "Type", "Diagram");
        basicAttr.setValue(diagram, "Author", InohApp.getApp().getAuthor());
        basicAttr.setValue(diagram, "AuthorMailAdd", InohApp.getApp().getAuthorMailAdd());

        AttributeStore extAttr = (AttributeStore)graph2d.byte_("Extended");
        extAttr.setAttr(diagram, new InohAttr());

        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");
        gAttr.setAttr(diagram, new InohAttr());

        setDefaultLayoutOption(graph2d, diagram, false);
    }

    /**
     * Registers empty stores under the four names that every accessor here looks up. Calling this
     * again replaces the stores, and any attributes already held are lost.
     */
    public static void attachNewInohAttrHolder(final y.view.f graph2d) {
        graph2d.a("Basic", new AttributeStore());
        graph2d.a("Extended", new AttributeStore());
        graph2d.a("Graphics", new AttributeStore());
        graph2d.a("Layout", new AttributeStore());
    }

    private final static String getBasicAttr(y.view.f graph2d, Object o, String attrS) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;
        if (basicAttr != null) {
            str = basicAttr.getValue(o, attrS);
        }
        return InohUtil.safeString(str);
    }

    private final static void setBasicAttr(y.view.f graph2d, Object o, String strValue, String attrS) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        if (basicAttr != null) {
            basicAttr.setValue(o, attrS, strValue);
        }
    }

    public final static String getLID(y.view.f graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "LID"));
    }

    public final static void setLID(y.view.f graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "LID");
    }

    public final static String getGID(y.view.f graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "GID"));
    }

    public final static void setGID(y.view.f graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "GID");
    }

    public final static String getMatID(y.view.f graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "MatID"));
    }

    public final static void setMatID(y.view.f graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "MatID");
    }

    public final static String getPreMatID(y.view.f graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "PreMatID"));
    }

    public final static void setPreMatID(y.view.f graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "PreMatID");
    }

    public final static String getInohID(y.view.f graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "INOHID"));
    }

    public final static void setInohID(y.view.f graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "INOHID");
    }

    public final static String getSecondaryInohID(y.view.f graph2d, Object o) {
        return (getBasicAttr(graph2d, o, "secondaryINOHID"));
    }

    public final static void setSecondaryInohID(y.view.f graph2d, Object o, String strValue) {
        setBasicAttr(graph2d, o, strValue, "secondaryINOHID");
    }

    /**
     * The FID is the GID and LID joined by ':'. Example: GID "G1" and LID "n5" give "G1:n5"; with
     * no GID it is ":n5". setFID relies on InohUtil.splitId yielding at least two parts.
     */
    public final static String getFID(y.view.f graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;

        if (basicAttr != null) {
            String gid = InohUtil.safeString(basicAttr.getValue(o, "GID"));
            String lid = InohUtil.safeString(basicAttr.getValue(o, "LID"));
            str = gid + ":" + lid;
        }
        return InohUtil.safeString(str);
    }

    public final static void setFID(y.view.f graph2d, Object o, String fid) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");

        if (basicAttr != null) {
            String[] ids = InohUtil.splitId(fid);
            String gid = ids[0];
            String lid = ids[1];
            basicAttr.setValue(o, "GID", gid);
            basicAttr.setValue(o, "LID", lid);
        }
    }

    /**
     * Each of the three parts becomes "*" when empty, so the key always has exactly two ':'
     * separators. Example: GID "G1", no LID and MatID "M2" give "G1:*:M2".
     */
    public final static String getSearchID(y.view.f graph2d, Object o) {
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

    public final static String getSourceLID(y.view.f graph2d, y.a.i e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = "";

        if (basicAttr != null) {
            str = InohUtil.safeString(basicAttr.getValue(e, "SourcePtr"));
        }
        return str;
    }
    public final static String getTargetLID(y.view.f graph2d, y.a.i e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = "";

        if (basicAttr != null) {
            str = InohUtil.safeString(basicAttr.getValue(e, "TargetPtr"));
        }
        return str;
    }

    /**
     * Edge endpoints share the edge's own GID. Only the LID part comes from SourcePtr or
     * TargetPtr.
     */
    public final static String getSourceFID(y.view.f graph2d, y.a.i e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;

        if (basicAttr != null) {
            String gid = InohUtil.safeString(basicAttr.getValue(e, "GID"));
            String srcLid = InohUtil.safeString(basicAttr.getValue(e, "SourcePtr"));
            str = gid + ":" + srcLid;
        }
        return InohUtil.safeString(str);
    }

    /**
     * This overwrites the edge's GID. Setting the target FID afterwards with a different GID
     * replaces the GID that was set here.
     */
    public final static void setSourceFID(y.view.f graph2d, y.a.i e, String srcFid) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");

        if (basicAttr != null) {
            String[] ids = InohUtil.splitId(srcFid);
            String gid = ids[0];
            String srcLid = ids[1];
            basicAttr.setValue(e, "GID", gid);
            basicAttr.setValue(e, "SourcePtr", srcLid);
        }
    }

    public final static String getTargetFID(y.view.f graph2d, y.a.i e) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;

        if (basicAttr != null) {
            String gid = InohUtil.safeString(basicAttr.getValue(e, "GID"));
            String srcLid = InohUtil.safeString(basicAttr.getValue(e, "TargetPtr"));
            str = gid + ":" + srcLid;
        }
        return InohUtil.safeString(str);
    }

    public final static void setTargetFID(y.view.f graph2d, y.a.i e, String srcFid) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");

        if (basicAttr != null) {
            String[] ids = InohUtil.splitId(srcFid);
            String gid = ids[0];
            String srcLid = ids[1];
            basicAttr.setValue(e, "GID", gid);
            basicAttr.setValue(e, "TargetPtr", srcLid);
        }
    }

    /**
     * Clears every global identity attribute but keeps LID, Type and the rest, so the object can
     * be reused as a template.
     */
    public final static void changeToTemplate(y.view.f graph2d, Object o) {
        setGID(graph2d, o, "");
        setMatID(graph2d, o, "");
        setPreMatID(graph2d, o, "");
        setInohID(graph2d, o, "");
        setSecondaryInohID(graph2d, o, "");
    }

    public final static String getType(y.view.f graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;
        if (basicAttr != null) {
            str = basicAttr.getValue(o, "Type");
        }
        return InohUtil.safeString(str);
    }

    public final static void setType(y.view.f graph2d, Object o, String strValue) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String s = InohUtil.safeString(strValue);
        if (basicAttr != null) {
            basicAttr.setValue(o, "Type", s);
        }
    }

    public final static String getSubType(y.view.f graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;
        if (basicAttr != null) {
            str = basicAttr.getValue(o, "SubType");
        }
        return InohUtil.safeString(str);
    }

    public final static void setSubType(y.view.f graph2d, Object o, String strValue) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String s = InohUtil.safeString(strValue);
        if (basicAttr != null) {
            basicAttr.setValue(o, "SubType", s);
        }
    }

    public final static String getDisplayName(y.view.f graph2d, Object o) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;

        if (basicAttr != null) {
            str = basicAttr.getValue(o, "DisplayName");
        }
        return InohUtil.safeString(str);
    }

    public final static void setDisplayName(y.view.f graph2d, Object o, String s) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        if (basicAttr != null) {
            basicAttr.setValue(o, "DisplayName", InohUtil.safeString(s));
        }
    }

    /**
     * Looks in Basic first and falls back to Extended only when Basic has no value. A key present
     * in both always resolves to the Basic value. Extended is not consulted when there is no Basic
     * store.
     */
    public final static String getAttrValue(y.view.f graph2d, Object o, String attrName) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        String str = null;

        if (basicAttr != null) {
            str = basicAttr.getValue(o, attrName);
            if (str == null) {
                AttributeStore eAttr = (AttributeStore)graph2d.byte_("Extended");
                if (eAttr != null ) {
                    str = eAttr.getValue(o, attrName);
                }
            }
        }
        return InohUtil.safeString(str);
    }

    /**
     * Adds each node of the chain reached by repeatedly calling graph.a, starting from the node
     * above startNode. endNode is included and stops the walk. A null endNode walks until the
     * chain ends. startNode itself is never added.
     */
    public final static void getAncestorNodes(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.x startNode, final y.a.x endNode, ArrayList nodeList) {
        y.a.x node = graph.a(startNode);
        while(node != null) {
            nodeList.add(node);
            if(node == endNode) break;
            node = graph.a(node);
        }
    }

    /**
     * Counts the same chain that getAncestorNodes collects, including endNode when it is reached.
     */
    public final static int getAncestorCount(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.x startNode, final y.a.x endNode) {
        int count = 0;
        y.a.x node = graph.a(startNode);
        while(node != null) {
            count++;
            if(node == endNode) break;
            node = graph.a(node);
        }
        return count;
    }

    public final static boolean isSameAncestorCount(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.i ed) {
        y.a.x source = ed.j();
        y.a.x target = ed.h();

        int count1 = getAncestorCount(graph2d, graph, source, null);
        int count2 = getAncestorCount(graph2d, graph, target, null);

        return (count1 == count2);
    }

    /**
     * The node whose type matches is counted before the walk stops. If no node on the chain
     * matches, the whole chain is counted.
     */
    public final static int getAncestorCountByType(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.x startNode, String type) {
        int count = 0;
        y.a.x node = graph.a(startNode);
        while(node != null) {
            count++;
            String foundType = getType(graph2d, node);
            if(foundType == null) break;
            if(foundType.equals(type)) break;
            node = graph.a(node);
        }
        return count;
    }

    public final static boolean isSameAncestorCountByType(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.i ed, String type) {
        y.a.x source = ed.j();
        y.a.x target = ed.h();

        int count1 = getAncestorCountByType(graph2d, graph, source, type);
        int count2 = getAncestorCountByType(graph2d, graph, target, type);

        return (count1 == count2);
    }

    /**
     * Checks the parent of startNode and then recurses upward. The recursion ends with false once
     * the chain runs out, because the call gets a null start.
     */
    public final static boolean findTypeInAncestor(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.x startNode, String type) {
        if (startNode == null) {
            return false;
        }
        y.a.x parentNode = graph.a(startNode);
        if (parentNode != null) {
            String nodeType = getType(graph2d, parentNode);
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
     * Puts the edge's two end nodes into a list and asks the hierarchy for their shared container.
     */
    public final static y.a.x getNearestCommonAncestor(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.i ed) {
        y.a.w nodeList = new y.a.w();
        nodeList.add(ed.j());
        nodeList.add(ed.h());

        return graph.if__9(nodeList);
    }

    public final static boolean isUnderSameAncestor(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.i ed) {
        y.a.x commonAncestor = getNearestCommonAncestor(graph2d, graph, ed);
        return (commonAncestor != null);
    }

    public final static boolean isUnderSameGroup(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.i ed, y.a.x group) {
        y.a.x commonAncestor = getNearestCommonAncestor(graph2d, graph, ed);

        return (commonAncestor == group);
    }

    /**
     * Produces "id" followed by a non-negative int below Integer.MAX_VALUE, for example "id12345".
     * The ids are random, so uniqueness is not guaranteed; checkId scans for duplicates. The
     * generator is seeded from the clock, so each run gives a different sequence.
     */
    public static String getNewLID() {
        return "id" + String.valueOf(random.nextInt(Integer.MAX_VALUE));
    }

    /**
     * Position, size and font go into Graphics as plain values. "Organism" is added only when the
     * configurator marks it as required for this type. The display name starts out empty.
     */
    public static void setupNewNodeInohAttrs(y.view.f graph2d
                                             , final y.a.x node
                                             , final String type
                                             , final String subtype
                                             , double x, double y, double w, double h
                                             , boolean isGroupNode) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        basicAttr.setValue(node, "Type", type);
        basicAttr.setValue(node, "SubType", subtype);
        basicAttr.setValue(node, "Author", InohApp.getApp().getAuthor());
        basicAttr.setValue(node, "AuthorMailAdd", InohApp.getApp().getAuthorMailAdd());
        basicAttr.setValue(node, "LID", getNewLID());
        basicAttr.setValue(node, "DisplayName", "");

        AttributeStore extAttr = (AttributeStore)graph2d.byte_("Extended");
        extAttr.setAttr(node, new InohAttr());
        if (InohApp.getApp().getConfigurator().isReqAttr(type, "Organism")) {
            extAttr.setValue(node, "Organism", InohApp.getApp().getOrganism());
        }

        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");
        gAttr.setValue(node, "XPoint", x);
        gAttr.setValue(node, "YPoint", y);
        gAttr.setValue(node, "Width", w);
        gAttr.setValue(node, "Height", h);
        gAttr.setValue(node, "Font", "DialogInput");
        gAttr.setValue(node, "FontSize", 12);

        setDefaultLayoutOption(graph2d, node, isGroupNode);
    }

    /**
     * An edge's display name defaults to its type.
     */
    public static void setupNewEdgeInohAttrs(y.view.f graph2d
                                             , final y.a.i edge
                                             , final String type) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        basicAttr.setValue(edge, "Type", type);
        basicAttr.setValue(edge, "Author", InohApp.getApp().getAuthor());
        basicAttr.setValue(edge, "AuthorMailAdd", InohApp.getApp().getAuthorMailAdd());
        basicAttr.setValue(edge, "LID", getNewLID());
        basicAttr.setValue(edge, "DisplayName", type);

        AttributeStore extAttr = (AttributeStore)graph2d.byte_("Extended");
        extAttr.setAttr(edge, new InohAttr());

        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");
        gAttr.setValue(edge, "Font", "DialogInput");
        gAttr.setValue(edge, "FontSize", 12);

        setDefaultLayoutOption(graph2d, edge, false);
    }

    /**
     * The Diagram check runs before the edge check, so a Diagram always gets the diagram defaults.
     * A non-group node, a null object or a missing option handler gets a fresh, empty InohAttr.
     */
    public static InohAttr getDefaultLayoutOption(Object o, boolean isGroupNode) {
        LayoutOptionHandler optHandler = InohApp.getApp().getLayoutOptionHandler();
        if (optHandler != null && o != null) {
            if (o instanceof Diagram) {
                return optHandler.getDefaultDiagramOption();
            } else if (o instanceof y.a.i) {
                return optHandler.getDefaultEdgeOption();
            } else if (isGroupNode) {
                return optHandler.getDefaultNodeOption();
            }
        }
        return new InohAttr();
    }

    public static void setDefaultLayoutOption(y.view.f graph2d, Object o, boolean isGroupNode) {
        AttributeStore layoutAttr = (AttributeStore)graph2d.byte_("Layout");
        if (layoutAttr != null) {
            layoutAttr.setAttr(o, getDefaultLayoutOption(o, isGroupNode));
        }
    }

    /**
     * Returns false, without touching the node's attributes, when no realizer could be obtained
     * for the type.
     */
    public static boolean createNodeRealizer(final y.view.f graph2d, final y.a.x node, final String type, final String subtype, double x, double y, double w, double h) {
        y.view.a5 r = createNodeRealizerNoSetRealizer(graph2d, node, type, subtype, x, y, w, h);
        if (r != null) {
            graph2d.a(node, r);
            return true;
        }
        return false;
    }

    /**
     * Only when a realizer exists are the node's attributes written and then copied onto the
     * realizer. The Graphics values must be set before setupNodeRealizer reads them back.
     */
    public static y.view.a5 createNodeRealizerNoSetRealizer(final y.view.f graph2d, final y.a.x node, final String type, final String subtype, double x, double y, double w, double h) {
        y.view.a5 r = getNodeRealizer(graph2d, type, subtype);
        if (r == null) return null;
        setupNewNodeInohAttrs(graph2d, node, type, subtype, x, y, w, h, false);
        setupNodeRealizer(graph2d, node, r);
        return r;
    }

    public static void setupNodeRealizer(final y.view.f graph2d, final y.a.x node, final y.view.a5 r) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        AttributeStore eAttr = (AttributeStore)graph2d.byte_("Extended");
        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");
        setupNodeRealizer(graph2d, node, r, basicAttr, eAttr, gAttr);
    }

    /**
     * Bounds come first because label truncation measures against the realizer's width.
     */
    public static void setupNodeRealizer(final y.view.f graph2d, final y.a.x node, final y.view.a5 r, AttributeStore basicAttr, AttributeStore eAttr, AttributeStore gAttr) {
        setupRectangleToNodeRealizer(node, r, gAttr);

        y.view.ac label = r.b();
        setupNodeLabel(graph2d, label, node, r, basicAttr, gAttr, false);
        r.do__2(label);

        setupColor(node, r, basicAttr);

        r.int__4(Color.black);
    }

    public static boolean createGroupNodeRealizer(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final y.a.x node, final String type, double x, double y, double w, double h) {
        y.view.hierarchy.i r = createGroupNodeRealizerNoSetRealizer(graph2d, graph, node, type, x, y, w, h);
        if (r != null) {
            graph2d.a(node, r);
            return true;
        }
        return false;
    }

    /**
     * No group realizer is created directly. The temporary node exists only so its realizer can be
     * taken, and it is removed before any attributes are written. The returned realizer is not yet
     * attached to `node`; the caller must do that, as createGroupNodeRealizer does.
     */
    public static y.view.hierarchy.i createGroupNodeRealizerNoSetRealizer(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final y.a.x node, final String type, double x, double y, double w, double h) {
        // A temporary group node is created only to obtain a group realizer, then removed again.
        y.a.x normalNode = graph.goto__2(graph2d);
        y.view.hierarchy.i r = (y.view.hierarchy.i)graph2d.m(normalNode);
        graph2d.if_(normalNode);

        if (r == null) return null;
        setupNewNodeInohAttrs(graph2d, node, type, "", x, y, w, h, true);
        setupGroupNodeRealizer(graph2d, node, r);
        return r;
    }

    /**
     * The undo manager is detached through three separate registrations. enableUndoManager
     * attaches the same three, so calls should be paired.
     */
    public static void disableUndoManager(final y.view.f graph2d, y.view.hierarchy.a_2 graph, UndoManager undoManager) {
        if (undoManager != null) {
            graph2d.if__5(undoManager);
            graph2d.a((y.view.f.a_2)null);
            graph.if__10(undoManager);
        }
    }

    public static void enableUndoManager(final y.view.f graph2d, y.view.hierarchy.a_2 graph, UndoManager undoManager) {
        if (undoManager != null) {
            graph2d.a((y.a.z)undoManager);
            graph2d.a((y.view.f.a_2)undoManager);
            graph.a(undoManager);
        }
    }

    public static void setupGroupNodeRealizer(final y.view.f graph2d, final y.a.x node, final y.view.hierarchy.i r) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        AttributeStore eAttr = (AttributeStore)graph2d.byte_("Extended");
        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");

        setupGroupNodeRealizer(graph2d, node, r, basicAttr, eAttr, gAttr);
    }

    public static void setupGroupNodeRealizer(final y.view.f graph2d, final y.a.x node, final y.view.hierarchy.i r, AttributeStore basicAttr, AttributeStore eAttr, AttributeStore gAttr) {
        setupRectangleToNodeRealizer(node, r, gAttr);

        y.view.ac label = r.f();
        setupNodeLabel(graph2d, label, node, r, basicAttr, gAttr, true);
        r.do__2(label);

        setupColor(node, r, basicAttr);

        r.int__4(Color.black);

        r.new__6(true);
        r.for__6((byte) 1);
    }

    /**
     * The realizer is set up with the attributes before it is assigned to the edge. The zoom
     * argument is passed on but is not used for styling here.
     */
    public static boolean createEdgeRealizer(final y.view.f graph2d, final y.a.i edge, final String type, double zoom) {
        y.view.bj r = graph2d.aw().A();
        if (r == null) return false;
        setupNewEdgeInohAttrs(graph2d, edge, type);
        setupEdgeRealizer(graph2d, edge, r, zoom);
        graph2d.a(edge, r);
        return true;
    }

    public static void setupEdgeRealizer(final y.view.f graph2d, final y.a.i edge, final y.view.bj r, double zoom) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        AttributeStore eAttr = (AttributeStore)graph2d.byte_("Extended");
        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");

        setupEdgeRealizer(edge, r, basicAttr, eAttr, gAttr, zoom);
    }

    public static void setupEdgeRealizer(final y.a.i edge, final y.view.bj r, AttributeStore basicAttr, AttributeStore eAttr, AttributeStore gAttr, double zoom) {
        final y.view.ao edgeLabel = r.y();
        setupLabel(edgeLabel, edge, basicAttr, gAttr);
        r.if__11(edgeLabel);

        String type = basicAttr.getValue(edge, "Type");
        Configurator config = InohApp.getApp().getConfigurator();
        Color edgeColor = config.getStrokeColor(type, false);

        if (edgeColor != null) {
            r.if__7(edgeColor);
        }
        r.if__8(y.view.az.new_);

        // Only the exact value "both" for the edge type's "Direct" attribute changes the
        // realizer's ends.
        if ("both".equals(config.getAttrValueFromDefObj("edge", type, "Direct"))) {
            r.a(r.o());
        }
    }

    /**
     * Maps zoom to one of five line types, using thresholds 1.0, 0.8, 0.6 and 0.4. Lower bounds
     * are inclusive. Example: a zoom of 0.8 picks int_, and 0.79 picks for_.
     */
    public static y.view.az getLineTypeFromZoom(double zoom) {
        if (zoom >= 1.0 ) {
            return y.view.az.new_;
        } else if (zoom >= 0.8) {
            return y.view.az.int_;
        } else if (zoom >= 0.6) {
            return y.view.az.for_;
        } else if (zoom >= 0.4) {
            return y.view.az.do_;
        } else {
            return y.view.az.if_;
        }
    }

    /**
     * Folder labels get insets, colours and an additional decomposition edge type label. Ordinary
     * node labels get only the text and position settings.
     */
    public static void setupNodeLabel(final y.view.f graph2d, final y.view.ac label,
                                      final y.a.x node, final y.view.a5 r, AttributeStore basicAttr,
                                      AttributeStore gAttr, boolean isFolder) {
        setupLabel(label, node, basicAttr, gAttr);
        lineBreakLabel(graph2d, node, label, r, getDisplayName(graph2d, node));
        label.case_((byte) 1);
        if (isFolder) {
            label.a(new Insets(5, 20, 5, 5));
            label.if__3((byte) 1);
            label.new__2((byte) 117);
            label.for__3((byte) 0);
            label.if__5(Color.lightGray);
            label.do__3(Color.black);

            addDETypeLabel(node, r, basicAttr);
        }
    }

    /**
     * The application font size is applied only when it is positive. Otherwise the label keeps its
     * own size.
     */
    public static void setupLabel(y.view.d label, Object o,
                                  AttributeStore basicAttr, AttributeStore gAttr) {
        label.a(InohApp.getApp().getFontName());
        int fontSize = InohApp.getApp().getFontSizeByInt();
        if(fontSize > 0)
            label.do__7(fontSize);
        label.a(InohApp.getApp().getFontStyleByInt());
        label.if__6(InohUtil.safeString(basicAttr.getValue(o, "DisplayName")));
    }

    public static void addDETypeLabel(y.a.x node, y.view.a5 r, AttributeStore basicAttr) {
        Configurator config = InohApp.getApp().getConfigurator();
        String type = InohUtil.safeString(basicAttr.getValue(node, "Type"));
        String decompositionEdgeDefaultValue = config.getAttrValueFromDefObj("compound", type, "DecompositionEdgeType");
        decompositionEdgeDefaultValue = InohUtil.safeString(decompositionEdgeDefaultValue);
        final y.view.ac deTypeLabel = r.b();
        deTypeLabel.if__3((byte) 1);
        deTypeLabel.new__2((byte) 119);
        deTypeLabel.if__6(decompositionEdgeDefaultValue);
        r.if__5(deTypeLabel);
    }

    /**
     * Rewrites the label text from str and applies the node's "LabelPosition" and "NoCutLabelText"
     * graphics attributes. If there is no current view, it returns before anything is changed,
     * because text measurement needs the view's Graphics and FontMetrics. "NoCutLabelText" equal
     * to "true" sets the text uncut, with no truncation at all.
     */
    public static void lineBreakLabel(final y.view.f graph2d, final y.a.x node, final y.view.ac label,
                                      final y.view.a5 r, String str) {
        double labelWidth = getLabelWidth(r);
        y.view.bt view = graph2d.ai();
        if(view == null) return;
        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");

        if(gAttr != null) {
            if("S".equals(gAttr.getValue(node, "LabelPosition"))) {
                label.if__3((byte) 3);
                label.new__2((byte) 109);
            }
            if("true".equals(gAttr.getValue(node, "NoCutLabelText"))) {
                label.if__6(str);
                return;
            }
        }

        final Component gv = view.do_();
        label.if__6(truncateLabel(str, labelWidth, gv.getGraphics(), gv.getFontMetrics(label.F())));
    }

    /**
     * Returns the longest prefix that fits, followed by "...". The width of "..." is reserved
     * first. So a string that fits in labelWidth, but not in labelWidth minus the dots, is still
     * cut. Example: with labelWidth 100 and dots 12 wide, a whole string 90 wide stays as is. One
     * 95 wide is cut to the longest prefix at most 88 wide, plus "...". It returns "" when not
     * even one character fits, and for empty input.
     */
    private static String truncateLabel(String labelStr, double labelWidth, Graphics graphics, FontMetrics fm) {
        if(InohUtil.isEmpty(labelStr)) return "";
        double DOT3Width = fm.getStringBounds(DOT3, graphics).getWidth();
        labelWidth -= DOT3Width;
        if (fm.getStringBounds(labelStr, graphics).getWidth() <= labelWidth) {
            return labelStr;
        }
        // Tries prefixes from longest to shortest, so the first one that fits is the longest. Each
        // try measures the string again, so the cost grows with the label length.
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
     * The width is floored at 8 before any adjustment. A group realizer loses its icon width plus
     * 24 for the count area, and the result is floored at 8 again. Any other realizer gains 48.
     * Example: a plain node 100 wide gives 148. A group 100 wide with a 16-wide icon gives 60.
     */
    private static double getLabelWidth(y.view.a5 r) {
        double w = Math.max(8, r.l().width);
        double labelWidth;

        if (r instanceof y.view.hierarchy.i) {
            final int countWidth = 24;
            labelWidth = (float)Math.max(8, w
                                         - y.view.hierarchy.i.ar.getIconWidth()
                                         - countWidth);
        } else {
            labelWidth = w + 48;
        }
        return labelWidth;
    }

    /**
     * Greedy word wrap against labelWidth. Each word is charged its pixel width plus one pixel per
     * character. A following word is also charged a space plus one pixel. Example: a 5-letter word
     * 30 px wide costs 35. A word that does not fit goes to wrapLine, which may break it at '-' or
     * '_'.
     */
    private static String wrapText(String[] words, double labelWidth, FontMetrics fm) {
        double lineSpace = labelWidth;
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            boolean firstWord = i == 0;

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
                lineSpace = wrapLine(buffer, word, labelWidth, lineSpace, fm, firstWord);
            }
        }
        return buffer.toString();
    }

    /**
     * Prefers the last '-' that fits in the remaining space, then the last '_' that fits. If
     * neither delimiter occurs, the whole word goes on a new line, even if it is wider than the
     * label. A newline is added before it only when the buffer does not already end with one, so
     * there are never blank lines. The delimiter stays at the end of the first piece. The rest is
     * wrapped again by wrapRemainder with a full line width.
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
     * Returns -1 only when the delimiter is absent. If it is present but no prefix ending at it
     * fits, the first occurrence is returned anyway. The caller then still breaks there, and that
     * line can overflow.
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
     * Starts a new line with the full labelWidth available. It recurses through wrapLine until the
     * piece fits or has no delimiter left. Every pass cuts at least one character, so the
     * recursion ends.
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
     * A non-numeric stored value leaves the realizer's bounds unchanged; the error is only
     * printed. Any setters already run stay applied.
     */
    public static void setupRectangleToNodeRealizer(final y.a.x node, final y.view.a5 r, AttributeStore gAttr) {
        try {
            double x = gAttr.getDoubleValue(node, "XPoint");
            double y = gAttr.getDoubleValue(node, "YPoint");
            double w = gAttr.getDoubleValue(node, "Width");
            double h = gAttr.getDoubleValue(node, "Height");

            r.do__3(x);
            r.if__6(y);
            r.new__4(w);
            r.for__4(h);
        }
        catch(NumberFormatException ex) {
            ex.printStackTrace();
        }
    }

    public static void setupRectangleToInohAttr(y.view.f graph2d, final y.a.x node, final y.view.a5 r) {
        AttributeStore gAttr = (AttributeStore)graph2d.byte_("Graphics");
        setupRectangleToInohAttr(node, r, gAttr);
    }

    /**
     * Stores the realizer's current geometry back, as the inverse of setupRectangleToNodeRealizer.
     */
    public static void setupRectangleToInohAttr(final y.a.x node, final y.view.a5 r, AttributeStore gAttr) {
        if (gAttr == null) return;

        double centerX = r.char_();
        double centerY = r.else_();
        double width = r.if_();
        double height = r.for_();

        gAttr.setValue(node, "XPoint", centerX);
        gAttr.setValue(node, "YPoint", centerY);
        gAttr.setValue(node, "Width", width);
        gAttr.setValue(node, "Height", height);
    }

    /**
     * SubType, when it is set, takes priority over Type for both fill and stroke colour. A null
     * colour from the configurator keeps the realizer's current one.
     */
    public static void setupColor(final y.a.x node, final y.view.a5 r, AttributeStore basicAttr) {
        Configurator config = InohApp.getApp().getConfigurator();
        String type = basicAttr.getValue(node, "Type" );
        String subtype = basicAttr.getValue(node, "SubType" );

        Color c = config.getFillColor(
            InohUtil.isEmpty(subtype) ? type : subtype, true);
        if (c != null) r.if__3(c);
        c = config.getStrokeColor(InohUtil.isEmpty(subtype) ? type : subtype, true);
        if (c != null) r.for__2(c);
    }

    public static void resetNodeColor(y.view.f graph2d, y.a.w nodeList) {
        y.a.e nodeCursor = nodeList.null_();
        while (nodeCursor.do_()) {
            y.a.x n = nodeCursor.case_();
            setupColor(n, graph2d.m(n), (AttributeStore)graph2d.byte_("Basic"));
            nodeCursor.if_();
        }
    }

    /**
     * When an SVG URL is configured, it is installed first, so the next line yields a realizer
     * based on it. A failure to load returns null, and callers treat null as "no node created".
     * With no URL, a realizer is still returned.
     */
    public static y.view.a5 getNodeRealizer(final y.view.f graph2d, String type, String subType) {
        Configurator config = InohApp.getApp().getConfigurator();
        URL url = InohUtil.isEmpty(subType) ? config.getNodeSVGURL(type)
            : config.getSubTypeSVGURL(subType);
        if (url != null) {
            try {
                graph2d.a(new b(url));
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return graph2d.ar().int_();
    }

    public static boolean isNodeSelected(y.view.f graph2d) {
        y.a.e nc = graph2d.aB();
        if (nc.do_() && nc.new_() != 0) {
            return true;
        }
        return false;
    }

    public static boolean isSingleNodeSelected(y.view.f graph2d) {
        y.a.e nc = graph2d.aB();
        if (nc.do_() && nc.new_() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isTwoNodesSelected(y.view.f graph2d) {
        y.a.e nc = graph2d.aB();
        if (nc.do_() && nc.new_() == 2) {
            return true;
        }
        return false;
    }

    public static boolean isEdgeSelected(y.view.f graph2d) {
        y.a.y_2 yc = graph2d.av();
        if (yc.do_() && yc.new_() != 0) {
            return true;
        }
        return false;
    }

    public static boolean isSingleEdgeSelected(y.view.f graph2d) {
        y.a.y_2 yc = graph2d.av();
        if (yc.do_() && yc.new_() == 1) {
            return true;
        }
        return false;
    }

    public static boolean isBendSelected(y.view.f graph2d) {
        y.view.bs bc = graph2d.az();
        if (bc.do_() && bc.new_() != 0) {
            return true;
        }
        return false;
    }

    public static boolean isNodeOrEdgeSelected(y.view.f graph2d) {
        return isNodeSelected(graph2d) || isEdgeSelected(graph2d);
    }

    public static boolean isNodeOrEdgeOrBendSelected(y.view.f graph2d) {
        return isNodeSelected(graph2d) || isEdgeSelected(graph2d) || isBendSelected(graph2d);
    }

    public static boolean isSingleNodeOrSingleEdgeSelected(y.view.f graph2d) {
        return isSingleNodeSelected(graph2d) || isSingleEdgeSelected(graph2d);
    }

    /**
     * Starts a fresh selection cursor after the emptiness check, so the earlier check leaves this
     * loop unaffected.
     */
    public static boolean isGroupNodeSelected(y.view.f graph2d, y.view.hierarchy.a_2 hiddenGraph) {
        if (!isNodeSelected(graph2d)) return false;

        y.a.e nc = graph2d.aB();
        while (nc.do_()) {
            if (hiddenGraph.d(nc.case_())) return true;
            nc.if_();
        }
        return false;
    }

    /**
     * True only when at least one node is selected and every selected node passes hiddenGraph.d.
     */
    public static boolean isGroupNodeOnlySelected(y.view.f graph2d, y.view.hierarchy.a_2 hiddenGraph) {
        if (!isNodeSelected(graph2d)) return false;
        y.a.e nc = graph2d.aB();
        while (nc.do_()) {
            if (!hiddenGraph.d(nc.case_())) {
                return false;
            }
            nc.if_();
        }
        return true;
    }

    public static boolean isGroupNodeOrEdgeSelected(y.view.f graph2d, y.view.hierarchy.a_2 hiddenGraph) {
        return isGroupNodeSelected(graph2d, hiddenGraph) || isEdgeSelected(graph2d);
    }

    public static boolean isGroupNodeOnlyOrEdgeSelected(y.view.f graph2d, y.view.hierarchy.a_2 hiddenGraph) {
        return isGroupNodeOnlySelected(graph2d, hiddenGraph) || isEdgeSelected(graph2d);
    }

    public static boolean isGroupChildNodeSelected(y.view.f graph2d, y.view.hierarchy.a_2 hiddenGraph) {
        y.a.e nc = graph2d.aB();
        while (nc.do_()) {
            y.a.x child = hiddenGraph.a(nc.case_());
            if (child != null) return true;
            nc.if_();
        }
        return false;
    }

    /**
     * Nodes that pass either hierarchy check in the source get a new hierarchy node with a copy of
     * the group realizer. All others are created from a copy of their realizer. Attributes are
     * copied as clones in both cases.
     */
    public static y.a.x cloneNode(final y.view.f graph2d, y.view.hierarchy.a_2 hiddenGraph, final y.view.f sgraph, y.view.hierarchy.a_2 shiddenGraph, final y.a.x sourceNode) {
        y.a.x nn = null;
        if (shiddenGraph.d(sourceNode)
            || shiddenGraph.if__6(sourceNode)) {
            if (shiddenGraph.if__6(sourceNode)) {
                nn = hiddenGraph.byte__2(graph2d);
            } else {
                nn = hiddenGraph.goto__2(graph2d);
            }
            graph2d.a(nn, (y.view.hierarchy.i) sgraph.m(sourceNode).int_());
        } else {
            nn = graph2d.if__12(sgraph.m(sourceNode).int_());
        }
        cloneInohAttr(graph2d, nn, sgraph, sourceNode);
        return nn;
    }

    /**
     * The edge's attributes are cloned from sourceEdge. Bends are read from the source realizer
     * and added to the new one.
     */
    public static y.a.i cloneEdge(final y.view.f graph2d, final y.view.f sgraph, final y.a.i sourceEdge, final y.a.x sourceNode, final y.a.x targetNode) {
        y.a.i nn = null;
        y.view.bj sr = sgraph.h(sourceEdge);
        y.view.bj nr = sr.A();
        nn = graph2d.a(sourceNode, targetNode, nr);
        cloneInohAttr(graph2d, nn, sgraph, sourceEdge);
        cloneBend(nr, sr);
        return nn;
    }

    public static void cloneBend(y.view.bj nr, y.view.bj sr) {
        y.view.bs bc = sr.d();
        while (bc.do_()) {
            y.view.o bend = bc.goto_();
            nr.for__2(bend.a(),bend.for_());
            bc.if_();
        }
    }

    public static void cloneInohAttr(final y.view.f graph2d, final Object target
                                     , final y.view.f graph, final Object source) {
        copyAttrHolder("Basic", graph2d, target, graph, source);
        copyAttrHolder("Extended", graph2d, target, graph, source);
        copyAttrHolder("Graphics", graph2d, target, graph, source);
        copyAttrHolder("Layout", graph2d, target, graph, source);
    }

    /**
     * Both graphs must have a store under attr, or this throws. A source with no attribute set
     * leaves the target untouched.
     */
    private static void copyAttrHolder(String attr, final y.view.f graph2d, final Object target, final y.view.f graph, final Object source) {
        final AttributeStore fromTable = (AttributeStore)graph.byte_(attr);
        final AttributeStore toTable = (AttributeStore)graph2d.byte_(attr);

        final InohAttr attrValue = fromTable.getAttr(source);
        if (attrValue != null) {
            toTable.setAttr(target, attrValue.clone());
        }
    }

    /**
     * Always returns three non-null entries, in the order Basic, Extended, Graphics. Missing sets
     * are replaced by empty ones. Layout is not included, and setInohAttrs expects the same order.
     */
    public static InohAttr[] getClonedInohAttrs(final y.view.f graph2d, final Object o) {
        final InohAttr[] attrValues = new InohAttr[3];

        final AttributeStore fromBasicAttrTable = (AttributeStore)graph2d.byte_("Basic");
        final InohAttr basicAttr = fromBasicAttrTable.getAttr(o);
        attrValues[0] = (basicAttr != null) ? basicAttr.clone() : new InohAttr();
        final AttributeStore fromExtAttrTable = (AttributeStore)graph2d.byte_("Extended");
        final InohAttr extAttr = fromExtAttrTable.getAttr(o);
        attrValues[1] = (extAttr != null) ? extAttr.clone() : new InohAttr();
        final AttributeStore fromGraphicsAttrTable = (AttributeStore)graph2d.byte_("Graphics");
        final InohAttr gAttr = fromGraphicsAttrTable.getAttr(o);
        attrValues[2] = (gAttr != null) ? gAttr.clone() : new InohAttr();

        return attrValues;
    }

    public static void setInohAttrs(final y.view.f graph2d, final Object o, final InohAttr[] attrs) {
        final AttributeStore basicAttrTable = (AttributeStore)graph2d.byte_("Basic");

        if (basicAttrTable != null) {
            basicAttrTable.setAttr(o, attrs[0]);
        }

        final AttributeStore extAttrTable = (AttributeStore)graph2d.byte_("Extended");

        if (extAttrTable != null) {
            extAttrTable.setAttr(o, attrs[1]);
        }

        final AttributeStore gAttrTable = (AttributeStore)graph2d.byte_("Graphics");

        if (gAttrTable != null) {
            gAttrTable.setAttr(o, attrs[2]);
        }
    }

    public static void selectRecursive(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final y.a.e nodes, boolean select) {
        traverse(graph2d, graph, nodes, new NodeMarker(select), true);
    }

    public static void selectTopLevel(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final y.a.e nodes, boolean select) {
        traverse(graph2d, graph, nodes, new NodeMarker(select), false);
    }

    public static void removeRecursive(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final y.a.e nodes) {
        traverse(graph2d, graph, nodes, new NodeToggler(), true);
    }

    public static void bringToFront(final y.view.f graph2d, y.view.hierarchy.a_2  graph, final y.a.e nodes) {
        traverse(graph2d, graph, nodes, new NodeRemover(), true);
    }

    public static void sendToBack(final y.view.f graph2d, y.view.hierarchy.a_2  graph, final y.a.e nodes) {
        traverse(graph2d, graph, nodes, new NodeHider(), true);
    }

    public static void moveBy(final y.view.f graph2d, y.view.hierarchy.a_2  graph, final y.a.e nodes, double dx, double dy) {
        traverse(graph2d, graph, nodes, new PositionApplier(dx, dy), true);
    }

    public static boolean checkId(final y.view.f graph2d, y.view.hierarchy.a_2 graph) {
        return traverse(graph2d, graph, new UniqueIdChecker());
    }

    public static void registerID(final y.view.f graph2d, y.view.hierarchy.a_2 graph,
                                  final HashMap lidCache, final HashMap midCache, final HashMap eLidCache, final HashMap midFCache, final HashMap midHLidCache) {
        traverse(graph2d, graph, new IdIndexer(lidCache, midCache, eLidCache, midFCache, midHLidCache));
    }
    public static void autoBoundsRecursive(final y.view.f graph2d, y.view.hierarchy.a_2 graph, boolean resetFontSize) {
        traverse(graph2d, graph, new AutoBoundsSetter(resetFontSize));
    }
    public static void lineBreakLabelRecursive(final y.view.f graph2d, final y.view.hierarchy.a_2 graph) {
        traverse(graph2d, graph, new DisplayNameLabeler());
    }

    public static Diagram findDiagram(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final String lid, final boolean accurate) {
        return findDiagramEx(graph2d, graph, lid, accurate).getMatchedLabel();
    }

    public static LabelFinder findDiagramEx(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final String lid, final boolean accurate) {
        LabelFinder lf = new LabelFinder(lid, accurate);
        traverse(graph2d, graph, lf);
        return lf;
    }

    public static y.a.x findNode(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final String name, final boolean accurate) {
        return findNodeEx(graph2d, graph, name, accurate).getFoundNode();
    }

    public static NodeFinder2 findNodeEx(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final String name, final boolean accurate) {
        NodeFinder2 i = new NodeFinder2(name, accurate);
        traverse(graph2d, graph, i);
        return i;
    }

    public static y.a.i findEdge(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final String id, final boolean accurate) {
        return findEdgeEx(graph2d, graph, id, accurate).getFoundEdge();
    }

    public static NodeFinder findEdgeEx(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final String id, final boolean accurate) {
        NodeFinder nf = new NodeFinder(id, accurate);
        traverse(graph2d, graph, nf);
        return nf;
    }

    public static void findAlias(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final String key, final LinkedHashMap resultMap) {
        traverse(graph2d, graph, new SearchIndexer(key, resultMap));
    }

    public static void gatherObjectsByType(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final String type, final LinkedHashSet foundNodes) {
        traverse(graph2d, graph, new TypeCollector(type, foundNodes));
    }

    public static void changeLabelFont(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final Font newFont) {
        traverse(graph2d, graph, new FontApplier(newFont));
    }

    public static void changeLabelFontSize(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final int newFontSize) {
        traverse(graph2d, graph, new FontSizeSetter(newFontSize));
    }

    public static void changeLabelFontSizeAndEdgeWidth(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final double zoom) {
        traverse(graph2d, graph, new ZoomFontScaler(InohApp.getApp().getFontSizeByInt(), zoom));
    }

    public static boolean traverse(final y.view.f graph2d, y.view.hierarchy.a_2 graph, GraphVisitor visitor) {
        return traverse(graph2d, graph, graph2d.F(), visitor, true);
    }

    public static boolean traverseTopLevel(final y.view.f graph2d, y.view.hierarchy.a_2 graph, GraphVisitor visitor) {
        return traverse(graph2d, graph, graph2d.F(), visitor, false);
    }

    /**
     * Walks the given nodes and calls the visitor hooks in a fixed order. visitGraph runs once per
     * call, before any node. An open group gets visitNodeAfter, then its members, then
     * visitNodeChildren. A folder gets visitNodeLeave, then its inner graph, then visitNodeSkip.
     * Any other node gets only visitNodeBefore. A false from any hook, even deep in recursion,
     * stops the whole walk and makes every level return false.
     */
    public static boolean traverse(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final y.a.e nodeCursor, GraphVisitor visitor, boolean isRecursive) {
        if(!visitor.visitGraph(graph2d, graph, DiagramHolder.getDiagram())) return false;

        // Nodes whose containing group is also in the cursor are dropped here. Without this, a
        // recursive walk would visit such nodes twice: once at top level and once under their
        // group.
        y.a.e nc = filterGroupDescendant(graph2d, graph, nodeCursor).null_();
        while(nc.do_()) {
            final y.a.x currentNode = nc.case_();

            if (graph.d(currentNode)) {
                if(!visitor.visitNodeAfter(graph2d, graph, currentNode)) return false;
                if (isRecursive && !traverse(graph2d, graph, graph.do__4(currentNode), visitor, isRecursive)) return false;
                if(!visitor.visitNodeChildren(graph2d, graph, currentNode)) return false;
            } else if (graph.if__6(currentNode)) {
                final y.view.f subgraph = (y.view.f)graph.c(currentNode);
                // The folder's inner graph is made to share this graph's attribute stores before
                // it is visited. Visitors then read and write the same Basic, Extended, Graphics
                // and Layout data whichever graph they are handed.
                setSameInohAttrHolder(subgraph, graph2d);
                if(!visitor.visitNodeLeave(graph2d, graph, currentNode)) return false;
                // The recursion passes the folder's inner graph, not graph2d. Hooks for nodes
                // inside it therefore receive that inner graph.
                if (isRecursive && !traverse(subgraph, graph, subgraph.F(), visitor, isRecursive)) return false;
                if(!visitor.visitNodeSkip(graph2d, graph, currentNode)) return false;
            } else {
                if(!visitor.visitNodeBefore(graph2d, graph, currentNode)) return false;
            }
            nc.if_();
        }
        return true;
    }

    public static y.a.w filterGroupDescendant(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.e nodes) {
        return collectTopLevelNodes(graph2d, graph, nodes, new HashSet(), new HashSet());
    }

    /**
     * Makes two passes over the same copied list. The first pass records every node nested under
     * any group in the list, at any depth. `visited` keeps a group reached along two paths from
     * being expanded twice. The second pass keeps only nodes never recorded as nested, in their
     * original order. Example: for [G, A, B] where A is inside G, the result is [G, B].
     */
    private static y.a.w collectTopLevelNodes(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.e nodes, HashSet leafNodes, HashSet visited) {
        // The cursor is copied into a list so it can be walked twice. A cursor passed in by the
        // caller is not advanced.
        final y.a.w nl = new y.a.w(nodes);

        y.a.e nc = nl.null_();
        while(nc.do_()) {
            final y.a.x currentNode = nc.case_();
            if (!visited.contains(currentNode)) {
                visited.add(currentNode);
                if (graph.d(currentNode)) {
                    final y.a.e nc2 = graph.do__4(currentNode);
                    while(nc2.do_()) {
                        leafNodes.add(nc2.case_());
                        nc2.if_();
                    }
                    collectTopLevelNodes(graph2d, graph, graph.do__4(currentNode), leafNodes, visited);
                }
            }
            nc.if_();
        }

        final y.a.w topLevelNodes = new y.a.w();
        nc = nl.null_();
        while(nc.do_()) {
            final y.a.x currentNode = nc.case_();
            if (!leafNodes.contains(currentNode)) {
                topLevelNodes.add(currentNode);
            }
            nc.if_();
        }
        return topLevelNodes;
    }

    /**
     * Any store already under each name is dropped first, then the other graph's store object is
     * registered in its place. Both graphs then hold the same store instances, not copies, so a
     * write through either graph is seen by both.
     */
    public static void setSameInohAttrHolder(final y.view.f graph2d, final y.view.f graph) {
        if ((AttributeStore)graph2d.byte_("Basic") != null) {
            graph2d.else_("Basic");
        }
        graph2d.a("Basic", graph.byte_("Basic"));

        if ((AttributeStore)graph2d.byte_("Extended") != null) {
            graph2d.else_("Extended");
        }
        graph2d.a("Extended",  graph.byte_("Extended"));

        if ((AttributeStore)graph2d.byte_("Graphics") != null) {
            graph2d.else_("Graphics");
        }
        graph2d.a("Graphics",  graph.byte_("Graphics"));

        if ((AttributeStore)graph2d.byte_("Layout") != null) {
            graph2d.else_("Layout");
        }
        graph2d.a("Layout",  graph.byte_("Layout"));
    }

    /**
     * Climbs from graph2d until the hierarchy reports a top-level graph. Returns null if either
     * argument is null.
     */
    public static y.view.f getRootGraph2D(final y.view.f graph2d, y.view.hierarchy.a_2 graph) {
        if (graph2d == null || graph == null) return null;
        if (graph.for__4(graph2d)) {
            return graph2d;
        }

        y.a.d parent = graph.else__2(graph2d);
        while(!graph.for__4(parent)) {
            parent = graph.else__2(parent);
        }

        return (y.view.f)parent;
    }

    public static boolean isValidChildren(final y.view.f graph2d, final String parentType, final y.a.w children) {
        ArrayList childListType = new ArrayList();

        y.a.e nc = children.null_();
        while (nc.do_()) {
            final y.a.x child = nc.case_();
            childListType.add(getType(graph2d, child));
            nc.if_();
        }
        return InohApp.getApp().getConfigurator().isValidChildren(parentType, childListType);
    }

    /**
     * Returns a message when the shared container of the two nodes is a MolecularComplexCompound
     * or DNACompound. Otherwise it returns null, and null means valid.
     */
    public static String isValidPassingGrouping(final y.view.f graph2d, final y.view.hierarchy.a_2 graph,
                                         final y.a.x source, final y.a.x target) {
        String message = null;
        y.a.w nodeList = new y.a.w();
        nodeList.add(source);
        nodeList.add(target);
        y.a.x commonAncestor = graph.if__9(nodeList);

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

    public static String isValidPassingGrouping(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.i ed) {

        String type = getType(graph2d, ed);

        if (!"PASSING".equals(type)) return null;
        return isValidPassingGrouping(graph2d, graph, ed.j(), ed.h());
    }

    /**
     * Returns the first message found. Edges that were already checked are skipped, so an edge
     * between two listed nodes is checked once.
     */
    public static String isValidPassingGrouping(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.w nodeList) {
        HashSet notLookEdge = new HashSet();

        y.a.e nc = nodeList.null_();
        while (nc.do_()) {
            y.a.x node = nc.case_();

            final y.a.y_2 yc2 = node.case_();
            while(yc2.do_()) {
                final y.a.i ed = yc2.else_();
                if (!notLookEdge.contains(ed)) {
                    final String validPassing = isValidPassingGrouping(graph2d, graph, ed);
                    if (validPassing != null) return validPassing;
                    notLookEdge.add(ed);
                }
                yc2.if_();
            }
            nc.if_();
        }
        return null;
    }

    /**
     * Here the ancestor depths are compared, not shared containers. Equal depth together with a
     * compound group type yields the message.
     */
    public static String isValidPassingGroupingBeforeGrouping(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.i ed, final String groupNodeType) {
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

    public static String isValidPassingGroupingBeforeGrouping(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.w edgeList, final String groupNodeType) {

        HashSet notLookEdge = new HashSet();

        y.a.e nc = edgeList.null_();
        while (nc.do_()) {
            y.a.x node = nc.case_();

            final y.a.y_2 yc2 = node.case_();
            while(yc2.do_()) {
                final y.a.i ed = yc2.else_();
                if (!notLookEdge.contains(ed)) {
                    final String validPassing = isValidPassingGroupingBeforeGrouping(graph2d, graph, ed, groupNodeType);
                    if (validPassing != null) return validPassing;
                    notLookEdge.add(ed);
                }
                yc2.if_();
            }
            nc.if_();
        }
        return null;
    }

    public static int isValidSource(final y.view.f graph2d, final String edgeType, final y.a.x source) {
        String sourceType = getType(graph2d, source);
        return InohApp.getApp().getConfigurator().isValidSource(edgeType, sourceType);
    }

    public static int isValidSourceTarget(final y.view.f graph2d, final String edgeType, final y.a.x source, final y.a.x target) {
        final String sourceType = getType(graph2d, source);
        final String targetType = getType(graph2d, target);
        return InohApp.getApp().getConfigurator().isValidSourceTarget(edgeType, sourceType, targetType);
    }

    public static ArrayList getValidSourceList(String edgeType) {
        return InohApp.getApp().getConfigurator().getValidSourceList(edgeType);
    }

    public static ArrayList getValidTargetList(final y.view.f graph2d, final String edgeType, final y.a.x source) {
        final String sourceType = getType(graph2d, source);
        return InohApp.getApp().getConfigurator().getValidTargetList(edgeType, sourceType);
    }

    /**
     * The list of valid types is added only when it joins to a non-empty string.
     */
    public static String makeSourceTargetErrorMessage(boolean isSource
                                                      , final y.view.f graph2d, final String edgeType, final y.a.x source) {

        String message = (isSource) ? "Source is invalid." : "Target is invalid.";
        ArrayList valueList = (isSource) ? getValidSourceList(edgeType)
            : getValidTargetList(graph2d, edgeType, source);
        String types = InohUtil.joinString(valueList, ", ");
        if (!InohUtil.isEmpty(types)) {
            message = message + "\nValid " + ((isSource) ? "Source" : "Target") + " type(s):\n" + types;
        }
        return message;
    }

    public static void lineBreakLabelAncestor(final y.view.f graph2d, final y.view.hierarchy.a_2 graph, final y.a.x fromNode) {
        if (fromNode == null) return;

        final y.view.a5 r = graph2d.m(fromNode);
        lineBreakLabel(graph2d, fromNode, r.f(), r, getDisplayName(graph2d, fromNode));

        final y.a.x parent = graph.a(fromNode);
        if (parent != null) {
            lineBreakLabelAncestor(graph2d, graph, parent);
        }
    }

    public static InohAttr getDiagramLayoutOption(y.view.f graph2d) {
        return getLayoutAttr(graph2d, DiagramHolder.getDiagram());
    }

    public static InohAttr getNodeLayoutOption(y.view.f graph2d, final y.a.x node) {
        return getLayoutAttr(graph2d, node);
    }

    public static InohAttr getEdgeLayoutOption(y.view.f graph2d, final y.a.i ed) {
        return getLayoutAttr(graph2d, ed);
    }

    private static InohAttr getLayoutAttr(y.view.f graph2d, Object o) {
        if (graph2d == null) return null;
        AttributeStore layoutAttr = (AttributeStore)graph2d.byte_("Layout");
        return (layoutAttr != null) ? layoutAttr.getAttr(o) : null;
    }

    public static void setDiagramLayoutOption(y.view.f graph2d, InohAttr layoutAttr) {
        setLayoutAttr(graph2d, DiagramHolder.getDiagram(), layoutAttr);
    }

    public static void setNodeLayoutOption(y.view.f graph2d, final y.a.x node, InohAttr layoutAttr) {
        setLayoutAttr(graph2d, node, layoutAttr);
    }

    public static void setEdgeLayoutOption(y.view.f graph2d, final y.a.i ed, InohAttr layoutAttr) {
        setLayoutAttr(graph2d, ed, layoutAttr);
    }

    private static void setLayoutAttr(y.view.f graph2d, Object o, InohAttr layoutAttr) {
        if (graph2d == null) return;
        AttributeStore attrh = (AttributeStore)graph2d.byte_("Layout");
        if (attrh != null) {
            attrh.setAttr(o, layoutAttr);
        }
    }

    /**
     * Each folder is recorded, and its inner graph is handled before the folder itself. The
     * "ExFolder" mark lets closeGroupNodes reverse this step later.
     */
    public static void openFolderNodes(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final HashSet exFolderList) {
        final y.a.e nc = graph2d.F();
        while(nc.do_()) {
            final y.a.x node = nc.case_();
            if (graph.if__6(node)) {
                exFolderList.add(node);
                final y.view.f subGraph = (y.view.f)graph.c(node);

                openFolderNodes(subGraph, graph, exFolderList);
                graph.try_(node);
                AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
                if (basicAttr != null) {
                    basicAttr.setValue(node, "ExFolder", "true");
                }
            }
            nc.if_();
        }
    }

    /**
     * Only nodes recorded in exFolderList are turned back. Their inner graphs are then handled in
     * turn.
     */
    public static void closeGroupNodes(final y.view.f graph2d, y.view.hierarchy.a_2 graph, final HashSet exFolderList) {
        final y.a.e nc = graph2d.F();
        while(nc.do_()) {
            final y.a.x node = nc.case_();
            if(graph.d(node) && exFolderList.contains(node)) {
                removeExFolderAttr(graph2d, node);
                graph.e(node);
                final y.view.f subFolder = (y.view.f)graph.c(node);
                closeGroupNodes(subFolder, graph, exFolderList);
            }
            nc.if_();
        }
    }

    /**
     * Uses the stored "ExFolder" mark instead of a list, so it also works after the list has been
     * lost.
     */
    public static void closeGroupNodes(final y.view.f graph2d, y.view.hierarchy.a_2 graph) {
        final y.a.e nc = graph2d.F();
        while(nc.do_()) {
            final y.a.x node = nc.case_();
            if(graph.d(node)) {
                if (hasExFolder(graph2d, node)) {
                    removeExFolderAttr(graph2d, node);
                    graph.e(node);
                    final y.view.f subFolder = (y.view.f)graph.c(node);
                    closeGroupNodes(subFolder, graph);
                }
            }
            nc.if_();
        }
    }

    public static void removeExFolderAttrFromGroupNodes(final y.view.f graph2d, y.view.hierarchy.a_2 graph) {
        final y.a.e nc = graph2d.F();
        while(nc.do_()) {
            final y.a.x node = nc.case_();
            if(graph.d(node)) {
                if (hasExFolder(graph2d, node)) {
                    removeExFolderAttr(graph2d, node);
                }
            }
            nc.if_();
        }
    }

    /**
     * The presence of the key counts, not its value.
     */
    private static boolean hasExFolder(final y.view.f graph2d, final y.a.x node) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        if (basicAttr != null) {
            return (basicAttr.getValue(node, "ExFolder") != null);
        }
        return false;
    }

    private static void removeExFolderAttr(final y.view.f graph2d, final y.a.x node) {
        AttributeStore basicAttr = (AttributeStore)graph2d.byte_("Basic");
        if (basicAttr != null) {
            InohAttr nAttr = basicAttr.getAttr(node);
            if (nAttr != null) {
                nAttr.remove("ExFolder");
            }
        }
    }

    /**
     * Returns null when nothing is selected. Every selected node and edge realizer is passed
     * newBox. With only edges selected, the box starts from the first selected edge's node
     * realizer.
     */
    public static Rectangle2D calcBoundingBox(final y.view.f graph2d) {
        Rectangle2D.Double newBox = null;
        final y.a.e nodes = graph2d.aB();
        if (nodes.do_()) {
            newBox = graph2d.m(nodes.case_()).l();
            nodes.if_();
            while(nodes.do_()) {
                final y.view.a5 r1 = graph2d.m(nodes.case_());
                r1.a(newBox);
                nodes.if_();
            }
        }
        final y.a.y_2 edges = graph2d.av();
        if (edges.do_()) {
            if (newBox == null) {
                newBox = graph2d.m(edges.else_().j()).l();
            }
            while(edges.do_()) {
                final y.view.bj r1 = graph2d.h(edges.else_());
                r1.a(newBox);
                edges.if_();
            }
        }
        return newBox;
    }

    /**
     * Collects the nodes for which graph.a returns null.
     */
    public static void makeDiagramChildList(y.view.f graph2d, y.view.hierarchy.a_2 graph, y.a.w diagramChildren) {
        final y.a.e nc = graph2d.F();
        while(nc.do_()) {
            final y.a.x node = nc.case_();
            if (graph.a(node) == null) {
                diagramChildren.add(node);
            }
            nc.if_();
        }
    }

    /**
     * Both inner folder graphs and ordinary groups count as folderNodes; inner graphs are walked
     * recursively. leafToRoot maps each container to its direct children and gains an entry only
     * for nodes with a container.
     */
    public static void splitNodes(y.view.f graph2d, y.view.hierarchy.a_2 graph, y.a.w fileFaceNodes, y.a.w folderNodes, final HashMap leafToRoot) {
        final y.a.e nc = graph2d.F();
        while(nc.do_()) {
            final y.a.x node = nc.case_();
            if (graph.if__6(node)) {
                folderNodes.add(node);
                final y.view.f subgraph = (y.view.f)graph.c(node);
                splitNodes(subgraph, graph, fileFaceNodes, folderNodes, leafToRoot);
            }
            else if (graph.d(node)) {
                folderNodes.add(node);
            }
            else {
                fileFaceNodes.add(node);
            }

            final y.a.x parentNode = graph.a(node);
            if (parentNode != null) {
                y.a.w children = (y.a.w)leafToRoot.get(parentNode);
                if (children == null) {
                    children = new y.a.w();
                    leafToRoot.put(parentNode, children);
                }
                children.add(node);
            }
            nc.if_();
        }
    }

    public static void setZoom(final y.view.f graph2d, y.view.ab ig, y.view.hierarchy.a_2 graph, final double zoom) {
        applyZoom(graph2d, ig, graph, zoom, true);
    }

    public static void setZoomNoUpdateViews(final y.view.f graph2d, y.view.ab ig, y.view.hierarchy.a_2 graph, final double zoom) {
        applyZoom(graph2d, ig, graph, zoom, false);
    }

    /**
     * The zoom is applied right away, on the caller's thread, unlike fitContent.
     */
    private static void applyZoom(final y.view.f graph2d, y.view.ab ig, y.view.hierarchy.a_2 graph, final double zoom, boolean updateViews) {
        ig.else__3(zoom);
        refreshView(graph2d, ig, graph);
        if (updateViews) {
            graph2d.aA();
        }
    }

    public static void fitContent(final y.view.f graph2d, final y.view.ab ig, final y.view.hierarchy.a_2 graph) {
        fitContentView(graph2d, ig, graph, true);
    }

    public static void fitContentNoUpdateViews(final y.view.f graph2d, final y.view.ab ig, final y.view.hierarchy.a_2 graph) {
        fitContentView(graph2d, ig, graph, false);
    }

    private static void fitContentView(final y.view.f graph2d, final y.view.ab ig, final y.view.hierarchy.a_2 graph, final boolean updateViews) {
        // Deferred to the Swing event thread, so the content fit happens after any pending updates
        // have run.
        SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshView(graph2d, ig, graph);
                    ig.aa();
                    if (updateViews) {
                        graph2d.aA();
                    }
                }
            });
    }

    private static void refreshView(final y.view.f graph2d, final y.view.ab ig, final y.view.hierarchy.a_2 graph) {
        // Does nothing.
    }

    public static void debugPrintAttr(y.view.f graph2d, Object target) {
        System.out.println("== BASIC attr ==");
        String str = ((AttributeStore)graph2d.byte_("Basic")).toDebugString(target);
        System.out.println(str);

        System.out.println("== EXTENED attr ==");
        str = ((AttributeStore)graph2d.byte_("Extended")).toDebugString(target);
        System.out.println(str);

        System.out.println("== Graphics attr ==");
        str = ((AttributeStore)graph2d.byte_("Graphics")).toDebugString(target);
        System.out.println(str);

        System.out.println("== Layout attr ==");
        str = ((AttributeStore)graph2d.byte_("Layout")).toDebugString(target);
        System.out.println(str);
    }
}
