/*
 * Fetches the XML for one diagram node or edge from a web service stub and parses its attributes
 * into maps the caller supplies, with the work run as a task behind a progress dialog. load
 * creates a LoadDialog, which builds the stub from the URL and a LoadTask. run starts the task,
 * shows the dialog and then returns the shared loaded flag. The background LoadStep sets that flag
 * from loadWithTask, which wraps fetchAndParse and turns any exception into an error message and
 * false. The result is true only when the node id and the XML are non-empty, parsing succeeds, and
 * the task was not cancelled.
 */
package org.weldavex.client;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;

import org.weldavex.webserviceclient.InohWebServiceStub2;

public class HierarchyLoader {

    /**
     * Carries the outcome from LoadStep's background work to LoadDialog.run; it is written before
     * finished is set.
     */
    private boolean loaded;


    public HierarchyLoader() {
    }


    /**
     * aAttrMap and aTypeMap are filled in place; the returned boolean only reports whether loading
     * succeeded.
     */
    public boolean load(String aUrl, String aNodeId, LinkedHashMap aAttrMap, LinkedHashMap aTypeMap, boolean aEdgeMode) {
        LoadDialog dialog = new LoadDialog(aUrl, aNodeId, aAttrMap, aTypeMap, aEdgeMode);
        return dialog.run();
    }


    /**
     * A null stub returns false without any message. RemoteException and any other exception both
     * produce the same message with their cause. Cancellation is checked only after a successful
     * parse, so the maps may already be filled when the method returns false.
     */
    private boolean loadWithTask(Task aTask, InohWebServiceStub2 aStub, String aNodeId, LinkedHashMap aAttrMap, LinkedHashMap aTypeMap, boolean aEdgeMode) {
        if (aStub == null)
            return false;

        try {
            try {
                if (!fetchAndParse(aStub, aNodeId, aAttrMap, aTypeMap, aEdgeMode)) {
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
            if (aTask.isCancelled())
                return false;
        } finally {
        }
        return true;
    }


    /**
     * An empty node id returns false without calling the service. Edge mode asks for the diagram
     * edge; otherwise getDiagramNode is called with false. Empty XML also gives false, and in
     * every other case the result is the parser's.
     */
    private boolean fetchAndParse(InohWebServiceStub2 aStub, String aNodeId, LinkedHashMap aAttrMap, LinkedHashMap aTypeMap, boolean aEdgeMode) throws Exception, RemoteException {
        boolean retval = false;

        String xml = null;
        if (!InohUtil.isEmpty(aNodeId)) {
            if (aEdgeMode) {
                xml = aStub.getDiagramEdge(aNodeId);
            } else {
                xml = aStub.getDiagramNode(aNodeId, false);
            }
            if (!InohUtil.isEmpty(xml)) {
                retval = InohXmlParser.parseAttributes(xml, aAttrMap, null, aTypeMap);

            }
        }

        return retval;
    }


    private class LoadDialog extends ProgressTask {

        private LoadDialog(String aUrl, String aNodeId, LinkedHashMap aAttrMap, LinkedHashMap aTypeMap, boolean aEdgeMode) {
            // createStub may return null, in which case run returns false without starting the
            // task.
            stub = createStub(aUrl);
            task = new LoadTask(stub, aNodeId, aAttrMap, aTypeMap, aEdgeMode);
        }


        private boolean run() {
            boolean retval = false;

            // The dialog is shown only when the stub exists and the task started; loaded is read
            // after setVisible returns.
            if ((stub != null) && startTask(false, false, false, true)) {
                progressDialog.setVisible(true);
                if (task.isCancelled()) {
                    retval = false;
                } else {
                    retval = loaded;
                }
            }
            return retval;
        }


    }


    private class LoadTask extends Task {

        private String nodeId;
        private LinkedHashMap attributes;
        private LinkedHashMap typeMap;
        private boolean edgeMode;


        private LoadTask(InohWebServiceStub2 aStub, String aNodeId, LinkedHashMap aAttrMap, LinkedHashMap aTypeMap, boolean aEdgeMode) {
            // parentTask refers to this task so LoadStep can hand it to loadWithTask for the
            // cancellation check.
            parentTask = this;
            webService = aStub;
            nodeId = aNodeId;
            attributes = aAttrMap;
            typeMap = aTypeMap;
            edgeMode = aEdgeMode;
            totalCount = 0;
            processedCount = 0;
            // One status slot, filled by updateStatus.
            statusLines = new String[1];
        }


        protected void updateStatus() {
            endTime = System.currentTimeMillis();
            int strPtr = 0;
            // Writes the time elapsed since runTask set startTime into the single status line.
            statusLines[strPtr++] = "Elapsed time = " + InohUtil.makeTimeString(endTime - startTime);
        }


        protected void runTask() {
            startTime = System.currentTimeMillis();
            processedCount = 0;
            // doInBackground only constructs a LoadStep; the whole load runs inside that
            // constructor.
            listener = new BackgroundTask() {
                public Object doInBackground() {
                    return new LoadStep();
                }

            };
            listener.execute();
        }


        private class LoadStep {

            LoadStep() {
                //  実際の処理
                if (!loadWithTask(parentTask, webService, nodeId, attributes, typeMap, edgeMode)) {
                    loaded = false;
                } else {
                    loaded = true;
                }

                // Set after loaded, so anything that observes finished already sees the stored
                // outcome.
                finished = true;
            }

        }


    }


}
