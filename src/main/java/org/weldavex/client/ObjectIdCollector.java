/*
 * Expands a set of object IDs into the related IDs that a duplicate-change check needs, asking the
 * web service. collectIds sorts each input ID by the marker text it contains, then calls fetchIds
 * to add parent diagrams for materials and edges and parent events for materials, processes and
 * edges. Results go into dupChkIds under six keys, and only when every step succeeds.
 */
package org.weldavex.client;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.weldavex.webserviceclient.InohWebServiceStub2;

/**
 * This class collects ObjectId for checking duplication change
 */
public class ObjectIdCollector {

    /**
     * Returns false for an empty ID or a failed service call, leaving dupChkIds untouched because
     * it is filled only at the end. A null objIds array yields six empty lists.
     */
    public static boolean collectIds(InohWebServiceStub2 webService, String[] objIds, HashMap dupChkIds) {
        // need to expand objIds first
        ArrayList diagram_ids = new ArrayList();
        ArrayList event_ids = new ArrayList();
        ArrayList event2_ids = new ArrayList();
        ArrayList diagram2_ids = new ArrayList();
        ArrayList material_ids = new ArrayList();
        ArrayList process_ids = new ArrayList();
        ArrayList edge_ids = new ArrayList();

        // Seeded with the directly named diagrams and events, so fetched results do not repeat
        // them in the parti lists.
        HashSet m_diagram2_ids = new HashSet();
        HashSet m_event2_ids = new HashSet();
        for (int i = 0; objIds != null && i < objIds.length; i++) {
            String objId = objIds[i];
            if(InohUtil.isEmpty(objId)) {
                return false;
            }
            // Markers are tested in the order Materials, Diagram, Process, Edge, so an ID
            // containing several counts as the first; any other ID is an event. Each ID must
            // contain a space: only the part before the first space is kept, and an ID without one
            // makes substring throw.
            boolean isMaterial = (objId.indexOf("Materials:") != -1);
            boolean isDiagram = (objId.indexOf("Diagram:") != -1);
            boolean isProcess = (objId.indexOf("Process:") != -1);
            boolean isEdge = (objId.indexOf("Edge:") != -1);

            // just the top-ID, without "Diagram:X", etc
            String topID = objId.substring(0, objId.indexOf(" "));
            if (isMaterial) {
                material_ids.add(topID);

            } else if(isDiagram) {
                diagram_ids.add(topID);
                m_diagram2_ids.add(topID);

            } else if (isProcess) {
                process_ids.add(topID);

            } else if (isEdge) {
                edge_ids.add(topID);

            } else {
                event_ids.add(topID);
                m_event2_ids.add(topID);
            }
        }

        // 1. collect diagram IDs depends on material IDs
        if(!fetchIds(webService, material_ids, diagram2_ids, m_diagram2_ids, false)) {
            return false;
        }
        // collect event IDs depends on material and process IDs
        if(!fetchIds(webService, material_ids, event2_ids, m_event2_ids, true)) {
            return false;
        }
        // Results are filtered only against the seed set, not against IDs added by the material
        // call, so an ID returned by both calls appears twice in partiEvent.
        if(!fetchIds(webService, process_ids, event2_ids, m_event2_ids, true)) {
            return false;
        }

        // 2. collect diagram IDs depends on Edge IDs as well
        if(!fetchIds(webService, edge_ids, diagram2_ids, m_diagram2_ids, false)) {
            return false;
        }
        // collect corresponding parent and grand parent event/process
        // IDs
        if(!fetchIds(webService, edge_ids, event2_ids, m_event2_ids, true)) {
            return false;
        }

        // Process IDs are used only to find parent events and get no key of their own.
        dupChkIds.put("diagram", diagram_ids);
        dupChkIds.put("partiDiagram", diagram2_ids);
        dupChkIds.put("event", event_ids);
        dupChkIds.put("partiEvent", event2_ids);
        dupChkIds.put("material", material_ids);
        dupChkIds.put("edge", edge_ids);

        return true;
    }

    /**
     * Sends sourceIds to searchParentEvents when isPartiEvent is set, otherwise to
     * getDiagramNodeIDs, and appends the new IDs to destIds. An empty source list succeeds without
     * a call; any exception is reported and returns false with destIds unchanged.
     */
    public static boolean fetchIds(InohWebServiceStub2 webService,
        ArrayList sourceIds, ArrayList destIds, HashSet filterIds, boolean isPartiEvent) {

        String[] fetchedIds = null;

        try {
            String[] ids = (String[]) sourceIds.toArray(new String[0]);
            if(ids == null || ids.length <= 0) {
                // nothing to do.
                // return success flag
                return true;
            }

            if (isPartiEvent) {
                // grand parent process and event ids and themselves
                fetchedIds = webService.searchParentEvents(ids);
            } else {
                // parent diagrams ids and themselves
                fetchedIds = webService.getDiagramNodeIDs(ids);
            }
        } catch (RemoteException re) {
            InohUtil.errorMessage(re.getMessage() + "\n" + re.getCause());
            re.printStackTrace();
            return false;
        } catch (Exception e) {
            InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
            e.printStackTrace();
            return false;
        }

        // Drops repeats within this reply while keeping its order: a reply of [D1, D2, D1] with
        // filter {D2} appends just D1. filterIds itself is not updated.
        LinkedHashSet ids = new LinkedHashSet();
        for (int i = 0; fetchedIds != null && i < fetchedIds.length; i++) {
            String identifiedID = fetchedIds[i];

            // filter duplicated id which are already added
            if(!filterIds.contains(identifiedID)) {
                ids.add(identifiedID);
            }
        }

        Iterator iter = ids.iterator();
        while (iter.hasNext()) {
            String objId = (String) iter.next();
            destIds.add(objId);
        }

        return true;
    }
}
