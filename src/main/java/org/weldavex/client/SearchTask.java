/*
 * Runs a pathway search against the web service behind a progress dialog. run stores the
 * configured depth, then builds SearchProgressDialog, which creates the stub and a SearchWorker.
 * The worker's background task builds a SearchStep, whose constructor performs the search and
 * writes the outcome to the shared succeeded flag before setting finished. After the dialog
 * returns, execute reports failure on cancel and otherwise returns that flag.
 */
package org.weldavex.client;

import java.rmi.RemoteException;
import java.util.HashMap;

import org.weldavex.webserviceclient.InohWebServiceStub2;

public class SearchTask {

	/**
	 * Set in run before any query is sent; read by searchXml for the query types that take a
	 * depth.
	 */
	private int pathwayDepth;

	/**
	 * Written by SearchStep on the background side and read by execute once the progress dialog
	 * returns.
	 */
	private boolean succeeded;

	public boolean run(String serverType, String query, Const.PathwayType searchType,
		HashMap optionsMap, HashMap mapCurated, HashMap mapInferred, HashMap dictionaryMap) {

		InohApp app = InohApp.getApp();
		pathwayDepth = app.getPathwayDepth();

		return new SearchProgressDialog(serverType, query, searchType,
			optionsMap, mapCurated, mapInferred, dictionaryMap).execute();
	}

	/**
	 * Returns false for a missing stub, a failed or empty search, any exception (shown to the
	 * user), or a cancelled task even after a successful search.
	 */
	private boolean runSearch(Task task, InohWebServiceStub2 stub,
		String query, Const.PathwayType searchType, HashMap optionsMap, HashMap mapCurated,
		HashMap mapInferred, HashMap dictionaryMap) {

		if (stub == null) {
			return false;
		}

		try {
			if (!doSearch(stub, query, searchType, optionsMap, mapCurated, mapInferred, dictionaryMap)) {
				return false;
			}
		} catch (RemoteException e) {
			InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
			e.printStackTrace();
			return false;
		}

		if (task.isCancelled()) {
			return false;
		}

		return true;
	}

	private boolean doSearch(InohWebServiceStub2 stub, String query, Const.PathwayType searchType,
			HashMap optionsMap, HashMap mapCurated, HashMap mapInferred, HashMap dictionaryMap)
			throws Exception, RemoteException {

		// An empty query or an empty reply stops the search before any parsing.
		if (InohUtil.isEmpty(query)) {
			return false;
		}

		String xml = searchXml(stub, query, searchType);
		if (InohUtil.isEmpty(xml)) {
			return false;
		}

		return InohXmlParser.parseMethodDocument(stub, xml, optionsMap, mapCurated, mapInferred, dictionaryMap);
	}

	private String searchXml(InohWebServiceStub2 stub, String query, Const.PathwayType searchType)
			throws Exception, RemoteException {

		// Only the ALL, PREV and FOLLOW searches take pathwayDepth; the other cases send the query
		// alone.
		switch (searchType.getName()) {
			case "ALL":
				return stub.searchPathwayRetrievalXML(query, pathwayDepth);
			case "PREV":
				return stub.searchPreviousEventsCuratedAndInferredXML(query, pathwayDepth);
			case "FOLLOW":
				return stub.searchFollowEventsCuratedAndInferredXML(query, pathwayDepth);
			case "CONTROL":
				return stub.searchControllerEventsAndControlledEventsXML(query);
			case "SUPERSUB":
				return stub.searchSuperEventAndSubEventsXML(query);
			case "HOMO":
				return stub.searchHomologousEventsXML(query);
			case "MOL":
				return stub.searchMolecularVariationXML(query);
		}

		return null;
	}

	private class SearchProgressDialog extends ProgressTask {

		private SearchProgressDialog(String serverType, String query, Const.PathwayType searchType,
			HashMap optionsMap, HashMap mapCurated, HashMap mapInferred, HashMap dictionaryMap) {

			// The stub may be null; execute then returns false without starting the worker.
			stub = createStub(serverType);
			task = new SearchWorker(stub, query, searchType, optionsMap, mapCurated, mapInferred, dictionaryMap);
		}

		private boolean execute() {

			if (stub == null) return false;

			// If the task cannot be started, no progress dialog is shown and the search counts as
			// failed.
			if (!startTask(false, true, false, true)) {
				return false;
			}

			progressDialog.setVisible(true);

			// the cancel button of the progress dialog was pushed
			if (task.isCancelled()) {
				return false;
			}

			// Holds the result SearchStep wrote during the search.
			return succeeded;
		}
	}

	private class SearchWorker extends Task {

		private String query;
		private Const.PathwayType searchType;
		private HashMap optionsMap;
		private HashMap mapCurated;
		private HashMap mapInferred;
		private HashMap dictionaryMap;

		private SearchWorker(InohWebServiceStub2 stub, String query, Const.PathwayType searchType,
			HashMap optionsMap, HashMap mapCurated, HashMap mapInferred, HashMap dictionaryMap) {

			// parentTask lets the inner SearchStep pass this task to runSearch.
			parentTask = this;
			this.webService = stub;
			this.query = query;
			this.searchType = searchType;
			this.optionsMap = optionsMap;
			this.mapCurated = mapCurated;
			this.mapInferred = mapInferred;
			this.dictionaryMap = dictionaryMap;
			processedCount = 0;
			// A single status line, rewritten by updateStatus with the elapsed time.
			statusLines = new String[1];
		}

		protected void updateStatus() {

			endTime = System.currentTimeMillis();
			statusLines[0] = "Elapsed time = " + InohUtil.makeTimeString(endTime - startTime);
		}

		protected void runTask() {

			// Resetting the start time makes the elapsed time count from this run only.
			startTime = System.currentTimeMillis();
			processedCount = 0;
			listener = new BackgroundTask() {

				public Object doInBackground() {

					// The search runs inside the SearchStep constructor, so it happens in
					// doInBackground; the returned object carries no result, which goes through
					// succeeded instead.
					return new SearchStep();
				}

			};

			listener.execute();
		}

		private class SearchStep {

			SearchStep() {

				if (!runSearch(parentTask, webService, query, searchType, optionsMap, mapCurated, mapInferred, dictionaryMap)) {
					succeeded = false;
				} else {
					succeeded = true;
				}
				// Set after succeeded, so the outcome is already recorded when the task is seen as
				// finished.
				finished = true;
			}
		}

	}

}
