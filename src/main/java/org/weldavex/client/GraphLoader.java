/*
 * Fetches diagram node details and related items from the web service stub in a background task
 * while a progress dialog is shown, and writes them into maps the caller supplies.
 * loadDiagramDetails builds a DetailLoadRunner, which creates the stub and a DetailLoadTask. The
 * task's worker loads each primary ID first. It then loads the related items of each secondary ID,
 * but only if the whole primary phase succeeded. The worker reports its outcome through the shared
 * allSucceeded field, which executeLoad reads. The first failing node or a cancellation makes the
 * load return false.
 */
package org.weldavex.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import org.weldavex.webserviceclient.InohWebServiceStub2;

public class GraphLoader {
	public GraphLoader() {

	}

	/**
	 * Load node and edge details starting from primary objects
	 * @return true if all load processes are successful, otherwise false
	 */
	public boolean loadDiagramDetails(String diagram, LinkedHashSet primaryList, LinkedHashMap primaryInfo, LinkedHashSet secondaryList,
			HashMap secondaryInfo, HashMap secondaryRelMap) {
		// The maps are filled in place, so results are read from primaryInfo and secondaryRelMap
		// after this returns. primaryList must not be null because its size is read, while a null
		// secondaryList skips the secondary phase.
		DetailLoadRunner runner = new DetailLoadRunner(diagram, primaryList, primaryInfo, secondaryList, secondaryInfo, secondaryRelMap);
		return runner.executeLoad();
	}

	/**
	 * Returns false, which stops the primary loop, for a missing stub, a blank ID, an empty reply,
	 * any exception (shown to the user and printed) or a cancelled task. Cancellation is checked
	 * only after the fetch, so a cancel takes effect once the current request finishes.
	 */
	private boolean loadNodeSafely(Task task, InohWebServiceStub2 webService, String nodeId, LinkedHashMap primarymap) {
		if(webService == null) {
			return false;
		}
		if(InohUtil.isEmpty(nodeId)) {
			return false;
		}

		try {
			if(!fetchNodeInto(webService, nodeId, primarymap)) {
				return false;
			}
		}catch (java.rmi.RemoteException ex) {
			InohUtil.errorMessage(ex.getMessage() + "\n" + ex.getCause());
			ex.printStackTrace();
			return false;
		} catch (Exception ex) {
			InohUtil.errorMessage(ex.getMessage() + "\n" + ex.getCause());
			ex.printStackTrace();
			return false;
		}
		if(task.isCancelled()) {
			return false;
		}
		return true;
	}

	/**
	 * The detail is stored under the node ID itself. An empty reply leaves the map unchanged and
	 * returns false.
	 */
	private boolean fetchNodeInto(InohWebServiceStub2 webService, String nodeId, LinkedHashMap primarymap) throws Exception, java.rmi.RemoteException {
		String nodeDetail = webService.getDiagramNode(nodeId, true);
		if(!InohUtil.isEmpty(nodeDetail)) {
			primarymap.put(nodeId, nodeDetail);
		}else {
			return false;
		}
		return true;
	}

	/**
	 * Loads only the items related to one secondary node, not the node itself, with the same
	 * failure and cancellation handling as loadNodeSafely. Here primarymap is the secondary info
	 * map, which must already hold ID lists under the keys built in fetchRelations.
	 */
	private boolean loadNodeWithRelations(Task task, InohWebServiceStub2 webService, String nodeId, HashMap primarymap, HashMap secondmap) {
		if(webService == null) {
			return false;
		}
		if(InohUtil.isEmpty(nodeId)) {
			return false;
		}

		try {

			if(!fetchRelations(webService, nodeId, primarymap, secondmap)) {
				return false;
			}
		}catch (java.rmi.RemoteException ex) {
			InohUtil.errorMessage(ex.getMessage() + "\n" + ex.getCause());
			ex.printStackTrace();
			return false;
		} catch (Exception ex) {
			InohUtil.errorMessage(ex.getMessage() + "\n" + ex.getCause());
			ex.printStackTrace();
			return false;
		}
		if(task.isCancelled()) {
			return false;
		}
		return true;
	}

	/**
	 * Walks 22 fixed keys of the form nodeId:relation:kind, starting with N1:prevCurated:PASSING
	 * for node N1. The flag fetches the listed IDs as nodes when true (inferred, EventRelation,
	 * alias) and as edges when false (PASSING, IN, OUT, HomologousEvent, MolecularVariation).
	 * Because fetchAndAppend returns true in every case, a failure reaches the caller only as an
	 * exception.
	 */
	private boolean fetchRelations(InohWebServiceStub2 webService, String nodeId, HashMap primarymap,
			HashMap secondmap) throws Exception, java.rmi.RemoteException {
		String key = nodeId + ":" + "prevCurated" + ":" + "PASSING";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}
		key = nodeId + ":" + "followCurated" + ":" + "PASSING";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}
		key = nodeId + ":" + "prevInferred" + ":" + "source";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "prevInferred" + ":" + "target";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "followInfereed" + ":" + "source";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "followInfereed" + ":" + "target";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}

		key = nodeId + ":" + "controller" + ":" + "EventRelation";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "controller" + ":" + "IN";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}
		key = nodeId + ":" + "controller" + ":" + "OUT";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}

		key = nodeId + ":" + "controlled" + ":" + "EventRelation";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "controlled" + ":" + "IN";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}
		key = nodeId + ":" + "controlled" + ":" + "OUT";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}

		key = nodeId + ":" + "homo" + ":" + "HomologousEvent";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}
		key = nodeId + ":" + "mol" + ":" + "MolecularVariation";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, false)) {
			return false;
		}

		key = nodeId + ":" + "prevCurated" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "followCurated" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "prevInferred" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "followInfereed" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}

		key = nodeId + ":" + "controller" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "controlled" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}

		key = nodeId + ":" + "homo" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}
		key = nodeId + ":" + "mol" + ":" + "alias";
		if(!fetchEdgeList(webService, key, primarymap, secondmap, true)) {
			return false;
		}

		return true;
	}

	private class DetailLoadRunner extends ProgressTask {
		
		private DetailLoadRunner(String diagram, LinkedHashSet primaryList, LinkedHashMap primaryInfo, LinkedHashSet secondaryList,
				HashMap secondaryInfo, HashMap secondaryRelMap) {
			stub = createStub(diagram);
			task = new DetailLoadTask(stub, primaryList, primaryInfo, secondaryList, secondaryInfo, secondaryRelMap);
		}
		
		/**
		 * Returns false without starting when there is no stub or startTask fails. After the
		 * dialog it also returns false on cancellation, whatever allSucceeded holds.
		 */
		private boolean executeLoad() {
			if(stub == null) {
				return false;
			}

			if(!startTask(false, false, false, false)) {
				return false;
			}
			
			progressDialog.setVisible(true);
			if(task.isCancelled()) {
				return false;
			}
			return allSucceeded;
		}
	}
	
	// Result of DetailLoadTask, read by DetailLoadRunner once the progress dialog returns.
	private boolean allSucceeded;

	private class DetailLoadTask extends Task {
		private DetailLoadTask(InohWebServiceStub2 webService, LinkedHashSet primaryList, LinkedHashMap primaryInfo, LinkedHashSet secondaryList,
				HashMap secondaryInfo, HashMap secondaryRelMap) {
			this.parentTask = this;				// the task refers to itself
			this.webService = webService;
			this.primaryIds = primaryList;
			this.primaryResults = primaryInfo;
			this.secondaryIds = secondaryList;
			this.secondaryResults = secondaryInfo;
			this.secondaryRelations = secondaryRelMap;
			
			// With 3 primary and 5 secondary IDs, totalCount is 8, and processedCount rises by one
			// per node loaded.
			totalCount = primaryIds.size();
			if(secondaryIds != null) {
				totalCount += secondaryIds.size();
			}
			processedCount = 0;
			statusLines = new String[2];
		}

		private LinkedHashSet primaryIds;
		private LinkedHashMap primaryResults;
		private LinkedHashSet secondaryIds;			// if null, secondary load will be skipped
		private HashMap secondaryResults;			// secondary load also requires secondaryResults and secondaryRelations
		private HashMap secondaryRelations;

		/**
		 * Resets the clock and the counter, then hands the load to a BackgroundTask whose
		 * doInBackground only constructs a LoadPhaseWorker; that constructor does all the
		 * fetching.
		 */
		@Override
		protected void runTask() {
			startTime = System.currentTimeMillis();
			processedCount = 0;
			listener = new BackgroundTask() {
				@Override
				public Object doInBackground() {
					return new LoadPhaseWorker();
				}
			};
			listener.execute();
		}
		
		private class LoadPhaseWorker {
			private LoadPhaseWorker() {
				// The field is cleared while the load runs, the local flag collects this run's
				// outcome, and it is copied back before finished is set.
				allSucceeded = false;
				boolean allSucceeded = true;
				for(String nodeId : (LinkedHashSet<String>)primaryIds) {
					if(!loadNodeSafely(parentTask, webService, nodeId, primaryResults)) {
						allSucceeded = false;
						break;
					}
					++processedCount;
				}
				// When any secondary collection is null, the result rests on the primary phase
				// alone.
				if(allSucceeded && secondaryIds != null && secondaryResults != null && secondaryRelations != null) {
					for(String nodeId : (LinkedHashSet<String>)secondaryIds) {
						if(!loadNodeWithRelations(parentTask, webService, nodeId, secondaryResults, secondaryRelations)) {
							allSucceeded = false;
							break;
						}
						++processedCount;
					}
				}
				GraphLoader.this.allSucceeded = allSucceeded;
				finished = true;
			}
		}
	}

	/**
	 * Load detail information of nodes and edges to a LinkedHashMap or HashMap.
	 * @throws Exception
	 * @throws java.rmi.RemoteException
	 */
	private boolean fetchEdgeList(InohWebServiceStub2 webService, String key, HashMap primarymap,
			HashMap secondmap, boolean isNode) throws Exception, java.rmi.RemoteException {
		// A missing key means no such relation and counts as success, and blank IDs are skipped.
		// Details go into secondmap under the same key, so it ends up keyed like the info map but
		// holds detail strings.
		ArrayList alist = (ArrayList)primarymap.get(key);
		if(alist == null) {
			return true;
		}
		for(String id2 : (ArrayList<String>)alist) {
			if(InohUtil.isEmpty(id2)) {
				continue;
			}
			if(!fetchAndAppend(webService, key, id2, secondmap, isNode/* is node*/)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The list is created on first use and filled in ID order. An empty reply is dropped and still
	 * returns true, so one missing item does not stop the load.
	 */
	private boolean fetchAndAppend(InohWebServiceStub2 webService, String key, String id2, HashMap secondmap, boolean isNode)
			throws Exception, java.rmi.RemoteException {
		String edgeDetail = null;
		if(isNode) {
			edgeDetail = webService.getDiagramNode(id2, true);
		} else{
			edgeDetail = webService.getDiagramEdge(id2);
		}
		if(!InohUtil.isEmpty(edgeDetail)) {
			ArrayList edgelist = (ArrayList)secondmap.get(key);
			if(edgelist == null) {
				edgelist = new ArrayList();
			}
			edgelist.add(edgeDetail);
			secondmap.put(key, edgelist);
		}
		return true;
	}
}
