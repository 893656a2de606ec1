/*
 * Runs a keyword search against the web service behind a progress dialog and returns the collected
 * result map, or null when the stub, the task start or the search fails. searchNodes builds a
 * SearchDialog whose TimedSearch runs the search through a BackgroundTask; runSearch calls findIds
 * and then hands the ids to ObjectIdCollector. execute stores the match method and Or flag in
 * fields that findIds reads later, so they must be set before the search starts.
 */
package org.weldavex.client;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedHashSet;

import org.weldavex.webserviceclient.InohWebServiceStub2;

public class SearchQuery
{
	// Search keyword(s) on the server.
	public HashMap searchNodes(String uri, String[] keywords, String[] keywordFields,
							   String[] keywordValues, int maxHits, boolean exactMatch,
							   boolean caseSensitive)
	{
		SearchDialog dlg = new SearchDialog(uri, keywords, keywordFields, keywordValues,
											maxHits, exactMatch, caseSensitive);

		return dlg.showAndGetResults();
	}

	// Match method of the Keyword/ID dialog (0 exact, 1 contains, 2 starts with, 3 ends with) and Or.
	private int matchMethod = 1;
	private boolean orSearch;

	/**
	 * The keyword search of the Keyword/ID dialog. The server matches exactly or anywhere in the
	 * text, and every keyword; Or, starts with and ends with are applied to what it finds.
	 */
	public HashMap execute(String uri, String[] keywordFields, String[] keywordValues,
						   String[] keywords, int matchMethod, boolean ignoreCase, boolean andSearch)
	{
		this.matchMethod = matchMethod;
		this.orSearch = !andSearch;
		// Only exact (0) asks the server for exact matches; starts with and ends with use the
		// anywhere search and are filtered in findIds. caseSensitive is the inverse of ignoreCase,
		// and maxHits is passed as 0.
		return searchNodes(uri, keywords, keywordFields, keywordValues, 0, matchMethod == 0, !ignoreCase);
	}

	/**
	 * The entries found for the keywords: with Or those found for any one keyword, and with starts
	 * or ends with only the objects whose name starts or ends with each keyword that found them.
	 */
	private String[] findIds(InohWebServiceStub2 webService, String[] keywords, String[] keywordFields,
							 String[] keywordValues, int maxHits, boolean exactMatch, boolean caseSensitive)
		throws RemoteException
	{
		LinkedHashSet found = new LinkedHashSet();
		// With Or, one query per keyword, each with a one-word array; with And, a single query
		// with all keywords. Example: Or with {"ras", "kin"} makes two calls.
		for (int k = 0; k < (orSearch ? keywords.length : 1); k++) {
			String[] words = orSearch ? new String[] { keywords[k] } : keywords;
			String[] ids = webService.searchNodeByKeyword(words, keywordFields, keywordValues, maxHits, exactMatch, caseSensitive);
			for (int i = 0; ids != null && i < ids.length; i++) {
				// For starts with and ends with, the display name is fetched for the part of the
				// id before its first space; methods 0 and 1 skip the call and keep every id.
				String name = (matchMethod < 2) ? null : webService.getNodeDisplayName(ids[i].substring(0, ids[i].indexOf(' ')));
				// The name must pass the test for every word of its query; one failure sets it to
				// null and ends the loop. Example: starts with, case ignored, name "Kinase A" and
				// word "kin" gives "kinase a" starting with "kin", so the id is kept.
				for (int w = 0; name != null && w < words.length; w++) {
					String a = caseSensitive ? name : name.toLowerCase();
					String b = caseSensitive ? words[w] : words[w].toLowerCase();
					// Any method above 1 other than 2 is treated as ends with.
					if (matchMethod == 2 ? !a.startsWith(b) : !a.endsWith(b)) name = null;
				}
				// The set keeps first-seen order and drops an id found again by a later keyword.
				if (matchMethod < 2 || name != null) found.add(ids[i]);
			}
		}
		return (String[]) found.toArray(new String[found.size()]);
	}

	private class SearchDialog extends ProgressTask
	{
		private SearchDialog(String uri, String[] keywords, String[] keywordFields,
							 String[] keywordValues, int maxHits, boolean exactMatch,
							 boolean caseSensitive)
		{
			super();
			// A null stub makes showAndGetResults return null without starting the task.
			stub = createStub(uri);
			task = new TimedSearch(stub, keywords, keywordFields, keywordValues, maxHits, exactMatch, caseSensitive);
		}

		private HashMap showAndGetResults()
		{
			if (stub != null && startTask(false, true, false, true)) {
				progressDialog.setVisible(true);

				return ((TimedSearch) task).getResults();
			}

			return null;
		}
	}

	private class TimedSearch extends Task
	{
		private HashMap results = new HashMap();
		private String[] keywords;
		private String[] keywordFields;
		private String[] keywordValues;
		private int maxHits;
		private boolean exactMatch;
		private boolean caseSensitive;

		private TimedSearch(InohWebServiceStub2 webService, String[] keywords,
							String[] keywordFields, String[] keywordValues,
							int maxHits, boolean exactMatch, boolean caseSensitive)
		{
			super();
			// parentTask and webService are inherited fields that SearchTask reads when the search
			// runs.
			parentTask = this;
			this.webService = webService;
			this.keywords = keywords;
			this.keywordFields = keywordFields;
			this.keywordValues = keywordValues;
			this.maxHits = maxHits;
			this.exactMatch = exactMatch;
			this.caseSensitive = caseSensitive;
			totalCount = 0;
			processedCount = 0;
			// One status line, rewritten by updateStatus with the elapsed time since runTask.
			statusLines = new String[1];
		}

		protected void updateStatus()
		{
			endTime = System.currentTimeMillis();
			statusLines[0] = "Elapsed time = " + InohUtil.makeTimeString(endTime - startTime);
		}

		public HashMap getResults()
		{
			return results;
		}

		protected void runTask()
		{
			startTime = System.currentTimeMillis();
			processedCount = 0;
			// The search itself runs in SearchTask's constructor, which doInBackground invokes.
			listener = new BackgroundTask() {
				public Object doInBackground()
				{
					return new SearchTask();
				}
			};
			listener.execute();
		}

		private class SearchTask
		{
			SearchTask()
			{
				if (!runSearch(parentTask, webService, results, keywords, keywordFields,
							   keywordValues, maxHits, exactMatch, caseSensitive)) {
					// On failure results becomes null, so getResults returns null instead of a
					// partial map; finished is set either way.
					results = null;
				}
				finished = true;
			}
		}
	}

	// Search keyword(s) on the server.
	private boolean runSearch(Task task, InohWebServiceStub2 webService, HashMap results,
							  String[] keywords, String[] keywordFields,
							  String[] keywordValues, int maxHits,
							  boolean exactMatch, boolean caseSensitive)
	{
		if (webService == null) return false;

		String[] ids = null;

		try {
			ids = findIds(webService, keywords, keywordFields, keywordValues,
												 maxHits, exactMatch, caseSensitive);
		} catch (RemoteException ex) {
			InohUtil.errorMessage(ex.getMessage() + "\n" + ex.getCause());
			ex.printStackTrace();

			return false;
		} catch (Exception ex) {
			InohUtil.errorMessage(ex.getMessage() + "\n" + ex.getCause());
			ex.printStackTrace();

			return false;
		}

		// A cancel during the server query discards the ids before any collection.
		if (task.isCancelled()) return false;

		// collectIds fills the shared results map, and its boolean becomes the search outcome.
		return ObjectIdCollector.collectIds(webService, ids, results);
	}
}
