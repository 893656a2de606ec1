/*
 * Runs one piece of work on its own thread and then calls onDone on the Swing event thread.
 * Callers construct the task, call execute once, and may either block in awaitResult or stop the
 * work with cancel. The worker thread lives in a synchronized holder that is cleared when the work
 * ends or is cancelled, and that cleared holder is how awaitResult knows to stop waiting.
 */
package org.weldavex.client;

import javax.swing.SwingUtilities;

public abstract class BackgroundTask 
{
	private Object result;

	protected synchronized Object getResult() 
	{
		return result;
	}

	private synchronized void setResult(Object result)
	{
		this.result = result;
	}
	
	public abstract Object doInBackground();
      
	public void onDone() {}
        
	private ThreadHolder worker;
 
	public void cancel()
	{
		// Interrupt the worker thread, if it is still running
		Thread holder = worker.getThread();
		if (holder != null) {
			holder.interrupt();
		}
		worker.clear();
	}
        
    /**
     * Joins the worker until the holder is cleared, then returns the stored result. An interrupt
     * while waiting returns null.
     */
    public Object awaitResult() 
    {
    	while (true) {
    		Thread holder = worker.getThread();
    		if (holder == null) {
    			break;
    		}
            try {
            	holder.join();
            }
            catch (InterruptedException e) {
            	// Restore the interrupt status of the waiting thread
            	Thread.currentThread().interrupt();
            	return null;
            }
    	}
    	return getResult();
    }

	public BackgroundTask()
	{
		final Runnable doFinished = new Runnable() 
		{
			public void run() 
			{
				onDone();
			}
		};

		Runnable doWork = new Runnable() 
		{
			public void run() 
			{
				try {
					// If doInBackground throws, the finally block still clears the holder, but
					// onDone is never scheduled.
					setResult(doInBackground());
				} finally {
					worker.clear();
				}
               
				// Worker's state will have changed now
				SwingUtilities.invokeLater(doFinished);
			}
		};
               
		Thread holder = new Thread(doWork);
				
		worker = new ThreadHolder(holder);
	}

	public void execute()
	{
		Thread holder = worker.getThread();
		if (holder != null) {
			holder.start();
		}
	}

	private static class ThreadHolder
	{
		private Thread thread;
      
		ThreadHolder(Thread th)
		{
			thread = th;
		}
      
		synchronized Thread getThread()
		{
			return thread;
		}
      
		synchronized void clear()
		{
			thread = null;
		}
	}
}
