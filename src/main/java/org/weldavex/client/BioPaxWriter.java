/*
 * Saves the current document and refreshes its stored attribute map. save first builds a new map
 * by traversing the selected graph with a LidMapBuilder, after collecting the diagram's children
 * and splitting nodes into composites, fragments and a component map. It then traverses again with
 * a DateStamper, given the holder's previous map and the new one. Next it writes to a file or a
 * Writer. Only after a successful write does it store the new map in the holder; every failure
 * shows a message through InohUtil.errorMessage and returns false.
 */
package org.weldavex.client;

import java.io.Writer;
import java.util.HashMap;

import org.weldavex.client.graph.DateStamper;
import org.weldavex.client.graph.LidMapBuilder;

/**
 *  Saves a document together with its attribute map.
 *
 */
public class BioPaxWriter {

    //  Builds the attribute map of the diagram.
    public static final HashMap buildAttributeMap(graph.view.Graph2D aG2d, graph.view.hierarchy.HierarchyManager aHmgr) {
        HashMap retval = new HashMap();
        //  Build Diagram-child list
        y.slotmap.NodeList2 children = new y.slotmap.NodeList2();
        // Fills children with the diagram-level nodes, which the traversal below receives.
        GraphUtil.makeDiagramChildList(aG2d, aHmgr,children);
        y.slotmap.NodeList2 composites = new y.slotmap.NodeList2();
        y.slotmap.NodeList2 fragments = new y.slotmap.NodeList2();
        HashMap componentMap = new HashMap();
        // Fills composites, fragments and componentMap in one pass; LidMapBuilder receives
        // componentMap.
        GraphUtil.splitNodes(aG2d, aHmgr, composites, fragments, componentMap);

        // The visitor writes its entries into retval, which this method returns as the new
        // attribute map.
        GraphUtil.traverse(aG2d, aHmgr, new LidMapBuilder(retval, children, componentMap));
        return retval;
    }


    //  Traverses all elements and applies the two maps to them.
    public static final void applyAttributeMap(HashMap aLEMap, HashMap aComponentMap,
                                               graph.view.Graph2D aG2d, graph.view.hierarchy.HierarchyManager aHmgr) {
        // If either map is null the method returns before traversing, so nothing is applied.
        if (aLEMap == null) {
            return;
        }
        if (aComponentMap == null) {
            return;
        }
        GraphUtil.traverse(aG2d, aHmgr, new DateStamper(aLEMap, aComponentMap));
    }


    public static final boolean saveToFile(DocumentHolder aHolder, String aFileName) {
        // File mode: no Writer is passed, and save uses aFileName.
        return save(aHolder, aFileName, null, true);
    }


    public static final boolean saveToWriter(DocumentHolder aHolder, Writer aWriter) {
        // Stream mode: the file name is null, so a map-building error message shows name = 'null'.
        return save(aHolder, null, aWriter, false);
    }


    private static final boolean save(DocumentHolder aHolder, String aFileName, Writer aWriter, boolean aToFileMode) {
        HashMap currentLEMap = buildAttributeMap(aHolder.getSelectedGraph(), aHolder.getEditHierarchy());
        if (currentLEMap == null) {
            InohUtil.errorMessage("Can't create attribute map."
                    + "\nname = '" + aFileName + "'");
            return false;
        }

        // The first argument is the holder's previously stored map and the second is the map just
        // built; their order decides which map DateStamper treats as which.
        applyAttributeMap(aHolder.getAttributes(), currentLEMap
                , aHolder.getSelectedGraph(), aHolder.getEditHierarchy());

        if (aToFileMode) {
            if (!aHolder.saveFile(aFileName)) {
                InohUtil.errorMessage("Can't save file."
                        + "\nname = '" + aFileName + "'");
                return false;
            }
        } else {
            if (!aHolder.writeTo(aWriter)) {
                InohUtil.errorMessage("Can't save to stream.");
                return false;
            }
        }

        // Replacing the stored map only after the write succeeded means a failed save leaves the
        // holder's previous map in place.
        aHolder.setAttributes(currentLEMap);
        return true;
    }


}
