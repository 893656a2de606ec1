/*
 * Runs an id search against a web service behind a progress dialog. search builds a SearchSession,
 * which creates the stub and a SearchTask, and executeSearch then starts the task and shows the
 * dialog. The task runs the query on a BackgroundTask thread, expands the returned ids into the
 * results map through ObjectIdCollector, and then sets finished. Callers get null when the stub
 * cannot be created, the task cannot start, or the search fails.
 */
package org.weldavex.client;

import java.rmi.RemoteException;
import java.util.HashMap;

import org.weldavex.webserviceclient.InohWebServiceStub2;

/*
 * Search by ID on server
 */
public class ServerSearch
{
	public HashMap search(String searchURI, String searchText)
	{
		SearchSession session = new SearchSession(searchURI, searchText);
	
		return session.executeSearch();
	}

	/**
	 * Returns false when there is no stub, when the remote call fails, when the task was cancelled
	 * before the ids were collected, or when collecting the ids fails.
	 */
	private boolean searchAndCollect(Task task, InohWebServiceStub2 stub, HashMap results, String searchText)
	{
		if (stub == null) {
			return false;
		}

		String[] ids;
		
		try {
			ids = stub.searchByID(searchText);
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
	
		if (ObjectIdCollector.collectIds(stub, ids, results) == false) {
			return false;
		}
		
		return true;
	}	

	private class SearchSession extends ProgressTask
	{
		private SearchSession(String searchURI, String searchText)
		{
			this.stub = createStub(searchURI);

			this.task = new SearchTask(stub, searchText);
		}

		private HashMap executeSearch()
		{
			if (stub == null) {
				return null;
			}
			
			if (startTask(false, true, false, true) == false) {
				return null;
			}
			
			progressDialog.setVisible(true);
					
			return ((SearchTask)task).getResults();
		}
	}
		
	private class SearchTask extends Task 
	{
		private String query;
		private HashMap results = new HashMap();

		private SearchTask(InohWebServiceStub2 stub, String query)
		{
			this.parentTask = this;
			this.webService = stub;
			this.query = query;
			processedCount = 0;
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
			
			listener= new BackgroundTask() 
			{
				public Object doInBackground() 
				{
					// The SearchRunner constructor does all of the work on the background thread;
					// the returned object itself carries nothing.
					return new SearchRunner();
				}
			}; 
			
			listener.execute();
		}

		private class SearchRunner
		{
			SearchRunner()
			{
				if (!searchAndCollect(parentTask, webService, results, query)) {
					// A failed search replaces the map with null, and that null is what getResults
					// then returns.
					results = null;
				}
								
				finished = true;
			}
		}
	}
}
