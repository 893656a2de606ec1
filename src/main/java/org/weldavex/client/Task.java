/*
 * Base class for long-running client jobs: subclasses implement runTask and advance the total,
 * processed and error counters, and updateStatus turns them into two status lines. Cancelling,
 * finishing and failing are separate flags, and isDone reports any of them. fetchNewIds asks the
 * web service for ids related to a set of parent ids and appends only those not seen before.
 */
package org.weldavex.client;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.weldavex.webserviceclient.InohWebServiceStub2;

/**
 * The Inoh Task base class.
 */
public abstract class Task
{
    protected String[] statusLines;
    protected long startTime;
    protected long endTime;
    protected InohWebServiceStub2 webService;
    protected Task parentTask;
    protected BackgroundTask listener;
    protected int totalCount;
    protected int processedCount;
    protected int errorCount;
    protected boolean cancelled;
    protected boolean finished;
    protected boolean failed;

    public Task()
    {
        // Two status lines: progress in slot 0 and elapsed time in slot 1.
        this.statusLines = new String[2];
        this.startTime = 0;
        this.endTime = 0;
        this.totalCount = 0;
        this.processedCount = 0;
        this.errorCount = 0;
        this.cancelled = false;
        this.finished = false;
        this.failed = false;
    }

    protected abstract void runTask();

    protected int getCompletedCount()
    {
        return getProcessedCount();
    }

    protected int getResultCount()
    {
        return getErrorCount();
    }

    protected void updateStatus()
    {
        // endTime is overwritten with the current time on each call, so the elapsed time grows
        // while the task runs. Example: 3 of 10 processed gives "3/10".
        endTime = System.currentTimeMillis();
        statusLines[0] = "" + getProcessedCount() + "/" + getTotalCount();
        statusLines[1] = "Elapsed time = " + InohUtil.makeTimeString(endTime - startTime);
    }

    protected String[] getStatusLines()
    {
        return statusLines;
    }

    protected int getTotalCount()
    {
        return totalCount;
    }

    protected int getProcessedCount()
    {
        return processedCount;
    }

    protected int getErrorCount()
    {
        return errorCount;
    }

    protected void markFinished()
    {
        finished = true;
    }

    protected void cancel()
    {
        this.cancelled = true;
        // Cancel is forwarded to the attached background task when one is set.
        if (listener != null) {
            listener.cancel();
        }
    }

    public boolean isCancelled()
    {
        return this.cancelled;
    }

    protected boolean isDone()
    {
        return this.cancelled || this.finished || this.failed;
    }

    protected boolean fetchNewIds(InohWebServiceStub2 webservice, ArrayList<String> parentIDs, ArrayList<String> ids,
            HashSet<String> knownIDs, boolean subReactions)
    {
        String[] searchResults = null;

        try {
            String[] arguments = parentIDs.toArray(new String[0]);
            // An empty parent list makes no call; searchResults stays null, nothing is added, and
            // the result is true.
            if (arguments != null && arguments.length > 0) {
                if (subReactions) {
                    searchResults = webservice.searchParentEvents(arguments);
                } else {
                    searchResults = webservice.getDiagramNodeIDs(arguments);
                }
            }
        }
        catch (RemoteException e) {
            InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
            e.printStackTrace();
            // Any failure of the call shows an error and returns false, leaving ids untouched.
            return false;
        }
        catch (Exception e) {
            InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
            e.printStackTrace();
            return false;
        }

        // Collect uniq id set ...
        LinkedHashSet<String> uniqIDs = new LinkedHashSet<String>();
        // Results found in knownIDs are dropped, and the LinkedHashSet removes repeats while
        // keeping order. Example: results [a, b, a, c] with known {b} append a and c. knownIDs
        // itself is not updated here.
        for (int i = 0; searchResults != null && i < searchResults.length; ++i) {
            String id = searchResults[i];
            // Filter known ids right here ...
            if (! knownIDs.contains(id)) {
                uniqIDs.add(id);
            }
        }

        for (String id : uniqIDs) {
            ids.add(id);
        }

        return true;
    }
}
