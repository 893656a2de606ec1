/*
 * Fills caller-supplied maps with names and id links fetched from a web service stub, for one
 * category of ids chosen by limitLevel. load builds a LoadDialog, which creates the stub and a
 * LoadTask, starts the task, shows the progress dialog and then reads the task's cancel and
 * failure flags. The task runs runLoad on a BackgroundTask by constructing a LoadRunner. runLoad
 * sends the chosen id lists to fetchNames or fetchRelated. fetchRelated also links each id to its
 * diagram node id and, for edges, to its parent event, and looks up names for those too. All
 * writes go into the maps the caller passed in, from the background thread.
 */
package org.weldavex.client;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import org.weldavex.webserviceclient.InohWebServiceStub2;

public class DataLoader {
	public boolean load(String dbServer, HashMap diagramIds, HashMap fromIdToDisplayName, HashMap fromNodeIdToDiagramId, HashMap fromFIDToEventType, int limitLevel) {
		// The dialog creates the stub and runs the load in the background, so this returns only
		// after the progress dialog closes. It returns false if no stub could be made, the task
		// did not start, the load failed or the user cancelled.
		LoadDialog dlg = new LoadDialog(dbServer, diagramIds, fromIdToDisplayName, fromNodeIdToDiagramId, fromFIDToEventType, limitLevel);
		return dlg.execute();
	}

	/**
	 * Expects diagramIds to hold ArrayLists of String ids under the six keys read below.
	 * Cancellation is checked only after every service call has returned, so a cancelled load may
	 * already have written entries into the maps.
	 */
	private boolean runLoad(Task self, InohWebServiceStub2 stub2, HashMap diagramIds, HashMap fromIdToDisplayName, HashMap fromNodeIdToDiagramId, HashMap fromFIDToEventType, int limitLevel) {
		if(stub2 == null) {
			return false;
		}
		// All six lists are read first, but only the ones for the chosen level are used; a missing
		// list for that level throws inside the try and is reported like any other failure.
		ArrayList diagramIds2 = (ArrayList) diagramIds.get("diagram");
		ArrayList diagramIds3 = (ArrayList) diagramIds.get("partiDiagram");
		ArrayList eventIds = (ArrayList) diagramIds.get("event");
		ArrayList eventIds2 = (ArrayList) diagramIds.get("partiEvent");
		ArrayList materialIds = (ArrayList) diagramIds.get("material");
		ArrayList edgeIds = (ArrayList) diagramIds.get("edge");
		try {
			//limitLevel 3: diagrams, 4: events, 5: materials, otherwise edges
			if(limitLevel == 3) {
				fetchNames(stub2, fromIdToDisplayName, (String[]) diagramIds2.toArray(new String[0]), limitLevel);
				fetchNames(stub2, fromIdToDisplayName, (String[]) diagramIds3.toArray(new String[0]), limitLevel);
			}
			else if(limitLevel == 4) {
				fetchRelated(stub2, fromIdToDisplayName, fromNodeIdToDiagramId, fromFIDToEventType, (String[]) eventIds.toArray(new String[0]), limitLevel);
				fetchRelated(stub2, fromIdToDisplayName, fromNodeIdToDiagramId, fromFIDToEventType, (String[]) eventIds2.toArray(new String[0]), limitLevel);
			}
			else if(limitLevel == 5) {
				fetchRelated(stub2, fromIdToDisplayName, fromNodeIdToDiagramId, fromFIDToEventType, (String[]) materialIds.toArray(new String[0]), limitLevel);
			}
			else {
				fetchRelated(stub2, fromIdToDisplayName, fromNodeIdToDiagramId, fromFIDToEventType, (String[]) edgeIds.toArray(new String[0]), limitLevel);
			}
		} catch(RemoteException e) {
			InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
			e.printStackTrace();
			return false;
		} catch(Exception e) {
			InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
			e.printStackTrace();
			return false;
		}
		// Even when every call succeeded, a cancel makes the load count as failed.
		if(self.isCancelled()) {
			return false;
		}
		return true;
	}

	/**
	 * Pairs names[i] with displayNames[i] by index, so the shorter array bounds the loop. For
	 * example, 3 ids with 2 returned names leave the third id unmapped. A repeated id keeps the
	 * last value written. A null or empty id array makes no service call.
	 */
	private void fetchNames(InohWebServiceStub2 stub2, HashMap fromIdToDisplayName, String[] names, int limitLevel) throws Exception, RemoteException {
		if(names == null || names.length <= 0) {
			return;
		}
		String[] displayNames = null;
		//level 6 (edges) maps to edge types instead of display names
		if(limitLevel == 6) {
			displayNames = stub2.getEdgeTypes(names);
		}
		else {
			displayNames = stub2.getNodeDisplayNames(names);
		}
		if(displayNames == null) {
			return;
		}
		for(int i = 0; i < names.length && i < displayNames.length; ++i) {
			fromIdToDisplayName.put(names[i], displayNames[i]);
		}
	}

	/**
	 * Fetches names for the ids themselves first, then their diagram node ids, which go into
	 * fromNodeIdToDiagramId along with names for those node ids. Only level 6 goes on to fetch
	 * parent events into fromFIDToEventType.
	 */
	private void fetchRelated(InohWebServiceStub2 stub2, HashMap fromIdToDisplayName, HashMap fromNodeIdToDiagramId, HashMap fromFIDToEventType, String[] names, int limitLevel) throws Exception, RemoteException {
		fetchNames(stub2, fromIdToDisplayName, names, limitLevel);
		if(names == null || names.length <= 0) {
			return;
		}
		String[] eids = stub2.getDiagramNodeIDs(names);
		// The related ids are nodes, so level 6 is passed as 4 to make fetchNames use
		// getNodeDisplayNames rather than getEdgeTypes. Example: at level 6, edge ids get edge
		// types, while their diagram node ids get display names. Other levels pass through
		// unchanged.
		int nameLevel = limitLevel == 6 ? 4 : limitLevel;
		fillIdMap(stub2, fromIdToDisplayName, fromNodeIdToDiagramId, eids, names, nameLevel);
		if(limitLevel != 6) {
			return;
		}
		eids = stub2.searchParentEvents(names);
		fillIdMap(stub2, fromIdToDisplayName, fromFIDToEventType, eids, names, nameLevel);
	}

	/**
	 * Maps keys[i] to values[i] by index into whichever map the caller passes; fetchRelated passes
	 * fromFIDToEventType here for parent events. It then adds the names of the values. A null
	 * array on either side writes nothing.
	 */
	private void fillIdMap(InohWebServiceStub2 stub2, HashMap fromIdToDisplayName, HashMap fromNodeIdToDiagramId, String[] values, String[] keys, int limitLevel) throws Exception, RemoteException {
		if(keys == null || values == null) {
			return;
		}
		for(int i = 0; i < keys.length && i < values.length; ++i) {
			fromNodeIdToDiagramId.put(keys[i], values[i]);
		}
		fetchNames(stub2, fromIdToDisplayName, values, limitLevel);
	}

	/**
	 * stub and task are fields of ProgressTask. The task gets the stub even when createStub
	 * returns null; execute then refuses to start.
	 */
	private class LoadDialog extends ProgressTask {
		private LoadDialog(String dbServer, HashMap diagramIds, HashMap fromIdToDisplayName, HashMap fromNodeIdToDiagramId, HashMap fromFIDToEventType, int limitLevel) {
			stub = createStub(dbServer);
			task = new LoadTask(stub, diagramIds, fromIdToDisplayName, fromNodeIdToDiagramId, fromFIDToEventType, limitLevel);
		}

		private boolean execute() {
			// A null stub returns false before startTask is called.
			if(stub == null || !startTask(false, true, false, true)) {
				return false;
			}
			progressDialog.setVisible(true);
			// Both flags are read once the dialog has returned, so a cancel and a failure recorded
			// by LoadRunner each give false.
			return !task.isCancelled() && !((LoadTask) task).failed;
		}
	}

	/**
	 * Keeps runLoad's arguments until the background work starts. failed is volatile because
	 * LoadRunner writes it on the background thread and execute reads it on the calling thread.
	 */
	private class LoadTask extends Task {
		private HashMap diagramIds;
		private HashMap fromIdToDisplayName;
		private HashMap fromNodeIdToDiagramId;
		private HashMap fromFIDToEventType;
		private int limitLevel;
		private volatile boolean failed;

		private LoadTask(InohWebServiceStub2 stub2, HashMap diagramIds, HashMap fromIdToDisplayName, HashMap fromNodeIdToDiagramId, HashMap fromFIDToEventType, int limitLevel) {
			// parentTask points at this task, so runLoad checks this task's isCancelled.
			parentTask = this;
			this.webService = stub2;
			this.diagramIds = diagramIds;
			this.fromIdToDisplayName = fromIdToDisplayName;
			this.fromNodeIdToDiagramId = fromNodeIdToDiagramId;
			this.fromFIDToEventType = fromFIDToEventType;
			this.limitLevel = limitLevel;
			processedCount = 0;
			// One status line, rewritten by updateStatus with the elapsed time.
			statusLines = new String[1];
		}

		protected void updateStatus() {
			// Measures from the startTime set in runTask, refreshing endTime on each call.
			endTime = System.currentTimeMillis();
			statusLines[0] = "Elapsed time = " + InohUtil.makeTimeString(endTime - startTime);
		}

		protected void runTask() {
			// startTime and processedCount are reset on each run. doInBackground only constructs a
			// LoadRunner, so the whole load runs inside that constructor.
			startTime = System.currentTimeMillis();
			processedCount = 0;
			listener = new BackgroundTask() {
				public Object doInBackground() {
					return new LoadRunner();
				}
			};
			listener.execute();
		}

		/**
		 * All of its work happens in the constructor; the object exists only as the background
		 * result.
		 */
		private class LoadRunner {
			LoadRunner() {
				// Failure is reported through the error message and recorded from the return value
				// of runLoad, and done is set either way.
				if(!runLoad(parentTask, webService, diagramIds, fromIdToDisplayName, fromNodeIdToDiagramId, fromFIDToEventType, limitLevel)) {
					failed = true;
				}
				finished = true;
			}
		}
	}
}
