/*
 * Drives a progress dialog for a long server call. A subclass sets stub and task, then startTask
 * opens a ProgressDialog, starts the task and starts a one-second Swing timer. On each tick the
 * listener refreshes the dialog from the task's status lines and processed count. Once the user
 * cancels or the task reports done, the listener instead closes the dialog, cancels or finishes
 * the task, and stops the timer.
 */
package org.weldavex.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.weldavex.webserviceclient.InohWebServiceStub2;

public abstract class ProgressTask
{
	protected static final int UPDATE_INTERVAL = 1000;
			
	protected Timer timer = new Timer(UPDATE_INTERVAL, new TaskTickListener());	
	
	protected ProgressDialog progressDialog;

	protected InohWebServiceStub2 stub;
	protected Task task;
	
	/**
	 * Returns null, after showing an error, when the URI is empty or the stub cannot be created,
	 * so callers must check for null.
	 */
	protected InohWebServiceStub2 createStub(String serverURI)
	{
		if (InohUtil.isEmpty(serverURI)) {
			InohUtil.errorMessage("Server URI is empty. Can't connect to server.");
			return null;
		}
		
		try {
			return new InohWebServiceStub2(serverURI);
		} catch (Exception e) {
			InohUtil.errorMessage(e.getMessage() + "\n" + e.getCause());
			e.printStackTrace();
			return null;
		}		
	}
	
	/**
	 * The task field must already be set, because its total count sizes the dialog. The method
	 * returns false only when there is no main frame.
	 */
	protected boolean startTask(boolean isUpload, boolean isSearch, boolean isModal, boolean isSingleLine)
	{
		InohFrame mainFrame = InohApp.getApp().getMainFrame();
	    
	    if (mainFrame == null) {
	    	return false;
	    }

		Object icon = null;
	    
    	String messages[];

    	// These first lines show zero elapsed time until the first tick replaces them with the
    	// task's own status lines.
    	if (isSingleLine) {
    		messages = new String[1];
    		messages[0] = "Elapsed time = " + InohUtil.makeTimeString(0);
    	} else {
    		messages = new String[2];
    		messages[0] = "";
    		messages[1] = "Elapsed time = " + InohUtil.makeTimeString(0);
    	}
    	
    	String startMessage = "";
    	String endMessage = "";
    	boolean determinate = false;

	    String dialogTitle;
	    String dialogMessage;
	    
    	if (isUpload) {
    		dialogTitle = "Upload";
    		dialogMessage = "Uploading graph(s)";
    	} else if (isSearch) {
    		dialogTitle = "Search";
    		dialogMessage = "Searching";
    	} else {
    		dialogTitle = "Download";
    		dialogMessage = "Downloading data";
    	}
    	    	
		progressDialog = new ProgressDialog(mainFrame, dialogTitle, dialogMessage, messages, 0, task.getTotalCount(), determinate, isModal);
			
		progressDialog.setProgress(0);
		
		task.runTask();

		timer.start();
		
		return true;
	}

	private class TaskTickListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			try {
				if (progressDialog.isCancelled() || task.isDone()) {
					progressDialog.closeDialog();
					
					if (progressDialog.isCancelled()) {
						task.cancel();
					} else {
						task.markFinished();
					}
					
					timer.stop();
				} else {
					task.updateStatus();
					
					progressDialog.setLabels(task.getStatusLines());
					
					progressDialog.setProgress(task.getProcessedCount());
				}

			} catch (Exception e2) {
				e2.printStackTrace();

				progressDialog.closeDialog();
	
				timer.stop();
			}
		}
	}	
}
