/*
 * Wraps each server request in a static call that reads the server URI from the running InohApp
 * and hands it to a fresh loader object. After a successful load, the result-list and relation
 * calls reorder each named ID list in their result map in place. The order follows the display
 * names in the accompanying name map.
 */
package org.weldavex.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public class ServerQueries {

	private static void sortByValue(ArrayList ids, HashMap idName) {
		// Null lists and single-element lists are left untouched.
		if (ids == null || ids.size() <= 1)
			return;
		ArrayList<KeyValuePair> kvs = new ArrayList();
		for (Iterator it = ids.iterator(); it.hasNext(); ) {
			String key = (String) it.next();
			String value = (String) idName.get(key);
			kvs.add(new KeyValuePair(key, value));
		}
		
		// Collections.sort is stable, so IDs with equal names keep their order. Names compare with
		// String.compareTo, so a name starting with Z sorts before one starting with a. For
		// example, IDs a and b named Zeta and Alpha become b, a.
		Collections.sort(kvs, new ValueComparator());
		
		// The same list object is refilled rather than replaced, so the result map sees the new
		// order.
		ids.clear();
		for (KeyValuePair kv : kvs) {
			ids.add(kv.key);
		}
	}

	private static class KeyValuePair {
		String key;
		String value;
		public KeyValuePair(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	private static class ValueComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			return compareValues((KeyValuePair) arg0, (KeyValuePair) arg1);
		}
		public int compareValues(KeyValuePair arg0, KeyValuePair arg1) {
			// Null pairs would sort first, but the pairs built by sortByValue are never null.
			if (arg0 == arg1) {
				return 0;
			}
			if (arg0 != null && arg1 == null) {
				return 1;
			}
			if (arg0 == null && arg1 != null) {
				return -1;
			}
			// arg0 != null && arg1 != null
			return ((KeyValuePair) arg0).value.compareTo(arg1.value);
		}

		
		public boolean equals(Object val0) {
			return super.equals(val0);
		}
	}

	
	public static HashMap searchKeywords(
			java.lang.String keywords, int matchMethod, boolean caseSensitive, boolean searchARD
			) {
		
		SearchQuery query = new SearchQuery();
		// The keyword text is split with space and tab as separators into a string array.
		java.lang.String[] array = (java.lang.String[]) InohUtil.splitStringEx(keywords, " \t").toArray(new java.lang.String[] {});
		InohApp app = InohApp.getApp();
		java.lang.String serverURI = app.getServerURI();
		HashMap result = query.execute(
			serverURI, 
			null, 
			null, 
			array, 
			matchMethod, 
			caseSensitive, 
			searchARD);
		return result;
	}
	
	/**
	 * Passes the query text through unchanged and returns whatever map ServerSearch builds.
	 */
	public static HashMap fetchByQuery(java.lang.String query) {
		ServerSearch search = new ServerSearch();
		InohApp app = InohApp.getApp();
		java.lang.String serverURI = app.getServerURI();
		HashMap result = search.search(serverURI, query);
		return result;
	}
	
	public static boolean fetchResultLists(HashMap resultFilters, HashMap nameFilter, HashMap types, HashMap identityIds, int sizeEdge) {
		DataLoader load = new DataLoader();
		InohApp app = InohApp.getApp();
		java.lang.String serverURI = app.getServerURI();
		boolean result = load.load(serverURI, resultFilters, nameFilter, types, identityIds, sizeEdge);
		if (result) {
			ArrayList ids;
			// A key absent from resultFilters yields null, which sortByValue ignores, so missing
			// categories do no harm.
			ids = (ArrayList) resultFilters.get("diagram");
			sortByValue(ids, nameFilter);
			ids = (ArrayList) resultFilters.get("partiDiagram");
			sortByValue(ids, nameFilter);
			ids = (ArrayList) resultFilters.get("event");
			sortByValue(ids, nameFilter);
			ids = (ArrayList) resultFilters.get("partiEvent");
			sortByValue(ids, nameFilter);
			ids = (ArrayList) resultFilters.get("material");
			sortByValue(ids, nameFilter);
			ids = (ArrayList) resultFilters.get("edge");
			sortByValue(ids, nameFilter);
		}
		return result;
	}
	
	public static boolean fetchHierarchy(java.lang.String diagram, LinkedHashMap disp, LinkedHashMap attr, boolean f) {
		HierarchyLoader load = new HierarchyLoader();
		InohApp app = InohApp.getApp();
		java.lang.String serverURI = app.getServerURI();
		boolean result = load.load(serverURI, diagram, disp, attr, f);
		return result;
	}
	
	public static boolean fetchRelations(java.lang.String oid, Const.PathwayType pathwayType, HashMap result, HashMap idNameMap, HashMap reactionMap, HashMap refMap) {
 		SearchTask search = new SearchTask();
 		InohApp app = InohApp.getApp();
 		java.lang.String serverURI = app.getServerURI();
		boolean hasResult = search.run(serverURI, oid, pathwayType, result, idNameMap, reactionMap, refMap);
		if (hasResult) {
			//--- 並び替え
			ArrayList ids;
			// Ten relation lists are sorted by name from idNameMap; any key the search did not
			// produce gives null and is skipped.
			ids = (ArrayList) result.get("prevCurated");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("prevInferred");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("followCurated");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("followInfereed");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("controller");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("controlled");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("super");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("sub");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("homo");
			sortByValue(ids, idNameMap);
			ids = (ArrayList) result.get("mol");
			sortByValue(ids, idNameMap);
		}
		return hasResult;
	}
	
	public static boolean fetchGraph(LinkedHashSet searchRootIds, LinkedHashMap diagramIdIds, LinkedHashSet objectIds, HashMap edgeMap, HashMap idTypeMap) {
		GraphLoader load = new GraphLoader();
 		InohApp app = InohApp.getApp();
 		java.lang.String serverURI = app.getServerURI();
		// Returns the loader's flag as is; no ordering is applied to the graph data.
		boolean ret = load.loadDiagramDetails(serverURI, searchRootIds, diagramIdIds, objectIds, edgeMap, idTypeMap);
		return ret;
	}
	
	
	
}
