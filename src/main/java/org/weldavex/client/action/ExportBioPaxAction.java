/*
 * Exports the open document, or only its selected nodes when any are selected, as a BioPAX OWL
 * file. export applies pending property edits, picks the source document and proposes a default
 * file name. It then serializes the graph to an in-memory string with BioPaxWriter and passes that
 * string to an Inoh2BpConverter, which writes the chosen file. The converter is created and
 * initialised on first use and then kept by the action for later exports.
 */
package org.weldavex.client.action;

import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.weldavex.client.BioPaxWriter;
import org.weldavex.client.Diagram;
import org.weldavex.client.DocumentHolder;
import org.weldavex.client.EditorView;
import org.weldavex.client.GraphClipboard;
import org.weldavex.client.GraphUtil;
import org.weldavex.client.GraphVisitor;
import org.weldavex.client.InohApp;
import org.weldavex.client.InohFrame;
import org.weldavex.client.InohUtil;
import org.weldavex.client.PropertyFrame;
import org.weldavex.inoh2bp.Inoh2BpConverter;
import org.weldavex.inoh2bp.Inoh2BpException;

import graph.view.Graph2D;
import graph.view.hierarchy.HierarchyManager;

public class ExportBioPaxAction extends ExportBaseAction {

	/**
	 * 512 KiB, used as the StringWriter's initial capacity and as the buffer size of both output
	 * streams.
	 */
	private static final int BUFFER_SIZE = 512 * 1024;
	private Inoh2BpConverter converter;
	
	public ExportBioPaxAction() {
		super("Export...", InohApp.getApp().getIcon("FileExport"));
		putValue(SHORT_DESCRIPTION, "Export to BioPAX");
		mnemonicKey = new Integer(KeyEvent.VK_E);
		putValue(ACTION_COMMAND_KEY, "FileExport");
	}

	/**
	 * Disabled in reduced mode and whenever the main frame has no document.
	 */
	public boolean isApplicable() {
		if (InohApp.getApp().isReducedMode()) {
			return false;
		}
		return InohApp.getApp().getMainFrame()
			.getDocument() != null;
	}

	public boolean perform() {
		return export();
	}

	public boolean export() {
		InohFrame frame = InohApp.getApp().getMainFrame();
		PropertyFrame propertyDialog = frame.getPropertyFrame();
		// Pending edits in the property dialog are applied first so that they are part of the
		// exported graph.
		if (propertyDialog != null) {
			propertyDialog.applyProperties();
		}
		DocumentHolder doc = frame.getDocument();
		if (doc == null) {
			InohUtil.errorMessage("Can't get active document.");
			return false;
		}
		DocumentHolder exportDoc;
		// With nodes selected, the export comes from a fresh document holding a copy of just the
		// selection; otherwise the whole document is exported as it is.
		if (GraphUtil.isNodeSelected(doc.getEditGraph())) {
			exportDoc = new DocumentHolder(new EditorView());
			exportDoc.reset();
			copyToExportDocument(doc, exportDoc);
		} else {
			exportDoc = doc;
		}
		String defaultFileName = null;
		if (exportDoc != null) {
			defaultFileName = exportDoc.getFileName();
			// A name ending in .inoh gets its suffix swapped, e.g. pathway.inoh becomes
			// pathway.owl; other names are offered unchanged.
			final String suffix = ".inoh";
			if (!InohUtil.isEmpty(defaultFileName) && defaultFileName.endsWith(suffix)) {
				String defaultBase = defaultFileName.substring(0, defaultFileName.length() - suffix.length());
				String ext = ".owl";
				defaultFileName = defaultBase + ext;
			}
		}
		if (chooseSaveFile(frame, defaultFileName)) {
			String outFname = fileChooser.getSelectedFile()
				.toString();
			// The extension is added when the chosen name lacks it, so result is saved as
			// result.owl.
			if (!outFname.endsWith(".owl")) {
				outFname += ".owl";
			}
			// write the document to a string
			StringWriter out = new StringWriter(BUFFER_SIZE);
			if (!BioPaxWriter.saveToWriter(exportDoc, out)) {
				return false;
			}
			if (!writeOwlFile(out.toString(), outFname)) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the selected nodes and their hierarchy through a clipboard into the emptied
	 * destination graph. It then copies the diagram-level attributes held on the GraphVisitor
	 * instance from the source graph to the destination.
	 */
	private void copyToExportDocument(DocumentHolder src, DocumentHolder dst) {
		Graph2D srcGraph = src.getEditGraph();
		Graph2D dstGraph = dst.getEditGraph();
		HierarchyManager srcHierarchy = src.getEditHierarchy();
		HierarchyManager dstHierarchy = dst.getEditHierarchy();
		GraphClipboard clipboard = new GraphClipboard();
		clipboard.copy(srcGraph, srcHierarchy, srcGraph.selectedNodes());
		GraphUtil.clearGraph(dstGraph);
		clipboard.paste(dstGraph, dstHierarchy, false, false, false, null);
		Diagram diagram = GraphVisitor.getInstance();
		GraphUtil.cloneInohAttr(dstGraph, diagram, srcGraph, diagram);
	}

	/**
	 * Converts the serialized string into outFname and writes converter messages to a side file in
	 * the same directory named ext_ plus the output name, e.g. /data/a.owl gives /data/ext_a.owl.
	 * Any file, I/O or conversion error is shown to the user and yields false, and the finally
	 * block closes both streams on every path.
	 */
	private boolean writeOwlFile(String out, String outFname) {
		BufferedOutputStream outStream = null;
		PrintWriter errlog = null;
		try {
			// The converter setup runs once per action instance.
			if (converter == null) {
				converter = new Inoh2BpConverter();
				converter.init();
				converter.setNoDbVersion(true);
			}
			StreamSource inSource = new StreamSource(new StringReader(out), "internal stream");
			outStream = new BufferedOutputStream(new FileOutputStream(outFname), BUFFER_SIZE);
			StreamResult result = new StreamResult(outStream);
			result.setSystemId(outFname);
			File base = new File(outFname).getCanonicalFile();
			String name = base.getName();
			String errlogFileName = "ext_" + name;
			File dir = base.getParentFile();
			File errlogFile = new File(dir, errlogFileName);
			errlog = new PrintWriter(new BufferedOutputStream(new FileOutputStream(errlogFile), BUFFER_SIZE));
			converter.setExtFname(errlogFileName);
			converter.convert(inSource, result, errlog);
			outStream.close();
			return true;
		} catch (FileNotFoundException e) {
			InohUtil.errorMessage(e.getMessage());
			return false;
		} catch (IOException e) {
			InohUtil.errorMessage(e.getMessage());
			return false;
		} catch (Inoh2BpException e) {
			InohUtil.errorMessage(e.getMessage());
			return false;
		} finally {
			if (errlog != null) {
				errlog.close();
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					// already reported or nothing more to do
				}
			}
		}
	}
}
